/*
 * Drives MainActivity under Robolectric from launch to destroy. It first shows a welcome view,
 * then swaps in the main layout after about 800 ms of idle time. It checks the four pager pages
 * and their bottom tabs, and checks that the bound service and the login receiver exist only while
 * the set-up activity lives. Other tests send handler messages, switch pages and tap views, then
 * check toasts, dialogs, started intents and static lists, which persist across launches within a
 * test. setUp and tearDown bracket every test so that each one begins with a started server, reset
 * app state and no offered update.
 */
package com.cybetec.occft.main;

import static com.cybetec.occft.TestSupport.connectivityManager;
import static com.cybetec.occft.TestSupport.idle;
import static com.cybetec.occft.TestSupport.setOnline;
import static com.cybetec.occft.TestSupport.signIn;
import static com.cybetec.occft.TestSupport.startMainActivity;
import static com.cybetec.occft.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.activity.CurrentActivity;
import com.cybetec.occft.activity.MyProductActivity;
import com.cybetec.occft.activity.RegularActivity;
import com.cybetec.occft.dialog.ExitDialog;
import com.cybetec.occft.dialog.PromptDialog;
import com.cybetec.occft.login.LoginResultReceiver;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Util;
import com.cybetec.occft.wxapi.CustomExceptionHandler;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.fragment.NewsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pgyersdk.update.PgyUpdateManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * startServer runs before resetAppState, so the reset and the activity's first requests
     * already meet a server that answers.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetAppState();
    }

    /**
     * Clears the update that updateCheckAsksAndDownloads offers, so a later launch meets no update
     * prompt, which that test's first half relies on.
     */
    @After
    public void tearDown() {
        PgyUpdateManager.setUpdateForTest(null);
    }

    @Test
    public void launchShowsWelcomeThenMainAndDestroyReleases() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ViewGroup content = a.findViewById(android.R.id.content);
        // Right after setup, content holds only the welcome: mainLayout stays null until the
        // delayed switch, and the welcome text sits in child 1 of the first content child.
        assertNull(a.mainLayout);
        assertEquals("欢迎使用", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getText());

        // 800 ms of idle time lets the delayed switch run, after which mainLayout replaces the
        // welcome as the first child of content.
        idle(800);
        assertSame(a.mainLayout, content.getChildAt(0));
        assertEquals(4, a.viewpager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.tljr_grp_bottom)).getChildCount());
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(ImageLoader.getInstance(), StartActivity.imageLoader);
        assertNotNull(Constent.preference);
        assertNotEquals("未知", Constent.netType);
        // The channels arrive from a request, so the test polls until the six are in the static
        // list instead of asserting at once.
        assertTrue(TestSupport.waitFor(() -> MainActivity.userChannelList.size() == 6));
        // Exactly one bound connection and a login receiver exist while the activity lives; the
        // checks after destroy expect both to be gone.
        assertEquals(1, shadowOf(a.getApplication()).getBoundServiceConnections().size());
        assertTrue(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(LoginResultReceiver.ACTION_LOGIN)));

        c.destroy();
        assertEquals(0, shadowOf(a.getApplication()).getBoundServiceConnections().size());
        assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(LoginResultReceiver.ACTION_LOGIN)));

        // destroyed while the welcome shows: the setup never runs, so nothing is bound or registered
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        // The 800 ms pass after destroy, so the time of the delayed setup has come and gone.
        // mainLayout still being null shows that the setup was skipped.
        idle(800);
        assertNull(early.mainLayout);
        // These checks read a's application, which is the one application of the test, so they
        // also cover the activity destroyed early.
        assertEquals(0, shadowOf(a.getApplication()).getBoundServiceConnections().size());
        assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(LoginResultReceiver.ACTION_LOGIN)));

        // turned, so recreated: the pages are built again
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        idle(800);
        // After recreate, turned.get() is the new instance, which starts with the welcome again;
        // its pager is read only after another 800 ms, as on first launch.
        turned.recreate();
        idle(800);
        assertEquals(4, turned.get().viewpager.getAdapter().getCount());
    }

    /**
     * Page index follows the tabs: tljr_img_hq opens page 1, and setPage(2) opens the news page,
     * selects its tab and clears the tab selected before.
     */
    @Test
    public void tabsAndSetPageShowPagesAndFirstNewsChannelLoads() {
        MainActivity a = startMainActivity();
        TextView regularTab = a.findViewById(R.id.tljr_img_hq);
        regularTab.performClick();
        assertEquals(1, a.viewpager.getCurrentItem());
        assertTrue(regularTab.isSelected());
        assertFalse(a.findViewById(R.id.tljr_txt_sy).isSelected());

        // networkChecks shows that checkNetWork answers false until background data is on, so the
        // setting is turned on before the news page is opened.
        shadowOf(connectivityManager()).setBackgroundDataSetting(true);
        assertTrue(TestSupport.waitFor(() -> MainActivity.userChannelList.size() == 6));
        a.setPage(2);
        assertEquals(2, a.viewpager.getCurrentItem());
        assertTrue(a.findViewById(R.id.tljr_img_hqshuo).isSelected());
        assertFalse(regularTab.isSelected());
        // setPage(2) puts the first channel's fragment under its name in the static fragmentList
        // and marks it in isFragmentLoad. Its dataList fills later, hence the waitFor.
        NewsFragment first = (NewsFragment) HuanQiuShiShi.fragmentList.get("要闻");
        assertTrue(HuanQiuShiShi.isFragmentLoad.get("要闻"));
        assertTrue(TestSupport.waitFor(() -> first.dataList.size() > 0));
    }

    @Test
    public void newsPageOfflineShowsCachedNews() {
        shadowOf(connectivityManager()).setBackgroundDataSetting(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(800);
        TestSupport.waitFor(() -> MainActivity.userChannelList.size() == 6);
        c.get().setPage(2);
        NewsFragment online = (NewsFragment) HuanQiuShiShi.fragmentList.get("要闻");
        assertTrue(TestSupport.waitFor(() -> online.dataList.size() > 0));
        // The first title of the online load is kept, to compare with what the offline launch
        // reads back.
        String title = online.dataList.get(0).getTitle();
        c.destroy();

        // Next launch with no network: channels from the preferences, news from the cache.
        MainActivity.userChannelList.clear();
        // These static maps outlive the activity, so they are emptied by hand; left full, the
        // offline launch would reuse the online fragments and prove nothing about the cache.
        HuanQiuShiShi.fragmentList.clear();
        HuanQiuShiShi.isFragmentLoad.clear();
        setOnline(false);
        MainActivity a = startMainActivity();
        // With no network, netType reads 未知, the value that the launch test expects to differ when
        // online.
        assertEquals("未知", Constent.netType);
        // Six channels come back although the list was cleared, so they are read from what the
        // online run stored.
        assertEquals(6, MainActivity.userChannelList.size());
        a.setPage(2);
        NewsFragment offline = (NewsFragment) HuanQiuShiShi.fragmentList.get("要闻");
        assertTrue(TestSupport.waitFor(() -> offline.dataList.size() > 0));
        assertEquals(title, offline.dataList.get(0).getTitle());
    }

    /**
     * onKeyDown returns true for back, so the key is consumed: an ExitDialog opens instead of the
     * activity finishing. Cancel only dismisses the dialog, and ok finishes the activity.
     */
    @Test
    public void backKeyAsksBeforeClosing() {
        MainActivity a = startMainActivity();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ExitDialog && d.isShowing());
        d.findViewById(R.id.tljr_dialog_exit_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.tljr_dialog_exit_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void messagesShowToastLoadingAndCount() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Each idle(10) after showMessage gives the handler a turn before the check; this first
        // message is sent while the welcome still shows.
        a.showMessage("太早");
        idle(10);
        assertNull(ShadowToast.getLatestToast()); // dropped while the welcome shows
        idle(800);

        a.showMessage("网络错误");
        idle(10);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // What 1 opens the loading dialog with its own fixed text, whatever text is passed, and
        // what 2 closes it again.
        a.showMessage(1, "ignored");
        idle(10);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在加载中...", text(loading.getWindow().getDecorView(), R.id.textView1));
        a.showMessage(2, "");
        idle(10);
        assertFalse(loading.isShowing());

        // obtainMessage(what, arg1, arg2): what 5 and what 95 both show arg1 as the count in
        // notify_circle, 3 and then 12.
        a.mHandler.obtainMessage(5, 3, 0).sendToTarget();
        idle(10);
        assertTrue(a.main.notify_circle.isShown());
        assertEquals("3", a.main.notify_circle.getText().toString());
        a.mHandler.obtainMessage(95, 12, 0).sendToTarget();
        idle(10);
        assertEquals("12", a.main.notify_circle.getText().toString());
    }

    @Test
    public void signedInMessagesRefreshMyAndProductScreens() throws Exception {
        MainActivity a = startMainActivity();
        View my = a.my.getView();
        ViewGroup banks = my.findViewById(R.id.fragment_my_banks);
        for (int what = 900; what <= 902; what++) a.showMessage(what, ""); // signed out: nothing to refresh
        idle(10);
        // While signed out, the login group of the my page stays visible after messages 900 to
        // 902.
        assertEquals(View.VISIBLE, my.findViewById(R.id.tljr_grp_sy_login).getVisibility());

        MyProductActivity products = Robolectric.buildActivity(MyProductActivity.class).setup().get();
        ListView list = products.findViewById(R.id.myproduct_list);
        assertEquals(0, list.getAdapter().getCount());
        // A plain Activity is stored in activityMap under the OneMyProductActivity name; message
        // 900 is expected to finish it.
        Activity one = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getInstance().activityMap.put("com.cybetec.occft.activity.OneMyProductActivity", one);

        signIn(); // no broadcast
        // 900 refreshes the my-page balance and the list of the open MyProductActivity, 901 fills
        // the bank rows and 902 the real-name line. Each result comes from a request, so each
        // check polls.
        a.showMessage(900, "");
        idle(10);
        assertTrue(one.isFinishing());
        assertTrue(TestSupport.waitFor(() -> text(my, R.id.value).equals("12500.00元")));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals(0, banks.getChildCount());
        a.showMessage(901, "");
        assertTrue(TestSupport.waitFor(() -> banks.getChildCount() == 2));
        a.showMessage(902, "");
        assertTrue(TestSupport.waitFor(() -> text(my, R.id.txt_id).equals("已实名认证(张明)")));
    }

    @Test
    public void productsOpenTheirScreens() {
        MainActivity a = startMainActivity();
        // The launch's own load is awaited first, so the clear is not undone by it, and the later
        // two products come from the request made by startRegularActivity.
        TestSupport.waitFor(() -> a.regularList.size() > 0);
        a.regularList.clear();
        // With an empty list, startRegularActivity shows the wait toast and starts nothing, yet
        // the list fills again afterwards.
        a.startRegularActivity(0);
        assertEquals("获取产品列表中，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(TestSupport.waitFor(() -> a.regularList.size() == 2));

        a.setPage(1);
        ListView regulars = a.regular.getView().findViewById(R.id.list);
        // performItemClick(view, position, id) with position 1 opens a product; its intent is
        // given to a real RegularActivity to read the name it shows.
        regulars.performItemClick(null, 1, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        Activity regular = Robolectric.buildActivity(RegularActivity.class, intent).setup().get();
        assertEquals("稳盈90天", text(regular.getWindow().getDecorView(), R.id.name));

        ViewGroup vips = a.main.getView().findViewById(R.id.main_vip);
        assertTrue(TestSupport.waitFor(() -> vips.getChildCount() == 2));
        vips.getChildAt(0).performClick(); // live (type 2)
        intent = shadowOf(a).getNextStartedActivity();
        // The type-2 VIP opens CurrentActivity and the other opens RegularActivity; both carry
        // their Product in the info extra.
        assertEquals(CurrentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("VIP活期宝", info(intent).getName());
        vips.getChildAt(1).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RegularActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("VIP尊享180天", info(intent).getName());
    }

    /**
     * Reads back the Product that an intent carries as a string in info, using Util.dataRead,
     * which undoes Util.getStringByObject as UtilTest shows.
     */
    private static Product info(Intent intent) {
        return (Product) Util.dataRead(intent.getStringExtra("info"));
    }

    @Test
    public void updateCheckAsksAndDownloads() {
        MainActivity a = startMainActivity();
        assertNull(prompt()); // no update: no prompt
        // isupdate is true after launch even though no update was offered.
        assertTrue(MyApplication.isupdate);
        a.finish();

        // The update answer is JSON: downloadURL is what ok opens with ACTION_VIEW, and
        // versionName is the offered version.
        PgyUpdateManager.setUpdateForTest("{\"downloadURL\":\"http://dl.example/app.apk\",\"versionName\":\"2.0\"}");
        MainActivity b = startMainActivity();
        Dialog prompt = prompt();
        assertEquals("有新版本，是否更新?", text(prompt.getWindow().getDecorView(), R.id.tljr_dialog_exit_msg));
        prompt.findViewById(R.id.tljr_dialog_exit_ok).performClick();
        Intent view = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://dl.example/app.apk", view.getDataString());
    }

    /**
     * Returns the first shown dialog that is a PromptDialog still showing, or null, which is how
     * the no-update case is asserted.
     */
    private static PromptDialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PromptDialog && d.isShowing()) return (PromptDialog) d;
        }
        return null;
    }

    @Test
    public void exceptionHandlerPassesUncaughtExceptionsOn() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> seen = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.set(e));
        try {
            MyApplication.getInstance().onCreate(); // installs its handler over ours
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
            // The thread has no handler of its own, so boom goes to the default one,
            // CustomExceptionHandler. seen holding the same object shows that the exception was
            // handed on to the handler installed before onCreate.
            RuntimeException boom = new RuntimeException("boom");
            Thread t = new Thread(() -> {
                throw boom;
            });
            t.start();
            t.join();
            assertSame(boom, seen.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Util.checkNetUsable looks only at connectivity, while both checkNetWork methods also need
     * background data on; offline, all three answer false.
     */
    @Test
    public void networkChecks() {
        MainActivity a = startMainActivity();
        ConnectivityManager cm = connectivityManager();
        assertTrue(Util.checkNetUsable());
        assertFalse(a.checkNetWork()); // background data off
        assertFalse(MyApplication.getInstance().checkNetWork());
        shadowOf(cm).setBackgroundDataSetting(true);
        assertTrue(a.checkNetWork());
        assertTrue(MyApplication.getInstance().checkNetWork());
        setOnline(false);
        assertFalse(Util.checkNetUsable());
        assertFalse(a.checkNetWork());
        assertFalse(MyApplication.getInstance().checkNetWork());
    }
}
