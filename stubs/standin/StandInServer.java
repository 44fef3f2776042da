// Stand-in server for the VK API (and the few Twitter endpoints twitter4j needs), for tests and
// local runs: loopback only, its data held in memory from a JSON file (see vk-data.json), every
// answer computed from that data and the request. Photos are served as PNGs of the photo's size.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {

	private HttpServer server;
	private final JSONObject data;
	private final String base;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private StandInServer(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on a free loopback port with the data of the given JSON file. */
	public static StandInServer start(Path dataFile) throws IOException {
		try {
			return new StandInServer(new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** http://127.0.0.1:PORT; the VK API is under /method/. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves again on the same port, with the same data. */
	public void restart() throws IOException {
		server = HttpServer.create(server.getAddress(), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The current data, with what requests have changed in it. */
	public synchronized JSONObject data() {
		return data;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
		}
		try {
			if (path.startsWith("/method/")) {
				JSONObject answer = new JSONObject();
				try {
					answer.put("response", method(path.substring(8), params));
				} catch (ApiError e) {
					answer.put("error", new JSONObject().put("error_code", e.code).put("error_msg", e.getMessage()));
				}
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/photo/") || path.startsWith("/img/")) {
				send(exchange, 200, "image/png", png(path));
			} else if (path.equals("/upload")) {
				String id = String.valueOf(uploads.size() + 1);
				uploads.put(id, multipart(body, contentType).get("photo"));
				String answer = new JSONObject().put("server", 1).put("photo", id).put("hash", hash(id)).toString();
				send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				String answer = twitter(path, params, body, contentType, exchange.getRequestHeaders().getFirst("Authorization"));
				send(exchange, answer == null ? 404 : 200, path.startsWith("/oauth/") ? "text/plain" : "application/json",
						answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/settings") && data.optJSONObject("settings") != null
					&& data.getJSONObject("settings").has(params.get("name"))) {
				String text = data.getJSONObject("settings").getString(params.get("name")).replace("{base}", base);
				send(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private Object method(String name, Map<String, String> p) throws JSONException, ApiError {
		switch (name) {
		case "groups.getById": {
			JSONArray result = new JSONArray();
			for (String id : list(p.get("group_ids"))) {
				for (JSONObject g : items("groups")) {
					if (id.equals(g.optString("screen_name")) || id.equals(String.valueOf(g.getLong("gid")))) {
						result.put(withUrls(g));
					}
				}
			}
			if (result.length() == 0) {
				throw new ApiError(100, "One of the parameters specified was missing or invalid: group_ids");
			}
			return result;
		}
		case "wall.get": {
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (JSONObject post : items("posts")) {
				if (post.getLong("owner_id") == num(p, "owner_id", 0)) {
					posts.add(post);
				}
			}
			posts.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
			JSONArray result = new JSONArray().put(posts.size());
			for (JSONObject post : page(posts, p)) {
				result.put(expandPost(post, user(p, false)));
			}
			return result;
		}
		case "wall.getComments": {
			List<JSONObject> comments = comments(num(p, "owner_id", 0), num(p, "post_id", 0));
			if ("desc".equals(p.get("sort"))) {
				comments.sort((a, b) -> Long.compare(b.optLong("cid"), a.optLong("cid")));
			}
			JSONArray result = new JSONArray().put(comments.size());
			for (JSONObject comment : page(comments, p)) {
				result.put(comment);
			}
			return result;
		}
		case "users.get": {
			JSONArray result = new JSONArray();
			for (String id : list(p.get("uids"))) {
				for (JSONObject u : items("users")) {
					if (id.equals(String.valueOf(u.getLong("uid")))) {
						result.put(withUrls(u));
					}
				}
			}
			return result;
		}
		case "wall.addComment": {
			long uid = user(p, true);
			JSONObject post = find("posts", "owner_id", num(p, "owner_id", 0), "id", num(p, "post_id", 0));
			String text = p.get("text");
			// The post's can_post flag is not checked before adding, so comments land even on
			// posts shown with can_post 0, unlike the VK API, which refuses comments where they
			// are closed.
			if (text == null || text.trim().isEmpty()) {
				throw new ApiError(100, "One of the parameters specified was missing or invalid: text");
			}
			long cid = 1;
			for (JSONObject c : items("comments")) {
				cid = Math.max(cid, c.getLong("cid") + 1);
			}
			JSONObject comment = new JSONObject().put("owner_id", post.getLong("owner_id")).put("post_id", post.getLong("id"))
					.put("cid", cid).put("from_id", uid).put("date", System.currentTimeMillis() / 1000).put("text", text);
			if (p.containsKey("reply_to_cid")) {
				JSONObject replied = find("comments", "cid", num(p, "reply_to_cid", 0), null, 0);
				comment.put("reply_to_cid", replied.getLong("cid")).put("reply_to_uid", replied.getLong("from_id"));
			}
			data.getJSONArray("comments").put(comment);
			return new JSONObject().put("cid", cid);
		}
		case "likes.add":
		case "likes.delete": {
			long uid = user(p, true);
			JSONObject item = "photo".equals(p.get("type"))
					? find("photos", "owner_id", num(p, "owner_id", 0), "pid", num(p, "item_id", 0))
					: find("posts", "owner_id", num(p, "owner_id", 0), "id", num(p, "item_id", 0));
			JSONArray likes = item.optJSONArray("likes");
			if (likes == null) {
				item.put("likes", likes = new JSONArray());
			}
			int index = indexOf(likes, uid);
			if (name.equals("likes.add")) {
				if (index >= 0) {
					throw new ApiError(230, "Already liked");
				}
				likes.put(uid);
			} else {
				if (index < 0) {
					throw new ApiError(231, "Not liked");
				}
				likes.remove(index);
			}
			return new JSONObject().put("likes", likes.length());
		}
		case "photos.getById": {
			JSONArray result = new JSONArray();
			for (String id : list(p.get("photos"))) {
				String[] parts = id.split("_");
				result.put(expandPhoto(find("photos", "owner_id", Long.parseLong(parts[0]), "pid", Long.parseLong(parts[1])),
						user(p, false)));
			}
			return result;
		}
		case "audio.getById": {
			JSONArray result = new JSONArray();
			for (String id : list(p.get("audios"))) {
				String[] parts = id.split("_");
				JSONObject audio = new JSONObject(find("audios", "owner_id", Long.parseLong(parts[0]), "aid",
						Long.parseLong(parts[1])).toString());
				result.put(audio.put("url", base + "/audio/" + id + ".mp3"));
			}
			return result;
		}
		case "photos.getWallUploadServer":
			user(p, true);
			return new JSONObject().put("upload_url", base + "/upload");
		case "photos.saveWallPhoto": {
			long uid = user(p, true);
			byte[] image = uploads.get(p.get("photo"));
			if (image == null || !hash(p.get("photo")).equals(p.get("hash"))) {
				throw new ApiError(121, "Invalid hash");
			}
			BufferedImage decoded;
			try {
				decoded = ImageIO.read(new ByteArrayInputStream(image));
			} catch (IOException e) {
				decoded = null;
			}
			if (decoded == null) {
				throw new ApiError(129, "Invalid photo");
			}
			long pid = 1;
			for (JSONObject photo : items("photos")) {
				pid = Math.max(pid, photo.getLong("pid") + 1);
			}
			JSONObject photo = new JSONObject().put("owner_id", uid).put("pid", pid).put("width", decoded.getWidth())
					.put("height", decoded.getHeight());
			data.getJSONArray("photos").put(photo);
			return new JSONArray().put(expandPhoto(photo, uid));
		}
		case "wall.post": {
			long uid = user(p, true);
			// Any owner_id is accepted, so the user may post to any wall in this stub, while the
			// VK API refuses walls the user has no right to post on.
			long owner = num(p, "owner_id", uid);
			long id = 1;
			for (JSONObject post : items("posts")) {
				id = Math.max(id, post.getLong("id") + 1);
			}
			JSONArray attachments = new JSONArray();
			for (String attachment : list(p.get("attachments"))) {
				// Only photo attachments are kept here; other items of the list, such as audio or
				// video, are dropped without an error, whereas the VK API attaches them to the
				// post.
				if (attachment.startsWith("photo")) {
					String[] parts = attachment.substring(5).split("_");
					find("photos", "owner_id", Long.parseLong(parts[0]), "pid", Long.parseLong(parts[1]));
					attachments.put(new JSONObject().put("type", "photo").put("photo",
							new JSONObject().put("owner_id", Long.parseLong(parts[0])).put("pid", Long.parseLong(parts[1]))));
				}
			}
			data.getJSONArray("posts").put(new JSONObject().put("owner_id", owner).put("id", id).put("from_id", uid)
					.put("date", System.currentTimeMillis() / 1000).put("text", p.getOrDefault("message", ""))
					.put("attachments", attachments));
			return new JSONObject().put("post_id", id);
		}
		default:
			throw new ApiError(3, "Unknown method passed");
		}
	}

	/**
	 * Twitter's OAuth token steps and status updates: the verifier names the user, whose access
	 * token is "at-" and the name; posted statuses are kept under "tweets".
	 */
	private String twitter(String path, Map<String, String> p, byte[] body, String contentType, String authorization)
			throws JSONException {
		Map<String, String> oauth = new HashMap<String, String>();
		// OAuth signatures are never checked in this stub, so any consumer key passes, unlike
		// Twitter, which rejects requests whose signature does not verify.
		for (String item : (authorization == null ? "" : authorization.replaceFirst("^OAuth ", "")).split(",\\s*")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				oauth.put(item.substring(0, eq), URLDecoder.decode(item.substring(eq + 1).replace("\"", ""), StandardCharsets.UTF_8));
			}
		}
		String token = oauth.getOrDefault("oauth_token", "");
		String user = token.startsWith("at-") ? token.substring(3) : null;
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
			return "oauth_token=rt-" + oauth.get("oauth_consumer_key") + "&oauth_token_secret=rts&oauth_callback_confirmed=true";
		}
		String verifier = oauth.getOrDefault("oauth_verifier", p.get("oauth_verifier"));
		// Any verifier with any request token yields an access token here, and the verifier text
		// becomes the screen name, whereas Twitter accepts only the verifier issued for that
		// request token.
		if (path.equals("/oauth/access_token") && token.startsWith("rt-") && verifier != null) {
			String name = verifier;
			return "oauth_token=at-" + name + "&oauth_token_secret=ats-" + name + "&user_id=1&screen_name=" + name;
		}
		if (user == null) {
			return null;
		}
		// Every user here gets id 1, while Twitter gives each account its own id.
		JSONObject account = new JSONObject().put("id", 1).put("name", user).put("screen_name", user)
				.put("created_at", "Mon Jan 05 10:00:00 +0000 2026");
		if (path.equals("/1.1/account/verify_credentials.json")) {
			return account.toString();
		}
		// Statuses are stored without checking length or repeats, unlike Twitter, which refuses a
		// status over its length limit or one that duplicates a recent one.
		if (path.startsWith("/1.1/statuses/update")) {
			JSONObject tweet = new JSONObject().put("user", user);
			if (contentType != null && contentType.startsWith("multipart/")) {
				Map<String, byte[]> parts = multipart(body, contentType);
				tweet.put("text", new String(parts.get("status"), StandardCharsets.UTF_8));
				tweet.put("media", parts.containsKey("media[]") ? parts.get("media[]").length : 0);
			} else {
				tweet.put("text", p.get("status")).put("media", 0);
			}
			if (data.optJSONArray("tweets") == null) {
				data.put("tweets", new JSONArray());
			}
			data.getJSONArray("tweets").put(tweet);
			int id = data.getJSONArray("tweets").length();
			return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", tweet.getString("text"))
					.put("created_at", "Mon Jan 05 10:00:00 +0000 2026").put("user", account).toString();
		}
		return null;
	}

	private JSONObject expandPost(JSONObject post, long uid) throws JSONException, ApiError {
		JSONObject result = new JSONObject(post.toString());
		JSONArray attachments = new JSONArray();
		JSONArray given = post.optJSONArray("attachments");
		for (int i = 0; given != null && i < given.length(); i++) {
			JSONObject attachment = new JSONObject(given.getJSONObject(i).toString());
			String type = attachment.getString("type");
			JSONObject ref = attachment.getJSONObject(type);
			if (type.equals("photo")) {
				attachment.put("photo", expandPhoto(find("photos", "owner_id", ref.getLong("owner_id"), "pid", ref.getLong("pid")), uid));
			} else if (type.equals("audio")) {
				attachment.put("audio", find("audios", "owner_id", ref.getLong("owner_id"), "aid", ref.getLong("aid")));
			}
			attachments.put(attachment);
		}
		result.put("attachments", attachments);
		JSONArray likes = post.optJSONArray("likes");
		result.put("likes", new JSONObject().put("count", likes == null ? 0 : likes.length())
				.put("user_likes", likes != null && indexOf(likes, uid) >= 0 ? 1 : 0));
		result.put("comments", new JSONObject().put("count", comments(post.getLong("owner_id"), post.getLong("id")).size())
				.put("can_post", post.optInt("can_post", 1)));
		return result;
	}

	private JSONObject expandPhoto(JSONObject photo, long uid) throws JSONException {
		JSONObject result = new JSONObject(photo.toString());
		String name = base + "/photo/" + photo.getLong("owner_id") + "_" + photo.getLong("pid");
		result.put("src", name + "_4.png").put("src_big", name + "_2.png").put("src_xbig", name + "_1.png");
		JSONArray likes = photo.optJSONArray("likes");
		result.put("likes", new JSONObject().put("count", likes == null ? 0 : likes.length())
				.put("user_likes", likes != null && indexOf(likes, uid) >= 0 ? 1 : 0));
		result.put("comments", new JSONObject().put("count", photo.optInt("comments")));
		return result;
	}

	private JSONObject withUrls(JSONObject item) throws JSONException {
		JSONObject result = new JSONObject(item.toString());
		if (result.has("photo")) {
			result.put("photo", base + result.getString("photo"));
		}
		return result;
	}

	/** /photo/OWNER_PID_DIVISOR.png at the photo's size divided by DIVISOR; /img/...: 50x50. */
	private byte[] png(String path) throws JSONException, IOException {
		int width = 50;
		int height = 50;
		int rgb = path.hashCode() | 0xFF000000;
		if (path.startsWith("/photo/")) {
			String[] parts = path.substring(7, path.length() - 4).split("_");
			try {
				JSONObject photo = find("photos", "owner_id", Long.parseLong(parts[0]), "pid", Long.parseLong(parts[1]));
				width = Math.max(1, photo.getInt("width") / Integer.parseInt(parts[2]));
				height = Math.max(1, photo.getInt("height") / Integer.parseInt(parts[2]));
			} catch (ApiError e) {
				throw new IllegalArgumentException(path);
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, new Color(rgb).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private List<JSONObject> items(String name) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	private List<JSONObject> comments(long owner, long post) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject c : items("comments")) {
			if (c.getLong("owner_id") == owner && c.getLong("post_id") == post) {
				result.add(c);
			}
		}
		return result;
	}

	private JSONObject find(String name, String key1, long value1, String key2, long value2) throws JSONException, ApiError {
		for (JSONObject item : items(name)) {
			if (item.getLong(key1) == value1 && (key2 == null || item.getLong(key2) == value2)) {
				return item;
			}
		}
		throw new ApiError(100, "No such item in " + name);
	}

	private static List<JSONObject> page(List<JSONObject> items, Map<String, String> p) {
		int offset = (int) Math.min(items.size(), num(p, "offset", 0));
		// Count has no upper limit in this stub, so one call can return every matching post or
		// comment, while the VK API caps wall.get and wall.getComments at 100 items per call.
		int count = (int) num(p, "count", 20);
		return items.subList(offset, Math.min(items.size(), offset + count));
	}

	private long user(Map<String, String> p, boolean required) throws JSONException, ApiError {
		JSONObject tokens = data.optJSONObject("tokens");
		String token = p.get("access_token");
		if (token != null && tokens != null && tokens.has(token)) {
			return tokens.getLong(token);
		}
		// a token that the server does not know, such as an expired one, fails every call
		if (required || token != null) {
			throw new ApiError(5, "User authorization failed");
		}
		return 0;
	}

	private static int indexOf(JSONArray array, long value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getLong(i) == value) {
				return i;
			}
		}
		return -1;
	}

	private static long num(Map<String, String> p, String key, long defaultValue) {
		String value = p.get(key);
		return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
	}

	private static List<String> list(String value) {
		List<String> result = new ArrayList<String>();
		for (String item : (value == null ? "" : value).split(",")) {
			if (!item.trim().isEmpty()) {
				result.add(item.trim());
			}
		}
		return result;
	}

	private static String hash(String id) {
		return Integer.toHexString(("upload-" + id).hashCode());
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new HashMap<String, String>();
		if (query == null) {
			return result;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"");
			int start = part.indexOf("\r\n\r\n");
			if (name >= 0 && start >= 0) {
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				parts.put(key, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
