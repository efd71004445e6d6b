/*
 * Checks how the app downloads after a Wi-Fi sync, with Host doing DownloadManager's and Android's
 * part. DownLoadService must enqueue each missing file once, Wi-Fi only, and record it in
 * DownloadDBAdapter's table. A finished file must land under its URL's MD5, leave the table and
 * set its resource's progress to 100. Other tests cover stored running progress, re-enqueueing
 * after a failure, polling of records left from before a restart, and a destroyed service
 * enqueueing nothing.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.evvator.pad.apps.erge.downloadmanager.DownLoadService;
import com.evvator.pad.apps.erge.downloadmanager.DownloadDBAdapter;
import com.evvator.pad.apps.erge.downloadmanager.DownloadVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * The file of resource r_id 1, as the progress and digest checks below assume.
	 */
	static final String VIDEO = SyncTest.HOST + "/video/item1.mp4";

	@After
	public void finish() throws Exception {
		// Host.finish settles the app so that none of its threads polls the next test's downloads,
		// then stops the server; so each test must start one through Host.serve or syncAndEnqueue.
		Host.finish();
	}

	/**
	 * Kept as a list in enqueue order, so a URL enqueued twice appears twice;
	 * aFailedDownloadIsEnqueuedAgain relies on that.
	 */
	private static List<String> requested() {
		List<String> urls = new ArrayList<String>();
		for (ShadowDownloadManager.ShadowRequest request : Host.requests()) {
			urls.add(request.getUri().toString());
		}
		return urls;
	}

	/**
	 * The URLs the app still tracks in its own download table.
	 */
	private static List<String> recorded() {
		DownloadDBAdapter db = new DownloadDBAdapter(Host.app()).open();
		List<String> urls = new ArrayList<String>();
		for (DownloadVo vo : db.getAllDownLoads()) {
			urls.add(vo.getUrl());
		}
		db.close();
		return urls;
	}

	private static ShadowDownloadManager.ShadowRequest request(String url) {
		for (ShadowDownloadManager.ShadowRequest request : Host.requests()) {
			if (request.getUri().toString().equals(url)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * Takes the first row's download_progress for that resource; it fails if the resource has no
	 * row.
	 */
	private static int progress(int id) {
		return Integer.parseInt(
				SyncTest.values("select download_progress from resource_list where r_id=?", Integer.toString(id)).get(0));
	}

	/** Syncs on Wi-Fi and runs the app until DownLoadService has enqueued every file. */
	private static Set<String> syncAndEnqueue() throws Exception {
		final Set<String> files = SyncTest.missingFiles();
		Host.serve(Host.CATALOG);
		SyncTest.sync();
		// Compares as sets, so a duplicate enqueue still ends the wait; callers catch duplicates
		// by comparing list size with set size.
		Host.runUntil(() -> new HashSet<String>(requested()).equals(files));
		return files;
	}

	@Test
	public void queuedFilesAreEnqueuedOnceEachAndRecorded() throws Exception {
		Set<String> files = syncAndEnqueue();

		// Equal sizes mean no URL was enqueued twice.
		assertEquals(files.size(), requested().size());
		assertEquals(files, new HashSet<String>(recorded()));
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request(VIDEO).getAllowedNetworkTypes());
	}

	@Test
	public void aFinishedVideoLandsUnderItsMd5AndItsItemShowsIt() throws Exception {
		syncAndEnqueue();
		PlayboardActivity board = Host.open(PlayboardActivity.class,
				new Intent().putExtra("showType", "playBoard").putExtra("videoType", 0).putExtra("type", 101)).get();
		final PlayItem item = TestData.pages((ViewPager) board.findViewById(R.id.ac_play_pager), PlayItem.class)
				.get(0).get(0);
		// The item's progress view starts at full height (scaleY 1); the test then downloads until
		// it has shrunk to 0.
		assertEquals(1f, item.findViewById(R.id.play_item_progress).getScaleY(), 0f);

		Host.downloadUntil(() -> item.findViewById(R.id.play_item_progress).getScaleY() == 0f);

		// The file is named by the MD5 hex of its URL inside AppUtils.getDirectory().
		File file = new File(AppUtils.getDirectory() + MD5Util.MD5(VIDEO));
		assertTrue(file.exists());
		assertEquals(SyncTest.values("select digest from resource_list where r_id=?", "1").get(0),
				MD5Util.md5sum(file.getPath()));
		// A finished file leaves the download table and its resource's progress becomes 100.
		assertFalse(recorded().contains(VIDEO));
		assertEquals(100, progress(1));
	}

	@Test
	public void aRunningDownloadsProgressIsStored() throws Exception {
		syncAndEnqueue();
		ShadowDownloadManager.ShadowRequest video = request(VIDEO);
		// 50 of 200 bytes must be stored as progress 25, the percentage of bytes so far over the
		// total size.
		video.setTotalSize(200);
		video.setBytesSoFar(50);
		video.setStatus(DownloadManager.STATUS_RUNNING);

		Host.runUntil(() -> progress(1) == 25);
		// Set back to pending so that runDownloads, which only fetches requests with status 0 or
		// pending, can finish it while Host.finish settles.
		video.setStatus(DownloadManager.STATUS_PENDING);
	}

	@Test
	public void aFailedDownloadIsEnqueuedAgain() throws Exception {
		syncAndEnqueue();
		request(VIDEO).setStatus(DownloadManager.STATUS_FAILED);

		// lastIndexOf and indexOf differ only once VIDEO is among the requests twice, that is,
		// once it has been enqueued again.
		Host.runUntil(() -> requested().lastIndexOf(VIDEO) != requested().indexOf(VIDEO));
		assertTrue(recorded().contains(VIDEO));
	}

	@Test
	public void downloadsRecordedBeforeARestartArePolledAgain() throws Exception {
		Host.serve(Host.CATALOG);
		DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		// Enqueues into padtempdata under the URL's MD5 and records its id, as a run before a
		// restart would have left it; runDownloads finishes it before DownLoadService is started.
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse(VIDEO))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "padtempdata/" + MD5Util.MD5(VIDEO)));
		DownloadDBAdapter db = new DownloadDBAdapter(Host.app()).open();
		db.addOrUpdateUrl(VIDEO, id);
		db.close();
		Host.runDownloads();

		Host.app().startService(new Intent(Host.app(), DownLoadService.class));
		// Passes only once the service, polling on its start, has the file where AppUtils looks
		// and has cleared the table.
		Host.runUntil(() -> AppUtils.IsDownLoadFileExists(VIDEO) && recorded().isEmpty());
	}

	@Test
	public void aDestroyedServiceEnqueuesNothingMore() throws Exception {
		Host.serve(Host.CATALOG);
		// The service is created and left 200 ms, then given a URL and destroyed at once; 1.5 s
		// later DownloadManager must still hold no request.
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create();
		Host.idle(200);
		service.withIntent(new Intent().putExtra("url", VIDEO)).startCommand(0, 1).destroy();

		Host.idle(1500);
		assertTrue(Host.requests().isEmpty());
	}
}
