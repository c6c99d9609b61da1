/*
 * Binds News items of a list to rows of a ZrcListView, and reuses each row's views through a
 * ViewHolder kept in the row's tag. getView fills the title (grey with the read mark once seen)
 * and the first available time text. It sets the picture by layoutType and defaultPicture, and
 * adds one clickable tag per id/name pair that opens SortNewsActivity. The list is held by
 * reference, so changes to it show once the owner calls notifyDataSetChanged.
 */
package com.cybetec.tljr.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.news.SortNewsActivity;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.ArrayList;

/**
 * Rows of a news list: title, time, picture and tags. layoutType 1 rows are text only; the
 * others show the news's first picture, or the default picture when it has none and
 * defaultPicture is "default". A tag opens the news list of that tag.
 */
public class NewsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<News> list;
	private ZrcListView listView;
	private int layoutType;
	private String defaultPicture;
	private LayoutInflater inflater;

	public NewsAdapter(Activity activity, ArrayList<News> list, ZrcListView listView, int layoutType, String defaultPicture) {
		this.activity = activity;
		this.list = list;
		this.listView = listView;
		this.layoutType = layoutType;
		this.defaultPicture = defaultPicture;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public News getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row's position, so it does not follow an item that moves in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the list as parent but not attached, so the row gets layout params
			// from the layout file.
			convertView = inflater.inflate(R.layout.tljr_item_news, listView, false);
			holder = new ViewHolder();
			holder.imp_news_title = (TextView) convertView.findViewById(R.id.tljr_newstitle);
			holder.imp_news_time = (TextView) convertView.findViewById(R.id.tljr_newstime);
			holder.imp_news_picture = (ImageView) convertView.findViewById(R.id.imp_news_picture);
			holder.iv_isRead = (TextView) convertView.findViewById(R.id.iv_imp_news_isRead);
			holder.ly_tags = (LinearLayout) convertView.findViewById(R.id.ly_hqss_tags);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final News news = list.get(position);

		holder.imp_news_title.setText(Util.ToDBC(Util.myTrim(news.getTitle())));
		// Read news: grey title and the read mark.
		holder.imp_news_title.setTextColor(news.isHaveSee() ? Color.GRAY : 0xff222222);
		holder.iv_isRead.setVisibility(news.isHaveSee() ? View.VISIBLE : View.GONE);
		// Takes the first non-null of imp time, simple time, then plain time; an empty string
		// still wins over a later field.
		holder.imp_news_time.setText(news.getImp_time() != null ? news.getImp_time()
				: news.getSimple_time() != null ? news.getSimple_time() : news.getTime());

		String pUrl = news.getpUrl();
		if (layoutType == 1) {
			holder.imp_news_picture.setVisibility(View.GONE);
		} else if (pUrl != null && pUrl.length() > 0 && !"null".equals(pUrl)) {
			holder.imp_news_picture.setVisibility(View.VISIBLE);
			StartActivity.imageLoader.displayImage(pUrl.split("\\|")[0], holder.imp_news_picture, StartActivity.options);
		} else if ("default".equals(defaultPicture)) {
			// A reused row may still have an earlier image load running. Cancelling it stops that
			// load from replacing the default picture.
			StartActivity.imageLoader.cancelDisplayTask(holder.imp_news_picture);
			holder.imp_news_picture.setVisibility(View.VISIBLE);
			holder.imp_news_picture.setImageResource(R.drawable.img_load_news_default);
		} else {
			holder.imp_news_picture.setVisibility(View.GONE);
		}

		// Tags are rebuilt on every bind, because a reused row still holds the tags of its
		// previous news.
		holder.ly_tags.removeAllViews();
		String[] tagIds = news.getTagIds();
		String[] tagPos = news.getTagPos();
		if (tagIds != null && tagPos != null) {
			// Ids and names are paired by index and the shorter array sets the count; e.g. 3 ids
			// with 2 names give 2 tags.
			for (int i = 0; i < tagIds.length && i < tagPos.length; i++) {
				// Copied to a final local so that each click listener keeps its own id.
				final String tagId = tagIds[i];
				TextView tag = (TextView) inflater.inflate(R.layout.tljr_item_hqss_tags, holder.ly_tags, false);
				tag.setText(tagPos[i]);
				tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SortNewsActivity.class);
						// news is final, so the click uses the item that was bound when this tag
						// was made.
						intent.putExtra("sp", news.getLetterSpecies());
						intent.putExtra("num", tagId);
						activity.startActivity(intent);
					}
				});
				holder.ly_tags.addView(tag);
			}
		}
		// Hidden when no tag was added, which includes the case where either array is null.
		holder.ly_tags.setVisibility(holder.ly_tags.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter or its activity.
	 */
	public static class ViewHolder {
		public TextView imp_news_title;
		public TextView imp_news_time;
		public ImageView imp_news_picture;
		/** The read mark. */
		public TextView iv_isRead;
		public LinearLayout ly_tags;
	}
}
