/*
 * Full-screen pager of a news page's pictures. onCreate reads the tapped url and the url list from
 * the intent, finds the tapped one's index and opens the pager there. showPage keeps the "n/total"
 * label in step with the selected page. Each page is a plain ImageView filled through the shared
 * StartActivity loader and options, and it is removed from the container when the pager destroys
 * it.
 */
package com.cybetec.tljr.news;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.tljr.StartActivity;

import java.util.ArrayList;

/**
 * 新闻图片浏览：extra "image" 为点击的图片，"ulist" 为该页全部图片，可左右滑动
 */
public class ShowWebImageActivity extends BaseActivity {

	private ArrayList<String> images;
	private TextView tv_page;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tljr_activity_webimageshow);
		String image = getIntent().getStringExtra("image");
		images = (ArrayList<String>) getIntent().getSerializableExtra("ulist");
		// indexOf matches by equals and takes the first match, so a url listed twice opens at its
		// first place.
		int index = images.indexOf(image);
		// The page's list holds the src attributes; when the tapped image is not among them, it
		// is shown alone.
		if (index < 0) {
			images = new ArrayList<String>();
			images.add(image);
			index = 0;
		}
		tv_page = (TextView) findViewById(R.id.tljr_txt_page);
		ViewPager pager = (ViewPager) findViewById(R.id.imgeview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is the ImageView itself, so identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ShowWebImageActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// StartActivity's static loader and options must already be set before any page is
				// made.
				StartActivity.imageLoader.displayImage(images.get(position), iv, StartActivity.options);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		pager.setCurrentItem(index);
		// When index is 0 the pager is already on that page and no selection event fires, so the
		// label is set here directly; e.g. index 2 of 5 images reads "3/5".
		showPage(index);
	}

	/** 显示 "当前/总数" */
	private void showPage(int position) {
		tv_page.setText((position + 1) + "/" + images.size());
	}
}
