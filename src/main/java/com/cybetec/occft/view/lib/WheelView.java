/*
 * Draws a vertical wheel of adapter items with the current one in the middle and two on each side,
 * and turns vertical drags into changes of the current item. onTouchEvent adds up drag distance in
 * scrollOffset and steps currentItem each time the offset passes half an item height; onDraw
 * shifts every row by the remaining offset. On release the offset is reset, so rows snap back to
 * rest. Changing listeners hear each step through setCurrentItem; scrolling listeners hear the
 * first move of a drag and its up or cancel.
 */
package com.cybetec.occft.view.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel: shows the adapter's items around the current one; dragging up or down moves the
 * current item one step per item height.
 */
public class WheelView extends View {

	/** Items shown at once, the current one in the middle */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int itemHeight;
	private Paint itemPaint, currentPaint, linePaint;

	private float lastY;
	/** Drag distance not yet turned into an item change */
	private float scrollOffset;
	private boolean isScrolling;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		// Rows are twice the text height: 18sp at scaled density 2 is 36px text, 72px rows and a
		// 360px wheel.
		itemHeight = (int) (textSize * 2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Sets the current item and tells the changing listeners; an index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		// Listeners hear only real changes: a repeat of the current index or one outside the
		// adapter returns early.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		// Room for maxLength digits plus two more digit widths; maxLength 3 gives five widths of
		// "0".
		int width = maxLength > 0 ? (int) (currentPaint.measureText("0") * (maxLength + 2)) : getSuggestedMinimumWidth();
		// resolveSize keeps to an exact size or upper limit from the parent.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		// Lines above and below the current item
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// Ascent is negative and descent positive, so this offset puts the text's middle on the
		// row's centre.
		float baseline = -(currentPaint.descent() + currentPaint.ascent()) / 2f;
		// VISIBLE_ITEMS / 2 is 2 by integer division, so rows -2 to 2 around the current item are
		// drawn.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			// Rows past either end of the adapter stay blank.
			String text = index >= 0 && index < adapter.getItemsCount() ? adapter.getItem(index) : null;
			if (text != null) {
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + scrollOffset + baseline,
						i == 0 ? currentPaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Without an adapter the gesture is not taken, so its later events are not delivered
			// here.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Move deltas are measured from the touch-down point.
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// Example: with 72px rows, a drag down of 50px passes 36, so the previous item becomes
			// current and the offset becomes -22, drawing rows 22px above rest.
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the previous items in, dragging up the next ones.
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// Stepping stops at the last item, as the loop above stops at the first.
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At either end the wheel stops at half an item.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the offset snaps rows straight back to rest; the current item stays as the
			// drag left it.
			scrollOffset = 0;
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		// The whole gesture is consumed, so move and up events keep coming here.
		return true;
	}
}
