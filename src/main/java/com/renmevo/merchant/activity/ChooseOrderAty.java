/*
 * Shows order counts and totals for user app orders and waiter app orders, and opens the detail
 * list for either one. onCreate binds the four summary TextViews, wires the clicks in initView,
 * then getData sends the shop token under the ORDER_VIEW tag. handleMsg routes that reply to
 * parseOrderView, which formats the counts with addComma1 and the sums with addComma2. The views
 * are bound before the request is sent.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择订单界面，用户app订单和服务员app订单选择界面
 * 
 */
public class ChooseOrderAty extends BaseAty {
	private TextView user_order_total_number;// 用户app订单总数
	private TextView user_order_amount;// 用户app订单总金额
	private TextView waiter_order_total_number;// 服务员app订单总数
	private TextView waiter_order_amount;// 服务员app订单总金额
	private LinearLayout all_order;
	private LinearLayout waiter_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_choose_order);

		user_order_total_number = (TextView) findViewById(R.id.user_order_total_number);
		user_order_amount = (TextView) findViewById(R.id.user_order_amount);
		waiter_order_total_number = (TextView) findViewById(R.id.waiter_order_total_number);
		waiter_order_amount = (TextView) findViewById(R.id.waiter_order_amount);

		initView();
		getData();
	}

	private void initView() {
		all_order = (LinearLayout) findViewById(R.id.all_order);
		waiter_order = (LinearLayout) findViewById(R.id.waiter_order);

		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.all_order);
		setOnclick(mIvTitleLeft, all_order, waiter_order);
	}

	/**
	 * 获取订单数据
	 */
	private void getData() {
		Log.d("asker", "OrderData-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));// 商店的token，辨识用户
		requestData(ORDER_VIEW, 0,
				"https://api.shop-backend.example/shopapi/order/overview", params);
	}

	/**
	 * 点击触发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.all_order:
			Intent intent = new Intent(this, UserOrderAty.class);
			startActivity(intent);
			break;
		case R.id.waiter_order: // 服务员app订单
			Intent intent2 = new Intent(this, WaiterOrderAty.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * HandlerMessage
	 */
	@Override
	public void handleMsg(Message msg) {
		Bundle bundle = msg.getData();
		// Bundle.getString returns null when the message carries no "json" entry; the value is
		// passed on unchanged.
		String json = bundle.getString("json");
		Log.d("asker", "订单总览json" + json + "");
		switch (msg.what) {
		case ORDER_VIEW:
			parseOrderView(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 订单总览解析json
	 * 
	 * @param json
	 */
	private void parseOrderView(String json) {
		// Fields are read only when stateJson reports success. A missing "customers" or "shop"
		// object, or a missing count or sum, throws JSONException, which is printed and leaves the
		// TextViews unchanged.
		boolean isSuccess = JsonTools.stateJson(json, this);
		if (isSuccess) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONObject customer = obj.getJSONObject("customers"); // 用户订单
				JSONObject shop = obj.getJSONObject("shop"); // 服务员订单

				// Counts are read as ints and then turned into strings for digit grouping. Sums
				// stay as the server sent them, so their decimal part is kept.
				String user_count = customer.getInt("count") + ""; // 用户订单总数
				String user_sum = customer.getString("sum"); // 用户订单总金额
				String waiter_count = shop.getInt("count") + ""; // 服务员订单总数
				String waiter_sum = shop.getString("sum"); // 服务员订单总金额

				// 给TextView赋值
				user_order_total_number.setText(addComma1(user_count));
				user_order_amount.setText(addComma2(user_sum));
				waiter_order_total_number.setText(addComma1(waiter_count));
				waiter_order_amount.setText(addComma2(waiter_sum));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 每三位加逗号 如1000变1,000
	 * 
	 * @param number
	 * @return
	 */
	private String addComma1(String number) {
		String result = "";
		// Reversing lets groups of three be cut from the left, which is the units end of the
		// number.
		number = new StringBuilder(number).reverse().toString();
		for (int i = 0; i < number.length(); i++) {
			// When fewer than three digits remain, the rest is added without a comma and the loop
			// stops. For example, "1234567" reversed is "7654321", which gives "765,432,1" and
			// then "1,234,567".
			if (i * 3 + 3 > number.length()) {
				result += number.substring(i * 3, number.length());
				break;
			}
			result += number.substring(i * 3, i * 3 + 3) + ",";
		}
		// An exact multiple of three digits leaves a trailing comma: "123456" gives "654,321,"
		// because the last chunk is empty, so it is trimmed before reversing back to "123,456".
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		result = new StringBuilder(result).reverse().toString();
		return result;
	}

	/**
	 * 保留小数部分，前面的数字每三位加逗号 例如 1234.56变1,234.56
	 * 
	 * @param money
	 * @return
	 */
	private String addComma2(String money) {
		// The split point is the first '.', or the length when there is none: "1234.56" gives
		// "1234" and ".56", while "500" gives "500" and "".
		int point = money.indexOf('.') < 0 ? money.length() : money.indexOf('.');
		String number = money.substring(0, point);// 小数点前的数字
		String decimal = money.substring(point, money.length());// 小数点及小数部分
		number = new StringBuilder(number).reverse().toString();
		// 三位一组加逗号
		String result = "";
		for (int i = 0; i < number.length(); i++) {
			if (i * 3 + 3 > number.length()) {
				result += number.substring(i * 3, number.length());
				break;
			}
			result += number.substring(i * 3, i * 3 + 3) + ",";
		}
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		// "4321" is grouped into "432,1", reversed to "1,234", and then the untouched ".56" is
		// appended.
		result = new StringBuilder(result).reverse().toString() + decimal;
		return result;
	}
}
