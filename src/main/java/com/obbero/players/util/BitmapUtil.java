/*
 * Static bitmap helpers: read a drawable resource's raw bytes, write a bitmap to a PNG file, and
 * shrink a large photo so its longer side is MAX_SIDE. Read and write failures are printed, not
 * thrown.
 */
package com.obbero.players.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	/** Camera photos are scaled down to at most this many pixels on their longer side. */
	private static final int MAX_SIDE = 1024;

	/** Reads a drawable resource at its own size, without density scaling. */
	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				// Closed in finally, whether decoding succeeded or threw.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes the bitmap as a PNG to absPath, replacing any file there. */
	public static void saveMyBitmap(Bitmap bitmap, String absPath) {
		try {
			FileOutputStream out = new FileOutputStream(absPath);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Scales a photo down for upload; a small one (or null) comes back as it is. */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side <= MAX_SIDE) {
			return image;
		}
		// Example: 3000 x 2000 gives a ratio of 1024/3000, so the result is 1024 x 683.
		float ratio = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio),
				Math.round(image.getHeight() * ratio), true);
	}
}
