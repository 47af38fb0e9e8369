// Stands for the Sina Weibo open API service (api.weibo.com/2/, upload.api.weibo.com/2/) and its sign-in:
// a small working replacement that HttpManager.openUrl hands each call to. It holds users, statuses,
// comments, friends and trends in memory for the run, first filled from weibo.json on the class path
// (stubs/data), issues the access tokens, and answers in the JSON the service sends.
package local.weibo;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazy singleton whose constructor reads weibo.json once, after which authorize adds tokens and
 * call checks the caller's token and dispatches on the API path to read or change the in-memory
 * lists. Statuses and comments take their ids from the single counter m_LastId, so new items
 * always sort ahead of the loaded ones. Setting s_Instance back to null, as the tests do before
 * each case, makes the next get() reload weibo.json and forget every post and token added since.
 */
public class WeiboService {
	/** Uploaded pictures are copied here; their URLs are MEDIA_URL + file name. */
	public static final File MEDIA_DIR = new File(System.getProperty("java.io.tmpdir"), "weibo-media");
	public static final String MEDIA_URL = "http://service.example/media/";

	private static WeiboService s_Instance;

	private final Map<String, JSONObject> m_Users = new LinkedHashMap<String, JSONObject>();// uid -> 用户
	private final List<JSONObject> m_Statuses = new ArrayList<JSONObject>();// 新的在前
	private final List<JSONObject> m_Comments = new ArrayList<JSONObject>();// 新的在前
	private final Map<String, String> m_Tokens = new HashMap<String, String>();// token -> uid
	private final Map<String, Long> m_TokenExpires = new HashMap<String, Long>();// token -> 失效时间(毫秒)
	private JSONArray m_Trends;
	private String m_SignedInUid;// 本机微博客户端登录的帐号
	private String m_Source;// 经 API 发的微博的来源
	private long m_ExpiresIn;// 签发 token 的有效期(秒)
	private long m_LastId;

	public static synchronized WeiboService get() {
		if (s_Instance == null) {
			s_Instance = new WeiboService();
		}
		return s_Instance;
	}

