/*
 * Shows the shop's on-sale foods and lets the user search, open, add or swipe-delete them. The
 * launching intent decides whether all foods or one category's foods are loaded. Requests go out
 * through the inherited requestData with a tag, and replies come back to handleMsg, which routes
 * each one by that tag to a parser. Three lists are shared: the parsed server list, the subset
 * whose status is "1", and the search matches. searchFlag says which of the last two the adapter
 * shows, so positions from clicks and swipes are resolved against that list. A broadcast with
 * ACTION_NAME reloads the category list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.renmevo.merchant.bean.Foods;
import com.renmevo.merchant.bean.FoodsHasOption;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageFoodAty extends BaseAty {
	/**
	 * Private request tag for the single-food query, kept apart from the inherited MANAGE_FOOD_TAG
	 * so parseManageFoodInfo can tell the two reply shapes apart: an object under "food" versus an
	 * array under "items".
	 */
	private static final int MANAGE_FOOD_TAG_BY_FOOD_ID = 0x1101;

    /**
     * Every food parsed from the last list reply, before filtering; each reply replaces the
     * reference rather than refilling the list.
     */
    private List<Foods> listFood = new ArrayList<Foods>();

    /**
     * Foods whose status equals "1". The adapter shows this list when no search is active, and
     * click and delete positions index into it while searchFlag is false.
     */
    private List<Foods> listFoodOnSale = new ArrayList<Foods>();

    /**
     * Matches of the last search, rebuilt in place from listFoodOnSale by notifyListView;
     * positions index into it while searchFlag is true.
     */
    private List<Foods> mListSearch = new ArrayList<Foods>();

    private SwipeMenuListView food_list;

    private ManageFoodAdapter manageFoodAdapter;

    /**
     * Index into listFoodOnSale of the food whose delete request is pending, set by delete and
     * read by parseDeleteFood; -1 means the food was not found there.
     */
    public int pos = -1;

    private String category_name;

    private String category_id;

    private EditText mSearchEt;

    private ImageView mIvSearchIcon;

    /**
     * True while the adapter shows mListSearch; notifyListView sets it and emptying the search box
     * clears it.
     */
    public boolean searchFlag = false;

    /**
     * Launch mode read from the intent; only the value FOOD_BY_TAG selects the per-category list.
     */
    private String flag;

    /**
     * Action of the broadcast that makes this screen fetch its category's foods again.
     */
    public static final String ACTION_NAME = "ADD_FOOD_ACTION";

    /**
     * Refetches the current category's foods when ACTION_NAME arrives; the reply then goes through
     * handleMsg as an ordinary list reply and replaces the shown data.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_NAME.equals(action)) {
                if (category_id != null && category_name.length() > 0) {
                    getListData(category_id);
                }
            }
        }
    };

    /**
     * 注册自定义广播
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Detaches the receiver before teardown so broadcasts no longer reach this activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_manage_food);
        
        Intent intent = getIntent();
        // The flag extra picks the data source: with FOOD_BY_TAG, the category id and name from
        // the intent drive a category query; otherwise all foods are fetched and both category
        // fields stay null.
        flag = intent.getStringExtra("flag");
        if (flag != null && flag.equals("FOOD_BY_TAG")) {
            category_id = intent.getStringExtra("category_id");
            category_name = intent.getStringExtra("category_name");
            getListData(category_id);
        } else {
            getListData();
        }
        
        // initView must create manageFoodAdapter before any reply reaches parseManageFoodInfo,
        // which calls setData on it.
        initView();
    }

    /**
     * Requests every food of the shop; pagesize and currentpage are sent as "0", and the reply is
     * tagged MANAGE_FOOD_TAG.
     */
    private void getListData() {
        String url = "https://api.shop.example/shopapi/food/getFood";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        params.put("pagesize", "0");
        params.put("currentpage", "0");
        requestData(MANAGE_FOOD_TAG, 0, url, params);
    }
    
    private void getListDataByFoodId() {
    	String url = "https://api.shop.example/shopapi/food/getFood";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("pagesize", "0");
		params.put("currentpage", "0");
		// fixed food id
		params.put("food_id", "5");
		requestData(MANAGE_FOOD_TAG_BY_FOOD_ID, 0, url, params);
    }

    /**
     * Same list request against the per-category endpoint with category_id added; it is public
     * because the broadcast receiver also calls it. The reply shares MANAGE_FOOD_TAG, so it is
     * parsed exactly like the full list.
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

    private void initView() {
        mSearchEt = (EditText) findViewById(R.id.search);
        mSearchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box drops the filter at once: the adapter goes back to
                // listFoodOnSale and searchFlag goes false, so clicks and deletes index that list
                // again. Non-empty text does nothing here; filtering only runs when the search
                // icon is tapped.
                if (s == null || s.length() == 0) {
                    manageFoodAdapter.setData(listFoodOnSale);
                    searchFlag = false;
                }
            }
        });
        mIvSearchIcon = (ImageView) findViewById(R.id.search_action);

        food_list = (SwipeMenuListView) findViewById(R.id.food_list);
        food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ManageFoodAty.this, EditFoodAty.class);
                Bundle bundle = new Bundle();
                // The tapped position belongs to whichever list is displayed, so searchFlag picks
                // the list; the chosen Foods goes to EditFoodAty as a Serializable extra under
                // listBean.
                if (searchFlag) {
                    bundle.putSerializable("listBean", mListSearch.get(position));
                } else {
                    bundle.putSerializable("listBean", listFoodOnSale.get(position));
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Every row gets exactly one swipe button, so index 0 in the menu listener below always
        // means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The width is given in dp and converted, so the button keeps the same physical
                // size across screen densities.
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
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        delete(position);
                        break;
                }
                return false;
            }

        });
        // The adapter starts on listFood; the first list reply switches it to listFoodOnSale
        // through setData.
        manageFoodAdapter = new ManageFoodAdapter(this, listFood);
        food_list.setAdapter(manageFoodAdapter);
        setOnclick(mIvTitleLeft, mIvTitleRight, mIvSearchIcon);
        setTitleText(R.string.manage_food);
    }

    /**
     * Sends the delete for the food at the displayed position, then records that food's index in
     * listFoodOnSale rather than the displayed position, because parseDeleteFood removes from
     * listFoodOnSale. Example: a search showing [B, D] out of [A, B, C, D]; swiping row 1 deletes
     * D and sets pos to 3.
     */
    private void delete(int position) {
        String url = "https://api.shop.example/shopapi/food/delFood";
        // the position refers to the list currently shown
        Foods food = searchFlag ? mListSearch.get(position) : listFoodOnSale.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        params.put("food_id", food.getId());
        requestData(DELETE_FOOD_TAG, 0, url, params);
        // mListSearch holds the same instances taken from listFoodOnSale, so the lookup finds the
        // food whichever list was shown.
        pos = listFoodOnSale.indexOf(food);
    }

    /**
     * Refills mListSearch in place with every on-sale food whose name contains the text,
     * case-sensitively and in list order, then shows it. Example: "rice" over [Fried rice,
     * Noodles, rice bowl] yields [Fried rice, rice bowl].
     */
    private void notifyListView(String text) {
        if (mListSearch.size() > 0) {
            mListSearch.clear();
        }
        for (int i = 0; i < listFoodOnSale.size(); i++) {
            if (listFoodOnSale.get(i).getFood_name().contains(text)) {
                mListSearch.add(listFoodOnSale.get(i));
            }
        }
        searchFlag = true;
        manageFoodAdapter.setData(mListSearch);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                intent.setClass(ManageFoodAty.this, AddFoodAty.class);
                // Both category extras are null when the screen was opened without FOOD_BY_TAG.
                intent.putExtra("category_name", category_name);
                intent.putExtra("category_id", category_id);
                // CLEAR_TOP closes any activities above an existing AddFoodAty in the task instead
                // of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.search_action:
                String text = mSearchEt.getText().toString();
                // An empty search box leaves the current view unchanged.
                if (text != null && text.length() > 0) {
                    notifyListView(text);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Each reply carries the raw response text under the json key of the message bundle, and
        // msg.what is the tag that was given to requestData.
        Bundle data = msg.getData();
        String json = data.getString("json");
        Log.d("json", "管理菜品json" + json);
        switch (msg.what) {
        	case DELETE_FOOD_TAG:
        		parseDeleteFood(json);
        	case MANAGE_FOOD_TAG_BY_FOOD_ID:
        		parseManageFoodInfo(json, msg.what);
        		break;
            case MANAGE_FOOD_TAG:
                parseManageFoodInfo(json, msg.what);
                break;
        }
    }

    /**
     * Parses only replies that JsonTools.stateJson accepts. A missing items key throws
     * JSONException before listFoodOnSale is cleared, so the exception is printed and the lists
     * stay as they were.
     */
    private void parseManageFoodInfo(String json, int what) {
        boolean stateJson = JsonTools.stateJson(json, this);
        try {
            if (stateJson) {
                JSONObject obj = new JSONObject(json);
                Gson gson = new Gson();
                
                if (what == MANAGE_FOOD_TAG_BY_FOOD_ID) {
                	JSONObject food = obj.getJSONObject("food");
                	FoodsHasOption foodsBean = gson.fromJson(food.toString(), FoodsHasOption.class);
                	Log.d("json", "----------foodsBean-----------" + foodsBean);
                	
                	List<Foods> listFoodsHasOption = new ArrayList<Foods>();
                	listFoodsHasOption.add(foodsBean);
                	
			} else if (what == MANAGE_FOOD_TAG) {
                    // The items array maps to a fresh List<Foods>, and only entries with status
                    // "1" are copied into listFoodOnSale. That list is cleared first, so a reload
                    // replaces its contents instead of appending. Example: statuses [1, 0, 1] keep
                    // the first and third foods.
                    JSONArray foods = obj.getJSONArray("items");
                    listFood = gson.fromJson(foods.toString(), new TypeToken<List<Foods>>() {}.getType());
                    Log.d("json", "--------》》》》》》" + listFood);

                    listFoodOnSale.clear();
                    for (int i = 0; i < listFood.size(); i++) {
                        if (listFood.get(i).getStatus().equals("1")) {
                            listFoodOnSale.add(listFood.get(i));
                        }
                    }
                    // Points the adapter at the filtered list and redraws it.
                    manageFoodAdapter.setData(listFoodOnSale);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, removes the pending food from listFoodOnSale at pos and the same object from
     * mListSearch, keeping both views in step; remove(Object) does nothing if the food was not
     * among the matches. When pos is -1, only the redraw happens. A reply that stateJson rejects
     * shows the failure dialog instead.
     */
    private void parseDeleteFood(String json) {
        if (JsonTools.stateJson(json, this)) {
            if (pos >= 0) {
                mListSearch.remove(listFoodOnSale.remove(pos));
            }
            // notifyDataSetChanged is enough because the adapter holds one of these same list
            // objects, which were changed in place.
            manageFoodAdapter.notifyDataSetChanged();
        } else {
            showDeleteFailDialog();
        }
    }

    /**
     * Draws rows with the name and price from whichever list setData last gave it. It keeps the
     * caller's list reference, so changes to that list appear after notifyDataSetChanged.
     */
    class ManageFoodAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater listContainer; // 视图容器

        private List<Foods> listItems; // 商品列表

        public ManageFoodAdapter(Context context, List<Foods> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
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
            ListItemView listItemView;
            // Recycled rows carry their ListItemView in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.manage_food_item, null);
                listItemView.foodName = (TextView) convertView.findViewById(R.id.foodName);
                listItemView.priceYuan = (TextView) convertView.findViewById(R.id.priceYuan);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            Foods foods = listItems.get(position);
            listItemView.foodName.setText(foods.getFood_name());
            listItemView.priceYuan.setText(foods.getPrice());
            return convertView;
        }

        public final class ListItemView {
            public TextView foodName;

            public TextView priceYuan;
        }

        /**
         * Swaps the backing list reference and redraws; the list is not copied.
         */
        public void setData(List<Foods> listItems) {
            this.listItems = listItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Dialog built from the delete_fail layout; its know button only dismisses it.
     */
    private void showDeleteFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageFoodAty.this);
        View view = View.inflate(ManageFoodAty.this, R.layout.delete_fail, null);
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

    private int dp2px(int dp) {
        // Converts dp to pixels for the current density, truncating the fraction; e.g. 70 dp at
        // density 2.0 gives 140 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
