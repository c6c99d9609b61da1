/*
 * Tests the home page's live product fragment and supplies helpers that the other screen tests
 * reuse: launch, signInThroughLoginScreen, fakeServer, chart and next. Most tests start from
 * launch, which clears the app's statics and starts a fresh seed server. turnInAndOut instead
 * starts on a fake server with every call failing. Views are driven by clicks, and waitFor polls
 * the main looper, because answers arrive on background threads and their view updates run on the
 * main thread. fakeServer keys its answers on the method named at the start of the form body or
 * query, so one call can succeed while every other gets status 0.
 */
package com.cybetec.occft.fragment;

import static com.cybetec.occft.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.activity.CurrentGainActivity;
import com.cybetec.occft.activity.TurnInActivity;
import com.cybetec.occft.activity.TurnOutActivity;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.Util;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live product fragment on the home page (chart, income, holdings, turn in/out). */
@RunWith(RobolectricTestRunner.class)
public class CurrentTest {
    /**
     * JUnit makes a new instance for each test method, so this field never carries over between
     * tests.
     */
    private MainActivity main;

    /** Starts the app on a fresh server and waits until both product answers are shown. */
    public static MainActivity launch() {
        // Clearing the statics first also empties Current.list, so no chart range cached by an
        // earlier test can be drawn without a request.
        TestSupport.resetAppState();
        TestSupport.startServer();
        MainActivity main = TestSupport.startMainActivity();
        // A non-null chart means the fragment has drawn the live product answer, not only received
        // it.
        assertTrue(TestSupport.waitFor(() -> main.regularList.size() > 0 && main.currentList.size() > 0 && chart(main.current.view) != null));
        return main;
    }

