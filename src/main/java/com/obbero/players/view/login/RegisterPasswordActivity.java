/*
 * Second registration step: collects a code, the password twice and an optional invitation code
 * for the phone passed in the "phone" extra. A 60-second TimeCount starts as soon as the screen
 * opens and keeps the resend control disabled while it runs. Resending asks the server for a new
 * code for the same phone; its reply, matched by request id in onRequestFinished, restarts the
 * countdown on success. Valid input is forwarded as extras to RegisterPerfectInfoActivity, and
 * this screen stays open beneath it.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class RegisterPasswordActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

	private Button btn_register_password_finish;
	private EditText et_register_password;
	private EditText et_register_repassword;
	private EditText et_invitation_code;
	private EditText et_register_password_code;
	private TextView tv_countdown;

	/**
	 * Phone taken from the starting intent, used both for resending the code and as the phone
	 * extra for the next step; null if the extra is absent.
	 */
	private String register_phone;
	private int getRegisterCodeRequestId;
	private PoCRequestManager mRequestManager;
	private Dialog loadProgressBar;

	/**
	 * Created in initView and reassigned on each successful resend.
	 */
	private TimeCount countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		Application.getInstance().addActivity(this);
		new HeadActivity(this, HeadTypeBean.HEAD_TYPE_GOBACK).initTitle("注册",
				null);
		initView();
		addListener();
	}

	// 初始化控件
	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		btn_register_password_finish = (Button) findViewById(R.id.btn_register_password_finish);
		register_phone = getIntent().getStringExtra("phone");
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		et_register_password_code = (EditText) findViewById(R.id.et_register_password_code);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_repassword = (EditText) findViewById(R.id.et_register_repassword);
		et_invitation_code = (EditText) findViewById(R.id.et_invitation_code);
		// Starts the cooldown on arrival, with 60000 ms in total and 1000 ms ticks.
		countdown = new TimeCount(60000, 1000);
		countdown.start();
	}

	// 添加监听
	private void addListener() {
		btn_register_password_finish.setOnClickListener(this);
		tv_countdown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_register_password_finish) {
			String phone = register_phone;
			// None of these fields is trimmed, so spaces count as input and take part in the match
			// check.
			String code = et_register_password_code.getText().toString();
			String pwd = et_register_password.getText().toString();
			String repassword = et_register_repassword.getText().toString();
			// The invitation code is not checked and may be passed on empty.
			String invite_code = et_invitation_code.getText().toString();
			if (StringUtil.isEmpty(code)) {
				ToastUtil.show(this, "请输入验证码");
			} else if (StringUtil.isEmpty(pwd)) {
				ToastUtil.show(this, "请输入密码");
			} else if (StringUtil.isEmpty(repassword)) {
				ToastUtil.show(this, "请输入确认密码");
			} else if (!pwd.equals(repassword)) {
				ToastUtil.show(this, "两次密码输入不一致");
			} else {
				// The code and password are only forwarded; this screen sends no registration
				// request itself.
				Intent registerInfoIntent = new Intent(this,
						RegisterPerfectInfoActivity.class);
				registerInfoIntent.putExtra("phone", phone);
				registerInfoIntent.putExtra("code", code);
				registerInfoIntent.putExtra("pwd", pwd);
				registerInfoIntent.putExtra("invite_code", invite_code);
				startActivity(registerInfoIntent);
			}
		}
		// A separate if: the ids differ, so one click matches at most one branch.
		if (v.getId() == R.id.tv_countdown) {
			if (NetUtil.getNetworkState(RegisterPasswordActivity.this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				// Uses the phone from the intent, not any field on this screen.
				getRegisterCodeRequestId = mRequestManager
						.getRegisterCode(register_phone);
			} else {
				NetUtil.setNetworkToast(this);
			}
		}
	}

	// 显示loadBar
	private void showLoadProgressBar(String proTitle) {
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
		// type defaults to -1 when the extra is missing, and a null payload shows a server-error
		// toast.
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
			/**
			 * 发送验证码返回
			 */
			if (getRegisterCodeRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this, "验证码已下发");
					// Replaces the old timer with a fresh 60-second one.
					countdown = new TimeCount(60000, 1000);
					countdown.start();
					loadProgressBar.dismiss();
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

	// 开始运行是注册
	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	// 结束时得解除注册
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		// No null check is needed, since initView always creates the timer.
		countdown.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_countdown.setText("重新验证");
			tv_countdown.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_countdown.setClickable(false);
			// For example, 30700 ms left shows 30.
			tv_countdown.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
