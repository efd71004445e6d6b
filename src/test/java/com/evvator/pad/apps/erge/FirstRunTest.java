/*
 * Checks first-launch setup with no network: launching copies every file under assets/initData
 * into the download directory, sets hasInit, and the list screen shows two type buttons on its
 * first page. A second launch copies nothing again.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	static final File INIT_DATA = new File("assets/initData");

	@Test
	public void firstLaunchCopiesItsDataAndShowsTheBundledTypesWithNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so no sync can add data; what the list shows comes only from the
		// copied files.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = Host.launch(null);

		for (String name : INIT_DATA.list()) {
			// The file name is the assertion message, so a mismatch names the file.
			assertArrayEquals(name, Files.readAllBytes(new File(INIT_DATA, name).toPath()),
					Files.readAllBytes(new File(AppUtils.getDirectory(), name).toPath()));
		}
		assertTrue(main.getPreferences(Activity.MODE_PRIVATE).getBoolean("hasInit", false));
		ListActivity list = (ListActivity) Host.show(shadowOf(main).getNextStartedActivity()).get();
		assertEquals(2, TestData.pages((ViewPager) list.findViewById(R.id.list_pager), TypeButton.class).get(0).size());
	}

	@Test
	public void aLaterLaunchCopiesNothingAgain() throws Exception {
		Host.launch(null);
		// Deletes one copied file, named by its URL's MD5; it is still gone after the next launch,
		// so that launch copied nothing.
		File icon = new File(AppUtils.getDirectory(), MD5Util.MD5("http://cdn.kidsvideo.example/img/playlist101.png"));
		assertTrue(icon.delete());

		Host.launch(null);
		assertFalse(icon.exists());
	}
}
