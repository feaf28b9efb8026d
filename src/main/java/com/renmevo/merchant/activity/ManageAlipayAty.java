/*
 * Lists the merchant's Alipay accounts in a swipe-menu list where swiping a row reveals a single
 * delete action. onCreate sends the list request and initView then creates the adapter. The reply
 * reaches handleMsg under MANAGE_CARD_TAG and is parsed from cards.alipay into Alipay beans that
 * replace the adapter's data. A delete request sends the row's id with style "alipay", and on
 * success the whole list is fetched again instead of the row being removed locally.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.ManageMyAlipayAdapter;
import com.renmevo.merchant.bean.Alipay;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAlipayAty extends BaseAty {

	private SwipeMenuListView alipay_list;
	private ImageView add_alipay, back;
	/**
	 * Starts empty so the adapter has a list to show at once; it is replaced whole on each parse,
	 * and delete uses row positions as indexes into it.
	 */
	private List<Alipay> listAlipay = new ArrayList<Alipay>();
	private ManageMyAlipayAdapter manageMyAlipayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_manage_alipay);
		// Sent before initView, so parseManageAlipayInfo depends on the reply being handled only
		// after initView has set manageMyAlipayAdapter.
		getListData();
		initView();
	}

	/** 获取支付宝列表数据 */
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The same endpoint serves the bank card screen, which reads cards.bank from the reply
		// instead of cards.alipay.
		requestData(MANAGE_CARD_TAG, 0, "https://api.shop-backend.example/shopapi/card", params);
	}

	private void initView() {
		setTitleVisibility(View.GONE);

		back = (ImageView) findViewById(R.id.back);
		add_alipay = (ImageView) findViewById(R.id.add_alipay);
		alipay_list = (SwipeMenuListView) findViewById(R.id.alipay_list);
		/** 设置menu Creator */
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				/** menu1 */
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// dp2px keeps the width the same physical size on every screen; at density 2.0, 70
				// dp becomes 140 px.
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		alipay_list.setMenuCreator(creator);
		alipay_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				/** menu1 */
				switch (index) {
				case 0:
					delete(position);
					break;
				}
				return false;
			}
		});
		manageMyAlipayAdapter = new ManageMyAlipayAdapter(this, listAlipay);
		alipay_list.setAdapter(manageMyAlipayAdapter);
		setOnclick(back, add_alipay);
		setTitleText(R.string.my_alipay);
	}

	/** 删除支付宝 */
	private void delete(int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The position is valid only while listAlipay is the same list the adapter shows, which
		// parseManageAlipayInfo keeps true by passing its new list to setData.
		params.put("id", listAlipay.get(position).getId());
		// Tells the shared delete endpoint which kind of card the id refers to; the bank screen
		// sends "bank" here.
		params.put("style", "alipay");//alipay
		requestData(DELETE_CARD_TAG, 0, "https://api.shop-backend.example/shopapi/card/del", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_alipay:
			Intent intent = new Intent();
			intent.setClass(this, AddAlipayAty.class);
			// If AddAlipayAty is already in the task, the activities above it are cleared and that
			// instance is brought to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// The tag that requestData was given comes back as msg.what, and the response body comes
		// back under the "json" key.
		String json = msg.getData().getString("json");
		Log.d("asker", "管理支付宝json" + json);
		switch (msg.what) {
		case MANAGE_CARD_TAG:
			parseManageAlipayInfo(json);
			break;
		case DELETE_CARD_TAG:
			parseDeleteAlipay(json);
			break;
		}
	}

	/** 删除支付宝 */
	private void parseDeleteAlipay(String json) {
		// A failed delete leaves the list as it was; only a successful one triggers a fresh
		// request for the list.
		if (JsonTools.stateJson(json, this)) {
			getListData();
		}
	}

	/** 解析获取支付宝列表数据 */
	private void parseManageAlipayInfo(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				JSONObject root = new JSONObject(json);
				// A missing "cards" object or "alipay" array throws JSONException, which is caught
				// below, so the list and adapter keep their previous content.
				JSONArray json_alipay = root.getJSONObject("cards").getJSONArray("alipay");
				Gson gson = new Gson();
				// The TypeToken keeps the element type, so Gson builds Alipay objects and not
				// untyped maps.
				listAlipay = gson.fromJson(json_alipay.toString(), new TypeToken<List<Alipay>>() {
				}.getType());
				manageMyAlipayAdapter.setData(listAlipay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the pixel count for a dp value on this display, with any fraction dropped by the int
	 * cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
