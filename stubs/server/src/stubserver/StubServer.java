// Stands in for the app's backend server, which can't be had here. It answers the app's calls by path
// (/index.php/<controller>/<action> and /v2/index.php/<controller>/<action>, whatever the host) with the
// JSON envelope {"code":..,"msg":..,"data":..}, keeping its state in memory (Store).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/** One server action: gets the decoded form (POST body and query) and returns the reply body. */
	public interface Action {
		String handle(Map<String, String> form) throws Exception;
	}

	public final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port) throws IOException {
		store = new Store();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::dispatch);
		// The pictures the seed names (cars, gifts, prizes, the recommended apps' icons), from stubs/server/img.
		raw("/img/", ex -> {
			byte[] png = Files.readAllBytes(Paths.get("stubs/server" + ex.getRequestURI().getPath()));
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		// One line per area class.
		StartActions.register(this);
		AccountActions.register(this);
		HomeActions.register(this);
		MoreActions.register(this);
		EventActions.register(this);
		PointActions.register(this);
		DealerActions.register(this);
		CostActions.register(this);
		TrafficActions.register(this);
		ManualActions.register(this);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** A full address on this server for a path such as "/img/a.png" (for URLs the app fetches). */
	public String url(String path) {
		return base() + path;
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** Registers an action by the path after "index.php/", e.g. "member/public_login". */
	public void on(String name, Action action) {
		actions.put(name, action);
	}

	/** Registers a raw handler for every path starting with prefix, e.g. "/files/" (longest prefix wins). */
	public void raw(String prefix, HttpHandler handler) {
		http.createContext(prefix, handler);
	}

	public static String ok(Object msg) {
		return ok(msg, "");
	}

	public static String ok(Object msg, Object data) {
		return envelope(1000, msg, data);
	}

	public static String fail(int code, String msg) {
		return envelope(code, msg, "");
	}

	/** Page index (from 1) of size rows; past the last row, 3404 with the given message. */
	public static String page(JSONArray rows, String index, String size, String none) throws JSONException {
		int n = Integer.parseInt(size);
		JSONArray page = new JSONArray();
		for (int i = (Integer.parseInt(index) - 1) * n; i < rows.length() && page.length() < n; i++) {
			page.put(rows.get(i));
		}
		return page.length() == 0 ? fail(3404, none) : ok(page);
	}

	private static String envelope(int code, Object msg, Object data) {
		try {
			return new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int i = path.indexOf("/index.php/");
		String name = path.startsWith("/index.php/") || path.startsWith("/v2/index.php/") ? path.substring(i + 11) : path;
		Map<String, String> form = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), form);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
		Action action = actions.get(name);
		String reply;
		int status = 200;
		if (action == null) {
			System.err.println("stub server: no action for " + ex.getRequestMethod() + " " + path + " " + form);
			reply = fail(3404, "暂无数据");
		} else {
			try {
				// Actions share the Store, so they run one at a time.
				synchronized (store) {
					reply = action.handle(form);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				reply = e.toString();
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server at " + s.base() + " (run the app with -Dcig.server=" + s.base() + ")");
	}
}
