/*
 * Draws a vertical picker from a WheelAdapter and turns it by touch. Touches go to a
 * GestureDetector. Drags call doScroll directly, while flings start the Scroller, whose positions
 * computeScroll feeds into doScroll frame by frame. doScroll keeps offset within about half a row
 * of the current item by stepping currentItem, which fires the change listeners through
 * setCurrentItem. Once the finger is up and the Scroller is done, settle runs a short scroll that
 * cancels the remaining offset, ending with offset 0 and scrolling false.
 */
package com.obbero.players.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A wheel picker: the items of a {@link WheelAdapter} drawn as a column of text, the current one in
 * the middle band. Dragging or flinging turns the wheel, which then settles on the nearest item;
 * tapping an item turns it to the middle.
 */
public class WheelView extends View {

	/**
	 * Rows the measured height allows for. onDraw paints one more row above and one below so items
	 * scrolling in are not cut off.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	/** How far the column has moved up past the current item, in pixels. */
	private float offset;
	/**
	 * Row height in pixels, 2.2 times the text size. With 18sp at a scale of 1 that is 18 * 2.2 =
	 * 39.6, cut to 39.
	 */
	private int itemHeight;

	private Paint textPaint;
	private Paint bandPaint;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position at the previous frame. computeScroll passes only the difference to
	 * doScroll, so this is reset to 0 whenever a fling or settle starts from 0.
	 */
	private int lastScrollY;
	/**
	 * True between down and up or cancel. It keeps computeScroll from settling while the finger is
	 * still on the wheel.
	 */
	private boolean touching;
	/**
	 * Set by drags and flings and cleared only when settle finds less than a pixel of offset.
	 * computeScroll settles only while it is set.
	 */
	private boolean scrolling;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		bandPaint = new Paint();
		bandPaint.setColor(0xFFFFE0B2);
		itemHeight = (int) (textPaint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle in progress, so the wheel stays where it
				// was caught.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolling = true;
				// distanceY is positive when the finger moves up, which moves the column up toward
				// later items.
				doScroll(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scrolling = true;
				lastScrollY = 0;
				// The sign is flipped so an upward fling gives growing Scroller values, matching
				// doScroll's direction. The limits are effectively open because the item ends stop
				// the wheel in doScroll.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Counts rows between the tap and the middle, including the current offset. With
				// itemHeight 40, height 200 and offset 0, a tap at y 180 gives round(80 / 40) = 2,
				// the item two after the current one.
				int index = currentItem + Math.round((e.getY() - getHeight() / 2f + offset) / itemHeight);
				if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
					setCurrentItem(index);
				}
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		requestLayout();
		// A shorter list keeps the current item on its last entry.
		setCurrentItem(Math.min(currentItem, Math.max(0, adapter.getItemsCount() - 1)));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so callers may pass any int.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Any partial scroll is dropped here. doScroll puts its remainder back right after this
		// call.
		offset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run synchronously, once per change of index and before the redraw. Setting
			// the item that is already current notifies no one.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? -1 : adapter.getMaximumLength();
		// Width fits the longest item plus two characters, measured in widths of "0". Without an
		// adapter or a positive length it fits six.
		int width = (int) (textPaint.measureText("0") * (length > 0 ? length + 2 : 6));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// The middle band is drawn even when there is no adapter.
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		// drawText positions text by its baseline and ascent is negative, so this shift centres
		// the text vertically on a row's middle.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		// Covers rows -3 through 3 around the current item: the five visible ones plus one partly
		// shown on each side while offset is not 0.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			String item = index >= 0 && index < adapter.getItemsCount() ? adapter.getItem(index) : null;
			if (item != null) {
				textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
				// Each row sits i rows from the middle and moves up by offset.
				canvas.drawText(item, getWidth() / 2f, center + i * itemHeight - offset + baseline, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// The detector sees every event first, so taps, drags and flings are recognised before the
		// down and up bookkeeping below.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Keeps a scrolling parent from taking the gesture away in the middle of a drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// After a fling the Scroller is still running, so settling is left to computeScroll
			// once the fling ends.
			if (scroller.isFinished()) {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last frame is applied.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidateOnAnimation();
		} else if (scrolling && !touching) {
			// Reached on the first frame after a fling or settle scroll ends. A settle that leaves
			// less than a pixel ends the scroll here.
			settle();
		}
	}

	/** Moves the column up by delta pixels, passing from item to item. */
	private void doScroll(float delta) {
		int count = adapter.getItemsCount();
		offset += delta;
		// Finds the nearest item to the new position, clamped to the list. With itemHeight 40,
		// current 3 and offset 50, round(1.25) = 1 gives target 4 and rest 50 - 40 = 10.
		int target = Math.max(0, Math.min(count - 1, currentItem + Math.round(offset / itemHeight)));
		float rest = offset - (target - currentItem) * itemHeight;
		// setCurrentItem resets offset to 0, which is why the remainder is saved first and
		// restored after.
		setCurrentItem(target);
		offset = rest;
		// The wheel stops at its first and last items.
		if ((currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0)) {
			offset = 0;
			// A fling that reaches an end is stopped rather than left pushing against it.
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Turns the wheel so that the current item sits in the middle, then ends the scroll. */
	private void settle() {
		// Less than a pixel counts as centred. Otherwise the Scroller runs -offset over
		// SETTLE_DURATION ms, and computeScroll calls settle again when that scroll ends.
		if (Math.abs(offset) >= 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-offset), SETTLE_DURATION);
			invalidate();
			return;
		}
		offset = 0;
		invalidate();
		scrolling = false;
	}
}
