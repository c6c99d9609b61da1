/*
 * Hosts the app's four-page main screen. It first shows a welcome layout; 800 ms later, a handler
 * on the main thread registers the login and network receivers, binds the chart service, starts
 * the update checks and replaces the content with a pager of Main, Regular, HuanQiuShiShi and My
 * pages. Other code reaches it through its public fields and through mHandler, whose message codes
 * show or hide a loading dialog, update a badge, refresh account data or show a toast. mainLayout
 * is assigned only after the receivers and binding in setup, so a null value means setup has not
 * run; both mHandler and onDestroy test it.
 */
package com.cybetec.occft.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.activity.CurrentActivity;
import com.cybetec.occft.activity.MyProductActivity;
import com.cybetec.occft.activity.RegularActivity;
import com.cybetec.occft.chart.RealTimeView;
import com.cybetec.occft.dialog.ExitDialog;
import com.cybetec.occft.dialog.NoticeDialog;
import com.cybetec.occft.dialog.PromptDialog;
import com.cybetec.occft.fragment.Current;
import com.cybetec.occft.fragment.Main;
import com.cybetec.occft.fragment.My;
import com.cybetec.occft.fragment.Regular;
import com.cybetec.occft.login.AutoLogin;
import com.cybetec.occft.login.LoginResultReceiver;
import com.cybetec.occft.model.BaseFragmentActivity;
import com.cybetec.occft.model.Product;
import com.cybetec.occft.util.Complete;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.data.Constent;
import com.cybetec.tljr.data.InitData;
import com.cybetec.tljr.data.NetChangeReceiver;
import com.cybetec.tljr.news.HuanQiuShiShi;
import com.cybetec.tljr.news.channel.bean.ChannelItem;
import com.cybetec.tljr.news.fragment.NewsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity {

	protected static final String TAG = MainActivity.class.getSimpleName();
	private TitleBar titleBar;
	public RelativeLayout mainLayout;
	public ViewPager viewpager;
	/**
	 * Static, so the channel lists are shared with other classes and outlive this activity; the
	 * news-page listener in init() reads element 0.
	 */
	public static ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	public static ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	private FragmentViewPagerAdapter adapter;
	private List<Fragment> list = null;
	public My my;
	public Regular regular;
	public Main main;
	public Current current;
	/**
	 * Static and reassigned by each init(), so it refers to the news page of the most recently
	 * set-up activity.
	 */
	public static HuanQiuShiShi huanQiuShiShi;
	@SuppressWarnings("unused")
	private boolean isPause = false;
	/**
	 * Filled elsewhere; startRegularActivity reads it by index and asks Main to fetch it while it
	 * is empty.
	 */
	public ArrayList<Product> regularList = new ArrayList<Product>();
	public ArrayList<Product> currentList = new ArrayList<Product>();
	public ArrayList<Product> vipList = new ArrayList<Product>();
	private LinearLayout line_bottom;
	/**
	 * Created during field initialization on the main thread, so the delayed setup and its message
	 * run on the main looper.
	 */
	private final SetupHandler setupHandler = new SetupHandler();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved pages are not restored: their containers come only with the deferred setup,
		// which builds them again.
		super.onCreate(null);
		setContentView(R.layout.activity_welcome);

		Util.init();

		// The runnable only sends a message, and handleMessage ignores msg.what, so any message
		// sent to setupHandler runs the whole setup.
		setupHandler.postDelayed(new Runnable() {
			public void run() {
				setupHandler.sendEmptyMessage(1);
			}
		}, 800);
	}

	/**
	 * Deferred setup that runs on the main thread once the welcome layout has shown for 800 ms. It
	 * registers the login and network receivers, binds the chart service, runs the update checks
	 * and then swaps in the main layout.
	 */
	private class SetupHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LoginResultReceiver.getInstance(MainActivity.this); // 动态注册登录广播
			NetChangeReceiver.getInstance(MainActivity.this);
			isPause = false;
			new InitData(MainActivity.this); // 初始化数据

			bindChartNotify();

			PgyUpdateManager.register(MainActivity.this, new UpdateManagerListener() {
				@Override
				public void onUpdateAvailable(final String result) {
					// The download URL parsed here is used only if the user confirms the prompt.
					final AppBean appBean = getAppBeanFromString(result);
					new PromptDialog(MainActivity.this, "有新版本，是否更新?", new Complete() {

						@Override
						public void complete() {
							Log.i("tga", "check Bulid====");
							startDownloadTask(MainActivity.this, appBean.getDownloadURL());
						}
					}).show();
				}

				@Override
				public void onNoUpdateAvailable() {
					Log.i("tga", "check Bulid====");
				}
			});

			// The static flag makes this second update check run once per process, even if the
			// activity is created again.
			if (!MyApplication.isupdate) {
				UmengUpdateAgent.update(MainActivity.this);
				MyApplication.isupdate = true;
			}

			getWindow().setSoftInputMode(146);

			// mainLayout is inflated before init() because init() looks up every view through it.
			// It only becomes the content view afterwards.
			mainLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.occft_activity_main, null); // 取得视图
			init();
			setContentView(mainLayout);

			// Falls back to an empty string when nothing was stored.
			RealTimeView.im_realtimeid = Constent.preference.getString("im_realtimeid", ""); // im实例Id
		}

	}

	/**
	 * Both callbacks are empty; with BIND_AUTO_CREATE, the binding's only effect is to create the
	 * service and keep it running while bound.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	private void bindChartNotify() {
		Intent intent = new Intent("com.abct.occft.hq.notifychart");
		// Limiting the action intent to this app's package makes it explicit, which bindService
		// requires on Android 5.0 and later.
		intent.setPackage(getPackageName());
		bindService(intent, conn, Activity.BIND_AUTO_CREATE);
	}

	/**
	 * Returns true only when an active network exists and background data is allowed; a null
	 * active network returns false before the setting is read.
	 */
	public boolean checkNetWork() {

		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		} else {
			if (!connectivityManager.getBackgroundDataSetting()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		viewpager = (ViewPager) mainLayout.findViewById(R.id.tljr_mViewPager);
		StartActivity.imageLoader = ImageLoader.getInstance();

		line_bottom = (LinearLayout) mainLayout.findViewById(R.id.tljr_grp_bottom);
		Constent.isNewsGuideToast = Constent.preference.getInt("isNewsGuideToast", 0);

		// The order of adds fixes the pager indices: 0 Main, 1 Regular, 2 HuanQiuShiShi, 3 My. The
		// page listener below relies on index 2.
		list = new ArrayList<Fragment>();
		main = new Main();
		list.add(main);
		regular = new Regular();
		list.add(regular);
		huanQiuShiShi = new HuanQiuShiShi();
		list.add(huanQiuShiShi);
		my = new My();
		list.add(my);

		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewpager, list);

		titleBar = new TitleBar(viewpager, mainLayout, MainActivity.this);

		// A limit of 4 is larger than the greatest distance between the four pages (3), so no page
		// is destroyed while swiping.
		viewpager.setOffscreenPageLimit(4);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				titleBar.onPageSelected(i);
				// On the news page, a refresh the user requested runs once and its flag is
				// cleared; then the first user channel is loaded if it has not been loaded before.
				if (i == 2) {
					if (InitData.isrefreshByUser) {
						huanQiuShiShi.refreshFragment();
						Log.i("tga", "refresh");
						InitData.isrefreshByUser = false;
					}

					if (userChannelList.size() > 0) {
						// The load runs only when the first channel's fragment is a NewsFragment
						// whose load mark is missing or false.
						if (HuanQiuShiShi.fragmentList.get(userChannelList.get(0).getName()) != null && HuanQiuShiShi.fragmentList.get(userChannelList.get(0).getName()) instanceof NewsFragment
								&& ((HuanQiuShiShi.isFragmentLoad.get(userChannelList.get(0).getName()) == null) || !HuanQiuShiShi.isFragmentLoad.get(userChannelList.get(0).getName()))) {
							NewsFragment newsFragment = (NewsFragment) HuanQiuShiShi.fragmentList.get(userChannelList.get(0).getName());

							// Without a usable network it loads the newest items; with one, it
							// refreshes the list only if checkNetWork also passes.
							if (!Util.checkNetUsable()) {
								newsFragment.LoadNewest(true);
							} else {
								if (checkNetWork()) {
									newsFragment.listView.refresh();
								}
							}

							// The channel is marked loaded even when neither branch ran, so later
							// visits to page 2 do not retry it.
							HuanQiuShiShi.isFragmentLoad.put(userChannelList.get(0).getName(), true);
						}

					}
				}
			}
		});

		// AutoLogin starts 500 ms after the pages are built, about 1.3 s after onCreate.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new AutoLogin(MainActivity.this);
			}
		}, 500);
	}

	public void setPage(int i) {
		viewpager.setCurrentItem(i);
		titleBar.onPageSelected(i);
	}

	/**
	 * 跳转到产品主页
	 * 
	 * @param i
	 */
	public void startRegularActivity(int i) {
		// For example, with 3 products, i = 2 opens the product page, while i = 3 shows the wait
		// toast and starts a fetch through Main.
		if (regularList.size() != 0 && regularList.size() > i) {
			Intent intent = new Intent(this, RegularActivity.class);
			// If the product cannot be converted to a string, the activity still starts, but
			// without the info extra.
			try {
				intent.putExtra("info", Util.getStringByObject(regularList.get(i)));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			startActivity(intent);
		} else {
			showToast("获取产品列表中，请稍候");
			main.getRegular();
		}
	}

	public void startVipActivity(Product product) {
		Intent intent;
		// Product type 2 opens CurrentActivity; every other type opens RegularActivity.
		if (product.getProductType() == 2) {
			intent = new Intent(this, CurrentActivity.class);
		} else {
			intent = new Intent(this, RegularActivity.class);
		}
		try {
			intent.putExtra("info", Util.getStringByObject(product));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mainLayout stays null until the deferred setup has run, so any message posted
			// earlier is dropped silently, toasts included.
			if (mainLayout != null) {
				switch (msg.what) {

					case 1: // 显示loading
						NoticeDialog.showNoticeDlg("正在加载中...", MainActivity.this);
						break;
					case 2: // 取消loading
						NoticeDialog.stopNoticeDlg();
						break;

					// arg1 is shown as the badge count; showMessage never sets arg1, so sending 5
					// or 95 through it shows 0.
					case 5:
					case 95:
						main.notify_circle.setVisibility(View.VISIBLE);
						main.notify_circle.setText(msg.arg1 + "");
						break;

					// After account changes, this refreshes the cash balance, closes an open
					// OneMyProductActivity and reloads the list in an open MyProductActivity; both
					// activities are looked up by class name in the application's activity map.
					case 900:
						my.getUserCash();
						Activity activity = MyApplication.getInstance().activityMap.get("com.cybetec.occft.activity.OneMyProductActivity");
						if (activity != null) {
							activity.finish();
						}
						Activity myproductActivity = MyApplication.getInstance().activityMap.get("com.cybetec.occft.activity.MyProductActivity");
						if (myproductActivity != null) {
							((MyProductActivity) myproductActivity).getMyProduct();
						}
						break;

					case 901:
						if (MyApplication.getInstance().self != null) {
							my.getUserBanks();
						}
						break;

					case 902:
						if (MyApplication.getInstance().self != null) {
							my.checkUserisbindidenity();
						}

						break;
					case 1000:
						Log.e("网络标签....", "网络变化了");
						break;

					// Any other code, including 0 from showMessage(String), shows msg.obj as a
					// toast.
					default:
						showToast(msg.obj.toString());
						break;
				}
			}
		}

	};

	public void showMessage(String message) {
		Message msg = new Message();
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * A code listed in the handler's switch runs that action instead of a toast; for example, 2
	 * closes the loading dialog and ignores the text.
	 */
	public void showMessage(int what, String message) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first event of a back press opens the exit dialog and consumes it; auto-repeats
		// from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event != null) && (event.getRepeatCount() == 0)) {
			showNoticeDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	protected void onResume() {
		super.onResume();
		isPause = false;
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		isPause = true;
		MobclickAgent.onPause(this);

	}

	public void showNoticeDialog() {
		// Skipped while the activity is finishing, so no dialog is shown on a closing activity.
		if (!this.isFinishing()) {
			new ExitDialog(this).show();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		setupHandler.removeCallbacksAndMessages(null); // a deferred setup still pending never runs

		// This releases the service binding from bindChartNotify() and the receivers that were
		// registered in the deferred setup, once it has run (it sets mainLayout last).
		if (mainLayout != null) {
			unbindService(conn);
			unregisterReceiver(LoginResultReceiver.instance);
			unregisterReceiver(NetChangeReceiver.instance);
		}
	}
}
