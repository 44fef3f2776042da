/*
 * Shares wall posts and checks what each target receives. A post can be shared from a row's share
 * button, from the detail screen's bottom bar, or from its retweet dialog. VK posts are appended
 * to the server's posts array, and FacebookFacade records the published message and image. Tweets
 * land in the server's tweets array, e-mail produces a chooser intent, and favorites show a toast.
 * wallWithAuth and detailWithoutAuth each create the run with the postTextSharing prefix, mount
 * external storage and start the main screen; the tests then read results from run.server.data()
 * or from static fields. Twitter tests first point twitter4j's OAuth and REST addresses at the
 * server through system properties.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vk.group.activities.LoginActivity;
import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.misc.SessionStore;
import com.android.vk.group.twitter.Twitter;
import com.legion2app.dom2.R;
import com.nostra13.socialsharing.facebook.FacebookFacade;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sharing a post to VK, Facebook, Twitter and e-mail, and to favorites. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The text expected from a share: the postTextSharing value, a blank line, then the post's own
	 * text.
	 */
	private static final String WELCOME = "From the club\n\nWelcome to the community wall";

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	private MainSlideActivity wallWithAuth() throws Exception {
		// playMusic=1 puts the audio-only post on the wall, which the last test needs at row 4.
		run = new AppRun("groupId=1", "useVKAuth=1", "playMusic=1", "postTextSharing=From the club");
		run.login("token-anna", 10);
		// Storage is marked as mounted before the main screen starts, so every share in these
		// tests finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return run.main();
	}

	/** The share dialog of the wall row; with VK auth the rows are 0 one photo, 5 photos, 6 welcome. */
	private ListView shareRow(int row) {
		ListView wall = AppRun.wall();
		// Uses the same header offset as elsewhere; the fresh row from getView carries its own
		// share button listener.
		wall.getAdapter().getView(wall.getHeaderViewsCount() + row, null, wall).findViewById(R.id.share_button).performClick();
		// The share targets are the ListView found inside the latest dialog's decor view.
		return AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	private WallPostDetailActivity detailWithoutAuth(int row) throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "postTextSharing=From the club");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainSlideActivity main = run.main();
		ListView wall = AppRun.wall();
		wall.performItemClick(null, wall.getHeaderViewsCount() + row, 0);
		return run.next(main, WallPostDetailActivity.class);
	}

	private JSONObject lastPost() throws Exception {
		JSONArray posts = run.server.data().getJSONArray("posts");
		// Shared posts are appended to the array, so the last element is the newest post.
		return posts.getJSONObject(posts.length() - 1);
	}

	@Test
	public void vkTextPostFromARowReachesTheWall() throws Exception {
		wallWithAuth();
		ListView dialog = shareRow(6);
		// The row's dialog lists four targets, while the detail screen's dialog lists five, with
		// Favorites at index 4.
		assertEquals(4, dialog.getAdapter().getCount());
		dialog.performItemClick(null, 0, 0);
		run.runUntil(() -> "Posted to your wall".equals(ShadowToast.getTextOfLatestToast()));
		// owner_id 10 is the user logged in by wallWithAuth, so the post went to that user's own
		// wall.
		assertEquals(10, lastPost().getLong("owner_id"));
		assertEquals(WELCOME, lastPost().getString("text"));
	}

	@Test
	public void vkPhotoPostUploadsTheFirstPhoto() throws Exception {
		wallWithAuth();
		shareRow(5).performItemClick(null, 0, 0);
		// Waits for any non-empty toast rather than the success text, so a failure message reaches
		// the assertion below instead of prolonging the wait.
		run.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty());
		assertEquals("Posted to your wall", ShadowToast.getTextOfLatestToast());
		JSONObject photo = lastPost().getJSONArray("attachments").getJSONObject(0).getJSONObject("photo");
		assertEquals(10, photo.getLong("owner_id"));
		// The photo was uploaded under the same user 10, and the text carries the prefix followed
		// by the post's text.
		assertEquals("From the club\n\nPhotos from the weekend", lastPost().getString("text"));
	}

	@Test
	public void vkWithoutAuthAsksLoginFirstAndPostsAfterIt() throws Exception {
		WallPostDetailActivity detail = detailWithoutAuth(4);
		clickShareButton(detail, 0);
		// Without a token, the VK button starts LoginActivity for a result instead of posting.
		Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		WebView web = AppRun.find(loginActivity.getWindow().getDecorView(), WebView.class);
		// Passing the redirect address with a token fragment to the WebViewClient plays the
		// browser's part; LoginActivity is expected to take the token and user id 11 from it and
		// set its result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				LoginActivity.REDIRECT_URL + "#access_token=token-boris&expires_in=0&user_id=11");
		// Handing the login's result back to the detail activity resumes the share, and the post's
		// owner_id 11 shows that the new login was used.
		shadowOf(detail).receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
		run.runUntil(() -> "Posted to your wall".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, lastPost().getLong("owner_id"));
		assertEquals(WELCOME, lastPost().getString("text"));
	}

	/** The buttons of share_bottom_bar: VK, Facebook, Twitter, e-mail, Favorites. */
	private static void clickShareButton(WallPostDetailActivity detail, int index) {
		((ViewGroup) detail.findViewById(R.id.share_bottom_bar)).getChildAt(index).performClick();
	}

	@Test
	public void facebookSignsInAndPublishesTheMessageOrThePhoto() throws Exception {
		WallPostDetailActivity detail = detailWithoutAuth(4);
		clickShareButton(detail, 1);
		run.runUntil(() -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		// A text-only post is published as a message with no image.
		assertEquals(WELCOME, FacebookFacade.lastPublishedMessage);
		assertNull(FacebookFacade.lastPublishedImage);
		detail.finish();

		ListView wall = AppRun.wall();
		wall.performItemClick(null, wall.getHeaderViewsCount() + 3, 0);
		// The wall's context is the main activity, which starts the second detail screen.
		detail = run.next((Activity) wall.getContext(), WallPostDetailActivity.class);
		// Clearing the toasts keeps the wait below from matching the toast left by the first
		// share.
		ShadowToast.reset();
		clickShareButton(detail, 1);
		run.runUntil(() -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("From the club\n\nPhotos from the weekend", FacebookFacade.lastPublishedMessage);
		// An image is published with the photo post; the test checks a single byte of it.
		assertEquals('P', FacebookFacade.lastPublishedImage[1]);
	}

	@Test
	public void twitterSignsInThenPostsTheStatusWithThePhoto() throws Exception {
		WallPostDetailActivity detail = detailWithoutAuth(3);
		String base = twitterOnTheServer();
		clickShareButton(detail, 2);
		// Waits until a dialog holding a WebView is up, which happens only after the request token
		// step has run against the server.
		run.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = AppRun.find(dialog.getWindow().getDecorView(), WebView.class);
		// The authorize page must come from the configured base address, which shows the system
		// properties took effect.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "/oauth/authorize"));
		// the browser's part: Twitter sends the user back to the callback with a verifier
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Twitter.CALLBACK_URL + "?oauth_token=x&oauth_verifier=tester");

		run.runUntil(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject tweet = run.server.data().getJSONArray("tweets").getJSONObject(0);
		// The server stores the tweet under the verifier passed in the callback, so "tester" here
		// ties the tweet to that sign-in.
		assertEquals("tester", tweet.getString("user"));
		// Twitter's text has three newlines between the prefix and the post text, one more than
		// the other targets.
		assertEquals("From the club\n\n\nPhotos from the weekend", tweet.getString("text"));
		assertTrue(tweet.getInt("media") > 0);
	}

	/** Points twitter4j at the stand-in server, and returns the server's address. */
	private String twitterOnTheServer() {
		// Returns the base so callers can check loaded addresses against it.
		String base = run.server.baseUrl();
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		// System properties are process-wide, so these stay set for any later test in the same
		// JVM.
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		System.setProperty("twitter4j.uploadBaseURL", base + "/1.1/");
		return base;
	}

	@Test
	public void aTwitterSessionSavedAnewReachesItsClients() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0");
		twitterOnTheServer();
		Twitter session = new Twitter(R.drawable.tw);
		// Mode 0 is MODE_PRIVATE; this is the file the session store writes the screen name into.
		SharedPreferences saved = run.app.getSharedPreferences(SessionStore.TWITTER_KEY, 0);
		for (String user : new String[] {"anna", "boris"}) {
			// Clearing first each round ensures the stored screen name comes from the new tokens
			// and not from the previous round.
			SessionStore.clearTwitterSession(run.app);
			session.setAccessToken("at-" + user);
			session.setSecretToken("ats-" + user);
			SessionStore.saveTwitterSession(session, run.app);
			// The saved screen name must match the user part of the tokens just set, on both
			// rounds.
			assertEquals(user, saved.getString(SessionStore.TWITTER_SCREEN_NAME, null));
		}
	}

	@Test
	public void emailGetsTheTextAndThePhotoFile() throws Exception {
		WallPostDetailActivity detail = detailWithoutAuth(3);
		clickShareButton(detail, 3);
		Intent[] chooser = new Intent[1];
		// The e-mail share prepares its file before starting the chooser, so the test waits for
		// the started intent.
		run.runUntil(() -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("From the club\n\nPhotos from the weekend", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's path must name a non-empty file holding the photo.
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void detailDialogTogglesTheFavoriteAndEmptyPostsHaveNothingToShare() throws Exception {
		wallWithAuth();
		ListView wall = AppRun.wall();
		wall.performItemClick(null, wall.getHeaderViewsCount() + 6, 0);
		WallPostDetailActivity detail = run.next((Activity) wall.getContext(), WallPostDetailActivity.class);
		// post_retweet opens the five-entry dialog, and index 4 adds the post to favorites.
		detail.findViewById(R.id.post_retweet).performClick();
		ListView dialog = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(5, dialog.getAdapter().getCount());
		dialog.performItemClick(null, 4, 0);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

		// the audio-only post has neither text nor photo
		Dialog shown = ShadowDialog.getLatestDialog();
		// With auth and playMusic on, row 4 is the audio-only post.
		wall.getAdapter().getView(wall.getHeaderViewsCount() + 4, null, wall).findViewById(R.id.share_button).performClick();
		assertEquals("This post has nothing to share", ShadowToast.getTextOfLatestToast());
		// No new dialog opened: the latest dialog is still the one from before the click.
		assertEquals(shown, ShadowDialog.getLatestDialog());
	}
}
