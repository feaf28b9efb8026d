/*
 * Form for a new withdrawal request. onCreate builds the form and asks the card endpoint for the
 * merchant's saved Alipay and bank accounts, which parseManageCardInfo stores in listAlipay and
 * listBank. Tapping the account field opens a dialog listing the ids from whichever list matches
 * the checked radio button, and the chosen id fills the field. The submit button posts token,
 * amount, style and card_id with TAG_APPLY_WITHDRAW; handleMsg only acts on MANAGE_CARD_TAG
 * replies.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Alipay;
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

/**
 * 提交提现申请界面
 */
public class ApplyWithDrawAty extends BaseAty {
	public static final int TAG_APPLY_WITHDRAW = 4361;

	private EditText mEtWithdrawAmount; // 要提现的金额
	private EditText mEtWithdrawCardID; // 提现账户ID（银行ID或者支付宝ID等）
	private RadioGroup mWithdrawStyleRg;
	private RadioButton mWithdrawStyleRbAlipay;
	private RadioButton mWithdrawStyleRbBank;

	private Button mBtnWithdrawSubmit;

	private List<Alipay> listAlipay = new ArrayList<Alipay>();
	private List<Bank> listBank = new ArrayList<Bank>();
	
	/**
	 * Built fresh by each dialog and kept as a field so the item listener can read the entry at
	 * the tapped index.
	 */
	String[] items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_apply_withdraw);
		initView();
		// The account lists stay empty until the card reply is parsed, so an early tap on the
		// account field shows an empty dialog.
		getListData();
	}

	private void submitData() {
		Log.d("merchant","CheckWithdraw-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("amount", mEtWithdrawAmount.getText().toString());
		// Any checked id other than the Alipay button, including none, sends "bank".
		params.put("style", mWithdrawStyleRg.getCheckedRadioButtonId() == R.id.withdraw_style_alipay ? "alipay" : "bank");
		params.put("card_id", mEtWithdrawCardID.getText().toString());
		requestData(TAG_APPLY_WITHDRAW, 0,
				"https://api.shopservice.example/shopapi/sum/checkwithdraw", params);
	}

	private void initView() {
		mEtWithdrawAmount = (EditText) findViewById(R.id.withdraw_amount);
		mEtWithdrawCardID = (EditText) findViewById(R.id.withdraw_card_id);

		mWithdrawStyleRg = (RadioGroup) findViewById(R.id.withdraw_style_rg);
		mWithdrawStyleRbAlipay = (RadioButton) findViewById(R.id.withdraw_style_alipay);
		mWithdrawStyleRbBank = (RadioButton) findViewById(R.id.withdraw_style_bank);
		
		mBtnWithdrawSubmit = (Button) findViewById(R.id.withdraw_btn_submit);

		// TYPE_NULL keeps the keyboard away, so the field is filled only through the selection
		// dialog.
		mEtWithdrawCardID.setInputType(InputType.TYPE_NULL);
		
		setOnclick(mBtnWithdrawSubmit,mEtWithdrawCardID);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.withdraw_card_id:
			showCardIdSelectDialog();
			break;
		case R.id.withdraw_btn_submit:
			submitData();
			break;
		default:
			break;
		}
	}
	
	
	private void showCardIdSelectDialog(){
		
		Log.d("json", "@@@@@@---------@@@@@@"+listAlipay.size());
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		
		// If neither button is checked, items keeps whatever the previous call built.
		switch (mWithdrawStyleRg.getCheckedRadioButtonId()) {
		
		case R.id.withdraw_style_bank:
			items = new String[listBank.size()];
			for (int i = 0; i < listBank.size(); i++) {
				items[i] = listBank.get(i).getId();
			}
			break;
			
		case R.id.withdraw_style_alipay:
			items = new String[listAlipay.size()];
			for (int i = 0; i < listAlipay.size(); i++) {
				items[i] = listAlipay.get(i).getId();
			}
			break;

		default:
			break;
		}
		
		adb.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEtWithdrawCardID.setText(items[which]);
			}
		});
		
		adb.show();
		
	}

	@Override
	public void handleMsg(Message msg) {
		// Replies carry their body under "json"; only MANAGE_CARD_TAG is handled, so other tags
		// are ignored here.
		String json=msg.getData().getString("json");
		Log.d("merchant", "查看提现json"+json);
		
		switch (msg.what) {
		case MANAGE_CARD_TAG:
			parseManageCardInfo(json);
			break;
		default:
			break;
		}
	}

	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));

		requestData(MANAGE_CARD_TAG, 0,
				"https://api.shopservice.example/shopapi/card", params);
	}

	/*
	 * 解析账户信息：cards 下的支付宝数组和银行卡数组
	 */
	private void parseManageCardInfo(String json){
		
		
		if (JsonTools.stateJson(json,ApplyWithDrawAty.this)) {
			try {
				JSONObject obj=new JSONObject(json);
				// Both arrays are read before either list is assigned, so a missing "alipay" or
				// "bank" key throws and leaves both lists as they were.
				JSONArray alipay=obj.getJSONObject("cards").getJSONArray("alipay");
				JSONArray bank=obj.getJSONObject("cards").getJSONArray("bank");
				Gson gson=new Gson();
				// Gson fills the lists with Alipay and Bank objects whose ids feed the selection
				// dialog.
				listAlipay=gson.fromJson(alipay.toString(), new TypeToken<List<Alipay>>(){}.getType());
				listBank=gson.fromJson(bank.toString(), new TypeToken<List<Bank>>(){}.getType());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
