/*
 * Tests the forgotten-password flow against StubServer. The first test asks for an SMS code, has a
 * wrong code refused and the right one accepted, then logs in with only the new password working.
 * The second test makes the code request fail and checks that the last dialog shown has been
 * closed.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.home.HomeCatalogueTest;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.login.ForgetPwdActivity;
import com.obbero.players.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

	@Test
	public void resetsThePasswordWithTheSmsCode() {
		String phone = "13900000401";
		State.User u = Host.server().state.addUser(phone, "oldpw");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_login_forget_pwd).performClick();
		// The screen that the login's forget link started.
		ForgetPwdActivity forget = Host.next(login);

		((EditText) forget.findViewById(R.id.et_forget_pwd_phone)).setText(phone);
		forget.findViewById(R.id.tv_countdown).performClick();
		Host.settle();
		assertEquals("验证码已下发", ShadowToast.getTextOfLatestToast());
		// The code the server issued for this phone, read straight from its state.
		String code = Host.server().state.smsCodes.get(phone);

		((EditText) forget.findViewById(R.id.et_forget_pwd_code)).setText("000000".equals(code) ? "000001" : "000000");
		((EditText) forget.findViewById(R.id.et_forget_repassword)).setText("newpw");
		forget.findViewById(R.id.btn_forget_finish).performClick();
		Host.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused code leaves the server's password unchanged.
		assertEquals("oldpw", u.pwd);

		((EditText) forget.findViewById(R.id.et_forget_pwd_code)).setText(code);
		forget.findViewById(R.id.btn_forget_finish).performClick();
		Host.settle();
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful reset closes the screen.
		assertTrue(forget.isFinishing());

		// Back on the first login screen, the old password is refused and the new one stores the
		// user and opens home.
		LoginTest.logIn(login, phone, "oldpw");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		LoginTest.logIn(login, phone, "newpw");
		assertEquals(u.id, UserInfoBean.id);
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedCodeRequestTakesItsDialogDown() {
		Host.server().state.addUser("13900000402", "oldpw");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((EditText) forget.findViewById(R.id.et_forget_pwd_phone)).setText("13900000402");
		HomeCatalogueTest.failing("users/getPwdCode", () -> {
			forget.findViewById(R.id.tv_countdown).performClick();
			Host.settle();
		});
		// The dialog shown for the failed request must be closed afterwards.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
