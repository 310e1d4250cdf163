/*
 * Asks the user whether to update, then downloads the APK at apkUrl on a background thread into
 * the app's external Downloads folder and opens the installer. Only the network and file work run
 * on that thread. Progress updates, the dialog's dismissal, the failure toast and the install
 * intent are posted to a main-looper Handler, because dialogs and activities are touched on the
 * main thread. check() is the only public entry point.
 */
package com.obbero.players.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问用户，下载apk（显示进度），下载完成后打开安装界面
 */
public class MyAutoUpdate {

	private Context context;
	private String apkUrl;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper, so posts from the download thread run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyAutoUpdate(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * 弹出更新提示，用户确认后开始下载
	 */
	public void check() {
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本，是否现在更新?")
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).show();
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until the download ends or fails.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Named after the text after the URL's last '/', e.g. .../app-1.apk gives app-1.apk; an
		// existing file of that name is overwritten.
		final File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// -1 when the server sends no length; progress then stays at 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0, n;
					while ((n = is.read(buf)) != -1) {
						os.write(buf, 0, n);
						count += n;
						// count * 100L keeps the product in long so large files cannot overflow
						// int. Example: 2,500,000 of 10,000,000 bytes gives 25.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// One post per buffer read, each carrying its own captured progress value.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					os.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							install(apkFile);
						}
					});
				} catch (Exception e) {
					// Any failure, a bad URL, an HTTP error status or a write error, ends in the
					// same dismissal and toast.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 打开下载好的apk进行安装
	 */
	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
