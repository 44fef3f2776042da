/*
 * Checks the star on wall rows against the favorites page of the main pager, FavoritesManager's
 * listener list, and favorites kept across a restart. Pages are found by the tag the support
 * FragmentPagerAdapter gives them: "android:switcher:", then the pager's id, "VP".hashCode() here,
 * then the page index. Star taps and icon reads each build the wall row afresh from the adapter,
 * so they act on and report the current favorite state rather than a recycled view.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.tools.FavoritesManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;
import com.perm.kate.api.WallMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Favorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Each test creates its own run with its own settings, and tearDown stops it.
	 */
	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	private static View favoritesPage(MainSlideActivity main) {
		// Page 0 of the pager is the favorites page.
		Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + "VP".hashCode() + ":0");
		return page.getView();
	}

	private static ListView favoritesList(MainSlideActivity main) {
		return ((PullToRefreshListView) favoritesPage(main).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void clickStar(int row) {
		ListView wall = AppRun.wall();
		wall.getAdapter().getView(wall.getHeaderViewsCount() + row, null, wall).findViewById(R.id.post_star).performClick();
	}

	private static int starIcon(int row) {
		ListView wall = AppRun.wall();
		ImageView star = (ImageView) wall.getAdapter().getView(wall.getHeaderViewsCount() + row, null, wall).findViewById(R.id.post_star);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStarAddsAndRemovesAFavoriteAndThePageFollows() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0", "showFavorites=1");
		MainSlideActivity main = run.main();
		View noFavorites = favoritesPage(main).findViewById(R.id.has_no_favorites);
		// With no favorites, the empty placeholder shows.
		assertEquals(View.VISIBLE, noFavorites.getVisibility());

		clickStar(3);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.start_selected, starIcon(3));
		// The favorites row shows the post text and its attachment counts.
		assertEquals(Collections.singletonList("Photos from the weekend | [1 photos] | [2 photos]"), AppRun.rows(favoritesList(main)));
		assertEquals(View.GONE, noFavorites.getVisibility());

		clickStar(3);
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.start_deselected, starIcon(3));
		assertEquals(Collections.emptyList(), AppRun.rows(favoritesList(main)));
		assertEquals(View.VISIBLE, noFavorites.getVisibility());
	}

	@Test
	public void theListenersEndWithTheirPagesAndAResetNeedsNoLoadFirst() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0");
		// Called before anything is loaded, which must not fail.
		FavoritesManager.reset();
		run.main();
		// Two listeners are registered while the main activity lives. Destroying it through the
		// controller must remove both.
		assertEquals(2, FavoritesManager.listeners.size());
		run.controller.pause().stop().destroy();
		assertEquals(Collections.emptyList(), FavoritesManager.listeners);
	}

	@Test
	public void favoritesAreKeptAcrossARestartAndOpenTheirPost() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0");
		run.main();
		clickStar(4);
		clickStar(0);

		// a new process: the favorites come from what was saved
		run.restartApp();
		MainSlideActivity main = run.main();
		ListView favorites = favoritesList(main);
		assertEquals(Arrays.asList("One more photo | [1 photos]", "Welcome to the community wall"), AppRun.rows(favorites));
		assertEquals(R.drawable.start_selected, starIcon(0));

		// Header views are counted, so this is the second favorite, whose post id is 1.
		favorites.performItemClick(null, favorites.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(WallPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((WallMessage) detail.getSerializableExtra("wallMessage")).id);

		ViewPager pager = (ViewPager) main.findViewById("VP".hashCode());
		// From page 0, the favorites page's back button must move the pager to page 1.
		pager.setCurrentItem(0);
		favoritesPage(main).findViewById(R.id.backButton).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
