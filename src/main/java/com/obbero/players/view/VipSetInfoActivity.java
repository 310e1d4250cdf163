/*
 * Shows a settings screen whose rows open the privacy, about and feedback screens, and whose
 * version row asks the server whether a newer build exists. A click on the version row goes
 * through netOperate, which sends the request through the shared PoCRequestManager, keeps its id
 * and shows a progress dialog. The reply comes back through onRequestFinished, which closes the
 * dialog and then starts MyAutoUpdate, shows a message, or reveals a text view. The activity hears
 * replies only after onResume registers it as a listener, and stops hearing them once onDestroy
 * unregisters it.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.MyAutoUpdate;
import com.obbero.players.util.NetUtil;

/**
 * 会员设置page
 */
public class VipSetInfoActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	private ImageView img_head_goback;
	private RelativeLayout layout_pricacy_setinfo;
	private RelativeLayout layout_setinfo_about;
	private RelativeLayout layout_setinfo_version;
	private RelativeLayout layout_setinfo_feedback;
	private PoCRequestManager mRequestManager;
	/**
	 * Id returned by androidVersion; onRequestFinished compares each reply's id with it to pick
	 * out the version answer. Stays 0 until the first check.
	 */
	private int getVersionRequestId;
	/**
	 * Null until the first version check, which is why the error branch of onRequestFinished tests
	 * for null before dismissing.
	 */
	private Dialog loadProgressBar;
	private TextView tv_super_vip_version_context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.activity_vip_setinfo);

		initView();

	}

	/**
	 * 初始化（返回，图片，底部的初始）
	 */
	private void initView() {
		// Hands this activity to the Application singleton through addActivity before any views
		// are looked up.
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);

		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);

		layout_pricacy_setinfo = (RelativeLayout) findViewById(R.id.layout_pricacy_setinfo);

		layout_setinfo_about = (RelativeLayout) findViewById(R.id.layout_setinfo_about);
		layout_setinfo_version = (RelativeLayout) findViewById(R.id.layout_setinfo_version);
		layout_setinfo_feedback=(RelativeLayout) findViewById(R.id.layout_setinfo_feedback);
		tv_super_vip_version_context=(TextView) findViewById(R.id.tv_super_vip_version_context);

		addListener();
	}

	/**
	 * 版本更新接口检测
	 */
	private void netOperate() {
		// Without a network only a toast is shown; no request is sent and no dialog appears.
		if (NetUtil.getNetworkState(VipSetInfoActivity.this) != NetUtil.NETWORK_NONE) {
			try {
				// getVersionName runs before the request is built, so if the package lookup
				// throws, the catch below skips both the request and the dialog.
				getVersionRequestId = mRequestManager.androidVersion(
						UserInfoBean.id, UserInfoBean.token, getVersionName());
				// The dialog is shown only after the request id has been stored.
				showLoadProgressBar(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			NetUtil.setNetworkToast(VipSetInfoActivity.this);
		}
	}

	/**
	 * 按钮点击事件
	 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		layout_pricacy_setinfo.setOnClickListener(this);
		layout_setinfo_about.setOnClickListener(this);
		layout_setinfo_feedback.setOnClickListener(this);
		layout_setinfo_version.setOnClickListener(this);
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * ProgressDialog.show already displays the dialog, and a null title falls back to the default
	 * wait text. Touches outside do not close it, but the back key can, because it is cancelable.
	 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(VipSetInfoActivity.this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.layout_pricacy_setinfo:
			intent = new Intent(VipSetInfoActivity.this,
					PrivacySetInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setinfo_about:
			intent = new Intent(VipSetInfoActivity.this,
					AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setinfo_feedback:
			intent = new Intent(VipSetInfoActivity.this,
			FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_setinfo_version:
			netOperate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// This error branch is taken for any failed request, not just the version check. The code
		// is read from the datadroid error extra, and is -1 when that extra is absent.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int error = payload.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						VipSetInfoActivity.this, error);

			} else {
				Toast.makeText(VipSetInfoActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (getVersionRequestId == requestId) {
			// Reply states: 1 carries an apk address, 0 carries a message to toast, 2 reveals
			// tv_super_vip_version_context, and any other value is treated as bad data.
			int state = payload.getInt("state");
			if (state == 1) {
				final String apk = payload.getString("apk");
				// Only an address ending in ".apk" is handed to MyAutoUpdate; "build.apk" starts
				// the update check, while any other ending shows the data error toast.
				boolean boolApk = apk.endsWith(".apk");
				loadProgressBar.dismiss();
				if (boolApk) {
					MyAutoUpdate autoUpdate = new MyAutoUpdate(
							VipSetInfoActivity.this, apk);
					autoUpdate.check();
				} else {
					Toast.makeText(VipSetInfoActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}} else if (state == 0) { 
					loadProgressBar.dismiss();
					String message = payload.getString("message");
					Toast.makeText(VipSetInfoActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else if (state == 2) {
					loadProgressBar.dismiss();
					tv_super_vip_version_context.setVisibility(View.VISIBLE);
				} else {
					loadProgressBar.dismiss();
					Toast.makeText(VipSetInfoActivity.this,
							"数据出错!",
							Toast.LENGTH_SHORT).show();

			}
		} 
	}
	
	/**
	 * Registers for request results here and unregisters only in onDestroy, so replies that arrive
	 * while the activity is paused still reach onRequestFinished.
	 */
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
	
		super.onResume();
	}
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

}
