/*
 * Saves a bitmap as a PNG file and posts it as a multipart "pic" field from a background thread.
 * Any outcome is then reported to an optional listener. upload builds a client with the static
 * timeouts and reads the body only on HTTP 200. It then passes that text to doWorkResult, which
 * parses state, message and name from JSON. Every failure path, whether a non-200 status, an
 * exception or bad JSON, ends in doWorkResult(null, false). The listener is therefore called on
 * the worker thread, not the UI thread.
 */
package com.obbero.players.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile {

	private static final String UPLOAD_FILE_TAG = "upload_file_info";

	/**
	 * Optional listener. While it is null, results are parsed but dropped, and removeListener sets
	 * it back to null.
	 */
	private OnUploadFileForResultListener listener;
	// 连接超时
	private static int CONNECTION_TIME_OUT = 30 * 1000;
	// 读取超时
	private static int SOCKET_TIME_OUT = 30 * 1000;

	/**
	 * Writes static fields, so the new values apply to every UploadFile instance and to later
	 * uploads. Values are in milliseconds, with a default of 30 * 1000 = 30000.
	 */
	public void setTimeOut(int connectionTimeOut, int socketTimeOut) {
		CONNECTION_TIME_OUT = connectionTimeOut;
		SOCKET_TIME_OUT = socketTimeOut;
	}

	/**
	 * Saves the bitmap as a png file and uploads it on a background thread.
	 */
	public void uploadImg( final Context context, final Bitmap bitmap) {
		// Both the file write and the network call run on this new thread, so the caller returns
		// immediately.
		new Thread(new Runnable() {
			public void run() {
				File f = FileOperation.saveImg(context, ImageOperate
						.getBitmapByte(bitmap, "png"));
				upload(f, context);
			}
		}).start();

	}

	/**
	 * Uses a new client per call, and the finally block shuts down its connection manager on every
	 * path, including the early returns.
	 */
	private void upload(File file, Context context) {
		HttpResponse response = null;
		DefaultHttpClient client = new DefaultHttpClient();
		// 设置超时时间
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIME_OUT);
		try {
			String url = "";

			URI uri = new URI(url);
			HttpPost request = new HttpPost(uri);
			MultipartEntity mutiEntity = new MultipartEntity();
			org.apache.http.entity.mime.content.FileBody img = new org.apache.http.entity.mime.content.FileBody(
					file);

			// The server receives the file under the multipart part name "pic".
			mutiEntity.addPart("pic", img);
			request.setEntity(mutiEntity);
			response = client.execute(request);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			HttpEntity entity = response.getEntity();
			Log.i(UPLOAD_FILE_TAG, String.valueOf(statusCode));
			// Only status 200 reads the body, and any other code falls through to report failure.
			if (statusCode == 200) {
				// getContentLength returns -1 when the length is unknown. In that case the buffer
				// starts at 4096 chars, and it still grows as needed while appending.
				int l = (int) entity.getContentLength();
				if (l < 0) {
					l = 4096;
				}

				// Without a charset argument, InputStreamReader decodes with the platform default
				// charset.
				InputStreamReader inreader = new InputStreamReader(entity
						.getContent());
				CharArrayBuffer b = new CharArrayBuffer(l);
				char[] tmp = new char[1024];
				// Reads 1024 chars at a time until read returns -1 at the end of the stream.
				for (;;) {
					int rd = inreader.read(tmp);
					if (rd == -1) {
						break;
					}
					b.append(tmp, 0, rd);
				}
				Log.e(UPLOAD_FILE_TAG, "content:" + b.toString());
				// Returns here so the failure report below runs only for non-200 responses.
				doWorkResult(b.toString(), true);
				return;
			}
			doWorkResult(null, false);
		} catch (Exception e) {
			Log.e(UPLOAD_FILE_TAG, e.toString());
			doWorkResult(null, false);
			return;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Missing keys keep 0 and "". A body that is not JSON is caught and reported to the listener
	 * as a failed upload.
	 */
	private void doWorkResult(String result, boolean isUploadSuccess) {
		try {
			int state = 0;
			String message = "";

			String name = "";
			// When the upload failed, parsing is skipped and the listener gets false, 0, "" and
			// "". A non-numeric "state" also throws JSONException and goes to the catch block.
			if (isUploadSuccess) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("state")) {
					state = jsonObject.getInt("state");
				}
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}

				if (jsonObject.has("name")) {
					name = jsonObject.getString("name");
				}

			}
			if (listener != null) {
				listener.onResultListener(isUploadSuccess, state, message,name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The recursive call passes false, so it skips parsing and cannot throw again.
			doWorkResult(null, false);
		}
	}

	public void setListener(OnUploadFileForResultListener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		this.listener = null;
	}

	public interface OnUploadFileForResultListener {

		/**
		 * The fourth argument receives the "name" value parsed from the response JSON.
		 */
		public void onResultListener(boolean isUploadSuccess, int state,
				String message, String uri);
	}
}
