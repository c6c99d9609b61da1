/*
 * Fragment for a live savings product page with two tabs, a daily-rate line chart and a list of
 * per-ten-thousand income, plus the signed-in user's holdings summary and turn-in and turn-out
 * buttons. The layout is inflated once in onCreate and the same view is handed back by every
 * onCreateView. Network replies arrive through HttpRevMsg callbacks, and view changes are posted
 * through the handler. Rate arrays for the 7-, 30- and 60-day ranges are cached in the static list
 * so that switching ranges can skip a request. The turn buttons need product, which only initView
 * sets, and turn-out also needs jsonObject, which only initUserInfo sets.
 */
package com.cybetec.occft.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.activity.CurrentGainActivity;
import com.cybetec.occft.activity.TurnInActivity;
import com.cybetec.occft.activity.TurnOutActivity;
import com.cybetec.occft.dialog.ProgressDlgUtil;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.model.MyValueFormatter;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.Util;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Current extends Fragment {
    /**
     * Static, so it is shared by every instance of this fragment; initFormCurrent overwrites it
     * each time it runs.
     */
    public static JSONObject json;
    public View view;
    private TextView weekgain;
    private TextView tengain;
    private ImageView checkItem;
    private LineChart mChart;

    private RadioGroup rg;
    private LinearLayout tenLayout;
    public MainActivity activity;
    private Product product;
    private TextView more;
    public View turnout;
    /**
     * Cache of rate arrays whose indexes match days (0 is 7 days, 1 is 30, 2 is 60); initChartUI
     * fills a slot on each draw, and getRateByDays reads it before sending a request. Being
     * static, it outlives a single fragment instance.
     */
    public static JSONArray[] list = new JSONArray[3];
    /**
     * Holdings object from getLiveProductInfo; it stays null until initUserInfo runs, and the
     * turn-out click refuses to continue while it is null.
     */
    private JSONObject jsonObject;
    /**
     * Day counts sent as the day parameter, picked by the same index used for list.
     */
    private int[] days = new int[]{7, 30, 60};
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment; HTTP callbacks post their view work through it.
     */
    private Handler handler = new Handler();
    /**
     * Makes initChartUI apply the chart and axis styling on its first call only.
     */
    private boolean isInitChart = false;
    private ValueFormatter valueFormatter = new MyValueFormatter(5);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        // Inflating here with no parent lets onCreateView return this same view each time the
        // fragment's view is recreated.
        view = getActivity().getLayoutInflater().inflate(R.layout.occft_fragment_current, null);
        mChart = (LineChart) view.findViewById(R.id.chart1);
        weekgain = (TextView) view.findViewById(R.id.weekgain);
        tengain = (TextView) view.findViewById(R.id.tengain);
        checkItem = (ImageView) view.findViewById(R.id.checkItem);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        tenLayout = (LinearLayout) view.findViewById(R.id.gain);
        more = (TextView) view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CurrentGainActivity.class));
            }
        });
        // Each radio button maps to a cache index, so a range is fetched only the first time it is
        // chosen.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.week:
                        getRateByDays(0);
                        break;
                    case R.id.month:
                        getRateByDays(1);
                        break;
                    case R.id.twomonth:
                        getRateByDays(2);
                        break;
                }
            }
        });
        weekgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(0);
            }
        });

        tengain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(1);
            }
        });
        // The click handler on turnoutbj only logs and shows the insufficient-balance toast;
        // initUserInfo and initUser make this view visible when money is zero or less, or when the
        // holdings request fails.
        view.findViewById(R.id.turnoutbj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("Current TurnOut", "可用少于0");
                activity.showToast("可用金额不足，请先投资转入!");
            }
        });
        turnout = view.findViewById(R.id.turnout);
        turnout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user, login is started instead. A missing product starts a new
                // fetch through activity.main.getCurrent() and stops here.
                if (MyApplication.getInstance().self == null) activity.login();
                else {
                    if (product == null) {
                        activity.showToast("获取产品列表中，请稍候");
                        activity.main.getCurrent();
                        return;
                    }
                    if (jsonObject == null) {
                        activity.showToast("投资信息获取中，请稍后重试!");
                        return;
                    }
                    try {
                        // The invested amount is copied to the user object before TurnOutActivity
                        // opens. If the key is missing, this is only logged and the activity still
                        // opens.
                        MyApplication.getInstance().self.setInvest(jsonObject.getInt("money"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The product is passed as a string from Util.getStringByObject under the
                        // "info" key. Any Throwable, including a failed start, is caught and
                        // logged.
                        startActivity(new Intent(activity, TurnOutActivity.class).putExtra("info", Util.getStringByObject(product)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        view.findViewById(R.id.turnin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().self == null) activity.login();
                else {
                    if (product == null) {
                        activity.showToast("获取产品列表中，请稍候");
                        activity.main.getCurrent();
                        return;
                    }
                    try {
                        startActivity(new Intent(activity, TurnInActivity.class).putExtra("info", Util.getStringByObject(product)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // initImageView ends with check(0), which loads the 7-day chart if none is drawn; getTen
        // then loads the income list up front, so the second tab usually has rows before it is
        // first shown.
        initImageView();
        getTen();
    }

    /**
     * Gives everything from the first newline to the end an absolute size of 20dp. For a label
     * such as "title\n3.5%", only the second line is resized; text without a newline is left as it
     * is.
     */
    private void changeText(TextView tv) {
        String str = tv.getText().toString();
        int index = str.indexOf("\n");
        if (index >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(new AbsoluteSizeSpan(20, true), index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder);
        }
    }

    final int barCount = 2;

    private int offset = 0;
    private int currIndex = 0;
    private int offsetX = 0;
    /**
     * A quarter of Util.WIDTH, the width of the indicator under each tab.
     */
    private int itemWidth = Util.WIDTH / 2 / 2;
    private int bmpW;

    /**
     * With W = Util.WIDTH = 1080: offset = 540 (half the width, one tab), indicator width = 540 -
     * 270 = 270, offsetX = (540 - 540) / 2 + 135 = 135. The indicator is therefore centred in its
     * half, with 135 px on each side.
     */
    private void initImageView() {
        offset = Util.WIDTH / 2;
        bmpW = offset;
        checkItem.getLayoutParams().width = offset - itemWidth;
        offsetX = ((Util.WIDTH / 2) - bmpW) / 2 + itemWidth / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, offsetX);
        checkItem.setImageMatrix(matrix);
        check(0);
    }

    public void check(int i) {
        // The animation starts at the old tab's x and ends at the new one's. With W = 1080, going
        // from tab 0 to tab 1 moves it from 135 to 675. currIndex is updated only after the
        // animation is built, so the start point still uses the old index.
        Animation animation = new TranslateAnimation(currIndex * offset + offsetX, offset * i + offsetX, 0, 0);
        currIndex = i;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        // fillAfter keeps the indicator at its end point, so the next animation starting from
        // currIndex lines up with where it is drawn.
        animation.setDuration(300);
        checkItem.startAnimation(animation);
        if (i == 0) showWeek();
        else showGain();
    }

    private void showWeek() {
        mChart.setVisibility(View.VISIBLE);
        rg.setVisibility(View.VISIBLE);
        tenLayout.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        // The chart is loaded lazily, only when it has no data yet, whether that data came from
        // initFormCurrent or an earlier range.
        if (mChart.getLineData() == null) getRateByDays(0);
    }

    private void showGain() {
        mChart.setVisibility(View.GONE);
        rg.setVisibility(View.GONE);
        tenLayout.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        // The list is requested again only when it is still empty, for example when the first
        // getTen reply failed.
        if (tenLayout.getChildCount() == 0) getTen();
    }


    public void initView() {
        // The first entry of the activity's current list becomes the product the turn buttons
        // send.
        product = activity.currentList.get(0);
        Log.i("tga", "initview");
    }

    private void getRateByDays(final int index) {
        // On a cache hit the chart is still redrawn through the handler, and the progress dialog
        // is closed in case one is showing.
        if (list[index] != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDlgUtil.stopProgressDlg();
                    initChartUI(list[index], index);
                }
            });
        } else {
            // On a cache miss a progress dialog is shown and the range is requested. The reply is
            // handled on the handler's thread, where status 1 draws and caches the msg array and
            // any other status shows a retry toast. A JSON error is only logged, because the
            // dialog has already been closed.
            ProgressDlgUtil.showProgressDlg("", activity);
            LogUtil.e("getLiveProductInterestRateByDays", "method=getLiveProductInterestRateByDays&day=" + days[index]);
            HttpRequest.sendPost("https://finance-api.example/finance/ProductServlet", "method=getLiveProductInterestRateByDays&day=" + days[index], new HttpRevMsg() {

                @Override
                public void revMsg(final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDlgUtil.stopProgressDlg();
                            try {
                                JSONObject json = new JSONObject(msg);
                                if (json.getInt("status") == 1) {
                                    initChartUI(json.getJSONArray("msg"), index);
                                } else activity.showToast("获取数据失败，请重试!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            });
        }
    }

    public void initFormCurrent(final JSONObject jsonObject) {
        // Stores the object in the static json field, then on the handler's thread draws daysRate
        // as the 7-day range (which also fills cache slot 0) and fills both tab labels. sevenRate
        // is multiplied by 100 before Util.df formats it, so 0.035 becomes 3.5 followed by "%". If
        // any key is missing, the steps after it are skipped.
        json = jsonObject;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initChartUI(jsonObject.getJSONArray("daysRate"), 0);
                    tengain.setText("万分收益(元)\n" + jsonObject.getDouble("thousandsOfIncome"));
                    weekgain.setText("近7日年化收益率\n" + Util.df.format(jsonObject.getDouble("sevenRate") * 100) + "%");
                    changeText(tengain);
                    changeText(weekgain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initChartUI(JSONArray jsonArray, final int index) {
        // Styling is applied once. Later calls only replace the data.
        if (!isInitChart) {
            isInitChart = true;
            mChart.setDescription("");
            mChart.setTouchEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.getLegend().setEnabled(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(2);
            xAxis.setTextSize(8);
            xAxis.setTextColor(Color.rgb(150, 150, 150));
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setValueFormatter(valueFormatter);
            leftAxis.setStartAtZero(false);
            leftAxis.setTextColor(Color.rgb(150, 150, 150));
            mChart.getAxisRight().setEnabled(false);
        }

        // Caching here lets later radio switches to this range skip the request.
        list[index] = jsonArray;
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> vals1 = new ArrayList<>();
        try {
            // The array is read back to front, so element length-1-i goes to x position i. With
            // three elements, i = 0 reads element 2 and i = 2 reads element 0.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - i - 1);
                xVals.add(Util.getDateOnlyDay(jsonObject.getLong("date")));
                // Each Entry pairs dayRate with x index i, which matches the date label added to
                // xVals at the same position.
                vals1.add(new Entry((float) jsonObject.getDouble("dayRate"), i));
            }
            LineDataSet set1;
            set1 = new LineDataSet(vals1, "");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawCircles(false);
            set1.setLineWidth(1f);
            set1.setDrawCubic(false);
            set1.setDrawFilled(true);
            set1.setFillColor(Color.rgb(151, 196, 240));
            set1.setColor(Color.rgb(151, 196, 240));
            // The date labels pair with the entries by index, so both lists must grow in step, as
            // the loop above does.
            LineData lineData = new LineData(xVals, set1);
            lineData.setValueTextSize(9f);
            lineData.setDrawValues(false);
            mChart.setData(lineData);
            // The chart animates along x over 1000 ms, and invalidate forces a redraw with the new
            // data.
            mChart.animateX(1000);
            mChart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initUser() {
        LogUtil.e("initUser", "初始化活期收益" + MyApplication.getInstance().self);
        // With no signed-in user, the activity goes to page 0 and the holdings texts are reset to
        // placeholders on the handler's thread.
        if (MyApplication.getInstance().self == null) {
            activity.setPage(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) view.findViewById(R.id.Investmoney)).setText("暂无收益");
                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益0.0元");
                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:无");
                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入0.0元");
                }
            });
        } else {
            LogUtil.e("getLiveProductInfo", "method=getLiveProductInfo&uid=" + MyApplication.getInstance().self.getId());
            // Sends the user id and Util.token to get this user's holdings. The reply arrives
            // through the callback below.
            HttpRequest.sendPost("https://finance-api.example/finance/ProductServlet", "method=getLiveProductInfo&uid=" + MyApplication.getInstance().self.getId() + "&token=" + Util.token, new HttpRevMsg() {
                @Override
                public void revMsg(String msg) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        // On success, initUserInfo posts the text updates and the overlay
                        // visibility.
                        if (json.getInt("status") == 1) {
                            initUserInfo(json.getJSONObject("msg"));
                        } else {
                            // On a failed status, the placeholders are shown and turnoutbj is made
                            // visible. jsonObject is left as it was.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) view.findViewById(R.id.Investmoney)).setText("暂无收益");
                                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益0.0元");
                                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:无");
                                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入0.0元");
                                    view.findViewById(R.id.turnoutbj).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void initUserInfo(final JSONObject jsonObject) {
        // Kept for the turn-out click, which reads money from it.
        this.jsonObject = jsonObject;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((TextView) view.findViewById(R.id.Investmoney)).setText(Util.df.format(jsonObject.getDouble("earningsYesterday") / 100));
                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益" + Util.df.format(jsonObject.getDouble("allEarnings") / 100) + "元");
                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:" + Util.getDateOnlyDat(jsonObject.getLong("buyDate")));
                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入" + Util.df.format(jsonObject.getDouble("money") / 100) + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A separate try block means turnoutbj's visibility is still set even when one of
                // the text fields above is missing. A money of zero or less shows it; a positive
                // amount hides it.
                try {
                    if (jsonObject.getInt("money") <= 0) {
                        view.findViewById(R.id.turnoutbj).setVisibility(View.VISIBLE);
                    } else view.findViewById(R.id.turnoutbj).setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getTen() {
        // The dialog is closed at the start of the callback, before the reply is parsed. Only the
        // first page of 10 rows is requested.
        ProgressDlgUtil.showProgressDlg("", activity);
        LogUtil.e("getLiveProductThousandsOfIncome", "method=getLiveProductThousandsOfIncome&page=1&size=10");
        HttpRequest.sendPost("https://finance-api.example/finance/ProductServlet", "method=getLiveProductThousandsOfIncome&page=1&size=10", new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                ProgressDlgUtil.stopProgressDlg();
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.getInt("status") == 1) {
                        // A status other than 1 is ignored and the list is left unchanged.
                        initTenInfo(json.getJSONArray("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTenInfo(final JSONArray json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old rows are cleared first, so a reload replaces the list rather than adding
                    // duplicates.
                    tenLayout.removeAllViews();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        // Each row is inflated from its own item layout; this local view hides the
                        // view field inside the loop.
                        View view = View.inflate(activity, R.layout.occft_item_tengain, null);
                        ((TextView) view.findViewById(R.id.item_tengain_time)).setText(Util.getDateOnlyDat(jsonObject.getLong("date")));
                        ((TextView) view.findViewById(R.id.item_tengain_gain)).setText(jsonObject.getDouble("thousandsOfIncome") + "");
                        // Each row is given a height of one fifteenth of Util.HEIGHT.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.HEIGHT / 15);
                        tenLayout.addView(view, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view can have only one parent, so the reused view is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeViewInLayout(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the "Current" page timing for analytics; onPause ends it under the same name.
        MobclickAgent.onPageStart("Current");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Current");
    }
}
