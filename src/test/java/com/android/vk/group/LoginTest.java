/*
 * Runs the VK login in LoginActivity without a real page load. login finds the WebView, checks
 * that it was sent to the VK authorize page, then calls its WebViewClient with a redirect address
 * built by the test, as though the page had redirected there. The first test hands the login
 * result back to StartActivity, reads the stored Account, and restarts the app to see the stored
 * token go straight to the wall. The second test checks that an error redirect ends with
 * RESULT_CANCELED and no data.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.vk.group.activities.LoginActivity;
import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.StartActivity;
import com.android.vk.group.models.Account;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** VK login from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	/** Runs LoginActivity for the intent, playing the browser's part with the page it is sent to. */
	private static Activity login(Intent intent, String redirect) {
		// setup runs create, start and resume, so the WebView has already loaded its first
		// address.
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		WebView web = AppRun.find(login.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
		// True means the activity took the redirect itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void theAuthorizeButtonLogsInAndTheNextStartUsesTheStoredToken() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=1");
		StartActivity start = run.launch();
		View authorize = start.findViewById(R.id.authorize);
		// The button only shows once the start screen has decided that a login is needed.
		run.runUntil(() -> authorize.getVisibility() == View.VISIBLE);

		authorize.performClick();
		// startActivityForResult is recorded in both queues, so both reads see the login intent.
		ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The redirect's fragment carries the token, a lifetime of 86400 seconds, and user id 10.
		Activity login = login(asked.intent, LoginActivity.REDIRECT_URL + "#access_token=token-anna&expires_in=86400&user_id=10");
		// Robolectric does not pass results between activities on its own, so the login's code and
		// intent are delivered to start here.
		shadowOf(start).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(start.isFinishing());
		// A new Account filled from what the login stored through the start activity.
		Account account = new Account(false);
		account.restore(start);
		assertEquals("token-anna", account.access_token);
		assertEquals(10, account.user_id);
		run.next(start, MainSlideActivity.class);

		// the next start goes straight to the wall
		run.restartApp();
		StartActivity again = run.launch();
		run.next(again, MainSlideActivity.class);
		// With a stored token, the authorize button stays INVISIBLE.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.authorize).getVisibility());
	}

	@Test
	public void aRedirectWithAnErrorReturnsNoToken() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=1");
		Activity login = login(new Intent(run.app, LoginActivity.class),
				LoginActivity.REDIRECT_URL + "#error=access_denied&error_description=User%20denied");
		// An error in the redirect yields a cancel with no intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertNull(shadowOf(login).getResultIntent());
	}
}
