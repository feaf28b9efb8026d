/*
 * Lists the merchant's tables from the server. A tapped row opens the table editor, the title
 * bar's right icon opens the add screen, and swiping a row deletes that table. onCreate sends the
 * list request, builds the swipe list and its adapter, and wires row taps. Every server reply
 * comes back through handleMsg, which dispatches on the request tag. Each parsed list replaces
 * listTable and is handed to ManageTableAdapter, so the activity and the adapter read the same
 * rows.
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
import com.renmevo.merchant.bean.Table;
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
 * 管理餐桌
 */

public class ManageTableAty extends BaseAty {

    private SwipeMenuListView table_list;
    /**
     * Row positions from taps and swipes index this list, so it must be the list the adapter is
     * showing. parseManageTableInfo replaces it and passes the same reference to the adapter.
     */
    private List<Table> listTable = new ArrayList<Table>();
    private ManageTableAdapter manageTableAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_manage_table);
        // The request goes out before initView creates the adapter. The reply must not be parsed
        // before initView has run, because parseManageTableInfo calls manageTableAdapter.setData.
        getListData();
        initView();
        table_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ManageTableAty.this, EditTableAty.class);
                intent.putExtra("table_id", listTable.get(i).getTable_id());
                intent.putExtra("table_no", listTable.get(i).getTable_no());
                intent.putExtra("seating", listTable.get(i).getSeating());
                intent.putExtra("table_position", listTable.get(i).getTable_position());
                intent.putExtra("waiter", listTable.get(i).getWaiter());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        table_list = (SwipeMenuListView) findViewById(R.id.table_list);
        manageTableAdapter = new ManageTableAdapter(this, listTable);
        table_list.setAdapter(manageTableAdapter);
        // Each row gets a single swipe item, so the only menu index the click listener can report
        // is 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        table_list.setMenuCreator(creator);
        table_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item added by the creator above; any other index falls
                // through without action.
                switch (index) {
                    case 0:
                        // 删除
                        delete(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        setOnclick(mIvTitleLeft, mIvTitleRight);
        setTitleText(R.string.table_list);
    }

    /**
     * Sends a delete request carrying the token and the table_id at the swiped position. The
     * result arrives later in handleMsg under DELETE_TABLE_TAG, and the row stays on screen until
     * the reload that follows a success.
     */
    private void delete(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharedTools.getToken(getApplicationContext()));
        map.put("table_id", listTable.get(position).getTable_id());
        requestData(DELETE_TABLE_TAG, 0, "https://api.diner-backend.example/shopapi/table/delTable", map);
    }

    /**
     * Requests the table list with the stored token, to be parsed by parseManageTableInfo. It runs
     * once from onCreate and again after every successful delete.
     */
    private void getListData() {
        Log.d("asker", "ManageTableList-----");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharedTools.getToken(getApplicationContext()));
        map.put("pagesize", "0");
        map.put("currentpage", "0");
        requestData(MANAGE_TABLE_TAG, 0, "https://api.diner-backend.example/shopapi/table/getTable", map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                intent.setClass(this, AddTableAty.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an AddTableAty already in the task is brought
                // forward and the activities above it are closed, instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        Bundle data = msg.getData();
        String json = data.getString("json");
        Log.d("asker", "管理餐桌json" + json);
        // msg.what is matched against the tags this activity passes to requestData. A reply with
        // any other tag is only logged.
        switch (msg.what) {
            case MANAGE_TABLE_TAG:
                parseManageTableInfo(json);
                break;
            case DELETE_TABLE_TAG:
                parseDeleteTable(json);
                break;
        }
    }

    //管理餐桌查询
    private void parseManageTableInfo(String json) {
        // Only a reply accepted by JsonTools.stateJson is parsed; otherwise the current rows stay.
        // A reply without an items array throws JSONException, which is printed and also leaves
        // the list unchanged.
        if (JsonTools.stateJson(json, this)) {
            JSONArray tableArray;
            try {
                JSONObject jsonObject = new JSONObject(json);
                tableArray = jsonObject.getJSONArray("items");
                Gson gson = new Gson();
                // Gson maps each element of items onto a Table. The new list replaces listTable,
                // so later taps and deletes index the rows now displayed.
                listTable = gson.fromJson(tableArray.toString(), new TypeToken<List<Table>>() {
                }.getType());
                manageTableAdapter.setData(listTable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //删除餐桌
    private void parseDeleteTable(String json) {
        // On success the whole list is fetched again instead of the row being removed locally,
        // which keeps positions aligned with server data. On failure the existing rows stay and
        // the delete_fail dialog is shown.
        if (JsonTools.stateJson(json, this)) {
            getListData();
        } else {
            showDeleteFailDialog();
        }
    }

    private void showDeleteFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(ManageTableAty.this, R.layout.delete_fail, null);
        builder.setView(view);
        // The dialog is created before the button listener is set, so the listener can capture it
        // and dismiss this same dialog when know is tapped.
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
     * Adapter that renders each Table from the table_item layout; setData swaps the list and
     * redraws.
     */
    class ManageTableAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater listContainer;
        private List<Table> listItems;

        public final class ListItemView { //自定义控件集合
            public TextView table_no;
            public TextView waiter_name;
            public TextView people_number;
            public TextView table_number;
            public TextView waiter;
        }

        public ManageTableAdapter(Context context, List<Table> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows.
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

        private TextPaint tp1;
        private TextPaint tp2;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItemView listItemView;
            //自定义视图
            if (convertView == null) {
                // Only a freshly inflated row builds a ListItemView, looks up its views and makes
                // the waiter label bold. Recycled rows reuse the holder stored in the tag.
                listItemView = new ListItemView();
                //获取布局文件的视图
                convertView = listContainer.inflate(R.layout.table_item, null);

                //获取控件对象
                listItemView.table_no = (TextView) convertView.findViewById(R.id.table_no);
                listItemView.waiter_name = (TextView) convertView.findViewById(R.id.waiter_name);
                listItemView.people_number = (TextView) convertView.findViewById(R.id.people_number);
                listItemView.waiter = (TextView) convertView.findViewById(R.id.waiter);
                tp2 = listItemView.waiter.getPaint();
                tp2.setFakeBoldText(true);//设置加粗
                //设置控件集到convertView
                convertView.setTag(listItemView);

            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            //设置文字
            Table table = listItems.get(position);
            // Texts are set on every call because a recycled row still shows the values of the
            // table it displayed before.
            listItemView.table_no.setText(table.getTable_no());
            listItemView.waiter_name.setText(table.getWaiter());
            listItemView.people_number.setText(table.getSeating());
            return convertView;
        }

        /**
         * Replaces the list by reference, without copying, then calls notifyDataSetChanged so the
         * list view asks for its rows again.
         */
        public void setData(List<Table> listItems) {

            this.listItems = listItems;
            notifyDataSetChanged();
        }

    }

    /**
     * Scales dp by the screen density and truncates to int; for example, 70 dp is 140 px at
     * density 2.0 and 105 px at density 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
