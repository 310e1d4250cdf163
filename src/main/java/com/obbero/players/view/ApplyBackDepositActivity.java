/*
 * Lets the user submit a written reason for a deposit refund and reports the outcome by toast.
 * Tapping the header's submit text calls netOperate. It checks the network, rejects an empty
 * reason, shows a wait dialog and sends applyBackDeposit. onRequestFinished closes the dialog and
 * shows success, the server's message or a data-error notice. A header icon calls
 * StringUtil.startKeFuChat. onResume adds the request listener and onDestroy removes it.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;

/** 申请退保 */
public class ApplyBackDepositActivity extends Activity implements
		OnClickListener, OnRequestFinishedListener {

	private ImageView img_head_goback;// 后退

	/**
	 * Icon whose click calls StringUtil.startKeFuChat.
	 */
	private ImageView iv_xwj_online;

	private TextView tv_head_submit;

	private PoCRequestManager mRequestManager;

	private EditText et_apply_txt;// 申请理由

	private Dialog loadProgressBar;

	/**
	 * Id of the last submitted request. Each submit replaces it, so only the latest reply is
	 * reported.
	 */
	private int mApply;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_apply);
		initView();
		// Listeners are attached after initView because they use the views it looks up.
		initListener();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_head_submit = (TextView) findViewById(R.id.tv_head_submit);
		et_apply_txt = (EditText) findViewById(R.id.et_apply_txt);
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);
	}

	private void initListener() {
		img_head_goback.setOnClickListener(this);
		tv_head_submit.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
	}

	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// User info is loaded before the reason is read, even when the reason turns out empty.
			UserInfoBean.getUserInfo(this);
			String apply = et_apply_txt.getText().toString();
			// What counts as empty is decided by StringUtil.isEmpty. An empty reason gets a toast,
			// and no dialog or request follows.
			if (StringUtil.isEmpty(apply)) {
				Toast.makeText(this, "申请理由不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is opened before the request is sent, so it is already showing when
				// the reply comes back.
				showLoadProgressBar(null);
				mApply = mRequestManager.applyBackDeposit(
						UserInfoBean.id, UserInfoBean.token, apply);
			}

		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.tv_head_submit:
			// Each tap sends a new request and replaces mApply, so an earlier pending reply is no
			// longer matched.
			netOperate();
			break;
		case R.id.iv_xwj_online:
			StringUtil.startKeFuChat(this);
			break;
		default:
			break;
		}
	}

	/** 显示进度条 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);// 设置不可点击进度条边框
		loadProgressBar.setCancelable(true); // 设置可取消
		loadProgressBar.show();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			if (null != payload) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(ApplyBackDepositActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			// On failure the dialog is dismissed whatever the request id, once a submit has opened
			// it. On success it is dismissed only when the id matches.
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
		} else {
			if (mApply == requestId) {
				int state = payload.getInt("state");

				if (state == 1) {
					// On success the screen only shows a toast and stays open with the entered
					// text.
					Toast.makeText(this, "申请成功", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
				// Reached for every state, but only when the id matches.
				loadProgressBar.dismiss();
			}
		}

	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
