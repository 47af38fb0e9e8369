package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue of the stand-in backend, read from the one data file content.json (on the class path from
 * stubs/data, else stubs/data/content.json under the working folder): albums with their pictures, videos, news,
 * trips, rings, flowers, props, share texts, the slot table, pushes, home pictures, the version and the Weibo token.
 * File names in it become URLs under "mediaBase".
 */
public class Content {
	final JSONObject m_root;
	final String m_mediaBase;
	final Map<Integer, JSONObject> m_albums = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_pictures = new HashMap<Integer, JSONObject>();
	final Map<Integer, Integer> m_pictureAlbum = new HashMap<Integer, Integer>();
	final Map<Integer, JSONObject> m_videos = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_news = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_trips = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_rings = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_flowers = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> m_props = new HashMap<Integer, JSONObject>();

	Content(JSONObject root) throws JSONException {
		m_root = root;
		m_mediaBase = root.getString("mediaBase");
		JSONArray albums = list("albums");
		for (int i = 0; i < albums.length(); i++) {
			JSONObject a = albums.getJSONObject(i);
			m_albums.put(a.getInt("albid"), a);
			JSONArray pics = a.getJSONArray("pictures");
			for (int j = 0; j < pics.length(); j++) {
				JSONObject p = pics.getJSONObject(j);
				m_pictures.put(p.getInt("picid"), p);
				m_pictureAlbum.put(p.getInt("picid"), a.getInt("albid"));
			}
		}
		index("videos", "videoid", m_videos);
		index("news", "newsid", m_news);
		index("trips", "tripid", m_trips);
		index("rings", "ringid", m_rings);
		index("flowers", "flowerid", m_flowers);
		index("props", "propsid", m_props);
	}

	private void index(String key, String idKey, Map<Integer, JSONObject> map) throws JSONException {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getInt(idKey), a.getJSONObject(i));
		}
	}

	static Content load() throws IOException, JSONException {
		InputStream in = Content.class.getClassLoader().getResourceAsStream("content.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/data/content.json"));
		}
		return new Content(new JSONObject(new String(MediaFiles.read(in), "UTF-8")));
	}

	JSONArray list(String key) throws JSONException {
		return m_root.getJSONArray(key);
	}

	JSONObject obj(String key) throws JSONException {
		return m_root.getJSONObject(key);
	}

	/** The URL of a media file named in the content ("" stays ""). */
	String url(String name) {
		return name == null || name.length() == 0 ? "" : m_mediaBase + name;
	}

	/** The album a picture belongs to. */
	JSONObject albumOf(int picid) {
		Integer albid = m_pictureAlbum.get(picid);
		return albid == null ? null : m_albums.get(albid);
	}
}
