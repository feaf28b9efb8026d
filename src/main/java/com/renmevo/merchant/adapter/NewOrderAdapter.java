/*
 * Shows OrderInfo records as rows of table number, customer name, amount and creation time, using
 * the new_order_item layout. getView reuses recycled rows through a ListItemView tag. It then
 * fills every field from the OrderInfo at that position, using the customer's real name and
 * falling back to the username. Dates are formatted by TimestampToString.getStrTime2, and setData
 * swaps the list and redraws.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.OrderInfo;
import com.renmevo.merchant.tools.TimestampToString;

import java.util.List;

public class NewOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<OrderInfo> listItems;

	public NewOrderAdapter(Context context, List<OrderInfo> listItems) {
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
		// getOrder() must not be null here, since its table number, amount and creation time are
		// all read below.
		OrderInfo orderinfo = listItems.get(position);
		// The username is used only when the real name is null; an empty real name is still shown
		// as it is.
		if (orderinfo.getTruename() == null) {
			listItemView.name.setText(orderinfo.getUsername());
		} else {
			listItemView.name.setText(orderinfo.getTruename());
		}
		listItemView.table_number.setText(orderinfo.getOrder().getTable_no());
		// The yuan sign is put in front of the amount string with no number formatting.
		listItemView.money.setText("¥" + orderinfo.getOrder().getAmount());
		String date;
		if (orderinfo.getOrder().getCreated() != null) {
			date = TimestampToString.getStrTime2(orderinfo.getOrder()
					.getCreated());
		} else {
			// A missing creation time writes two spaces, so a recycled row does not keep the
			// previous order's date.
			date = "  ";
		}
		listItemView.date.setText(date);
		return convertView;
	}

	/**
	 * Cached child views for one row, stored in the row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView table_number;
		public TextView name;
		public TextView money;
		public TextView date;

	}

	/**
	 * Takes the new list by reference and redraws; null shows no rows.
	 */
	public void setData(List<OrderInfo> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
