/*
 * Shows a brand gallery plus lists of videos and pictures, loaded by one guarantee-list request.
 * The request is sent from onCreateView through initView and netOperate. Results come back through
 * onRequestFinished, which stores three lists from the payload and calls bindView to build the
 * gallery adapter and the rows. Gallery taps open brand details, and video row taps open a player;
 * both look up the stored lists by position or row id. The fragment registers for results in
 * onResume, after onCreateView has already sent the request, and unregisters in onDestroy.
 */
package com.obbero.players.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

import java.util.ArrayList;
import java.util.Map;

public class HomePageSubTwoFragment extends Fragment implements AdapterView.OnItemClickListener,
		PoCRequestManager.OnRequestFinishedListener, View.OnClickListener {

	private Gallery gl_safety_guarantee_gl;
	private LinearLayout layout_safety_guarantee_retrieve, layout_safety_guarantee_video;
	private TextView tv_game_details_item_text, tv_home_video_item_name1;
	private ArrayList arrayList;
	private ListView lv_content;

	private ImageView iv_game_details_item_img, iv_home_video_item_img1;

	private FinalBitmap fb;
	/**
	 * These lists are null until a response with state 1 arrives. The adapter and both click
	 * handlers read them.
	 */
	private ArrayList<Map<String, String>> brandList, picList, videoList;
	private View view;
	private PoCRequestManager mRequestManager;

	/**
	 * This holds the id returned by guaranteeList. onRequestFinished compares against it so that
	 * results for other requests sent to the same manager are ignored.
	 */
	private int getGuaranteeRequestId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the container's layout params are not
		// applied to the root.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_safety_guarantee, null);
		gl_safety_guarantee_gl = (Gallery) view.findViewById(R.id.gl_safety_guarantee_gl);
		gl_safety_guarantee_gl.setOnItemClickListener(this);

		initView();
		return view;
	}

	private void addListener() {
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(getActivity());
		fb = FinalBitmap.create(getActivity());
		layout_safety_guarantee_retrieve = (LinearLayout) view.findViewById(R.id.layout_safety_guarantee_retrieve);
		layout_safety_guarantee_video = (LinearLayout) view.findViewById(R.id.layout_safety_guarantee_video);
		// netOperate runs last because it uses the mRequestManager assigned at the start of
		// initView.
		netOperate();
	}

	private void netOperate() {
		// The request is sent only when a network is present. Otherwise a toast is shown and
		// nothing is retried, so the gallery and rows stay empty.
		if (NetUtil.getNetworkState(getActivity()) != NetUtil.NETWORK_NONE) {
			getGuaranteeRequestId = mRequestManager.guaranteeList(UserInfoBean.id, UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent brandIntent = new Intent(getActivity(), AboutBrandActivity.class);
		// The position indexes brandList in the same order ImageAdapter uses to draw the gallery,
		// so the tapped cell maps to its brand id.
		brandIntent.putExtra("brand_id", brandList.get(position).get("id"));
		startActivity(brandIntent);
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// On error, the extras error code is read with a default of -1 and passed to
		// NetworkErrorLog. A null payload gets a generic server-error toast instead.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
			} else {
				Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (getGuaranteeRequestId == requestId) {
				int state = payload.getInt("state");
				// State 1 carries the three lists and state 0 carries a server message. Any other
				// state shows a generic data-error toast.
				if (state == 1) {
					brandList = (ArrayList<Map<String, String>>) payload.getSerializable("brandList");
					picList = (ArrayList<Map<String, String>>) payload.getSerializable("picList");
					videoList = (ArrayList<Map<String, String>>) payload.getSerializable("videoList");
					bindView();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Count and rows come straight from the fragment's brandList field. The adapter is therefore
	 * only created in bindView, after that list has been assigned. getItem and getItemId both
	 * return the position.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return brandList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.activity_safety_guarantee_gv_item, null);
			ImageView brandPic = (ImageView) view.findViewById(R.id.iv_safety_guarantee_gv_pic);
			TextView brandName = (TextView) view.findViewById(R.id.tv_safety_guarantee_gv_context);
			brandName.setText(brandList.get(position).get("name"));
			// FinalBitmap loads the logo from the "logo" value into the row's image.
			fb.display(brandPic, brandList.get(position).get("logo"));
			return view;
		}

	}

	// 初始化界面信息
	private void bindView() {
		// 设置滑动图的适配器
		gl_safety_guarantee_gl.setAdapter(new ImageAdapter(getActivity()));

		// Each video row gets its list index as its view id, so onClick can find its entry. For
		// example, the third row gets id 2 and plays videoList.get(2).get("video").
		for (int i = 0; i < videoList.size(); i++) {
			View videoView = getActivity().getLayoutInflater().inflate(R.layout.activity_bobystatus_video_list_item,
					null);
			videoView.setId(i);
			iv_home_video_item_img1 = (ImageView) videoView.findViewById(R.id.iv_home_video_item_img1);
			tv_home_video_item_name1 = (TextView) videoView.findViewById(R.id.tv_home_video_item_name1);
			tv_home_video_item_name1.setText(videoList.get(i).get("content"));
			fb.display(iv_home_video_item_img1, videoList.get(i).get("video_pic"));
			videoView.setOnClickListener(this);
			// Rows are appended to whatever the container already holds.
			layout_safety_guarantee_video.addView(videoView);
		}

		// Picture rows get no click listener and only show text and an image.
		for (int i = 0; i < picList.size(); i++) {
			View retrieveView = getActivity().getLayoutInflater().inflate(R.layout.activity_home_game_details_item,
					null);
			iv_game_details_item_img = (ImageView) retrieveView.findViewById(R.id.iv_game_details_item_img);
			tv_game_details_item_text = (TextView) retrieveView.findViewById(R.id.tv_game_details_item_text);
			tv_game_details_item_text.setText(picList.get(i).get("content"));
			fb.display(iv_game_details_item_img, picList.get(i).get("pic"));
			layout_safety_guarantee_retrieve.addView(retrieveView);
		}

	}

	@Override
	public void onResume() {
		// The listener is added before super.onResume and removed only in onDestroy, so results
		// are still delivered while the fragment is paused or stopped.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent videoIntent = new Intent(getActivity(), VideoStartActivity.class);
		// v.getId() is the row index set in bindView.
		videoIntent.putExtra("url", videoList.get(v.getId()).get("video"));
		startActivity(videoIntent);
	}

}
