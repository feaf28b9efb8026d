/*
 * Lets a merchant add a waiter account: tapping the confirm button checks four text fields for
 * blank input, then sends them with the stored token as a request, and the JSON reply either
 * returns to the waiter list or shows a failure dialog. onClick runs the check, addWaiter builds
 * the request, and handleMsg routes the reply by message tag to parseAddWaiter.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 添加服务员
 */
public class AddWaiterAty extends BaseAty {
	private EditText username, name, password, number;
	private TextView sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_addwaiter);
		initView();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.username);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.pass);
		number = (EditText) findViewById(R.id.job_num);
		sure = (TextView) findViewById(R.id.sure);
		sure.setText("添加");
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.add_waiter);
		setOnclick(mIvTitleLeft, sure);
	}

	/**
	 * Counts the fields whose trimmed text is empty and returns true only when that count is zero,
	 * so a field holding only spaces counts as empty; with no arguments it returns true.
	 */
	public boolean isFilled(EditText... editTexts) {
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String str = editTexts[i].getText().toString().trim();
			if (str == null || str.length() == 0) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// All four fields must be non-blank; otherwise a short toast is shown and no request
			// is made.
			boolean filled = isFilled(username, name, password, number);
			if (filled) {
				addWaiter();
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

	/**
	 * 添加服务员
	 */
	private void addWaiter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The job-number field fills the name key and the name field fills truename; values are
		// sent as typed, untrimmed, although the check above trimmed them.
		params.put("waitermodel[name]", number.getText().toString());
		params.put("waitermodel[username]", username.getText().toString());
		params.put("waitermodel[password]", password.getText().toString());
		params.put("waitermodel[truename]", name.getText().toString());
		// ADD_WAITER_TAG is handed to the base class with the request and is matched against
		// msg.what in handleMsg to pick the parser.
		requestData(ADD_WAITER_TAG, 1, "https://api.merchant.example/shopapi/waiter/addWaiter", params);
	}

	@Override
	public void handleMsg(Message msg) {
		Bundle b = msg.getData();
		String json = b.getString("json");
		Log.d("asker", "添加服务员json" + json);
		switch (msg.what) {
		case ADD_WAITER_TAG:
			parseAddWaiter(json);
			break;

		default:
			break;
		}
	}

	/**
	 * 解析添加服务员返回json数据
	 */
	private void parseAddWaiter(String json) {
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageWaiterAty.class);
			// CLEAR_TOP returns to an existing ManageWaiterAty in the task and closes the
			// activities above it, including this one, instead of stacking a new list on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showAddFailDialog();
		}
	}

	private void showAddFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.add_fail, null);
		builder.setView(view);
		// The dialog is created before the button listener so the anonymous class can capture this
		// final reference and dismiss it.
		final AlertDialog alertDialog = builder.create();
		Button know = (Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
