/*
 * Loads a list of plays from the server, shows it in a scroll-back list and opens
 * HomeBobyGameActivity for the entry that is tapped. initView creates the request manager and the
 * image loader and wires the listeners. If a network is present, it then shows a progress dialog
 * and sends the plays request, keeping its id. onRequestFinished handles only results with that
 * id: it dismisses the dialog and either binds playsList to the adapter or shows a toast. The
 * result listener is added in onResume and removed in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.myview.ScrollBackListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.HomeBigGameListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ParentChildPlay extends Activity implements
		PoCRequestManager.OnRequestFinishedListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ScrollBackListView list_parent_child_play;

	private PoCRequestManager mRequestManager;

	private ArrayList<Map<String, String>> playsList;
	private ImageView img_head_goback;
	private ProgressDialog loadProgressBar;
	private FinalBitmap fb;

	/**
	 * Id returned by mRequestManager.plays(); onRequestFinished compares each callback's requestId
	 * with it, so results of other requests are ignored.
	 */
	private int getPlaysRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_child_play);
		initView();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);
		list_parent_child_play = (ScrollBackListView) findViewById(R.id.list_parent_child_play);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		addListener();
		netOperate();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		list_parent_child_play.setOnItemClickListener(this);
	}

	private void netOperate() {
		// With no network, no dialog appears and no request is sent; only a toast is shown and the
		// list stays empty.
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			getPlaysRequestId = mRequestManager.plays();
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	private void showLoadProgressBar(String proTitle) {
		// The dialog is created non-cancelable and then made cancelable by Back but not by touches
		// outside it. It is kept in a field so that onRequestFinished can dismiss it.
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		String message;
		// A resultCode of -1 is a failure. The error code comes from the datadroid error extra and
		// defaults to -1. Only the failure of this screen's own request closes its dialog and is
		// reported.
		if (resultCode == WorkerService.ERROR_CODE && getPlaysRequestId == requestId) {
			loadProgressBar.dismiss();
			if (payload != null) {
				int error = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(ParentChildPlay.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (getPlaysRequestId == requestId) {
				// A state of 1 carries a serialized playsList, 0 carries a server message, and any
				// other value gets a generic data-error toast; each of these branches dismisses
				// the dialog.
				int state = payload.getInt("state");
				if (state == 1) {
					playsList = (ArrayList<Map<String, String>>) payload
							.getSerializable("playsList");
					list_parent_child_play.setAdapter(new HomeBigGameListAdapter(
							this, playsList, fb));
					loadProgressBar.dismiss();
				} else if (state == 0) {
					loadProgressBar.dismiss();
					message = payload.getString("message");
					Toast.makeText(ParentChildPlay.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					loadProgressBar.dismiss();
					Toast.makeText(ParentChildPlay.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Registration happens here rather than in onCreate, so it runs again each time the screen
		// returns to the foreground.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent bobyIntent = new Intent(ParentChildPlay.this,
				HomeBobyGameActivity.class);
		bobyIntent.putExtra("action", "party");
		// Entries are read by list position, so each map is expected to hold "id" and "name" keys;
		// the "isFree" extra this screen received is passed on unchanged.
		bobyIntent.putExtra("class_id", playsList.get(position).get("id"));
		bobyIntent.putExtra("class_name", playsList.get(position).get("name"));
		bobyIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
		startActivity(bobyIntent);
	}
}
