/*
 * Holds the cart tests and helpers that the other shop tests import. row builds a list row from
 * the adapter, text and shown read a TextView, serverDown answers the last started service request
 * as a connection failure, and count drives the quantity dialog. The cart tests seed cart rows for
 * packages 1 to 3. They check that choosing, changing a count, deleting and reloading always keep
 * exactly one row chosen inside the list, and that checkout passes that row's package, name and
 * count.
 */
package com.obbero.players.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.datadroid.manager.PoCService;
import com.obbero.players.view.R;
import com.obbero.players.view.VipCollectionActivity;
import com.obbero.players.view.VipSubmitOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

	/** The row at i as the list shows it. */
	static View row(AbsListView list, int i) {
		// Builds a fresh row with no convertView, so it reflects the adapter's data at that moment
		// rather than a view already on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String shown(Activity a, int id) {
		// Searching from the decor view finds ids anywhere in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Answers the request the app started last as the service does when the server can't be reached. Host.settle
	 * did not run that request, so call this last in a test.
	 */
	public static void serverDown() {
		// The next started service intent is the request the app sent last, which has not been
		// answered yet.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// An anonymous subclass whose initialiser calls sendConnexionFailure for that request; the
		// instance itself is not kept.
		new PoCService() {
			{
				sendConnexionFailure(request, null);
			}
		};
		// Idles the main looper so that any work the failure posts runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps + or - in the open count dialog n times (negative: -), then confirms. */
	static void count(int n) {
		Dialog d = ShadowDialog.getLatestDialog();
		// For example, count(2) taps plus twice, count(-1) taps minus once and count(0) only
		// confirms.
		for (int i = 0; i < Math.abs(n); i++) {
			d.findViewById(n > 0 ? R.id.iv_vip_collection_plus : R.id.iv_vip_collection_reduce).performClick();
		}
		d.findViewById(R.id.btn_determine).performClick();
		// Confirming sends the new count, and settling waits for its reply.
		Host.settle();
	}

	/** The cart screen of a user who collected packages 1, 2 and 3. */
	static VipCollectionActivity threeRows(State.User u) {
		for (String p : new String[] { "1", "2", "3" }) {
			// nextId keeps ids unique in the shared table, and each package starts with a count of
			// 1.
			Host.server().state.table("carts").add(Json.obj("id", Host.server().state.nextId(), "user_id", u.id, "toy_package_id", p, "nums", 1));
		}
		VipCollectionActivity cart = Robolectric.buildActivity(VipCollectionActivity.class).setup().get();
		Host.settle();
		return cart;
	}

	@Test
	public void selectsChangesDeletesAndChecksOut() {
		State.User u = Host.signIn("13800088001");
		List<Map<String, Object>> carts = Host.server().state.table("carts");
		VipCollectionActivity cart = threeRows(u);
		ListView list = (ListView) cart.findViewById(R.id.list_home_vip_collecton);
		assertEquals(3, list.getAdapter().getCount());
		String third = text(row(list, 2), R.id.tv_collection_item_name);

		// Row 2 is chosen first so that the count change and checkout apply to it.
		row(list, 2).findViewById(R.id.cb_collection_item_choose).performClick();
		row(list, 2).findViewById(R.id.tv_collection_item_sum).performClick();
		// Starting from 1, two taps on plus give a count of 3.
		count(2);
		// Row 2 is package 3, the last cart row added.
		Map<String, Object> chosen = carts.get(carts.size() - 1);
		assertEquals(3, chosen.get("nums"));
		double price = Double.parseDouble(String.valueOf(Host.server().state.seedList("packages").get(2).get("rent_price")));
		// The total is the price times the count, shown as a double's string; a price of 80 would
		// read 240.0.
		assertEquals(String.valueOf(price * 3), shown(cart, R.id.tv_total_money));

		row(list, 0).findViewById(R.id.tv_collection_item_delete).performClick();
		Host.settle();
		assertEquals(2, list.getAdapter().getCount());
		// The delete reaches the server: the user's cart rows in the table drop to 2.
		assertEquals(2, carts.stream().filter(c -> u.id.equals(c.get("user_id"))).count());

		cart.findViewById(R.id.btn_vip_collection_accounts).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(VipSubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		// Row 0 was deleted, not the chosen row, so checkout still sends package 3 with a count of
		// 3.
		assertEquals(chosen.get("toy_package_id"), order.getStringExtra("toy_package_id"));
		assertEquals(third, order.getStringExtra("toy_package_name"));
		assertEquals("3", order.getStringExtra("nums"));
	}

	@Test
	public void deletingTheChosenLastRowChoosesTheRowNowLast() {
		VipCollectionActivity cart = threeRows(Host.signIn("13800088002"));
		ListView list = (ListView) cart.findViewById(R.id.list_home_vip_collecton);
		row(list, 2).findViewById(R.id.cb_collection_item_choose).performClick();
		// Deleting the chosen last row would otherwise leave the choice pointing past the end of
		// the list.
		row(list, 2).findViewById(R.id.tv_collection_item_delete).performClick();
		Host.settle();
		assertEquals(2, list.getAdapter().getCount());
		View chosen = row(list, 1).findViewById(R.id.cb_collection_item_choose);
		// The choice moves to the new last row, which shows its selected drawable.
		assertEquals(R.drawable.img_vip_collection_selected, shadowOf(chosen.getBackground()).getCreatedFromResId());
		double price = Double.parseDouble(String.valueOf(Host.server().state.seedList("packages").get(1).get("rent_price")));
		// The total follows the new choice: package 2's price at a count of 1.
		assertEquals(String.valueOf(price), shown(cart, R.id.tv_total_money));

		cart.findViewById(R.id.btn_vip_collection_accounts).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals("2", order.getStringExtra("toy_package_id"));
		assertEquals(text(row(list, 1), R.id.tv_collection_item_name), order.getStringExtra("toy_package_name"));
	}

	@Test
	public void reloadsChooseOneRowWithinTheList() {
		State.User u = Host.signIn("13800088003");
		List<Map<String, Object>> carts = Host.server().state.table("carts");
		for (String p : new String[] { "1", "2", "3" }) {
			carts.add(Json.obj("id", Host.server().state.nextId(), "user_id", u.id, "toy_package_id", p, "nums", 1));
		}
		// The controller is kept so the screen can be paused and resumed to reload its list.
		ActivityController<VipCollectionActivity> screen = Robolectric.buildActivity(VipCollectionActivity.class).setup();
		Host.settle();
		VipCollectionActivity cart = screen.get();
		ListView list = (ListView) cart.findViewById(R.id.list_home_vip_collecton);
		row(list, 2).findViewById(R.id.cb_collection_item_choose).performClick();

		// rows 2 and 3 are gone from the cart elsewhere, then come back
		List<Map<String, Object>> gone = carts.subList(carts.size() - 2, carts.size());
		List<Map<String, Object>> kept = new ArrayList<>(gone);
		gone.clear();
		// Resuming reloads the list; with one row left, the chosen index 2 is out of range and the
		// choice must fall back to row 0.
		screen.pause().resume();
		Host.settle();
		assertEquals(1, list.getAdapter().getCount());
		cart.findViewById(R.id.btn_vip_collection_accounts).performClick();
		// Checkout sends package 1, the only row left.
		assertEquals("1", shadowOf(cart).getNextStartedActivity().getStringExtra("toy_package_id"));

		carts.addAll(kept);
		screen.pause().resume();
		Host.settle();
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View chosen = row(list, i).findViewById(R.id.cb_collection_item_choose);
			// Once the rows come back, only row 0 stays chosen; the choice does not return to the
			// old index.
			assertEquals(i == 0, shadowOf(chosen.getBackground()).getCreatedFromResId() == R.drawable.img_vip_collection_selected);
		}
	}
}
