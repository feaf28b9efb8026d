/*
 * Lists the shop's waiters from the server. A tapped row opens EditWaiterAty, the title bar's
 * right icon opens AddWaiterAty, and swiping a row deletes that waiter. onCreate sends the list
 * request, then initView builds the list, the adapter and the bold column headers. All replies
 * come through handleMsg, dispatched by request tag. Each parsed list replaces listWaiter and is
 * handed to ManageWaiterAdapter, so taps and deletes index the rows on screen. A successful delete
 * reloads the whole list; a failed one shows the delete_fail dialog.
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
 * 服务员管理
 */

public class ManageWaiterAty extends BaseAty {

    private SwipeMenuListView waiter_list;
    private ManageWaiterAdapter manageWaiterAdapter;
    private List<Waiters> listWaiter = new ArrayList<Waiters>();
    /**
     * Position of the most recent delete request, set in delete; it stays -1 until the first one.
     */
    public int pos = -1;
    private TextView agent_number;
    private TextView waiter_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_managewaiter);
        // The adapter exists only after initView, and parseManageWaiterInfo calls
        // manageWaiterAdapter.setData. The list reply must therefore not be handled before
        // initView has run.
        getListData();
        initView();

    }


    /**
     * Requests the waiter list with the stored token, to be parsed by parseManageWaiterInfo. It
     * runs from onCreate and again after each successful delete.
     */
    private void getListData() {
        Log.d("asker", "ManageWaiterList-----");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharedTools.getToken(getApplicationContext()));
        map.put("pagesize", "0");
        map.put("currentpage", "0");
        requestData(MANAGE_WAITER_TAG, 0, "https://api.diner-backend.example/shopapi/waiter/getWaiter", map);
    }


    private void initView() {

        waiter_list = (SwipeMenuListView) findViewById(R.id.waiter_list);
        waiter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap position indexes listWaiter, and the editor receives that waiter's
                // fields as separate extras. The "agent_no" key takes the value of getName.
                Intent intent = new Intent(ManageWaiterAty.this, EditWaiterAty.class);
                intent.putExtra("agent_no", listWaiter.get(i).getName());
                intent.putExtra("password", listWaiter.get(i).getPassword());
                intent.putExtra("username", listWaiter.get(i).getUsername());
                intent.putExtra("truename", listWaiter.get(i).getTruename());
                intent.putExtra("waiter_id", listWaiter.get(i).getId());
                startActivity(intent);
            }
        });
        // Each row gets a single swipe item, so the listener below only ever sees index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        waiter_list.setMenuCreator(creator);
        waiter_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item from the creator; no other index is acted on.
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
        // The adapter starts on the same, still empty, listWaiter; parseManageWaiterInfo later
        // swaps in the server list.
        manageWaiterAdapter = new ManageWaiterAdapter(this, listWaiter);
        waiter_list.setAdapter(manageWaiterAdapter);
        setOnclick(mIvTitleLeft, mIvTitleRight);
        // agent_number and waiter_name are header labels in the activity layout, separate from the
        // row views inside the adapter. Their paints are made bold just below.
        agent_number = (TextView) findViewById(R.id.agent_number);
        waiter_name = (TextView) findViewById(R.id.waiter_name);

        tp1 = agent_number.getPaint();
        tp2 = waiter_name.getPaint();
        tp1.setFakeBoldText(true);//设置加粗
        tp2.setFakeBoldText(true);//设置加粗


        setTitleText(R.string.manage_waiter);//设置标题


    }

    /**
     * Sends the delete request with the token and the waiter id at the swiped position. The result
     * arrives in handleMsg under DELETE_WAITER_TAG.
     */
    private void delete(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharedTools.getToken(getApplicationContext()));
        map.put("waiter_id", listWaiter.get(position).getId());
        requestData(DELETE_WAITER_TAG, 0, "https://api.diner-backend.example/shopapi/waiter/delWaiter", map);
        pos = position;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                intent.setClass(this, AddWaiterAty.class);
                // CLEAR_TOP brings an existing AddWaiterAty forward and closes the activities
                // above it, rather than adding another copy.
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
        Log.d("asker", "管理服务员json" + json);
        // msg.what is matched against the tags used with requestData; replies with other tags are
        // only logged.
        switch (msg.what) {
            case MANAGE_WAITER_TAG:
                parseManageWaiterInfo(json);
                break;
            case DELETE_WAITER_TAG:
                parseDeleteWaiter(json);
                break;
        }

    }

    //管理服务员查询
    private void parseManageWaiterInfo(String json) {
        // Only a reply accepted by JsonTools.stateJson is parsed. The array is read from the
        // waiters key; if that key is missing, the JSONException is printed and the current list
        // stays.
        if (JsonTools.stateJson(json, this)) {
            JSONArray waiterArray;
            try {
                JSONObject jsonObject = new JSONObject(json);
                waiterArray = jsonObject.getJSONArray("waiters");
                Gson gson = new Gson();
                // Gson maps each array element onto Waiters. The result replaces listWaiter, so
                // later taps and deletes read the new rows.
                listWaiter = gson.fromJson(waiterArray.toString(), new TypeToken<List<Waiters>>() {
                }.getType());
                manageWaiterAdapter.setData(listWaiter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //删除服务员
    private void parseDeleteWaiter(String json) {
        // Success refetches the list instead of removing the row locally, so positions keep
        // matching the server. Failure keeps the rows and shows the dialog.
        if (JsonTools.stateJson(json, this)) {
            getListData();
        } else {
            showDeleteFailDialog();
        }
    }

    private void showDeleteFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(ManageWaiterAty.this, R.layout.delete_fail, null);
        builder.setView(view);
        // The dialog is created before the listener is attached, so know can dismiss this same
        // dialog.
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

    class ManageWaiterAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater listContainer;
        private List<Waiters> listItems;

        public final class ListItemView { //自定义控件集合
            public TextView waiterName;
            public TextView agentNo;
        }

        public ManageWaiterAdapter(Context context, List<Waiters> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
            this.listItems = listItems;

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            final ListItemView listItemView;
            //自定义视图
            if (convertView == null) {
                // Only a new row builds a holder and looks up its views; recycled rows take the
                // holder from the tag.
                listItemView = new ListItemView();
                //获取布局文件的视图
                convertView = listContainer.inflate(R.layout.manage_waiter_item, null);

                //获取控件对象
                listItemView.agentNo = (TextView) convertView.findViewById(R.id.agentNo);
                listItemView.waiterName = (TextView) convertView.findViewById(R.id.waiterName);

                //设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            //设置文字
            Waiters item = listItems.get(position);
            // Both texts are set on every call because a recycled row still holds the previous
            // waiter's values. agentNo shows the username and waiterName the true name.
            listItemView.agentNo.setText(item.getUsername());
            listItemView.waiterName.setText(item.getTruename());
            return convertView;
        }

        /**
         * Swaps in the new list by reference and calls notifyDataSetChanged so the rows are
         * redrawn.
         */
        public void setData(List<Waiters> listItems) {

            this.listItems = listItems;
            notifyDataSetChanged();
        }


    }

    /**
     * Paints of the two header labels, kept after initView makes them bold.
     */
    private TextPaint tp1;
    private TextPaint tp2;

    /**
     * Scales dp by the screen density and truncates; for example, 70 dp is 210 px at density 3.0.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
