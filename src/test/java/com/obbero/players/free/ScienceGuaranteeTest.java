/*
 * Robolectric tests of SuperGuaranteeActivity's two pages, each signing in under its own phone
 * number and building the tab through open. On the first page, the interest grid, the month button
 * and the two article entries each start another screen. Host.next returns that screen, which is
 * settled before its rows are counted and read. The second page is shown by clicking textView2
 * within the same activity. It lists videos and pictures, starts VideoStartActivity for a video
 * and opens a brand page from its gallery. The helpers text and rows read a TextView or a row
 * container from either a whole window or one built row.
 */
package com.obbero.players.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.AboutBrandActivity;
import com.obbero.players.view.BobyStatusActivity;
import com.obbero.players.view.GameMustActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperGuaranteeActivity;
import com.obbero.players.view.VideoStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, jobs 2 and 3: science play (first page of SuperGuaranteeActivity) and the safety guarantee (second). */
@RunWith(RobolectricTestRunner.class)
public class ScienceGuaranteeTest {

	/**
	 * Works on any view, so callers pass either a screen's decor view or a single child row and
	 * look the id up inside it.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The cast lets the built rows be counted with getChildCount and reached with getChildAt.
	 */
	private static ViewGroup rows(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/**
	 * Signing in comes before the activity is built, and Host.settle runs after setup so the
	 * test's assertions only start once it has returned.
	 */
	private static SuperGuaranteeActivity open(String phone) {
		Host.signIn(phone);
		SuperGuaranteeActivity tab = Robolectric.buildActivity(SuperGuaranteeActivity.class).setup().get();
		Host.settle();
		return tab;
	}

	@Test
	public void theInterestGridAndTheMonthButtonsOpenTheirGrowthPages() {
		SuperGuaranteeActivity tab = open("13500000601");
		AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.gv_science_choose_interest);
		// The grid holds four interests; clicking position 0 with no view and id 0 opens the
		// growth page of the first, which Host.next returns typed by the assignment as
		// BobyStatusActivity.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		BobyStatusActivity blocks = Host.next(tab);
		Host.settle();
		assertEquals("爱积木的宝宝：空间与创造", text(blocks.getWindow().getDecorView(), R.id.tv_science_game_one));
		// This page builds two children in layout_boby_status, and the expected text is read from
		// the second, at index 1.
		assertEquals(2, rows(blocks, R.id.layout_boby_status).getChildCount());
		assertEquals("搭一座小房子", text(rows(blocks, R.id.layout_boby_status).getChildAt(1), R.id.tv_game_details_item_text));
		assertEquals("积木游戏示范", text(rows(blocks, R.id.layout_boby_status_video).getChildAt(0), R.id.tv_home_video_item_name1));

		// The month button's intent carries class_id 11, and the page it opens builds one child in
		// layout_boby_status and no video rows at all.
		tab.findViewById(R.id.iv_home_choose_eighteen_moth).performClick();
		BobyStatusActivity stage = Host.next(tab);
		Host.settle();
		assertEquals("11", stage.getIntent().getStringExtra("class_id"));
		assertEquals("12-18月：宝宝爱探索", text(stage.getWindow().getDecorView(), R.id.tv_science_game_one));
		assertEquals(1, rows(stage, R.id.layout_boby_status).getChildCount());
		assertEquals(0, rows(stage, R.id.layout_boby_status_video).getChildCount());
	}

	@Test
	public void playNecessitiesAndAttachmentOpenTheirArticles() {
		SuperGuaranteeActivity tab = open("13500000602");
		// Both entries open GameMustActivity, filling the same list id with three articles for the
		// necessities and two for attachment, under its own head title.
		tab.findViewById(R.id.layout_boby_game_must).performClick();
		GameMustActivity must = Host.next(tab);
		Host.settle();
		assertEquals(3, rows(must, R.id.list_game_must).getChildCount());
		assertEquals("玩具必备三：定期清洁消毒", text(rows(must, R.id.list_game_must).getChildAt(2), R.id.tv_game_must_title));

		tab.findViewById(R.id.layout_why_boby_game).performClick();
		GameMustActivity game = Host.next(tab);
		Host.settle();
		assertEquals("依恋与游戏", text(game.getWindow().getDecorView(), R.id.tv_head_title));
		assertEquals(2, rows(game, R.id.list_game_must).getChildCount());
		assertEquals("亲子游戏让宝宝在玩中建立信任", text(rows(game, R.id.list_game_must).getChildAt(1), R.id.tv_game_must_title));
	}

	@Test
	public void theGuaranteePageShowsBrandsVideosAndPictures() {
		SuperGuaranteeActivity tab = open("13500000603");
		// The guarantee page belongs to the same activity, so its video and picture containers are
		// read from tab itself rather than from a newly opened screen.
		tab.findViewById(R.id.textView2).performClick();
		ViewGroup videos = rows(tab, R.id.layout_safety_guarantee_video);
		assertEquals(2, videos.getChildCount());
		assertEquals("看看我们怎样清洁消毒", text(videos.getChildAt(0), R.id.tv_home_video_item_name1));
		ViewGroup pictures = rows(tab, R.id.layout_safety_guarantee_retrieve);
		assertEquals(2, pictures.getChildCount());
		assertEquals("出库前逐件检查零件是否齐全", text(pictures.getChildAt(1), R.id.tv_game_details_item_text));

		// Clicking the second video row starts VideoStartActivity; the intent is taken from the
		// tab's shadow without building that screen, and its url extra must end with the second
		// video's file.
		videos.getChildAt(1).performClick();
		Intent video = shadowOf(tab).getNextStartedActivity();
		assertEquals(VideoStartActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("url").endsWith("/video/guarantee-2.mp4"));

		AdapterView<?> gallery = (AdapterView<?>) tab.findViewById(R.id.gl_safety_guarantee_gl);
		assertEquals(3, gallery.getAdapter().getCount());
		// The gallery holds three brands; position 2 is the third, whose page shows its name, its
		// intro and three pictures.
		gallery.performItemClick(null, 2, 2);
		AboutBrandActivity brand = Host.next(tab);
		Host.settle();
		assertEquals("小脚丫", text(brand.getWindow().getDecorView(), R.id.tv_brand_name));
		assertEquals("小脚丫的运动玩具都经过跌落和承重测试。", text(brand.getWindow().getDecorView(), R.id.tv_brand_intro));
		assertEquals(3, rows(brand, R.id.layout_brand_pic_list).getChildCount());
	}
}
