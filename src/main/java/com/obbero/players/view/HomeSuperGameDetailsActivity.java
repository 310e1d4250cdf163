/*
 * Shows the detail page for one toy. initView reads toy_id and package_id from the launching
 * intent and asks the request manager for the toy's details. onRequestFinished fills the text
 * fields and builds the picture lists when the reply's request id matches. The reply's picList
 * drives a ViewPager carousel with one dot per picture. A background thread running run() posts
 * the index held in what to viewHandler every two seconds, and the main thread moves the pager.
 * Touches on the pager pause that timer through isContinue, and onDestroy clears isRunning so the
 * loop ends. The share button builds a popup on first use, and its four entries call ShareMenu.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.NoScrollGridView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.HomeToyDetailViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 超能玩伴的详情
 */
public class HomeSuperGameDetailsActivity extends Activity implements View.OnClickListener,Runnable,PoCRequestManager.OnRequestFinishedListener{
	/**
	 * 头部的图片
	 */
	private ImageView img_head_goback;
	/**
	 * Bound in initView; the first one acts as the share button, and the others that are bound
	 * receive values from the detail reply in onRequestFinished.
	 */
	private TextView tv_super_game_name_share,tv_toy_name,tv_number,tv_brand,
	tv_address,tv_sensitive_period,tv_growth_factors,tv_is_electric,tv_cleansing_disinfection,
	tv_material,tv_size,tv_age_group,tv_market_price,tv_package_pics;
	private NoScrollGridView gv_game_introduction;
	/**
	 * Containers that get one inflated row per entry of assemblyList, playList and backList
	 * respectively; rows are appended and never cleared.
	 */
	private LinearLayout layout_details_game_install,layout_details_game_study,layout_details_game_retrieve;
	/**
	 * Created once in initView and used to load every picture URL from the reply into its
	 * ImageView.
	 */
	private FinalBitmap finalBitmap;
	/**
	 * Read from the intent before the request is sent, then overwritten with the toy_id the server
	 * returns on success.
	 */
	private String toy_id;
	/**
	 * 超能玩伴id
	 */
	private String package_id;
	/**
	 * 请求id
	 */
	private int getToysDetailRequestId;
	/**
	 * 商品条目
	 */
	private String  toy_name;
	/**
	 * 市场价格
	 */
	private String market_price;
	/**
	 * 编号
	 */
	private String number;
	/**
	 * 品牌
	 */
	private String brand;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 敏感期
	 */
	private String sensitive_period;
	/**
	 * 发展要素
	 */
	private String growth_factors;
	/**
	 * 是否高压电
	 */
	private String is_electric;
	/**
	 * 清洗消 毒方式
	 */
	private String cleansing_disinfection;
	/**
	 * 材质
	 */
	private String material;
	/**
	 * Shown with a "(cm)" suffix appended.
	 */
	private String size;
	private String age_group;
	/**
	 * 分享界面
	 */
	private View popupwindowView;
	/**
	 * Built on the first share tap by initPopMenu and reused afterwards; null until then.
	 */
	private PopupWindow mPop;
	/**
	 * Entries inside popupwindowView; their clicks come back to onClick and are passed on to
	 * shareMenu.
	 */
	private RelativeLayout layout_share_qq, relative_share_sina, relative_share_tencent, relative_share_wechat;
	/**
	 * Created together with mPop in initPopMenu, so it is null until the share button has been
	 * tapped once.
	 */
	private ShareMenu shareMenu;
	/**
	 * Built when the activity object is constructed, so it holds whatever UserInfoBean.id is at
	 * that moment, not a later value.
	 */
	private String shareUrl = "http://203.0.113.10/index.php?r=default/circle/sharePage&id=" + UserInfoBean.id;
	/**
	 * 轮播广告数据
	 */
	private ArrayList<Map<String,String>> picList;
	/**
	 * 玩具组装和拆卸
	 */
	private ArrayList<Map<String,String>> assemblyList;
	/**
	 * 玩具清洗和收纳
	 */
	private ArrayList<Map<String,String>> backList;
	/**
	 * 玩具科学玩法
	 */
	private ArrayList<Map<String,String>> playList;
	/**
	 * Sends the detail request; this activity registers for its callbacks in onResume and
	 * unregisters in onDestroy.
	 */
	private PoCRequestManager mRequestManager;
	/**
	 * Shown before the detail request is sent; the error branch and each state branch of the
	 * matching reply dismiss it.
	 */
	private Dialog loadProgressBar;
	/**
	 * 广告页面集合
	 */
	private ViewPager advPager;
	/**
	 * 数字个数
	 */
	private ImageView[] imageViews;
	/**
	 * 数字ImageView
	 */
	private ImageView imageView;
	/**
	 * 根据已经轮播到的页面变化数字
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Auto-advance posts pages only while this is true; the pager's touch listener clears it on
	 * down and move and sets it again on up, so the timer does not move the page during a drag.
	 * Volatile, so the carousel thread sees each change.
	 */
	private volatile boolean isContinue = true;
	/** Cleared in onDestroy, which ends the carousel thread's loop. */
	private volatile boolean isRunning = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById calls look up views in
		// this content.
		setContentView(R.layout.activity_super_game_details);
		initView();
	}
	/**
	 * 玩具组装和拆卸
	 */
	private void initInstallView(){
		// Each map supplies "content" text and a "pic" URL; rows are inflated and appended in list
		// order, and an empty list adds nothing.
		for (int i = 0; i < assemblyList.size(); i++) {
			View installView = getLayoutInflater().inflate(R.layout.activity_home_game_details_item, null);
			TextView tv_game_details_item_text = (TextView) installView.findViewById(R.id.tv_game_details_item_text);
			ImageView iv_game_details_item_img = (ImageView) installView.findViewById(R.id.iv_game_details_item_img);
			tv_game_details_item_text.setText(assemblyList.get(i).get("content"));
			finalBitmap.display(iv_game_details_item_img, assemblyList.get(i).get("pic"));
			layout_details_game_install.addView(installView);
		}
	}
	/**
	 * 玩具清洗和收纳
	 */
	private void initRetrieveView(){
		// Same row layout and map keys as the install list, fed from backList into the retrieve
		// container.
		for (int i = 0; i < backList.size(); i++) {
			View retrieveView = getLayoutInflater().inflate(R.layout.activity_home_game_details_item, null);
			TextView tv_game_details_item_text = (TextView) retrieveView.findViewById(R.id.tv_game_details_item_text);
			ImageView iv_game_details_item_img = (ImageView) retrieveView.findViewById(R.id.iv_game_details_item_img);
			tv_game_details_item_text.setText(backList.get(i).get("content"));
			finalBitmap.display(iv_game_details_item_img, backList.get(i).get("pic"));
			layout_details_game_retrieve.addView(retrieveView);
		}
	}
	/**
	 * 玩具科学功能
	 */
	private void initStudyView(){
		// Same row layout and map keys again, fed from playList into the study container.
		for (int i = 0; i < playList.size(); i++) {
			View studyView = getLayoutInflater().inflate(R.layout.activity_home_game_details_item, null);
			TextView  tv_game_details_item_text = (TextView) studyView.findViewById(R.id.tv_game_details_item_text);
			ImageView iv_game_details_item_img = (ImageView) studyView.findViewById(R.id.iv_game_details_item_img);
			tv_game_details_item_text.setText(playList.get(i).get("content"));
			finalBitmap.display(iv_game_details_item_img, playList.get(i).get("pic"));
			layout_details_game_study.addView(studyView);
		}
	}
	/**
	 * @方法功能 判断网络是否连接，网络连接的话，数据接口请求第一次操作
	 */
	private void netOperate(){
		// With no network it only shows a toast, so no request is pending and the page stays
		// unfilled.
		final int netWorkState = NetUtil.getNetworkState(this);
		if(netWorkState != NetUtil.NETWORK_NONE){
			showLoadProgressBar(null);
			// Both ids come from the launching intent; a missing extra yields null, which is
			// handed to the request unchanged.
			toy_id = getIntent().getStringExtra("toy_id");
			package_id = getIntent().getStringExtra("package_id");
			// The returned id is kept so onRequestFinished can tell this reply apart from others
			// delivered to the same listener.
			getToysDetailRequestId = mRequestManager.toyDetail(UserInfoBean.id, UserInfoBean.token, toy_id,package_id);
		}else{
			NetUtil.setNetworkToast(HomeSuperGameDetailsActivity.this);
		}
	}
	/**
	 * @方法功能 view控件初始化
	 */
	private void initView() {
		Application.getInstance().addActivity(this);
		Application.getInstance().addBeforePaySuccessActivity(this);
		finalBitmap = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		/*
		 * 分享窗口的布局
		 */
		popupwindowView = getLayoutInflater().inflate(R.layout.activity_popupwindow_show, null);
		layout_share_qq = (RelativeLayout) popupwindowView.findViewById(R.id.layout_share_qq);//QZone
		relative_share_sina = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_sina);//新浪微博
		relative_share_tencent = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_tencent);//腾讯微博
		relative_share_wechat = (RelativeLayout) popupwindowView.findViewById(R.id.relative_share_wechat);//微信朋友圈
		layout_details_game_install = (LinearLayout) findViewById(R.id.layout_details_game_install);
		layout_details_game_study = (LinearLayout) findViewById(R.id.layout_details_game_study);
		layout_details_game_retrieve = (LinearLayout) findViewById(R.id.layout_details_game_retrieve);
		tv_super_game_name_share = (TextView) findViewById(R.id.tv_super_game_name_share);//分享按钮
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);//返回
		/*
		 * 轮播广告的事项功能
		 */
		advPager = (ViewPager) findViewById(R.id.vp_super_name_viewpager);
		tv_market_price = (TextView) findViewById(R.id.tv_market_price);
		tv_age_group = (TextView) findViewById(R.id.tv_age_group);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_toy_name = (TextView) findViewById(R.id.tv_toy_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sensitive_period = (TextView) findViewById(R.id.tv_sensitive_period);
		tv_growth_factors = (TextView) findViewById(R.id.tv_growth_factors);
		tv_is_electric = (TextView) findViewById(R.id.tv_is_electric);
		tv_cleansing_disinfection = (TextView) findViewById(R.id.tv_cleansing_disinfection);
		tv_material = (TextView) findViewById(R.id.tv_material);
		// Listeners go on before the request; netOperate runs last because it needs
		// mRequestManager and the views bound above.
		addListener();
		netOperate();
	}
	/**
	 * @方法功能 控件添加监听事件
	 */
	private void addListener(){
		tv_super_game_name_share.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
		layout_share_qq.setOnClickListener(this);//qqzone
		relative_share_sina.setOnClickListener(this);//新浪微博
		relative_share_tencent.setOnClickListener(this);//腾讯微博
		relative_share_wechat.setOnClickListener(this);//微信朋友圈
	}

	/**
	 * @方法功能 分享弹出列表的样式
	 */
	private void initPopMenu(){
		// Guard so the popup and its ShareMenu are built once and reused on later taps.
		if(mPop == null){
		mPop = new PopupWindow(popupwindowView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches are delivered and a tap outside
		// closes the popup.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setFocusable(true);
		shareMenu = new ShareMenu(this, mPop, shareUrl);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_super_game_name_share:
			initPopMenu();
			// Drops the popup below the share button, shifted 30 pixels to the right.
			mPop.showAsDropDown(v,30,0);
			break;
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.relative_share_wechat://微信朋友圈
			// shareMenu exists here because these entries are only reachable inside the popup,
			// which initPopMenu creates together with shareMenu.
			shareMenu.shareWeChat();
			break;
		case R.id.layout_share_qq://QQ（空间）
			shareMenu.shareQQ();
			break;
		case R.id.relative_share_sina://新浪微博
			shareMenu.shareSinaWeibo();
			break;
		case R.id.relative_share_tencent://腾讯微博
			shareMenu.shareTencentWeibo();
			break;
		}
	}
	/**
	 * @方法功能  轮播广告的模拟跳动圆点---初始化
	 */
	private void initViewPager(){
		// Container for the dot indicators, one per carousel page.
		ViewGroup group = (ViewGroup)findViewById(R.id.layout_home_viewpager_gallery_point_linear);
		List<View> advPics=new ArrayList<View>();
		// One page per picList entry, each loading its "pic" URL; list order is page order.
		for (int i = 0; i < picList.size(); i++) {
			String pic = picList.get(i).get("pic");
			View view = getLayoutInflater().inflate(R.layout.activity_home_page_viewpager_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.img_home_page_viewpager_img);
			finalBitmap.display(iv, pic);
			advPics.add(view);
		}
		// Dot i matches page i; dot 0 starts highlighted because the pager opens on its first
		// page.
		imageViews = new ImageView[advPics.size()];
		for(int i = 0;i<advPics.size();i++){
			imageView = new ImageView(this);
			LinearLayout.LayoutParams lp0=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Left margin of 15 pixels spaces the dots apart.
			lp0.setMargins(15, 0, 0, 0);
			imageView.setLayoutParams(lp0);
			imageViews[i] = imageView;
			if(i == 0){
				imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point_cur);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point);
			}
			group.addView(imageViews[i]);
		}
		//填充ViewPager的数据  
		advPager.setAdapter(new HomeToyDetailViewAdapter(this,advPics,picList));  
		// Keeps the dots and the timer's index in step with whichever page is shown.
		advPager.setOnPageChangeListener(homePageAdvChangListener);
		// Pauses auto-advance while a finger is on the pager, so the timer does not pull the page
		// during a swipe.
		advPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//down事件
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					//up 事件
					isContinue = true;
					break;
				case	MotionEvent.ACTION_MOVE:
					//move 事件
					isContinue = false;
					break;
				// Any other action, such as a cancel, resumes the timer.
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the touch to the ViewPager, so manual swiping still works
				// while the timer is paused.
				return false;
			}
		});
		//开启轮播
		new Thread(this).start();
	}
	/**
	 * @方法功能  viewpager的监听事件
	 */
	private ViewPager.OnPageChangeListener homePageAdvChangListener = new ViewPager.OnPageChangeListener() {  
		@Override  
		public void onPageSelected(int arg0) {
			// Syncs the timer index with the page the user or timer selected, so auto-advance
			// continues from that page.
			what.getAndSet(arg0);
			// Marks the selected dot as current and every other dot as plain.
			for(int i= 0;i< imageViews.length;i++){
				imageViews[arg0].setBackgroundResource(R.drawable.img_home_feature_point_cur);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.img_home_feature_point);
				}
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * @方法功能  轮播图片的监听事件（Handle模式）
	 */
	private final Handler viewHandler = new Handler(){
		// The handler is created with the activity on the main thread, so this runs there and may
		// touch the pager; msg.what carries the target page index.
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * Advances the index with wrap-around. Example with 3 pictures: 2 becomes 3, which is above 2,
	 * so it is reduced by 3 to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			// 轮播到最后一页后回到第一页
			what.getAndAdd(-imageViews.length);
		}
		try {
			// The sleep sets the two-second carousel period; an interrupt only ends the wait
			// early.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	/**
	 * 当Activity被运行的时候，线程处于循环状态
	 */
	@Override
	public void run() {
		// Each unpaused pass sends the current index and then advances and sleeps, so the first
		// picture shows at once and each later one two seconds after the previous.
		while (isRunning) {
			if (isContinue) {
				viewHandler.sendEmptyMessage(what.get());
				whatOption();
			}
		}
	}
	/**
	 * @方法功能 展示滚动条
	 */
	private void showLoadProgressBar( String proTitle){
		// A null title falls back to the default waiting text; outside touches cannot close the
		// dialog, but the back key can cancel it.
		loadProgressBar = ProgressDialog.show(HomeSuperGameDetailsActivity.this, "", 
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
	
	/**
	 * 数据接口的回调onRequestFinished
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// On an error result the dialog closes; the payload's error type, defaulting to -1, goes
		// to NetworkErrorLog, and with no payload a generic server-error toast is shown.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				final int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		}else {
			// Only the detail request's reply is handled here.
			if(getToysDetailRequestId == requestId){
				final int state = payload.getInt("state");
				// State 1 is success, 0 carries a server message to toast, and any other value
				// shows a generic data error.
				if (state == 1) {
					//商品编号
					toy_id = payload.getString("toy_id");
					toy_name = payload.getString("toy_name");
					market_price = payload.getString("market_price");
					number = payload.getString("number");
					brand = payload.getString("brand");
					address = payload.getString("address");
					sensitive_period = payload.getString("sensitive_period");
					growth_factors = payload.getString("growth_factors");
					is_electric = payload.getString("is_electric");
					cleansing_disinfection = payload.getString("cleansing_disinfection");
					material = payload.getString("material");
					size = payload.getString("size");
					age_group = payload.getString("age_group");
					tv_toy_name.setText(toy_name);
					tv_number.setText(number);
					tv_brand.setText(brand);
					tv_address.setText(address);
					tv_sensitive_period.setText(sensitive_period);
					tv_growth_factors.setText(growth_factors);
					tv_is_electric.setText(is_electric);
					tv_cleansing_disinfection.setText(cleansing_disinfection);
					tv_material.setText(material);
					// Example: a market_price of "99" shows as "￥99", and a size of "30" shows as
					// "30(cm)".
					tv_market_price.setText("￥"+market_price);
					tv_size.setText(size+"(cm)");
					tv_age_group.setText(age_group);
					//轮播插叙滚动条
					picList = (ArrayList<Map<String, String>>) payload.getSerializable("picList");
					assemblyList = (ArrayList<Map<String, String>>) payload.getSerializable("assemblyList");
					backList = (ArrayList<Map<String, String>>) payload.getSerializable("backList");
					playList = (ArrayList<Map<String, String>>) payload.getSerializable("playList");
					// The carousel and step lists are built before the dialog is dismissed.
					initViewPager();
					//玩具组装与拆卸
					initInstallView();
					//玩具收纳与清洗
					initRetrieveView();
					//科学科学玩法
					initStudyView();
					loadProgressBar.dismiss();
				}else if(state == 0){
					loadProgressBar.dismiss();
					final String message = payload.getString("message");
					Toast.makeText(HomeSuperGameDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
				}else{
					loadProgressBar.dismiss();
					Toast.makeText(HomeSuperGameDetailsActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * 注册监听
	 */
	@Override
	protected void onResume() {
		// Added in onResume and removed only in onDestroy, so replies are still delivered while
		// the activity is paused.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	/**
	 * onDestroy销毁监听
	 */
	@Override
	protected void onDestroy() {
		// Ends the carousel loop at its next check of isRunning.
		isRunning = false;
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
