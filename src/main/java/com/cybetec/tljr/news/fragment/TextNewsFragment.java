/*
 * Shows a pull-to-refresh list of text news items, fetched either page by page or for one chosen
 * day, and opens a tapped item in a web screen. onCreate builds the list view once and wires its
 * refresh, load-more and click listeners, and each of these posts getDataByTime to the handler.
 * getDataByTime sends a POST whose reply comes back to the handler as a what=1 message.
 * handleMessage parses the JSON into News items in newsList, the adapter's backing list, then
 * advances page or clears the by-time flag. page, date, type and isGetByTime are shared by the
 * request and reply sides, so each reply is read in whatever mode the latest request set.
 */
package com.cybetec.tljr.news.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.cybetec.occft.R;
import com.cybetec.occft.activity.WebActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.adapter.NewsAdapter;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.zrclistview.SimpleFooter;
import com.cybetec.tljr.zrclistview.SimpleHeader;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//文字新闻

public class TextNewsFragment extends Fragment {

    private String Tag = "ComNewsFragment";
    /**
     * Backing list shared with the adapter; the shown code changes it in place and then calls
     * notifyDataSetChanged, and never replaces it.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private ZrcListView lv;
    private NewsAdapter adapter;
    private MainActivity activity;
    private RelativeLayout view;
    private String defaultPicture = "default";
    /**
     * Day sent as "time=" in by-time requests; choseDayGetNews sets it as year-month-day with the
     * month and day zero-padded.
     */
    private String date = "2015-10-10";
    /**
     * Next page to request in paging mode; pull-down refresh resets it to 1, and it is incremented
     * only after a non-empty paged reply.
     */
    private int page = 1;
    /**
     * An empty type selects the jj endpoints and reply keys; any other value selects yjbg.
     */
    private String type="";

    /**
     * This form leaves type empty, so requests use the jj endpoints.
     */
    public TextNewsFragment(){

    }

