// Stand-in for the VK API client (the client is not served by any registry): each method is one
// HTTP call to <contentURL><method>?<parameters>&access_token=<token>, answered in JSON.
package com.perm.kate.api;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

public class Api {

	public static final String BASE_URL = "https://api.vk.com/method/";

	/** The base URL of the API for every instance, when set; BASE_URL otherwise. */
	public static String contentURL;

	private final String access_token;
	private final String api_id;

	public Api(String access_token, String api_id) {
		this.access_token = access_token;
		this.api_id = api_id;
	}

	private static String join(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item);
		}
		return sb.toString();
	}

	private Object call(String method, Object... params) throws IOException, JSONException, KException {
		StringBuilder url = new StringBuilder(contentURL != null ? contentURL : BASE_URL).append(method).append('?');
		for (int i = 0; i + 1 < params.length; i += 2) {
			Object value = params[i + 1];
			if (value instanceof Collection) {
				value = join((Collection<?>) value);
			}
			if (value != null && value.toString().length() > 0) {
				url.append(params[i]).append('=').append(URLEncoder.encode(value.toString(), "UTF-8")).append('&');
			}
		}
		if (access_token != null) {
			url.append("access_token=").append(URLEncoder.encode(access_token, "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		InputStream in = connection.getInputStream();
		JSONObject root = new JSONObject(IOUtils.toString(in, "UTF-8"));
		in.close();
		JSONObject error = root.optJSONObject("error");
		if (error != null) {
			throw new KException(error.optInt("error_code"), error.optString("error_msg"));
		}
		return root.get("response");
	}

	private static ArrayList<JSONObject> items(Object response, int from) {
		JSONArray array = (JSONArray) response;
		ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = from; i < array.length(); i++) {
			result.add(array.optJSONObject(i));
		}
		return result;
	}

	public ArrayList<WallMessage> getWallMessages(long owner_id, int count, int offset)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<WallMessage> result = new ArrayList<WallMessage>();
		for (JSONObject o : items(call("wall.get", "owner_id", owner_id, "count", count, "offset", offset), 1)) {
			result.add(WallMessage.parse(o));
		}
		return result;
	}

	public ArrayList<Group> getGroups(Collection<Long> gids, String domain, String fields)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<Object> ids = new ArrayList<Object>(gids);
		if (domain != null && domain.length() > 0) {
			ids.add(domain);
		}
		ArrayList<Group> result = new ArrayList<Group>();
		for (JSONObject o : items(call("groups.getById", "group_ids", ids, "fields", fields), 0)) {
			result.add(Group.parse(o));
		}
		return result;
	}

	public CommentList getWallComments(Long owner_id, Long post_id, int offset, int count, String sort)
			throws MalformedURLException, IOException, JSONException, KException {
		JSONArray response = (JSONArray) call("wall.getComments", "owner_id", owner_id, "post_id", post_id,
				"offset", offset, "count", count, "sort", sort);
		CommentList list = new CommentList();
		list.count = response.getInt(0);
		for (JSONObject o : items(response, 1)) {
			list.comments.add(Comment.parse(o));
		}
		return list;
	}

	public ArrayList<User> getProfiles(Collection<Long> uids, Collection<String> domains, String fields, String name_case)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<Object> ids = new ArrayList<Object>();
		if (uids != null) {
			ids.addAll(uids);
		}
		if (domains != null) {
			ids.addAll(domains);
		}
		ArrayList<User> result = new ArrayList<User>();
		for (JSONObject o : items(call("users.get", "uids", ids, "fields", fields, "name_case", name_case), 0)) {
			result.add(User.parse(o));
		}
		return result;
	}

	public long createWallComment(Long owner_id, Long post_id, String text, Long reply_to_cid,
			Collection<String> attachments, String captcha_key)
			throws MalformedURLException, IOException, JSONException, KException {
		JSONObject response = (JSONObject) call("wall.addComment", "owner_id", owner_id, "post_id", post_id,
				"text", text, "reply_to_cid", reply_to_cid, "attachments", attachments, "captcha_key", captcha_key);
		return response.getLong("cid");
	}

	public long createWallPost(long owner_id, String text, Collection<String> attachments, String export,
			boolean friends_only, boolean from_group, boolean signed, String lat, String lon, String place_id,
			String captcha_key) throws MalformedURLException, IOException, JSONException, KException {
		JSONObject response = (JSONObject) call("wall.post", "owner_id", owner_id == 0 ? null : owner_id,
				"message", text, "attachments", attachments, "services", export, "friends_only", friends_only ? 1 : null,
				"from_group", from_group ? 1 : null, "signed", signed ? 1 : null, "lat", lat, "long", lon,
				"place_id", place_id, "captcha_key", captcha_key);
		return response.getLong("post_id");
	}

	public long wallAddLike(Long owner_id, Long post_id, boolean need_publish, String captcha_key, String captcha_sid)
			throws MalformedURLException, IOException, JSONException, KException {
		return addLike(owner_id, post_id, "post", captcha_key, captcha_sid);
	}

	public long wallDeleteLike(Long owner_id, Long post_id)
			throws MalformedURLException, IOException, JSONException, KException {
		return deleteLike(owner_id, post_id, "post");
	}

	public long addLike(Long owner_id, Long item_id, String type, String captcha_key, String captcha_sid)
			throws MalformedURLException, IOException, JSONException, KException {
		JSONObject response = (JSONObject) call("likes.add", "owner_id", owner_id, "item_id", item_id, "type", type,
				"captcha_key", captcha_key, "captcha_sid", captcha_sid);
		return response.getLong("likes");
	}

	public long deleteLike(Long owner_id, Long item_id, String type)
			throws MalformedURLException, IOException, JSONException, KException {
		JSONObject response = (JSONObject) call("likes.delete", "owner_id", owner_id, "item_id", item_id, "type", type);
		return response.getLong("likes");
	}

	public ArrayList<Photo> getPhotosById(String photos)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<Photo> result = new ArrayList<Photo>();
		for (JSONObject o : items(call("photos.getById", "photos", photos, "extended", 1), 0)) {
			result.add(Photo.parse(o));
		}
		return result;
	}

	public ArrayList<Audio> getAudioById(String audios)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<Audio> result = new ArrayList<Audio>();
		for (JSONObject o : items(call("audio.getById", "audios", audios), 0)) {
			result.add(Audio.parse(o));
		}
		return result;
	}

	public String photosGetWallUploadServer(Long user_id, Long group_id)
			throws MalformedURLException, IOException, JSONException, KException {
		JSONObject response = (JSONObject) call("photos.getWallUploadServer", "uid", user_id == 0 ? null : user_id,
				"gid", group_id == 0 ? null : group_id);
		return response.optString("upload_url", null);
	}

	public ArrayList<Photo> saveWallPhoto(String server, String photo, String hash, Long user_id, Long group_id)
			throws MalformedURLException, IOException, JSONException, KException {
		ArrayList<Photo> result = new ArrayList<Photo>();
		for (JSONObject o : items(call("photos.saveWallPhoto", "server", server, "photo", photo, "hash", hash,
				"uid", user_id == 0 ? null : user_id, "gid", group_id == 0 ? null : group_id), 0)) {
			result.add(Photo.parse(o));
		}
		return result;
	}
}
