/*
 * Checks the song list screen that MainActivity opens for showType playList. It shows fifteen
 * songs to a page, with previous and next page buttons that hide at either end. Which songs are
 * listed depends on AppData.showProgress. Clicking opens the play board only for downloaded songs.
 * Each test starts from a first run plus video type 14 with types 201 and 202.
 */
package com.evvator.pad.apps.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

	@Before
	public void catalog() throws Exception {
		Host.firstRun();
		// With showProgress on, every song of a type is listed, downloaded or not; a test that
		// wants only downloaded songs turns it off.
		AppData.showProgress = true;
		TestData.videoType(14);
		TestData.type(201, 14, 1, true);
		TestData.type(202, 14, 2, true);
		// Type 201 holds 20 songs, every third not downloaded; type 202 holds one more.
		for (int i = 1; i <= 20; i++) {
			// i % 3 is 0 for 3, 6, ..., 18, so six songs are not downloaded and 14 are.
			TestData.resource(200 + i, 201, i, i % 3 != 0);
		}
		TestData.resource(221, 202, 1, true);
	}

	private ItemListActivity open(int videoType, int type) throws Exception {
		Intent extras = new Intent().putExtra("showType", "playList").putExtra("videoType", videoType)
				.putExtra("type", type);
		return Host.open(ItemListActivity.class, extras).get();
	}

	private List<List<MediumItem>> pages(ItemListActivity list) {
		return TestData.pages((ViewPager) list.findViewById(R.id.item_list_pager), MediumItem.class);
	}

	@Test
	public void showsFifteenToAPageAndPageButtonsMoveBetweenPages() throws Exception {
		// Type 201's 20 songs make pages of 15 and 5.
		ItemListActivity list = open(0, 201);
		ViewPager pager = (ViewPager) list.findViewById(R.id.item_list_pager);
		View last = list.findViewById(R.id.btn_last_page);
		View next = list.findViewById(R.id.btn_next_page);

		List<List<MediumItem>> pages = pages(list);
		assertEquals(15, pages.get(0).size());
		assertEquals(5, pages.get(1).size());
		// On the first page only the next-page button shows; on the last page only the
		// previous-page one.
		assertEquals(View.INVISIBLE, last.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());

		last.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, last.getVisibility());

		list.findViewById(R.id.item_list_return_btn).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void listsAvailableSongsOfAVideoTypeOrOfATypeWithoutProgress() throws Exception {
		// 14 of type 201's songs and type 202's one are downloaded.
		assertEquals(15, pages(open(14, 0)).get(0).size());

		// With showProgress off, type 201 lists its 14 downloaded songs, which fit on one page, so
		// the next-page button stays hidden.
		AppData.showProgress = false;
		List<List<MediumItem>> pages = pages(open(0, 201));
		assertEquals(14, pages.get(0).size());
		// A second, fresh screen, so its buttons reflect the new list from the start.
		assertEquals(View.INVISIBLE, open(0, 201).findViewById(R.id.btn_next_page).getVisibility());
	}

	@Test
	public void clickingADownloadedSongOpensItsBoard() throws Exception {
		ItemListActivity list = open(0, 201);
		List<MediumItem> page = pages(list).get(0);

		// Item 0 is song 201, which is downloaded; the board's intent carries its type, video type
		// 0 and the song's id.
		page.get(0).performClick();
		Intent board = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PlayboardActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(201, board.getIntExtra("type", 0));
		assertEquals(0, board.getIntExtra("videoType", -1));
		assertEquals(201, board.getIntExtra("id", 0));

		// Item 2 is song 203, which is not downloaded, so nothing is started.
		page.get(2).performClick();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}
}
