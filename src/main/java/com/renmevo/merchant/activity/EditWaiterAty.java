/*
 * Edits or deletes one waiter account. Username, name, password and job number are prefilled from
 * intent extras. The title-right icon posts a delete for the waiter_id extra, and the confirm
 * control posts all four values once none is blank. Replies come back through handleMsg by tag and
 * go to parseResult with ManageWaiterAty.class and a failure layout.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.constant.Constant;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑服务员
 */
public class EditWaiterAty extends BaseAty {
	private EditText username, name, password, number;
	private TextView sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the add-waiter layout; only the title and the delete icon set in initView mark
		// this as editing.
		setView(R.layout.aty_addwaiter);
		initView();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.username);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.pass);
		number = (EditText) findViewById(R.id.job_num);
		sure = (TextView) findViewById(R.id.sure);
		Bundle extras = getIntent().getExtras();
		number.setText(extras.getString("agent_no"));
		username.setText(extras.getString("username"));
		// The stored password is shown in the field and sent back on edit, and isFilled rejects a
		// blank field, so the password can't be left empty.
		password.setText(extras.getString("password"));
		name.setText(extras.getString("truename"));
		mIvTitleRight.setImageResource(R.drawable.white_delete);
		setTitleText(R.string.edit_waiter);
		setOnclick(mIvTitleLeft, mIvTitleRight, sure);
	}

	/**
	 * 是否都已填写
	 * @return 没有空返回true
	 */
	public boolean isFilled(EditText... editTexts) {
		for (int i = 0; i < editTexts.length; i++) {
			// Text is trimmed before the length test, so a field of only spaces counts as empty.
			if (editTexts[i].getText().toString().trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			// 删除当前服务员
			deleteWaiter();
			break;
		case R.id.sure:
			if (isFilled(username, name, password, number)) {
				editWaiter();
			} else {
				Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void deleteWaiter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// waiter_id comes only from the extras, never from a field on screen.
		params.put("waiter_id", getIntent().getExtras().getString("waiter_id"));
		requestData(DELETE_WAITER_TAG, 0, Constant.DELETE_WAITER, params);
	}

	private void editWaiter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("waiter_id", getIntent().getExtras().getString("waiter_id"));
		// The job-number field, which was prefilled from the agent_no extra, is sent as
		// waitermodel[name], while the name field is sent as waitermodel[truename].
		params.put("waitermodel[name]", number.getText().toString());
		params.put("waitermodel[username]", username.getText().toString());
		params.put("waitermodel[password]", password.getText().toString());
		params.put("waitermodel[truename]", name.getText().toString());
		requestData(EDIT_WAITER_TAG, 1, Constant.EDIT_WAITER, params);
	}

	@Override
	public void handleMsg(Message msg) {
		// The reply body is under "json", and msg.what is the tag given to requestData.
		String json = msg.getData().getString("json");
		Log.d("asker", "编辑服务员json" + json);
		switch (msg.what) {
		case DELETE_WAITER_TAG:
			parseResult(json, ManageWaiterAty.class, R.layout.delete_fail);
			break;
		case EDIT_WAITER_TAG:
			parseResult(json, ManageWaiterAty.class, R.layout.edit_fail);
			break;
		default:
			break;
		}
	}
}
