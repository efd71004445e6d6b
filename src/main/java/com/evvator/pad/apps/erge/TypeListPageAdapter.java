/*
 * Pages a list of types into a ViewPager, TYPE_LIST_COUNT per page, and reuses page views.
 * instantiateItem takes an idle TypeListPageView or creates one, records its page index, fills it
 * with that page's slice, then adds it to the container and showList. destroyItem moves the view
 * back to idleList. setList replaces the data, refills each page in showList in place and notifies
 * the pager.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evvator.pad.apps.erge.data.ConstValues;
import com.evvator.pad.apps.erge.data.ResourceTypeVo;

import java.util.ArrayList;
import java.util.List;

public class TypeListPageAdapter extends PagerAdapter {
	private Context context;
	private List<ResourceTypeVo> typeList;
	private List<TypeListPageView> idleList;
	private List<TypeListPageView> showList;
	private int currentPage;

	public TypeListPageAdapter(Context context) {
		this.context = context;
		idleList = new ArrayList<TypeListPageView>();
		showList = new ArrayList<TypeListPageView>();
		currentPage = 1;
	}

	public void setList(List<ResourceTypeVo> list) {
		Log.v("TestTypeIcon", "show list size" + showList.size());
		typeList = list;
		if (typeList != null) {
			// PagerAdapter's default getItemPosition keeps existing page views after
			// notifyDataSetChanged, so refilling them here is what makes visible pages show the
			// new list.
			for (int i = 0; i < showList.size(); i++) {
				TypeListPageView item = showList.get(i);
				fillData(item, item.getPosition());
			}
		}
		notifyDataSetChanged();
	}

	public int getCurrentPage() {
		// Stored one-based, returned zero-based.
		return currentPage - 1;
	}

	@Override
	public int getCount() {
		if (typeList != null) {
			// 每页6个，至少一页
			return Math.max(1, (typeList.size() + 5) / ConstValues.TYPE_LIST_COUNT);
		}
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((TypeListPageView) object);
		// The removed view is kept for the next instantiateItem instead of being discarded.
		idleList.add((TypeListPageView) object);
		showList.remove(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TypeListPageView item;

		if (idleList.size() > 0) {
			item = idleList.remove(0);
		} else {
			item = new TypeListPageView(context);
		}
		// The index is stored on the view so setList can refill it later without the pager's help.
		item.setPosition(position);
		fillData(item, position);

		container.addView(item);
		showList.add(item);
		return item;
	}

	private void fillData(TypeListPageView value, int position) {
		int end;

		if (typeList == null) {
			// A null list hides every button on the page.
			value.setData(null);
		} else {
			// The end is clamped to the list size: with a count of 6, position 0 and 8 types give
			// min(6, 8) = 6.
			end = Math.min(position * ConstValues.TYPE_LIST_COUNT + ConstValues.TYPE_LIST_COUNT, typeList.size());
			// This is a subList view of typeList, so it reflects later changes to that list. For
			// position 1 with 8 types, it takes items 6 to 8; with 5 types it is left empty.
			value.setData(typeList.subList(Math.min(position * ConstValues.TYPE_LIST_COUNT, end), end));
		}
	}
}
