/*
 * Logs a merchant in. The button sends the trimmed username and the raw password to the login
 * endpoint, and the reply returns through handleMsg under LOGIN_TAG. On success, parseLogin stores
 * token, shop_id, shop_name and the entered credentials through SharedTools, opens MainAty and
 * finishes. Every other outcome shows the login-failure toast.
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
import com.renmevo.merchant.constant.Constant;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家登录
 */
public class LoginAty extends BaseAty {
	private EditText name, password;
	private Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses setContentView directly, not the setView used by the other screens.
		setContentView(R.layout.aty_login);
		name = (EditText) findViewById(R.id.login_merchant_name);
		password = (EditText) findViewById(R.id.login_merchant_password);
		login = (Button) findViewById(R.id.login_btn_login);
		setOnclick(login);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn_login) {
			// The username is trimmed for both the check and the request, but the password is used
			// as typed, so a password made only of spaces passes and is sent.
			if (name.getText().toString().trim().length() == 0
					|| password.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", name.getText().toString().trim());
			params.put("password", password.getText().toString());
			requestData(LOGIN_TAG, 1, Constant.LOGIN, params);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "登录json" + json);
		if (msg.what == LOGIN_TAG) {
			parseLogin(json);
		}
	}

	/**
	 * 解析登录返回json数据: 保存token, 店铺信息和账号后进入主界面
	 */
	private void parseLogin(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				JSONObject obj = new JSONObject(json);
				SharedTools.saveToken(obj.getString("token"), getApplicationContext());
				SharedTools.saveShop_id(obj.getString("shop_id"), getApplicationContext());
				SharedTools.saveShop_name(obj.getString("shop_name"), getApplicationContext());
				// Both credentials are read from the fields again when the reply is handled, not
				// taken from the request.
				SharedTools.saveUsername(name.getText().toString().trim(), getApplicationContext());
				SharedTools.savePassword(password.getText().toString(), getApplicationContext());
				startActivity(new Intent(this, MainAty.class));
				finish();
				// Returning here skips the failure toast. Reaching the toast means stateJson
				// rejected the reply or getString threw because a key such as token was missing.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showToast(getString(R.string.login_fail));
	}
}
