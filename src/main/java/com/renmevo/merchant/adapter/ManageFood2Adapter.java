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
 * 下架菜品列表: 菜名, 价格
 */
public class ManageFood2Adapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Foods> listItems;

	public ManageFood2Adapter(Context context, List<Foods> listItems) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.manage_food_item2, null);
			listItemView.food_name = (TextView) convertView.findViewById(R.id.food_name);
			listItemView.food_price = (TextView) convertView.findViewById(R.id.food_price);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Foods foods = listItems.get(position);
		listItemView.food_name.setText(foods.getFood_name());
		listItemView.food_price.setText(foods.getPrice());
		return convertView;
	}

	public final class ListItemView {
		public TextView food_name;
		public TextView food_price;
	}

	public void setData(List<Foods> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
