/*
 * Screen for adding a service item, which has just a name. On confirm, the name must be non-blank
 * after trimming; it is then posted with the token to the serviceItem/add endpoint. handleMsg
 * receives the reply under ADD_SERVICE_ITEM_TAG. If the reply is accepted, the service item list
 * screen is brought forward; otherwise a failure dialog keeps the user on the form.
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
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

public class AddServiceItemsAty extends BaseAty {
	private EditText service_name;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_service);
		initView();
	}

	private void initView() {
		service_name = (EditText) findViewById(R.id.service_name);
		sure = (Button) findViewById(R.id.sure);

		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(mIvTitleLeft, sure);
		setTitleText(R.string.add_service_items);
	}

	/**
	 * 验证EditText是否都已填写
	 * */
	public boolean isFilled(EditText... allTexts) {
		// Returns true only when every given field has text left after trimming, so a name made
		// only of spaces is refused.
		int flag = 0;
		for (int i = 0; i < allTexts.length; i++) {
			String allText = allTexts[i].getText().toString().trim();
			if (allText == null || allText.length() == 0) {
				flag += 1;
			}
		}
		return flag == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.sure:
			boolean filled = isFilled(service_name);
			if (filled) {
				addService();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	public void addService() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The name is sent untrimmed, nested under the servicemodel form key.
		params.put("servicemodel[service_name]", service_name.getText()
				.toString());

		// The reply is delivered to handleMsg tagged ADD_SERVICE_ITEM_TAG.
		requestData(ADD_SERVICE_ITEM_TAG, 1,
				"https://api.shop-backend.example/shopapi/serviceItem/add", params);
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "添加服务json" + json);
		switch (msg.what) {
		case ADD_SERVICE_ITEM_TAG:
			parseAddService(json);
			break;
		default:
			break;
		}

	}

	private void parseAddService(String json) {
		// JsonTools.stateJson decides whether the reply counts as success.
		if (JsonTools.stateJson(json, AddServiceItemsAty.this)) {
			Intent intent = new Intent(AddServiceItemsAty.this,
					ManageServiceItemsAty.class);
			// CLEAR_TOP returns to an existing ManageServiceItemsAty and removes this screen from
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showAddFailDialog();
		}

	}

	private void showAddFailDialog() {
		// The failure dialog inflates add_fail, and its know button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.add_fail, null);
		builder.setView(view);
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
