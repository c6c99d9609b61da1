/*
 * A TextView that counts up from 0 to a set number. Callers chain setDuration and withNumber, then
 * call start. A ValueAnimator runs from 0 to 1 over duration ms and each frame shows number times
 * that fraction. At the end the exact number is shown, the running state is cleared and the
 * EndListener is called. withNumber(int) gives whole numbers, withNumber(double) two decimals.
 */
package com.cybetec.occft.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cybetec.occft.util.RiseNumberBase;

import java.text.DecimalFormat;

/**
 * 数字从 0 增长到目标值的 TextView
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	/** 增长结束的回调 */
	public interface EndListener {
		void onEndFinish();
	}

	private static final int STOPPED = 0, RUNNING = 1;
	/** 整数或两位小数 */
	private static final int INT = 1, DOUBLE = 2;

	private int playingState = STOPPED;
	/**
	 * With no withNumber call, number is 0 shown as "0.00".
	 */
	private int numberType = DOUBLE;
	private double number;
	private long duration = 1500;
	private DecimalFormat fnum = new DecimalFormat("##0.00");
	private EndListener endListener;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isRunning() {
		return playingState == RUNNING;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		numberType = INT;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(double number) {
		this.number = number;
		numberType = DOUBLE;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}

	@Override
	public void start() {
		// A start during a run is ignored; the frames read the number field each time, so a
		// withNumber call mid-run changes the running target.
		if (isRunning()) {
			return;
		}
		playingState = RUNNING;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Example: number 200 at fraction 0.5 shows "100.00" as DOUBLE.
				show(number * animation.getAnimatedFraction());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The last frame shows the exact number.
				show(number);
				playingState = STOPPED;
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	private void show(double value) {
		// INT cuts the decimals, 99.7 shows "99"; DOUBLE rounds to two places, 0.5 shows "0.50".
		setText(numberType == INT ? String.valueOf((long) value) : fnum.format(value));
	}
}
