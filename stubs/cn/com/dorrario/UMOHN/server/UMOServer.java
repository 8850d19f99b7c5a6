// Stand-in for the app's server (paths in UMOURL): a small working replacement on the JDK's HTTP
// server. It keeps users, tokens and every record in memory, seeded from stubs/data/*.json.
package cn.com.dorrario.UMOHN.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class UMOServer {

	/** One endpoint: answers a JSONObject, a JSONArray, a String (HTML) or byte[] (image). */
	public interface Endpoint {
		Object handle(Request request) throws Exception;
	}

	/** An error reply: JSON {errorCode, errorMsg} with an HTTP error status. */
	public static class Failure extends Exception {
		final int status;
		final String code;

		public Failure(int status, String code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String token;
		public String contentType;
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v);
		}

		/** The logged-in user's name, or null. */
		public String user() {
			return token == null ? null : TOKENS.get(token);
		}

		/** The logged-in user, or a 401 reply with the code the app reads as "log in again". */
		public JSONObject requireUser(String code) throws Failure {
			String name = user();
			if (name == null) {
				throw new Failure(401, code, "not logged in");
			}
			return users().optJSONObject(name);
		}
	}

	static final Map<String, String> TOKENS = new HashMap<String, String>();
	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	private static final Map<String, JSONObject> DATA = new HashMap<String, JSONObject>();
	private static HttpServer sServer;
	private static String sBase;

	/** Starts the server once on a free loopback port and returns its base URL. */
	public static synchronized String start() throws Exception {
		if (sServer != null) {
			return sBase;
		}
		SettingApi.register();
		VehicleApi.register();
		CaptureApi.register();
		InfoApi.register();
		BusApi.register();
		PointsApi.register();
		ParkApi.register();
		MessageApi.register();
		route("/images/", new Endpoint() {
			@Override
			public Object handle(Request request) throws Exception {
				return image(request.path.hashCode());
			}
		});
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				dispatch(exchange);
			}
		});
		sServer.start();
		sBase = "http://127.0.0.1:" + sServer.getAddress().getPort();
		return sBase;
	}

	/** Absolute URL of a path on this server (image URLs in records). */
	public static String url(String path) {
		return sBase + path;
	}

	/** Routes a path; a path ending in "/" also takes every longer path below it. */
	public static void route(String path, Endpoint endpoint) {
		ROUTES.put(path, endpoint);
	}

	/** A seed file stubs/data/NAME.json, read once and then kept (and changed) in memory. */
	public static synchronized JSONObject data(String name) {
		JSONObject o = DATA.get(name);
		if (o == null) {
			try {
				File f = new File("stubs/data/" + name + ".json");
				o = f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONObject();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			DATA.put(name, o);
		}
		return o;
	}

	/** The "list" array of a seed file. */
	public static JSONArray records(String name) {
		JSONObject o = data(name);
		if (!o.has("list")) {
			try {
				o.put("list", new JSONArray());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return o.optJSONArray("list");
	}

	/** Users by name. */
	public static JSONObject users() {
		return data("users");
	}

	/** A small solid placeholder picture, its colour taken from the given seed. */
	static byte[] image(int seed) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, 0x404040 | (seed & 0xbfbfbf));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Endpoint find(String path) {
		Endpoint e = ROUTES.get(path);
		String best = null;
		if (e == null) {
			for (String p : ROUTES.keySet()) {
				if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
			e = best == null ? null : ROUTES.get(best);
		}
		return e;
	}

	private static void dispatch(HttpExchange exchange) {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Request r = new Request();
			r.method = exchange.getRequestMethod();
			r.path = exchange.getRequestURI().getPath();
			r.token = exchange.getRequestHeaders().getFirst("Authorization");
			r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			parse(exchange.getRequestURI().getRawQuery(), r.params, "UTF-8");
			r.body = readAll(exchange.getRequestBody());
			if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
				Multipart.parse(r);
			} else if (r.body.length > 0) {
				String charset = r.contentType != null && r.contentType.toLowerCase().contains("gb2312") ? "GB2312" : "UTF-8";
				parse(new String(r.body, "ISO-8859-1"), r.params, charset);
			}
			Endpoint e = find(r.path);
			if (e == null) {
				throw new Failure(404, "404", "no such path " + r.path);
			}
			Object result = e.handle(r);
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "image/png";
			} else if (result instanceof String) {
				String html = (String) result;
				type = "text/html; charset=GB2312";
				out = html.getBytes("GB2312");
			} else {
				out = String.valueOf(result).getBytes("UTF-8");
			}
		} catch (Failure f) {
			status = f.status;
			JSONObject err = new JSONObject();
			try {
				err.put("errorCode", f.code);
				err.put("errorMsg", f.getMessage());
			} catch (Exception ignored) {
			}
			out = err.toString().getBytes();
		} catch (Exception ex) {
			ex.printStackTrace();
			status = 500;
			out = ("{\"errorCode\":\"500\",\"errorMsg\":\"" + ex + "\"}").getBytes();
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception ignored) {
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void parse(String query, Map<String, String> params, String charset) throws Exception {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(pair.substring(0, i), charset), URLDecoder.decode(pair.substring(i + 1), charset));
			}
		}
	}
}
