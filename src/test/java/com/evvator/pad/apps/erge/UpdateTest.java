package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evvator.pad.apps.erge.services.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * This must equal the APK URL that the catalog's config gives; SyncTest checks AppData.apkUrl
	 * against the same value.
	 */
	static final String APK = SyncTest.HOST + "/apk/erge-1.1.apk";

	@After
	public void finish() throws Exception {
		Host.finish();
	}

	/** Syncs on Wi-Fi with this catalog until UpdateService has been started and has run. */
	private static AlertDialog offer(File catalog) throws Exception {
		Host.serve(catalog);
		Host.setWifi(true);
		Host.launch(null);
		Host.runUntil(() -> {
			for (Intent intent : Host.started) {
				if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
		// This gives null when no dialog was shown, which offersNothingAtTheInstalledVersion
		// relies on.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ShadowDownloadManager.ShadowRequest apkRequest() {
		for (ShadowDownloadManager.ShadowRequest request : Host.requests()) {
			if (request.getUri().toString().equals(APK)) {
				return request;
			}
		}
		return null;
	}

	@Test
	public void offersTheConfigVersionWhenItIsAboveTheInstalledOne() throws Exception {
		AlertDialog dialog = offer(Host.CATALOG);
		assertEquals("发现新版本:1.1", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void offersNothingAtTheInstalledVersion() throws Exception {
		// The catalog offers versionCode 2. At 1 no dialog may appear.
		assertNull(offer(SyncTest.catalog("versionCode", 1)));
	}

	@Test
	public void updateDownloadsTheApkOverWifiAndDoesNotInstallOneSignedOtherwise() throws Exception {
		AlertDialog dialog = offer(Host.CATALOG);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);

		ShadowDownloadManager.ShadowRequest apk = apkRequest();
		// The APK may only be fetched over Wi-Fi.
		assertEquals(DownloadManager.Request.NETWORK_WIFI, apk.getAllowedNetworkTypes());
		Host.downloadUntil(() -> apk.getStatus() == DownloadManager.STATUS_SUCCESSFUL);
		Host.idle(0);
		Intent opened;
		// The served APK is only placeholder bytes, so no started activity may open it with
		// ACTION_VIEW.
		while ((opened = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(opened.getAction()));
		}
	}

	@Test
	public void updateDownloadsAgainWhenTheEarlierFinishedApkIsGone() throws Exception {
		DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
		// This records an earlier download as finished in the preferences, while no file exists at
		// its destination.
		long id = manager.enqueue(new DownloadManager.Request(Uri.parse(APK))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bevatemp/erge1.1.apk"));
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Host.app().getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("downloadId", id)
				.putString("downloadUrl", APK).commit();

		offer(Host.CATALOG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		// Two requests means the seeded one plus a new one, since the recorded download's file is
		// gone.
		assertEquals(2, Host.requests().stream().filter(request -> request.getUri().toString().equals(APK)).count());
	}

	@Test
	public void laterDownloadsNothing() throws Exception {
		AlertDialog dialog = offer(Host.CATALOG);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		// Choosing later must leave the APK unrequested.
		assertNull(apkRequest());
	}
}
