/*
 * Shows one waiter order: the date, amount and remark come from the starting intent's extras,
 * while the dish lines come from a server request. getListData sends the request before initView
 * looks up the views. The reply reaches handleMsg, which passes it to parseWaiterOrderDetailInfo.
 * That method replaces the adapter's data and fills in the total quantity. The list sits inside a
 * ScrollView, so its height is recomputed by Utility after each data change, not left to the list
 * itself.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.WaiterOrderDetailsAdapter;
import com.renmevo.merchant.bean.Detail;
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

public class WaiterOrderDetailAty extends BaseAty {

	private TextView waiter_order_detail_date;
	private TextView waiter_order_detail_amount;
	private TextView waiter_order_detail_remark;
	private TextView totalamount;
	private TextView totalprice;
	private ListView waiter_dishes_list;
	private ScrollView scrollView;
	/**
	 * Starts empty so the adapter built in onCreate has a list to show. It is replaced, not
	 * filled, when the reply is parsed.
	 */
	private List<Detail> listWaiterOrderDetail = new ArrayList<Detail>();
	private WaiterOrderDetailsAdapter waiterOrderDetailsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_waiter_order_detail);
		getListData();
		initView();
		waiterOrderDetailsAdapter=new WaiterOrderDetailsAdapter(this,listWaiterOrderDetail);
		waiter_dishes_list.setAdapter(waiterOrderDetailsAdapter);
		// At this point the list is still empty. The height is set again at the end of parsing,
		// once rows exist.
		Utility.setListViewHeightBasedOnChildren(waiter_dishes_list);
	}
	
	private void getListData(){
		Log.d("asker","WaiterOrderList-----");
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// waiter is sent as the fixed string "0". The order id must be present in the extras,
		// since getExtras() is dereferenced directly.
		params.put("id",getIntent().getExtras().getString("waiter_order_id"));
		params.put("waiter", "0");
		requestData(GET_WAITER_ORDER_LIST_DETAIL_TAG, 0, "https://api.merchant.example/shopapi/waiterorder/getWaiterOrderDetails", params);
	}

	private void initView() {
		waiter_order_detail_date = (TextView)findViewById(R.id.waiter_order_detail_date);
		String date ="";
		// The date is converted only when the extra exists; otherwise the view shows an empty
		// string.
		if(getIntent().getExtras().getString("waiter_order_date")!=null){
			date= TimestampToString.getStrTime(getIntent().getExtras().getString("waiter_order_date")); 
		}
		waiter_order_detail_date.setText(date);
		
		waiter_order_detail_amount = (TextView)findViewById(R.id.waiter_order_detail_amount);
		waiter_order_detail_amount.setText(getIntent().getExtras().getString("waiter_order_amount"));
		
		waiter_order_detail_remark = (TextView)findViewById(R.id.waiter_order_detail_remark);
		waiter_order_detail_remark.setText(getIntent().getExtras().getString("waiter_order_remark"));
		
		totalamount=(TextView)findViewById(R.id.waiter_amount);
		totalprice=(TextView)findViewById(R.id.waiter_price);
		// The total price view shows the same waiter_order_amount extra as the amount view.
		totalprice.setText(getIntent().getExtras().getString("waiter_order_amount"));
		waiter_dishes_list=(ListView)findViewById(R.id.waiter_dishes_list);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		waiter_dishes_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On a move, the parent ScrollView is allowed to intercept touches again.
				// Returning false leaves the list's own touch handling running.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
				scrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		setTitleText(R.string.order_detail_title);
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(mIvTitleLeft);
		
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
		String json=msg.getData().getString("json");
		switch (msg.what) {
		case GET_WAITER_ORDER_LIST_DETAIL_TAG:
			Log.d("asker","服务员订单详情json"+json);
			parseWaiterOrderDetailInfo(json);
			break;

		default:
			break;
		}
	}



	/**
	 * Only acts when JsonTools.stateJson accepts the reply. Rows are read from item.detail, and
	 * quantities are summed with Integer.parseInt. For example, qty "2" and "3" give 5. A qty that
	 * is not an integer string throws NumberFormatException, which the JSONException catch does
	 * not cover.
	 */
	private void parseWaiterOrderDetailInfo(String json) {//解析服务员订单详情
		boolean stateJson = JsonTools.stateJson(json, this);
		if (stateJson) {
			try {
				JSONObject jsonObject=new JSONObject(json);
				JSONObject item=jsonObject.getJSONObject("item");
				JSONArray waiterorderdetailinfo = item.getJSONArray("detail");
				Gson gson=new Gson();
				// Replaces the list reference held by this activity. The adapter is given the new
				// list explicitly through setData below.
				listWaiterOrderDetail=gson.fromJson(waiterorderdetailinfo.toString(), new TypeToken<List<Detail>>(){}.getType());
				Log.d("asker","listWaiterOrderDetail:"+listWaiterOrderDetail);
				int n=0;
				for(int i=0;i<listWaiterOrderDetail.size();i++){
					n=n+Integer.parseInt(listWaiterOrderDetail.get(i).getQty());
				}
				totalamount.setText(n+"");
				 //数据更新到adapter中
				waiterOrderDetailsAdapter.setData(listWaiterOrderDetail);
				Utility.setListViewHeightBasedOnChildren(waiter_dishes_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

}
