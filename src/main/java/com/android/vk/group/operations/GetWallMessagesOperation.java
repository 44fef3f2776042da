/*
 * Loads one page of the configured group's wall posts through the application's API client, paging
 * with the offset and limit from the request, and returns them as a Serializable list under
 * groupMessages.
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
import com.perm.kate.api.WallMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public final class GetWallMessagesOperation implements RequestService.Operation {

	public static final String TAG = GetWallMessagesOperation.class.getSimpleName();

	public static final String PARAM_OFFSET = "offset";
	public static final String PARAM_LIMIT = "limit";

	public static final String OUT_PARAM_GR_MESSAGES = "groupMessages";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		// The context must be a Service, since the application is reached through it.
		VkGroupApplication app = (VkGroupApplication) ((Service) context).getApplication();
		// Starts empty so a malformed URL still returns a list.
		ArrayList<WallMessage> groupMessages = new ArrayList<WallMessage>();
		// Both are read as ints; the API call takes limit before offset.
		int offset = request.getInt(PARAM_OFFSET);
		int limit = request.getInt(PARAM_LIMIT);
		Log.v(TAG, String.format("offset %d limit %d", offset, limit));
		try {
			if (app == null) {
				Log.e(TAG, "WTF app = null");
			}
			// The group id is negated for the owner argument, e.g. gid 42 becomes -42.
			groupMessages = app.getApi().getWallMessages(-app.getGroup().gid, limit, offset);
		} catch (MalformedURLException e) {
			Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
			// IOException propagates as ConnectionException, JSON and API errors as DataException.
			Log.d(TAG, "IOException");
			throw new ConnectionException();
		} catch (JSONException e) {
			Log.d(TAG, "JSONException");
			throw new DataException();
		} catch (KException e) {
			Log.d(TAG, "KException");
			throw new DataException();
		}
		
		// Logs the page size, which is 0 for the empty fallback list.
		Log.d(TAG, String.valueOf(groupMessages.size()));
		Bundle resultData = new Bundle();
		resultData.putSerializable(OUT_PARAM_GR_MESSAGES, groupMessages);

		return resultData;
	}
}
