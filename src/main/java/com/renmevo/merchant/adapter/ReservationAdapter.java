/*
 * Lists Reservation records with the reservation_item layout, showing table number, guest name,
 * phone, and a combined date and time. getView recycles rows through a ListItemView tag and uses
 * the real name ahead of the username. It builds the date text from the separate date and time
 * strings only when the time has four characters. The name is drawn in fake bold, and setData
 * swaps the list and redraws.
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
import com.renmevo.merchant.bean.Reservation;

import java.util.List;

public class ReservationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<Reservation> listItems;
	
	/**
	 * Paint of the name view from the latest getView call, used only within that call.
	 */
	private TextPaint tp;

	public ReservationAdapter(Context context, List<Reservation> listItems) {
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
			convertView = listContainer.inflate(R.layout.reservation_item, null);
			// 获取控件对象
			listItemView.table_number = (TextView) convertView
					.findViewById(R.id.reserve_table_number);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.reserve_name);
			listItemView.phone = (TextView) convertView
					.findViewById(R.id.reserve_phone);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.reserve_date);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// position stays below getCount(), so this index is within the current list.
		Reservation reservation = listItems.get(position);
		// Table number, phone and date are rewritten on every call, so a recycled row shows none
		// of the previous reservation's values.
		listItemView.table_number.setText(reservation.getTable_no());
		// A null real name falls back to the username; an empty one is still shown.
		if (reservation.getTruename() == null) {
			listItemView.name.setText(reservation.getUsername());
		} else {
			listItemView.name.setText(reservation.getTruename());
		}
		listItemView.phone.setText(reservation.getPhone());
		// getTime() must not be null. When the time is exactly 4 characters it is read as HHmm.
		// The date must then have at least 8 characters read as yyyyMMdd, giving "yyyy/MM/dd
		// HH:mm". Any other time length leaves the date empty, as the details screen does.
		if (reservation.getTime().length() == 4) {
			// The date's characters 0-3, 4-5 and 6-7 become year, month and day, and any
			// characters after the eighth are dropped.
			listItemView.date.setText(reservation.getDate().substring(0, 4) + "/"
					+ reservation.getDate().substring(4, 6) + "/"
					+ reservation.getDate().substring(6, 8) + " "
					+ reservation.getTime().substring(0, 2) + ":"
					+ reservation.getTime().substring(2, 4));
		} else {
			listItemView.date.setText("");
		}
		// Fake bold goes on the name view's own paint each call, so both new and reused rows show
		// a bold name.
		tp = listItemView.name.getPaint();
		tp.setFakeBoldText(true);
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView table_number;
		public TextView name;
		public TextView phone;
		public TextView date;

	}

	/**
	 * Takes the new list by reference and redraws; null empties the list.
	 */
	public void setData(List<Reservation> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}
}
