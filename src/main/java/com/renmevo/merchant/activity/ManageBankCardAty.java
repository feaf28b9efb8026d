/*
 * Lists the merchant's bank cards in a swipe-menu list whose only swipe action deletes a card. The
 * list request goes out in onCreate before initView builds the adapter. The reply arrives through
 * handleMsg tagged MANAGE_CARD_TAG and is turned from cards.bank into Bank beans for the adapter.
 * Deleting posts the row's id with style "bank", and a successful reply causes the whole list to
 * be requested again.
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
import com.renmevo.merchant.adapter.ManageBankCardAdapter;
import com.renmevo.merchant.bean.Bank;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageBankCardAty extends BaseAty {

	private SwipeMenuListView bank_card_list;
	private ImageView add_bank_card, back;
	/**
	 * Begins empty so the adapter can be built before any data arrives; each successful parse
	 * swaps in a new list, which delete then indexes by row position.
	 */
	private List<Bank> listBank = new ArrayList<Bank>();
	private ManageBankCardAdapter manageBankCardAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_manage_bank_card);
		// The request is issued before initView, so handling its reply relies on
		// manageBankCardAdapter having been set by then.
		getListData();
		initView();
	}

	/** 获取bank列表数据 */
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Shared with the Alipay screen; this screen reads only the bank array of the reply.
		requestData(MANAGE_CARD_TAG, 0, "https://api.shop-backend.example/shopapi/card", params);
	}

	private void initView() {
		setTitleVisibility(View.GONE);

		back = (ImageView) findViewById(R.id.back);
		add_bank_card = (ImageView) findViewById(R.id.add_bank_card);
		bank_card_list = (SwipeMenuListView) findViewById(R.id.bank_card_list);
		/** 设置menu Creator */
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				/** menu1 */
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		bank_card_list.setMenuCreator(creator);
		bank_card_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				/** menu1 */
				switch (index) {
				case 0:
					delete(position);
					break;
				}
				// The listener returns false on every call, whatever the index.
				return false;
			}
		});
		manageBankCardAdapter = new ManageBankCardAdapter(this, listBank);
		bank_card_list.setAdapter(manageBankCardAdapter);
		setOnclick(back, add_bank_card);
		setTitleText(R.string.my_bank_card);
	}

	/** 删除bank card */
	private void delete(int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The row position must index the same list the adapter shows; parseManageBankCardInfo
		// keeps them in step by handing its new list to setData.
		params.put("id", listBank.get(position).getId());
		// Selects the bank kind of card on the shared delete endpoint, where the Alipay screen
		// sends "alipay".
		params.put("style", "bank");
		requestData(DELETE_CARD_TAG, 0, "https://api.shop-backend.example/shopapi/card/del", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_bank_card:
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardAty.class);
			// An existing AddBankCardAty in the task is brought forward and the activities above
			// it are cleared, rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// msg.what carries the tag given to requestData, and the response body is stored under
		// "json".
		String json = msg.getData().getString("json");
		Log.d("asker", "管理银行卡json" + json);
		switch (msg.what) {
		case MANAGE_CARD_TAG:
			parseManageBankCardInfo(json);
			break;
		case DELETE_CARD_TAG:
			parseDeleteBankCard(json);
			break;
		}
	}

	/** 删除银行卡 */
	private void parseDeleteBankCard(String json) {
		if (JsonTools.stateJson(json, this)) {
			// Reloads from the server after a successful delete; on failure nothing changes
			// locally.
			getListData();
		}
	}

	/** 解析获取bank列表数据 */
	private void parseManageBankCardInfo(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				JSONObject root = new JSONObject(json);
				// If "cards" or "bank" is absent, JSONException is caught below and the previous
				// list stays on screen.
				JSONArray json_bank = root.getJSONObject("cards").getJSONArray("bank");
				Gson gson = new Gson();
				// The TypeToken preserves the generic type so the elements become Bank objects.
				listBank = gson.fromJson(json_bank.toString(), new TypeToken<List<Bank>>() {
				}.getType());
				manageBankCardAdapter.setData(listBank);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts dp to pixels for the current display density, truncating the fraction; at density
	 * 1.5, 70 dp gives 105 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
