/*
 * Robolectric tests of the home catalogue screens: search, the paged all-packages list and a
 * single category's list. The helpers work on the ListView. rows strips header and footer views so
 * that counts cover only packages. click, loadMore and pullDown act on the full list, where header
 * and footer take positions. failing swaps one stub server route for a throwing one while a job
 * runs and restores it afterwards. fromHome reaches a screen through the home page's entries.
 * HomePackageTest also calls failing and fromHome, which is why they are not private.
 */
package com.obbero.players.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.HomeAllGameActivity;
import com.obbero.players.view.HomeBobyGameActivity;
import com.obbero.players.view.HomePage;
import com.obbero.players.view.HomeSearchActivity;
import com.obbero.players.view.HomeSuperGameNameActivity;
import com.obbero.players.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stub.server.Route;
import stub.server.StubServer;

/** Issue 4, jobs 2-4: search, all packages (paged) and a category's packages. */
@RunWith(RobolectricTestRunner.class)
public class HomeCatalogueTest {

	/** The rows of a list without its header and footer views. */
	private static ListAdapter rows(ListView list) {
		// A list with header or footer views hands out a HeaderViewListAdapter; unwrapping it
		// makes counts such as 10 and 14 cover only the packages.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String name(ListView list, int row) {
		// Builds the row afresh with no recycled view, so it reads what the adapter gives at that
		// data index even if the list never laid the row out.
		View v = rows(list).getView(row, null, list);
		return ((TextView) v.findViewById(R.id.tv_all_game_item_text)).getText().toString();
	}

