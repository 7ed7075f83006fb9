/*
 * Checks MainActivity's bottom bar, banners and logout under Robolectric. Each test logs in and
 * builds a fresh MainActivity, then reaches tab activities by tag through its local activity
 * manager. Tab switches are checked through the current tab tag and the resource ids behind the
 * bottom icons. Banners are checked once their indicator has one dot per ad, and logout is checked
 * both at once and on the next start.
 */
package com.britevel.dadangjia;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britevel.dadangjia.activity.LoginActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.WebViewActivity;
import com.britevel.dadangjia.activity.WelcomeActivity;
import com.britevel.dadangjia.viewcomponent.MySelfGallery;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends AppTestCase {

	private MainActivity main;

	@Before
	public void openMain() {
		loggedInAs(DEMO_USER);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Activity tab(String tag) {
		return main.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Returns the resource id the icon's drawable was created from, so tests can compare it with
	 * R.drawable ids.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bottomIconsSwitchTabsAndSwapIcons() {
		// Only the selected tab shows its pressed icon. The tab that was left goes back to its
		// plain icon.
		assertEquals(MainActivity.HOME, main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.preperent).performClick();
		assertEquals("优惠", main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.xt_main_preperent_pressed, icon(R.id.preperent));
		assertEquals(R.drawable.xt_main_home, icon(R.id.home));
		main.findViewById(R.id.my).performClick();
		assertEquals(MainActivity.MY, main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.xt_main_my_pressed, icon(R.id.my));
		main.findViewById(R.id.more).performClick();
		assertEquals("更多", main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.xt_main_more_pressed, icon(R.id.more));
		assertEquals(R.drawable.xt_main_my, icon(R.id.my));
		main.findViewById(R.id.home).performClick();
		assertEquals(MainActivity.HOME, main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.xt_main_home_pressed, icon(R.id.home));
	}

	/**
	 * Two indicator dots mean both ads have arrived, so the gallery can be tapped.
	 */
	private MySelfGallery bannerOf(final Activity tab) throws Exception {
		final LinearLayout dots = (LinearLayout) tab.findViewById(R.id.ll_focus_indicator_container);
		waitUntil(() -> dots.getChildCount() == 2);
		return (MySelfGallery) tab.findViewById(R.id.banner_gallery);
	}

	@Test
	public void homeBannerShowsAdsAndOpensLinks() throws Exception {
		MySelfGallery banner = bannerOf(tab(MainActivity.HOME));
		// Tapping an ad starts WebViewActivity with that ad's link in the url extra.
		banner.performItemClick(null, 0, 0);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/promo", web.getStringExtra("url"));
	}

	@Test
	public void promotionsBannerShowsItsOwnAds() throws Exception {
		// The 优惠 tab loads its own two ads, whose link differs from the home tab's.
		tapBeforeAnswers(main.findViewById(R.id.preperent));
		MySelfGallery banner = bannerOf(tab("优惠"));
		banner.performItemClick(null, 0, 0);
		assertEquals("http://www.example.com/deals",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void logoutOpensLoginNowAndOnNextStart() {
		main.findViewById(R.id.more).performClick();
		Activity more = tab("更多");
		// Logout starts LoginActivity and finishes the 更多 tab's activity.
		more.findViewById(R.id.btn_logout).performClick();
		started(LoginActivity.class);
		assertTrue(more.isFinishing());
		// Starting WelcomeActivity and running 3 seconds of the main looper lets its delayed step
		// run. Landing on LoginActivity again shows that the logout was kept across starts.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		started(LoginActivity.class);
	}
}
