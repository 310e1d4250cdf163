/*
 * Encodes a bitmap into a byte array in memory, as PNG or as JPEG at quality 100, for sending or
 * saving as bytes.
 */
package com.obbero.players.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转字节
 */
public class ImageOperate {

	/** The bitmap encoded as "png", or as JPEG for any other format name. */
	public static byte[] getBitmapByte(Bitmap bitmap, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