    /** Signs in as the seed user through the login screen. */
    public static void signInThroughLoginScreen() {
        // The main screen's auto-login, due 500 ms after its setup, runs first with nothing saved: else it
        // signs in again with the saved credentials, and its answer may come after the test.
        TestSupport.idle(500);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tljr_et_lname)).setText("demo");
        ((EditText) login.findViewById(R.id.tljr_et_lpwd)).setText("123456");
        login.findViewById(R.id.tljr_btn_ldenglu).performClick();
        assertTrue(TestSupport.waitFor(() -> MyApplication.getInstance().self != null));
    }

    /** Points the app at a server answering each finance method with the given body, others with status 0. */
    public static void fakeServer(String... methodBody) throws Exception {
        Map<String, String> answers = new HashMap<>();
        // Arguments come in pairs, a method name then its body. For example, ("getLiveProduct", b)
        // maps one key. With no arguments the map stays empty, and every call gets the status 0
        // default.
        for (int i = 0; i < methodBody.length; i += 2) answers.put(methodBody[i], methodBody[i + 1]);
        // For the body "method=getLiveProductInfo&token=x", the replacement leaves
        // "getLiveProductInfo". Input that does not start with method= comes back unchanged and
        // matches no key, so it gets the default.
        TestSupport.fakeServer(body -> answers.getOrDefault(body.replaceAll("^method=([A-Za-z]*).*$", "$1"), "{\"status\":0,\"msg\":\"维护中\"}"));
    }

    public static LineData chart(View v) {
        // getLineData is null until data has been set, and the waits use that as "not drawn yet".
        return ((LineChart) v.findViewById(R.id.chart1)).getLineData();
    }

    public static Intent next(android.app.Activity a) {
        // Returns null when nothing was started, which statusBranchesAndFormatting relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void chartDrawsSevenDaysThenPickedRange() throws Exception {
        main = launch();
        View v = main.current.view;
        assertEquals(7, chart(v).getXVals().size());
        v.findViewById(R.id.month).performClick();
        assertTrue(TestSupport.waitFor(() -> chart(v).getXVals().size() == 30));
        // With no pairs, the two-month request fails, and the 30-day chart is kept.
        fakeServer();
        v.findViewById(R.id.twomonth).performClick();
        assertTrue(TestSupport.waitFor(() -> "获取数据失败，请重试!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(30, chart(v).getXVals().size());
    }

    @Test
    public void chartCacheAndOrder() throws Exception {
        main = launch();
        View v = main.current.view;
        v.findViewById(R.id.twomonth).performClick();
        assertTrue(TestSupport.waitFor(() -> chart(v).getXVals().size() == 60));
        // Last element first: the oldest day is x 0, today the rightmost point.
        JSONArray rows = Current.list[2];
        // Rows come newest first: row 0 becomes x 59 and row 59 becomes x 0.
        JSONObject oldest = rows.getJSONObject(59);
        LineData d = chart(v);
        Entry first = d.getDataSets().get(0).getYVals().get(0);
        assertEquals(Util.getDateOnlyDay(oldest.getLong("date")), d.getXVals().get(0));
        assertEquals(0, first.getXIndex());
        assertEquals(oldest.getDouble("dayRate"), first.getVal(), 1e-6);
        assertEquals(Util.getDateOnlyDay(rows.getJSONObject(0).getLong("date")), d.getXVals().get(59));
        // Loaded ranges (7 from daysRate, 60) are drawn again with no server; an unloaded one is not.
        System.setProperty("occft.server", "http://127.0.0.1:1");
        v.findViewById(R.id.week).performClick();
        assertTrue(TestSupport.waitFor(() -> chart(v).getXVals().size() == 7));
        v.findViewById(R.id.month).performClick();
        // The month range was cleared by resetAppState and is not cached. Its request fails, so
        // the test waits for the progress dialog to close and then sees the 7-day chart unchanged.
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(7, chart(v).getXVals().size());
        v.findViewById(R.id.twomonth).performClick();
        assertTrue(TestSupport.waitFor(() -> chart(v).getXVals().size() == 60));
    }

    @Test
    public void tenThousandIncomeTabAndMore() {
        main = launch();
        View v = main.current.view;
        v.findViewById(R.id.tengain).performClick();
        LinearLayout gain = v.findViewById(R.id.gain);
        assertEquals(View.VISIBLE, gain.getVisibility());
        assertTrue(TestSupport.waitFor(() -> gain.getChildCount() == 10));
        // The first income row carries today's date, as formatted by Util.getDateOnlyDat.
        assertEquals(Util.getDateOnlyDat(System.currentTimeMillis()), text(gain.getChildAt(0), R.id.item_tengain_time));
        v.findViewById(R.id.more).performClick();
        Intent intent = next(main);
        assertEquals(CurrentGainActivity.class.getName(), intent.getComponent().getClassName());
        CurrentGainActivity all = Robolectric.buildActivity(CurrentGainActivity.class, intent).setup().get();
        ListView list = all.findViewById(R.id.list);
        // The full list on CurrentGainActivity has 90 rows. Its first row must show the same gain
        // as the fragment's first row.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 90));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(text(gain.getChildAt(0), R.id.item_tengain_gain), text(row, R.id.item_tengain_gain));
    }

    @Test
    public void holdingsSignedOutAndIn() throws Exception {
        main = launch();
        AtomicReference<Throwable> error = TestSupport.recordThreadErrors();
        View v = main.current.view;
        main.setPage(3);
        main.current.initUser();
        // The signed-out texts are posted to the main thread, so they are read only after the
        // looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.viewpager.getCurrentItem());
        assertEquals("暂无收益", text(v, R.id.Investmoney));
        assertEquals("投资时间:无", text(v, R.id.yitougeshu));
        signInThroughLoginScreen();
        assertTrue(TestSupport.waitFor(() -> text(v, R.id.yitoujinqian).equals("总投入5000.00元")));
        // The seed user's holding was bought twenty days before today.
        assertEquals("投资时间:" + LocalDate.now().minusDays(20), text(v, R.id.yitougeshu));
        assertTrue(text(v, R.id.Investmoney).matches("\\d+\\.\\d\\d"));
        assertTrue(text(v, R.id.leiji).matches("累计收益\\d+\\.\\d\\d元"));
        assertEquals(View.GONE, v.findViewById(R.id.turnoutbj).getVisibility());
        // A refused token makes the holdings call fail. The block then shows, with a total of 0.0.
        Util.token = "bad";
        main.current.initUser();
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.turnoutbj).getVisibility() == View.VISIBLE));
        assertEquals("总投入0.0元", text(v, R.id.yitoujinqian));
        // Money 0 shows the turn-out block; like the texts, it is set on the main thread.
        v.findViewById(R.id.turnoutbj).setVisibility(View.GONE);
        // Only getLiveProductInfo answers status 1 here, with money 0; all other calls get status
        // 0.
        fakeServer("getLiveProductInfo", "{\"status\":1,\"msg\":{\"earningsYesterday\":0,\"allEarnings\":0,\"buyDate\":0,\"money\":0}}");
        main.current.initUser();
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.turnoutbj).getVisibility() == View.VISIBLE));
        assertEquals("总投入0.00元", text(v, R.id.yitoujinqian));
        assertNull(error.get());
    }

    @Test
    public void turnInAndOut() throws Exception {
        TestSupport.resetAppState();
        // Started on a fake server with no pairs, so the live product request fails and the
        // failure toast shows.
        fakeServer();
        main = TestSupport.startMainActivity();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("获取产品失败，请重试!")));
        View v = main.current.view;
        v.findViewById(R.id.turnin).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        v.findViewById(R.id.turnout).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // Signed in with no live product yet: the wait toast, and the product is loaded again.
        MyApplication.getInstance().self = new User();
        // Back on the seed server, a tap on turn-in with no live product loaded shows the wait
        // toast and loads the product again.
        TestSupport.startServer();
        v.findViewById(R.id.turnin).performClick();
        assertEquals("获取产品列表中，请稍候", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(() -> main.currentList.size() == 1 && chart(v) != null));
        // The holdings not loaded (this user's request fails): turn-out asks to wait.
        v.findViewById(R.id.turnout).performClick();
        assertEquals("投资信息获取中，请稍后重试!", ShadowToast.getTextOfLatestToast());
        signInThroughLoginScreen();
        assertTrue(TestSupport.waitFor(() -> text(v, R.id.yitoujinqian).equals("总投入5000.00元")));
        v.findViewById(R.id.turnin).performClick();
        Intent in = next(main);
        assertEquals(TurnInActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("活期宝", text(Robolectric.buildActivity(TurnInActivity.class, in).setup().get().getWindow().getDecorView(), R.id.name));
        v.findViewById(R.id.turnout).performClick();
        // Amounts are kept in hundredths: 500000 held shows as 5000.00.
        assertEquals(500000, MyApplication.getInstance().self.getInvest());
        Intent out = next(main);
        assertEquals(TurnOutActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("5000.00元", text(Robolectric.buildActivity(TurnOutActivity.class, out).setup().get().getWindow().getDecorView(), R.id.activity_turnout_money));
    }

    @Test
    public void statusBranchesAndFormatting() throws Exception {
        main = launch();
        View v = main.current.view;
        MyApplication.getInstance().self = new User();
        // Worked formats: sevenRate 0.03456 shows as 3.46%, thousandsOfIncome 1.1234 as written,
        // earningsYesterday 12345 as 123.45 and allEarnings 5 as 0.05.
        fakeServer("getLiveProduct", "{\"status\":1,\"msg\":{\"product\":{\"id\":9,\"name\":\"测试宝\",\"productType\":2,\"rate\":0.04,\"days\":0,\"vip\":false},"
                        + "\"daysRate\":[{\"date\":86400000,\"dayRate\":4.2},{\"date\":0,\"dayRate\":3.9}],\"thousandsOfIncome\":1.1234,\"sevenRate\":0.03456}}",
                "getLiveProductInfo", "{\"status\":1,\"msg\":{\"earningsYesterday\":12345,\"allEarnings\":5,\"buyDate\":0,\"money\":0}}");
        // Asks the live product again; with a user set, the holdings are asked too, so the total
        // text also changes.
        main.main.getCurrent();
        assertTrue(TestSupport.waitFor(() -> text(v, R.id.yitoujinqian).equals("总投入0.00元")));
        assertEquals("近7日年化收益率\n3.46%", text(v, R.id.weekgain));
        assertEquals("万分收益(元)\n1.1234", text(v, R.id.tengain));
        assertEquals("123.45", text(v, R.id.Investmoney));
        assertEquals("累计收益0.05元", text(v, R.id.leiji));
        // Money 0: the turn-out block shows, and its tap only warns.
        assertEquals(View.VISIBLE, v.findViewById(R.id.turnoutbj).getVisibility());
        v.findViewById(R.id.turnoutbj).performClick();
        assertEquals("可用金额不足，请先投资转入!", ShadowToast.getTextOfLatestToast());
        // With money 0, the tap starts no screen.
        assertEquals(null, next(main));
        fakeServer();
        main.main.getCurrent();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("获取产品失败，请重试!")));
    }
}
