/*
 * Shows a news list one page per item, with left and right swipes between them. onCreate copies
 * HuanQiuShiShi.currentListData, makes a DetailNewsFragment for a page on demand and opens at the
 * intent's "position". The title bar shows the "nowTypeName" extra when it is given, and the back
 * image finishes the screen.
 */
package com.cybetec.tljr.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseFragmentActivity;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.news.fragment.DetailNewsFragment;

import java.util.ArrayList;

/**
 * 新闻详情：左右滑动切换 HuanQiuShiShi.currentListData 中的新闻
 */
public class NewsActivity extends BaseFragmentActivity {

	/** 上次成功发表评论的时间(ms)，SpeakDialog 用来限制评论频率 */
	public long PUBLISH_COMMENT_TIME = 0;

	private ViewPager viewPager;
	/** 打开时的新闻列表 */
	private ArrayList<News> newsList = new ArrayList<News>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tljr_activity_news);
		// The list is copied so that a refresh of the news list behind this screen does not
		// change the pager's count; the News objects themselves are shared.
		newsList.addAll(HuanQiuShiShi.currentListData);
		// Defaults to 0. A position past the end is left to ViewPager, which clamps it to the last
		// page.
		int position = getIntent().getIntExtra("position", 0);
		String typeName = getIntent().getStringExtra("nowTypeName");
		if (typeName != null) {
			((TextView) findViewById(R.id.tljr_txt_news_title)).setText(typeName);
		}
		findViewById(R.id.tljr_img_news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.tljr_hqss_news_mViewPager);
		// FragmentPagerAdapter keeps the fragments it made in the fragment manager and calls
		// getItem only for a position whose fragment the manager does not already hold.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				DetailNewsFragment fragment = new DetailNewsFragment();
				fragment.setNews(newsList.get(i));
				return fragment;
			}

			@Override
			public int getCount() {
				return newsList.size();
			}
		});
		// Comes after setAdapter so the pager knows the count when it moves to the page.
		viewPager.setCurrentItem(position);
	}
}
