/*
 * Adds a like to a photo when the request's isliked flag is true and removes it otherwise, then
 * returns the count from the API under likes.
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

import org.json.JSONException;

public class LikePhotoOperation implements RequestService.Operation {
	public static final String TAG = LikePhotoOperation.class.getSimpleName();
	
	public static final String PARAM_PHOTO = "photo";
	public static final String PARAM_IS_LIKED = "isliked";
	
	public static final String OUT_PARAM_LIKES = "likes";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		VkGroupApplication app = (VkGroupApplication)((Service)context).getApplication();
		
		// The request must carry a Photo under photo; its pid is used for both calls.
		Photo photo = (Photo)request.getSerializable(PARAM_PHOTO);
		boolean isLiked = request.getBoolean(PARAM_IS_LIKED);
		// Stays 0 when the URL is malformed, since that error is only logged.
		long likes = 0;
		
		try {
			// A photo without an owner id takes the group's negated id, e.g. gid 42 gives -42;
			// otherwise its owner id string is parsed as a long.
			long owner_id = 0;
			if (photo.owner_id == null) {
				owner_id = -app.getGroup().gid;
			} else {
				owner_id = Long.parseLong(photo.owner_id);
			}
			
			if (isLiked) {
				// The two empty strings fill the remaining addLike arguments.
				likes = app.getApi().addLike(owner_id, photo.pid, "photo", "", "");
			} else {
				likes = app.getApi().deleteLike(owner_id, photo.pid, "photo");
			}
        } catch (MalformedURLException e) {
        	Log.d(TAG, "MalformedURLException");
        } catch (IOException e) {
        	Log.d(TAG, "IOException");
        	// Network failures propagate as ConnectionException, JSON errors and API errors
        	// other than 230 and 231 as DataException.
        	throw new ConnectionException();
        } catch (JSONException e) {
			Log.d(TAG, "JSONException");
			throw new DataException();
		} catch (KException e) {
			Log.d(TAG, "KException");
			// these API errors are reported to the caller as a negative count
			if (e.error_code == 230 || 
					e.error_code == 231) {
				// E.g. code 230 becomes a count of -230 and code 231 becomes -231.
				likes = -e.error_code;
			} else {
				throw new DataException();
			}
		}
		
		Bundle resultData = new Bundle();
		resultData.putLong(OUT_PARAM_LIKES, likes);
		return resultData;
	}
}
