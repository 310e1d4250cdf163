/*
 * Collects a toy-package rental order (item count, months, delivery address, delivery and pickup
 * dates, payment type) and submits it to the server. The launching Intent supplies the package
 * price and count that seed the total. Setup then asks PoCRequestManager for the default address,
 * and onRequestFinished routes each reply by comparing its request id with the ids kept in
 * mDefaultAddress, mNewAddress and mRent. The address reply also brings the user name and card
 * balance that choose the payment type, the address picker's result triggers a freight refresh,
 * and the date wheel's callback fills both dates. A successful submit either closes the
 * pre-payment screens or opens VipOrderPayActivity with the order id and amount.
 */
package com.obbero.players.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.R;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.DateWheelView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写订单并提交界面
 */
public class VipSubmitOrderActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener, DateWheelView.WheelDate {
	// 选择地址的请求码
	public static final int RESULT_CODE = 1234;

	private TextView tv_submit_order_item_month, tv_sibmit_order_item_price, tv_toyName, tv_toy_price, tv_address_item_name,
			tv_address_item_phone, tv_address_item_detils, iv_super_vip_liftmoney, iv_super_vip_next, tv_total_fee, tv_collection_item_sum,
			tv_dialog_title, iv_super_vip_send_time, iv_super_vip_back_time;
	private RelativeLayout tv_super_vip_add_address, layout_super_vip_send_time, layout_super_vip_back_time, layout_pricacy_setinfo;
	private TextView layout_pricacy_setinfo_type;
	private Button btn_super_vip_pay, btn_determine, btn_cancel;
	// false为送货时间，true为回收时间
	private boolean isSendOrBackTime = false;
	private Intent intent;
	private String packageId, loveFunMonth, send_time, back_time, addressId;
	/**
	 * totalMoney is the running total shown in tv_total_fee and is adjusted step by step rather
	 * than recomputed, so each change must remove its old contribution; liftMoneyFloat remembers
	 * the freight already folded into it.
	 */
	private double totalMoney, liftMoneyFloat, toyPrice;// 買玩具的總錢數，運費
	/**
	 * String forms sent with the rent request; liftmoney stays null until an address reply sets
	 * it.
	 */
	private String payMoney, liftmoney, toy_package_price;// 买的钱数，运费
	/**
	 * Value being edited in the open count dialog; it is copied to currentNum only when the dialog
	 * is confirmed, so cancelling discards it.
	 */
	private int dialogNum;
	private DateWheelView dateWheelView;
	/**
	 * Chooses which label showChooseDialog reads from and which branch the plus, minus and confirm
	 * buttons take.
	 */
	private boolean isNum;// true__月份，false---件数

	private Application application;
	// 访问网络请求
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by PoCRequestManager for the outstanding requests; onRequestFinished compares
	 * each reply's id with these to decide how to handle it.
	 */
	private int mDefaultAddress, mNewAddress, mRent;// 访问的网络的RequestId

	private AlertDialog chooseNumDialog, tagDialog;
	private int currentNum;

	private ArrayList<Map<String, String>> infoList;

	/**
	 * Holds only the most recently shown progress dialog, because showLoadProgressBar replaces the
	 * reference on every call; onRequestFinished dismisses it.
	 */
	private Dialog loadProgressBar;

	/**
	 * Day-precision format used both to parse the wheel's date string and to format the send and
	 * pickup dates sent to the server.
	 */
	private SimpleDateFormat sdf;

	/**
	 * Set by submitOrder and read when the rent reply arrives, to choose between finishing the
	 * flow and opening the payment screen.
	 */
	private boolean isNoPay;// 是否无需支付

	private ImageView img_head_goback, iv_xwj_online, iv_vip_collection_reduce, iv_vip_collection_plus;
	// 支付方式 0 充值卡客户，1 VIP客户，2 货到付款
	private String pay_type = "2";
	/**
	 * Empty until an address arrives; the pay click accepts only two specific area ids, so an
	 * empty value blocks submission.
	 */
	private String areaId = "";
	private String userName = "";
	/**
	 * Parsed as a float in judgeVipAndCard, where "0" leads to cash on delivery.
	 */
	private String cardMoney = "0";
	private boolean isVip = false;
	/**
	 * isVip and isCard decide which choices the payment-type dialog offers.
	 */
	private boolean isCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		application = Application.getInstance();
		application.addActivity(this);
		// Registering here lets exitBeforePaySuccessActivity finish this screen once an order that
		// needs no payment succeeds.
		application.addBeforePaySuccessActivity(this);

