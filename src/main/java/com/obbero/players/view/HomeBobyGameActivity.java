/*
 * List of toys in one category, chosen by the "action" extra ("moon", "love" or "party") and the
 * "class_id" extra. netOperate shows a progress dialog and calls the matching PoCRequestManager
 * list request, storing its ID. onRequestFinished then takes the category id, name, logo, intro
 * and toy list from the payload, builds a header from the logo and intro, and sets the adapter.
 * Tapping a toy opens HomeSuperGameNameActivity with its id, its name and the forwarded "isFree"
 * extra.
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
import com.obbero.players.view.adapter.HomeBobyGameListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分类玩具列表
 * 
 */
public class HomeBobyGameActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener {
    /** 请求管理类 */
    private PoCRequestManager mRequestManager;
    /** 获取玩具列表的消息ID */
    private int getPMMoonListRequestId;
    /** 玩具列表 */
    private ScrollBackListView list_home_boby_game;
    /** 玩具列表数据结构 */
    private ArrayList<Map<String, String>> moonList;
    /** 类别ID */
    private String class_id;
    /** 类别名称 */
    private String class_name;
    /** 玩具分类的图片地址 */
    private String class_logo;
    /** 玩具分类的简介 */
    private String class_intro;
    /** 判断是那个类别 */
    private String action;

    /** 返回 */
    private ImageView img_head_goback;
    /** 标题 */
    private TextView tv_head_title;
    /** 进度条 */
    private Dialog loadProgressBar;

    /** FinalBitmap */
    private FinalBitmap fb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_home_boby_game);
	initView();
    }

    private void initView() {
	Application.getInstance().addActivity(this);
	Application.getInstance().addBeforePaySuccessActivity(this);
	fb = FinalBitmap.create(HomeBobyGameActivity.this);
	mRequestManager = PoCRequestManager.from(this);
	// action has to be present, since netOperate calls equals on it.
	action = getIntent().getStringExtra("action");
	class_id = getIntent().getStringExtra("class_id");
	class_name = getIntent().getStringExtra("class_name");
	// With an empty or missing class_name, the title the layout already has stays.
	if (!StringUtil.isEmpty(class_name)) {
	    tv_head_title = (TextView) findViewById(R.id.tv_head_title);
	    tv_head_title.setText(class_name);
	}
	img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
	list_home_boby_game = (ScrollBackListView) findViewById(R.id.list_home_boby_game);
	list_home_boby_game.setOnItemClickListener(this);

	netOperate();
	addListener();

    }

    /**
     * 设置列表头部局
     */
    private void initListHead() {
	// Built only after a successful response, because it needs class_logo and class_intro from the
	// payload; the null parent leaves layout params to the list.
	View view = getLayoutInflater().inflate(
		R.layout.activity_home_boby_game_headview, null);
	ImageView tv_boby_game_head_img = (ImageView) view
		.findViewById(R.id.tv_boby_game_head_img);
	TextView tv_boby_game_head_text = (TextView) view.findViewById(R.id.tv_boby_game_head_text);
	fb.display(tv_boby_game_head_img, class_logo);
	tv_boby_game_head_text.setText(class_intro);
	// The header takes position 0, which is why onItemClick reads moonList at position minus one;
	// the false argument keeps the header from being selected.
	list_home_boby_game.addHeaderView(view, null, false);
    }

    /**
     * 按类别获取玩具列表
     */
    private void netOperate() {
	if (NetUtil.getNetworkState(HomeBobyGameActivity.this) != NetUtil.NETWORK_NONE) {
	    showLoadProgressBar(null);
	    // The three actions share one request ID field, so the response handler treats them alike;
	    // any other action sends no request.
	    if (action.equals("moon")) {
		getPMMoonListRequestId = mRequestManager.toyPKMoonList(
			UserInfoBean.id, UserInfoBean.token, class_id);
	    } else if (action.equals("love")) {
		getPMMoonListRequestId = mRequestManager.toyPKLoveList(
			UserInfoBean.id, UserInfoBean.token, class_id);
	    } else if (action.equals("party")) {
		getPMMoonListRequestId = mRequestManager.toyPKPartyList(
			UserInfoBean.id, UserInfoBean.token, class_id);
	    }
	} else {
	    NetUtil.setNetworkToast(HomeBobyGameActivity.this);
	}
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

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	Intent gameNameIntent = new Intent(this, HomeSuperGameNameActivity.class);
	// Position 1 is the first toy, moonList index 0, because the header row comes first.
	gameNameIntent.putExtra("package_id", moonList.get(arg2 - 1).get("id"));
	gameNameIntent.putExtra("package_name", moonList.get(arg2 - 1).get(
		"name"));
	gameNameIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
	startActivity(gameNameIntent);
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

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
	if (resultCode == WorkerService.ERROR_CODE) {
	    // An error for any request only reports the datadroid error code (or -1), or a server
	    // error toast when there is no payload.
	    if (payload != null) {
		int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
		NetworkErrorLog.networkErrorOperate(HomeBobyGameActivity.this,
			errorType);
	    } else {
		Toast.makeText(HomeBobyGameActivity.this, "服务器出错！",
			Toast.LENGTH_SHORT).show();
	    }
	} else {
	    if (getPMMoonListRequestId == requestId) {
		int state = payload.getInt("state");
		if (state == 1) {
		    // The payload's class fields overwrite the ones read from the Intent, so the header
		    // shows the server's logo and intro.
		    class_id = payload.getString("class_id");
		    class_name = payload.getString("class_name");
		    class_logo = payload.getString("class_logo");
		    class_intro = payload.getString("class_intro");
		    moonList = (ArrayList<Map<String, String>>) payload
			    .getSerializable("moonList");
		    // The header is added before setAdapter, the order ListView requires on older Android
		    // versions.
		    initListHead();
		    list_home_boby_game.setAdapter(new HomeBobyGameListAdapter(
			    HomeBobyGameActivity.this, moonList, fb));
		    loadProgressBar.dismiss();
		} else if (state == 0) {
		    loadProgressBar.dismiss();
		    String message = payload.getString("message");
		    Toast.makeText(HomeBobyGameActivity.this, message,
			    Toast.LENGTH_SHORT).show();
		} else {
		    loadProgressBar.dismiss();
		    Toast.makeText(HomeBobyGameActivity.this, "数据出错!",
			    Toast.LENGTH_SHORT).show();
		}
	    }
	}
    }

    /**
     * 添加请求返回的监听器
     */
    @Override
    protected void onResume() {
	// Added on each resume and removed only in onDestroy, so a response that arrives while the
	// screen is paused is still handled.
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
