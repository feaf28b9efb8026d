/*
 * Shows the shop's service items in a swipe-menu list, with delete for the shop's own items and
 * edit on tap. getListData asks the server for the items, and handleMsg routes each reply by
 * msg.what. The list reply is parsed with Gson into listService and handed to the adapter, while a
 * delete reply triggers a fresh list request or a failure dialog. Whether an item counts as global
 * is read from getIs_global, where "1" is global. That flag drives the row background, the view
 * type that picks the swipe menu, and whether tap and delete act.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Service;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.TimestampToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理服务项
 */
public class ManageServiceItemsAty extends BaseAty {
	// 引入所需控件
	private TextView service_name;
	private TextView create_time;
	private SwipeMenuListView service_list;
	/**
	 * Starts empty and is replaced by each parsed reply; the click listeners and getItemViewType
	 * read rows from here by position, so it must stay the same list the adapter holds.
	 */
	private List<Service> listService = new ArrayList<Service>();
	private ManageServiceItemsAdapter manageServiceItemsAdapter;
	private TextPaint tp1;
	private TextPaint tp2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_manage_service_items);
		getListData();
		initView();
	}

	// 发送请求
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		requestData(MANAGE_SERVICE_ITEM_TAG, 0,
				"https://api.storefront.example/shopapi/serviceItem/get", params);
	}

	// 初始化控件
	private void initView() {
		service_name = (TextView) findViewById(R.id.service_name);
		create_time = (TextView) findViewById(R.id.create_time);
		
		// The two header labels are drawn fake-bold by changing their TextPaint directly.
		tp1 = service_name.getPaint();
		tp2 = create_time.getPaint();
       
		tp1.setFakeBoldText(true);  
		tp2.setFakeBoldText(true);  
		
		service_list = (SwipeMenuListView) findViewById(R.id.service_list);
		
		// The adapter receives this same empty list object, so the adapter and listService agree
		// until a reply swaps both.
		manageServiceItemsAdapter = new ManageServiceItemsAdapter(this, listService);
		service_list.setAdapter(manageServiceItemsAdapter);
		
		service_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only items whose flag is exactly "0" open the editor, which gets the name and
				// id; any other value disables the tapped row view instead.
				if(listService.get(position).getIs_global().equals("0")){
				Intent intent = new Intent(ManageServiceItemsAty.this,EditServiceItemsAty.class);
				intent.putExtra("service_name", listService.get(position).getService_name());
				intent.putExtra("service_id", listService.get(position).getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				}
				else{
					view.setEnabled(false);
				}
			}
			
		});
		
		// menu.getViewType() carries this row's getItemViewType value. Type 0 (own item) gets a
		// red 70dp "删除" button, and type 1 (global item) gets a wider yellow 95dp notice with no
		// action behind it.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 创建侧滑菜单
				switch(menu.getViewType()){
				case 0:
					//非通用服务项
					createOwnItemMenu(menu);
					break;
				case 1:
					//通用服务项
					createGlobalItemMenu(menu);
					break;
				}
	
			}
			
			private void createGlobalItemMenu(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xe5, 0xe0, 0x3f)));
				item1.setWidth(dp2px(95));
				item1.setTitle("通用服务项目无法删除修改");
				item1.setTitleSize(15);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}
			
			private void createOwnItemMenu(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f,
						0x25)));
				item1.setWidth(dp2px(70));
				item1.setTitle("删除");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}
			
		};

		// set creator
		service_list.setMenuCreator(creator);
		
		service_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The position is rechecked here, so tapping the notice on a global item sends no
				// delete request.
				if(!listService.get(position).getIs_global().equals("1")){
					// 删除
					delete(position);
				}
				return false;
			}
		});
		
		// 设置监听器
		setOnclick(mIvTitleLeft, mIvTitleRight);
		setTitleText(R.string.manage_service_items);
	}

	// 删除
	private void delete(int position) {
		// 请求URL
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The id sent is the item's own id taken from listService at the swiped position.
		params.put("id", listService.get(position).getId());
		// 请求数据
		requestData(DELETE_SERVICE_ITEM_TAG, 0, "https://api.storefront.example/shopapi/serviceItem/delete", params);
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
			//添加服务项
			Intent intent = new Intent();
			intent.setClass(this, AddServiceItemsAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除栈顶
			startActivity(intent);
			break;
		}
	}

	/**
	 * Both the list request and the delete request land here; msg.what holds the tag passed to
	 * requestData, and the body is under the "json" key.
	 */
	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "管理服务项json" + json);
		switch (msg.what) {
		case MANAGE_SERVICE_ITEM_TAG:
			parseManageServiceItemsInfo(json);
			break;
		case DELETE_SERVICE_ITEM_TAG:
			parseDeleteServiceItems(json);
			break;
		}
	}

	//管理服务项
	private void parseManageServiceItemsInfo(String json){
		if(JsonTools.stateJson(json, this)){
			//解析服务项列表
			try {
			JSONObject object = new JSONObject(json);
			JSONArray service_item = object.getJSONArray("items");
			Gson gson = new Gson();
			// Gson builds a new list, so listService is reassigned; setData next points the
			// adapter at the same object so both keep matching positions.
			listService = gson.fromJson(service_item.toString(),new TypeToken<List<Service>>(){}.getType());
			//更新服务项列表
			manageServiceItemsAdapter.setData(listService);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
	//删除服务项
	private void parseDeleteServiceItems(String json) {
		// On success the whole list is fetched again rather than removing the row locally, so the
		// deleted item disappears once that reply arrives; otherwise the failure dialog shows.
		if (JsonTools.stateJson(json, this)) {
			//刷新当前请求数据
			getListData();
		}else{
			showDeleteFailDialog();
		}
	}
	
	private void showDeleteFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.delete_fail, null);
		builder.setView(view);
		// alertDialog is final so the button listener can capture it and dismiss it.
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

	//服务项Adapter
	class ManageServiceItemsAdapter extends BaseAdapter {
		private Context context;
		//界面布局的容器
		private LayoutInflater listContainer;
		private List<Service> listItems;

		public ManageServiceItemsAdapter(Context context,List<Service> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}
		
		@Override
		public int getCount() {

			// A null list shows zero rows instead of throwing.
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers never go through getItem or getItemId; they look rows up in listService by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// View type 1 marks a global item and 0 any other. This reads listService rather than
			// listItems, so it relies on the two being the same list.
			return listService.get(position).getIs_global().equals("1")?1:0;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 声明界面控件对象
			final ListItemView listItemView;
			// A new row view is inflated only when there is none to reuse; the holder stored in
			// its tag saves repeated findViewById calls on recycled rows.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获得布局文件中页面项视图
				convertView = listContainer.inflate(R.layout.service_item, null);
				// 为每个控件初始化
				listItemView.service_name = (TextView) convertView.findViewById(R.id.service_name);
				listItemView.created_time = (TextView) convertView.findViewById(R.id.created_time);
				listItemView.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				
				convertView.setTag(listItemView); // 给convertView添加一个tag

			} else {
				listItemView = (ListItemView) convertView.getTag(); // 从convertView中获取tag
			}
			// 获得当前对象
			Service service = listItems.get(position);
			// Names of up to 7 characters show as is, and longer ones are cut: "ABCDEFGHIJ"
			// becomes "ABCDEFG...".
			if(service.getService_name().length()<=7){
			listItemView.service_name.setText(service.getService_name());
			}else{
				listItemView.service_name.setText(service.getService_name().substring(0, 7)+"...");
			}
			listItemView.created_time.setText(TimestampToString.getStrTime(service.getCreated()));
			//不可编辑的颜色
			if(service.getIs_global().equals("1")){
				//通用服务项 不可以编辑
				listItemView.ll.setBackgroundResource(R.color.grey3);
			}else{
				// Both branches set a background, so a recycled row never keeps the colour of the
				// item it last showed.
				listItemView.ll.setBackgroundResource(R.color.white);
			}
			return convertView;
		}

		// 设置数据
		public void setData(List<Service> listItems) {
			this.listItems = listItems;
			notifyDataSetChanged();
		}

		// 为每个控件创建一个对象
		public final class ListItemView {
			public TextView service_name;
			public TextView created_time;
			public LinearLayout ll;
		}
	}

	/**
	 * Converts dp to pixels for the current screen density and truncates: 70dp at density 3.0
	 * gives 210px, and 95dp at 1.5 gives 142px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	
}
