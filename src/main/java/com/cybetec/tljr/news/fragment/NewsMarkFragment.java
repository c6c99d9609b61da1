/*
 * Shows a paged list of marked articles that it fetches from a server for the current user, with
 * pull-to-refresh and load-more. Both list listeners call getData, which posts the user id and the
 * current page. The reply comes back to the handler as message 22. The handler parses it into News
 * items, appends them to newsList (the list the adapter shows) and moves page forward. Tapping a
 * row opens WebActivity with that article's url. The add button opens NewsMarkActivity only for a
 * logged-in user. The view is built once in onCreate and handed out again by each onCreateView.
 */
package com.cybetec.tljr.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.activity.WebActivity;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.news.mark.AllMarkAdapter;
import com.cybetec.tljr.news.mark.NewsMarkActivity;
import com.cybetec.tljr.zrclistview.SimpleFooter;
import com.cybetec.tljr.zrclistview.SimpleHeader;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMarkFragment extends Fragment {
	private MainActivity activity;
	private RelativeLayout view;

	/**
	 * The same list object is given to AllMarkAdapter, so it must be changed in place (clear,
	 * addAll) and followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<News> newsList = new ArrayList<>();
	/**
	 * The page number for the next request: 1 after a refresh, and raised by one only after a
	 * reply with at least one item.
	 */
	private int page = 1;
	AllMarkAdapter adapter;

	private ZrcListView lv;
	/**
	 * Handler() with no argument is bound to the looper of the thread that creates the fragment,
	 * so the list updates below run there rather than on the network callback's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 22:
				final String json = msg.obj.toString();

				JSONObject object;
				try {
					object = new JSONObject(json);
					// A reply without a data key ends load-more and shows the no-more-data text,
					// and newsList is left as it was.
					if(!object.has("data")){
						lv.stopLoadMore();
						handler.post(new Runnable() {
							@Override
							public void run() {
								lv.setRefreshSuccess("没有更多数据");
							}
						});
						return;
					}
					final JSONArray array = object.getJSONArray("data");
					// Items are gathered into a separate list first, so a parse error part way
					// through adds none of this page.
					final ArrayList<News> items = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						News news = new News();
						news.setTitle(obj.optString("title"));
						// url is read with getString, so a missing url throws into the catch
						// below, and no item of this page is kept.
						news.setUrl(obj.getString("url"));
						// Keeps characters 5 to 15, so "yyyy-MM-dd HH:mm:ss" becomes
						// "MM-dd HH:mm". A shorter time is shown as it is.
						String time = obj.optString("time");
						news.setTime(time.length() >= 16 ? time.substring(5, 16) : time);
						news.setAuthor(obj.optString("sourcename"));
						news.setAuthorAvatar(obj.optString("headimage"));
						items.add(news);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// For example, after a pull page is 1, so ten items call
							// setRefreshSuccess, turn load-more back on and set page to 2. The
							// next load-more then sends page=2 and, on success, calls
							// setLoadMoreSuccess.
							if (array.length() > 0) {
								newsList.addAll(items);
								if (page == 1) {
									lv.setRefreshSuccess("加载数据完成");
									lv.startLoadMore();
								} else {
									lv.setLoadMoreSuccess();
								}
								adapter.notifyDataSetChanged();
								page++;
							} else {
								// An empty data array is treated the same as a missing one, which
								// ends paging.
								lv.stopLoadMore();
								handler.post(new Runnable() {
									@Override
									public void run() {
										lv.setRefreshSuccess("没有更多数据");
									}
								});
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply also stops load-more, so no further page is requested
					// until the next pull.
					lv.stopLoadMore();
					handler.post(new Runnable() {
						@Override
						public void run() {
							lv.setRefreshSuccess("没有更多数据");
						}
					});

				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the fragment is hosted by MainActivity, and this runs before the view
		// exists, so the layout is inflated here with no parent.
		activity = (MainActivity) getActivity();
		view = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.tljr_fragment_mark, null);
		lv = (ZrcListView) view.findViewById(R.id.tljr_zListView_mark);
		adapter = new AllMarkAdapter(activity, lv, newsList);
		lv.setAdapter(adapter);
		SimpleHeader header = new SimpleHeader(activity);
		header.setTextColor(0xffEB5041);
		header.setCircleColor(0xffEB5041);
		lv.setHeadable(header);

		SimpleFooter footer = new SimpleFooter(activity);
		footer.setCircleColor(0xffEB5041);
		lv.setFootable(footer);

		// Load-more sends the current page without changing it. If a request fails, page stays the
		// same and the same page is asked for again.
		lv.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				getData();
			}
		});

		// A pull resets to page 1 and empties the list before fetching, so the reply replaces the
		// old rows instead of being added after them.
		lv.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				page = 1;
				newsList.clear();
				adapter.notifyDataSetChanged();

				getData();
			}
		});

		lv.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view,
									int position, long id) {
				// The click position is used directly as an index into newsList.
				News news = newsList.get(position);
				Intent intent = new Intent(activity, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", news.getUrl());
				bundle.putString("name", news.getAuthor());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}

		});

		TextView mark_top_add = (TextView) view.findViewById(R.id.mark_top_add);
		mark_top_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null self means no user is logged in. The user is sent to login instead of the
				// mark screen.
				if (MyApplication.getInstance().self == null) {
					Toast.makeText(activity, "未登录或注册无法完成操作", Toast.LENGTH_SHORT).show();
					activity.login();
				} else {
					startActivity(new Intent(activity, NewsMarkActivity.class));
				}

			}
		});

		// The first refresh is started at creation, so the list loads without a pull from the
		// user.
		lv.refresh();
		lv.startLoadMore();
	}


	/**
	 * With no logged-in user the request goes out with uid "0". page is only read here; the
	 * handler advances it.
	 */
	private void getData() {
		String uid = "0";
		if (MyApplication.getInstance().self != null) {
			uid = MyApplication.getInstance().self.getId();
		}

		HttpRequest.sendPost("http://203.0.113.10:8080/DYWeiXinHao/article/getall", "uid="
				+ uid + "&page=" + page, new HttpRevMsg() {
			@Override
			public void revMsg(String msg) {
				System.out.println("Mark-------------:" + msg);
				// The raw reply is handed to the handler as message 22, so parsing and adapter
				// updates happen on the handler's thread.
				Message msgJson = new Message();
				msgJson.what = 22;
				msgJson.obj = msg;
				handler.sendMessage(msgJson);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view was inflated in onCreate, so nothing is inflated here.
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup p = (ViewGroup) view
				.getParent();
		// The same view may still be attached from an earlier onCreateView and must be detached
		// before it is returned again, without requesting a layout.
		if (p != null) {
			p.removeViewInLayout(view);
		}

		return view;
	}
}
