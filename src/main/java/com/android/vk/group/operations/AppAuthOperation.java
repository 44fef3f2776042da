/*
 * Obtains an application access token from the VK OAuth endpoint with a client-credentials GET
 * request carrying the app's id and secret, and returns it in a Bundle under access_token.
 */
package com.android.vk.group.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vk.group.misc.Constants;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthOperation implements RequestService.Operation {

	public static final String TAG = AppAuthOperation.class.getSimpleName();

	public static final String ACCESS_TOKEN_KEY = "access_token";
	static final String CLIENT_ID_KEY = "client_id";
	static final String CLIENT_SECRET_KEY = "client_secret";
	static final String CLIENT_GRANT_KEY = "grant_type";
	static final String VK_AUTH_STRING = "https://oauth.vk.com/access_token";
	public static final String CLIENT_CREDENTIALS = "client_credentials";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		// Stays empty when the response is not JSON or lacks an access_token field, since that
		// error is only logged.
		String access_token = "";
 		try {
			HashMap<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put(CLIENT_ID_KEY, Constants.API_ID);
			parameterMap.put(CLIENT_SECRET_KEY, Constants.APP_SECRET);
			parameterMap.put(CLIENT_GRANT_KEY, CLIENT_CREDENTIALS);
			NetworkConnection networkConnection = new NetworkConnection(context, VK_AUTH_STRING);
			networkConnection.setMethod(NetworkConnection.Method.GET);
			networkConnection.setParameters(parameterMap);
			
			NetworkConnection.ConnectionResult result = networkConnection.execute();
			JSONObject json = new JSONObject(result.body);
			access_token = json.getString(ACCESS_TOKEN_KEY);
		}
 		catch (JSONException e) {
 			// JSON errors are caught ahead of the general catch, so they yield an empty token
 			// rather than a ConnectionException.
 			Log.e(TAG, "vk auth exception json");
 		}
 		catch (Exception e) {
			// Any other failure, network or otherwise, is rethrown as ConnectionException.
			Log.e(TAG, "vk auth exception");
			throw new ConnectionException();
		}
 		
		Bundle resultData = new Bundle();
		// Stored as a Serializable String under the same key name the JSON response used.
		resultData.putSerializable(ACCESS_TOKEN_KEY, access_token);
		return resultData;
	}
}
