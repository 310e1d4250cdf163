/*
 * Lists items from the server as rows of a picture plus text, in one of two modes chosen by the
 * launcher's action extra. With "must" it requests playNecessity; any other value requests
 * everyAge, and "game" also replaces the header title. The request id, progress dialog and item
 * list are fields shared by netOperate, onRequestFinished and bindView. The reply's list is
 * stored, bindView inflates one row per entry into a LinearLayout, and then the dialog is closed.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

import java.util.ArrayList;
import java.util.Map;

public class GameMustActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private TextView tv_head_title;
	private LinearLayout list_game_must;
	private PoCRequestManager mRequestManager;
	private int getPlayNecessityRequestId;
	private ArrayList<Map<String, String>> necessityList;
	private FinalBitmap finalBitmap;
	private ImageView iv_game_must_item;
	private TextView tv_game_must_title;
	/**
	 * Must be present in the launching intent, because equals is called on it directly in initView
	 * and netOperate.
	 */
	private String action;
	/**
	 * 数据加载显示进度条
	 */
	private Dialog loadProgressBar;
	/**
	 * Holds only the most recently inflated row. Each loop pass overwrites it, and the two row
	 * view fields above, with the next entry's views.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_must);

		initView();

	}

	private void initView() {
		Application.getInstance().addActivity(this);

		finalBitmap = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		action = getIntent().getStringExtra("action");
		// For example, "game" sets this title and later sends everyAge, while "must" keeps the
		// layout's title and sends playNecessity.
		if (action.equals("game")) {
			tv_head_title.setText("依恋与游戏");
		}
		list_game_must = (LinearLayout) findViewById(R.id.list_game_must);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		addListener();
		// Views and listeners are ready before the request goes out, so a reply always finds
		// list_game_must set.
		netOperate();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
	}

	private void bindView() {

		// Rows are appended and never cleared, so a second successful reply would add another full
		// set below the first.
		for (int i = 0; i < necessityList.size(); i++) {
			// The row is inflated with no parent, so its root layout attributes are dropped and
			// addView applies the container's defaults.
			view = getLayoutInflater().inflate(R.layout.activity_game_must_item, null);
			iv_game_must_item = (ImageView) view.findViewById(R.id.iv_game_must_item);
			tv_game_must_title = (TextView) view.findViewById(R.id.tv_game_must_title);

			// Each entry map supplies its text under "content" and its image URL under "pic".
			tv_game_must_title.setText(necessityList.get(i).get("content"));
			finalBitmap.display(iv_game_must_item, necessityList.get(i).get("pic"));
			list_game_must.addView(view);

		}
	}

	/**
	 * 加载数据时显示 自定义加载进度条
	 */
	private void showLoadProgressBar(String proTitle) {

		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);

		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();

	}

	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			if (action.equals("must")) {
				getPlayNecessityRequestId = mRequestManager.playNecessity(UserInfoBean.id, UserInfoBean.token);
			} else {
				getPlayNecessityRequestId = mRequestManager.everyAge(UserInfoBean.id, UserInfoBean.token);
			}
			// The dialog is shown right after the request is queued, and only when a request was
			// sent.
			showLoadProgressBar(null);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// Any failure closes the dialog, whichever request it belongs to.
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
			if (getPlayNecessityRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// The list is stored before bindView runs, because bindView reads the field
					// rather than taking a parameter.
					necessityList = (ArrayList<Map<String, String>>) payload.getSerializable("necessityList");
					bindView();
					loadProgressBar.dismiss();
				} else if (state == 0) {
					loadProgressBar.dismiss();
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

				} else {
					// Any state other than 0 or 1 is treated as malformed data.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;

		default:
			break;
		}
	}

}
