/*
 * Runs a payment as two server requests around the pay SDK. The button sends a request for a
 * transaction number, and onRequestFinished passes a successful answer to pay(). pay() sends the
 * confirmation request once PaySdk reports success. The two request ids tell which step a result
 * belongs to, and action picks the matching server calls for both steps. The listener is added in
 * onResume and removed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.paysdk.PaySdk;

/**
 * 支付方式: gets a transaction number for the amount from the server, pays it through the chosen
 * channel (支付宝 or 银联) and, once paid, confirms the payment with the server. Extras: "action"
 * (cardChargeTn, deposit or greenPayTn) and "money" (a double).
 */
public class PaymentMethodsActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private RadioButton rb_zhifubao;
	private Button btn_payment;
	private PoCRequestManager mRequestManager;
	private Dialog loadProgressBar;
	private String action, money;
	private int mTn, mConfirm;// 获取流水号、确认支付的RequestId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_methods);
		mRequestManager = PoCRequestManager.from(this);
		action = getIntent().getStringExtra("action");
		// The amount is kept as text, e.g. 12.5 becomes "12.5"; with no extra it is "0.0".
		money = String.valueOf(getIntent().getDoubleExtra("money", 0));
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		btn_payment = (Button) findViewById(R.id.btn_payment);
		btn_payment.setText("确认支付 ￥" + money);
		img_head_goback.setOnClickListener(this);
		btn_payment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.btn_payment:
			if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				// Runs before the request, which reads UserInfoBean.id and token.
				UserInfoBean.getUserInfo(this);
				// Any action other than cardChargeTn or deposit, including none, takes the
				// greenPay path.
				if ("cardChargeTn".equals(action)) {
					mTn = mRequestManager.cardChargeTn(UserInfoBean.id, UserInfoBean.token, money);
				} else if ("deposit".equals(action)) {
					mTn = mRequestManager.depositTn(UserInfoBean.id, UserInfoBean.token, money);
				} else {
					mTn = mRequestManager.greenPayTn(UserInfoBean.id, UserInfoBean.token, money);
				}
			} else {
				NetUtil.setNetworkToast(this);
			}
			break;
		}
	}

	/**
	 * 把流水号交给支付SDK，支付成功后向服务器确认
	 */
	private void pay(String tn) {
		// rb_zhifubao checked picks ALIPAY, otherwise UNIONPAY; a false result stops here with a
		// toast and sends no confirmation.
		if (!PaySdk.pay(rb_zhifubao.isChecked() ? PaySdk.ALIPAY : PaySdk.UNIONPAY, tn)) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoadProgressBar(null);
		if ("cardChargeTn".equals(action)) {
			mConfirm = mRequestManager.cardPay(UserInfoBean.id, UserInfoBean.token, money, tn);
		} else if ("deposit".equals(action)) {
			// A deposit confirms with id and token only, without amount or tn.
			mConfirm = mRequestManager.setDepositStatus(UserInfoBean.id, UserInfoBean.token);
		} else {
			mConfirm = mRequestManager.greenPay(UserInfoBean.id, UserInfoBean.token, money, tn);
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Results of other requests made through the shared manager are ignored.
		if (requestId != mTn && requestId != mConfirm) {
			return;
		}
		if (loadProgressBar != null && loadProgressBar.isShowing()) {
			loadProgressBar.dismiss();
		}
		// On error, a payload carries the error type for NetworkErrorLog; without one, a generic
		// server error is shown.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// state 1 is success: a transaction-number result goes on to pay, a confirmation
			// finishes with RESULT_OK; state 0 shows the server's message.
			int state = payload.getInt("state");
			if (state == 1) {
				if (requestId == mTn) {
					pay(payload.getString("tn"));
				} else {
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}
			} else if (state == 0) {
				Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	private void showLoadProgressBar(String proTitle) {
		// Each call makes a new dialog and keeps it in loadProgressBar; onRequestFinished
		// dismisses the current one.
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
