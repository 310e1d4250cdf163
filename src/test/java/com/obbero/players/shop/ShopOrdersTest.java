/*
 * Tests the order list, cancelling an order, booking a return time and paying an order from the
 * card balance. order builds a rent order map and appends it to the server's orders table. The
 * screens read that table, so the tests can watch status and balance change in the same map.
 * Results between screens are handed back by hand with receiveResult, in the order the screens
 * were started, so the screen that opened a payment can refresh after it.
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCartTest.row;
import static com.obbero.players.shop.ShopCartTest.shown;
import static com.obbero.players.shop.ShopCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbero.players.Host;
import com.obbero.players.view.ModifyBackTimeActivity;
import com.obbero.players.view.OrderPaySuccessActivity;
import com.obbero.players.view.PaymentMethodsActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.VipOrderActivity;
import com.obbero.players.view.VipOrderPayActivity;
import com.obbero.players.view.VipRechargeActivity;
import com.obbero.players.wheel.WheelView;
import com.paysdk.PaySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {

	/** A rent order of the user on the server, as homepage/rent makes it. */
	static Map<String, Object> order(State.User u, String status, String total) {
		// nextId gives an id unique in the shared state, and the order number is that id with R in
		// front.
		String id = Host.server().state.nextId();
		Map<String, Object> o = Json.obj("id", id, "user_id", u.id, "address_id", "0", "add_time", "2026-01-02 10:00:00",
				"end_time", "2026-02-01", "send_time", "2026-01-02", "back_time", "2026-02-01", "indent_number", "R" + id,
				"freight_fee", "0", "total_fee", total, "status", status, "set_time", "2026-01-02 10:00:00",
				"toy_package_id", "1", "toy_package_name", "积木乐园1号", "toy_package_logo", Host.server().url("pic/placeholder.png"),
				"buy_nums", "2", "vip_card", "0", "love_fund", "0", "pay_price", "160", "type", "1");
		Host.server().state.table("orders").add(o);
		return o;
	}

	static VipOrderActivity orders() {
		VipOrderActivity orders = Robolectric.buildActivity(VipOrderActivity.class).setup().get();
		Host.settle();
		return orders;
	}

	static ListView list(VipOrderActivity orders) {
		return (ListView) orders.findViewById(R.id.list_vip_order_list);
	}

	@Test
	public void listsCancelsAndBooksABackTime() {
		State.User u = Host.signIn("13800088021");
		// Status "2" is shown as paid and status "0" as awaiting payment.
		Map<String, Object> paid = order(u, "2", "320");
		Map<String, Object> unpaid = order(u, "0", "160");
		VipOrderActivity orders = orders();
		ListView list = list(orders);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("待付款", text(row(list, 0), R.id.tv_vip_order_status));
		assertEquals("已付款", text(row(list, 1), R.id.tv_vip_order_status));
		assertEquals("￥320", text(row(list, 1), R.id.tv_vip_order_price));

		// Cancelling sets the status to "1", and the cancelled order drops out of the list.
		row(list, 0).findViewById(R.id.btn_order_item_cancel).performClick();
		Host.settle();
		assertEquals("成功取消订单", ShadowToast.getTextOfLatestToast());
		assertEquals("1", unpaid.get("status"));
		assertEquals(1, list.getAdapter().getCount());

		row(list, 0).findViewById(R.id.btn_order_item_yuyue).performClick();
		// Peeking keeps the started intent for the later receiveResult, while Host.next opens the
		// time screen.
		Intent booking = shadowOf(orders).peekNextStartedActivityForResult().intent;
		ModifyBackTimeActivity backTime = Host.next(orders);
		assertEquals("R" + paid.get("id"), shown(backTime, R.id.et_order_no));
		backTime.findViewById(R.id.tv_backtime).performClick();
		// The date picker is a popup window, and its content view holds the wheels.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheel.findViewById(R.id.year);
		// One step on the year wheel makes the booked date one year from today.
		year.setCurrentItem(year.getCurrentItem() + 1);
		wheel.findViewById(R.id.submit).performClick();
		backTime.findViewById(R.id.tv_head_sumbit).performClick();
		Host.settle();
		// Booking stores the date and moves the order to status "3".
		assertEquals(LocalDate.now().plusYears(1).toString(), paid.get("back_time"));
		assertEquals("3", paid.get("status"));
		shadowOf(orders).receiveResult(booking, shadowOf(backTime).getResultCode(), shadowOf(backTime).getResultIntent());
		// Handing the result back makes the list reload and show the order as finished.
		assertEquals("订单完成", text(row(list, 0), R.id.tv_vip_order_status));
	}

	@Test
	public void paysAnOrderWithThePayPassword() {
		State.User u = Host.signIn("13800088022");
		// A balance of 500 covers the 320 total, leaving 180.
		u.cardMoney = 500;
		Map<String, Object> unpaid = order(u, "0", "320");
		VipOrderActivity orders = orders();
		row(list(orders), 0).findViewById(R.id.btn_order_item_pay).performClick();
		VipOrderPayActivity pay = Host.next(orders);
		assertEquals("￥320", shown(pay, R.id.tv_super_vip_myorder));
		((EditText) pay.findViewById(R.id.tv_super_vip_myorder_pwd)).setText("123456");
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		Host.settle();

		assertEquals("2", unpaid.get("status"));
		assertEquals(180, u.cardMoney, 0);
		OrderPaySuccessActivity success = Host.next(pay);
		// The success screen shows the remaining balance as a double.
		assertEquals("当前会员卡余额￥180.0", shown(success, R.id.tv_vip_balance));

		// A recharge needs a deposit, so one is set before going on.
		u.deposit = 2000;
		success.findViewById(R.id.btn_go_now).performClick();
		Intent toRecharge = shadowOf(success).peekNextStartedActivityForResult().intent;
		VipRechargeActivity recharge = Host.next(success);
		// Settling lets the tiers load, and the first tier stays selected.
		Host.settle();
		recharge.findViewById(R.id.btn_recharge).performClick();
		Intent toPay = shadowOf(recharge).peekNextStartedActivityForResult().intent;
		PaymentMethodsActivity payment = Host.next(recharge);
		PaySdk.answerNextPaid();
		payment.findViewById(R.id.btn_payment).performClick();
		Host.settle();
		shadowOf(recharge).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		// A recharge screen opened from the success screen closes after a paid result, unlike one
		// opened from the card page.
		assertTrue(recharge.isFinishing());
		shadowOf(success).receiveResult(toRecharge, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		// 180 plus the first tier's face value of 500 gives 680, and the success screen refreshes
		// to show it.
		assertEquals(680, u.cardMoney, 0);
		assertEquals("当前会员卡余额￥680.0", shown(success, R.id.tv_vip_balance));
	}

	@Test
	public void refusesAnEmptyOrWrongPasswordAndATooLowBalance() {
		State.User u = Host.signIn("13800088023");
		// A balance of 100 is below the 320 total, for the last refusal.
		u.cardMoney = 100;
		Map<String, Object> unpaid = order(u, "0", "320");
		// The pay screen reads the order id and the amount from these extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipOrderPayActivity.class)
				.putExtra("indent_id", (String) unpaid.get("id")).putExtra("money", "320");
		VipOrderPayActivity pay = Robolectric.buildActivity(VipOrderPayActivity.class, intent).setup().get();
		EditText pwd = (EditText) pay.findViewById(R.id.tv_super_vip_myorder_pwd);
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		// An empty password is refused before any request is sent.
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		pwd.setText("654321");
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		Host.settle();
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		pwd.setText("123456");
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		Host.settle();
		// With the right password, the balance check is what fails.
		assertEquals("会员卡余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		// None of the refusals changes the status or the balance, and no screen is opened.
		assertEquals("0", unpaid.get("status"));
		assertEquals(100, u.cardMoney, 0);
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}
}
