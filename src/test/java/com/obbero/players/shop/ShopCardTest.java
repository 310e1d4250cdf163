/*
 * Covers the membership card balance screen, the recharge tiers and payment through the pay SDK.
 * payUnpaidThenPaid is shared with other tests. It taps pay once, when the SDK answers unpaid and
 * nothing may change, then arms a paid answer and taps again, which must finish the payment
 * screen. The other tests check how the balance and card log are shown, the redirect to deposit
 * payment for a user with no deposit, the card log written by a recharge, screens opened while
 * offline, and an empty tier list.
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCartTest.shown;
import static com.obbero.players.shop.ShopCartTest.row;
import static com.obbero.players.shop.ShopCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.obbero.players.Host;
import com.obbero.players.view.DepositRechargeActivity;
import com.obbero.players.view.PaymentMethodsActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.VipBuyCardActivity;
import com.obbero.players.view.VipRechargeActivity;
import com.paysdk.PaySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopCardTest {


	/** Taps the payment button once with the stand-in answering unpaid, then once with a paid answer. */
	static void payUnpaidThenPaid(PaymentMethodsActivity pay, Runnable unchanged) {
		// The first tap gets the SDK's default answer, which shows up as the not-completed toast.
		pay.findViewById(R.id.btn_payment).performClick();
		Host.settle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The caller checks its own state here, after the unpaid answer and before the paid one
		// can change it.
		unchanged.run();
		// This arms only the next answer, so it has to be set right before the second tap.
		PaySdk.answerNextPaid();
		pay.findViewById(R.id.btn_payment).performClick();
		Host.settle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The paid answer closes the payment screen, and only then can callers read its result
		// code and intent.
		assertTrue(pay.isFinishing());
	}

	@Test
	public void showsTheBalanceAndItsHistory() {
		State.User u = Host.signIn("13800088031");
		u.cardMoney = 180;
		// Two card log rows are added: type "0" is shown as a recharge and type "1" as spending,
		// as the row texts below confirm.
		Host.server().state.table("cardLogs").add(Json.obj("id", "c1", "user_id", u.id, "money", "500", "add_time", "2026-01-01 09:00:00", "type", "0"));
		Host.server().state.table("cardLogs").add(Json.obj("id", "c2", "user_id", u.id, "money", "320", "add_time", "2026-01-02 09:00:00", "type", "1"));
		VipBuyCardActivity card = Robolectric.buildActivity(VipBuyCardActivity.class).setup().get();
		Host.settle();
		assertEquals("￥180", shown(card, R.id.layout_tv_jine1));
		ListView list = (ListView) card.findViewById(R.id.list_buy_card_view);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the later of the two logs, so the list shows the newest entry first.
		assertEquals("消费", text(row(list, 0), R.id.tv_vip_buy_item_type));
		assertEquals("2026-01-02 09:00:00", text(row(list, 0), R.id.tv_vip_buy_item_date));
		assertEquals("充值", text(row(list, 1), R.id.tv_vip_buy_item_type));
		card.findViewById(R.id.tv_head_title_recharge).performClick();
		assertEquals(VipRechargeActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheTiersAndSendsAUserWithNoDepositToPayIt() {
		Host.signIn("13800088032");
		VipRechargeActivity recharge = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();
		Host.settle();
		GridView tiers = (GridView) recharge.findViewById(R.id.gv_recharge_price);
		// The three tiers come from the server's seeded recharge rules.
		assertEquals(3, tiers.getAdapter().getCount());
		// The first tier is selected on open; one field shows the price to pay and the other the
		// face value.
		assertEquals("475.0元", shown(recharge, R.id.tv_discount));
		assertEquals("500.0元", shown(recharge, R.id.tv_discount1));
		// Tapping tier 2's price selects it and updates both fields.
		row(tiers, 2).findViewById(R.id.tv_vip_recharge__item_price).performClick();
		assertEquals("1700.0元", shown(recharge, R.id.tv_discount));
		assertEquals("2000.0元", shown(recharge, R.id.tv_discount1));
		recharge.findViewById(R.id.btn_recharge).performClick();
		// With a deposit of 0 the button never reaches payment; it shows a toast and opens the
		// deposit screen instead.
		assertEquals("您还没有押金,请尽快充值", ShadowToast.getTextOfLatestToast());
		assertEquals(DepositRechargeActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargesOnlyOnAPaidAnswer() {
		State.User u = Host.signIn("13800088033");
		// A deposit must be in place before a recharge can go on to payment.
		u.deposit = 2000;
		VipRechargeActivity recharge = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();
		Host.settle();
		GridView tiers = (GridView) recharge.findViewById(R.id.gv_recharge_price);
		row(tiers, 1).findViewById(R.id.tv_vip_recharge__item_price).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		Intent toPay = shadowOf(recharge).peekNextStartedActivityForResult().intent;
		PaymentMethodsActivity pay = Host.next(recharge);
		// Tier 1 costs 1000, and the payment button shows that amount.
		assertEquals("确认支付 ￥1000.0", shown(pay, R.id.btn_payment));
		// The balance must still be 0 after the unpaid tap; the paid tap then adds the tier's
		// 1000.
		payUnpaidThenPaid(pay, () -> assertEquals(0, u.cardMoney, 0));
		assertEquals(1000, u.cardMoney, 0);
		// The payment result is handed back by hand, and the recharge screen then decides whether
		// to close.
		shadowOf(recharge).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertFalse("opened from the card page, the recharge screen stays", recharge.isFinishing());
		// The user is new, so the first log with their id is the recharge just made.
		Map<String, Object> log = Host.server().state.table("cardLogs").stream().filter(l -> u.id.equals(l.get("user_id")))
				.findFirst().get();
		assertEquals("0", log.get("type"));
		assertEquals("1000", log.get("money"));
	}

	@Test
	public void screensOpenedOfflineOutliveAnotherScreensReply() {
		Host.signIn("13800088034");
		// Removes the active network while both screens are created, then puts it back.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		VipBuyCardActivity card = Robolectric.buildActivity(VipBuyCardActivity.class).setup().get();
		VipRechargeActivity recharge = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();
		shadowOf(net).setActiveNetworkInfo(online);
		// A third screen opened while online gets a reply, and the two screens opened offline must
		// not be finished by it.
		Robolectric.buildActivity(VipRechargeActivity.class).setup();
		Host.settle();
		assertFalse(card.isFinishing());
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void anEmptyTierListShowsNoTier() {
		Host.signIn("13800088035");
		@SuppressWarnings("unchecked")
		Map<String, Object> rules = (Map<String, Object>) Host.server().state.seed.get("rechargeRules");
		Object tiers = rules.get("list");
		try {
			rules.put("list", new ArrayList<Object>());
			VipRechargeActivity recharge = Robolectric.buildActivity(VipRechargeActivity.class).setup().get();
			Host.settle();
			assertEquals(0, ((GridView) recharge.findViewById(R.id.gv_recharge_price)).getAdapter().getCount());
		} finally {
			rules.put("list", tiers);
		}
	}
}
