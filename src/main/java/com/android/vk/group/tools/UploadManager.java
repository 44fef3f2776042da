/*
 * Uploads a file as a multipart POST. uploadUserAvatar reads the whole file into memory, wraps it
 * as a part named "photo", and hands it to uploadData, which sends it and returns the response
 * body. Both methods return null on failure, including a non-200 status, a timeout or an
 * unreadable file, because their exceptions are caught without rethrowing.
 */
package com.android.vk.group.tools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.SocketTimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UploadManager {

	@SuppressWarnings("deprecation")
	public static String uploadUserAvatar(File path, String urlString) {
		
		MultipartEntity httpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String resp = null;

	    try {
	    	byte[] fileBytes = FileUtils.readFileToByteArray(path);
	    	// The part is always labelled image/png with file name "image.png", whatever the file
	    	// holds.
	    	ContentBody contentPart = new ByteArrayBody(fileBytes, "image/png", "image.png");
	        httpEntity.addPart("photo", contentPart);
	        resp	= uploadData(httpEntity, urlString);
		} catch (Exception e) {
		}
	
	  return resp;
	}

	@SuppressWarnings("deprecation")
	private static String uploadData(MultipartEntity multipartEntity, String uploadUrl) {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uploadUrl);
		HttpContext localContext = new BasicHttpContext();
		String resp = null;

		try {
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			StatusLine statusLine = response.getStatusLine();
			Log.v("client", statusLine.toString());

			// Only status 200 yields a body; any other status leaves resp null and calls
			// consumeContent on the request entity.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				// ByteArrayOutputStream.toString decodes the body with the platform default
				// charset.
				resp = out.toString();
			} else if (multipartEntity != null) {
				multipartEntity.consumeContent();
			}
		} catch (SocketTimeoutException e) {
			Log.v("client", "socket timeout exception");
		} catch (ConnectTimeoutException e) {
			Log.v("client", "timeout exception");
		} catch (Exception e) {
		}
		// Reached after success and after caught failures alike, so each call's client is shut
		// down and no connection carries over to the next upload.
		httpClient.getConnectionManager().shutdown();

		return resp;
	}
}
