package com.cybetec.tljr.zrclistview;

import android.content.Context;

/**
 * Footer of a ZrcListView, shown under the last row while load-more is on; a dot while loading.
 */
public class SimpleFooter extends DotTextView {

	public SimpleFooter(Context context) {
		super(context, 44);
		setTextSize(13);
		setTextColor(0xff999999);
		setLoading(false);
	}

	void setLoading(boolean loading) {
		this.loading = loading;
		setText(loading ? "正在加载..." : "上拉加载更多");
	}
}
