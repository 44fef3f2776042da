// Stand-in for the VK API client's Attachment (the client is not served by any registry).
package com.perm.kate.api;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One attachment of a post or comment; the object named by type is set, the others are null.
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public Photo photo;
	public Audio audio;
	public Link link;

	public static Attachment parse(JSONObject o) {
		Attachment a = new Attachment();
		a.type = o.optString("type");
		JSONObject value = o.optJSONObject(a.type);
		if (value != null) {
			// Here only photo, audio and link parse; the client also reads video.
			if (a.type.equals("photo")) {
				a.photo = Photo.parse(value);
			} else if (a.type.equals("audio")) {
				a.audio = Audio.parse(value);
			} else if (a.type.equals("link")) {
				a.link = Link.parse(value);
			}
		}
		return a;
	}
}
