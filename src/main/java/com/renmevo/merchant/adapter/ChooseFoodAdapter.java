/*
 * Binds Foods to choose_food_item rows that show the name and the price with a 元 suffix. Each new
 * row keeps a ListItemView holder in its tag, which is reused when the row is recycled. setData
 * swaps the whole list and refreshes.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Foods;

import java.util.List;

/**
 * 选择菜品对话框的列表: 菜名和价格
 */
public class ChooseFoodAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Foods> listItems;

	public ChooseFoodAdapter(Context context, List<Foods> listItems) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, for example before setData delivers the first data.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row gives a null item and id 0, so callers must take the chosen Foods from their
		// own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.choose_food_item, null);
			listItemView.food_name = (TextView) convertView.findViewById(R.id.food_name);
			listItemView.price_yuan = (TextView) convertView.findViewById(R.id.price_yuan);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Foods food = listItems.get(position);
		listItemView.food_name.setText(food.getFood_name());
		// The price string is shown with "元" appended, so "12.5" becomes "12.5元".
		listItemView.price_yuan.setText(food.getPrice() + "元");
		return convertView;
	}

	/**
	 * Holds one row's views and lives in the row's tag, so findViewById runs only when the row is
	 * first inflated.
	 */
	public final class ListItemView {
		public TextView food_name;
		public TextView price_yuan;
	}

	/**
	 * Keeps the given list reference without copying it, then notifies the view so every row
	 * rebinds.
	 */
	public void setData(List<Foods> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
