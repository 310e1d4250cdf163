/*
 * Supplies one list row per map in playsList, showing its "class_logo" image through fb.display,
 * its "name" text and its "rent_price" formatted as a monthly price. Each row View is built on the
 * first request for its position and kept in viewMap. Later requests return that same View until
 * refresh replaces the list and empties the cache. Each key is optional, and a row lacking one
 * keeps that view as inflated.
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
 * 大厅推荐游戏列表适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class HomeBobyGameListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Position-to-row cache; refresh is the only method that empties it.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> playsList;
	private FinalBitmap fb;

	public HomeBobyGameListAdapter(Context context,
			ArrayList<Map<String, String>> playsList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.playsList = playsList;
		this.fb = fb;
		this.context = context;
	}

	/**
	 * Emptying viewMap first forces rebuilt rows; otherwise cached rows would still show the
	 * previous list's values.
	 */
	public void refresh(ArrayList<Map<String, String>> playsList) {
		viewMap.clear();
		this.playsList = playsList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playsList.size();
	}

	@Override
	public Object getItem(int position) {
		// The boxed position is returned, not the map for that row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv = null;
		// No cached view means this position is built from scratch and filled from playsList.
		if (null == viewMap.get(position)) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_all_game_list_item,
					null);
			holder = new ViewHolder();
			holder.tv_all_game_item_text = (TextView) pv
					.findViewById(R.id.tv_all_game_item_text);
			holder.iv_all_game_item_img = (ImageView) pv
					.findViewById(R.id.iv_all_game_item_img);
			holder.tv_all_game_item_price = (TextView) pv
					.findViewById(R.id.tv_all_game_item_price);
			if (playsList.get(position).containsKey("class_logo")) {
				final String class_logo = playsList.get(position).get(
						"class_logo");
				fb.display(holder.iv_all_game_item_img, class_logo);
			}
			if (playsList.get(position).containsKey("name")) {
				String name = playsList.get(position).get("name");
				holder.tv_all_game_item_text.setText(name);
			}
			// The price is shown as given, with no number parsing: a rent_price of "30" becomes
			// "￥30/月", and a null value becomes "￥null/月".
			if (playsList.get(position).containsKey("rent_price")) {
				String rent_price = playsList.get(position).get("rent_price");
				holder.tv_all_game_item_price.setText("￥" + rent_price + "/月");
			}

			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			// Returning the stored View skips all binding, so it reflects the data as it was when
			// first built.
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_all_game_item_text;
		public TextView tv_all_game_item_price;
		public ImageView iv_all_game_item_img;
	}
}
