/*
 * Supplies a fixed set of eight rows, each inflated from the interest-item layout and cached per
 * position in viewMap. getView looks up the name and image views and stores them in the holder,
 * but it writes no text or image into them. refresh replaces loveList and notifies the list
 * without clearing viewMap, so each position keeps the View first built for it.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 心动列表适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class ScienceChooseListAdapter extends BaseAdapter {

	/**
	 * Built rows keyed by position 0 to 7; nothing in this class removes entries.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> loveList;
	private FinalBitmap fb;
	private Context context;
	
	public ScienceChooseListAdapter(Context context,
			ArrayList<Map<String, String>> loveList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.loveList = loveList;
		this.fb = fb;
		this.context = context;
	}

	/**
	 * Because viewMap is not cleared, the notify leads getView to return the same cached Views.
	 */
	public void refresh(ArrayList<Map<String, String>> loveList) {
		this.loveList = loveList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 固定显示 8 项，与列表数据无关
		return 8;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than any data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv = null;
		// Positions are requested only below the fixed count of 8, so at most eight Views are ever
		// created and stored.
		if (null == viewMap.get(position)) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_interest_item, null);
			holder = new ViewHolder();
			holder.tv_home_interest_item_name1 = (TextView) pv
					.findViewById(R.id.tv_home_interest_item_name1);
			holder.iv_home_interest_item_img1 = (ImageView) pv
					.findViewById(R.id.iv_home_interest_item_img1);
			// The holder is kept as the View's tag so the cached branch can read it back.
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_home_interest_item_name1;
		public TextView tv_home_interest_item_name2;
		public ImageView iv_home_interest_item_img1;
		public ImageView iv_home_interest_item_img2;
	}

}
