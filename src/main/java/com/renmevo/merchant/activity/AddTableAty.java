/*
 * Adds a table. The screen first loads the shop's waiters and turns them into a name array for a
 * pick dialog. It then checks that the table number, seating and location are typed and a waiter
 * is chosen before posting the table. The chosen waiter is kept only as the name shown in
 * waiter_name, and addTable maps it back to an id by scanning listWaiter. Both replies come back
 * through handleMsg, keyed by tag; success returns to ManageTableAty and failure shows a
 * dismissable dialog.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加餐桌
 */
public class AddTableAty extends BaseAty {
	private EditText table_number, people_number, table_location;
	private TextView waiter_name;
	private Button sure,waiter_btn;
	private View waiterView;
	/**
	 * Each waiter parse replaces listWaiter. waiterNames lines up with it index for index and
	 * stays null until the waiter reply is parsed.
	 */
	private List<Waiters> listWaiter = new ArrayList<Waiters>();
	private String[] waiterNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载主界面布局文件
		setView(R.layout.aty_table);
		// 获取服务员
		getWaiterList();
		// 初始化控件
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Button
		sure = (Button) findViewById(R.id.sure);
		waiter_btn=(Button)findViewById(R.id.waiter_btn);
		// TextView
		waiter_name = (TextView) findViewById(R.id.waiter_name);
		// The layout's confirm button is relabelled "添加" on this screen.
		sure.setText("添加");
		// EditText
		table_number = (EditText) findViewById(R.id.table_number);
		people_number = (EditText) findViewById(R.id.people_number);
		table_location = (EditText) findViewById(R.id.table_location);
		// 服务员
		waiterView = findViewById(R.id.waiter);
		// 设置标题可见性
		mIvTitleRight.setVisibility(View.GONE);
		// 设置标题
		setTitleText(R.string.add_table);
		// 设置监听
		setOnclick(mIvTitleLeft, sure, waiter_btn,waiterView);
	}

	/**
	 * 获取服务员
	 */
	private void getWaiterList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_WAITER_TAG, 0,
				"https://api.diner-shop.example/shopapi/waiter/getWaiter", params);
	}

	/**
	 * 判断输入框是否都已填写
	 */
	public boolean isFilled(EditText... text) {
		// The result is true only when no field is blank after trimming.
		int flag = 0;
		String result = null;
		for (int i = 0; i < text.length; i++) {
			result = text[i].getText().toString().trim();
			if (result == null || result.length() == 0) {
				flag++;
			}
		}
		if (flag == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断文本框是否都已选择
	 */
	public boolean isChosen(TextView... text) {
		// Same rule for TextViews: waiter_name counts as chosen once the dialog has set a
		// non-blank name.
		int flag = 0;
		String result = null;
		for (int i = 0; i < text.length; i++) {
			result = text[i].getText().toString().trim();
			if (result == null || result.length() == 0) {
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
		case R.id.title_back:
			finish();
			break;
		case R.id.sure:
			boolean filled = isFilled(table_number, people_number,
					table_location);
			// All three inputs must be non-blank and a waiter picked before the request is sent.
			boolean chosen = isChosen(waiter_name);
			if (filled && chosen) {
				addTable();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		// Both the button and the waiter row open the picker with the current name array.
		case R.id.waiter_btn:
		case R.id.waiter:
			showChooseWaiterDialog(waiterNames);
			break;
		}
	}

	/**
	 * 添加餐桌
	 */
	private void addTable() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("tablemodel[table_no]", table_number.getText().toString());
		params.put("tablemodel[table_position]", table_location.getText()
				.toString());
		params.put("tablemodel[seating]", people_number.getText().toString());
		// If several waiters share the name, the last match's id is used. If none match, waiter_id
		// stays null and is put into the map as it is.
		String waiter_id = null;
		for (int i = 0; i < listWaiter.size(); i++) {
			if (listWaiter.get(i).getName().equals(waiter_name.getText().toString())) {
				waiter_id = listWaiter.get(i).getId();
			}
		}
		params.put("tablemodel[waiter_id]", waiter_id);
		requestData(ADD_TABLE_TAG, 1,
				"https://api.diner-shop.example/shopapi/table/addTable", params);
		
	}

	/**
	 * 显示选择服务员dialog框
	 */
	private void showChooseWaiterDialog(final String[] waiterNames) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择服务员");
		builder.setItems(waiterNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes waiterNames, so only the name is kept here; addTable looks up the
				// id later.
				waiter_name.setText(waiterNames[which]);
			}
		});
		builder.show();
	}

	@Override
	public void handleMsg(Message msg) {
		// msg.what selects the parser, and the reply body is read from "json".
		String json = msg.getData().getString("json");
		Log.d("asker", "管理服务员json" + json);
		switch (msg.what) {
		// 解析获取服务员信息
		case MANAGE_WAITER_TAG:
			parseManageWaiterInfo(json);
			break;
		// 解析添加餐桌
		case ADD_TABLE_TAG:
			parseAddTable(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析获取服务员信息
	 */
	private void parseManageWaiterInfo(String json) {
		// 解析json数据
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("waiters");
				// 解析获取的服务员数据
				Gson gson = new Gson();
				Log.d("json", "waiters------------" + jsonArray);
				// Gson maps the "waiters" array to Waiters objects. The names are then copied in
				// order, so waiterNames[i] matches listWaiter.get(i).
				listWaiter = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Waiters>>() {
						}.getType());
				Log.d("json", "解析的数据" + listWaiter);
				waiterNames=new String[listWaiter.size()];
				for(int i=0;i<listWaiter.size();i++){
					waiterNames[i]=listWaiter.get(i).getName();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析添加餐桌
	 */
	private void parseAddTable(String json) {
		// On success the app returns to ManageTableAty with CLEAR_TOP; any other state opens the
		// failure dialog.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageTableAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showAddFailDialog();
		}
	}

	/**
	 * 添加餐桌失败dialog框
	 */
	private void showAddFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.add_fail, null);
		builder.setView(view);
		// The dialog is built before the "know" button is wired so its click handler can dismiss
		// it.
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
