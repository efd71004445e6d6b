/*
 * Splits a flat ResourceVo list into PageViews of ITEM_LIST_COUNT items each, for a ViewPager.
 * Pages removed by the pager are pooled in idleList and reused, and attached pages are tracked in
 * showList so setList can refill them in place. Separately, it tracks a selected item index and a
 * 1-based currentPage. The select methods move these, skipping items that are not loaded.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evvator.pad.apps.erge.data.ConstValues;
import com.evvator.pad.apps.erge.data.ResourceVo;

import java.util.ArrayList;
import java.util.List;

public class PageViewAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Pages already detached and destroyed, waiting to be reused by instantiateItem.
	 */
	private List<PageView> idleList;
	/**
	 * Pages currently attached to the pager.
	 */
	private List<PageView> showList;
	private List<ResourceVo> resourceList;
	/**
	 * Stored 1-based; getCurrentPage converts it to the 0-based pager position.
	 */
	private int currentPage;
	private int index;
	
	public PageViewAdapter(Context context) {
		this.context = context;
		idleList = new ArrayList<PageView>();
		showList = new ArrayList<PageView>();
		currentPage = 1;
		index = 0;
	}
	
	/**
	 * PagerAdapter's default getItemPosition keeps existing pages in place, so the visible pages
	 * are refilled here before notifying the pager.
	 */
	public void setList(List<ResourceVo> list) {
		resourceList = list;
		if (resourceList!= null) {
			for (int i = 0; i < showList.size(); i ++ ) {
				PageView page = showList.get(i);
				fillData(page, page.getPosition());
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * If no resource has this id, index and currentPage are left unchanged. With 6 items per page,
	 * a match at index 6 gives ceil(7/6) = 2.
	 */
	public void setCurrentItem(int id) {
		if (resourceList != null) {
			for (int i  = 0; i < resourceList.size(); i ++ ) {
				if (resourceList.get(i).getRId() == id) {
					index = i;
					currentPage = Math.max(1, (int) Math.ceil((index + 1.0) / ConstValues.ITEM_LIST_COUNT));
					break;
				}
			}
		}
	}
	
	public void selectFirstItem() {
		if (resourceList != null) {
			index = -1;
			currentPage = 1;
			for (int i = 0; i < resourceList.size(); i ++) {
				// Starting from -1, the loop checks each item once from the front. If none is
				// loaded, index ends on the last item and currentPage stays 1. An empty list
				// leaves index at -1.
				index  = (index + 1) % resourceList.size();
				ResourceVo vo = resourceList.get(index);
				if (vo.isLoaded()) {
					currentPage = Math.max(1, (int) Math.ceil((index + 1.0) / ConstValues.ITEM_LIST_COUNT));
					break;
				}
			}
		}
	}
	
	public void selectNextItem() {
		if (resourceList != null) {
			for (int i = 0; i < resourceList.size(); i ++) {
				// The search starts after the current item and wraps around. After a full cycle
				// with nothing loaded, index is back where it started and currentPage is
				// unchanged.
				index  = (index + 1) % resourceList.size();
				ResourceVo vo = resourceList.get(index);
				if (vo.isLoaded()) {
					currentPage = Math.max(1, (int) Math.ceil((index + 1.0) / ConstValues.ITEM_LIST_COUNT));
					break;
				}
			}
		}
	}
	
	public void selectPreItem() {
		if (resourceList != null) {
			for (int i = 0; i < resourceList.size(); i ++ ) {
				// Adding size keeps the left operand non-negative, because Java's % can return
				// negatives. For example, index 0 with size 5 gives (5+0-1)%5 = 4.
				index  = (resourceList.size() + index - 1) % resourceList.size();
				ResourceVo vo = resourceList.get(index);
				if (vo.isLoaded()) {
					currentPage = Math.max(1, (int) Math.ceil((index + 1.0) / ConstValues.ITEM_LIST_COUNT));
					break;
				}
			}
		}
	}
	
	public ResourceVo getCurrentVo() {
		if (resourceList != null && index >= 0 && index < resourceList.size()  ) {
			return resourceList.get(index);
		}
		return null;
	}
	
	public int getCurrentPage() {
		return currentPage - 1;
	}

	@Override
	public int getCount() {
		// An empty or missing list still reports one page, so the pager always has a page to show.
		return resourceList != null ? Math.max(1, (int) Math.ceil(resourceList.size() * 1.0 / ConstValues.ITEM_LIST_COUNT )) : 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Destroying the page unregisters its rows' receivers before the page is pooled for reuse.
		container.removeView((PageView) object);
		((PageView) object).destroy();
		idleList.add((PageView) object);
		showList.remove(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageView pageView;
		if (idleList.size() > 0) {
			pageView = idleList.remove(0);
		} else {
			pageView = new PageView(context);
		}
		pageView.setPosition(position);
		// Any scale or rotation applied to the page pivots around its top-left corner.
		pageView.setPivotX(0);
		pageView.setPivotY(0);
		fillData(pageView, position);
		container.addView(pageView);
		showList.add(pageView);
		return pageView;
	}

	private void fillData(PageView page, int position) {
		if (resourceList == null) {
			page.setData(null);
		} else {
			// A page past the end of a shorter list is left empty.
			int end = Math.min(position * ConstValues.ITEM_LIST_COUNT + ConstValues.ITEM_LIST_COUNT, resourceList.size());
			// With 6 per page and 14 items, position 2 gives end = min(18,14) = 14 and start =
			// min(12,14) = 12, which is items 12–13. Position 3 gives start = end = 14, an empty
			// sublist. subList returns a view backed by resourceList.
			page.setData(resourceList.subList(Math.min(position * ConstValues.ITEM_LIST_COUNT, end), end ));
		}	
	}
	
	/**
	 * The pages are destroyed but stay attached and are not moved to idleList.
	 */
	public void destroyAllItems() {
		for (int i = 0; i < showList.size(); i++) {
			showList.get(i).destroy();
		}
	}
	
	
}
