/*
 * Sets up process-wide state when the application starts: a static instance for getInstance(), the
 * shared preferences behind Constent.preference, the image loader that StartActivity's static
 * fields expose, and a default handler for uncaught exceptions. Activities and fragments reach the
 * signed-in user and the open activities through getInstance(), so those fields are reachable only
 * once onCreate has run. checkNetWork tells callers whether a network call is worth trying before
 * they send it.
 */
package com.cybetec.occft;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybetec.occft.model.User;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.wxapi.CustomExceptionHandler;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.data.Constent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance() returns null for any code that runs before the application
	 * is created.
	 */
	private static MyApplication instance;
	/** The signed-in user, null when signed out. */
	public User self;
	/** Open activities by class name (kept by BaseActivity / BaseFragmentActivity). */
	public Map<String, Activity> activityMap = new HashMap<String, Activity>();
	/** The update check runs once per process. */
	public static boolean isupdate = false;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance() already works for anything that runs during the rest of
		// onCreate.
		instance = this;
		Constent.preference = getSharedPreferences("occft", Context.MODE_PRIVATE);
		initImageLoader();
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
	}

	private void initImageLoader() {
		// The options are built before the configuration because the configuration below takes
		// them as its defaults.
		StartActivity.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_load_news_default)
				.showImageForEmptyUri(R.drawable.img_load_news_default)
				.showImageOnFail(R.drawable.img_load_news_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// LIFO processing loads the most recently requested images first, and the disk cache names
		// its files by an MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this) {
					// Images go to the same server as every other request (occft.server).
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HttpRequest.serverUrl(imageUri), extra);
					}
				})
				.defaultDisplayImageOptions(StartActivity.options)
				.build();
		// init must come before any display call, and the same singleton is then published through
		// StartActivity.imageLoader for the rest of the app.
		ImageLoader.getInstance().init(config);
		StartActivity.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns false when there is no active network or when background data is turned off.
	 */
	@SuppressWarnings("deprecation")
	public boolean checkNetWork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the answer is false at once, without reading the background data
		// setting.
		if (activeNetInfo == null) {
			return false;
		}
		return connectivityManager.getBackgroundDataSetting();
	}
}
