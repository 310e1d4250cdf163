/*
 * Member-centre screen: each row and button is wired to this activity as one click listener.
 * onClick switches on the view id and, for most ids, starts an activity of its own. The user name
 * and avatar are re-read from stored user info on every onResume. Logout asks for confirmation,
 * then clears the user data, opens the login screen, and calls exitActivity on the shared
 * Application.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.city.Application;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.util.StringUtil;
import com.obbero.players.view.login.LoginActivity;

public class SuperVipActivity extends Activity implements View.OnClickListener {
	private ImageView iv_xwj_online;
	private RelativeLayout layout_super_vip_order,layout_vip_collection,layout_address_manager,
	layout_number_safety,layout_setinfo,layout_super_vip_buy_card,layout_love_money,layout_super_vip_mydeposit;
	private ImageView iv_super_vip_userpic;
	private TextView tv_user_name;
	private Button btn_super_vip_out_login;
	private FinalBitmap fbHeadIcon;
	private RelativeLayout layout_number_zhifutongdao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_vip);
		initView();
	}

	private void initView() {
		// The bitmap loader is created here because setViewData uses it from onResume, which the
		// platform runs after onCreate.
		fbHeadIcon = FinalBitmap.create(this);
		// The activity is registered with the same Application instance whose exitActivity is
		// called on logout.
		Application.getInstance().addActivity(this);
		iv_xwj_online=(ImageView)findViewById(R.id.iv_xwj_online);
		iv_super_vip_userpic=(ImageView)findViewById(R.id.iv_super_vip_userpic);
		layout_super_vip_order=(RelativeLayout)findViewById(R.id.layout_super_vip_order);
		layout_vip_collection=(RelativeLayout)findViewById(R.id.layout_vip_collection);
		layout_address_manager=(RelativeLayout)findViewById(R.id.layout_address_manager);
		layout_number_safety=(RelativeLayout)findViewById(R.id.layout_number_safety);
		layout_setinfo=(RelativeLayout)findViewById(R.id.layout_setinfo);
		layout_super_vip_buy_card=(RelativeLayout)findViewById(R.id.layout_super_vip_buy_card);
		layout_love_money = (RelativeLayout)findViewById(R.id.layout_love_money);
		tv_user_name=(TextView)findViewById(R.id.tv_user_name);
		btn_super_vip_out_login=(Button)findViewById(R.id.btn_super_vip_out_login);
		layout_super_vip_mydeposit=(RelativeLayout)findViewById(R.id.layout_super_vip_mydeposit);
		layout_number_zhifutongdao=(RelativeLayout)findViewById(R.id.layout_number_zhifutongdao);
		
		// Listeners are attached only after every view field has been found. A listener set on a
		// null field would throw a NullPointerException.
		addListener();
	}

	/**
	 * getUserInfo reloads the static UserInfoBean fields, and the name and logo are then read from
	 * them. Calling this from onResume means the values are refreshed each time the screen comes
	 * back to the foreground.
	 */
	private void setViewData() {
		UserInfoBean.getUserInfo(this);
		tv_user_name.setText(UserInfoBean.user_name);
		// When the logo is empty, no load is started and the image view keeps whatever it already
		// shows.
		if(!StringUtil.isEmpty(UserInfoBean.logo)){
			fbHeadIcon.display(iv_super_vip_userpic, UserInfoBean.logo);
		}
	}

	private void addListener() {
		iv_super_vip_userpic.setOnClickListener(this);
		layout_super_vip_order.setOnClickListener(this);
		layout_vip_collection.setOnClickListener(this);
		layout_address_manager.setOnClickListener(this);
		layout_setinfo.setOnClickListener(this);
		layout_number_safety.setOnClickListener(this);
		layout_love_money.setOnClickListener(this);
		layout_super_vip_buy_card.setOnClickListener(this);
		btn_super_vip_out_login.setOnClickListener(this);
		layout_super_vip_mydeposit.setOnClickListener(this);
		layout_number_zhifutongdao.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case except logout starts its target with an explicit Intent and does not finish
		// this screen, so Back returns here. Ids without a case fall to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_xwj_online:
			// Opens the online customer-service chat through StringUtil.
			StringUtil.startKeFuChat(this);
			break;
		case R.id.iv_super_vip_userpic: //头像
			Intent personInfoIntent=new Intent(this,PersonInfoActivity.class);
			startActivity(personInfoIntent);
			break;
		case R.id.layout_super_vip_order: //消费金订单
			Intent orderIntent=new Intent(this,VipOrderActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.layout_vip_collection: //全民收款
			Intent collectionIntent=new Intent(this,VipCollectionActivity.class);
			startActivity(collectionIntent);
			break;
		case R.id.layout_super_vip_buy_card: //我要领消费金
			Intent cardIntent=new Intent(this,VipBuyCardActivity.class);
			startActivity(cardIntent);
			break;
		case R.id.layout_super_vip_mydeposit://我要取保证金
			Intent depositIntent=new Intent(this,VipGetDepositActivity.class);
			startActivity(depositIntent);
			break;
		case R.id.layout_love_money://捐赠
			Intent loveIntent=new Intent(this,LoveMoneyActivity.class);
			startActivity(loveIntent);
			break;
		case R.id.layout_address_manager://地址管理
			Intent addressIntent=new Intent(this,AddressManagerActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.layout_setinfo://设置
			Intent setInfoIntent=new Intent(this,VipSetInfoActivity.class);
			startActivity(setInfoIntent);
			break;
		case R.id.layout_number_safety://账户安全
			Intent safetyIntent=new Intent(this,NumberSafetyActivity.class);
			startActivity(safetyIntent);
			break;
		case R.id.layout_number_zhifutongdao://支付通道
			Intent greenIntent=new Intent(this,GreenPayActivity.class);
			startActivity(greenIntent);
			break;
		case R.id.btn_super_vip_out_login: //退出登录
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("是否退出登录?")
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing "no" only closes the dialog. The session is left untouched.
					dialog.dismiss();
				}
			}).setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The order is: stored user data is cleared first, the login screen is started
					// next, and exitActivity on the shared Application runs after that.
					UserInfoBean.userLogout(SuperVipActivity.this);
					Intent login = new Intent(SuperVipActivity.this,LoginActivity.class);
					startActivity(login);
					Application.getInstance().exitActivity();
					dialog.dismiss();
				}
			}).show();
			break;

		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs after super.onResume, on every return to this screen and not only at
		// creation.
		setViewData();
	}
}
