package com.britevel.dadangjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.utils.SharePreferenceUtil;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/server), which the first
 * test of the run starts on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String DEMO_USER = "7c9e6679-7425-40de-944b-e07fc1f90ae7";

	@Before
	public void pointAtBackend() throws Exception {
		DConfig.BASE_URL = "http://127.0.0.1:" + backendPort(0);
	}

	/** Starts the backend once per run (on port, or a free one for 0) and returns its port. */
	public static synchronized int backendPort(int port) throws Exception {
		String running = System.getProperty("dadangjia.backend.port");
		if (running != null) {
			return Integer.parseInt(running);
		}
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		}
		final Process backend = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlatency=40",
				"stubs/server/Backend.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				System.setProperty("dadangjia.backend.port", String.valueOf(port));
				return port;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("backend did not start, see target/backend.log");
	}

	/** Lets the main looper run until the condition holds, as answers arrive from the backend. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 10000; i++) {
			// The clock runs faster than real time and the backend answers after a delay, so
			// frames come before answers, as on a device, where the network is slower than a frame.
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting");
	}

	public static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that the app started last, launched as the system would. */
	public static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void loggedInAs(String userId) {
		SharePreferenceUtil user = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "user_info");
		user.setUserId(userId);
		user.setIsFristLogin(false);
	}
}
