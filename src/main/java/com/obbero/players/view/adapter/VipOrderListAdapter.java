/*
 * Shows the user's orders and picks one of two row layouts from each map's "type" value. Type "1"
 * gets a full row with fees, total, a status text and four buttons; type "0" gets a shorter row
 * with a send time and one button. Rows are inflated once per position and cached in viewMap,
 * which refresh clears. Button handling goes to the ListItemClickHelpButton callback as a row
 * position, an action code (0 pay, 1 cancel, 2 the canceled button, 3 the yuyue button) and the
 * button. The adapter's own onClick opens VipOrderPayActivity.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.interfac.ListItemClickHelpButton;
import com.obbero.players.view.R;
import com.obbero.players.view.VipOrderPayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class VipOrderListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Raw maps: values are read through toString(), so they need not be Strings, but a present key
	 * with a null value would fail there.
	 */
	private ArrayList<HashMap> ordersList;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private ListItemClickHelpButton help;
	/**
	 * Cache of row views by position. It must be cleared when data changes, because a cached row
	 * keeps the layout chosen from its position's earlier type.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param list
	 */
	public VipOrderListAdapter(Context context, ArrayList<HashMap> list,
			FinalBitmap fb, ListItemClickHelpButton help) {
		this.inflater = LayoutInflater.from(context);
		this.ordersList = list;
		this.fb = fb;
		this.context = context;
		this.help = help;
	}

	/**
	 * A null list becomes an empty one so getCount keeps working. Clearing viewMap makes every row
	 * be rebuilt with the layout that matches its new type.
	 */
	public void refresh(ArrayList<HashMap> list) {
		this.ordersList = list;
		if (ordersList == null) {
			ordersList = new ArrayList<HashMap>();
		}
		viewMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Logs the size on every call, and the list calls getCount often.
		Log.d("ordersList", "ordersList.size()= " + this.ordersList.size());
		return this.ordersList.size();
	}

	@Override
	public HashMap getItem(int position) {
		return this.ordersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View pv = null;
		HashMap map = getItem(position);

		// The layout depends on "type"; a map without that key gets no view built here, and
		// getView returns null for it.
		if (viewMap.get(position) == null) {

			if (map.containsKey("type")) {
				if (map.get("type").toString().equals("1")) {

					// Type "1": the full order layout, with every holder field filled except the
					// send date.
					pv = this.inflater
							.inflate(R.layout.activity_vip_order_item, null);
					holder = new ViewHolder();
					holder.tv_vip_order_no = (TextView) pv
							.findViewById(R.id.tv_vip_order_no);
					holder.tv_vip_order_status = (TextView) pv
							.findViewById(R.id.tv_vip_order_status);
					holder.iv_vip_order_item_pic = (ImageView) pv
							.findViewById(R.id.iv_vip_order_item_pic);
					holder.tv_vip_order_item_game_name = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_name);
					holder.tv_vip_order_item_game_price = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_price);
					holder.tv_vip_order_date = (TextView) pv
							.findViewById(R.id.tv_vip_order_date);
					holder.tv_vip_order_item_game_num = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_num);
					holder.tv_vip_order_card = (TextView) pv
							.findViewById(R.id.tv_vip_order_card);
					holder.tv_vip_order_yunfei = (TextView) pv
							.findViewById(R.id.tv_vip_order_yunfei);
					holder.tv_vip_order_price = (TextView) pv
							.findViewById(R.id.tv_vip_order_price);
					holder.tv_vip_order_jijin = (TextView) pv
							.findViewById(R.id.tv_vip_order_jijin);

					holder.btn_order_item_pay = (Button) pv
							.findViewById(R.id.btn_order_item_pay);
					holder.btn_order_item_cancel = (Button) pv
							.findViewById(R.id.btn_order_item_cancel);
					holder.btn_order_item_yuyue = (Button) pv
							.findViewById(R.id.btn_order_item_yuyue);
					holder.btn_order_item_canceled = (Button) pv
							.findViewById(R.id.btn_order_item_canceled);
					pv.setTag(holder);
					viewMap.put(position, pv);
				} else if (map.get("type").toString().equals("0")) {

					// Type "0": the shorter layout. The fees, total, status and pay, cancel and
					// canceled fields stay null, so the code below touches them only for type "1".
					pv = this.inflater.inflate(
							R.layout.activity_vip_order_item_type_2, null);
					holder = new ViewHolder();
					holder.tv_vip_order_no = (TextView) pv
							.findViewById(R.id.tv_vip_order_no);
					holder.iv_vip_order_item_pic = (ImageView) pv
							.findViewById(R.id.iv_vip_order_item_pic);
					holder.tv_vip_order_item_game_name = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_name);
					holder.tv_vip_order_item_game_price = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_price);
					holder.tv_vip_order_date = (TextView) pv
							.findViewById(R.id.tv_vip_order_date);
					holder.tv_vip_order_item_game_num = (TextView) pv
							.findViewById(R.id.tv_vip_order_item_game_num);
					holder.tv_vip_order_date_send = (TextView) pv
							.findViewById(R.id.tv_vip_order_date_send);
					holder.btn_order_item_yuyue = (Button) pv
							.findViewById(R.id.btn_order_item_yuyue);
					pv.setTag(holder);
					viewMap.put(position, pv);

				}
			}

		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}

		// Shared fields are bound first, then type-specific ones. Each field is set only when its
		// key is present, so a missing key leaves whatever text the cached view last showed.
		if (map.containsKey("type")) {
			if (map.containsKey("indent_number")) {
				holder.tv_vip_order_no.setText(map.get("indent_number")
						.toString());
			}
			if (map.containsKey("set_time")) {
				holder.tv_vip_order_date
						.setText(map.get("set_time").toString());
			}
			if (map.containsKey("toy_package_name")) {
				holder.tv_vip_order_item_game_name.setText(map.get(
						"toy_package_name").toString());
			}
			if (map.containsKey("pay_price")) {
				// For example, a pay_price of 30 shows as "￥30/月".
				holder.tv_vip_order_item_game_price.setText("￥"
						+ map.get("pay_price").toString() + "/月");
			}
			if (map.containsKey("buy_nums")) {
				holder.tv_vip_order_item_game_num.setText(map.get("buy_nums")
						.toString());
			}

			// When fb is null, no logo is loaded and the image view keeps its current content.
			if (map.containsKey("toy_package_logo") && fb != null) {
				fb.display(holder.iv_vip_order_item_pic,
						map.get("toy_package_logo").toString());
			}

			if (map.get("type").toString().equals("1")) {
				if (map.containsKey("freight_fee")) {
					// Units are appended: freight and vip_card in 元, love_fund in 个月, and the
					// total gets a ￥ prefix.
					holder.tv_vip_order_yunfei.setText(map.get("freight_fee").toString()+"元");
				}
				if (map.containsKey("vip_card")) {
					holder.tv_vip_order_card.setText(map.get("vip_card").toString() + "元");
				}
				if (map.containsKey("love_fund")) {
					holder.tv_vip_order_jijin.setText(map.get("love_fund").toString() + "个月");
				}
				if (map.containsKey("total_fee")) {
					holder.tv_vip_order_price.setText("￥"+map.get("total_fee").toString());
				}

				// Each known status sets all four buttons' visibility explicitly, because a cached
				// row may last have been bound under another status. The string equality checks
				// are independent, and a status outside "0" to "4" changes nothing.
				if (map.containsKey("status")) {
					// Status "0", awaiting payment: pay (code 0) and cancel (code 1) are shown and
					// handed to the callback.
					if (map.get("status").toString().equals("0")) {
						holder.btn_order_item_pay.setVisibility(View.VISIBLE);
						holder.btn_order_item_cancel.setVisibility(View.VISIBLE);
						holder.btn_order_item_yuyue.setVisibility(View.GONE);
						holder.btn_order_item_canceled.setVisibility(View.GONE);
						help.onClick(position, 0, holder.btn_order_item_pay);
						help.onClick(position, 1, holder.btn_order_item_cancel);
						holder.tv_vip_order_status.setText("待付款");
					}
					// Status "1", canceled: all buttons are hidden, and the canceled button still
					// goes to the callback with code 2.
					if (map.get("status").toString().equals("1")) {
						holder.btn_order_item_pay.setVisibility(View.GONE);
						holder.btn_order_item_cancel.setVisibility(View.GONE);
						holder.btn_order_item_yuyue.setVisibility(View.GONE);
						holder.btn_order_item_canceled.setVisibility(View.GONE);
						help.onClick(position, 2, holder.btn_order_item_canceled);
						holder.tv_vip_order_status.setText("订单取消");
					}
					// Status "2" (paid) and status "4" (offline payment) both show only the yuyue
					// button, registered with code 3.
					if (map.get("status").toString().equals("2")) {
						holder.btn_order_item_pay.setVisibility(View.GONE);
						holder.btn_order_item_cancel.setVisibility(View.GONE);
						holder.btn_order_item_yuyue.setVisibility(View.VISIBLE);
						holder.btn_order_item_canceled.setVisibility(View.GONE);
						help.onClick(position, 3, holder.btn_order_item_yuyue);
						holder.tv_vip_order_status.setText("已付款");
					}
					// Status "3", completed: all buttons are hidden and none is passed to the
					// callback.
					if (map.get("status").toString().equals("3")) {
						holder.btn_order_item_pay.setVisibility(View.GONE);
						holder.btn_order_item_cancel.setVisibility(View.GONE);
						holder.btn_order_item_yuyue.setVisibility(View.GONE);
						holder.btn_order_item_canceled.setVisibility(View.GONE);
						holder.tv_vip_order_status.setText("订单完成");
					}

					if (map.get("status").toString().equals("4")) {
						holder.btn_order_item_pay.setVisibility(View.GONE);
						holder.btn_order_item_cancel.setVisibility(View.GONE);
						holder.btn_order_item_yuyue.setVisibility(View.VISIBLE);
						holder.btn_order_item_canceled.setVisibility(View.GONE);
						help.onClick(position, 3, holder.btn_order_item_yuyue);
						holder.tv_vip_order_status.setText("线下支付");
					}

				}

			} else if (map.get("type").toString().equals("0")) {
				// Type "0" rows: status "0" shows yuyue with code 3, and "1" hides it. Any other
				// status leaves visibility as the layout or an earlier binding left it.
				if (map.containsKey("send_time")) {
					holder.tv_vip_order_date_send.setText(map.get("send_time")
							.toString());
				}
				
				if (map.containsKey("status")) {
					if (map.get("status").toString().equals("0")) {
						holder.btn_order_item_yuyue.setVisibility(View.VISIBLE);
						help.onClick(position, 3, holder.btn_order_item_yuyue);
					}
					if (map.get("status").toString().equals("1")) {
						holder.btn_order_item_yuyue.setVisibility(View.GONE);
					}
				
				}
			}
		}

		return pv;
	}

	class ViewHolder {
		public TextView tv_vip_order_no;
		public TextView tv_vip_order_status;
		public ImageView iv_vip_order_item_pic;
		public TextView tv_vip_order_item_game_name;
		public TextView tv_vip_order_item_game_price;
		public TextView tv_vip_order_date;
		public TextView tv_vip_order_date_send;
		public TextView tv_vip_order_item_game_num;
		public TextView tv_vip_order_card;
		public TextView tv_vip_order_yunfei;
		public TextView tv_vip_order_price;
		public TextView tv_vip_order_jijin;
		public Button btn_order_item_pay;
		public Button btn_order_item_cancel;
		public Button btn_order_item_yuyue;
		public Button btn_order_item_canceled;

	}

	@Override
	public void onClick(View v) {
		// Starts the pay screen with no extras, so nothing identifies which order or view was
		// clicked.
		Intent payIntent = new Intent(context,VipOrderPayActivity.class);
		context.startActivity(payIntent);
		
	}
}
