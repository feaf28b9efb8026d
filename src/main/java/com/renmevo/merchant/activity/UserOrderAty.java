/*
 * Shows the shop's customer orders in two tabs, paid and unpaid, which share one NewOrderAdapter
 * and one pull-to-refresh list. onCreate sends both list requests; each reply reaches handleMsg,
 * whose tag picks the parser that rebuilds listOrder1 (paid) or listOrder2 (unpaid), sorts it
 * newest first and points the adapter at whichever list tag_tab selects. Tab clicks switch tag_tab
 * and the adapter's data, a pull refresh re-requests only the current tab, and an item click
 * copies that order's fields into extras for OrderDetailsAty.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.NewOrderAdapter;
import com.renmevo.merchant.bean.OrderInfo;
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

public class UserOrderAty extends BaseAty {
	private MyListView order;

	private TextView payed_order;
	private TextView unpay_order;
	private NewOrderAdapter orderAdapter;
	/**
	 * Paid orders, requested with pay_state 1; each parse replaces it with a new list, so the
	 * adapter has to be given it again through setData.
	 */
	private List<OrderInfo> listOrder1 = new ArrayList<OrderInfo>();
	/**
	 * Unpaid orders, requested with pay_state 0, and replaced the same way.
	 */
	private List<OrderInfo> listOrder2 = new ArrayList<OrderInfo>();
	/**
	 * Selected tab: 0 shows listOrder1 and 1 shows listOrder2; the refresh task, item clicks and
	 * both parsers all read it.
	 */
	private int tag_tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_user_order);
		// Both tabs are requested up front, before the views exist, so switching tabs later needs
		// no new request.
		getListData1();
		getListData2();
		initView();
		// The adapter starts on the still-empty listOrder1, and tag_tab is still 0 here, so the
		// first branch below always runs.
		orderAdapter = new NewOrderAdapter(this, listOrder1);
		if (tag_tab == 0) {
			orderAdapter.setData(listOrder1);
		} else if (tag_tab == 1) {
			orderAdapter.setData(listOrder2);
		}
		order.setAdapter(orderAdapter);
		order.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The one-second pause happens on the background thread, before the
							// request is issued.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only the visible tab is re-requested; the other list keeps its last
						// contents.
						if (tag_tab == 0) {
							getListData1();
						} else
							getListData2();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// The parsers call setData themselves when a reply is handled, so this
						// only refreshes the rows for the list the adapter already holds.
						orderAdapter.notifyDataSetChanged();
						order.onRefreshComplete();
					}
				}.execute();

			}
		});

		order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// tag_tab decides which list the clicked row came from; both branches send the
				// same set of extras.
				if (tag_tab == 0) {
					Intent intent = new Intent(UserOrderAty.this,
							OrderDetailsAty.class);
					Log.d("asker",
							"order_id:"
									+ listOrder1.get(position - 1).getOrder().getId());
					// 点击的item的position-1，是由于正在刷新的Item占一行
					intent.putExtra("order_id", listOrder1
							.get(position - 1).getOrder().getId());
					intent.putExtra("order_date", listOrder1
							.get(position - 1).getOrder().getCreated());
					intent.putExtra("order_truename", listOrder1
							.get(position - 1).getTruename());
					intent.putExtra("order_telephone", listOrder1
							.get(position - 1).getUsername());
					intent.putExtra("order_amount", listOrder1
							.get(position - 1).getOrder().getAmount());
					intent.putExtra("order_pay_by", listOrder1
							.get(position - 1).getOrder().getPay_by());
					intent.putExtra("order_remark", listOrder1
							.get(position - 1).getOrder().getRemark());
					intent.putExtra("order_pay_state", listOrder1
							.get(position - 1).getOrder().getPay_state());
					intent.putExtra("order_confirmed", listOrder1
							.get(position - 1).getOrder().getConfirmed());
					intent.putExtra("order_table_id", listOrder1
							.get(position - 1).getOrder().getTable_id());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent(UserOrderAty.this,
							OrderDetailsAty.class);
					Log.d("asker",
							"order_id:"
									+ listOrder2.get(position - 1).getOrder().getId());
					// 点击的item的position-1，是由于正在刷新的Item占一行
					intent.putExtra("order_id", listOrder2
							.get(position - 1).getOrder().getId());
					intent.putExtra("order_date", listOrder2
							.get(position - 1).getOrder().getCreated());
					intent.putExtra("order_truename", listOrder2
							.get(position - 1).getTruename());
					intent.putExtra("order_telephone", listOrder2
							.get(position - 1).getUsername());
					intent.putExtra("order_amount", listOrder2
							.get(position - 1).getOrder().getAmount());
					intent.putExtra("order_pay_by", listOrder2
							.get(position - 1).getOrder().getPay_by());
					intent.putExtra("order_remark", listOrder2
							.get(position - 1).getOrder().getRemark());
					intent.putExtra("order_pay_state", listOrder2
							.get(position - 1).getOrder().getPay_state());
					intent.putExtra("order_confirmed", listOrder2
							.get(position - 1).getOrder().getConfirmed());
					intent.putExtra("order_table_id", listOrder2
							.get(position - 1).getOrder().getTable_id());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	private void getListData1() {
		Log.d("asker", "PayedOrderList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// waiter "0" with pay_state "1" is the paid request; getListData2 differs only in
		// pay_state "0" and its tag.
		params.put("waiter", "0");
		params.put("pay_state", "1");
		requestData(GET_USER_PAYED_ORDER_LIST_TAG, 0, "https://api.merchant.example/shopapi/order/getorders", params);
	}

	private void getListData2() {
		Log.d("asker", "UnpayOrderList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter", "0");
		params.put("pay_state", "0");
		requestData(GET_USER_UNPAYED_ORDER_LIST_TAG, 0, "https://api.merchant.example/shopapi/order/getorders", params);
	}

	private void initView() {
		order = (MyListView) findViewById(R.id.order);
		payed_order = (TextView) findViewById(R.id.payed_order);
		unpay_order = (TextView) findViewById(R.id.unpay_order);
		// The initial styling marks the paid tab as selected, which matches tag_tab 0.
		payed_order.setTextColor(Color.WHITE);
		unpay_order.setTextColor(Color.RED);
		payed_order.setBackgroundResource(R.drawable.tag_left);
		unpay_order.setBackgroundResource(R.drawable.tag_right_bg);
		mIvTitleRight.setVisibility(View.GONE);
		// Registers the two tab labels and the back view with this activity's onClick.
		setOnclick(payed_order, unpay_order, mIvTitleLeft);
		setTitleText(R.string.user_order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.unpay_order:
			tag_tab = 1;
			payed_order.setTextColor(Color.RED);
			unpay_order.setTextColor(Color.WHITE);
			payed_order.setBackgroundResource(R.drawable.tag_left_bg);
			unpay_order.setBackgroundResource(R.drawable.tag_right);
			// The adapter is reattached after setData so that the list view rebuilds its rows from
			// the newly selected list.
			orderAdapter.setData(listOrder2);
			order.setAdapter(orderAdapter);
			break;
		case R.id.payed_order:
			tag_tab = 0;
			payed_order.setTextColor(Color.WHITE);
			unpay_order.setTextColor(Color.RED);
			payed_order.setBackgroundResource(R.drawable.tag_left);
			unpay_order.setBackgroundResource(R.drawable.tag_right_bg);
			orderAdapter.setData(listOrder1);
			order.setAdapter(orderAdapter);
			break;
		}

	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "用户订单json" + json);
		switch (msg.what) {

		case GET_USER_PAYED_ORDER_LIST_TAG:
			Log.d("asker", "用户订单1json" + json);
			parsePayedOrderInfo(json);
			break;
		case GET_USER_UNPAYED_ORDER_LIST_TAG:
			Log.d("asker", "用户订单2json" + json);
			parseUnpayedOrderInfo(json);
			break;
		}
	}

	private void parsePayedOrderInfo(String json) {
		// listOrder1 is rebuilt only when stateJson accepts the reply; otherwise the previous list
		// stays.
		if (JsonTools.stateJson(json, this)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				JSONArray orderinfo = obj.getJSONArray("items");
				Gson gson = new Gson();
				// Gson builds a fresh List<OrderInfo> from the "items" array through the
				// TypeToken, because the generic element type is otherwise erased.
				listOrder1 = gson.fromJson(orderinfo.toString(),
						new TypeToken<List<OrderInfo>>() {
						}.getType());
				Collections.sort(listOrder1, new Comparator<OrderInfo>() {         
				  @Override
				  public int compare(OrderInfo lhs, OrderInfo rhs) {       //降序排序, 没有下单时间的排在最后
					  // Example: lhs created "1500" and rhs "1600" give 1600.compareTo(1500) = 1,
					  // so the later order sorts first. Created values must parse as int;
					  // otherwise NumberFormatException escapes, since only JSONException is
					  // caught.
					  String l = lhs.getOrder().getCreated(), r = rhs.getOrder().getCreated();
					  return Integer.valueOf(r == null ? "0" : r).compareTo(Integer.valueOf(l == null ? "0" : l));
				  }     
				});       
				// The adapter is pointed at the current tab's list, so a reply for the hidden tab
				// only updates the stored list.
				if (tag_tab == 0) {
					orderAdapter.setData(listOrder1);
				} else
					orderAdapter.setData(listOrder2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseUnpayedOrderInfo(String json) {
		// Same steps as parsePayedOrderInfo, rebuilding listOrder2 instead.
		if (JsonTools.stateJson(json, this)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				JSONArray orderinfo = obj.getJSONArray("items");
				Gson gson = new Gson();
				listOrder2 = gson.fromJson(orderinfo.toString(),
						new TypeToken<List<OrderInfo>>() {
						}.getType());
				Collections.sort(listOrder2, new Comparator<OrderInfo>() {         
					  @Override
					  public int compare(OrderInfo lhs, OrderInfo rhs) {       //降序排序, 没有下单时间的排在最后
						  String l = lhs.getOrder().getCreated(), r = rhs.getOrder().getCreated();
						  // Same newest-first order: a null created counts as 0, so null against
						  // "1600" puts the null entry after it.
						  return Integer.valueOf(r == null ? "0" : r).compareTo(Integer.valueOf(l == null ? "0" : l));
					  }     
					});   

				if (tag_tab == 0) {
					orderAdapter.setData(listOrder1);
				} else
					orderAdapter.setData(listOrder2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
