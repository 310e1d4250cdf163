/*
 * Payment-password change form, with the same flow as the login-password screen. It validates
 * three fields locally and sends resetPayPwd through PoCRequestManager when a network is
 * available. It then handles the reply in onRequestFinished by matching the stored request id.
 * Unlike the login variant, a state of 1 closes the progress dialog and leaves the user on this
 * screen.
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
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;

public class UpdatePayPwdActivity extends Activity implements View.OnClickListener ,PoCRequestManager.OnRequestFinishedListener{
	private Dialog loadProgressBar;
	private EditText tv_super_vip_old_psw,tv_super_vip_new_psw,tv_super_vip_ensure_psw;
	private ImageView img_head_goback;
	private TextView tv_head_complete;
	/**
	 * Request id returned by resetPayPwd. A reply is acted on only when its id equals this value.
	 */
	private int mResetPayPwd;
	private PoCRequestManager mRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pay_pwd);
		initView();
		initListener();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager=PoCRequestManager.from(this);
		img_head_goback=(ImageView)findViewById(R.id.img_head_goback);
		tv_head_complete=(TextView)findViewById(R.id.tv_head_complete);
		tv_super_vip_old_psw=(EditText)findViewById(R.id.tv_super_vip_old_psw);
		tv_super_vip_new_psw=(EditText)findViewById(R.id.tv_super_vip_new_psw);
		tv_super_vip_ensure_psw=(EditText)findViewById(R.id.tv_super_vip_ensure_psw);
		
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
			// Each failed check shows its own toast and returns early. Only input that passes all
			// four checks reaches the network step.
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
			// The network check comes before the dialog, so an offline tap shows a toast and
			// nothing stays on screen.
			int network = NetUtil.getNetworkState(this);
			if (network != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				// User id and token are refreshed from stored user info just before the request
				// uses them.
				UserInfoBean.getUserInfo(this);
				mResetPayPwd=mRequestManager.resetPayPwd(UserInfoBean.id, UserInfoBean.token, oldPsw,newPsw);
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
		// Error replies dismiss the dialog only if it exists and is showing. They then report
		// either the payload's error type, which defaults to -1, or a generic server-error toast
		// when there is no payload.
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
			// Replies for other request ids pass through without touching the dialog.
			if (mResetPayPwd == requestId) { //修改密码回调请求
				loadProgressBar.dismiss();
				// A missing "state" key reads as 0 and so takes the server-message branch.
				int state=payload.getInt("state");
				if(state==1){
					//修改成功时不做处理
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
		// Registered on every resume and removed once in onDestroy, so a reply that arrives while
		// the screen is paused is still handled.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	/**
	 * With a null argument the default waiting text is shown. setCancelable(true) overrides the
	 * false passed to show, so Back can close the dialog.
	 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "",
				(proTitle == null) ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
