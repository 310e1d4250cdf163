/*
 * Tests PoCRequestManager's request path on its own, without the stub server: each manager call
 * starts the worker service with its arguments as named extras, and a failed request reaches its
 * listeners as code -1 with an error type in the payload. Requests go to a local port taken once
 * per class; nothing listens there unless a test starts an HttpServer on it, so a closed port
 * stands for a server that is down. The root URL is set through a system property in the static
 * block, before UrlConfig is loaded in this class's sandbox, and the old value is put back after
 * all tests.
 */
package com.obbero.players.datadroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obbero.players.Host;
import com.obbero.players.config.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The request path's own rules: arguments reach the worker's extras by meaning, and a failure reaches each
 * listener once, on the main thread, as -1 with its error type. Requests here go to this test's own port, closed unless a test serves on it.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox (class loader) of its own: UrlConfig.ROOT_URL is read once per class loader and must stay on PORT here.
@Config(instrumentedPackages = "com.kefu")
public class RequestPathTest {

	/**
	 * The payload key under which a failure reports its error type: 1 for connection, 2 for data,
	 * as the tests below show.
	 */
	private static final String ERROR = "com.foxykeep.datadroid.extras.error";
	/**
	 * Read before the static block overwrites it, so restoreRootUrl can put back exactly what was
	 * there, including its absence.
	 */
	private static final String SAVED_ROOT = System.getProperty("players.rootUrl");
	/**
	 * Set before the static block runs, because static initializers run in textual order and the
	 * block needs PORT.
	 */
	private static final int PORT = freePort();

	static {
		System.setProperty("players.rootUrl", "http://127.0.0.1:" + PORT + "/index.php");
		// If UrlConfig was loaded earlier in this class loader, its root URL points elsewhere and
		// every test would hit the wrong server, so the class refuses to start.
		if (!UrlConfig.ROOT_URL.contains(":" + PORT + "/")) {
			throw new IllegalStateException("UrlConfig was read before this test: " + UrlConfig.ROOT_URL);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written by the listener in failedRequest; calls counts deliveries, to prove a doubly-added
	 * listener hears one.
	 */
	private int calls;
	private int lastId;
	private int lastCode;
	private Bundle lastPayload;
	private boolean onMainThread;

	@AfterClass
	public static void restoreRootUrl() {
		if (SAVED_ROOT == null) {
			System.clearProperty("players.rootUrl");
		} else {
			System.setProperty("players.rootUrl", SAVED_ROOT);
		}
	}

	@Test
	public void argumentsReachTheWorkerExtrasByMeaning() {
		PoCRequestManager manager = PoCRequestManager.from(app);
		// Arguments are positional strings; the test checks each one lands under its own extra
		// key, not merely in some extra.
		manager.getPwd("13800000001", "newpass", "4321");
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PoCService.WORKER_TYPE_GETPWD, intent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1));
		assertEquals("newpass", intent.getStringExtra("pwd"));
		assertEquals("4321", intent.getStringExtra("code"));

		manager.resetPayPwd("7", "tk", "old", "new");
		intent = shadowOf(app).getNextStartedService();
		assertEquals("old", intent.getStringExtra("old_pwd"));
		assertEquals("new", intent.getStringExtra("new_pwd"));

		manager.comment("7", "tk", "post1", "user2", "hello");
		intent = shadowOf(app).getNextStartedService();
		assertEquals("post1", intent.getStringExtra("posting_id"));
		assertEquals("user2", intent.getStringExtra("to_id"));

		// Of the thirteen positional strings, the 8th ("2") must land in nums and the 12th ("75")
		// in toy_price; "150.0" is passed twice, 5th and 11th.
		manager.rent("7", "tk", "a1", "p1", "150.0", "2024-01-01", "2024-01-31", "2", "0", "1", "150.0", "75", "0");
		intent = shadowOf(app).getNextStartedService();
		assertEquals("2", intent.getStringExtra("nums"));
		assertEquals("150.0", intent.getStringExtra("pay_price"));
		assertEquals("75", intent.getStringExtra("toy_price"));
	}

	@Test
	public void serverDownIsAConnectionFailure() {
		// Nothing listens on PORT, so the connection is refused and the error type is 1.
		assertEquals(1, failedRequest().getInt(ERROR));
	}

	@Test
	public void non2xxIsAConnectionFailureWithItsStatus() throws IOException {
		HttpServer http = serve(500, "server error");
		try {
			Bundle payload = failedRequest();
			assertEquals(1, payload.getInt(ERROR));
			// A 500 is treated as a connection failure too, but its status is passed along under
			// "errorStatus".
			assertEquals(500, payload.getInt("errorStatus"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void replyTheFactoryCantParseIsADataFailure() throws IOException {
		HttpServer http = serve(200, "<html>maintenance</html>");
		try {
			// A 200 whose body can't be parsed is the other kind of failure, error type 2.
			assertEquals(2, failedRequest().getInt(ERROR));
		} finally {
			http.stop(0);
		}
	}

	/** index() with a listener added twice (as a screen re-adds it on every resume): it must hear the reply once, on the main thread. */
	private Bundle failedRequest() {
		PoCRequestManager manager = PoCRequestManager.from(app);
		// Records each call and which thread it ran on; the reply comes off a worker, so
		// onMainThread proves it was handed to the main looper.
		PoCRequestManager.OnRequestFinishedListener listener = (requestId, resultCode, payload) -> {
			calls++;
			lastId = requestId;
			lastCode = resultCode;
			lastPayload = payload;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		};
		manager.addOnRequestFinishedListener(listener);
		// Added a second time on purpose; calls must still end at 1.
		manager.addOnRequestFinishedListener(listener);
		int id = manager.index("7", "tk");
		// Lets the worker service and the main looper run until the reply has been delivered.
		Host.settle();
		// Removed before the assertions so a failing check doesn't leave it attached to the
		// manager.
		manager.removeOnRequestFinishedListener(listener);
		assertTrue(id > 0);
		assertEquals(1, calls);
		assertEquals(id, lastId);
		assertEquals(-1, lastCode);
		assertTrue(onMainThread);
		return lastPayload;
	}

	private static HttpServer serve(int status, String body) throws IOException {
		// Bound to the same address and port as the root URL; a backlog of 0 leaves the queue
		// length to the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", x -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is sent up front so the client reads exactly this body; status and body
			// are the only things tests vary.
			x.sendResponseHeaders(status, bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		http.start();
		return http;
	}

	private static int freePort() {
		// Port 0 asks the system for any free port; the socket is closed on leaving the try, so
		// the port is free again for serve to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
