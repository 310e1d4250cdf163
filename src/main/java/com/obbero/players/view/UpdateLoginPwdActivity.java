/*
 * Login-password change form. On confirm it checks the three fields locally. If a network is
 * available, it sends a resetLoginPwd request through PoCRequestManager and keeps the returned
 * request id. The reply arrives later in onRequestFinished, which matches that id and branches on
 * the payload's "state". On success it sends the user back to the login screen. The result
 * listener is added in onResume and removed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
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
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.login.LoginActivity;

public class UpdateLoginPwdActivity extends Activity implements View.OnClickListener ,PoCRequestManager.OnRequestFinishedListener {
	private Dialog loadProgressBar;
	private EditText tv_super_vip_old_psw,tv_super_vip_new_psw,tv_super_vip_ensure_psw;
	private ImageView img_head_goback;
	private TextView tv_head_complete;
	private PoCRequestManager mRequestManager;
	/**
	 * Id of the pending password request. onRequestFinished compares incoming ids against it.
	 */
	private int mResetLoginPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_login_pwd);
		initView();
		initListener();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager=PoCRequestManager.from(this);
		img_head_goback=(ImageView)findViewById(R.id.img_head_goback);
		tv_head_complete=(TextView)findViewById(R.id.tv_head_complete);
		tv_super_vip_old_psw=(EditText)findViewById(R.id.tv_super_vip_old_psw);
		setFreesText(tv_super_vip_old_psw);
		tv_super_vip_new_psw=(EditText)findViewById(R.id.tv_super_vip_new_psw);
		setFreesText(tv_super_vip_new_psw);
		tv_super_vip_ensure_psw=(EditText)findViewById(R.id.tv_super_vip_ensure_psw);
		setFreesText(tv_super_vip_ensure_psw);
	}
	
	
	/**
	 * If the hint is a Spannable, the selection is placed at the end of the hint text. A plain
	 * String hint is left as it is.
	 */
	private void setFreesText(TextView editText) {
		   CharSequence text = editText.getHint();
		    if (text instanceof Spannable) {
		      Spannable spanText = (Spannable) text;
		      Selection.setSelection(spanText, text.length());
		    } 
	}

	private void initListener() {
		img_head_goback.setOnClickListener(this);
		tv_head_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.tv_head_complete://点击确认
			String oldPsw=tv_super_vip_old_psw.getText().toString();
			// The checks run in order: old password, new password, confirmation, then match. The
			// first failure shows a toast and returns, so no request is sent. For example, new
			// "abc" with confirm "abd" passes the empty checks but fails equals.
			if(StringUtil.isEmpty(oldPsw)){
				ToastUtil.show(this, "请输入原密码");
				return;
			}
			String newPsw=tv_super_vip_new_psw.getText().toString();
			if(StringUtil.isEmpty(newPsw)){
				ToastUtil.show(this, "请输入新密码");
				return;
			}
			String ensurePsw=tv_super_vip_ensure_psw.getText().toString();
			if(StringUtil.isEmpty(ensurePsw)){
				ToastUtil.show(this, "请输入确认密码");
				return;
			}
			if(!newPsw.equals(ensurePsw)){
				ToastUtil.show(this, "新密码和确认密码不一致");
				return;
			}
			// Without a network only a toast appears. No dialog is shown and no request is sent.
			int network = NetUtil.getNetworkState(this);
			if (network != NetUtil.NETWORK_NONE) {
				// The progress dialog is created before the request, so the callback finds it
				// ready to dismiss.
				showLoadProgressBar(null);
				// Id and token are reloaded from stored user info right before sending, so the
				// current session is used.
				UserInfoBean.getUserInfo(this);
				mResetLoginPwd=mRequestManager.resetLoginPwd(UserInfoBean.id, UserInfoBean.token, oldPsw,newPsw);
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
		// On errors the dialog is dismissed only if it exists and is showing. The error type read
		// from the payload defaults to -1 when the key is absent.
		if (resultCode == WorkerService.ERROR_CODE) { //报错	
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
					NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {//得到请求
			// Successful replies to other request ids are ignored, and the dialog stays up for
			// them.
			if (mResetLoginPwd == requestId) { //修改密码回调请求
				loadProgressBar.dismiss();
				// Bundle.getInt returns 0 for a missing key, so a payload without "state" takes
				// the message branch.
				int state=payload.getInt("state");
				if(state==1){
					Toast.makeText(this, "修改成功!", Toast.LENGTH_SHORT).show();
					// On success the login screen is started, exitActivity is called on the shared
					// Application, and this screen is finished.
					Intent intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					Application.getInstance().exitActivity();
					finish();
				}else if(state==0){
					String message=payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}			
		}

	}
	
	@Override
	protected void onResume() {
		// The listener is added on each resume but removed only in onDestroy, so replies can still
		// be delivered while the screen is paused.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	/**
	 * A null title falls back to the default waiting text. The dialog is created non-cancelable,
	 * but the next line makes it cancelable, so Back can close it while outside touches cannot.
	 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "",
				(proTitle == null) ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
