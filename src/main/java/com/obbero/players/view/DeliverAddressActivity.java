/*
 * Collects a delivery address and a send date for a toy package order, prices it and submits it to
 * the server. On create it reads the package id and price from the intent, requests the user's
 * default address and shows half the package price as the starting total. The default-address
 * reply fills the form through bindView, while a city picked in SelectBeijingActivity returns
 * through onActivityResult; both set area_id and recompute totalFee from the halved price plus any
 * freight. The date wheel calls chooseDate, which sets a send date and a return date 30 days
 * later, and submit checks the fields before sending the indents request. Replies are matched to
 * their request by the ids kept in getAddressRequestId and getIndentsRequestId.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.R;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.DateWheelView;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.sortlistview.SortModel;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 寄送地址详情
 * 
 */
public class DeliverAddressActivity extends Activity implements View.OnClickListener, DateWheelView.WheelDate,
		PoCRequestManager.OnRequestFinishedListener {
	
	private ImageView img_head_goback;
	private RelativeLayout iv_choose_deliver_address;	//选择地址
	private DateWheelView dateWheelView;		//时间选择器
	private TextView tv_deliver_address_date;	// 时间
	private TextView tv_deliver_address_back_time;	// 归还时间
	private TextView tv_deliver_freight_fee;	// 运费
	private TextView tv_deliver_total_fee;		// 总计
	private TextView tv_deliver_address_city;	// 选择城市
	private TextView tv_head_sumbit;	// 提交
	private EditText et_deliver_address;		// 详细地址
	private EditText et_deliver_phone;		// 联系电话
	private EditText et_deliver_name;		// 寄送姓名
	
	private SimpleDateFormat sdf;
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by the request manager; onRequestFinished compares each reply's id against them
	 * to tell the address reply from the order reply.
	 */
	private int getAddressRequestId, getIndentsRequestId;
	private String toy_package_id;	// 玩具包id
	private String toy_package_price;	// 玩具包价格
	/**
	 * "-1" means no usable city yet: submit stops with a toast while it holds, and bindView sets
	 * it back to "-1" for any area id it does not price.
	 */
	private String area_id = "-1";	// 地区id
	private String send_time;
	private String back_time;
	/**
	 * Half of the parsed package price, the base every total is built from.
	 */
	private float toyPackagePriceHalf;
	private float totalFee;
	private ArrayList<Map<String, String>> infoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_address);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		
		toy_package_id = getIntent().getStringExtra("toy_package_id");
		toy_package_price = getIntent().getStringExtra("toy_package_price");
		
		img_head_goback = (ImageView)findViewById(R.id.img_head_goback);
		iv_choose_deliver_address = (RelativeLayout)findViewById(R.id.iv_choose_deliver_address);
		tv_deliver_address_date = (TextView)findViewById(R.id.tv_deliver_address_date);
		tv_deliver_address_back_time = (TextView)findViewById(R.id.et_deliver_back_time);
		tv_deliver_freight_fee = (TextView)findViewById(R.id.et_deliver_freight_fee);
		tv_deliver_total_fee = (TextView)findViewById(R.id.et_deliver_total_fee);
		tv_deliver_address_city = (TextView)findViewById(R.id.tv_deliver_address_city);
		tv_head_sumbit = (TextView)findViewById(R.id.tv_head_sumbit);
		et_deliver_address = (EditText)findViewById(R.id.et_deliver_address);
		et_deliver_phone = (EditText)findViewById(R.id.et_deliver_phone);
		et_deliver_name = (EditText)findViewById(R.id.et_deliver_name);
		
		netOperate();
		addListener();
		
		try {
			// For example, a price of "300" gives 150.0, shown as "150.0元" until an area adds
			// freight. A missing or non-numeric price throws here, the exception is caught, and
			// the field keeps its default 0.0.
			toyPackagePriceHalf = (float) (Float.parseFloat(toy_package_price)/2.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		totalFee = toyPackagePriceHalf;
		tv_deliver_total_fee.setText(totalFee+"元");
		
		// Created here, still before any date can be picked, since chooseDate only runs after a
		// tap opens the wheel.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		iv_choose_deliver_address.setOnClickListener(this);
		tv_deliver_address_date.setOnClickListener(this);
		tv_head_sumbit.setOnClickListener(this);
	}
	
	private void netOperate() {
		// Without a network the default address is not requested, and the form stays empty for
		// manual entry.
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			getAddressRequestId = mRequestManager.getDefaultAddress(UserInfoBean.id, UserInfoBean.token, toy_package_id);
		} else {
			NetUtil.setNetworkToast(DeliverAddressActivity.this);
		}
	}

	private void bindView() {//设置数据
		// Only the first entry of the reply is used; an empty or absent list leaves the form and
		// the half-price total untouched.
		if(infoList!=null&&infoList.size()>0){
			area_id = infoList.get(0).get("area_id");
			tv_deliver_address_city.setText(infoList.get(0).get("area"));
			et_deliver_address.setText(infoList.get(0).get("address"));
			et_deliver_phone.setText(infoList.get(0).get("user_phone"));
			et_deliver_name.setText(infoList.get(0).get("user_name"));
			
			// Area 999105 adds no freight and 999106 adds 100, so a price of "300" totals 150.0 or
			// 250.0. Any other id keeps the half price but resets area_id to "-1", so a city must
			// be picked before submit.
			if (area_id.equals("999105")) {
				tv_deliver_freight_fee.setText("0元");// 0
				totalFee = toyPackagePriceHalf;
				tv_deliver_total_fee.setText(totalFee+"元");
			} else if (area_id.equals("999106")) {
				try {
					tv_deliver_freight_fee.setText("100元");// 100
					totalFee = toyPackagePriceHalf + 100;
					tv_deliver_total_fee.setText(totalFee+"元");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tv_deliver_freight_fee.setText("0元");// 0
				totalFee = toyPackagePriceHalf;
				tv_deliver_total_fee.setText(totalFee+"元");
				area_id = "-1";
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying the city extra changes anything; a result without it keeps the
		// earlier city and total.
		if (data != null && data.hasExtra("city")) {
			SortModel sort = (SortModel) data.getSerializableExtra("city");
			if (sort != null) {
				tv_deliver_address_city.setText(sort.getName());
				area_id = sort.getId();
				// Here only 999105 is free; every other picked city adds 100 to the half price.
				if (area_id.equals("999105")) {
					tv_deliver_freight_fee.setText("0元");// 0
					totalFee = toyPackagePriceHalf;
					tv_deliver_total_fee.setText(totalFee+"元");
				} else {
					try {
						tv_deliver_freight_fee.setText("100元");// 100
						totalFee = toyPackagePriceHalf + 100;
						tv_deliver_total_fee.setText(totalFee+"元");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.img_head_goback){//返回
			finish();
		}else if(v.getId()==R.id.tv_head_sumbit){//提交
			String address = et_deliver_address.getText().toString();
			String phone = et_deliver_phone.getText().toString();
			String name = et_deliver_name.getText().toString();
			String date = tv_deliver_address_date.getText().toString();
			
			if(StringUtil.isEmpty(name)){
				ToastUtil.show(this, "请输入姓名");
			}else if(StringUtil.isEmpty(phone)){
				ToastUtil.show(this, "请输入联系电话");
			}else if(area_id==null||area_id.equals("-1")){
				ToastUtil.show(this, "请输入选择城市");
			}else if(StringUtil.isEmpty(address)){
				ToastUtil.show(this, "请输入详细地址");
			}else if(StringUtil.isEmpty(date)||date.equals("请选择时间")){
				ToastUtil.show(this, "请输入选择日期");
			}else{
				// The freight sent is 100 only when area_id is 999106 and 0 otherwise. The total
				// sent is the totalFee last set by bindView or onActivityResult.
				int freight_fee = 0;
				if(area_id.equals("999106")){
					freight_fee = 100;
				}
				if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
					// back_time is the value computed by the last chooseDate call that accepted a
					// date.
					getIndentsRequestId = mRequestManager.indents(UserInfoBean.id, UserInfoBean.token, name, phone,
					"",area_id, address, date, toy_package_id,back_time, freight_fee + "", totalFee + "", "1");
				} else {
					NetUtil.setNetworkToast(DeliverAddressActivity.this);
				}
			}
		}else if(v.getId()==R.id.iv_choose_deliver_address){//选择地址
			Intent cityIntent = new Intent(this, SelectBeijingActivity.class);
			cityIntent.putExtra("action", "free");
			// Request code 0 is not checked in onActivityResult, which looks only for the city
			// extra.
			startActivityForResult(cityIntent, 0);
		}else if(v.getId()==R.id.tv_deliver_address_date){//选择时间
			dateWheelView = new DateWheelView(this, DeliverAddressActivity.this);
			dateWheelView.showAtLocation(findViewById(R.id.tv_deliver_address_date), Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	public void chooseDate(String date) {
		
		Date d1 = null;
		try {
			d1 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date d2 = new Date();
		// A date is accepted only if its midnight lies more than 24 hours after now. Picking on
		// day D, D+1 is rejected and D+2 is accepted, which matches the toast saying sending
		// starts the day after tomorrow.
		if((d2.getTime()+1000*60*60*24)>=d1.getTime()){
			ToastUtil.show(this, "发货时间最快从后天开始");
			send_time = null;
			tv_deliver_address_date.setText("");
			tv_deliver_address_back_time.setText("");
		}else{
			// Reformatting the parsed date puts the wheel's text into yyyy-MM-dd form before it is
			// shown and sent.
			send_time = sdf.format(new Date(d1.getTime()));
			tv_deliver_address_date.setText(send_time);
			
			long date1 = d1.getTime();
			// 30 days in milliseconds. The L suffix keeps the product in long, since 2,592,000,000
			// would overflow an int. A send date D yields a back date of D plus 30 days.
			long add1 = 1000L*60*60*24*30;
			long add = date1 + Math.abs(add1);
			back_time = sdf.format(new Date(add));
			tv_deliver_address_back_time.setText(back_time);
		}
	}
	

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == WorkerService.ERROR_CODE) {
			if (payload != null) {
				// Reads the datadroid error-code extra, with -1 when the extra is absent, and
				// hands it to NetworkErrorLog.
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(DeliverAddressActivity.this, error);
			} else {
				Toast.makeText(DeliverAddressActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Success replies are routed by request id. State 1 is success, 0 carries a server
			// message, and any other value is shown as bad data.
			if (getAddressRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					infoList = (ArrayList<Map<String, String>>) payload.getSerializable("infoList");
					bindView();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(DeliverAddressActivity.this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DeliverAddressActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
				}

			}else if(getIndentsRequestId == requestId){
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this, "提交成功");
					// The screen closes only after the server confirms the order.
					finish();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(DeliverAddressActivity.this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DeliverAddressActivity.this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Pairs with the removal in onDestroy; without this registration, replies to the requests
		// sent from this screen would not reach onRequestFinished.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
}
