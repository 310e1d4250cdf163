/*
 * Hosts a four-tab home screen. It records the screen size, registers itself with the application
 * singleton, and swaps the content shown in the home_container_layout group whenever one of four
 * tab layouts is tapped. Each tap hands a name and an activity class to the base class's
 * setContainerView, then redraws all four tab icons and labels. After a tap, one icon shows its
 * selected drawable and one label the colour #663300, while the rest get default drawables and
 * #898989. The back key is intercepted here and turns into an exit confirmation dialog.
 */
package com.obbero.players.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.players.city.Application;
import com.obbero.players.myview.AbstractTabHost;
import com.obbero.players.util.StringUtil;

/**
 * 首页
 * 
 */
@SuppressLint("ResourceAsColor")
public class HomePageActivity extends AbstractTabHost {
	private ImageView iv_super_guarantee, iv_super_dad, iv_super_vip,
			iv_home_page;
	private RelativeLayout layout_super_guarantee, layout_super_dad,
			layout_super_vip, layout_home_page;
	/**
	 * Names passed along with each content class to setContainerView; name 0 goes with the tab
	 * shown on start.
	 */
	private static final String CONTENT_ACTIVITY_NAME_0 = "HomePage";
	private static final String CONTENT_ACTIVITY_NAME_1 = "SuperDadActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "SuperVipActivity";
	private static final String CONTENT_ACTIVITY_NAME_3 = "SuperGuaranteeActivity";
	/**
	 * Each label is paired with one tab in onClick: xinwen with the home page, qiche with super
	 * dad, tupian with super vip and geren with super guarantee.
	 */
	private TextView tv_home_tab_xinwen, tv_home_tab_geren, tv_home_tab_qiche,
			tv_home_tab_tupian;
	// 手机的分辨率
	private int displayWidth;
	private int displayHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// displayMetrice runs before initView, so the static screen size in StringUtil is already
		// set when the first tab's content is loaded.
		setContentView(R.layout.activity_homepage);
		displayMetrice();
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		layout_home_page = (RelativeLayout) findViewById(R.id.layout_home_page);
		layout_super_dad = (RelativeLayout) findViewById(R.id.layout_super_dad);
		layout_super_vip = (RelativeLayout) findViewById(R.id.layout_super_vip);
		layout_super_guarantee = (RelativeLayout) findViewById(R.id.layout_super_guarantee);

		iv_super_guarantee = (ImageView) findViewById(R.id.iv_super_guarantee);
		iv_super_dad = (ImageView) findViewById(R.id.iv_super_dad);
		iv_super_vip = (ImageView) findViewById(R.id.iv_super_vip);
		iv_home_page = (ImageView) findViewById(R.id.iv_home_page);

		tv_home_tab_xinwen = (TextView) findViewById(R.id.tv_home_tab_xinwen);
		tv_home_tab_geren = (TextView) findViewById(R.id.tv_home_tab_geren);
		tv_home_tab_qiche = (TextView) findViewById(R.id.tv_home_tab_qiche);
		tv_home_tab_tupian = (TextView) findViewById(R.id.tv_home_tab_tupian);

