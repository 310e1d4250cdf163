/*
 * Drives the rent-order flow end to end under Robolectric against the stub server's state. A
 * signed-in renter with a deposit, love-fund weeks and possibly a default address opens the
 * agreement or order screen, changes counts, picks a delivery date on the wheel popup and a pay
 * type in a dialog, then submits. The static helpers write users and address rows straight into
 * the server tables, drive the screens, and find the user's newest row in "orders", which each
 * test then checks field by field.
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCartTest.shown;
import static com.obbero.players.shop.ShopCartTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obbero.players.Host;
import com.obbero.players.view.AddressManagerActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.RentAgreementAgreeActivity;
import com.obbero.players.view.VipOrderPayActivity;
import com.obbero.players.view.VipSubmitOrderActivity;
import com.obbero.players.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopRentOrderTest {

	/** A user with a deposit, 8 love-fund weeks and, when area is given, a default address there. */
	static State.User renter(String phone, String area) {
		State.User u = Host.signIn(phone);
		u.deposit = 2000;
		u.loveFundWeeks = 8;
		if (area != null) {
			// is_default "1" makes FreeRoutes.defaultAddress return this row ahead of any other
			// address of the user.
			address(u, area, "1");
		}
		return u;
	}

	static Map<String, Object> address(State.User u, String area, String isDefault) {
		// Writes the row under the keys FreeRoutes reads, with the owner under "userId". The area
		// id goes into the name and street, so area "999106" shows as "王999106" and a check can
		// tell which address the screen took.
		Map<String, Object> a = Json.obj("id", Host.server().state.nextId(), "userId", u.id, "user_name", "王" + area,
				"user_phone", "13912345678", "area", "北京", "area_id", area, "address", "朝阳路" + area + "号", "zip_code", "",
				"is_default", isDefault);
		Host.server().state.table("addresses").add(a);
		return a;
	}

	/** The order screen for package 1 (rent price 160) and one piece, with its default address loaded. */
	static VipSubmitOrderActivity orderScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipSubmitOrderActivity.class)
				.putExtra("toy_package_id", "1").putExtra("toy_package_name", "积木乐园1号")
				.putExtra("toy_package_price", "160").putExtra("nums", "1");
		VipSubmitOrderActivity order = Robolectric.buildActivity(VipSubmitOrderActivity.class, intent).setup().get();
		Host.settle();
		return order;
	}

	/** Picks the delivery date a year from today on the date wheel. */
	static void pickDate(Activity order) {
		order.findViewById(R.id.layout_super_vip_send_time).performClick();
		// Robolectric keeps the last popup window the app showed; its content view holds the date
		// wheels and the submit button.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheel.findViewById(R.id.year);
		// One item past the wheel's current year. The tests expect the other wheels to stay on
		// today's month and day, so the picked date is LocalDate.now().plusYears(1).
		year.setCurrentItem(year.getCurrentItem() + 1);
		wheel.findViewById(R.id.submit).performClick();
	}

	static void payType(Activity order, int button) {
		order.findViewById(R.id.layout_pricacy_setinfo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// An AlertDialog button delivers its click through a message on the main looper, so the
		// looper is idled to run the listener before the caller reads the pay type.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, Object> lastOrder(State.User u) {
		// Scans the whole table and keeps the last match, so the user's most recently added order
		// wins; gives null when the user has none.
		Map<String, Object> last = null;
		for (Map<String, Object> o : Host.server().state.table("orders")) {
			if (u.id.equals(o.get("user_id"))) last = o;
		}
		return last;
	}


	@Test
	public void agreesAndSubmitsARentOrder() {
		State.User u = renter("13800088011", "999105");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RentAgreementAgreeActivity.class)
				.putExtra("toy_package_id", "1").putExtra("toy_package_name", "积木乐园1号")
				.putExtra("toy_package_price", "160").putExtra("nums", "1");
		RentAgreementAgreeActivity agree = Robolectric.buildActivity(RentAgreementAgreeActivity.class, intent).setup().get();
		Host.settle();
		@SuppressWarnings("unchecked")
		Map<String, Object> agreement = (Map<String, Object>) Host.server().state.seed.get("rentAgreement");
		assertEquals(agreement.get("content"), shown(agree, R.id.tv_home_big_game_item_name1));
		agree.findViewById(R.id.tv_free_experience_agree).performClick();
		VipSubmitOrderActivity order = Host.next(agree);
		Host.settle();
		assertEquals("王999105", shown(order, R.id.tv_address_item_name));
		// Two months of love fund: getDefaultAddress sends loveFundWeeks / 4, and renter set 8
		// weeks, so 8 / 4 = 2.
		assertEquals("2月", shown(order, R.id.iv_super_vip_next));

		order.findViewById(R.id.tv_sibmit_order_item_price).performClick();
		count(2);
		order.findViewById(R.id.tv_submit_order_item_month).performClick();
		count(2);
		assertEquals("160.0", shown(order, R.id.tv_total_fee));
		order.findViewById(R.id.tv_submit_order_item_month).performClick();
		count(-1);
		pickDate(order);
		String send = LocalDate.now().plusYears(1).toString();
		assertEquals(send, shown(order, R.id.iv_super_vip_send_time));
		assertEquals(LocalDate.now().plusYears(1).plusDays(30).toString(), shown(order, R.id.iv_super_vip_back_time));
		assertEquals("320.0", shown(order, R.id.tv_total_fee));
		payType(order, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("货到付款", shown(order, R.id.layout_pricacy_setinfo_type));
		order.findViewById(R.id.btn_super_vip_pay).performClick();
		Host.settle();

		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> o = lastOrder(u);
		// A rent order has type "1", while the free trial in FreeRoutes writes "0". The status
		// follows the pay type: "4" here for cash on delivery, "0" for a card customer and "2" for
		// a VIP in the last test.
		assertEquals("1", o.get("type"));
		assertEquals("4", o.get("status"));
		assertEquals("3", o.get("buy_nums"));
		assertEquals("1", o.get("love_fund"));
		assertEquals("320", o.get("total_fee"));
		assertEquals(send, o.get("send_time"));
		// Taking one love-fund month costs 4 of the 8 weeks, which matches the four weeks a month
		// that getDefaultAddress divides by.
		assertEquals(4, u.loveFundWeeks);
		assertEquals(true, order.isFinishing());
	}

	@Test
	public void checksMissingFieldsAndTakesAPickedAddress() {
		State.User u = renter("13800088012", null);
		VipSubmitOrderActivity order = orderScreen();
		order.findViewById(R.id.btn_super_vip_pay).performClick();
		// With no address row at all, the submit stops at the address check before any date check.
		assertEquals("地址不能为空,去添加新地址吧", ShadowToast.getTextOfLatestToast());

		// Added after the screen loaded and not marked default, so the screen gets it only through
		// the address manager.
		Map<String, Object> picked = address(u, "999106", "0");
		order.findViewById(R.id.tv_super_vip_add_address).performClick();
		// Peeking does not consume the start request; its intent is kept because receiveResult
		// matches the result to it.
		Intent pick = shadowOf(order).peekNextStartedActivityForResult().intent;
		AddressManagerActivity addresses = Host.next(order);
		Host.settle();
		ListView list = (ListView) addresses.findViewById(R.id.list_address_manager);
		list.performItemClick(ShopCartTest.row(list, 0), 0, 0);
		// Robolectric does not carry a finished activity's result back to its caller, so the
		// picker's result code and intent are handed to the order screen by hand.
		shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		Host.settle();
		assertEquals("王999106", shown(order, R.id.tv_address_item_name));
		assertEquals("￥0", shown(order, R.id.iv_super_vip_liftmoney));

		order.findViewById(R.id.btn_super_vip_pay).performClick();
		// With an address but no dates, the next check fails; picking the date then fills both the
		// delivery and return times.
		assertEquals("送货时间和回收时间不能为空", ShadowToast.getTextOfLatestToast());
		pickDate(order);
		order.findViewById(R.id.btn_super_vip_pay).performClick();
		Host.settle();
		assertEquals(picked.get("id"), lastOrder(u).get("address_id"));
		assertEquals("160", lastOrder(u).get("total_fee"));
	}

	@Test
	public void offersThePayTypesOfCardCustomersAndVips() {
		State.User card = renter("13800088014", "999105");
		// Card money makes the screen start on the card-customer pay type, whose order waits
		// unpaid (status "0") and opens the pay screen.
		card.cardMoney = 500;
		VipSubmitOrderActivity order = orderScreen();
		assertEquals("充值卡客户", shown(order, R.id.layout_pricacy_setinfo_type));
		pickDate(order);
		order.findViewById(R.id.btn_super_vip_pay).performClick();
		Host.settle();
		assertEquals("0", lastOrder(card).get("status"));
		VipOrderPayActivity pay = Host.next(order);
		assertEquals(lastOrder(card).get("id"), pay.getIntent().getStringExtra("indent_id"));
		assertEquals("￥160.0", shown(pay, R.id.tv_super_vip_myorder));

		// A second user in the same test; lastOrder filters by user id, so the card customer's
		// order stays apart.
		State.User vip = renter("13800088015", "999105");
		vip.nickname = "ahvip015";
		order = orderScreen();
		assertEquals("VIP客户", shown(order, R.id.layout_pricacy_setinfo_type));
		payType(order, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("货到付款", shown(order, R.id.layout_pricacy_setinfo_type));
		// The positive button goes back to the VIP pay type; the order's status "2" rather than
		// "4" shows that cash on delivery was undone.
		payType(order, DialogInterface.BUTTON_POSITIVE);
		pickDate(order);
		order.findViewById(R.id.btn_super_vip_pay).performClick();
		Host.settle();
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", lastOrder(vip).get("status"));
	}
}
