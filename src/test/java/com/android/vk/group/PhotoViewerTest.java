/*
 * Opens the photo viewer by clicking a photo inside a wall row's mosaic. It checks the counter,
 * the bars that a tap toggles, likes that follow the server data, the comments button and saving
 * to external storage. open creates the run, logs in, starts the main screen and hands over to
 * openFrom, which stores the started viewer in the viewer field. text, shownPhoto and tapPhoto
 * then read that field. Tests that change server data edit the JSON from run.server.data() in
 * place and expect the next request to see the change.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.tools.Settings;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.perm.kate.api.WallMessage;
import com.valmenex.photoviewer.PhotoViewerActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The photo viewer, opened from a photo of a wall row's mosaic. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	/**
	 * Stopped in tearDown, so every test must assign it.
	 */
	private AppRun run;
	/**
	 * Set only by openFrom; the helpers below read it, so they work only after a photo has been
	 * opened.
	 */
	private PhotoViewerActivity viewer;

	@After
	public void tearDown() {
		run.stop();
	}

	/** Taps the photo of the mosaic of "Photos from the weekend" (row 3 without auth, 4 with it). */
	private void open(int row, int photoRow, int photo, String... settings) throws Exception {
		run = new AppRun(settings);
		// Logs in as user 10, the same id the like test later adds to a photo's likes list on the
		// server.
		run.login("token-anna", 10);
		MainSlideActivity main = run.main();
		openFrom(main, row, photoRow, photo);
	}

	private void openFrom(MainSlideActivity main, int row, int photoRow, int photo) {
		ListView wall = AppRun.wall();
		// Adding the header count turns a data position into a list position. getView with no
		// convertView inflates a fresh row, so the click goes to that row's own child views.
		View mosaic = wall.getAdapter().getView(wall.getHeaderViewsCount() + row, null, wall);
		((LinearLayout) mosaic.findViewById(photoRow)).getChildAt(photo).performClick();
		// Waits for the viewer started from main and keeps it for the helpers.
		viewer = run.next(main, PhotoViewerActivity.class);
	}

	private String text(int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	private ImageView shownPhoto() {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// Each pager page is tagged with its position, so the view tagged with the current item is
		// the page on screen. Searching for the image inside that page avoids picking up a
		// neighbouring page's image.
		return (ImageView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.image);
	}

	private void tapPhoto() {
		ImageView photo = shownPhoto();
		// Both events share the down time and the up event comes 50 ms later, so the pair reads as
		// a short tap.
		long now = SystemClock.uptimeMillis();
		// Touching the centre keeps the point inside the image whatever its size.
		float x = photo.getWidth() / 2f;
		float y = photo.getHeight() / 2f;
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void opensAtTheTappedPhotoCountsSwipesAndTapsToggleTheBars() throws Exception {
		open(3, R.id.secondImagesRow, 0, "groupId=1", "useVKAuth=0");
		// The tapped photo is the first child of the second row, after one photo in the first row.
		// That makes it index 1 of 3, which the one-based counter shows as 2 of 3.
		assertEquals("2 of 3", text(R.id.counterTextView));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.topBg).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.bottomBg).getVisibility());

		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3 of 3", text(R.id.counterTextView));

		// The tap is sent only once the page's drawable has a bitmap, so the gesture lands on a
		// loaded image.
		run.runUntil(() -> ((BitmapDrawable) shownPhoto().getDrawable()).getBitmap() != null);
		tapPhoto();
		// The first tap hides the top bar as INVISIBLE rather than GONE, and the second tap brings
		// it back.
		run.runUntil(() -> viewer.findViewById(R.id.topBg).getVisibility() == View.INVISIBLE);
		tapPhoto();
		run.runUntil(() -> viewer.findViewById(R.id.topBg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void photoInfoAndLikesFollowTheServer() throws Exception {
		open(4, R.id.firstImagesRow, 0, "groupId=1", "useVKAuth=1");
		// The server starts this photo at 1 like and 2 comments; the wait covers the request that
		// fetches them.
		run.runUntil(() -> text(R.id.likeCountText).equals("1"));
		assertEquals("2", text(R.id.commentCountText));
		View heart = viewer.findViewById(R.id.heart);
		assertFalse(heart.isSelected());

		viewer.findViewById(R.id.heartButton).performClick();
		// Each click flips the like, so the count moves by exactly one and the heart's selected
		// state follows it.
		run.runUntil(() -> text(R.id.likeCountText).equals("2"));
		assertTrue(heart.isSelected());
		viewer.findViewById(R.id.heartButton).performClick();
		run.runUntil(() -> text(R.id.likeCountText).equals("1"));
		assertFalse(heart.isSelected());

		// liked elsewhere meanwhile: the server answers 230, and the like is counted here too
		JSONArray likes = run.server.data().getJSONArray("photos").getJSONObject(0).getJSONArray("likes");
		// Adding id 10 makes the server record this user as having liked already. The viewer must
		// still end at the server's count, 2, with the heart selected.
		likes.put(10);
		viewer.findViewById(R.id.heartButton).performClick();
		run.runUntil(() -> text(R.id.likeCountText).equals("2"));
		assertTrue(heart.isSelected());
		// taken back elsewhere: 231, and the like is gone here too
		likes.remove(1);
		viewer.findViewById(R.id.heartButton).performClick();
		run.runUntil(() -> text(R.id.likeCountText).equals("1"));
		assertFalse(heart.isSelected());
	}

	@Test
	public void aLikeStaysWithItsPhotoAndARefusedLikeChangesNothing() throws Exception {
		open(4, R.id.firstImagesRow, 0, "groupId=1", "useVKAuth=1");
		run.runUntil(() -> text(R.id.likeCountText).equals("1"));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		View heart = viewer.findViewById(R.id.heart);

		// liked, then swiped on before the answer: the answer belongs to the first photo
		viewer.findViewById(R.id.heartButton).performClick();
		pager.setCurrentItem(1);
		// Waits until the viewer has no requests in flight, so the like's answer arrives while
		// page 1 is on screen.
		run.runUntil(() -> AppRun.requestsOf(viewer).isEmpty());
		// Page 1 shows its own counts, untouched by the answer for page 0.
		assertEquals("0", text(R.id.likeCountText));
		assertFalse(heart.isSelected());
		pager.setCurrentItem(0);
		// Back on page 0, the answered like shows as 1 + 1 = 2.
		assertEquals("2", text(R.id.likeCountText));
		assertTrue(heart.isSelected());

		// the photo is gone from the server
		run.server.data().getJSONArray("photos").remove(0);
		viewer.findViewById(R.id.heartButton).performClick();
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The data could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2", text(R.id.likeCountText));
		assertTrue(heart.isSelected());
	}

	@Test
	public void theCommentsButtonOpensThePostAndClosesTheViewer() throws Exception {
		open(4, R.id.firstImagesRow, 0, "groupId=1", "useVKAuth=1");
		viewer.findViewById(R.id.commentButton).performClick();
		Intent detail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(WallPostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail opens the post with id 2, the post the mosaic photo belongs to.
		assertEquals(2, ((WallMessage) detail.getSerializableExtra("wallMessage")).id);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void saveWritesTheShownPhotoOnceLoaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		run = new AppRun("groupId=1", "useVKAuth=0", "savePhotos=1");
		MainSlideActivity main = run.main();
		// the photos are held back: the page has nothing to save yet
		ImageLoader.getInstance().pause();
		openFrom(main, 3, R.id.firstImagesRow, 0);
		viewer.findViewById(R.id.saveButton).performClick();
		run.runUntil(() -> ShadowToast.showedToast("The photo has not loaded yet"));

		ImageLoader.getInstance().resume();
		run.runUntil(() -> ((BitmapDrawable) shownPhoto().getDrawable()).getBitmap() != null);
		viewer.findViewById(R.id.saveButton).performClick();
		run.runUntil(() -> "Photo saved".equals(ShadowToast.getTextOfLatestToast()));
		// The saved file is named after the photo id 101 with a .jpg suffix under the images path;
		// a non-zero length shows that bytes were written.
		File saved = new File(Environment.getExternalStorageDirectory(), Settings.getImagesFullPath(viewer) + "101.jpg");
		assertTrue(saved.length() > 0);
	}
}
