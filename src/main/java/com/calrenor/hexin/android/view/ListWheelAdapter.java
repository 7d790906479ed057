package com.calrenor.hexin.android.view;

import java.util.List;

/**
 * The items of a WheelView: a list of texts, shown in list order.
 */
public class ListWheelAdapter {

	private final List<String> items;

	public ListWheelAdapter(List<String> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		return items.get(index);
	}
}
