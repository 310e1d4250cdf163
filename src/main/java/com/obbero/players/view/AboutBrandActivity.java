/*
 * Shows one brand's detail page. The brand id comes from the launching Intent's "brand_id" extra
 * and is sent with the user's id and token through brandIntro. The reply fills a cover image, a
 * name, an intro text and a vertical list of pictures. onCreate looks up the views and sends the
 * request, onResume adds this activity as a request listener and onDestroy removes it.
 * onRequestFinished stores the reply fields, then bindView builds one inflated row for each
 * picture URL.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.NetUtil;

import java.util.ArrayList;

/**
 * 品牌
 */
public class AboutBrandActivity extends Activity implements
		OnRequestFinishedListener, OnClickListener {

	private ImageView img_head_goback;// 后退

	private PoCRequestManager mRequestManager;

	private FinalBitmap fb;

	private ImageView iv_brand_pic;// 品牌logo

	private LinearLayout layout_brand_pic_list;// 品牌图片列表

	/**
	 * Reassigned for every row built in bindView; after the loop it refers only to the last row's
	 * image.
	 */
	private ImageView iv_about_brand_item_pic;// 品牌图片

	private TextView tv_brand_name;// 品牌名称

	private TextView tv_brand_intro;// 品牌内容

	/**
	 * Id of the brandIntro request. Only successful replies are matched against it; failures are
	 * shown whatever their id.
	 */
	private int getBrandRequestId;

	private String brand_id;

	/**
	 * Cover image URL, name, intro text and picture URLs are kept from the reply until bindView
	 * reads them.
	 */
	private String detail_logo;// 品牌封面

	private String name;// 标题

	private String content;// 品牌内容

	private ArrayList<String> picList;// 品牌列表

	/**
	 * Reused for each inflated row in bindView; only the last row stays referenced after the loop.
	 */
	private View view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_brand);
		initView();
	}

	/** 初始化 */
	private void initView() {
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);
		layout_brand_pic_list = (LinearLayout) findViewById(R.id.layout_brand_pic_list);
		iv_brand_pic = (ImageView) findViewById(R.id.iv_brand_pic);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		img_head_goback.setOnClickListener(this);
		tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
		tv_brand_intro = (TextView) findViewById(R.id.tv_brand_intro);
		netOperate();
	}

	/** 请求网络 */
	private void netOperate() {
		if (NetUtil.getNetworkState(this) != NetUtil.NETWORK_NONE) {
			// The brand id is read only when a network is present; with none, brand_id stays null
			// and nothing is sent.
			brand_id = getIntent().getStringExtra("brand_id");
			getBrandRequestId = mRequestManager.brandIntro(
					UserInfoBean.id, UserInfoBean.token, brand_id);

		} else {
			NetUtil.setNetworkToast(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Any failure delivered to this listener is reported here, without checking that its id
		// belongs to the brand request.
		if (resultCode == WorkerService.ERROR_CODE) {
			if (null != payload) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(this, error);
			} else {
				Toast.makeText(AboutBrandActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (getBrandRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// The picture list arrives as a Serializable and is cast without a check; the
					// method-level annotation suppresses the warning for this cast.
					picList = (ArrayList<String>) payload
							.getSerializable("picList");
					detail_logo = payload.getString("detail_logo");
					content = payload.getString("content");
					name = payload.getString("name");
					// bindView reads all four fields, so it runs only after they are set.
					bindView();
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/** 绑定数据 */
	private void bindView() {
		fb.display(iv_brand_pic, detail_logo);
		tv_brand_name.setText(name);
		tv_brand_intro.setText(content);
		// Appends one row per URL, in list order, and removes no existing rows. Example: three
		// URLs add three rows below whatever the layout already holds.
		for (int i = 0; i < picList.size(); i++) {
			view = getLayoutInflater().inflate(
					R.layout.activity_about_brand_item, null);
			iv_about_brand_item_pic = (ImageView) view
					.findViewById(R.id.iv_about_brand_item_pic);
			fb.display(iv_about_brand_item_pic, picList.get(i));
			layout_brand_pic_list.addView(view);
		}

	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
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
}
