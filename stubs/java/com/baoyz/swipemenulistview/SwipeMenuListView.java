/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the swipe-menu list library,
 * which no registry serves. Own code, only what the app calls.
 * A ListView whose adapter rows are each wrapped in a container holding the row and, to its right, the
 * buttons of the menu that the SwipeMenuCreator builds for the row's view type (adapter.getItemViewType).
 * A swipe to the left slides the row and reveals the buttons; a tap on a button calls the
 * OnMenuItemClickListener with the row's position and the item's index (the menu closes unless it
 * returns true).
 * In tests: a row from getAdapter().getView(i, null, list) holds the buttons as TextViews titled as
 * the items (View.findViewsWithText); performClick() on one is the tap.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;
	private Row mTouchRow;
	private Row mOpenRow;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping;
	private final int mSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = child instanceof Row ? (Row) child : null;
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.slide(0);
				mOpenRow = null;
			}
			mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = mDownX - ev.getX();
			if (!mSwiping && mTouchRow != null && Math.abs(dx) > mSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// 横向滑动: 取消列表自身的点击/滚动, 之后由本类移动该行
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mTouchRow.slide(mStartScroll + (int) dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the distance decides here, with the row opening once it is scrolled past half
			// the menu width; the library's SwipeMenuLayout also opens or closes a row on a fast
			// fling.
			if (mSwiping) {
				mSwiping = false;
				boolean open = mTouchRow.getScrollX() * 2 > mTouchRow.menuView.getMeasuredWidth();
				mTouchRow.slide(open ? Integer.MAX_VALUE : 0);
				mOpenRow = open ? mTouchRow : null;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** One list row: the adapter's view filling the width, the menu buttons laid out to its right. */
	class Row extends ViewGroup {
		View content;
		final LinearLayout menuView;
		SwipeMenu menu;
		int position;

		Row(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			addView(menuView);
		}

		void bind(View view, int pos, int viewType) {
			position = pos;
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				content = view;
				addView(view, 0);
			}
			if (menu == null || menu.getViewType() != viewType) {
				menu = new SwipeMenu(viewType);
				if (mCreator != null) {
					mCreator.create(menu);
				}
				menuView.removeAllViews();
				List<SwipeMenuItem> items = menu.getMenuItems();
				for (int i = 0; i < items.size(); i++) {
					menuView.addView(button(items.get(i), i),
							new LinearLayout.LayoutParams(items.get(i).width, LayoutParams.MATCH_PARENT));
				}
			}
			slide(0);
		}

		private TextView button(SwipeMenuItem item, final int index) {
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackground(item.background);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) {
						slide(0);
					}
				}
			});
			return button;
		}

		/**
		 * The row jumps straight to x, clamped between 0 and the menu width, unlike the library's
		 * SwipeMenuLayout, which animates opening and closing with scrollers.
		 */
		void slide(int x) {
			scrollTo(Math.max(0, Math.min(x, menuView.getMeasuredWidth())), 0);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? widthSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY),
					lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}
	}

	/** Hands out the app adapter's rows wrapped in Rows; everything else is the app adapter's. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.bind(mAdapter.getView(position, row.content, parent), position, mAdapter.getItemViewType(position));
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
