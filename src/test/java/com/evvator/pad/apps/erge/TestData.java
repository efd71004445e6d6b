package com.evvator.pad.apps.erge;

import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts catalog rows in through DBAdapter's own methods, with the files of those that are on the
 * device, and finds the views that show them.
 */
public class TestData {

	/**
	 * Each kind and id gives a URL of its own, so a file placed for one row never stands for
	 * another.
	 */
	public static String url(String kind, int id) {
		return "http://cdn.test/" + kind + "/" + id;
	}

	public static void videoType(int videoType) throws IOException {
		DBAdapter db = new DBAdapter(Host.app()).open();
		db.addOrUpdateVideoType(videoType, "video type " + videoType, url("title", videoType));
		db.close();
		Host.placeFile(url("title", videoType));
	}

	public static void type(int type, int videoType, int order, boolean iconOnDevice) throws IOException {
		DBAdapter db = new DBAdapter(Host.app()).open();
		db.addOrUpdateRType(type, url("icon", type), url("press", type), url("tip", type), videoType, "type " + type,
				order, url("typetitle", type));
		db.close();
		if (iconOnDevice) {
			Host.placeFile(url("icon", type));
			Host.placeFile(url("press", type));
			Host.placeFile(url("tip", type));
		}
	}

	public static void resource(int id, int type, int order, boolean downloaded) throws IOException {
		DBAdapter db = new DBAdapter(Host.app()).open();
		db.addOrUpdateResource(id, "song " + id, url("small", id), url("medium", id), url("sound", id),
				url("video", id), "");
		db.addOrUpdateResouceTypeRelation(id, type, order);
		db.close();
		Host.placeFile(url("small", id));
		Host.placeFile(url("medium", id));
		// Small and medium images are always placed. The video is placed only for a downloaded
		// song.
		if (downloaded) {
			Host.placeFile(url("video", id));
		}
	}

	/** The views of this class under root, in the order they stand. */
	public static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		// The children of a matching view are not searched.
		if (cls.isInstance(root)) {
			found.add(cls.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return found;
	}

	/** The visible views of this class on each page of a pager, pages in the order they stand. */
	public static <T extends View> List<List<T>> pages(ViewGroup pager, Class<T> cls) {
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		// A pager's children do not stand in page order. Sorting by left edge gives the order on
		// screen.
		Collections.sort(pages, new Comparator<View>() {
			public int compare(View a, View b) {
				return a.getLeft() - b.getLeft();
			}
		});
		List<List<T>> shown = new ArrayList<List<T>>();
		for (View page : pages) {
			List<T> visible = new ArrayList<T>();
			for (T view : find(page, cls)) {
				// Hidden views are left out, so only what a page shows is counted.
				if (view.getVisibility() == View.VISIBLE) {
					visible.add(view);
				}
			}
			shown.add(visible);
		}
		return shown;
	}
}
