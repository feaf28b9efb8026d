/*
 * Shop statistics screen: onCreate requests statistics with the saved token under STATISTICS_TAG,
 * and handleMsg routes the reply to parseStatisticsInfo, which only runs JsonTools.stateJson on
 * it.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

public class StatisticsAty extends BaseAty {
	private TextView statistics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_statistics);
		// The request is sent before initView looks up the statistics view.
		getData();
		initView();
	}
	
	private void getData() {
		Log.d("asker", "ManageFoodCateList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(STATISTICS_TAG, 0, "https://api.merchant.example/shopapi/shop/statistics", params);
	}

	private void initView() {
		statistics = (TextView) findViewById(R.id.statistics);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void handleMsg(Message msg) {
		// Every message is logged before the tag check, even one that no case handles.
		String json = msg.getData().getString("json");
		Log.d("asker", "统计信息json"+json);
		switch (msg.what) {
		case STATISTICS_TAG:
			parseStatisticsInfo(json);
			break;
		}
	}

	private void parseStatisticsInfo(String json) {
		// The boolean from stateJson is not read, and the statistics view is never written.
		JsonTools.stateJson(json, this);
	}
}
