/*
 * Drives the audio rows of the wall and the post detail through a Robolectric app run.
 * AudioPlayerService is built directly and registered as the service any bind for it receives, so
 * taps in the app reach the same MediaPlayer the tests inspect. setUp clears the static
 * AudioManager state, registers each track address with the shadow player, and reads the service's
 * private player by reflection. Each test taps a row, then waits with run.runUntil until the
 * player state, the data source, and the row's icon and spinner all agree.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.misc.AudioManager;
import com.android.vk.group.services.AudioPlayerService;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

/** Audio rows: play, pause, the next track, errors, save. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private AppRun run;
	/**
	 * Built fresh in setUp for each test; its binder is both what the app binds to and what
	 * aStoppedTrackPlaysAgain sends messages through.
	 */
	private AudioPlayerService service;
	/**
	 * The service's own player, so its shadow shows what the app last loaded, started, paused or
	 * stopped.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "playMusic=1", "showPostDate=0");
		// AudioManager's fields are static, so a track selected or playing in one test would
		// otherwise carry into the next.
		AudioManager.fullAudioInfo.clear();
		AudioManager.currentSelectedId = "";
		AudioManager.isPlaying = false;
		AudioManager.isSelected = false;
		// the system's part: the bound service, and the device's: the tracks it can play
		service = Robolectric.buildService(AudioPlayerService.class).create().get();
		// Every bindService call the app makes for AudioPlayerService now gets this service's
		// binder, so the app and the test share one player.
		shadowOf(run.app).setComponentNameAndServiceForBindService(new ComponentName(run.app, AudioPlayerService.class),
				service.onBind(null));
		// The field is private. Reading it once here holds for the whole test only while the
		// service keeps this same MediaPlayer instance.
		Field field = AudioPlayerService.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		player = (MediaPlayer) field.get(service);
		for (String id : new String[] {"-1_201", "-1_202", "-1_203"}) {
			// MediaInfo(3000, 0) is a 3000 ms track with no preparation delay, so prepare finishes
			// at once and completion comes once the shadow clock passes 3000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * setUp registers tracks under this string and playing compares against it, so both must build
	 * the address the same way.
	 */
	private String url(String id) {
		return run.server.baseUrl() + "/audio/" + id + ".mp3";
	}

	/** The audio row of the given attachment of the wall row, scrolled on screen (1: Songs of the week, 3: Solo). */
	private View audio(ListView list, int row, int attachment) {
		// Header views are counted, so with one header row 1 is list position 2. Only laid-out
		// rows exist as children, so an off-screen row is selected and then waited for.
		int position = list.getHeaderViewsCount() + row;
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			run.runUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		}
		// Child indexes start at the first visible position. For example, position 2 with first
		// visible position 0 is child 2.
		ViewGroup post = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		ViewGroup attachments = (ViewGroup) post.findViewById(R.id.post_attach_container);
		return attachments.getChildAt(attachment);
	}

	private static int icon(View audio) {
		// The resource id the icon's drawable was created from, compared against R.drawable ids.
		return shadowOf(((ImageView) audio.findViewById(R.id.aa_icon)).getDrawable()).getCreatedFromResId();
	}

	private static int spinner(View audio) {
		return audio.findViewById(R.id.progressBar).getVisibility();
	}

	private boolean playing(String id) {
		// True while this track is the player's data source. A pause or a completion leaves the
		// source in place, so this names the last loaded track, not one that is sounding.
		return DataSource.toDataSource(url(id)).equals(shadowOf(player).getDataSource());
	}

	@Test
	public void playShowsTheSpinnerUntilPreparedAndASecondTapPauses() throws Exception {
		run.main();
		ListView wall = AppRun.wall();
		audio(wall, 1, 0).findViewById(R.id.aa_icon).performClick();
		// The spinner shows right after the tap, before the player has reported prepared.
		assertEquals(View.VISIBLE, spinner(audio(wall, 1, 0)));

		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && spinner(audio(wall, 1, 0)) == View.GONE);
		assertTrue(playing("-1_201"));
		assertEquals(R.drawable.ic_audio_stop, icon(audio(wall, 1, 0)));
		// Progress above zero shows the seek bar is being fed from the player's position.
		run.runUntil(() -> ((ProgressBar) audio(wall, 1, 0).findViewById(R.id.aa_seekbar)).getProgress() > 0);

		audio(wall, 1, 0).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PAUSED);
		assertEquals(R.drawable.ic_audio_play, icon(audio(wall, 1, 0)));
	}

	@Test
	public void onCompletionTheNextAudioRowPlaysFromWhatIsKnown() throws Exception {
		run.main();
		ListView wall = AppRun.wall();
		// the second song first, so that its address is known when the first one ends
		audio(wall, 1, 1).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		audio(wall, 1, 0).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> playing("-1_201") && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		// Taken once the first song is running, so any request made to move on to the next track
		// would raise it.
		int requests = run.requests;

		// The shadow clock runs past the 3000 ms of -1_201, and completion moves on to the next
		// audio row of the same post.
		run.runUntil(() -> playing("-1_202"));
		// no request for it, neither run nor waiting
		assertEquals(requests, run.requests);
		assertNull(shadowOf(run.app).getNextStartedService());
		// Icons follow the player: the row now playing shows stop, and the finished one is back to
		// play.
		run.runUntil(() -> icon(audio(wall, 1, 1)) == R.drawable.ic_audio_stop);
		assertEquals(R.drawable.ic_audio_play, icon(audio(wall, 1, 0)));
	}

	@Test
	public void inThePostDetailPlaybackStopsAtTheEndOfThePost() throws Exception {
		MainSlideActivity main = run.main();
		ListView wall = AppRun.wall();
		wall.performItemClick(null, wall.getHeaderViewsCount() + 1, 0);
		WallPostDetailActivity detail = run.next(main, WallPostDetailActivity.class);
		ViewGroup attachments = (ViewGroup) detail.findViewById(R.id.wall_view_attach);
		// Child 1 of the detail's attachments is the second song of the post, -1_202.
		attachments.getChildAt(1).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);

		// the last song of the post ends: the audio-only post after it does not start
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		// isSelected going false marks the end with no track chosen. -1_202 still being the data
		// source shows that no later track was loaded.
		run.runUntil(() -> !AudioManager.isSelected);
		assertTrue(playing("-1_202"));
	}

	@Test
	public void aPlaybackErrorResetsTheRow() throws Exception {
		run.main();
		ListView wall = AppRun.wall();
		audio(wall, 3, 0).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);

		// Sends an error through the listener the service registered, as the real player would
		// while started.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		run.runUntil(() -> icon(audio(wall, 3, 0)) == R.drawable.ic_audio_play);
		assertEquals(View.GONE, spinner(audio(wall, 3, 0)));
	}

	@Test
	public void aTrackThatCannotBeLoadedResetsTheRow() throws Exception {
		// setDataSource for this address now throws the IOException, so the track fails before it
		// is ever prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url("-1_203")), new IOException("gone"));
		run.main();
		ListView wall = AppRun.wall();
		audio(wall, 3, 0).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> icon(audio(wall, 3, 0)) == R.drawable.ic_audio_play && spinner(audio(wall, 3, 0)) == View.GONE);
	}

	@Test
	public void aStoppedTrackPlaysAgain() throws Exception {
		run.main();
		audio(AppRun.wall(), 1, 0).findViewById(R.id.aa_icon).performClick();
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);

		// the device's part: a player that is used in a state that does not allow it fails
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Commands go straight to the service through a Messenger wrapped around its binder.
		Messenger messenger = new Messenger(service.onBind(null));
		messenger.send(Message.obtain(null, AudioPlayerService.MSG_STOP));
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STOPPED);
		messenger.send(Message.obtain(null, AudioPlayerService.MSG_PLAY));
		// With EMULATE, starting a stopped player without preparing it again fails, so reaching
		// STARTED means the service prepared the track again.
		run.runUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(playing("-1_201"));
	}

	@Test
	public void aFailedLookupForSavingClosesItsProgressDialog() throws Exception {
		run.main();
		// The wall is already loaded, so only the address lookup for saving fails.
		run.server.stop();
		audio(AppRun.wall(), 3, 0).findViewById(R.id.saveButton).performClick();
		// Read right after the tap, the latest dialog is the progress dialog the save opened.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(progress.isShowing());
	}

	@Test
	public void saveOpensTheAddressForDownloadFetchingItFirst() throws Exception {
		MainSlideActivity main = run.main();
		audio(AppRun.wall(), 3, 0).findViewById(R.id.saveButton).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] view = new Intent[1];
		run.runUntil(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The track's own address with ?dl=1 appended, after a fetch the test server answered.
		assertEquals(url("-1_203") + "?dl=1", view[0].getDataString());
	}
}
