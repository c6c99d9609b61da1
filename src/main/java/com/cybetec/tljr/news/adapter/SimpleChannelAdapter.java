/*
 * Binds News items to rows of a ZrcListView, each row showing a time, a combined title/content
 * line and zero, one or up to three thumbnails. getView reuses a ViewHolder cached in the row's
 * tag, builds the display text, then picks the image layout from the '|'-separated picture URLs
 * and loads them through StartActivity's shared image loader. Each bound row is passed with its
 * position to Util.startAni before it is returned.
 */
package com.cybetec.tljr.news.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.ArrayList;

public class SimpleChannelAdapter extends BaseAdapter {

	Activity activity;
	private ArrayList<News> newsList;
	ZrcListView listView;
	LayoutInflater inflater = null;
	public Handler handler = new Handler();

	public SimpleChannelAdapter(Activity activity, ArrayList<News> newsList, ZrcListView listView) {
		this.activity = activity;

		this.newsList = newsList;
		this.listView = listView;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Only a new row is inflated and has its views looked up; the three strip ImageViews go
		// into the holder's fixed array in slot order.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.tljr_item_news, null);

			mHolder = new ViewHolder();

			mHolder.newstime = (TextView) convertView.findViewById(R.id.tljr_newstime);
			mHolder.newstitle = (TextView) convertView.findViewById(R.id.tljr_newstitle);
			mHolder.newsimg = (ImageView) convertView.findViewById(R.id.imp_news_picture);
			mHolder.item_image_layout = (LinearLayout) convertView.findViewById(R.id.ll);
			mHolder.newsimgs[0] = (ImageView) convertView.findViewById(R.id.im1);
			mHolder.newsimgs[1] = (ImageView) convertView.findViewById(R.id.im2);
			mHolder.newsimgs[2] = (ImageView) convertView.findViewById(R.id.im3);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		News news = getItem(position);


        // Takes the text from the first space up to the last colon, e.g. "X 08:30:15" gives "
        // 08:30", leading space included; with a null time the view keeps its previous text.
        if (news.getTime()!=null)
		mHolder.newstime.setText(news.getTime().substring(news.getTime().indexOf(" "),news.getTime().lastIndexOf(":")));
		// Shows 【title】content by default. A blank title leaves only the content, and a blank
		// content leaves only the title. The content check runs last, so a row with both blank
		// shows the converted title.
		String text = "【" + Util.ToDBC(news.getSpecialTitle()) + "】" + Util.ToDBC(news.getSpecialContent());
		if (Util.isEmptyAndSpace(news.getSpecialTitle())) {
			text = Util.ToDBC(news.getSpecialContent());
		}
		if (Util.isEmptyAndSpace(news.getSpecialContent())) {
			text = Util.ToDBC(news.getSpecialTitle());
		}
		Log.i("op", "text:" + text);
		mHolder.newstitle.setText(text + " ");
		// Every image view is hidden first, so a recycled row keeps no images from its previous
		// item; the branches below reopen only what this item needs.
		mHolder.newsimg.setVisibility(View.GONE);
        mHolder.newsimgs[0].setVisibility(View.GONE);
        mHolder.newsimgs[1].setVisibility(View.GONE);
        mHolder.newsimgs[2].setVisibility(View.GONE);
		// The literal string "null" is treated like a missing URL.
		if (news.getpUrl() != null && !("null".equals(news.getpUrl())) && news.getpUrl().length() > 0) {
            LogUtil.e(getClass().getSimpleName()+"","图片 url 为: "+news.getpUrl());
            // image urls are separated by '|'
            String[] imgUrlList = news.getpUrl().split("\\|");
            // Exactly one URL uses the single image view. More URLs fill the three-image strip
            // from the first three entries, a slot each.
            if (imgUrlList.length == 1) {
                mHolder.item_image_layout.setVisibility(View.GONE);
                mHolder.newsimg.setVisibility(View.VISIBLE);
                StartActivity.imageLoader.displayImage(imgUrlList[0], mHolder.newsimg, StartActivity.options);
            }else{
                mHolder.newsimg.setVisibility(View.GONE);
                mHolder.item_image_layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < imgUrlList.length && i < 3; i++) mHolder.newsimgs[i].setVisibility(View.VISIBLE); // hidden above

                // This branch is reached only with two or more URLs, so the first two slots are
                // always loaded; the third is loaded only when a third URL exists, and URLs past
                // three are ignored.
                StartActivity.imageLoader.displayImage(imgUrlList[0], mHolder.newsimgs[0], StartActivity.options);
                StartActivity.imageLoader.displayImage(imgUrlList[1], mHolder.newsimgs[1], StartActivity.options);
                if (imgUrlList.length > 2)
                    StartActivity.imageLoader.displayImage(imgUrlList[2], mHolder.newsimgs[2], StartActivity.options);
            }
		} else {
			// With no pictures the strip is hidden; the single image view was already hidden
			// above.
			mHolder.item_image_layout.setVisibility(View.GONE);
		}

        Util.startAni(position, convertView);

		return convertView;
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public News getItem(int position) {
		// A null or empty list gives null; a position past the end falls back to the first item,
		// e.g. size 3 and position 5 return item 0.
		return newsList != null&&newsList.size()!=0 ? position>=newsList.size()?newsList.get(0) :newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView fills only newstime, newstitle, newsimg, item_image_layout and newsimgs; newsimgs
	 * holds one slot per strip image.
	 */
	private static class ViewHolder {
	    Button newsDay,newsMonth;
		TextView newstitle,newsSpace,newstime;
		ImageView newsimg;

        LinearLayout item_image_layout;
        ImageView[] newsimgs = new ImageView[3];
        RelativeLayout item_date_layout;

	}
}
