package com.evvator.pad.apps.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evvator.pad.apps.erge.downloadmanager.DownloadDBAdapter;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, which Android does for the app on a device: the network it is on, running the
 * activities and services it starts, and the system DownloadManager's work. Shared by the tests and
 * the start.
 */
public class Host {
	/**
	 * Relative to the working directory.
	 */
	public static final File CATALOG = new File("stubs/contentserver/catalog.json");

	/** Every service start that the host has run, in order. */
	public static final List<Intent> started = new ArrayList<Intent>();
	/**
	 * One controller per service class, so later starts reach the same instance, as they would on
	 * a device.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static ContentServer server;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Starts the content-server stand-in with this catalog, reached through the JVM's proxy. */
	public static ContentServer serve(File catalog) throws Exception {
		// started and services are static and shared by every test in the JVM. Clearing them here
		// keeps one test's starts out of the next.
		started.clear();
		services.clear();
		server = new ContentServer(catalog);
		int port = server.start();
		// Plain HTTP connections go through this proxy, so every http URL, whatever host it names,
		// reaches the local server. HTTPS is not covered.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return server;
	}

	/** Starts the activity of this intent and runs the main looper until it has finished. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name a component; one without a component throws.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// After 10 s the activity is returned even if it is not finishing.
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			// Each round gives background threads 10 ms before the posted work runs.
			idle(10);
		}
		return activity;
	}

	/** Launches MainActivity with these extras and runs the main looper until it has finished. */
	public static MainActivity launch(Intent extras) throws ClassNotFoundException {
		Intent intent = new Intent(app(), MainActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return (MainActivity) start(intent);
	}

	/** Launches the app once, which copies its first-run data, and leaves the screen it opens. */
	public static void firstRun() throws ClassNotFoundException {
		// Taking the started intent off the queue keeps it from being seen by a later
		// getNextStartedActivity.
		shadowOf(launch(null)).getNextStartedActivity();
	}

	/** Runs the screen that this intent opens. */
	public static ActivityController<? extends Activity> show(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
		// Runs what onCreate and onResume posted.
		idle(0);
		return controller;
	}

	/** Launches MainActivity with these extras, then runs the screen that it opened. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras)
			throws ClassNotFoundException {
		// The cast is unchecked: if the screen opened is not T, the error shows only where T is
		// used.
		return (ActivityController<T>) show(shadowOf(launch(extras)).getNextStartedActivity());
	}

	/** Lets the app's own threads run for a while, then runs what they posted to the main looper. */
	public static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Runs only the main-looper tasks that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service start the app has asked for, creating the service on its first start. */
	public static void runServices() throws ClassNotFoundException {
		Intent intent;
		// Also picks up starts that services ask for during startCommand, until the queue is
		// empty.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			started.add(intent);
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			// The start id is the running count of starts, so ids are distinct and rising, as on a
			// device.
			service.withIntent(intent).startCommand(0, started.size());
		}
	}

	/** The requests that the system DownloadManager holds, in the order they came. */
	public static List<ShadowDownloadManager.ShadowRequest> requests() {
		ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		List<ShadowDownloadManager.ShadowRequest> requests = new ArrayList<ShadowDownloadManager.ShadowRequest>();
		// Request ids can have gaps, so ids are scanned from 0 until as many requests as the count
		// have been found.
		for (long id = 0; requests.size() < manager.getRequestCount(); id++) {
			if (manager.getRequest(id) != null) {
				requests.add(shadowOf(manager.getRequest(id)));
			}
		}
		return requests;
	}

	/**
	 * Does DownloadManager's work for each pending request: fetches its URI into its destination,
	 * sets its status and sizes and sends ACTION_DOWNLOAD_COMPLETE.
	 */
	public static void runDownloads() {
		for (ShadowDownloadManager.ShadowRequest request : requests()) {
			// Status 0 means none was set yet and is treated as pending. Running, successful and
			// failed requests are left as they are.
			if (request.getStatus() != 0 && request.getStatus() != DownloadManager.STATUS_PENDING) {
				continue;
			}
			try {
				File destination = new File(request.getDestination().getPath());
				destination.getParentFile().mkdirs();
				InputStream in = new URL(request.getUri().toString()).openStream();
				OutputStream out = new FileOutputStream(destination);
				in.transferTo(out);
				in.close();
				out.close();
				// Total and bytes so far are both the file length, so progress reads 100 percent.
				request.setTotalSize(destination.length());
				request.setBytesSoFar(destination.length());
				request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (IOException e) {
				request.setStatus(DownloadManager.STATUS_FAILED);
			}
			// Delivered one at a time, so that a receiver that unregisters on one gets no other.
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
			// Lets the receiver finish with this download before the next one is run.
			idle(0);
		}
	}

	/** Runs services and the main looper, without downloading, until the condition holds. */
	public static void runUntil(BooleanSupplier condition) throws Exception {
		run(false, condition);
	}

	/** Runs services, downloads and the main looper until the condition holds. */
	public static void downloadUntil(BooleanSupplier condition) throws Exception {
		run(true, condition);
	}

	private static void run(boolean download, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			// Services run first, so whatever they enqueue is downloaded in the same round.
			runServices();
			if (download) {
				runDownloads();
			}
			idle(50);
		}
	}

	/**
	 * Runs the app until it is settled, so that none of its threads polls the next test's
	 * downloads; then destroys its services and stops the content server.
	 */
	public static void finish() throws Exception {
		settle();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		server.stop();
	}

	/**
	 * Runs services and downloads until every file the app asked DownLoadService for is downloaded
	 * and nothing more is asked for.
	 */
	public static void settle() throws Exception {
		int seen;
		do {
			seen = started.size();
			downloadUntil(Host::settled);
			// The 1.5 s pause lets the app's polling threads ask for more. The loop repeats if
			// they did, or if the app has not settled.
			idle(1500);
			runServices();
		} while (started.size() != seen || !settled());
	}

	private static boolean settled() {
		for (Intent intent : started) {
			String url = intent.getStringExtra("url");
			// A start without a URL, or with an empty one, asks for no file.
			if (url != null && !url.equals("") && !AppUtils.IsDownLoadFileExists(url)) {
				return false;
			}
		}
		for (ShadowDownloadManager.ShadowRequest request : requests()) {
			// Under padtempdata, only failed requests count as done. Any other status is still
			// waiting.
			if (request.getDestination().getPath().contains("/padtempdata/")
					&& request.getStatus() != DownloadManager.STATUS_FAILED) {
				return false;
			}
		}
		DownloadDBAdapter downloads = new DownloadDBAdapter(app()).open();
		boolean none = downloads.getAllDownLoads().isEmpty();
		downloads.close();
		return none;
	}

	/** Places a file where AppUtils looks for the download of this URL, and gives its path. */
	public static String placeFile(String url) throws IOException {
		String path = AppUtils.getDownLoadPath(url);
		// The file holds the URL's own bytes, so no two placed files have the same contents.
		FileOutputStream out = new FileOutputStream(new File(path));
		out.write(url.getBytes("UTF-8"));
		out.close();
		return path;
	}
}
