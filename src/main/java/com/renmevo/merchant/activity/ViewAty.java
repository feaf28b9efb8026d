/*
 * Sum view screen: onCreate sends the saved token in a request tagged VIEW_TAG, and handleMsg
 * passes the reply to parseViewInfo, which only runs JsonTools.stateJson. initView has no body, so
 * no view in the layout is looked up.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

public class ViewAty extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_view);
		getListData();
		initView();
	}

	private void getListData() {
		Log.d("asker", "View-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(VIEW_TAG, 0, "https://api.merchant.example/shopapi/sum/view", params);
	}

	private void initView() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		// Every message is logged first; only VIEW_TAG is parsed.
		Log.d("asker", "营业额json"+json);
		switch (msg.what) {
		case VIEW_TAG:
			parseViewInfo(json);
			break;
		}
	}

	private void parseViewInfo(String json) {
		// The boolean result of stateJson is not read, and nothing else is done with the reply.
		JsonTools.stateJson(json, this);
	}
}
