/*
 * Drives the free-trial flow through its screens under Robolectric against Host's stub server:
 * from the home page's entry through the menu, an age, interest or party list and a package page,
 * to the agreement and the delivery form, then checks the order the server stored and the order
 * list. The delivery form is also tested on its own, started with a package id and price: its
 * empty-field checks, its freight and total for each area, and its date rule. Helpers share the
 * server state: address() adds a default address the form fills itself from, and orders() reads
 * back what was submitted.
 */
package com.obbero.players.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.ChooseMonthBobyActivity;
import com.obbero.players.view.DeliverAddressActivity;
import com.obbero.players.view.FreeExperienceActivity;
import com.obbero.players.view.FreeExperienceAgreeActivity;
import com.obbero.players.view.FreeIntroductionActivity;
import com.obbero.players.view.HomeAllGameActivity;
import com.obbero.players.view.HomeBobyGameActivity;
import com.obbero.players.view.HomePage;
import com.obbero.players.view.HomeSuperGameNameActivity;
import com.obbero.players.view.ParentChildPlay;
import com.obbero.players.view.R;
import com.obbero.players.view.SelectBeijingActivity;
import com.obbero.players.view.VipOrderActivity;
import com.obbero.players.view.adapter.FreeIntroductionListAdapter;
import com.obbero.players.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

