// Stand-in for the VK API client's Link (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class Link implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public String title;

	public static Link parse(JSONObject o) {
		Link l = new Link();
		l.url = o.optString("url", null);
		l.title = o.optString("title", null);
		return l;
	}
}
