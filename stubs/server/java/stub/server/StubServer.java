// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's server stand-in (the real one can't be had): JDK only, on 127.0.0.1, routed by the r= parameter
 * ("default/users/login" is the route "users/login"), state in memory seeded from seed.json, pictures under /pic/.
 */
public class StubServer {

	public final State state;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();

	@SuppressWarnings("unchecked")
	private StubServer(int port) throws IOException {
		state = new State((Map<String, Object>) Json.parse(new String(resource("seed.json"), StandardCharsets.UTF_8)));
		state.pictures.put("placeholder.png", resource("placeholder.png"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		UsersRoutes.register(this);
		HomeRoutes.register(this);
		FreeRoutes.register(this);
		ScienceRoutes.register(this);
		CircleRoutes.register(this);
		AccountRoutes.register(this);
		ShopRoutes.register(this);
		http.start();
	}

	/** Starts a server on the port (0 = any free one). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.rootUrl());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The app's ROOT_URL for this server. */
	public String rootUrl() {
		return url("index.php");
	}

	/** An absolute URL on this server, e.g. url("pic/placeholder.png"). */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + "/" + path;
	}

	/** Keeps an uploaded picture and answers its URL. */
	public String savePicture(byte[] bytes) {
		String name = state.nextId() + ".png";
		state.pictures.put(name, bytes);
		return url("pic/" + name);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public void stop() {
		http.stop(0);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
			return in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data", name));
		}
	}

	private void serve(HttpExchange x) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/pic/")) {
				synchronized (this) {
					body = state.pictures.get(path.substring(5));
				}
				type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Map<String, String> params = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				form(x.getRequestURI().getRawQuery(), params);
				byte[] in = x.getRequestBody().readAllBytes();
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) {
					multipart(in, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), params, files);
				} else if (in.length > 0) {
					form(new String(in, StandardCharsets.UTF_8), params);
				}
				String r = params.getOrDefault("r", "");
				Route route = routes.get(r.startsWith("default/") ? r.substring(8) : r);
				if (route == null) {
					status = 404;
					body = Json.write(Json.obj("state", 0, "message", "no such path: " + r)).getBytes(StandardCharsets.UTF_8);
				} else {
					Object reply;
					synchronized (this) {
						reply = route.handle(new Req(params, files, state));
					}
					body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into its text fields and its files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, mark, headEnd);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
			String name = attribute(head, "name");
			if (name != null) {
				if (attribute(head, "filename") != null) {
					files.put(name, content.toByteArray());
				} else {
					params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) i = head.indexOf(";" + name + "=\"");
		if (i < 0) return null;
		int from = i + name.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
