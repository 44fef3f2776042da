/*
 * Posts a comment on a group wall post, optionally as a reply to another comment, through the
 * application's API client, and returns the new comment id under cid. The context must be a
 * Service, since the application is reached through it.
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

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public final class CreateWallCommentOperation implements RequestService.Operation {
	
	public static final String TAG = CreateWallCommentOperation.class.getSimpleName();
	
	public static final String PARAM_ID = "id";
	public static final String PARAM_TEXT = "text";
	public static final String PARAM_GID = "Gid";
	public static final String PARAM_REPLY_TO_COMMENT_ID = "reply_id";

	public static final String OUT_PARAM_CID = "cid";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		VkGroupApplication app = (VkGroupApplication)((Service)context).getApplication();
		
		long gid = request.getLong(PARAM_GID);
		long post_id = request.getLong(PARAM_ID);
		// Stays null, and is passed on as null, when the request has no reply id; the log then
		// prints null for it.
		Long reply_to_comment_id = null;
		if (request.contains(PARAM_REPLY_TO_COMMENT_ID)) {
			reply_to_comment_id = request.getLong(PARAM_REPLY_TO_COMMENT_ID);
		}
		String text = request.getString(PARAM_TEXT);
		
		// Remains 0 when the URL is malformed or the call fails with a JSON or API error, since
		// only IOException is rethrown.
		Long cid = 0L;
		
		try {
			Log.v(TAG, String.format("%d %d %d", gid, post_id, reply_to_comment_id));
			// The group id is negated for the owner argument, e.g. gid 42 becomes -42.
			cid = app.getApi().createWallComment(-gid, post_id, text, reply_to_comment_id, null, null);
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
		
		Bundle resultData = new Bundle();
		resultData.putLong(OUT_PARAM_CID, cid);
		
		return resultData;
	}
}
