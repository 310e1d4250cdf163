package com.obbero.players.gester;

/** Provides an animation update loop. */
public interface Animation {
	/**
	 * Moved the target image view to the next frame of an animation, returns true if the animation is not yet complete.
	 * @param view
	 * @param time the amount of time that has passed, in milliseconds.
	 * @return true if the animation is not yet complete
	 */
	boolean update (GestureImageView view, long time);
}
