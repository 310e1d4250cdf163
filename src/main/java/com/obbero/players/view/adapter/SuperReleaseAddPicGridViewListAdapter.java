/*
 * Grid adapter for choosing gallery pictures before posting, where each cell shows one picture and
 * a check box. The checked state of each cell lives in mCheckedStates, one Boolean per position. A
 * click on a box updates its entry, and callers read the states through getCheckedState. Cells are
 * built once per position and kept in viewMap until refresh resets both the cache and the states.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布贴文	添加图库图片适配器
 *
 */
@SuppressLint("UseSparseArrays")
public class SuperReleaseAddPicGridViewListAdapter extends BaseAdapter implements OnClickListener {

	private ArrayList<Map<String, String>> picList;
	private LayoutInflater inflater;
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private FinalBitmap fb;
	private Context context;
	/**
	 * One entry per picture, in picList order. The list is filled in the constructor and again on
	 * refresh, so it matches the size of the list shown.
	 */
	private ArrayList<Boolean> mCheckedStates = new ArrayList<Boolean>();

	public SuperReleaseAddPicGridViewListAdapter(Context context, ArrayList<Map<String, String>> list, FinalBitmap fb) {
		this.inflater = LayoutInflater.from(context);
		this.picList = list;
		this.fb = fb;
		this.context = context;

		for (int i = 0; i < picList.size(); i++) {
			mCheckedStates.add(false);
		}
	}

	/**
	 * Returns the live list, not a copy, so the caller sees later clicks, and a refresh empties
	 * the list the caller holds.
	 */
	public ArrayList<Boolean> getCheckedState() {
		return mCheckedStates;
	}

	/***
	 * 刷新
	 * 
	 * @param list
	 */
	public void refresh(ArrayList<Map<String, String>> list) {
		// The cache is cleared and every picture starts unchosen, as with a new adapter, so rows
		// and checked states follow the new list.
		viewMap.clear();
		picList = list;
		mCheckedStates.clear();
		for (int i = 0; i < picList.size(); i++) {
			mCheckedStates.add(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the picture map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View pv;
		if (viewMap.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_super_dad_release_add_pic_item, null);
			holder = new ViewHolder();
			holder.iv_release_addpic_gv_item_pic = (ImageView) pv.findViewById(R.id.iv_release_addpic_gv_item_pic);
			holder.cb_release_addpic_item_choose = (CheckBox) pv.findViewById(R.id.cb_release_addpic_item_choose);
			// The box starts from the stored state; since the cell is cached, this runs once per
			// position for each refresh.
			holder.cb_release_addpic_item_choose.setChecked(mCheckedStates.get(position));
			holder.cb_release_addpic_item_choose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// Writes the box's new state back at this position; position is final, so each
					// box updates only its own entry.
					mCheckedStates.set(position, cb.isChecked());
				}
			});

			if (picList.get(position).containsKey("pic")) {
				String pic = picList.get(position).get("pic");
				fb.display(holder.iv_release_addpic_gv_item_pic, pic);
			}

			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	@Override
	public void onClick(View v) {

	}

	class ViewHolder {
		public ImageView iv_release_addpic_gv_item_pic;
		public CheckBox cb_release_addpic_item_choose;
	}
}
