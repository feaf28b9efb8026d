/*
 * Fetches a merchant report summary from the server when the screen opens and lists the yearly
 * entries as plain text rows. getListData sends the saved token through requestData under
 * MANAGE_REPORT_TAG. The reply comes back through handleMsg, which passes it to parseManageReport.
 * That method checks the status with JsonTools.stateJson, then addReportRows appends one TextView
 * per element of the year object's "list" array into mLinReport.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表管理
 */
public class ManageReportAty extends BaseAty{
	//引入所需控件
	private LinearLayout mLinReport; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_manage_report);
		// The request goes out before initView assigns mLinReport, so that field must be set
		// before the MANAGE_REPORT_TAG message is handled, or addReportRows will dereference null.
		getListData();
		initView();
	}
	
	//发送请求
	private void getListData() {
		Log.d("asker","ManageReport-----");
		Map<String,String> params = new HashMap<String,String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(MANAGE_REPORT_TAG, 0, "https://api.storefront.example/shopapi/sum/report", params);
	}
	
	//初始化控件
	private void initView() {
		mLinReport = (LinearLayout) findViewById(R.id.report_lin);
	}
	
	//设置监听器
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "报表json"+json);
		switch (msg.what) {
		case MANAGE_REPORT_TAG:
			parseManageReport(json);
			break;
		}
	}	
	
	//解析报表
	private void parseManageReport(String json) {
		// Parsing goes ahead only when JsonTools.stateJson accepts the reply, so a reply it
		// rejects adds no rows.
		if(JsonTools.stateJson(json, this)){
			try {
				JSONObject object = new JSONObject(json);
				// getJSONObject throws when a key is absent, so all of "reports", "year", "month",
				// "week" and "day" must exist; otherwise the catch below runs and no year rows are
				// added.
				JSONObject reports = object.getJSONObject("reports");
				//年
				JSONObject year = reports.getJSONObject("year");
				//月
				JSONObject month = reports.getJSONObject("month");
				//周
				JSONObject week = reports.getJSONObject("week");
				//日
				JSONObject day = reports.getJSONObject("day");
				addReportRows(year);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each element {"name":"x","amount":"12"} becomes a row reading "x：12元" with 20px side and
	 * 10px vertical padding; rows are only appended, and nothing here removes earlier ones.
	 */
	private void addReportRows(JSONObject year) throws JSONException{
		JSONArray list = year.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			TextView row = new TextView(this);
			row.setText(item.getString("name") + "：" + item.getString("amount") + "元");
			row.setPadding(20, 10, 20, 10);
			mLinReport.addView(row);
		}
	}
	
	
}
