/*
 * Base fragment that keeps a request list and request manager, shows and hides a progress dialog,
 * builds error dialogs and logs start and stop analytics events. onCreate must run before
 * subclasses use mRequestList, mRequestManager or app, because it sets all three. The request list
 * is written in onSaveInstanceState and read back in onCreate, so requests survive recreation.
 * showProgressDialog and dismissProgressDialog share the single dialog field.
 */
package com.android.vk.group.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.dialogs.ErrorDialogFragment;
import com.android.vk.group.managers.CustomRequestManager;
import com.android.vk.group.misc.Constants;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.analytics.tracking.android.EasyTracker;
import com.legion2app.dom2.R;

import java.util.ArrayList;

/**
 * A base fragment class that handles dialogs, including the progress and error
 * dialog.<br/>
 * It keeps the list of the requests sent by this fragment across saved instance states.
 */
public class DataDroidFragment extends Fragment {

    /**
     * Bundle key under which mRequestList is saved and restored; both methods must use this same
     * key.
     */
    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    
    /**
     * The current list of requests that this fragment sent
     */
    protected ArrayList<Request> mRequestList;
    
    /**
     * The current instance of the request manager that all subclasses in this project use
     */
    protected CustomRequestManager mRequestManager;
    
    /**
     * Only the most recently shown progress dialog is referenced, and dismissProgressDialog acts
     * on this one.
     */
    private Dialog dialog;

    /**
     * Set in onCreate by casting the activity's Application, so it is null before onCreate runs.
     */
    protected VkGroupApplication app;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mRequestManager = CustomRequestManager.from(getActivity());
        // A saved state means the fragment is being recreated, so the earlier request list is
        // restored instead of starting empty.
        if (savedInstanceState != null) {
            mRequestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
        } else {
            mRequestList = new ArrayList<Request>();
        }
        
        // This cast fails with ClassCastException if the hosting app's Application is not a
        // VkGroupApplication.
        app = (VkGroupApplication) getActivity().getApplication();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);
        
        // Save mRequestList to keep track of which request we have been through
        outInstanceState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
    }
    
    /**
     * Shows the non-cancelable progress dialog.
     * 
     * @param message Not used; the dialog layout supplies its own content.
     */
    protected void showProgressDialog(String message) {
        // A new Dialog is built on every call, so its theme and layout come only from these
        // resources.
        dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Back presses cannot close it, so a matching dismissProgressDialog call is needed to
        // remove it.
        dialog.setCancelable(false);
        
        dialog.show();
    }
    
    /**
     * Removes the progress dialog.
     */
    protected void dismissProgressDialog() {
        // The null check covers a call made before any dialog was shown; the isShowing check skips
        // a dialog that is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * Both listeners are optional; a null listener is not set on the builder, so the dialog keeps
     * its default handling for that event.
     */
    protected void showBadDataErrorDialog(int errorTitleId, int errorMessageId, DialogInterface.OnClickListener okListener,
            ErrorDialogFragment.OnCancelListener cancelListener) {
        ErrorDialogFragment.ErrorDialogFragmentBuilder dialog = new ErrorDialogFragment.ErrorDialogFragmentBuilder(getActivity())
            .setTitle(errorTitleId)
            .setMessage(errorMessageId);
        if (okListener != null) {
            dialog.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        
        dialog.show();
    }
    
    @Override
    public void onStart() {
        // The start event is sent before super.onStart, while the stop event in onStop is sent
        // after super.onStop, and both use the concrete subclass name as the category.
        if (Constants.IS_ANALYTIC_ENABLED) {
            EasyTracker.getInstance();
            EasyTracker.getTracker().sendEvent(getClass().getSimpleName(), Constants.ACTION_START, "", null);
        }
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (Constants.IS_ANALYTIC_ENABLED) {
            EasyTracker.getInstance();
            EasyTracker.getTracker().sendEvent(getClass().getSimpleName(), Constants.ACTION_STOP, "", null);
        }
    }
}
