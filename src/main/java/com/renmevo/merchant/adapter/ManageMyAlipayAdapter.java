/*
 * Binds Alipay accounts to my_alipay_item rows that show the holder name and the account string
 * from getAlipay. Each row keeps a ListItemView holder in its tag. setData replaces the list and
 * refreshes. getItem and getItemId expose nothing, so a selection is resolved by position in the
 * caller's list.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Alipay;

import java.util.List;

/**
 * 我的支付宝列表: 每行显示支付宝姓名和账号
 */
public class ManageMyAlipayAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Alipay> listItems;

	public ManageMyAlipayAdapter(Context context, List<Alipay> listItems) {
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
		// The initial null is always overwritten in one of the two branches below.
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.my_alipay_item, null);
			listItemView.alipay_name = (TextView) convertView.findViewById(R.id.alipay_name);
			listItemView.alipay_number = (TextView) convertView.findViewById(R.id.alipay_number);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Alipay alipay = listItems.get(position);
		listItemView.alipay_name.setText(alipay.getAlipay_name());
		// The number view shows the alipay field, not alipay_phone.
		listItemView.alipay_number.setText(alipay.getAlipay());
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView alipay_name;
		public TextView alipay_number;
	}

	/**
	 * Keeps the given list reference and notifies the view so every row rebinds.
	 */
	public void setData(List<Alipay> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
