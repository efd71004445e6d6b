package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content server, which cannot be had here. It answers the config, package,
 * playlist and item requests that PlayerService makes from a small catalog file, and serves every
 * other path as that file's bytes: a small solid-colour PNG for an image, a few bytes for sound,
 * video and APK. It listens on 127.0.0.1 only; the app reaches it through the JVM's http.proxyHost
 * and http.proxyPort, so the host names in the app and the catalog stay as they are.
 */
public class ContentServer {
	private final JSONObject catalog;
	private final String host;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public ContentServer(File catalogFile) throws IOException, JSONException {
		catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), "UTF-8"));
		host = catalog.getString("host");
	}

	/** Starts listening on a free port of 127.0.0.1 and gives the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The paths asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path);
		byte[] body;
		try {
			if (path.equals(catalog.getJSONObject("config").getString("path"))) {
				body = config().toString().getBytes("UTF-8");
			} else if (path.equals("/package")) {
				body = packages(param(query, "package_id")).toString().getBytes("UTF-8");
			} else if (path.equals("/playlist")) {
				body = playlists(param(query, "playlist_id")).toString().getBytes("UTF-8");
			} else if (path.equals("/item")) {
				body = items(param(query, "item_id")).toString().getBytes("UTF-8");
			} else {
				body = file(path);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject config() throws JSONException {
		JSONObject config = catalog.getJSONObject("config");
		JSONObject data = new JSONObject();
		data.put("packageUrl", host + "/package");
		data.put("playListUrl", host + "/playlist");
		data.put("itemDataUrl", host + "/item");
		for (String key : new String[] { "videoId", "yellowTop", "orangeTop", "purpleTop", "showProgress", "versionCode",
				"version", "apk" }) {
			data.put(key, config.get(key));
		}
		JSONObject assets = new JSONObject();
		assets.put(config.getString("apk"), host + config.getString("apkPath"));
		return new JSONObject().put("data", data).put("assets", assets);
	}

	/**
	 * The packages asked for, each with its playlists. Here and below, errorCode 1 with no data
	 * answers a request that names no id or one that the catalog lacks.
	 */
	private JSONObject packages(String[] ids) throws JSONException {
		if (ids.length == 0) {
			return failure();
		}
		JSONArray all = catalog.getJSONArray("packages");
		JSONArray data = new JSONArray();
		for (String id : ids) {
			JSONObject found = null;
			for (int i = 0; i < all.length(); i++) {
				if (id.equals(all.getJSONObject(i).getString("package_id"))) {
					found = all.getJSONObject(i);
				}
			}
			if (found == null) {
				return failure();
			}
			JSONArray contents = new JSONArray();
			JSONArray playlists = found.getJSONArray("contents");
			for (int i = 0; i < playlists.length(); i++) {
				JSONObject playlist = playlists.getJSONObject(i);
				contents.put(new JSONObject().put("playlist_id", playlist.getInt("playlist_id"))
						.put("name", playlist.getString("name")).put("icon", url(playlist.getString("icon")))
						.put("icon_press", url(playlist.getString("icon_press")))
						.put("sound", url(playlist.getString("sound")))
						.put("title_icon", url(playlist.getString("title_icon"))));
			}
			data.put(new JSONObject().put("package_id", found.getInt("package_id")).put("name", found.getString("name"))
					.put("title_icon", url(found.getString("title_icon"))).put("contents", contents));
		}
		return success(data);
	}

	/** The item ids of each playlist asked for, in order. */
	private JSONObject playlists(String[] ids) throws JSONException {
		if (ids.length == 0) {
			return failure();
		}
		JSONObject all = catalog.getJSONObject("playlists");
		JSONArray data = new JSONArray();
		for (String id : ids) {
			if (!all.has(id)) {
				return failure();
			}
			data.put(new JSONObject().put("playlist_id", Integer.parseInt(id)).put("item_id", all.getJSONArray(id)));
		}
		return success(data);
	}

	/** Each item asked for, by id, with its files' URLs and the video's md5. */
	private JSONObject items(String[] ids) throws JSONException, IOException {
		if (ids.length == 0) {
			return failure();
		}
		JSONObject all = catalog.getJSONObject("items");
		JSONObject data = new JSONObject();
		for (String id : ids) {
			if (!all.has(id)) {
				return failure();
			}
			JSONObject item = all.getJSONObject(id);
			JSONObject answer = new JSONObject().put("name", item.getString("name"));
			for (String key : new String[] { "icon_108x81", "icon_140x105", "sound", "mp4_720p" }) {
				if (item.has(key)) {
					answer.put(key, url(item.getString(key)));
				}
			}
			answer.getJSONObject("mp4_720p").put("md5", md5(file(item.getString("mp4_720p"))));
			data.put(id, answer);
		}
		return success(data);
	}

	private JSONObject url(String path) throws JSONException {
		return new JSONObject().put("url", host + path);
	}

	private JSONObject success(Object data) throws JSONException {
		return new JSONObject().put("errorCode", 0).put("data", data);
	}

	private JSONObject failure() throws JSONException {
		return new JSONObject().put("errorCode", 1);
	}

	/** The comma-separated values of a query parameter; none when it is absent. */
	private static String[] param(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts[0].equals(name) && parts.length == 2 && !parts[1].equals("")) {
					return URLDecoder.decode(parts[1], "UTF-8").split(",");
				}
			}
		}
		return new String[0];
	}

	/** The bytes served for a path: a PNG of a colour taken from the path for an image. */
	private static byte[] file(String path) throws IOException {
		if (!path.endsWith(".png")) {
			return ("placeholder " + path).getBytes("UTF-8");
		}
		BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 96, 72);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String md5(byte[] bytes) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
