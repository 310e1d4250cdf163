/*
 * Tests the deposit screen, its payment path, the refund application and the handling of a failed
 * request. The first test pays a deposit through the shared payUnpaidThenPaid and reopens the
 * deposit screen to see the new amount. It then checks that renting a package leads to the rent
 * agreement. The second test stores a refund reason. The third makes the payment request fail and
 * checks that neither the screens behind it nor the deposit change.
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCardTest.payUnpaidThenPaid;
import static com.obbero.players.shop.ShopCartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.view.ApplyBackDepositActivity;
import com.obbero.players.view.DepositRechargeActivity;
import com.obbero.players.view.HomeSuperGameNameActivity;
import com.obbero.players.view.PaymentMethodsActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.RentAgreementAgreeActivity;
import com.obbero.players.view.VipGetDepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopDepositTest {

	static VipGetDepositActivity depositScreen() {
		VipGetDepositActivity deposit = Robolectric.buildActivity(VipGetDepositActivity.class).setup().get();
		// Settles so the deposit amount from the server is shown before callers read it.
		Host.settle();
		return deposit;
	}

	@Test
	public void paysTheDepositAndOpensRenting() {
		State.User u = Host.signIn("13800088041");
		VipGetDepositActivity deposit = depositScreen();
		assertEquals("￥0", shown(deposit, R.id.tv_weeks));
		// Submitting a refund with no deposit is refused with a toast and opens nothing.
		deposit.findViewById(R.id.tv_head_submit).performClick();
		assertEquals("对不起，您还没有充值押金", ShadowToast.getTextOfLatestToast());
		deposit.findViewById(R.id.btn_deposit_recharge).performClick();
		DepositRechargeActivity recharge = Host.next(deposit);
		recharge.findViewById(R.id.btn_deposit_recharge).performClick();
		PaymentMethodsActivity pay = Host.next(recharge);
		// The deposit stays 0 after the unpaid answer and becomes 2000 after the paid one.
		payUnpaidThenPaid(pay, () -> assertEquals(0, u.deposit, 0));
		assertEquals(2000, u.deposit, 0);

		// A new screen is built instead of reusing the old one, so the amount shown comes from a
		// fresh load.
		deposit = depositScreen();
		assertEquals("￥2000", shown(deposit, R.id.tv_weeks));
		// Once a deposit exists, the recharge button is hidden.
		assertEquals(View.GONE, deposit.findViewById(R.id.btn_deposit_recharge).getVisibility());
		// The package screen reads its package from the "package_id" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSuperGameNameActivity.class).putExtra("package_id", "1");
		HomeSuperGameNameActivity home = Robolectric.buildActivity(HomeSuperGameNameActivity.class, intent).setup().get();
		Host.settle();
		// With a deposit in place, renting goes to the agreement screen rather than to deposit
		// payment.
		home.findViewById(R.id.btn_rent).performClick();
		assertEquals(RentAgreementAgreeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storesARefundApplicationAndRefusesAnEmptyReason() {
		State.User u = Host.signIn("13800088042");
		u.deposit = 2000;
		VipGetDepositActivity deposit = depositScreen();
		deposit.findViewById(R.id.tv_head_submit).performClick();
		ApplyBackDepositActivity apply = Host.next(deposit);
		// An empty reason is refused with no request sent, so no settle is needed before reading
		// the toast.
		apply.findViewById(R.id.tv_head_submit).performClick();
		assertEquals("申请理由不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.et_apply_txt)).setText("宝宝长大了，不再租用");
		apply.findViewById(R.id.tv_head_submit).performClick();
		Host.settle();
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> refunds = Host.server().state.table("depositRefunds");
		// The refund is the last row appended to the table.
		Map<String, Object> refund = refunds.get(refunds.size() - 1);
		assertEquals(u.id, refund.get("user_id"));
		assertEquals("宝宝长大了，不再租用", refund.get("content"));
	}

	@Test
	public void screensBehindThePaymentOutliveItsFailedRequest() {
		State.User u = Host.signIn("13800088045");
		VipGetDepositActivity deposit = depositScreen();
		deposit.findViewById(R.id.btn_deposit_recharge).performClick();
		DepositRechargeActivity recharge = Host.next(deposit);
		// A screen opened on its own, outside the payment chain, which must also survive the
		// failure.
		ApplyBackDepositActivity apply = Robolectric.buildActivity(ApplyBackDepositActivity.class).setup().get();
		recharge.findViewById(R.id.btn_deposit_recharge).performClick();
		PaymentMethodsActivity pay = Host.next(recharge);
		pay.findViewById(R.id.btn_payment).performClick();
		// This has to come last: it answers the pending payment request as a connection failure.
		ShopCartTest.serverDown();
		assertEquals(0, u.deposit, 0);
		assertFalse(recharge.isFinishing());
		assertFalse(apply.isFinishing());
	}
}
