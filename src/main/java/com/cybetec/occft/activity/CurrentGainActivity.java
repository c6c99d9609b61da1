/*
 * Shows the live product's income history as a list. onCreate wires the back button, attaches an
 * adapter backed by an initially empty JSONArray, then requests a single page of up to SIZE
 * entries. The answer callback replaces the array and notifies the adapter through handler, so the
 * list only reads array on the handler's thread. A failing status shows a retry toast, and an
 * unparseable answer is only logged.
 */
package com.cybetec.occft.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
 * 万份收益: the full list of the live product's ten-thousand income.
 */
public class CurrentGainActivity extends BaseActivity {

    /**
     * One page large enough for the whole history.
     */
    private static final int SIZE = 1000;
    private ListView listView;
    /**
     * Starts empty so the adapter reports zero rows until the answer arrives; it is replaced as a
     * whole and never edited in place.
     */
    private JSONArray array = new JSONArray();
    private GainAdapter adapter;
    /**
     * Created along with the activity, so its posts run on the thread that built it; callbacks use
     * it for every change to views and to array.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.occft_activity_currentgain);
        findViewById(R.id.tljr_btn_lfanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        adapter = new GainAdapter();
        listView.setAdapter(adapter);
        getTen();
    }

    private void getTen() {
        ProgressDlgUtil.showProgressDlg("", this);
        LogUtil.e("getLiveProductThousandsOfIncome", "method=getLiveProductThousandsOfIncome&page=1&size=" + SIZE);
        // The loading dialog opened just before is closed first thing in the callback, whatever
        // the status turns out to be.
        HttpRequest.sendPost(TLUrl.URL_productServlet, "method=getLiveProductThousandsOfIncome&page=1&size=" + SIZE, new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                ProgressDlgUtil.stopProgressDlg();
                try {
                    JSONObject json = new JSONObject(msg);
                    // Only status 1 carries the list under msg; any other status gives the fixed
                    // retry message.
                    if (json.getInt("status") == 1) {
                        final JSONArray msgs = json.getJSONArray("msg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The swap and the notify run together in one posted task, so
                                // getCount and getView never see a new array without the refresh.
                                array = msgs;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else showMessage("获取数据失败，请重试!");
                } catch (JSONException e) {
                    // A malformed answer leaves the previous list in place and shows no message.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    private class GainAdapter extends BaseAdapter {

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
                // A row is inflated only when no recycled view is offered; a recycled row has its
                // two texts overwritten below.
                convertView = View.inflate(CurrentGainActivity.this, R.layout.occft_item_tengain, null);
            }
            try {
                // Each entry needs a long date and a double thousandsOfIncome; if one is missing,
                // filling stops there and the row is still returned.
                JSONObject jsonObject = array.getJSONObject(position);
                ((TextView) convertView.findViewById(R.id.item_tengain_time)).setText(Util.getDateOnlyDat(jsonObject.getLong("date")));
                ((TextView) convertView.findViewById(R.id.item_tengain_gain)).setText(jsonObject.getDouble("thousandsOfIncome") + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
