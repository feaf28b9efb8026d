/*
 * Edits one smart-meal group: its name, number, enabled flag and list of foods with quantities,
 * all seeded from intent extras. At start it requests the shop's food list and keeps the entries
 * with status "1" for a searchable picker dialog. Row changes are shown at once through listItems
 * and also recorded in three pending lists (additions, quantity edits, deletions). The save button
 * flattens those lists into indexed form fields and sends them with the group fields, while the
 * title-right button deletes the whole group. Replies come back through handleMsg, and a
 * successful save or delete returns to ManageSmartMealAty.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.ChooseFoodAdapter;
import com.renmevo.merchant.adapter.ChooseNumberAdapter;
import com.renmevo.merchant.adapter.SmartMealAdapter;
import com.renmevo.merchant.bean.EditSmartMeal;
import com.renmevo.merchant.bean.Foods;
import com.renmevo.merchant.bean.Items;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Utility;
import com.renmevo.merchant.view.CustomScrollView;
import com.renmevo.merchant.view.WiperSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSmartMealAty extends BaseAty implements WiperSwitch.OnChangedListener {
	private ListView smart_meal_list;
	private EditText edit_smart_name;// 智能点餐名字
	private EditText edit_smart_number;// 智能点餐编号
	private TextView food_name;// 菜品名称
	private EditText food_qty;// 添加菜品数量
	private ImageView choose;// 选择menu中的菜品
	private RelativeLayout choose_r;// 选择menu中的菜品
	private Button add;// 添加到菜单中
	private Button sure;// 确定修改
	private WiperSwitch wiperSwitch;// 启用禁用
	private List<Foods> listFood = new ArrayList<Foods>();
	private List<Foods> listFoodOnSale = new ArrayList<Foods>();
	private List<Foods> listSearchFood = new ArrayList<Foods>();
	/**
	 * Rows with id "0" were added on this screen and are not yet saved; any other id marks a
	 * stored row.
	 */
	private List<Items> listItems = new ArrayList<Items>();// smartMeal数据源
	private ListView choose_food_list;// 选择菜品列表
	private ListView choose_food_number_list;// 选择菜品数量列表
	private ChooseFoodAdapter chooseFoodAdapter;// 选择菜品适配器
	private ChooseNumberAdapter chooseNumberAdapter;// 选择菜品数量适配器
	private List<String> listNumber = new ArrayList<String>();// numbers
	private SmartMealAdapter smartMealAdapter;// smartMeal适配器
	/**
	 * Index of the row whose quantity dialog is open; set by the row click before showEditDialog
	 * runs, and read by every dialog callback.
	 */
	public int pos = -1;// 编辑智能点餐的位置

	private boolean canAdd;// 是否可以添加此菜品（列表中尚无同名菜品）
	/**
	 * Pending changes sent by edit(): new rows carry id "0" and delete "0", quantity edits carry
	 * delete "0", and deletions carry delete "1".
	 */
	private List<EditSmartMeal> add_smart = new ArrayList<EditSmartMeal>();
	private List<EditSmartMeal> edit_smart = new ArrayList<EditSmartMeal>();
	private List<EditSmartMeal> delete_smart = new ArrayList<EditSmartMeal>();
	/**
	 * Set by the food picker and read by addSmart when building a new row.
	 */
	public String food_id;// 菜品ID
	public String price;// 菜品价格
	private int wiper_switch;// 关闭开启标识
	private CustomScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_smart_meal);
		// The food request is sent before the views exist; the picker stays empty until the reply
		// is parsed, because listFoodOnSale is filled only in parseManageFoodInfo.
		getFoodList();
		initView();
	}

	/**
	 * 获取食物列表
	 */
	private void getFoodList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_FOOD_TAG, 0,
				"https://api.shop-backend.example/shopapi/food/getFood", params);
	}

	private void initView() {

		edit_smart_name = (EditText) findViewById(R.id.edit_smart_name);
		edit_smart_number = (EditText) findViewById(R.id.edit_smart_number);
		food_name = (TextView) findViewById(R.id.food_name);
		food_qty = (EditText) findViewById(R.id.food_qty);
		choose = (ImageView) findViewById(R.id.choose);
		choose_r = (RelativeLayout) findViewById(R.id.choose_r);
		add = (Button) findViewById(R.id.add);
		sure = (Button) findViewById(R.id.sure);
		edit_smart_name.setText(getIntent().getExtras().getString("name"));
		edit_smart_number.setText(getIntent().getExtras().getString("number"));
		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch);
		wiperSwitch.setOnChangedListener(this);
		// Integer.parseInt throws if the "is_used" extra is missing or not a number; any value
		// other than 1 starts the switch off.
		wiper_switch = Integer.parseInt(getIntent().getExtras().getString("is_used"));
		if (wiper_switch == 1) {
			wiperSwitch.setChecked(true);
		} else {
			wiperSwitch.setChecked(false);
		}
		smart_meal_list = (ListView) findViewById(R.id.smart_meal_list);
		listItems = (List<Items>) getIntent().getSerializableExtra("list");

		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		// On a move event the scroll view is allowed to intercept touches again; returning false
		// leaves the list's own handling unchanged.
		smart_meal_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

		if (listItems != null) {
			smartMealAdapter = new SmartMealAdapter(listItems, getApplicationContext());
			smart_meal_list.setAdapter(smartMealAdapter);
			Utility.setListViewHeightBasedOnChildren(smart_meal_list);
		}

		smart_meal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos = position;
				// Rebuilt on each row click as "1份" to "10份", so every entry is at least two
				// characters long, which the substring(0, 2) in the dialog relies on.
				listNumber.clear();
				for (int i = 1; i <= 10; i++)
					listNumber.add(i + "份");
				showEditDialog();
			}
		});
		
		mIvTitleRight.setImageResource(R.drawable.white_delete);
		/*-------------------set OnClickListener---------------------------*/
		setOnclick(choose, choose_r, add, sure, mIvTitleRight, mIvTitleLeft);

		/*---------------------set Title---------------------*/
		setTitleText(R.string.smart_meal);

		Log.d("json", "listSmart------------->>>" + listItems);

	}

	/**
	 * 弹出编辑菜单对话框
	 */
	private void showEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		View view = View.inflate(this, R.layout.choose_food_number_dialog, null);

		choose_food_number_list = (ListView) view.findViewById(R.id.choose_food_number_list);
		chooseNumberAdapter = new ChooseNumberAdapter(this, listNumber);
		choose_food_number_list.setAdapter(chooseNumberAdapter);
		final EditText enter_number = (EditText) view.findViewById(R.id.enter_number);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A typed quantity is applied only when the field is not blank; otherwise the
				// dialog closes with no change.
				boolean filled = isFilled(enter_number);
				if (filled) {
					listItems.get(pos).setQty(enter_number.getText().toString());
					EditSmartMeal edit_smart_items = new EditSmartMeal();
					// A row added on this screen only updates the quantity of its matching pending
					// addition (matched by food_id), so the server still receives a single add
					// entry.
					if (listItems.get(pos).getId().equals("0")) {// 新添加，尚未保存
						for (int i = 0; i < add_smart.size(); i++) {
							if (add_smart.get(i).getFood_id().equals(listItems.get(pos).getFood_id())) {
								add_smart.get(i).setQty(listItems.get(pos).getQty());
							}
						}
					} else {// 已保存的菜品
						edit_smart_items.setId(listItems.get(pos).getId());
						edit_smart_items.setFood_id(listItems.get(pos).getFood_id());
						edit_smart_items.setQty(listItems.get(pos).getQty());
						edit_smart_items.setDelete("0");
						// Every confirmed change appends a new entry, so editing the same saved
						// row twice queues two entries with the same id.
						edit_smart.add(edit_smart_items);
					}
					smartMealAdapter.setData(listItems);
					Utility.setListViewHeightBasedOnChildren(smart_meal_list);
				}
			}
		});
		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditSmartMeal delete_items = new EditSmartMeal();
				// An unsaved row only has to leave add_smart. A stored row instead gets a delete
				// entry, and its queued edits are dropped.
				if (listItems.get(pos).getId().equals("0")) {// 新添加，尚未保存
					for (int i = 0; i < add_smart.size(); i++) {
						if (add_smart.get(i).getFood_id().equals(listItems.get(pos).getFood_id())) {
							add_smart.remove(i);
						}
					}
				} else {// 已保存的菜品
					delete_items.setId(listItems.get(pos).getId());
					delete_items.setFood_id(listItems.get(pos).getFood_id());
					delete_items.setQty(listItems.get(pos).getQty());
					delete_items.setDelete("1");
					delete_smart.add(delete_items);
					// Iterates backwards so that removing entries does not shift the indices still
					// to be visited.
					for (int i = edit_smart.size() - 1; i >= 0; i--) {
						if (edit_smart.get(i).getId().equals(delete_items.getId())) {
							edit_smart.remove(i); // 已删除的菜品不再发修改
						}
					}
				}
				// The row is removed from the visible list last, because the branches above still
				// read it through pos.
				listItems.remove(pos);
				smartMealAdapter.setData(listItems);
				Utility.setListViewHeightBasedOnChildren(smart_meal_list);
			}
		});
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		choose_food_number_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks the quantity from the list label. For "10份" the first two characters "10"
				// are digits, so the quantity is "10". For "3份" they are "3份", which fails the
				// test, so only "3" is used.
				if (isNumeric(listNumber.get(position).substring(0, 2))) {
					listItems.get(pos).setQty(listNumber.get(position).substring(0, 2));
				} else {
					listItems.get(pos).setQty(listNumber.get(position).substring(0, 1));
				}
				EditSmartMeal edit_smart_items = new EditSmartMeal();
				if (listItems.get(pos).getId().equals("0")) {// 新添加，尚未保存
					for (int i = 0; i < add_smart.size(); i++) {
						if (add_smart.get(i).getFood_id().equals(listItems.get(pos).getFood_id())) {
							add_smart.get(i).setQty(listItems.get(pos).getQty());
						}
					}
				} else {// 已保存的菜品
					edit_smart_items.setId(listItems.get(pos).getId());
					edit_smart_items.setFood_id(listItems.get(pos).getFood_id());
					edit_smart_items.setQty(listItems.get(pos).getQty());
					edit_smart_items.setDelete("0");
					edit_smart.add(edit_smart_items);
				}
				smartMealAdapter.setData(listItems);
				Utility.setListViewHeightBasedOnChildren(smart_meal_list);
				// Choosing a preset applies the change and closes the dialog at once, without the
				// positive button.
				alertDialog.dismiss();

			}
		});
		alertDialog.show();
	}

	/**
	 * Returns true only when every character is a digit; an empty string also returns true because
	 * the loop never runs.
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断输入的内容是否都已填写
	 */
	public boolean isFilled(EditText... editTexts) {
		// Counts blank fields after trimming. The result is true only when the count is zero, so a
		// call with no fields returns true.
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String text = editTexts[i].getText().toString().trim();
			if (null == text || text.length() == 0) {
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
		case R.id.title_back:// 返回
			finish();
			break;
		case R.id.title_right:// 删除
			deleteSmartMeal();
			break;
		case R.id.add:// 添加
			boolean dishFilled = isFilled(food_qty);
			// A food must have been chosen through the picker (food_name not empty) and a quantity
			// entered before addSmart runs.
			if (dishFilled && food_name.getText().toString().length() > 0) {
				addSmart();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.sure:// 确定
			boolean groupFilled = isFilled(edit_smart_name, edit_smart_number);

			// Saving requires a non-blank name and number and at least one row left in the list.
			if (groupFilled && listItems.size() > 0) {
				try {
					edit();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.choose:// 打开选择菜品dialog
			// Resets the search list to a copy of the on-sale foods in the same order, so picker
			// positions line up with listSearchFood.
			listSearchFood.clear();
			for (int i = 0; i < listFoodOnSale.size(); i++) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
			showChooseFoodDialog();
			break;
		case R.id.choose_r:// 打开选择菜品dialog
			listSearchFood.clear();
			for (int i = 0; i < listFoodOnSale.size(); i++) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
			showChooseFoodDialog();
			break;

		}
	}

	/**
	 * 删除智能点餐
	 */
	private void deleteSmartMeal() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The group id comes from the launching intent; the reply is handled by
		// parseDeleteSmartMeal.
		params.put("id", getIntent().getExtras().getString("group_id"));
		requestData(DELETE_SMART_MEAL_TAG, 0, "https://api.shop-backend.example/shopapi/smart/delete", params);
	}

	/**
	 * 编辑智能点餐
	 */
	private void edit() throws JSONException {

		Map<String, String> params = new IdentityHashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));

		params.put("smartGroup[name]", edit_smart_name.getText().toString());
		params.put("smartGroup[number]", edit_smart_number.getText().toString());
		params.put("smartGroup[enabled]", wiper_switch + "");
		// Each pending entry sends four fields that share one index. Example: two additions and
		// one edit produce indices 0 and 1 for the additions and 2 for the edit. The
		// post-increment on the last field moves k on only after all four fields are written.
		int i, k = 0;// k: 菜品下标；IdentityHashMap不按放入的顺序发送，服务器按下标配对同一菜品的参数
		// Additions, then edits, then deletions are sent, each block continuing the same running
		// index.
		for (i = 0; i < add_smart.size(); i++) {
			params.put("smartItems[id][" + k + "]", add_smart.get(i).getId());
			params.put("smartItems[food_id][" + k + "]", add_smart.get(i).getFood_id());
			params.put("smartItems[qty][" + k + "]", add_smart.get(i).getQty());
			params.put("smartItems[delete][" + k++ + "]", add_smart.get(i).getDelete());
		}

		for (i = 0; i < edit_smart.size(); i++) {
			params.put("smartItems[id][" + k + "]", edit_smart.get(i).getId());
			params.put("smartItems[food_id][" + k + "]", edit_smart.get(i).getFood_id());
			params.put("smartItems[qty][" + k + "]", edit_smart.get(i).getQty());
			params.put("smartItems[delete][" + k++ + "]", edit_smart.get(i).getDelete());
		}

		for (i = 0; i < delete_smart.size(); i++) {
			params.put("smartItems[id][" + k + "]", delete_smart.get(i).getId());
			params.put("smartItems[food_id][" + k + "]", delete_smart.get(i).getFood_id());
			params.put("smartItems[qty][" + k + "]", delete_smart.get(i).getQty());
			params.put("smartItems[delete][" + k++ + "]", delete_smart.get(i).getDelete());
		}
		requestData(
				EDIT_SMART_MEAL_TAG,
				1,
				"https://api.shop-backend.example/shopapi/smart/update/id/"
						+ getIntent().getExtras().getString("group_id"), params);

	}

	/**
	 * 添加点餐
	 */

	private void addSmart() {
		// Duplicates are detected by food name, not food_id; a name already in listItems blocks
		// the add and shows a toast.
		canAdd = true;
		Items items = new Items();
		// Id "0" marks the row as unsaved, which the quantity and delete dialogs test for.
		items.setId("0");
		items.setFood_id(food_id);
		items.setFood_name(food_name.getText().toString());
		items.setQty(food_qty.getText().toString());
		items.setPrice(price);
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).getFood_name().equals(items.getFood_name())) {
				Toast toast = Toast.makeText(getApplicationContext(), "菜品已存在!", Toast.LENGTH_SHORT);
				toast.show();
				canAdd = false;
			}
		}

		if (canAdd) {
			listItems.add(items);
			EditSmartMeal add_items = new EditSmartMeal();
			add_items.setId("0");
			add_items.setFood_id(items.getFood_id());
			add_items.setQty(items.getQty());
			add_items.setDelete("0");
			add_smart.add(add_items);
			smartMealAdapter.setData(listItems);
			Utility.setListViewHeightBasedOnChildren(smart_meal_list);
			food_name.setText("");
			// Clears the chosen food and resets the quantity to 1 for the next addition; food_id
			// and price keep their last values.
			food_qty.setText("1");
		}
	}

	/**
	 * 弹出选择菜品dialog
	 */
	private void showChooseFoodDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		View view = View.inflate(this, R.layout.choose_food_dialog, null);

		choose_food_list = (ListView) view.findViewById(R.id.choose_food_list);
		// This local adapter hides the field of the same name; the text watcher below refills and
		// reattaches this local one when the search box is cleared.
		ChooseFoodAdapter chooseFoodAdapter = new ChooseFoodAdapter(this, listFoodOnSale);
		chooseFoodAdapter.setData(listFoodOnSale);
		choose_food_list.setAdapter(chooseFoodAdapter);

		// Appends to listSearchFood without clearing it, so the list keeps any entries copied in
		// beforehand.
		for (int i = 0; i < listFoodOnSale.size(); i++) {
			listSearchFood.add(listFoodOnSale.get(i));
		}
		final EditText find_food = (EditText) view.findViewById(R.id.find_food);
		find_food.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 随着字符串的改变，实时监听搜索框中的内容，并显示到listview适配器中
				String text = find_food.getText().toString();
				// Non-empty text filters through notifyListView; clearing the box restores the
				// full on-sale list.
				if (text != null && text.length() > 0) {
					notifyListView(text);
				} else {
					listSearchFood.clear();
					for (int i = 0; i < listFoodOnSale.size(); i++) {
						listSearchFood.add(listFoodOnSale.get(i));
					}
					// 如果搜索框中无内容，则显示完整的list内容
					chooseFoodAdapter.setData(listSearchFood);
					choose_food_list.setAdapter(chooseFoodAdapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		choose_food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from listSearchFood by the clicked position, so the adapter shown must be
				// backed by that list in the same order.
				food_name.setText(listSearchFood.get(position).getFood_name());
				price = listSearchFood.get(position).getPrice();
				food_id = listSearchFood.get(position).getId();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 实时监听搜索框中的内容并刷新adatper
	 */
	private void notifyListView(String text) {
		// Refills listSearchFood with the on-sale foods whose name contains the text
		// (String.contains, case-sensitive), keeping their original order.
		if (listSearchFood.size() > 0) {
			listSearchFood.clear();
		}
		for (int i = 0; i < listFoodOnSale.size(); i++) {
			if (listFoodOnSale.get(i).getFood_name().contains(text)) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
		}

		// Builds a new adapter on every keystroke and stores it in the field, replacing the one
		// shown in the list.
		chooseFoodAdapter = new ChooseFoodAdapter(this, listSearchFood);
		chooseFoodAdapter.setData(listSearchFood);
		choose_food_list.setAdapter(chooseFoodAdapter);
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply carries its body under the "json" key; msg.what holds the tag given to
		// requestData and selects the parser.
		String json = msg.getData().getString("json");
		Log.d("asker", "添加智能点餐json" + json);

		switch (msg.what) {
		case MANAGE_FOOD_TAG:// 获取食物列表数据
			parseManageFoodInfo(json);
			break;
		case DELETE_SMART_MEAL_TAG:// 删除智能点餐
			parseDeleteSmartMeal(json);
			break;
		case EDIT_SMART_MEAL_TAG:// 编辑智能点餐
			parseEditSmartMeal(json);
			break;
		}
	}

	private void parseDeleteSmartMeal(String json) {
		boolean stateJson = JsonTools.stateJson(json, this);
		if (stateJson) {
			Intent intent = new Intent(this, ManageSmartMealAty.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ManageSmartMealAty and finishes the
			// activities above it, this screen included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void parseEditSmartMeal(String json) {
		boolean stateJson = JsonTools.stateJson(json, this);
		if (stateJson) {
			Intent intent = new Intent(this, ManageSmartMealAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 解析食物信息
	 */
	private void parseManageFoodInfo(String json) {
		// Nothing is parsed unless JsonTools.stateJson accepts the reply.
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray items = jsonObject.getJSONArray("items");
				// 转换为菜品列表
				Gson gson = new Gson();
				// Gson maps the "items" array to Foods objects.
				listFood = gson.fromJson(items.toString(), new TypeToken<List<Foods>>() {
				}.getType());
				for (int i = 0; i < listFood.size(); i++) {
					// Only foods with status "1" reach the picker. The on-sale list is appended
					// to, never cleared, so a second reply would add its foods again.
					if (listFood.get(i).getStatus().equals("1")) {
						listFoodOnSale.add(listFood.get(i));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开关监听
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Only records the flag; it is sent as smartGroup[enabled] when the group is saved, and
		// toggling makes no request.
		switch (wiperSwitch.getId()) {
		case R.id.wiperSwitch:
			if (checkState) {
				wiper_switch = 1;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			} else {
				wiper_switch = 0;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			}
			break;
		}

	}

}
