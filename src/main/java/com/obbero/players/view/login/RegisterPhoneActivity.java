/*
 * First sign-up step: it takes a phone number, asks the server for a registration code and, on
 * success, opens RegisterPasswordActivity with that code and the phone. netOperate trims and
 * checks the input, shows a wait dialog, and saves both the phone and the request id.
 * onRequestFinished uses the id to pick out the reply and the saved phone to fill the next intent.
 * The header's right-hand text closes the screen without sending any request. The result listener
 * is added in onResume and removed in onDestroy.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.bean.HeadTypeBean;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.HeadActivity;
import com.obbero.players.view.R;

/**
 * 注册的手机号
 * */
public class RegisterPhoneActivity extends Activity implements OnClickListener, OnRequestFinishedListener{
	private EditText et_register_phone;//手机
	private Button btn_register_phone;//下一步
	private TextView tv_head_title_finish;//返回登录
	/**
	 * Id of the code request; only a reply with this id is handled as a success, a server message
	 * or a data error.
	 */
	private int getRegisterRequestId;
	private Dialog loadProgressBar;//等待框
	private PoCRequestManager mRequestManager;
	/**
	 * Saved at request time, so the next screen gets the phone that was actually sent even if the
	 * field is edited while waiting.
	 */
	private String registerPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		Application.getInstance().addActivity(this);
		// The header's right-hand text reads login; onClick closes this screen when it is tapped.
		new HeadActivity(this,HeadTypeBean.HEAD_TYPE_FINISH).initTitle("注册", "登录");
		initView();
		addListener();
	}
	
	/**
	 * 实例化控件
	 * */
	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);//请求 
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);//手机
		btn_register_phone = (Button) findViewById(R.id.btn_register_phone);//下一步
		tv_head_title_finish = (TextView) findViewById(R.id.tv_head_title_finish);//返回登录
	}

	/**
	 * 点击控件时间监听事件
	 * */
	private void addListener() {
		btn_register_phone.setOnClickListener(this);//下一步
		tv_head_title_finish.setOnClickListener(this);//返回登录
	}
	
	/**
	 * 等待框
	 * */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....."
                : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        // Lets the back key close the wait dialog even though it was created non-cancelable; taps
        // outside still leave it up.
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
	}
	
	/**
	 * 注册请求验证码
	 * */
	private void netOperate() {
		// Surrounding spaces are trimmed before the check and before the number is sent.
		registerPhone = et_register_phone.getText().toString().trim();
		if(StringUtil.isEmpty(registerPhone)){
			ToastUtil.show(this, "请输入注册手机");
		}else if(NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE){//有网
			showLoadProgressBar(null);
			// The dialog stays up until a result, or a failure, dismisses it.
			getRegisterRequestId = mRequestManager.getRegisterCode(registerPhone);//请求注册码
		}else{
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_register_phone){//注册下一步
			netOperate();
		}else if(v.getId() == R.id.tv_head_title_finish){
			// Only closes this screen; the user returns to whatever activity lies beneath it.
			finish();
		}
		
	}
	
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Any failed request returns here before its id is checked, and takes down the progress
		// dialog, if one was shown.
		if(resultCode == WorkerService.ERROR_CODE){//返回失败
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(RegisterPhoneActivity.this,errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
			return;
		}else if(getRegisterRequestId == requestId){//注册码
			// State 1 is success, 0 carries a server message, and any other value is shown as a
			// data error; every branch closes the dialog.
			int state=payload.getInt("state");
			if(state==1){//成功
				String code = payload.getString("code");
				loadProgressBar.dismiss();
				// The code and phone travel as extras. finish removes this step, so the back key
				// from the password screen does not return here.
				Intent registerPasswordIntent = new Intent(this,RegisterPasswordActivity.class);
				registerPasswordIntent.putExtra("code", code);
				registerPasswordIntent.putExtra("phone", registerPhone);
				startActivity(registerPasswordIntent);
				finish();
			}else if(state==0){
				loadProgressBar.dismiss();
				String message = payload.getString("message");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}else{
				loadProgressBar.dismiss();
				Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
    protected void onResume() {
        // Added here and removed only in onDestroy, so replies are still delivered while the
        // screen is paused.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }
}
