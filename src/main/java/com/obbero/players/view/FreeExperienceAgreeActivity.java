/*
 * Shows agreement content for a toy package and lets the user go on to the delivery address step.
 * On creation it reads the package id and price from the launching intent and sends a protocol
 * request with the stored user id and token. When the reply comes back, it fills an image and a
 * text view. The agree button forwards the id and price unchanged to DeliverAddressActivity. No
 * progress dialog is shown while the request runs.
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
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

public class FreeExperienceAgreeActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private TextView tv_free_experience_agree;
	private ImageView img_head_goback;
	private PoCRequestManager mRequestManager;
	/**
	 * Holds the id returned by protocol. Both the success and the failure paths of
	 * onRequestFinished compare against it.
	 */
	private int getAgreeRequestId;
	private FinalBitmap fb;
	private TextView tv_home_big_game_item_name1;
	private ImageView iv_home_big_game_item_img1;
	/**
	 * Either extra is null if the launcher omitted it. Both are only stored and passed on, never
	 * parsed.
	 */
	private String toy_package_id;
	private String toy_package_price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_experience_agree);

		initView();

	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);
		toy_package_id = getIntent().getStringExtra("toy_package_id");
		toy_package_price = getIntent().getStringExtra("toy_package_price");
		tv_free_experience_agree = (TextView) findViewById(R.id.tv_free_experience_agree);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_home_big_game_item_name1 = (TextView) findViewById(R.id.tv_home_big_game_item_name1);
		iv_home_big_game_item_img1 = (ImageView) findViewById(R.id.iv_home_big_game_item_img1);
		
		netOperate();
		addListener();
	}

	private void addListener() {
		tv_free_experience_agree.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two separate ifs are used rather than else-if. A view has one id, so at most one branch
		// runs.
		if(v.getId() == R.id.img_head_goback){
			finish();
		}
		if(v.getId() == R.id.tv_free_experience_agree){
			Intent deliverAddressIntent = new Intent(this, DeliverAddressActivity.class);
			deliverAddressIntent.putExtra("toy_package_id", toy_package_id);
			deliverAddressIntent.putExtra("toy_package_price", toy_package_price);
			startActivity(deliverAddressIntent);
		}
		

	}

	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {

			// The static id and token are read here without being loaded on this screen, so they
			// must already have been filled elsewhere.
			getAgreeRequestId = mRequestManager.protocol(UserInfoBean.id, UserInfoBean.token);

		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// resultCode -1 marks a failed request, and the payload then carries only the datadroid
		// error type. Failures of other screens' requests are not this screen's to report.
		if (resultCode == WorkerService.ERROR_CODE && getAgreeRequestId == requestId) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (getAgreeRequestId == requestId) {
				// A state of 1 fills the views, 0 shows the server's message, and any other value
				// shows a fixed data-error toast.
				int state = payload.getInt("state");
				if (state == 1) {
					String logo = payload.getString("logo") ;
					String content = payload.getString("content") ;
					// The logo URL is handed to FinalBitmap, which loads it into the image view.
					fb.display(iv_home_big_game_item_img1, logo) ;
					tv_home_big_game_item_name1.setText(content) ;
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Results are only received while registered. The listener is removed in onDestroy, not in
		// onPause.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
