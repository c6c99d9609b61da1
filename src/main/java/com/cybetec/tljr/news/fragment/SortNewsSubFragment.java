/*
 * Shows a paged news list for one subject, fetched by GET with the sp and num arguments and an
 * offset held in index. A pull sets index to 0 and a load-more keeps it. Both call initView, whose
 * callback is posted to the main-thread handler. There it clears the list on a pull, lets getData
 * append the parsed items, moves index to the new list size and updates the adapter and the list's
 * refresh and load-more state. Tapping an item passes the whole list and the position to
 * NewsActivity through a static field. The view and list are built once in onCreate and reused.
 */
package com.cybetec.tljr.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.SortNewsActivity;
import com.cybetec.tljr.news.adapter.NewsAdapter;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.news.store.DBManager;
import com.cybetec.tljr.zrclistview.SimpleFooter;
import com.cybetec.tljr.zrclistview.SimpleHeader;
import com.cybetec.tljr.zrclistview.ZrcListView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * News list for one subject, chosen by the "sp" and "num" arguments. It loads the first batch when
 * created; a pull loads it again, load-more the next one.
 */
public class SortNewsSubFragment extends Fragment {
	private SortNewsActivity activity;
	private NewsAdapter adapter;
	private RelativeLayout view;
	public String Tag = "NewsFragment";
	private LinearLayout noNetView;
	private DBManager dbManager;
	public ZrcListView listView;
	public NewsAdapter listviewAdapter;
	/**
	 * The adapter is built over this very list, so it is emptied and filled in place and never
	 * reassigned.
	 */
	public ArrayList<News> dataList = new ArrayList<News>();
	private RelativeLayout toast_refresh;
	private TextView toast_refresh_text;
	private RelativeLayout viewNewsListView;

