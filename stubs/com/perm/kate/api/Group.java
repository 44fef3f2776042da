// Stand-in for the VK API client's Group (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	public long gid;
	public String name;
	public String screen_name;
	public String photo;

	/**
	 * Reads four fields; the client's Group reads many more.
	 */
	public static Group parse(JSONObject o) {
		Group g = new Group();
		g.gid = o.optLong("gid");
		g.name = o.optString("name", null);
		g.screen_name = o.optString("screen_name", null);
		g.photo = o.optString("photo", null);
		return g;
	}
}
