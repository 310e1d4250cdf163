/*
 * Shows an account-safety menu whose single click handler either closes the screen or opens the
 * screen for changing the login password or the payment password. onCreate inflates the layout,
 * then initView registers the activity with the Application singleton, looks up the three views
 * and makes this activity their click listener.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbero.players.city.Application;

/** 帐号安全页面 **/

public class NumberSafetyActivity extends Activity implements View.OnClickListener {
	private ImageView img_head_goback; // 返回按钮
	private RelativeLayout layout_update_login_pwd;// 修改登录密码
	private RelativeLayout layout_update_pay_pwd;// 修改支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_safety);
		initView();
	}

	/**
	 * This runs after setContentView in onCreate; findViewById returns null before the layout is
	 * inflated, and addListener would then fail on those null views.
	 */
	private void initView() {
		Application.getInstance().addActivity(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		layout_update_login_pwd = (RelativeLayout) findViewById(R.id.layout_update_login_pwd);
		layout_update_pay_pwd = (RelativeLayout) findViewById(R.id.layout_update_pay_pwd);
		addListener();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		layout_update_login_pwd.setOnClickListener(this);
		layout_update_pay_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only the three views given this listener in addListener reach this switch, so the
		// default case never does anything.
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.layout_update_login_pwd:
			intent = new Intent(NumberSafetyActivity.this,
					UpdateLoginPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_update_pay_pwd:
			intent = new Intent(this, UpdatePayPwdActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
