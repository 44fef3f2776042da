/*
 * Loads one page of comments for a post on the current group's wall and returns the total comment
 * count together with the comment list. Offset and limit from the request select the page, the
 * comments are requested in "desc" order, and the owner is the application's group id negated.
 * IOException becomes ConnectionException. JSON and API errors are only logged, and the bundle is
 * then filled from the empty default list.
 */
package com.android.vk.group.operations;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.managers.RequestFactory;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.perm.kate.api.CommentList;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public final class WallCommentsOperation implements RequestService.Operation {	
	public static final String PARAM_MESSAGE_ID = "messageId";
	public static final String PARAM_OFFSET = "offset";
	public static final String PARAM_LIMIT = "limit";
	public static final String OUT_PARAM_GR_MESSAGES = "groupMessages";
	public static final String TAG = WallCommentsOperation.class.getSimpleName();
	@Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException {
		VkGroupApplication app = ((VkGroupApplication)((Service) context).getApplication());
		// The default object lets the bundle code below run when a caught exception skips the
		// assignment.
		CommentList messages = new CommentList();
		int offset = request.getInt(PARAM_OFFSET);
		int limit = request.getInt(PARAM_LIMIT);
		long wallId = request.getLong(PARAM_MESSAGE_ID);
		Log.v(TAG, String.format("offset %d limit %d",offset, limit));
		try {
	    	// gid 42 gives owner -42. An offset of 20 with a limit of 10 asks for comments 21 to
	    	// 30 in descending order.
	    	messages = app.getApi().getWallComments((-1) * app.getGroup().gid, wallId, offset, limit, "desc");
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
    	Log.d(TAG, String.valueOf(messages.count));
    	Bundle bundle = new Bundle();
    	// The count and the list are stored under two separate RequestFactory keys, and callers
    	// read them from those keys.
    	bundle.putInt(RequestFactory.BUNDLE_EXTRA_WALL_COMMENTS_COUNT, messages.count);
    	bundle.putSerializable(RequestFactory.BUNDLE_EXTRA_WALL_COMMENTS, messages.comments);
    	return bundle;
	}
}
