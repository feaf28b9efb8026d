/*
 * Lists OrderInfo records with the order_item layout, one row of table number, customer name,
 * amount and date each. Recycled rows keep a ListItemView in their tag. getView fills each field
 * from the OrderInfo at the position, uses the real name when present and the username otherwise,
 * and formats the creation time with TimestampToString.getStrTime. The name is drawn in fake bold,
 * and setData swaps the list and redraws.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.OrderInfo;
import com.renmevo.merchant.tools.TimestampToString;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<OrderInfo> listItems;

	/**
	 * Holds the name view's paint from the latest getView call and is used only within that call.
	 */
	private TextPaint tp;

	public OrderAdapter(Context context, List<OrderInfo> listItems) {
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
			convertView = listContainer.inflate(R.layout.order_item, null);
			// 获取控件对象
			listItemView.table_number = (TextView) convertView
					.findViewById(R.id.order_table_number);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.order_name);
			listItemView.money = (TextView) convertView
					.findViewById(R.id.order_money);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.order_date);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// getOrder() must not be null, since its fields fill three of the four views.
		OrderInfo orderinfo = listItems.get(position);
		if (orderinfo.getTruename() == null) {
			listItemView.name.setText(orderinfo.getUsername());
		} else {
			listItemView.name.setText(orderinfo.getTruename());
		}
		listItemView.table_number.setText(orderinfo.getOrder().getTable_no());
		// The amount string is shown as it is, without the currency sign that the new-order and
		// waiter-order lists add.
		listItemView.money.setText(orderinfo.getOrder().getAmount());
		String date;
		if (orderinfo.getOrder().getCreated() != null) {
			date = TimestampToString.getStrTime(orderinfo.getOrder()
					.getCreated());
		} else {
			// With no creation time, a long run of spaces replaces the date text, so a reused row
			// does not show the previous order's date.
			date = "                                                   ";
		}
		listItemView.date.setText(date);
		// Fake bold is set on the name view's own paint on every call, so each row's name is bold
		// whether the row was just inflated or reused.
		tp = listItemView.name.getPaint();
		tp.setFakeBoldText(true);
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView table_number;
		public TextView name;
		public TextView money;
		public TextView date;

	}

	/**
	 * Replaces the list by reference and redraws; null empties the list.
	 */
	public void setData(List<OrderInfo> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
