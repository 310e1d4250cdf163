/*
 * Declares callbacks for a zoom value with its x and y point, and for completion.
 */
package com.obbero.players.gester;

public interface ZoomAnimationListener {
	void onZoom(float zoom, float x, float y);
	void onComplete();
}