		// 访问网络请求
		mRequestManager = PoCRequestManager.from(this);

		sdf = new SimpleDateFormat("yyyy-MM-dd");

		tv_submit_order_item_month = (TextView) findViewById(R.id.tv_submit_order_item_month);
		tv_sibmit_order_item_price = (TextView) findViewById(R.id.tv_sibmit_order_item_price);
		tv_toyName = (TextView) findViewById(R.id.tv_toyName);
		tv_toy_price = (TextView) findViewById(R.id.tv_toy_price);
		tv_address_item_name = (TextView) findViewById(R.id.tv_address_item_name);
		tv_address_item_phone = (TextView) findViewById(R.id.tv_address_item_phone);
		tv_address_item_detils = (TextView) findViewById(R.id.tv_address_item_detils);
		iv_super_vip_liftmoney = (TextView) findViewById(R.id.iv_super_vip_liftmoney);
		iv_super_vip_next = (TextView) findViewById(R.id.iv_super_vip_next);
		btn_super_vip_pay = (Button) findViewById(R.id.btn_super_vip_pay);
		tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
		iv_super_vip_send_time = (TextView) findViewById(R.id.iv_super_vip_send_time);
		iv_super_vip_back_time = (TextView) findViewById(R.id.iv_super_vip_back_time);
		tv_super_vip_add_address = (RelativeLayout) findViewById(R.id.tv_super_vip_add_address);
		layout_super_vip_send_time = (RelativeLayout) findViewById(R.id.layout_super_vip_send_time);
		layout_super_vip_back_time = (RelativeLayout) findViewById(R.id.layout_super_vip_back_time);

		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);
		layout_pricacy_setinfo = (RelativeLayout) findViewById(R.id.layout_pricacy_setinfo);
		layout_pricacy_setinfo_type = (TextView) findViewById(R.id.layout_pricacy_setinfo_type);

		// initViewData must run before operateNet, because it fills packageId from the Intent and
		// the default-address request sends it.
		addListener();
		initViewData();
		operateNet();
	}

	/**
	 * 初始化布局中的数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void initViewData() {
		try {
			// Passes this activity as the WheelDate callback, so a picked date comes back through
			// chooseDate.
			dateWheelView = new DateWheelView(VipSubmitOrderActivity.this, VipSubmitOrderActivity.this);
			intent = getIntent();
			packageId = intent.getStringExtra("toy_package_id");
			toy_package_price = intent.getStringExtra("toy_package_price");
			// Only the labels depend on the name extra; the price and nums are parsed regardless,
			// and a missing or non-numeric value throws into the catch below, leaving totalMoney
			// at 0.
			if (intent.hasExtra("toy_package_name")) {
				tv_toyName.setText(intent.getStringExtra("toy_package_name"));
				tv_toy_price.setText("￥" + intent.getStringExtra("toy_package_price") + "/月");
				tv_sibmit_order_item_price.setText(intent.getStringExtra("nums"));
			}
			toyPrice = Double.valueOf(intent.getStringExtra("toy_package_price"));
			int toyMonth = Integer.parseInt(intent.getStringExtra("nums"));
			// For example, price "99" and nums "3" give 297.0, which is written to the total
			// label.
			totalMoney = toyPrice * toyMonth;// 买玩具的總錢數
			tv_total_fee.setText(String.valueOf(totalMoney));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 操作网络请求
	 */
	private void operateNet() {
		// Shows the loading dialog and reloads UserInfoBean so its static id and token are current
		// before they go into the request.
		if (NetUtil.getNetworkState(VipSubmitOrderActivity.this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			UserInfoBean.getUserInfo(VipSubmitOrderActivity.this);
			mDefaultAddress = mRequestManager.getDefaultAddress(UserInfoBean.id, UserInfoBean.token, packageId);
		} else {
			NetUtil.setNetworkToast(VipSubmitOrderActivity.this);
		}
	}

	/**
	 * 绑定事件监听器
	 */
	private void addListener() {
		tv_submit_order_item_month.setOnClickListener(this);
		tv_sibmit_order_item_price.setOnClickListener(this);
		btn_super_vip_pay.setOnClickListener(this);
		tv_super_vip_add_address.setOnClickListener(this);
		layout_super_vip_send_time.setOnClickListener(this);
		layout_super_vip_back_time.setOnClickListener(this);

		img_head_goback.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
		layout_pricacy_setinfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.img_head_goback:
				finish();
				break;
			// Minus button inside the count dialog, which routes its clicks to this same listener.
			case R.id.iv_vip_collection_reduce:
				// 是月的话是设置不能小于0，做的数量不能小于1
				if (isNum ? dialogNum > 0 : dialogNum > 1) {
					dialogNum--;
					// Any change to the count clears the pickup date and its label, so the pay
					// button refuses to submit until a date is picked again on the wheel, which
					// resets both dates.
					back_time = null;
					iv_super_vip_back_time.setText("");
					tv_collection_item_sum.setText(String.valueOf(dialogNum));
				}
				break;
			case R.id.iv_vip_collection_plus:
				// 选择月份情况
				if (isNum) {
					// Months are capped at loveFunMonth from the address reply; while that is
					// still null the plus button does nothing.
					if (loveFunMonth != null && dialogNum < Integer.parseInt(loveFunMonth)) {
						dialogNum++;
						tv_collection_item_sum.setText(String.valueOf(dialogNum));
					}
				} else {
					// 选择件数，没有限制
					dialogNum++;
					back_time = null;
					iv_super_vip_back_time.setText("");
					tv_collection_item_sum.setText(String.valueOf(dialogNum));
				}
				break;
			case R.id.btn_determine:
				chooseNumDialog.dismiss();
				// The confirmed value becomes currentNum; the total is then adjusted by the
				// difference from the number the label showed before.
				currentNum = dialogNum;
				if (isNum) {
					// The old month count must be read before the label is overwritten, because
					// the difference between the two drives the change to the total.
					int month = Integer.parseInt(tv_submit_order_item_month.getText().toString());
					tv_submit_order_item_month.setText(String.valueOf(currentNum));
					double toyPrice = Double.parseDouble(intent.getStringExtra("toy_package_price"));
					totalMoney = totalMoney - (currentNum - month) * toyPrice;// 买玩具的總錢數
					tv_total_fee.setText(String.valueOf(totalMoney));
				} else {
					// Example: the label showed 2, the dialog confirms 4 and the price is 50, so
					// the total grows by (4 - 2) * 50 = 100.
					int num = Integer.parseInt(tv_sibmit_order_item_price.getText().toString());
					tv_sibmit_order_item_price.setText(String.valueOf(currentNum));
					double toyPrice = Double.parseDouble(intent.getStringExtra("toy_package_price"));
					totalMoney = totalMoney + ((currentNum - num) * toyPrice);// 买玩具的總錢數
					tv_total_fee.setText(String.valueOf(totalMoney));
				}
				break;
			case R.id.btn_cancel:
				chooseNumDialog.dismiss();
				break;
			case R.id.iv_xwj_online:
				StringUtil.startKeFuChat(this);
				break;
			// The request code is RESULT_CODE, which onActivityResult checks before using the
			// returned address.
			case R.id.tv_super_vip_add_address:
				Intent intentAddAddress = new Intent(VipSubmitOrderActivity.this, AddressManagerActivity.class);
				intentAddAddress.putExtra("SubmitOrder", 1);
				startActivityForResult(intentAddAddress, RESULT_CODE);
				break;
			// VIP users choose between VIP and cash on delivery, and users who are neither VIP nor
			// card holders choose between card and cash on delivery; card holders get no dialog,
			// so their type stays "0".
			case R.id.layout_pricacy_setinfo:
				// 打开选择支付方式的对话框
				if (isVip) {
					// 说明是VIP用户
					tagDialog = new AlertDialog.Builder(VipSubmitOrderActivity.this)
							.setMessage(
									"温馨提示：1、年卡会员（包括年卡、半年卡、季卡）点击“VIP客户”完成订单，无需执行支付流程。" + "\n2、充值用户请选择“充值卡客户”，进入支付流程完成支付后，订单成功。"
											+ "\n3、未充值客户可选择“货到付款”，订单即可生成。")
							.setNegativeButton("货到付款", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									pay_type = "2";
									setPayTypeText();
								}
							}).setPositiveButton("VIP客户", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									pay_type = "1";
									setPayTypeText();
								}
							}).show();

				} else {

					if (!isCard) {
						tagDialog = new AlertDialog.Builder(VipSubmitOrderActivity.this)
								.setMessage(
										"温馨提示：1、年卡会员（包括年卡、半年卡、季卡）点击“VIP客户”完成订单，无需执行支付流程。"
												+ "\n2、充值用户请选择“充值卡客户”，进入支付流程完成支付后，订单成功。"
												+ "\n3、未充值客户可选择“货到付款”，订单即可生成。")
								.setNegativeButton("货到付款", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										pay_type = "2";
										setPayTypeText();

									}
								}).setPositiveButton("充值卡客户", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										pay_type = "0";
										setPayTypeText();
									}
								}).show();
					}
				}
				break;
			case R.id.layout_super_vip_send_time:
				isSendOrBackTime = false;
				// Shows the date wheel at the bottom of the screen; the picked date arrives in
				// chooseDate, which sets both the delivery and pickup dates.
				dateWheelView.showAtLocation(layout_super_vip_send_time, Gravity.BOTTOM, 0, 0);
				break;

			case R.id.tv_sibmit_order_item_price:
				isNum = false;
				showChooseDialog();
				break;
			case R.id.tv_submit_order_item_month:
				isNum = true;
				showChooseDialog();
				break;
			// Checks run in order: address, then dates, then area id, and only then the payment
			// type; UserInfoBean is reloaded first so submitOrder sends current credentials.
			case R.id.btn_super_vip_pay:
				UserInfoBean.getUserInfo(this);
				if (StringUtil.isEmpty(addressId)) {
					Toast.makeText(this, "地址不能为空,去添加新地址吧", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(send_time) && StringUtil.isEmpty(back_time)) {
					Toast.makeText(this, "送货时间和回收时间不能为空", Toast.LENGTH_LONG).show();
					return;
				} else if (StringUtil.isEmpty(send_time)) {
					Toast.makeText(this, "送货时间不能为空", Toast.LENGTH_LONG).show();
					return;
				} else if (StringUtil.isEmpty(back_time)) {
					Toast.makeText(this, "回收时间不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// Any area id other than these two values, including the empty default, stops
				// submission with a prompt to create a new address.
				if (!areaId.equals("999105") && !areaId.equals("999106")) {
					Toast.makeText(this, "旧地址不可用，请创建新地址", Toast.LENGTH_SHORT).show();
					return;
				}

				// Card payment ("0") submits with isTag false so that the reply opens the payment
				// screen; VIP and cash on delivery submit with true and need no payment step.
				if (pay_type.equals("0")) {
					submitOrder(false);
				} else {
					submitOrder(true);
				}

				break;
		}
	}

	/**
	 * 设置支付方式UI操作
	 */
	private void setPayTypeText() {
		// Any value other than "0" or "1" is shown as cash on delivery.
		if (pay_type.equals("0")) {
			layout_pricacy_setinfo_type.setText("充值卡客户");
		} else if (pay_type.equals("1")) {
			layout_pricacy_setinfo_type.setText("VIP客户");
		} else {
			layout_pricacy_setinfo_type.setText("货到付款");
		}
	}

	/**
	 * 判断是否VIP和是否充值卡客户
	 */
	private void judgeVipAndCard() {
		// VIP is decided from the user name alone: a case-insensitive prefix of ah, ay, bh or by
		// plus a length of at least 6, so "AH1234" is VIP and "ah12" is not. A null name throws
		// here, which the caller's catch swallows, so setPayTypeText is skipped.
		String userString = userName.toLowerCase();
		if ((userString.startsWith("ah") || userString.startsWith("ay") || userString.startsWith("bh") || userString.startsWith("by"))
				&& userString.length() >= 6) {
			isVip = true;
			pay_type = "1";
		}
		if (!isVip) {
			try {
				// A positive card balance makes a card customer, and zero or a negative balance
				// means cash on delivery; an unparseable balance is caught and leaves the flags
				// and pay_type unchanged.
				if (Float.parseFloat(cardMoney) > 0) {
					isCard = true;
					pay_type = "0";
				} else {
					isCard = false;
					pay_type = "2";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		setPayTypeText();
	}

	// 提交订单
	private void submitOrder(boolean isTag) {
		if (NetUtil.getNetworkState(VipSubmitOrderActivity.this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			// Counts and total are read back from the labels, so they carry the values confirmed
			// in the dialog and any freight adjustment; total_fee and payMoney hold the same text.
			String order_item_price = tv_sibmit_order_item_price.getText().toString();
			String order_item_month = tv_submit_order_item_month.getText().toString();
			String packageId = intent.getStringExtra("toy_package_id");
			String total_fee = tv_total_fee.getText().toString();
			payMoney = tv_total_fee.getText().toString();
			isNoPay = false;
			// The same as isNoPay = isTag; the flag is read again when the rent reply arrives.
			if (isTag) {
				isNoPay = true;
			}
			mRent = mRequestManager.rent(UserInfoBean.id, UserInfoBean.token, addressId, packageId, total_fee, send_time, back_time,
					order_item_price, liftmoney, order_item_month, payMoney, toy_package_price, pay_type);
		} else {
			NetUtil.setNetworkToast(VipSubmitOrderActivity.this);
		}
	}

	/**
	 * 弹出选择件数或者月数的提示框
	 */
	private void showChooseDialog() {
		// Seeds the dialog with the number the matching label currently shows; the label must hold
		// an integer or parseInt throws.
		if (isNum) {
			dialogNum = Integer.parseInt(tv_submit_order_item_month.getText().toString());
		} else {
			dialogNum = Integer.parseInt(tv_sibmit_order_item_price.getText().toString());
		}
		// The dialog is shown before its window content is replaced, and the findViewById calls
		// below depend on the custom layout being in place.
		chooseNumDialog = new AlertDialog.Builder(VipSubmitOrderActivity.this).create();
		chooseNumDialog.show();
		chooseNumDialog.setCanceledOnTouchOutside(false);// 设置弹出框失去焦点的时候
		// 不会自动销毁
		chooseNumDialog.getWindow().setContentView(R.layout.activity_collection_dialog);
		tv_dialog_title = (TextView) chooseNumDialog.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText("修改服务时间");
		btn_determine = (Button) chooseNumDialog.findViewById(R.id.btn_determine);
		btn_cancel = (Button) chooseNumDialog.findViewById(R.id.btn_cancel);
		iv_vip_collection_reduce = (ImageView) chooseNumDialog.findViewById(R.id.iv_vip_collection_reduce);
		iv_vip_collection_plus = (ImageView) chooseNumDialog.findViewById(R.id.iv_vip_collection_plus);
		tv_collection_item_sum = (TextView) chooseNumDialog.findViewById(R.id.tv_collection_sum);
		tv_collection_item_sum.setText(String.valueOf(dialogNum));// 默认值

		// The dialog's buttons share the activity's onClick and are told apart by view id.
		iv_vip_collection_reduce.setOnClickListener(this);
		iv_vip_collection_plus.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_determine.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (null != payload) {
				// The datadroid error extra is passed to NetworkErrorLog, with -1 when the reply
				// carries no error type.
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 当前请求结果集已经返回
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}

			int state;
			// Three separate id checks rather than else-if; each reply matches at most one stored
			// id, assuming the manager never reuses an id.
			if (mDefaultAddress == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// 请求成功
					infoList = (ArrayList<Map<String, String>>) payload.getSerializable("infoList");
					initViewDataFromService(payload);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}

			}

			if (mRent == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// No-payment orders finish every registered pre-payment screen, including this
					// one, while card orders move on to the payment screen with the returned order
					// id and amount.
					if (isNoPay) {
						ToastUtil.show(this, "订单提交成功");
						Application.getInstance().exitBeforePaySuccessActivity();//结束之前所有页面
						
					} else {
						String indent_id = payload.getString("indent_id");
						Intent intent = new Intent(VipSubmitOrderActivity.this, VipOrderPayActivity.class);
						intent.putExtra("indent_id", indent_id);
						intent.putExtra("money", payMoney);
						startActivity(intent);
					}
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}

			}

			if (mNewAddress == requestId) {
				state = payload.getInt("state");
				if (state == 1) {
					// 请求成功,刷新页面
					liftmoney = payload.getString("freight_fee");
					liftmoney = "0";
					iv_super_vip_liftmoney.setText("￥" + liftmoney);
					// Swaps freight in the total: subtract the freight already counted, add the
					// new value, then remember it, so repeated address changes never count freight
					// twice.
					totalMoney = totalMoney - liftMoneyFloat + Double.parseDouble(liftmoney);
					liftMoneyFloat = Double.parseDouble(liftmoney);
					tv_total_fee.setText(String.valueOf(totalMoney));
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	/**
	 * 得到数据后更新界面
	 * 
	 * @param payload
	 */
	@SuppressWarnings("unused")
	private void initViewDataFromService(Bundle payload) {
		// An empty or missing list leaves the address fields blank, but the user-type check below
		// still runs.
		if (infoList != null && infoList.size() > 0) {
			HashMap<String, String> info = (HashMap<String, String>) infoList.get(0);
			areaId = info.get("area_id");
			addressId = info.get("id");
			tv_address_item_name.setText(info.get("user_name"));
			tv_address_item_phone.setText(info.get("user_phone"));
			tv_address_item_detils.setText(info.get("address"));

			liftmoney = payload.getString("freight_fee");
			// 暂时运费为零
			liftmoney = "0";
			iv_super_vip_liftmoney.setText("￥" + liftmoney);
			loveFunMonth = payload.getString("love_fund_month");
			iv_super_vip_next.setText(loveFunMonth + "月");
			toyPrice = Double.parseDouble(intent.getStringExtra("toy_package_price"));
			int toyMonth = Integer.parseInt(intent.getStringExtra("nums"));
			// Same freight swap as after an address change, using liftMoneyFloat as the freight
			// already counted.
			totalMoney = totalMoney - liftMoneyFloat + Double.parseDouble(liftmoney);
			liftMoneyFloat = Double.parseDouble(liftmoney);
			tv_total_fee.setText(String.valueOf(totalMoney));
		}
		// The user name and card balance come from the same reply and decide isVip, isCard and the
		// default pay_type.
		if (payload != null) {
			try {
				userName = payload.getString("user_name");
				cardMoney = payload.getString("card_money");
				judgeVipAndCard();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		// The listener is added on every resume but removed only in onDestroy, so replies that
		// arrive while the screen is paused still reach it.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	/**
	 * @param proTitle
	 *            显示ProgressBar时的文字提示， 为null时显示默认提示
	 */
	private void showLoadProgressBar(String proTitle) {
		// ProgressDialog.show already displays the dialog; it can be dismissed with the back key
		// but not by touching outside it.
		loadProgressBar = ProgressDialog.show(VipSubmitOrderActivity.this, "", (proTitle == null) ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only for a confirmed result from the address picker; the new address and area id
		// replace the old ones, and fresh freight is requested for that area and package.
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_CODE && data != null) {
			addressId = data.getStringExtra("address_id");
			tv_address_item_name.setText(data.getStringExtra("user_name"));
			tv_address_item_phone.setText(data.getStringExtra("user_phone"));
			tv_address_item_detils.setText(data.getStringExtra("address"));
			areaId = data.getStringExtra("area_id");
			Log.i("areaId", "areaId=" + areaId + "packageId=" + packageId);
			// 刷新页面，操作网络
			if (NetUtil.getNetworkState(VipSubmitOrderActivity.this) != NetUtil.NETWORK_NONE) {
				showLoadProgressBar(null);
				UserInfoBean.getUserInfo(VipSubmitOrderActivity.this);
				mNewAddress = mRequestManager.newAddress(UserInfoBean.id, UserInfoBean.token, areaId, packageId);
			} else {
				NetUtil.setNetworkToast(VipSubmitOrderActivity.this);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void chooseDate(String date) {
		Date d1 = null;
		try {
			d1 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date d2 = new Date();
		// 距离今天最快从后天开始
		if (d1.getTime() <= d2.getTime() + 24 * 60 * 60 * 1000) {
			ToastUtil.show(this, "发货时间最快从后天开始");
			// A refused date clears the delivery date and both date labels.
			send_time = null;
			iv_super_vip_send_time.setText("");
			iv_super_vip_back_time.setText("");
		} else {
			send_time = sdf.format(new Date(d1.getTime()));
			iv_super_vip_send_time.setText(send_time);
			long date1 = d1.getTime();
			// 回收时间为送货后30天
			long add1 = 30L * 24 * 60 * 60 * 1000;
			long add = date1 + Math.abs(add1);
			// The pickup date is always the delivery date plus 30 days, formatted back to a day
			// string.
			back_time = sdf.format(new Date(add));
			iv_super_vip_back_time.setText(back_time);
		}

	}
}