	/**
	 * Offset sent to the server: 0 for the first batch, then the number of news shown.
	 */
	private int index = 0;
	/**
	 * Created on the thread that builds the fragment. The HTTP callback posts to it so that list
	 * and adapter work happens there.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built once in onCreate. If an earlier container still holds it, it is
		// removed from that container so it can be returned again.
		ViewGroup p = (ViewGroup) view
				.getParent();
		if (p != null) {
			p.removeViewInLayout(view);
		}


		return view;
	}

	/**
	 * The fragment must be made through this factory, since initView reads sp and num from its
	 * arguments.
	 */
	public static SortNewsSubFragment getInstance(String sp, String num) {
		SortNewsSubFragment f = new SortNewsSubFragment();
		Bundle b = new Bundle();
		b.putString("sp", sp);
		b.putString("num", num);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires SortNewsActivity as host. The layout is inflated without a parent
		// because onCreateView only returns it.
		activity = (SortNewsActivity) getActivity();
		view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.tljr_fragment_hqss, null);
		if (activity != null) {
			// 实例化数据库操作对象
			dbManager = new DBManager(activity);
			// 清除无效数据
			dbManager.clearInvalidData();
		}
		toast_refresh = (RelativeLayout) view.findViewById(R.id.toast_refresh);
		toast_refresh_text = (TextView) view
				.findViewById(R.id.toast_refresh_text);
		noNetView = (LinearLayout) view.findViewById(R.id.tljr_lny_noNet_hqss);
		// The list and its listeners are set up before initView starts the first request, so its
		// callback always finds listView ready.
		InitListView();
		initView();
	}

	/**
	 * Without network nothing is sent and the list is left as it is. A logged-in user's id goes as
	 * pId, otherwise "0". need=10 asks for batches of ten.
	 */
	private void initView() {
		MyApplication application = MyApplication.getInstance();
		if (application.checkNetWork()) {
			String id = "0";
			if (application.self != null) {
				id = application.self.getId();
			}
			String sp = this.getArguments().getString("sp");
			String num = this.getArguments().getString("num");
			String param = "sp=" + sp + "&num=" + num + "&index=" + index
					+ "&need=10&pId=" + id
					+ "&digest=100";
			HttpRequest.sendGet("http://203.0.113.10:8080/QhWebNewsServer/subject",
					param, new HttpRevMsg() {

						@Override
						public void revMsg(final String msg) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Index 0 is the first batch, or a pull: it replaces the list.
									boolean refresh = index == 0;
									if (refresh) dataList.clear();
									getData(msg);
									// For example, the first load has index 0, clears, and getData
									// adds 10: got = 10 - 0 = 10, index becomes 10 and load-more
									// stays on. The next call sends index=10, gets 4 items, so got
									// = 14 - 10 = 4, index becomes 14 and load-more stops.
									int got = dataList.size() - index;
									index = dataList.size();
									// getData appends to dataList first, then the adapter over
									// that list is built once, or told of the change.
									if (adapter == null) {
										adapter = new NewsAdapter(
												getActivity(),
												dataList, listView, 2,"default");
										listView.setAdapter(adapter);
									} else adapter.notifyDataSetChanged();
									if (refresh) listView.setRefreshSuccess();
									else listView.setLoadMoreSuccess();
									// A short batch is the last one.
									if (got < 10) listView.stopLoadMore();
									else listView.startLoadMore();
								}
							});

						}
					});
		}
	}

	/**
	 * Parses the reply with fastjson and appends one News per entry of result.news. A reply
	 * without result adds nothing, so the caller sees got = 0 and stops load-more.
	 */
	private void getData(final String msg) {
		JSONObject reply = JSONObject.parseObject(msg);
		Log.i("tga", "reCmd====" + reply.toString());
		if (reply.containsKey("result")) {
			JSONArray news_array = reply.getJSONObject("result")
					.getJSONArray("news");
			if (news_array.size() != 0) {
				for (int i = 0; i < news_array.size(); i++) {
					News news_temp = new News();
					news_temp.setTitle(news_array.getJSONObject(i).getString(
							"title"));
					news_temp.setpUrl(news_array.getJSONObject(i).getString("purl"));
					news_temp.setDigest(news_array.getJSONObject(i).getString(
							"digest"));
					news_temp.setTime(news_array.getJSONObject(i).getString("time"));
					news_temp.setSource(news_array.getJSONObject(i).getString(
							"source"));
					news_temp.setSurl(news_array.getJSONObject(i).getString("surl"));
					news_temp.setId(news_array.getJSONObject(i).getString("id"));
					news_temp.setContent(news_array.getJSONObject(i)
							.getString("content"));
					news_temp.setLetterSpecies(news_array.getJSONObject(i)
							.getString("sp"));
					// hasOppose and hasPraise are read as booleans into the item's flags for that
					// user.
					news_temp.setHaveCai(news_array.getJSONObject(i)
							.getBoolean("hasOppose"));
					news_temp.setHaveZan(news_array.getJSONObject(i)
							.getBoolean("hasPraise"));
					// Items are only appended here; a pull clears the list first.
					dataList.add(news_temp);
				}
			}
		}
	}

	private void InitListView() {

		viewNewsListView = (RelativeLayout) view
				.findViewById(R.id.tljr_lv_content_hqss);

		listView = (ZrcListView) view.findViewById(R.id.tljr_zListView);
		listView.setFooterDividersEnabled(false); // 取消ListView底部分割线
		SimpleHeader header = new SimpleHeader(activity);
		header.setTextColor(0xffEB5041);
		header.setCircleColor(0xffEB5041);
		listView.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(activity);
		footer.setCircleColor(0xffEB5041);
		listView.setFootable(footer);

		// Setting index to 0 makes the callback treat the reply as a fresh first batch that
		// replaces dataList.
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				index = 0;
				initView();
			}
		});

		// index is left as it stands, so the request asks for items after those already shown.
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				initView();
			}
		});

		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view,
									int position, long id) {
				adapter.getItem(position);

				Intent intent = new Intent(activity, NewsActivity.class);
				Bundle b = new Bundle();
				b.putInt("position", position);
				b.putString("nowTypeName", "买卖资讯");
				// NewsActivity is given the live dataList through this static field, not a copy,
				// together with the clicked position as an index into it.
				HuanQiuShiShi.currentListData = dataList;
				intent.putExtras(b);
				activity.startActivity(intent);

			}

		});
	}
}
