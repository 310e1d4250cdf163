/*
 * Adapts a list of game maps into rows showing a class logo picture loaded through FinalBitmap, a
 * name and a monthly rent price. A row is built and filled once per position and then reused from
 * viewMap, so refresh clears the cache before swapping in the new list.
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

@SuppressLint("UseSparseArrays")
public class HomeAllGameListAdapter extends BaseAdapter {

	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> searchList;
	private FinalBitmap fb;
	private Context context;

	// 填充数据的list
	public HomeAllGameListAdapter(Context context,
			ArrayList<Map<String, String>> searchList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.searchList = searchList;
		this.fb = fb;
		this.context = context;
	}

	public void refresh(ArrayList<Map<String, String>> searchList) {
		// Cached rows still hold the old data, since fields are set only when a row is first
		// built. Clearing the cache forces every position to be rebuilt from the new list.
		viewMap.clear();
		this.searchList = searchList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View pv;
		if (viewMap.get(position) == null) {
			holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_all_game_list_item,
					null);
			holder = new ViewHolder();
			holder.tv_all_game_item_text = (TextView) pv
					.findViewById(R.id.tv_all_game_item_text);
			holder.iv_all_game_item_img = (ImageView) pv
					.findViewById(R.id.iv_all_game_item_img);
			holder.tv_all_game_item_price = (TextView) pv
					.findViewById(R.id.tv_all_game_item_price);
			// Each field is set only if its key is present; a missing key leaves the inflated view
			// as it was.
			if(searchList.get(position).containsKey("class_logo")){
				String classLogo=searchList.get(position).get("class_logo");
				fb.display(holder.iv_all_game_item_img, classLogo);
			}
			if(searchList.get(position).containsKey("name")){
				String gameName=searchList.get(position).get("name");
				holder.tv_all_game_item_text.setText(gameName);
			}
			if(searchList.get(position).containsKey("rent_price")){
				String rentPrice=searchList.get(position).get("rent_price");
				// The price is shown as a yuan sign, the raw rent_price string and a per-month
				// suffix, so "30" becomes "￥30/月".
				holder.tv_all_game_item_price.setText("￥"+rentPrice+"/月");
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_all_game_item_text;
		public TextView tv_all_game_item_price;
		public ImageView iv_all_game_item_img;
	}
}
