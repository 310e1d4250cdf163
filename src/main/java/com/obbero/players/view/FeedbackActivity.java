/*
 * Collects free-text feedback and sends it, with the stored user id and token, through the shared
 * request manager, then reports the outcome. A tap on send checks connectivity, shows a blocking
 * progress dialog and records the request id. The answer arrives later in onRequestFinished, which
 * closes the dialog and either finishes the screen on success or shows the server's message. The
 * listener is added in onResume and removed only in onDestroy, so results can still arrive while
 * the screen is paused.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

public class FeedbackActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private TextView tv_head_send;
	private EditText et_feedback_txt;
	private PoCRequestManager mRequestManager;
	/**
	 * Id returned by feedBack. It picks this screen's answer out of the results the shared manager
	 * hands to every listener.
	 */
	private int mFeedBack;
	/**
	 * Created fresh on each send, and null until send is first pressed.
	 */
	private Dialog loadProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		initListener();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_head_send = (TextView) findViewById(R.id.tv_head_send);
		et_feedback_txt = (EditText) findViewById(R.id.et_feedback_txt);

	}

	private void initListener() {
		img_head_goback.setOnClickListener(this);
		tv_head_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.tv_head_send:
			// When offline, no dialog is shown and no request is sent; only the network toast
			// appears.
			if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				// Runs before the static id and token are read on the next line.
				UserInfoBean.getUserInfo(this);
				// Sends whatever the editor holds at tap time. The text is not checked, so empty
				// text is sent too.
				mFeedBack = mRequestManager.feedBack(UserInfoBean.id, UserInfoBean.token, et_feedback_txt
						.getText().toString());
			} else {
				NetUtil.setNetworkToast(this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// The dialog exists only once send was pressed.
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				// The default of -1 is used when the payload lacks the error extra.
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Successful results carrying any other request id are ignored here.
			if (mFeedBack == requestId) {
				loadProgressBar.dismiss();
				// A state of 1 means success and closes the screen, 0 means the payload carries a
				// server message, and any other value gets a fixed data-error toast.
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this, "您反馈成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Added again on every resume, while the matching remove happens only in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	private void showLoadProgressBar(String proTitle) {
		// The dialog is created non-cancelable and then made cancelable below. Back can close it,
		// but touches outside still do nothing.
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
