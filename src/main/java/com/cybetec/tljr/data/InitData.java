package com.cybetec.tljr.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.tljr.news.channel.bean.ChannelItem;

import java.util.ArrayList;

/**
 * Start-up data of the news part: the network type and the channel list. Channels come from
 * the server and are kept in the preferences, so the last list shows when offline.
 */
public class InitData {
	private static final String TAG = "InitData";
	private static final String KEY_CHANNELS = "userChannelList";
	/** Set when the channel list changed after the news page was built: it rebuilds its tabs. */
	public static boolean isrefreshByUser = false;

	private Handler handler = new Handler();

	public InitData(MainActivity activity) {
		initNetType(activity);
		String cache = Constent.preference.getString(KEY_CHANNELS, "");
		if (cache.length() > 0) {
			MainActivity.userChannelList.clear();
			MainActivity.userChannelList.addAll(parseChannels(cache));
		}
		if (!Constent.netType.equals("未知")) {
			loadChannels(cache);
		}
	}

	/** Sets Constent.netType from the active network: at start, and on each change (NetChangeReceiver). */
	static void initNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Constent.netType = "未知";
		} else if (info.getTypeName() != null) {
			Constent.netType = info.getTypeName();
		} else {
			// a network with no type name (Robolectric's) still counts as connected
			Constent.netType = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
		}
	}

	/** {"code":1,"data":[{"id":1,"name":"要闻","type":"news"},...]} */
	private void loadChannels(final String cache) {
		HttpRequest.sendPost(TLUrl.URL_newsInitChannel, "", new HttpRevMsg() {
			@Override
			public void revMsg(String msg) {
				final String data;
				try {
					JSONObject json = JSON.parseObject(msg);
					if (json == null || json.getIntValue("code") != 1 || json.getJSONArray("data") == null) {
						LogUtil.e(TAG, "no channels: " + msg);
						return;
					}
					data = json.getJSONArray("data").toJSONString();
				} catch (Exception e) {
					LogUtil.e(TAG, "bad channels: " + msg);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (data.equals(cache)) {
							return;
						}
						Constent.preference.edit().putString(KEY_CHANNELS, data).commit();
						MainActivity.userChannelList.clear();
						MainActivity.userChannelList.addAll(parseChannels(data));
						if (MainActivity.huanQiuShiShi != null && MainActivity.huanQiuShiShi.getView() != null) {
							isrefreshByUser = true;
						}
					}
				});
			}
		});
	}

	private static ArrayList<ChannelItem> parseChannels(String data) {
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		JSONArray array = JSON.parseArray(data);
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new ChannelItem(obj.getIntValue("id"), obj.getString("name"), obj.getString("type")));
		}
		return list;
	}
}
