/*
 * Shows the merchant's withdrawable and already withdrawn amounts and links to the bank card,
 * Alipay, income, withdrawal application and withdrawal query screens. onCreate first binds the
 * two amount views and requests the sum summary, then wires the navigation rows. The reply reaches
 * handleMsg and parseViewInfo, which derive the withdrawable figure from three returned values and
 * write both amounts with comma grouping. The back key and the title back button both return to
 * MyAccountAty with CLEAR_TOP.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class AddWithdrawAty extends BaseAty {
	private TextView enable_amount;// 查看可提现金额
	private TextView already_amount;// 已提现金额
	private LinearLayout manage_bank_card;// 管理银行卡
	private LinearLayout manage_alipay;// 管理支付宝
	private LinearLayout income;// 入账记录
	private LinearLayout application;// 申请提现
	private LinearLayout check_withdraw;// 提现查询
	// 金额格式化
	private DecimalFormat df = new DecimalFormat("#.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_add_withdraw);
		// getData binds the two amount views before sending the request, so they are set before
		// any reply is parsed.
		getData();
		initView();
	}

	private void getData() {
		enable_amount = (TextView) findViewById(R.id.enable_amount);
		already_amount = (TextView) findViewById(R.id.already_amount);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(VIEW_TAG, 0, "https://api.merchant.example/shopapi/sum/view", params);
	}

	private void initView() {
		application = (LinearLayout) findViewById(R.id.application);
		check_withdraw = (LinearLayout) findViewById(R.id.check_withdraw);
		manage_bank_card = (LinearLayout) findViewById(R.id.manage_bank_card);
		manage_alipay = (LinearLayout) findViewById(R.id.manage_alipay);
		income = (LinearLayout) findViewById(R.id.income);
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.withdraw);
		setOnclick(mIvTitleLeft, mIvTitleRight, manage_bank_card, manage_alipay, income, application, check_withdraw);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back key press opens MyAccountAty; returning false reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyAccountAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_bank_card:
			Intent bankIntent = new Intent(this, ManageBankCardAty.class);
			bankIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(bankIntent);
			break;
		case R.id.manage_alipay:
			Intent alipayIntent = new Intent(this, ManageAlipayAty.class);
			alipayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alipayIntent);
			break;
		case R.id.application:
			Intent applicationIntent = new Intent(this, ChooseCardAty.class);
			applicationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(applicationIntent);
			break;
		case R.id.check_withdraw:
			Intent checkWithdrawIntent = new Intent(this, AlreadyWithdrawAty.class);
			checkWithdrawIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passes the amount as displayed without its grouping commas; AlreadyWithdrawAty groups it.
			checkWithdrawIntent.putExtra("already_withdraw_amount", already_amount.getText().toString().replace(",", ""));
			startActivity(checkWithdrawIntent);
			break;
		case R.id.title_back:
			Intent backIntent = new Intent(this, MyAccountAty.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
			break;
		case R.id.title_right:
			Intent settingIntent = new Intent(this, SettingAty.class);
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingIntent);
			break;

		default:
			break;
		}
	}

	private void addWithdraw() {

	}

	@Override
	public void handleMsg(Message msg) {
		Bundle b = msg.getData();
		String json = b.getString("json");
		Log.d("asker", "查看营业额json" + json);

		switch (msg.what) {
		case VIEW_TAG:
			parseViewInfo(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析查看营业额
	 */
	private void parseViewInfo(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONObject returnObj = obj.getJSONObject("return");
				String amount = returnObj.getString("sum");
				String audit_amount = returnObj.getString("foraudit");
				String already_amount_str = returnObj.getString("applied");
				// 计算可提现金额
				double enable_withdraw = Double.parseDouble(amount) - Double.parseDouble(audit_amount) - Double.parseDouble(already_amount_str);
				// 格式化可提现金额
				String enable_text = df.format(enable_withdraw);
				// A length of 3 means there is no integer digit, as in .50; the leading 0 turns it
				// into 0.50.
				if (enable_text.length() == 3) {
					enable_text = "0" + enable_text;
				}
				// The last three characters are the point and two decimals: 1234567.89 splits into
				// 1234567 and .89.
				String integer_part = enable_text.substring(0, enable_text.length() - 3);
				String decimal_part = enable_text.substring(enable_text.length() - 3, enable_text.length());
				// Reversing lets groups of three be cut from the units end: 1234567 becomes
				// 7654321.
				String reversed = new StringBuilder(integer_part).reverse().toString();
				String grouped = "";
				// Each pass appends the next three digits and a comma; when fewer than three
				// remain, the rest is appended and the loop stops, so 7654321 gives 765,432,1.
				for (int i = 0; i < reversed.length(); i++) {
					if (i * 3 + 3 > reversed.length()) {
						grouped += reversed.substring(i * 3, reversed.length());
						break;
					}
					grouped += reversed.substring(i * 3, i * 3 + 3) + ",";
				}
				// When the digit count is a multiple of three the final pass appends an empty
				// remainder after a comma, e.g. 654321 gives 654,321, and that trailing comma is
				// cut here.
				if (grouped.endsWith(",")) {
					grouped = grouped.substring(0, grouped.length() - 1);
				}
				// 收入数据反转回来
				String finallyPrice = new StringBuilder(grouped).reverse().toString() + decimal_part;
				// 最终页面显示可提现金额
				enable_amount.setText(finallyPrice);
				
				// The applied amount is grouped straight from the server string, taking its last
				// three characters as the point and decimals; e.g. 12345.00 is shown as 12,345.00.
				int len = already_amount_str.length();
				if (len >= 3) {
					String applied_integer = already_amount_str.substring(0, already_amount_str.length() - 3);
					String applied_decimal = already_amount_str.substring(already_amount_str.length() - 3, already_amount_str.length());
					String applied_reversed = new StringBuilder(applied_integer).reverse().toString();
					String applied_grouped = "";
					for (int i = 0; i < applied_reversed.length(); i++) {
						if (i * 3 + 3 > applied_reversed.length()) {
							applied_grouped += applied_reversed.substring(i * 3, applied_reversed.length());
							break;
						}
						applied_grouped += applied_reversed.substring(i * 3, i * 3 + 3) + ",";
					}
					if (applied_grouped.endsWith(",")) {
						applied_grouped = applied_grouped.substring(0, applied_grouped.length() - 1);
					}
					// 数据反转回来
					String applied_text = new StringBuilder(applied_grouped).reverse().toString() + applied_decimal;
					// 最终页面显示已提现金额
					already_amount.setText(applied_text);
				}else{
					// Strings shorter than three characters are shown exactly as received.
					already_amount.setText(already_amount_str);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
