/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu of the swipe-menu list library,
 * which no registry serves. Own code, only what the app calls:
 * the items of one row's menu and the row's view type.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private final int mViewType;

	/**
	 * The library's SwipeMenu constructor takes a Context; this one takes the row's view type
	 * instead.
	 */
	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/** The adapter's getItemViewType() of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}
}
