/*
 * Shows one order's details. The header fields come straight from the launching Intent's extras,
 * while the dish lines are fetched from the server by order id and parsed into OrderDetail beans
 * for OrderDetailsAdapter. Server replies arrive in handleMsg, which switches on the same tag
 * constant that was passed to requestData and hands each reply to its own parser. For unpaid
 * orders the screen also sends pay and delete requests; on success either one returns to
 * UserOrderAty, and on failure it shows a dialog. The Intent must carry extras with order_id and
 * order_pay_state, because both are read without a null check.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.OrderDetailsAdapter;
import com.renmevo.merchant.bean.OrderDetail;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.TimestampToString;
import com.renmevo.merchant.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsAty extends BaseAty {
	private LinearLayout bottom;
	private Button set_pay, print, change;
	private ListView dishes_list;
	private OrderDetailsAdapter orderDetailsAdapter;
	private ScrollView scrollView;
	private TextPaint tp1, tp2, tp3, tp4, tp5, tp6, tp7, tp8, tp9, tp10;
	/**
	 * Starts empty so the adapter can be built before the reply arrives. parseOrderDetailInfo
	 * replaces this field with a new list rather than filling it.
	 */
	private ArrayList<OrderDetail> listOrderDetail = new ArrayList<OrderDetail>();
	private String table_id;
	private int pay_state, pay_confirmed;
	private TextView order_detail_date,
					 order_detail_name,
	                 order_detail_phone,
	                 order_detail_amount,
	                 order_detail_payway,
	                 order_detail_remark,
           detail_date,
           detail_name,
           detail_phone,
           detail_amount,
           detail_payway,
           detail_remark,
           detail_information,
           dishes_name,
           dishes_amount,
           dishes_price,
           totalamount,
           totalprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.aty_order_detail);
		// The detail request goes out before initView binds the views. parseOrderDetailInfo uses
		// totalamount, dishes_list and orderDetailsAdapter, so the reply must be handled after
		// onCreate has assigned them.
		getListData();
		initView();
		orderDetailsAdapter = new OrderDetailsAdapter(this, listOrderDetail);
		dishes_list.setAdapter(orderDetailsAdapter);
		// This sizes the list once while it is still empty; parseOrderDetailInfo runs it again
		// after the rows arrive.
		Utility.setListViewHeightBasedOnChildren(dishes_list);
	}

	private void getListData() {
		Log.d("asker", "OrderList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter", "0");
		params.put("order_id", getIntent().getExtras().getString("order_id"));
		params.put("imageSize ", null);
		requestData(GET_ORDER_LIST_DETAIL_TAG, 0, "https://api.shopserver.example/shopapi/order/getOrderDetailByID", params);
	}

	private void initView() {
		bottom = (LinearLayout) findViewById(R.id.bottom);
		order_detail_date = (TextView) findViewById(R.id.order_detail_date);
		String date = "";
		// When order_date is missing, the date line stays empty instead of null being passed to
		// TimestampToString.
		if (getIntent().getExtras().getString("order_date") != null){
			date = TimestampToString.getStrTime(getIntent().getExtras().getString("order_date"));
		} else {
			date = "";
		}
		order_detail_date.setText(date);
		order_detail_name = (TextView) findViewById(R.id.order_detail_name);
		String name = "";
		// When order_truename is missing, the name line falls back to order_telephone, so the same
		// number can appear on both the name and phone lines.
		if (getIntent().getExtras().getString("order_truename") != null){
			name = getIntent().getExtras().getString("order_truename");
		} else {
			name = getIntent().getExtras().getString("order_telephone");
		}
		order_detail_name.setText(name);
		order_detail_phone = (TextView) findViewById(R.id.order_detail_phone);
		order_detail_phone.setText(getIntent().getExtras().getString("order_telephone"));
		order_detail_amount = (TextView) findViewById(R.id.order_detail_amount);
		order_detail_amount.setText(getIntent().getExtras().getString("order_amount"));
		order_detail_payway = (TextView) findViewById(R.id.order_detail_payway);
		order_detail_payway.setText(getIntent().getExtras().getString("order_pay_by"));
		order_detail_remark = (TextView) findViewById(R.id.order_detail_remark);
		order_detail_remark.setText(getIntent().getExtras().getString("order_remark"));
		detail_date = (TextView) findViewById(R.id.detail_date);
		detail_name = (TextView) findViewById(R.id.detail_name);
		detail_phone = (TextView) findViewById(R.id.detail_phone);
		detail_amount = (TextView) findViewById(R.id.detail_amount);
		detail_payway = (TextView) findViewById(R.id.detail_payway);
		detail_remark = (TextView) findViewById(R.id.detail_remark);
		detail_information = (TextView) findViewById(R.id.detail_information);
		dishes_name = (TextView) findViewById(R.id.dishes_name);
		dishes_amount = (TextView) findViewById(R.id.dishes_amount);
		dishes_price = (TextView) findViewById(R.id.dishes_price);
		scrollView = (ScrollView) findViewById(R.id.scrollView2);
		totalamount = (TextView) findViewById(R.id.amount);
		totalprice = (TextView) findViewById(R.id.price);
		// The total price shows the order_amount extra exactly as given. Unlike the total
		// quantity, it is not summed from the dish lines.
		totalprice.setText(getIntent().getExtras().getString("order_amount"));
		// These fields only hold the paints of the label views, which are bolded through
		// setFakeBoldText.
		tp1 = detail_date.getPaint();
		tp2 = detail_name.getPaint();
		tp3 = detail_phone.getPaint();
		tp4 = detail_amount.getPaint();
		tp5 = detail_payway.getPaint();
		tp6 = detail_remark.getPaint();
		tp7 = detail_information.getPaint();
		tp8 = dishes_name.getPaint();
		tp9 = dishes_amount.getPaint();
		tp10 = dishes_price.getPaint();
		tp1.setFakeBoldText(true);
		tp2.setFakeBoldText(true);
		tp3.setFakeBoldText(true);
		tp4.setFakeBoldText(true);
		tp5.setFakeBoldText(true);
		tp6.setFakeBoldText(true);
		tp7.setFakeBoldText(true);
		tp8.setFakeBoldText(true);
		tp9.setFakeBoldText(true);
		tp10.setFakeBoldText(true);
		dishes_list = (ListView) findViewById(R.id.dishes_list);
		// During a move gesture, this clears the no-intercept request on the scroll view so the
		// scroll view may still take over the drag. Returning false leaves the event to the list's
		// normal handling.
		dishes_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		set_pay = (Button) findViewById(R.id.set_pay);
		table_id = getIntent().getExtras().getString("order_table_id");
		// Only the exact string "0" counts as unpaid. That case shows the delete icon and the
		// bottom bar, and registers clicks for delete and pay. Any other value leaves only the
		// back action.
		if (getIntent().getExtras().getString("order_pay_state").equals("0")) {
			mIvTitleRight.setImageResource(R.drawable.white_delete);
			bottom.setVisibility(View.VISIBLE);
			setOnclick(mIvTitleLeft, mIvTitleRight, set_pay);
		} else {
			setOnclick(mIvTitleLeft);
			mIvTitleRight.setVisibility(View.GONE);
		}
		setTitleText(R.string.order_detail_title);
	}

	@Override
	public void onClick(View v) {
		// title_right and set_pay can only arrive here for unpaid orders, because initView
		// registers them only in that case.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			delete();
			break;
		case R.id.set_pay:
			setPay();
			break;
		}
	}

	/**
	 * Sends the paid flag "1" for this order id. The reply comes back under PAY_ORDER_TAG and is
	 * handled by parsePayOrder.
	 */
	private void setPay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("order_id", getIntent().getExtras().getString("order_id"));
		params.put("waiter", "0");
		params.put("pay", "1");
		requestData(PAY_ORDER_TAG, 0, "https://api.shopserver.example/shopapi/order/payOrder", params);
	}

	/**
	 * The delete reply comes back under DELETE_UNPAY_ORDER_TAG and is handled by
	 * parseDeleteUnPayOrder.
	 */
	private void delete() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("order_id", getIntent().getExtras().getString("order_id"));
		params.put("waiter", "0");
		requestData(DELETE_UNPAY_ORDER_TAG, 0, "https://api.shopserver.example/shopapi/order/delOrder", params);
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply carries its body under the "json" key of the message data. Tags not listed
		// in this switch are ignored.
		String json = msg.getData().getString("json");
		switch (msg.what) {
			// 获取订单详情
			case GET_ORDER_LIST_DETAIL_TAG:
				Log.d("asker", "订单详情json" + json);
				parseOrderDetailInfo(json);
				break;
			case DELETE_UNPAY_ORDER_TAG:
				parseDeleteUnPayOrder(json);
				break;
			case PAY_ORDER_TAG:
				parsePayOrder(json);
				break;
		}
	}

	/**
	 * JsonTools.stateJson decides success. If UserOrderAty is already in the task, CLEAR_TOP
	 * finishes every activity above it, including this one.
	 */
	private void parsePayOrder(String json) {
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, UserOrderAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showPayFailDialog();
		}
	}

	/**
	 * Builds the dialog from the pay_fail layout. Its know button only dismisses the dialog, so
	 * the order screen stays open for another try.
	 */
	private void showPayFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.pay_fail, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		Button know = (Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 解析订单详情数据
	 * @param json 数据源
	 */
	private void parseOrderDetailInfo(String json) {
		// If the state check fails, nothing is parsed and the list and totals stay as they were.
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject ob = new JSONObject(json);
				JSONArray orderdetailinfo = ob.getJSONArray("items");
				Gson gson = new Gson();
				// Gson produces an ArrayList for a List type, which is what lets the result go
				// into the ArrayList field. The adapter still holds the old list, so setData below
				// has to pass it the new one.
				listOrderDetail =
						gson.fromJson(orderdetailinfo.toString(), new TypeToken<List<OrderDetail>>() {
						}.getType());
				Log.d("asker", "listOrderDetail:" + listOrderDetail);
				// Adds up each line's qty string: lines with qty "2" and "3" give 5. A qty that is
				// not an integer throws NumberFormatException, which is outside the JSONException
				// catch.
				int n = 0;
				for (int i = 0; i < listOrderDetail.size(); i++) {
					n += Integer.parseInt(listOrderDetail.get(i).getQty());
				}
				totalamount.setText("" + n);
				orderDetailsAdapter.setData(listOrderDetail);
				Utility.setListViewHeightBasedOnChildren(dishes_list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like parsePayOrder. A successful delete returns to UserOrderAty; a failure shows the
	 * delete_fail dialog.
	 */
	private void parseDeleteUnPayOrder(String json) {
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, UserOrderAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showDeleteFailDialog();
		}
	}

	private void showDeleteFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.delete_fail, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		Button know = (Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
