/*
 * Drives the home screen's four tabs in a Robolectric run and checks that each tap swaps the
 * embedded screen and moves the highlight. The parallel arrays are indexed by tab position, so
 * entry i of each belongs to the same tab. assertShows reads all of them for one index, and the
 * test walks the tabs in an order that leaves home and then returns to it. The back key must then
 * raise a confirm dialog, and its negative button must keep the activity alive.
 */
package com.obbero.players.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.HomePage;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperDadActivity;
import com.obbero.players.view.SuperGuaranteeActivity;
import com.obbero.players.view.SuperVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9: the four home tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	/**
	 * All six arrays must stay the same length and in the same tab order, because assertShows
	 * loops over TABS.length and indexes the other arrays with the same i.
	 */
	private static final int[] TABS = {R.id.layout_home_page, R.id.layout_super_dad, R.id.layout_super_vip, R.id.layout_super_guarantee};
	private static final int[] ICONS = {R.id.iv_home_page, R.id.iv_super_dad, R.id.iv_super_vip, R.id.iv_super_guarantee};
	private static final int[] LABELS = {R.id.tv_home_tab_xinwen, R.id.tv_home_tab_qiche, R.id.tv_home_tab_tupian, R.id.tv_home_tab_geren};
	private static final int[] SELECTED = {R.drawable.img_home_page_zhuye_defalut_selected, R.drawable.img_home_page_chaojinaiba_selected,
			R.drawable.img_home_page_chaojihuiyuan_seleced, R.drawable.img_home_page_chaojibaozheng_seleced};
	/**
	 * These are the keys under which the local activity manager holds each tab's embedded
	 * activity.
	 */
	private static final String[] KEYS = {"HomePage", "SuperDadActivity", "SuperVipActivity", "SuperGuaranteeActivity"};
	private static final Class<?>[] SCREENS = {HomePage.class, SuperDadActivity.class, SuperVipActivity.class, SuperGuaranteeActivity.class};

	/** The tab's screen fills the container, and only its icon and label are marked selected. */
	private static void assertShows(HomePageActivity host, int tab) {
		Activity screen = host.getLocalActivityManager().getActivity(KEYS[tab]);
		assertTrue(SCREENS[tab].isInstance(screen));
		ViewGroup container = (ViewGroup) host.findViewById(R.id.home_container_layout);
		// Exactly one child means the previous tab's view was removed rather than left stacked
		// under the new one.
		assertEquals(1, container.getChildCount());
		assertSame(screen.getWindow().getDecorView(), container.getChildAt(0));
		for (int i = 0; i < TABS.length; i++) {
			int icon = shadowOf(((ImageView) host.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId();
			// An icon must carry its selected drawable exactly when it is the tab under test; for
			// tab 2, icons 0, 1 and 3 must show something other than their own selected image.
			assertEquals(i == tab, icon == SELECTED[i]);
			assertEquals(Color.parseColor(i == tab ? "#663300" : "#898989"),
					((TextView) host.findViewById(LABELS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void homeShowsFirstEachTabShowsItsScreenAndBackAsks() {
		Host.signIn("13900000409");
		HomePageActivity host = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Host.settle();
		assertShows(host, 0);
		// The walk ends on 0 so that going back to a tab already opened is checked, not only first
		// visits.
		for (int tab : new int[] {1, 2, 3, 0}) {
			host.findViewById(TABS[tab]).performClick();
			Host.settle();
			assertShows(host, tab);
		}

		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确认退出？", shadowOf(ask).getMessage().toString());
		// The negative button dismisses the dialog; idling the main looper lets the dismissal run
		// before isShowing is checked.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(host.isFinishing());
	}
}
