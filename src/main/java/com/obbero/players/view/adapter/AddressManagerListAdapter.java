/*
 * Adapts a list of address maps into rows showing name, phone and address, plus an edit button
 * whose visibility follows the is_use flag. Each position builds its row view once and keeps it in
 * viewMap. The fields are filled on every getView call, however, so refresh only has to swap the
 * list and notify the list view.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.interfac.ListItemClickHelp;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AddressManagerListAdapter extends BaseAdapter {

	/**
	 * Row views keyed by position. convertView is ignored, and once a position's view is built,
	 * that position always gets back the same view.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> addressList;
	private FinalBitmap fb;
	private Context context;

	private ListItemClickHelp help;

	// 填充数据的list
	public AddressManagerListAdapter(Context context,
			ArrayList<HashMap<String, String>> addressList,
			ListItemClickHelp callback) {
		inflater = LayoutInflater.from(context);
		this.addressList = addressList;
		this.help = callback;
		this.context = context;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
	 */
	public void refresh(ArrayList<HashMap<String, String>> addressList) {
		if (addressList != null) {
			this.addressList = addressList;
		} else {
			this.addressList = new ArrayList<HashMap<String, String>>();
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public HashMap getItem(int position) {
		return addressList.get(position);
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
			pv = inflater.inflate(
					R.layout.activity_address_manager_list_item, null);
			holder = new ViewHolder();
			holder.tv_address_item_detils = (TextView) pv
					.findViewById(R.id.tv_address_item_detils);
			holder.tv_address_item_phone = (TextView) pv
					.findViewById(R.id.tv_address_item_phone);
			holder.tv_address_item_name = (TextView) pv
					.findViewById(R.id.tv_address_item_name);
			holder.iv_address_manager_edit = (ImageButton) pv
					.findViewById(R.id.iv_address_manager_edit);

			pv.setTag(holder);

			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		HashMap item = getItem(position);

		// A key missing from the map leaves whatever text the cached row showed before.
		if (item.containsKey("user_name"))
			holder.tv_address_item_name.setText(item.get("user_name")
					.toString());
		if (item.containsKey("user_phone"))
			holder.tv_address_item_phone.setText(item.get("user_phone")
					.toString());
		if (item.containsKey("address"))
			holder.tv_address_item_detils.setText(item.get("address")
					.toString());
		// When is_use equals "0", the edit button shows and help.onClick is called with the
		// position, 0 and the button on every bind. Any other value hides the button, and a
		// missing key leaves it as it was.
		if (item.containsKey("is_use")) {
			if (item.get("is_use").equals("0")) {
				holder.iv_address_manager_edit.setVisibility(View.VISIBLE);
				//传递回调
				help.onClick(position, 0, holder.iv_address_manager_edit);
			} else {
				holder.iv_address_manager_edit.setVisibility(View.GONE);
			}
		}
		return pv;
	}

	class ViewHolder {
		public ImageButton iv_address_manager_edit;
		public TextView tv_address_item_name;
		public TextView tv_address_item_phone;
		public TextView tv_address_item_detils;

	}
}
