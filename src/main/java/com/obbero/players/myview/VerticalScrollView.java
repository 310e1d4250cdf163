/*
 * Intercepts a touch gesture for scrolling only while the drag is mostly vertical: the down
 * position is kept, each move is compared with it, and the ScrollView's own interception logic
 * decides the rest.
 */
package com.obbero.players.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that takes only vertical drags, so that a horizontal swipe stays with the child
 * under the finger (the home page's banner pager).
 */
public class VerticalScrollView extends ScrollView {

	private float downX, downY;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that is more sideways than up or down is left to the child.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				// Example: down at (100,100), move to (130,110): 30 sideways beats 10 down, so the
				// move goes to the child.
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
