/*
 * Shows a list of bank-name strings, one bank_item row per name. Recycled rows are reused and only
 * their text is reset.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.renmevo.merchant.R;

/**
 * 选择开户银行的列表: 每行一个银行名称
 */
public class ChooseBankAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<String> listItems;

	public ChooseBankAdapter(Context context, List<String> listItems) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bank name string itself, so a click handler can read the chosen bank
		// straight from the adapter.
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.bank_item, null);
		}
		((TextView) convertView.findViewById(R.id.bank_name)).setText(listItems.get(position));
		return convertView;
	}
}
