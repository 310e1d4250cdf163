/*
 * Shows the user's membership-card balance and the list of cards on offer. Each onResume registers
 * the request listener and, if a network is available, shows a wait dialog and sends a cardDetails
 * request whose id is kept in mBuyCard. onRequestFinished matches that id, writes the "money"
 * value into the balance label and passes "cardList" to the adapter, which initView built over an
 * empty list. Header buttons close the screen, open the recharge screen or start a
 * customer-service chat.
 */
package com.obbero.players.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.MyListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.view.adapter.VipBuyCardListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购 买 平 台 会 员 卡
 *
 * 
 */
public class VipBuyCardActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private MyListView list_buy_card_view;
	private ImageView img_head_goback;
	private VipBuyCardListAdapter adapter;
	private ArrayList<HashMap<String, String>> list;
	private PoCRequestManager mRequestManager;

	/**
	 * Compared with the callback id in onRequestFinished. It is overwritten each time onResume
	 * sends a new request.
	 */
	private int mBuyCard;
	private TextView layout_tv_jine1;
	private FinalBitmap fb;
	private TextView tv_head_title_recharge;//充值
	private Dialog loadProgressBar;
	private ImageView iv_xwj_online;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_buy_card);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);// 保存activity到application
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);

		list_buy_card_view = (MyListView) findViewById(R.id.list_buy_card_view);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_head_title_recharge = (TextView) findViewById(R.id.tv_head_title_recharge);
		layout_tv_jine1 = (TextView) findViewById(R.id.layout_tv_jine1);
		
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);

		list = new ArrayList<HashMap<String, String>>();
		// The adapter starts on an empty list plus the FinalBitmap instance for images, and gets
		// rows later through refresh.
		adapter = new VipBuyCardListAdapter(VipBuyCardActivity.this, list, fb);
		list_buy_card_view.setAdapter(adapter);

		addListener();
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		tv_head_title_recharge.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
	}

	/**
	 * 网络连接
	 */
	private void netOperate() {
		// With no network only a toast is shown: no dialog opens and nothing is requested.
		if (NetUtil.getNetworkState(VipBuyCardActivity.this) == NetUtil.NETWORK_NONE) {
			NetUtil.setNetworkToast(VipBuyCardActivity.this);
		} else {
			showLoadProgressBar(null);
			UserInfoBean.getUserInfo(this);
			mBuyCard = mRequestManager.cardDetails(UserInfoBean.id, UserInfoBean.token);
		}
	}

	private void showLoadProgressBar(String proTitle) {
		if (proTitle == null) {
			proTitle = "请稍候.....";
		}
		loadProgressBar = ProgressDialog.show(this, "", proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback: // 返回
			finish();
			break;
		case R.id.tv_head_title_recharge: // 充值
			Intent intent = new Intent(this,VipRechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_xwj_online://咨询客服
			StringUtil.startKeFuChat(this);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// On error the dialog is dismissed if showing and the datadroid error code goes to
		// NetworkErrorLog, -1 when the extra is absent. A null payload gets a generic server-error
		// toast.
		if (resultCode == WorkerService.ERROR_CODE) {
			// No dialog exists when no resume found a network.
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(VipBuyCardActivity.this, error);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (mBuyCard == requestId) { // 会员卡详情请求
				loadProgressBar.dismiss();
				// State 1 fills the balance as "￥" plus the money string, so "25.00" shows as
				// "￥25.00" and a null value shows only the sign. State 0 shows the server message
				// and other values a data-error toast. A missing "state" reads as 0.
				int state = payload.getInt("state");
				if (state == 1) {
					if (payload.containsKey("money")) {
						layout_tv_jine1.setText("￥" + payload.getString("money", ""));
					}
					if (payload.containsKey("cardList")) {
						ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) payload
								.getSerializable("cardList");
						adapter.refresh(list);
					}
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(VipBuyCardActivity.this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(VipBuyCardActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		// The request runs on every resume, so coming back from the recharge screen reloads the
		// balance and the card list.
		netOperate();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
