/*
 * Shows one news category as a pull-to-refresh list with load-more, fed from a local store or a
 * news server. onCreate builds the view once, prepares the list and replays the newest stored
 * reply. Pulls and load-more go through LoadNewest, which reads the store when offline or asks the
 * server through getNewestNews, and the date dialog asks for a single day through getNewsForDate.
 * Every server reply is posted to mHandler, which passes it to reCmd. reCmd stores the reply,
 * checks it against the tab's species and name, keeps the refresh and paging keys, fills dataList
 * through addNewsToList, and then finishes the list's state through initNewsByTypeForChangType.
 * The flags isRefresh, isLoading and isChooseDayGetNews are shared by all these steps and tell
 * reCmd which kind of request a reply answers.
 */
package com.cybetec.tljr.news.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.NewsWebActivity;
import com.cybetec.tljr.news.adapter.NewsAdapter;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.news.store.DBManager;
import com.cybetec.tljr.zrclistview.SimpleFooter;
import com.cybetec.tljr.zrclistview.SimpleHeader;
import com.cybetec.tljr.zrclistview.ZrcListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * One instance per category tab. The three-argument constructor gives its name, species number and
 * default picture; the no-argument one keeps the field defaults below.
 */
public class NewsFragment extends Fragment {
    public String Tag = "NewsFragment";
    private MainActivity activity;
    private RelativeLayout view, viewNewsListView;
    public ZrcListView listView;
    public NewsAdapter listviewAdapter;
    /**
     * Backing list shared with NewsAdapter, and handed to the detail screen on a click. Refresh
     * replies clear it before adding; load-more replies append to it.
     */
    public ArrayList<News> dataList = new ArrayList<News>();
    /**
     * Layout number chosen by the server's reply. It is read when the adapter is first built, and
     * the value 1 removes the row divider.
     */
    private int LIST_VIEW_TYPE = 2;
    private String nowTypeName = "全球直播";
    /**
     * Category number, sent as species in refresh requests and compared with the species field of
     * each refresh reply.
     */
    public int nowTypeSpecial = 0;
    private String defaultPicture = "default";
    /**
     * Paging key from the last accepted reply. It is sent as key when loading older news online,
     * and used as the store query when offline. reCmd sets it to "0" when a reply has no key.
     */
    private String oldDataKey = "";
    /**
     * Copy of the last reply's key. A load-more reply that carries the same key again is taken as
     * the end of the older news.
     */
    private String oldDataKey_TEMP = "temp";
    /**
     * Last refresh key sent by the server. A refresh reply with the same key and the same text
     * length as JSON_length is shown as having no new news. getNewsForDate resets it to this start
     * value.
     */
    private String flushKey = "flushKey";
    //数据库操作对象
    private DBManager dbManager;
    private RelativeLayout toast_refresh;
    private TextView toast_refresh_text;
    private LinearLayout noNetView;
    /**
     * Message what for a server reply handed to mHandler. The other handled value, 2, runs the
     * refresh banner animation.
     */
    private final int getNews = 1909;

    /**
     * Comma-joined ids of items opened but not yet reported as read. updataUserIsRead sends them,
     * and the list is emptied when the server answers.
     */
    public String readNewsIds = "";

    /**
     * Set while a request or store read is under way, and cleared on every exit of reCmd. Item
     * clicks are ignored while it is true.
     */
    private boolean isLoading = false;// 正在加载数据
    /**
     * isRefresh tells reCmd that a reply answers a refresh rather than a load-more.
     * isChooseDayGetNews marks a reply for a chosen day: such a reply skips the species and
     * same-key checks, and pull refresh sends nothing while it is set.
     */
    private boolean isRefresh, isChooseDayGetNews = false;
    /**
     * Stays true until LoadNewest first runs. Until then the new-articles banner is not shown, so
     * the stored reply replayed at start appears without it.
     */
    boolean firstload = true;
    /**
     * Text length of the last accepted refresh reply, kept as a string. It is loaded from the
     * store together with the stored reply and compared in reCmd.
     */
    String JSON_length = "1";
    private boolean lastPage; // the last answer was a short page: load-more stays off
    /**
     * Key of the reply whose items were last added; the date dialog empties it.
     */
    String checkKey = "";
    private DatePicker datePicker;
    private Calendar calendar;

