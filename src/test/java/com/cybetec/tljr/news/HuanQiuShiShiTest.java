/*
 * Checks the channel tabs of the news page and HuanQiuShiShi's date formatting. The tab test
 * launches offline with one cached channel, then runs InitData online and expects the tab bar, the
 * stored userChannelList preference and the fragment kind of each channel to follow the server's
 * six channels. setUp calls NewsFragmentTest.reset, so static news state left by earlier tests
 * does not carry in.
 */
package com.cybetec.tljr.news;

import static com.cybetec.occft.TestSupport.setOnline;
import static com.cybetec.occft.TestSupport.waitFor;
import static com.cybetec.tljr.news.fragment.NewsFragmentTest.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.data.InitData;
import com.cybetec.tljr.news.fragment.NewsFragment;
import com.cybetec.tljr.news.fragment.NewsFragmentTest;
import com.cybetec.tljr.news.fragment.NewsMarkFragment;
import com.cybetec.tljr.news.fragment.TextNewsFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news page's channels and its date formats. */
@RunWith(RobolectricTestRunner.class)
public class HuanQiuShiShiTest {

    @Before
    public void setUp() {
        NewsFragmentTest.reset();
    }

    /**
     * Reads the text of each child of hqss_tabs in order, so the list compared is the tab bar as
     * it is shown; hqss comes from NewsFragmentTest.
     */
    private static List<String> tabs() {
        ViewGroup tabs = (ViewGroup) hqss(R.id.hqss_tabs);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void tabsFollowTheServersChannels() {
        cacheOneChannel();
        setOnline(false);
        MainActivity a = open();
        assertEquals(Arrays.asList("要闻"), tabs()); // offline: the cached channels
        setOnline(true);
        new InitData(a); // as the next start: the server's channels differ
        // isrefreshByUser turning true is the sign that InitData's refresh has finished.
        assertTrue(waitFor(() -> InitData.isrefreshByUser));
        // Switching to page 0 and back to 2 makes the news page take up the refreshed channels
        // before the tabs are read.
        a.setPage(0);
        a.setPage(2);
        assertEquals(Arrays.asList("要闻", "市场", "基金", "研报", "订阅", "收藏"), tabs());
        // The new channel list is also stored in the preferences under userChannelList, which an
        // offline launch reads back.
        assertTrue(Constent.preference.getString("userChannelList", "").contains("收藏"));
        assertTrue(HuanQiuShiShi.fragmentList.get("市场") instanceof NewsFragment);
        assertTrue(HuanQiuShiShi.fragmentList.get("基金") instanceof TextNewsFragment);
        assertTrue(HuanQiuShiShi.fragmentList.get("研报") instanceof TextNewsFragment);
        assertTrue(HuanQiuShiShi.fragmentList.get("订阅") instanceof NewsMarkFragment);
        assertTrue(HuanQiuShiShi.fragmentList.get("收藏") instanceof NewsFragment);
        assertEquals("收藏", HuanQiuShiShi.collectName);
    }

    @Test
    public void datesAreRelativeOrShort() throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // f drops milliseconds, so the ages are a fraction of a second longer than written; 5
        // minutes plus that still gives 5分钟前.
        assertEquals("刚刚", HuanQiuShiShi.getStandardDate(f.format(now)));
        assertEquals("5分钟前", HuanQiuShiShi.getStandardDate(f.format(now - 5 * 60000L)));
        assertEquals("3小时前", HuanQiuShiShi.getStandardDate(f.format(now - 3 * 3600000L)));
        // An old date is shown as MM-dd HH:mm with the seconds dropped, and
        // getStandardDateBySimple gives the same short form directly.
        assertEquals("07-01 10:30", HuanQiuShiShi.getStandardDate("2015-07-01 10:30:45"));
        assertEquals("07-01 10:30", HuanQiuShiShi.getStandardDateBySimple("2015-07-01 10:30:45"));
        try {
            // Text without the full pattern makes getStandardDateBySimple throw ParseException.
            HuanQiuShiShi.getStandardDateBySimple("07-01");
            throw new AssertionError("no ParseException");
        } catch (ParseException expected) {
        }
    }
}
