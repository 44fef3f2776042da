// Stand-in for the social sharing library's bundled JSONObject (not served by any registry);
// hands on to org.json and reports malformed JSON as an unchecked exception.
package com.nostra13.socialsharing.twitter.extpack.winterwell.json;

import org.json.JSONException;

public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject(String source) {
		try {
			json = new org.json.JSONObject(source);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
