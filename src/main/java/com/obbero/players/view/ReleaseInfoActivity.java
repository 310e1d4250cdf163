/*
 * Gets a picture from the camera or the album and uploads the cropped result. takePhoto shows a
 * popup. The camera writes to a fixed file on external storage and returns with code 4, which is
 * turned into a crop request. The album pick asks for a crop directly with code 3. Both paths end
 * at code 3 with a bitmap under "data", which UploadFile sends. onResultListener passes the
 * outcome to mHandler, which closes the upload dialog and reports failure.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.city.Application;
import com.obbero.players.util.UploadFile;

import java.io.File;
import java.io.IOException;

public class ReleaseInfoActivity extends Activity implements
		UploadFile.OnUploadFileForResultListener {

	private Activity imgRoot;
	private int addImgSum;
	/**
	 * Takes the upload result from the upload thread to the main thread: it closes the upload
	 * dialog, and what 0 tells the user that the upload failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				Toast.makeText(ReleaseInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 定义保存图片的路径
	private String saveDir = "";
	private File file;
	private UploadFile uploadFile;
	private ProgressDialog dialog;
	private Button headBtn;
	private PopupWindow pw;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前acticity实例添加到集合中
		Application.getInstance().addActivity(this);
		// The camera's file path survives the activity being recreated while the camera runs.
		if (savedInstanceState != null) {
			saveDir = savedInstanceState.getString("saveDir", "");
		}
		// The uploader and its listener are created once, so every later upload reports back to
		// onResultListener.
		uploadFile = new UploadFile();
		uploadFile.setListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("saveDir", saveDir);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or crop brings nothing to crop or upload.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// Code 3 is where both paths end: the album pick with crop, and the crop started from case
		// 4.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 3:
			if (data != null) {
				// With return-data set, the cropped bitmap arrives as the "data" extra. Without
				// it, nothing is uploaded and no dialog is shown.
				Bitmap photo = data.getParcelableExtra("data");
				if (photo != null) {
					uploadFile.uploadImg(ReleaseInfoActivity.this, photo);
					// The dialog opens after uploadImg is called, and mHandler dismisses it when
					// the result arrives.
					dialog = ProgressDialog.show(ReleaseInfoActivity.this, "",
							"正在上传", false, false);
					dialog.setCanceledOnTouchOutside(true);
				}
			}

			break;
		// 如果是调用相机拍照时
		case 4:
			File f = null;
			// Build.VERSION.SDK is a string. If it does not parse, sdk_int stays 3 and the
			// MediaStore path below is taken whenever data is present.
			int sdk_int = 3;
			try {
				sdk_int = Integer.valueOf(android.os.Build.VERSION.SDK);
			} catch (Exception e) {
			}
			// On API level 4 or lower with data present, the photo path is read from the
			// MediaStore row at data's Uri. Otherwise the file at saveDir, which the camera was
			// told to write, is used.
			if (data != null && sdk_int <= 4) {

				try {
					Uri imagePath = data.getData();
					String[] projection = { MediaStore.Images.Media._ID,
							MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.Media.MIME_TYPE,
							MediaStore.Images.ImageColumns.ORIENTATION };
					Cursor cur = managedQuery(imagePath, projection, null, null,
							null);
					// Only the first row's DATA column, projection[1], is read. If there is no row
					// or the query throws, f stays null.
					if (cur.moveToFirst()) {
						int dataColumn = cur.getColumnIndex(projection[1]);
						String thumbData = cur.getString(dataColumn);
						f = new File(thumbData);
					}
				} catch (Exception e) {
				}
			} else {
				f = new File(saveDir);

			}
			// 剪切头像时要用到的Intent

			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// The crop asks for aspect values 1 and 1.5 and an output of 96 by 126, returned as a
			// bitmap, and comes back under code 3.
			cropIntent.setDataAndType(Uri.fromFile(f), "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1.5);
			cropIntent.putExtra("outputX", 96);
			cropIntent.putExtra("outputY", 126);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, 3);
			break;

		}
	}

	/**
	 * Builds the source popup and shows it over the whole window. Its three buttons start the
	 * camera, start the album pick, or just close it.
	 */
	private void takePhoto() {
		// 将显示图片的自定义的布局显示到窗口上
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.upload_change_img, null, true);
		// 创建PopupWindow对象
		pw = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(view);
		// 设置PopupWindow以外部分的背景颜色 有一种变暗的效果
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pw.setBackgroundDrawable(dw);
		pw.setOutsideTouchable(false);
		pw.setWidth(LayoutParams.FILL_PARENT);
		pw.setHeight(LayoutParams.FILL_PARENT);
		pw.setFocusable(true);
		// 将窗口显示在屏幕上的哪个位置
		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// 在动画文件中设置弹出和出去的效果
		pw.setAnimationStyle(R.style.PopupAnimation);
		pw.update();
		// 拍照
		Button take_photo = (Button) view.findViewById(R.id.take_photo);
		// 从相册中选
		Button from_album = (Button) view.findViewById(R.id.from_album);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设定文件目录
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 调用相机
					// The path is fixed, so each photo replaces the previous one in the llkj
					// folder of external storage.
					saveDir = Environment.getExternalStorageDirectory()
							+ File.separator + "llkj" + File.separator
							+ "cloud-business-exchange-commodity.jpg";
					file = new File(saveDir);
					// 如果文件已经存在，先删除
					file.delete();
					// The old file is deleted so the camera writes a fresh one, in the app's folder
					// made first. If it cannot be created, a toast is shown and the camera is not
					// started.
					file.getParentFile().mkdirs();
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();

							Toast.makeText(ReleaseInfoActivity.this, "",
									Toast.LENGTH_LONG).show();

							return;
						}
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its output to this file and returns with code 4, whose
					// handler reads saveDir again.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 4);
				} else {

					Toast.makeText(ReleaseInfoActivity.this, "sdcard",
							Toast.LENGTH_SHORT).show();

				}
				// The popup closes after either branch, except when file creation fails, because
				// that path returns early.
				pw.dismiss();
			}
		});

		from_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断SDCARD是否存在
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 打开相册
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// 剪切头像时要用到的Intent
					photoPickerIntent.putExtra("crop", "true");
					photoPickerIntent.putExtra("aspectX", 1);
					photoPickerIntent.putExtra("aspectY", 1.5);
					photoPickerIntent.putExtra("outputX", 96);
					photoPickerIntent.putExtra("outputY", 126);
					photoPickerIntent.putExtra("return-data", true);
					// The album request carries the same crop extras as case 4 and returns
					// straight to code 3.
					startActivityForResult(photoPickerIntent, 3);
				} else {

					Toast.makeText(ReleaseInfoActivity.this, "sdcard",
							Toast.LENGTH_SHORT).show();
				}
				pw.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}

	@Override
	public void onResultListener(boolean isUploadSuccess, int state,
			String message, String url) {
		// State 1 sends what 1 with the URL; any other state, and a failed upload, send what 0.
		if (isUploadSuccess) {
			if (state == 1) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = url;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

		} else {
			mHandler.sendEmptyMessage(0);
		}

	}
}
