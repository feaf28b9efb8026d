/*
 * Lists WaiterOrderInfo records with the new_order_item layout, one row per entry with table
 * number, waiter name, amount and creation time. getView reuses recycled rows through a
 * ListItemView tag and fills every field on each call. It reads the waiter name from getWaiter()
 * and the amount and time from getOrder(). setData swaps the list and redraws.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.WaiterOrderInfo;
import com.renmevo.merchant.tools.TimestampToString;

import java.util.List;

public class WaiterOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<WaiterOrderInfo> listItems;

	public WaiterOrderAdapter(Context context, List<WaiterOrderInfo> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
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
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.new_order_item, null);
			// 获取控件对象
			listItemView.table_number = (TextView) convertView
					.findViewById(R.id.table_no);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.money = (TextView) convertView
					.findViewById(R.id.amount);
			listItemView.date = (TextView) convertView.findViewById(R.id.date);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Both getWaiter() and getOrder() must be non-null for this entry, since each is
		// dereferenced below.
		WaiterOrderInfo waiterorderinfo = listItems.get(position);
		listItemView.name.setText(waiterorderinfo.getWaiter().getName());
		// The table number comes from the entry itself, not from its order.
		listItemView.table_number.setText(waiterorderinfo.getTable_no());
		// The yuan sign is put in front of the amount string with no number formatting.
		listItemView.money.setText("¥" + waiterorderinfo.getOrder().getAmount());
		String date;
		if (waiterorderinfo.getOrder().getCreated() != null) {
			// Uses getStrTime2, the same formatter NewOrderAdapter uses for this layout.
			date = TimestampToString.getStrTime2(waiterorderinfo.getOrder()
					.getCreated());
		} else {
			// Two spaces stand in for a missing time, so a recycled row's old date is replaced.
			date = "  ";
		}
		listItemView.date.setText(date);
		return convertView;
	}

	/**
	 * Cached child views of one row, kept in its tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView table_number;
		public TextView name;
		public TextView money;
		public TextView date;

	}

	/**
	 * Takes the list by reference and redraws; null shows no rows.
	 */
	public void setData(List<WaiterOrderInfo> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
