/*
 * Connects screens to AudioPlayerService. It binds to the service and sends it play and pause
 * messages through a Messenger. It also listens for broadcasts that drive a player view's icon,
 * seek bar and spinner. Nearly all state is static: the singleton, the bound context, the service
 * Messenger, the receiver and the widgets. That lets the receiver built in initBroadCast reach
 * whichever view was attached last. Call getInstance(Context) first, then setMediaPlayerParam with
 * a view and URL, then sendPlay; unBind releases the binding and the receiver.
 */
package com.android.vk.group.managers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.vk.group.misc.AudioManager;
import com.android.vk.group.services.AudioPlayerService;
import com.legion2app.dom2.R;

public class MediaPlayerManager implements View.OnTouchListener {

	protected static final String TAG = "MediaPlayer";

	/**
	 * This is assigned outside this class. When it is non-null, a finished track makes the
	 * receiver call AudioManager.playNextTrack with it.
	 */
	public static Context currentContext;
	private String playUrl;

	public static final String BROADCAST_ACTION = "com.android.vk.group.managers.media.broadcast";
	public static final String PARAM_PLAY_PERCENT = "procent";
	public static final String PARAM_TASK = "task";
	public static final String PARAM_UPDATE_VALUE = "update_value";

	public static final int TASK_UPDATE_SEEK_BAR = 1;
	public static final int TASK_COMPLETE = 2;
	public static final int TASK_BUFFERING = 3;
	public static final int TASK_PREPARED = 4;
	public static final int TASK_ERROR = 5;

	/**
	 * These are filled in asynchronously by mConnection. Until onServiceConnected runs, mBound is
	 * false and sendPlay and sendPause return without sending.
	 */
	static Messenger mService = null;
	static boolean mBound = false;

	private static MediaPlayerManager manager;
	private static Context context;

	private static View playerView;
	private static ImageView buttonPlayPause;
	private static ProgressBar seekBarProgress;
	private static ProgressBar progressBar;
	
	/**
	 * Shared by sendPlay, the receiver and initView, so a view attached while a track is already
	 * prepared hides its spinner straight away.
	 */
	public static boolean isPrepared;

