/*
 * Widens the vertical over-scroll limit that ListView passes to overScrollBy to a fixed pixel
 * distance worked out at construction; everything else is left to ListView.
 */
package com.obbero.players.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that can be pulled past its ends by up to 50dp and springs back when released. It adds
 * no header or footer rows of its own.
 */
public class ScrollBackListView extends ListView {

	private static final int MAX_OVERSCROLL_DP = 50;

	private int maxOverScroll;

	public ScrollBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels: on a density 2 screen, 50dp becomes 100 pixels.
		maxOverScroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
		// ALWAYS lets even a list too short to scroll be pulled past its ends.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The list's own touch and fling handling springs it back once it is past an end.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
