/*
 * Pays a typed amount through GreenPayActivity. An empty amount is refused with a toast; then
 * 12.50 goes to the payment screen, where payUnpaidThenPaid checks that only the paid answer
 * records a payment row for the user. The stored money is the amount without its trailing zero, so
 * "12.50" is kept as "12.5".
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCardTest.payUnpaidThenPaid;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.view.GreenPayActivity;
import com.obbero.players.view.PaymentMethodsActivity;
import com.obbero.players.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopGreenPayTest {

	@Test
	public void paysAnAmountThroughThePaymentChannel() {
		State.User u = Host.signIn("13800088043");
		GreenPayActivity green = Robolectric.buildActivity(GreenPayActivity.class).setup().get();
		green.findViewById(R.id.btn_deposit_recharge).performClick();
		assertEquals("支付金额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) green.findViewById(R.id.et_recharge_money)).setText("12.50");
		green.findViewById(R.id.btn_deposit_recharge).performClick();
		PaymentMethodsActivity pay = Host.next(green);
		List<Map<String, Object>> payments = Host.server().state.table("payments");
		// The user is new, so any payments row with their id could only have come from the unpaid
		// tap.
		payUnpaidThenPaid(pay, () -> assertEquals(0, payments.stream().filter(p -> u.id.equals(p.get("user_id"))).count()));
		Map<String, Object> paid = payments.get(payments.size() - 1);
		assertEquals(u.id, paid.get("user_id"));
		// The stored amount drops the trailing zero that was typed.
		assertEquals("12.5", paid.get("money"));
	}
}
