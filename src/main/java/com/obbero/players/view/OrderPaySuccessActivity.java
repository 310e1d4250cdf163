/*
 * Shows the member-card balance after a payment and offers to top it up now or later. The balance
 * arrives as a "balance" string extra, is parsed into listMoney and displayed. Topping up starts
 * VipRechargeActivity for a result, and any "listmoney" int it returns is added to listMoney
 * before the label is redrawn. Choosing later, from the button or from the dialog that the Back
 * key raises, calls Application's exitBeforePaySuccessActivity and then finishes; the dialog path
 * opens VipOrderActivity first.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.players.city.Application;

/**
 * 支付成功之后界面
 */

public class OrderPaySuccessActivity extends Activity implements
		View.OnClickListener {

	private TextView tv_vip_balance;

	private Dialog loadProgressBar;

	private int mBuyCard;

	private Button btn_go_now, btn_go_later;

	private Double listMoney;

	/**
	 * Request code for the recharge screen; onActivityResult updates the balance only for results
	 * carrying this code.
	 */
	public static final int PAYSICESS = 1334;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_success);
		initView();
		initListener();

	}

	private void initView() {
		Application.getInstance().addActivity(this);
		tv_vip_balance = (TextView) findViewById(R.id.tv_vip_balance);
		btn_go_now = (Button) findViewById(R.id.btn_go_now);
		btn_go_later = (Button) findViewById(R.id.btn_go_later);
		Intent intent = getIntent();
		String money = intent.getStringExtra("balance");
		// Double.valueOf turns a string such as "12.5" into 12.5, and the label then shows it
		// after the ￥ sign.
		listMoney = Double.valueOf(money);
		tv_vip_balance.setText("当前会员卡余额￥" + listMoney);
	}

	private void initListener() {
		btn_go_now.setOnClickListener(this);
		btn_go_later.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_now:// 现在就去
			Intent intent = new Intent(OrderPaySuccessActivity.this,
					VipRechargeActivity.class);
			intent.putExtra("paysucess", true);
			startActivityForResult(intent, PAYSICESS);
			break;
		case R.id.btn_go_later:// 稍后在去
			Application.getInstance().exitBeforePaySuccessActivity();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with this code and non-null data is counted, whatever resultCode is, and a
		// missing extra adds 0; for example, a balance of 12.5 plus a returned 100 shows 112.5.
		if (requestCode == PAYSICESS && data != null) {
			int money = data.getIntExtra("listmoney", 0);
			listMoney += money;
			tv_vip_balance.setText("当前会员卡余额￥" + listMoney);
			Log.d("Log", "===money====" + money);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog title reuses the label's current text, so it already includes any top-ups
			// added in onActivityResult.
			String title = tv_vip_balance.getText().toString();
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage("是否立即去充值")
					.setNegativeButton("稍后再去",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											OrderPaySuccessActivity.this,
											VipOrderActivity.class);
									startActivity(intent);
									Application.getInstance()
											.exitBeforePaySuccessActivity();
									finish();
								}
							})
					.setPositiveButton("现在就去",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											OrderPaySuccessActivity.this,
											VipRechargeActivity.class);
									intent.putExtra("paysucess", true);
									startActivityForResult(intent, PAYSICESS);
									dialog.dismiss();
								}
							}).show();
			// Returning true consumes Back, so the activity stays open until a dialog button is
			// chosen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
