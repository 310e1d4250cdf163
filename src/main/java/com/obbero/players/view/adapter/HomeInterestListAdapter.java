/*
 * Supplies one list row per map in loveList, showing the map's "name" in the first text view and
 * passing its "index_logo" value to fb.display for the first image view. Row views are cached per
 * position in viewMap the first time they are requested. Later calls return that same View until
 * refresh installs a new list and clears the cache.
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
 * Silences the lint hint to use SparseArray for the Integer-keyed map.
 */
@SuppressLint("UseSparseArrays")
public class HomeInterestListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds one built row per position; only refresh empties it.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> loveList;
	private FinalBitmap fb;

	public HomeInterestListAdapter(Context context,
			ArrayList<Map<String, String>> loveList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.loveList = loveList;
		this.fb = fb;
		this.context = context;
	}

	/**
	 * viewMap must be cleared before notifyDataSetChanged, or rows already built would keep
	 * showing the old list's entries.
	 */
	public void refresh(ArrayList<Map<String, String>> loveList) {
		viewMap.clear();
		this.loveList = loveList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Row count follows the list size; a null list throws here.
		return loveList.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, boxed, rather than the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View pv = null;
		// Binding happens only on this first-build path.
		if (null == viewMap.get(position)) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_interest_item, null);
			holder = new ViewHolder();
			holder.tv_home_interest_item_name1 = (TextView) pv
					.findViewById(R.id.tv_home_interest_item_name1);
			holder.iv_home_interest_item_img1 = (ImageView) pv
					.findViewById(R.id.iv_home_interest_item_img1);
			// A row whose map lacks a key keeps that view as inflated.
			if (loveList.get(position).containsKey("name")) {
				String name = loveList.get(position).get("name");
				holder.tv_home_interest_item_name1.setText(name);
			}

			if (loveList.get(position).containsKey("index_logo")) {
				final String index_logo = loveList.get(position).get(
						"index_logo");
				fb.display(holder.iv_home_interest_item_img1, index_logo);
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	/**
	 * getView fills only name1 and img1.
	 */
	class ViewHolder {
		public TextView tv_home_interest_item_name1;
		public TextView tv_home_interest_item_name2;
		public ImageView iv_home_interest_item_img1;
		public ImageView iv_home_interest_item_img2;
	}

}
