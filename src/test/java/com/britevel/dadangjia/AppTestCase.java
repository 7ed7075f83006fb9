package com.britevel.dadangjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;

import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	/** A server on this machine that reads each request and closes its connection without an answer. */
	public static class SilentServer {
		public final AtomicInteger requests = new AtomicInteger();
	}

	/** Points the app at a new silent server, with loopj's own retries off, so each failure is one request. */
	public static SilentServer silentServer() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		final SilentServer silent = new SilentServer();
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					StringBuilder head = new StringBuilder();
					for (int c = 0; c >= 0 && head.indexOf("\r\n\r\n") < 0; head.append((char) c)) {
						c = in.read();
					}
					Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
					byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
					new java.io.DataInputStream(in).readFully(body);
					silent.requests.incrementAndGet();
				} catch (java.io.IOException closedEarly) {
					// the next connection
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
		client.setMaxRetriesAndTimeout(0, 1000);
		DConfig.BASE_URL = "http://127.0.0.1:" + server.getLocalPort();
		return silent;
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

	/**
	 * Taps a view that opens a screen asking for its banner in onCreate, and holds that request
	 * until the screen's first frames have passed, as on a device, where the network is slower
	 * than a frame. A cold first layout can take longer than the backend's answer.
	 */
	public static void tapBeforeAnswers(View view) throws Exception {
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
		ExecutorService pool = client.getThreadPool();
		CountDownLatch frames = new CountDownLatch(1);
		ExecutorService held = Executors.newSingleThreadExecutor();
		held.submit(() -> {
			frames.await();
			return null;
		});
		client.setThreadPool(held);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		client.setThreadPool(pool);
		frames.countDown();
		held.shutdown();
	}

	/** Lets the main looper run for a while, for what must not happen. */
	public static void idleAWhile() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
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

	/** What the pull-to-refresh library does when the user pulls the list up or down. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view, boolean up) {
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	/**
	 * Pulls the list while no request is answered, waits for the failure it shows after its
	 * bounded resends, and points the app back at the backend.
	 */
	@SuppressWarnings("rawtypes")
	public void pullUnanswered(PullToRefreshBase view, boolean up, String toast) throws Exception {
		SilentServer silent = silentServer();
		ShadowToast.reset();
		pull(view, up);
		waitForToast(toast);
		assertEquals(1 + HttpUtil.MAX_RESEND, silent.requests.get());
		pointAtBackend();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Asks the backend directly, to see what the app stored there. */
	public static JSONObject backend(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(DConfig.getUrl(path)).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.toString().getBytes("UTF-8"));
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Registers and logs in a new user with one address; returns the user id. */
	public static String newUser() throws Exception {
		String phone = String.format("15%09d", Math.floorMod(System.nanoTime(), 1000000000L));
		backend("/control/system/userController/register.do", "contactTel", phone, "password", "123456",
				"username", "u" + phone, "email", "u@example.com");
		String userId = backend("/control/system/userController/login.do", "contactTel", phone, "password", "123456")
				.getJSONObject("result").getString("userid");
		backend("/control/system/trainController/add.do", "userid", userId, "name", "李四", "address", "宿舍区9栋",
				"zip", "310000", "contactTel", phone, "flag", "Y");
		loggedInAs(userId);
		return userId;
	}

	public static void loggedInAs(String userId) {
		SharePreferenceUtil user = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "user_info");
		user.setUserId(userId);
		user.setIsFristLogin(false);
	}
}
