/*
 * Lets the user enter a delivery contact (name, phone, zip code, city and street address) and
 * submit it as a new address or as an edit of an existing one. initView reads the launching
 * intent. When "isModify" is true, it fills the fields from the chosen row of a passed list and
 * swaps the bottom save button for the header send button. Picking a city opens
 * SelectBeijingActivity for a result, which sets both the city label and area_id. Both submit
 * paths post through PoCRequestManager and keep the returned request id, and onRequestFinished
 * compares the callback id with it to choose the add or edit outcome.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.sortlistview.SortModel;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加地址
 *
 */
public class VipAddAddressActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView img_head_goback;
	private Button btn_vip_address;

	private Intent intent;
	/* 传递用户输入的数据 */
	private EditText tv_super_vip_name, tv_super_vip_phone, tv_super_vip_zipcode, tv_super_vip_address;
	/* 传递用户选择的城市 */
	private TextView tv_super_vip_city;
	/**
	 * Area id sent with both requests. It comes from the "area_id" extra in edit mode and is
	 * replaced whenever a city is picked; it stays null if neither happens.
	 */
	private String area_id;
	/**
	 * Request ids returned by addAddress and editAddress, which onRequestFinished compares with
	 * the callback id to tell which request answered. Both hold the int default 0 until a request
	 * is sent.
	 */
	private int mAddAddress;
	private int mEditAddress;
	private TextView tv_head_send;

	private PoCRequestManager mRequestManager;
	private Dialog loadProgressBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_add_address);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);// 保存activity到application
		mRequestManager = PoCRequestManager.from(this);

		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		tv_super_vip_name = (EditText) findViewById(R.id.tv_super_vip_name);
		tv_super_vip_phone = (EditText) findViewById(R.id.tv_super_vip_phone);
		tv_super_vip_zipcode = (EditText) findViewById(R.id.tv_super_vip_zipcode);
		tv_super_vip_city = (TextView) findViewById(R.id.tv_super_vip_city);
		tv_super_vip_address = (EditText) findViewById(R.id.tv_super_vip_address);
		btn_vip_address = (Button) findViewById(R.id.btn_vip_address);
		tv_head_send = (TextView) findViewById(R.id.tv_head_send);
		tv_head_send.setVisibility(View.GONE);

		// 判断intent中是否有跳转过来的信息
		intent = getIntent();
		// Without the "isModify" extra, or with it false, the screen stays in add mode: the send
		// button stays hidden, the save button is shown and the fields start empty.
		if (intent.hasExtra("isModify")) {
			boolean isModify = intent.getBooleanExtra("isModify", false);
			// 判断是否修改
			if (isModify) {
				// 显示发送按钮
				tv_head_send.setVisibility(View.VISIBLE);
				// 影藏保存按钮
				btn_vip_address.setVisibility(View.GONE);
				// 获取传递的内容数据
				Intent intent = getIntent();
				this.area_id = intent.getStringExtra("area_id");
				Bundle bundle = intent.getBundleExtra("AddressList");
				// "position" indexes the serialized "AddAddress" list. Each row is a map whose
				// keys user_name, user_phone, zip_code, area_name and address feed the fields
				// below.
				int position = bundle.getInt("position");
				// 获取ListView的数据
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable("AddAddress");
				HashMap<String, String> hashMap = list.get(position);
				tv_super_vip_name.setText(hashMap.get("user_name"));
				// After each prefilled setText the cursor is moved to the end, so typing continues
				// after the existing text rather than before it.
				setFreesText(tv_super_vip_name);
				tv_super_vip_phone.setText(hashMap.get("user_phone"));
				setFreesText(tv_super_vip_phone);
				tv_super_vip_zipcode.setText(hashMap.get("zip_code"));
				setFreesText(tv_super_vip_zipcode);
				tv_super_vip_city.setText(hashMap.get("area_name"));
				setFreesText(tv_super_vip_city);
				tv_super_vip_address.setText(hashMap.get("address"));
				setFreesText(tv_super_vip_address);
			}

		}
		addListener();
	}

	/**
	 * 将光标移到文本末尾
	 */
	private void setFreesText(TextView textView) {
		CharSequence text = textView.getText();
		// Text that is not Spannable cannot hold a selection, so it is left as is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		tv_super_vip_city.setOnClickListener(this);
		btn_vip_address.setOnClickListener(this);
		tv_head_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback: // 返回
			finish();
			break;
		// Edit submit returns silently with no toast if the name, phone or address is empty. The
		// phone is only checked for emptiness, and no network check is made first.
		case R.id.tv_head_send: // 保存
			if (intent != null) {
				String name = tv_super_vip_name.getText().toString();
				if (StringUtil.isEmpty(name)) {
					return;
				}
				String phone = tv_super_vip_phone.getText().toString();
				if (StringUtil.isEmpty(phone)) {
					return;
				}
				String address = tv_super_vip_address.getText().toString();
				if (StringUtil.isEmpty(address)) {
					return;
				}
				String code = tv_super_vip_zipcode.getText().toString();
				String area_name = tv_super_vip_city.getText().toString();
				showLoadProgressBar(null);
				// UserInfoBean.getUserInfo runs before the static id and token are read as the
				// request's credentials.
				UserInfoBean.getUserInfo(this);
				// The "address_id" extra from the launching intent names the record to update. The
				// wait dialog shown above stays up until onRequestFinished dismisses it.
				mEditAddress = mRequestManager.editAddress(UserInfoBean.id, UserInfoBean.token, name, phone, code, this.area_id,
						address, intent.getStringExtra("address_id"));

			}
			break;
		case R.id.tv_super_vip_city: // 选择城市
			Intent intent = new Intent(VipAddAddressActivity.this, SelectBeijingActivity.class);
			intent.putExtra("action", "add");
			// Request code 1111 links the picker's result back to onActivityResult.
			startActivityForResult(intent, 1111);
			break;
		case R.id.btn_vip_address: // 保存
			// Add submit first checks connectivity. It then needs a non-empty name, a phone
			// accepted by isPhoneNumberValid and a non-empty street address, and stops with a
			// toast at the first failure. Zip code and city are sent as typed, even if empty.
			if (NetUtil.getNetworkState(VipAddAddressActivity.this) == NetUtil.NETWORK_NONE) {
				NetUtil.setNetworkToast(VipAddAddressActivity.this);
				return;
			}
			String address_name = tv_super_vip_name.getText().toString();
			if (StringUtil.isEmpty(address_name)) {
				Toast.makeText(VipAddAddressActivity.this, "用户名不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			String address_phone = tv_super_vip_phone.getText().toString();
			if (!StringUtil.isPhoneNumberValid(address_phone)) {
				Toast.makeText(VipAddAddressActivity.this, "电话号码不合法!", Toast.LENGTH_LONG).show();
				return;
			}
			String address_address = tv_super_vip_address.getText().toString();
			if (StringUtil.isEmpty(address_address)) {
				Toast.makeText(VipAddAddressActivity.this, "详细地址不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			String address_zip_code = tv_super_vip_zipcode.getText().toString();
			String address_city = tv_super_vip_city.getText().toString();
			showLoadProgressBar(null);
			UserInfoBean.getUserInfo(this);
			mAddAddress = mRequestManager.addAddress(UserInfoBean.id, UserInfoBean.token, address_name, address_phone,
					address_zip_code, this.area_id, address_address);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and picks that return no data or no "city" extra, leave the current
		// city label and area_id unchanged.
		if (requestCode == 1111 && data != null && data.hasExtra("city")) {
			SortModel model = (SortModel) data.getSerializableExtra("city");
			if (model != null) {
				tv_super_vip_city.setText(model.getName());
				this.area_id = model.getId();
			}
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// On error the dialog is dismissed and the datadroid error code goes to NetworkErrorLog;
		// that code is -1 if the extra is absent. A null payload gets only a generic server-error
		// toast.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}
			if (payload != null) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (loadProgressBar != null && loadProgressBar.isShowing()) {
				loadProgressBar.dismiss();
			}

			// State 1 means success and closes the screen, state 0 shows the server's message, and
			// any other value shows a data-error toast. A missing "state" key reads as 0 and so
			// takes the message branch.
			if (mAddAddress == requestId) {// 添加地址请求
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this, "地址添加成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// The edit reply uses the same three-way state handling, with a modify-success toast.
			if (mEditAddress == requestId) {// 地址编辑请求
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this, "地址修改成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is added here but removed only in onDestroy, so it stays registered while
		// the activity is paused or stopped.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	};

	/**
	 * Shows a modal spinner with the given text, or the default wait text for null. Touching
	 * outside does not close it, but the back key cancels it. Each call replaces the stored dialog
	 * reference.
	 */
	private void showLoadProgressBar(String proTitle) {
		if (proTitle == null) {
			proTitle = "请稍候.....";
		}
		loadProgressBar = ProgressDialog.show(this, "", proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);
		loadProgressBar.setCancelable(true);
		loadProgressBar.show();
	}
}
