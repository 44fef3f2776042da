// Stand-in for the VK API client's Audio (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class Audio implements Serializable {
	private static final long serialVersionUID = 1L;

	public long aid;
	public long owner_id;
	public String artist;
	public String title;
	public long duration;
	public String url;

	public static Audio parse(JSONObject o) {
		Audio a = new Audio();
		a.aid = o.optLong("aid");
		a.owner_id = o.optLong("owner_id");
		a.artist = o.optString("artist", null);
		a.title = o.optString("title", null);
		a.duration = o.optLong("duration");
		a.url = o.optString("url", null);
		return a;
	}
}
