/*
 * Draws its picture through an image matrix built from the zoom and the top-left position. Every
 * gesture changes these two and then calls apply, which clamps them and sets the matrix. Pinches
 * go to one detector, and taps, drags and flings go to another only while no pinch is running. A
 * fling is an animation stepped once per frame by a posted Runnable, and its moves come back
 * through onMove. A new picture or a new view size resets to the fitted, centred picture.
 */
package com.obbero.players.gester;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose picture fits the view and can be pinched or double-tapped to zoom (up to
 * four times), dragged and flung while zoomed. At the fitted size it leaves sideways swipes to
 * its parent (the pager of ImagesActivity); a single tap is a click.
 */
public class GestureImageView extends ImageView implements FlingAnimationListener {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix = new Matrix();
	/** The zoom, where 1 is the size at which the whole picture fits the view. */
	private float scale = 1f;
	/** Where the picture's top left corner is, in view coordinates. */
	private float left, top;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Animation animation;
	private long lastFrame;

	/**
	 * Steps the animation with the milliseconds since the last frame and posts itself again while
	 * update returns true. Once update returns false, or the animation was cleared, the field is
	 * dropped.
	 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (animation != null && animation.update(GestureImageView.this, now - lastFrame)) {
				lastFrame = now;
				postOnAnimation(this);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		// MATRIX makes ImageView draw with the matrix set in apply.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is relative to the previous event, so multiplying it into scale
				// accumulates the pinch.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the old position minus the new one, hence the
				// negation, which makes the picture move with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(GestureImageView.this);
				runAnimation(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Tap and drag detection is skipped during a pinch, so fingers that are pinching do not
		// also pan or fling.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// While zoomed in or pinching the drag is this view's, otherwise the pager may take it.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		return true;
	}

	/** A frame of a fling moves the picture. */
	@Override
	public void onMove(float x, float y) {
		moveBy(x, y);
	}

	@Override
	public void onComplete() {
	}

	private void runAnimation(Animation animation) {
		this.animation = animation;
		lastFrame = SystemClock.uptimeMillis();
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	private void stopAnimation() {
		animation = null;
		removeCallbacks(animator);
	}

	/** Shows the whole picture, centred. */
	private void reset() {
		// setImageDrawable can run inside ImageView's constructor, before the fields are set.
		if (matrix == null) {
			return;
		}
		scale = 1f;
		// Float.MAX_VALUE is outside every range, so apply's clamp decides the position. At zoom 1
		// the picture fits, so it comes out centred.
		left = Float.MAX_VALUE;
		top = Float.MAX_VALUE;
		apply();
	}

	private void zoomTo(float newScale, float focusX, float focusY) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		// The point of the picture under the focus stays there.
		float ratio = newScale / scale;
		// Example: focus at x 100, left 0, zoom going from 1 to 2 gives ratio 2. Left becomes 100
		// - 100 * 2 = -100, so the picture point under x 100 stays there.
		left = focusX - (focusX - left) * ratio;
		top = focusY - (focusY - top) * ratio;
		scale = newScale;
		apply();
	}

	private void moveBy(float dx, float dy) {
		left += dx;
		top += dy;
		apply();
	}

	/** Keeps the picture over the view (or centred where it is smaller) and draws it. */
	private void apply() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float fit = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight());
		float total = fit * scale;
		left = clamp(left, viewWidth, drawable.getIntrinsicWidth() * total);
		top = clamp(top, viewHeight, drawable.getIntrinsicHeight() * total);
		matrix.setScale(total, total);
		matrix.postTranslate(left, top);
		setImageMatrix(matrix);
	}

	/**
	 * A picture no larger than the view is centred. A larger one keeps its start between viewSize
	 * - imageSize and 0, so no gap shows at either edge. Example: view 500 and picture 1000 turn a
	 * start of 100 into 0 and a start of -700 into -500.
	 */
	private static float clamp(float start, int viewSize, float imageSize) {
		if (imageSize <= viewSize) {
			return (viewSize - imageSize) / 2;
		}
		return Math.max(viewSize - imageSize, Math.min(0, start));
	}
}
