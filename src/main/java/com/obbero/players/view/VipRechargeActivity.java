/*
 * Offers recharge amounts with discounts and starts card payment once a deposit is known to be
 * paid. onCreate sends two requests, one for the discount rules and one for the deposit status,
 * and onRequestFinished fills ruleList and isDeposit from their answers. The adapter reports row
 * taps through the ListItemClickVipRecharge callbacks: onClick moves the selection mark in
 * checked, and setDiscount recomputes money and discountMoney for a row. The recharge button
 * passes money on to the payment screen, and onActivityResult can return it to this screen's
 * caller.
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
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.interfac.ListItemClickVipRecharge;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.adapter.VipRechargeGridViewListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category 会员充值
 */

public class VipRechargeActivity extends Activity implements PoCRequestManager.OnRequestFinishedListener, View.OnClickListener,ListItemClickVipRecharge{
	/**
	 * This id and mGetDeposit are matched against requestId in onRequestFinished, so each response
	 * updates only its own state.
	 */
	private int mPrivilegeIntro;// 获得优惠规则
	private PoCRequestManager mRequestManager;
	private NoScrollGridView gv_recharge_price;
	private ImageView img_head_goback, iv_xwj_online;
	private Dialog loadProgressBar;// 加载
	private ArrayList<HashMap<String, String>> ruleList;
	/**
	 * Runs parallel to ruleList, one flag per rule, and is handed to the adapter to mark the
	 * chosen amount.
	 */
	private ArrayList<Boolean> checked;
	private VipRechargeGridViewListAdapter adapter;
	private TextView tv_discount, tv_discount_description, tv_money;// 充值金额，充值描述;
	private Button btn_recharge;// 充值
	/**
	 * money is what the recharge button sends. It stays 0.0 until refreshView or setDiscount
	 * parses a rule.
	 */
	private double discountMoney, money;// 折扣后金额，真实金额
	private int mGetDeposit;
	private int isDeposit = 0;// 是否缴纳押金，1 已缴纳，-1 未缴纳，0 未知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_recharge);
		// initView already sends both requests, so the buttons get listeners only after the
		// requests are sent.
		initView();
		addListener();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		gv_recharge_price = (NoScrollGridView) findViewById(R.id.gv_recharge_price);
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);
		gv_recharge_price.setFocusable(false);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_money = (TextView) findViewById(R.id.tv_discount1);
		tv_discount_description = (TextView) findViewById(R.id.tv_discount_description);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		ruleList = new ArrayList<HashMap<String, String>>();
		adapter = new VipRechargeGridViewListAdapter(this, ruleList, this);
		checked = new ArrayList<Boolean>();
		gv_recharge_price.setAdapter(adapter);
		netoperate();
	}

	private void addListener() {
		btn_recharge.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
	}

	private void netoperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			UserInfoBean.getUserInfo(this);
			// Both requests share one progress dialog, and whichever response comes first
			// dismisses it.
			mPrivilegeIntro = mRequestManager.privilegeIntro(UserInfoBean.id,
					UserInfoBean.token);
			mGetDeposit = mRequestManager.getDeposit(UserInfoBean.id,
                    UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.iv_xwj_online:
			StringUtil.startKeFuChat(this);
			break;
		case R.id.btn_recharge:
			// isDeposit of 0 (no answer yet) and -1 are treated alike, so both send the user to
			// the deposit screen.
			if (isDeposit == 1) {
				Intent intent = new Intent(this, PaymentMethodsActivity.class);
				// money travels as a double extra alongside the fixed action "cardChargeTn".
				// Request code 0 is not checked on return.
				intent.putExtra("money", money);
				intent.putExtra("action", "cardChargeTn");
				startActivityForResult(intent, 0);
			} else {
				ToastUtil.show(this, "您还没有押金,请尽快充值");
				Intent intent = new Intent(this,DepositRechargeActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int errorType = payload.getInt(
						"com.foxykeep.datadroid.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			int state;
			if (mPrivilegeIntro == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					if (payload.containsKey("rule_list")) {
						// Replaces the list reference. refreshView then passes the new list to the
						// adapter.
						ruleList=(ArrayList<HashMap<String,String>>)payload.get("rule_list");
						refreshView();
					}
					// rule_intro is read on every state 1 answer, even one without rule_list.
					tv_discount_description.setText(payload.get("rule_intro")
							.toString());
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
			if (mGetDeposit == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// An is_deposit of exactly "0" means not paid, and any other string counts as
					// paid.
					if (payload.getString("is_deposit").equals("0")) {
						isDeposit = -1;
					} else {
						isDeposit = 1;
					}
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Hands the rules to the adapter, appends one false flag per rule, marks the first rule and
	 * shows its prices. The check list goes to the adapter last, even when there are no rules.
	 */
	private void refreshView() {
		adapter.refresh(ruleList);
		if (ruleList!=null&&ruleList.size()>0) {
			for (int i = 0; i < ruleList.size(); i++) {
				checked.add(false);
			}
			// An empty rule_list shows no rule, so the first one is chosen only when there is one.
			checked.set(0, true);
			HashMap<String, String> map = ruleList.get(0);
			money = Double.parseDouble(map.get("money"));
			double discount=Double.parseDouble(map.get("discount"));
			// discount is a percentage. For example, money 200 and discount 95 give 190.0, shown
			// as "190.0元" beside "200.0元".
			discountMoney = (money * discount / 100);
			tv_discount.setText(String.valueOf(discountMoney) + "元");
			tv_money.setText(String.valueOf(money) + "元");
		}
		adapter.refreshCheck(checked);
	}

	/**
	 * Opened after an order was paid ("paysucess"), a confirmed payment goes back as "listmoney",
	 * the amount the card was credited, and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && getIntent().getBooleanExtra("paysucess", false)) {
			// requestCode is not read. The cast drops any fraction, so money 99.9 returns 99.
			setResult(RESULT_OK, new Intent().putExtra("listmoney", (int) money));
			finish();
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
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onClick(final int position, int index, TextView tv) {
		// The listener only moves the check mark. Prices change through setDiscount, which the
		// adapter calls separately.
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size check is done on checked, while the loop runs to ruleList.size(), so
				// both lists must be the same length.
				if (checked != null&&checked.size()>position) {
					for (int i = 0; i < ruleList.size(); i++) {
						checked.set(i, false);
					}
					checked.set(position, true);
					adapter.refreshCheck(checked);
				}
			}
		});
	}

	@Override
	public void setDiscount(int position) {
		if (ruleList!=null) {
			// This uses the same computation as refreshView uses for row 0, so money always
			// follows the last row passed here.
			HashMap<String, String> map = ruleList.get(position);
			money = Double.parseDouble(map.get("money"));
			double discount=Double.parseDouble(map.get("discount"));
			discountMoney = (money * discount / 100);
			tv_discount.setText(String.valueOf(discountMoney) + "元");
			tv_money.setText(String.valueOf(money) + "元");
		}
	}
}
