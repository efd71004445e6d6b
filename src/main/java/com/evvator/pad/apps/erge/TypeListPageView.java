/*
 * One page of the type grid. It inflates type_list into itself and fills its two table rows with
 * three TypeButtons each, kept in itemsList in row order. setData binds the first buttons to the
 * given items and unbinds and hides the rest. The page index set by setPosition is held for the
 * adapter.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.evvator.pad.apps.erge.data.ResourceTypeVo;

import java.util.ArrayList;
import java.util.List;

public class TypeListPageView extends RelativeLayout {
	private List<TypeButton> itemsList;
	private List<TableRow> rows;
	private int position;

	public TypeListPageView(Context context) {
		super(context);
		innerInit();
	}

	private void innerInit() {
		View view = inflate(getContext(), R.layout.type_list, this);
		
		itemsList = new ArrayList<TypeButton>();
		rows = new ArrayList<TableRow>();
		// Both row ids must exist in type_list, or the addView calls below fail on a null row.
		rows.add((TableRow) view.findViewById(R.id.type_row1));
		rows.add((TableRow) view.findViewById(R.id.type_row2));
		
		for (int i = 0; i < rows.size(); i++) {
			// Two rows of three make six buttons, so items after the sixth in a list given to
			// setData are not shown.
			for (int j = 0; j < 3; j++) {
				TypeButton item = new TypeButton(getContext());
				rows.get(i).addView(item);
				itemsList.add(item);
			}
		}
	}

	public void setData(List<ResourceTypeVo> dataList) {
		// Null only hides the buttons; each keeps the data it had, unlike the unbinding in the
		// loop below.
		if(dataList == null) {
			for (int i = 0; i < itemsList.size(); i++) {
				TypeButton item = itemsList.get(i);
				item.setVisibility(View.INVISIBLE);
			}
			return;
		}		
		
		for (int i = 0; i < itemsList.size(); i++) {
			TypeButton item = itemsList.get(i);
			if(i < dataList.size()) {
				item.setVisibility(View.VISIBLE);
				item.setData(dataList.get(i));
			} else {
				// Unbinding clears the background, so a reused page doesn't keep an old icon or
				// open an old type.
				item.setData(null);
				item.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The page index within the adapter, used by setList to refill this page.
	 */
	public void setPosition(int value) {
		position = value;
	}

	public int getPosition() {
		return position;
	}

}
