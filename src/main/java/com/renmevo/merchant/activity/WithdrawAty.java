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

/**
 * 
 *提现的界面
 *
 */
public class WithdrawAty extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_withdraw);
		getListData();
		initView();
	}

	/**
	 * Sends the withdrawal request from onCreate. The reply comes back through handleMsg under
	 * code 15001.
	 */
	private void getListData() {
		Log.d("asker","Withdraw-----");
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("amount","2000");
		params.put("style", "bank");
		params.put("card_id","1234567753");

		requestData(15001, 0, "https://api.merchant.example/shopapi/sum/withdraw", params);
	}
	
	
	
	private void initView() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleMsg(Message msg) {
		String json=msg.getData().getString("json");
		Log.d("asker","申请提现json"+json);
		switch (msg.what) {
		// Must match the code passed to requestData.
		case 15001:
			parseWithdrawInfo(json);
			break;

		default:
			break;
		}
	}
	


private void parseWithdrawInfo(String json) {//解析提现
	JsonTools.stateJson(json, this);
		
	}

}
