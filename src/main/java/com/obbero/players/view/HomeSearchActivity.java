/*
 * Lets the user search by name and open a result. netOperate checks the trimmed input and the
 * network, shows a progress dialog, and sends the search while keeping its request id.
 * onRequestFinished dismisses the dialog and, on state 1, fills the list with a new adapter over
 * the returned searchList. onItemClick then reads the same list to open game details. Results
 * listening starts in onResume and ends in onDestroy.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.ScrollBackListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.adapter.HomeAllGameListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class HomeSearchActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener, AdapterView.OnItemClickListener {

	private ImageView img_head_goback;
	private PoCRequestManager mRequestManager;
	/**
	 * This id is matched in onRequestFinished so that results for other requests are ignored.
	 */
	private int getSearchRequestId;
	private ScrollBackListView lv_home_search_result;
	private ArrayList<Map<String, String>> searchList;
	private Dialog loadProgressBar;
	private TextView tv_search;
	private EditText et_search_name;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);

		et_search_name = (EditText) findViewById(R.id.et_search_name);
		tv_search = (TextView) findViewById(R.id.tv_search);
		lv_home_search_result = (ScrollBackListView) findViewById(R.id.lv_home_search_result);
		lv_home_search_result.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		lv_home_search_result.setOnItemClickListener(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		addListener();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}

	private void netOperate() {
		// Trimming means whitespace-only input counts as empty. For example, "  " becomes "",
		// shows the prompt toast, and sends no request.
		String name = et_search_name.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			ToastUtil.show(this, "请输入查询内容");
		} else if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// The dialog is shown before the request goes out. Every result branch for this
			// request then dismisses it.
			showLoadProgressBar(null);
			getSearchRequestId = mRequestManager.search(UserInfoBean.id,
					UserInfoBean.token, name);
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
		case R.id.tv_search:
			netOperate();
			break;
		default:
			break;
		}
	}

	private void showLoadProgressBar(String proTitle) {
		// The null check supplies a default message. ProgressDialog.show creates the dialog as
		// non-cancelable, and the next lines then allow back-key cancel while still blocking
		// outside touches.
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// This dismissal is null-checked because an error can arrive before any search has
			// created the dialog.
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// The success branches dismiss the dialog without a null check. They rely on
			// netOperate having shown it before this request id was assigned.
			if (getSearchRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					searchList = (ArrayList<Map<String, String>>) payload
							.getSerializable("searchList");
					// A new adapter is set for each successful search, replacing the previous
					// results.
					lv_home_search_result.setAdapter(new HomeAllGameListAdapter(
							this, searchList, fb));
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent gameNameIntent = new Intent(this,
				HomeSuperGameNameActivity.class);
		// The position indexes the same searchList handed to the adapter, so the row maps to its
		// package id.
		gameNameIntent.putExtra("package_id", searchList.get(position).get(
				"id"));
		startActivity(gameNameIntent);
	}

}
