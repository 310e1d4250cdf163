/*
 * Decodes a picture file in two passes: first only its size, then its pixels at the smallest
 * power-of-two sample size that fits MAX_SIDE.
 */
package com.obbero.players.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取
 */
public class ImageTools {

	/** Larger pictures are read at a half, a quarter... until no side is over this. */
	private static final int MAX_SIDE = 2048;

	/** Reads a picture file; null if it is missing or no picture. */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 5000 wide gives 5000/2 = 2500 > 2048, then 5000/4 = 1250, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
