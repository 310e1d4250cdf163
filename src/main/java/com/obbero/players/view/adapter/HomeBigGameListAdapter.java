/*
 * Supplies one list row per map in partyList, each row showing the map's "name" text and passing
 * its "index_logo" value to fb.display for the row image. Each row View is built on the first
 * request for its position and stored in viewMap. Later requests for that position return the same
 * View object until refresh swaps in a new list and empties the cache.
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
 * Stops lint from suggesting SparseArray for the Integer-keyed HashMap below.
 */
@SuppressLint("UseSparseArrays")
public class HomeBigGameListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Row views keyed by position; an entry is added on first request and removed only when
	 * refresh clears the map.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> partyList;
	private FinalBitmap fb;

	public HomeBigGameListAdapter(Context context,
			ArrayList<Map<String, String>> partyList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.partyList = partyList;
		this.fb = fb;
		this.context = context;
	}

	/**
	 * Clearing viewMap before notifying makes every row rebuild from the new list; without it,
	 * positions already shown would keep their old text and image.
	 */
	public void refresh(ArrayList<Map<String, String>> partyList) {
		viewMap.clear();
		this.partyList = partyList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list here throws NullPointerException.
		return partyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View pv = null;
		// A missing entry means this position has not been built since the last refresh.
		if (null == viewMap.get(position)) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_big_game_list_item,
					null);
			holder = new ViewHolder();
			holder.tv_home_big_game_item_name1 = (TextView) pv
					.findViewById(R.id.tv_home_big_game_item_name1);
			holder.iv_home_big_game_item_img1 = (ImageView) pv
					.findViewById(R.id.iv_home_big_game_item_img1);
			// A missing key leaves the view as inflated; a key present with a null value is passed
			// on unchanged.
			if (partyList.get(position).containsKey("name")) {
				String name = partyList.get(position).get("name");
				holder.tv_home_big_game_item_name1.setText(name);
			}

			if (partyList.get(position).containsKey("index_logo")) {
				final String index_logo = partyList.get(position).get(
						"index_logo");
				fb.display(holder.iv_home_big_game_item_img1, index_logo);
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			// The cached row is returned as built, so later edits to this position's map show only
			// after refresh.
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_home_big_game_item_name1;
		public ImageView iv_home_big_game_item_img1;
	}
}
