package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The files the content names (pictures, rings, videos, the apk), served by name from the media folder: media/ on the
 * class path (stubs/data/media), stubs/data/media under the working folder, and any folder added with addDir.
 * Answers GET, POST and HEAD with Content-Length, and a Range of bytes=N- or bytes=N-M with 206.
 */
public class MediaFiles {
	private final List<File> m_dirs = new CopyOnWriteArrayList<File>();
	private final Map<String, byte[]> m_classpath = new HashMap<String, byte[]>();

	MediaFiles() {
		m_dirs.add(new File("stubs/data/media"));
	}

	void addDir(File dir) {
		m_dirs.add(0, dir);
	}

	/** The bytes of the named file, or null when there is none. */
	byte[] get(String name) throws IOException {
		if (name == null || name.length() == 0 || name.startsWith(".") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			return null;
		}
		for (File dir : m_dirs) {
			File f = new File(dir, name);
			if (f.isFile()) {
				return read(new FileInputStream(f));
			}
		}
		synchronized (m_classpath) {
			if (m_classpath.containsKey(name)) {
				return m_classpath.get(name);
			}
			InputStream in = MediaFiles.class.getClassLoader().getResourceAsStream("media/" + name);
			byte[] b = in == null ? null : read(in);
			if (b != null) {
				m_classpath.put(name, b);
			}
			return b;
		}
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	void serve(HttpExchange ex, String name) throws IOException {
		byte[] data = get(name);
		Headers h = ex.getResponseHeaders();
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		if (data == null) {
			byte[] msg = ("no such file: " + name).getBytes("UTF-8");
			h.set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(404, head ? -1 : msg.length);
			if (!head) {
				ex.getResponseBody().write(msg);
			}
			return;
		}
		int len = data.length;
		int from = 0;
		int to = len - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.trim().startsWith("bytes=") && range.indexOf(',') < 0) {
			String spec = range.trim().substring(6);
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {// bytes=-N: the last N bytes
					from = Math.max(0, len - Integer.parseInt(spec.substring(1).trim()));
				} else if (dash > 0) {
					from = Integer.parseInt(spec.substring(0, dash).trim());
					String end = spec.substring(dash + 1).trim();
					if (end.length() > 0) {
						to = Math.min(len - 1, Integer.parseInt(end));
					}
				}
				status = 206;
			} catch (NumberFormatException e) {
				from = 0;
				to = len - 1;
				status = 200;
			}
			if (status == 206 && (from >= len || from > to)) {
				h.set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
		}
		h.set("Content-Type", type(name));
		h.set("Accept-Ranges", "bytes");
		if (status == 206) {
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		int n = to - from + 1;
		if (head) {
			h.set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, n);
		OutputStream out = ex.getResponseBody();
		out.write(data, from, n);
	}
}
