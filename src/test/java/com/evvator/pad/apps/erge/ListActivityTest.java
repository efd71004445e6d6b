/*
 * Checks the type list screen opened with a videoType extra. It must show that video type's types
 * six to a page, sorted by their order, each button opening PlayboardActivity with its type.
 * Touching a button plays the type's sound tip. Resuming reloads the types, even down to fewer
 * pages. System sounds stay muted while the screen is in front. The top bar's colour must follow
 * the video type. Each test begins from a first run.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	@Before
	public void firstRun() throws Exception {
		Host.firstRun();
	}

	private ActivityController<ListActivity> open(int videoType) throws Exception {
		return Host.open(ListActivity.class, new Intent().putExtra("videoType", videoType));
	}

	private List<List<TypeButton>> pages(ListActivity list) {
		return TestData.pages((ViewPager) list.findViewById(R.id.list_pager), TypeButton.class);
	}

	/**
	 * Clicks, checks that the board was started, and returns its type; reading the started intent
	 * consumes it, so the next call sees only its own.
	 */
	private int typeOpenedBy(ListActivity list, TypeButton button) {
		button.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayboardActivity.class.getName(), next.getComponent().getClassName());
		return next.getIntExtra("type", 0);
	}

	@Test
	public void showsTypesWithIconsSixToAPageInOrderAndOpensTheirBoard() throws Exception {
		TestData.videoType(14);
		// Type ids are 400 plus the order and are created shuffled, so buttons in order must read
		// 401 to 408.
		int[] orders = { 5, 2, 8, 1, 7, 3, 6, 4 };
		for (int i = 0; i < orders.length; i++) {
			TestData.type(400 + orders[i], 14, orders[i], true);
		}
		// Type 500, made with its last argument false, and type 600 of video type 15 must both be
		// left out, leaving eight buttons as 6 + 2.
		TestData.type(500, 14, 0, false);
		TestData.type(600, 15, 1, true);

		ListActivity list = open(14).get();

		List<List<TypeButton>> pages = pages(list);
		assertEquals(2, pages.size());
		assertEquals(6, pages.get(0).size());
		assertEquals(2, pages.get(1).size());
		List<Integer> types = new ArrayList<Integer>();
		for (List<TypeButton> page : pages) {
			for (TypeButton button : page) {
				types.add(typeOpenedBy(list, button));
			}
		}
		assertEquals(List.of(401, 402, 403, 404, 405, 406, 407, 408), types);
		assertEquals(View.GONE, list.findViewById(R.id.iv_advertise).getVisibility());

		list.findViewById(R.id.list_return_btn).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void touchingATypePlaysItsSoundTip() throws Exception {
		TestData.videoType(14);
		TestData.type(401, 14, 1, true);
		// The tip is expected where AppUtils looks for TestData's tip URL of type 401; the
		// registered media info of 1000 ms lets the shadow player load it.
		String tip = AppUtils.getDownLoadPath(TestData.url("tip", 401));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the test can count them.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ListActivity list = open(14).get();

		TypeButton button = pages(list).get(0).get(0);
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN with no up; 300 ms lets the app start playback.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.idle(300);

		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(tip), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		// A second touch 500 ms later must end the first player and start a new one, so at most
		// one tip plays.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.idle(300);
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void aShorterListOnResumeLeavesTheLaterPageEmpty() throws Exception {
		TestData.videoType(14);
		for (int i = 1; i <= 8; i++) {
			TestData.type(400 + i, 14, i, true);
		}
		ActivityController<ListActivity> controller = open(14);

		// A sync moves three of the types to another video type while the list is away.
		for (int i = 6; i <= 8; i++) {
			TestData.type(400 + i, 15, i, true);
		}
		// Resuming reloads the types: five remain, so the pager drops from two pages to one.
		controller.pause().resume();
		Host.idle(0);

		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.list_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(5, pages(controller.get()).get(0).size());
	}

	@Test
	public void reloadsTypesOnResumeAndMutesSystemSoundsWhileInFront() throws Exception {
		TestData.videoType(14);
		// Type 401 has order 2; type 402, added while the screen is up, has order 1 and must come
		// first after resume.
		TestData.type(401, 14, 2, true);
		ActivityController<ListActivity> controller = open(14);
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

		TestData.type(402, 14, 1, true);
		controller.pause();
		// Pausing unmutes the system stream; resuming mutes it again.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		controller.resume();
		Host.idle(0);

		List<TypeButton> page = pages(controller.get()).get(0);
		assertEquals(2, page.size());
		assertEquals(402, typeOpenedBy(controller.get(), page.get(0)));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
	}

	@Test
	public void topBarColourFollowsTheVideoType() throws Exception {
		// Video types 13, 15 and 14 must show the yellow, orange and purple bar, and only that
		// one.
		int[] videoTypes = { 13, 15, 14 };
		int[] shown = { R.id.yellowTop, R.id.orangeTop, R.id.purpleTop };
		for (int i = 0; i < videoTypes.length; i++) {
			ListActivity list = open(videoTypes[i]).get();
			for (int j = 0; j < shown.length; j++) {
				assertEquals(i == j ? View.VISIBLE : View.GONE, list.findViewById(shown[j]).getVisibility());
			}
		}
		// AppData.MainContext has been set by the time these screens open.
		assertNotNull(AppData.MainContext);
	}
}