	private WeiboService() {
		try {
			InputStream in = WeiboService.class.getClassLoader().getResourceAsStream("weibo.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject data = new JSONObject(out.toString("UTF-8"));
			m_SignedInUid = data.getString("signed_in");
			m_Source = data.getString("source");
			m_ExpiresIn = data.getLong("token_expires_in");
			JSONObject tokens = data.getJSONObject("tokens");
			for (Iterator<String> it = tokens.keys(); it.hasNext();) {
				String token = it.next();
				m_Tokens.put(token, tokens.getString(token));
			}
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				m_Users.put(users.getJSONObject(i).getString("id"), users.getJSONObject(i));
			}
			JSONArray statuses = data.getJSONArray("statuses");
			for (int i = 0; i < statuses.length(); i++) {
				insertNewestFirst(m_Statuses, statuses.getJSONObject(i));
			}
			JSONArray comments = data.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				insertNewestFirst(m_Comments, comments.getJSONObject(i));
			}
			m_Trends = data.getJSONArray("trends");
		} catch (IOException e) {
			throw new IllegalStateException("weibo.json", e);
		} catch (JSONException e) {
			throw new IllegalStateException("weibo.json", e);
		}
	}

	private void insertNewestFirst(List<JSONObject> list, JSONObject item) throws JSONException {
		long id = item.getLong("id");
		m_LastId = Math.max(m_LastId, id);
		int i = 0;
		while (i < list.size() && list.get(i).getLong("id") > id) {
			i++;
		}
		list.add(i, item);
	}

	/** Signs in the device's Weibo account: {access_token, expires_in (seconds), uid}. */
	public synchronized String[] authorize() {
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		m_Tokens.put(token, m_SignedInUid);
		m_TokenExpires.put(token, System.currentTimeMillis() + m_ExpiresIn * 1000);
		return new String[] { token, String.valueOf(m_ExpiresIn), m_SignedInUid };
	}

	/** One API call; url names it by its last two path segments, e.g. statuses/update.json. */
	public synchronized String call(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		String path = url.replaceFirst("\\?.*$", "");
		int slash = path.lastIndexOf('/', path.lastIndexOf('/') - 1);
		String api = path.substring(slash + 1);

		String token = params.getValue("access_token");
		String me = token == null ? null : m_Tokens.get(token);
		// Tokens listed in weibo.json get no entry in m_TokenExpires, so they never run out here,
		// whereas tokens on the real service expire.
		Long expires = token == null ? null : m_TokenExpires.get(token);
		if (me == null) {
			throw error(21332, "invalid_access_token", api);
		}
		if (expires != null && expires < System.currentTimeMillis()) {
			throw error(21327, "expired_token", api);
		}
		try {
			if ("account/get_uid.json".equals(api)) {
				return new JSONObject().put("uid", Long.parseLong(me)).toString();
			} else if ("users/show.json".equals(api)) {
				return user(findUser(params, me, api)).toString();
			} else if ("statuses/user_timeline.json".equals(api)) {
				String uid = findUser(params, me, api).getString("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject s : m_Statuses) {
					if (uid.equals(s.getString("uid"))) list.add(s);
				}
				return page(list, params, "statuses");
			} else if ("statuses/friends_timeline.json".equals(api)) {
				JSONArray friends = m_Users.get(me).getJSONArray("friends");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject s : m_Statuses) {
					String uid = s.getString("uid");
					boolean friend = me.equals(uid);
					for (int i = 0; i < friends.length() && !friend; i++) {
						friend = uid.equals(friends.getString(i));
					}
					if (friend) list.add(s);
				}
				return page(list, params, "statuses");
			} else if ("statuses/mentions.json".equals(api)) {
				String at = "@" + m_Users.get(me).getString("screen_name");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject s : m_Statuses) {
					if (s.getString("text").contains(at)) list.add(s);
				}
				return page(list, params, "statuses");
			} else if ("statuses/counts.json".equals(api)) {
				JSONArray counts = new JSONArray();
				for (String id : params.getValue("ids").split(",")) {
					JSONObject s = findStatus(id.trim(), api);
					// attitudes is always 0 here; the real service reports the status's actual
					// count of likes.
					counts.put(new JSONObject().put("id", s.getLong("id")).put("comments", commentsCount(s))
							.put("reposts", repostsCount(s)).put("attitudes", 0));
				}
				return counts.toString();
			} else if ("statuses/update.json".equals(api)) {
				return status(addStatus(me, params.getValue("status"))).toString();
			} else if ("statuses/upload.json".equals(api)) {
				String pic = savePicture(file, api);
				return status(addStatus(me, params.getValue("status")).put("pic", pic)).toString();
			} else if ("statuses/repost.json".equals(api)) {
				JSONObject target = findStatus(params.getValue("id"), api);
				String text = params.getValue("status");
				JSONObject s = addStatus(me, text == null || "".equals(text) ? "转发微博" : text);
				s.put("repost_of", target.getString("id"));
				s.put("retweeted_id", target.optString("retweeted_id", target.getString("id")));
				String isComment = params.getValue("is_comment");
				if ("1".equals(isComment) || "3".equals(isComment)) {
					addComment(me, target, s.getString("text"));
				}
				return status(s).toString();
			} else if ("comments/create.json".equals(api)) {
				JSONObject target = findStatus(params.getValue("id"), api);
				return comment(addComment(me, target, params.getValue("comment"))).toString();
			} else if ("comments/show.json".equals(api)) {
				String id = findStatus(params.getValue("id"), api).getString("id");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject c : m_Comments) {
					if (id.equals(c.getString("status_id"))) list.add(c);
				}
				return page(list, params, "comments");
			} else if ("friendships/friends.json".equals(api)) {
				JSONArray friends = findUser(params, me, api).getJSONArray("friends");
				int count = number(params.getValue("count"), 50);
				JSONArray users = new JSONArray();
				for (int i = 0; i < friends.length() && i < count; i++) {
					users.put(user(m_Users.get(friends.getString(i))));
				}
				return new JSONObject().put("users", users).put("total_number", friends.length()).toString();
			} else if ("trends/weekly.json".equals(api)) {
				JSONArray trends = new JSONArray();
				for (int i = 0; i < m_Trends.length(); i++) {
					trends.put(new JSONObject().put("name", m_Trends.getString(i)).put("query", m_Trends.getString(i)));
				}
				long now = System.currentTimeMillis();
				String asOf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now));
				return new JSONObject().put("trends", new JSONObject().put(asOf, trends)).put("as_of", now / 1000)
						.toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
		// Any API not handled above gets error 10014 here, even ones the real service serves, such
		// as statuses/destroy.json.
		throw error(10014, "Insufficient app permissions!", api);
	}

	private WeiboException error(int code, String message, String api) {
		try {
			return new WeiboException(new JSONObject().put("error", message).put("error_code", code)
					.put("request", "/2/" + api).toString());
		} catch (JSONException e) {
			return new WeiboException(e);
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date());
	}

	/** The user named by uid or screen_name, else the caller. */
	private JSONObject findUser(WeiboParameters params, String me, String api)
			throws JSONException, WeiboException {
		String uid = params.getValue("uid");
		String name = params.getValue("screen_name");
		if (uid == null && name == null) uid = me;
		for (JSONObject u : m_Users.values()) {
			if (u.getString("id").equals(uid) || u.getString("screen_name").equals(name)) return u;
		}
		throw error(20003, "User does not exists!", api);
	}

	private JSONObject findStatus(String id, String api) throws JSONException, WeiboException {
		for (JSONObject s : m_Statuses) {
			if (s.getString("id").equals(id)) return s;
		}
		throw error(20101, "Target weibo does not exist!", api);
	}

	private JSONObject addStatus(String uid, String text) throws JSONException {
		JSONObject s = new JSONObject().put("id", ++m_LastId).put("uid", uid).put("text", text)
				.put("created_at", now());
		m_Statuses.add(0, s);
		return s;
	}

	private JSONObject addComment(String uid, JSONObject status, String text) throws JSONException {
		JSONObject c = new JSONObject().put("id", ++m_LastId).put("status_id", status.getString("id"))
				.put("uid", uid).put("text", text).put("created_at", now());
		m_Comments.add(0, c);
		return c;
	}

	private String savePicture(String path, String api) throws WeiboException {
		try {
			int dot = path.lastIndexOf('.');
			String name = "wbu" + (m_LastId + 1) + (dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg");
			MEDIA_DIR.mkdirs();
			Files.copy(new File(path).toPath(), new File(MEDIA_DIR, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return name;
		} catch (Exception e) {
			throw error(20016, "Upload pic failed!", api);
		}
	}

	/** One page (count, page) of the items newer than since_id, under key. */
	private String page(List<JSONObject> list, WeiboParameters params, String key) throws JSONException {
		long sinceId = 0;// status ids pass the int range
		try {
			sinceId = Long.parseLong(params.getValue("since_id"));
		} catch (NumberFormatException e) {
			// none given: all
		}
		int count = number(params.getValue("count"), 20);
		int page = number(params.getValue("page"), 1);
		List<JSONObject> newer = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (o.getLong("id") > sinceId) newer.add(o);
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < newer.size() && i < page * count; i++) {
			items.put("comments".equals(key) ? comment(newer.get(i)) : status(newer.get(i)));
		}
		return new JSONObject().put(key, items).put("total_number", newer.size()).toString();
	}

	private int commentsCount(JSONObject s) throws JSONException {
		int n = 0;
		for (JSONObject c : m_Comments) {
			if (c.getString("status_id").equals(s.getString("id"))) n++;
		}
		return n;
	}

	private int repostsCount(JSONObject s) throws JSONException {
		int n = 0;
		for (JSONObject r : m_Statuses) {
			String id = s.getString("id");
			if (id.equals(r.optString("repost_of")) || id.equals(r.optString("retweeted_id"))) n++;
		}
		return n;
	}

	private JSONObject user(JSONObject u) throws JSONException {
		String id = u.getString("id");
		int statuses = 0, followers = 0;
		for (JSONObject s : m_Statuses) {
			if (id.equals(s.getString("uid"))) statuses++;
		}
		for (JSONObject other : m_Users.values()) {
			JSONArray friends = other.getJSONArray("friends");
			for (int i = 0; i < friends.length(); i++) {
				if (id.equals(friends.getString(i))) followers++;
			}
		}
		return new JSONObject().put("id", u.getLong("id")).put("idstr", id)
				.put("screen_name", u.getString("screen_name")).put("name", u.getString("screen_name"))
				.put("location", u.getString("location")).put("description", u.getString("description"))
				.put("gender", u.getString("gender"))
				.put("profile_image_url", u.getString("profile_image_url"))
				.put("followers_count", followers).put("friends_count", u.getJSONArray("friends").length())
				.put("statuses_count", statuses).put("created_at", u.getString("created_at"));
	}

	private JSONObject status(JSONObject s) throws JSONException {
		JSONObject o = new JSONObject().put("created_at", s.getString("created_at")).put("id", s.getLong("id"))
				.put("idstr", s.getString("id")).put("text", s.getString("text"))
				.put("source", s.optString("source", m_Source))
				.put("reposts_count", repostsCount(s)).put("comments_count", commentsCount(s))
				.put("user", user(m_Users.get(s.getString("uid"))));
		if (s.has("pic")) {
			String url = MEDIA_URL + s.getString("pic");
			o.put("thumbnail_pic", url).put("bmiddle_pic", url).put("original_pic", url);
		}
		if (s.has("retweeted_id")) {
			for (JSONObject r : m_Statuses) {
				if (r.getString("id").equals(s.getString("retweeted_id"))) o.put("retweeted_status", status(r));
			}
		}
		return o;
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		return new JSONObject().put("created_at", c.getString("created_at")).put("id", c.getLong("id"))
				.put("idstr", c.getString("id")).put("text", c.getString("text")).put("source", m_Source)
				.put("user", user(m_Users.get(c.getString("uid"))));
	}
}
