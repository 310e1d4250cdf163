/*
 * Shows how many weeks remain in the user's love fund. onCreate binds the views, then addListener
 * loads user info and sends the loveMoney request when the network is up, with a progress dialog
 * open. onRequestFinished checks that the reply's id matches the sent request and writes the week
 * count or shows a message.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

public class LoveMoneyActivity extends Activity implements View.OnClickListener,PoCRequestManager.OnRequestFinishedListener{
	
	private ImageView img_head_goback;
	/**
	 * 订单的按钮
	 */
	private TextView tv_super_vip_myorder;
	private Dialog loadProgressBar;
	/**
	 * 爱心基金
	 */
	private TextView tv_weeks;
	/**
	 * 剩余爱心基金请求
	 */
	private int mLoveMoney;
	private PoCRequestManager mRequestManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_money);
		initView();
		addListener();
	}
	/**
	 * Registers the activity with Application and binds the views that the reply handler writes
	 * to.
	 */
	private void initView(){
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(LoveMoneyActivity.this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_super_vip_myorder = (TextView) findViewById(R.id.tv_super_vip_myorder);
		tv_weeks = (TextView) findViewById(R.id.tv_weeks);
	}
	private void addListener(){
		img_head_goback.setOnClickListener(this);
		// The request goes out from onCreate; with no network only a toast is shown.
		final int netWorkState = NetUtil.getNetworkState(this);
		if(netWorkState != NetUtil.NETWORK_NONE){
			showLoadProgressBar(null);
			// Called before UserInfoBean.id and token are read for the request.
			UserInfoBean.getUserInfo(this);
			mLoveMoney = mRequestManager.loveMoney(UserInfoBean.id, UserInfoBean.token);
		}else{
			NetUtil.setNetworkToast(LoveMoneyActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		}
	}
	/**
	 * 数据接口的回调onRequestFinished
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// The dialog closes before the error is reported, whether or not a payload came back.
			loadProgressBar.dismiss();
			if (payload != null) {
				final int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
			}
		}else {
			loadProgressBar.dismiss();
			if(mLoveMoney == requestId){
				final int state = payload.getInt("state");
				// State 1 shows the weeks value with a 周 suffix; for example "3" becomes "3周".
				if (state == 1) {
					// A reply without "weeks" leaves the existing text unchanged.
					if(payload.containsKey("weeks")){
						tv_weeks.setText(payload.getString("weeks", "")+"周");
					}
				}else if(state == 0){
					final String message = payload.getString("message");
					Toast.makeText(LoveMoneyActivity.this, message, Toast.LENGTH_SHORT).show();
				}else if(state == 2){
					// State 2 is treated as no fund left and shows zero weeks.
					tv_weeks.setText("0周");
				}else{
					Toast.makeText(LoveMoneyActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 注册监听
	 */
	@Override
	protected void onResume() {
		// The listener is added here and removed in onDestroy, so replies arrive while this screen
		// is alive.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	/**
	 * onDestroy销毁监听
	 */
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	/**
	 * @方法功能 展示滚动条
	 */
	private void showLoadProgressBar( String proTitle){
		loadProgressBar = ProgressDialog.show(LoveMoneyActivity.this, "", 
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