/** Issue 5, job 1: the free trial, from its menu to the order on the server, and the delivery form's rules. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {

	private static String text(Activity a, int id) {
		// Reads a TextView's text as a plain String, so assertions can compare it with string
		// literals.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void address(State.User u, String areaId, String area) {
		// The record is marked default ("is_default" "1"), which is why the delivery form opens
		// already filled with its name and area.
		Host.server().state.table("addresses").add(Json.obj("id", Host.server().state.nextId(), "userId", u.id,
				"user_name", "王小明", "user_phone", "13900000000", "area", area, "area_id", areaId, "address", "朝阳路1号",
				"zip_code", "100000", "is_default", "1"));
	}

	private static List<Map<String, Object>> orders(State.User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : Host.server().state.table("orders")) {
			// Compared with equals on the stored value, so the "user_id" in the order must be the
			// same type as u.id.
			if (u.id.equals(o.get("user_id"))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The free-trial menu, as the home page's free-trial entry opens it. */
	private static FreeExperienceActivity menu() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		Host.settle();
		home.findViewById(R.id.layout_free_experience).performClick();
		// The started activity is taken from the home page; it must be a FreeExperienceActivity or
		// the assignment fails.
		return Host.next(home);
	}

	/** The page of the first free 0-3 months package, reached from the menu by age. */
	private static HomeSuperGameNameActivity freePackage() {
		FreeExperienceActivity menu = menu();
		menu.findViewById(R.id.layout_free_boby_game).performClick();
		ChooseMonthBobyActivity months = Host.next(menu);
		months.findViewById(R.id.iv_home_choose_three_moth).performClick();
		HomeBobyGameActivity packages = Host.next(months);
		Host.settle();
		// The title confirms the list opened for the first age choice before a package is picked.
		assertEquals("0-3月", text(packages, R.id.tv_head_title));
		AdapterView<?> list = (AdapterView<?>) packages.findViewById(R.id.list_home_boby_game);
		// Position and id 1 are passed; the package this opens is the one later stored as
		// toy_package_id "1".
		list.performItemClick(null, 1, 1);
		HomeSuperGameNameActivity pkg = Host.next(packages);
		Host.settle();
		return pkg;
	}

	private static DeliverAddressActivity form(String packageId, String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliverAddressActivity.class)
				.putExtra("toy_package_id", packageId).putExtra("toy_package_price", price);
		DeliverAddressActivity form = Robolectric.buildActivity(DeliverAddressActivity.class, intent).setup().get();
		Host.settle();
		return form;
	}

	/** Picks an area in SelectBeijingActivity, as the area row opens it, and hands its answer back. */
	private static void pickArea(DeliverAddressActivity form, int row) {
		form.findViewById(R.id.iv_choose_deliver_address).performClick();
		// Peeked so it stays queued for Host.next, and kept so the area's result is delivered
		// against the form's own request.
		Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
		SelectBeijingActivity areas = Host.next(form);
		areas.findViewById(row).performClick();
		// A tap on an area row makes the area screen set its result and finish at once, so its
		// result can be read right away.
		assertTrue(areas.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
	}

	private static String day(int fromToday) {
		// The long literal keeps the product in long arithmetic; day(3) is now plus 259200000 ms,
		// as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/** Picks the day that many days ahead on the date wheels (the year wheel starts ten years back). */
	private static void pickDate(DeliverAddressActivity form, int fromToday) {
		form.findViewById(R.id.tv_deliver_address_date).performClick();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Index 10 of the year wheel is this year, so a target in the same year selects 10 and one
		// in the next selects 11; the month index is Calendar's own zero-based month, and the day
		// index is day of month minus 1.
		Calendar d = Calendar.getInstance();
		d.add(Calendar.DAY_OF_MONTH, fromToday);
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(10 + d.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(d.get(Calendar.MONTH));
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(d.get(Calendar.DAY_OF_MONTH) - 1);
		wheels.findViewById(R.id.submit).performClick();
	}

	@Test
	public void booksAFreeTrialByAgeAndTheOrderIsOnTheServer() {
		State.User u = Host.signIn("13500000501");
		// A deposit is set so the package page doesn't stop the booking on that.
		u.deposit = 2000;
		address(u, "999106", "北京五环到六环之间");
		HomeSuperGameNameActivity pkg = freePackage();
		pkg.findViewById(R.id.btn_super_name_free_experience).performClick();
		FreeExperienceAgreeActivity agree = Host.next(pkg);
		Host.settle();
		assertTrue(text(agree, R.id.tv_home_big_game_item_name1).startsWith("免费体验协议"));
		agree.findViewById(R.id.tv_free_experience_agree).performClick();

		DeliverAddressActivity form = Host.next(agree);
		Host.settle();
		assertEquals("王小明", text(form, R.id.et_deliver_name));
		assertEquals("北京五环到六环之间", text(form, R.id.tv_deliver_address_city));
		// The default address's area shows a freight of 100; the total at this point includes it.
		assertEquals("100元", text(form, R.id.et_deliver_freight_fee));
		assertEquals("180.0元", text(form, R.id.et_deliver_total_fee));
		pickArea(form, R.id.activity_super_select_beijing_5);
		assertEquals("北京五环内", text(form, R.id.tv_deliver_address_city));
		// Picking the fifth area drops the freight to 0.
		assertEquals("0元", text(form, R.id.et_deliver_freight_fee));
		pickDate(form, 3);
		// The return date is filled in from the send date: sending 3 days ahead gives a return 33
		// days ahead.
		assertEquals(day(33), text(form, R.id.et_deliver_back_time));
		form.findViewById(R.id.tv_head_sumbit).performClick();
		Host.settle();

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		Map<String, Object> order = orders(u).get(0);
		assertEquals("0", order.get("type"));
		assertEquals("1", order.get("toy_package_id"));
		assertEquals(day(3), order.get("send_time"));
		// The total dropped by the freight that went away: 180.0 shown with freight 100, 80.0 sent
		// with freight 0.
		assertEquals("80.0", order.get("total_fee"));
		assertEquals("0", order.get("freight_fee"));
		// The server marks the user once the trial is booked; the refusal test sets this flag
		// directly to start from there.
		assertTrue(u.usedFree);

		VipOrderActivity mine = Robolectric.buildActivity(VipOrderActivity.class).setup().get();
		Host.settle();
		ListView rows = (ListView) mine.findViewById(R.id.list_vip_order_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The order list shows the booked package by name, with the send date chosen on the form.
		assertEquals("积木乐园1号", ((TextView) row.findViewById(R.id.tv_vip_order_item_game_name)).getText().toString());
		assertEquals(day(3), ((TextView) row.findViewById(R.id.tv_vip_order_date_send)).getText().toString());
	}

	@Test
	public void byInterestByPartyAndAllPackagesTheMenuLeadsToFreePackages() {
		Host.signIn("13500000502");
		FreeExperienceActivity menu = menu();
		menu.findViewById(R.id.layout_free_super_introduction).performClick();
		FreeIntroductionActivity interests = Host.next(menu);
		Host.settle();
		AdapterView<?> grid = (AdapterView<?>) interests.findViewById(R.id.gv_free_super_introduction_interest);
		// The interest grid holds four entries; position 1 opens a package list titled with that
		// interest.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		HomeBobyGameActivity music = Host.next(interests);
		Host.settle();
		assertEquals("音乐", text(music, R.id.tv_head_title));
		((AdapterView<?>) music.findViewById(R.id.list_home_boby_game)).performItemClick(null, 1, 1);
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(HomeSuperGameNameActivity.class.getName(), open.getComponent().getClassName());
		// The free flag is carried as the string "true" from every entry, not as a boolean extra.
		assertEquals("true", open.getStringExtra("isFree"));

		menu.findViewById(R.id.layout_free_super_qinzi).performClick();
		ParentChildPlay parties = Host.next(menu);
		Host.settle();
		((AdapterView<?>) parties.findViewById(R.id.list_parent_child_play)).performItemClick(null, 1, 1);
		HomeBobyGameActivity birthday = Host.next(parties);
		Host.settle();
		assertEquals("生日派对", text(birthday, R.id.tv_head_title));
		// The party list opens the same package screen, told apart by its "action" extra.
		assertEquals("party", birthday.getIntent().getStringExtra("action"));
		assertEquals("true", birthday.getIntent().getStringExtra("isFree"));

		menu.findViewById(R.id.layout_free_boby_game).performClick();
		ChooseMonthBobyActivity months = Host.next(menu);
		// The "more" choice of the age screen opens the all-packages screen, still in free mode.
		months.findViewById(R.id.iv_home_choose_more).performClick();
		open = shadowOf(months).getNextStartedActivity();
		assertEquals(HomeAllGameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("true", open.getStringExtra("isFree"));
	}

	@Test
	public void aSecondFreeTrialIsRefusedOnThePackagePage() {
		State.User u = Host.signIn("13500000503");
		u.deposit = 2000;
		// Already used, so the button must show the refusal toast and open nothing.
		u.usedFree = true;
		HomeSuperGameNameActivity pkg = freePackage();
		pkg.findViewById(R.id.btn_super_name_free_experience).performClick();
		assertEquals("已经预约体验过，不能再体验", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pkg).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreCheckedInTheFormsOrderBeforeAnythingIsSent() {
		State.User u = Host.signIn("13500000504");
		DeliverAddressActivity form = form("3", "180");
		// The form checks fields in this order and reports only the first empty one per submit.
		String[] told = { "请输入姓名", "请输入联系电话", "请输入选择城市", "请输入详细地址", "请输入选择日期" };
		// Each pass submits, expects the next message, then fills that field; the date is never
		// picked, so the fifth submit still names it.
		for (int step = 0; step < told.length; step++) {
			form.findViewById(R.id.tv_head_sumbit).performClick();
			assertEquals(told[step], ShadowToast.getTextOfLatestToast());
			if (step == 0) ((EditText) form.findViewById(R.id.et_deliver_name)).setText("李华");
			if (step == 1) ((EditText) form.findViewById(R.id.et_deliver_phone)).setText("13900000001");
			if (step == 2) pickArea(form, R.id.activity_super_select_beijing_6);
			if (step == 3) ((EditText) form.findViewById(R.id.et_deliver_address)).setText("海淀路2号");
		}
		// No worker service was started, so nothing reached the server, which the empty order list
		// confirms.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(0, orders(u).size());
	}

	@Test
	public void anAreaOutsideTheTwoRingsMustBeChosenAgainAndTheDateMustBeAfterTomorrow() {
		State.User u = Host.signIn("13500000505");
		address(u, "999200", "北京六环外");
		DeliverAddressActivity form = form("4", "190");
		// The saved area shows as chosen, yet the form treats it as no choice at submit.
		assertEquals("北京六环外", text(form, R.id.tv_deliver_address_city));
		assertEquals("0元", text(form, R.id.et_deliver_freight_fee));
		// With freight 0 the total is 95.0; once freight becomes 100 it reads 195.0, so the
		// non-freight part stays 95.0 for a 190 price.
		assertEquals("95.0元", text(form, R.id.et_deliver_total_fee));
		pickDate(form, 3);
		form.findViewById(R.id.tv_head_sumbit).performClick();
		// The same message as an empty city: this area doesn't count as chosen.
		assertEquals("请输入选择城市", ShadowToast.getTextOfLatestToast());

		pickArea(form, R.id.activity_super_select_beijing_6);
		assertEquals("100元", text(form, R.id.et_deliver_freight_fee));
		assertEquals("195.0元", text(form, R.id.et_deliver_total_fee));
		pickDate(form, 1);
		// One day ahead is refused with a toast, and both the date and the return date are left
		// empty.
		assertEquals("发货时间最快从后天开始", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_deliver_address_date));
		assertEquals("", text(form, R.id.et_deliver_back_time));
	}

	/** The interest grid refreshed with a new list shows it, also on a row it built before. */
	@Test
	public void theInterestGridShowsTheListItIsRefreshedWith() {
		Host.signIn("13500000506");
		FreeIntroductionActivity interests = Robolectric.buildActivity(FreeIntroductionActivity.class).setup().get();
		Host.settle();
		AdapterView<?> grid = (AdapterView<?>) interests.findViewById(R.id.gv_free_super_introduction_interest);
		FreeIntroductionListAdapter adapter = (FreeIntroductionListAdapter) grid.getAdapter();
		// Before the refresh, position 1 shows the second interest from the server's list.
		assertEquals("音乐", ((TextView) adapter.getView(1, null, grid).findViewById(R.id.tv_home_interest_item_name1)).getText().toString());

		ArrayList<Map<String, String>> loves = new ArrayList<Map<String, String>>();
		for (String name : new String[] {"绘画", "积木"}) {
			Map<String, String> love = new HashMap<String, String>();
			love.put("name", name);
			loves.add(love);
		}
		// The refresh replaces the list with two names, so position 1 must now show the second of
		// those.
		adapter.refresh(loves);
		assertEquals("积木", ((TextView) adapter.getView(1, null, grid).findViewById(R.id.tv_home_interest_item_name1)).getText().toString());
	}
}
