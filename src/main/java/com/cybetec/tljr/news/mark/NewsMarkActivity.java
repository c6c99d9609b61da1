package com.cybetec.tljr.news.mark;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.news.Options;

import java.util.ArrayList;

/**
 * The accounts that can be followed; a tap follows or unfollows one. Requests to TLUrl.URL_wxh:
 * "uid=..&type=list" answers {"data":[{"id":1,"name":"..","headimage":"..","followed":true}]},
 * "uid=..&type=follow|unfollow&id=.." answers {"code":1}.
 */
public class NewsMarkActivity extends BaseActivity {
	private ArrayList<JSONObject> accounts = new ArrayList<JSONObject>();
	private AccountAdapter adapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tljr_activity_news_mark);
		findViewById(R.id.tljr_img_newsmark_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.tljr_view_item_newsmark_lv);
		adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				follow(accounts.get(position));
			}
		});
		getAccounts();
	}

	/** "0" when nobody is signed in. */
	private String uid() {
		return MyApplication.getInstance().self != null ? MyApplication.getInstance().self.getId() : "0";
	}

	private void getAccounts() {
		HttpRequest.sendPost(TLUrl.URL_wxh, "uid=" + uid() + "&type=list", new HttpRevMsg() {
			@Override
			public void revMsg(final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						JSONArray data = null;
						try {
							data = JSON.parseObject(msg).getJSONArray("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data == null) {
							showToast("获取订阅号失败");
							return;
						}
						accounts.clear();
						for (int i = 0; i < data.size(); i++) {
							accounts.add(data.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void follow(final JSONObject account) {
		final boolean followed = account.getBooleanValue("followed");
		HttpRequest.sendPost(TLUrl.URL_wxh, "uid=" + uid() + "&type=" + (followed ? "unfollow" : "follow") + "&id="
				+ account.getString("id"), new HttpRevMsg() {
			@Override
			public void revMsg(final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean ok = false;
						try {
							ok = JSON.parseObject(msg).getIntValue("code") == 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!ok) {
							showToast("操作失败，请稍后再试");
							return;
						}
						account.put("followed", !followed);
						adapter.notifyDataSetChanged();
						showToast(followed ? "已取消订阅" : "订阅成功");
					}
				});
			}
		});
	}

	private class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewsMarkActivity.this).inflate(R.layout.tljr_item_news_onemark, parent, false);
			}
			JSONObject account = accounts.get(position);
			StartActivity.imageLoader.displayImage(account.getString("headimage"),
					(ImageView) convertView.findViewById(R.id.mark_avatar), Options.getCircleListOptions());
			((TextView) convertView.findViewById(R.id.tljr_view_item_newsmark_name)).setText(account.getString("name"));
			TextView state = (TextView) convertView.findViewById(R.id.tljr_check);
			boolean followed = account.getBooleanValue("followed");
			state.setText(followed ? "已订阅" : "+ 订阅");
			state.setTextColor(followed ? 0xff999999 : 0xffeb5041);
			return convertView;
		}
	}
}
