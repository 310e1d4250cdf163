/*
 * Reads the rotation a photo's EXIF orientation asks for and applies it to a bitmap, so a camera
 * photo can be turned upright; the degrees from readPictureDegree feed rotaingImageView.
 */
package com.obbero.players.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转处理
 */
public class ImageDispose {

	/** The rotation a photo's EXIF data asks for, in degrees; 0 for an empty or unreadable path. */
	public static int readPictureDegree(String path) {
		if (StringUtil.isEmpty(path)) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag counts as normal; flipped and other orientations fall through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** The bitmap turned clockwise by angle degrees; null stays null. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// With angle 0 the same bitmap object comes back, otherwise a new one; 90 on a 400 x 300
		// bitmap gives 300 x 400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
