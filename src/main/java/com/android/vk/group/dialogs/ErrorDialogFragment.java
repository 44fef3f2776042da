/*
 * Shows an OK-only alert whose title and message are string resource ids. The nested builder
 * creates the fragment up front, writes each setting straight into its fields, and show() adds it
 * to the activity's fragment manager, where onCreateDialog reads those fields. The OK click goes
 * to the optional click listener, and back or an outside touch goes to the optional
 * OnCancelListener.
 */
package com.android.vk.group.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * An error dialog with a title, a message and an OK button; built with ErrorDialogFragmentBuilder.
 */
public class ErrorDialogFragment extends DialogFragment {

	public interface OnCancelListener {
		void onCancel();
	}

	private static final String TAG = ErrorDialogFragment.class.getSimpleName();

	private int mTitle;
	private int mMessage;
	/**
	 * May be null; the OK button then just closes the dialog.
	 */
	private DialogInterface.OnClickListener mOnClickListener;
	private OnCancelListener mOnCancelListener;

	public static class ErrorDialogFragmentBuilder {
		private final FragmentActivity mActivity;
		/**
		 * One fragment per builder: every setter edits this same instance and returns the builder,
		 * so show() is meant to be called once.
		 */
		private final ErrorDialogFragment mFragment = new ErrorDialogFragment();

		public ErrorDialogFragmentBuilder(FragmentActivity activity) {
			mActivity = activity;
		}

		public ErrorDialogFragmentBuilder setTitle(int title) {
			mFragment.mTitle = title;
			return this;
		}

		public ErrorDialogFragmentBuilder setMessage(int message) {
			mFragment.mMessage = message;
			return this;
		}

		public ErrorDialogFragmentBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
			mFragment.mOnClickListener = listener;
			return this;
		}

		public ErrorDialogFragmentBuilder setOnCancelListener(OnCancelListener listener) {
			mFragment.mOnCancelListener = listener;
			return this;
		}

		public void show() {
			mFragment.show(mActivity.getSupportFragmentManager(), TAG);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton(android.R.string.ok, mOnClickListener).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The cancel listener is optional, so a dialog built without one simply closes.
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel();
		}
	}
}
