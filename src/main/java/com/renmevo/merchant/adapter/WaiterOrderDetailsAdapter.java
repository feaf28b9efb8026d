/*
 * Shows the line items of an order, one row per Detail with dish name, quantity and subtotal,
 * using the order_detail_item layout. getView reuses recycled rows through a ListItemView tag and
 * writes all three texts on every call, so reused rows keep none of their old values. setData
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
import com.renmevo.merchant.bean.Detail;

import java.util.List;

public class WaiterOrderDetailsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * May be null, which getCount reports as zero rows.
	 */
	private List<Detail> listItems;
	
	public WaiterOrderDetailsAdapter(Context context,List<Detail> listWaiterOrderDetail){
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = listWaiterOrderDetail;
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
		// A row is inflated and its three views looked up only when no recycled row is given;
		// otherwise the cached views come from the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.order_detail_item, null);
			// 获取控件对象
			listItemView.dish_name = (TextView) convertView
					.findViewById(R.id.dish_name);
			listItemView.dish_amount = (TextView) convertView.findViewById(R.id.dish_amount);
			listItemView.dish_price = (TextView) convertView
					.findViewById(R.id.dish_price);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// position stays below getCount(), so it indexes into the current list.
		Detail waiterorderdetail = listItems.get(position);
		listItemView.dish_name.setText(waiterorderdetail.getFood_name());
		listItemView.dish_amount.setText(waiterorderdetail.getQty());
		listItemView.dish_price.setText(waiterorderdetail.getSubtotal());

		return convertView;
	}

	/**
	 * Caches the three child views for a row so they are found only once.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView dish_name;
		public TextView dish_amount;
		public TextView dish_price;

	}
	/**
	 * Replaces the list by reference and redraws; null shows an empty list.
	 */
	public void setData(List<Detail> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

}
