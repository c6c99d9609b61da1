/*
 * Builds the home tab and loads its products. onActivityCreated adds the Current fragment once per
 * MainActivity and then starts two requests: getCurrent fills activity.currentList and has Current
 * draw it, while getRegular splits the products into regular and VIP lists, refreshes
 * activity.regular and rebuilds the VIP rows. Both callbacks parse the answer and then post the
 * list changes through handler. initVip reads activity.vipList, so it runs when the view is
 * created and again after each regular-products answer.
 */
package com.cybetec.occft.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cybetec.occft.R;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: hosts the live product (Current) and lists the VIP products.
 */
public class Main extends Fragment {

    private MainActivity activity;
    private View view;
    public TextView notify_circle;
    private LinearLayout vipLayout;
    /**
     * Created with the fragment on its thread; every list and view change from a callback goes
     * through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.occft_fragment_main, container, false);
        notify_circle = (TextView) view.findViewById(R.id.notify_circle);
        vipLayout = (LinearLayout) view.findViewById(R.id.main_vip);
        // Drawn from whatever activity.vipList already holds, so the rows come back when the view
        // is rebuilt while no new request is made.
        initVip();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // support-v4 r7 has no child fragment manager: the activity's manager adds Current into
        // main_current, which can be found only now that Main's view is attached.
        if (activity.current == null) {
            // activity.current doubles as a marker: once it is set, a rebuilt view of this
            // fragment neither adds a second Current nor asks for the products again.
            activity.current = new Current();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.main_current, activity.current).commit();
            // Both answers are posted after the transaction, so Current is created by then.
            getCurrent();
            getRegular();
        }
    }

    /**
     * 获取活期产品
     */
    public void getCurrent() {
        LogUtil.e("getLiveProduct", "method=getLiveProduct");
        HttpRequest.sendPost(TLUrl.URL_productServlet, "method=getLiveProduct", new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // Only status 1 carries an object under msg; its product field becomes the
                    // Product, and the whole object also goes to initFormCurrent. Any other status
                    // shows the retry text.
                    if (json.getInt("status") == 1) {
                        final JSONObject object = json.getJSONObject("msg");
                        final Product product = JSON.parseObject(object.getJSONObject("product").toString(), Product.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // currentList is emptied first so it holds exactly this one
                                // product when Current redraws with initView, initFormCurrent and
                                // initUser.
                                activity.currentList.clear();
                                activity.currentList.add(product);
                                activity.current.initView();
                                activity.current.initFormCurrent(object);
                                activity.current.initUser();
                            }
                        });
                    } else activity.showMessage("获取产品失败，请重试!");
                } catch (JSONException e) {
                    // A malformed answer changes nothing and shows no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取定期产品和贵宾产品
     */
    public void getRegular() {
        LogUtil.e("getRegularProducts", "method=getRegularProducts");
        HttpRequest.sendPost(TLUrl.URL_productServlet, "method=getRegularProducts", new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getInt("status") == 1) {
                        JSONArray array = json.getJSONArray("msg");
                        final ArrayList<Product> regulars = new ArrayList<Product>();
                        final ArrayList<Product> vips = new ArrayList<Product>();
                        // Each item goes to one list by isVip, so three items with one VIP give
                        // two regulars and one VIP.
                        for (int i = 0; i < array.length(); i++) {
                            Product product = JSON.parseObject(array.getJSONObject(i).toString(), Product.class);
                            if (product.isVip()) vips.add(product);
                            else regulars.add(product);
                        }
                        // The lists are changed on the main thread, where the list views read them.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both shared lists are replaced whole before the regular tab
                                // refreshes and the VIP rows are rebuilt from the new vipList.
                                activity.regularList.clear();
                                activity.regularList.addAll(regulars);
                                activity.vipList.clear();
                                activity.vipList.addAll(vips);
                                activity.regular.refresh();
                                initVip();
                            }
                        });
                    } else activity.showMessage("获取产品失败，请重试!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 贵宾产品列表
     */
    private void initVip() {
        // An answer can arrive before onCreateView has set vipLayout; onCreateView then draws the
        // rows itself from vipList.
        if (vipLayout == null) return;
        // Old rows are removed first so repeated calls never stack duplicate products.
        vipLayout.removeAllViews();
        for (int i = 0; i < activity.vipList.size(); i++) {
            final Product product = activity.vipList.get(i);
            View item = View.inflate(activity, R.layout.occft_item_product, null);
            // Type 2 has no term and shows 活期; others show 期限 plus days, so 30 days gives 期限30天.
            // The rate is shown times 100.
            String period = product.getProductType() == 2 ? "活期" : "期限" + product.getDays() + "天";
            ((TextView) item.findViewById(R.id.item_product_center)).setText(product.getName() + "\n" + period);
            ((TextView) item.findViewById(R.id.item_product_icon_gain)).setText(Util.df.format(product.getRate() * 100) + "%");
            // Each row keeps its own product, so a tap opens that row's item even after the lists
            // are replaced.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startVipActivity(product);
                }
            });
            vipLayout.addView(item);
        }
        // The no-VIP message is visible only while vipList is empty.
        view.findViewById(R.id.main_txt_vipmsg).setVisibility(activity.vipList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired in onResume and onPause so that MobclickAgent times each visit
        // as the Main page.
        MobclickAgent.onPageStart("Main");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Main");
    }
}
