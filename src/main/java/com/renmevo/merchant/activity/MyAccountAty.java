/*
 * Shows the merchant's shop name and the balance still available for withdrawal. onCreate
 * registers an "Exit" receiver, sets the layout, sends the balance request and binds the views;
 * the reply comes back through handleMsg and parseViewInfo. The balance is sum minus foraudit
 * minus applied, with thousands grouping. Clicks open other screens or a logout dialog. The
 * receiver stays registered from onCreate until onDestroy.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class MyAccountAty extends BaseAty {
	private TextView shop_name;
	private TextView withdraw_amount;
	private LinearLayout withdraw;
	private LinearLayout report;
	private LinearLayout about_us;
	private LinearLayout settings;
	private Button logout;

	/**
	 * The pattern always prints two decimals, rounding half-even by default, but drops the leading
	 * zero below 1, so 0.5 becomes ".50"; parseViewInfo repairs that case.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any "Exit" broadcast received while this screen exists ends the whole process, not
			// just this activity.
			if (action.equals("Exit")) {
				System.exit(0);

			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Exit");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the layout is set, so the receiver is live for the activity's whole
		// lifetime; onDestroy must unregister this same instance.
		registerBroadcastReceiver();
		setView(R.layout.aty_my_account);
		getData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The reply is expected in handleMsg with msg.what equal to VIEW_TAG.
		requestData(VIEW_TAG, 0, "https://api.merchant.example/shopapi/sum/view", params);
	}

	private void initViews() {
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_name.setText(SharedTools.getShop_name(getApplicationContext()));
		withdraw_amount = (TextView) findViewById(R.id.withdraw_amount);
		logout = (Button) findViewById(R.id.logout);
		withdraw = (LinearLayout) findViewById(R.id.withdraw);
		report = (LinearLayout) findViewById(R.id.report);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		settings = (LinearLayout) findViewById(R.id.settings);
		settings.setOnClickListener(this);
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(mIvTitleLeft, withdraw, report, about_us, settings, logout);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.withdraw:
			intent.setClass(this, AddWithdrawAty.class);
			// If the target activity is already in the task, the activities above it are cleared
			// and it is brought forward instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.report:
			intent.setClass(this, ReportAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.about_us:
			intent.setClass(this, AboutUsAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.settings:
			intent.setClass(this, SettingAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountAty.this);
		View view = View.inflate(MyAccountAty.this, R.layout.logout_dialog, null);
		Button sure = (Button) view.findViewById(R.id.sure);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is dismissed before finish so it does not outlive its activity; the
				// "Logout" broadcast lets any screen registered for it close before LoginAty
				// starts.
				alertDialog.dismiss();
				finish();
				Intent logoutIntent = new Intent();
				logoutIntent.setAction("Logout");
				sendBroadcast(logoutIntent);
				Intent loginIntent = new Intent();
				loginIntent.setClass(MyAccountAty.this, LoginAty.class);
				startActivity(loginIntent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void handleMsg(Message msg) {
		// The body travels in the message bundle under "json" and is logged before dispatch,
		// whatever the what code.
		String json = msg.getData().getString("json");
		Log.d("asker", "查看营业额json" + json);
		switch (msg.what) {
		case VIEW_TAG:
			parseViewInfo(json);
			break;

		default:
			break;
		}
	}

	private void parseViewInfo(String json) {
		// Fields are read only when stateJson approves the reply; otherwise the amount text keeps
		// its layout value.
		boolean stateJson = JsonTools.stateJson(json, MyAccountAty.this);
		try {
			if (stateJson) {
				JSONObject root = new JSONObject(json);
				JSONObject returnObj = root.getJSONObject("return");
				String sum = returnObj.getString("sum");
				String foraudit = returnObj.getString("foraudit");
				String already = returnObj.getString("applied");
				double enable = Double.parseDouble(sum) - Double.parseDouble(foraudit)
						- Double.parseDouble(already);
				String enable_text = df.format(enable);
				// A length of 3 means only ".NN" was printed, so "0" is prefixed, giving for
				// example "0.50".
				if (enable_text.length() == 3) {
					enable_text = 0 + enable_text;
				}
				int length = enable_text.length();
				// The last three characters are always the dot and two decimals, so integer_part
				// is everything before them.
				String integer_part = enable_text.substring(0, length - 3);
				String decimal_part = enable_text.substring(enable_text.length() - 3, enable_text.length());
				
				//数字分组
				enable_text =new StringBuilder(integer_part).reverse().toString();
				String grouped = "";
				for (int i = 0; i < enable_text.length(); i++) {
					// When the digit count is a multiple of 3, the last pass copies an empty
					// remainder. "123456" becomes "654,321," and the trailing comma is trimmed
					// below.
					if (i * 3 + 3 > enable_text.length()) {
						// 剩下的不到3位
						grouped += enable_text.substring(i * 3, enable_text.length());
						break;
					}
					grouped += enable_text.substring(i * 3, i * 3 + 3) + ",";
				}
				if (grouped.endsWith(",")) {
					grouped = grouped.substring(0, grouped.length() - 1);
				}
				enable_text = new StringBuilder(grouped).reverse().toString()+decimal_part;
				
				withdraw_amount.setText("可提现：￥"+enable_text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
