/*
 * Shows recharge amounts in a grid, one text cell per map entry built from its "money" value, and
 * highlights one cell. Cells are inflated once per position and cached in viewMap. A click resets
 * every cached cell to the default background, highlights the clicked cell and reports its
 * position to the ListItemClickVipRecharge callback. refreshCheck supplies flags that highlight
 * cells the next time they are bound.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.players.interfac.ListItemClickVipRecharge;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 装载吉币列表适配器
 */
@SuppressLint("UseSparseArrays")
public class VipRechargeGridViewListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private ArrayList<HashMap<String, String>> ruleList;
	private LayoutInflater inflater;
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private ListItemClickVipRecharge help;
	private ArrayList<Boolean> isChecked;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param list
	 */
	public VipRechargeGridViewListAdapter(Context context,
			ArrayList<HashMap<String, String>> list, ListItemClickVipRecharge help) {
		this.inflater = LayoutInflater.from(context);
		this.ruleList = list;
		this.help = help;
		this.context = context;
		isChecked = new ArrayList<Boolean>();
	}

	/**
	 * Replaces the data only and does not notify, so the grid shows it only after refreshCheck or
	 * another redraw. Null becomes an empty list.
	 */
	public void refresh(ArrayList<HashMap<String, String>> list) {
		if (list != null) {
			this.ruleList = list;
		} else {
			ruleList = new ArrayList<HashMap<String, String>>();
		}
	}

	/**
	 * Null keeps the current flags but still redraws. getView reads this list by position, so it
	 * must be at least as long as the data list.
	 */
	public void refreshCheck(ArrayList<Boolean> isChecked) {
		if (isChecked != null) {
			this.isChecked = isChecked;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.ruleList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return this.ruleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View pv;
		if (viewMap.get(position) == null) {
			holder = new ViewHolder();
			pv = this.inflater.inflate(R.layout.activity_vip_recharge_gridview_item, null);
			holder = new ViewHolder();
			holder.tv_vip_recharge__item_price = (TextView) pv
					.findViewById(R.id.tv_vip_recharge__item_price);
			holder.tv_vip_recharge__item_price.setTag(position);
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		HashMap<String, String> map = getItem(position);
		// For example, money "50" shows as "50元".
		holder.tv_vip_recharge__item_price.setText(map.get("money")+"元");
		holder.tv_vip_recharge__item_price.setOnClickListener(this);

		// A true flag highlights the cell and is then set to false, so it takes effect on one bind
		// only. A false flag leaves the background unchanged, so an earlier highlight remains.
		if(isChecked.get(position)){
			holder.tv_vip_recharge__item_price.setBackgroundResource(R.drawable.img_recharge_gride_item_selected_bg);
			isChecked.set(position, false);
		}
		
		
		return pv;
	}

	class ViewHolder {
		public TextView tv_vip_recharge__item_price;
	}

	@Override
	public void onClick(View v) {
		// Only cells that have been bound are in viewMap, so only those can be reset.
		Iterator<Map.Entry<Integer, View>> it = viewMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, View> entry = it.next();
			TextView tv = (TextView) entry.getValue().findViewById(
					R.id.tv_vip_recharge__item_price);
			tv.setBackgroundResource(R.drawable.img_recharge_gride_item_defult_bg);
		}
		// The tag was set when the cell was first built and equals its position at that time.
		int position = (Integer) v.getTag();
		TextView tv = (TextView) viewMap.get(position).findViewById(
				R.id.tv_vip_recharge__item_price);
		tv.setBackgroundResource(R.drawable.img_recharge_gride_item_selected_bg);
		help.setDiscount(position);
	}
}
