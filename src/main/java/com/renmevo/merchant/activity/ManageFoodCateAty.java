/*
 * Lists the shop's food categories not marked deleted and lets the user open a category's foods,
 * edit or delete a category by swiping, or add one. onCreate sends the category request once. The
 * reply arrives in handleMsg, is parsed into listFoodCategory, and its live entries are copied
 * into listFoodCategory2. The adapter shows listFoodCategory2, and every click and swipe position
 * is resolved against it. A delete remembers the swiped position in pos and removes that row only
 * after the server confirms.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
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
import com.renmevo.merchant.bean.FoodCategory;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageFoodCateAty extends BaseAty {

    private SwipeMenuListView category_list;

    private ManageFoodCateAdapter manageFoodCateAdapter;

    /**
     * Every category from the last reply, including deleted ones; each parse replaces the
     * reference.
     */
    private List<FoodCategory> listFoodCategory = new ArrayList<FoodCategory>();

    /**
     * Categories whose is_deleted is "0". This is the displayed list, so click, swipe and delete
     * positions index into it.
     */
    private List<FoodCategory> listFoodCategory2 = new ArrayList<FoodCategory>();

    /**
     * Displayed position of the category whose delete request is pending; delete sets it and
     * parseDeleteFoodCate uses it.
     */
    public int pos = -1;

    /**
     * Column header views above the list, made bold in initView.
     */
    private TextView category_name;

    private TextView sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_manage_foodcate);
        getListData();
        // initView must create manageFoodCateAdapter before the reply is parsed, since the parser
        // calls setData on it.
        initView();
    }

    /**
     * Requests every category with pagesize and currentpage sent as "0"; the reply is tagged
     * MANAGE_FOOD_CATE_TAG.
     */
    private void getListData() {
        Log.d("asker", "ManageFoodCateList-----");
        String url = "https://api.shop.example/shopapi/food/getFoodCate";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        params.put("pagesize", "0");
        params.put("currentpage", "0");
        requestData(MANAGE_FOOD_CATE_TAG, 0, url, params);
    }

    private void initView() {
        category_name = (TextView) findViewById(R.id.category_name);
        sort = (TextView) findViewById(R.id.sort);
        category_list = (SwipeMenuListView) findViewById(R.id.category_list);
        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the FOOD_BY_TAG flag with the category id and name, the same extras
                // ManageFoodAty reads to load one category.
                Intent intent = new Intent(ManageFoodCateAty.this, ManageFood2Aty.class);
                intent.putExtra("category_name", listFoodCategory2.get(position).getCategory_name());
                intent.putExtra("category_id", listFoodCategory2.get(position).getId());
                intent.putExtra("flag", "FOOD_BY_TAG");
                startActivity(intent);
            }
        });
        // Each row gets two swipe buttons in this order, so menu index 0 is edit and index 1 is
        // delete in the listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                editItem.setBackground(R.color.grey3);
                // set item width
                editItem.setWidth(dp2px(70));
                // set item title
                editItem.setTitle("编辑");
                // set item title fontsize
                editItem.setTitleSize(18);
                // set item title font color
                editItem.setTitleColor(Color.BLACK);
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        category_list.setMenuCreator(creator);

        category_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Edit hands the category's name, sort value and id to EditFoodCateAty; delete
                // defers to delete(position).
                switch (index) {
                    case 0:
                        Intent intent = new Intent(ManageFoodCateAty.this, EditFoodCateAty.class);
                        intent.putExtra("category_name", listFoodCategory2.get(position).getCategory_name());
                        intent.putExtra("sort", listFoodCategory2.get(position).getSort());
                        intent.putExtra("category_id", listFoodCategory2.get(position).getId());
                        startActivity(intent);
                        break;
                    case 1:
                        delete(position);
                        break;
                }
                return false;
            }
        });

        // The adapter starts on listFoodCategory and is switched to listFoodCategory2 once the
        // first reply is parsed.
        manageFoodCateAdapter = new ManageFoodCateAdapter(this, listFoodCategory);
        category_list.setAdapter(manageFoodCateAdapter);
        category_name.getPaint().setFakeBoldText(true);
        sort.getPaint().setFakeBoldText(true);
        setOnclick(mIvTitleLeft, mIvTitleRight);
        setTitleText(R.string.manage_foodcategory);
    }

    /**
     * Sends the delete for the category at the displayed position under the cate_id parameter and
     * remembers that position; the row stays on screen until parseDeleteFoodCate handles the
     * reply.
     */
    private void delete(int position) {
        String url = "https://api.shop.example/shopapi/food/delFoodCate";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        params.put("cate_id", listFoodCategory2.get(position).getId());
        requestData(DELETE_FOOD_CATE_TAG, 0, url, params);
        pos = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                intent.setClass(ManageFoodCateAty.this, AddFoodCateAty.class);
                // CLEAR_TOP closes activities above an existing AddFoodCateAty in the task instead
                // of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The reply text arrives under the json key, and msg.what carries the tag given to
        // requestData, which selects the parser.
        Bundle data = msg.getData();
        String json = data.getString("json");
        Log.d("asker", "管理菜品分类json" + json);
        switch (msg.what) {
            case MANAGE_FOOD_CATE_TAG:
                parseManageFoodCateInfo(json);
                break;
            case DELETE_FOOD_CATE_TAG:
                parseDeleteFoodCate(json);
                break;
        }
    }

    /**
     * When stateJson accepts the reply, the cates array becomes listFoodCategory and entries with
     * is_deleted "0" are appended to listFoodCategory2 in server order. Example: is_deleted values
     * [0, 1, 0] show the first and third categories. A missing cates key throws JSONException,
     * which is printed and leaves the display as it was.
     */
    private void parseManageFoodCateInfo(String json) {
        boolean stateJson = JsonTools.stateJson(json, this);
        try {
            if (stateJson) {
                JSONObject obj = new JSONObject(json);
                JSONArray foodcate = obj.getJSONArray("cates");
                Gson gson = new Gson();
                listFoodCategory = gson.fromJson(foodcate.toString(), new TypeToken<List<FoodCategory>>() {
                }.getType());
                Log.d("byc", listFoodCategory.toString());
                for (int i = 0; i < listFoodCategory.size(); i++) {
                    if (listFoodCategory.get(i).getIs_deleted().equals("0")) {
                        listFoodCategory2.add(listFoodCategory.get(i));
                    }
                }
                Log.d("byc", listFoodCategory.toString());
                manageFoodCateAdapter.setData(listFoodCategory2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, removes the row at pos from listFoodCategory2 and redraws; the adapter already
     * holds that list, so no setData is needed. Any other reply shows the cannot-delete dialog and
     * keeps the row.
     */
    private void parseDeleteFoodCate(String json) {
        boolean stateJson = JsonTools.stateJson(json, this);
        if (stateJson) {
            listFoodCategory2.remove(pos);
            manageFoodCateAdapter.notifyDataSetChanged();
        } else {
            showCannotDeleteDialog();
        }
    }

    /**
     * Draws category rows with the name and sort value from the list it is given, keeping the
     * caller's reference rather than a copy.
     */
    class ManageFoodCateAdapter extends BaseAdapter {

        private View view;

        private int mScreenWidth;

        private Context context;

        private LayoutInflater listContainer; // 视图容器

        private List<FoodCategory> listItems;

        public ManageFoodCateAdapter(Context context, List<FoodCategory> listItems) {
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
            // Rows are recycled: the first time, a row is inflated and its TextViews are cached in
            // the tag, and later uses of that row read the cache.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.foodcate_item, null);
                listItemView.category_name = (TextView) convertView.findViewById(R.id.category_name);
                listItemView.sort = (TextView) convertView.findViewById(R.id.sort);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            FoodCategory foodcategory = listItems.get(position);
            listItemView.category_name.setText(foodcategory.getCategory_name());
            listItemView.sort.setText(foodcategory.getSort());
            return convertView;
        }

        public final class ListItemView { // 自定义控件集合
            public TextView category_name;

            public TextView sort;

        }

        /**
         * Replaces the list reference and redraws.
         */
        public void setData(List<FoodCategory> listItems) {
            this.listItems = listItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Dialog from the cannot_delete_dialog layout; its know button only dismisses it.
     */
    private void showCannotDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageFoodCateAty.this);
        View view = View.inflate(ManageFoodCateAty.this, R.layout.cannot_delete_dialog, null);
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
     * Opens EditFoodCateAty with no extras.
     */
    public void openActivity() {
        Intent intent = new Intent(this, EditFoodCateAty.class);
        startActivity(intent);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels for the current density, truncating; e.g. 70 dp at density 3.0
        // gives 210 px for each swipe button.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
