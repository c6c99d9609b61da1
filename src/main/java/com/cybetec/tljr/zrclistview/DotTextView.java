package com.cybetec.tljr.zrclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One line of text with a dot before it while loading: the base of SimpleHeader and SimpleFooter.
 */
class DotTextView extends TextView {
	private int circleColor = 0xff999999;
	boolean loading;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	DotTextView(Context context, int minHeightDp) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMinHeight((int) (minHeightDp * getResources().getDisplayMetrics().density));
		setGravity(Gravity.CENTER);
	}

	public void setCircleColor(int color) {
		circleColor = color;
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
