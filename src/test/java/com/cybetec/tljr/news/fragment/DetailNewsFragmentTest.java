/*
 * Opens NewsActivity on the news of channel 1 and checks the DetailNewsFragment pages of its
 * ViewPager. The header shows the cut title, date, source, cleaned HTML and a start-colour band.
 * The tests also cover swiping, the image bridge to the viewer, the comment list, the comment box
 * with its time limit, praise and oppose, collecting, sharing and cleaning. The public static
 * helpers are also used by CommentAdapterTest. Pages are found by the tag the pager gives them,
 * and rows are built straight from the list adapter.
 */
package com.cybetec.tljr.news.fragment;

import static com.cybetec.occft.TestSupport.idle;
import static com.cybetec.occft.TestSupport.signIn;
import static com.cybetec.occft.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.ShowWebImageActivity;
import com.cybetec.tljr.news.bean.News;

import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailNewsFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetAppState();
    }

    /**
     * Blocks until sendPost's callback sets out[0], and returns null if waitFor gives up; failures
     * come back as an empty string, as HttpRequestTest shows, so null means no callback at all.
     */
    public static String post(String url, String body) {
        final String[] out = new String[1];
        HttpRequest.sendPost(url, body, msg -> out[0] = msg);
        TestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The newest page of channel 1 (News/news), its items read as NewsFragment reads them. */
    public static ArrayList<News> newsList() {
        // pid is the signed-in user's id, or 0 when no one is signed in.
        User self = MyApplication.getInstance().self;
        JSONArray array = JSON.parseObject(post(TLUrl.URL_new + "News/news",
                "species=1&pid=" + (self == null ? "0" : self.getId()))).getJSONArray("news");
        ArrayList<News> list = new ArrayList<News>();
        // Each JSON item is copied field by field into a News; the praise and hasCollect keys fill
        // zan and haveCollect.
        for (int i = 0; i < array.size(); i++) {
            JSONObject rs = array.getJSONObject(i);
            News n = new News();
            n.setId(rs.getString("id"));
            n.setLetterSpecies(rs.getString("species"));
            n.setTitle(rs.getString("title"));
            n.setContent(rs.getString("content"));
            n.setTime(rs.getString("time"));
            n.setSource(rs.getString("source"));
            n.setSurl(rs.getString("surl"));
            n.setZan(rs.getString("praise"));
            n.setHaveCollect(rs.getBooleanValue("hasCollect"));
            n.setStartColor(rs.getString("startColor"));
            list.add(n);
        }
        return list;
    }

    /** Opens the details at position as a tap on the news list does. */
    public static NewsActivity open(ArrayList<News> list, int position) {
        // The list goes in the static currentListData before the build, since the intent carries
        // only the position to start at.
        HuanQiuShiShi.currentListData = list;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("position", position);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // idle(500) lets the pager create its first pages and their views before the helpers look
        // them up.
        idle(500);
        return activity;
    }

    public static DetailNewsFragment page(NewsActivity a, int position) {
        // FragmentPagerAdapter tags each page android:switcher: + pager id + : + position, so this
        // finds a page the pager made; a page it has not created gives null.
        return (DetailNewsFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tljr_hqss_news_mViewPager + ":" + position);
    }

    /** Item i of the page's list: 0 the news header, 1 the "newest" header, then the comments. */
    public static View row(DetailNewsFragment f, int i) {
        ListView list = (ListView) f.getView().findViewById(R.id.tljr_zListView_use);
        // getView with no convertView builds a fresh row from the adapter's current data, so a row
        // read after a reload reflects the new data.
        return list.getAdapter().getView(i, null, list);
    }

    public static int comments(DetailNewsFragment f) {
        // getCount minus the three rows that are not comments; for example, 6 items mean 3
        // comments.
        return ((ListView) f.getView().findViewById(R.id.tljr_zListView_use)).getCount() - 3;
    }

    private static boolean hasBackground(View v, int id, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so equal states mean the
        // view's background is that drawable.
        return v.findViewById(id).getBackground().getConstantState()
                == v.getResources().getDrawable(drawable).getConstantState();
    }

    private static void tap(DetailNewsFragment f, int id) {
        f.getView().findViewById(id).performClick();
        // idle(0) runs what the click posted to the main loop without moving the clock.
        idle(0);
    }

    private static WebView web(DetailNewsFragment f) {
        return (WebView) row(f, 0).findViewById(R.id.news_webview);
    }

    private static String login(NewsActivity activity) {
        // Returns the class name of the next activity the screen started; the tests compare it
        // with LoginActivity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Native graphics mode is needed so that the drawn background gives real pixels to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailShowsTheNewsAndSwipesToItsNeighbours() {
        ArrayList<News> list = newsList();
        News first = list.get(0);
        // A 43-character title is shown as its first 40 characters plus ..., and the date as
        // characters 5 to 15 of the time, MM-dd HH:mm.
        first.setTitle("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三");
        NewsActivity activity = open(list, 0);
        DetailNewsFragment f = page(activity, 0);
        View head = row(f, 0);
        assertEquals(first.getTitle().substring(0, 40) + "...", text(head, R.id.tljr_tv_news_title));
        assertEquals(first.getTime().substring(5, 16), text(head, R.id.tljr_tv_news_date));
        assertEquals("来源：" + first.getSource(), text(head, R.id.tljr_tv_news_source));
        // The WebView gets the content cleaned by Jsoup with the relaxed whitelist, loaded through
        // loadDataWithBaseURL.
        assertEquals(Jsoup.clean(first.getContent(), Whitelist.relaxed()), shadowOf(web(f)).getLastLoadDataWithBaseURL().data);
        // The header background is drawn onto a 20x20 bitmap, and its top-left pixel must be the
        // news's startColor.
        Bitmap band = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        head.findViewById(R.id.layout_title_background).getBackground().draw(new Canvas(band));
        assertEquals(Color.parseColor(first.getStartColor()), band.getPixel(0, 0));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tljr_hqss_news_mViewPager);
        // Moving to page 1 makes the pager also create page 2, its neighbour, so page 2's header
        // can be read.
        pager.setCurrentItem(1);
        idle(0);
        assertEquals(list.get(2).getTitle(), text(row(page(activity, 2), 0), R.id.tljr_tv_news_title));
        Constent.netType = "WIFI";
        Constent.noPictureMode = true; // pages built from now on load no pictures
        // Page 3 did not exist before this move, since only pages 0 to 2 had been made, so it is
        // built under the new settings and blocks network images.
        pager.setCurrentItem(3);
        idle(0);
        assertTrue(web(page(activity, 3)).getSettings().getBlockNetworkImage());
        // At position 3, page 0 lay beyond the pager's reach of one page, so coming back rebuilds
        // its header, and the cut title must survive that.
        pager.setCurrentItem(0);
        idle(0);
        assertEquals(first.getTitle().substring(0, 40) + "...", text(row(page(activity, 0), 0), R.id.tljr_tv_news_title));
        activity.findViewById(R.id.tljr_img_news_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnImageOpensTheViewerWithThePageImages() {
        ArrayList<News> list = newsList();
        NewsActivity activity = open(list, 0);
        WebView web = web(page(activity, 0));
        // Calling onPageFinished by hand runs the step that injects the click script; the last
        // loaded url then holds the javascript calling imagelistner.openImage.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
        // The src of the content's first img; the viewer is then expected to get a list of just
        // that one, shown as 1/1.
        String img = Jsoup.parse(list.get(0).getContent()).select("img").attr("src");
        ((DetailNewsFragment.ImageClickInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(img);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(img, started.getStringExtra("image"));
        assertEquals(Arrays.asList(img), started.getSerializableExtra("ulist"));
        ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, started).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tljr_txt_page)).getText().toString());
    }

    @Test
    public void commentsAreListedNewestFirstUnderTheirHeader() {
        ArrayList<News> list = newsList();
        DetailNewsFragment f = page(open(list, 0), 0);
        // Three comments for the first news, and row 1, the newest header, is visible once there
        // are any.
        assertTrue(TestSupport.waitFor(() -> comments(f) == 3));
        assertEquals(View.VISIBLE, row(f, 1).getVisibility());
        View c = row(f, 2);
        assertEquals("金融观察员", text(c, R.id.tljr_comment_name));
        assertEquals("关注下周的操作力度。", text(c, R.id.tljr_comment_contents));
        // The time is shown relative, here 5分钟前, by the same rules as getStandardDate.
        assertEquals("5分钟前", text(c, R.id.tljr_comment_time));
        assertEquals("1", text(c, R.id.tljr_tx_comment_praise_num));
        assertEquals("1", text(row(f, 3), R.id.tljr_tx_comment_cai_num));
        // 112 has no comments: "[]" keeps the header hidden, as does "null"
        DetailNewsFragment none = page(open(list, 2), 2);
        assertEquals(0, comments(none));
        assertEquals(View.GONE, row(none, 1).getVisibility());
        // Sending what 0 with the text null straight to the handler checks that reply path without
        // any request.
        f.handler.sendMessage(Message.obtain(f.handler, 0, "null"));
        idle(0);
        assertEquals(View.GONE, row(f, 1).getVisibility());
    }

    /**
     * Opens the comment box with the add-comment button, types s into the latest dialog and
     * presses send; returns the dialog so a test can check that it closed.
     */
    private static Dialog speak(DetailNewsFragment f, String s) {
        tap(f, R.id.tljr_btn_news_AddComment);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tljr_et_speak_msg)).setText(s);
        d.findViewById(R.id.tljr_btn_speak).performClick();
        return d;
    }

    @Test
    public void theCommentBoxSendsAndReloadsTheComments() {
        NewsActivity activity = open(newsList(), 1);
        DetailNewsFragment f = page(activity, 1);
        speak(f, "看好后市");
        // Signed out, send only shows the login toast and opens LoginActivity.
        assertEquals("未登录或注册无法完成操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), login(activity));
        signIn();
        speak(f, "   ");
        // Text of spaces only counts as empty: the box refuses with a toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        Dialog d = speak(f, "看好后市+1 & 加仓");
        // After the send and the reload there are 2 comments, and + and & come back as typed.
        assertTrue(TestSupport.waitFor(() -> comments(f) == 2));
        assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals("看好后市+1 & 加仓", text(row(f, 2), R.id.tljr_comment_contents));
        assertEquals("演示用户", text(row(f, 2), R.id.tljr_comment_name));
        speak(f, "再说一句");
        // A second comment right after the first runs into the time limit and is refused with a
        // toast.
        assertEquals("太快了，休息下吧", ShadowToast.getTextOfLatestToast());
        // 15 s later the box sends again; the server refuses a comment on a news it does not know
        activity.PUBLISH_COMMENT_TIME = System.currentTimeMillis() - 15000;
        f.news.setId("999");
        speak(f, "再说一句");
        assertTrue(TestSupport.waitFor(() -> "发送失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Two taps with no turn of the main loop between them: the second comes within 5 s. */
    private static void tapTwice(View bar, int id) {
        // Cleared so that the toast asserted comes from the second of the two taps.
        ShadowToast.reset();
        bar.findViewById(id).performClick();
        bar.findViewById(id).performClick();
        assertEquals("太快了，休息下吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseAndOpposeCountOncePerUser() {
        NewsActivity activity = open(newsList(), 0);
        DetailNewsFragment f = page(activity, 0);
        View bar = f.getView();
        tap(f, R.id.tljr_btn_news_zan);
        // Signed out, praise opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), login(activity));
        signIn();
        tapTwice(bar, R.id.tljr_btn_news_zan);
        // The first of the two taps gets through: +1 shows and the count goes from 12 to 13, while
        // the second tap hits the 5-second limit.
        assertTrue(TestSupport.waitFor(() -> "+1".equals(text(bar, R.id.bar_blue_show_zan))));
        assertEquals("13", f.news.getZan());
        assertTrue(hasBackground(bar, R.id.tljr_btn_news_zan, R.drawable.zan_blue));
        tapTwice(bar, R.id.tljr_ly_btn_news_cai);
        assertTrue(TestSupport.waitFor(() -> "+1".equals(text(bar, R.id.bar_blue_show_cai))));
        assertTrue(hasBackground(bar, R.id.tljr_btn_news_cai, R.drawable.cai_blue));
        // idle(5000) lets the 5-second limit run out, so the next taps are sent and answered as
        // already praised and opposed; the count stays 13.
        idle(5000);
        tap(f, R.id.tljr_btn_news_zan);
        tap(f, R.id.tljr_btn_news_cai);
        assertTrue(TestSupport.waitFor(() -> "已赞".equals(text(bar, R.id.bar_blue_show_zan))
                && "已踩".equals(text(bar, R.id.bar_blue_show_cai))));
        assertEquals("13", f.news.getZan());
    }

    @Test
    public void collectAddsAndRemovesTheNews() {
        signIn();
        DetailNewsFragment f = page(open(newsList(), 0), 0);
        View bar = f.getView();
        // Collecting sets haveCollect, shows 已添加收藏 and switches the icon to new_fav_icon; the
        // collect list read straight from the server then holds news 114.
        tap(f, R.id.tljr_btn_news_addCollect);
        assertTrue(TestSupport.waitFor(() -> f.news.isHaveCollect()));
        assertEquals("已添加收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(hasBackground(bar, R.id.tljr_btn_news_addCollect, R.drawable.new_fav_icon));
        assertTrue(post(TLUrl.URL_collectdel, "type=1&pId=1001&digest=80").contains("\"id\":\"114\""));
        // The layout around the button toggles in the same way: this tap removes the news and
        // brings back action_bar_unfav.
        tap(f, R.id.tljr_ly_btn_news_addCollect);
        assertTrue(TestSupport.waitFor(() -> !f.news.isHaveCollect()));
        assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hasBackground(bar, R.id.tljr_btn_news_addCollect, R.drawable.action_bar_unfav));
        assertFalse(post(TLUrl.URL_collectdel, "type=1&pId=1001&digest=80").contains("\"id\":\"114\""));
    }

    @Test
    public void collectAnswersOtherThanSuccessKeepTheState() {
        signIn();
        DetailNewsFragment f = page(open(newsList(), 0), 0);
        // With id 999 the collect request fails, and the network toast shows while haveCollect
        // stays false.
        f.news.setId("999");
        tap(f, R.id.tljr_btn_news_addCollect);
        assertTrue(TestSupport.waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(f.news.isHaveCollect());
        ShadowToast.reset();
        f.news.setHaveCollect(true);
        // What 4 carries the collect reply. Neither -1 nor an empty reply counts as success, so
        // the haveCollect set by hand stays true, no toast shows and the icon is not changed.
        f.handler.sendMessage(Message.obtain(f.handler, 4, "-1"));
        f.handler.sendMessage(Message.obtain(f.handler, 4, ""));
        idle(0);
        assertTrue(f.news.isHaveCollect());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(hasBackground(f.getView(), R.id.tljr_btn_news_addCollect, R.drawable.action_bar_unfav));
    }

    /**
     * The package each share entry hands to, in popup order; the first two entries share one
     * package.
     */
    private static final String[] APPS = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};

    /**
     * Taps share, clicks entry in the latest popup window and returns the next started activity,
     * which is null when none was started.
     */
    private static Intent share(NewsActivity activity, DetailNewsFragment f, int entry) {
        tap(f, R.id.tljr_btn_news_share);
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getChildAt(entry).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareHandsTheNewsToEachApp() {
        ArrayList<News> list = newsList();
        News n = list.get(0);
        n.setTitle("一二三四五六七八九十一二三四五六七八九十一二三四五");
        NewsActivity activity = open(list, 0);
        DetailNewsFragment f = page(activity, 0);
        String[] missing = {"未安装微信", "未安装微信", "未安装QQ", "未安装微博客户端"};
        // Until some app can take a text/plain send for the package, each entry starts nothing and
        // shows its not-installed toast.
        for (int i = 0; i < 4; i++) {
            assertNull(share(activity, f, i));
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        // Registering a ResolveInfo for ACTION_SEND of text/plain with each package makes the
        // package manager find that app.
        for (String app : APPS) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app), info);
        }
        // Entry 0 cuts the 25-character title to 22 plus ..., adds the first 26 characters of the
        // content's plain text plus ..., then the link. Entries 1 and 2 send title and link on two
        // lines, and entry 3 on one line joined by a space.
        String cut = n.getTitle().substring(0, 22) + "...";
        String[] texts = {cut + "\n" + Util.getTextFromHtml(n.getContent()).substring(0, 26) + "...\n" + n.getSurl(),
                n.getTitle() + "\n" + n.getSurl(), n.getTitle() + "\n" + n.getSurl(), n.getTitle() + " " + n.getSurl()};
        for (int i = 0; i < 4; i++) {
            Intent sent = share(activity, f, i);
            assertEquals(APPS[i], sent.getPackage());
            assertEquals(texts[i], sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void contentCleaningDropsLinksAndNoise() {
        ArrayList<News> list = newsList();
        list.get(0).setContent("<p onclick=\"x()\">看<a href=\"http://x.example/?a=1\" target=\"_blank\">这里</a>?&nbsp;\r   </p>"
                + "<script>bad()</script><p>@@@下段</p>");
        WebView web = web(page(open(list, 0), 0));
        // The expected text drops the onclick, the link markup (keeping its text), the ?, the
        // &nbsp; with the \r and trailing spaces, and the script with its content. It turns the
        // @@@ lead-in into a <br> and three indent groups.
        assertEquals("<p>看这里</p>\n<p><br> &nbsp;&nbsp; &nbsp;&nbsp; &nbsp;&nbsp;下段</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
