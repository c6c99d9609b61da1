package com.cybetec.tljr.news.mark;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.tljr.StartActivity;
import com.cybetec.tljr.news.Options;
import com.cybetec.tljr.news.bean.News;
import com.cybetec.tljr.zrclistview.ZrcListView;

import java.util.ArrayList;

/**
 * Rows of the articles of the followed accounts: the account's head image and name, the title
 * and the time.
 */
public class AllMarkAdapter extends BaseAdapter {
	private ZrcListView listView;
	private ArrayList<News> list;
	private LayoutInflater inflater;

	public AllMarkAdapter(Activity activity, ZrcListView listView, ArrayList<News> list) {
		this.listView = listView;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tljr_item_news_mark, listView, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.mark_avatar);
			holder.author = (TextView) convertView.findViewById(R.id.mark_author);
			holder.title = (TextView) convertView.findViewById(R.id.mark_title);
			holder.time = (TextView) convertView.findViewById(R.id.mart_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = list.get(position);
		StartActivity.imageLoader.displayImage(news.getAuthorAvatar(), holder.avatar, Options.getCircleListOptions());
		holder.author.setText(news.getAuthor());
		holder.title.setText(news.getTitle());
		holder.time.setText(news.getTime());
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView author, title, time;
	}
}
