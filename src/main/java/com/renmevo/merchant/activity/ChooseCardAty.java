/*
 * Lets the user withdraw money to one of their bank cards or Alipay accounts. On start it asks the
 * server for the saved accounts, and handleMsg passes the reply to parseManageCardInfo, which
 * fills both lists and both adapters. A single ListView shows either list, switched by the two
 * tabs through tag_tab, which also picks the request sent. The confirm button checks the amount
 * and that the current list has entries, asks for the pay password in a dialog, then sends the
 * withdrawal. A success reply opens a dialog that a timer closes. tag_tab, the two selected
 * positions and the two lists are shared by the click handlers, the parsers and both adapters.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Alipay;
import com.renmevo.merchant.bean.Bank;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardAty extends BaseAty {
	public static int temp = -1;
	public AlertDialog alertDialog2;
	private TextView bank_card, alipay;
	private ScrollView scrollView;
	private ListView bank_card_list;
	private LinearLayout left, right;
	/**
	 * Tab in view: 0 shows bank cards and 1 shows Alipay accounts. Row clicks, the confirm check
	 * and sendWithdrawRequest all branch on it, and any other value makes them do nothing.
	 */
	public int tag_tab = 0;
	/**
	 * Both positions start at 0, so the first entry of each list counts as selected until the user
	 * taps another, or until a reload leaves the list too short for the tapped one.
	 */
	public int bank_cur_position = 0;
	/**
	 * Read by ManageAlipay2Adapter.getView to mark the chosen row, and by sendWithdrawRequest to
	 * pick the account id.
	 */
	public int alipay_cur_position = 0;
	private EditText money;
	/**
	 * Both lists are replaced with new objects on each reply, not filled in place, so the adapters
	 * only see new data through setData.
	 */
	private List<Bank> listBank = new ArrayList<Bank>();
	private List<Alipay> listAlipay = new ArrayList<Alipay>();
	/**
	 * Set from the password dialog just before sendWithdrawRequest reads it.
	 */
	public String password = null;

	private Button sure;

	private TextPaint tp;
	private ManageBankAdapter manageBankAdapter;
	private ManageAlipay2Adapter manageAlipay2Adapter;
	private TextView choose_card_or_alipay_text;
	private TextView money_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_choose_card);
		// 获取列表数据
		getListData();
		initView();
	}

	private void getListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// 管理银行卡
		requestData(MANAGE_CARD_TAG, 0,
				"https://api.shopbackend.example/shopapi/card", params);
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		left = (LinearLayout) findViewById(R.id.left);
		right = (LinearLayout) findViewById(R.id.right);
		bank_card = (TextView) findViewById(R.id.bank_card);
		alipay = (TextView) findViewById(R.id.alipay);
		bank_card.setTextColor(Color.WHITE);
		alipay.setTextColor(Color.RED);
		bank_card.setBackgroundResource(R.drawable.tag_left);
		alipay.setBackgroundResource(R.drawable.tag_right_bg);
		money = (EditText) findViewById(R.id.money);
		bank_card_list = (ListView) findViewById(R.id.bank_card_list);
		bank_card_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Returning false leaves the event to the list as well; this listener only lets the
		// enclosing ScrollView intercept moves.
		bank_card_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					//listview 在 scrollview里面 需要这个
					scrollView.requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		manageBankAdapter = new ManageBankAdapter(this, listBank);
		manageAlipay2Adapter = new ManageAlipay2Adapter(this, listAlipay);
		bank_card_list.setAdapter(manageBankAdapter);
		// The list sits inside a ScrollView, so its height is computed from its rows here and
		// again after every change of data or adapter.
		Utility.setListViewHeightBasedOnChildren(bank_card_list);
		bank_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One listener serves both tabs, so tag_tab decides which position field the
				// tapped row index is stored in.
				if (tag_tab == 0) {
					bank_cur_position = position;
					manageBankAdapter.notifyDataSetChanged();
					// Setting the adapter again makes the list drop its old and recycled rows, so
					// every row is built afresh and only the chosen one gets the check image.
					bank_card_list.setAdapter(manageBankAdapter);
				} else if (tag_tab == 1) {
					alipay_cur_position = position;
					manageAlipay2Adapter.notifyDataSetChanged();
					bank_card_list.setAdapter(manageAlipay2Adapter);
				}

			}
		});

		sure = (Button) findViewById(R.id.sure);
		choose_card_or_alipay_text = (TextView) findViewById(R.id.choose_card_or_alipay_text);

		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(sure, bank_card, alipay, mIvTitleLeft);

		setTitleText(R.string.withdraw);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// CLEAR_TOP closes the activities above an existing
		// AddWithdrawAty in the task instead of stacking a new one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent activityIntent = new Intent(this, AddWithdrawAty.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(activityIntent);
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Title back button, confirm button and the two tabs are all routed here by setOnclick in
		// initView.
		switch (view.getId()) {
		// 返回按钮
		case R.id.title_back:
			Intent activityIntent = new Intent(this, AddWithdrawAty.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(activityIntent);
			break;
		// 确定按钮
		case R.id.sure:
			// Checks run in order: non-empty text, an amount of at least 100, then a non-empty
			// list for the current tab. Only when all pass does the password dialog open.
			boolean filled = isFilled(money);
			if (filled) {
				double amount;
				try {
					amount = Double.parseDouble(money.getText().toString());
				} catch (NumberFormatException e) {
					amount = 0;
				}
				// Amounts below 100 are refused here before any request. For example, 99.99 is
				// rejected and 100 passes; text that is no number, such as a lone ".", counts as 0.
				if (amount >= 100) {
					// 银行卡
					if (tag_tab == 0) {
						if (listBank != null) {
							if (listBank.size() > 0) {
								showInputPassDialog();
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(), "请先添加银行卡！",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"请先添加银行卡！", Toast.LENGTH_SHORT);
							toast.show();
						}
						// 支付宝
					} else if (tag_tab == 1) {
						if (listAlipay != null) {
							if (listAlipay.size() > 0) {
								showInputPassDialog();
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(), "请先添加支付宝！",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"请先添加支付宝！", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"提现金额不能少于100！", Toast.LENGTH_SHORT);
					toast.show();
				}

			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "请输入金额！",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;

		// 银行卡选项卡
		case R.id.bank_card:
			tag_tab = 0;
			bank_card.setTextColor(Color.WHITE);
			bank_card.setBackgroundResource(R.drawable.tag_left);
			alipay.setTextColor(Color.RED);
			alipay.setBackgroundResource(R.drawable.tag_right_bg);
			// 获取列表数据
			getListData();
			manageBankAdapter.setData(listBank);
			bank_card_list.setAdapter(manageBankAdapter);
			Utility.setListViewHeightBasedOnChildren(bank_card_list);
			choose_card_or_alipay_text.setText("选择银行卡");
			break;

		// 支付宝选项卡
		case R.id.alipay:
			tag_tab = 1;
			bank_card.setTextColor(Color.RED);
			bank_card.setBackgroundResource(R.drawable.tag_left_bg);
			alipay.setTextColor(Color.WHITE);
			alipay.setBackgroundResource(R.drawable.tag_right);
			// 获取列表数据
			getListData();
			manageAlipay2Adapter.setData(listAlipay);
			bank_card_list.setAdapter(manageAlipay2Adapter);
			Utility.setListViewHeightBasedOnChildren(bank_card_list);
			choose_card_or_alipay_text.setText("选择支付宝");
			break;

		}
	}

	/**
	 * 判断输入框是否为空
	 * 
	 * @param views
	 * @return
	 */
	public boolean isFilled(EditText... views) {
		// Counts the fields whose trimmed text is empty; a text of only spaces counts as empty.
		int flag = 0;
		for (int i = 0; i < views.length; i++) {
			String s = views[i].getText().toString().trim();
			if (s == null || s.length() == 0) {
				flag++;
			}
		}

		if (flag == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示输入密码的Dialog
	 */
	private void showInputPassDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Views are looked up in the inflated dialog layout, not in the activity, and are final so
		// the listeners below can reach them.
		final View view = View.inflate(this, R.layout.enter_pass_dialog, null);
		final EditText input_pass = (EditText) view.findViewById(R.id.input_pass);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		final TextView really_sure = (TextView) view.findViewById(R.id.really_sure);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// The confirm label starts with no click listener, so an empty password cannot be sent.
		// Each text change attaches a listener when there is text and removes it when the field is
		// empty again.
		input_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String pass = input_pass.getText().toString();
				if (pass != null && pass.length() > 0) {
					really_sure.setBackgroundResource(R.drawable.dialog_bt_bg);
					really_sure.setTextColor(Color.WHITE);
					really_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The password is read at click time, not from the text seen in
							// onTextChanged, so the last edit is always the one used.
							password = input_pass.getText().toString();
							sendWithdrawRequest();
							alertDialog.dismiss();
						}
					});
				} else {
					really_sure.setBackgroundResource(R.drawable.dialog_cancel_bg);
					really_sure.setTextColor(Color.GRAY);
					really_sure.setOnClickListener(null);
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

		alertDialog.show();
	}

	/**
	 * 提现申请
	 */
	private void sendWithdrawRequest() {
		// The pay password goes in the request params, while token, amount, style and account id
		// go in the query string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("paypass", password);

		// 银行卡
		if (tag_tab == 0) {
			requestData(WITHDRAW_TAG, 1,
					"https://api.shopbackend.example/shopapi/sum/withdraw" + "?token="
							+ SharedTools.getToken(getApplicationContext())
							+ "&amount="
							+ money.getText().toString()
							+ "&style="
							+ "bank"
							+ "&card_id="
							+ listBank.get(bank_cur_position).getId(), params);

		}
		// 支付宝
		else if (tag_tab == 1) {
			// Same URL as the bank request, but with style "alipay" and its own tag, so handleMsg
			// can tell the two replies apart.
			requestData(WITHDRAW2_TAG, 1,
					"https://api.shopbackend.example/shopapi/sum/withdraw" + "?token="
							+ SharedTools.getToken(getApplicationContext())
							+ "&amount="
							+ money.getText().toString()
							+ "&style="
							+ "alipay"
							+ "&card_id="
							+ listAlipay.get(alipay_cur_position).getId(),
					params);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Each reply carries its body under the "json" key of the message data. msg.what is the
		// tag passed to requestData.
		String json = msg.getData().getString("json");
		Log.d("asker", "管理银行卡json" + json);
		switch (msg.what) {
		// 获取银行卡列表
		case MANAGE_CARD_TAG:
			parseManageCardInfo(json);
			break;
		// 银行卡提现
		case WITHDRAW_TAG:
			parseWithdraw(json);
			break;
		// 支付宝提现
		case WITHDRAW2_TAG:
			parseWithdraw(json);
			break;
		}
	}

	/**
	 * 解析提现返回的json
	 * 
	 * @param json
	 */
	private void parseWithdraw(String json) {
		// JsonTools.stateJson decides whether the reply means success. Nothing else in the reply
		// is read.
		if (JsonTools.stateJson(json, ChooseCardAty.this)) {
			showSuccessDialog();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "提现失败！",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Kept in a field so onDestroy can cancel a timer that is still running.
	 */
	private MyCountDownTimer mc;

	/**
	 * 提现成功后的Dialog
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.withdraw_success_dialog, null);
		builder.setView(view);
		// Stored in a field because MyCountDownTimer dismisses it from outside this method.
		alertDialog2 = builder.create();
		alertDialog2.show();
		WindowManager.LayoutParams params = alertDialog2.getWindow()
				.getAttributes();
		// Width is 600 pixels. It is set after show(), on the window the dialog now has.
		params.width = 600;
		alertDialog2.getWindow().setAttributes(params);
		// Runs 2000 ms in total with ticks every 1000 ms. Only onFinish acts, so the dialog closes
		// about two seconds after it appears.
		mc = new MyCountDownTimer(2 * 1000, 1 * 1000);
		mc.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mc is null until a withdrawal has succeeded once in this activity.
		if (mc != null) {
			mc.cancel();
		}
	}

	// 提现成功Dialog自动关闭定时器
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			alertDialog2.dismiss();
		}
	}

	/**
	 * 解析管理银行卡返回的json
	 * 
	 * @param json
	 */
	private void parseManageCardInfo(String json) {
		// Expects a reply of the form {"cards": {"alipay": [...], "bank": [...]}}. If either array
		// is missing, JSONException is thrown and caught, and both lists keep their old contents.
		if (JsonTools.stateJson(json, ChooseCardAty.this)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray alipayArray = jsonObject.getJSONObject("cards")
						.getJSONArray("alipay");
				JSONArray bankArray = jsonObject.getJSONObject("cards")
						.getJSONArray("bank");
				Gson gson = new Gson();
				listAlipay = gson
						.fromJson(alipayArray.toString(),
								new TypeToken<List<Alipay>>() {
								}.getType());
				// Gson maps each array element to the bean by field name, so element keys must
				// match the field names of Bank and Alipay.
				listBank = gson.fromJson(bankArray.toString(),
						new TypeToken<List<Bank>>() {
						}.getType());
				// Keeps the selection valid when the list shrinks. For example, with
				// bank_cur_position 2 and a reply of two cards, size 2 is not greater than 2, so
				// the selection returns to the first card.
				if (bank_cur_position >= listBank.size()) {
					bank_cur_position = 0;
				}
				if (alipay_cur_position >= listAlipay.size()) {
					alipay_cur_position = 0;
				}
				// Both adapters get the new lists even though only one is shown, so switching tabs
				// shows the latest data.
				manageAlipay2Adapter.setData(listAlipay);
				manageBankAdapter.setData(listBank);
				Utility.setListViewHeightBasedOnChildren(bank_card_list);
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows show bank icon, name and card number. getItem and getItemId are stubs, so the selected
	 * position lives in the activity, not in the list's own choice state.
	 */
	class ManageBankAdapter extends BaseAdapter {
		private Context context;
		private List<Bank> listItems;
		private LayoutInflater listContainer;

		public final class ListItemView {
			public ImageView bank_icon;
			public TextView bank_name;
			public TextView bank_card_id;
			public ImageView check;
		}

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param listItems
		 *            数据源
		 */
		public ManageBankAdapter(Context context, List<Bank> listItems) {
			this.context = context;
			this.listItems = listItems;
			this.listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can draw before any data has arrived.
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through the holder kept in the view tag, so each reused row needs
			// its fields set again below.
			ListItemView listItemView = null;

			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取布局文件的视图
				convertView = listContainer.inflate(R.layout.card_item, null);
				// 获取控件对象
				listItemView.bank_icon = (ImageView) convertView
						.findViewById(R.id.bank_icon);
				listItemView.bank_name = (TextView) convertView
						.findViewById(R.id.bank_name);
				listItemView.bank_card_id = (TextView) convertView
						.findViewById(R.id.bank_card_id);
				listItemView.check = (ImageView) convertView
						.findViewById(R.id.check);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			Bank bank = listItems.get(position);
			// The bank name chooses the icon by exact string match. Any other name clears the
			// icon, so a reused row does not keep the picture of an earlier bank.
			if (bank.getBank().equals("工商银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.gonghang);
			} else if (bank.getBank().equals("交通银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.jiaohang);
			} else if (bank.getBank().equals("建设银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.jianhang);
			} else if (bank.getBank().equals("农业银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.nonghang);
			} else if (bank.getBank().equals("邮政储蓄银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.youzheng);
			} else if (bank.getBank().equals("招商银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.zhaohang);
			} else if (bank.getBank().equals("中国银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.zhonghang);
			} else if (bank.getBank().equals("中信银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.zhongxin);
			} else if (bank.getBank().equals("兴业银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.xingye);
			} else if (bank.getBank().equals("华夏银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.huahang);
			} else if (bank.getBank().equals("广发银行股份有限公司")) {
				listItemView.bank_icon.setImageResource(R.drawable.cgb);
			} else if (bank.getBank().equals("光大银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.cebb);
			} else if (bank.getBank().equals("浦东发展银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.pufa);
			} else if (bank.getBank().equals("深圳发展银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.sdb);
			} else if (bank.getBank().equals("民生银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.cmbc);
			} else if (bank.getBank().equals("北京银行")) {
				listItemView.bank_icon.setImageResource(R.drawable.beihang);
			} else {
				listItemView.bank_icon.setImageDrawable(null);
			}
			listItemView.bank_name.setText(bank.getBank_name());
			listItemView.bank_card_id.setText(bank.getBankID());

			// Compares against the activity's bank_cur_position. This needs the current tab's list
			// to be the one shown, since the index means nothing for the other tab.
			if (position == bank_cur_position) {
				listItemView.check.setImageResource(R.drawable.check);
			}

			return convertView;

		}

		/**
		 * Swaps the list object and redraws. The caller must also recompute the list height, which
		 * this method does not do.
		 */
		public void setData(List<Bank> bankList) {
			this.listItems = bankList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Same pattern as ManageBankAdapter, for Alipay rows showing the account name and phone, with
	 * the selection read from alipay_cur_position.
	 */
	class ManageAlipay2Adapter extends BaseAdapter {
		private Context context;
		private List<Alipay> listItems;
		private LayoutInflater listContainer;

		public final class ViewHolder {
			public TextView alipay_name;
			public TextView alipay_id;
			public ImageView check;
		}

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param listItems
		 *            数据源
		 */
		public ManageAlipay2Adapter(Context context, List<Alipay> listItems) {
			this.context = context;
			this.listItems = listItems;
			this.listContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.alipay_item, null);

				viewHolder.alipay_name = (TextView) convertView
						.findViewById(R.id.alipay_name);
				viewHolder.alipay_id = (TextView) convertView
						.findViewById(R.id.alipay_id);
				viewHolder.check = (ImageView) convertView
						.findViewById(R.id.check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The position must be below getCount, so listItems is not null here.
			Alipay alipay = listItems.get(position);
			viewHolder.alipay_name.setText(alipay.getAlipay_name());
			viewHolder.alipay_id.setText(alipay.getAlipay_phone());

			if (position == alipay_cur_position) {
				viewHolder.check.setImageResource(R.drawable.check);
			}

			return convertView;

		}

		/**
		 * Called on every reply, whichever tab is showing.
		 */
		public void setData(List<Alipay> alipayList) {
			this.listItems = alipayList;
			notifyDataSetChanged();
		}
	}

}
