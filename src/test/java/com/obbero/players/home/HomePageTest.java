/*
 * Robolectric tests of HomePage: the counts it loads, the intents its age button, interest grid,
 * party list, video list and phone dialog start, the banner carousel stopping on close, and the
 * online service toast. open builds and settles the page. clickItem clicks a list or grid row and
 * returns the intent it started without building that screen. The banner check reuses
 * HomePackageTest.endsOnClose.
 */
package com.obbero.players.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbero.players.Host;
import com.obbero.players.view.HomeBobyGameActivity;
import com.obbero.players.view.HomePage;
import com.obbero.players.view.R;
import com.obbero.players.view.VideoStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Issue 4, jobs 1 and 9: the home page and its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * Host.server() is called before the page is built, and the page is settled before it is
	 * returned.
	 */
	private static HomePage open() {
		Host.server();
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		Host.settle();
		return home;
	}

	private static Intent clickItem(HomePage home, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) home.findViewById(listId);
		// The clicked view is built by the adapter, position doubles as the id, and the intent is
		// taken from home's shadow without starting the next screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void loadsAndOpensAgesInterestsPartiesVideosAndThePhone() {
		HomePage home = open();
		// Three banner pages come with three indicator dots.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_home_viewpager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_home_viewpager_gallery_point_linear)).getChildCount());
		assertEquals(4, ((AdapterView<?>) home.findViewById(R.id.gv_home_choose_interest)).getAdapter().getCount());
		assertEquals(3, ((AdapterView<?>) home.findViewById(R.id.lv_home_big_game_list)).getAdapter().getCount());

		// The 11-12 month button opens the category screen with action moon, class 10 and the age
		// range as its name.
		home.findViewById(R.id.iv_home_choose_twelve_moth).performClick();
		Intent age = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeBobyGameActivity.class.getName(), age.getComponent().getClassName());
		assertEquals("moon", age.getStringExtra("action"));
		assertEquals("10", age.getStringExtra("class_id"));
		assertEquals("11-12月", age.getStringExtra("class_name"));

		Intent interest = clickItem(home, R.id.gv_home_choose_interest, 1);
		assertEquals("love", interest.getStringExtra("action"));
		assertEquals("22", interest.getStringExtra("class_id"));
		assertEquals("音乐", interest.getStringExtra("class_name"));

		// Party row 2 opens the same category screen as ages and interests, told apart by action
		// party and class 33.
		Intent party = clickItem(home, R.id.lv_home_big_game_list, 2);
		assertEquals(HomeBobyGameActivity.class.getName(), party.getComponent().getClassName());
		assertEquals("party", party.getStringExtra("action"));
		assertEquals("33", party.getStringExtra("class_id"));

		// The intent from video row 1 builds the player screen, which must be playing the server's
		// video/2.mp4 address.
		VideoStartActivity video = Robolectric.buildActivity(VideoStartActivity.class,
				clickItem(home, R.id.lv_home_video_list, 1)).setup().get();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView1));
		assertEquals(Host.server().url("video/2.mp4"), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		home.findViewById(R.id.iv_home_page_phone).performClick();
		// The phone button shows a dialog with the number, and its dial button starts ACTION_DIAL
		// with a tel: URI of the same number.
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("4000001234", ((TextView) call.findViewById(R.id.tv_call_weidian)).getText().toString());
		call.findViewById(R.id.btn_call_weidan_dial_dial).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000001234", dial.getData().toString());
	}

	@Test
	public void theBannerCarouselEndsWhenThePageCloses() {
		Host.server();
		// The thread-count check from HomePackageTest is applied to the home page's banner.
		HomePackageTest.endsOnClose(Robolectric.buildActivity(HomePage.class));
	}

	@Test
	public void onlineServiceGoesToTheChatStandIn() {
		HomePage home = open();
		// The online service entry answers with a toast saying the service is unavailable.
		home.findViewById(R.id.iv_xwj_online).performClick();
		assertEquals("在线客服在此版本中不可用", ShadowToast.getTextOfLatestToast());
	}
}
