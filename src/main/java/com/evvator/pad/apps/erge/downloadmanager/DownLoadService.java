/*
 * Background service that fetches URLs through the system DownloadManager and moves each finished
 * file into the app directory. Start intents queue a URL in waitQueue. A thread started in
 * onCreate polls every second and turns queued URLs into system requests, which are tracked in
 * list and in the database. While list is non-empty, a second timer reads each request's status
 * every second: it broadcasts progress, hands successes to dealSuccess and re-queues failures.
 * Entries saved by an earlier run are reloaded into list when the service is created.
 */
package com.evvator.pad.apps.erge.downloadmanager;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.evvator.pad.apps.erge.AppUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownLoadService extends Service {

	/**
	 * At this value the loop in downloadNextOrStopTimer is bounded only by waitQueue, so every
	 * queued URL is enqueued in one pass.
	 */
	private static final int CONCURRENT_COUNT = Integer.MAX_VALUE;

	public static final String DOWNLOAD_PROGRESS = "com.evvator.pad.apps.erge.downloadProgress";
	public static final String DOWNLOAD_COMPLETE = "com.evvator.pad.apps.erge.downloadComplete";

	private DownloadManager downloadManager;
	private DownloadDBAdapter dbAdapter;
	/**
	 * Shared by the main, queue, timer and cleanup threads, so every use of it or of waitQueue holds
	 * the service's lock.
	 */
	private ArrayList<DownloadVo> list;
	private ArrayList<String> waitQueue;
	private Handler handler;

	private Thread downloadThread;
	/**
	 * Volatile because onDestroy sets it while the polling thread reads it.
	 */
	private volatile boolean destroyed;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent is skipped, and a missing or blank url extra is dropped inside addRequest.
		if (intent != null) {
			String url = intent.getStringExtra("url");
			addRequest(url);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		dbAdapter = new DownloadDBAdapter(this);
		dbAdapter.open();

		waitQueue = new ArrayList<String>();
		// Reloaded entries are tracked again once the first poll starts the timer.
		list = dbAdapter.getAllDownLoads();
		// Created in onCreate on the main thread, so work posted from the timer thread runs there.
		handler = new Handler();
		// Polls the wait queue every second until onDestroy.
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!destroyed) {
					downloadNextOrStopTimer();

					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
				}
			}
		});
		downloadThread.start();
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (scheduExec != null) {
			scheduExec.shutdown();
		}
		scheduExec = null;
		dbAdapter.close();
	}

	private ScheduledExecutorService scheduExec;

	/**
	 * Creates the single-thread status timer, with its first tick after one second, only when
	 * something is active and no timer exists yet.
	 */
	private void startTimerIfNeedTo() {
		if (list.size() > 0 && scheduExec == null) {
			scheduExec = Executors.newScheduledThreadPool(1);
			scheduExec.scheduleAtFixedRate(UpdateStatusRunnable, 1000, 1000, TimeUnit.MILLISECONDS);
		}
	}

	private Runnable UpdateStatusRunnable = new Runnable() {
		@Override
		public void run() {
			updateStatus();
		}
	};

	/**
	 * Runs on the timer thread. Each entry's system row is looked up by download id, and an entry
	 * with no row is skipped. Progress and success work is posted to the main thread.
	 */
	private synchronized void updateStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		for (int i = 0; i < list.size(); i++) {
			final DownloadVo vo = list.get(i);
			final long id = vo.getDownloadId();
			query.setFilterById(id);
			final Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

				final String downloadFileName = getTempFile(vo.getUrl());
				switch (status) {
				case DownloadManager.STATUS_RUNNING:
					final long downloadedBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					final long totalBytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					handler.post(new Runnable() {
						public void run() {
							// A total of zero or less means the size is not known yet, so no
							// progress is sent.
							if (totalBytes > 0) {
								Intent intent = new Intent(DOWNLOAD_PROGRESS);
								intent.putExtra("url", vo.getUrl());
								intent.putExtra("bytesLoaded", downloadedBytes);
								intent.putExtra("bytesTotal", totalBytes);
								sendBroadcast(intent);
							}
						}
					});
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					handler.post(new Runnable() {
						@Override
						public void run() {
							dealSuccess(id, downloadFileName);
						}
					});
					break;
				case DownloadManager.STATUS_FAILED:
					// put the failed download back into the wait queue
					String url = list.get(i).getUrl();
					// The database row keeps the old id until the URL is enqueued again and
					// addOrUpdateUrl overwrites that row by URL.
					list.remove(i);
					addRequest(url);
					break;
				}
			}
			c.close();
		}
	}

	/**
	 * Drops null or blank URLs and any URL already active in list or waiting in waitQueue, so one
	 * URL never has two entries.
	 */
	private synchronized void addRequest(String url) {
		if (url == null || url.trim().equals("")) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUrl().equals(url)) {
				return;
			}
		}
		for (int i = 0; i < waitQueue.size(); i++) {
			if (waitQueue.get(i).equals(url)) {
				return;
			}
		}
		waitQueue.add(url);
	}

	/**
	 * The file is moved and the system record removed on the calling thread; the list and database
	 * cleanup then run on a separate thread. Completion is broadcast only for a file that was moved.
	 */
	private synchronized void dealSuccess(long downloadId, String downloadFileName) {
		DownloadVo vo = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDownloadId() == downloadId) {
				vo = list.get(i);
				final String destDir = AppUtils.getDirectory();
				final boolean moved = moveFile(downloadFileName, destDir, vo.getUrl());
				// After removal the system has no row for this id, so later timer ticks skip the
				// entry until the thread below takes it out of list.
				downloadManager.remove(downloadId);
				final DownloadVo fvo = vo;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (fvo != null) {
							synchronized (DownLoadService.this) {
								list.remove(fvo);
							}
							dbAdapter.removeDownload(downloadId);
							if (!moved) {
								return;
							}
							Intent i = new Intent(DOWNLOAD_COMPLETE);
							i.putExtra("url", fvo.getUrl());
							sendBroadcast(i);
						}
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Returns false, with nothing changed, when the source is missing or not a regular file.
	 * Otherwise it creates the destination directory if needed and returns the rename result. A
	 * zero-length source is only logged, not refused.
	 */
	public boolean moveFile(String srcFileName, String destDirName, String url) {

		File srcFile = new File(srcFileName);
		if (!srcFile.exists() || !srcFile.isFile())
			return false;

		File destDir = new File(destDirName);
		if (!destDir.exists())
			destDir.mkdirs();
		if (srcFile.length() == 0) {
			Log.v("error", url);
		}
		Boolean result = srcFile.renameTo(new File(destDirName + File.separator
				+ AppUtils.getFileName(url)));
		// The source is deleted whether or not the rename succeeded; a file that was not moved is
		// missing, so the next sync queues it again.
		srcFile.delete();
		return result;
	}

	/**
	 * Runs on the polling thread. Each queued URL becomes a hidden, Wi-Fi-only, non-roaming system
	 * request, and its id goes into list and the database. Afterwards the timer is stopped if
	 * nothing is active, or started if needed.
	 */
	private synchronized void downloadNextOrStopTimer() {
		if (destroyed) {
			return;
		}

		while ((list.size() < CONCURRENT_COUNT) && (waitQueue.size() > 0)) {
			String url = waitQueue.remove(0);

			Uri resource = Uri.parse(encodeGB(url));
			Request request = new Request(resource);
			request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);

			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			request.setShowRunningNotification(false);
			request.setVisibleInDownloadsUi(false);
			// The temporary file goes to padtempdata/ under the public Downloads folder, and moveFile
			// later moves it into the app directory.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "padtempdata/" + AppUtils.getFileName(url));
			long id = downloadManager.enqueue(request);

			DownloadVo vo = new DownloadVo(url, id);
			list.add(vo);
			dbAdapter.addOrUpdateUrl(url, id);
		}
		if (list.size() == 0 && scheduExec != null) {
			scheduExec.shutdown();
			scheduExec = null;
		} else {
			startTimerIfNeedTo();
		}
	}

	/**
	 * Must match the destination set in downloadNextOrStopTimer, because updateStatus passes this
	 * path to moveFile.
	 */
	private String getTempFile(String url) {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/padtempdata/" + AppUtils.getFileName(url);
	}
	
	// URL-encodes every path segment after the first in GB2312
	public String encodeGB(String string) {
		String[] split = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}

}
