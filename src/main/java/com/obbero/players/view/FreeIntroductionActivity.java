/*
 * Fetches a list of interest categories and shows them in a non-scrolling grid. Tapping a cell
 * opens HomeBobyGameActivity for that category. onCreate sends the loves request and shows a
 * progress dialog. onRequestFinished stores the returned list, binds it through
 * FreeIntroductionListAdapter and closes the dialog. The same list backs both the adapter and the
 * click handler, so grid positions map directly to list entries. The isFree string received from
 * the launcher is passed on unchanged.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.FreeIntroductionListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class FreeIntroductionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private NoScrollGridView gv_free_super_introduction_interest;
	/**
	 * Stays null until a reply with state 1 arrives. onItemClick indexes into it by grid position,
	 * so cells only exist once it is set.
	 */
	private ArrayList<Map<String, String>> loveList;
	private int getLovesRequestId;
	private PoCRequestManager mRequestManager;
	private FinalBitmap fb;
	/**
	 * Shown only when a request was actually sent, and stays null when offline.
	 */
	private Dialog loadProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_introduction_boby);

		initView();

	}

	private void initView() {
		Application.getInstance().addActivity(this);
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		gv_free_super_introduction_interest = (NoScrollGridView) findViewById(R.id.gv_free_super_introduction_interest);

		gv_free_super_introduction_interest.setFocusable(false);
		gv_free_super_introduction_interest.setOnItemClickListener(this);

		addListener();
		// Listeners are attached before the request goes out, so the back icon works while
		// loading.
		netOperate();
	}

	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;

		default:
			break;
		}
	}

	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// The request is sent before the dialog is shown. Every answer for this id, and any
			// failure, dismisses the dialog.
			getLovesRequestId = mRequestManager.loves();
			showLoadProgressBar(null);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// A failure for any request id, not only loves, closes the dialog here.
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Successful results for other request ids are ignored, and the dialog stays up for
			// them.
			if (getLovesRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// This reference is shared by the adapter below and by onItemClick. Replacing
					// it later would change what a tap resolves to.
					loveList = (ArrayList<Map<String, String>>) payload.getSerializable("loveList");

					gv_free_super_introduction_interest.setAdapter(new FreeIntroductionListAdapter(this, loveList, fb));
					loadProgressBar.dismiss();
				} else if (state == 0) {
					loadProgressBar.dismiss();
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

				} else {
					loadProgressBar.dismiss();
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent bobyGameIntent = new Intent(this, HomeBobyGameActivity.class);
		bobyGameIntent.putExtra("action", "love");
		// Position arg2 indexes loveList directly. For example, tapping the third cell sends entry
		// 2's id and name.
		bobyGameIntent.putExtra("class_id", loveList.get(arg2).get("id"));
		bobyGameIntent.putExtra("class_name", loveList.get(arg2).get("name"));
		// The launcher's isFree string is copied through as-is, and is null if it was not
		// supplied.
		bobyGameIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
		startActivity(bobyGameIntent);
	}
}
