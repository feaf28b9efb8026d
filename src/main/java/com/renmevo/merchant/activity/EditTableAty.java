/*
 * Edits or deletes one dining table. The screen is prefilled from intent extras, and a waiter-list
 * request is sent during creation so the picker dialog and the name-to-id lookup have data to use.
 * The title-right icon deletes the table, and the confirm button posts an edit once all four
 * fields are non-blank. Tapping the waiter row opens a dialog of the loaded names. Replies return
 * through handleMsg by request tag: waiter replies refill listWaiter and waiterNames, while delete
 * and edit replies go to parseResult with ManageTableAty.class and a failure layout.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Waiters;
import com.renmevo.merchant.constant.Constant;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑餐桌
 */
public class EditTableAty extends BaseAty {
	private EditText table_number, people_number, table_location;
	private TextView waiter_name;
	private Button sure;
	/**
	 * Waiters from the latest waiter reply. editTable searches this list by name to find the id it
	 * sends, and the list stays empty until that reply arrives.
	 */
	private List<Waiters> listWaiter = new ArrayList<Waiters>();
	/**
	 * Picker labels, built in the same order as listWaiter. It starts as an empty array, so the
	 * dialog can open with no items before the reply comes in.
	 */
	private String[] waiterNames = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_table);
		// 获取服务员
		getWaiterList();
		// initView reads getIntent().getExtras() directly, so this screen must be started with an
		// extras bundle.
		initView();
	}

	private void initView() {
		sure = (Button) findViewById(R.id.sure);
		waiter_name = (TextView) findViewById(R.id.waiter_name);
		table_number = (EditText) findViewById(R.id.table_number);
		people_number = (EditText) findViewById(R.id.people_number);
		table_location = (EditText) findViewById(R.id.table_location);
		Bundle extras = getIntent().getExtras();
		table_number.setText(extras.getString("table_no"));
		people_number.setText(extras.getString("seating"));
		table_location.setText(extras.getString("table_position"));
		waiter_name.setText(extras.getString("waiter"));
		// Turns the title-right image into a delete icon; onClick maps its id, title_right, to
		// deleteTable.
		mIvTitleRight.setImageResource(R.drawable.white_delete);
		setTitleText(R.string.edit_table);
		// Makes this activity the click handler for back, delete, confirm and the waiter row
		// (R.id.waiter); onClick then dispatches on the view id.
		setOnclick(mIvTitleLeft, mIvTitleRight, sure, findViewById(R.id.waiter));
	}

	private void getWaiterList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Both paging values are sent as the string "0". The MANAGE_WAITER_TAG tag makes handleMsg
		// route the reply to parseWaiters.
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_WAITER_TAG, 0, Constant.GET_WAITER, params);
	}

	// 没有空返回true
	public boolean isFilled(TextView... text) {
		// Returns false at the first field whose trimmed text is empty, so a field of only spaces
		// counts as empty. A call with no arguments returns true.
		for (int i = 0; i < text.length; i++) {
			if (text[i].getText().toString().trim().length() == 0) {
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
			deleteTable();
			break;
		case R.id.sure:
			// waiter_name is a TextView set only from the extras or the picker, yet it is checked
			// together with the three edit fields.
			if (isFilled(table_number, people_number, table_location, waiter_name)) {
				editTable();
			} else {
				Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.waiter:
			showChooseWaiterDialog();
			break;
		}
	}

	private void deleteTable() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The table is identified only by the table_id extra; the table number shown on screen
		// plays no part in identifying it.
		params.put("table_id", getIntent().getExtras().getString("table_id"));
		requestData(DELETE_TABLE_TAG, 0, Constant.DELETE_TABLE, params);
	}

	private void editTable() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("table_id", getIntent().getExtras().getString("table_id"));
		// Values are sent as typed; isFilled trims them only for its check.
		params.put("tablemodel[table_no]", table_number.getText().toString());
		params.put("tablemodel[table_position]", table_location.getText().toString());
		params.put("tablemodel[seating]", people_number.getText().toString());
		// 列表只传来服务员名字(工号), 按名字找到服务员id
		String waiter_id = null;
		// The loop has no break, so if two waiters share the shown name, the last one's id wins.
		// If no name matches, for example before the waiter list has loaded, waiter_id stays null.
		for (int i = 0; i < listWaiter.size(); i++) {
			if (listWaiter.get(i).getName().equals(waiter_name.getText().toString())) {
				waiter_id = listWaiter.get(i).getId();
			}
		}
		params.put("tablemodel[waiter_id]", waiter_id);
		requestData(EDIT_TABLE_TAG, 1, Constant.EDIT_TABLE, params);
	}

	private void showChooseWaiterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择服务员");
		// which is the tapped index into waiterNames. Only the name is stored on screen; editTable
		// turns it back into an id later.
		builder.setItems(waiterNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				waiter_name.setText(waiterNames[which]);
			}
		});
		builder.show();
	}

	@Override
	public void handleMsg(Message msg) {
		// Each reply carries its body under the "json" key, and msg.what holds the tag that was
		// passed to requestData.
		String json = msg.getData().getString("json");
		Log.d("asker", "编辑餐桌json" + json);
		switch (msg.what) {
		case MANAGE_WAITER_TAG:
			parseWaiters(json);
			break;
		case DELETE_TABLE_TAG:
			parseResult(json, ManageTableAty.class, R.layout.delete_fail);
			break;
		case EDIT_TABLE_TAG:
			parseResult(json, ManageTableAty.class, R.layout.edit_fail);
			break;
		default:
			break;
		}
	}

	private void parseWaiters(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				// The "waiters" array is turned back into a string so Gson can map it onto a List
				// of Waiters through the TypeToken.
				listWaiter = new Gson().fromJson(new JSONObject(json).getJSONArray("waiters").toString(),
						new TypeToken<List<Waiters>>() {
						}.getType());
				// The names array is rebuilt on every reply so that names and list indexes stay
				// aligned.
				waiterNames = new String[listWaiter.size()];
				for (int i = 0; i < listWaiter.size(); i++) {
					waiterNames[i] = listWaiter.get(i).getName();
				}
			} catch (JSONException e) {
				// If the JSON is malformed before the assignment, the previous list and names are
				// kept.
				e.printStackTrace();
			}
		}
	}
}
