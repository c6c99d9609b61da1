/*
 * Runs the screen for the demand ("活期") product. It shows a rate chart that can be switched
 * between 7, 30 and 60 days, a list of recent per-ten-thousand income values, and the signed-in
 * user's holding, with buttons to transfer in and out. onCreate wires the views and listeners. It
 * then seeds the chart and headline figures from data cached in Current, and requests the income
 * list and the user's holding. Network callbacks hand UI work to the handler field. Two pieces of
 * state are shared: the list array caches one rate series per period and is the same array object
 * as Current.list, and the jsonObject field gates the turn-out button until the holding has
 * loaded.
 */
package com.cybetec.occft.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.dialog.ProgressDlgUtil;
import com.cybetec.occft.fragment.Current;
import com.cybetec.occft.model.BaseActivity;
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

/**
 * 活期投资
 **/
public class CurrentActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it as a Context or
     * call login() on it.
     */
    private BaseActivity activity;
    private LineChart mChart;
    private ImageView checkItem;//滑动的游标
    private TextView weekgain, tengain;
    private int bmpW;// 游标宽度
    final int barCount = 2; //2个莫模块 周和盈
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int offsetX = 0;// 定位图片偏移量
    /**
     * A quarter of the screen width, used to narrow the sliding cursor and centre it under its
     * tab; with WIDTH 1080 it is 270.
     */
    private int w = Util.WIDTH / 2 / 2;
    private RadioGroup rg;
    /**
     * Period lengths sent to the server, indexed the same way as list and the radio buttons: 0 is
     * 7 days, 1 is 30 days, 2 is 60 days.
     */
    private int[] days = {7, 30, 60};
    /**
     * The user's holding from the last successful getLiveProductInfo reply. It stays null until
     * that reply arrives, and the turn-out button refuses to proceed while it is null.
     */
    private JSONObject jsonObject;
    /**
     * Per-period cache of rate arrays, the same array object as Current.list, so an entry stored
     * here by initChartUI is also seen through Current.list.
     */
    private JSONArray[] list;
    /**
     * Created while the activity is constructed, so posted runnables execute on the UI thread,
     * where every view update in this class is made.
     */
    private Handler handler = new Handler();
    private LinearLayout tenLayout;
    private TextView more;
    /**
     * Guards the one-time chart styling in initChartUI so later redraws only replace the data.
     */
    private boolean isInitChart = false;
    /**
     * Read from the "info" string extra with Util.dataRead; forwarded to the transfer screens
     * under the same key, and its vip flag is sent with the holding request.
     */
    private Product product;
    public View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Any caller must supply the "info" extra, because product.isVip() is used later in
        // initUser.
        product = (Product) Util.dataRead(getIntent().getStringExtra("info"));
        view = View.inflate(this, R.layout.occft_fragment_current, null);
        setContentView(view);

        findViewById(R.id.tljr_btn_lfanhui).setVisibility(View.VISIBLE);
        findViewById(R.id.tljr_btn_lfanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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
                startActivity(new Intent(CurrentActivity.this, CurrentGainActivity.class));
            }
        });
        // Each radio button maps to an index into days and list; the cached series is reused when
        // present.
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

        // turnoutbj is made visible when the holding is zero or the holding request fails; while
        // it shows, its click only explains that there is no available balance.
        view.findViewById(R.id.turnoutbj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("Current TurnOut", "可用少于0");
                showToast("可用金额不足，请先投资转入!");
            }
        });

        turnout = view.findViewById(R.id.turnout);
        turnout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null self means no user is signed in, so the sign-in flow runs instead of the
                // transfer screen.
                if (MyApplication.getInstance().self == null) {
                    login();
                } else {
                    if (jsonObject == null) {
                        showToast("投资信息获取中，请稍后重试!");
                    } else {

                        try {
                            // Copies the holding amount into the user object before
                            // TurnOutActivity opens; a missing "money" key is only logged, and the
                            // screen still opens.
                            MyApplication.getInstance().self.setInvest(jsonObject.getInt("money"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            startActivity(new Intent(activity, TurnOutActivity.class).putExtra("info", Util.getStringByObject(product)));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });


        view.findViewById(R.id.turnin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().self == null) {
                    activity.login();
                } else {
                    try {
                        startActivity(new Intent(activity, TurnInActivity.class).putExtra("info", Util.getStringByObject(product)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Must run before initImageView, because check(0) leads through showWeek to
        // getRateByDays(0), which reads list[0].
        list = Current.list;

        initImageView();
        // Posted to the handler, so the chart and headline texts from Current.json are filled in
        // after onCreate returns.
        initFormCurrent(Current.json);
        getTen();
        initUser();
    }

    /**
     * Keeps the first line of the label as it is and enlarges everything from the first newline on
     * to 20dp. For example, "万分收益(元)\n1.23" gets the span over "\n1.23"; text without a newline is
     * left untouched.
     */
    private void changeText(TextView view) {
        String str = view.getText().toString();
        int i = str.indexOf("\n");
        if (i >= 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            style.setSpan(new AbsoluteSizeSpan(20, true), i, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(style);
        }
    }

    /**
     * Sizes and places the sliding cursor. With WIDTH 1080: offset and bmpW are 540, the cursor
     * width is 540−270 = 270, and offsetX = (540−540)/2 + 135 = 135. The method ends by selecting
     * tab 0.
     */
    private void initImageView() {
        offset = Util.WIDTH / 2;
        bmpW = offset;
        checkItem.getLayoutParams().width = offset - w;
        offsetX = (Util.WIDTH / 2 - bmpW) / 2 + w / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, offsetX);
        checkItem.setImageMatrix(matrix);
        check(0);

    }

    public void check(int index) {
        // Slides from the old tab position to the new one. With offset 540 and offsetX 135, tab 0
        // sits at 135 and tab 1 at 675. currIndex is updated immediately, so the next call starts
        // from this tab.
        Animation animation = new TranslateAnimation(currIndex * offset + offsetX, offset * index + offsetX, 0, 0);
        currIndex = index;
        // Keeps the cursor at the end position once the animation finishes; without it the cursor
        // would jump back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        checkItem.startAnimation(animation);
        // Any index other than 0 shows the income list.
        if (index == 0) {
            showWeek();
        } else {
            showGain();
        }
    }

    private void showWeek() {
        mChart.setVisibility(View.VISIBLE);
        rg.setVisibility(View.VISIBLE);
        tenLayout.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        // Requests the 7-day series only when the chart has never received data, so switching tabs
        // does not refetch.
        if (mChart.getLineData() == null) {
            getRateByDays(0);
        }
    }

    private void showGain() {
        mChart.setVisibility(View.GONE);
        rg.setVisibility(View.GONE);
        tenLayout.setVisibility(View.VISIBLE);
        more.setVisibility(View.VISIBLE);
        // Fetches the income list only when no rows have been added yet.
        if (tenLayout.getChildCount() == 0) {
            getTen();
        }
    }

    /**
     * 根据不同时间拿数据
     *
     * @param index days 中的下标
     */
    private void getRateByDays(final int index) {
        // Cached path: drawing is still posted to the handler, and any progress dialog left open
        // is dismissed.
        if (list[index] != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDlgUtil.stopProgressDlg();
                    initChartUI(list[index], index);
                }
            });

        } else {
            ProgressDlgUtil.showProgressDlg("", this);
            LogUtil.e("getLiveProductInterestRateByDays", "method=getLiveProductInterestRateByDays&day=" + days[index]);
            // Uncached path: asks for the chosen period. A status of 1 draws the "msg" array, and
            // initChartUI then caches it in list[index]. Any other status shows a retry toast; a
            // parse error is only logged.
            HttpRequest.sendPost("https://japi.service.example/finance/ProductServlet", "method=getLiveProductInterestRateByDays&day=" + days[index], new HttpRevMsg() {
                @Override
                public void revMsg(final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDlgUtil.stopProgressDlg();
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                if (jsonObject.getInt("status") == 1) {
                                    initChartUI(jsonObject.getJSONArray("msg"), index);
                                } else {
                                    showToast("获取数据失败，请重试!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Expects "daysRate", "thousandsOfIncome" and "sevenRate". The first missing key stops the
     * remaining steps, so a missing "daysRate" also leaves both labels unset.
     */
    public void initFormCurrent(final JSONObject jsonObject) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initChartUI(jsonObject.getJSONArray("daysRate"), 0);
                    tengain.setText("万分收益(元)\n" + jsonObject.getDouble("thousandsOfIncome"));
                    // sevenRate is scaled by 100 before Util.df formats it, so 0.0345 becomes 3.45
                    // followed by "%".
                    weekgain.setText("近7日年化收益率\n" + Util.df.format(jsonObject.getDouble("sevenRate") * 100) + "%");
                    // Runs after both setText calls, because changeText styles the text already in
                    // the view.
                    changeText(tengain);
                    changeText(weekgain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private ValueFormatter valueFormatter = new MyValueFormatter(5);

    /**
     * Draws one period's series. The style setup runs once; every call then stores the array in
     * list[index] and rebuilds the chart data from scratch.
     */
    public void initChartUI(final JSONArray array, final int index) {
        if (!isInitChart) {
            isInitChart = true;
            // no description text
            mChart.setDescription("");
            mChart.setTouchEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.getLegend().setEnabled(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(2);
            xAxis.setTextSize(8f);
            xAxis.setTextColor(Color.rgb(150, 150, 150));

            YAxis leftAxis = mChart.getAxisLeft();

            leftAxis.setValueFormatter(valueFormatter);
            leftAxis.setStartAtZero(false);

            leftAxis.setTextColor(Color.rgb(150, 150, 150));

            // no right axis
            mChart.getAxisRight().setEnabled(false);
        }
        // Cached before parsing, so a malformed array is still kept and reused for this period.
        list[index] = array;
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // Reads the array back to front, so its last element becomes x index 0. With three
                // items, i=0 reads element 2 and i=2 reads element 0.
                JSONObject jsonObject = array.getJSONObject(array.length() - i - 1);
                xVals.add(Util.getDateOnlyDay(jsonObject.getLong("date")));
                // The entry's x index i matches the position of its date label in xVals.
                yVals1.add(new Entry((float) jsonObject.getDouble("dayRate"), i));
            }

            LineDataSet set1 = new LineDataSet(yVals1, "");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawCircles(false);
            set1.setLineWidth(1f);
            set1.setDrawCubic(false);
            set1.setDrawFilled(true);
            set1.setFillColor(Color.rgb(151, 196, 240));
            set1.setColor(Color.rgb(151, 196, 240));
            LineData data = new LineData(xVals, set1);

            data.setValueTextSize(9f);
            data.setDrawValues(false);
            mChart.setData(data);
            // Replays a one-second left-to-right animation on every redraw; a JSONException
            // earlier skips setData, so the chart keeps its previous data.
            mChart.animateX(1000);
            mChart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the holding panel. Without a signed-in user it posts placeholder texts. Otherwise it
     * requests the user's holding with uid, token and the product's vip flag, and the logged copy
     * masks the token.
     */
    public void initUser() {
        LogUtil.e("initUser", "初始化活期收益" + MyApplication.getInstance().self);
        if (MyApplication.getInstance().self == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) view.findViewById(R.id.Investmoney)).setText("暂无收益");// 昨日收益
                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益0.0元");// 累计收益
                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:无");// 投资时间
                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入0.0元");// 总投入
                }
            });

        } else {
            ProgressDlgUtil.showProgressDlg("", this);
            LogUtil.e("getLiveProductInfo", "method=getLiveProductInfo&uid=" + MyApplication.getInstance().self.getId() + "&token=***"+"&vip="+product.isVip());
            // A status of 1 hands the holding to initUserInfo; any other status shows the
            // placeholders and also reveals turnoutbj, so transfer-out is blocked.
            HttpRequest.sendPost("https://japi.service.example/finance/ProductServlet", "method=getLiveProductInfo&uid=" + MyApplication.getInstance().self.getId() + "&token=" + Util.token+"&vip="+product.isVip(), new HttpRevMsg() {
                @Override
                public void revMsg(final String msg) {
                    ProgressDlgUtil.stopProgressDlg();
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.getInt("status") == 1) {
                            initUserInfo(jsonObject.getJSONObject("msg"));
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) view.findViewById(R.id.Investmoney)).setText("暂无收益");// 昨日收益
                                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益0.0元");// 累计收益
                                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:无");// 投资时间
                                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入0.0元");// 总投入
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
        // Stored before posting, so the turn-out button accepts clicks as soon as the reply has
        // been handled.
        this.jsonObject = jsonObject;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((TextView) view.findViewById(R.id.Investmoney)).setText(Util.df.format(jsonObject.getDouble("earningsYesterday") / 100)); // 昨日收益
                    ((TextView) view.findViewById(R.id.leiji)).setText("累计收益" + Util.df.format(jsonObject.getDouble("allEarnings") / 100) + "元");                        // 累计收益

                    ((TextView) view.findViewById(R.id.yitougeshu)).setText("投资时间:" + Util.getDateOnlyDat(jsonObject.getLong("buyDate")));                               // 投资时间

                    ((TextView) view.findViewById(R.id.yitoujinqian)).setText("总投入" + Util.df.format(jsonObject.getDouble("money") / 100) + "元");     //总投入
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A separate try, so a failure while filling the texts still lets turnoutbj be
                // set; it shows when money is 0 or less and hides otherwise.
                try {
                    if (jsonObject.getInt("money") <= 0) {
                        view.findViewById(R.id.turnoutbj).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.turnoutbj).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public View turnout;

    /**
     * Requests the first page of ten income entries; a status other than 1 is ignored, and the
     * list stays as it was.
     */
    private void getTen() {
        ProgressDlgUtil.showProgressDlg("", this);
        LogUtil.e("getLiveProductThousandsOfIncome", "method=getLiveProductThousandsOfIncome&page=1&size=10");
        HttpRequest.sendPost("https://japi.service.example/finance/ProductServlet", "method=getLiveProductThousandsOfIncome&page=1&size=10", new HttpRevMsg() {
            @Override
            public void revMsg(final String msg) {
                ProgressDlgUtil.stopProgressDlg();
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        initTenInfo(jsonObject.getJSONArray("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTenInfo(final JSONArray array) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears old rows first, so repeated calls from onCreate and showGain do not
                    // duplicate the list.
                    tenLayout.removeAllViews();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // This local view shadows the field of the same name and refers only to
                        // the new row.
                        View view = View.inflate(activity, R.layout.occft_item_tengain, null);
                        ((TextView) view.findViewById(R.id.item_tengain_time)).setText(Util.getDateOnlyDat(jsonObject.getLong("date")));
                        ((TextView) view.findViewById(R.id.item_tengain_gain)).setText(jsonObject.getDouble("thousandsOfIncome") + "");
                        // Each row is a fifteenth of the screen height, so 128 px when HEIGHT is
                        // 1920.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.HEIGHT / 15);
                        tenLayout.addView(view, layoutParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of the "Current" page for Umeng analytics; it pairs with the onPageEnd
        // call in onPause.
        MobclickAgent.onPageStart("Current");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Current");
    }
}
