/*
 * Tests the live product screen opened from the first VIP entry on the home page. The app is
 * launched on a fresh seed server and signed in through the login screen, then CurrentActivity is
 * built from the intent the tap started. The test waits on the main looper for the chart and
 * income rows, switches the range, and checks the holdings texts and the turn button toasts. Last,
 * it answers one holdings call with a fake server. Thread errors are recorded only after setup, so
 * an exception on an answer thread fails the test instead of only being printed.
 */
package com.cybetec.occft.activity;

import static com.cybetec.occft.TestSupport.text;
import static com.cybetec.occft.fragment.CurrentTest.chart;
import static com.cybetec.occft.fragment.CurrentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.fragment.Current;
import com.cybetec.occft.fragment.CurrentTest;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Util;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The live product screen opened for a VIP live product. */
@RunWith(RobolectricTestRunner.class)
public class CurrentActivityTest {

    @Test
    public void vipLiveProductScreen() throws Exception {
        MainActivity main = CurrentTest.launch();
        ((LinearLayout) main.findViewById(R.id.main_vip)).getChildAt(0).performClick();
        // next takes the intent the tap started from the shadow's record, so the screen can be
        // built from exactly that intent.
        Intent intent = next(main);
        assertEquals(CurrentActivity.class.getName(), intent.getComponent().getClassName());
        CurrentTest.signInThroughLoginScreen();
        CurrentActivity a = Robolectric.buildActivity(CurrentActivity.class, intent).setup().get();
        AtomicReference<Throwable> error = TestSupport.recordThreadErrors();
        View v = a.view;
        // Chart and income from the live product already loaded; ten rows of income.
        assertTrue(TestSupport.waitFor(() -> chart(v) != null && ((LinearLayout) v.findViewById(R.id.gain)).getChildCount() == 10));
        assertEquals(7, chart(v).getXVals().size());
        // Current.json is the static the home fragment filled at launch, so this shows the screen
        // reuses the already loaded live product answer.
        assertEquals("万分收益(元)\n" + Current.json.getDouble("thousandsOfIncome"), text(v, R.id.tengain));
        v.findViewById(R.id.month).performClick();
        assertTrue(TestSupport.waitFor(() -> chart(v).getXVals().size() == 30));
        // The holdings are asked with vip=true: the seed user holds only the plain live product.
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.turnoutbj).getVisibility() == View.VISIBLE));
        // One decimal here, as when the holdings request is refused in CurrentTest, unlike the
        // 0.00 that the status 1 answer with money 0 gives further down.
        assertEquals("总投入0.0元", text(v, R.id.yitoujinqian));
        v.findViewById(R.id.turnoutbj).performClick();
        assertEquals("可用金额不足，请先投资转入!", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.turnout).performClick();
        assertEquals("投资信息获取中，请稍后重试!", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.turnin).performClick();
        Intent in = next(a);
        assertEquals(TurnInActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("VIP活期宝", ((Product) Util.dataRead(in.getStringExtra("info"))).getName());
        // Money 0 held: the turn-out block shows, set on the main thread.
        v.findViewById(R.id.turnoutbj).setVisibility(View.GONE);
        CurrentTest.fakeServer("getLiveProductInfo", "{\"status\":1,\"msg\":{\"earningsYesterday\":0,\"allEarnings\":0,\"buyDate\":0,\"money\":0}}");
        a.initUser();
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.turnoutbj).getVisibility() == View.VISIBLE));
        assertEquals("总投入0.00元", text(v, R.id.yitoujinqian));
        // Covers every answer thread since recordThreadErrors was called, including the one faked
        // above.
        assertNull(error.get());
        v.findViewById(R.id.tljr_btn_lfanhui).performClick();
        assertTrue(a.isFinishing());
    }
}
