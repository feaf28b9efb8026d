/*
 * Binds Foods to rows showing name and price. The row layout comes from rowLayout, so a subclass
 * can swap the layout and still share this binding code. Each row caches its views in a
 * ListItemView holder in its tag, and setData replaces the list and refreshes.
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
 * 可售卖菜品列表: 菜名, 价格
 */
public class ManageFood1Adapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Foods> listItems;
	/** 行布局, 下架列表用manage_food_item2 */
	protected int rowLayout = R.layout.manage_food_item1;

	public ManageFood1Adapter(Context context, List<Foods> listItems) {
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the picker adapters, this returns the Foods at the position and uses the position
		// as the id, so click handlers can take the item from the adapter.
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
			// rowLayout is read only when a row is first inflated. Any layout a subclass sets must
			// contain food_name and food_price views.
			convertView = listContainer.inflate(rowLayout, null);
			listItemView.food_name = (TextView) convertView.findViewById(R.id.food_name);
			listItemView.food_price = (TextView) convertView.findViewById(R.id.food_price);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Foods foods = listItems.get(position);
		listItemView.food_name.setText(foods.getFood_name());
		// The price string is shown unchanged, with no currency suffix.
		listItemView.food_price.setText(foods.getPrice());
		return convertView;
	}

	public final class ListItemView {
		public TextView food_name;
		public TextView food_price;
	}

	/**
	 * Replaces the list reference and notifies the view so that every row rebinds.
	 */
	public void setData(List<Foods> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
