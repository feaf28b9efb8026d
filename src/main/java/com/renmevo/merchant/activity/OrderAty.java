/*
 * Shows a merchant's orders in a pull-to-refresh list with two tabs: every order, and orders
 * fetched with pay_state 0. Each tab has its own list and adapter, and tag_tab says which one is
 * on screen. Tab clicks and refreshes send a request through requestData; handleMsg later routes
 * the JSON reply by its tag to a parser that replaces the list, sorts it newest first and hands it
 * to the adapter. Tapping a row opens OrderDetailsAty with the order's fields as extras. In the
 * second tab a row can be swiped sideways to show pay and delete buttons, and a successful reply
 * removes the row recorded in pos.
 */
package com.renmevo.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.OrderAdapter;
import com.renmevo.merchant.bean.OrderInfo;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.TimestampToString;
import com.renmevo.merchant.view.MyListView;
import com.renmevo.merchant.view.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAty extends BaseAty {

	private MyListView order;
	private List<OrderInfo> listOrder = new ArrayList<OrderInfo>();
	/**
	 * Rows for the pay_state 0 tab; parseUnPayOrderInfo replaces the whole list, and each
	 * successful pay or delete reply removes one entry.
	 */
	private List<OrderInfo> listOrder2 = new ArrayList<OrderInfo>();
	private OrderAdapter orderAdapter;
	private OrderAdapter2 orderAdapter2;
	private TextView all_order, unpay_order;
	/**
	 * Selected tab: 0 shows listOrder through orderAdapter, 1 shows listOrder2 through
	 * orderAdapter2. The refresh and item click handlers branch on it.
	 */
	private int tag_tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_order_list);
		getListData();
		getListData2();
		initView();
		orderAdapter = new OrderAdapter(this, listOrder);
		// The screen width in pixels goes to the second adapter, which sets each row's content
		// view to that width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		orderAdapter2 = new OrderAdapter2(this, listOrder2, dm.widthPixels);
		if (tag_tab == 0) {
			order.setAdapter(orderAdapter);
		} else if (tag_tab == 1) {
			order.setAdapter(orderAdapter2);
		}
		
		order.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The request is built on a background thread and onPostExecute runs back on the
				// UI thread.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Waits one second before the request is sent, so the refresh
							// indicator stays visible at least that long.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(tag_tab==0){
							getListData();
						}else{
							getListData2();
						}
						
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Ends the pull-to-refresh state once the request has been sent; the rows
						// themselves change later, when handleMsg parses the reply.
						orderAdapter.notifyDataSetChanged();
						order.onRefreshComplete();
					}

				}.execute();
			}
		});
		
		order.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index is position - 1, so position 1 reads index 0 of the active tab's
				// list.
				if(tag_tab==0){
					Intent intent = new Intent(OrderAty.this,
							OrderDetailsAty.class);
					Log.d("asker", "order_id:"
							+ listOrder.get(position - 1).getOrder().getId());
					// Each field goes out as its own extra under an order_ key, and both branches
					// use the same keys, so the details screen gets the same shape from either
					// tab.
					intent.putExtra("order_id", listOrder.get(position - 1)
							.getOrder().getId());
					intent.putExtra("order_date", listOrder.get(position - 1)
							.getOrder().getCreated());
					intent.putExtra("order_truename",
							listOrder.get(position - 1).getTruename());
					intent.putExtra("order_telephone",
							listOrder.get(position - 1).getUsername());
					intent.putExtra("order_amount", listOrder.get(position - 1)
							.getOrder().getAmount());
					intent.putExtra("order_pay_by", listOrder.get(position - 1)
							.getOrder().getPay_by());
					intent.putExtra("order_remark", listOrder.get(position - 1)
							.getOrder().getRemark());
					intent.putExtra("order_pay_state",
							listOrder.get(position - 1).getOrder().getPay_state());
					intent.putExtra("order_confirmed",
							listOrder.get(position - 1).getOrder().getConfirmed());
					intent.putExtra("order_table_id",
							listOrder.get(position - 1).getOrder().getTable_id());
					startActivity(intent);
				}else{
					Intent intent = new Intent(OrderAty.this,
							OrderDetailsAty.class);
					Log.d("asker", "order_id:"
							+ listOrder2.get(position - 1).getOrder().getId());
					intent.putExtra("order_id", listOrder2.get(position - 1)
							.getOrder().getId());
					intent.putExtra("order_date", listOrder2.get(position - 1)
							.getOrder().getCreated());
					intent.putExtra("order_truename", listOrder2.get(position - 1)
							.getTruename());
					intent.putExtra("order_telephone", listOrder2.get(position - 1)
							.getUsername());
					intent.putExtra("order_amount", listOrder2.get(position - 1)
							.getOrder().getAmount());
					intent.putExtra("order_pay_by", listOrder2.get(position - 1)
							.getOrder().getPay_by());
					intent.putExtra("order_remark", listOrder2.get(position - 1)
							.getOrder().getRemark());
					intent.putExtra("order_pay_state",listOrder2.get(position - 1).getOrder().getPay_state());
					intent.putExtra("order_confirmed",listOrder2.get(position - 1).getOrder().getConfirmed());
					intent.putExtra("order_table_id",listOrder2.get(position - 1).getOrder().getTable_id());
					startActivity(intent);
				}

			}
		});
		
	}

	

	private void initView() {
		order = (MyListView) findViewById(R.id.order);
		all_order = (TextView) findViewById(R.id.all_order);
		unpay_order = (TextView) findViewById(R.id.unpay_order);

		// This starting style matches the all_order case in onClick, because tag_tab starts at 0.
		all_order.setTextColor(Color.WHITE);
		unpay_order.setTextColor(Color.RED);
		all_order.setBackgroundResource(R.drawable.tag_left);
		unpay_order.setBackgroundResource(R.drawable.tag_right_bg);

		this.setTitleText(R.string.order_list);
		// Clicks on the title's left view and on both tabs go to onClick below.
		setOnclick(mIvTitleLeft, all_order, unpay_order);
		mIvTitleRight.setVisibility(View.GONE);
	}

	private void getListData() {
		Log.d("asker", "OrderList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// waiter, pagesize and currentpage are all sent as "0", both here and in getListData2.
		params.put("waiter", "0");
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		// The reply returns through handleMsg under GET_ORDER_LIST_TAG and is parsed by
		// parseOrderInfo.
		requestData(GET_ORDER_LIST_TAG, 0,
				"https://api.shop-backend.example/shopapi/order/getorders", params);
	}

	private void getListData2() {
		Log.d("asker", "OrderList2-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter", "0");
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		// This is the only added parameter compared with getListData; the reply tag is also
		// different, so parseUnPayOrderInfo handles it.
		params.put("pay_state", "0");
		requestData(GET_UNPAY_ORDER_LIST_TAG, 0,
				"https://api.shop-backend.example/shopapi/order/getorders", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.all_order:
			tag_tab = 0;
			all_order.setTextColor(Color.WHITE);
			all_order.setBackgroundResource(R.drawable.tag_left);
			unpay_order.setTextColor(Color.RED);
			unpay_order.setBackgroundResource(R.drawable.tag_right_bg);
			// setData here shows whatever listOrder already holds. The fresh list comes later from
			// parseOrderInfo, which calls setData again.
			getListData();
			orderAdapter.setData(listOrder);
			order.setAdapter(orderAdapter);
			break;
		case R.id.unpay_order:
			tag_tab = 1;
			all_order.setTextColor(Color.RED);
			all_order.setBackgroundResource(R.drawable.tag_left_bg);
			unpay_order.setTextColor(Color.WHITE);
			unpay_order.setBackgroundResource(R.drawable.tag_right);
			getListData2();
			orderAdapter2.setData(listOrder2);
			order.setAdapter(orderAdapter2);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply carries its body as a string under the "json" key, and msg.what is the tag
		// that was passed to requestData.
		String json = msg.getData().getString("json");
		Log.d("asker", "订单json" + json);
		switch (msg.what) {
		case GET_ORDER_LIST_TAG:
			parseOrderInfo(json);
			break;
		case GET_UNPAY_ORDER_LIST_TAG:
			Log.d("asker", "订单2json" + json);
			parseUnPayOrderInfo(json);
			break;
		case DELETE_UNPAY_ORDER_TAG:
			parseDeleteUnPayOrder(json);
			break;
		case PAY_ORDER_TAG:
			parsePayOrder(json);
			break;
		}

	}

	private void parsePayOrder(String json) {
		if (JsonTools.stateJson(json, OrderAty.this)) {
			// pos is the row index read from the pay button's tag at click time; for example, pos
			// 2 removes the third unpaid order on success.
			listOrder2.remove(pos);
			orderAdapter2.setData(listOrder2);
		}

	}

	private void parseDeleteUnPayOrder(String json) {
		if (JsonTools.stateJson(json, OrderAty.this)) {
			// Same removal as for payment, using the index the delete button stored in pos.
			listOrder2.remove(pos);
			orderAdapter2.setData(listOrder2);
		}

	}

	private void parseOrderInfo(String json) {
		if (JsonTools.stateJson(json, OrderAty.this)) {
			try {
				JSONObject object = new JSONObject(json);
				// Only the "items" array is read, and Gson maps each element to an OrderInfo.
				JSONArray orderinfo = object.getJSONArray("items");
				Gson gson = new Gson();
				listOrder = gson.fromJson(orderinfo.toString(),
						new TypeToken<List<OrderInfo>>() {
						}.getType());
				// 排序
				Collections.sort(listOrder, new Comparator<OrderInfo>() {

					@Override
					public int compare(OrderInfo lhs, OrderInfo rhs) {
						// 没有下单时间的订单排在最后
						String l = lhs.getOrder().getCreated(), r = rhs.getOrder().getCreated();
						// Sorts by created time, newest first, read as an integer with null
						// treated as "0". For example, l = "1500" and r = "1400" gives
						// 1400.compareTo(1500) = -1, so the 1500 order comes first.
						return Integer.valueOf(r == null ? "0" : r)
								.compareTo(Integer.valueOf(l == null ? "0" : l));
					}

				});
				// setData swaps the adapter's list reference for the new listOrder and redraws.
				orderAdapter.setData(listOrder);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void parseUnPayOrderInfo(String json) {
		if (JsonTools.stateJson(json, OrderAty.this)) {
			try {
				JSONObject object = new JSONObject(json);
				JSONArray orderinfo = object.getJSONArray("items");
				Gson gson = new Gson();
				// Same parsing and newest-first ordering as parseOrderInfo, applied to the second
				// tab's list.
				listOrder2 = gson.fromJson(orderinfo.toString(),
						new TypeToken<List<OrderInfo>>() {
						}.getType());
				// 排序
				Collections.sort(listOrder2, new Comparator<OrderInfo>() {

					@Override
					public int compare(OrderInfo lhs, OrderInfo rhs) {
						// 没有下单时间的订单排在最后
						String l = lhs.getOrder().getCreated(), r = rhs.getOrder().getCreated();
						return Integer.valueOf(r == null ? "0" : r)
								.compareTo(Integer.valueOf(l == null ? "0" : l));
					}

				});
				orderAdapter2.setData(listOrder2);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 1 while a row in the second tab is swiped open, 0 otherwise. It is shared by all rows, so
	 * the next tap or touch closes the open row first.
	 */
	public int actionShown = 0;
	/**
	 * Index of the row whose pay or delete button was clicked last; -1 until a click.
	 */
	public int pos = -1;

	/**
	 * Adapter for the second tab's swipeable rows. It reads and writes the activity's actionShown
	 * and pos, and uses its requestData and startActivity.
	 */
	class OrderAdapter2 extends BaseAdapter {
		private TextPaint tp;
		/**
		 * The row view the up handling last recorded; later touches scroll this row back closed.
		 */
		private View touchedRow;
		private Context context;
		private LayoutInflater listContainer;
		private List<OrderInfo> listItems;
		private int mScreenWidth;

		public OrderAdapter2(Context context, List<OrderInfo> listItems,
				int screenWidth) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			mScreenWidth = screenWidth;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// ----------------优化ListView代码--------------
			ListItemView listItemView = null;
			// New rows look up their child views once and keep them in a ListItemView tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.order_item2, null);
				listItemView.table_number = ((TextView) convertView
						.findViewById(R.id.order_table_number));
				listItemView.name = ((TextView) convertView
						.findViewById(R.id.order_name));
				listItemView.money = ((TextView) convertView
						.findViewById(R.id.order_money));
				listItemView.date = ((TextView) convertView
						.findViewById(R.id.order_date));
				listItemView.action = convertView.findViewById(R.id.action);
				listItemView.pay = ((Button) convertView.findViewById(R.id.pay));
				listItemView.delete = (Button) convertView
						.findViewById(R.id.delete);
				listItemView.hsvView = ((HorizontalScrollView) convertView
						.findViewById(R.id.hsv));
				listItemView.content = convertView.findViewById(R.id.content);
				ViewGroup.LayoutParams lp = listItemView.content
						.getLayoutParams();
				// The content view takes the full screen width inside the horizontal scroll view,
				// and swiping scrolls the view sideways by up to the action view's width.
				lp.width = mScreenWidth;
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Rows are recycled, so the buttons get the current position on every bind; their
			// click handlers later read it back into pos.
			listItemView.pay.setTag(position);
			listItemView.delete.setTag(position);
			// 设置文字
			final OrderInfo orderinfo = listItems.get(position);

			listItemView.content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// While a row is open, a tap on any content only scrolls that row closed. It
					// opens the details screen only when no row is open.
					if (actionShown == 1) {
						if (touchedRow != null) {
							ListItemView viewHolder = (ListItemView) touchedRow
									.getTag();
							viewHolder.hsvView.smoothScrollTo(0, 0);
							actionShown = 0;
						}
					} else {
						Intent intent = new Intent(OrderAty.this,
								OrderDetailsAty.class);
						Log.d("asker", "order_id:" + orderinfo.getOrder().getId());
						intent.putExtra("order_id", orderinfo.getOrder().getId());
						intent.putExtra("order_date", orderinfo.getOrder().getCreated());
						intent.putExtra("order_truename",
								orderinfo.getTruename());
						intent.putExtra("order_telephone",
								orderinfo.getUsername());
						intent.putExtra("order_amount", orderinfo.getOrder()
								.getAmount());
						intent.putExtra("order_pay_by", orderinfo.getOrder()
								.getPay_by());
						intent.putExtra("order_remark", orderinfo.getOrder()
								.getRemark());
						intent.putExtra("order_pay_state", orderinfo.getOrder()
								.getPay_state());
						intent.putExtra("order_confirmed", orderinfo.getOrder()
								.getConfirmed());
						intent.putExtra("order_table_id", orderinfo.getOrder()
								.getTable_id());
						startActivity(intent);
					}
				}
			});

			listItemView.pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("token",
							SharedTools.getToken(getApplicationContext()));
					params.put("order_id", orderinfo.getOrder().getId());
					params.put("waiter", "0");
					params.put("pay", "1");
					requestData(PAY_ORDER_TAG, 0,
							"https://api.shop-backend.example/shopapi/order/payOrder", params);
					// pos is set from the button's tag right after the request is sent, and
					// parsePayOrder uses it to remove that row.
					pos = (Integer) v.getTag();
				}
			});

			listItemView.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token",
							SharedTools.getToken(getApplicationContext()));
					params.put("order_id", orderinfo.getOrder().getId());
					params.put("waiter", "0");
					requestData(DELETE_UNPAY_ORDER_TAG, 0,
							"https://api.shop-backend.example/shopapi/order/delOrder", params);
					// The delete button uses the same tag, so parseDeleteUnPayOrder removes the
					// matching row.
					pos = (Integer) v.getTag();

				}
			});

			// Handles only down and up events; other actions return false and leave the horizontal
			// scroll view free to follow the finger.
			convertView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						if (touchedRow != null) {
							ListItemView viewHolder = (ListItemView) touchedRow
									.getTag();
							viewHolder.hsvView.smoothScrollTo(0, 0);
							actionShown = 0;
						}
					// There is no break after the down case, so a down event first closes the
					// previous row, resets actionShown to 0, then runs the up logic below.
					case MotionEvent.ACTION_UP:

						if (actionShown == 1) {
							if (touchedRow != null) {
								ListItemView viewHolder = (ListItemView) touchedRow
										.getTag();
								viewHolder.hsvView.smoothScrollTo(0, 0);
								actionShown = 0;
							}
						} else {
							ListItemView viewHolder = (ListItemView) v.getTag();
							touchedRow = v;
							int scrollX = viewHolder.hsvView.getScrollX();
							int actionW = viewHolder.action.getWidth();
							// Snaps to whichever end is nearer. For example, with actionW 200,
							// scrollX 80 is under 100 and closes the row, while scrollX 120
							// scrolls it fully open to 200.
							if (scrollX < (actionW / 2)) {
								viewHolder.hsvView.smoothScrollTo(0, 0);
								actionShown = 0;
							} else {
								viewHolder.hsvView.smoothScrollTo(actionW, 0);
								actionShown = 1;
							}
						}
						// Returns true for both down and up, so these events are consumed here.
						ret = true;
						break;
					}

					return ret;
				}
			});

			// Falls back to the username when no true name is set.
			if (orderinfo.getTruename() == null) {
				listItemView.name.setText(orderinfo.getUsername());
			} else {
				listItemView.name.setText(orderinfo.getTruename());
			}
			listItemView.table_number.setText(orderinfo.getOrder().getTable_no());
			listItemView.money.setText(orderinfo.getOrder().getAmount());
			String date;
			if (orderinfo.getOrder().getCreated() != null) {
				date = TimestampToString.getStrTime(orderinfo.getOrder()
						.getCreated());
			} else {
				// With no created time, a run of spaces is shown in place of a formatted date.
				date = "                                                   ";
			}
			
			listItemView.date.setText(date);
			// The name's paint is set to fake bold on every bind, because the paint belongs to the
			// recycled TextView.
			tp = listItemView.name.getPaint();
			tp.setFakeBoldText(true);
			return convertView;
		}

		/**
		 * Replaces the list reference rather than copying it, so later changes to the caller's
		 * list show up at the next redraw.
		 */
		public void setData(List<OrderInfo> listItems) {
			this.listItems = listItems;
			this.notifyDataSetChanged();
		}

		/**
		 * Holder for one row's views, stored as the row's tag. The touch and click handlers read
		 * it back to scroll hsvView.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView table_number;
			public TextView name;
			public TextView money;
			public TextView date;
			public Button pay;
			public Button delete;
			public View action;
			public View content;
			public HorizontalScrollView hsvView;

		}
	}

}
