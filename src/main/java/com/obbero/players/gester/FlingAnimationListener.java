/*
 * Receives the x and y offset of each movement step, then a single signal when the motion ends.
 */
package com.obbero.players.gester;

public interface FlingAnimationListener {
	void onMove(float x,float y);
	void onComplete();
}
