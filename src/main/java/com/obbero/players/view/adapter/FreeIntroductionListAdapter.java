/*
 * Adapts a list of maps into rows with a name and an index_logo picture loaded through
 * FinalBitmap. Each position's row is built and filled only once, on its first getView, and is
 * then served from viewMap, which is why refresh must empty that cache before swapping the list.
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
public class FreeIntroductionListAdapter extends BaseAdapter {

	/**
	 * Row views keyed by position; convertView is never used.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> loveList;
	private FinalBitmap fb;
	private Context context;

	// 填充数据的list
	public FreeIntroductionListAdapter(Context context, ArrayList<Map<String, String>> loveList,
	 FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.loveList = loveList;
		this.fb = fb;
		this.context = context;
	}


	public void refresh(ArrayList<Map<String, String>> loveList) {
		// Clear first, or rows already built keep the old names and pictures.
		viewMap.clear();
		this.loveList = loveList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return loveList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map for that row.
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
			pv = inflater.inflate(R.layout.activity_home_interest_item, null);
			holder = new ViewHolder();
			holder.tv_home_interest_item_name1 = (TextView) pv
					.findViewById(R.id.tv_home_interest_item_name1);
			holder.iv_home_interest_item_img1 = (ImageView) pv
					.findViewById(R.id.iv_home_interest_item_img1);	
			
			// Data is bound only here, inside the first-build branch; later calls for the same
			// position return the cached row unchanged.
			if(loveList.get(position).containsKey("name")){
				String gName = loveList.get(position).get("name");
				holder.tv_home_interest_item_name1.setText(gName);
			}
			if(loveList.get(position).containsKey("index_logo")){
				String logo = loveList.get(position).get("index_logo");
				// The picture is loaded through fb from the index_logo value; a map without that
				// key leaves the image view untouched.
				fb.display(holder.iv_home_interest_item_img1, logo);
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		
		return pv;
	}

	/**
	 * Stored as the row's tag so that getView can read it back for cached rows.
	 */
	class ViewHolder {
		public ImageView iv_home_interest_item_img1;
		public ImageView iv_home_interest_item_img2;

		public TextView tv_home_interest_item_name1;
		public TextView tv_home_interest_item_name2;
	}
}
