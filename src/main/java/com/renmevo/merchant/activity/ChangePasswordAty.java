/*
 * Changes the pay password after the user enters the login password and an SMS code. Tapping
 * get_verification asks for a session key and starts a 60-second countdown; the key's reply stores
 * sessionKey and then triggers the SMS request, which needs it. Tapping sure requires all four
 * fields and matching new passwords, then sends the token, sessionKey, code, username, login
 * password and new password under CHANGE_PAY_PASS; a good reply finishes the screen. Replies come
 * back through BaseAty.handleMsg, sorted by tag.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名/描述: 修改密码界面<br>
 */
public class ChangePasswordAty extends BaseAty {

	/**
	 * 登陆密码
	 */
	private EditText login_pass;
	
	/**
	 * 新密码
	 */
	private EditText new_pass;
	
	/**
	 * 新密码确认
	 */
	private EditText confirm_new_pass;
	
	/**
	 * 验证码
	 */
	private EditText verification;
	
	/**
	 * 获取验证码
	 */
	private TextView get_verification;
	private TextView can_not_get_verification;
	private MyCountDownTimer mc;
	
	/**
	 * 确认按钮
	 */
	private Button sure;
	/**
	 * Null until a successful session-key reply; changePayPass sends whatever value it holds at
	 * that moment.
	 */
	private String sessionKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the login-password layout; only the title set in initView differs.
		setView(R.layout.aty_change_pass);
		
		initView();
	}

	private void initView() {
		login_pass = (EditText)findViewById(R.id.login_pass);
		new_pass = (EditText)findViewById(R.id.new_pass);
		confirm_new_pass = (EditText)findViewById(R.id.confirm_new_pass);
		verification = (EditText)findViewById(R.id.verification);
		get_verification = (TextView)findViewById(R.id.get_verification);
		can_not_get_verification = (TextView)findViewById(R.id.can_not_get_verification);
		sure = (Button)findViewById(R.id.sure);
		
		// 设置title
		setTitleText(R.string.change_pass);
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(get_verification, mIvTitleLeft, sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification:
			// 获取session_key
			getSessionKey();
			// 设置倒计时
			mc = new MyCountDownTimer(60000, 1000);
			mc.start();
			break;
		case R.id.sure:
			// Unlike the login-password screen, the current login password is also required here.
			boolean filled = this.isFilled(login_pass, new_pass, confirm_new_pass, verification);
			if (filled) {
				// Compares untrimmed text, so trailing spaces make the two entries differ.
				if (new_pass.getText().toString().equals(confirm_new_pass.getText().toString())) {
					changePayPass();					
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "两次输入的密码不相同!", Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void changePayPass() {
		Map<String, String> params = new HashMap<String, String>();
		// The token and username come from SharedTools storage, not from the form.
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("sessionKey", sessionKey);
		params.put("captcha", verification.getText().toString());
		params.put("phone", SharedTools.getUsername(getApplicationContext()));
		// The login password goes as password and the new pay password as paypass.
		params.put("password", login_pass.getText().toString());
		params.put("paypass", new_pass.getText().toString());
		requestData(CHANGE_PAY_PASS, 0, "https://api.merchant-service.example/appapi/UserCenter/updatePayPass", params);
	}

	public void getSessionKey() {
		Map<String, String> params = new HashMap<String, String>();
		requestData(GET_SESSION_KEY, 0, "https://api.merchant-service.example/appapi/user/getSessionKey", params);
	}

	/** 判断多个EditText有无空内容 */
	public boolean isFilled(EditText... editTexts) {
		// Returns true only if no field is empty after trimming; for example, one blank field out
		// of four gives false.
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) {
				flag++;
			}
		}
		if (flag == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "修改支付密码json" + json);
		switch (msg.what) {
		case GET_SESSION_KEY:
			parseGetSessionKey(json);
			break;
		case GET_VERIFICATION_TAG:
			parseVerification(json);
			break;
		case CHANGE_PAY_PASS:
			parseChangePayPass(json);
			break;
		default:
			break;
		}
	}
	
	private void parseChangePayPass(String json) {
		if (JsonTools.stateJson(json, this)) {
			finish();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "修改失败!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void parseGetSessionKey(String json) {
		// Needs a good state and a top-level "sessionKey"; if the key is missing, the exception is
		// printed and no SMS is sent.
		if (JsonTools.stateJson(json, this)) {
			JSONObject session_key_json;
			try {
				session_key_json = new JSONObject(json);
				sessionKey = session_key_json.getString("sessionKey");
				// 获取验证码
				getVerification();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void parseVerification(String json) {
		// Only the state check is done; the reply is otherwise ignored.
		JsonTools.stateJson(json, this);
	}

	private void getVerification() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		params.put("phone", SharedTools.getUsername(getApplicationContext()));
		requestData(GET_VERIFICATION_TAG, 0, "https://api.merchant-service.example/appapi/user/sendSMSCaptcha", params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so that its callbacks don't reach the views after destroy.
		if (mc != null) {
			mc.cancel();
		}
	}

	class MyCountDownTimer extends CountDownTimer { 
        /**  
         * @param millisInFuture  
         *      在myCountTime时间后调用 onFinish也就是60000ms，  
         * @param countDownInterval  
         *      每隔countDownInterval时间调用onTick方法，一般为1000ms  
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
             super(millisInFuture, countDownInterval);  
        }  
   
        @Override  
        public void onFinish() {  
        	// The countdown is over, so the get-code button is shown again.
        	can_not_get_verification.setVisibility(View.GONE);
        	get_verification.setVisibility(View.VISIBLE);
        }  
   
        @Override  
        public void onTick(long millisUntilFinished) {  
        	get_verification.setVisibility(View.GONE);
        	can_not_get_verification.setVisibility(View.VISIBLE);
        	// For example, 59999 ms left shows "59s后再次获取", because the division drops the
        	// remainder.
        	can_not_get_verification.setText(millisUntilFinished / 1000+"s后再次获取");
        }  
	}	 
}
