package com.cybetec.tljr.news;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.main.MainActivity;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.news.channel.bean.ChannelItem;
import com.cybetec.tljr.news.fragment.NewsFragment;
import com.cybetec.tljr.news.fragment.NewsMarkFragment;
import com.cybetec.tljr.news.fragment.TextNewsFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The news page: one tab and one page per channel of MainActivity.userChannelList, and a date
 * button that lets the shown page load the news of a chosen day.
 */
public class HuanQiuShiShi extends Fragment {
	/** Page of each channel, by channel name. */
	public static Map<String, Fragment> fragmentList = new HashMap<String, Fragment>();
	/** Whether a channel's first load has run, by channel name. */
	public static Map<String, Boolean> isFragmentLoad = new HashMap<String, Boolean>();
	/** Name of the collection channel. */
	public static String collectName;
	/** The list NewsActivity pages through. */
	public static ArrayList<News> currentListData = new ArrayList<News>();

	private MainActivity activity;
	private LayoutInflater inflater;
	private HorizontalScrollView tabScroll;
	private LinearLayout tabs;
	private ViewPager pager;
	private TextView dateButton;
	/** The channels the pages were built from. */
	private ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.tljr_fragment_huanqiushishi, container, false);
		tabScroll = (HorizontalScrollView) view.findViewById(R.id.tljr_scroll);
		tabs = (LinearLayout) view.findViewById(R.id.hqss_tabs);
		pager = (ViewPager) view.findViewById(R.id.hqss_pager);
		dateButton = (TextView) view.findViewById(R.id.tljr_hqss_current_day);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				loadPage(position);
			}
		});
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment f = currentFragment();
				if (f instanceof NewsFragment) {
					((NewsFragment) f).choseDayGetNews();
				} else if (f instanceof TextNewsFragment) {
					((TextNewsFragment) f).choseDayGetNews();
				}
			}
		});
		// After the transaction that adds this page: its pages join the same fragment manager,
		// which refuses a nested executePendingTransactions (channels cached by a former launch).
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				buildPages();
			}
		});
		return view;
	}

	/** Rebuilds tabs and pages from MainActivity.userChannelList. */
	public void refreshFragment() {
		// The old pages leave the fragment manager, so the pager makes the new ones.
		FragmentManager fm = activity.getSupportFragmentManager();
		pager.setAdapter(null);
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment f : fragmentList.values()) {
			if (f.isAdded() || f.isDetached()) {
				ft.remove(f);
			}
		}
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		buildPages();
	}

	private void buildPages() {
		fragmentList.clear();
		isFragmentLoad.clear();
		collectName = null;
		channels = new ArrayList<ChannelItem>(MainActivity.userChannelList);
		tabs.removeAllViews();
		for (int i = 0; i < channels.size(); i++) {
			ChannelItem item = channels.get(i);
			fragmentList.put(item.getName(), newPage(item));
			TextView tab = (TextView) inflater.inflate(R.layout.item_hqss_channel_select, tabs, false);
			tab.setText(item.getName());
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabs.addView(tab);
		}
		// support-v4 r7 has no child fragment manager: the pages live in the activity's.
		pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(channels.get(position).getName());
			}

			@Override
			public int getCount() {
				return channels.size();
			}
		});
		selectTab(0);
	}

	/** The page of a channel, by its type. */
	private Fragment newPage(ChannelItem item) {
		String type = item.getType();
		if ("text".equals(type)) {
			return new TextNewsFragment();
		} else if ("report".equals(type)) {
			return new TextNewsFragment(String.valueOf(item.getId()));
		} else if ("mark".equals(type)) {
			return new NewsMarkFragment();
		} else if ("collect".equals(type)) {
			collectName = item.getName();
		}
		return new NewsFragment(item.getName(), item.getId(), "default");
	}

	private Fragment currentFragment() {
		if (channels.size() == 0) {
			return null;
		}
		return fragmentList.get(channels.get(pager.getCurrentItem()).getName());
	}

	/** Marks tab i and shows the date button only for pages that can load a day. */
	private void selectTab(int i) {
		for (int j = 0; j < tabs.getChildCount(); j++) {
			TextView tab = (TextView) tabs.getChildAt(j);
			tab.setSelected(j == i);
			tab.setTextColor(j == i ? 0xffeb5041 : 0xff333333);
		}
		if (i < tabs.getChildCount()) {
			tabScroll.smoothScrollTo(tabs.getChildAt(i).getLeft() - tabScroll.getWidth() / 3, 0);
		}
		Fragment f = currentFragment();
		dateButton.setVisibility(f instanceof NewsFragment || f instanceof TextNewsFragment ? View.VISIBLE : View.GONE);
	}

	/** First load of a news page when it is first shown, as MainActivity does for the first one. */
	private void loadPage(int i) {
		String name = channels.get(i).getName();
		Fragment f = fragmentList.get(name);
		if (f instanceof NewsFragment && ((NewsFragment) f).listView != null
				&& (isFragmentLoad.get(name) == null || !isFragmentLoad.get(name))) {
			NewsFragment newsFragment = (NewsFragment) f;
			if (!Util.checkNetUsable()) {
				newsFragment.LoadNewest(true);
			} else if (activity.checkNetWork()) {
				newsFragment.listView.refresh();
			}
			isFragmentLoad.put(name, true);
		}
	}

	/**
	 * Relative time of "yyyy-MM-dd HH:mm" (seconds after it are ignored): 刚刚, n分钟前, n小时前,
	 * then "MM-dd HH:mm".
	 */
	public static String getStandardDate(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < 60 * minute) {
			return diff / minute + "分钟前";
		} else if (diff < 24 * 60 * minute) {
			return diff / (60 * minute) + "小时前";
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** "MM-dd HH:mm" of "yyyy-MM-dd HH:mm" (seconds after it are ignored). */
	public static String getStandardDateBySimple(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
