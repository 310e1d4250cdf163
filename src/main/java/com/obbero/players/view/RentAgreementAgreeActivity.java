/*
 * Shows the rental agreement and lets the user agree and continue to VipSubmitOrderActivity. When
 * a network is available, creation sends a rentAgreement request with UserInfoBean's id and token
 * and keeps the returned request id. onRequestFinished matches replies against that id and, on
 * state 1, shows the returned logo and content text. Agreeing forwards the package id, name, price
 * and nums extras from the incoming intent unchanged, then finishes this screen.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

public class RentAgreementAgreeActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener{
	private PoCRequestManager mRequestManager;
	private ImageView iv_home_big_game_item_img1;
	private TextView tv_home_big_game_item_name1;
	/**
	 * Id of the rentAgreement request. Replies carrying any other id are ignored.
	 */
	private int getAgreeRequestId;
	private FinalBitmap fb;
	private ImageView img_head_goback;
	private TextView tv_free_experience_agree;
	private String toy_package_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_agreement_agree);
		initView();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);
		tv_free_experience_agree = (TextView) findViewById(R.id.tv_free_experience_agree);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_home_big_game_item_name1 = (TextView) findViewById(R.id.tv_home_big_game_item_name1);
		iv_home_big_game_item_img1 = (ImageView) findViewById(R.id.iv_home_big_game_item_img1);
		// The request goes out before the listeners are set and before onResume registers this
		// activity for replies.
		netOperate();
		addListener();
	}

	private void addListener() {
		tv_free_experience_agree.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_head_goback) { // 返回
			finish();
		} else if (v.getId() == R.id.tv_free_experience_agree) {//同意并继续
			Intent submitOrderIntent = new Intent(RentAgreementAgreeActivity.this,VipSubmitOrderActivity.class);
			// Each extra is copied as a string, and a missing one is passed on as null.
			submitOrderIntent.putExtra("toy_package_id",
					getIntent().getStringExtra("toy_package_id"));
			submitOrderIntent.putExtra("toy_package_name",
					getIntent().getStringExtra("toy_package_name"));
			submitOrderIntent.putExtra("toy_package_price",
					getIntent().getStringExtra("toy_package_price"));
			submitOrderIntent.putExtra("nums",
					getIntent().getStringExtra("nums"));
			startActivity(submitOrderIntent);
			// Finishing here means going back from the order screen does not return to the
			// agreement.
			finish();
		}
	}

	/**
	 * 初始化网络请求
	 */
	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// UserInfoBean's static id and token are used as they stand, because this screen does
			// not call getUserInfo first.
			getAgreeRequestId = mRequestManager.rentAgreement(
					UserInfoBean.id, UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}
	
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A network failure reports the payload's error type, or shows a generic toast when there
		// is no payload.
		if (resultCode == WorkerService.ERROR_CODE) {// 网络错误,-1
			if (payload != null) {// 获取网络错误信息
				int errorType = payload.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(RentAgreementAgreeActivity.this,
						errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			int state;
			if (getAgreeRequestId == requestId) {
				state = payload.getInt("state");
				// State 1 fills the image and the text. State 0 shows the server message, and any
				// other value shows a generic toast.
				if (state == 1) {
					String logo = payload.getString("logo");
					String content = payload.getString("content");
					fb.display(iv_home_big_game_item_img1, logo);
					tv_home_big_game_item_name1.setText(content);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RentAgreementAgreeActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is registered in onResume and removed in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
