/*
 * Robolectric tests of the app's sync against a local content server built from Host.CATALOG.
 * sync() launches the app on Wi-Fi and runs it until the download service has been asked for
 * item9's video. The tests then read the stored tables straight from SQLite, look at the URLs
 * queued for download and check the AppData statics. The expected URLs come from the catalog JSON
 * itself through catalogFiles() and missingFiles(). Host.finish() runs after every test.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvator.pad.apps.erge.data.LoadData;
import com.evvator.pad.apps.erge.downloadmanager.DownLoadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Every file path in the catalog is served under this prefix, and the AppData URLs checked
	 * below start with it.
	 */
	static final String HOST = "http://cdn.kidsvideo.example";

	@After
	public void finish() throws Exception {
		Host.finish();
	}

	/** The catalog with its config changed as given, written to a file of its own. */
	static File catalog(String key, Object value) throws Exception {
		// Reads the shared catalog afresh each call and writes a new temp file, so the shared file
		// is never changed.
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Host.CATALOG.toPath()), "UTF-8"));
		catalog.getJSONObject("config").put(key, value);
		File file = File.createTempFile("catalog", ".json");
		Files.write(file.toPath(), catalog.toString().getBytes("UTF-8"));
		return file;
	}

	/** The URLs that DownLoadService has been asked to download, blank ones left out. */
	static List<String> queued() {
		List<String> urls = new ArrayList<String>();
		// Host.started holds the started service intents in order; only DownLoadService ones with
		// a non-empty url count.
		for (Intent intent : Host.started) {
			String url = intent.getStringExtra("url");
			if (DownLoadService.class.getName().equals(intent.getComponent().getClassName()) && !url.equals("")) {
				urls.add(url);
			}
		}
		return urls;
	}

	/** Launches the app on Wi-Fi and runs it until every video of the catalog is queued. */
	static void sync() throws Exception {
		Host.setWifi(true);
		Host.launch(null);
		// The wait ends once the URL of item9's video is queued, which is taken as the sign that
		// the sync has queued the catalog's videos.
		Host.runUntil(() -> queued().contains(HOST + "/video/item9.mp4"));
	}

	static List<String> values(String sql, String arg) {
		// Opens the app's database file read-only and directly, so the checks see the rows as
		// stored, not as DBAdapter returns them.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppUtils.getDirectory() + AppData.DB_NAME, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return values;
	}

	@Test
	public void storesTheCatalogAndQueuesEveryMissingFileOnce() throws Exception {
		Host.serve(Host.CATALOG);
		sync();

		DBAdapter db = new DBAdapter(Host.app()).open();
		assertEquals("经典儿歌", db.getVideoType(13).getTitle());
		assertEquals("英文儿歌", db.getVideoType(15).getTitle());
		List<LoadData> videos = db.getUnAvailbleVideoUrls();
		db.close();
		// type_order, not id, sets the order of each video type's playlists.
		assertEquals(List.of("101", "102", "103"),
				values("select type_id from resource_type where video_type=? order by type_order", "13"));
		assertEquals(List.of("151", "152"),
				values("select type_id from resource_type where video_type=? order by type_order", "15"));
		// resource_order puts playlist 102 in the order 4, 1, 5, which is not id order.
		assertEquals(List.of("4", "1", "5"), values("select r_id from type_resource where type_id=? order by resource_order", "102"));
		assertEquals(List.of("9", "8"), values("select r_id from type_resource where type_id=? order by resource_order", "152"));
		assertEquals(9, videos.size());
		for (LoadData video : videos) {
			// Fetching each video again through the server and hashing it shows the stored digest
			// is the md5 of the bytes the server sends.
			File served = File.createTempFile("served", ".mp4");
			InputStream in = new URL(video.url).openStream();
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			assertEquals(MD5Util.md5sum(served.getPath()), video.digest);
		}

		List<String> queued = queued();
		Set<String> expected = missingFiles();
		// Equal sets plus equal sizes mean every missing file is queued and none is queued twice.
		assertEquals(expected, new HashSet<String>(queued));
		assertEquals(expected.size(), queued.size());

		assertEquals(HOST + "/package", AppData.packageUrl);
		assertEquals(HOST + "/item", AppData.itemDataUrl);
		assertEquals("13,15", AppData.packageId);
		assertEquals(15, AppData.orangeTop);
		assertEquals(17, AppData.purpleTop);
		assertEquals(2, AppData.versionCodeServer);
		assertEquals("1.1", AppData.versionServer);
		assertEquals(HOST + "/apk/erge-1.1.apk", AppData.apkUrl);
	}

	@Test
	public void offWifiNothingIsFetched() throws Exception {
		ContentServer server = Host.serve(Host.CATALOG);
		Host.setWifi(false);
		Host.launch(null);
		// Waiting for any started service, then idling 500 ms, gives the app time to make a
		// request if it were going to.
		Host.runUntil(() -> !Host.started.isEmpty());
		Host.idle(500);

		assertTrue(server.requests().isEmpty());
		// Only video type 13 from the first-run data is stored.
		assertEquals(List.of("13"), values("select type_id from video_type where type_id>?", "0"));
	}

	@Test
	public void aNonZeroErrorCodeStoresNothing() throws Exception {
		// Id 99 is not in the catalog, so the server answers /package with errorCode 1 and no
		// data.
		ContentServer server = Host.serve(catalog("videoId", "13,99"));
		Host.setWifi(true);
		Host.launch(null);
		Host.runUntil(() -> server.requests().contains("/package"));
		Host.idle(500);

		// The tables keep only their first-run rows.
		assertEquals(List.of("13"), values("select type_id from video_type where type_id>?", "0"));
		assertEquals(List.of("101", "102"), values("select type_id from resource_type where type_id>?", "0"));
		// No playlist request follows the failed package answer.
		assertFalse(server.requests().contains("/playlist"));
	}

	/** The catalog's files that the app's first-run data does not bring. */
	static Set<String> missingFiles() throws Exception {
		Set<String> missing = new HashSet<String>();
		for (String url : catalogFiles()) {
			// The first-run files are named by the MD5 of their URL, so a URL with no such file
			// counts as missing.
			if (!new File("assets/initData", MD5Util.MD5(url)).exists()) {
				missing.add(url);
			}
		}
		return missing;
	}

	/** Every file URL that the catalog names for the app to download. */
	static Set<String> catalogFiles() throws Exception {
		JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Host.CATALOG.toPath()), "UTF-8"));
		Set<String> urls = new HashSet<String>();
		JSONArray packages = catalog.getJSONArray("packages");
		for (int i = 0; i < packages.length(); i++) {
			urls.add(HOST + packages.getJSONObject(i).getString("title_icon"));
			JSONArray playlists = packages.getJSONObject(i).getJSONArray("contents");
			for (int j = 0; j < playlists.length(); j++) {
				// Each playlist names these four files.
				for (String key : new String[] { "icon", "icon_press", "sound", "title_icon" }) {
					urls.add(HOST + playlists.getJSONObject(j).getString(key));
				}
			}
		}
		JSONObject items = catalog.getJSONObject("items");
		for (Iterator<String> it = items.keys(); it.hasNext();) {
			JSONObject item = items.getJSONObject(it.next());
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every item key except name holds a file path.
				if (!key.equals("name")) {
					urls.add(HOST + item.getString(key));
				}
			}
		}
		return urls;
	}
}
