/*
 * Shows a grid of age-range tiles and turns a tap into navigation. Each tile view is looked up in
 * initView, attached to this activity as its click listener in addListener, and dispatched in
 * onClick. A tap either closes the screen, opens HomeBobyGameActivity with a numeric class id and
 * an age label through bobyIntent, or opens HomeAllGameActivity from the extra "more" view. The
 * incoming intent's isFree string is forwarded unchanged to either target.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbero.players.R;
import com.obbero.players.city.Application;

/**
 * Implements OnClickListener itself, so one switch in onClick handles every tap and no view needs
 * its own listener object.
 */
public class ChooseMonthBobyActivity extends Activity implements View.OnClickListener {
	private ImageView img_head_goback;
	/**
	 * One field per age tile, assigned once in initView and used only to attach the listener;
	 * adding a tile means a field, a lookup, a listener call and a case in onClick.
	 */
	private ImageView iv_home_choose_three_moth;
	private ImageView iv_home_choose_four_moth;
	private ImageView iv_home_choose_five_moth;
	private ImageView iv_home_choose_six_moth;
	private ImageView iv_home_choose_seven_moth;
	private ImageView iv_home_choose_eight_moth;
	private ImageView iv_home_choose_nine_moth;
	private ImageView iv_home_choose_ten_moth;
	private ImageView iv_home_choose_eleven_moth;
	private ImageView iv_home_choose_twelve_moth;
	private ImageView iv_home_choose_eighteen_moth;
	private ImageView iv_home_choose_twentyfour_moth;
	private ImageView iv_home_choose_thirty_moth;
	private ImageView iv_home_choose_thirtysix_moth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_month_boby);
		initView();
	}
	/**
	 * Must run after setContentView, because each findViewById searches the inflated layout; a
	 * lookup that returns null would make the matching setOnClickListener in addListener throw.
	 */
	private void initView() {
		Application.getInstance().addActivity(this);
		img_head_goback = (ImageView)findViewById(R.id.img_head_goback);
		iv_home_choose_three_moth = (ImageView)findViewById(R.id.iv_home_choose_three_moth);
		iv_home_choose_four_moth = (ImageView)findViewById(R.id.iv_home_choose_four_moth);
		iv_home_choose_five_moth = (ImageView)findViewById(R.id.iv_home_choose_five_moth);
		iv_home_choose_six_moth = (ImageView)findViewById(R.id.iv_home_choose_six_moth);
		iv_home_choose_seven_moth = (ImageView)findViewById(R.id.iv_home_choose_seven_moth);
		iv_home_choose_eight_moth = (ImageView)findViewById(R.id.iv_home_choose_eight_moth);
		// The nine-month tile uses the img_ prefixed id, and the case in onClick uses the same id;
		// if the two differ, the tap falls to default and does nothing.
		iv_home_choose_nine_moth = (ImageView)findViewById(R.id.img_home_choose_nine_moth);
		iv_home_choose_ten_moth = (ImageView)findViewById(R.id.iv_home_choose_ten_moth);
		iv_home_choose_eleven_moth = (ImageView)findViewById(R.id.iv_home_choose_eleven_moth);
		iv_home_choose_twelve_moth = (ImageView)findViewById(R.id.iv_home_choose_twelve_moth);
		iv_home_choose_eighteen_moth = (ImageView)findViewById(R.id.iv_home_choose_eighteen_moth);
		iv_home_choose_twentyfour_moth = (ImageView)findViewById(R.id.iv_home_choose_twentyfour_moth);
		iv_home_choose_thirty_moth = (ImageView)findViewById(R.id.iv_home_choose_thirty_moth);
		iv_home_choose_thirtysix_moth = (ImageView)findViewById(R.id.iv_home_choose_thirtysix_moth);
		addListener();
	}
	private void addListener() {
		img_head_goback.setOnClickListener(this);
		iv_home_choose_three_moth.setOnClickListener(this);
		iv_home_choose_four_moth.setOnClickListener(this);
		iv_home_choose_five_moth.setOnClickListener(this);
		iv_home_choose_six_moth.setOnClickListener(this);
		iv_home_choose_seven_moth.setOnClickListener(this);
		iv_home_choose_eight_moth.setOnClickListener(this);
		iv_home_choose_nine_moth.setOnClickListener(this);
		iv_home_choose_ten_moth.setOnClickListener(this);
		iv_home_choose_eleven_moth.setOnClickListener(this);
		iv_home_choose_twelve_moth.setOnClickListener(this);
		iv_home_choose_eighteen_moth.setOnClickListener(this);
		iv_home_choose_twentyfour_moth.setOnClickListener(this);
		iv_home_choose_thirty_moth.setOnClickListener(this);
		iv_home_choose_thirtysix_moth.setOnClickListener(this);
		// The "more" view is not kept in a field; it is looked up and given the listener here
		// only, and it has its own case in onClick.
		findViewById(R.id.iv_home_choose_more).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id: the tiles map in order to class ids "1" through "14" with their
		// label. For example, the eighteen tile sends "11" with "12-18月". Any id not listed
		// reaches default and is ignored.
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.iv_home_choose_three_moth:
			bobyIntent("1","0-3月");
			break;
		case R.id.iv_home_choose_four_moth:
			bobyIntent("2","3-4月");
			break;
		case R.id.iv_home_choose_five_moth:
			bobyIntent("3","4-5月");
			break;
		case R.id.iv_home_choose_six_moth:
			bobyIntent("4","5-6月");
			break;
		case R.id.iv_home_choose_seven_moth:
			bobyIntent("5","6-7月");
			break;
		case R.id.iv_home_choose_eight_moth:
			bobyIntent("6","7-8月");
			break;
		case R.id.img_home_choose_nine_moth:
			bobyIntent("7","8-9月");
			break;
		case R.id.iv_home_choose_ten_moth:
			bobyIntent("8","9-10月");
			break;
		case R.id.iv_home_choose_eleven_moth:
			bobyIntent("9","10-11月");
			break;
		case R.id.iv_home_choose_twelve_moth:
			bobyIntent("10","11-12月");
			break;
		case R.id.iv_home_choose_eighteen_moth:
			bobyIntent("11","12-18月");
			break;
		case R.id.iv_home_choose_twentyfour_moth:
			bobyIntent("12","18-24月");
			break;
		case R.id.iv_home_choose_thirty_moth:
			bobyIntent("13","24-30月");
			break;
		case R.id.iv_home_choose_thirtysix_moth:
			bobyIntent("14","31-36月");
			break;
		case R.id.iv_home_choose_more:
			// Unlike the tiles, this path sends no class_id, class_name or action, only isFree.
			Intent moreIntent = new Intent(this, HomeAllGameActivity.class);
			moreIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
			startActivity(moreIntent);
			break;

		default:
			break;
		}
	}
	/**
	 * Builds and starts one intent per tap, and action is always "moon" here. getStringExtra
	 * returns null when the caller set no isFree, and that null is passed on as is.
	 */
	public void bobyIntent(String class_id,String class_name){
		Intent bobyIntent = new Intent(this,HomeBobyGameActivity.class);
		bobyIntent.putExtra("class_id", class_id);
		bobyIntent.putExtra("class_name", class_name);
		bobyIntent.putExtra("action", "moon");
		bobyIntent.putExtra("isFree", getIntent().getStringExtra("isFree"));
		startActivity(bobyIntent);
	}
}
