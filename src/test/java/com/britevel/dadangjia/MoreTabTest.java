/*
 * Tests the 更多 tab: the about screen's contacts, the version check and the update download. Each
 * test logs in and opens the tab fresh. about() and offer() are shared steps that wait for server
 * data before a test acts. Started intents are read from Robolectric's record, and
 * checkActivities(true) is turned on where an intent with no target activity must make
 * startActivity throw.
 */
package com.britevel.dadangjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.britevel.dadangjia.activity.AboutActivity;
import com.britevel.dadangjia.activity.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTabTest extends AppTestCase {

	private Activity more;

	@Before
	public void openMoreTab() {
		loggedInAs(DEMO_USER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.more).performClick();
		more = main.getLocalActivityManager().getActivity("更多");
	}

	/**
	 * The phone number comes from the server, so it is waited for. The mail address must already
	 * be in place by then.
	 */
	private AboutActivity about() throws Exception {
		more.findViewById(R.id.more_about).performClick();
		final AboutActivity about = started(AboutActivity.class);
		waitUntil(() -> "0571-88000000".equals(text(about, R.id.about_tel)));
		assertEquals("service@example.com", text(about, R.id.about_e_mail));
		return about;
	}

	@Test
	public void aboutShowsContactsThatDialAndMail() throws Exception {
		AboutActivity about = about();
		about.findViewById(R.id.about_tel).performClick();
		// Tapping the number opens the dialer with a tel: URI rather than placing a call.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88000000", dial.getDataString());

		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@example.com"));
		// A mail app is registered for the SENDTO mailto intent, so the intent still resolves once
		// checkActivities(true) makes unresolvable starts throw.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.about_e_mail).performClick();
		assertEquals(mail.getData(), shadowOf(about).getNextStartedActivity().getData());
	}

	@Test
	public void mailWithoutClientSaysSo() throws Exception {
		AboutActivity about = about();
		// With no app for mailto, startActivity throws under checkActivities(true), and the screen
		// turns that into its no-mail-client toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.about_e_mail).performClick();
		assertEquals("该手机暂无邮件客户端，无法发送邮件。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		// Setting the installed versionCode to 2 makes the server's version not newer, so only the
		// toast appears and no dialog is shown.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		more.findViewById(R.id.more_version).performClick();
		waitForToast("当前已是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Uses the default installed version, which is older, and returns the dialog that offers 1.1.
	 */
	private AlertDialog offer() throws Exception {
		more.findViewById(R.id.more_version).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 1.1，是否下载更新？", shadowOf(offer).getMessage().toString());
		return offer;
	}

	@Test
	public void newerVersionDownloadsAndOpensInstaller() throws Exception {
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main flow, so the install intent is waited for.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer points at the downloaded file, whose content must begin with the text the
		// server serves for 1.1.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
		assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("dadangjia 1.1"));
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// Storage that can't take the file: a folder stands where the download goes.
		new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dadangjia.apk").mkdirs();
		// Writing the apk fails because the path is a folder. The failure toast shows and one
		// notification is left posted.
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
	}
}
