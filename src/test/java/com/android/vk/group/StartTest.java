/*
 * Covers StartActivity: the splash with its progress bar, moving on to the main screen, and
 * downloading remote settings from settingsURL. It also covers the retry and cancel dialog shown
 * when that download fails, and how local settings lines are parsed. The settingsURL values
 * contain {base}, which the tests expect AppRun to replace with the server's address.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.StartActivity;
import com.android.vk.group.models.Account;
import com.android.vk.group.tools.Settings;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, splash and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void withoutVkAuthTheSplashLeadsToTheMainScreen() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0");
		StartActivity start = run.launch();
		// The progress bar shows while the start screen waits to move on.
		assertEquals(View.VISIBLE, start.findViewById(R.id.progressBar1).getVisibility());

		run.next(start, MainSlideActivity.class);
		// The start screen finishes once the main screen is started, so back does not return to
		// the splash.
		assertTrue(start.isFinishing());
		Account account = new Account(false);
		account.restore(start);
		// Without VK auth no access token is stored.
		assertNull(account.access_token);
	}

	@Test
	public void aFailedSettingsDownloadOffersRetryAndCancel() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=1", "settingsURL={base}/settings?name=remote");
		// Stopping the server before launch makes the settings download fail.
		run.server.stop();
		StartActivity start = run.launch();
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(dialog).getTitle().toString());

		// The request count is taken before the retry; the retry must add exactly one request.
		int requests = run.requests;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry fails again and shows a fresh dialog, so waiting for a different dialog means
		// the retry has run.
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals(requests + 1, run.requests);

		// Cancel on the new dialog must finish the start screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run.runUntil(start::isFinishing);
	}

	@Test
	public void aSettingsServerErrorFailsLikeALostConnection() throws Exception {
		// The server has no settings named "missing", and that server error must be reported with
		// the same title as a lost connection.
		run = new AppRun("groupId=1", "useVKAuth=1", "settingsURL={base}/settings?name=missing");
		run.launch();
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void settingsThatArriveWhileTheSplashIsPausedStillLeadOn() throws Exception {
		// Group 999 is unknown locally, so only the remote settings can name the group.
		run = new AppRun("groupId=999", "useVKAuth=0", "settingsURL={base}/settings?name=remote");
		StartActivity start = run.launch();
		// The download's answer arrives while the start screen is paused, and it must still lead
		// on to the main screen.
		run.finishRequestsWhilePaused(start);
		run.next(start, MainSlideActivity.class);
		// The group domain comes from the downloaded settings.
		assertEquals("testclub", Settings.getGroupDomain(start));
	}

	@Test
	public void settingsReadWholeKeysAndKeepPercentSignsInAddresses() throws Exception {
		// "mat" is not read from the "matID" line before it: the install is tracked
		run = new AppRun("groupId=1", "useVKAuth=0", "matID=42", "mat=1", "informationURL=http://127.0.0.1/about%2Fus?a=1");
		run.next(run.launch(), MainSlideActivity.class);
		// The MAT_INSTALL flag in MAT_TRACK is set only when mat=1 was read as its own key.
		assertTrue(run.app.getSharedPreferences("MAT_TRACK", 0).getBoolean("MAT_INSTALL", false));
		// The encoded %2F survives parsing, and the app appends its own query parameters after the
		// existing "a=1".
		assertTrue(Settings.getInformationURL(run.app).startsWith("http://127.0.0.1/about%2Fus?a=1&public=1&uid="));
	}

	@Test
	public void remoteSettingsAreDownloadedAndTakeOver() throws Exception {
		// Locally an unknown group: only the remote file names the stand-in's community.
		run = new AppRun("groupId=999", "useVKAuth=0", "settingsURL={base}/settings?name=remote");
		StartActivity start = run.launch();

		MainSlideActivity main = run.next(start, MainSlideActivity.class);
		assertEquals("testclub", Settings.getGroupDomain(main));
		run.runUntil(() -> AppRun.wall().getCount() > 2);
		assertEquals("Test Community", ((VkGroupApplication) main.getApplication()).getGroup().name);
	}
}
