package com.britevel.dadangjia;

import android.os.Looper;

import com.britevel.dadangjia.activity.LoginActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	private void launch() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void firstRunOpensLogin() {
		launch();
		started(LoginActivity.class);
	}

	@Test
	public void loggedInUserGoesToMain() {
		loggedInAs(DEMO_USER);
		launch();
		started(MainActivity.class);
	}
}
