/*
 * Supplies one list row per map in videoList, passing its "video_pic" value to fb.display for the
 * row image. Rows are built on first request for a position and kept in viewMap. Later calls
 * return the stored View until refresh replaces the list and clears the cache. When a map has a
 * "video" key, its value is written to the text view, which is then hidden, so only the image
 * shows.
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
 * Prevents lint from recommending SparseArray for the Integer-keyed HashMap.
 */
@SuppressLint("UseSparseArrays")
public class HomeVideoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Cache of built rows by position, emptied only by refresh.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> videoList;
	private FinalBitmap fb;

	public HomeVideoListAdapter(Context context,
			ArrayList<Map<String, String>> videoList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.videoList = videoList;
		this.fb = fb;
		this.context = context;
	}

	/**
	 * Clearing first means each row is rebuilt from the new videoList instead of showing a stale
	 * cached View.
	 */
	public void refresh(ArrayList<Map<String, String>> videoList) {
		viewMap.clear();
		this.videoList = videoList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change meaning whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View pv = null;
		if (null == viewMap.get(position)) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_home_video_list_item, null);
			holder = new ViewHolder();
			holder.tv_home_video_item_name1 = (TextView) pv
					.findViewById(R.id.tv_home_video_item_name1);
			holder.iv_home_video_item_img1 = (ImageView) pv
					.findViewById(R.id.iv_home_video_item_img1);
			// The text view is hidden only when "video" is present; without that key its
			// visibility stays as inflated.
			if (videoList.get(position).containsKey("video")) {
				String video = videoList.get(position).get("video");
				holder.tv_home_video_item_name1.setText(video);
				holder.tv_home_video_item_name1.setVisibility(View.GONE);
			}

			if (videoList.get(position).containsKey("video_pic")) {
				final String video_pic = videoList.get(position).get(
						"video_pic");
				fb.display(holder.iv_home_video_item_img1, video_pic);
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			// The stored View is returned without rebinding, so it keeps the values from its first
			// build.
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_home_video_item_name1;
		public ImageView iv_home_video_item_img1;
	}
}
