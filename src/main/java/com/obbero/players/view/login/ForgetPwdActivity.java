/*
 * Resets a forgotten password with two requests through the shared request manager. The countdown
 * button asks the server to send a code to the entered phone. On success, a 60-second TimeCount
 * disables that button and shows the seconds left. The finish button checks phone, code and new
 * password, then sends the reset. Both replies arrive in onRequestFinished, which tells them apart
 * by the request ids kept from each call; the listener is added in onResume and removed in
 * onDestroy, where a running countdown is also cancelled.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.bean.HeadTypeBean;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.HeadActivity;
import com.obbero.players.view.R;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private EditText et_forget_pwd_phone;
	private EditText et_forget_pwd_code;
	private EditText et_forget_repassword;
	private Button tv_countdown;
	private Button btn_forget_finish;

	/**
	 * Ids returned by the request manager for the reset and code requests; onRequestFinished
	 * matches replies against them. Both stay 0 until their request is sent.
	 */
	private int getPwdRequestId;
	private int getPwdCodeRequestId;
	private PoCRequestManager mRequestManager;
	private Dialog loadProgressBar;
	private ImageView img_head_goback;

	/**
	 * Null until the first code request succeeds, then replaced by a fresh timer on each later
	 * success.
	 */
	private TimeCount countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		new HeadActivity(this, HeadTypeBean.HEAD_TYPE_GOBACK).initTitle("忘记密码", null);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		et_forget_pwd_phone = (EditText) findViewById(R.id.et_forget_pwd_phone);
		et_forget_pwd_code = (EditText) findViewById(R.id.et_forget_pwd_code);
		et_forget_repassword = (EditText) findViewById(R.id.et_forget_repassword);
		tv_countdown = (Button) findViewById(R.id.tv_countdown);
		btn_forget_finish = (Button) findViewById(R.id.btn_forget_finish);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		addListener();
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		btn_forget_finish.setOnClickListener(this);
		tv_countdown.setOnClickListener(this);
	}

	/**
	 * 验证网络操作
	 */
	private void netOperate() {
		// Phone and code are trimmed, so a field holding only spaces counts as empty. The new
		// password is sent as typed, as login sends it. Phone, code and password are checked in
		// that order, and only the first empty one gets a toast.
		String phone = et_forget_pwd_phone.getText().toString().trim();
		String code = et_forget_pwd_code.getText().toString().trim();
		String repassword = et_forget_repassword.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.show(this, "请输入注册手机");
		} else if (StringUtil.isEmpty(code)) {
			ToastUtil.show(this, "请输入验证码");
		} else if (StringUtil.isEmpty(repassword)) {
			ToastUtil.show(this, "请输入密码");
		} else {
			if (NetUtil.getNetworkState(ForgetPwdActivity.this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				getPwdRequestId = mRequestManager.getPwd(phone, repassword, code);
			} else {
				NetUtil.setNetworkToast(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			this.finish();
			break;
		case R.id.tv_countdown:
			// The trimmed phone goes straight to the code request; a refusal comes back as state 0
			// with the server's message.
			String phone = et_forget_pwd_phone.getText().toString().trim();
			if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				getPwdCodeRequestId = mRequestManager.getPwdCode(phone);
			} else {
				NetUtil.setNetworkToast(this);
			}
			break;
		case R.id.btn_forget_finish:
			netOperate();
			break;
		}

	}

	// 显示loadBar
	private void showLoadProgressBar(String proTitle) {
		// Each call builds a new dialog and overwrites the field, so onRequestFinished dismisses
		// the latest one. The back key can cancel it, but touches outside cannot.
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....."
				: proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	// 接收信息
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// -1 marks a failed request: the loading dialog, if one was shown, comes down. The error
		// type comes from the DataDroid error extra and is -1 when that extra is absent. A null
		// payload gets a generic server-error toast.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error",-1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			int state;
			/**
			 * 发送验证码返回
			 */
			if (getPwdCodeRequestId == requestId) {
				// On this path the reply is read as carrying state: 1 means the code was sent, 0
				// means the server refused with a message, and any other value is treated as bad
				// data. Every branch dismisses the dialog opened when the request was sent.
				state = payload.getInt("state");
				if (state == 1) {
					loadProgressBar.dismiss();
					// 60000 ms in total with a 1000 ms tick; a tick with 42300 ms left shows 42,
					// by integer division.
					countdown = new TimeCount(60000, 1000);
					countdown.start();
					ToastUtil.show(this, "验证码已下发");
				} else if (state == 0) {
					loadProgressBar.dismiss();
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					loadProgressBar.dismiss();
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			/**
			 * 修改密码返回
			 */
			if (getPwdRequestId == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					loadProgressBar.dismiss();
					ToastUtil.show(this, "密码修改成功，请重新登录");
					// On success the screen closes and returns to whatever started it, such as the
					// login screen.
					this.finish();
				} else if (state == 0) {
					loadProgressBar.dismiss();
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					loadProgressBar.dismiss();
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Registered on each resume rather than in onCreate, and removed only in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		if (countdown != null) {
			// Stops further ticks so the timer does not touch the button after the screen is gone.
			countdown.cancel();
		}
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_countdown.setText("发送验证码");
			tv_countdown.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays disabled for the whole period.
			tv_countdown.setClickable(false);
			tv_countdown.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
