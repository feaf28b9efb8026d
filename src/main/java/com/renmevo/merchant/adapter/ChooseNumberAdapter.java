/*
 * Shows each string of a list in its own row, using the platform simple_list_item_1 layout.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 选择菜品数量对话框的列表: "1份".."10份"
 */
public class ChooseNumberAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<String> listItems;

	public ChooseNumberAdapter(Context context, List<String> listItems) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed, so callers read the choice from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(listItems.get(position));
		return convertView;
	}
}
