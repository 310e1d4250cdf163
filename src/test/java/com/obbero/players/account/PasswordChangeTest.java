/*
 * Tests the screens that change the login and the pay password, reached from NumberSafetyActivity.
 * change fills the old, new and confirm fields, taps the header's complete button and waits for
 * the reply. A new login password sends the user back to LoginActivity, where only the new
 * password works. A new pay password keeps the screen open and is then needed to pay an order from
 * the member card. The last test checks that replies for AboutActivity and ShopCartTest.serverDown
 * leave both password screens open.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.shop.ShopCartTest;
import com.obbero.players.view.AboutActivity;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.NumberSafetyActivity;
import com.obbero.players.view.OrderPaySuccessActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.UpdateLoginPwdActivity;
import com.obbero.players.view.UpdatePayPwdActivity;
import com.obbero.players.view.VipOrderPayActivity;
import com.obbero.players.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Json;
import stub.server.State;

/** Issue 7, job 3: change the login and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

	/**
	 * Both password screens use the same field and button ids, so one helper fills either.
	 */
	private static void change(Activity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.tv_super_vip_old_psw)).setText(old);
		((EditText) screen.findViewById(R.id.tv_super_vip_new_psw)).setText(pwd);
		((EditText) screen.findViewById(R.id.tv_super_vip_ensure_psw)).setText(again);
		screen.findViewById(R.id.tv_head_complete).performClick();
		Host.settle();
	}

	private static void logIn(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login_finish).performClick();
		Host.settle();
	}

	/**
	 * Opens NumberSafetyActivity, taps the given row and returns the screen it started. T is
	 * whatever screen the caller expects.
	 */
	private static <T extends Activity> T open(int row) {
		NumberSafetyActivity safety = Robolectric.buildActivity(NumberSafetyActivity.class).setup().get();
		safety.findViewById(row).performClick();
		return Host.next(safety);
	}

	@Test
	public void newLoginPasswordReturnsToLoginAndOnlyItLogsIn() {
		State.User u = Host.signIn("13800700301");
		UpdateLoginPwdActivity screen = open(R.id.layout_update_login_pwd);
		// Host.signIn set the login password to 123456.
		change(screen, "123456", "654321", "654321");
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", u.pwd);

		// After success the screen started LoginActivity.
		LoginActivity login = Host.next(screen);
		logIn(login, u.phone, "123456");
		// The old password no longer opens anything.
		assertNull(shadowOf(login).getNextStartedActivity());
		logIn(login, u.phone, "654321");
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginPasswordChecksEmptyFieldsMismatchAndWrongOldPassword() {
		State.User u = Host.signIn("13800700302");
		UpdateLoginPwdActivity screen = Robolectric.buildActivity(UpdateLoginPwdActivity.class).setup().get();
		// Each case breaks one rule and keeps the others valid, so each toast can be tied to its
		// own check.
		change(screen, "", "654321", "654321");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "", "654321");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "654321", "");
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "654321", "654322");
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		change(screen, "111111", "654321", "654321");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts changed the server's password or opened another screen.
		assertEquals("123456", u.pwd);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void newPayPasswordIsSetAndPaysAnOrder() {
		State.User u = Host.signIn("13800700303");
		UpdatePayPwdActivity screen = open(R.id.layout_update_pay_pwd);
		change(screen, "123456", "888888", "888888");
		assertEquals("888888", u.payPwd);
		// Unlike the login password, a new pay password does not close the screen.
		assertFalse(screen.isFinishing());

		// an unpaid rental order of 100, paid from the member card
		u.cardMoney = 500;
		// Inserts an unpaid order row straight into the server's orders table.
		String order = Host.server().state.nextId();
		Host.server().state.table("orders").add(Json.obj("id", order, "user_id", u.id, "status", "0", "type", "1",
				"total_fee", "100.00"));
		// The extras give the amount and the order id, and mark this as an order payment.
		Intent intent = new Intent().putExtra("money", "100.00").putExtra("indent_id", order).putExtra("isOrderPay", "true");
		VipOrderPayActivity pay = Robolectric.buildActivity(VipOrderPayActivity.class, intent).setup().get();
		EditText pwd = (EditText) pay.findViewById(R.id.tv_super_vip_myorder_pwd);
		pwd.setText("123456");
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		Host.settle();
		// Once changed, the old pay password is refused.
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		pwd.setText("888888");
		pay.findViewById(R.id.btn_vip_order_pay_next).performClick();
		Host.settle();
		assertEquals(OrderPaySuccessActivity.class.getName(),
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// 500 on the card minus the 100 order leaves 400.
		assertEquals(400, u.cardMoney, 0.001);
	}

	@Test
	public void payPasswordChecksEmptyFieldsMismatchAndTheOldOne() {
		State.User u = Host.signIn("13800700304");
		UpdatePayPwdActivity screen = Robolectric.buildActivity(UpdatePayPwdActivity.class).setup().get();
		change(screen, "", "888888", "888888");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "", "888888");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "888888", "");
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "888888", "888889");
		assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		change(screen, "654321", "888888", "888888");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// The refused attempts left the server's pay password unchanged.
		assertEquals("123456", u.payPwd);
	}

	@Test
	public void passwordScreensOutliveOtherScreensReplies() {
		Host.signIn("13800700305");
		UpdateLoginPwdActivity login = Robolectric.buildActivity(UpdateLoginPwdActivity.class).setup().get();
		UpdatePayPwdActivity pay = Robolectric.buildActivity(UpdatePayPwdActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// One settle serves the requests of all three screens.
		Host.settle();
		// About's reply arrived while both password screens were open.
		assertEquals("版本号 V1.1", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		Robolectric.buildActivity(AboutActivity.class).setup();
		ShopCartTest.serverDown();
		// A second About screen and ShopCartTest.serverDown follow, and neither may close the
		// password screens.
		assertFalse(login.isFinishing());
		assertFalse(pay.isFinishing());
	}
}
