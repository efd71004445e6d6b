/*
 * Checks MainActivity's dispatch on launch. With no extras it opens ListActivity for video type
 * 13, starts PlayerService, sets hasInit and finishes. showType playList opens ItemListActivity
 * and playBoard opens PlayboardActivity, with videoType, type and id passed on. An unknown
 * showType opens nothing, though MainActivity still finishes.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void defaultLaunchOpensTypeListAndStartsSync() throws Exception {
		MainActivity main = Host.launch(null);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		// 13 is the video type used when none is given.
		assertEquals(13, next.getIntExtra("videoType", 0));
		assertEquals(PlayerService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertTrue(main.getPreferences(Activity.MODE_PRIVATE).getBoolean("hasInit", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void showTypeOpensItsScreenWithItsExtras() throws Exception {
		Intent extras = new Intent().putExtra("showType", "playList").putExtra("videoType", 15).putExtra("type", 4);
		Intent next = shadowOf(Host.launch(extras)).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(15, next.getIntExtra("videoType", 0));
		assertEquals(4, next.getIntExtra("type", 0));

		extras = new Intent().putExtra("showType", "playBoard").putExtra("type", 4).putExtra("id", 9);
		next = shadowOf(Host.launch(extras)).getNextStartedActivity();
		assertEquals(PlayboardActivity.class.getName(), next.getComponent().getClassName());
		// No videoType extra was given, so the board gets the same default 13 as a plain launch.
		assertEquals(13, next.getIntExtra("videoType", 0));
		assertEquals(4, next.getIntExtra("type", 0));
		assertEquals(9, next.getIntExtra("id", 0));
	}

	@Test
	public void unknownShowTypeOpensNothing() throws Exception {
		MainActivity main = Host.launch(new Intent().putExtra("showType", "other"));
		// Nothing is started, yet the activity still finishes rather than staying on screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}
}
