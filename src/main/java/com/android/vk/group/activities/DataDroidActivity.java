package com.android.vk.group.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.dialogs.ConnectionErrorDialogFragment;
import com.android.vk.group.dialogs.ErrorDialogFragment;
import com.android.vk.group.managers.CustomRequestManager;
import com.android.vk.group.managers.RequestFactory;
import com.android.vk.group.misc.AudioManager;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.model.NotifyAdapterListener;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.legion2app.dom2.R;
import com.perm.kate.api.Audio;

import java.util.ArrayList;

/**
 * The base activity class that should be extended by all the activities
 * that require access to the network or just use the RequestManager for
 * requests. This Activity contains the logic to show the error dialogs and
 * handles the Activity lifecycle for the RequestManager Listeners.
 */
public class DataDroidActivity extends FragmentActivity implements
		RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
	protected CustomRequestManager mRequestManager;
	protected ArrayList<Request> mRequestList;
	protected VkGroupApplication app;
	private String TAG;
	public static NotifyAdapterListener notifyListener;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().setContext(this);

		// Get the RequestManager instance
		mRequestManager = CustomRequestManager.from(this);

		// If a restore happens, restore the RequestList with the data saved in
		// onSaveInstanceState
		if (savedInstanceState != null) {

			// The request list survives activity recreation, so requests started before it are
			// still listed afterwards.
			mRequestList = savedInstanceState
					.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
		} else {
			// Else create a new and empty RequestList object
			mRequestList = new ArrayList<Request>();
		}
		// Initialize the TAG for logs with the class name
		TAG = getClass().getName();
		app = (VkGroupApplication) getApplication();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the RequestList in a Bundle
		outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
	}

	/**
	 * Show the default error dialog for bad data.
	 */
	protected void showBadDataErrorDialog() {
		new ErrorDialogFragment.ErrorDialogFragmentBuilder(this)
				.setTitle(R.string.dialog_error_data_error_title)
				.setMessage(R.string.dialog_error_data_error_message).show();
	}

	protected void showBadDataErrorDialog(int title, int message) {
		new ErrorDialogFragment.ErrorDialogFragmentBuilder(this).setTitle(title)
				.setMessage(message).show();
	}

	protected void showBadDataErrorDialog(int title, int message,
			DialogInterface.OnClickListener listener,
			ErrorDialogFragment.OnCancelListener cancelListener) {
		ErrorDialogFragment.ErrorDialogFragmentBuilder builder = new ErrorDialogFragment.ErrorDialogFragmentBuilder(
				this).setTitle(title).setMessage(message);
		if (listener != null) {
			builder.setOnClickListener(listener);
		}
		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		}
		builder.show();
	}

	protected void showProgressDialog(String message) {
		// Replaces any earlier dialog reference; since the dialog is non-cancelable, only
		// dismissProgressDialog closes it.
		dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCancelable(false);
		dialog.show();

	}

	protected void dismissProgressDialog() {
		// Does nothing when no dialog was shown or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void logMsg(String msg) {
		Log.v(TAG, msg);
	}

	@Override
	protected void onStart() {
		if (Constants.IS_ANALYTIC_ENABLED) {
			EasyTracker.getInstance().activityStart(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Constants.IS_ANALYTIC_ENABLED) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	/**
	 * Starts the audio lookup and tracks it; with isSave a non-cancelable progress dialog stays up
	 * until the request finishes or fails.
	 */
	public void callGetAudioById(Long ownerId, Long songId, boolean isSave) {
		Request request = RequestFactory.getAudioById(ownerId, songId, isSave);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
		if (isSave) {
			showProgressDialog(getString(R.string.loading));
		}
	}

	/**
	 * Listener of button from the errorDialog
	 */
	@Override
	public void connectionErrorDialogCancel(Request request) {

	}

	/**
	 * Listener of button from the errorDialog
	 */
	@Override
	public void connectionErrorDialogRetry(Request request) {

	}

	/**
	 * Only requests this activity issued and still lists are handled; each is removed afterwards,
	 * so a repeated callback is ignored. Type 15 is the audio-by-id request from callGetAudioById.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			switch (request.getRequestType()) {
			case RequestFactory.REQUEST_TYPE_GET_AUDIO:
				Audio song = (Audio) resultData.getSerializable("audio_result");
				String audioId = resultData.getString("audio_id");
				AudioManager.fullAudioInfo.put(audioId, song);
				notifyAdapter();
				// Only saving requests showed the progress dialog, so only they dismiss it and
				// open the audio in an external viewer.
				boolean isSave = request.getBoolean("save");
				if (isSave) {
					dismissProgressDialog();
					String url = song.url;
					if (!(url.startsWith("http://") || url
							.startsWith("https://"))) {
						url = "http://" + url;
					}
					url = url + "?dl=1";
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse(url));
					startActivity(viewIntent);

				}
				logMsg("====================notifyAdapter1");
				break;
			}
			mRequestList.remove(request);
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// The request is dropped from the list before the dialog, so a later callback for it is
		// ignored. A progress dialog of a saving audio request closes first.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			dismissProgressDialog();
			ConnectionErrorDialogFragment.show(this, request, this);
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			dismissProgressDialog();

			showBadDataErrorDialog();
		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		// Do nothing. To implement in subclass

	}

	/**
	 * Notify adapter of dataset is changed. MainSlideActivity for updating audio
	 */
	public void notifyAdapter() {
	}
}
