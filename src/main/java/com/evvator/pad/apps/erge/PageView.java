/*
 * A page holding a fixed number of PlayItem rows, ConstValues.ITEM_LIST_COUNT of them, built once
 * when the page is created. setData maps a slice of resources onto the rows in order and hides
 * rows that have nothing to show. destroy is forwarded to every row so each can drop its broadcast
 * receiver. position records which pager page this view currently represents and is set by the
 * adapter.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvator.pad.apps.erge.data.ConstValues;
import com.evvator.pad.apps.erge.data.ResourceVo;

import java.util.ArrayList;
import java.util.List;

public class PageView extends FrameLayout {
	private List<PlayItem> itemList;
	private LinearLayout list;
	private View container;
	private int position;
	
	public PageView(Context context) {
		super(context);
		initPage();
	}
	
	private void initPage() {
		itemList = new ArrayList<PlayItem> ();
		container = LayoutInflater.from(getContext()).inflate(R.layout.play_item_list_page, this);
		list = (LinearLayout) (container.findViewById(R.id.play_item_list_page_list));
		// Rows are created once and reused for every later setData call, so the row count never
		// changes.
		for (int i = 0; i < ConstValues.ITEM_LIST_COUNT; i ++ ) {
			PlayItem item = new PlayItem(getContext());
			list.addView(item);
			itemList.add(item);
		}
	}
	
	public void destroy() {
		for (int i  = 0; i < itemList.size(); i ++ ) {
			PlayItem item = itemList.get(i);
			item.destroy();
		}
	}
	
	/**
	 * With 4 rows and a 2-element list, rows 0–1 get data and become VISIBLE. Rows 2–3 get null
	 * and become INVISIBLE, which keeps their layout space. A null list hides every row without
	 * clearing the data the rows already hold.
	 */
	public void setData(List<ResourceVo> dataList) {
		Log.v("TestTypeIcon", new StringBuilder("listSize").append(dataList != null ? dataList.size() : 0).toString());
		if (dataList == null) {
			for (int i  = 0; i < itemList.size(); i ++ ) {
				PlayItem item = itemList.get(i);
				item.setVisibility(INVISIBLE);
			}
			return;
		}
		
		for (int i  = 0; i < itemList.size(); i ++ ) {
			PlayItem item = itemList.get(i);
			if (i < dataList.size()) {
				item.setData(dataList.get(i));
				item.setVisibility(VISIBLE);
			} else {
				item.setData(null);
				item.setVisibility(INVISIBLE);
			}
		}		
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

	
}
