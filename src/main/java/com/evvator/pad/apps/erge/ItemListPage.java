/*
 * One page of the item grid: three table rows of LIST_SIZE MediumItem views each, filled from a
 * slice of resources by setData.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableRow;

import com.evvator.pad.apps.erge.data.ResourceVo;

import java.util.ArrayList;
import java.util.List;

public class ItemListPage extends FrameLayout {
    private List<MediumItem> items;
    private static final int LIST_SIZE = 5;
    public ItemListPage(Context context) {
        super(context);

        View view = inflate(context, R.layout.medium_item_list_page, this);

        items = new ArrayList<MediumItem>();
        addItem((TableRow)view.findViewById(R.id.item_page_row1));
        addItem((TableRow)view.findViewById(R.id.item_page_row2));
        addItem((TableRow)view.findViewById(R.id.item_page_row3));
    }

    private void addItem(TableRow tr) {
        // Each call appends LIST_SIZE items, so the three rows give 15 items in row order, which
        // is the order setData fills them in.
        for(int i = 0; i < LIST_SIZE; ++ i) {
            MediumItem item = new MediumItem(this.getContext());
            items.add(item);
            tr.addView(item);
        }
    }

    public void setData(List<ResourceVo> list, int type, int videoType) {
        for( int i = 0; i < items.size(); ++ i ) {
            // Slots beyond the list, or every slot when the list is null, are set GONE; a page
            // given 7 resources shows the first 7 items and hides the other 8.
            if ( list != null && i < list.size() ) {
                items.get(i).setVisibility(VISIBLE);
                items.get(i).setData(list.get(i), type, videoType);
            } else {
                items.get(i).setVisibility(GONE);
            }
        }
    }
}
