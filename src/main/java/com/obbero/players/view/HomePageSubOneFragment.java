/*
 * Builds a page of fourteen month-age image buttons, two panels and a grid of interest channels
 * filled from the server. onCreateView inflates the layout, and initView finds every view, wires
 * clicks and, when a network is present, sends a play-list request with the current user's static
 * id and token, keeping its request id. onRequestFinished matches that id and, on success, stores
 * the returned list in loveList and builds the grid's adapter from it, so later grid clicks index
 * the same list. Clicks open BobyStatusActivity or GameMustActivity with an action extra of love,
 * moon, must or game.
 */
package com.obbero.players.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.HomeInterestListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class HomePageSubOneFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	private View view;
	private NoScrollGridView gv_science_choose_interest;
	private FinalBitmap finalBitmap;
	private RelativeLayout layout_why_boby_game, layout_boby_game_must;
	/**
	 * Rows of the interest grid, each read for its id and name keys in onItemClick; null until a
	 * successful play-list reply arrives.
	 */
	private ArrayList<Map<String, String>> loveList;
	private ImageView iv_home_choose_three_moth,iv_home_choose_four_moth,
	iv_home_choose_five_moth,iv_home_choose_six_moth,iv_home_choose_seven_moth,
	iv_home_choose_eight_moth,iv_home_choose_nine_moth,iv_home_choose_ten_moth,
	iv_home_choose_eleven_moth,iv_home_choose_twelve_moth,iv_home_choose_eighteen_moth
	,iv_home_choose_twentyfour_moth,iv_home_choose_thirty_moth,iv_home_choose_thirtysix_moth;
	// 获取播放列表的请求id
	private int getPlayListRequestId;

	// 创建外部接口调用的request
	private PoCRequestManager mRequestManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_science_game, null);
		initView();
		return view;
	}

	/**
	 * 添加控件的点击属性
	 */
	private void addListener() {
		gv_science_choose_interest.setOnItemClickListener(this);
		layout_why_boby_game.setOnClickListener(this);
		layout_boby_game_must.setOnClickListener(this);
		iv_home_choose_three_moth.setOnClickListener(this);
		iv_home_choose_four_moth.setOnClickListener(this);
		iv_home_choose_five_moth.setOnClickListener(this);
		iv_home_choose_six_moth.setOnClickListener(this);
		iv_home_choose_seven_moth.setOnClickListener(this);
		iv_home_choose_eight_moth.setOnClickListener(this);
		iv_home_choose_nine_moth.setOnClickListener(this);
		iv_home_choose_ten_moth.setOnClickListener(this);
		iv_home_choose_eleven_moth.setOnClickListener(this);
		iv_home_choose_twelve_moth.setOnClickListener(this);
		iv_home_choose_eighteen_moth.setOnClickListener(this);
		iv_home_choose_twentyfour_moth.setOnClickListener(this);
		iv_home_choose_thirty_moth.setOnClickListener(this);
		iv_home_choose_thirtysix_moth.setOnClickListener(this);
	}

	private void netOperate() {
		// Without a network only a toast is shown and no request is sent, so the grid keeps no
		// adapter and shows no items.
		if (NetUtil.getNetworkState(getActivity()) != NetUtil.NETWORK_NONE) {
			// 获取播放列表数据
			getPlayListRequestId = mRequestManager.playList(
					UserInfoBean.id, UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(getActivity());
		}
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// 创建外部接口调用的request
		mRequestManager = PoCRequestManager.from(getActivity());
		// One bitmap loader per view, handed to each grid adapter built in onRequestFinished.
		finalBitmap = FinalBitmap.create(getActivity());
		layout_boby_game_must = (RelativeLayout) view
				.findViewById(R.id.layout_boby_game_must);
		layout_why_boby_game = (RelativeLayout) view
				.findViewById(R.id.layout_why_boby_game);
		gv_science_choose_interest = (NoScrollGridView) view
				.findViewById(R.id.gv_science_choose_interest);
		gv_science_choose_interest.setFocusable(false);
		iv_home_choose_three_moth = (ImageView)view.findViewById(R.id.iv_home_choose_three_moth);
		iv_home_choose_four_moth = (ImageView)view.findViewById(R.id.iv_home_choose_four_moth);
		iv_home_choose_five_moth = (ImageView)view.findViewById(R.id.iv_home_choose_five_moth);
		iv_home_choose_six_moth = (ImageView)view.findViewById(R.id.iv_home_choose_six_moth);
		iv_home_choose_seven_moth = (ImageView)view.findViewById(R.id.iv_home_choose_seven_moth);
		iv_home_choose_eight_moth = (ImageView)view.findViewById(R.id.iv_home_choose_eight_moth);
		// The nine-month button is looked up under img_home_choose_nine_moth, and onClick matches
		// that same id, so both places must change together.
		iv_home_choose_nine_moth = (ImageView)view.findViewById(R.id.img_home_choose_nine_moth);
		iv_home_choose_ten_moth = (ImageView)view.findViewById(R.id.iv_home_choose_ten_moth);
		iv_home_choose_eleven_moth = (ImageView)view.findViewById(R.id.iv_home_choose_eleven_moth);
		iv_home_choose_twelve_moth = (ImageView)view.findViewById(R.id.iv_home_choose_twelve_moth);
		iv_home_choose_eighteen_moth = (ImageView)view.findViewById(R.id.iv_home_choose_eighteen_moth);
		iv_home_choose_twentyfour_moth = (ImageView)view.findViewById(R.id.iv_home_choose_twentyfour_moth);
		iv_home_choose_thirty_moth = (ImageView)view.findViewById(R.id.iv_home_choose_thirty_moth);
		iv_home_choose_thirtysix_moth = (ImageView)view.findViewById(R.id.iv_home_choose_thirtysix_moth);
		// 兴趣频道的点击
		gv_science_choose_interest.setOnItemClickListener(this);
		// Listeners are set before the request is sent, and netOperate sends it before onResume
		// registers this fragment for results.
		addListener();
		// 进行网络操作
		netOperate();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// position indexes loveList directly. It lines up with the grid because the adapter is
		// built from the same list, and before any reply the grid has no adapter and so no items
		// to click.
		Intent bobyIntent = new Intent(getActivity(), BobyStatusActivity.class);
		bobyIntent.putExtra("action", "love");
		bobyIntent.putExtra("class_id", loveList.get(position).get("id"));
		bobyIntent.putExtra("class_name", loveList.get(position).get("name"));
		startActivity(bobyIntent);
	}

	@Override
	public void onClick(View v) {
		// Month buttons map in screen order to class ids 1 to 14: three to twelve months give 1 to
		// 10, then 18, 24, 30 and 36 months give 11, 12, 13 and 14.
		switch (v.getId()) {
		case R.id.iv_home_choose_three_moth:
			bobyIntent("1");
			break;
		case R.id.iv_home_choose_four_moth:
			bobyIntent("2");
			break;
		case R.id.iv_home_choose_five_moth:
			bobyIntent("3");
			break;
		case R.id.iv_home_choose_six_moth:
			bobyIntent("4");
			break;
		case R.id.iv_home_choose_seven_moth:
			bobyIntent("5");
			break;
		case R.id.iv_home_choose_eight_moth:
			bobyIntent("6");
			break;
		case R.id.img_home_choose_nine_moth:
			bobyIntent("7");
			break;
		case R.id.iv_home_choose_ten_moth:
			bobyIntent("8");
			break;
		case R.id.iv_home_choose_eleven_moth:
			bobyIntent("9");
			break;
		case R.id.iv_home_choose_twelve_moth:
			bobyIntent("10");
			break;
		case R.id.iv_home_choose_eighteen_moth:
			bobyIntent("11");
			break;
		case R.id.iv_home_choose_twentyfour_moth:
			bobyIntent("12");
			break;
		case R.id.iv_home_choose_thirty_moth:
			bobyIntent("13");
			break;
		case R.id.iv_home_choose_thirtysix_moth:
			bobyIntent("14");
			break;
		// Both panels open GameMustActivity and differ only in the action extra, must or game.
		case R.id.layout_boby_game_must:
			Intent mustIntent = new Intent(getActivity(),
					GameMustActivity.class);
			mustIntent.putExtra("action", "must");
			getActivity().startActivity(mustIntent);
			break;
		case R.id.layout_why_boby_game:
			Intent whyIntent = new Intent(getActivity(), GameMustActivity.class);
			whyIntent.putExtra("action", "game");
			getActivity().startActivity(whyIntent);
			break;
		}
	}
	/**
	 * 跳转到宝宝状态activity
	 * @param classid  宝宝月龄对应的分类id
	 */
	public void bobyIntent(String classid){
		 // Sends action moon with the month class id and no class_name, unlike the grid path,
		 // which sends action love with both.
		 Intent bobyIntent = new Intent(getActivity(),BobyStatusActivity.class);
		 bobyIntent.putExtra("class_id", classid);
		 bobyIntent.putExtra("action", "moon");
		 startActivity(bobyIntent);
	}
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// The error code is checked before the request id, so a failure of any request this
		// fragment hears about is reported here. Other results are used only when requestId equals
		// the id kept from playList, which stays 0 if no request was sent.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				// A missing error extra reads as -1 and is passed on unchanged to the error
				// handler.
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
			} else {
				Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (getPlayListRequestId == requestId) {
			// Bundle.getInt returns 0 when state is absent, so a reply without state falls into
			// the message branch.
			int state = payload.getInt("state");
			if (state == 1) {
				loveList = (ArrayList<Map<String, String>>) payload
						.getSerializable("loveList");
				// A new adapter replaces any earlier one each time a successful reply arrives.
				gv_science_choose_interest.setAdapter(new HomeInterestListAdapter(
						getActivity(), loveList, finalBitmap));
			} else if (state == 0) {
				String message = payload.getString("message");
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The listener is registered on resume and removed only in onDestroy, so between a pause and
	 * destruction the fragment stays subscribed.
	 */
	@Override
	public void onResume() {
		// 添加网络请求返回对象
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 移除网络请求返回对象
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
