/*
 * Uploads an image file and posts it, with optional text, to a wall, and reports only whether the
 * post was created. Three steps run on one Api instance: get an upload server URL, upload the file
 * there through UploadManager, and save the uploaded photo from the server, photo and hash fields
 * in the reply. A wall post is then created with that photo attached. A request flag picks the
 * main or the extra API from the application. IOException becomes ConnectionException, while JSON
 * and API errors are logged and leave status false.
 */
package com.android.vk.group.operations;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.tools.UploadManager;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.perm.kate.api.Api;
import com.perm.kate.api.KException;
import com.perm.kate.api.Photo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploading and posting new image to selected group feed
 */
public class PostImageToWallOperation implements RequestService.Operation {
	public static final String PARAM_TEXT = "postText";
	public static final String PARAM_USE_MAIN_API = "usedApi";
	public static final String PARAM_IMAGE_FILE = "file";
	public static final String OUT_PARAM_STATUS = "postStatus";
	public static final String TAG = PostImageToWallOperation.class.getSimpleName();
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
    	VkGroupApplication app = ((VkGroupApplication)((Service) context).getApplication());
    	String postText = request.getString(PARAM_TEXT);
    	File file = (File)request.getSerializable(PARAM_IMAGE_FILE);
    	boolean useMainApi = request.getBoolean(PARAM_USE_MAIN_API);
    	boolean status = false;
    	try {
    		// Every later call in this method goes through the one instance chosen here.
    		Api api;
    		if (useMainApi) {
    			api = app.getApi();
    		} else {
    			api = app.getExtraApi();
    		}
			String urlString = api.photosGetWallUploadServer(0L, 0L);
			// A null upload URL skips both the upload and the post, so status stays false.
			if (urlString != null) {
				String jsonString = UploadManager.uploadUserAvatar(file, urlString);
				// The upload reply must hold the string keys server, photo and hash. A missing key
				// throws JSONException, which is logged and leaves status false.
				JSONObject jsonObj = new JSONObject(jsonString);
				String server = jsonObj.getString("server");
				String photo = jsonObj.getString("photo");
				String hash = jsonObj.getString("hash");
		    	ArrayList<Photo> photos = api.saveWallPhoto(server, photo, hash, 0L, 0L);
		    	// Only the first saved photo is attached. An empty result means nothing is posted.
		    	if (photos.size()>0){
		    		Photo firstPhoto = photos.get(0);
		    		ArrayList<String> attachments = new ArrayList<String>(1);
				    // The attachment reference has the form "photo<owner>_<pid>", so owner 5 and
				    // pid 77 give "photo5_77".
				    String photoAttachment="photo"+firstPhoto.owner_id+"_"+firstPhoto.pid;
				    attachments.add(photoAttachment);
					long message_id = api.createWallPost(0L, postText, attachments, "", false, false, false, "", "", "", "");
					// A returned id of -1 counts as failure. Any other id counts as a created
					// post.
					status = message_id != -1;
		    	} else
		    		status = false;
			}
		} catch (MalformedURLException e) {
	    	Log.d(TAG, "MalformedURLException");
		} catch (IOException e) {
	    	Log.d(TAG, "IOException");
			// An IOException from the upload or from any of the API calls ends the request here,
			// and no bundle is returned.
			throw new ConnectionException();
		} catch (JSONException e) {
	    	Log.d(TAG, "JSONException");
		} catch (KException e) {
	    	Log.d(TAG, "KException");
		}
    	Bundle bundle = new Bundle();
    	bundle.putBoolean(OUT_PARAM_STATUS, status);
    	return bundle;
	}
}
