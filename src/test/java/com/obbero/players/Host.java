/*
 * A shared test harness around one StubServer per JVM and Robolectric's application. server()
 * starts the server once and publishes its root URL as the players.rootUrl system property. For
 * each new Application it also clears the stored user and hooks a request-finished listener that
 * counts replies. settle() runs the started PoCService intents itself and idles the main looper
 * until every reply is counted. signIn and next build on these to set up users and to follow
 * screen changes.
 */
package com.obbero.players;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCService;
import com.obbero.players.model.UserInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

import stub.server.State;
import stub.server.StubServer;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the server stand-in, running the
 * PoCService intents that the app starts, and opening the screen that a screen starts next.
 */
public final class Host {

	/**
	 * Kept across tests. Only the app-side state is reset when a new Application appears.
	 */
	private static StubServer server;
	private static Application app;
	private static PoCService service;
	/**
	 * Requests handed to the service minus replies received. settle waits for it to reach 0.
	 */
	private static int pending;

	private Host() {
	}

	/** The one server of this JVM (started on first use); a new test's app starts with no stored user. */
	public static synchronized StubServer server() {
		// The server is started once. Later calls only check for a new Application.
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("players.rootUrl", server.rootUrl());
		}
		Application current = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a fresh Application, so this block runs once per test. The
		// old service and count belonged to the previous app and are dropped.
		if (app != current) {
			app = current;
			service = null;
			pending = 0;
			UserInfoBean.userLogout(app);
			PoCRequestManager.from(app).addOnRequestFinishedListener(new PoCRequestManager.OnRequestFinishedListener() {
				@Override
				public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
					// Each delivered result lowers the count that settle raises.
					pending--;
				}
			});
		}
		return server;
	}

	/** Runs every request the app started and idles the main looper until every result was delivered. */
	public static void settle() {
		server();
		ShadowApplication shadow = shadowOf(app);
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			Intent intent;
			// Robolectric only records startService calls, so each PoCService intent is run here
			// through onStartCommand on one service per app. Other intents are taken off the queue
			// and dropped.
			while ((intent = shadow.getNextStartedService()) != null) {
				if (intent.getComponent() != null
						&& PoCService.class.getName().equals(intent.getComponent().getClassName())) {
					if (service == null) {
						service = Robolectric.buildService(PoCService.class).create().get();
					}
					pending++;
					// The count doubles as the startId.
					service.onStartCommand(intent, 0, pending);
				}
			}
			// Delivers results posted to the main thread, which is where the listener lowers the
			// count.
			shadowOf(Looper.getMainLooper()).idle();
			// Done only when every reply has arrived and no new intent was started while idling.
			if (pending <= 0 && shadow.peekNextStartedService() == null) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// Fails after 20 seconds instead of hanging on a request that never finishes.
				throw new AssertionError(pending + " request(s) got no answer");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** A new account on the server (login and pay password "123456"), stored in the app as the logged-in user. */
	public static State.User signIn(String phone) {
		// The login password 123456 is set when the account is created. The pay password is set on
		// the server record directly.
		State.User u = server().state.addUser(phone, "123456");
		u.payPwd = "123456";
		// Mirrors the server record into the app's stored login. The deposit flag is "1" only when
		// deposit is positive.
		UserInfoBean.saveUserinfo(app, u.id, u.phone, u.nickname, u.inviteCode, u.birthday, u.gender, u.token, u.logo,
				"", u.deposit > 0 ? "1" : "0");
		UserInfoBean.getUserInfo(app);
		return u;
	}

	/** Builds and sets up the screen that this one started next, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Consumes the recorded intent, so a second call returns the screen started after it, or
		// null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			// The class comes from the intent's component name. The cast to T is unchecked, so a
			// wrong type fails at the caller's assignment.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
