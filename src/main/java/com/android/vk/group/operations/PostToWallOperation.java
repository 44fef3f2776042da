/*
 * Creates a wall post with text and one attachment entry, using either the main or the extra API
 * as the request flag selects, and returns whether it succeeded. message_id starts at -1 and is
 * replaced only by the value createWallPost returns. The status is therefore true only when an id
 * other than -1 came back. IOException becomes ConnectionException. JSON and API errors are
 * logged, leave -1, and give a false status.
 */
package com.android.vk.group.operations;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vk.group.VkGroupApplication;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.perm.kate.api.KException;
import com.perm.kate.api.Photo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Posting new messages and images to selected group feed
 */
public class PostToWallOperation implements RequestService.Operation {
	public static final String PARAM_TEXT = "postText";
	public static final String PARAM_USE_MAIN_API = "usedApi";
	public static final String PARAM_ATTACHMENT_PHOTO = "attachmentPhoto";
	public static final String OUT_PARAM_STATUS = "postStatus";
	public static final String TAG = PostToWallOperation.class.getSimpleName();
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
    	VkGroupApplication app = ((VkGroupApplication)((Service) context).getApplication());
    	String postText = request.getString(PARAM_TEXT);
    	Photo photo = (Photo)request.getSerializable(PARAM_ATTACHMENT_PHOTO);
    	boolean useMainApi = request.getBoolean(PARAM_USE_MAIN_API);
    	long message_id = -1;
    	try {
    		List<String> attachments = new ArrayList<String>();
    		String imageAttachment = "";
    		// The reference uses the photo's own owner_id when it is set. Otherwise the current
    		// group is the owner, negated, so gid 42 with pid 7 gives "photo-42_7".
    		if (photo != null) {
    			if (photo.owner_id != null)
    				imageAttachment += "photo"+photo.owner_id+"_"+photo.pid;
    			else
					imageAttachment += "photo"+(-1)*app.getGroup().gid+"_"+photo.pid;
    		}
    		// The list always gets exactly one entry. It is an empty string when no photo was
    		// passed.
    		attachments.add(imageAttachment);
    		// Both branches make the same call with the same arguments; only the Api instance
    		// differs.
    		if (useMainApi)
    			message_id = app.getApi().createWallPost(0L, postText, attachments, "", false, false, false, "", "", "", "");
    		else
    			message_id = app.getExtraApi().createWallPost(0L, postText, attachments, "", false, false, false, "", "", "", "");
		} catch (MalformedURLException e) {
	    	Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
	    	Log.d(TAG, "IOException");
			throw new ConnectionException();
		} catch (JSONException e) {
	    	Log.d(TAG, "JSONException");
		} catch (KException e) {
	    	Log.d(TAG, "KException");
		}
    	Bundle bundle = new Bundle();
    	// -1 is both the starting value and the failure marker, so any path that skips the
    	// assignment reports false.
    	bundle.putBoolean(OUT_PARAM_STATUS, message_id != -1);
    	return bundle;
	}
}
