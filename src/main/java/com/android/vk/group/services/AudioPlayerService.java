/*
 * Plays one audio stream at a time for bound clients, which send commands as Messenger messages,
 * and reports buffering, preparation, progress, completion and errors back as broadcasts with
 * MediaPlayerManager.BROADCAST_ACTION. IncomingHandler turns each message into startPlay, pause,
 * stop or playNewTrack. playNewTrack sets the data source and runs the blocking prepare on a
 * single-thread executor that is replaced for every track. mpState and isPausing are shared by the
 * handler thread and that preparation thread, and they decide what each later command does. While
 * playing, a runnable posted on handler rebroadcasts the position once a second.
 */
package com.android.vk.group.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.android.vk.group.managers.MediaPlayerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayerService extends Service
		implements OnCompletionListener, OnBufferingUpdateListener,
		OnErrorListener {

	/**
	 * States as this service records them: Stoping is set both by stop() and by a finished track,
	 * and a play request in that state loads the track again.
	 */
	public enum MediaPlayerState {
		Idle, Preparing, Prepared, Playing, Pausing, Stoping, Error
	}

	/**
	 * Bundle key holding the track URL in an MSG_NEW_TRACK message.
	 */
	public static final String URL_DATA = "url";
	public static final String MEDIA_PLAYER_STATE = "mpState";
	public static final int MSG_NEW_TRACK = 4;
	public static final int MSG_PLAY = 1;
	public static final int MSG_PAUSE = 2;

	public static final int MSG_STOP = 3;

	/**
	 * IncomingHandler has no case for these two codes, so they reach super.handleMessage.
	 */
	public static final int MSG_SEEK_TO = 5;
	public static final int MSG_SET_PLAYING_STATE = 6;

	private static final String TAG = AudioPlayerService.class.getSimpleName();

	private MediaPlayer mediaPlayer;

	/**
	 * Pending progress-update runnable, kept so that pause, completion and onDestroy can remove it
	 * from handler.
	 */
	private Runnable notification;

	private Handler handler = new Handler();

	/**
	 * Clients reach IncomingHandler through this messenger's binder, which onBind returns.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * URL last passed to playNewTrack; MSG_NEW_TRACK compares against it to tell a new track from
	 * a repeat of the current one.
	 */
	private String playUrl;
	private MediaPlayerState mpState;
	private ExecutorService executorService;
	/**
	 * Set when a pause arrives while preparing, so the preparation task skips startPlay; cleared
	 * by a play during preparation and by restartMP.
	 */
	private boolean isPausing;
	private Thread prepareThread;

	private Runnable myRunnable;

	@Override
	public void onCreate() {
		super.onCreate();

		// The service registers itself for buffering, completion and error callbacks from the
		// player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mpState = MediaPlayerState.Idle;
		// One thread, so the blocking prepare runs off the main thread.
		executorService = Executors.newFixedThreadPool(1);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The pending progress update is removed before the player is released, so it cannot query
		// the released player afterwards.
		handler.removeCallbacks(notification);
		handler = null;
		executorService.shutdown();
		mediaPlayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Intent intent = new Intent(MediaPlayerManager.BROADCAST_ACTION);
		intent.putExtra(MediaPlayerManager.PARAM_TASK, MediaPlayerManager.TASK_BUFFERING);
		intent.putExtra(MediaPlayerManager.PARAM_PLAY_PERCENT, percent);

		sendBroadcast(intent);

	}

	/**
	 * The guard keeps a repeated stop from calling MediaPlayer.stop twice; the Stoping state makes
	 * the next play request reload the track.
	 */
	public void stop() {
		if (mpState != MediaPlayerState.Stoping) {
			mpState = MediaPlayerState.Stoping;
			mediaPlayer.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// onError returns false, which makes MediaPlayer also call this method; the Idle state
		// that onError set skips the completion broadcast.
		handler.removeCallbacks(notification);

		if (mpState != MediaPlayerState.Idle) {
			mpState = MediaPlayerState.Stoping;
			Intent intent = new Intent(MediaPlayerManager.BROADCAST_ACTION);
			intent.putExtra(MediaPlayerManager.PARAM_TASK, MediaPlayerManager.TASK_COMPLETE);
			sendBroadcast(intent);
		}

	}

	private void sendPrepared() {
		Intent intent = new Intent(MediaPlayerManager.BROADCAST_ACTION);
		intent.putExtra(MediaPlayerManager.PARAM_TASK, MediaPlayerManager.TASK_PREPARED);

		sendBroadcast(intent);
	}

	private void sendError() {
		Intent intent = new Intent(MediaPlayerManager.BROADCAST_ACTION);
		intent.putExtra(MediaPlayerManager.PARAM_TASK, MediaPlayerManager.TASK_ERROR);

		sendBroadcast(intent);
	}

	private void pause() {
		// A player that is still preparing cannot be paused, so the pause is recorded and applied
		// when preparation ends.
		if (mpState == MediaPlayerState.Preparing) {
			isPausing = true;
		} else {
			if (mpState != MediaPlayerState.Pausing) {
				mpState = MediaPlayerState.Pausing;
				mediaPlayer.pause();
			}
			// Runs even when already paused, so no progress update stays scheduled.
			handler.removeCallbacks(notification);

		}

	}

	private void startPlay() {
		if (mpState == MediaPlayerState.Preparing) {
			isPausing = false;
		} else if (mpState == MediaPlayerState.Stoping) {
			// A stopped player has to be prepared again before it can start, so the track is
			// loaded anew.
			restartMP();
			Bundle data = new Bundle();
			data.putString(URL_DATA, playUrl);
			playNewTrack(data);
		} else {
			if (mpState != MediaPlayerState.Playing) {
				mpState = MediaPlayerState.Playing;
				mediaPlayer.start();
			}
			// Starts the once-a-second progress broadcasts, or sends a single one if the player
			// did not enter Playing.
			primarySeekBarProgressUpdater();
		}
	}

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_NEW_TRACK:
				// A different URL discards the current player state unless it is already Idle,
				// then loads the new track.
				if (!msg.getData().getString(URL_DATA).equals(playUrl)) {

					if (mpState != MediaPlayerState.Idle) {
						restartMP();
					}
					playNewTrack(msg.getData());
				} else {
					// Same URL: Idle means it was never loaded or was reset after an error, so it
					// is loaded again; otherwise clients get a fresh prepared notice and playback
					// resumes.
					if (mpState == MediaPlayerState.Idle) {
						playNewTrack(msg.getData());

					} else if (mpState == MediaPlayerState.Preparing) {
						// still preparing, playback starts once prepared
					} else {
						sendPrepared();
						startPlay();
					}
				}

				break;
			case MSG_PLAY:
				startPlay();

				break;

			case MSG_PAUSE:
				pause();

				break;

			case MSG_STOP:
				stop();
				break;

			default:
				super.handleMessage(msg);

			}
		}
	}

	private void playNewTrack(Bundle data) {

		// The URL is recorded before setDataSource, so after a failure it still counts as current
		// and a repeated MSG_NEW_TRACK with it goes through the Idle branch and tries again.
		playUrl = data.getString(URL_DATA);

		try {

			mediaPlayer.setDataSource(playUrl);
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing to prepare: reported like a playback error.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}

		Log.v(TAG, playUrl);
		// The previous track's executor is shut down, so its task, if still preparing, does not
		// start playback, and its thread ends.
		executorService.shutdown();
		// The task keeps its own executor in a local, because the field is replaced by the next
		// track and the checks below must refer to this track's executor.
		final ExecutorService executor = executorService = Executors.newFixedThreadPool(1);

		myRunnable = new Runnable() {
			public void run() {
				try {
					// The state changes inside the task, so Preparing covers only the time the
					// blocking prepare is actually running.
					mpState = MediaPlayerState.Preparing;
					mediaPlayer.prepare();
					mpState = MediaPlayerState.Prepared;

					sendPrepared();
					// Playback starts only if this track's executor is still running and no pause
					// arrived during preparation.
					if (!executor.isShutdown()) {
						if (!isPausing) {
							Log.v(TAG, "play");
							startPlay();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed prepare of the current track is reported like a playback error; one
					// cancelled for a new track is not.
					if (!executor.isShutdown()) {
						onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}

			}
		};

		executorService.execute(myRunnable);

	}

	/**
	 * While preparing, the task's executor is shut down so it neither starts playback nor reports
	 * an error, and actionCancel handles the player; in every other state a plain reset suffices.
	 */
	private void restartMP() {

		if (mediaPlayer != null) {
			if (mpState == MediaPlayerState.Preparing) {
				executorService.shutdown();
				actionCancel();
			} else {
				mediaPlayer.reset();
			}
			mpState = MediaPlayerState.Idle;
			isPausing = false;
		}
	}

	/**
	 * Calls setDataSource and resets the player only if that call throws, logging the exception.
	 */
	private void actionCancel() {
		try {
			mediaPlayer.setDataSource(new String());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "actionCancel(): mp.setDataSource() exception");
			mediaPlayer.reset();
		}
	}

	private void primarySeekBarProgressUpdater() {
		Intent intent = new Intent(MediaPlayerManager.BROADCAST_ACTION);
		intent.putExtra(MediaPlayerManager.PARAM_TASK, MediaPlayerManager.TASK_UPDATE_SEEK_BAR);
		// Progress is position over duration in float, times 100, truncated: 45000 ms of 180000 ms
		// gives 25.
		intent.putExtra(MediaPlayerManager.PARAM_UPDATE_VALUE,
				(int) (((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer
						.getDuration()) * 100));

		sendBroadcast(intent);
		if (mpState == MediaPlayerState.Playing) {
			// One updater at a time: a play while playing replaces the pending run.
			handler.removeCallbacks(notification);
			notification = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "error");
		mpState = MediaPlayerState.Idle;
		mediaPlayer.reset();
		sendError();
		return false;
	}
}
