/*
 * Builds the rows of a post list, where each row shows a post's author, date, text, avatar and
 * like count, a grid of its pictures and its comment lines. Each row is built once per position
 * from the maps in postingList and kept in viewMap, so later getView calls return that same view
 * until refresh clears the cache. Clicks on the comment-popup button, the delete label and each
 * comment line pass their view to an ItemReView callback, with a BobyCircleUtil tag naming the
 * post and comment. Picture taps open ImagesActivity directly.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.gester.ImagesActivity;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *青爸吧LISTVIEW
 *
 */
@SuppressLint("UseSparseArrays")
public class SuperDadListItemAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * One map per post: "info" holds a string map of the post fields, and the optional
	 * "picturesList" and "commentsList" hold one string map per picture and per comment.
	 */
	private ArrayList<Map<String, Object>> postingList;
	private LayoutInflater inflater;
	/**
	 * Row views keyed by list position; a row is built only when its position is missing here, so
	 * changed content shows only after refresh clears this map.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private FinalBitmap fb;
	private Context context;
	/**
	 * Receives the clicked view for popup, comment and delete actions; the tag on that view
	 * identifies the post.
	 */
	private ItemReView iReview;

	public SuperDadListItemAdapter(Context context, ArrayList<Map<String, Object>> list, FinalBitmap fb, ItemReView iReview) {
		this.inflater = LayoutInflater.from(context);
		this.postingList = list;
		this.fb = fb;
		this.context = context;
		this.iReview = iReview;
	}

	/***
	 * 刷新
	 * 
	 * @param list
	 */
	public void refresh(ArrayList<Map<String, Object>> list) {
		// Clearing before notifying makes getView build each row again from the new list, instead
		// of returning the rows of the old one.
		viewMap.clear();
		postingList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新appData
	 * @param list
	 */
	public void refreshData(ArrayList<Map<String, Object>> list) {
		// Swaps the list only, with no notify and no cache clear, so getCount follows the new list
		// while rows already in viewMap keep their old content.
		postingList = list;
	}

	@Override
	public int getCount() {
		return postingList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the post map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View pv;
		// convertView is not used; the cache alone decides whether a row is built.
		if (viewMap.get(position) == null) {
			ViewHolder holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_super_dad_list_item, null);
			holder = new ViewHolder();
			holder.tv_super_dad_item_name = (TextView) pv.findViewById(R.id.tv_super_dad_item_name);
			holder.tv_super_dad_item_date = (TextView) pv.findViewById(R.id.tv_super_dad_item_date);
			holder.tv_super_dad_item_delete = (TextView) pv.findViewById(R.id.tv_super_dad_item_delete);
			holder.tv_super_dad_item_context = (TextView) pv.findViewById(R.id.tv_super_dad_item_context);
			holder.tv_super_dad_item_zan_sum = (TextView) pv.findViewById(R.id.tv_super_dad_item_zan_sum);

			holder.iv_super_dad_item_zan = (ImageView) pv.findViewById(R.id.iv_super_dad_item_zan);
			holder.tv_super_dad_item_icon = (ImageView) pv.findViewById(R.id.tv_super_dad_item_icon);

			// 贴文图片布局
			holder.layout_super_dad_list_item_pic = (LinearLayout) pv.findViewById(R.id.layout_super_dad_list_item_pic);

			holder.layout_super_dad_review = (LinearLayout) pv.findViewById(R.id.layout_super_dad_review);
			// 评论弹出框
			holder.layout_super_dad_popup_pinglun = (ImageView) pv.findViewById(R.id.layout_super_dad_popup_pinglun);
			holder.layout_super_dad_popup_pinglun.setOnClickListener(this);
			// The tag carries the whole row and the post position so showPopupWindow can find
			// both; commentPos stays 0 here.
			BobyCircleUtil util = new BobyCircleUtil();
			util.view = pv;
			util.position = position;
			holder.layout_super_dad_popup_pinglun.setTag(util);

			// 基本信息
			@SuppressWarnings("unchecked")
			Map<String, String> info = (Map<String, String>) postingList.get(position).get("info");

			// The delete label shows only when is_del is "1"; with no is_del key the label keeps
			// the visibility set in the layout.
			if (info.containsKey("is_del")) {
				String is_del = info.get("is_del");
				if (is_del.equals("1")) {
					holder.tv_super_dad_item_delete.setVisibility(View.VISIBLE);
					BobyCircleUtil deleteUtil = new BobyCircleUtil();
					deleteUtil.position = position;
					// The tag for the delete callback holds just the position; its view field
					// stays null.
					holder.tv_super_dad_item_delete.setTag(deleteUtil);
					holder.tv_super_dad_item_delete.setOnClickListener(itemDeleteClikListener);
				} else {
					holder.tv_super_dad_item_delete.setVisibility(View.INVISIBLE);
				}
			}

			if (info.containsKey("add_time")) {
				String add_time = info.get("add_time");
				holder.tv_super_dad_item_date.setText(add_time);
			}
			if (info.containsKey("user_name")) {
				String user_name = info.get("user_name");
				holder.tv_super_dad_item_name.setText(user_name);
			}
			if (info.containsKey("content")) {
				String content = info.get("content");
				holder.tv_super_dad_item_context.setText(content);
			}
			if (info.containsKey("user_logo")) {
				String user_logo = info.get("user_logo");
				fb.display(holder.tv_super_dad_item_icon, user_logo);
			}

			if (info.containsKey("love_nums")) {
				String love_nums = info.get("love_nums");
				holder.tv_super_dad_item_zan_sum.setText(love_nums);
			}

			// 图片信息
			if (postingList.get(position).containsKey("picturesList")) {
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, String>> picturesList = (ArrayList<Map<String, String>>) postingList.get(position).get("picturesList");
				// A single picture gets its own layout, two or more are laid out three per
				// inflated row, and an empty list adds nothing.
				if (picturesList.size() == 1) {
					View view = inflater.inflate(R.layout.activity_super_dad_list_item_img_2, null);
					ImageView iv_super_dad_list_item_img = (ImageView) view.findViewById(R.id.iv_super_dad_list_item_img);
					// The view id is reused as the picture index, which picOnClickListener sends
					// as the start position.
					iv_super_dad_list_item_img.setId(0);
					iv_super_dad_list_item_img.setTag(picturesList);
					iv_super_dad_list_item_img.setOnClickListener(picOnClickListener);

					if (picturesList.get(0).containsKey("pic")) {
						String pic = picturesList.get(0).get("pic");
						fb.display(iv_super_dad_list_item_img, pic);
						holder.layout_super_dad_list_item_pic.addView(view);
					}
				} else if (picturesList.size() >= 1) {
					// Each pass fills one row of three slots. With 5 pictures, i=0 shows pictures
					// 0, 1 and 2; i=3 shows 3 and 4, and the third slot would need index 5, which
					// is out of range, so it is made transparent.
					for (int i = 0; i < picturesList.size(); i += 3) {
						View view = inflater.inflate(R.layout.activity_super_dad_list_item_img, null);
						ImageView iv_super_dad_list_item_img = (ImageView) view.findViewById(R.id.iv_super_dad_list_item_img);
						ImageView iv_super_dad_list_item_img_3 = (ImageView) view.findViewById(R.id.iv_super_dad_list_item_img_3);
						ImageView iv_super_dad_list_item_img_2 = (ImageView) view.findViewById(R.id.iv_super_dad_list_item_img_2);

						if (picturesList.size() > i) {
							if (picturesList.get(i).containsKey("pic")) {
								String pic = picturesList.get(i).get("pic");
								fb.display(iv_super_dad_list_item_img, pic);
								iv_super_dad_list_item_img.setId(i);
								iv_super_dad_list_item_img.setTag(picturesList);
								iv_super_dad_list_item_img.setOnClickListener(picOnClickListener);
							}
						} else {
							iv_super_dad_list_item_img.setBackgroundColor(Color.TRANSPARENT);
						}
						if (picturesList.size() > i + 1) {
							if (picturesList.get(i + 1).containsKey("pic")) {
								String pic = picturesList.get(i + 1).get("pic");
								fb.display(iv_super_dad_list_item_img_2, pic);
								iv_super_dad_list_item_img_2.setId(i + 1);
								iv_super_dad_list_item_img_2.setTag(picturesList);
								iv_super_dad_list_item_img_2.setOnClickListener(picOnClickListener);
							}
						} else {
							iv_super_dad_list_item_img_2.setBackgroundColor(Color.TRANSPARENT);
						}
						if (picturesList.size() > i + 2) {
							if (picturesList.get(i + 2).containsKey("pic")) {
								String pic = picturesList.get(i + 2).get("pic");
								fb.display(iv_super_dad_list_item_img_3, pic);
								iv_super_dad_list_item_img_3.setId(i + 2);
								iv_super_dad_list_item_img_3.setTag(picturesList);
								iv_super_dad_list_item_img_3.setOnClickListener(picOnClickListener);
							}
						} else {
							iv_super_dad_list_item_img_3.setBackgroundColor(Color.TRANSPARENT);
						}
						holder.layout_super_dad_list_item_pic.addView(view);
					}
				}

			}
			// 评论信息
			if (postingList.get(position).containsKey("commentsList")) {
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, String>> commentsList = (ArrayList<Map<String, String>>) postingList.get(position).get("commentsList");

				for (int i = 0; i < commentsList.size(); i++) {
					Map<String, String> comment = commentsList.get(i);
					String user_name = comment.get("cuser_name");
					String to_name = comment.get("cto_name");
					String content = comment.get("ccontent");
					// When the commenter and the addressee have the same name the line reads "name
					// content"; otherwise the second layout reads "name 回复 to_name content".
					if (user_name.equals(to_name)) {
						View view = inflater.inflate(R.layout.activity_super_dad_item_review_type_1, null);
						BobyCircleUtil commentUtil = new BobyCircleUtil();
						commentUtil.view = pv;
						commentUtil.position = position;
						commentUtil.commentPos = i;
						// The tag gives showCommentPop the row, the post position and the comment
						// index.
						view.setTag(commentUtil);
						view.setOnClickListener(commentOnClickListener);
						TextView tv_review_username = (TextView) view.findViewById(R.id.tv_review_username);

						tv_review_username.setText(Html.fromHtml("<font color=#02A5E6>" + user_name + "</font>" + " " + "<i><font color=#343432>" + content + "</font></i>"));
						holder.layout_super_dad_review.addView(view);
					} else {
						View view = inflater.inflate(R.layout.activity_super_dad_item_review_type_2, null);
						BobyCircleUtil commentUtil = new BobyCircleUtil();
						commentUtil.view = pv;
						commentUtil.position = position;
						commentUtil.commentPos = i;
						view.setTag(commentUtil);
						view.setOnClickListener(commentOnClickListener);
						TextView tv_review_username = (TextView) view.findViewById(R.id.tv_review_username);
						
						tv_review_username.setText(Html.fromHtml("<font color=#02A5E6>" + user_name + "</font>" + " " + "<i><font color=#343432>" + "回复" + "</font></i>" + "<i><font color=#02A5E6>" + to_name + "</font></i>" + "<i><font color=#343432>" + content + "</font></i>"));
						holder.layout_super_dad_review.addView(view);
					}
				}
			}
			pv.setTag(holder);
			// Because rows are cached by position, this row keeps its current content even if the
			// post at this position changes later, until refresh.
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			ViewHolder holder = (ViewHolder) pv.getTag();
		}
		return pv;
	}

	@Override
	public void onClick(View v) {
		// Only the comment-popup button registers the adapter itself as its listener.
		iReview.showPopupWindow(v);

	}

	class ViewHolder {
		public TextView tv_super_dad_item_name;
		public TextView tv_super_dad_item_date;
		public TextView tv_super_dad_item_zan_sum;
		public TextView tv_super_dad_item_delete;
		public TextView tv_super_dad_item_context;
		public ImageView iv_super_dad_item_zan;
		public ImageView tv_super_dad_item_icon;
		public LinearLayout layout_super_dad_list_item_pic;
		public LinearLayout layout_super_dad_review;
		public ImageView layout_super_dad_popup_pinglun;
	}

	/**
	 * Tag object for clickable views: view is the whole row, position is the post index and
	 * commentPos is the comment index; fields left unset stay null or 0.
	 */
	public class BobyCircleUtil {
		public View view;
		public int position;
		public int commentPos;
	}

	/**
	 * Callbacks the host implements; each one receives the clicked view, whose BobyCircleUtil tag
	 * says which post or comment was hit.
	 */
	public interface ItemReView {
		public void showPopupWindow(View v);

		public void showCommentPop(View v);

		public void deletePosting(View v);

	}

	private OnClickListener itemDeleteClikListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			iReview.deletePosting(v);
		}
	};

	private OnClickListener picOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) v.getTag();

			Intent intent = new Intent(context, ImagesActivity.class);

			intent.putExtra("url_list", list);
			// getId returns the picture index that was set when the row was built.
			intent.putExtra("position", v.getId());
			context.startActivity(intent);
		}
	};

	private OnClickListener commentOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			iReview.showCommentPop(v);
		}
	};

}
