/*
 * Adapts a list of maps into rows with a name and a logo picture loaded through FinalBitmap. A row
 * is built and filled once per position and then reused from viewMap on every later call, so
 * refresh has to clear the cache before the new list can show.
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
public class GameIntroductionListAdapter extends BaseAdapter {

	/**
	 * Row views keyed by position; convertView is ignored.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> toyList;
	private FinalBitmap fb;
	private Context context;

	// 填充数据的list
	public GameIntroductionListAdapter(Context context, ArrayList<Map<String, String>> toyList,
	 FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.toyList = toyList;
		this.fb = fb;
		this.context = context;
	}


	public void refresh(ArrayList<Map<String, String>> toyList) {
		// Clear first, or rows already built keep the old names and pictures.
		viewMap.clear();
		this.toyList = toyList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return toyList.size();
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
			// Inflating with a null parent means the item layout's own root layout attributes are
			// not applied.
			pv = inflater
					.inflate(R.layout.activity_game_introduction_item, null);
			holder = new ViewHolder();
			holder.tv_game_introduction_item_text = (TextView) pv
					.findViewById(R.id.tv_game_introduction_item_text);
			holder.iv_game_introduction_item_img = (ImageView) pv
					.findViewById(R.id.iv_game_introduction_item_img);

			// Both fields are set only while the row is first built; a missing logo or name key
			// leaves that view as it was inflated.
			if(toyList.get(position).containsKey("logo")){
			String logo = toyList.get(position).get("logo");
			fb.display(holder.iv_game_introduction_item_img,logo);
		}
			if(toyList.get(position).containsKey("name")){
				String gameName = toyList.get(position).get("name");
				holder.tv_game_introduction_item_text.setText(gameName);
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
		public TextView tv_game_introduction_item_text;
		public ImageView iv_game_introduction_item_img;
	}
}
