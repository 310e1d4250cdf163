/*
 * Screen where the user types a payment amount for the green pay flow. The confirm button checks
 * only that the amount is not empty, then opens PaymentMethodsActivity with action "greenPayTn"
 * and the amount as a double; the back image closes the screen. netOperate instead sends the
 * amount straight to PoCRequestManager.greenPay under a progress dialog, and onRequestFinished
 * matches the returned ID against mGreenPay to toast the outcome and close the dialog. Request
 * results are subscribed in onResume and unsubscribed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;

/**
 * 绿色支付TN
 * 
 */
public class GreenPayActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	private static final int RQF_PAY = 1;

	/**返回*/
	private ImageView img_head_goback;
	/**支付金额*/
	private EditText et_recharge_money;
	/**确认充值*/
	private Button btn_deposit_recharge;
	/**绿色支付请求ID*/
	private int mGreenPay;
	/**请求管理类*/
	private PoCRequestManager mRequestManager;
	/**进度条*/
	private Dialog loadProgressBar;
	/**支付的钱数*/
	private String payMoney;
	/**流水号*/
	private String tradeNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Must be set here in onCreate, since onResume and onDestroy call the manager
		// unconditionally.
		mRequestManager = PoCRequestManager.from(this);

		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		btn_deposit_recharge = (Button) findViewById(R.id.btn_deposit_recharge);
	}

	/**
	 * 添加监听器
	 */
	private void initListener() {
		img_head_goback.setOnClickListener(this);
		btn_deposit_recharge.setOnClickListener(this);
	}

	/**
	 * 绿色支付
	 */
	private void netOperate() {
		// Any state other than NETWORK_NONE counts as connected; offline, only the network toast
		// is shown and no request is made.
		if (NetUtil.getNetworkState(GreenPayActivity.this) != NetUtil.NETWORK_NONE) {
			// Called before UserInfoBean.id and token are read for the request below.
			UserInfoBean.getUserInfo(GreenPayActivity.this);
			payMoney = et_recharge_money.getText().toString();
			if (StringUtil.isEmpty(payMoney)) {
				Toast.makeText(GreenPayActivity.this, "支付金额不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog opens before the request so the response handler has one to dismiss;
				// tradeNum is sent as the empty string it starts with.
				showLoadProgressBar(null);
				mGreenPay = mRequestManager.greenPay(UserInfoBean.id,
						UserInfoBean.token, payMoney, tradeNum);
			}
		} else {
			NetUtil.setNetworkToast(GreenPayActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.btn_deposit_recharge:
			// Only emptiness is checked here, and the text is then handed to Double.parseDouble,
			// so it has to be numeric, e.g. "12.50" is passed on as 12.5.
			payMoney = et_recharge_money.getText().toString();
			if (StringUtil.isEmpty(payMoney)) {
				Toast.makeText(GreenPayActivity.this, "支付金额不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(GreenPayActivity.this,
						PaymentMethodsActivity.class);
				// PaymentMethodsActivity receives "action" = "greenPayTn" and "money" as a double
				// extra, not as the typed string.
				intent.putExtra("action", "greenPayTn");
				intent.putExtra("money", Double.parseDouble(payMoney));
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示进度条
	 */
	private void showLoadProgressBar(String proTitle) {
		// Not cancelable by an outside touch but cancelable by the back key, so the user can leave
		// the wait before a response.
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	/**
	 * 请求返回
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Error results are handled whatever the request ID; the datadroid error code, or -1 when
		// absent, goes to NetworkErrorLog, and a null payload gives a generic server error toast.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(GreenPayActivity.this,
						errorType);
			} else {
				Toast.makeText(GreenPayActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			// The catch also covers loadProgressBar still being null when no dialog was opened;
			// the exception is only printed.
			try {
				loadProgressBar.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Success results for other IDs are ignored. state 1 means paid, 0 carries a server
			// message to show, and any other value is treated as bad data.
			if (mGreenPay == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(GreenPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(GreenPayActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GreenPayActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
				try {
					loadProgressBar.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 添加请求返回的监听器
	 */
	@Override
	protected void onResume() {
		// Added on every resume but removed only in onDestroy, so results still arrive while the
		// screen is paused.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	/**
	 * 销毁activity是移除监听器
	 */
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();

	}
}
