/*
 * Paged list of all games opened from the home screen. netOperate asks PoCRequestManager.allToys
 * for page 1 under a progress dialog; pull-to-refresh repeats that page-1 request without a
 * dialog, and load more asks for currentPage + 1 under a separate request ID. onRequestFinished
 * uses the two IDs to choose between replacing the list and adapter or appending to them, and each
 * handled response stops the XListView's refresh and load indicators. Tapping a row opens
 * HomeSuperGameNameActivity for that package, forwarding this screen's "isFree" extra.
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
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.XListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.HomeAllGameListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 游戏列表（首页的全部-） 
 *
 */
public class HomeAllGameActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener,
		XListView.IXListViewListener {

	/**获取所有游戏列表的消息ID*/
	private int getAllToysRequestId;
	/**加载更多游戏列表的消息ID*/
	private int getAllToysLoadRequestId;
	/**请求管理类*/
	private PoCRequestManager mRequestManager;
	/**游戏列表*/
	private XListView list_home_all_game;
	/**游戏列表数据结构*/
	private ArrayList<Map<String, String>> allToysList;
	/**游戏列表适配器*/
	private HomeAllGameListAdapter toysAdapter;
	/**FinalBitmap*/
	private FinalBitmap fb;
	/**返回*/
	private ImageView img_head_goback;
	/**标识当前的是第几页*/
	private int currentPage;
	/**进度条*/
	private Dialog loadProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_all_game);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Application.getInstance().addActivity(this);
		Application.getInstance().addBeforePaySuccessActivity(this);
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);

		list_home_all_game = (XListView) findViewById(R.id.list_home_all_game);
		list_home_all_game.setXListViewListener(this);
		// Both pull directions are enabled; they call back onRefresh and onLoadMore below through
		// the listener set above.
		list_home_all_game.setPullLoadEnable(true);
		list_home_all_game.setPullRefreshEnable(true);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);

		// The first request goes out before the click listeners are set and before onResume
		// subscribes to results.
		netOperate();
		addListener();
	}

	/**
	 * 添加监听器
	 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		list_home_all_game.setOnItemClickListener(this);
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

	/**
	 * 获取所有游戏列表
	 */
	private void netOperate() {
		if (NetUtil.getNetworkState(HomeAllGameActivity.this) != NetUtil.NETWORK_NONE) {
			showLoadProgressBar(null);
			// Paging restarts at 1; the page is sent as a string, so 1 becomes "1".
			currentPage = 1;
			getAllToysRequestId = mRequestManager.allToys(UserInfoBean.id,
					UserInfoBean.token, currentPage+"");
		} else {
			NetUtil.setNetworkToast(HomeAllGameActivity.this);
		}
	}
	/**
	 * 显示进度条
	 */
	private void showLoadProgressBar(String proTitle) {
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Uses the same request ID field as the first load, so the response replaces the whole
		// list rather than appending to it.
		currentPage = 1;
		getAllToysRequestId = mRequestManager.allToys(UserInfoBean.id,
				UserInfoBean.token, currentPage+"");
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The next page is requested and currentPage advances only when it arrives, so a failed
		// load more asks for the same page again. After page 1, load more asks for "2".
		getAllToysLoadRequestId = mRequestManager.allToys(UserInfoBean.id,
				UserInfoBean.token, (currentPage + 1)+"");
	}

	/**
	 * 游戏包名称列表
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent gameNameIntent = new Intent(HomeAllGameActivity.this,
				HomeSuperGameNameActivity.class);
		// Row positions are one higher than list indexes, so position 1 reads allToysList entry 0.
		gameNameIntent.putExtra("package_id", allToysList.get(arg2 - 1).get(
				"id"));
		// isFree is passed through unchanged from the Intent that opened this screen.
		gameNameIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
		gameNameIntent.putExtra("package_name", allToysList.get(arg2 - 1).get(
				"name"));
		startActivity(gameNameIntent);
	}

	/**
	 * 请求返回
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Errors are not matched to a request ID: any error closes the dialog if one exists and
		// stops both list animations, then reports the datadroid error code, or -1 if absent.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			stopXlistview();
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(HomeAllGameActivity.this,
						errorType);
			} else {
				Toast.makeText(HomeAllGameActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (getAllToysRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// A page-1 response, from the first load or a refresh, replaces allToysList
					// and builds a new adapter instead of refreshing the old one.
					allToysList = (ArrayList<Map<String, String>>) payload
							.getSerializable("allToysList");
					toysAdapter = new HomeAllGameListAdapter(
							HomeAllGameActivity.this, allToysList, fb);
					list_home_all_game.setAdapter(toysAdapter);
					// Refresh opens no dialog of its own, and a screen opened offline has none.
					if (loadProgressBar != null) {
						loadProgressBar.dismiss();
					}
					stopXlistview();
				} else if (state == 0) {
					if (loadProgressBar != null) {
						loadProgressBar.dismiss();
					}
					stopXlistview();
					String message = payload.getString("message");
					Toast.makeText(HomeAllGameActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					if (loadProgressBar != null) {
						loadProgressBar.dismiss();
					}
					stopXlistview();
					Toast.makeText(HomeAllGameActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (getAllToysLoadRequestId == requestId) {
				int state = payload.getInt("state");
				// Appends to the list and adapter set by an earlier page-1 response, and only then
				// advances currentPage; after pages 1 and 2 are loaded, currentPage is 2 and the
				// next load asks for "3".
				if (state == 1) {
					ArrayList<Map<String, String>> loadList = (ArrayList<Map<String, String>>) payload
							.getSerializable("allToysList");
					currentPage++;
					allToysList.addAll(loadList);
					toysAdapter.refresh(allToysList);
					stopXlistview();
				} else if (state == 0) {
					stopXlistview();
					String message = payload.getString("message");
					Toast.makeText(HomeAllGameActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					stopXlistview();
					Toast.makeText(HomeAllGameActivity.this, "数据出错!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 停止刷新（加载更多）
	 */
	public void stopXlistview() {
		// Both stops are called whichever gesture started the request, so one helper serves every
		// response path.
		list_home_all_game.stopRefresh();
		list_home_all_game.stopLoadMore();
	}

	/**
	 * 添加请求返回的监听器
	 */
	@Override
	protected void onResume() {
		// Added on every resume and removed only in onDestroy, so responses arriving while paused
		// are still handled.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	/**
	 * 销毁activity是移除监听器
	 */
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

}
