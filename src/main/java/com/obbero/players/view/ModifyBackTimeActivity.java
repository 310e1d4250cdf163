/*
 * Lets the user pick a new return time for an order. The intent supplies the order number and
 * current end time to display, plus the id and type the request needs. dateTime starts as that end
 * time and is replaced by each date DateWheelView reports through chooseDate. Submit sends
 * setBackTime with dateTime. A state 1 reply sets a result and closes the screen, while other
 * states show a toast.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.DateWheelView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

public class ModifyBackTimeActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener, DateWheelView.WheelDate {
	/**
	 * 头部的返回键和保存
	 */
	private ImageView img_head_goback;
	private TextView tv_head_sumbit;
	/**
	 * 订单编号
	 */
	private TextView et_order_no;
	/**
	 * 原定的结束时间
	 */
	private TextView et_endtime;
	/**
	 * 选择的时间
	 */
	private String dateTime = "";
	/**
	 * Tapping it opens the date wheel; chooseDate writes the picked date back here.
	 */
	private TextView tv_backtime;
	/**
	 * 数据请求
	 */
	private PoCRequestManager mRequestManager;
	/**
	 * 设置返回时候的接收id
	 */
	private int mSetBackTime;
	/**
	 * Replaced by a new wheel on each tap of tv_backtime.
	 */
	private DateWheelView dateWheelView;
	private Dialog loadProgressBar;
	/**
	 * Kept from initData so onClick can read the id and type extras at submit time.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_backtime);
		initView();
		initListener();
		// initData runs after initView because it writes into the views bound there.
		initData();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		// 头部的两个按钮
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_head_sumbit = (TextView) findViewById(R.id.tv_head_sumbit);
		// 中部的显示信息
		et_order_no = (TextView) findViewById(R.id.et_order_no);
		et_endtime = (TextView) findViewById(R.id.et_endtime);
		// 选择返回的时间
		tv_backtime = (TextView) findViewById(R.id.tv_backtime);
	}

	private void initListener() {
		img_head_goback.setOnClickListener(this);
		tv_head_sumbit.setOnClickListener(this);
		tv_backtime.setOnClickListener(this);
	}

	private void initData() {
		intent = getIntent();
		if (intent.hasExtra("indent_number")) {
			et_order_no.setText(intent.getStringExtra("indent_number"));
		}
		// 结束时间
		if (intent.hasExtra("end_time")) {
			et_endtime.setText(intent.getStringExtra("end_time"));
			// Submitting without picking a date sends this original end time.
			dateTime = intent.getStringExtra("end_time");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.tv_head_sumbit:
			final int netWorkState = NetUtil.getNetworkState(this);
			if (netWorkState != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				final String indentId = intent.getStringExtra("id");
				final String type = intent.getStringExtra("type");
				// The request is sent only when the intent holds both the id and the type extras.
				if (intent.hasExtra("type") && intent.hasExtra("id")) {
					mSetBackTime = mRequestManager.setBackTime(UserInfoBean.id, UserInfoBean.token, indentId, dateTime, type);
				}
			} else {
				NetUtil.setNetworkToast(this);
			}
			break;
		case R.id.tv_backtime:
			// This activity is passed as the WheelDate callback, so the picked date arrives in
			// chooseDate.
			dateWheelView = new DateWheelView(this, this);
			dateWheelView.showAtLocation(tv_backtime, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	/**
	 * 数据接口的回调onRequestFinished
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// The isShowing check skips a dialog that the back key has already closed.
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				final int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			// Only the setBackTime reply is handled; state 1 is success, 0 toasts the server's
			// message, and any other state shows a generic error.
			if (mSetBackTime == requestId) {
				final int state = payload.getInt("state");
				if (state == 1) {
					final Intent data = new Intent(ModifyBackTimeActivity.this, VipOrderActivity.class);
					// Returns the request's resultCode as the activity result with an intent that
					// has no extras, then closes so the calling screen can react.
					setResult(resultCode, data);
					finish();
				} else if (state == 0) {
					final String message = payload.getString("message");
					Toast.makeText(ModifyBackTimeActivity.this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ModifyBackTimeActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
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
	private void showLoadProgressBar(String proTitle) {
		// A null title falls back to the default waiting text; outside touches cannot close the
		// dialog, but the back key can.
		loadProgressBar = ProgressDialog.show(ModifyBackTimeActivity.this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	/**
	 * 时间控件的回调数据
	 */
	@Override
	public void chooseDate(String date) {
		// Replaces the value that submit will send and shows it in the label.
		dateTime = date;
		tv_backtime.setText(date);
	}
}