    /**
     * A non-empty type switches to the yjbg endpoints, adds a "type=" parameter and reads
     * "notices" and "time" instead of "data" and "createtime". It is kept in the arguments too,
     * which a recreated fragment gets back.
     */
    public TextNewsFragment(String type){
        this.type=type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores type from the arguments so a fragment the system recreates keeps its mode; with
        // the no-argument constructor the arguments are null and type stays empty.
        if (getArguments() != null) type = getArguments().getString("type");
        activity = (MainActivity) getActivity();

        // The view is inflated once here rather than in onCreateView, so the list and its state
        // survive view recreation; onCreateView returns this same view.
        view = (RelativeLayout) activity.getLayoutInflater().inflate(
                R.layout.tljr_fragment_hqss, null);
        lv =(ZrcListView)view.findViewById(R.id.tljr_zListView);

        //设置加载样式
        SimpleHeader header = new SimpleHeader(activity);
        header.setTextColor(0xffeb5041);
        header.setCircleColor(0xffeb5041);
        lv.setHeadable(header);

        //设置加载效果
        SimpleFooter footer = new SimpleFooter(activity);
        footer.setCircleColor(0xffeb5041);
        lv.setFootable(footer);

        // The adapter gets newsList itself, so later in-place changes show up after
        // notifyDataSetChanged.
        adapter = new NewsAdapter(activity, newsList, lv, 1, defaultPicture);
        lv.setAdapter(adapter);
        /*--item的点击事件 --*/
        lv.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(activity, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", newsList.get(position).getUrl());
                // The title is cut to 10 characters plus "..."; for example, a 14-character title
                // becomes its first 10 characters and "...", while a 10-character title passes
                // unchanged.
                bundle.putString("name", newsList.get(position).getTitle().length() > 10 ? newsList.get(position).getTitle().substring(0, 10) + "..." : newsList.get(position).getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置上拉加载事件
        lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Posting defers the request to a later turn of the handler's looper instead of
                // running it inside the list callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getDataByTime(false);
                    }
                });
            }
        });

        //设置下拉刷新事件
        lv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Skipped while a by-time result is pending, so a refresh does not reset page and
                // replace the chosen day's list.
                if(!isGetByTime){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // page is reset before fetching, so the first page fills the list that
                            // was just cleared.
                            page = 1;
                            newsList.clear();
                            adapter.notifyDataSetChanged();
                            getDataByTime(false);
                        }
                    });
                }
            }
        });

        // Starts the first refresh and enables load-more as soon as the fragment is created.
        lv.refresh();
        lv.startLoadMore();

    }

    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Shows a date dialog capped at today; confirming stores the day in date and fetches that
     * day's news with getDataByTime(true).
     */
    public void choseDayGetNews() {
        calendar = Calendar.getInstance();

        //自定义组件布局
        View layout = activity.getLayoutInflater().inflate(R.layout.tljr_news_date_dialog,
                (ViewGroup) activity.findViewById(R.layout.tljr_fragment_huanqiushishi));
        //日历控件
        datePicker = (DatePicker) layout.findViewById(R.id.datePicker1);
        // Opens on today; no change listener is needed because the values are read when the dialog
        // is confirmed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        //设置日历最大值
        datePicker.setMaxDate(calendar.getTimeInMillis());
        //设置弹出窗口
        new AlertDialog.Builder(activity).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, so 1 is added; for example, March gives 2,
                // then 3, then "03".
                int month = datePicker.getMonth() + 1;
                String monthText =month>=10? "" +month:"0"+month;
                String dayText =datePicker.getDayOfMonth()>=10? "" +datePicker.getDayOfMonth():"0"+datePicker.getDayOfMonth();
                date = datePicker.getYear() + "-" + monthText + "-" + dayText;

                //当时间小于六月二十四号时，不可查询
                if(datePicker.getYear()==2015){
                    if(month<6||(month==6&&datePicker.getDayOfMonth()<24)){
                        date="2015-06-23";
                    }
                }else if(datePicker.getYear()<2015){
                    date="2015-06-23";
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getDataByTime(true);
                    }
                });
            }
        }).setNegativeButton("取消",null).setTitle("请选择新闻日期").show();
    }

    //isGetByTime：区分普通的刷新/加载与选择日期后的刷新
    private boolean isGetByTime;
    /**
     * Builds the endpoint and form body from type, the flag, date and page, then posts it. The
     * flag is stored first so handleMessage reads the reply in this mode.
     */
    private void getDataByTime(boolean isGetByTime){
        this.isGetByTime=isGetByTime;
        lv.refresh();

        String url;
        String body;

        if(type.equals("")){
            if(isGetByTime){
                url="http://203.0.113.1:8080/QhOtherServer/jj/getbytime";
            }else{
                url="http://203.0.113.1:8080/QhOtherServer/jj/getbypage";
            }
            // For example, page 3 gives "page=3"; by-time mode gives "time=" followed by date.
            body=isGetByTime?"time="+date:"page="+page;
        }else{
            if(isGetByTime){
                url="http://203.0.113.1:8080/QhOtherServer/yjbg/getbytime";
            }else{
                url="http://203.0.113.1:8080/QhOtherServer/yjbg/getbypage";
            }
            // For example, type "a" at page 2 gives "type=a&page=2".
            body="type="+type+"&"+(isGetByTime?"time="+date:"page="+page);
        }

        Log.i(Tag,url+"?"+body);

        HttpRequest.sendPost(url, body, new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                System.out.println(msg);
                // Forwarding the reply through handler puts the parsing and view updates on the
                // handler's looper thread.
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Bound to the looper of the thread that constructs the fragment; it acts only on what=1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = msg.obj.toString();
                    Log.i(Tag, json);
                    try {
                        // The array key follows type, matching the endpoint family chosen in
                        // getDataByTime.
                        String listKey = type.equals("") ? "data" : "notices";
                        JSONObject object = new JSONObject(json);
                        if(isGetByTime){
                           // A by-time reply of 20 characters or fewer is treated as an empty day:
                           // the current list is kept and only the refresh indicator is finished.
                           if(json.length()<=20){
                               activity.showToast("当日没有新闻，请选择其他日期");
                               lv.setRefreshSuccess();
                               isGetByTime=false; // else pull-down refresh stays ignored
                               break;
                           }
                            // A non-empty by-time reply replaces the list instead of appending to
                            // it.
                            newsList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // A missing key ends loading and tells the user there is nothing more, and
                        // page is not advanced.
                        if (!object.has(listKey)) {
                            lv.stopLoadMore();
                            activity.showToast("没有更多数据");
                            break;
                        }
                        JSONArray array = object.getJSONArray(listKey);
                        ArrayList<News> items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            News news = new News();
                            news.setId(obj.getString("id"));
                            news.setTitle(Util.myTrim(Util.delHTMLTag(obj.optString("title"))));
                            // getString throws when "title" is missing, which ends the whole parse
                            // and keeps no item of this reply.
                            news.setSpecialTitle(Util.myTrim(Util.delHTMLTag(obj.getString("title"))));
                            news.setSpecialContent("");
                            news.setUrl(obj.getString("url"));
                            news.setTime(type.equals("") ? obj.optString("createtime") : obj.optString("time"));
                            news.setSimple_time(type.equals("") ? obj.optString("createtime") : obj.optString("time"));
                            // Times shorter than 13 characters, such as a bare 10-character day,
                            // get " 08:00:00" appended before conversion.
                            if(news.getSimple_time().length()<13){
                                news.setSimple_time(news.getSimple_time()+" 08:00:00");
                            }
                            // If conversion fails, the unconverted string is kept and the item is
                            // still added.
                            try {
                                news.setSimple_time(HuanQiuShiShi.getStandardDateBySimple(news.getSimple_time()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            items.add(news);
                        }
                        // Appending keeps earlier pages; in by-time mode the list was already
                        // cleared above.
                        newsList.addAll(items);
                        adapter.notifyDataSetChanged();

                        if(array.length()>0){
                            if(isGetByTime){
                                lv.stopLoadMore();
                                lv.setRefreshSuccess();
                                isGetByTime=false;
                            }else{
                                // Page 1 closes the refresh and at once starts the next load, so
                                // the list fills past the first page; later pages only close the
                                // load-more indicator.
                                if (page == 1) {
                                    lv.setRefreshSuccess("加载数据完成");
                                    lv.startLoadMore();
                                } else {
                                    lv.setLoadMoreSuccess();
                                }
                                // Advanced only on a non-empty paged reply, so an empty or failed
                                // reply requests the same page again.
                                page++;
                            }
                        }else {
                            lv.stopLoadMore();
                            activity.showToast("没有更多数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure both indicators are closed and by-time mode is
                        // dropped, so pull-down refresh works again.
                        lv.setRefreshFail();
                        lv.setLoadMoreSuccess();
                        isGetByTime=false;

                        // The toast is posted to run after this message has been handled.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.showToast("加载失败，请稍后再试");
                            }
                        });
                    }
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A view can have only one parent, so it leaves the previous container before reuse.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeViewInLayout(view);
        }
        return view;


    }
}
