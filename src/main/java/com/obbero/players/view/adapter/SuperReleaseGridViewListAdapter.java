/*
 * Grid adapter for the pictures attached to a new post, where each cell shows the picture and a
 * delete icon. A tap on the icon reaches onClick, which hands the icon to
 * ReleaseAdapterHelp.DelePic; the icon's tag is the position the cell was built for. Cells are
 * cached per position in viewMap, so after the host removes a picture it must call refresh before
 * the cached cells and their tags match the new list.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布贴文适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class SuperReleaseGridViewListAdapter extends BaseAdapter implements OnClickListener {

	private ArrayList<Map<String, String>> picList;
	private LayoutInflater inflater;
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private FinalBitmap fb;
	private Context context;
	private ReleaseAdapterHelp releaseAdapterHelp;

	public SuperReleaseGridViewListAdapter(Context context, ArrayList<Map<String, String>> list, FinalBitmap fb, ReleaseAdapterHelp helper) {
		this.inflater = LayoutInflater.from(context);
		this.picList = list;
		this.fb = fb;
		this.context = context;
		releaseAdapterHelp = helper;
	}

	/***
	 * 刷新
	 * 
	 * @param list
	 */
	public void refresh(ArrayList<Map<String, String>> list) {
		viewMap.clear();
		picList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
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
			pv = inflater.inflate(R.layout.activity_super_dad_release_gv_item, null);
			holder = new ViewHolder();
			holder.iv_release_gv_item_pic = (ImageView) pv.findViewById(R.id.iv_release_gv_item_pic);
			holder.iv_delete_icon = (ImageView) pv.findViewById(R.id.iv_delete_icon);
			holder.iv_delete_icon.setOnClickListener(this);
			// The tag is the position at build time; refresh rebuilds the cells, so after a
			// removal later pictures get new, lower tags.
			holder.iv_delete_icon.setTag(position);

			if (picList.get(position).containsKey("pic")) {
				String pic = picList.get(position).get("pic");
				fb.display(holder.iv_release_gv_item_pic, pic);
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
		// Only the delete icons register this adapter as their listener, so v is always one of
		// them.
		releaseAdapterHelp.DelePic(v);

	}

	class ViewHolder {
		public ImageView iv_release_gv_item_pic;
		public ImageView iv_delete_icon;
	}

	/**
	 * Host callback; DelePic gets the icon, whose Integer tag is the picture's position.
	 */
	public interface ReleaseAdapterHelp {
		public void DelePic(View item);
	}
}
