/*
 * Shows the merchant's withdrawal records in a swipeable list, with the total already withdrawn at
 * the top. onCreate asks the checkwithdraw endpoint for the records, and handleMsg routes the
 * reply by its tag to parseCheckWithdrawInfo, which replaces listWithdraws and installs a fresh
 * adapter. Swiping a row offers a delete item only for records whose state is not "1". Deleting
 * posts to cancelwithdraw and on success reloads the whole list; otherwise it shows a dialog.
 * Tapping a row copies the record's fields into extras for WithdrawDetailAty. The list field is
 * shared by the adapter, the row view types, the swipe handler and the click handler.
 */
package com.renmevo.merchant.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Withdraws;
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
 * 提现管理模块
 */
public class AlreadyWithdrawAty extends BaseAty{
	private SwipeMenuListView already_withdraw_list;
	private TextView already_withdraw_amount;
	/**
	 * Starts empty so the adapter built in initView shows zero rows until the first reply;
	 * parseCheckWithdrawInfo reassigns this field rather than filling it.
	 */
	private List<Withdraws> listWithdraws=new ArrayList<Withdraws>();
	private ManageCheckWithdrawAdapter manageCheckWithdrawAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_already_withdraw);
		// The request is issued before initView wires the list; the records only reach the screen
		// once the reply is handled in handleMsg.
		getListData();
		initView();
	}
	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The reply comes back to handleMsg with what equal to CHECK_WITHDRAW_TAG.
		requestData(CHECK_WITHDRAW_TAG, 0, "https://api.shopservice.example/shopapi/sum/checkwithdraw", params);
	}
	//获取xml里面数据
	private void initView() {
		already_withdraw_list=(SwipeMenuListView) findViewById(R.id.already_withdraw_list);
		already_withdraw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Reads from the listWithdraws field at click time, so after a reload the tapped
				// position maps into the newest list.
				Intent intent=new Intent(AlreadyWithdrawAty.this,WithdrawDetailAty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("withdraw_style",listWithdraws.get(position).getStyle());
				intent.putExtra("withdraw_amount",listWithdraws.get(position).getAmount());
				intent.putExtra("withdraw_bank_user_name",listWithdraws.get(position).getTo().getBank_name());
				intent.putExtra("withdraw_alipay_user_name",listWithdraws.get(position).getTo().getAlipay_name());
				intent.putExtra("withdraw_bank_name",listWithdraws.get(position).getTo().getBank());
				intent.putExtra("withdraw_bank_number",listWithdraws.get(position).getTo().getBankID());
				intent.putExtra("withdraw_alipay_number",listWithdraws.get(position).getTo().getAlipay());
				intent.putExtra("withdraw_state",listWithdraws.get(position).getState());
				intent.putExtra("withdraw_apply_time",listWithdraws.get(position).getApply_time());
				intent.putExtra("withdraw_created_time",listWithdraws.get(position).getCreated());
				intent.putExtra("withdraw_trade_no",listWithdraws.get(position).getTrade_no());
				startActivity(intent);
			}
		});
		manageCheckWithdrawAdapter=new ManageCheckWithdrawAdapter(this, listWithdraws);
		already_withdraw_list.setAdapter(manageCheckWithdrawAdapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The view type comes from getItemViewType. Type 0 is for records whose state is
				// not "1" and gets the delete item; type 1 is for state "1" and gets a notice that
				// completed records cannot be deleted.
				switch (menu.getViewType()) {
				case 0:
					createMenu2(menu);
					break;
				case 1:
					createMenu1(menu);
					break;
				}
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xE5,0xE0, 0x3F)));
				item1.setWidth(dp2px(60));
				item1.setTitle("已完成无法删除");
				item1.setTitleSize(15);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
			}

			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				item2.setWidth(dp2px(70));
				item2.setTitle("删除");
				item2.setTitleSize(18);
				item2.setTitleColor(Color.WHITE);
				menu.addMenuItem(item2);
			}
		};
		already_withdraw_list.setMenuCreator(creator);
		already_withdraw_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
					// Repeats the state check because the completed-record notice also fires this
					// callback; only records whose state is not "1" are cancelled.
					if(!listWithdraws.get(position).getState().equals("1")){
						delete(position);
					}
				return false;
			}
		});
		already_withdraw_amount=(TextView) findViewById(R.id.already_withdraw_amount);
		// The starting activity must supply "already_withdraw_amount" as a string extra; without
		// the bundle or the value this line throws and the screen is not set up.
		String already_withdraw_amount_text=getIntent().getExtras().getString("already_withdraw_amount");
		// The last three characters are taken as the decimal part, so the value is expected to end
		// in a point and two digits. Math.max keeps the indices at zero for strings shorter than
		// three. For "1234567.89" this gives "1234567" and ".89".
		String integer_part=already_withdraw_amount_text.substring(0, Math.max(0, already_withdraw_amount_text.length()-3));
		String decimal_part=already_withdraw_amount_text.substring(Math.max(0, already_withdraw_amount_text.length()-3),already_withdraw_amount_text.length());
		// 整数部分每三位加一个逗号
		String reversed=new StringBuilder(integer_part).reverse().toString();
		String grouped = "";
		// Grouping runs on the reversed digits so commas fall every three places from the right:
		// "7654321" becomes "765,432,1", which reversed is "1,234,567".
		for (int i = 0; i < reversed.length(); i++) {
			if (i * 3 + 3 > reversed.length()) {
				grouped += reversed.substring(i * 3, reversed.length());
				break;
			}
			grouped += reversed.substring(i * 3, i * 3 + 3) + ",";
		}
		// A whole number of groups leaves a trailing comma, as "654321" gives "654,321,". It is
		// removed before reversing so "123456" shows as "123,456".
		if (grouped.endsWith(",")) {
			grouped = grouped.substring(0, grouped.length() - 1);
		}
		String amount_text=new StringBuilder(grouped).reverse().toString()+decimal_part;
		already_withdraw_amount.setText(amount_text);

		// Hides the right title icon; setOnclick routes the left one to onClick.
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.already_withdraw);
		setOnclick(mIvTitleLeft);
	}
		
		/**
		 * 删除操作
		 * @param position
		 */
		private void delete(int position){
			// Sends the record's id with the token; the reply arrives in handleMsg under
			// CANCEL_WITHDRAW_TAG.
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", SharedTools.getToken(getApplicationContext()));
			params.put("id", listWithdraws.get(position).getId());
			requestData(CANCEL_WITHDRAW_TAG, 0, "https://api.shopservice.example/shopapi/sum/cancelwithdraw", params);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void handleMsg(Message msg) {
		// Every reply carries its body under the "json" key, and msg.what names the request that
		// produced it.
		String json=msg.getData().getString("json");
		Log.d("merchant", "管理已提现json"+json);
		
		switch (msg.what) {
		case CHECK_WITHDRAW_TAG:
			parseCheckWithdrawInfo(json);
			break;
		case CANCEL_WITHDRAW_TAG:
			parseCancelWithdraw(json);
			break;
		default:
			break;
		}
	}
	
	
	public void parseCancelWithdraw(String json) {
		// On success the list is fetched again rather than edited locally, so the rows reflect the
		// server's records.
		if (JsonTools.stateJson(json, AlreadyWithdrawAty.this)) {
			getListData();
		}else{
			showDeleteFailDialog();
		}
	}
	
	/**
	 * 删除失败的对话框
	 */
	private void showDeleteFailDialog(){
		// 构建一个对话框
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		// 加载删除失败对话框的布局
		View view = View.inflate(this, R.layout.delete_fail, null);
		// 将加载的视图添加到对话框
		builder.setView(view);
		// Kept final so the button listener can dismiss this same dialog.
		final android.app.AlertDialog alertDialog = builder.create();
		Button know=(Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * 检查提现栏目的解析
	 * 提现状态：0 待完成 1 已完成
	 * @param json
	 */
	public void parseCheckWithdrawInfo(String json) {
		if (JsonTools.stateJson(json,AlreadyWithdrawAty.this)) {
			try {
				JSONObject obj=new JSONObject(json);
				// The key is spelled "widthdraws" as in the response; renaming it here would make
				// getJSONArray throw and leave the old list shown.
				JSONArray widthdraws=obj.getJSONArray("widthdraws");
				Gson gson=new Gson();
				// Gson maps the array to Withdraws objects through the TypeToken. A new adapter is
				// built on the new list, which keeps getItemViewType (it reads listWithdraws) in
				// step with listItems.
				listWithdraws=gson.fromJson(widthdraws.toString(), new TypeToken<List<Withdraws>>(){}.getType());
				manageCheckWithdrawAdapter=new ManageCheckWithdrawAdapter(AlreadyWithdrawAty.this, listWithdraws);
				already_withdraw_list.setAdapter(manageCheckWithdrawAdapter);
			} catch (JSONException e) {
				// On a JSON error the previous list and adapter stay in place.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Renders one row per Withdraws, reusing inflated rows through a ListItemView holder kept in
	 * the view's tag.
	 */
	class ManageCheckWithdrawAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater listContainer;
		private List<Withdraws> listItems;
		public ManageCheckWithdrawAdapter(Context context,List<Withdraws> listItems) {
			this.context=context;
			this.listItems=listItems;
			this.listContainer=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listItems==null?0 : listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Clicks read listWithdraws by position rather than calling getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Must agree with the swipe creator's switch and stay below getViewTypeCount: state
			// "1" gives type 1, anything else type 0.
			return listWithdraws.get(position).getState().equals("1")?1:0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView=null;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if (convertView==null) {
				listItemView=new ListItemView();
				convertView=listContainer.inflate(R.layout.check_withdraw_item, null);
				listItemView.bank_icon = (ImageView) convertView.findViewById(R.id.bank_icon);
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.amount = (TextView) convertView.findViewById(R.id.amount);
				listItemView.number = (TextView) convertView.findViewById(R.id.number);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView) convertView.getTag();
			}
			Withdraws withdraws=listItems.get(position);
			if(withdraws.getStyle().equals("bank")){
				//提现银行卡，设置logo，持卡名字，卡号
				if (withdraws.getTo().getBank().equals("工商银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.gonghang);
				} else if (withdraws.getTo().getBank().equals("交通银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.jiaohang);
				} else if (withdraws.getTo().getBank().equals("建设银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.jianhang);
				} else if (withdraws.getTo().getBank().equals("农业银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.nonghang);
				} else if (withdraws.getTo().getBank().equals("邮政储蓄银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.youzheng);
				} else if (withdraws.getTo().getBank().equals("招商银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.zhaohang);
				} else if (withdraws.getTo().getBank().equals("中国银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.zhonghang);
				} else if (withdraws.getTo().getBank().equals("中信银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.zhongxin);
				} else if (withdraws.getTo().getBank().equals("兴业银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.xingye);
				}else if (withdraws.getTo().getBank().equals("华夏银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.huahang);
				}else if (withdraws.getTo().getBank().equals("广发银行股份有限公司")) {
					listItemView.bank_icon.setImageResource(R.drawable.cgb);
				}else if (withdraws.getTo().getBank().equals("光大银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.cebb);
				}else if (withdraws.getTo().getBank().equals("浦东发展银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.pufa);
				}else if (withdraws.getTo().getBank().equals("深圳发展银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.sdb);
				}else if (withdraws.getTo().getBank().equals("民生银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.cmbc);
				}else if (withdraws.getTo().getBank().equals("北京银行")) {
					listItemView.bank_icon.setImageResource(R.drawable.beihang);
				}else {
					listItemView.bank_icon.setImageDrawable(null);
				}
				listItemView.name.setText(withdraws.getTo().getBank_name());
				// Shows the first and last four characters with six stars between, so
				// "6222021234567890" appears as "6222******7890"; the card number needs at least
				// four characters.
				listItemView.number.setText(withdraws.getTo().getBankID().substring(0, 4)+"******"
						+withdraws.getTo().getBankID().substring(withdraws.getTo().getBankID().length()-4, withdraws.getTo().getBankID().length()));
			}else if(withdraws.getStyle().equals("alipay")){
				//提现支付宝
				//设置logo
				listItemView.bank_icon.setImageResource(R.drawable.alipay_icon);
				listItemView.name.setText(withdraws.getTo().getAlipay_name());
				// Alipay rows show the phone rather than the account.
				listItemView.number.setText(withdraws.getTo().getAlipay_phone());
			}
			//设置提现金额
			listItemView.amount.setText(withdraws.getAmount());
			//设置时间
			listItemView.time.setText(TimestampToString.getStrTime2(withdraws.getCreated()));
			//设置状态
			if(withdraws.getState().equals("0")){
				listItemView.state.setText("待完成");
			}else if (withdraws.getState().equals("1")) {
				listItemView.state.setText("已完成");
			}
			return convertView;
		}
		
		/**
		 * Holds the row's subviews so getView looks them up once per inflated row.
		 */
		final public class ListItemView{
			public ImageView bank_icon;
			public TextView name;
			public TextView amount;
			public TextView number;
			public TextView time;
			public TextView state;
		}
		public void setData(List<Withdraws> listItems){
			this.listItems=listItems;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Converts density-independent pixels to pixels for swipe item widths. With a density of 2.0,
	 * dp2px(60) returns 120, and any fraction is dropped by the cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
