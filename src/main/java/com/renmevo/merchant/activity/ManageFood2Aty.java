/*
 * Lists a shop's dishes, either for one category (when started with flag FOOD_BY_TAG plus
 * category_id and category_name) or for all categories, split into a sellable tab and an off-shelf
 * tab. Each load sends a request tagged MANAGE_FOOD_TAG, and handleMsg routes the reply to
 * parseManageFoodInfo. That method appends items with status "1" to listFood1 and "0" to
 * listFood2, so every caller empties both lists first. tag_tab picks which list and adapter the
 * ListView shows; clicks, swipe deletes and searches all map the visible row back into that list.
 * Broadcasts from the add, edit and delete screens trigger a reload.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.ManageFood1Adapter;
import com.renmevo.merchant.adapter.ManageFood2Adapter;
import com.renmevo.merchant.bean.Foods;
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
 * 类别下的菜品管理
 * 
 */
public class ManageFood2Aty extends BaseAty {

	private ImageView back;
	private ImageView add_food;
	private ImageView search_action;
	private SwipeMenuListView food_list;
	private EditText search_content;
	private TextView can_order;
	private TextView down;
	/**
	 * Set to true by the first search and never set back to false in this class.
	 */
	public boolean searchFlag = false;
	/**
	 * Holds the "flag" extra; only the value "FOOD_BY_TAG" switches every load to the
	 * single-category request.
	 */
	private String flag;
	/**
	 * Only read from the intent in category mode, so it stays null when every category is listed.
	 */
	private String category_id;
	private String category_name;
	
	private ManageFood1Adapter manageFood1Adapter;
	private ManageFood2Adapter manageFood2Adapter;
	
	/**
	 * Raw result of the last parse, before it is split by status.
	 */
	private List<Foods> listFood = new ArrayList<Foods>(); // 菜品列表
	private List<Foods> listFood1 = new ArrayList<Foods>(); // 可售卖菜品列表
	private List<Foods> listFood2 = new ArrayList<Foods>(); // 下架菜品列表
	/**
	 * Search hits for the current tab; the same list object is cleared and refilled on each
	 * search.
	 */
	private List<Foods> mListSearch = new ArrayList<Foods>();

	/**
	 * 0 means the sellable tab (listFood1, manageFood1Adapter) is showing; 1 means the off-shelf
	 * tab (listFood2, manageFood2Adapter).
	 */
	private int tag_tab = 0;
	/**
	 * Index in the current tab's list of the row whose delete request is pending; parseDeleteFood
	 * removes it on success.
	 */
	private int pos = -1;
	
