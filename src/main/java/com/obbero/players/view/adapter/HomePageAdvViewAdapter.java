/*
 * Feeds a ViewPager a fixed list of page views that are already built. The page count is the list
 * size. A page's view is added to the container when the pager asks for that page and removed when
 * the pager lets it go. The view itself serves as the page key. The Context and data arguments are
 * not kept.
 */
package com.obbero.players.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages a ViewPager through the views it is given, one page per view, in their order.
 */
public class HomePageAdvViewAdapter extends PagerAdapter {
	/**
	 * Held as given, not copied, so later changes to the list change what getCount and
	 * instantiateItem see.
	 */
	private List<View> views;

	/** data holds each page's entry; the pages themselves are already built from it. */
	public HomePageAdvViewAdapter(Context context, List<View> views,
			ArrayList<Map<String, String>> data) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key for its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so each page must be removed in destroyItem before the
		// pager instantiates it again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
