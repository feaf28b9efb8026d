/*
 * Lists orders placed through waiters in a pull-to-refresh list. getListData sends the token under
 * GET_WAITER_ORDER_LIST_TAG, and handleMsg passes the reply to parseWaiterOrder, which patches
 * empty arrays in the JSON, deserializes it with Gson, sorts it newest first and installs a new
 * WaiterOrderAdapter. The refresh task re-requests after a one-second pause, and an item click
 * sends the chosen order's id, date, amount and remark to WaiterOrderDetailAty.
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
import com.renmevo.merchant.adapter.WaiterOrderAdapter;
import com.renmevo.merchant.bean.WaiterOrderInfo;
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

public class WaiterOrderAty extends BaseAty {
	private MyListView waiter_order;

	private WaiterOrderAdapter waiterOrderAdapter;
	/**
	 * Replaced as a whole by each successful parse; item clicks read whichever list was installed
	 * last.
	 */
	private List<WaiterOrderInfo> listWaiterOrder = new ArrayList<WaiterOrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_waiter_order);
		// The first request is sent before initViews looks up waiter_order.
		getListData();
		initViews();
		waiter_order.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The request is issued on the background thread after the pause.
						getListData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// the adapter only exists after a successful load
						if (waiterOrderAdapter != null) {
							waiterOrderAdapter.notifyDataSetChanged();
						}
						waiter_order.onRefreshComplete();
					}
				}.execute();

			}
		});

		waiter_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The extras are read from listWaiterOrder, the same list the current adapter was
				// built on.
				Intent intent = new Intent(WaiterOrderAty.this,
						WaiterOrderDetailAty.class);
				// 点击的item的position-1，是由于正在刷新的Item占一行
				intent.putExtra("waiter_order_id", listWaiterOrder.get(position - 1).getOrder().getId());
				intent.putExtra("waiter_order_date", listWaiterOrder.get(position - 1).getOrder().getCreated());
				intent.putExtra("waiter_order_amount", listWaiterOrder.get(position - 1).getOrder().getAmount());
				intent.putExtra("waiter_order_remark", listWaiterOrder.get(position - 1).getOrder().getRemark());
				startActivity(intent);
			}
		});
	}

	private void getListData() {
		Log.d("asker", "WaiterOrderList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter", "0");
		requestData(GET_WAITER_ORDER_LIST_TAG, 0, "https://api.merchant.example/shopapi/waiterorder/getWaiterOrders", params);
	}

	private void initViews() {
		waiter_order = (MyListView) findViewById(R.id.waiter_order);
		setOnclick(mIvTitleLeft);
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.waiter_order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "服务员订单json" + json);
		switch (msg.what) {
		case GET_WAITER_ORDER_LIST_TAG:
			parseWaiterOrder(json);
			break;
		}
	}

	private void parseWaiterOrder(String json) {
		if (JsonTools.stateJson(json, this)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				JSONArray orderinfo = obj.getJSONArray("items");
				String orderJson = orderinfo.toString();
				orderJson.replace('[', '{');
				orderJson.replace(']', '}');
				String emptyWaiter = "{\"name\":\"\",\"username\":\"\"}";
				// Every ":[]" in the text becomes an object: "waiter":[] turns into
				// "waiter":{"name":"","username":""}, so Gson receives an object with empty name
				// and username. The replacement is textual and applies to every empty array in the
				// reply, whatever its key.
				orderJson = orderJson.replace(":[]", ":" + emptyWaiter);
				
				Gson gson = new Gson();
				// Gson builds the list through a TypeToken because the element type of
				// List<WaiterOrderInfo> is erased at runtime.
				listWaiterOrder = gson.fromJson(orderJson,
						new TypeToken<List<WaiterOrderInfo>>() {
						}.getType());
				
				Collections.sort(listWaiterOrder, new Comparator<WaiterOrderInfo>() {         
					  @Override
					  public int compare(WaiterOrderInfo lhs, WaiterOrderInfo rhs) {       //降序排序, 没有下单时间的排在最后
						  String l = lhs.getOrder().getCreated(), r = rhs.getOrder().getCreated();
						  // Newest first by created: "1600" sorts before "1500", and a null
						  // created counts as 0 and goes to the end. A non-integer value throws
						  // NumberFormatException, which the JSONException handler does not catch.
						  return Integer.valueOf(r == null ? "0" : r).compareTo(Integer.valueOf(l == null ? "0" : l));
					  }     
					});   
				
				// A new adapter is built on each successful parse, so a refresh notifies whichever
				// adapter the latest reply installed.
				waiterOrderAdapter = new WaiterOrderAdapter(this, listWaiterOrder);
				waiter_order.setAdapter(waiterOrderAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
