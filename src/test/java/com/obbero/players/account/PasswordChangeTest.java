package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.NumberSafetyActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.UpdateLoginPwdActivity;
import com.obbero.players.view.UpdatePayPwdActivity;
import com.obbero.players.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** Issue 7, job 3: change the login and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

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

	private static <T extends Activity> T open(int row) {
		NumberSafetyActivity safety = Robolectric.buildActivity(NumberSafetyActivity.class).setup().get();
		safety.findViewById(row).performClick();
		return Host.next(safety);
	}

	@Test
	public void newLoginPasswordReturnsToLoginAndOnlyItLogsIn() {
		State.User u = Host.signIn("13800700301");
		UpdateLoginPwdActivity screen = open(R.id.layout_update_login_pwd);
		change(screen, "123456", "654321", "654321");
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", u.pwd);

		LoginActivity login = Host.next(screen);
		logIn(login, u.phone, "123456");
		assertNull(shadowOf(login).getNextStartedActivity());
		logIn(login, u.phone, "654321");
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginPasswordChecksEmptyFieldsMismatchAndWrongOldPassword() {
		State.User u = Host.signIn("13800700302");
		UpdateLoginPwdActivity screen = Robolectric.buildActivity(UpdateLoginPwdActivity.class).setup().get();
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
		assertEquals("123456", u.pwd);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void newPayPasswordIsSetAndTheScreenStays() {
		State.User u = Host.signIn("13800700303");
		UpdatePayPwdActivity screen = open(R.id.layout_update_pay_pwd);
		change(screen, "123456", "888888", "888888");
		assertEquals("888888", u.payPwd);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void payPasswordChecksTheOldOne() {
		State.User u = Host.signIn("13800700304");
		UpdatePayPwdActivity screen = Robolectric.buildActivity(UpdatePayPwdActivity.class).setup().get();
		change(screen, "654321", "888888", "888888");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", u.payPwd);
	}
}
