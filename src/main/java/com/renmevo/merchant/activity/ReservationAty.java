/*
 * Lists reservations, newest first, in a pull-to-refresh MyListView. getListData requests the
 * list, and the reply reaches handleMsg under GET_RESERVATION_LIST_TAG. parseReservationInfo then
 * sorts the beans and passes them to ReservationAdapter. Tapping a row opens ReservationDetailsAty
 * with that reservation's fields copied into Intent extras, so the details screen needs no request
 * of its own.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.ReservationAdapter;
import com.renmevo.merchant.bean.Reservation;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationAty extends BaseAty {
	private MyListView reservation;
	private ReservationAdapter reservationAdapter;
	private List<Reservation> listReserve = new ArrayList<Reservation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.aty_reservation);
		getListData();
		initView();
		reservationAdapter = new ReservationAdapter(this, listReserve);
		reservation.setAdapter(reservationAdapter);
		reservation.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The task waits one second and then sends the request from the background thread.
				// onPostExecute only refreshes the adapter with the data it already has; new rows
				// arrive separately, through handleMsg.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getListData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						reservationAdapter.notifyDataSetChanged();
						reservation.onRefreshComplete();
					}
				}.execute();
			}
		});
		reservation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReservationAty.this, ReservationDetailsAty.class);
				// Every lookup subtracts one, so a click at position 1 maps to listReserve.get(0).
				// This relies on the list reporting exactly one leading row ahead of the data. The
				// indexes match the screen because the adapter received this same sorted list.
				Log.d("asker", "reserve_id:" + listReserve.get(position - 1).getId());
				intent.putExtra("reserve_date", listReserve.get(position - 1).getDate());
				intent.putExtra("reserve_time", listReserve.get(position - 1).getTime());
				intent.putExtra("reserve_created", listReserve.get(position - 1).getCreated());
				intent.putExtra("reserve_truename", listReserve.get(position - 1).getTruename());
				intent.putExtra("reserve_username", listReserve.get(position - 1).getUsername());
				intent.putExtra("reserve_phone", listReserve.get(position - 1).getPhone());
				startActivity(intent);
			}
		});
	}

	private void getListData() {
		Log.d("asker", "ReservationList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter", "0");
		// Both paging values are sent as "0", so one request stands for the whole list.
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(GET_RESERVATION_LIST_TAG, 0, "https://api.shopserver.example/shopapi/reserve/getReserve", params);
	}

	private void initView() {
		reservation = (MyListView) findViewById(R.id.reservation);
		setTitleText(R.string.reserve_list);
		setOnclick(mIvTitleLeft);
		mIvTitleRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "预约json" + json);
		switch (msg.what) {
		case GET_RESERVATION_LIST_TAG:
			parseReservationInfo(json);
			break;
		}
	}

	public void parseReservationInfo(String json) {
		boolean stateJson = JsonTools.stateJson(json, this);
		if (stateJson) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray reserve = obj.getJSONArray("items");
				Gson gson = new Gson();
				// The field is replaced rather than filled, so the click listener reads the new
				// list from here on.
				listReserve = gson.fromJson(reserve.toString(), new TypeToken<List<Reservation>>() {
				}.getType());
				Collections.sort(listReserve, new Comparator<Reservation>() {

					@Override
					public int compare(Reservation lhs, Reservation rhs) {
						// Joins date and time as strings, parses the result as a long, and
						// compares rhs to lhs, which gives descending order. For example, date "7"
						// with time "05" gives 705 and sorts ahead of "6" with "59", which gives
						// 659. Any non-digit text throws NumberFormatException, and this catch
						// only covers JSONException.
						return Long.valueOf(rhs.getDate()+rhs.getTime()).compareTo(Long.valueOf(lhs.getDate()+lhs.getTime()));
					}
				});
				reservationAdapter.setData(listReserve);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
