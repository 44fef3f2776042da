// Stand-in for the VK API client's Comment (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public long cid;
	public long from_id;
	public long date;
	public String message;
	public int like_count;
	public long reply_to_uid;
	public long reply_to_cid;

	public static Comment parse(JSONObject o) {
		Comment c = new Comment();
		c.cid = o.optLong("cid");
		c.from_id = o.optLong("from_id");
		c.date = o.optLong("date");
		c.message = o.optString("text", null);
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			c.like_count = likes.optInt("count");
		}
		c.reply_to_uid = o.optLong("reply_to_uid");
		c.reply_to_cid = o.optLong("reply_to_cid");
		return c;
	}
}
