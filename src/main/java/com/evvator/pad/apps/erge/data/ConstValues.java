/*
 * Fixed counts for type lists, item lists and items shown on each list page.
 */
package com.evvator.pad.apps.erge.data;

public class ConstValues {
	public static final int TYPE_LIST_COUNT = 6;
	public static final int ITEM_LIST_COUNT = 7;
	public static final int ITEM_LIST_PAGE_ITEM_COUNT = 15;
}
