/*
 * Tests MainActivity's home, regular products and My pages, plus the holdings screen, all against
 * the fresh seed server from CurrentTest.launch. Each step taps a view, takes the started intent
 * with CurrentTest.next, and builds the target activity from it to check what it shows. The
 * holdings test swaps Util.token to get a refused request, then restores it and asks for the load
 * again through showMessage(900).
 */
package com.cybetec.occft.fragment;

import static com.cybetec.occft.TestSupport.text;
import static com.cybetec.occft.fragment.CurrentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.activity.CurrentActivity;
import com.cybetec.occft.activity.MyProductActivity;
import com.cybetec.occft.activity.RegularActivity;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page, the regular products page, My and the holdings screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void homePageShowsLiveProductAndVipProducts() {
        MainActivity main = CurrentTest.launch();
        assertEquals("活期宝", main.currentList.get(0).getName());
        assertTrue(text(main.current.view, R.id.weekgain).matches("近7日年化收益率\n\\d+\\.\\d\\d%"));
        // The seed server has two regular products, and both appear in the VIP strip.
        assertEquals(2, main.regularList.size());
        LinearLayout vip = main.findViewById(R.id.main_vip);
        assertEquals(2, vip.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_txt_vipmsg).getVisibility());
        assertEquals("VIP尊享180天\n期限180天", text(vip.getChildAt(1), R.id.item_product_center));
        assertEquals("6.80%", text(vip.getChildAt(1), R.id.item_product_icon_gain));
        // The first VIP entry is the VIP live product and opens CurrentActivity; the second is a
        // regular product and opens RegularActivity.
        vip.getChildAt(0).performClick();
        assertEquals(CurrentActivity.class.getName(), next(main).getComponent().getClassName());
        vip.getChildAt(1).performClick();
        assertEquals(RegularActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void regularPageOpensTappedProduct() {
        MainActivity main = CurrentTest.launch();
        main.setPage(1);
        ListView list = main.regular.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("稳盈90天", text(row, R.id.item_regular_info));
        assertEquals("期限90天", text(row, R.id.item_regular_desc));
        // Position 1 is the second product, the 90-day one checked just above.
        list.performItemClick(row, 1, 1);
        Intent intent = next(main);
        assertEquals(RegularActivity.class.getName(), intent.getComponent().getClassName());
        View r = Robolectric.buildActivity(RegularActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("稳盈90天", text(r, R.id.name));
        assertEquals("5.80%", text(r, R.id.lilv));
        assertEquals("90天", text(r, R.id.touziqixian));
        // An index the list does not have: the wait toast.
        main.startRegularActivity(5);
        assertEquals("获取产品列表中，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPageAndHoldings() {
        MainActivity main = CurrentTest.launch();
        View my = main.my.getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.tljr_grp_sy_login).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.info_grp).getVisibility());
        my.findViewById(R.id.tljr_btn_ldenglu).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        CurrentTest.signInThroughLoginScreen();
        LinearLayout banks = my.findViewById(R.id.fragment_my_banks);
        // The banks, the holdings value and the identity text come from separate answers after
        // sign-in, so the wait covers all three.
        assertTrue(TestSupport.waitFor(() -> banks.getChildCount() == 2 && text(my, R.id.value).equals("12500.00元")
                && text(my, R.id.txt_id).equals("已实名认证(张明)")));
        assertEquals("演示用户", text(my, R.id.nichen));
        assertEquals("招商银行", text(banks.getChildAt(0), R.id.item_bank_name));
        assertEquals(View.GONE, my.findViewById(R.id.fragment_my_txt_addcard).getVisibility());
        my.findViewById(R.id.touzi).performClick();
        Intent intent = next(main);
        assertEquals(MyProductActivity.class.getName(), intent.getComponent().getClassName());
        // A refused token: the server's reason; message 900 (after a new login) loads the holdings.
        String token = Util.token;
        Util.token = "bad";
        MyProductActivity p = Robolectric.buildActivity(MyProductActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())));
        ListView list = p.findViewById(R.id.myproduct_list);
        assertEquals(0, list.getAdapter().getCount());
        Util.token = token;
        // Message 900 reloads the holdings, now with the restored token.
        main.showMessage(900, "");
        // The seed user has three holdings, and the live product is listed first.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("活期宝", text(row, R.id.record_item_title));
        assertEquals("活期  年化4.10%", text(row, R.id.record_item_info));
        assertEquals("5000.00元", text(row, R.id.record_item_money));
    }
}
