package com.cybetec.tljr.zrclistview;

import android.content.Context;

/**
 * Header of a ZrcListView: one line telling the refresh state, with a dot while refreshing. The
 * list measures, places and draws it itself.
 */
public class SimpleHeader extends DotTextView {
	static final int STATE_PULL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_SUCCESS = 3;
	static final int STATE_FAIL = 4;

	public SimpleHeader(Context context) {
		super(context, 48);
		setTextSize(14);
		setTextColor(0xff666666);
		setBackgroundColor(0xfff4f4f4);
		setState(STATE_PULL, null);
	}

	/** msg replaces the default text of the success and fail states when not null. */
	void setState(int state, String msg) {
		loading = state == STATE_REFRESHING;
		switch (state) {
		case STATE_PULL:
			setText("下拉刷新");
			break;
		case STATE_READY:
			setText("松开刷新");
			break;
		case STATE_REFRESHING:
			setText("正在刷新...");
			break;
		case STATE_SUCCESS:
			setText(msg != null ? msg : "刷新成功");
			break;
		default:
			setText(msg != null ? msg : "刷新失败");
			break;
		}
	}
}
