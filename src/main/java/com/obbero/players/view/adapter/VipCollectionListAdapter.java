/*
 * Shows a list of collected packages, one row per map entry, with price, name, count, logo and a
 * selected or unselected image. The image is chosen from a parallel list of Boolean flags. Each
 * row view is inflated once per position, cached in viewMap and rebound on every getView call.
 * Work that needs outside state is handed to the ChooseNum callback given to the constructor:
 * matching against the cart, opening the quantity chooser and deleting. The delete text passes its
 * stored position to that callback.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class VipCollectionListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private ArrayList<HashMap<String, String>> collectionList;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private ChooseNum cn;
	/**
	 * Row views keyed by position; nothing here removes entries, so a position keeps the same view
	 * even after refresh swaps the list.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	/**
	 * Starts empty, so refresh must supply flags before getView runs, because getView reads
	 * check.get(position) for every row.
	 */
	private ArrayList<Boolean> check;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据列表
	 */
	public VipCollectionListAdapter(Context context,
			ArrayList<HashMap<String, String>> list, FinalBitmap fb,
			ChooseNum cn) {
		this.inflater = LayoutInflater.from(context);
		this.collectionList = list;
		this.fb = fb;
		this.cn = cn;
		this.context = context;
		check = new ArrayList<Boolean>();
	}

	/**
	 * Swaps both lists and redraws; the data list and the flag list are read by the same position
	 * and must stay the same length and order.
	 */
	public void refresh(ArrayList<HashMap<String, String>> list,
			ArrayList<Boolean> check) {
		collectionList = list;
		this.check = check;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.collectionList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return this.collectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View pv;
		// The per-position cache is used instead of convertView, so a row's holder and the
		// position tags on its sum and delete views are set only when that row is first built.
		if (viewMap.get(position) == null) {
			holder = new ViewHolder();
			pv = this.inflater
					.inflate(R.layout.activity_vip_collection_item, null);
			holder = new ViewHolder();
			holder.tv_collection_item_price = (TextView) pv
					.findViewById(R.id.tv_collection_item_price);
			holder.tv_collection_item_name = (TextView) pv
					.findViewById(R.id.tv_collection_item_name);
			holder.tv_collection_item_delete = (TextView) pv
					.findViewById(R.id.tv_collection_item_delete);
			holder.tv_collection_item_sum = (TextView) pv
					.findViewById(R.id.tv_collection_item_sum);
			holder.cb_collection_item_choose = (ImageButton) pv
					.findViewById(R.id.cb_collection_item_choose);
			holder.iv_vip_collection_pic = (ImageView) pv
					.findViewById(R.id.iv_vip_collection_pic);
			// The adapter handles the click itself; onClick reads the Integer tag set just below
			// to know which row was hit.
			holder.tv_collection_item_delete.setOnClickListener(this);
			holder.tv_collection_item_sum.setTag(position);
			holder.tv_collection_item_delete.setTag(position);
			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}
		HashMap<String, String> map = getItem(position);
		if (map.containsKey("toy_package_price")) {
			// For example, a price of "30" shows as "￥30/月".
			holder.tv_collection_item_price.setText("￥"
					+ map.get("toy_package_price") + "/月");
		}
		if (map.containsKey("toy_package_name")) {
			holder.tv_collection_item_name.setText(map
					.get("toy_package_name"));
		}
		if (map.containsKey("nums")) {
			holder.tv_collection_item_sum
					.setText(map.get("nums"));
			// The callback gets both the count view and the price view, so whatever chooser it
			// attaches can work with both.
			cn.showChooseDialog(holder.tv_collection_item_sum, holder.tv_collection_item_price);
		}
		if(map.containsKey("toy_package_logo")){
			fb.display(holder.iv_vip_collection_pic, map.get("toy_package_logo"));
		}
		//匹配购物车信息
		cn.checkMyCart(position, holder.cb_collection_item_choose);
		// The flag is applied after checkMyCart, so this background is the one left on the button
		// if the callback also sets one.
		if(check.get(position)){
			holder.cb_collection_item_choose.setBackgroundResource(R.drawable.img_vip_collection_selected);
		}else{
			holder.cb_collection_item_choose.setBackgroundResource(R.drawable.img_vip_collection_unselected);
		}
		return pv;
	}

	class ViewHolder {
		public TextView tv_collection_item_price;
		public TextView tv_collection_item_name;
		public TextView tv_collection_item_delete;
		public TextView tv_collection_item_sum;
		public ImageView iv_vip_collection_pic;
		public ImageButton cb_collection_item_choose;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collection_item_delete:
			// The tag was stored as an Integer in getView and holds the row's position at the time
			// that row was first built.
			cn.deleteMyCart((Integer) v.getTag());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Callbacks the host screen provides: checkMyCart gets a row position and its choose button,
	 * deleteMyCart gets a row position, and showChooseDialog gets the count and price views.
	 */
	public interface ChooseNum {
		void checkMyCart(int id, ImageButton ib);
		void deleteMyCart(int id);
		void showChooseDialog(TextView tv, TextView tv_price);
	}
	
}
