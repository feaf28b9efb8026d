/*
 * Builds a smart-meal group. The screen loads the shop's foods and keeps only those with status
 * "1" as choices. The user picks a food through a searchable dialog, gives a quantity, and appends
 * it to listItems, which backs the on-screen list. Tapping a row stores its index in pos and opens
 * a dialog that changes that item's quantity or removes it. Confirming checks the name, the number
 * and that there is at least one item, then posts the group with its enabled flag and indexed food
 * ids and quantities. Both network replies come back through handleMsg, keyed by tag.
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

/**
 * 添加智能点餐组
 */
public class AddSmartMealAty extends BaseAty implements WiperSwitch.OnChangedListener {
	private EditText edit_smart_name, edit_smart_number;
	private CustomScrollView scrollView;
	private TextView food_name;
	private EditText food_qty;
	private ListView smart_meal_list, choose_food_list,
			choose_food_number_list;
	private ImageView choose;
	private RelativeLayout choose_r;
	private Button add, sure;
	/**
	 * listFood holds every parsed food, and listFoodOnSale is the status "1" subset that feeds the
	 * chooser. listSearchFood is the filtered copy shown in the chooser; its positions are what
	 * the row click reads.
	 */
	private List<Foods> listFood = new ArrayList<Foods>();
	private List<Foods> listFoodOnSale = new ArrayList<Foods>();
	private List<Foods> listSearchFood = new ArrayList<Foods>();
	/**
	 * Chosen foods in display order; the list adapter, pos and the upload indexes all refer to
	 * positions in this list.
	 */
	private List<Items> listItems = new ArrayList<Items>();
	/**
	 * Quantity labels "1份" to "10份", rebuilt before each edit dialog opens.
	 */
	private List<String> listNumber = new ArrayList<String>();
	private SmartMealAdapter smartMealAdapter;
	private ChooseFoodAdapter chooseFoodAdapter;
	private ChooseNumberAdapter chooseNumberAdapter;
	private WiperSwitch wiperSwitch;
	/**
	 * 1 while the switch is on and 0 when it is off. It starts at 1 to match setChecked(true) in
	 * initView and is sent as smartGroup[enabled].
	 */
	private int wiper_switch = 1;
	private boolean canAdd;
	/**
	 * Index of the last tapped row in listItems, or -1 before any tap; the edit dialog's buttons
	 * and quantity list read it when they fire.
	 */
	public int pos = -1;
	/**
	 * food_id and price hold the most recent pick from the chooser and are copied into the next
	 * Items built by addSmart.
	 */
	public String food_id;
	public String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载主界面布局文件
		setView(R.layout.aty_smart_meal);
		// 获取菜品
		getFoodList();
		// 初始化控件
		initView();
	}

	/**
	 * 获取菜品
	 */
	private void getFoodList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		requestData(MANAGE_FOOD_TAG, 0,
				"https://api.diner-shop.example/shopapi/food/getFood", params);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// EditText
		edit_smart_name = (EditText) findViewById(R.id.edit_smart_name);
		edit_smart_number = (EditText) findViewById(R.id.edit_smart_number);
		// ScrollView
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		// TextView
		food_name = (TextView) findViewById(R.id.food_name);
		// EditText
		food_qty = (EditText) findViewById(R.id.food_qty);
		// ListView
		smart_meal_list = (ListView) findViewById(R.id.smart_meal_list);
		smart_meal_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a drag, the outer scroll view is allowed to intercept again so the page can
				// scroll. Returning false leaves the list's own touch handling in place.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		smart_meal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index is stored because the dialog callbacks run later and read it from
				// pos. The ten labels are rebuilt from scratch each time.
				pos = position;
				listNumber.clear();
				for (int i = 1; i <= 10; i++) {
					listNumber.add(i + "份");
				}
				showEditDialog();
			}

		});
		// 适配器
		smartMealAdapter = new SmartMealAdapter(listItems,
				getApplicationContext());
		smart_meal_list.setAdapter(smartMealAdapter);
		// 动态设置ListView的高度
		Utility.setListViewHeightBasedOnChildren(smart_meal_list);
		// ImageView
		choose = (ImageView) findViewById(R.id.choose);
		// RelativeLayout
		choose_r = (RelativeLayout) findViewById(R.id.choose_r);
		// Button
		add = (Button) findViewById(R.id.add);
		sure = (Button) findViewById(R.id.sure);
		// WiperSwitch
		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch);
		// The switch starts on, matching the initial wiper_switch value of 1.
		wiperSwitch.setChecked(true);
		wiperSwitch.setOnChangedListener(this);
		// 设置标题可见性
		mIvTitleRight.setVisibility(View.GONE);
		// 设置标题
		setTitleText(R.string.smart_meal);
		// 设置监听器
		setOnclick(choose, choose_r, add, sure, mIvTitleLeft);
	}

	/**
	 * 显示编辑dialog框
	 */
	private void showEditDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 左按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		View view = View.inflate(AddSmartMealAty.this,
				R.layout.choose_food_number_dialog, null);
		choose_food_number_list = (ListView) view
				.findViewById(R.id.choose_food_number_list);
		chooseNumberAdapter = new ChooseNumberAdapter(AddSmartMealAty.this,
				listNumber);
		choose_food_number_list.setAdapter(chooseNumberAdapter);

		final EditText enter_number = (EditText) view
				.findViewById(R.id.enter_number);
		// 右按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// A typed quantity is applied only when it is non-blank; otherwise OK leaves the
				// item unchanged.
				boolean filled = isFilled(enter_number);
				if (filled) {
					listItems.get(pos).setQty(enter_number.getText().toString());
					smartMealAdapter.setData(listItems);
					Utility.setListViewHeightBasedOnChildren(smart_meal_list);
				}

			}
		});

		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Removes the item at pos; later rows shift down one index.
				listItems.remove(pos);
				smartMealAdapter.setData(listItems);
				Utility.setListViewHeightBasedOnChildren(smart_meal_list);
			}
		});
		builder.setView(view);
		// The dialog is created before the quantity list's listener so that a pick can dismiss it
		// directly.
		final AlertDialog alertDialog = builder.create();
		choose_food_number_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns a label into a number. "10份".substring(0, 2) is "10", which is all digits,
				// so 10 is stored. "3份".substring(0, 2) is "3份", which is not numeric, so
				// substring(0, 1) gives "3".
				if (isNumeric(listNumber.get(position).substring(0, 2))) {
					listItems.get(pos).setQty(
							listNumber.get(position).substring(0, 2));
				} else {
					listItems.get(pos).setQty(
							listNumber.get(position).substring(0, 1));
				}
				smartMealAdapter.setData(listItems);
				Utility.setListViewHeightBasedOnChildren(smart_meal_list);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 判断是不是数字
	 */
	public static boolean isNumeric(String str) {
		// Scans from the last character and returns false at the first non-digit, so an empty
		// string returns true.
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断输入框是否都已填写
	 */
	public boolean isFilled(EditText... text) {
		// Counts fields that are blank after trimming. The result is true only when none are
		// blank, so a call with no arguments returns true.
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
		// Both the row and the arrow icon reset listSearchFood to the on-sale foods before the
		// chooser opens.
		case R.id.choose_r:
			listSearchFood.clear();
			for (int i = 0; i < listFoodOnSale.size(); i++) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
			showChooseFoodDialog();
			break;
		case R.id.choose:
			listSearchFood.clear();
			for (int i = 0; i < listFoodOnSale.size(); i++) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
			showChooseFoodDialog();
			break;
		case R.id.add:
			// A food must already be picked (food_name non-empty) and a quantity typed before
			// addSmart runs.
			boolean dishFilled = isFilled(food_qty);
			if (dishFilled && food_name.getText().toString().length() > 0) {
				addSmart();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;

		case R.id.sure:
			boolean groupFilled = isFilled(edit_smart_name, edit_smart_number);
			// The group needs a name, a number and at least one item. A JSONException from add is
			// only printed.
			if (groupFilled && listItems.size() > 0) {
				try {
					add();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}
	}

	/**
	 * 加入智能点餐列表
	 */
	private void addSmart() {
		// canAdd starts true and is cleared by any existing item with the same food name, so each
		// name appears at most once. The loop keeps running and shows a toast for each match.
		canAdd = true;
		Items items = new Items();
		items.setFood_id(food_id);
		items.setFood_name(food_name.getText().toString());
		items.setQty(food_qty.getText().toString());
		items.setPrice(price);
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).getFood_name().equals(items.getFood_name())) {
				Toast toast = Toast.makeText(getApplicationContext(), "菜品已存在!",
						Toast.LENGTH_SHORT);
				toast.show();
				canAdd = false;
			}
		}
		if (canAdd) {
			listItems.add(items);
			smartMealAdapter.setData(listItems);
			Utility.setListViewHeightBasedOnChildren(smart_meal_list);
			// After a successful add, the form resets to no food and a quantity of "1".
			food_name.setText("");
			food_qty.setText("1");
		}
	}

	/**
	 * 显示选择菜品dialog框
	 */
	private void showChooseFoodDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 左按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		View view = View.inflate(AddSmartMealAty.this,
				R.layout.choose_food_dialog, null);
		choose_food_list = (ListView) view.findViewById(R.id.choose_food_list);
		// This adapter is local and starts on the full on-sale list; it is replaced whenever the
		// search text changes.
		final ChooseFoodAdapter chooseFoodAdapter = new ChooseFoodAdapter(AddSmartMealAty.this,
				listFoodOnSale);
		chooseFoodAdapter.setData(listFoodOnSale);
		choose_food_list.setAdapter(chooseFoodAdapter);
		for (int i = 0; i < listFoodOnSale.size(); i++) {
			listSearchFood.add(listFoodOnSale.get(i));
		}
		final EditText find_food = (EditText) view.findViewById(R.id.find_food);
		// Each edit refilters the list. Blank text restores all on-sale foods; any other text goes
		// to notifyListView.
		find_food.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = find_food.getText().toString();
				if (str == null || str.length() <= 0) {
					listSearchFood.clear();
					for (int i = 0; i < listFoodOnSale.size(); i++) {
						listSearchFood.add(listFoodOnSale.get(i));
					}
					chooseFoodAdapter.setData(listSearchFood);
					choose_food_list.setAdapter(chooseFoodAdapter);
				} else {
					notifyListView(str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		choose_food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from listSearchFood because the clicked position refers to the filtered
				// rows on screen. The name, price and id are kept for addSmart.
				food_name.setText(listSearchFood.get(position).getFood_name());
				price = listSearchFood.get(position).getPrice();
				food_id = listSearchFood.get(position).getId();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 改变listView列表
	 */
	private void notifyListView(String str) {
		// Plain, case-sensitive substring match: typing "rice" keeps "fried rice" but not "Rice
		// bowl".
		if (listSearchFood.size() > 0) {
			listSearchFood.clear();
		}
		for (int i = 0; i < listFoodOnSale.size(); i++) {
			if (listFoodOnSale.get(i).getFood_name().contains(str)) {
				listSearchFood.add(listFoodOnSale.get(i));
			}
		}
		// A new adapter over the filtered list is set on the chooser, replacing whatever it showed
		// before.
		chooseFoodAdapter = new ChooseFoodAdapter(AddSmartMealAty.this,
				listSearchFood);
		chooseFoodAdapter.setData(listSearchFood);
		choose_food_list.setAdapter(chooseFoodAdapter);
	}

	/**
	 * 添加智能点餐组
	 * 
	 * @throws JSONException
	 */
	private void add() throws JSONException {
		// 上传智能点餐组数据；IdentityHashMap不按放入的顺序发送，故每个菜品的数组参数键带下标，服务器按下标配对
		Map<String, String> params = new IdentityHashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("smartGroup[name]", edit_smart_name.getText().toString());
		params.put("smartGroup[number]", edit_smart_number.getText().toString());
		params.put("smartGroup[enabled]", wiper_switch + "");

		// For two items, the loop adds smartItems[food_id][0], smartItems[qty][0],
		// smartItems[food_id][1] and smartItems[qty][1].
		for (int i = 0; i < listItems.size(); i++) {
			params.put("smartItems[food_id][" + i + "]", listItems.get(i)
					.getFood_id());
			params.put("smartItems[qty][" + i + "]", listItems.get(i)
					.getQty());
		}
		Log.d("json", "田间参数+------------" + params.keySet().toString());
		requestData(ADD_SMART_MEAL_TAG, 1,
				"https://api.diner-shop.example/shopapi/smart/add", params);
	}

	@Override
	public void handleMsg(Message msg) {
		// Each reply carries its body under "json" in the message data. msg.what is the tag given
		// to requestData and picks the parser.
		String json = msg.getData().getString("json");
		Log.d("asker", "添加智能点餐json" + json);
		switch (msg.what) {
		// 解析获取菜品信息
		case MANAGE_FOOD_TAG:
			parseManageFoodInfo(json);
			break;
		// 解析提交添加智能点餐组
		case ADD_SMART_MEAL_TAG:
			parseAddSmartMeal(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析获取菜品信息
	 */
	private void parseManageFoodInfo(String json) {
		// Parsing happens only when JsonTools.stateJson accepts the reply; otherwise the lists are
		// left as they were.
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				// 解析获取的菜品数据
				Gson gson = new Gson();
				listFood = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Foods>>() {
						}.getType());
				for (int i = 0; i < listFood.size(); i++) {
					// Only foods with status "1" go into the chooser source; the rest stay only in
					// listFood.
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
	 * 解析提交添加智能点餐组
	 */
	private void parseAddSmartMeal(String json) {
		// On success the app returns to ManageSmartMealAty with CLEAR_TOP; otherwise the screen
		// stays as it is.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(AddSmartMealAty.this,
					ManageSmartMealAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * WiperSwitch状态监听
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()) {
		case R.id.wiperSwitch:
			// The switch state becomes 1 or 0 and is read at the next upload.
			if (checkState) {
				wiper_switch = 1;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			} else {
				wiper_switch = 0;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			}
			break;
		default:
			break;
		}
	}
}
