/*
 * Downloads a settings file from a URL given in the request, stores it in the app's private files
 * directory, and returns its path. One HTTP GET is made with Apache HttpClient, and the body is
 * kept as a string only for status 200. The client is then shut down and the bytes are copied into
 * settings/temp.txt under getFilesDir. The path goes into the bundle only after the copy has
 * finished, so on failure the bundle is empty. A non-200 status and I/O errors surface as
 * ConnectionException, while other exceptions are logged.
 */
package com.android.vk.group.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SettingsOperation implements RequestService.Operation {
	public static String TAG = SettingsOperation.class.getSimpleName();
	public static String PARAM_SETTINGS_URL = "SettingsURL";
	/**
	 * The same key names the saved file's path in the returned bundle.
	 */
	public static String PARAM_SETTINGS_FILE = "fileName";
	public static String TEMP_FILE_NAME = "temp.txt";
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String settingsURL = request.getString(PARAM_SETTINGS_URL);
		boolean success = false;
		String settingsFilePath = "";
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpGet httpPostRequest = new HttpGet(settingsURL);
            HttpContext localContext = new BasicHttpContext();
            HttpResponse httpResponse = defaultHttpClient.execute(httpPostRequest, localContext);
            StatusLine statusLine = httpResponse.getStatusLine();
            Log.v("client", statusLine.toString());
            String responseString = null;
            // The body is read only for HTTP 200; any other status fails like a lost connection.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream responseByteArrayOutputStream = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(responseByteArrayOutputStream);
                // The body is decoded with the platform default charset, and getBytes below
                // re-encodes it with the same charset.
                responseString = responseByteArrayOutputStream.toString();
            }
            // The shutdown comes before the null check, so the non-200 path also releases the
            // client before it throws.
            defaultHttpClient.getConnectionManager().shutdown();
            if (responseString == null) {
                // This IOException is caught by the outer handler and becomes ConnectionException.
                // The status line travels only as its message.
                throw new IOException(statusLine.toString());
            }

            InputStream input = new ByteArrayInputStream(responseString.getBytes());
            File dir = new File(context.getFilesDir()+"/settings");
            // mkdirs creates the settings directory if it is absent. An existing directory is
            // reused as it is.
            dir.mkdirs();
            // Every download writes the same temp.txt, so only the most recent settings survive.
            File file = new File(dir, TEMP_FILE_NAME);
            settingsFilePath = file.getAbsolutePath();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // The copy runs in 1024-byte chunks. For example, 2500 bytes are read as 1024,
                // 1024 and 452, and then -1 ends the loop.
                while ((read = input.read(buffer)) != -1)
                {
                	output.write(buffer,0,read);
                } 
                output.flush();
                // success becomes true only after the whole body is written and flushed. An error
                // inside the copy is logged, and the path is left out of the bundle.
                success = true;
            }
            catch (Exception e) {
            	Log.e(TAG, e.getMessage());
            }
            finally {
            	// Both streams are closed even when the copy failed. An IOException from close
            	// reaches the handler below as ConnectionException.
            	output.close();
            	input.close();
            }
        }
        catch (IOException e) {
            throw new ConnectionException();
		} catch (Exception e) {
        	// Exceptions other than IOException are only logged, and the method still returns a
        	// bundle without a path.
        	Log.e(TAG, String.valueOf(e));
        }

    	Bundle bundle = new Bundle();
        if (success)
        	bundle.putString(PARAM_SETTINGS_FILE, settingsFilePath);
    	return bundle;
	}

}
