/*
 * Splash screen that opens the home page when a saved user id exists and the login screen
 * otherwise, five seconds after creation. While it waits, it shows a month message built from the
 * moon_nums value cached in the start_sp preferences. It also sends a start request with the
 * stored id and token, and a successful reply updates that cache and the message on screen. The
 * Handler posts this activity itself as its Runnable.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;

/**
 * 欢迎页面
 * */
public class WelcomeActivity extends Activity implements Runnable, OnRequestFinishedListener {
	/**
	 * Delay in milliseconds before run opens the next screen.
	 */
	private static final long SPLASH_DISPLAY_LENGHT = 5000;// 停留时间
	private TextView tv_welcome_context;
	private int getStartRequestId;
	/**
	 * Template whose first '%' is replaced with the month number by replaceFirst; it is not used
	 * as a format string.
	 */
	private String welcomeStr = "恭喜您的宝宝已经进入第%个月了，赶快进入“科学玩乐”看看宝宝发生了哪些变化？这个月我们给宝宝准备了哪些超级惊喜！";
	private Handler intentmHandler;
	private PoCRequestManager mRequestManager;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Application.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 实例化控件
	 * */
	private void initView() {
		// Private preferences that keep moon_nums and moon_class_id between launches.
		sp = getSharedPreferences("start_sp", MODE_PRIVATE);//sp信息
		// Loads the stored user, so run and netOperate can read UserInfoBean.id and token.
		UserInfoBean.getUserInfo(this);//获取用户信息
		intentmHandler = new Handler();
		mRequestManager = PoCRequestManager.from(this);//请求 
		// The timer starts before the request is sent, so the screen switch never waits for the
		// reply.
		intentmHandler.postDelayed(this, SPLASH_DISPLAY_LENGHT);
		tv_welcome_context = (TextView) findViewById(R.id.tv_welcome_context);
		netOperate();
	}

	@Override
	public void run() {//启动
		// The id is checked when the timer fires, not at creation; a non-empty id opens the home
		// page.
		if (!StringUtil.isEmpty(UserInfoBean.id)) {// 跳转到首页
			Intent homeIntent = new Intent(this, HomePageActivity.class);
			startActivity(homeIntent);
			finish(); 
        } else {// 跳转到登录界面
        	Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
	}
	
	/**
	 * 网络请求
	 * */
	private void netOperate() {
		// Cached value from the last successful start reply. Empty or "-1" hides the message; any
		// other value fills the template, for example "3" gives 第3个月.
		String moon_nums = sp.getString("moon_nums", "");
		if("".equals(moon_nums) || "-1".equals(moon_nums)){
			tv_welcome_context.setVisibility(View.GONE);
		}else{
			tv_welcome_context.setText(welcomeStr.replaceFirst("%", moon_nums));
		}
		
		if(NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE){//有网
			// Uses the id and token loaded in initView; the returned id is kept to recognise the
			// reply.
			getStartRequestId = mRequestManager.start(UserInfoBean.id, UserInfoBean.token);//启动(登陆后)
		}else{
			NetUtil.setNetworkToast(this);
			
		}
	}
	
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A failure here only reports the error; the timer still opens the next screen after five
		// seconds.
		if(resultCode == WorkerService.ERROR_CODE){//返回失败
			if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(WelcomeActivity.this,errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
			return;
		}else if(getStartRequestId == requestId){//启动
			int state=payload.getInt("state");
			if(state==1){//成功
				String moon_nums = payload.getString("moon_nums");
				String moon_class_id = payload.getString("moon_class_id");
				// The new values are saved before the view changes, so the next launch can show
				// this month at once.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("moon_nums", moon_nums);
				edit.putString("moon_class_id", moon_class_id);
				edit.commit();
				if(moon_nums.equals("-1")){//不显示
					tv_welcome_context.setVisibility(View.GONE);
				}else{
					// welcomeStr itself is overwritten here, so after this replacement it holds no
					// '%' any more.
					welcomeStr=welcomeStr.replaceFirst("%", moon_nums);
					tv_welcome_context.setVisibility(View.VISIBLE);
					tv_welcome_context.setText(welcomeStr);
				}
			}else if(state==0){
				String message = payload.getString("message");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
    protected void onResume() {
        // Added here and removed in onDestroy, so a reply is delivered only after the first
        // resume.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        // Leaving the splash before the 5 s are up opens neither home nor login afterwards.
        intentmHandler.removeCallbacks(this);
        super.onDestroy();
    }
}
