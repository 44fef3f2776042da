// Stand-in for the VK API client's Photo (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long pid;
	public String owner_id;
	public String src;
	public String src_big;
	public String src_xbig;
	public String src_xxbig;
	public String src_xxxbig;
	public int width;
	public int height;
	public Long like_count;
	public boolean user_likes;
	public Long comments_count;

	public static Photo parse(JSONObject o) {
		Photo p = new Photo();
		p.pid = o.optLong("pid");
		p.owner_id = o.optString("owner_id", null);
		p.src = o.optString("src", null);
		p.src_big = o.optString("src_big", null);
		p.src_xbig = o.optString("src_xbig", null);
		p.src_xxbig = o.optString("src_xxbig", null);
		p.src_xxxbig = o.optString("src_xxxbig", null);
		p.width = o.optInt("width");
		p.height = o.optInt("height");
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			p.like_count = likes.optLong("count");
			p.user_likes = likes.optInt("user_likes") == 1;
		}
		JSONObject comments = o.optJSONObject("comments");
		if (comments != null) {
			p.comments_count = comments.optLong("count");
		}
		return p;
	}
}
