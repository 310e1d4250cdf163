/*
 * Checks the splash screen (WelcomeActivity). It first shows the month cached in "start_sp", then
 * shows the server's answer and stores the values that come with it. After five seconds it opens
 * home or login, depending on whether a user is stored. The main looper is moved on with idleFor
 * to pass the delay.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.login.LoginActivity;
import com.obbero.players.view.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/** A signed-in user's baby is 5 months old: the greeting replaces the cached month, then home opens. */
	@Test
	public void greetsWithTheServersMonthThenOpensHome() {
		State.User u = Host.signIn("13900000101");
		// A birthday five months and three days ago is expected to read as the sixth month, so the
		// month in the greeting counts from one.
		u.birthday = LocalDate.now().minusMonths(5).minusDays(3).format(DateTimeFormatter.ISO_LOCAL_DATE);
		RuntimeEnvironment.getApplication().getSharedPreferences("start_sp", Context.MODE_PRIVATE).edit()
				.putString("moon_nums", "3").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView greeting = (TextView) welcome.findViewById(R.id.tv_welcome_context);
		// Before any reply arrives, the greeting shows the cached month.
		assertTrue(greeting.getText().toString(), greeting.getText().toString().contains("第3个月"));

		Host.settle();
		assertEquals(View.VISIBLE, greeting.getVisibility());
		assertTrue(greeting.getText().toString(), greeting.getText().toString().contains("第6个月"));
		assertEquals("4", welcome.getSharedPreferences("start_sp", Context.MODE_PRIVATE).getString("moon_class_id", null));

		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no stored user the server answers "-1": the greeting stays hidden and login opens. */
	@Test
	public void hidesTheGreetingWithoutAUserAndOpensLogin() {
		// Starts the server without signing in, so no user is stored.
		Host.server();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Host.settle();
		assertEquals(View.GONE, welcome.findViewById(R.id.tv_welcome_context).getVisibility());
		// The server's "-1" replaces moon_nums in the preferences.
		assertEquals("-1", welcome.getSharedPreferences("start_sp", Context.MODE_PRIVATE).getString("moon_nums", null));

		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back within the five seconds closes the splash: neither login nor home opens after it. */
	@Test
	public void leavingBeforeTheFiveSecondsOpensNothing() {
		Host.server();
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Host.settle();
		splash.get().onBackPressed();
		// Back is pressed and the activity destroyed within the delay; the five seconds then pass
		// and nothing may start.
		splash.pause().stop().destroy();

		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
