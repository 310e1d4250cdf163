/*
 * Lists the user's saved delivery addresses and lets the user add or edit them. When the screen is
 * opened for order submission, a tapped address is returned to the caller. Every onResume
 * re-registers the listener, shows a wait dialog and requests the list again, so the list reloads
 * after the add or edit screen closes. onRequestFinished stores the reply in the list field and
 * refreshes the adapter. Row taps and the adapter's button callback both read that same field by
 * position.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.interfac.ListItemClickHelp;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.ScrollBackListView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;
import com.obbero.players.view.adapter.AddressManagerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址管理
 */
public class AddressManagerActivity extends Activity implements
		OnItemClickListener, OnClickListener, OnRequestFinishedListener,
		ListItemClickHelp {

	private ImageView img_head_goback;// 后退

	private ImageView iv_address_manager_add;// 添加地址

	private PoCRequestManager mRequestManager;

	private ScrollBackListView list_address_manager;// 制定地址listview

	private Dialog loadProgressBar;

	/**
	 * Id of the latest addressManager request. It is replaced on every onResume, so only the
	 * newest reply updates the list.
	 */
	private int mAddressManager;

	private AddressManagerListAdapter adapter;

	// 地址列表
	private ArrayList<HashMap<String, String>> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		list_address_manager = (ScrollBackListView) findViewById(R.id.list_address_manager);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		iv_address_manager_add = (ImageView) findViewById(R.id.iv_address_manager_add);

		// 地址管理列表适配器
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// Passes this activity as the adapter's ListItemClickHelp callback, which is received by
		// onClick(position, index, button).
		adapter = new AddressManagerListAdapter(this, list, this);
		list_address_manager.setAdapter(adapter);
		addListener();

	}

	private void addListener() {
		iv_address_manager_add.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
		list_address_manager.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {// 点击事件
		// Only a caller that put SubmitOrder = 1 in the Intent gets a result. Any other value, or
		// no such extra, makes a tap do nothing.
		Intent submitOrder = getIntent();
		if (null != submitOrder) {
			if (submitOrder.hasExtra("SubmitOrder")) {
				int isSubmitOrder = submitOrder.getIntExtra("SubmitOrder", 0);
				if (isSubmitOrder == 1) {
					// position indexes the reply list directly, so the adapter's rows must be in
					// the same order as list.
					HashMap<String, String> map = list.get(position);

					Intent data = new Intent(this, VipSubmitOrderActivity.class);
					data.putExtra("address_id", map.get("id"));
					data.putExtra("user_name", map.get("user_name"));
					data.putExtra("user_phone", map.get("user_phone"));
					data.putExtra("address", map.get("address"));
					data.putExtra("area_id", map.get("area_id"));

					// The Intent names VipSubmitOrderActivity but serves only as result data;
					// finish delivers it to the caller with RESULT_OK.
					setResult(Activity.RESULT_OK, data);

					finish();
				}
			}
		}

	}

	@Override
	public void onClick(int position, int index, ImageButton iv) {// 点击事件
		// This does not act on the click itself. It installs a listener on the given button, and
		// the edit screen opens on that button's next tap, using the captured position.
		iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends isModify true and the address and area ids. A nested Bundle under
						// "AddressList" carries the row position and the full list under
						// "AddAddress".
						if (null!=list) {
							Intent addIntent = new Intent(
									AddressManagerActivity.this,
									VipAddAddressActivity.class);
							addIntent.putExtra("isModify", true);
							HashMap<String, String> map =list.get(position);
							addIntent.putExtra("address_id", map.get("id"));
							addIntent.putExtra("area_id", map.get("area_id"));
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putSerializable("AddAddress", list);
							addIntent.putExtra("AddressList", bundle);
							startActivity(addIntent);
						}
						
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.iv_address_manager_add:
			// Opens the add screen without isModify; on return, onResume reloads the list.
			Intent addIntent = new Intent(this, VipAddAddressActivity.class);
			startActivity(addIntent);
			break;

		default:
			break;
		}
	}

	/** 服务器返回信息 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			// The dialog is dismissed on any failure, and below on any success before the id is
			// checked, so replies for other ids close it too.
			loadProgressBar.dismiss();
			if (null != payload) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(AddressManagerActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			loadProgressBar.dismiss();
			if (mAddressManager == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// A state-1 reply without a "list" key leaves both the field and the adapter
					// unchanged.
					if (payload.containsKey("list")) {
						list = (ArrayList<HashMap<String, String>>) payload
								.getSerializable("list");
						adapter.refresh(list);
					}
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
		mRequestManager.addOnRequestFinishedListener(this);
		// The request runs on every resume, including the first one after onCreate, which is why
		// initView sends nothing.
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// A dialog still open from an earlier resume stays for this request too.
			if (loadProgressBar == null || !loadProgressBar.isShowing()) {
				showLoadProgressBar(null);
			}
			UserInfoBean.getUserInfo(this);
			mAddressManager = mRequestManager.addressManager(
					UserInfoBean.id, UserInfoBean.token);
		} else {
			NetUtil.setNetworkToast(this);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	/** 显示进度条 */
	private void showLoadProgressBar(String proTitle) {
		// ProgressDialog.show already displays the dialog, titled "" with "请稍候....." when proTitle
		// is null. Its last two arguments ask for a non-indeterminate, non-cancelable dialog;
		// setCancelable(true) below overrides the second so Back can dismiss it.
		loadProgressBar = ProgressDialog.show(this, "",
				proTitle == null ? "请稍候....." : proTitle, false, false);
		loadProgressBar.setCanceledOnTouchOutside(false);// 设置不可点击进度条边框
		loadProgressBar.setCancelable(true); // 设置可取消
		loadProgressBar.show();
	}

}
