/*
 * Shows a stage page of captioned pictures and captioned videos for a class id passed in the
 * Intent. The Intent's action chooses the request: "moon" calls everyStage and any other value
 * calls everyInitiate. Both store their id in the same field, so one reply handler serves either
 * request. onRequestFinished reads a status title and two lists of maps, then bindView inflates
 * one row per entry into the picture layout and the video layout. The wait dialog opened with the
 * request is dismissed on any failure and on any matched reply.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 成长的脚步
 */
public class BobyStatusActivity extends Activity implements OnRequestFinishedListener, OnClickListener {

	private ImageView img_head_goback;// 后退

	private Dialog loadProgressBar;

	private PoCRequestManager mRequestManager;

	private FinalBitmap fb;

	private LinearLayout layout_boby_status;// 添加图片和内容的布局

	private ArrayList<Map<String, String>> picList;// 图片和内容集合

	private ArrayList<Map<String, String>> videoList;// 视频和内容集合

	private ImageView iv_game_details_item_img;// 图片

	private TextView tv_game_details_item_text;// 内容

	/**
	 * Id of whichever of the two requests was sent; onRequestFinished compares replies against it.
	 */
	private int getEveryStageRequestId;

	private String status;// 标题

	private String class_id;// 分类Id

	/**
	 * Request selector read from the Intent in initView and checked in netOperate.
	 */
	private String action;

	private ImageView iv_home_video_item_img1;

	private TextView tv_home_video_item_name1;

	/**
	 * Shows the reply's status string as the page title.
	 */
	private TextView tv_science_game_one;

	private LinearLayout layout_boby_status_video;// 添加视频和内容的布局

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boby_status);
		initView();
	}

	/** 绑定监听事件 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);

	}

	/** 初始化 */
	private void initView() {
		Application.getInstance().addActivity(this);
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		// Both extras are read before netOperate, which needs action and class_id.
		action = getIntent().getStringExtra("action");
		class_id = getIntent().getStringExtra("class_id");
		layout_boby_status = (LinearLayout) findViewById(R.id.layout_boby_status);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		// 视频页面的东西
		layout_boby_status_video = (LinearLayout) findViewById(R.id.layout_boby_status_video);
		tv_science_game_one = (TextView) findViewById(R.id.tv_science_game_one);
		addListener();
		// netOperate runs last, once every view and the click listener are set; the request
		// listener itself is added later, in onResume.
		netOperate();
		
	}

	/** 显示进度条 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);// 设置不可点击进度条边框
		loadProgressBar.setCancelable(true); // 设置可取消
		loadProgressBar.show();
	}

	/** 请求网络 */
	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// equals is called on the extra itself, so the Intent must carry an "action" value.
			if (action.equals("moon")) {
				getEveryStageRequestId = mRequestManager.everyStage(
						UserInfoBean.id, UserInfoBean.token, class_id);
			} else {
				getEveryStageRequestId = mRequestManager.everyInitiate(
						UserInfoBean.id, UserInfoBean.token, class_id);
			}
			// The dialog is opened only when a request was sent; with no network only a toast
			// appears.
			showLoadProgressBar(null);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// The null check covers a failure that arrives before any request has opened the
			// dialog, such as after a no-network start.
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (null != payload) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(BobyStatusActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Successful replies with any other id are ignored and leave the dialog open.
			if (getEveryStageRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					status = payload.getString("status");
					picList = (ArrayList<Map<String, String>>) payload.getSerializable("picList");
					videoList = (ArrayList<Map<String, String>>) payload.getSerializable("videoList");
					// bindView runs before the dismiss, so the dialog stays up while the rows are
					// built.
					bindView();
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

	/** 绑定数据 */
	private void bindView() {
		// The title is set first, then both lists are appended in order.
		tv_science_game_one.setText(status);
		// Each picture map supplies "intro" for the caption and "pic" for the image URL. Example:
		// two maps give two rows, with the first map's row on top.
		for (int i = 0; i < picList.size(); i++) {
			View installView = getLayoutInflater().inflate(
					R.layout.activity_home_game_details_item, null);
			iv_game_details_item_img = (ImageView) installView
					.findViewById(R.id.iv_game_details_item_img);
			tv_game_details_item_text = (TextView) installView
					.findViewById(R.id.tv_game_details_item_text);

			tv_game_details_item_text.setText(picList.get(i).get(
					"intro"));
			fb.display(iv_game_details_item_img, picList.get(i).get("pic"));
			// 将布局添加到当前页
			layout_boby_status.addView(installView);
		}
		// 视频的布局添加
		for (int i = 0; i < videoList.size(); i++) {
			View videoView = getLayoutInflater().inflate(
					R.layout.activity_bobystatus_video_list_item, null);
			iv_home_video_item_img1 = (ImageView) videoView
					.findViewById(R.id.iv_home_video_item_img1);
			tv_home_video_item_name1 = (TextView) videoView
					.findViewById(R.id.tv_home_video_item_name1);

			tv_home_video_item_name1.setText(videoList.get(i).get("intro"));
			fb.display(iv_home_video_item_img1, videoList.get(i).get("video_pic"));
			// 将布局添加到当前页
			layout_boby_status_video.addView(videoView);
		}
	}

	@Override
	protected void onResume() {
		// Added on every resume and removed only in onDestroy, so replies are still received while
		// the activity is paused.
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
