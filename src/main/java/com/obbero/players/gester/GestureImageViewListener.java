/*
 * Declares callbacks that pass a view's position, scale and touch coordinates as float values.
 */
package com.obbero.players.gester;

public interface GestureImageViewListener {
	void onPosition(float x, float y);
	void onScale(float scale);
	void onTouch(float x, float y);
}
