/*
 * Menu screen for the free-trial path. Each of three panels opens a different screen, and the back
 * icon finishes this one. Every launch carries the extra isFree set to the string "true", which
 * the receiving screens can read and pass further along.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbero.players.city.Application;

public class FreeExperienceActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layout_free_boby_game;
	private RelativeLayout layout_free_super_introduction;
	private RelativeLayout layout_free_super_qinzi;
	private ImageView img_head_goback;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_experience);

		initView();

	}

	private void initView() {
		Application.getInstance().addActivity(this);
		sp = getSharedPreferences("free_sp", 0);
		layout_free_boby_game = (RelativeLayout) findViewById(R.id.layout_free_boby_game);
		layout_free_super_introduction = (RelativeLayout) findViewById(R.id.layout_free_super_introduction);
		layout_free_super_qinzi = (RelativeLayout) findViewById(R.id.layout_free_super_qinzi);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);

		// Listeners are attached only after all four views have been looked up above.
		addListener();
	}

	private void addListener() {
		layout_free_boby_game.setOnClickListener(this);
		layout_free_super_introduction.setOnClickListener(this);
		img_head_goback.setOnClickListener(this);
		layout_free_super_qinzi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head_goback:
			finish();
			break;
		case R.id.layout_free_boby_game:
			// The flag is a String rather than a boolean, so receivers must read it with
			// getStringExtra. FreeIntroductionActivity does this.
			Intent bobyNameIntent = new Intent(this, ChooseMonthBobyActivity.class);
			bobyNameIntent.putExtra("isFree", "true");
			startActivity(bobyNameIntent);
			break;
		case R.id.layout_free_super_introduction:
			Intent bobyIntent = new Intent(this, FreeIntroductionActivity.class);
			bobyIntent.putExtra("isFree", "true");
			startActivity(bobyIntent);
			break;
		case R.id.layout_free_super_qinzi:
			// The parent-child panel opens ParentChildPlay, with the same flag as the other two
			// panels.
			Intent qinziIntent = new Intent(this, ParentChildPlay.class);
			qinziIntent.putExtra("isFree", "true");
			startActivity(qinziIntent);
			break;

		default:
			break;
		}
	}

}
