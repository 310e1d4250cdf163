/*
 * Declares one callback that passes the x and y coordinates of a move.
 */
package com.obbero.players.gester;

public interface MoveAnimationListener {
	void onMove(float x, float y);
}
