/*
 * Drives the main slide screen under Robolectric and checks three things: a push extra's title
 * shows as a toast, both at creation and on a new intent; back presses finish the activity at once
 * or only on the second press, depending on the interstitial settings; and the analytics calls
 * appear in the log under their library tags. Each test builds an AppRun from "key=value" settings
 * lines and keeps it in the run field. The helpers mainAfterSplash and secondBackLeaves share that
 * field, and tearDown stops it.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.StartActivity;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Push messages, interstitials and analytics, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Every test must assign this before anything else, because tearDown calls stop on it and a
	 * null here would fail the test in tearDown.
	 */
	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * Collects only the message texts logged under one tag, in logging order, so that the
	 * assertions can compare plain strings; a tag nobody logged under gives an empty list.
	 */
	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void aPushedMessageShowsItsTitle() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "pushwoosh=1");
		run.main();
		// The extra is a JSON object whose title field is expected to become the toast text.
		Intent push = new Intent(run.app, MainSlideActivity.class).putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"New post on the wall\"}");
		// setup() takes the activity through create, start and resume, so the push is handled
		// while the activity is being created.
		ActivityController<MainSlideActivity> opened = Robolectric.buildActivity(MainSlideActivity.class, push).setup();
		assertEquals("New post on the wall", ShadowToast.getTextOfLatestToast());

		// Copying the intent keeps its component and replaces only the extra, so this checks the
		// path of an activity that is already open.
		opened.newIntent(new Intent(push).putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"Another one\"}"));
		assertEquals("Another one", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the app and waits for the splash to go, when the start interstitial is asked for. */
	private MainSlideActivity mainAfterSplash(String... settings) throws Exception {
		run = new AppRun(settings);
		MainSlideActivity main = run.main();
		// Waiting until the splash holder is GONE ensures the start interstitial, when set, has
		// been asked for before any back press.
		run.runUntil(() -> AppRun.page().findViewById(R.id.rl_spleshLoading_holder).getVisibility() == View.GONE);
		return main;
	}

	/** With the interstitial's setting on, the first back only asks for it (it fails to load). */
	private void secondBackLeaves(String interstitial) throws Exception {
		MainSlideActivity main = mainAfterSplash("groupId=1", "useVKAuth=0", interstitial);
		// The first press must leave the activity open with either interstitial setting; only the
		// second press finishes it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void withTheStartInterstitialTheSecondBackLeaves() throws Exception {
		secondBackLeaves("chartboostVhod=1");
	}

	@Test
	public void withTheExitInterstitialTheFirstBackAsksForItAndTheSecondLeaves() throws Exception {
		secondBackLeaves("chartboostVyhod=1");
	}

	@Test
	public void withoutInterstitialsBackLeavesAtOnce() throws Exception {
		MainSlideActivity main = mainAfterSplash("groupId=1", "useVKAuth=0");
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void analyticsGetStartsAndStopsAndTheInstallIsTrackedOnce() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "googleAnalytics=1", "flurry=1", "mat=1");
		StartActivity start = run.launch();
		// The lambda can only capture effectively final locals, so a one-slot array holds the
		// intent it finds.
		Intent[] next = new Intent[1];
		run.runUntil(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		ActivityController<MainSlideActivity> main = Robolectric.buildActivity(MainSlideActivity.class, next[0]).setup();
		// Waits until the wall adapter reports more than two items, so content has loaded and the
		// fragment start events are logged before the activity is stopped.
		run.runUntil(() -> AppRun.wall().getCount() > 2);
		// Pausing and stopping fires the stop-side calls asserted below: activityStop,
		// onEndSession and the fragment stop event.
		main.pause().stop();

		List<String> tracker = log("EasyTracker");
		assertTrue(tracker.toString(), tracker.contains("activityStart MainSlideActivity"));
		assertTrue(tracker.toString(), tracker.contains("activityStop MainSlideActivity"));
		assertTrue(tracker.toString(), tracker.contains("event MainContentFragment fragment start"));
		assertTrue(tracker.toString(), tracker.contains("event FavoritesFragment fragment stop"));
		assertTrue(log("FlurryAgent").contains("onStartSession MainSlideActivity"));
		assertTrue(log("FlurryAgent").contains("onEndSession MainSlideActivity"));
		// Exactly one entry is expected: the first launch tracks an install and nothing more.
		assertEquals("[trackInstall]", log("MobileAppTracker").toString());

		// After the restart, the second launch must log trackUpdate rather than a second
		// trackInstall, so the record of the first install has to outlive the restart.
		run.restartApp();
		run.next(run.launch(), MainSlideActivity.class);
		assertEquals("[trackInstall, trackUpdate]", log("MobileAppTracker").toString());
	}
}
