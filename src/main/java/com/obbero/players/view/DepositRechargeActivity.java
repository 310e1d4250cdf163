/*
 * Shows a deposit screen whose pay button opens PaymentMethodsActivity for a fixed deposit of
 * 2000.0, and whose back arrow closes the screen. It also holds a deposit-status request path:
 * netOperate shows a progress dialog, loads UserInfoBean and sends the request, and
 * onRequestFinished reports the outcome and dismisses the dialog. The request manager listener is
 * added in onResume and removed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.R;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

/**
 * 充值保证金
 */
public class DepositRechargeActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private TextView tv_weeks;

	private Button btn_deposit_recharge;	//立即支付
	/**
	 * Id of the pending deposit-status request, compared against each reply in onRequestFinished.
	 */
	private int mDepositRecharge;

	private PoCRequestManager mRequestManager;
	/**
	 * Assigned only by showLoadProgressBar, and null until a request is started.
	 */
	private Dialog loadProgressBar;
	private static final int RQF_PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_recharge);
		initView();
		initListener();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_weeks = (TextView) findViewById(R.id.tv_weeks);
		btn_deposit_recharge = (Button) findViewById(R.id.btn_deposit_recharge);
	}

	private void initListener() {
		img_head_goback.setOnClickListener(this);
		btn_deposit_recharge.setOnClickListener(this);
	}

	private void netOperate() {
		if (NetUtil.getNetworkState(DepositRechargeActivity.this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			// UserInfoBean.getUserInfo runs before UserInfoBean.id and token are read, so the
			// request is built from whatever it loads.
			UserInfoBean.getUserInfo(this);
			mDepositRecharge = mRequestManager.setDepositStatus(UserInfoBean.id,UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(DepositRechargeActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.btn_deposit_recharge://立即充值按钮
			Intent intent = new Intent(this,PaymentMethodsActivity.class);
			intent.putExtra("action", "deposit");
			// The amount is put as a double extra, so the receiver gets 2000.0 only by reading it
			// with getDoubleExtra.
			intent.putExtra("money", 2000.0);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示提示
	 */
	private void showLoadProgressBar(String proTitle) {
		// The two false arguments make it non-indeterminate and non-cancelable.
		// setCancelable(true) below overrides the latter, so the back key can close the dialog
		// while outside taps cannot.
		loadProgressBar = ProgressDialog.show(
				DepositRechargeActivity.this,
				"",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);// 设置点击对话框外侧不消失
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				int error = payload.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(DepositRechargeActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			// On failure the dialog is dismissed whenever it is open. On success it is dismissed
			// only when the reply matches the deposit-status request id.
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
		} else {
			if (mDepositRecharge == requestId) {
				// State 1 means success, 0 carries a server message, and any other value counts as
				// bad data.
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(DepositRechargeActivity.this, "充值成功",
							Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(DepositRechargeActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DepositRechargeActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
				loadProgressBar.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		// Pairs with the removal in onDestroy; replies reach onRequestFinished only while this
		// registration is in place.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
