/*
 * Hosts tab content inside a single ActivityGroup, embedding the window of a child activity into a
 * subclass-supplied container. onCreate hands off to initRadioBtns, where subclasses register
 * their tab views through initRadioBtn so that clicks reach this class's onClick. In that handler
 * a subclass calls setContainerView, which starts each child activity once under its name and then
 * reuses it. The manager and container are looked up lazily on the first tab switch and then
 * cached.
 */
package com.obbero.players.myview;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressWarnings("deprecation")
public abstract class AbstractTabHost extends ActivityGroup implements
		View.OnClickListener {

	/**
	 * Cached on first use by setContainerView. Child activities stay registered here under their
	 * names, so switching back to a tab reuses the same instance.
	 */
	private LocalActivityManager localActivityManager;
	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate but does not set a content view, so findViewById in
		// initRadioBtn only finds the views if the subclass has already set its layout.
		initRadioBtns();
	}

	/**
	 * Routes clicks on the given view to this activity, so a concrete subclass must supply the
	 * onClick handler. A missing id yields null and then fails on setOnClickListener.
	 */
	protected void initRadioBtn(int resId) {
		View radioBtn = findViewById(resId);
		radioBtn.setOnClickListener(this);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP is added to every intent used to start a child tab activity.
	 */
	private Intent initIntent(Class<?> clss) {
		return new Intent(this,clss).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * The activityName is the key for reuse. The first call with a name starts the activity, and
	 * later calls fetch the running instance.
	 */
	protected void setContainerView(String activityName, Class<?> activityClass) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		// The previous tab's view is detached first, so the container holds only one tab's window
		// at a time.
		container.removeAllViews();
		Activity activity = localActivityManager.getActivity(activityName);
		if (activity == null) {
			localActivityManager.startActivity(activityName, initIntent(activityClass));
		}
		// Fetches the activity again, because on first use the earlier lookup returned null before
		// startActivity. Its decor view is added to fill the container in both directions.
		container.addView(localActivityManager.getActivity(activityName).getWindow().getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

	}
	/**
	 * 用于初始化RadioButton
	 */
	protected abstract void initRadioBtns();

	/**
	 * 用于获得tab的容器
	 * 
	 * @return
	 */
	protected abstract ViewGroup getContainer();

}
