/*
 * Collects the nickname, baby's birth date and gender that complete a sign-up, and sends them as
 * one register request. The phone, code, password and invite code for that request come from the
 * launching intent. A click on the header's finish text runs netOperate, which checks the input,
 * shows a wait dialog and keeps the request id. onRequestFinished matches that id, saves the
 * returned profile through UserInfoBean and opens the home page. The date field opens a
 * DateWheelView popup whose chooseDate callback writes the picked date back. Results arrive
 * through the listener that onResume adds and onDestroy removes.
 */
package com.obbero.players.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.bean.HeadTypeBean;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.DateWheelView;
import com.obbero.players.myview.DateWheelView.WheelDate;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.HeadActivity;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;

/**
 * 完善信息
 *
 */
public class RegisterPerfectInfoActivity extends Activity implements OnRequestFinishedListener, OnClickListener, WheelDate {
	/**
	 * Header text view found in the layout; its click is what submits the form.
	 */
	private TextView tv_head_title_finish;//完成
	private EditText et_register_info_name;//用户
	private EditText et_register_info_date;//出生日期
	private RadioButton rb_register_info_boy;//性别男
	private RadioButton rb_register_info_girl;//性别女
	private Button btn_register_password_finish;//完成
	
	/**
	 * Shared request manager; it sends the register call and reports every finished request to
	 * onRequestFinished.
	 */
	private PoCRequestManager mRequestManager;
	/**
	 * Created anew on each submit and null until the first one, which is why the failure branch
	 * checks it before dismissing.
	 */
	private Dialog loadProgressBar;//等待框
	private DateWheelView dateWheelView;//日期
	/**
	 * Id returned by register; a payload is handled as this screen's reply only when its request
	 * id equals this value, which is 0 until a request is sent.
	 */
	private int getRegisterPwdRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_perfect_info);
		Application.getInstance().addActivity(this);
		// Sets the header title and its right-hand text, which acts as this screen's submit
		// control.
		new HeadActivity(this,HeadTypeBean.HEAD_TYPE_FINISH).initTitle("完善资料", "完成");
		initView();
		
	}
	
	/**
	 * 实例化控件
	 * */
	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);//请求 
		tv_head_title_finish = (TextView) findViewById(R.id.tv_head_title_finish);//完成
		
		
		et_register_info_name = (EditText) findViewById(R.id.et_register_info_name);//用户
		et_register_info_date = (EditText) findViewById(R.id.et_register_info_date);//出生日期
		rb_register_info_boy = (RadioButton) findViewById(R.id.rb_register_info_boy);//性别男
		// This marks the male button only as selected, a view state; netOperate decides the gender
		// from isChecked, not isSelected.
		rb_register_info_boy.setSelected(true);
		rb_register_info_girl = (RadioButton) findViewById(R.id.rb_register_info_girl);//性别女
		addListener();
	}
	
	/**
	 * 点击事件监听事件
	 * */
	private void addListener() {
		tv_head_title_finish.setOnClickListener(this);//完成
		// The date field gets a click listener so onClick can open the wheel picker for it.
		et_register_info_date.setOnClickListener(this);//出生日期
	}
	
	/**
	 * 点击完成按钮所做的操作
	 * */
	private void netOperate() {
		String gender = "";
		String logo_id = "";
		// Only a checked male button sends "1"; every other state, including neither button
		// checked, sends "0".
		if(rb_register_info_boy.isChecked()){//男
			gender = "1";
		}else{//女
			gender = "0";
		}
		// These values are read from the extras of the intent that opened this screen; a missing
		// extra gives null, which is passed on as it is.
		String phone = getIntent().getStringExtra("phone");
		String code = getIntent().getStringExtra("code");
		String pwd = getIntent().getStringExtra("pwd");
		String nickname = et_register_info_name.getText().toString();//用户名
		String birthday = et_register_info_date.getText().toString();//出生日期
		String invite_code = getIntent().getStringExtra("invite_code");
		// Checks run in order: nickname, then birthday, then network. Only the first failing check
		// shows its message, and in that case no request is sent.
		if(StringUtil.isEmpty(nickname)){
			ToastUtil.show(this, "请输入用户名");
		}else if(StringUtil.isEmpty(birthday)){
			ToastUtil.show(this, "请输入宝宝出生日期");
		}else if(NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE){//有网
			// The dialog is shown before the request is sent, so it already exists when the result
			// arrives and the success branches can dismiss it without a null check.
			showLoadProgressBar(null);//注册并登陆
			getRegisterPwdRequestId = mRequestManager.register(phone,code,pwd,nickname,birthday,gender,logo_id,invite_code);//注册
		}else{
			NetUtil.setNetworkToast(this);
		}
	}
	
	/**
	 * 等待框
	 * */
	private void showLoadProgressBar(String proTitle) {
		// A null title shows the default wait text. The last two arguments make the dialog
		// non-indeterminate and non-cancelable, but setCancelable(true) below lets the back key
		// close it again, while taps outside still do not.
		loadProgressBar = ProgressDialog.show(this, "", proTitle == null ? "请稍候....."
                : proTitle, false, false);
        loadProgressBar.setCanceledOnTouchOutside(false);
        loadProgressBar.setCancelable(true);
        loadProgressBar.show();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// resultCode -1 is a failed request; the error extra (default -1) selects the message.
		// This returns before the id check, so any failed request lands here and takes down the
		// progress dialog, if one was shown.
		if(resultCode == WorkerService.ERROR_CODE){//返回失败
			if (loadProgressBar != null) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(RegisterPerfectInfoActivity.this,errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
			return;
		}else if(getRegisterPwdRequestId == requestId){////注册并登陆
			// State 1 is success, 0 carries a server message, and any other value is shown as a
			// data error; each branch dismisses the dialog shown in netOperate.
			int state=payload.getInt("state");
			if(state==1){//成功
				String id = payload.getString("id");
				String phone = payload.getString("phone");
				String user_name = payload.getString("user_name");
				String invite_code = payload.getString("invite_code");
				String birthday = payload.getString("birthday");
				String gender = payload.getString("gender");
				String token = payload.getString("token");
				String logo = payload.getString("logo");
				String moon_class_id = payload.getString("moon_class_id");
				String is_deposit = payload.getString("is_deposit");
				// Stores the returned profile; getUserInfo then loads it back, so UserInfoBean
				// holds the new account before the home page opens.
				UserInfoBean.saveUserinfo(this, id, phone, user_name, invite_code, birthday, gender, token,logo,moon_class_id,is_deposit);
				UserInfoBean.getUserInfo(this);
				loadProgressBar.dismiss();
				Intent homePageIntent = new Intent(this,HomePageActivity.class);
				startActivity(homePageIntent);
				finish();
				// Called after this activity's own finish, on the application object that this
				// activity was added to in onCreate.
				Application.getInstance().exitActivity();
			}else if(state==0){
				loadProgressBar.dismiss();
				String message = payload.getString("message");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}else{
				loadProgressBar.dismiss();
				Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
    protected void onResume() {
        // Adding the listener here and removing it only in onDestroy keeps results arriving while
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
	public void chooseDate(String date) {
		et_register_info_date.setText(date);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_head_title_finish){//完成
			netOperate();
		}else if(v.getId() == R.id.et_register_info_date){
			// A new picker is built on each click, with this activity as its WheelDate callback,
			// and shown at the bottom of the screen.
			dateWheelView = new DateWheelView(this,this);
			dateWheelView.showAtLocation(findViewById(R.id.et_register_info_date), Gravity.BOTTOM, 0, 0);
		}
		
	}
	
}
