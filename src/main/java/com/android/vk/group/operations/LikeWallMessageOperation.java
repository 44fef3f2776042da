/*
 * Adds or removes the user's like on a post on a group wall, using the application's main API, and
 * returns the like count that the call gives back. The request supplies the group id, the post id
 * and whether the post is already liked. That flag chooses the call: liked means the like is
 * removed, not liked means one is added. The count goes into the bundle under the likes key.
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

public final class LikeWallMessageOperation implements RequestService.Operation {	
	public static final String PARAM_GID = "Gid";
	public static final String PARAM_ID = "id";
	public static final String PARAM_IS_LIKED = "isliked";
	public static final String OUT_PARAM_LIKES = "likes";
	public static final String TAG = LikeWallMessageOperation.class.getSimpleName();
	@Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException {
		VkGroupApplication app = ((VkGroupApplication)((Service) context).getApplication());
		long gid = request.getLong(PARAM_GID);
		long id = request.getLong(PARAM_ID);
		boolean isLiked = request.getBoolean(PARAM_IS_LIKED);
		// A JSON or API error fails the request as bad data, so 0 here is never taken for a count.
		Long likes = 0L;
		try {
			if (isLiked) {
				// Both calls take the group id negated as the wall owner, so gid 42 is sent as
				// owner -42.
				likes = app.getApi().wallDeleteLike((-1) * gid, id);
			} else {
				// When isLiked is false a like is added, and the count that comes back replaces
				// the 0 default. The remaining arguments are passed as false and two nulls.
				likes = app.getApi().wallAddLike((-1) * gid, id, false, null, null);
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
			Log.d(TAG, "IOException");
			// Network errors reach the caller as ConnectionException, JSON and API errors as
			// DataException.
			throw new ConnectionException();
		} catch (JSONException e) {
			Log.d(TAG, "JSONException");
			throw new DataException();
		} catch (KException e) {
			Log.d(TAG, "KException");
			throw new DataException();
		}		
		Bundle bundle = new Bundle();
		// The Long is unboxed into the bundle, so the stored value is the primitive count.
		bundle.putLong(OUT_PARAM_LIKES, likes);
		return bundle;
	}

}