	private static Intent click(ListView list, int position) {
		// position counts header views too: in the category test one header sits at 0, so position
		// 1 opens the first data row, package 4. The started intent is read from the application's
		// shadow, so it is found whichever screen started it.
		list.performItemClick(null, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the list's load-more footer. */
	private static void loadMore(ListView list) {
		ListAdapter a = list.getAdapter();
		// The full adapter is used, not rows, because the footer is hidden by unwrapping; with
		// headers and footers counted, getCount() - 1 is the footer's position.
		a.getView(a.getCount() - 1, null, list).performClick();
		Host.settle();
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullDown(ListView list) {
		// The pointer goes down at y 10, moves to y 800 at 10 ms and is released there at 20 ms, a
		// 790-pixel drag downward.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 800, 0));
		Host.settle();
	}

	/** Runs the job while the server fails this path (a 500 reply), then gives the path its own answer back. */
	@SuppressWarnings("unchecked")
	public static void failing(String path, Runnable job) {
		Route own;
		try {
			// The stub server's routes map is private, so reflection reads the route now held for
			// the path, to be put back afterwards; a missing field or denied access fails the test
			// as an AssertionError.
			Field routes = StubServer.class.getDeclaredField("routes");
			routes.setAccessible(true);
			own = ((Map<String, Route>) routes.get(Host.server())).get(path);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// For the whole job, any request on the path throws inside its handler.
		Host.server().route(path, q -> {
			throw new IllegalStateException("down");
		});
		try {
			job.run();
		} finally {
			// Restoring in finally keeps the path answering for the rest of the test even when the
			// job fails an assertion; own is whatever the map held, null included.
			Host.server().route(path, own);
		}
	}

	/** The screen that the home page's entry with this id opens. */
	static <T extends Activity> T fromHome(int entry) {
		// A fresh HomePage is built and settled before the entry is clicked, and the caller's
		// assignment fixes T, so no cast is needed at the call site.
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		Host.settle();
		home.findViewById(entry).performClick();
		return Host.next(home);
	}

	/**
	 * Fills the search field, taps the search button, then settles so the result list is read
	 * after the search has run.
	 */
	private static void search(HomeSearchActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_search_name)).setText(text);
		screen.findViewById(R.id.tv_search).performClick();
		Host.settle();
	}

	@Test
	public void searchesByNameChecksAnEmptyFieldAndShowsNoMatch() {
		HomeSearchActivity screen = fromHome(R.id.iv_home_page_search);
		ListView list = (ListView) screen.findViewById(R.id.lv_home_search_result);

		// A text of only spaces is refused like an empty one: the prompt toast appears and no
		// service is started.
		search(screen, "  ");
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		search(screen, "积木");
		assertEquals(2, rows(list).getCount());
		assertEquals("积木乐园1号", name(list, 0));
		assertEquals("￥160/月", ((TextView) rows(list).getView(0, null, list)
				.findViewById(R.id.tv_all_game_item_price)).getText().toString());
		// Row position 1 of the results opens the package page with package_id 8.
		Intent open = click(list, 1);
		assertEquals(HomeSuperGameNameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8", open.getStringExtra("package_id"));

		// A query with no match leaves zero rows rather than keeping the previous two.
		search(screen, "没有这种玩具");
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void allPackagesLoadMoreThenRefresh() {
		HomeAllGameActivity screen = fromHome(R.id.iv_home_choose_more);
		Host.settle();
		ListView list = (ListView) screen.findViewById(R.id.list_home_all_game);
		// The first page holds 10 packages; loading more adds a second page of 4 for 14, so the
		// row at index 12 comes from that second page.
		assertEquals(10, rows(list).getCount());

		loadMore(list);
		assertEquals(14, rows(list).getCount());
		assertEquals("感官探索2号", name(list, 12));

		// Pulling down reloads from the first page, so the count falls back to 10 instead of
		// growing; position 1 then opens the first package, id 1.
		pullDown(list);
		assertEquals(10, rows(list).getCount());
		Intent open = click(list, 1);
		assertEquals("1", open.getStringExtra("package_id"));
		assertEquals("积木乐园1号", open.getStringExtra("package_name"));
	}

	@Test
	public void pagingPastTheEndKeepsTheListWithoutAnError() {
		Host.server();
		HomeAllGameActivity screen = Robolectric.buildActivity(HomeAllGameActivity.class).setup().get();
		Host.settle();
		ListView list = (ListView) screen.findViewById(R.id.list_home_all_game);
		loadMore(list);
		ShadowToast.reset();
		// The toast is reset before the second load-more past the last page, so the null check
		// covers only that load, which must keep all 14 rows.
		loadMore(list);
		assertEquals(14, rows(list).getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOfflineStartOrAFailedPageLeavesTheListWorking() {
		Host.server();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The active network is saved, then cleared before the screen is built so it starts
		// offline and shows the network toast; it is put back before the pull so the reload can
		// succeed.
		shadowOf(net).setActiveNetworkInfo(null);
		HomeAllGameActivity screen = Robolectric.buildActivity(HomeAllGameActivity.class).setup().get();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(online);
		ListView list = (ListView) screen.findViewById(R.id.list_home_all_game);
		pullDown(list);
		assertEquals(10, rows(list).getCount());

		// a failed load-more lets the footer load that page again
		failing("homepage/allToys", () -> loadMore(list));
		// Retrying through the footer after the failure brings the count to 14, so the failed page
		// was not counted as loaded.
		loadMore(list);
		assertEquals(14, rows(list).getCount());

		// A fresh screen whose first page fails must still close its wait dialog, which is the
		// latest dialog shown.
		failing("homepage/allToys", () -> {
			Robolectric.buildActivity(HomeAllGameActivity.class).setup();
			Host.settle();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCategoryShowsItsHeaderAndPackages() {
		Host.server();
		// The category screen is driven only by its intent extras: action love, class 21, and a
		// class name that becomes the head title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeBobyGameActivity.class)
				.putExtra("action", "love").putExtra("class_id", "21").putExtra("class_name", "积木");
		HomeBobyGameActivity screen = Robolectric.buildActivity(HomeBobyGameActivity.class, intent).setup().get();
		Host.settle();
		assertEquals("积木", ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.list_home_boby_game);
		// One header view comes from the category and shows its own text, and three packages
		// follow it.
		assertEquals(1, list.getHeaderViewsCount());
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("喜爱积木的宝宝", ((TextView) header.findViewById(R.id.tv_boby_game_head_text)).getText().toString());
		assertEquals(3, rows(list).getCount());
		assertEquals("绘画天地1号", name(list, 0));

		// Position 1 is the first package because the header holds 0, so the intent carries id 4
		// and the first row's name.
		Intent open = click(list, 1);
		assertEquals(HomeSuperGameNameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("package_id"));
		assertEquals("绘画天地1号", open.getStringExtra("package_name"));
	}
}
