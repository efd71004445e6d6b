package com.evvator.pad.apps.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part in the tests: the network the device is on, starting the app from MainActivity,
 * and files that a download would have placed.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Launches MainActivity with these extras and runs the main looper until it has finished. */
	public static MainActivity launch(Intent extras) {
		Intent intent = new Intent(app(), MainActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (!main.isFinishing() && System.currentTimeMillis() < end) {
			idle(10);
		}
		return main;
	}

	/** Launches MainActivity with these extras, then runs the screen that it opened. */
	public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras) {
		Intent next = shadowOf(launch(extras)).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		idle(0);
		return controller;
	}

	/** Lets the app's own threads run for a while, then runs what they posted to the main looper. */
	public static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places a file where AppUtils looks for the download of this URL, and gives its path. */
	public static String placeFile(String url) throws IOException {
		String path = AppUtils.getDownLoadPath(url);
		FileOutputStream out = new FileOutputStream(new File(path));
		out.write(url.getBytes("UTF-8"));
		out.close();
		return path;
	}
}
