/*
 * Holds the process-wide instance for static access and keeps two lists of open screens. A flow
 * can then finish all of its screens at once. Screens are added as they open, and each exit call
 * finishes and forgets its own list.
 */
package com.obbero.players.city;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the open screens so that a flow can close them all, and sets up
 * the image loader once.
 */
public class Application extends android.app.Application {

	/**
	 * Set in onCreate; getInstance returns null if it is called before the application is created.
	 */
	private static Application instance;

	/**
	 * Weak references, so a screen destroyed without a matching exit call can still be garbage
	 * collected.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();
	// The screens of the shopping flow, closed once the payment succeeded.
	private List<WeakReference<Activity>> beforePaySuccessList = new ArrayList<WeakReference<Activity>>();

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs before any screen opens, so FinalBitmap normally finds the loader already set up.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		// Duplicates aren't checked; the same screen added twice is simply finished once, because
		// the second pass sees it finishing.
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void addBeforePaySuccessActivity(Activity activity) {
		beforePaySuccessList.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every screen added with addActivity. */
	public void exitActivity() {
		finishAll(activityList);
	}

	/** Finishes every screen added with addBeforePaySuccessActivity. */
	public void exitBeforePaySuccessActivity() {
		finishAll(beforePaySuccessList);
	}

	private static void finishAll(List<WeakReference<Activity>> list) {
		for (WeakReference<Activity> reference : list) {
			Activity activity = reference.get();
			// Skips screens already collected or already finishing, so finish isn't called twice
			// on one screen.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied afterwards, so a second call finishes nothing until screens are added again.
		list.clear();
	}
}
