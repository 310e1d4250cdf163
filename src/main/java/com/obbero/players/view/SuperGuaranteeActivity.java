/*
 * Shows a two-tab pager: a ViewPager holds two fragments, two text tabs sit above it, and a white
 * cursor bar slides beneath them. initView first works out the cursor geometry from the screen
 * width, then builds the pager. A tab tap and a swipe both go through setRed. setRed recolours the
 * tab labels, slides the cursor by offset, and records the new page in currIndex, which the next
 * call compares against.
 */
package com.obbero.players.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.players.city.Application;
import com.obbero.players.util.Tools;

import java.util.ArrayList;

public class SuperGuaranteeActivity extends FragmentActivity{
	private DisplayMetrics displaysMetrics;
	private int width;
	private ViewPager viewpager;
	private TextView textView1;
	private TextView textView2;
	private ImageView cursor;
	/**
	 * Cursor width in pixels, converted from 100dp.
	 */
	private int cursourwidth;//滑动游标的长度
	private int juliwidth;//两游标间的距离
	private int offset;
	private LinearLayout ll_four;
	//页卡内容
    private ArrayList<android.support.v4.app.Fragment> fragments;
	private Fragment oneFragment;
	private Fragment twoFragment;
	private FragmentManager fm;
	//当前页卡编号
	private int currIndex = 0;//默认为0 第一个被选中
	private TranslateAnimation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		setContentView(R.layout.activity_super_guarantee);
		initView();
		addListener();
	}
	private void addListener() {
		textView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setRed runs before setCurrentItem, so currIndex already matches the target page.
				// If onPageSelected then calls setRed again for the same page, it only recolours
				// the labels and does not animate a second time.
				setRed(0);
				viewpager.setCurrentItem(0);
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRed(1);
				viewpager.setCurrentItem(1);
			}
		});
	}
	private void initView() {
		Application.getInstance().addActivity(this);
		displaysMetrics = Tools.getDisplayMetrics(SuperGuaranteeActivity.this);
		width=displaysMetrics.widthPixels;
		cursourwidth=Tools.dip2px(SuperGuaranteeActivity.this, 100);
		// The screen width minus the two cursor bars is split into four equal gaps, one on each
		// side of each bar, so each bar is centred in its half. For example, width 1080 and a
		// cursor of 300 give (1080 - 600) / 4 = 120.
		juliwidth=(width-(2*cursourwidth))/4;
		// Horizontal distance between the cursor's two resting spots. With the numbers above it is
		// 2*120 + 300 = 540, which moves the bar's centre from 270 (a quarter of 1080) to 810
		// (three quarters).
		offset = 2*juliwidth + cursourwidth;//两个页卡之间的距离
		
		viewpager=(ViewPager)findViewById(R.id.vPager);
		textView1=(TextView)findViewById(R.id.textView1);
		textView2=(TextView)findViewById(R.id.textView2);
		ll_four=(LinearLayout)findViewById(R.id.ll_four);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cursourwidth,Tools.dip2px(SuperGuaranteeActivity.this, 4));
		// The left margin puts the bar under the first tab, which is the layout position that
		// every later animation is measured from.
		lp.setMargins(juliwidth,0,0,0);
		cursor = new ImageView(SuperGuaranteeActivity.this);
		cursor.setBackgroundResource(R.color.white);
		cursor.setLayoutParams(lp);
		ll_four.addView(cursor);
		
		oneFragment=new HomePageSubOneFragment();
		twoFragment=new HomePageSubTwoFragment();
		fragments=new ArrayList<android.support.v4.app.Fragment>();
		fragments.add(oneFragment);
		fragments.add(twoFragment);
		
		// The listener funnels swipe changes into setRed, the same path a tab tap takes.
		viewpager.setOnPageChangeListener(new MyPagerChangeLis());
		viewpager.setAdapter(new MyPagerAdapter(fm));
	}
	/**
	 * position 0 selects the first tab and any other value selects the second. The cursor animates
	 * only when the page actually changes.
	 */
	public void setRed(int position) {
		if(position==0){
			textView1.setTextColor(getResources().getColor(R.color.white));
			textView2.setTextColor(getResources().getColor(android.R.color.black));
			// currIndex still holds the previous page here, because it is overwritten only at the
			// end of this method.
			if(currIndex==1){
				// Translation is relative to the bar's layout spot, which never moves. Going from
				// offset to 0 therefore always returns the bar under the first tab, whatever
				// earlier animations did.
				Animation animation=new TranslateAnimation(offset,0,0,0);
				// Fill-after keeps the bar drawn at the animation's end point. Without it, the bar
				// would jump back to the first tab when the animation finishes.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		}else{
			textView1.setTextColor(getResources().getColor(android.R.color.black));
			textView2.setTextColor(getResources().getColor(R.color.white));
			if(currIndex==0){
				Animation animation=new TranslateAnimation(0,offset,0,0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		}
		// This must stay after both animation checks, or the comparison would see the new page and
		// skip the slide.
		currIndex=position;
		
	}
	
	/**
	 * Serves the two prebuilt fragments by index from the fragments list, so the page count
	 * follows that list's size (two).
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	//页卡切换监听
    class MyPagerChangeLis implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			setRed(arg0);
		}
    	
    }
	
}
