// Stand-in for the VK API client's User (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public long uid;
	public String first_name;
	public String last_name;
	public String photo;

	/**
	 * Reads four fields; the client's User reads many more.
	 */
	public static User parse(JSONObject o) {
		User u = new User();
		u.uid = o.optLong("uid");
		u.first_name = o.optString("first_name", null);
		u.last_name = o.optString("last_name", null);
		u.photo = o.optString("photo", null);
		return u;
	}
}
