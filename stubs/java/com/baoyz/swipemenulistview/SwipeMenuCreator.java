/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the swipe-menu list library,
 * which no registry serves. Own code, only what the app calls.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	/** Fills the menu of one row; menu.getViewType() is the row's adapter.getItemViewType(). */
	void create(SwipeMenu menu);
}