		// Starts on the home page tab and draws its highlight by hand, since no click has run yet
		// to set it.
		this.setContainerView(CONTENT_ACTIVITY_NAME_0, HomePage.class);
		iv_home_page
				.setImageResource(R.drawable.img_home_page_zhuye_defalut_selected);
		tv_home_tab_xinwen.setTextColor(Color.parseColor("#663300"));
		layout_home_page.setOnClickListener(this);
		layout_super_dad.setOnClickListener(this);
		layout_super_vip.setOnClickListener(this);
		layout_super_guarantee.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case follows the same pattern. It loads the tab's content, gives that tab's icon
		// the selected drawable and its label #663300, then resets the other three icons and
		// labels so a previously chosen tab never stays highlighted.
		switch (v.getId()) {
		case R.id.layout_home_page:
			this.setContainerView(CONTENT_ACTIVITY_NAME_0, HomePage.class);
			iv_home_page
					.setImageResource(R.drawable.img_home_page_zhuye_defalut_selected);
			iv_super_vip.setImageResource(R.drawable.img_home_page_chaojihuiyuan_defalut);
			iv_super_guarantee
					.setImageResource(R.drawable.img_home_page_chaojibaozheng_defalut);
			iv_super_dad.setImageResource(R.drawable.img_home_page_chaojinaiba_defalut);
			tv_home_tab_xinwen.setTextColor(Color.parseColor("#663300"));
			tv_home_tab_tupian.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_geren.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_qiche.setTextColor(Color.parseColor("#898989"));
			break;
		case R.id.layout_super_dad:
			this.setContainerView(CONTENT_ACTIVITY_NAME_1, SuperDadActivity.class);
			iv_super_dad
					.setImageResource(R.drawable.img_home_page_chaojinaiba_selected);
			iv_super_vip.setImageResource(R.drawable.img_home_page_chaojihuiyuan_defalut);
			iv_super_guarantee
					.setImageResource(R.drawable.img_home_page_chaojibaozheng_defalut);
			iv_home_page
					.setImageResource(R.drawable.img_home_page_zhuye_defalut_default);
			tv_home_tab_qiche.setTextColor(Color.parseColor("#663300"));
			tv_home_tab_tupian.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_geren.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_xinwen.setTextColor(Color.parseColor("#898989"));
			break;
		case R.id.layout_super_vip:
			this.setContainerView(CONTENT_ACTIVITY_NAME_2, SuperVipActivity.class);
			iv_super_vip.setImageResource(R.drawable.img_home_page_chaojihuiyuan_seleced);
			iv_super_dad.setImageResource(R.drawable.img_home_page_chaojinaiba_defalut);
			iv_super_guarantee
					.setImageResource(R.drawable.img_home_page_chaojibaozheng_defalut);
			iv_home_page
					.setImageResource(R.drawable.img_home_page_zhuye_defalut_default);
			tv_home_tab_tupian.setTextColor(Color.parseColor("#663300"));
			tv_home_tab_qiche.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_geren.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_xinwen.setTextColor(Color.parseColor("#898989"));
			break;
		case R.id.layout_super_guarantee:
			this.setContainerView(CONTENT_ACTIVITY_NAME_3, SuperGuaranteeActivity.class);
			iv_super_guarantee
					.setImageResource(R.drawable.img_home_page_chaojibaozheng_seleced);
			iv_super_dad.setImageResource(R.drawable.img_home_page_chaojinaiba_defalut);
			iv_super_vip.setImageResource(R.drawable.img_home_page_chaojihuiyuan_defalut);
			iv_home_page
					.setImageResource(R.drawable.img_home_page_zhuye_defalut_default);
			tv_home_tab_geren.setTextColor(Color.parseColor("#663300"));
			tv_home_tab_qiche.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_tupian.setTextColor(Color.parseColor("#898989"));
			tv_home_tab_xinwen.setTextColor(Color.parseColor("#898989"));
			break;

		// Clicks from any other view leave the current tab and its highlights unchanged.
		default:
			break;
		}
	}

	/**
	 * Overrides the base-class hook with the layout group that receives the tab content.
	 */
	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.home_container_layout);
	}

	/**
	 * Left empty; tab selection is handled by the click listeners set in initView.
	 */
	@Override
	protected void initRadioBtns() {

	}
	
	/**
	 * 获取手机的分辨率
	 */
	private void displayMetrice() {
		// Reads the pixel size of the default display and copies it into static fields of
		// StringUtil, so code reading StringUtil.displayWidth or displayHeight sees the values
		// measured when this activity was created.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		displayWidth = mDisplayMetrics.widthPixels;
		displayHeight = mDisplayMetrics.heightPixels;
		StringUtil.displayHeight=displayHeight;
		StringUtil.displayWidth=displayWidth;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event, down or up, is consumed by returning true, so the default finish
		// on back never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The dialog opens only on the first down event; a held key sends repeats with a count
			// above zero, which are ignored so dialogs do not stack.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("确认退出？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel does nothing beyond the dialog's own dismissal,
									// leaving the app running.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Confirm ends the whole process rather than finishing
										// only this activity.
										System.exit(0);
									}
								}).show();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
