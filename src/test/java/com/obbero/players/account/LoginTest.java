/*
 * Tests the login screen against StubServer. A right password stores the user's id and token in
 * UserInfoBean and opens HomePageActivity. An empty or wrong password shows a toast and opens
 * nothing. A failing login request leaves no dialog showing and no user stored. logIn is also used
 * by ForgetPwdTest.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.home.HomeCatalogueTest;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Fills both fields, taps the button and waits for the reply, so callers can check toasts and
	 * started activities right after.
	 */
	static void logIn(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login_finish).performClick();
		Host.settle();
	}

	@Test
	public void logsInAndOpensHome() {
		State.User u = Host.server().state.addUser("13900000201", "pw201");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13900000201", "pw201");
		assertEquals(u.id, UserInfoBean.id);
		assertEquals(u.token, UserInfoBean.token);
		// getNextStartedActivity consumes the recorded intent.
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesAnEmptyFieldAndAWrongPassword() {
		Host.server().state.addUser("13900000202", "pw202");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// server() cleared the stored user when this test's app began, so an empty id later shows
		// that neither attempt stored anyone.
		logIn(login, "13900000202", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

		logIn(login, "13900000202", "wrong");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserInfoBean.id);
		// Neither refused attempt opened another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFailedLoginTakesItsDialogDown() {
		Host.server().state.addUser("13900000203", "pw203");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HomeCatalogueTest.failing("users/login", () -> logIn(login, "13900000203", "pw203"));
		// The id stays empty after a failed request too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", UserInfoBean.id);
	}
}
