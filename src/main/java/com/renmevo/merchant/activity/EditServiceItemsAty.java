/*
 * Lets the user rename or delete one service item. The item's name and id arrive as Intent extras,
 * and the name pre-fills the only text field. The confirm button checks that the field is
 * non-blank, then posts an update that carries the item's id in the URL path. The title's right
 * icon posts a delete that carries the id as a parameter instead. handleMsg sends each reply to a
 * parser chosen by its tag. Each parser either returns to ManageServiceItemsAty or shows the
 * matching failure dialog.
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

public class EditServiceItemsAty extends BaseAty {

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
		// The "service_name" extra must be present and non-null, because toString() is called on
		// the value returned here.
		service_name.setText(getIntent().getExtras().getString("service_name")
				.toString());
		sure = (Button) findViewById(R.id.sure);

		mIvTitleRight.setImageResource(R.drawable.white_delete);

		// The delete icon and the confirm button both go through onClick, which tells them apart
		// by view id.
		setOnclick(mIvTitleLeft, mIvTitleRight, sure);
		setTitleText(R.string.edit_service_items);

	}

	/**
	 * 是否都已填写
	 * 
	 * @param editTexts
	 * @return 没有空返回true
	 */
	public boolean isFilled(EditText... editTexts) {
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			// Any field that is empty after trimming adds one to flag. For example, a name of "
			// " trims to "", so flag becomes 1 and the check returns false.
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) {
				flag++;
			}
		}
		if (flag != 0) {
			return false;
		} else {
			// 都不为空
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			// 删除当前项
			deleteService();
			break;
		case R.id.sure:
			// Only the name field is checked here; the service id is never validated on this
			// screen.
			boolean filled = isFilled(service_name);
			if (filled) {
				// 进行编辑
				editService();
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

	// 删除当前项
	private void deleteService() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The delete request names the item through the "id" parameter, unlike the update, which
		// puts the id in the URL.
		params.put("id", getIntent().getExtras().getString("service_id"));
		requestData(DELETE_SERVICE_ITEM_TAG, 0, "https://api.shopserver.example/shopapi/serviceItem/delete", params);
	}

	// 编辑当前项
	private void editService() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The parameter key uses bracket notation, servicemodel[service_name], so the name is sent
		// as a field inside servicemodel.
		params.put("servicemodel[service_name]", service_name.getText()
				.toString());
		// The id is appended to the URL as a raw string, so a null extra would become the text
		// "null" in the path.
		requestData(EDIT_SERVICE_ITEM_TAG, 1, "https://api.shopserver.example/shopapi/serviceItem/update/id/"
				+ getIntent().getExtras().getString("service_id"), params);
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		// This log line is written for both delete and edit replies.
		Log.d("asker", "添加服务json" + json);
		switch (msg.what) {
		case DELETE_SERVICE_ITEM_TAG:
			parseDeleteService(json);
			break;
		case EDIT_SERVICE_ITEM_TAG:
			parseEditService(json);
			break;

		default:
			break;
		}

	}

	// 解析服务项的json
	private void parseDeleteService(String json) {
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageServiceItemsAty.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes this screen and everything above
			// ManageServiceItemsAty when that activity is already on the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showDeleteFailDialog();
		}
	}

	// 显示删除失败弹框
	private void showDeleteFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.delete_fail, null);
		builder.setView(view);
		// The dialog is kept in a final local so the "know" button's listener can dismiss it.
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

	// 解析服务项的json
	private void parseEditService(String json) {
		// Success is judged by JsonTools.stateJson, as it is for a delete, and it leads back to
		// the same list screen.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageServiceItemsAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showEditFailDialog();
		}
	}

	// 显示编辑失败弹框
	private void showEditFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.edit_fail, null);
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
