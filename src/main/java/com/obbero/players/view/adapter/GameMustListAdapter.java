/*
 * Feeds a list in which every row holds a ViewPager of advertisement pictures and a row of dot
 * indicators. The constructor fills getAdList with three fixed picture maps through bindData. The
 * first getView for each position inflates a row and calls initViewPager to build that row's
 * pages, dots and listeners. getCount is fixed at 10, so refresh only replaces ordersList and
 * notifies; neither the row count nor the pictures change. Rows are built once per position and
 * kept in viewMap.
 */
package com.obbero.players.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.players.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public class GameMustListAdapter extends BaseAdapter {

	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> ordersList;
	private FinalBitmap fb;
	private Context context;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewPager advPager;
	private ArrayList<Map<String, String>> getAdList;
	/**
	 * Holds the page index last selected in any row's pager; each onPageSelected overwrites it.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Set false while a finger is down or moving on a pager, and true again on release or any
	 * other action.
	 */
	private boolean isContinue = true;

	// 填充数据的list
	public GameMustListAdapter(Context context,
			ArrayList<Map<String, String>> ordersList, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.ordersList = ordersList;
		this.fb = fb;
		this.context = context;
		// Must run before any getView, because initViewPager reads getAdList.
		bindData();
	}

	public void refresh(ArrayList<Map<String, String>> ordersList) {
		this.ordersList = ordersList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always 10 rows, whatever the size of ordersList.
		return 10;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View pv;
		if (viewMap.get(position) == null) {
			holder = new ViewHolder();
			pv = inflater.inflate(R.layout.activity_game_must_item, null);
			holder = new ViewHolder();
			holder.tv_game_must_title = (TextView) pv
					.findViewById(R.id.tv_game_must_title);

			// Each new row gets its own pager, built from the shared getAdList.
			initViewPager(pv);

			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
			holder = (ViewHolder) pv.getTag();
		}

		return pv;
	}

	/**
	 * 数据填充
	 */
	private void bindData() {
		getAdList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pic", "http://ads.example/upload/ad/1406108757.jpg");
		getAdList.add(map);
		map = new HashMap<String, String>();
		map.put("pic",
				"http://c.hiphotos.baidu.com/ting/pic/item/8b82b9014a90f6038c8baa6b3a12b31bb051ede7.jpg");
		getAdList.add(map);
		map = new HashMap<String, String>();
		map.put("pic",
				"http://a.hiphotos.baidu.com/ting/pic/item/cf1b9d16fdfaaf5180e3ae908f5494eef01f7a98.jpg");
		getAdList.add(map);

	}

	private void initViewPager(View view) {

		// 实例化控件
		ViewPager advPager = (ViewPager) view
				.findViewById(R.id.vp_game_must_item_viewpager);
		ViewGroup group = (ViewGroup) view
				.findViewById(R.id.layout_home_viewpager_gallery_point_linear);

		// 图片URL数组
		String[] imgUrls = new String[getAdList.size()];

		// 添加图片到list
		List<View> advPics = new ArrayList<View>();

		// One page per ad map: its pic value is read, a fresh page layout is inflated, and the
		// View that fb.display returns for that layout and address becomes the page.
		for (int i = 0; i < getAdList.size(); i++) {
			imgUrls[i] = getAdList.get(i).get("pic");

			View itemView = LayoutInflater.from(context).inflate(
					R.layout.activity_home_page_viewpager_item, null);

			advPics.add(fb.display(itemView, imgUrls[i]));

		}

		// 设置图片点点点
		imageViews = new ImageView[advPics.size()];
		// 设置图片的点点点
		for (int i = 0; i < advPics.size(); i++) {
			// One dot per page, each a new ImageView with a 15 pixel left margin. With three ads a
			// row gets three dots: the first uses the current-point drawable and the other two use
			// the plain one.
			imageView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			// 默认选中第一张图片
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.img_home_feature_point_cur);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.img_home_feature_point);
			}
			group.addView(imageViews[i]);
		}

		// Each row's pager changes its own dots; the field is replaced by the next row built.
		final ImageView[] points = imageViews;
		// 设置Adapter
		advPager.setAdapter(new HomePageAdvViewAdapter(context, advPics,
				getAdList));
		// 设置监听，主要是设置点点的背景
		advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) { // 当前选中的图片
				// Marks the selected dot as current and every other dot as plain; selecting page 2
				// of three leaves dots 0 and 1 plain and dot 2 current.
				what.getAndSet(position);
				// 循环设置图片点点点的背景
				for (int i = 0; i < points.length; i++) {
					points[position]
							.setBackgroundResource(R.drawable.img_home_feature_point_cur);
					if (position != i) {
						points[i]
								.setBackgroundResource(R.drawable.img_home_feature_point);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		advPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;

					break;

				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;

				default:
					isContinue = true;
					break;

				}

				// Returning false leaves the event unconsumed, so the pager still handles swipes
				// itself.
				return false;
			}
		});
	}

	class ViewHolder {
		public TextView tv_game_must_title;
		public ViewPager vp_game_must_item_viewpager;
	}
}
