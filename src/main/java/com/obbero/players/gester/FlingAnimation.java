package com.obbero.players.gester;

/** Handles an animation based on a velocity for the specified image view. Once this
 * animation completes the listener will be called. */
public class FlingAnimation implements Animation {
	private float velocityX, velocityY;
	private float factor = 0.85f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

	@Override
	public boolean update (GestureImageView view, long time) {
		float sec = time / 1000.0f;
		float moveX = velocityX * sec;
		float moveY = velocityY * sec;

		// Decay is applied after this frame's move, so the first frame uses the full initial
		// velocity: 1000 px/s over 16 ms moves 16 px, then velocity drops to 850.
		velocityX *= factor;
		velocityY *= factor;

		// Both axes must stay above the threshold, so a fling with velocityY 0 ends after one
		// frame.
		boolean moving = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(moveX, moveY);
			if (!moving) {
				listener.onComplete();
			}
		}
		return moving;
	}

	/** Sets the initial velocity x of the animation */
	public void setVelocityX (float velocityX) {
		this.velocityX = velocityX;
	}

	/** Sets the initial velocity y of the animation */
	public void setVelocityY (float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
