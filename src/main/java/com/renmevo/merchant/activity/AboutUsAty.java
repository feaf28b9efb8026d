/*
 * Shows a support screen whose web address and phone number are fetched from the server when the
 * activity starts and written into two text views. Tapping the web text opens it in a browser, and
 * tapping the phone text opens the dialer with that number. The two views serve both as display
 * and as the source of the URI built on each click.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 关于我们
 */
public class AboutUsAty extends BaseAty  {

	private ImageView arrow_back;
	private TextView web, phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.aty_about_us);
		initView();
		// The request is sent after initView so the web and phone views exist when the response is
		// parsed into them.
		getWebAndPhone();
	}

	/** 获取网址和电话 */
	private void getWebAndPhone() {
		Map<String, String> params = new HashMap<String, String>();
		requestData(GET_WEB_AND_PHONE, 0, "https://api.merchant-platform.example/support/version/shop",
				params);
	}

	private void initView() {
		setTitleVisibility(View.GONE);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		web = (TextView) findViewById(R.id.web);
		phone = (TextView) findViewById(R.id.phone);

		setOnclick(arrow_back, web, phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_back:
			finish();
			break;
		case R.id.web:
			// 浏览器访问网页
			Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(web.getText().toString()));
			startActivity(intentWeb);
			break;
		case R.id.phone:
			// 拨打电话
			Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone.getText().toString()));
			intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentPhone);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		switch (msg.what) {
		case GET_WEB_AND_PHONE:
			Log.d("asker", "web and phone:" + json);
			parseWebAndPhoneJsonInfo(json);
			break;
		}
	}
	
	/** 解析获取网址和电话信息的json */
	private void parseWebAndPhoneJsonInfo(String json) {
		try {
			// Fields are read only when stateJson accepts the response; a missing key throws
			// JSONException, which is caught and printed, so the views keep their earlier text.
			if(JsonTools.stateJson(json, this)){
				JSONObject obj = new JSONObject(json);
				obj.getString("ver");
				String phone_text = obj.getString("phone");
				String web_text = obj.getString("web");
				web.setText(web_text);
				phone.setText(phone_text);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
