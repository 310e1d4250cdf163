/*
 * Runs the app's home screen: it binds the views, asks the request manager for the index data when
 * a network is up, and fills the screen once that data arrives. onRequestFinished stores the
 * returned lists, then builds the banner pager with its dot row and gives the grid and the two
 * lists their adapters. A background thread turns the banner pages by posting the page index to a
 * main-thread Handler every 2000 ms. The thread and the page listener share the index in `what`.
 * Clicks on icons and list rows open other activities, passing ids and names as extras.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.MyListView;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.myview.VerticalScrollView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.view.adapter.HomeBigGameListAdapter;
import com.obbero.players.view.adapter.HomeInterestListAdapter;
import com.obbero.players.view.adapter.HomePageAdvViewAdapter;
import com.obbero.players.view.adapter.HomeVideoListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HomePage extends Activity implements Runnable, View.OnClickListener, AdapterView.OnItemClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	/**
	 * Index of the banner page to show next. The rotation thread reads it and advances it in
	 * whatOption, and onPageSelected on the UI thread overwrites it when the user swipes. Using
	 * AtomicInteger lets both threads see each other's updates.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	// ---------------轮播模块定义区----------------
	private ViewPager advPager;
	/**
	 * One dot per banner page, built in initViewPager, so dot i belongs to page i and the array
	 * length equals shufflingList's size.
	 */
	private ImageView[] imageViews;// 存放小点
	private ImageView imageView;// 小点
	private ImageView iv_home_page_search, iv_home_page_phone;// 搜索、电话按钮
	private RelativeLayout layout_home_page_share;// 分享按钮
	private RelativeLayout layout_free_experience;
	private NoScrollGridView gv_home_choose_interest;// 喜爱玩伴
	// -------------主滚动定义区------------------
	private VerticalScrollView home_sroll;// 主滚动类
	// ------------热门月龄------------------------
	private ImageView iv_home_choose_three_moth, iv_home_choose_four_moth, iv_home_choose_five_moth, iv_home_choose_six_moth,
			iv_home_choose_seven_moth, iv_home_choose_eight_moth, iv_home_choose_nine_moth, iv_home_choose_ten_moth, iv_home_choose_eleven_moth,
			iv_home_choose_twelve_moth, iv_home_choose_eighteen_moth, iv_home_choose_twentyfour_moth, iv_home_choose_thirty_moth,
			iv_home_choose_thirtysix_moth;// 热门月龄按钮
	private ImageView iv_home_choose_more;// 查看全部
	/**
	 * Set from the pager's touch listener. While false, the rotation thread sends no page changes,
	 * so the banner does not move under the user's finger. Volatile, so the rotation thread sees
	 * each change.
	 */
	private volatile boolean isContinue = true;
	/** Cleared in onDestroy, which ends the rotation thread's loop. */
	private volatile boolean isRunning = true;
	private FinalBitmap finalBitmap;
	private ImageView iv_xwj_online;
	// ---------推荐派对和短视频定义区---------------
	private MyListView lv_home_big_game_list;
	private MyListView lv_home_video_list;
	// --------一些变量区-----------------
	private SharedPreferences sp;
	/**
	 * Filled from a successful index response. service_tel is shown in the phone dialog and also
	 * makes the dial URI, and is_deposit is passed to UserInfoBean.saveDeposit.
	 */
	private String is_use, is_deposit, service_tel;
	/**
	 * Id returned by mRequestManager.index. onRequestFinished compares against it to pick out the
	 * index response.
	 */
	private int getIndexRequestId;
	/**
	 * Each row is a map of string fields from the response. The shown code reads the keys "logo",
	 * "id", "name" and "video".
	 */
	private ArrayList<Map<String, String>> shufflingList;
	private ArrayList<Map<String, String>> noticeList;
	private ArrayList<Map<String, String>> moonList;
	private ArrayList<Map<String, String>> loveList;
	private ArrayList<Map<String, String>> partyList;
	private ArrayList<Map<String, String>> videoList;
	// -------------拨打电话区----------------------
	private Button callCancel;
	private Button callDial;
	private Dialog callDialog;
	private TextView tvPhone;
	private PoCRequestManager mRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
	}

	// ---------整体初始化---------------------------
	private void initView() {
		Application.getInstance().addActivity(this);
		sp = getSharedPreferences("index_sp", MODE_PRIVATE);
		mRequestManager = PoCRequestManager.from(this);
		// One bitmap loader shared by the banner pages and all three list adapters.
		finalBitmap = FinalBitmap.create(getApplicationContext());
		advPager = (ViewPager) findViewById(R.id.vp_home_viewpager);
		iv_home_page_search = (ImageView) findViewById(R.id.iv_home_page_search);
		iv_home_page_phone = (ImageView) findViewById(R.id.iv_home_page_phone);
		layout_home_page_share = (RelativeLayout) findViewById(R.id.layout_home_page_share);
		layout_free_experience = (RelativeLayout) findViewById(R.id.layout_free_experience);
		gv_home_choose_interest = (NoScrollGridView) findViewById(R.id.gv_home_choose_interest);
		// The grid and both lists are set not focusable. They sit inside the main
		// VerticalScrollView.
		gv_home_choose_interest.setFocusable(false);
		home_sroll = (VerticalScrollView) findViewById(R.id.home_sroll);
		iv_home_choose_three_moth = (ImageView) findViewById(R.id.iv_home_choose_three_moth);
		iv_home_choose_four_moth = (ImageView) findViewById(R.id.iv_home_choose_four_moth);
		iv_home_choose_five_moth = (ImageView) findViewById(R.id.iv_home_choose_five_moth);
		iv_home_choose_six_moth = (ImageView) findViewById(R.id.iv_home_choose_six_moth);
		iv_home_choose_seven_moth = (ImageView) findViewById(R.id.iv_home_choose_seven_moth);
		iv_home_choose_eight_moth = (ImageView) findViewById(R.id.iv_home_choose_eight_moth);
		iv_home_choose_nine_moth = (ImageView) findViewById(R.id.img_home_choose_nine_moth);
		iv_home_choose_ten_moth = (ImageView) findViewById(R.id.iv_home_choose_ten_moth);
		iv_home_choose_eleven_moth = (ImageView) findViewById(R.id.iv_home_choose_eleven_moth);
		iv_home_choose_twelve_moth = (ImageView) findViewById(R.id.iv_home_choose_twelve_moth);
		iv_home_choose_eighteen_moth = (ImageView) findViewById(R.id.iv_home_choose_eighteen_moth);
		iv_home_choose_twentyfour_moth = (ImageView) findViewById(R.id.iv_home_choose_twentyfour_moth);
		iv_home_choose_thirty_moth = (ImageView) findViewById(R.id.iv_home_choose_thirty_moth);
		iv_home_choose_thirtysix_moth = (ImageView) findViewById(R.id.iv_home_choose_thirtysix_moth);
		iv_home_choose_more = (ImageView) findViewById(R.id.iv_home_choose_more);
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);
		lv_home_big_game_list = (MyListView) findViewById(R.id.lv_home_big_game_list);
		lv_home_big_game_list.setFocusable(false);
		lv_home_video_list = (MyListView) findViewById(R.id.lv_home_video_list);
		lv_home_video_list.setFocusable(false);
		// The request goes out before the listeners are attached. Its result comes back later
		// through onRequestFinished, which then fills the views.
		netOperate();// 网络请求
		addListener();
	}

	// ---------获取首页数据------------
	private void netOperate() {
		// 0 means no usable network. In that case no request is sent and
		// the page stays empty.
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {// 判断主网络是否正常
			// The user id and token are read from static fields on UserInfoBean.
			getIndexRequestId = mRequestManager.index(UserInfoBean.id, UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	// ---------监听区---------------------
	private void addListener() {
		iv_home_page_search.setOnClickListener(this);
		iv_home_page_phone.setOnClickListener(this);
		layout_home_page_share.setOnClickListener(this);
		layout_free_experience.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
		// 月龄图标的监听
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
		iv_home_choose_more.setOnClickListener(this);
		gv_home_choose_interest.setOnItemClickListener(this);
		// The video and party lists each have their own listener object, while the interest grid
		// uses the activity's onItemClick.
		lv_home_video_list.setOnItemClickListener(videoItemOnclick);
		lv_home_big_game_list.setOnItemClickListener(partyItemOnclick);
	}

	// ---------拨打电话首页电话出现dialog---------
	private void showPhoneDialog() {
		// A new Dialog is built on each click of the phone icon. Its two buttons send their clicks
		// to onClick, which tells them apart by view id.
		callDialog = new Dialog(HomePage.this, R.style.home_call_player_dialog);
		callDialog.setContentView(R.layout.activity_phone_player);
		callCancel = (Button) callDialog.findViewById(R.id.btn_call_weidan_cancel);
		callDial = (Button) callDialog.findViewById(R.id.btn_call_weidan_dial_dial);
		tvPhone = (TextView) callDialog.findViewById(R.id.tv_call_weidian);
		tvPhone.setText(service_tel);
		callCancel.setOnClickListener(this);
		callDial.setOnClickListener(this);
		callDialog.show();
	}

	// ------------轮播图展示-----------------------------------------------------
	private void initViewPager() {
		// Call this only after a successful index response, because it reads shufflingList to
		// build the pages.
		ViewGroup group = (ViewGroup) findViewById(R.id.layout_home_viewpager_gallery_point_linear);
		List<View> advPics = new ArrayList<View>();
		String pic;// 轮播图
		int i;
		// Builds one inflated page per banner entry, and finalBitmap loads each image from the
		// entry's "logo" value.
		for (i = 0; i < shufflingList.size(); i++) {
			pic = shufflingList.get(i).get("logo");
			View view = getLayoutInflater().inflate(R.layout.activity_home_page_viewpager_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.img_home_page_viewpager_img);
			finalBitmap.display(iv, pic);
			advPics.add(view);
		}
		// 存放小点集合
		this.imageViews = new ImageView[advPics.size()];
		// 装小点变量，小点界面布局
		for (i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 15-pixel left margin keeps the dots apart.
			lp.setMargins(15, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			// The pager opens on page 0, so dot 0 starts out marked as current.
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point_cur);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point);
			}
			// 装小点布局
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new HomePageAdvViewAdapter(this, advPics, shufflingList));// 设置管理适配器
		advPager.setOnPageChangeListener(homePageAdvChangListener);// 设置滚动监听
		advPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {// 如果手指在触摸状态就不执行下一张
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event to the pager, so manual swipes still work while
				// rotation is paused.
				return false;
			}
		});
		// Starts the rotation thread, which loops in run until onDestroy clears isRunning.
		new Thread(this).start();
	}

	private ViewPager.OnPageChangeListener homePageAdvChangListener = new ViewPager.OnPageChangeListener() {
		// Syncs `what` with the page now shown so rotation carries on from it. Example: the thread
		// has sent page 1, advanced `what` to 2 and is sleeping; the user swipes to page 0, so
		// `what` becomes 0, and on waking the thread sends 0 again and advances to 1.
		public void onPageSelected(int arg0) {
			what.getAndSet(arg0);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.img_home_feature_point_cur);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point);
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Advances the index with wrap-around, then sleeps 2000 ms, which sets the rotation period.
	 * With 3 pages: `what` 2 becomes 3, and 3 > 2 resets it to 0. An interrupt only cuts the sleep
	 * short.
	 */
	private void whatOption() {
		what.incrementAndGet();// 使原子的当前值以原子方式增加一
		if (what.get() > imageViews.length - 1) {// 将值和小点的长度对比，切换小点
			what.set(0);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void run() {
		// Each pass posts the current index, then advances it. While isContinue is false, nothing
		// is posted and the index does not move.
		while (isRunning) {
			if (isContinue) {
				viewHandler.sendEmptyMessage(what.get());
				whatOption();
			}

		}
	}

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there. That lets the page turn posted from the background thread reach the ViewPager,
	 * with msg.what carrying the page index.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	// --------------点击事件----------------------
	@Override
	public void onClick(View v) {
		Intent searchIntent;// 跳转Intent
		// One handler for every clickable view, the dialog buttons included, chosen by view id.
		switch (v.getId()) {
		// Each age icon maps to a class_id string from "1" to "14" plus a label, and both go to
		// bobyIntent.
		case R.id.iv_home_choose_three_moth:
			bobyIntent("1", "0-3月");
			break;
		case R.id.iv_home_choose_four_moth:
			bobyIntent("2", "3-4月");
			break;
		case R.id.iv_home_choose_five_moth:
			bobyIntent("3", "4-5月");
			break;
		case R.id.iv_home_choose_six_moth:
			bobyIntent("4", "5-6月");
			break;
		case R.id.iv_home_choose_seven_moth:
			bobyIntent("5", "6-7月");
			break;
		case R.id.iv_home_choose_eight_moth:
			bobyIntent("6", "7-8月");
			break;
		// The nine-month icon's id starts with img_ rather than iv_, matching the lookup in
		// initView.
		case R.id.img_home_choose_nine_moth:
			bobyIntent("7", "8-9月");
			break;
		case R.id.iv_home_choose_ten_moth:
			bobyIntent("8", "9-10月");
			break;
		case R.id.iv_home_choose_eleven_moth:
			bobyIntent("9", "10-11月");
			break;
		case R.id.iv_home_choose_twelve_moth:
			bobyIntent("10", "11-12月");
			break;
		case R.id.iv_home_choose_eighteen_moth:
			bobyIntent("11", "12-18月");
			break;
		case R.id.iv_home_choose_twentyfour_moth:
			bobyIntent("12", "18-24月");
			break;
		case R.id.iv_home_choose_thirty_moth:
			bobyIntent("13", "24-30月");
			break;
		case R.id.iv_home_choose_thirtysix_moth:
			bobyIntent("14", "31-36月");
			break;
		case R.id.iv_xwj_online:
			StringUtil.startKeFuChat(this);
			break;
		case R.id.iv_home_page_search:
			searchIntent = new Intent(this, HomeSearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.iv_home_page_phone:
			showPhoneDialog();
			break;
		case R.id.layout_free_experience:
			Intent freeIntent = new Intent(this, FreeExperienceActivity.class);
			startActivity(freeIntent);
			break;
		case R.id.layout_home_page_share:
			Intent shareIntent = new Intent(this, HomeShareActivity.class);
			startActivity(shareIntent);
			break;
		case R.id.iv_home_choose_more:
			Intent moreIntent = new Intent(this, HomeAllGameActivity.class);
			startActivity(moreIntent);
			break;
		// The dialog buttons can only be clicked after showPhoneDialog has created callDialog.
		case R.id.btn_call_weidan_cancel:
			callDialog.dismiss();
			break;
		case R.id.btn_call_weidan_dial_dial:
			// ACTION_DIAL opens the dialer with the number filled in and leaves the call to the
			// user. The dialog stays open behind it.
			Uri telUri = Uri.parse("tel:" + service_tel);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, telUri);
			startActivity(callIntent);
			break;
		default:
			break;
		}
	}

	// ---------月龄图标跳转到HomeBobyGameActivity------
	public void bobyIntent(String class_id, String class_name) {// 跳转意图方法
		Intent bobyIntent = new Intent(this, HomeBobyGameActivity.class);
		bobyIntent.putExtra("class_id", class_id);
		bobyIntent.putExtra("class_name", class_name);
		bobyIntent.putExtra("action", "moon");
		startActivity(bobyIntent);
	}

	// ---------------后面为列表写的监听器---------
	// ---喜爱玩伴GridView---
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes loveList, the same list handed to HomeInterestListAdapter, so the
		// row and the data line up.
		Intent bobyIntent = new Intent(this, HomeBobyGameActivity.class);
		bobyIntent.putExtra("action", "love");
		bobyIntent.putExtra("class_id", loveList.get(arg2).get("id"));
		bobyIntent.putExtra("class_name", loveList.get(arg2).get("name"));
		startActivity(bobyIntent);
	}

	// ---视频短片listview---
	private AdapterView.OnItemClickListener videoItemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent videoIntent = new Intent(HomePage.this, VideoStartActivity.class);
			// The row's "video" value is passed on as the "url" extra.
			videoIntent.putExtra("url", videoList.get(position).get("video"));
			startActivity(videoIntent);
		}
	};
	// ---推荐派对listview---
	private AdapterView.OnItemClickListener partyItemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent bobyIntent = new Intent(HomePage.this, HomeBobyGameActivity.class);
			// Party rows send only class_id and action, with no class_name.
			bobyIntent.putExtra("action", "party");
			bobyIntent.putExtra("class_id", partyList.get(arg2).get("id"));
			startActivity(bobyIntent);
		}
	};

	// ---------------RQF回调区，所有接口的返回值-------
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
		// The error branch catches a failure from any request id. A success is handled only when
		// it matches getIndexRequestId, and other successful results are ignored.
		int state, errorType;
		if (resultCode == WorkerService.ERROR_CODE) {
			if (resultData != null) {
				// The error type is read under the datadroid error extra key, with -1 if it is
				// absent, and NetworkErrorLog turns it into user feedback.
				errorType = resultData.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else if (getIndexRequestId == requestId) {// ---------首页数据
			// A state of 1 means success. A state of 0 shows the server's own message, and any
			// other value shows a generic data error toast.
			state = resultData.getInt("state");
			if (state == 1) {
				noticeList = (ArrayList<Map<String, String>>) resultData.getSerializable("noticeList");
				is_use = resultData.getString("is_use");
				is_deposit = resultData.getString("is_deposit");
				service_tel = resultData.getString("service_tel");
				shufflingList = (ArrayList<Map<String, String>>) resultData.getSerializable("shufflingList");
				noticeList = (ArrayList<Map<String, String>>) resultData.getSerializable("noticeList");
				moonList = (ArrayList<Map<String, String>>) resultData.getSerializable("moonList");
				loveList = (ArrayList<Map<String, String>>) resultData.getSerializable("loveList");
				partyList = (ArrayList<Map<String, String>>) resultData.getSerializable("partyList");
				videoList = (ArrayList<Map<String, String>>) resultData.getSerializable("videoList");
				UserInfoBean.saveDeposit(this, is_deposit);
				// The banner is built first, then each list from the response is wrapped in its
				// adapter, with the shared finalBitmap loading the images.
				initViewPager();// 轮播初始化
				gv_home_choose_interest.setAdapter(new HomeInterestListAdapter(HomePage.this, loveList, finalBitmap));
				lv_home_big_game_list.setAdapter(new HomeBigGameListAdapter(HomePage.this, partyList, finalBitmap));
				lv_home_video_list.setAdapter(new HomeVideoListAdapter(HomePage.this, videoList, finalBitmap));
			} else if (state == 0) {
				String message = resultData.getString("message");
				Toast.makeText(HomePage.this, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HomePage.this, "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is added here and removed in onDestroy, so results are delivered from the
		// first resume until the activity is destroyed.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag lets the rotation thread's while loop end after its current pass,
		// which may include one last 2000 ms sleep.
		isRunning = false;
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
