/*
 * Feeds a list of Bank entries into a list view, one row per entry showing a bank logo, the bank's
 * name and its ID. getCount sizes the list from the Bank list currently held. getView inflates
 * bank_card_item only when no recycled row is offered, and caches that row's three child views in
 * a ListItemView stored as the row's tag so later calls skip the lookups. setData swaps the list
 * reference and asks the view to redraw, so the adapter reads the very list it was given.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Bank;

import java.util.List;

public class ManageBankCardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Built once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater listContainer;
	/**
	 * Held by reference and may be null, which getCount treats as an empty list; it is replaced
	 * only through the constructor or setData.
	 */
	private List<Bank> listItems;

	public ManageBankCardAdapter(Context context, List<Bank> listItems) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for any position while the list is
		// null.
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
		// A new row is inflated only when the list view has no old row to hand back; otherwise the
		// cached child views are taken from its tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.bank_card_item, null);
			// 获取控件对象
			listItemView.bank_icon = (ImageView) convertView
					.findViewById(R.id.bank_icon);
			listItemView.bank_name = (TextView) convertView
					.findViewById(R.id.bank_name);
			listItemView.bank_id = (TextView) convertView
					.findViewById(R.id.bank_id);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// Rows made by this adapter always carry the ListItemView set below on first
			// inflation, so this cast holds for them.
			listItemView = (ListItemView) convertView.getTag();
		}
		// position stays below getCount(), so it indexes into the list that getCount measured.
		Bank bank = listItems.get(position);
		// The icon is picked by an exact match on the full string from getBank(), which must not
		// be null. A name that matches none of these clears bank_icon, so a recycled row does not
		// keep the icon it showed before.
		if (bank.getBank().equals("工商银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.gonghang);
		} else if (bank.getBank().equals("交通银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.jiaohang);
		} else if (bank.getBank().equals("建设银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.jianhang);
		} else if (bank.getBank().equals("农业银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.nonghang);
		} else if (bank.getBank().equals("邮政储蓄银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.youzheng);
		} else if (bank.getBank().equals("招商银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.zhaohang);
		} else if (bank.getBank().equals("中国银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.zhonghang);
		} else if (bank.getBank().equals("中信银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.zhongxin);
		} else if (bank.getBank().equals("兴业银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.xingye);
		} else if (bank.getBank().equals("华夏银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.huahang);
		}else if (bank.getBank().equals("广发银行股份有限公司")) {
			listItemView.bank_icon.setImageResource(R.drawable.cgb);
		}else if (bank.getBank().equals("光大银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.cebb);
		}else if (bank.getBank().equals("浦东发展银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.pufa);
		}else if (bank.getBank().equals("深圳发展银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.sdb);
		}else if (bank.getBank().equals("民生银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.cmbc);
		}else if (bank.getBank().equals("北京银行")) {
			listItemView.bank_icon.setImageResource(R.drawable.beihang);
		}else {
			listItemView.bank_icon.setImageDrawable(null);
		}
		// Name and ID are written on every call, replacing whatever text a recycled row still
		// held.
		listItemView.bank_name.setText(bank.getBank());
		listItemView.bank_id.setText(bank.getBankID());
		return convertView;
	}

	/**
	 * Holds one row's child views so getView can refill them without searching the layout again.
	 */
	public final class ListItemView { // 自定义控件集合
		public ImageView bank_icon;
		public TextView bank_name;
		public TextView bank_id;

	}

	/**
	 * Keeps the new list by reference and notifies observers; passing null empties the list view.
	 */
	public void setData(List<Bank> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
