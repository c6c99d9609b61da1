/*
 * Robolectric tests for the news page's channels other than the main news list: the collection
 * tab, the fund and report text channels, the marks channel with its account screen, and a news
 * tag that opens a subject's list. Each test starts from NewsFragmentTest.reset, opens the main
 * activity on the news page through the shared static helpers, switches channel by tab index and
 * fetches the fragment from HuanQiuShiShi.fragmentList by channel name. Assertions wait with
 * waitFor on list counts, toasts or the list's private refreshing flag, because pulls finish
 * asynchronously.
 */
package com.cybetec.tljr.news.fragment;

import static com.cybetec.occft.TestSupport.text;
import static com.cybetec.occft.TestSupport.waitFor;
import static com.cybetec.tljr.news.fragment.NewsFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.activity.WebActivity;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.SortNewsActivity;
import com.cybetec.tljr.news.mark.NewsMarkActivity;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The collection channel, text news, marks and subjects. */
@RunWith(RobolectricTestRunner.class)
public class OtherChannelsTest {

    @Before
    public void setUp() {
        // Runs before every test so app statics and server answers set by an earlier test, such as
        // a fakeServer reply or a signed-in user, do not carry over.
        NewsFragmentTest.reset();
    }

    /**
     * Each call takes the next recorded intent off the activity's shadow, so calls must come in
     * the same order the activities were started; it returns the intent so a test can read extras
     * or build that activity.
     */
    private static Intent started(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void collectionChannelShowsTheUsersCollection() {
        // The user must be set before open so the collection tab's first pull is made for a
        // signed-in user.
        signInAsDemoUser();
        open();
        tab(5);
        NewsFragment f = page("收藏");
        assertTrue(waitFor(() -> f.listView.getCount() == 1));
        assertEquals("沪深两市成交额回升 消费板块表现活跃", text(row(f.listView, 0), R.id.tljr_newstitle));
        // With no user the next pull finds nothing collected, so the list empties and a toast asks
        // to add collections.
        MyApplication.getInstance().self = null; // nothing collected
        f.listView.refresh();
        assertTrue(toast("没有收藏新闻，请添加收藏"));
        assertEquals(0, f.listView.getCount());
    }

    @Test
    public void textNewsPagesDaysAndTaps() throws Exception {
        MainActivity a = open();
        tab(2);
        TextNewsFragment t = (TextNewsFragment) HuanQiuShiShi.fragmentList.get("基金");
        ZrcListView lv = (ZrcListView) t.getView().findViewById(R.id.tljr_zListView);
        assertTrue(waitFor(() -> lv.getCount() == 5));
        scrollToEnd(lv);
        // Load-more appends the older page, taking the count from 5 to 8.
        assertTrue(waitFor(() -> lv.getCount() == 8));
        // a day before 2015-06-24 asks for 2015-06-23, which has none: the list stays, and refresh still works
        pickDate(2015, 2, 1);
        assertTrue(toast("当日没有新闻，请选择其他日期"));
        // The field holds the day that was asked for, which is the day before the picked one, not
        // the picked day itself.
        assertEquals("2015-06-23", ReflectionHelpers.getField(t, "date"));
        assertEquals(8, lv.getCount());
        lv.refresh();
        assertTrue(waitFor(() -> lv.getCount() == 5));
        // a day with news replaces the list
        Calendar day = Calendar.getInstance();
        // Going back 40 minutes lands on the newest text news's day; shortly after midnight this
        // gives the previous day.
        day.add(Calendar.MINUTE, -40); // the newest text news's day
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(waitFor(() -> lv.getCount() < 5));
        lv.performItemClick(null, 0, 0);
        Intent web = started(a, WebActivity.class);
        assertEquals("货币基金七日年化收益...", web.getStringExtra("name"));
        assertTrue(web.getStringExtra("url").endsWith("/page/jj/1"));
        // the report channel lists its notices
        tab(3);
        ZrcListView reports = (ZrcListView) HuanQiuShiShi.fragmentList.get("研报").getView().findViewById(R.id.tljr_zListView);
        assertTrue(waitFor(() -> reports.getCount() == 5));
        assertEquals("宏观经济月度研究报告", text(row(reports, 0), R.id.tljr_newstitle));
        // a reply that breaks off ends the pull as failed and keeps none of its items
        TestSupport.fakeServer(q -> "{\"notices\":[{\"id\":\"1\",\"title\":\"A\",\"url\":\"http://a\",\"time\":\"2015-07-01\"},{\"id\":\"2\"}]}");
        reports.refresh();
        assertTrue(toast("加载失败，请稍后再试"));
        // The flag must be false after the failure, otherwise later pulls would be blocked.
        assertFalse((boolean) ReflectionHelpers.getField(reports, "refreshing"));
        assertEquals(0, reports.getAdapter().getCount());
    }

    @Test
    public void marksListFollowedAccountsArticles() throws Exception {
        MainActivity a = open();
        tab(4);
        // View is written fully qualified here because it is not among this file's imports.
        android.view.View m = HuanQiuShiShi.fragmentList.get("订阅").getView();
        ZrcListView lv = (ZrcListView) m.findViewById(R.id.tljr_zListView_mark);
        assertTrue(waitFor(() -> lv.getCount() == 5));
        scrollToEnd(lv);
        assertTrue(waitFor(() -> lv.getCount() == 7));
        lv.performItemClick(null, 0, 0);
        Intent web = started(a, WebActivity.class);
        assertEquals("财经早餐", web.getStringExtra("name"));
        // adding accounts: signed out, sign in first
        m.findViewById(R.id.mark_top_add).performClick();
        // Signed out, the add button shows this toast and then starts the login screen, checked on
        // the next line.
        assertTrue(toast("未登录或注册无法完成操作"));
        started(a, LoginActivity.class);
        signInAsDemoUser();
        m.findViewById(R.id.mark_top_add).performClick();
        // Robolectric only records started activities, so the mark screen is built by hand from
        // the captured intent.
        NewsMarkActivity n = Robolectric.buildActivity(NewsMarkActivity.class, started(a, NewsMarkActivity.class)).setup().get();
        ListView accounts = (ListView) n.findViewById(R.id.tljr_view_item_newsmark_lv);
        assertTrue(waitFor(() -> accounts.getCount() == 3));
        // The second account starts unfollowed; tapping it follows it and its label switches.
        assertEquals("+ 订阅", text(row(accounts, 1), R.id.tljr_check));
        accounts.performItemClick(null, 1, 1);
        assertTrue(toast("订阅成功"));
        assertEquals("已订阅", text(row(accounts, 1), R.id.tljr_check));
        // a refresh starts from page 1, now with the followed account's article
        lv.refresh();
        // Both conditions are checked together because the count alone is already 5 before the
        // refresh finishes.
        assertTrue(waitFor(() -> lv.getCount() == 5 && "如何用活期理财管理零钱".equals(text(row(lv, 1), R.id.mark_title))));
        // Tapping the same account again unfollows it, undoing the earlier follow.
        accounts.performItemClick(null, 1, 1);
        assertTrue(toast("已取消订阅"));
        // a page with an item lacking its url is dropped whole; a short time is shown as it is
        String item = "{\"title\":\"A\",\"url\":\"http://a\",\"time\":\"2015\"}";
        // Item B lacks a url, so the whole page is dropped and the adapter ends up empty.
        TestSupport.fakeServer(q -> "{\"data\":[" + item + ",{\"title\":\"B\"}]}");
        lv.refresh();
        assertTrue(waitFor(() -> !(boolean) ReflectionHelpers.getField(lv, "refreshing")));
        assertEquals(0, lv.getAdapter().getCount());
        TestSupport.fakeServer(q -> "{\"data\":[" + item + "]}");
        lv.refresh();
        assertTrue(waitFor(() -> lv.getCount() == 1));
        // A time shorter than a full timestamp is shown unchanged rather than reformatted.
        assertEquals("2015", text(row(lv, 0), R.id.mart_date));
    }

    @Test
    public void tagOpensTheSubjectsNews() throws Exception {
        MainActivity a = open();
        NewsFragment f = page("要闻");
        assertTrue(waitFor(() -> f.listView.getCount() == 10));
        ViewGroup tags = (ViewGroup) row(f.listView, 0).findViewById(R.id.ly_hqss_tags);
        assertEquals("央行", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(0).performClick();
        Intent i = started(a, SortNewsActivity.class);
        assertEquals("yw", i.getStringExtra("sp"));
        // The tag passes the channel's species and the subject's number as string extras.
        assertEquals("12", i.getStringExtra("num"));
        SortNewsActivity s = Robolectric.buildActivity(SortNewsActivity.class, i).setup().get();
        SortNewsSubFragment sub = (SortNewsSubFragment) s.getSupportFragmentManager().findFragmentById(R.id.content_frame_newsfragment);
        assertTrue(waitFor(() -> sub.listView.getCount() == 5));
        assertEquals("多家机构上调黄金价格预期", text(row(sub.listView, 2), R.id.tljr_newstitle));
        sub.listView.performItemClick(null, 2, 2);
        assertEquals(2, started(s, NewsActivity.class).getIntExtra("position", -1));
        assertSame(sub.dataList, HuanQiuShiShi.currentListData);
        // a subject of 12 news: a pull reloads the first ten, load-more appends the rest and stops
        TestSupport.fakeServer(q -> {
            // The index query parameter sets the first item: index 0 yields ids 0 to 9, index 10
            // yields 10 and 11, and Math.min caps the subject at 12 news.
            int from = Integer.parseInt(q.replaceAll(".*&index=(\\d+).*", "$1"));
            JSONArray news = new JSONArray();
            for (int n = from; n < Math.min(12, from + 10); n++) {
                news.add(JSONObject.parseObject("{\"id\":\"" + n + "\",\"title\":\"S" + n + "\",\"time\":\"2015-07-01 10:30:00\",\"sp\":\"yw\",\"hasOppose\":false,\"hasPraise\":false}"));
            }
            return "{\"result\":{\"news\":" + news + "}}";
        });
        sub.listView.refresh();
        assertTrue(waitFor(() -> sub.listView.getCount() == 10));
        assertEquals("S0", sub.dataList.get(0).getTitle());
        scrollToEnd(sub.listView);
        assertTrue(waitFor(() -> sub.listView.getCount() == 12));
        assertEquals("S11", sub.dataList.get(11).getTitle());
        // The short second page of two items ends load-more, so the footer's bottom padding is
        // removed.
        assertEquals(0, sub.listView.getPaddingBottom());
        // A pull starts again from index 0, so the list is cut back to the first ten.
        sub.listView.refresh();
        assertTrue(waitFor(() -> sub.listView.getCount() == 10));
    }
}
