/*
 * Loads full photo records for a list of photos taken from the request by building one
 * comma-separated id string and making a single getPhotosById call, then returns the list under
 * photos.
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

import org.json.JSONException;

public class GetPhotoInfoOperation implements RequestService.Operation {
public static final String TAG = GetPhotoInfoOperation.class.getSimpleName();
	
	public static final String PARAM_PHOTO_IDs = "photoIds";
	public static final String OUT_PARAM_PHOTOS = "photos";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		VkGroupApplication app = (VkGroupApplication)((Service)context).getApplication();
		
		// Unchecked cast; the request must carry an ArrayList of Photo under photoIds, or nothing.
		ArrayList<Photo> ids = (ArrayList<Photo>) request.getSerializable(PARAM_PHOTO_IDs);
		// Negated group id, used as the owner for photos that carry none.
		long gid = -app.getGroup().gid;
		
		ArrayList<Photo> photos = null;
		if (ids != null) {
			// Each photo adds owner_pid and a comma: with group gid 10, a photo pid 3 without
			// owner and a photo owner 7 pid 4 give "-10_3,7_4,".
			String photoIds = "";
			for (Photo item : ids) {
				if (item.owner_id == null) {
					photoIds += gid + "_";
				} else {
					photoIds += item.owner_id + "_";
				}
				
				photoIds += item.pid + ",";
			}
			
			try {
				photos = app.getApi().getPhotosById(photoIds);
			} catch (MalformedURLException e) {
				Log.d(TAG, "MalformedURLException");
			} catch (IOException e) {
				Log.d(TAG, "IOException");
				throw new ConnectionException();
			} catch (JSONException e) {
				Log.d(TAG, "JSONException");
				throw new DataException();
			} catch (KException e) {
				Log.d(TAG, "KException");
				throw new DataException();
			}
		}

		// Photos is null when no ids were given or the URL was malformed.
		Bundle resultData = new Bundle();
		resultData.putSerializable(OUT_PARAM_PHOTOS, photos);

		return resultData;
	}
}
