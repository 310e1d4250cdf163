/*
 * Shows the app's about screen by requesting the about data once in onCreate and filling the text,
 * version and logo views from the reply. A request is sent only when a network is present;
 * otherwise a toast is shown. Replies arrive through onRequestFinished, which receives them only
 * while this activity is a listener: onResume adds it and onDestroy removes it. Android runs
 * onCreate before onResume, so the request is sent before the listener is added.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

/**
 * 关于
 */
public class AboutActivity extends Activity implements OnClickListener,
		OnRequestFinishedListener {

	private ImageView img_head_goback;// 后退

	private ImageView iv_about_logo;// logo

	private TextView tv_about_text;// 软件信息

	private TextView tv_about_version;// 版本号

	/**
	 * Id returned by aboutAndroid. onRequestFinished compares it with each incoming requestId, and
	 * replies carrying any other id are ignored.
	 */
	private int getAboutRequestId;

	private PoCRequestManager mRequestManager;

	/**
	 * Image loader that takes the logo URL from the reply and puts it into iv_about_logo.
	 */
	private FinalBitmap fb;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	/** 初始化 */
	private void initView() {
		Application.getInstance().addActivity(this);
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_about_text = (TextView) findViewById(R.id.tv_about_text);
		tv_about_version = (TextView) findViewById(R.id.tv_about_version);
		iv_about_logo = (ImageView) findViewById(R.id.iv_about_logo);
		// netOperate uses mRequestManager, so it must run after the manager is obtained above.
		netOperate();
		addListener();
	}
	
	/** 监听事件 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
	}

	/** 请求网络 */
	private void netOperate() {
		// With no network only a toast is shown, no request is made, and the views keep their
		// layout defaults.
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// Sends the static user id and token held in UserInfoBean; the returned id is kept for
			// matching replies.
			getAboutRequestId = mRequestManager.aboutAndroid(
					UserInfoBean.id, UserInfoBean.token);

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

		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A resultCode of -1 marks a failed request; only the about request's failure is shown.
		// The error code falls back to -1 when the payload has no error extra.
		if (resultCode == WorkerService.ERROR_CODE && getAboutRequestId == requestId) {
			// A failure with a payload hands its error code to NetworkErrorLog, which decides what
			// to show; a failure without a payload gets a generic server-error toast.
			if (null != payload) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(AboutActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// State 1 fills the views, state 0 shows the server's message and any other state
			// shows a data-error toast. Example: state 1 with version "2.0" sets the version text
			// to "版本号 V2.0".
			if (getAboutRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					String logo = payload.getString("logo");
					String version = payload.getString("version");
					String content = payload.getString("content");
					tv_about_text.setText(content);
					tv_about_version.setText("版本号 V" + version);
					fb.display(iv_about_logo, logo);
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
		// Adding the listener here lets replies reach onRequestFinished. It is removed only in
		// onDestroy, so replies still arrive while the activity is paused.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

}
