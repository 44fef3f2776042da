/*
 * Fetches one audio record by owner and audio id, through the main API when VK authorization is
 * enabled in settings and the extra audio API otherwise, and returns it with its id string, or a
 * null Bundle when none comes back.
 */
package com.android.vk.group.operations;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.tools.Settings;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.perm.kate.api.Audio;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class GetAudioOperation implements RequestService.Operation {
	public static final String TAG = GetAudioOperation.class.getSimpleName();
	public static final String PARAM_OWNER_ID = "owner_id";
	public static final String PARAM_AUDIO_ID = "audio_id";
	public static final String PARAM_FOR_SAVE = "save";
	public static final String BUNDLE_AUDIO = "audio_result";
	public static final String BUNDLE_AUDIO_ID = "audio_id";
	
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		// The context must be a Service, since the application is reached through it.
		VkGroupApplication app = (VkGroupApplication)((Service)context).getApplication();
		
		long ownerId = request.getLong(PARAM_OWNER_ID);
		long audioId = request.getLong(PARAM_AUDIO_ID);
		// Joins the ids as owner_audio, e.g. owner -5 and audio 7 give "-5_7".
		String audioParams = String.format("%d_%d", ownerId , audioId);
		
		ArrayList<Audio> result = null;
		try {
			if (Settings.isVkAuthEnabled(context)) {
				result = app.getApi().getAudioById(audioParams);
			} else {
				result = app.getExtraAudioApi().getAudioById(audioParams);
			}
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, leaving result null.
			Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
			// IOException reaches the caller as ConnectionException, JSON and API errors as
			// DataException.
			Log.d(TAG, "IOException");
			throw new ConnectionException();
		} catch (JSONException e) {
			Log.d(TAG, "JSONException");
			throw new DataException();
		} catch (KException e) {
			Log.d(TAG, "KException");
			throw new DataException();
		}
		
		// Null is returned when nothing was found.
		Bundle item = null;
		
		if (result != null && result.size() > 0) {
			// Only the first returned audio is used.
			Audio audio = result.get(0);
			
			item = new Bundle();
			item.putSerializable(BUNDLE_AUDIO, audio);
			// BUNDLE_AUDIO_ID and PARAM_AUDIO_ID share the key string audio_id, so the result
			// reuses the request's key name.
			item.putString(BUNDLE_AUDIO_ID, audioParams);
		}
		
		return item;
	}
}
