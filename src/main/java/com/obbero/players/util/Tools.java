/*
 * Static helpers for screen density and size, and for the folder where the app keeps its files.
 */
package com.obbero.players.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class Tools {

	/** dp to pixels */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10 dp at density 1.75 is 17.5, plus 0.5 gives 18.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The app's own folder (on external storage where there is one). Its DCIM folder, where the
	 * callers have the camera save photos, is made here.
	 */
	public static String genMuLu(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			// getExternalFilesDir gives null when shared storage is unavailable, so internal
			// storage is used instead.
			dir = context.getFilesDir();
		}
		new File(dir, "DCIM").mkdirs();
		return dir.getAbsolutePath();
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