	private static ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBound = false;
		}
	};

	final Messenger activityMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == AudioPlayerService.MSG_SET_PLAYING_STATE) {
				AudioPlayerService.MediaPlayerState state = (AudioPlayerService.MediaPlayerState) message.getData()
						.get(AudioPlayerService.MEDIA_PLAYER_STATE);
			} else {
				super.handleMessage(message);
			}
		}
	});

	private MediaPlayerManager() {
	};

	/**
	 * Returns null until getInstance(Context) has bound a context, and again after unBind().
	 */
	public static MediaPlayerManager getInstance() {
		if (context == null) {
			return null;
		}
		return manager;
	};

	/**
	 * Every caller shares one manager, and each call moves the service binding and the broadcast
	 * receiver onto the given context.
	 */
	public static MediaPlayerManager getInstance(Context context) {
		if (manager == null) {
			manager = new MediaPlayerManager();
		}
		if (MediaPlayerManager.context != null) { // release the previous context before binding the new one
			MediaPlayerManager.context.unregisterReceiver(broadcastReceiver);
			MediaPlayerManager.context.unbindService(mConnection);
		}
		
		MediaPlayerManager.context = context;

		// BIND_AUTO_CREATE creates the service if needed; the Messenger only arrives later, in
		// onServiceConnected.
		MediaPlayerManager.context.bindService(new Intent(MediaPlayerManager.context, AudioPlayerService.class), mConnection,
				Context.BIND_AUTO_CREATE);

		// This must come after the assignment above, because initBroadCast registers on the static
		// context and replaces broadcastReceiver, which is why the old receiver is unregistered
		// first.
		initBroadCast();

		return manager;
	};

	/**
	 * Does nothing when no context is bound. Afterwards getInstance() returns null until
	 * getInstance(Context) is called again.
	 */
	public static void unBind() {
		if (context != null) {
			context.unregisterReceiver(broadcastReceiver);
			context.unbindService(mConnection);
			
			context = null;
		}
	}

	/**
	 * The view must contain aa_icon, aa_seekbar and progressBar children, since initView casts and
	 * configures them.
	 */
	public void setMediaPlayerView(View mediaView) {
		playerView = mediaView;
		initView();
	}

	/**
	 * The URL is only stored here; the next sendPlay is what sends it to the service.
	 */
	public void setMediaPlayerParam(String url) {
		playUrl = url;
	}
	
	public void setMediaPlayerParam(View mediaView, String url) {
		setMediaPlayerView(mediaView);
		setMediaPlayerParam(url);
	}

	private void initView() {
		buttonPlayPause = (ImageView) playerView.findViewById(R.id.aa_icon);
		seekBarProgress = (ProgressBar) playerView.findViewById(R.id.aa_seekbar);
		// Values from TASK_UPDATE_SEEK_BAR and TASK_BUFFERING are applied unchanged against this
		// maximum, so the bar spans 0 to 99.
		seekBarProgress.setMax(99);
		seekBarProgress.setOnTouchListener(this);

		progressBar = (ProgressBar) playerView.findViewById(R.id.progressBar);

		// The spinner stays visible until TASK_PREPARED arrives, unless a track was already
		// prepared before this view was attached.
		if (isPrepared){
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After this the receiver skips widget updates, because its branches check these fields for
	 * null before touching them.
	 */
	public static void removeView() {
		playerView = null;
		
		buttonPlayPause = null;
		seekBarProgress = null;
		progressBar = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private static BroadcastReceiver broadcastReceiver;

	private static void initBroadCast() {
		broadcastReceiver = new BroadcastReceiver() {
			private String LOG_TAG = "BroadcastReceiver";

			@Override
			public void onReceive(Context context, Intent intent) {

				// An intent without a task extra yields 0, which matches no case and is ignored.
				int task = intent.getIntExtra(PARAM_TASK, 0);

				switch (task) {
				case TASK_UPDATE_SEEK_BAR:
					int updateVal = intent.getIntExtra(PARAM_UPDATE_VALUE, 0);
					if (seekBarProgress != null) {
						seekBarProgress.setProgress(updateVal);
					}
					break;
				// Resets the widgets, then detaches the view and clears isPrepared before asking
				// AudioManager for the next track.
				case TASK_COMPLETE:
					if (buttonPlayPause != null) {
						seekBarProgress.setProgress(0);
						seekBarProgress.setSecondaryProgress(0);
						buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
					}
					if (currentContext != null) {
						removeView();
						isPrepared = false;
						AudioManager.playNextTrack(currentContext);
					}
					break;
				case TASK_BUFFERING:
					int percent = intent.getIntExtra(PARAM_PLAY_PERCENT, 0);
		if (seekBarProgress != null) {
						seekBarProgress.setSecondaryProgress(percent);
					}
					break;
				// The flag is recorded even when no view is attached, so a later initView hides
				// the spinner.
				case TASK_PREPARED:
					isPrepared = true;
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					break;
				// Returns the widgets to the stopped look and clears isPrepared; when no view is
				// attached, nothing changes, including the flag.
				case TASK_ERROR:
					if (playerView != null) {
						isPrepared = false;
						seekBarProgress.setProgress(0);
						seekBarProgress.setSecondaryProgress(0);
						buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
						progressBar.setVisibility(View.GONE);
					}
					break;
				}

			}
		};

		IntentFilter intFilt = new IntentFilter(BROADCAST_ACTION);
		// Only broadcasts with BROADCAST_ACTION reach the receiver, and it stays registered on
		// this context until getInstance(Context) or unBind removes it.
		context.registerReceiver(broadcastReceiver, intFilt);
	}

	/**
	 * Посылает сообщение сервису, что нужно заплеить новый трек
	 */
	public void sendPlay() {
		// Without a connected service this returns silently. Otherwise the service gets
		// MSG_NEW_TRACK, with playUrl stored in the bundle under URL_DATA.
		if (!mBound)
			return;
		Message msg = Message.obtain(null, AudioPlayerService.MSG_NEW_TRACK);

		Bundle b = new Bundle();
		b.putString(AudioPlayerService.URL_DATA, playUrl);

		msg.setData(b);

		try {
			// The flag is cleared before sending, so only a later TASK_PREPARED broadcast sets it
			// again. The spinner is shown only if send did not throw.
			isPrepared = false;
			mService.send(msg);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends MSG_PAUSE with no data; like sendPlay, it is dropped while the service is unbound.
	 */
	public void sendPause() {
		if (!mBound)
			return;
		Message msg = Message.obtain(null, AudioPlayerService.MSG_PAUSE);
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
