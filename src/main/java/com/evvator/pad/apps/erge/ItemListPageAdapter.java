/*
 * Feeds ItemListPage views to a ViewPager, one page per fixed-size slice of the resource list set
 * by setList. Pages the pager removes are kept in idleList and reused by instantiateItem, which
 * refills them for their new position. showList tracks the pages currently attached. index and
 * currentPage record a selected resource and its page, and are set through setCurrentItem.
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

public class ItemListPageAdapter extends PagerAdapter {
    private Context context;
    private List<ResourceVo> resourceList;
    private int index;
    private int currentPage;

    private List<ItemListPage> idleList;
    private List<ItemListPage> showList;

    private int type;
    private int videoType;

    public ItemListPageAdapter(Context context) {
        this.context = context;
        this.idleList = new ArrayList<ItemListPage>();
        this.showList = new ArrayList<ItemListPage>();
        // currentPage is 1-based; getCurrentPage converts it to the 0-based pager position.
        currentPage = 1;
        index = 0;
    }

    public void setList(List<ResourceVo> list,int type,int videoType) {
        this.resourceList = list;
        this.type = type;
        this.videoType = videoType;
        notifyDataSetChanged();
    }
    public void setCurrentItem(int rId) {
        if ( this.resourceList == null ) return ;

        for ( int i = 0; i < resourceList.size(); ++ i ) {
            // There is no break, so if rId appears more than once the last match wins; an unknown
            // rId leaves index and currentPage unchanged.
            if ( resourceList.get(i).getRId() == rId ) {
                index = i;
                // For example, with 15 items per page, index 16 gives page 16 / 15 + 1 = 2.
                currentPage = index / ConstValues.ITEM_LIST_PAGE_ITEM_COUNT + 1;
            }
        }
    }

    public ResourceVo getCurrentVo() {
        if ( this.resourceList != null && index >= 0 && index < this.resourceList.size()) {
            return this.resourceList.get(index);
        } else {
            return null;
        }
    }
    public int getCurrentPage() {
        return currentPage - 1;
    }

    // 15 items per page, at least one page
    @Override
    public int getCount() {
        // Adding 14 before dividing rounds up: 16 resources give (16 + 14) / 15 = 2 pages. An
        // empty list still gives 1, so the pager shows a blank page.
        return this.resourceList == null ? 1 : Math.max(1, ( this.resourceList.size() + 14 ) / ConstValues.ITEM_LIST_PAGE_ITEM_COUNT );
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The detached page goes back to the idle pool for reuse.
        idleList.add((ItemListPage)object);
        showList.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemListPage view;
        // Reuses an idle page when one exists; fillData below overwrites every slot, so no stale
        // items remain.
        if(idleList.size() > 0) {
            view = idleList.remove(0);
        } else {
            view = new ItemListPage(this.context);
        }

        fillData(view, position);

        container.addView(view);
        showList.add(view);
        return view;
    }

    private void fillData(ItemListPage page, int position) {
        if(this.resourceList == null) {
            page.setData(null, type, videoType);
        } else {
            // The slice is capped at the list end, so the last page may be short; e.g. 20
            // resources at 15 per page give position 1 the range 15 to 20.
            int end = Math.min(position * ConstValues.ITEM_LIST_PAGE_ITEM_COUNT + ConstValues.ITEM_LIST_PAGE_ITEM_COUNT, resourceList.size());
            page.setData(resourceList.subList(position * ConstValues.ITEM_LIST_PAGE_ITEM_COUNT, end), type, videoType);
        }
    }
}
