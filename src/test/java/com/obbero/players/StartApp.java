/*
 * Prints a walk through the app instead of asserting. It adds an account on StubServer and
 * launches the manifest's launcher activity. It follows that to the next screen, logs in there,
 * then launches again to show the screen reached with the stored login. Each screen's activity
 * class and visible texts are printed through show and the recursive texts walk. Host.settle runs
 * between steps so server replies land before a screen is read.
 */
package com.obbero.players;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.players.view.R;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the server stand-in, then the app through its manifest as a user starts it twice,
 * printing each screen's activity and visible texts. Not part of the test run (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + Host.server().rootUrl());
		// The birthday is set five months before today, as a LocalDate string.
		Host.server().state.addUser("13800000000", "123456").birthday = LocalDate.now().minusMonths(5).toString();
		Activity screen = launch();
		// The screen the splash opened. Its login fields are filled next.
		screen = Host.next(screen);
		show(screen);
		((EditText) screen.findViewById(R.id.et_login_username)).setText("13800000000");
		((EditText) screen.findViewById(R.id.et_login_password)).setText("123456");
		screen.findViewById(R.id.btn_login_finish).performClick();
		Host.settle();
		// The screen that login opened, settled again so its own requests finish before it is
		// printed.
		screen = Host.next(screen);
		Host.settle();
		show(screen);
		System.out.println("== second start, with the stored login");
		// The stored login survives, because server() clears it only when a new Application
		// appears.
		screen = Host.next(launch());
		Host.settle();
		show(screen);
	}

	/** Starts the launcher activity that the manifest names and waits out the splash. */
	private static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		Host.settle();
		show(splash);
		// Advances the main looper's clock by five seconds, so delayed work the splash posted runs
		// before returning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return splash;
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		texts(screen.getWindow().getDecorView());
	}

	private static void texts(View v) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
