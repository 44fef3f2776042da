/*
 * Shows a two-button alert for a request that failed on the connection and hands that same request
 * back to a listener. show() creates the fragment, stores the request and listener in its fields
 * and adds it under a fixed tag. onCreateDialog wires Retry to connectionErrorDialogRetry and
 * Cancel to connectionErrorDialogCancel. Leaving the dialog by back or by a touch outside it also
 * reports a cancel, so the listener always hears once how the dialog ended.
 */
package com.android.vk.group.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.legion2app.dom2.R;

/**
 * Tells that a request failed for want of a connection; Retry and Cancel go back to the listener
 * with the failed request.
 */
public class ConnectionErrorDialogFragment extends DialogFragment {

	public interface ConnectionErrorDialogListener {
		void connectionErrorDialogCancel(Request request);

		void connectionErrorDialogRetry(Request request);
	}

	private static final String TAG = ConnectionErrorDialogFragment.class.getSimpleName();

	/**
	 * Only show() sets these two. They are plain fields, not fragment arguments, so the dialog
	 * must be opened through show().
	 */
	private Request mRequest;
	private ConnectionErrorDialogListener mListener;

	public static void show(FragmentActivity activity, Request request, ConnectionErrorDialogListener listener) {
		ConnectionErrorDialogFragment fragment = new ConnectionErrorDialogFragment();
		fragment.mRequest = request;
		fragment.mListener = listener;
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_error_connection_error_title)
				.setMessage(R.string.dialog_error_connection_error_message)
				.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.connectionErrorDialogRetry(mRequest);
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.connectionErrorDialogCancel(mRequest);
					}
				}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The Cancel button only dismisses, so this path is taken just for back or an outside
		// touch, not twice for one button press.
		mListener.connectionErrorDialogCancel(mRequest);
	}
}
