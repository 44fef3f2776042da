/*
 * Looks up a group by numeric id, by domain, or both, through the application's API client, and
 * returns the first match under group, or a null Bundle when no group comes back.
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
import com.perm.kate.api.Group;
import com.perm.kate.api.KException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class GroupInfoOperation implements RequestService.Operation {

	public static final String TAG = GroupInfoOperation.class.getSimpleName();

	public static final String PARAM_GROUP_ID = "groupId";
	public static final String PARAM_GROUP_DOMAIN = "groupDomain";

	public static final String BUNDLE_EXTRA_PARAM_GROUP = "group";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		
		// The context must be a Service, since the application is reached through it.
		VkGroupApplication app = (VkGroupApplication) ((Service) context).getApplication();
		String domain = request.getString(PARAM_GROUP_DOMAIN);
		Long gId = request.getLong(PARAM_GROUP_ID);
		List<Long> group_ids = new ArrayList<Long>();
		// The id list stays empty when the request's id equals GROUP_ID_NOT_DEFINED, so only the
		// domain is passed to identify the group.
		if (gId != Settings.GROUP_ID_NOT_DEFINED) {
			group_ids.add(gId);
		}
		// Pre-filled with an empty list so the size log works after a malformed URL.
		ArrayList<Group> result = new ArrayList<Group>();
		
		if (app == null) {
			Log.e(TAG, "App = null");
		}
		
		Log.v(TAG, "gid " + gId.toString());
		Log.v(TAG, "domain " + domain);
		
		try {
			// Both the id list and the domain are passed; the third argument is null.
			result = app.getApi().getGroups(group_ids, domain, null);
		} catch (MalformedURLException e) {
			Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
			// Network failures propagate as ConnectionException, JSON and API errors as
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
		
		Log.d(TAG, String.valueOf(result.size()));
		
		// Stays null unless at least one group was returned; only the first group is kept.
		Bundle item = null;
		if (result != null && result.size() > 0) {
			item = new Bundle();
			item.putSerializable(BUNDLE_EXTRA_PARAM_GROUP, result.get(0));
		}

		return item;
	}
}
