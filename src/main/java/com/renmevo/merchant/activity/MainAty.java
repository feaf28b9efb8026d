/*
 * Shows the merchant home screen: eleven tappable entries that each open a separate management
 * activity, plus a WebView that loads a chart page for the stored login token. onCreate registers
 * a receiver for the "Logout" broadcast before building the view, and onDestroy unregisters that
 * same instance, so another screen can close this one by sending that action. The back key does
 * not leave directly; it opens a confirmation dialog whose positive button finishes the activity.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.SharedTools;

public class MainAty extends BaseAty {

	/**
	 * Each field is bound in initView to the layout id of the same name, and onClick tells the
	 * entries apart by that id.
	 */
	private LinearLayout manage_waiter, manage_reserve, manage_order, manage_food, manage_table, manage_food_category, edit_shop, manage_smart_meal, show_shop, manage_service, manage_withdraw;
	private WebView webView;

	/**
	 * The base ends with '?' so initView can append the query parameters straight after it.
	 */
	public String URL = "https://api.shop-backend.example/shopapi/chart?";

	/**
	 * Kept in a field so onDestroy can unregister exactly the instance that onCreate registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Logout")) {
				/** 退出 */
				finish();
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this exact action string is matched, so a sender must use "Logout" with the same
		// spelling and case.
		myIntentFilter.addAction("Logout");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per onCreate and paired with the single unregister in onDestroy; the two
		// calls must stay balanced or the receiver leaks or unregistering throws.
		registerBroadcastReceiver();
		setContentView(R.layout.aty_main);
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		manage_waiter = (LinearLayout) findViewById(R.id.manage_waiter);
		manage_reserve = (LinearLayout) findViewById(R.id.manage_reserve);
		manage_order = (LinearLayout) findViewById(R.id.manage_order);
		manage_food = (LinearLayout) findViewById(R.id.manage_food);
		manage_table = (LinearLayout) findViewById(R.id.manage_table);
		manage_food_category = (LinearLayout) findViewById(R.id.manage_food_category);
		edit_shop = (LinearLayout) findViewById(R.id.edit_shop);
		manage_smart_meal = (LinearLayout) findViewById(R.id.manage_smart_meal);
		show_shop = (LinearLayout) findViewById(R.id.show_shop);
		manage_service = (LinearLayout) findViewById(R.id.manage_service);
		manage_withdraw = (LinearLayout) findViewById(R.id.manage_withdraw);
		// A new entry needs both a call here and a case in onClick, otherwise tapping it does
		// nothing.
		setOnclick(manage_waiter, manage_reserve, manage_order, manage_food, manage_table, manage_food_category, edit_shop, manage_smart_meal, show_shop, manage_service, manage_withdraw);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is turned on so the scripts of the chart page can run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// With token abc the loaded address is the base followed by "token=abc&height=179px".
		webView.loadUrl(URL + "token=" + SharedTools.getToken(getApplicationContext()) + "&height=" + "179px");
		webView.setWebViewClient(new webViewClient());
	}
	
	/**
	 * Loads every followed link in this same WebView and returns true, so navigation stays inside
	 * the page instead of going to another app.
	 */
	private class webViewClient extends WebViewClient
	{
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
	     }
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused and only its target class changes per case; a view id with no
		// matching case starts nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.manage_waiter:
			intent.setClass(this, ManageWaiterAty.class);
			startActivity(intent);
			break;
		case R.id.manage_reserve:
			intent.setClass(this, ReservationAty.class);
			startActivity(intent);
			break;
		case R.id.manage_order:
			intent.setClass(this, ChooseOrderAty.class);
			startActivity(intent);
			break;
		case R.id.manage_food:
			intent.setClass(this, ManageFood2Aty.class);
			startActivity(intent);
			break;
		case R.id.manage_table:
			intent.setClass(this, ManageTableAty.class);
			startActivity(intent);
			break;
		case R.id.manage_food_category:
			intent.setClass(this, ManageFoodCateAty.class);
			startActivity(intent);
			break;
		case R.id.edit_shop:
			intent.setClass(this, EditMerchantInfoAty.class);
			startActivity(intent);
			break;
		case R.id.manage_smart_meal:
			intent.setClass(this, ManageSmartMealAty.class);
			startActivity(intent);
			break;
		case R.id.show_shop:
			intent.setClass(this, MerchantShow2Aty.class);
			startActivity(intent);
			break;
		case R.id.manage_service:
			intent.setClass(this, ManageServiceItemsAty.class);
			startActivity(intent);
			break;
		case R.id.manage_withdraw:
			intent.setClass(this, MyAccountAty.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Left empty because this screen never calls requestData, so no response message is expected
	 * here.
	 */
	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, the back key included, returns false, so none is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLogoutDialog();
		}
		return false;
	}

	/**
	 * The positive button finishes this activity, while the negative one only dismisses the dialog
	 * and leaves the screen open.
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("退出提示");
		adb.setMessage("确定退出店小二");
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("json", "退出程序");
				finish();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
	}

}