    public NewsFragment(String nowTypeName, int nowTypeSpecial, String defaultPicture) {
        this.nowTypeName = nowTypeName;
        this.nowTypeSpecial = nowTypeSpecial;
        this.defaultPicture = defaultPicture;

    }

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The same view is built once in onCreate and returned on every onCreateView. A view that
        // still has a parent cannot be added again, so it is detached first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeViewInLayout(view);
        }

        return view;
    }

    /**
     * The view is inflated once per fragment instance, so every onCreateView returns the same list
     * together with its data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        view = (RelativeLayout) activity.getLayoutInflater().inflate(
                R.layout.tljr_fragment_hqss, null);
        // clearInvalidData runs on each creation, before the newest stored reply is read.
        if (activity != null) {
            dbManager = new DBManager(activity);
            dbManager.clearInvalidData();
        }

        toast_refresh = (RelativeLayout) view.findViewById(R.id.toast_refresh);
        toast_refresh_text = (TextView) view.findViewById(R.id.toast_refresh_text);
        noNetView = (LinearLayout) view.findViewById(R.id.tljr_lny_noNet_hqss);
        // The list must be set up before InitFirstNews, because reCmd writes to listView.
        InitListView();
        InitFirstNews();

    }

    /**
     * Replays the newest stored reply for this species as if it were a fresh refresh, so the tab
     * shows news before any request is made. The store returns the reply text and its length. When
     * there is no stored reply, nothing is shown and only a log line is written.
     */
    private void InitFirstNews() {
        String[] news = dbManager.queryNew(nowTypeSpecial + "", "hqnewsCmd");

        if (news != null) {
            String queryNew = news[0];
            JSON_length = news[1];
            if (queryNew != null) {
                Log.i(Tag, nowTypeName + "--:本地最新新闻不为空");
                Log.i(Tag, "queryNew : " + queryNew);
                try {
                    // reCmd reads isRefresh, so the flag must be set before the call for the
                    // stored items to replace the list rather than be appended.
                    isRefresh = true;
                    reCmd(queryNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(Tag, nowTypeName + "--:本地新闻queryNew为空");
            }
        } else {
            Log.i(Tag, nowTypeName + "--:本地新闻为空");
        }
    }

    /**
     * Single entry point for pull refresh (isNew true) and load-more (false). Offline, a refresh
     * replays the stored newest reply, or shows the no-network view when none exists; online, it
     * asks the server. firstload is cleared here, so results that come later show the banner.
     */
    public void LoadNewest(boolean isNew) {
        isRefresh = isNew;
        firstload = false;
        if (isNew) {// 刷新最新新闻
            if (!Util.checkNetUsable()) { // 没有网络连接时获取本地新闻
                String[] news = dbManager.queryNew(nowTypeSpecial + "", "hqnewsCmd");

                if (news != null) {
                    String queryNew = news[0];
                    JSON_length = news[1];


                    if (queryNew != null) {
                        Log.i(Tag, nowTypeName + "--:本地最新新闻不为空");
                        try {
                            isRefresh = true;

                            reCmd(queryNew);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(Tag, nowTypeName + "--:本地新闻queryNew为空");
                        showViewNoNet();
                    }
                } else {
                    Log.i(Tag, nowTypeName + "--:本地为空");
                    showViewNoNet();
                }
            } else {
                Log.i(Tag, "getNewestNews");
                isLoading = true;
                getNewestNews(isNew);
            }

        } else {// 开始加载更多
            Log.i(Tag, "开始加载更多 ");
            isLoading = true;
            // Load-more needs at least one item in the list. With an empty list, no request or
            // store read is made.
            if (dataList.size() > 0) {
                if (!Util.checkNetUsable()) {
                    // Offline, older news comes from the store by the last paging key. A null
                    // result means the store holds no more, which ends load-more with a toast.
                    String queryOld = dbManager.queryOld(oldDataKey);
                    Log.i(Tag, "loadMore db查询历史数据： " + queryOld);
                    if (queryOld != null) {
                        try {
                            reCmd(queryOld);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, "本地储存的历史数据已加载完", Toast.LENGTH_SHORT).show();
                        isLoading = false;
                        listView.stopLoadMore();
                    }
                } else {
                    // getNewestNews reads isRefresh, which was set false above, so this call asks
                    // for news older than oldDataKey.
                    getNewestNews(isNew);
                }
            }
        }
    }

    /**
     * Wires the list's header and footer styles and its three listeners: pull refresh, load-more
     * and item click.
     */
    private void InitListView() {
        viewNewsListView = (RelativeLayout) view.findViewById(R.id.tljr_lv_content_hqss);
        listView = (ZrcListView) view.findViewById(R.id.tljr_zListView);
        listView.setFooterDividersEnabled(false);
        // 设置下拉刷新样式
        SimpleHeader header = new SimpleHeader(activity);
        header.setTextColor(0xffeb5041);
        header.setCircleColor(0xffeb5041);
        listView.setHeadable(header);
        // 设置加载更多样式
        SimpleFooter footer = new SimpleFooter(activity);
        footer.setCircleColor(0xffeb5041);
        listView.setFootable(footer);
        // 监听下拉刷新
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i(Tag, "------Refresh-------");
                // Pull refresh fails at once when the activity reports no network. While
                // isChooseDayGetNews is set, a pull sends no request.
                if (!activity.checkNetWork()) {
                    listView.setRefreshFail("请检查网络");
                } else {
                    if (!isChooseDayGetNews) {
                        LoadNewest(true);
                    }
                }
            }
        });
        // 监听加载更多
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // The collection tab has no paging, so its load-more is stopped at once.
                if (nowTypeName.equals(HuanQiuShiShi.collectName)) {
                    Log.i(Tag, "------LoadMore---stop----");
                    listView.stopLoadMore();
                    return;
                }
                Log.i(Tag, "------LoadMore-------");
                LoadNewest(false);
            }
        });
        // 监听ListView Item点击事件
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(final ZrcListView parent, final View view, final int position, long id) {
                // Clicks during a load are ignored, because dataList may be changing at that
                // moment.
                if (isLoading)
                    return;
                News news = listviewAdapter.getItem(position);
                // Items whose type contains my_news open in the in-app detail screen, which
                // receives the whole list through a static field plus the clicked position. Other
                // items open their url in the web screen. An item with an empty url opens nothing
                // but is still marked read below.
                if (news.getType().contains("my_news")) {
                    if (!news.isHaveSee()) {
                        // Builds a comma list, e.g. ids 7 then 9 give "7,9". Items already marked
                        // as seen are not added again.
                        readNewsIds = readNewsIds.equals("") ? news.getId() : (readNewsIds + "," + news.getId());
                        Log.i("read", "isReadNewsId :" + readNewsIds);
                    }
                    // Sends the pending ids now if a user is signed in. Otherwise they keep
                    // accumulating for a later click.
                    updataUserIsRead();

                    news.setHaveSee(true);
                    Intent intent = new Intent(activity, NewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("nowTypeName", nowTypeName);
                    HuanQiuShiShi.currentListData = dataList;
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (!news.getUrl().equals("")) {
                    Intent intent = new Intent(activity, NewsWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", news.getUrl());
                    bundle.putString("name", news.getSource());
                    bundle.putString("title", news.getTitle());
                    bundle.putString("date", news.getTime());
                    bundle.putSerializable("news", news);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                // 延迟标记已读状态
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        int firstPosition = parent.getFirstVisiblePosition();
                        int lastPosition = parent.getLastVisiblePosition();

                        if (position >= firstPosition && position <= lastPosition) {
                            View mView = parent.getChildAt(position - firstPosition);
                            // Only rows whose tag is a NewsAdapter.ViewHolder are changed.
                            if (mView.getTag() instanceof NewsAdapter.ViewHolder) {
                                NewsAdapter.ViewHolder vh = (NewsAdapter.ViewHolder) mView.getTag();
                                vh.iv_isRead.setVisibility(View.VISIBLE);
                                vh.imp_news_title.setTextColor(Color.GRAY);
                            }

                        }
                    }
                }, 1000);
            }
        });


    }

    /**
     * Handles one reply, from the server or the store, in a fixed order: store it, handle an empty
     * result, check the species and category name, pick the layout, decide whether to replace or
     * append, add the items, then update the list on the main thread. Each early exit except the
     * same-key refresh exit ends one of the list's indicators, and most exits clear isLoading.
     */
    public void reCmd(String msg) throws JSONException {
        Log.i(Tag, "默认的 LIST_VIEW_TYPE: " + LIST_VIEW_TYPE);
        try {
            com.alibaba.fastjson.JSONObject cmdInfo = com.alibaba.fastjson.JSONObject.parseObject(msg);
            Log.i("tga", "reCmd====" + cmdInfo.toString());
            // Every parsed reply is written to the store before any check, including replies
            // replayed from the store.
            boolean insert = dbManager.insertOnceRequestNews(cmdInfo, "hqnewsCmd");
            Log.i(Tag, "插入-------------:" + insert);

            // 做字符串的大小对比
            int length = cmdInfo.toString().length();

            // A reply with code 0 counts as no news. Both list indicators end, and the chosen-day
            // flag is cleared.
            if (cmdInfo.containsKey("code") && (cmdInfo.getInteger("code") == 0)) {
                activity.showMessage(isChooseDayGetNews ? "当日没有新闻，请选择其他日期" : "暂无新闻，请稍后再试");
                listView.stopLoadMore();
                listView.setHeaderDividersEnabled(false);
                listView.setRefreshSuccess("暂无数据");
                isLoading = false;
                isChooseDayGetNews = false;
                return;
            }

            // news holds the items as text. A missing or empty array is handled like code 0.
            JSONArray array = com.alibaba.fastjson.JSONArray.parseArray(cmdInfo.getString("news"));
            if (array == null || (array.size() <= 0)) {
                activity.showMessage(isChooseDayGetNews ? "当日没有新闻，请选择其他日期" : "暂无新闻，请稍后再试");
                listView.setRefreshSuccess("暂无数据");
                isLoading = false;
                isChooseDayGetNews = false;
                listView.stopLoadMore();
                listView.setLoadMoreSuccess();
                return;
            }
            // Fewer than 8 items marks the last page. For example, 5 items stop load-more here,
            // and initNewsByTypeForChangType will not restart it; 8 or more leave load-more open.
            lastPage = array.size() < 8;
            if (lastPage) {
                listView.stopLoadMore();
                listView.setLoadMoreSuccess();
            }

            // The reply's species, or "Special" when it is missing, is stamped on every added
            // item.
            String special = cmdInfo.containsKey("species") ? cmdInfo.getString("species") : "Special";

            // A refresh reply for another species is dropped as failed, e.g. species 3 arriving on
            // a tab whose nowTypeSpecial is 5. The collection tab and chosen-day replies skip this
            // check, and load-more replies are not checked here.
            if (!special.equals(String.valueOf(nowTypeSpecial)) && isRefresh && !nowTypeName.equals(HuanQiuShiShi.collectName) && !isChooseDayGetNews) {
                Log.i(Tag, "=====服务器返回的  species 错误" + cmdInfo.containsKey("species"));
                listView.setRefreshFail();
                isLoading = false;
                return;
            }
            // A reply naming another category is dropped, and the same kind of request is sent
            // again for this tab.
            if (cmdInfo.containsKey("cName") && !(cmdInfo.getString("cName").equals(nowTypeName))) {
                Log.i("tga", cmdInfo.getString("cName") + "==" + nowTypeName);
                Log.i(Tag, "====nowTypeName 不相符 ");
                isLoading = false;
                getNewestNews(isRefresh);
                return;
            }

            // A layout of 1 removes the row divider; any other value uses the separator drawable.
            // Without a layout field the type returns to 2 and the divider is left as it was.
            if (cmdInfo.containsKey("layout")) {
                Log.i(Tag, "服务器传来的 layout : " + cmdInfo.getString("layout"));

                LIST_VIEW_TYPE = Integer.valueOf(cmdInfo.getString("layout"));
                if (activity != null) {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.img_230fengexian);
                    listView.setDivider((LIST_VIEW_TYPE == 1) ? null : drawable);
                }
            } else {
                LIST_VIEW_TYPE = 2;
            }
            Log.i(Tag, "LIST_VIEW_TYPE : " + LIST_VIEW_TYPE);
            if (isRefresh) {// 刷新最新数据
                Log.i(Tag, "recmd-" + nowTypeName
                        + nowTypeName
                        + "刷新最新新闻");
                // The collection tab always replaces its list on refresh.
                if (nowTypeName.equals(HuanQiuShiShi.collectName)) {
                    Log.i(Tag, "recmd-" + nowTypeName + "  刷新 ");
                    dataList.clear();
                } else {
                    // When the reply has no flushKey, the stored key plus "1" is used. That value
                    // can never equal flushKey, so the list is replaced.
                    String serviceKey = cmdInfo.containsKey("flushKey") ? cmdInfo
                            .getString("flushKey") : (flushKey + "1");
                    Log.i(Tag, "serviceKey-:" + serviceKey + "--flushKey :" + flushKey);
                    // The same key and the same length mean nothing changed, and the list is kept.
                    // For example, key k1 with length 2048 twice in a row shows "no more data". A
                    // chosen-day reply always replaces the list.
                    if (!isChooseDayGetNews && flushKey.equals(serviceKey) && (JSON_length.equals("" + length))) {


                        Log.i(Tag, "recmd-" + nowTypeName
                                + "flushKey相同，显示暂无更多数据");
                        listView.startLoadMore();
                        listView.setRefreshSuccess("暂无更多数据");
                        isLoading = false;
                        return;
                    } else {
                        Log.i(Tag, "recmd-" + nowTypeName + "flushKey不同，清除dataList");

                        dataList.clear();
                        JSON_length = "" + length;
                        Log.i("hqss", "isRefresh:true");
                    }
                    // The key is stored only when the server sent one, so the fallback value never
                    // becomes the stored key.
                    if (cmdInfo.containsKey("flushKey")) {
                        flushKey = serviceKey;
                    }
                }


            } else {// 加载更多
                Log.i(Tag, "recmd-" + nowTypeName + "加载更多新闻");

                // A load-more reply with the same key as the last one adds nothing and ends the
                // load-more.
                if (cmdInfo.containsKey("key")
                        && oldDataKey_TEMP.equals(cmdInfo.getString("key"))) {
                    Log.i(Tag, "recmd-" + nowTypeName
                            + "加载更多新闻---old key相同，不再加载更多");
                    listView.setLoadMoreSuccess();
                    listView.stopLoadMore();
                    isLoading = false;
                    return;
                }

            }
            // 记录当前刷新key 加载更多的key
            oldDataKey = cmdInfo.containsKey("key") ? cmdInfo.getString("key") : "0";
            oldDataKey_TEMP = oldDataKey;
            Log.i(Tag, "请求历史的参数  key " + oldDataKey + "   分类名: "
                    + nowTypeName + "    special：" + special);
            // 解析 新闻数据
            Log.i(Tag, "recmd-" + nowTypeName + "添加解析出来的News到listdata");
            addNewsToList(special, array, oldDataKey);


            // A key of "0", or no key at all, is shown as a refresh. Any other key follows
            // isRefresh, choosing between refresh and append.
            if (cmdInfo.containsKey("key")) {
                if (cmdInfo.getString("key").equals("0")) {
                    Log.i(Tag, "按日期查看");
                    initNewsByTypeForChangType(true);
                } else {
                    Log.i(Tag, "按获取key查看");
                    initNewsByTypeForChangType(isRefresh);
                }
            } else {
                initNewsByTypeForChangType(true);
                Log.i(Tag, "recmd-" + nowTypeName + "-initNewsByTypeForChangType");
            }

        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
            listView.setRefreshFail();
            listView.setLoadMoreSuccess();
            isLoading = false;
            isChooseDayGetNews = false;
        }

    }


    /**
     * Posts to the activity's handler, so the list and adapter changes run after dataList is
     * filled. The first call builds the adapter with the current LIST_VIEW_TYPE; later calls only
     * notify it, and later values of LIST_VIEW_TYPE are not passed to it.
     */
    public void initNewsByTypeForChangType(final boolean isNew) {
        activity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listviewAdapter == null) {
                    Log.i(Tag, "初始化adapter时的 LIST_VIEW_TYPE : " + LIST_VIEW_TYPE);
                    listviewAdapter = new NewsAdapter(activity, dataList, listView,
                            LIST_VIEW_TYPE, defaultPicture);
                    listView.setAdapter(listviewAdapter);
                    // The banner text counts the whole list. The fade runs after 1.2 s and the
                    // banner is hidden at 3.2 s; it appears only once LoadNewest has run.
                    if (dataList.size() > 0 && !firstload) {
                        toast_refresh_text.setText("为您推荐" + dataList.size() + "篇新文章");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToastByRefresh(dataList.size());
                            }
                        }, 1200);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (toast_refresh.getVisibility() == View.VISIBLE) {
                                    toast_refresh.setVisibility(View.GONE);
                                }

                            }
                        }, 3200);
                    }
                    listView.setRefreshSuccess("加载数据成功");


                } else {
                    // When isNew is true, both indicators end. When it is false (a load-more
                    // append), only the load-more indicator ends.
                    if (isNew) {
                        if (dataList.size() > 0 && !firstload) {
                            toast_refresh_text.setText("为您推荐" + dataList.size() + "篇新文章");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToastByRefresh(dataList.size());
                                }
                            }, 1200);

                        }

                        listView.setLoadMoreSuccess();
                        listView.setRefreshSuccess("加载数据成功");
                    } else {
                        isLoading = false;
                        listView.setLoadMoreSuccess();
                    }
                    listviewAdapter.notifyDataSetChanged();

                }

                // Chosen-day and collection lists stop paging. Other lists reopen load-more unless
                // the last reply was a short page.
                if (isChooseDayGetNews || nowTypeName.equals(HuanQiuShiShi.collectName)) {
                    listView.stopLoadMore();
                    listView.setRefreshSuccess();
                } else if (!lastPage) {
                    listView.startLoadMore();
                }

                // The flags are cleared last, so clicks wait until the list has been updated.
                isChooseDayGetNews = false;
                isLoading = false;
                Log.i(Tag, "____加载新闻完成： " + oldDataKey);
            }

        });


    }

    /**
     * Turns each array item into a News and appends it to dataList in order. A missing id, type,
     * flag or color gets a default. The other string fields are read as they come, so a missing
     * one is null.
     */
    private void addNewsToList(String special, JSONArray array, String currentKey) {
        for (int i = 0; i < array.size(); i++) {
            com.alibaba.fastjson.JSONObject rs = array.getJSONObject(i);
            News news = new News();
            news.setId(rs.containsKey("id") ? rs.getString("id") : "11122");
            news.setSpecial(special);
            news.setLetterSpecies(rs.getString("species"));
            news.setType(rs.containsKey("type") ? rs.getString("type") : "notype");
            news.setTitle(rs.getString("title"));
            news.setContent(rs.getString("content"));
            news.setTime(rs.getString("time"));
            news.setSource(rs.getString("source"));
            news.setUrl(rs.getString("url"));
            news.setpUrl(rs.getString("purl"));
            news.setZan(rs.getString("praise"));
            news.setCollect(rs.getString("collects"));
            news.setSurl(rs.getString("surl"));
            news.setHaveCai(rs.containsKey("hasOppose") ? rs
                    .getBoolean("hasOppose") : false);
            news.setHaveZan(rs.containsKey("hasPraise") ? rs
                    .getBoolean("hasPraise") : false);
            news.setHaveCollect(rs.containsKey("hasCollect") ? rs
                    .getBoolean("hasCollect") : false);
            news.setHaveSee(rs.containsKey("read") ? rs
                    .getBoolean("read") : false);
            news.setStartColor(rs.containsKey("startColor") ? rs
                    .getString("startColor") : null);
            news.setMiddleColor(rs.containsKey("middleColor") ? rs
                    .getString("middleColor") : null);
            news.setEndColor(rs.containsKey("endColor") ? rs
                    .getString("endColor") : null);
            news.setDigest(rs.containsKey("digest") ? rs
                    .getString("digest") : null);
            // When present, tag ids and tag positions are copied into arrays of the same length.
            if (rs.containsKey("tagIDs")) {
                JSONArray TagIDArray = rs.getJSONArray("tagIDs");

                String[] TagIDs = new String[TagIDArray.size()];

                for (int j = 0; j < TagIDArray.size(); j++) {
                    TagIDs[j] = TagIDArray.getString(j);
                    Log.i(Tag, TagIDs[j]);
                }
                news.setTagIds(TagIDs);
            }

            if (rs.containsKey("tagPos")) {
                JSONArray tagPosArray = rs.getJSONArray("tagPos");

                String[] tagPos = new String[tagPosArray.size()];

                for (int j = 0; j < tagPosArray.size(); j++) {
                    tagPos[j] = tagPosArray.getString(j);
                    Log.i(Tag, tagPos[j]);
                }
                news.setTagPos(tagPos);
            }


            // Takes characters 5 to 9 of time, the month and day of a YYYY-MM-DD text, turns the
            // first dash into 月 and appends 日; for example, MM-DD becomes MM月DD日. A time shorter
            // than 10 characters throws here.
            news.setDate(news.getTime().substring(5, 10)
                    .replaceFirst("-", "月")
                    + "日");
            // A parse failure leaves only the two display times unset; the item is still added.
            try {
                news.setImp_time(HuanQiuShiShi.getStandardDate(rs
                        .getString("time")));
                news.setSimple_time(HuanQiuShiShi
                        .getStandardDateBySimple(rs.getString("time")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dataList.add(news);
            checkKey = currentKey;

        }
    }

    /**
     * Shared by getNewestNews and its callback, which logs them. The next request overwrites them.
     */
    String params, url;

    /**
     * Picks the endpoint from isRefresh; isNew is only logged. A refresh asks for this species'
     * newest news, or for the user's collection on the collection tab. A load-more asks for news
     * older than oldDataKey. The user id goes as pid, or "0" when no user is signed in. The reply
     * is posted to mHandler with what getNews.
     */
    public void getNewestNews(final boolean isNew) {
        String pid = "0";
        if (MyApplication.getInstance().self != null)
            pid = MyApplication.getInstance().self.getId();
        if (isRefresh) {
            url = "http://203.0.113.10:8080/QhWebNewsServer/News/news";
            params = "species=" + nowTypeSpecial + "&pid=" + pid + "&platform=2";
            if (nowTypeName.equals(HuanQiuShiShi.collectName)) {
                url = "http://203.0.113.10:8080/QhWebNewsServer/q_collection";
                params = "type=1&pId=" + pid + "&digest=80&platform=2";
                Log.i(Tag, url + "?" + params);
            }
        } else {// 刷新历史
            url = "http://203.0.113.10:8080/QhWebNewsServer/News/old";
            params = "key=" + oldDataKey + "&pid=" + pid + "&platform=2";
        }
        HttpRequest.sendPost(url, params, new HttpRevMsg() {
            @Override
            public void revMsg(String msg) {
                Log.i(Tag, "getNewestNews:" + isNew + " -----url:" + url + "?" + params + "------Newest msg:" + nowTypeName + "---" + msg);
                Message msgJson = new Message();
                msgJson.what = getNews;
                msgJson.obj = msg;
                mHandler.sendMessage(msgJson);
            }
        });

    }

    /**
     * Asks for one day's news with a GET. flushKey and checkKey are reset, so the day's reply
     * replaces the list. A reply shorter than 110 characters is taken as no news for that day and
     * ends the refresh without calling reCmd. A longer reply goes through mHandler like any other.
     */
    private void getNewsForDate(int type, String date) {
        flushKey = "flushKey";//重置flushKey
        checkKey = "";//重置检查key
        // Starts the list's refresh indicator. Pull refresh sends nothing at this point, because
        // isChooseDayGetNews was already set by the caller.
        listView.refresh();
        try {
            String pid = "0";
            if (MyApplication.getInstance().self != null)
                pid = MyApplication.getInstance().self.getId();

            String url = "http://203.0.113.10:8080/QhWebNewsServer/News/old";
            String params = "type=" + type + "&time=" + date
                    + "&pid=" + pid + "&platform=2";
            if (nowTypeName.equals(HuanQiuShiShi.collectName)) {
                url = "http://203.0.113.10:8080/QhWebNewsServer/q_collection";
                params = "type=1&pId=" + pid + "&start=" + date + "&platform=2";
            }
            Log.i(Tag, "getDate URL :" + url + "?" + params);
            HttpRequest.sendGet(url, params, new HttpRevMsg() {

                @Override
                public void revMsg(final String msg) {

                    if (msg.length() < 110) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(Tag, "当日没有新闻，请选择其他日期");
                                Toast.makeText(activity, "当日没有新闻，请选择其他日期", Toast.LENGTH_SHORT).show();
                                listView.setRefreshSuccess("暂无新闻");
                                // Both flags are cleared, so later pulls refresh normally.
                                isRefresh = false;
                                isChooseDayGetNews = false;
                            }
                        });
                    } else {
                        Log.i(Tag, "当日有新闻");
                        Message msgJson = new Message();
                        msgJson.obj = msg;
                        msgJson.what = getNews;
                        mHandler.sendMessage(msgJson);
                        Log.i(Tag, "getNewsForDate:" + msg);
                    }

                }
            });

        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a date dialog capped at today. Confirming formats the date as year-month-day, with a
     * two-digit month and day, and asks for that day in this species.
     */
    public void choseDayGetNews() {
        // The collection's day is asked with the user's id: signed out, sign in first.
        if (nowTypeName.equals(HuanQiuShiShi.collectName) && MyApplication.getInstance().self == null) {
            activity.login();
            return;
        }
        calendar = Calendar.getInstance();
        View layout = activity.getLayoutInflater().inflate(R.layout.tljr_news_date_dialog,
                (ViewGroup) activity
                        .findViewById(R.layout.tljr_fragment_huanqiushishi));
        datePicker = (DatePicker) layout.findViewById(R.id.datePicker1);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH), null);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                String month;
                                // DatePicker months start at 0, hence the +1. For example, month 2
                                // becomes 3 and is padded to 03; day 7 is padded to 07.
                                int monthNumber = datePicker.getMonth() + 1;
                                if (monthNumber >= 10) {
                                    month = monthNumber + "";
                                } else {
                                    month = "0" + monthNumber;
                                }
                                String day;
                                if (datePicker.getDayOfMonth() >= 10) {
                                    day = "" + datePicker.getDayOfMonth();
                                } else {
                                    day = "0" + datePicker.getDayOfMonth();
                                }
                                final String date = datePicker.getYear()
                                        + "-" + month + "-" + day;
                                // Both flags are set before the request, so reCmd treats the day's
                                // reply as a replacing refresh and skips the species and same-key
                                // checks.
                                isRefresh = true;
                                isChooseDayGetNews = true;
                                getNewsForDate(nowTypeSpecial, date);
                            }
                        }).setNegativeButton("取消", null).setTitle("请选择新闻日期")
                .show();
    }

    /**
     * Sends the pending read ids as a bracketed list, e.g. "7,9" goes as data=[7,9]. It does so
     * only for a signed-in user with pending ids, and the list is emptied in the callback.
     */
    private void updataUserIsRead() {
        if (MyApplication.getInstance().self != null && !readNewsIds.equals("")) {
            Log.i("read", "updataUserIsRead-isReadNewsId :" + readNewsIds);
            try {
                Log.i("read", "上传已阅-:" + "http://203.0.113.10:8080/QhWebNewsServer/read" + "?" + "type=1&pId=" + MyApplication.getInstance().self.getId()
                        + "&data=[" + readNewsIds + "]");
                HttpRequest.sendPost("http://203.0.113.10:8080/QhWebNewsServer/read",
                        "type=1&pId=" + MyApplication.getInstance().self.getId()
                                + "&data=[" + readNewsIds + "]", new HttpRevMsg() {
                            @Override
                            public void revMsg(String msg) {
                                Log.i("read", "上传已阅+msg:" + msg);
                                readNewsIds = "";
                            }
                        });
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. What getNews carries a reply's
     * text to reCmd; what 2 plays the banner fade.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getNews:
                    // A reply of 10 characters or fewer is treated as empty: the pull or load-more
                    // ends. Only the collection tab tells the user, and empties its list.
                    if (msg.obj.toString().length() > 10) {
                        Log.i(Tag, "msg.obj.toString().length() > 10");
                        try {
                            reCmd(msg.obj.toString());
                            Log.i("tga", "getnews======" + msg.obj.toString());
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    } else {
                        listView.setRefreshFail();
                        listView.setLoadMoreSuccess();
                        isLoading = false;
                        if (nowTypeName.equals(HuanQiuShiShi.collectName)){
                            activity.showMessage("没有收藏新闻，请添加收藏");
                            dataList.clear();
                            if (listviewAdapter != null) listviewAdapter.notifyDataSetChanged();
                        }
                    }

                    break;

                // The banner is made visible when the animation starts and hidden when it ends, so
                // it fades in once and then disappears.
                case 2:
                    Animation mAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in_long);
                    toast_refresh.startAnimation(mAnimation);
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            toast_refresh.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toast_refresh.setVisibility(View.GONE);
                        }
                    });
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Hides the list and shows the no-network view. Tapping that view starts a list refresh and
     * brings the list back.
     */
    private void showViewNoNet() {
        viewNewsListView.setVisibility(View.GONE);

        noNetView.setVisibility(View.VISIBLE);
        noNetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.refresh();
                viewNewsListView.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks mHandler to play the banner animation. The banner text must already be set by the
     * caller.
     */
    public void showToastByRefresh(int num) {
        mHandler.sendEmptyMessage(2);

    }

    /**
     * Redraws the rows on return, since the same dataList was handed to the detail screen through
     * a static field.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The page start here pairs with the page end in onPause, under the same page name.
        MobclickAgent.onPageStart("XinWen");
        if (listviewAdapter != null)
            listviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XinWen");
    }
}
