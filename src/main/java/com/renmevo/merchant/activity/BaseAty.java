/*
 * Base screen for the app's activities: it installs a shared layout with a title bar and a frame
 * that subclasses fill through setView, and it sends every network call through requestData. A
 * reply reaches onComplete, which closes the loading dialog and posts the JSON to mHandler with
 * the request's tag as msg.what, so each subclass sorts replies by tag in handleMsg. It also hides
 * the soft keyboard when a tap lands outside the focused EditText, and reuses one custom toast. It
 * can finish every activity in a static list and then kill the process.
 */
package com.renmevo.merchant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.DialogUtils;
import com.renmevo.merchant.tools.JiemiNetRunner;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.NetUtils;
import com.renmevo.merchant.tools.ReqInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses implement onClick, which receives every view passed to setOnclick, and handleMsg,
 * which receives every successful reply.
 */
public abstract class BaseAty extends Activity implements ReqInterface,
		View.OnClickListener {
	/**
	 * The title-bar views are public so subclasses can hide or rebind them once super.onCreate has
	 * assigned them.
	 */
	public ImageView mIvTitleLeft;
	public ImageView mIvTitleRight;
	private RelativeLayout mRelTitle;
	public TextView mTvTitleText;
	private FrameLayout mFrame;
	private LayoutInflater inflater;
	/** 手机账户登陆 返回信息 */
	public static final int LOGIN_TAG = 1001;
	/** 管理服务员 返回码信息 */
	public static final int MANAGE_WAITER_TAG = 2001;
	/** 添加服务员人员 返回码信息 */
	public static final int ADD_WAITER_TAG = 3001;
	/** 编辑服务员人员 返回码信息 */
	public static final int EDIT_WAITER_TAG = 3002;
	/** 删除服务员人员 返回码信息 */
	public static final int DELETE_WAITER_TAG = 3003;
	/** 免单提现 返回码信息 */
	public static final int WITHDRAW_TAG = 15001;
	/** 查询免单提现 返回码信息 */
	public static final int CHECK_WITHDRAW_TAG = 12001;
	/** 取消免单提现 返回码信息 */
	public static final int CANCEL_WITHDRAW_TAG = 15002;

	/** 订单提现 返回码信息 */
	public static final int WITHDRAW2_TAG = 15011;

	/** 统计报表 返回码信息 */
	public static final int MANAGE_REPORT_TAG = 11001;

	/** 统计图标 返回码信息 */
	public static final int STATISTICS_TAG = 16001;

	/** 订单列表 返回码信息 */
	public static final int GET_ORDER_LIST_TAG = 4001;

	/** 全部订单详情 返回码信息 */
	public static final int GET_ORDER_LIST_DETAIL_TAG = 4002;

	/** 待处理订单 返回码信息 */
	public static final int GET_UNPAY_ORDER_LIST_TAG = 4003;

	/** 删除订单 返回码信息 */
	public static final int DELETE_UNPAY_ORDER_TAG = 4004;

	/** 支付订单 返回码信息 */
	public static final int PAY_ORDER_TAG = 4005;


	/** 顾客服务预定列表 返回码信息 */
	public static final int GET_RESERVATION_LIST_TAG = 5001;

	/** 顾客管理添加菜品 返回码信息 */
	public static final int ADD_FOOD_TAG = 6002;

	/** 顾客管理拉升列表 返回码信息 */
	public static final int MANAGE_FOOD_TAG = 6001;

	/** 顾客管理删除菜品 返回码信息 */
	public static final int DELETE_FOOD_TAG = 6003;

	/** 顾客管理编辑菜品 返回码信息 */
	public static final int EDIT_FOOD_TAG = 6004;

	/** 桌号管理拉升列表 返回码信息 */
	public static final int MANAGE_TABLE_TAG = 7001;

	/** 桌号管理删除桌号 返回码信息 */
	public static final int DELETE_TABLE_TAG = 7002;

	/** 桌号管理添加桌号 返回码信息 */
	public static final int ADD_TABLE_TAG = 7003;

	/** 桌号管理编辑桌号 返回码信息 */
	public static final int EDIT_TABLE_TAG = 7004;

	/** 管理菜品类型 返回码信息 */
	public static final int MANAGE_FOOD_CATE_TAG = 8001;

	/** 删除菜品类型 返回码信息 */
	public static final int DELETE_FOOD_CATE_TAG = 8002;

	/** 添加菜品类型 返回码信息 */
	public static final int ADD_FOOD_CATE_TAG = 8003;

	/** 编辑菜品类型 返回码信息 */
	public static final int EDIT_FOOD_CATE_TAG = 8004;

	/**
	 * The tags for smart-meal requests. Like every tag here, a value only has to differ from the
	 * other tags that a screen's handleMsg switches on, because it comes back unchanged as
	 * msg.what.
	 */
	public static final int MANAGE_SMART_MEAL_TAG = 9002;

	public static final int ADD_SMART_MEAL_TAG = 9001;

	public static final int DELETE_SMART_MEAL_TAG = 9003;

	public static final int EDIT_SMART_MEAL_TAG = 9004;

	/** 日志标签 */
	public static final String LOG_TAG = "BastActivity";

	/**
	 * The tags for service-item requests. In this group delete is 10002 and add is 10003.
	 */
	public static final int MANAGE_SERVICE_ITEM_TAG = 10001;

	public static final int ADD_SERVICE_ITEM_TAG = 10003;

	public static final int DELETE_SERVICE_ITEM_TAG = 10002;

	public static final int EDIT_SERVICE_ITEM_TAG = 10004;

	/** 管理我的银行卡 返回码信息 */
	public static final int MANAGE_CARD_TAG = 13002;

	/** 添加银行卡 返回码信息 */
	public static final int ADD_BANK_CARD_TAG = 13005;

	/** 编辑银行卡 返回码信息 */
	public static final int EDIT_BANK_CARD_TAG = 13007;

	/** 删除银行卡 返回码信息 */
	public static final int DELETE_CARD_TAG = 13003;

	/** 添加支付宝 返回码信息 */
	public static final int ADD_ALIPAY_TAG = 13004;

	/** 编辑支付宝 返回码信息 */
	public static final int EDIT_ALIPAY_TAG = 13006;

	public static final int EDIT_CARD_TAG = 13001;

	/** 经营视图 返回码信息 */
	public static final int VIEW_TAG = 14001;

	/** 服务员订单数量 返回码信息 */
	public static final int ORDER_VIEW = 21001;

	/** 修改支付密码 返回码信息 */
	public static final int CHANGE_PAY_PASS = 19003;

	/** 修改登陆密码 返回码信息 */
	public static final int CHANGE_ACCOUNT_PASS = 19004;

	/** 获取验证码 返回码信息 */
	public static final int GET_VERIFICATION_TAG = 19002;

	/** 获取用户会话 返回码信息 */
	public static final int GET_SESSION_KEY = 19001;

	/** 获取市政厅，官网，400, 返回码信息 */
	public static final int GET_WEB_AND_PHONE = 18001;

	public static final int ADD_SHOW_PHOTO_TAG = 17001;

	/** 获取服务员订单列表, 返回码信息 */
	public static final int GET_WAITER_ORDER_LIST_TAG = 22001;

	/** 获取用户订单列表（待结账）, 返回码信息 */
	public static final int GET_USER_UNPAYED_ORDER_LIST_TAG = 22003;

	/** 获取用户订单列表（已结账）, 返回码信息 */
	public static final int GET_USER_PAYED_ORDER_LIST_TAG = 22002;

	/** 获取服务员订单列表详情, 返回码信息 */
	public static final int GET_WAITER_ORDER_LIST_DETAIL_TAG = 22004;

	/** 获取版本号, 返回码信息 */
	public static final int GET_VERSION_TAG = 23001;
	
	/**
	 * toast
	 */
	private Toast mToast;
	/**
	 * These point into the toast's custom view and are set only after showToast has inflated it.
	 */
	ImageView mToastImg;
	TextView mToastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// aty_base must provide base_title, title_text, title_back, title_right and base_layout,
		// because the lookups below and setView rely on them.
		setContentView(R.layout.aty_base);
		initTitleView();
		mFrame = (FrameLayout) findViewById(R.id.base_layout);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * 拿到标题控件
	 */
	private void initTitleView() {
		toastInflater = LayoutInflater.from(getApplicationContext());
		mRelTitle = (RelativeLayout) findViewById(R.id.base_title);
		mTvTitleText = (TextView) findViewById(R.id.title_text);
		mIvTitleLeft = (ImageView) findViewById(R.id.title_back);
		mIvTitleRight = (ImageView) findViewById(R.id.title_right);
	}

	/**
	 * Inflates res and appends it to the base frame. Call it only after super.onCreate, which
	 * assigns mFrame and inflater; before that both are null.
	 */
	public void setView(int res) {
		mFrame.addView(inflater.inflate(res, null));
	}
	
	public void setTitleText(int res){
		mTvTitleText.setText(res);
	}

	public void setTitleVisibility(int visibility) {
		mRelTitle.setVisibility(visibility);
	}

	/**
	 * 联网获取数据
	 * 
	 * @param tag
	 *            标识码
	 * @param method
	 *            请求方法
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数
	 */
	public void requestData(int tag, int method, String url,
			Map<String, String> params) {
		// With no connection nothing is sent, so neither onComplete nor onError will fire, and the
		// loading dialog is closed here instead.
		if (NetUtils.isConnected(getApplicationContext())) {
			// this is passed twice: once as the Context and once as the ReqInterface that receives
			// onComplete or onError.
			JiemiNetRunner.getData(tag, this, method, url, params, this);
		} else {
			// 关闭loading
			DialogUtils.closeProgressDialog();
			// 检查网络
			showToast("请检查网络");
		}
	}

	/**
	 * 批量添加监听器
	 * 
	 * @param view
	 */
	public void setOnclick(View... view) {
		// Every view gets the same listener, this activity, so the subclass's onClick tells the
		// views apart by id.
		for (View v : view) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * 处理消息
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The handler is bound to the looper of the thread that created the activity, so
			// handleMsg runs there whatever thread calls onComplete.
			handleMsg(msg);
		};
	};

	public abstract void handleMsg(Message msg);

	@Override
	public void onError(String error) {
		// An error posts no message, so handleMsg is never called for a failed request.
		Log.d("asker", "错误" + error);
		// 出现错误关闭loading
		DialogUtils.closeProgressDialog();
	}

	@Override
	public void onComplete(int tag, String json) {
		// 关闭loading
		DialogUtils.closeProgressDialog();
		/** 拿到message and 绑定区别标识码 **/
		Message msg = mHandler.obtainMessage();
		// For example, a GET_SESSION_KEY request comes back with what equal to 19001.
		msg.what = tag;
		/** 装数据 **/
		Bundle data = new Bundle();
		// Each handleMsg reads the reply back with getData().getString("json").
		data.putString("json", json);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent;
		// Only a finger-down can hide the keyboard. It is checked before dispatch, so the tapped
		// view still receives the down event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window and fall back to onTouchEvent when no view
			// consumed them.
			if (getWindow().superDispatchTouchEvent(ev)) {
				dispatchTouchEvent = true;
			} else {
				dispatchTouchEvent = onTouchEvent(ev);
			}
		}
		return dispatchTouchEvent;
	}

	/**
	 * Returns true only when the focused view is an EditText and the tap falls outside its window
	 * bounds. A null or non-EditText focus returns false, so the keyboard is left alone.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置  
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a tap exactly on an edge counts as outside. For example,
			// an EditText at (40, 200) sized 300 by 60 spans x 40 to 340 and y 200 to 260: a tap
			// at (100, 230) keeps the keyboard and a tap at (100, 300) hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private LayoutInflater toastInflater;
	View view;

	public void showToast(String text) {
		// The view is inflated once with the inflater set in initTitleView and then reused, so
		// later calls only swap the text. showToast must not run before onCreate.
		if (mToast == null || view == null) {
			view = toastInflater.inflate(R.layout.loginfail, null);
			mToast = new Toast(this);
			mToastText = (TextView) view.findViewById(R.id.toast_text);
			mToastImg = (ImageView) view.findViewById(R.id.toast_img);
			mToastText.setText(text);
			mToast.setView(view);
		} else {
			mToastText.setText(text);
			mToast.setView(view);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 编辑界面的结果: 成功返回列表界面, 失败显示对应弹框
	 */
	protected void parseResult(String json, Class<?> listAty, int failLayout) {
		// On a good state the list screen starts with FLAG_ACTIVITY_CLEAR_TOP, so if it is already
		// in the task, the screens above it, this one included, are closed.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, listAty);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, failLayout, null);
			builder.setView(view);
			final AlertDialog alertDialog = builder.create();
			// failLayout must contain a Button with id know, whose click dismisses the dialog.
			Button know = (Button) view.findViewById(R.id.know);
			know.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancelling first keeps the last toast from lingering after this screen is left.
		cancelToast();
		super.onBackPressed();
	}

	/**
	 * Static, so one list is shared by every subclass; exit and getActivities read it.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 结束所有界面并结束进程
	 */
	public static void exit() {
		// The loop walks a copy from getActivities, so changes to the list cannot disturb it.
		for (Activity activity : getActivities()) {
			if (activity != null) {
				activity.finish();
				Log.i(LOG_TAG, "Activity " + activity.getClass()
						+ " is finished!!!");
			}
		}
		// Ends the process right after finish has been requested on each listed activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static List<Activity> getActivities() {
		// A new list on every call, so callers cannot change activityList through it.
		return new ArrayList<Activity>(activityList);
	}
}
