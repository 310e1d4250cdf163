/*
 * Hands every picture request to one process-wide image loader through a lazily built singleton,
 * so all callers share the loader and one set of display options. display wraps the view in the
 * loader's image target, an ImageView target or the background target below, and returns at once.
 * The loader fetches the picture and fills the view later.
 */
package com.obbero.cm.afinal.annotation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Loads remote pictures into views through the shared Universal Image Loader, cached in memory and
 * on disk. The loader keys each task by its view, so on a recycled view the last URL set wins.
 */
public class FinalBitmap {

	/**
	 * Built on the first create call; later calls return it whatever context they pass.
	 */
	private static FinalBitmap instance;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private FinalBitmap(Context context) {
		// getInstance returns the single process-wide loader, so the init here and the one in
		// Application configure the same object.
		imageLoader = ImageLoader.getInstance();
		// The Application initialises the loader; this covers a context that came up without it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// Built once and shared by every display call.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * synchronized so two threads calling it first at the same moment can't build two instances.
	 */
	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	/**
	 * Shows the picture at uri in an ImageView, or as the background of any other view.
	 * @return the view it was given
	 */
	public View display(View view, String uri) {
		if (view instanceof ImageView) {
			imageLoader.displayImage(uri, new ImageViewAware((ImageView) view), options);
		} else {
			// Any view that isn't an ImageView, such as a layout, gets the picture as its
			// background drawable.
			imageLoader.displayImage(uri, new BackgroundAware(view), options);
		}
		return view;
	}

	/** Puts the loaded picture into a view's background. */
	private static class BackgroundAware extends ViewAware {

		BackgroundAware(View view) {
			super(view);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			view.setBackground(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			// Wraps the bitmap with the view's resources so the drawable's density matches the
			// view's display.
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
