/*
 * Shows and edits the signed-in user's profile. The name, phone, birthday and gender come from
 * UserInfoBean, and the head icon is loaded through FinalBitmap. Tapping the head icon opens a
 * bottom popup for taking a photo or picking one from the album. The returned image is rotated by
 * its read degree and handed to UploadFileProductPic, whose result comes back through
 * onResultListener and mHandler and sets logo_id and logo. Saving sends editLogo when a logo_id is
 * held and editName when the name changed, and keeps both request ids so onRequestFinished can
 * tell the replies apart and write accepted values back into UserInfoBean.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.ImageDispose;
import com.obbero.players.util.ImageTools;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.Tools;
import com.obbero.players.util.UploadFileProductPic;

import java.io.File;
import java.util.Date;

/**
 * @ClassName: PersonInfoActivity
 * @Description: 个人信息
 */
public class PersonInfoActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener,
		UploadFileProductPic.OnUploadFileForResultListener {

	private View view;
	private FinalBitmap fbHeadIcon;
	private TextView tv_user_phone, tv_gender;
	private TextView tv_birthday;
	private EditText et_user_name;
	private TextView save;
	/**
	 * Request ids returned by PoCRequestManager for the logo and name edits. onRequestFinished
	 * compares each reply's requestId against both of them.
	 */
	private int mEditLogo, mEditName;
	private Button cancel, take_photo, from_album;
	private PopupWindow pw;
	private PoCRequestManager mRequestManager;
	private UploadFileProductPic uploadFile;
	private ProgressDialog dialog;
	/**
	 * Set only by mHandler from an upload result. A non-null logo_id is what makes the save button
	 * send editLogo, and logo is the server path stored once that edit succeeds.
	 */
	private String logo_id, logo;// 头像id
	private ImageView img_head_goback, head_icon;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches them again to choose how
	 * the returned image is read.
	 */
	private final int PICK_IMAGE = 1;
	private final int CAPTURE_IMAGE = 2;
	private String selectedImagePath = "";

	private Dialog loadProgressBar;
	/**
	 * Set in setImageUri before the camera starts and read back through getImagePath once it
	 * returns.
	 */
	private String pic_path;// 照片存储路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_person_info);
		if (savedInstanceState != null) {
			// The camera may return to a new instance of this screen.
			pic_path = savedInstanceState.getString("pic_path");
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same "pic_path" key.
		outState.putString("pic_path", pic_path);
	}

	private void initView() {
		fbHeadIcon = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		uploadFile = new UploadFileProductPic();

		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		head_icon = (ImageView) findViewById(R.id.head_icon);
		save = (TextView) findViewById(R.id.textView1);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_gender = (TextView) findViewById(R.id.tv_gender);

		// The popup content is inflated without a parent, so its buttons are found on this view
		// rather than through the activity's findViewById.
		view = LayoutInflater.from(this).inflate(R.layout.change_img, null);
		take_photo = (Button) view.findViewById(R.id.take_photo);
		from_album = (Button) view.findViewById(R.id.from_album);
		cancel = (Button) view.findViewById(R.id.cancel);

		// 将view添加到pw中
		pw = new PopupWindow(view);
		// 设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 在view以外监听touch事件
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// 在动画文件中设置弹出和出去的效果
		pw.setAnimationStyle(R.style.PopupAnimation);

		// setViewData runs only after every view field has been looked up, and listeners are
		// attached last.
		setViewData();
		addListener();
	}

	/**
	 * 设置控件显示信息
	 */
	private void setViewData() {
		// Reloads the stored profile into UserInfoBean's static fields, which the lines below read
		// directly.
		UserInfoBean.getUserInfo(this);

		et_user_name.setText(UserInfoBean.user_name);
		setFreesText(et_user_name);
		tv_user_phone.setText(UserInfoBean.phone);
		setFreesText(tv_user_phone);
		tv_birthday.setText(UserInfoBean.birthday);
		setFreesText(tv_birthday);

		// equals is called on gender itself, so UserInfoBean.gender must be non-null at this
		// point.
		if (UserInfoBean.gender.equals("1")) {// 1为男，其余显示女
			tv_gender.setText("男");
		} else {
			tv_gender.setText("女");
		}
		setFreesText(tv_gender);

		// With no stored logo, head_icon is left unchanged.
		if (!StringUtil.isEmpty(UserInfoBean.logo)) {
			fbHeadIcon.display(head_icon, UserInfoBean.logo);
		}
	}

	/**
	 * Moves the cursor to the end of the view's text when that text is Spannable, as an EditText's
	 * is. For a TextView whose text is not Spannable, nothing happens.
	 */
	private void setFreesText(TextView editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		head_icon.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		from_album.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:// 返回键
			finish();
			break;
		case R.id.textView1:// 保存个人信息
			// Both edits are sent only when a network is available. Otherwise only the network
			// toast is shown.
			if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
				if (logo_id != null) {
					// Refreshes id and token before the request, because UserInfoBean holds them
					// as static fields that getUserInfo fills.
					UserInfoBean.getUserInfo(this);
					mEditLogo = mRequestManager.editLogo(UserInfoBean.id,
							UserInfoBean.token, logo_id);
				}
				String name = et_user_name.getText().toString();
				// An empty name blocks only the name edit, since a pending logo edit was already
				// sent above. An unchanged name sends nothing.
				if (StringUtil.isEmpty(name)) {
					Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
				} else if (!name.equals(UserInfoBean.user_name)) {
					UserInfoBean.getUserInfo(this);
					mEditName = mRequestManager.editName(UserInfoBean.id,
							UserInfoBean.token, name);
				}
				// Shown only when a request went out, since only a reply dismisses it.
				if (logo_id != null || !StringUtil.isEmpty(name) && !name.equals(UserInfoBean.user_name)) {
					showLoadProgressBar(null);
				}
			} else {
				NetUtil.setNetworkToast(this);
			}

			break;
		case R.id.head_icon:// 选择图片
			// Width and height are set before each show, so the popup spans the full width and is
			// anchored at the bottom of the screen.
			pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.take_photo:// 拍照
			// setImageUri also records pic_path, which onActivityResult reads after the camera
			// returns, so it has to run before the camera starts.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
			startActivityForResult(intent, CAPTURE_IMAGE);
			pw.dismiss();
			break;
		case R.id.from_album:// 从相册中选
			Intent intent2 = new Intent();
			intent2.setType("image/*");// 选择图片
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent2, PICK_IMAGE);
			pw.dismiss();
			break;
		case R.id.cancel:// 取消
			pw.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: setImageUri
	 * @Description: 设置保存图片路径
	 * @return Uri
	 */
	public Uri setImageUri() {
		// 保存图片路径
		File file = new File(Tools.genMuLu(this) + "/DCIM/", "image"
				+ new Date().getTime() + ".png");
		// The file name carries the current time in milliseconds, as in image<millis>.png under
		// the DCIM folder of Tools.genMuLu's directory, so each capture gets a new file.
		Uri imgUri = Uri.fromFile(file);
		pic_path = file.getAbsolutePath();
		return imgUri;
	}

	/**
	 *
	 * @Title: getImagePath
	 * @Description: 传递保存图片路径
	 * @return String
	 */
	public String getImagePath() {
		return pic_path;
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// An ERROR_CODE reply closes the wait dialog and reports the payload's error type through
		// NetworkErrorLog, or shows a generic toast when no payload came.
		if (resultCode == WorkerService.ERROR_CODE) {// 网络错误,-1
			if(loadProgressBar != null){
				if(loadProgressBar.isShowing()){
					loadProgressBar.dismiss();
				}
			}
			if (payload != null) {// 获取网络错误信息
				int errorType = payload.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(PersonInfoActivity.this,
						errorType);
			} else {
				Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
			}
		} else {
			if(loadProgressBar != null){
				if(loadProgressBar.isShowing()){
					loadProgressBar.dismiss();
				}
			}
			int state;
			// Both checks run for every reply, so each matching id is handled on its own. Every
			// reply closes the wait dialog, even while the other request is still pending.
			if (mEditLogo == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// The uploaded logo path is saved only after the server accepts editLogo.
					// State 0 shows the server message, and any other state shows a generic toast.
					UserInfoBean.saveLogo(this, logo);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
			if (mEditName == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// The stored name is read from the field as it is now, not as it was when the
					// request went out.
					UserInfoBean.saveUserName(this, et_user_name.getText()
							.toString());
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is registered in onResume and removed in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	/**
	 * 显示加载进度条
	 */
	private void showLoadProgressBar(String proTitle) {
		// The last argument to show makes the dialog not cancelable at first. The lines below then
		// let the back key cancel it, while outside touches still do nothing.
		loadProgressBar = ProgressDialog.show(this, "",
				(proTitle == null) ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);// 点击外部不能取消
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onResultListener(boolean isUploadSuccess, int code,
			String logoId, String message, String logo) {
		// Packs the result into a Bundle and posts it to mHandler, so the views change on the
		// handler's thread. isUploadSuccess is not passed on, and only code decides the outcome.
		Message msg = new Message();
		msg.what = 2;
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putString("logo_id", logoId);
		data.putString("message", message);
		data.putString("logo", logo);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Created together with the activity, so it is bound to that thread's looper and its messages
	 * run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the upload dialog opened in onActivityResult before the result is read.
			dialog.dismiss();
			Bundle data = msg.getData();
			if (data != null) {
				int code = data.getInt("code");
				String message = data.getString("message");
				// Each result overwrites logo_id and logo, whatever its code, and the next save
				// uses these values.
				logo_id = data.getString("logo_id");
				logo = data.getString("logo");// 服务器返回的图片路径

				if (code == 1) {// 服务器返回保存完成
					fbHeadIcon.display(head_icon, logo);
					// The listener is detached after a success. onActivityResult sets it again
					// before the next upload.
					uploadFile.removeListener();
				} else if (code == 0) {// 图片保存失败
					Toast.makeText(PersonInfoActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonInfoActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			Bitmap bt = null;
			if (requestCode == PICK_IMAGE) {
				// The album returns a content Uri. decodeUri reads the bitmap from it, and its
				// getPath() is what the degree check below reads.
				bt = uploadFile.decodeUri(this, data.getData());// 从图库中得到图片
				if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
					int degree = ImageDispose
							.readPictureDegree(data.getData().getPath());
					// The degree read from the picture is applied to the bitmap before it is
					// uploaded.
					bt = ImageDispose.rotaingImageView(degree, bt);
					// An outside touch can close this dialog, and mHandler dismisses it when the
					// result comes back.
					dialog = ProgressDialog.show(this, "", "正在上传", false, false);
					dialog.setCanceledOnTouchOutside(true);
					uploadFile.setListener(this);
					uploadFile.uploadImg(this, bt);
				} else {
					NetUtil.setNetworkToast(this);
				}
			} else if (requestCode == CAPTURE_IMAGE) {
				// The camera wrote to the file named in setImageUri, so the image is decoded from
				// pic_path rather than from data.
				selectedImagePath = getImagePath();
				bt = ImageTools.decodeFile(selectedImagePath);// 得到保存前的原图片
				if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
					int degree = ImageDispose
							.readPictureDegree(selectedImagePath);
					bt = ImageDispose.rotaingImageView(degree, bt);
					dialog = ProgressDialog.show(this, "", "正在上传", false, false);
					dialog.setCanceledOnTouchOutside(true);
					uploadFile.setListener(this);
					uploadFile.uploadImg(this, bt);
				} else {
					NetUtil.setNetworkToast(this);
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
