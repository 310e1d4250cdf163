package com.obbero.players.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>Wheel is scrolling motion has been started or finished</p>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling wheel has been started
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling wheel has been finished
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
