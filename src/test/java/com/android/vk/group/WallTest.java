/*
 * Loads the group wall and checks which posts pass the filter, how rows render with the settings
 * on, paging until the end of the wall, and pull to refresh. It also checks mosaic sizing and the
 * dialogs for connection errors, refused API calls and unknown groups. Rows are compared as the
 * strings AppRun.rows builds, with " | " between their parts.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vk.group.activities.MainSlideActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The group wall. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

	/**
	 * The wall expected without auth and with dates off, newest first; photo rows list one
	 * bracketed entry per mosaic row.
	 */
	private static final List<String> FILTERED_WALL = Arrays.asList(
			"One more photo | [1 photos]",
			"Songs of the week",
			"Our new article",
			"Photos from the weekend | [1 photos] | [2 photos]",
			"Welcome to the community wall");

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void firstPageShowsThePostsThatPassTheFilter() throws Exception {
		// without VK auth: reposts, albums, video with text, audio alone and link text are left out
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0");
		// The wall is read once the main screen is up.
		run.main();

		ListView wall = AppRun.wall();
		assertEquals(FILTERED_WALL, AppRun.rows(wall));
		// the splash holder hides a second after the first page, and paging of the pager starts
		run.runUntil(() -> AppRun.page().findViewById(R.id.rl_spleshLoading_holder).getVisibility() == View.GONE);
	}

	@Test
	public void settingsLetRepostsLinkTextAndAudioShowWithDatesAndCounters() throws Exception {
		// UTC makes the formatted post times independent of the machine's time zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		run = new AppRun("groupId=1", "useVKAuth=1", "showRepost=1", "playMusic=1", "showPostDate=1");
		run.login("token-anna", 10);
		run.main();

		// With auth, reposts, link text and audio on, each row starts with its date, and each
		// audio line gives artist, title and length. Every row ends with two counters.
		assertEquals(Arrays.asList(
				"16 Dec 2025 at 15:46 | One more photo | [1 photos] | 0 | 0",
				"13 Dec 2025 at 04:26 | Songs of the week | The Testers | Morning Song | 3:05 | The Testers | Evening Song | 1:02:05 | 0 | 0",
				"12 Dec 2025 at 00:40 | Join us at vk.com/testclub | 0 | 0",
				"10 Dec 2025 at 20:53 | A shared post | 0 | 0",
				"09 Dec 2025 at 17:06 | Our new article | 0 | 0",
				"08 Dec 2025 at 13:20 | Solo | Only Sound | 1:01 | 0 | 0",
				"07 Dec 2025 at 09:33 | Photos from the weekend | [1 photos] | [2 photos] | 3 | 1",
				"06 Dec 2025 at 05:46 | Welcome to the community wall | 1 | 3"), AppRun.rows(AppRun.wall()));
	}

	@Test
	public void pagingLoadsPageAfterPageAndStopsAtTheEndOfTheWall() throws Exception {
		// pages of 3: the filter leaves 1, 2, 4 and 5 posts after each page
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0", "postsLimit=3");
		run.main();
		// The first page of three posts leaves only one row after filtering.
		assertEquals(FILTERED_WALL.subList(0, 1), AppRun.rows(AppRun.wall()));

		// Each scroll to the end loads one more page; the wait ends when the row count reaches the
		// next value from the comment above.
		for (int size : new int[] {2, 4, 5}) {
			scrollToEnd();
			run.runUntil(() -> AppRun.rows(AppRun.wall()).size() == size);
		}
		assertEquals(FILTERED_WALL, AppRun.rows(AppRun.wall()));

		scrollToEnd();
		// Once the last page is in, a further scroll to the end starts no service.
		assertEquals(null, shadowOf(run.app).getNextStartedService());
	}

	private void scrollToEnd() {
		PullToRefreshListView pull = AppRun.wallPull();
		ListView wall = AppRun.wall();
		// Reporting every item as visible and then going idle makes the list look scrolled to its
		// last item, which is what triggers the next page.
		pull.onScroll(wall, 0, wall.getCount(), wall.getCount());
		pull.onScrollStateChanged(wall, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void pullToRefreshReplacesTheList() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0");
		run.main();
		// The new post exists only on the server until the list is refreshed.
		run.server.data().getJSONArray("posts").put(new JSONObject()
				.put("owner_id", -1).put("id", 11).put("from_id", -1).put("date", 1766000000).put("text", "Fresh news"));

		AppRun.pull(AppRun.wallPull());
		// Five filtered rows plus the new one make six; a refresh replaces the list, so nothing is
		// doubled.
		run.runUntil(() -> AppRun.rows(AppRun.wall()).size() == 6);
		assertEquals("Fresh news", AppRun.rows(AppRun.wall()).get(0));
		assertEquals(FILTERED_WALL, AppRun.rows(AppRun.wall()).subList(1, 6));
	}

	@Test
	public void photoMosaicRowsFillTheContainerWidth() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0");
		MainSlideActivity main = run.main();
		// The row widths are checked against the container width held by the application.
		int width = ((VkGroupApplication) main.getApplication()).attachContainerWidth;

		// 800x600 alone in the first row, 600x600 and 600x800 in the second
		View row = AppRun.wall().getAdapter().getView(AppRun.wall().getHeaderViewsCount() + 3, null, AppRun.wall());
		LinearLayout first = (LinearLayout) row.findViewById(R.id.firstImagesRow);
		LinearLayout second = (LinearLayout) row.findViewById(R.id.secondImagesRow);
		assertEquals(1, first.getChildCount());
		assertEquals(2, second.getChildCount());
		int height1 = first.getChildAt(0).getLayoutParams().height;
		int height2 = second.getChildAt(0).getLayoutParams().height;
		// The lone 800x600 photo fills the width at height h1, so width ≈ 800·h1/600, within 2 px
		// of rounding. For example, a width of 480 gives h1 = 360.
		assertEquals(width, 800 * height1 / 600, 2);
		// at the row's height the two photos side by side are as wide as the container
		assertEquals(width, 600 * height2 / 600 + 600 * height2 / 800, 3);
		assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) second.getChildAt(1)).getScaleType());
	}

	@Test
	public void connectionErrorShowsTheDialogAndRetryLoadsAgain() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0");
		// The server is stopped before launch, so the first wall request fails.
		run.server.stop();
		run.next(run.launch(), MainSlideActivity.class);
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(dialog).getTitle().toString());

		// The server is restarted before Retry, so the retried load succeeds and the normal wall
		// appears.
		run.server.restart();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.runUntil(() -> AppRun.wall().getCount() > 2);
		assertEquals(FILTERED_WALL, AppRun.rows(AppRun.wall()));
	}

	@Test
	public void aWallRefusedByTheApiShowsTheBadDataDialog() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=1");
		// This token makes the API refuse the wall request, even though the connection itself
		// works.
		run.login("token-expired", 10);
		run.next(run.launch(), MainSlideActivity.class);
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The data could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingWithinTheSecondAfterTheFirstPageEndsTheSplashHide() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0");
		run.main();
		// The activity is destroyed within the second before the splash holder hides.
		run.controller.pause().stop().destroy();
		// Advancing the main looper two seconds runs the pending splash hide after the destroy;
		// the test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void anUnknownGroupShowsTheBadDataDialog() throws Exception {
		run = new AppRun("groupId=999", "useVKAuth=0");
		run.next(run.launch(), MainSlideActivity.class);
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The data could not be read.", shadowOf(dialog).getMessage().toString());
		// No posts beyond the fixed rows are loaded, and the dialog stays on screen.
		assertFalse(AppRun.wall().getCount() > 2);
		assertTrue(dialog.isShowing());
	}
}
