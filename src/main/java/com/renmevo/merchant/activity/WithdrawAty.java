/*
 * Sends a withdrawal request as soon as the screen is created, using the amount, style and card_id
 * extras from the starting intent. The reply goes through handleMsg to parseWithdrawInfo, which
 * passes it to JsonTools.stateJson together with this activity. No views or click handlers are
 * wired up.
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
		sendWithdraw();
		initView();
	}

	/**
	 * Sends, from onCreate, the withdrawal that the starting intent's extras amount, style and
	 * card_id ask for. The reply comes back through handleMsg under code 15001.
	 */
	private void sendWithdraw() {
		Log.d("asker","Withdraw-----");
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("amount",getIntent().getStringExtra("amount"));
		params.put("style", getIntent().getStringExtra("style"));
		params.put("card_id",getIntent().getStringExtra("card_id"));

		requestData(WITHDRAW_TAG, 0, "https://api.merchant.example/shopapi/sum/withdraw", params);
	}
	
	
	
	private void initView() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleMsg(Message msg) {
		// The reply is read and logged for every message code before the switch, not only for
		// WITHDRAW_TAG.
		String json=msg.getData().getString("json");
		Log.d("asker","申请提现json"+json);
		switch (msg.what) {
		case WITHDRAW_TAG:
			parseWithdrawInfo(json);
			break;

		default:
			break;
		}
	}
	


private void parseWithdrawInfo(String json) {//解析提现
	// The boolean result is not used. The only handling of the reply is what stateJson does with
	// this activity.
	JsonTools.stateJson(json, this);
		
	}

}
