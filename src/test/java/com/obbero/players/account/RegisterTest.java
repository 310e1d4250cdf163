/*
 * Walks the three registration steps from the login screen: phone, then code and password, then
 * personal details. Host.next moves to the activity each step started, and Host.settle lets
 * requests reach the server and their replies come back. askCode always runs first; when the
 * server accepts the phone it records a code in smsCodes, which the next step reads as if from an
 * SMS. The checks then look up the created user on the server by phone and read the signed-in
 * fields of UserInfoBean.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.obbero.players.Host;
import com.obbero.players.home.HomeCatalogueTest;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.login.LoginActivity;
import com.obbero.players.view.login.RegisterPasswordActivity;
import com.obbero.players.view.login.RegisterPerfectInfoActivity;
import com.obbero.players.view.login.RegisterPhoneActivity;
import com.obbero.players.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Returns the phone step without checking the request's outcome; callers tell success from
	 * failure by the toast, smsCodes or the next started activity.
	 */
	private static RegisterPhoneActivity askCode(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_head_title_finish).performClick();
		RegisterPhoneActivity step1 = Host.next(login);
		((EditText) step1.findViewById(R.id.et_register_phone)).setText(phone);
		step1.findViewById(R.id.btn_register_phone).performClick();
		Host.settle();
		return step1;
	}

	@Test
	public void registersWithTheSmsCodeAndLogsIn() {
		String phone = "13900000301";
		RegisterPhoneActivity step1 = askCode(phone);
		String code = Host.server().state.smsCodes.get(phone);
		RegisterPasswordActivity step2 = Host.next(step1);

		((EditText) step2.findViewById(R.id.et_register_password_code)).setText(code);
		((EditText) step2.findViewById(R.id.et_register_password)).setText("pw301");
		((EditText) step2.findViewById(R.id.et_register_repassword)).setText("pw30");
		// The repeat password differs ("pw30" against "pw301"). The toast appears and no activity
		// starts, so the check happens on the screen before any request is sent.
		step2.findViewById(R.id.btn_register_password_finish).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step2).getNextStartedActivity());
		((EditText) step2.findViewById(R.id.et_register_repassword)).setText("pw301");
		step2.findViewById(R.id.btn_register_password_finish).performClick();
		RegisterPerfectInfoActivity step3 = Host.next(step2);

		((EditText) step3.findViewById(R.id.et_register_info_name)).setText("小豆");
		step3.findViewById(R.id.rb_register_info_girl).performClick();
		step3.findViewById(R.id.et_register_info_date).performClick();
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheel.findViewById(R.id.year);
		// Steps the year wheel back one from where it opens. The expected birthday is exactly one
		// year before today, so the test relies on the wheel opening on today's date.
		year.setCurrentItem(year.getCurrentItem() - 1);
		wheel.findViewById(R.id.submit).performClick();
		String birthday = LocalDate.now().minusYears(1).format(DateTimeFormatter.ISO_LOCAL_DATE);
		assertEquals(birthday, ((EditText) step3.findViewById(R.id.et_register_info_date)).getText().toString());
		step3.findViewById(R.id.tv_head_title_finish).performClick();
		Host.settle();

		State.User u = Host.server().state.byPhone(phone);
		assertEquals("pw301", u.pwd);
		assertEquals("小豆", u.nickname);
		assertEquals(birthday, u.birthday);
		// Choosing the girl button is stored on the server as gender "0".
		assertEquals("0", u.gender);
		assertEquals("11", UserInfoBean.moon_class_id);
		assertEquals(u.id, UserInfoBean.id);
		assertEquals(u.token, UserInfoBean.token);
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesAPhoneThatIsRegistered() {
		Host.server().state.addUser("13900000302", "pw302");
		RegisterPhoneActivity step1 = askCode("13900000302");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// No code is recorded for a phone that is already registered, so the server refuses before
		// issuing one.
		assertNull(Host.server().state.smsCodes.get("13900000302"));
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void eachStepTakesItsDialogDownWhenItsRequestFails() {
		String phone = "13900000303";
		// A one-element array lets the lambda hand the activity out, since a lambda can only write
		// to the contents of an effectively final variable.
		RegisterPhoneActivity[] asked = new RegisterPhoneActivity[1];
		HomeCatalogueTest.failing("users/getRegisterCode", () -> asked[0] = askCode(phone));
		RegisterPhoneActivity step1 = asked[0];
		// Each failing request must still dismiss the dialog it opened; the test checks the latest
		// dialog after each one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(step1).getNextStartedActivity());

		// The same button tapped again, with the route answering normally, gets the code and opens
		// step 2.
		step1.findViewById(R.id.btn_register_phone).performClick();
		Host.settle();
		RegisterPasswordActivity step2 = Host.next(step1);
		HomeCatalogueTest.failing("users/getRegisterCode", () -> {
			// tv_countdown asks for the code again; that failure must also take its dialog down.
			step2.findViewById(R.id.tv_countdown).performClick();
			Host.settle();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The code from the earlier successful request still lets step 2 finish.
		String code = Host.server().state.smsCodes.get(phone);
		((EditText) step2.findViewById(R.id.et_register_password_code)).setText(code);
		((EditText) step2.findViewById(R.id.et_register_password)).setText("pw303");
		((EditText) step2.findViewById(R.id.et_register_repassword)).setText("pw303");
		step2.findViewById(R.id.btn_register_password_finish).performClick();
		RegisterPerfectInfoActivity step3 = Host.next(step2);
		((EditText) step3.findViewById(R.id.et_register_info_name)).setText("小豆");
		((EditText) step3.findViewById(R.id.et_register_info_date)).setText("2024-01-01");
		HomeCatalogueTest.failing("users/register", () -> {
			step3.findViewById(R.id.tv_head_title_finish).performClick();
			Host.settle();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No user exists for the phone, so the failed register call created nothing.
		assertNull(Host.server().state.byPhone(phone));
	}
}
