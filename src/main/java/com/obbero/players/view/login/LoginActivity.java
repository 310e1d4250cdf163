/*
 * Logs a user in and routes to registration or password recovery. initView fills the account field
 * from the login_sp preferences. The finish button validates the fields and sends a login request
 * through the shared request manager, keeping its id. onRequestFinished matches that id; on
 * success it stores the returned profile through UserInfoBean, opens the home page and closes this
 * screen. The back key asks for confirmation before closing.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.bean.HeadTypeBean;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.HeadActivity;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;

public class LoginActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private Button btn_login_finish;
	private EditText et_login_username;
	private EditText et_login_password;
	private TextView tv_head_title_finish;
	private TextView tv_login_forget_pwd;

	/**
	 * Id of the latest login request; replies carrying any other id are ignored.
	 */
	private int getLoginRequestId;
	private PoCRequestManager mRequestManager;
	private Dialog loadProgressBar;
	/**
	 * Only read here, in initView, for the saved phone.
	 */
	private SharedPreferences sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Application.getInstance().addActivity(this);
		new HeadActivity(this, HeadTypeBean.HEAD_TYPE_REGISTER).initTitle("登录", "注册");
		initView();
		addListener();
	}

	// 网络操作
	private void netOperate() {
		// The account is trimmed, so spaces alone count as empty. The password is sent as typed,
		// as registration keeps it. The account is checked before the password, and the first
		// empty field stops the login with a toast.
		String userName = et_login_username.getText().toString().trim();
		String passWord = et_login_password.getText().toString();
		if (StringUtil.isEmpty(userName)) {
			ToastUtil.show(this, "请输入登录账号");
		} else if (StringUtil.isEmpty(passWord)) {
			ToastUtil.show(this, "请输入登录密码");
		} else {
			if (NetUtil.getNetworkState(LoginActivity.this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				getLoginRequestId = mRequestManager.login(userName, passWord);
			} else {
				NetUtil.setNetworkToast(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login_finish) {
			netOperate();
		} else if (v.getId() == R.id.tv_head_title_finish) {
			// The tv_head_title_finish view opens the phone step of registration, and this screen
			// stays underneath it.
			Intent registerIntent = new Intent(this,
					RegisterPhoneActivity.class);
			startActivity(registerIntent);
		} else if (v.getId() == R.id.tv_login_forget_pwd) {
			Intent forgetPwdIntent = new Intent(this,
					ForgetPwdActivity.class);
			// Opens password recovery, which finishes itself after a successful reset and lands
			// back here.
			startActivity(forgetPwdIntent);
		}

	}

	// 添加监听
	private void addListener() {
		tv_login_forget_pwd.setOnClickListener(this);
		btn_login_finish.setOnClickListener(this);
		tv_head_title_finish.setOnClickListener(this);
	}

	// 初始化控件
	private void initView() {
		sp = getSharedPreferences("login_sp", MODE_PRIVATE);
		// The empty default leaves the account field blank when no phone has been saved.
		String phone = sp.getString("phone", "");
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_username.setText(phone);
		mRequestManager = PoCRequestManager.from(this);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		tv_login_forget_pwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		tv_head_title_finish = (TextView) findViewById(R.id.tv_head_title_finish);
		btn_login_finish = (Button) findViewById(R.id.btn_login_finish);
	}

	// 显示loadBar
	private void showLoadProgressBar(String proTitle) {
		// A new dialog replaces the field on each call; back can cancel it, but touches outside
		// cannot.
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
		// type is read from the DataDroid error extra and defaults to -1. A null payload shows a
		// generic server error.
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
			 * 登录返回
			 */
			if (getLoginRequestId == requestId) {
				// State 1 is success, 0 is a refusal with the server's message, and any other
				// value is shown as a data error. The dialog opened in netOperate is dismissed on
				// every branch.
				int state = payload.getInt("state");
				if (state == 1) {
					String id = payload.getString("id");
					String phone = payload.getString("phone");
					String user_name = payload.getString("user_name");
					String invite_code = payload.getString("invite_code");
					String birthday = payload.getString("birthday");
					String gender = payload.getString("gender");
					String token = payload.getString("token");
					String logo = payload.getString("logo");
					String is_deposit = payload.getString("is_deposit");
					String moon_class_id = payload.getString("moon_class_id");
					// moon_class_id is passed before is_deposit here, the reverse of the order
					// they are read above, so any change on either side must keep the positions
					// aligned.
					UserInfoBean.saveUserinfo(this, id, phone, user_name,
							invite_code, birthday, gender, token, logo,moon_class_id,
							is_deposit);
					// Reloads the stored user info right after saving it, before the home page
					// opens.
					UserInfoBean.getUserInfo(this);// 获得用户信息
					loadProgressBar.dismiss();
					Intent homePageIntent = new Intent(this,
							HomePageActivity.class);
					startActivity(homePageIntent);
					// Finishing removes the login screen, so back from the home page does not
					// return to it.
					finish();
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
		// Added on each resume and removed only in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	// 结束时得解除注册
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	/**
	 * 返回键确认退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity is not closed directly. Only the
		// dialog's "是" button finishes it, and "否" just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog.Builder Desbuilder = new AlertDialog.Builder(
					LoginActivity.this);
			Desbuilder.setTitle("退出").setMessage("是否退出?")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							finish();
						}
					}).show();
		
			return true;
		} else {
			// Every other key keeps the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

}
