package com.cybetec.tljr.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Header of a ZrcListView: one line telling the refresh state, with a dot while refreshing. The
 * list measures, places and draws it itself.
 */
public class SimpleHeader extends TextView {
	static final int STATE_PULL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_SUCCESS = 3;
	static final int STATE_FAIL = 4;

	private int circleColor = 0xff999999;
	private boolean loading;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleHeader(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setTextColor(0xff666666);
		setBackgroundColor(0xfff4f4f4);
		setState(STATE_PULL, null);
	}

	public void setCircleColor(int color) {
		circleColor = color;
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loading) {
			float r = getHeight() / 10f;
			float x = (getWidth() - getPaint().measureText(getText().toString())) / 2 - r * 3;
			paint.setColor(circleColor);
			canvas.drawCircle(x, getHeight() / 2f, r, paint);
		}
	}
}
