/*
 * List adapter for a card's money records, where each row shows a date, a kind and a price from
 * one string map. getView picks the row layout from the "type" value and caches the row per
 * position in viewMap. It then fills the texts on every call, whether the row was cached or not.
 * refresh accepts null and then shows an empty list.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class VipBuyCardListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> ordersList;
	private LayoutInflater inflater;
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private FinalBitmap fb;
	private Context context;

	public VipBuyCardListAdapter(Context context, ArrayList<HashMap<String, String>> list, FinalBitmap fb) {
		this.inflater = LayoutInflater.from(context);
		this.ordersList = list;
		this.fb = fb;
		this.context = context;

	}

	/***
	 * 刷新
	 * 
	 * @param list
	 */
	public void refresh(ArrayList<HashMap<String, String>> list) {
		// The cache is cleared, so each row is built again with the layout of its new type.
		viewMap.clear();
		if (list != null) {
			ordersList = list;
		} else {
			ordersList = new ArrayList<HashMap<String, String>>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ordersList.size();
	}

	@Override
	public HashMap getItem(int position) {
		return ordersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HashMap<String, String> map = getItem(position);
		View pv;
		ViewHolder holder;
		if (viewMap.get(position) == null) {
			holder = new ViewHolder();
			// A missing type defaults to empty, which falls into the last branch.
			String type = "";
			if (map.containsKey("type")) {
				type = map.get("type");
			}
			// "0" uses the type_1 layout, while "1" and any other value use type_2; all of these
			// layouts must hold the same three text ids.
			if (type.equals("0")) {
				pv = inflater.inflate(R.layout.activity_vip_buy_card_item_type_1, null);
				holder = new ViewHolder();
				holder.tv_vip_buy_item_date = (TextView) pv.findViewById(R.id.tv_vip_buy_item_date);
				holder.tv_vip_buy_item_type = (TextView) pv.findViewById(R.id.tv_vip_buy_item_type);
				holder.tv_vip_buy_item_price = (TextView) pv.findViewById(R.id.tv_vip_buy_item_price);
				
			} else if (type.equals("1")) {
				pv = inflater.inflate(R.layout.activity_vip_buy_card_item_type_2, null);
				holder = new ViewHolder();
				holder.tv_vip_buy_item_date = (TextView) pv.findViewById(R.id.tv_vip_buy_item_date);
				holder.tv_vip_buy_item_type = (TextView) pv.findViewById(R.id.tv_vip_buy_item_type);
				holder.tv_vip_buy_item_price = (TextView) pv.findViewById(R.id.tv_vip_buy_item_price);
				
			} else {
				pv = inflater.inflate(R.layout.activity_vip_buy_card_item_type_2, null);
				holder = new ViewHolder();
				holder.tv_vip_buy_item_date = (TextView) pv.findViewById(R.id.tv_vip_buy_item_date);
				holder.tv_vip_buy_item_type = (TextView) pv.findViewById(R.id.tv_vip_buy_item_type);
				holder.tv_vip_buy_item_price = (TextView) pv.findViewById(R.id.tv_vip_buy_item_price);
				
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		// The texts are set outside the cache branch, so a cached row shows the current map at its
		// position; only the layout stays as first chosen.
		if (map.containsKey("add_time")) {
			holder.tv_vip_buy_item_date.setText(map.get("add_time"));
		}
		// With no type key the label keeps the text from the layout.
		if (map.containsKey("type")) {
			// The label follows the same split as the layout: "0" gives "充值", and any other value
			// gives "消费".
			if (map.get("type").equals("0")) {
				holder.tv_vip_buy_item_type.setText("充值");
			}
			else {
				holder.tv_vip_buy_item_type.setText("消费");
			}
		}
		if (map.containsKey("money")) {
			// The amount gets a ￥ prefix, so "25" becomes "￥25".
			holder.tv_vip_buy_item_price.setText("￥" + map.get("money"));
		}
		

		return pv;
	}

	class ViewHolder {
		public TextView tv_vip_buy_item_date;
		public TextView tv_vip_buy_item_type;
		public TextView tv_vip_buy_item_price;
		
	}

}
