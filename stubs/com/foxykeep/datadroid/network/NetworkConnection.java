// Stand-in for DataDroid's NetworkConnection (the library is not served by any registry):
// a plain HttpURLConnection GET or POST with form parameters.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class NetworkConnection {

	/**
	 * DataDroid's NetworkConnection.Method also offers PUT and DELETE; this stub has only GET and
	 * POST.
	 */
	public enum Method {
		GET, POST
	}

	public static final class ConnectionResult {
		public final Map<String, java.util.List<String>> headerMap;
		public final String body;

		public ConnectionResult(Map<String, java.util.List<String>> headerMap, String body) {
			this.headerMap = headerMap;
			this.body = body;
		}
	}

	private final String mUrl;
	private Method mMethod = Method.GET;
	private HashMap<String, String> mParameters = new HashMap<String, String>();

	/**
	 * The context goes unused, and a null url is not rejected here but fails later in execute,
	 * whereas DataDroid's constructor throws IllegalArgumentException for a null url.
	 */
	public NetworkConnection(Context context, String url) {
		mUrl = url;
	}

	public NetworkConnection setMethod(Method method) {
		mMethod = method;
		return this;
	}

	public NetworkConnection setParameters(HashMap<String, String> parameters) {
		mParameters = parameters;
		return this;
	}

	public ConnectionResult execute() throws ConnectionException {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : mParameters.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			String url = mUrl;
			if (mMethod == Method.GET && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(mMethod.name());
			if (mMethod == Method.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ConnectionException("HTTP " + status, status);
			}
			InputStream in = connection.getInputStream();
			String body = IOUtils.toString(in, "UTF-8");
			in.close();
			return new ConnectionResult(connection.getHeaderFields(), body);
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage(), -1);
		}
	}
}
