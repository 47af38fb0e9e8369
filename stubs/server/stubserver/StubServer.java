package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Stands for the app's backend (the AppService / SolaService / service / Service hosts and the news console): a small
 * HTTP server on a loopback port that the JVM's HTTP proxy setting points the app's URLs at. It routes on the last
 * path segment whatever the host or prefix, reads the parameters from the query and the url-encoded form body, and
 * always answers HTTP 200 with {"responseMap":{"code":..,"codemsg":..,...}} in UTF-8. ShowContent answers the news
 * item's HTML page, and paths under /media/ serve the content's files. Its content comes from content.json and its
 * state lives in memory for this instance.
 */
public class StubServer implements HttpHandler {
	private final HttpServer m_server;
	private final ExecutorService m_pool;
	private final MediaFiles m_media = new MediaFiles();
	private State m_state;
	private Map<String, Call> m_calls;

	private StubServer(int port) throws Exception {
		reset();
		m_pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this);
		m_server.setExecutor(m_pool);
		m_server.start();
	}

	/** Starts a server with fresh state on a free loopback port. */
	public static StubServer start() throws Exception {
		return start(0);
	}

	/** Starts a server with fresh state on the given loopback port (0: a free one). */
	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
		m_pool.shutdownNow();
	}

	/** Drops all state (users, points, comments, ...) and reads the content again. */
	public synchronized void reset() throws Exception {
		State s = new State(Content.load(), m_media);
		Map<String, Call> calls = new HashMap<String, Call>();
		AccountCalls.register(calls, s);
		ContentCalls.register(calls, s);
		CommentCalls.register(calls, s);
		PointCalls.register(calls, s);
		FlowerCalls.register(calls, s);
		SquareCalls.register(calls, s);
		MiscCalls.register(calls, s);
		m_state = s;
		m_calls = calls;
	}

	/** Also serves the files of this folder under /media/ (before the content's own). */
	public void addMediaDir(File dir) {
		m_media.addDir(dir);
	}

	/** Points this JVM's HTTP at the server on the given port, with no host left out of the proxy. */
	public static void setProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = MediaFiles.read(ex.getRequestBody());
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			String[] segs = path.split("/");
			String last = segs.length == 0 ? "" : segs[segs.length - 1];
			if (segs.length >= 2 && "media".equals(segs[segs.length - 2])) {
				m_media.serve(ex, last);
				return;
			}
			Req r = new Req();
			r.addEncoded(uri.getRawQuery());
			r.addEncoded(new String(body, "UTF-8"));
			if ("ShowContent".equals(last)) {
				String page;
				synchronized (this) {
					page = ContentCalls.newsPage(m_state, r.num("conSultid", -1));
				}
				send(ex, "text/html; charset=UTF-8", page == null ? "<html><body>该资讯不存在</body></html>" : page);
				return;
			}
			JSONObject reply;
			synchronized (this) {
				Call call = m_calls.get(last);
				if (call == null) {
					System.err.println("stubserver: unknown call " + path);
					reply = Reply.fail("404", "未知的请求：" + last);
				} else {
					reply = call.answer(r);
				}
			}
			send(ex, "application/json; charset=UTF-8", Reply.envelope(reply));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, "application/json; charset=UTF-8", Reply.envelope(Reply.fail("500", "服务器错误：" + e)));
			} catch (Exception e2) {
				// the reply could not be sent
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
	}

	/** Runs the server on its own: the port is the first argument or -Dstubserver.port (default: a free one). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 0);
		StubServer server = start(port);
		System.out.println("stubserver port " + server.getPort());
	}
}
