/*
 * Fetches user profiles by numeric ids and/or screen names through the main API and returns them
 * as one serializable list. The ids list, the domains list and the fields string are each
 * optional, and an absent key passes null to getProfiles. The name case constant is always sent. A
 * bundle is returned only when at least one user comes back. An empty result or a logged JSON or
 * API error gives null, and IOException becomes ConnectionException.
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
import com.perm.kate.api.KException;
import com.perm.kate.api.User;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public final class UsersInfoOperation implements RequestService.Operation {	
	public static final String PARAM_USER_IDS = "usersIds";
	public static final String PARAM_USER_DOMAINS = "usersDomains";
	/**
	 * The value under this key is passed to getProfiles as the fields argument.
	 */
	public static final String PARAM_USER_FIELDS = "groupDomains";
	public static final String BUNDLE_EXTRA_PARAM_USERS = "users";
	public static final String TAG = UsersInfoOperation.class.getSimpleName();
	public final static String NAME_CASE = "nom";
	public final static String FIELDS = "uid,first_name,last_name,photo";
	 /**
	  * The casts assume the caller stored an ArrayList of String under the domains key and an
	  * ArrayList of Long under the ids key.
	  */
	 @SuppressWarnings("unchecked")
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException,
             DataException {
			VkGroupApplication app = ((VkGroupApplication)((Service) context).getApplication());
			ArrayList<String> domains;
			ArrayList<Long> userIds;
			String fields;
			if (request.contains(PARAM_USER_DOMAINS))
				domains = (ArrayList<String>)request.getSerializable(PARAM_USER_DOMAINS);
			else
				domains = null;
			if (request.contains(PARAM_USER_IDS))
				userIds = (ArrayList<Long>)request.getSerializable(PARAM_USER_IDS);
			else
				userIds = null;
			
				// Logs how many ids were requested, or 0 when none were given.
				Log.d(TAG, String.valueOf(userIds != null ? userIds.size() : 0));
			
			if (request.contains(PARAM_USER_FIELDS))
				fields = request.getString(PARAM_USER_FIELDS);
			else
				fields = null;
			// Starting with an empty list means a logged exception leaves users empty, and the
			// method then returns null.
			ArrayList<User> users=new ArrayList<User>();
			try {
				users = app.getApi().getProfiles(userIds, domains, fields, NAME_CASE);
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
			Bundle bundle=null;
			// The null check also covers getProfiles itself returning null. Either that or an
			// empty list makes the method return null rather than an empty bundle.
			if (users!=null && users.size()>0){
				bundle = new Bundle();
				// The list is stored under RequestFactory's wall-users key, which is the key this
				// bundle is read with.
				bundle.putSerializable(RequestFactory.BUNDLE_EXTRA_WALL_USERS, users);
			}
	    	return bundle;
	 }
}
