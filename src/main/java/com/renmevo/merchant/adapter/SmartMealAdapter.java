/*
 * Binds the Items of a smart-order group to smart_item rows that show the food name and the
 * portion count. The constructor takes the list first and the context second. Each row caches its
 * views in a ListItemView tag, and setData replaces the list and refreshes.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Items;

import java.util.List;

/**
 * 智能点餐组的菜品列表: 菜名和份数
 */
public class SmartMealAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Items> listItems;

	public SmartMealAdapter(List<Items> listItems, Context context) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = listContainer.inflate(R.layout.smart_item, null);
			listItemView.food_name = (TextView) convertView.findViewById(R.id.food_name);
			listItemView.food_qty = (TextView) convertView.findViewById(R.id.food_qty);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Items items = listItems.get(position);
		listItemView.food_name.setText(items.getFood_name());
		// The quantity string gets a 份 suffix, so "2" shows as "2份".
		listItemView.food_qty.setText(items.getQty() + "份");
		return convertView;
	}

	public final class ListItemView {
		public TextView food_name;
		public TextView food_qty;
	}

	/**
	 * Keeps the given list reference and notifies the view so every row rebinds.
	 */
	public void setData(List<Items> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
