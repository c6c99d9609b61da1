package com.cybetec.tljr.news.fragment;

import static com.cybetec.occft.TestSupport.connectivityManager;
import static com.cybetec.occft.TestSupport.idle;
import static com.cybetec.occft.TestSupport.setOnline;
import static com.cybetec.occft.TestSupport.startMainActivity;
import static com.cybetec.occft.TestSupport.text;
import static com.cybetec.occft.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.NewsWebActivity;
import com.cybetec.tljr.news.bean.News;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A news channel's list (NewsFragment) on the news page, against the stand-in server; helpers for the news tests. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /** Resets the app's statics and starts a fresh server; network and background data on. */
    public static void reset() {
        TestSupport.startServer();
        TestSupport.resetAppState();
        shadowOf(connectivityManager()).setBackgroundDataSetting(true);
    }

    /** A channel list a former start cached: only the first channel. */
    public static void cacheOneChannel() {
        Constent.preference.edit().putString("userChannelList", "[{\"id\":1,\"name\":\"要闻\",\"type\":\"news\"}]").commit();
    }

    public static void signInAsDemoUser() {
        User u = new User();
        u.setId("1001");
        MyApplication.getInstance().self = u;
    }

    /** Starts the app, idles past the welcome (online: until the channels came) and shows the news page. */
    public static MainActivity open() {
        MainActivity a = startMainActivity();
        if (Util.checkNetUsable()) waitFor(() -> MainActivity.userChannelList.size() == 6);
        a.setPage(2);
        return a;
    }

    public static boolean toast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static NewsFragment page(String name) {
        return (NewsFragment) HuanQiuShiShi.fragmentList.get(name);
    }

    public static View hqss(int id) {
        return MainActivity.huanQiuShiShi.getView().findViewById(id);
    }

    public static void tab(int i) {
        ((ViewGroup) hqss(R.id.hqss_tabs)).getChildAt(i).performClick();
    }

    public static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    public static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        idle(100);
    }

    /** Taps the date button and picks a day in its dialog. */
    public static void pickDate(int year, int month, int day) {
        hqss(R.id.tljr_hqss_current_day).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A News/news answer with n news. */
    static String answer(String species, String cName, String flushKey, String layout, String key, int n) {
        JSONObject o = new JSONObject(true);
        if (species != null) o.put("species", species);
        o.put("cName", cName);
        o.put("key", key);
        o.put("flushKey", flushKey);
        o.put("layout", layout);
        JSONArray a = new JSONArray();
        for (int i = 1; i <= n; i++) {
            a.add(JSONObject.parseObject("{\"id\":\"90" + i + "\",\"type\":\"my_news\",\"species\":\"yw\",\"title\":\"T" + i
                    + "\",\"time\":\"2015-07-01 10:30:00\"}"));
        }
        o.put("news", a);
        return o.toJSONString();
    }

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void refreshShowsNewestPageAndLoadMoreAppendsOlder() {
        open();
        NewsFragment f = page("要闻");
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", text(row(f.listView, 0), R.id.tljr_newstitle));
        assertEquals("为您推荐10篇新文章", text(f.getView(), R.id.toast_refresh_text));
        // same flushKey and length: the list stays and the header says there is no more
        News first = f.dataList.get(0);
        f.listView.refresh();
        TextView header = ReflectionHelpers.getField(f.listView, "header");
        assertTrue(waitFor(() -> "暂无更多数据".equals(header.getText().toString())));
        assertSame(first, f.dataList.get(0));
        // the older page (4 news) is appended; a short page ends load-more (the footer's room goes)
        scrollToEnd(f.listView);
        assertTrue(waitFor(() -> f.listView.getCount() == 14));
        assertEquals("黄金期货持仓量小幅增加", text(row(f.listView, 13), R.id.tljr_newstitle));
        assertEquals(0, f.listView.getPaddingBottom());
    }

    @Test
    public void answersAreCheckedBeforeShown() throws Exception {
        MainActivity a = open();
        NewsFragment f = page("要闻");
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        News first = f.dataList.get(0);
        f.reCmd(answer("2", "要闻", "k", "1", "1-902", 2)); // another species
        f.reCmd(answer(null, "要闻", "k", "1", "1-902", 2)); // no species
        idle(10);
        assertSame(first, f.dataList.get(0));
        // a new flushKey is shown; layout 1 has no divider
        f.reCmd(answer("1", "要闻", "k", "1", "1-902", 2));
        assertTrue(waitFor(() -> f.listView.getCount() == 2));
        assertNull(f.listView.getDivider());
        News shown = f.dataList.get(0);
        f.reCmd(answer("1", "要闻", "k", "1", "1-902", 2)); // same flushKey and length: kept
        assertSame(shown, f.dataList.get(0));
        f.reCmd(answer("1", "要闻", "k", "2", "1-903", 3)); // same flushKey, other length: replaced
        assertTrue(waitFor(() -> f.listView.getCount() == 3));
        assertNotNull(f.listView.getDivider());
        // another channel's name is not shown: the channel's own page is asked for again
        f.reCmd(answer("1", "市场", "k2", "2", "1-903", 4));
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", f.dataList.get(0).getTitle());
        // code 0, an empty list and no list say there is no news; these, another species, a page
        // that is not JSON, a list that does not read and an empty reply end the pull, so the next
        // pull asks again, and a tap opens the news
        String[] dropped = {"{\"code\":0,\"msg\":\"none\"}", answer("1", "要闻", "k3", "2", "1-904", 0), "{\"msg\":\"error\"}",
                answer("2", "要闻", "k4", "2", "1-904", 2), "<html>error</html>", "{\"species\":\"1\",\"news\":\"[{\"}", ""};
        for (int i = 0; i < dropped.length; i++) {
            String answer = dropped[i];
            TestSupport.fakeServer(q -> answer);
            ShadowToast.reset();
            f.listView.refresh();
            assertTrue(waitFor(() -> !ReflectionHelpers.<Boolean>getField(f.listView, "refreshing")));
            assertEquals(i < 3 ? "暂无新闻，请稍后再试" : null, ShadowToast.getTextOfLatestToast());
            f.listView.performItemClick(null, 1, 1);
            assertEquals(NewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(10, f.listView.getCount());
        TestSupport.startServer();
        // load-more: a page repeating the last key adds nothing
        f.LoadNewest(false);
        assertTrue(waitFor(() -> f.listView.getCount() == 14));
        f.reCmd(answer("1", "要闻", "k", "2", "1-101", 2));
        idle(10);
        assertEquals(14, f.listView.getCount());
    }

    @Test
    public void offlineShowsCachedPages() {
        cacheOneChannel();
        setOnline(false);
        open();
        NewsFragment f = page("要闻");
        View noNet = f.getView().findViewById(R.id.tljr_lny_noNet_hqss);
        assertEquals(View.VISIBLE, noNet.getVisibility()); // nothing cached
        setOnline(true);
        noNet.performClick();
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        assertEquals(View.GONE, noNet.getVisibility());
        scrollToEnd(f.listView);
        assertTrue(waitFor(() -> f.listView.getCount() == 14));
        // the next start, offline: the newest cached page, then the older one, then none is left
        setOnline(false);
        open();
        NewsFragment g = page("要闻");
        assertTrue(waitFor(() -> g.listView.getCount() == 10));
        scrollToEnd(g.listView);
        assertTrue(waitFor(() -> g.listView.getCount() == 14));
        g.LoadNewest(false);
        assertTrue(toast("本地储存的历史数据已加载完"));
    }

    @Test
    public void pickedDayReplacesTheList() throws Exception {
        MainActivity a = open();
        NewsFragment f = page("要闻");
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MINUTE, -25); // the newest news's day
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(waitFor(() -> f.listView.getCount() < 10));
        assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", f.dataList.get(0).getTitle());
        for (News n : f.dataList) assertTrue(n.getTime().startsWith(String.format("%tF", day)));
        int shown = f.listView.getCount();
        pickDate(2015, 0, 1);
        assertTrue(toast("当日没有新闻，请选择其他日期"));
        assertEquals(shown, f.listView.getCount());
        // a long answer of code 0 or of no news also ends the date mode: the next pull loads again
        String pad = "x".repeat(110);
        for (String none : new String[] {"{\"code\":0,\"msg\":\"" + pad + "\"}", "{\"msg\":\"" + pad + "\",\"news\":[]}"}) {
            TestSupport.fakeServer(q -> none);
            ShadowToast.reset();
            pickDate(2015, 0, 1);
            assertTrue(toast("当日没有新闻，请选择其他日期"));
            TestSupport.startServer();
            f.listView.refresh();
            assertTrue(waitFor(() -> !ReflectionHelpers.<Boolean>getField(f.listView, "refreshing")));
        }
        // the collection's date button, signed out, asks to sign in first
        tab(5);
        hqss(R.id.tljr_hqss_current_day).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedNewsOpensItsScreen() {
        signInAsDemoUser();
        MainActivity a = open();
        NewsFragment f = page("要闻");
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        News read = f.dataList.get(1);
        f.listView.performItemClick(null, 1, 1); // my_news
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), i.getComponent().getClassName());
        assertSame(f.dataList, HuanQiuShiShi.currentListData);
        NewsActivity n = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
        assertEquals(1, ((ViewPager) n.findViewById(R.id.tljr_hqss_news_mViewPager)).getCurrentItem());
        assertTrue(waitFor(() -> f.readNewsIds.isEmpty())); // sent as read
        f.listView.performItemClick(null, 1, 1);
        assertEquals("", f.readNewsIds); // not again
        shadowOf(a).getNextStartedActivity();
        f.listView.performItemClick(null, 4, 4); // a web news
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/news/110"));
        // the server keeps it read: refreshed, its row shows the read mark
        f.listView.refresh();
        assertTrue(waitFor(() -> f.dataList.get(1) != read));
        assertEquals(View.VISIBLE, row(f.listView, 1).findViewById(R.id.iv_imp_news_isRead).getVisibility());
        assertEquals(View.GONE, row(f.listView, 0).findViewById(R.id.iv_imp_news_isRead).getVisibility());
    }
}
