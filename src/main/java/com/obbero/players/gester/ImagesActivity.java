/*
 * Builds one GestureImageView per entry of the extra list, each loading its picture through
 * imageLoader and closing the activity when clicked, and hands the views to a ViewPager.
 */
package com.obbero.players.gester;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obbero.players.view.R;
import com.obbero.players.view.adapter.HomePageAdvViewAdapter;

/**
 * A post's pictures, full screen, one page each, opening at the one that was tapped. The extra
 * "url_list" holds the pictures (key "pic"), "position" the index to open at. A picture can be
 * zoomed; a tap closes the viewer.
 */
public class ImagesActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.images);

		ArrayList<Map<String, String>> urlList = (ArrayList<Map<String, String>>) getIntent()
				.getSerializableExtra("url_list");
		// One listener serves every page. GestureImageView calls performClick only for a single
		// tap it has confirmed, so a double tap zooms without closing.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		List<View> pages = new ArrayList<View>();
		for (Map<String, String> picture : urlList) {
			GestureImageView imageView = new GestureImageView(this);
			imageView.setOnClickListener(close);
			imageLoader.displayImage(picture.get("pic"), imageView);
			pages.add(imageView);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new HomePageAdvViewAdapter(this, pages, urlList));
		// position defaults to 0 when the extra is absent, which opens at the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
