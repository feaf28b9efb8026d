/*
 * Lists the shop's smart-ordering groups in a swipe-menu list, where tapping a group opens it for
 * editing and swiping it reveals a delete button. getListData requests the groups, and handleMsg
 * routes replies by msg.what. The list reply is parsed with Gson into listSmart and pushed to the
 * adapter, while a delete reply either refetches the list or shows a failure dialog. Each
 * SmartMeal pairs a group (id, name, number, enabled flag) with its items, and the editor and
 * delete request both use the group's id.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.SmartMeal;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能点餐管理列表
 */
public class ManageSmartMealAty extends BaseAty{
	// 引入所需控件
	private TextView name;
	private TextView number;
	private TextView is_used;
	private SwipeMenuListView smart_meal_list;
	/**
	 * Replaced by every parsed reply; listeners read groups from it by position, so it must remain
	 * the list the adapter was last given.
	 */
	private List<SmartMeal> listSmart = new ArrayList<SmartMeal>();
	private ManageSmartMealAdapter manageSmartMealAdapter;
	private TextPaint tp1;
	private TextPaint tp2;
	private TextPaint tp3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_manage_smart_meal);
		getListData();
		initView();
	}
	
	// 发送请求
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(MANAGE_SMART_MEAL_TAG, 0,
				"https://api.storefront.example/shopapi/smart/get", params);
	}
	
	// 初始化控件
	private void initView() {
		name = (TextView) findViewById(R.id.name);
		number = (TextView) findViewById(R.id.number);
		is_used = (TextView) findViewById(R.id.is_used);
		
		// The three column headers are drawn fake-bold through their TextPaint.
		tp1 = name.getPaint();
		tp2 = number.getPaint();
		tp3 = is_used.getPaint();
       
		tp1.setFakeBoldText(true);  
		tp2.setFakeBoldText(true);  
		tp3.setFakeBoldText(true);  
		
		smart_meal_list = (SwipeMenuListView) findViewById(R.id.smart_meal_list);
		
		manageSmartMealAdapter = new ManageSmartMealAdapter(this, listSmart);
		smart_meal_list.setAdapter(manageSmartMealAdapter);
		
		smart_meal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到编辑智能点餐页面
				Intent intent = new Intent(ManageSmartMealAty.this,EditSmartMealAty.class);
				// The cast needs the list returned by getItems to implement Serializable, or
				// putExtra fails at this line; the group's fields travel as separate extras.
				intent.putExtra("list", (Serializable)listSmart.get(position).getItems());
				intent.putExtra("name", listSmart.get(position).getGroup().getName());
				intent.putExtra("number", listSmart.get(position).getGroup().getNumber());
				intent.putExtra("is_used", listSmart.get(position).getGroup().getEnabled());
				intent.putExtra("group_id", listSmart.get(position).getGroup().getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// 创建侧滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Every row gets the same single delete button, so index 0 is always delete.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		smart_meal_list.setMenuCreator(creator);
		// listener item click event
		smart_meal_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Only index 0 exists, and it maps to delete; returning false leaves the menu's
				// closing to the list.
				switch (index) {
				// 删除
				case 0:
					delete(position);
					break;
				}
				return false;
			}
		});

		// 设置监听器
		setOnclick(mIvTitleLeft,mIvTitleRight);
		setTitleText(R.string.manage_smart_meal);
	}

	// 删除
	private void delete(int position) {
		// 请求URL
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The group id is sent, the same value the editor receives as "group_id".
		params.put("id", listSmart.get(position).getGroup().getId());
		
		requestData(DELETE_SMART_MEAL_TAG, 0, "https://api.storefront.example/shopapi/smart/delete", params);
		
		
	}

	// 设置监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//---------------------------------- 头部-----------------------------------
		case R.id.title_back:
			// 退出
			finish();
			break;
		case R.id.title_right:
			//添加智能点餐组项
			Intent intent1 = new Intent();
			intent1.setClass(this, AddSmartMealAty.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除栈顶
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "管理智能点餐json" + json);
		switch (msg.what) {
		case MANAGE_SMART_MEAL_TAG:
			parseManageSmartMealInfo(json);
			break;
		// Delete replies share this handler with list replies and are told apart by the tag passed
		// to requestData.
		case DELETE_SMART_MEAL_TAG:
			parseDeleteSmartMeal(json);
			break;
		}
		
	}

	//删除智能点餐组
	private void parseDeleteSmartMeal(String json) {
		// A successful delete refetches the whole list, so the row vanishes only when that reply
		// is parsed; a rejected one shows the delete_fail dialog.
		if (JsonTools.stateJson(json, this)) {
			getListData();
		}else{
			showDeleteFailDialog();
		}
	}
	
	private void showDeleteFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.delete_fail, null);
		builder.setView(view);
		// Declared final so the "know" button listener can capture the dialog and dismiss it.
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
	
	//管理智能点餐组项
	private void parseManageSmartMealInfo(String json) {
		if(JsonTools.stateJson(json, this)){
			//解析智能点餐组列表
			try {
				JSONObject object = new JSONObject(json);
				JSONArray items = object.getJSONArray("items");
				Gson gson = new Gson();
				// Gson yields a new list object; setData right after keeps the adapter and
				// listSmart pointing at the same list.
				listSmart = gson.fromJson(items.toString(),new TypeToken<List<SmartMeal>>(){}.getType());
				//更新智能点餐组列表
				manageSmartMealAdapter.setData(listSmart);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Truncates the density-scaled size, so 70dp at density 2.0 becomes 140px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	class ManageSmartMealAdapter extends BaseAdapter {
		private Context context;
		//界面布局的容器
		private LayoutInflater listContainer;
		private List<SmartMeal> listItems;

		public ManageSmartMealAdapter(Context context,List<SmartMeal> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}
		
		@Override
		public int getCount() {

			// Returns zero rows for a null list rather than throwing.
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 声明界面控件对象
			final ListItemView listItemView;
			// A new view and holder are built only when none is recycled; a reused view brings
			// back its holder through the tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获得布局文件中页面项视图
				convertView = listContainer.inflate(R.layout.smart_meal_item, null);
				// 为每个控件初始化
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.number = (TextView) convertView.findViewById(R.id.number);
				listItemView.is_used = (TextView) convertView.findViewById(R.id.is_used);
				
				convertView.setTag(listItemView); // 给convertView添加一个tag

			} else {
				listItemView = (ListItemView) convertView.getTag(); // 从convertView中获取tag
			}
			// 获得当前对象
			SmartMeal smart = listItems.get(position);
			
			listItemView.name.setText(smart.getGroup().getName());
			listItemView.number.setText(smart.getGroup().getNumber());
			// Only the value "1" counts as enabled. Both branches set text and colour, so a
			// recycled row never keeps the previous group's state.
			if(smart.getGroup().getEnabled().equals("1")){
				listItemView.is_used.setText("已启用");
				listItemView.is_used.setTextColor(getResources().getColor(R.color.black));
			}else{
				listItemView.is_used.setText("未启用");
				listItemView.is_used.setTextColor(Color.GRAY);
			}
			return convertView;
		}

		// 设置数据
		public void setData(List<SmartMeal> listItems) {
			this.listItems = listItems;
			notifyDataSetChanged();
		}

		// 为每个控件创建一个对象
		public final class ListItemView {
			public TextView name;
			public TextView number;
			public TextView is_used;
		}
	}
}
