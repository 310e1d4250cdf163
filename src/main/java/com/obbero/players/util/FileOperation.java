/*
 * Saves picture bytes to a file for upload. createTempFile picks a fresh name starting with
 * "upload" in the cache directory, so earlier files are not overwritten; an IOException is printed
 * and gives null.
 */
package com.obbero.players.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件保存
 */
public class FileOperation {

	/** Writes the picture's bytes to a new file in the cache folder; null if that fails. */
	public static File saveImg(Context context, byte[] bytes) {
		try {
			File file = File.createTempFile("upload", ".png", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
