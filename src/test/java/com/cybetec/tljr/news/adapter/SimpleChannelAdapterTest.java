/*
 * Builds a SimpleChannelAdapter in a plain Activity over a ZrcListView and binds four news items
 * through one reused row. The checks cover the time shown as a space and HH:mm, the title in 【】
 * ahead of the content, and the picture slot or strip chosen by how many pUrl entries there are.
 */
package com.cybetec.tljr.news.adapter;

import static com.cybetec.occft.TestSupport.text;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.cybetec.occft.R;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SimpleChannelAdapter's rows (no screen constructs it: driven directly). */
@RunWith(RobolectricTestRunner.class)
public class SimpleChannelAdapterTest {

    /**
     * Every item gets the same time; title, content and pUrl vary. pUrl lists picture addresses
     * split by |, and the string null shows no picture, as row 0 proves.
     */
    private static News news(String title, String content, String pUrl) {
        News n = new News();
        n.setTime("2015-07-01 10:30:00");
        n.setSpecialTitle(title);
        n.setSpecialContent(content);
        n.setpUrl(pUrl);
        return n;
    }

    /**
     * Returns the visibility constant of the view with that id, to compare with VISIBLE or GONE.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void rowsShowTimeTitleAndImages() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZrcListView lv = new ZrcListView(a);
        SimpleChannelAdapter adapter = new SimpleChannelAdapter(a, new ArrayList<News>(Arrays.asList(
                news("标题", "内容", "null"), news(" ", "内容", "http://x/a.png"), news("标题", "", "http://x/a.png|http://x/b.png|http://x/c.png"),
                news("标题", "内容", "http://x/a.png|http://x/b.png"))), lv);
        // From here the previous row goes back in as convertView, so each bind must reset what the
        // last item made visible or gone.
        View row = adapter.getView(0, null, lv);
        // The time 2015-07-01 10:30:00 is shown as " 10:30": a leading space, then hour and minute
        // only.
        assertEquals(" 10:30", text(row, R.id.tljr_newstime));
        // With both title and content present, the text is 【标题】内容 followed by a trailing space.
        assertEquals("【标题】内容 ", text(row, R.id.tljr_newstitle));
        assertEquals(View.GONE, shown(row, R.id.imp_news_picture));
        assertEquals(View.GONE, shown(row, R.id.ll));
        row = adapter.getView(1, row, lv); // a blank title: the content only; one picture
        assertEquals("内容 ", text(row, R.id.tljr_newstitle));
        assertEquals(View.VISIBLE, shown(row, R.id.imp_news_picture));
        assertEquals(View.GONE, shown(row, R.id.ll));
        // Three addresses show the strip with im3 visible and hide the single picture; the next
        // item's two addresses must then hide im3 again.
        row = adapter.getView(2, row, lv); // a blank content: the title only; three pictures
        assertEquals("标题 ", text(row, R.id.tljr_newstitle));
        assertEquals(View.GONE, shown(row, R.id.imp_news_picture));
        assertEquals(View.VISIBLE, shown(row, R.id.ll));
        assertEquals(View.VISIBLE, shown(row, R.id.im3));
        row = adapter.getView(3, row, lv); // two pictures: two slots of the strip
        assertEquals(View.VISIBLE, shown(row, R.id.im2));
        assertEquals(View.GONE, shown(row, R.id.im3));
    }
}
