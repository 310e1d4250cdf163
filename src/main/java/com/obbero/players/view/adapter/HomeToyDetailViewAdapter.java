/*
 * Reuses HomePageAdvViewAdapter unchanged for picture pages. The views are paged in order, and
 * picList is only passed on to the parent constructor, which does not keep it.
 */
package com.obbero.players.view.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages a package's or a toy's pictures: one page per view, as HomePageAdvViewAdapter does.
 */
public class HomeToyDetailViewAdapter extends HomePageAdvViewAdapter {

	public HomeToyDetailViewAdapter(Context context, List<View> views,
			ArrayList<Map<String, String>> picList) {
		super(context, views, picList);
	}
}