	/**
	 * Public so other screens can broadcast it after adding a dish; the receiver below reloads on
	 * it.
	 */
	public static final String ACTION_NAME = "ADD_FOOD_ACTION";
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_NAME.equals(intent.getAction())) {
				// All three actions reload the same way. Both lists get fresh empty instances
				// because the parser appends instead of replacing. Reloads happen only when a
				// category id is held, so the all-categories mode is not refreshed by broadcasts.
				if(category_id!=null&&category_name.length()>0){
					listFood1 = new ArrayList<Foods>();
					listFood2 = new ArrayList<Foods>();
					getListData(category_id);
				}
			}
			else if(intent.getAction().equals("EditSuccess")){
				if(category_id!=null&&category_name.length()>0){
					listFood1 = new ArrayList<Foods>();
					listFood2 = new ArrayList<Foods>();
					getListData(category_id);
				}
			}
			else if(intent.getAction().equals("DeleteSuccess")){
				if(category_id!=null&&category_name.length()>0){
					listFood1 = new ArrayList<Foods>();
					listFood2 = new ArrayList<Foods>();
					getListData(category_id);
				}
			}
		}
	};

	public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        myIntentFilter.addAction("EditSuccess");
        myIntentFilter.addAction("DeleteSuccess");
        // 注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is built and paired with unregisterReceiver in onDestroy.
		registerBroadcastReceiver();
		setView(R.layout.aty_manage_food2);

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		if (flag != null && flag.equals("FOOD_BY_TAG")) {
			category_id = intent.getStringExtra("category_id");
			category_name = intent.getStringExtra("category_name");
			
			// The request is sent before initView creates the adapters. The reply is only parsed
			// later, in handleMsg.
			getListData(category_id);
		} else {
			getListData();
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 获取店铺下所有类别下的菜品
	 */
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Same paging values as the category request, so both replies go through the same parser.
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_FOOD_TAG, 0,
				"https://api.shop.example/shopapi/food/getFood", params);
	}

	/**
	 * 获取指定类别下的菜品
	 */
	public void getListData(String category_id) {
		String url = "https://api.shop.example/shopapi/food/getFoodbyCate";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("category_id", category_id);
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_FOOD_TAG, 0, url, params);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		can_order = (TextView) findViewById(R.id.can_order);
		down = (TextView) findViewById(R.id.down);
		can_order.setTextColor(Color.WHITE);
		down.setTextColor(Color.RED);
		can_order.setBackgroundResource(R.drawable.tag_left);
		down.setBackgroundResource(R.drawable.tag_right_bg);
		back = (ImageView) findViewById(R.id.back);
		add_food = (ImageView) findViewById(R.id.add_food);
		search_action = (ImageView) findViewById(R.id.search_action);
		search_content = (EditText) findViewById(R.id.search_content);
		food_list = (SwipeMenuListView) findViewById(R.id.food_list);
		food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a search is active the adapter shows mListSearch, so the row number
				// differs from the list index. For example, with [A, B, C] and a search showing
				// only [B], row 0 maps to indexOf(B) = 1.
				position = (tag_tab == 0 ? listFood1 : listFood2).indexOf(parent.getItemAtPosition(position)); // 显示的行(搜索结果)在本页列表中的位置
				if (tag_tab == 0) {
						Intent intent = new Intent(ManageFood2Aty.this,
								EditFoodAty.class);
						intent.putExtra("food_name", listFood1.get(position)
								.getFood_name());
						intent.putExtra("food_price", listFood1.get(position)
								.getPrice());
						intent.putExtra("food_image", listFood1.get(position)
								.getImage());
						intent.putExtra("category_name", listFood1.get(position)
								.getCategory_name());
						intent.putExtra("category_id", listFood1.get(position)
								.getCategory_id());
						intent.putExtra("food_intro", listFood1.get(position)
								.getIntro());
						intent.putExtra("food_id", listFood1.get(position).getId());
						// The status extra matches the tab: "1" for sellable here, "0" for
						// off-shelf below.
						intent.putExtra("food_status", "1");
						// category_name2 is added only in category mode, carrying the name this
						// screen was opened with.
						if(flag != null && flag.equals("FOOD_BY_TAG")) {
							intent.putExtra("category_name2", category_name);
						}
						startActivity(intent);
				} else if (tag_tab == 1) {
						Intent intent = new Intent(ManageFood2Aty.this,
								EditFoodAty.class);
						intent.putExtra("food_name", listFood2.get(position)
								.getFood_name());
						intent.putExtra("food_price", listFood2.get(position)
								.getPrice());
						intent.putExtra("food_image", listFood2.get(position)
								.getImage());
						intent.putExtra("category_name", listFood2.get(position)
								.getCategory_name());
						intent.putExtra("category_id", listFood2.get(position)
								.getCategory_id());
						intent.putExtra("food_intro", listFood2.get(position)
								.getIntro());
						intent.putExtra("food_id", listFood2.get(position).getId());
						intent.putExtra("food_status", "0");
						if(flag != null && flag.equals("FOOD_BY_TAG")) {
							intent.putExtra("category_name2", category_name);
						}
						startActivity(intent);
				}
			}
		});
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// dp2px converts 70 density-independent pixels to device pixels so the button's
				// width looks the same at any screen density.
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

			}
		};
		food_list.setMenuCreator(creator);
		food_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The creator adds a single item, so index 0 is always the delete button.
				switch (index) {
				case 0:
					delete(position);
					break;
				}
				return false;
			}
		});
		manageFood1Adapter = new ManageFood1Adapter(this, listFood1);
		manageFood2Adapter = new ManageFood2Adapter(this, listFood2);
		food_list.setAdapter(manageFood1Adapter);
		// 监听搜索编辑框变化
		search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search box restores the full list of the current tab. Non-empty
				// text does nothing here; a search runs only when the search button is pressed.
				if (s == null || s.length() == 0) {
					if (tag_tab == 0) {
						manageFood1Adapter.setData(listFood1);
						food_list.setAdapter(manageFood1Adapter);
					} else if (tag_tab == 1) {
						manageFood2Adapter.setData(listFood2);
						food_list.setAdapter(manageFood2Adapter);
					}
				}
			}
		});

		setOnclick(back, add_food, search_action, can_order, down);
		setTitleVisibility(View.GONE);
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void delete(int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Maps the swiped row through the displayed item, the same way as onItemClick, so deletion
		// also works on a filtered search list.
		position = (tag_tab == 0 ? listFood1 : listFood2).indexOf(food_list.getItemAtPosition(position)); // 显示的行(搜索结果)在本页列表中的位置
		if (tag_tab == 0) {
			params.put("food_id", listFood1.get(position).getId());
			params.put("status", "1");
		} else if (tag_tab == 1) {
			params.put("food_id", listFood2.get(position).getId());
			params.put("status", "0");
		}
		// The status sent matches the tab the dish is in; del is always "1".
		params.put("del", "1");
		requestData(DELETE_FOOD_TAG, 0,
				"https://api.shop.example/shopapi/food/delFood", params);
		// Remembered for parseDeleteFood, which removes this index from the same tab's list only
		// after the server confirms.
		pos = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back: // 返回按钮
			finish();
			break;
		case R.id.search_action: // 确认搜索标志
			String content = search_content.getText().toString();
			// An empty search box triggers no search; clearing it is handled by the TextWatcher
			// instead.
			if (content != null && content.length() > 0)
				notifyListView(content);
			break;
		case R.id.add_food: // 添加菜品
			intent = new Intent(this, AddFoodAty.class);
			intent.putExtra("category_name", category_name);
			intent.putExtra("category_id", category_id);
			// Category name and id are null when this screen lists every category.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.can_order: // 可售卖标志
			tag_tab = 0;
			can_order.setTextColor(Color.WHITE);
			can_order.setBackgroundResource(R.drawable.tag_left);
			down.setTextColor(Color.RED);
			down.setBackgroundResource(R.drawable.tag_right_bg);
			// Switching tabs reloads from the server rather than reusing loaded data. Because the
			// lists are replaced with empty ones, the adapter shows nothing until the reply is
			// parsed, and any search filter is dropped.
			listFood1 = new ArrayList<Foods>();
			listFood2 = new ArrayList<Foods>();
			if (flag != null && flag.equals("FOOD_BY_TAG")) {
				getListData(category_id);
			} else {
				getListData();
			}
			manageFood1Adapter.setData(listFood1);
			food_list.setAdapter(manageFood1Adapter);
			break;
		case R.id.down: // 下架标志
			tag_tab = 1;
			can_order.setTextColor(Color.RED);
			can_order.setBackgroundResource(R.drawable.tag_left_bg);
			down.setTextColor(Color.WHITE);
			down.setBackgroundResource(R.drawable.tag_right);
			listFood1 = new ArrayList<Foods>();
			listFood2 = new ArrayList<Foods>();
			if (flag != null && flag.equals("FOOD_BY_TAG")) {
				getListData(category_id);
			} else {
				getListData();
			}
			manageFood2Adapter.setData(listFood2);
			food_list.setAdapter(manageFood2Adapter);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply carries its body under "json"; msg.what is the tag given to requestData.
		String json = msg.getData().getString("json");
		Log.d("json", "管理菜品json" + json);
		switch (msg.what) {
		case MANAGE_FOOD_TAG: // 获得菜品列表
			parseManageFoodInfo(json, msg.what);
			break;
		case DELETE_FOOD_TAG: // 删除
			parseDeleteFood(json);
			break;

		default:
			break;
		}
	}

	private void parseDeleteFood(String json) {
		// The list is changed only when JsonTools.stateJson returns true for the reply; otherwise
		// a dialog is shown and the row stays in place.
		if (JsonTools.stateJson(json, this)) {
			if (tag_tab == 0) {
				listFood1.remove(pos);
				manageFood1Adapter.setData(listFood1);
			} else if (tag_tab == 1) {
				listFood2.remove(pos);
				manageFood2Adapter.setData(listFood2);
			}

		} else {
			showDeleteFailDialog();
		}
	}

	private void showDeleteFailDialog() {
		// Uses the custom delete_fail layout; its know button closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageFood2Aty.this);
		View view = View.inflate(this, R.layout.delete_fail, null);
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

	/**
	 * 搜索
	 * 
	 * @param content
	 */
	private void notifyListView(String content) {
		// Matching uses String.contains, so it is a case-sensitive substring test. For example,
		// "rice" matches "fried rice" but not "Rice bowl". Only the current tab's list is
		// searched.
		if (mListSearch.size() > 0)
			mListSearch.clear();
		searchFlag = true;
		if (tag_tab == 0) {
			for (int i = 0; i < listFood1.size(); i++) {
				if (listFood1.get(i).getFood_name().contains(content)) {
					mListSearch.add(listFood1.get(i));
				}
			}
			// The adapter now shows mListSearch, which is why click and delete map rows back with
			// indexOf.
			manageFood1Adapter.setData(mListSearch);

		} else if (tag_tab == 1) {
			for (int i = 0; i < listFood2.size(); i++) {
				if (listFood2.get(i).getFood_name().contains(content)) {
					mListSearch.add(listFood2.get(i));
				}
			}
			manageFood2Adapter.setData(mListSearch);

		}
	}

	/**
	 * 解析出菜品信息(json)，按状态分为可售卖和下架两个列表
	 * 
	 * @param json
	 */
	private void parseManageFoodInfo(String json, int what) {
		boolean stateJson = JsonTools.stateJson(json, this);
		JSONObject obj;
		try {
			if (stateJson) {
				obj = new JSONObject(json);
				Gson gson = new Gson();
				// what is always MANAGE_FOOD_TAG here, because handleMsg only calls this method
				// for that tag.
				if (what == MANAGE_FOOD_TAG) {
					// Gson turns the "items" array into Foods objects through a TypeToken, which
					// keeps the List element type.
					JSONArray foods = obj.getJSONArray("items");
					listFood = gson.fromJson(foods.toString(),
							new TypeToken<List<Foods>>() {
							}.getType());
					Log.d("json","--------》》》》》》"+listFood);
					
					
					// Items whose status is neither "1" nor "0" go into neither tab. For example,
					// items with statuses "1", "0" and "2" give one sellable dish and one
					// off-shelf dish.
					for(int i = 0;i<listFood.size();i++){
						if(listFood.get(i).getStatus().equals("1")){
							listFood1.add(listFood.get(i));
						}else if(listFood.get(i).getStatus().equals("0")){
							listFood2.add(listFood.get(i));
						}
					}
					// Both adapters are updated whatever the tab, so switching tabs later shows
					// current data.
					manageFood1Adapter.setData(listFood1);
					manageFood2Adapter.setData(listFood2);
				} 
			}
		} catch (JSONException e) {
			// If the JSON cannot be read, the error is only logged and both lists keep whatever
			// they already held.
			e.printStackTrace();
		}
	}

	private int dp2px(int dp) {
		// TypedValue.applyDimension scales by the display density and the result is truncated to
		// int. For example, at density 3.0, 70 dp gives 210 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
