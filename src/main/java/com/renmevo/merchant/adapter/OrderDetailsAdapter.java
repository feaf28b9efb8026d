/*
 * Binds OrderDetail entries to order_detail_item rows with dish name, quantity and price, all
 * taken as strings from the bean. Each row caches its three views in a holder in its tag, and
 * setData swaps the list and refreshes.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.OrderDetail;

import java.util.List;

/**
 * 顾客订单的菜品: 菜名, 数量, 价格
 */
public class OrderDetailsAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<OrderDetail> listItems;

	public OrderDetailsAdapter(Context context, List<OrderDetail> listOrderDetail) {
		listContainer = LayoutInflater.from(context);
		listItems = listOrderDetail;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, for example before the order details arrive.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row gives a null item and id 0, so callers must resolve rows by position in their
		// own list.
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
			convertView = listContainer.inflate(R.layout.order_detail_item, null);
			listItemView.dish_name = (TextView) convertView.findViewById(R.id.dish_name);
			listItemView.dish_amount = (TextView) convertView.findViewById(R.id.dish_amount);
			listItemView.dish_price = (TextView) convertView.findViewById(R.id.dish_price);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		OrderDetail orderDetail = listItems.get(position);
		listItemView.dish_name.setText(orderDetail.getFood_name());
		// qty and price are Strings, so this calls setText(CharSequence). An int value here would
		// be taken as a resource id instead.
		listItemView.dish_amount.setText(orderDetail.getQty());
		listItemView.dish_price.setText(orderDetail.getPrice());
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView dish_name;
		public TextView dish_amount;
		public TextView dish_price;
	}

	/**
	 * Keeps the given list reference and notifies the view so every row rebinds.
	 */
	public void setData(List<OrderDetail> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
