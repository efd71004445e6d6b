/*
 * Robolectric tests that open PlayboardActivity on a seeded catalog and check playback through the
 * VideoView's shadow. The catalog has one video type 14, one playlist type 301 and songs 301 to
 * 304, of which only 301 and 303 have video files on the device. Each test builds the board with
 * open(), acts by clicks, key events, touches or the completion listener, and compares the path
 * being played against file(n). The checks are the played path, the video state and which buttons
 * are visible.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.evvator.pad.apps.erge.downloadmanager.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayboardActivityTest {

	/**
	 * Runs before each test: Host.firstRun() comes first, and the TestData rows for type 14,
	 * playlist 301 and its songs are added after it.
	 */
	@Before
	public void catalog() throws Exception {
		Host.firstRun();
		AppData.showProgress = true;
		TestData.videoType(14);
		TestData.type(301, 14, 1, true);
		// Songs 302 and 304 are not downloaded.
		for (int i = 1; i <= 4; i++) {
			// Song 300+i gets playlist order i, and only odd i get a video file: 301 and 303 are
			// playable, 302 and 304 are not.
			TestData.resource(300 + i, 301, i, i % 2 != 0);
		}
	}

	private ActivityController<PlayboardActivity> open() throws Exception {
		// The type extra 301 is the playlist seeded above, so the board lists its four songs.
		return Host.open(PlayboardActivity.class,
				new Intent().putExtra("showType", "playBoard").putExtra("videoType", 0).putExtra("type", 301));
	}

	private VideoView video(PlayboardActivity board) {
		return (VideoView) board.findViewById(R.id.videoPlay);
	}

	private String playing(PlayboardActivity board) {
		// The path last given to setVideoPath; a stream set by URI shows up in getVideoURIString
		// instead, as the last test checks.
		return shadowOf(video(board)).getVideoPath();
	}

	/** The video file of the nth song. */
	private String file(int id) {
		// Takes the song number, not the id: file(1) is the download path of url("video", 301).
		return AppUtils.getDownLoadPath(TestData.url("video", 300 + id));
	}

	private List<PlayItem> items(PlayboardActivity board) {
		// Only the visible PlayItems of the leftmost pager page, in layout order.
		return TestData.pages((ViewPager) board.findViewById(R.id.ac_play_pager), PlayItem.class).get(0);
	}

	@Test
	public void playsTheFirstDownloadedSongAndStepsOverOnesNotDownloaded() throws Exception {
		PlayboardActivity board = open().get();
		// All four songs are listed even though two cannot play.
		assertEquals(4, items(board).size());
		assertEquals(file(1), playing(board));
		assertEquals("《song 301》", ((TextView) board.findViewById(R.id.tv_play_title)).getText().toString());
		assertEquals(View.VISIBLE, board.findViewById(R.id.btn_play_pause_btn).getVisibility());

		View next = board.findViewById(R.id.btn_play_next_btn);
		View pre = board.findViewById(R.id.btn_play_pre_btn);
		// From 301, next steps over 302 to 303; next again steps over 304 and wraps to 301; pre
		// from 301 wraps back, again past 304, to 303.
		next.performClick();
		assertEquals(file(3), playing(board));
		next.performClick();
		assertEquals(file(1), playing(board));
		pre.performClick();
		assertEquals(file(3), playing(board));

		// Pausing shows the play button in place of the pause button.
		board.findViewById(R.id.btn_play_pause_btn).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video(board)).getCurrentVideoState());
		assertEquals(View.VISIBLE, board.findViewById(R.id.btn_play_play_btn).getVisibility());
	}

	@Test
	public void atTheEndLoopModeMovesOnAndSingleModePlaysAgain() throws Exception {
		PlayboardActivity board = open().get();
		// Calling the completion listener by hand stands for the end of the video; in the default
		// mode it moves on from 301 to 303.
		shadowOf(video(board)).getOnCompletionListener().onCompletion(null);
		assertEquals(file(3), playing(board));

		// The toggle switches to single mode, and the pause click then pauses 303.
		board.findViewById(R.id.btn_ac_play_toggle_btn).performClick();
		board.findViewById(R.id.btn_play_pause_btn).performClick();
		shadowOf(video(board)).getOnCompletionListener().onCompletion(null);
		assertEquals(file(3), playing(board));
		// The replay starts 303 again even though it was paused.
		assertEquals(ShadowVideoView.START, shadowOf(video(board)).getCurrentVideoState());
	}

	@Test
	public void modeAndVolumeAreRememberedAndVolumeKeysStayInRange() throws Exception {
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		ActivityController<PlayboardActivity> controller = open();
		PlayboardActivity board = controller.get();
		board.findViewById(R.id.btn_ac_play_toggle_btn).performClick();
		// One press more than the range holds shows that the volume stops at max and does not go
		// past it.
		for (int i = 0; i <= max; i++) {
			board.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Likewise max+1 presses down must stop at 0.
		for (int i = 0; i <= max; i++) {
			board.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		board.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The full teardown gives the activity its chance to store the mode and the volume of 1.
		controller.pause().stop().destroy();
		// Setting the stream back to max means the 1 read below can only come from the value the
		// activity restored.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		PlayboardActivity again = open().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.btn_ac_play_toggle_btn)).isChecked());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The single mode is remembered too, so the end of 301 plays 301 again.
		shadowOf(video(again)).getOnCompletionListener().onCompletion(null);
		assertEquals(file(1), playing(again));
	}

	@Test
	public void fullScreenIsLeftByItsReturnButtonOrADoubleTap() throws Exception {
		PlayboardActivity board = open().get();
		View fullReturn = board.findViewById(R.id.play_full_return_btn);
		// The normal width, which leaving full screen must give back.
		int width = video(board).getLayoutParams().width;

		board.findViewById(R.id.btn_ac_play_full_btn).performClick();
		assertEquals(View.VISIBLE, fullReturn.getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.lt_play_frame).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video(board).getLayoutParams().width);
		fullReturn.performClick();
		assertEquals(View.GONE, fullReturn.getVisibility());
		assertEquals(width, video(board).getLayoutParams().width);

		board.findViewById(R.id.btn_ac_play_full_btn).performClick();
		// Two ACTION_DOWN events 50 ms apart at the same point make the double tap.
		long now = SystemClock.uptimeMillis();
		video(board).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		video(board).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, fullReturn.getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.lt_play_frame).getVisibility());
	}

	@Test
	public void aShorterListLeavesTheLaterPageEmpty() throws Exception {
		// Adding songs 305 to 310, all downloaded, makes ten songs, which fill two pages.
		for (int i = 5; i <= 10; i++) {
			TestData.resource(300 + i, 301, i, true);
		}
		ViewPager pager = (ViewPager) open().get().findViewById(R.id.ac_play_pager);
		assertEquals(2, pager.getAdapter().getCount());

		DBAdapter db = new DBAdapter(Host.app()).open();
		((PageViewAdapter) pager.getAdapter()).setList(db.getAllResources(301, true, true).subList(0, 3));
		db.close();
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void tappingASongPlaysItsFileOrStreamsAndQueuesIt() throws Exception {
		PlayboardActivity board = open().get();
		// Index 2 is song 303, which is on the device, so its file plays.
		items(board).get(2).performClick();
		Host.idle(0);
		assertEquals(file(3), playing(board));

		// Off Wi-Fi, tapping song 302, which has no file, only gives a toast and leaves 303
		// playing.
		Host.setWifi(false);
		items(board).get(1).performClick();
		Host.idle(0);
		assertEquals("请连接wifi后重试!", ShadowToast.getTextOfLatestToast());
		assertEquals(file(3), playing(board));

		Host.setWifi(true);
		items(board).get(1).performClick();
		Host.idle(0);
		// On Wi-Fi the same tap streams the remote URL and queues a download.
		assertEquals("正在下载队列中，请耐心等待!", ShadowToast.getTextOfLatestToast());
		assertEquals(TestData.url("video", 302), shadowOf(video(board)).getVideoURIString());
		Intent queued;
		// Skips started services until the DownLoadService one; if there is none, queued is null
		// and the check below fails with an exception.
		while ((queued = shadowOf(board).getNextStartedService()) != null
				&& !DownLoadService.class.getName().equals(queued.getComponent().getClassName())) {
		}
		assertEquals(TestData.url("video", 302), queued.getStringExtra("url"));
	}
}
