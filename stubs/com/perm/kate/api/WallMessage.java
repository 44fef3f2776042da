// Stand-in for the VK API client's WallMessage (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class WallMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long from_id;
	public long to_id;
	public long date;
	public String text;
	public String online;
	public long copy_owner_id;
	public int comment_count;
	public boolean comment_can_post;
	public int like_count;
	public boolean user_like;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public static WallMessage parse(JSONObject o) {
		WallMessage m = new WallMessage();
		m.id = o.optLong("id");
		m.from_id = o.optLong("from_id");
		m.to_id = o.optLong("to_id");
		m.date = o.optLong("date");
		m.text = o.optString("text", null);
		m.copy_owner_id = o.optLong("copy_owner_id");
		JSONObject comments = o.optJSONObject("comments");
		if (comments != null) {
			m.comment_count = comments.optInt("count");
			m.comment_can_post = comments.optInt("can_post") == 1;
		}
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			m.like_count = likes.optInt("count");
			m.user_like = likes.optInt("user_likes") == 1;
		}
		JSONArray attachments = o.optJSONArray("attachments");
		for (int i = 0; attachments != null && i < attachments.length(); i++) {
			m.attachments.add(Attachment.parse(attachments.optJSONObject(i)));
		}
		return m;
	}
}
