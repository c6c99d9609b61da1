package com.cybetec.tljr.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Footer of a ZrcListView, shown under the last row while load-more is on; a dot while loading.
 */
public class SimpleFooter extends TextView {
	private int circleColor = 0xff999999;
	private boolean loading;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleFooter(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
		setGravity(Gravity.CENTER);
		setTextSize(13);
		setTextColor(0xff999999);
		setLoading(false);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	void setLoading(boolean loading) {
		this.loading = loading;
		setText(loading ? "正在加载..." : "上拉加载更多");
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
