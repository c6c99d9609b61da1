/*
 * Lists the products the signed-in user holds. onCreate sets an empty view for the list and calls
 * getMyProduct, which starts the login flow instead of a request when no user is signed in. The
 * answer either replaces the backing array and refreshes the adapter, or shows the server's own
 * msg text as a toast, both through handler. Each row combines a holding's money and buyDate with
 * the product nested inside it.
 */
package com.cybetec.occft.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.dialog.ProgressDlgUtil;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的投资: the products the signed-in user holds.
 */
public class MyProductActivity extends BaseActivity {

    private ListView listView;
    private JSONArray array = new JSONArray();
    private ProductAdapter adapter;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occft_activity_myproduct);
        findViewById(R.id.tljr_btn_lfanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.myproduct_list);
        // tljr_txt_info shows whenever the array is empty: before the answer, after a failing
        // status and when the user holds nothing.
        listView.setEmptyView(findViewById(R.id.tljr_txt_info));
        adapter = new ProductAdapter();
        listView.setAdapter(adapter);
        getMyProduct();
    }

    /**
     * 获取持有的产品
     */
    public void getMyProduct() {
        // Without a user there is no id to send, so login() is called, no request goes out and the
        // list stays empty.
        if (MyApplication.getInstance().self == null) {
            login();
            return;
        }
        ProgressDlgUtil.showProgressDlg("", this);
        LogUtil.e("getMyProduct", "method=getMyProduct&uid=" + MyApplication.getInstance().self.getId());
        // The request carries the user id and Util.token, and the dialog opened just before is
        // closed at the top of the callback.
        HttpRequest.sendPost(TLUrl.URL_productServlet, "method=getMyProduct&uid=" + MyApplication.getInstance().self.getId() + "&token=" + Util.token, new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                ProgressDlgUtil.stopProgressDlg();
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getInt("status") == 1) {
                        final JSONArray msgs = json.getJSONArray("msg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                array = msgs;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On a failing status msg holds a text rather than an array, and that text
                        // is shown as it is.
                        final String reason = json.getString("msg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(reason);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            return array.opt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyProductActivity.this, R.layout.occft_item_record, null);
            }
            try {
                // The rate is multiplied by 100 before formatting, so 0.065 becomes 6.5, and money
                // is divided by 100, so 150000 becomes 1500.0.
                JSONObject item = array.getJSONObject(position);
                JSONObject product = item.getJSONObject("product");
                // Type 2 reads 活期 with no term; any other type shows its days, so days 90 gives
                // 期限90天.
                String period = product.getInt("productType") == 2 ? "活期" : "期限" + product.getInt("days") + "天";
                ((TextView) convertView.findViewById(R.id.record_item_title)).setText(product.getString("name"));
                ((TextView) convertView.findViewById(R.id.record_item_info)).setText(period + "  年化" + Util.df.format(product.getDouble("rate") * 100) + "%");
                ((TextView) convertView.findViewById(R.id.record_item_money)).setText(Util.df.format(item.getDouble("money") / 100) + "元");
                ((TextView) convertView.findViewById(R.id.record_item_time)).setText("购买时间:" + Util.getDateOnlyDat(item.getLong("buyDate")));
            } catch (JSONException e) {
                // A missing field stops filling at that point, and the row is still returned.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
