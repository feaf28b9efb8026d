/*
 * Collects an Alipay account name, account number and reminder phone, checks them when confirm is
 * tapped, and posts them with the stored token and shop id. The confirm path runs isFilled, then
 * isMobileNum on the account number and then on the phone, and calls addAlipay only when all of
 * them pass. The reply comes back through handleMsg under ADD_ALIPAY_TAG. If stateJson accepts it,
 * the user is sent to ManageAlipayAty.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 添加支付宝
 */
public class AddAlipayAty extends BaseAty {

	private EditText alipay_name, alipay_number, alipay_phone;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_add_alipay);
		initView();
	}

	private void initView() {
		alipay_name = (EditText) findViewById(R.id.alipay_name);
		alipay_number = (EditText) findViewById(R.id.alipay_number);
		alipay_phone = (EditText) findViewById(R.id.alipay_phone);
		sure = (Button) findViewById(R.id.sure);
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.add_alipay);

		setOnclick(sure, mIvTitleLeft);
	}
	
	/** 判断EditText是否为空*/
	public boolean isFilled(EditText... editTexts){
		// Counts every field whose trimmed text is empty, so whitespace-only input counts as blank
		// and any count above zero gives false; e.g. fields "a", " " and "" give flag 2 and so
		// false.
		int flag = 0;
		for (int i = 0; i < editTexts.length; i ++) 
		{
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) 
			{
				flag ++;
			}
		}
		if (flag == 0) 
		{
			return true;
		}
		return false;
	}
	
	/** 判断输入的手机号是否合法 */
	public static boolean isMobileNum(String num) {
		// Requires exactly 11 digits: a 1, one of the listed digits, then nine more; e.g.
		// "13812345678" matches, while "12812345678" or a 10-digit number fails.
		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();//调用这个函数来确定是否有输入的电话与正则表达的式匹配。
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			boolean filled = isFilled(alipay_name, alipay_number, alipay_phone);
			if (filled) 
			{
				// The account number itself must pass the mobile-number check, so an account that
				// is not an 11-digit mobile number is rejected with the account toast.
				if (isMobileNum(alipay_number.getText().toString())) 
				{
					if (isMobileNum(alipay_phone.getText().toString())) 
					{
						addAlipay();
					}else {
						Toast toast = Toast.makeText(getApplicationContext(), "提醒电话不正确!", Toast.LENGTH_SHORT);
						toast.show();
					}
				}else {
					Toast toast = Toast.makeText(getApplicationContext(), "账号不正确!", Toast.LENGTH_SHORT);
					toast.show();
				}
			}else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	/** 添加支付宝 */
	private void addAlipay()
	{
		Map<String, String> params = new HashMap<String, String>();
		// The token and shop id come from SharedTools, and the form fields use the cardmodel[...]
		// bracket names.
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("cardmodel[shop_id]", SharedTools.getShop_id(getApplicationContext()));
		params.put("cardmodel[alipay]", alipay_number.getText().toString());
		params.put("cardmodel[alipay_name]", alipay_name.getText().toString());
		params.put("cardmodel[alipay_phone]", alipay_phone.getText().toString());
		requestData(ADD_ALIPAY_TAG, 1, "https://api.merchant-platform.example/shopapi/card/add/style/alipay", params);
	}
	
	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker","添加支付宝json"+ json);
		switch (msg.what) {
		case ADD_ALIPAY_TAG:
			parseAddAlipay(json);
			break;
		}
	}

	private void parseAddAlipay(String json) 
	{
		if (JsonTools.stateJson(json, this)) 
		{
			Intent intent = new Intent(this, ManageAlipayAty.class);
			// With CLEAR_TOP, an existing ManageAlipayAty in the back stack is brought forward and
			// the activities above it, including this form, are removed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
