/*
 * Loads a merchant's shop profile, lets the user edit it and posts the edited profile back. On
 * creation it sends three requests: shop info, shop types and shop categories. Each reply returns
 * through handleMsg, keyed by the tag in msg.what, and fills the text fields and the two pick
 * lists. The category, opening-date and business-hours fields take no typing and are filled from
 * dialogs. A new picture goes from the gallery or camera through a 7:6 crop into tempFile. On
 * submit, a cropped picture is uploaded first on a background thread and its reply triggers
 * commitShopInfo; otherwise commitShopInfo runs at once.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.MerchantImgAdapter;
import com.renmevo.merchant.bean.GetShopInfo;
import com.renmevo.merchant.bean.ShopCates;
import com.renmevo.merchant.bean.ShopClasses;
import com.renmevo.merchant.tools.CustomToast;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.MyImgLoader;
import com.renmevo.merchant.tools.PostUpload;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Tools;
import com.renmevo.merchant.view.CustomMultiChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the time-changed listener so that both pickers in the business-hours dialog report to
 * onTimeChanged.
 */
public class EditMerchantInfoAty extends BaseAty implements
		TimePicker.OnTimeChangedListener {
	private EditText mEtMerchantName;
	private EditText mEtMerchantCategory;
	public ImageView mIvAddImg;
	private EditText mEtMerchantType;
	private EditText mEtMerchantAddress;
	private EditText mEtMerchantPhone;
	private EditText mEtMerchantManager;
	private EditText mEtMerchantOpentime;
	private EditText mEtMerchantJianjie;
	private EditText mEtMerchantEvaluate;
	private EditText mEtMerchantDoBussiness;
	private EditText mEtMerchantBusiness;
	private EditText mEtMerchantCharter;
	private Button mBtSubmit;
	TimePicker startTime;
	TimePicker endTime;
	PopupWindow mTimePop;
	private List<Bitmap> mGvImgList;
	private MerchantImgAdapter mImgAdapter;
	private GridView mGvMerchantImg;
	public String absPath;
	DatePickerDialog datePickerDialog;
	String startTimeText, endTimeText;

	public ImageView mIvMerchantImg;
	/**
	 * Request tags passed to requestData and matched against msg.what in handleMsg, so each must
	 * differ from the others, including UpLoad_IMG.
	 */
	public static final int GET_SHOP_INFO_TAG = 0x1001;
	public static final int COMMIT_SHOP_INFO_TAG = 0x1002;

	String prefixImgUrl = "http://api.merchant-service.example/upload/images/shop/thumb/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews looks up views in the layout set here, so this call must come first.
		setView(R.layout.aty_edit_merchant_info);
		initViews();
		initData();
	}

	/**
	 * The three requests run without waiting on each other, so their replies can reach handleMsg
	 * in any order.
	 */
	private void initData() {
		getShopInfo();
		getShopClasses();
	}

	/**
	 * Holds the "file" value from the picture upload reply; commitShopInfo sends it as the poster
	 * only when it is not null.
	 */
	String imgUrl;
	public static final int GET_SHOP_CLASSES = 0x1003;
	public static final int GET_SHOP_CATES = 0x1004;

	/**
	 * Both requests share the same empty parameter map. The replies are told apart only by their
	 * tags: GET_SHOP_CLASSES fills the type list and GET_SHOP_CATES fills the category list.
	 */
	private void getShopClasses() {
		String url = "https://api.merchant-service.example/shopapi/shop/getclasses";
		Map<String, String> params = new HashMap<String, String>();
		requestData(GET_SHOP_CLASSES, 0, url, params);

		String url_cates = "https://api.merchant-service.example/shopapi/shop/getcates";
		requestData(GET_SHOP_CATES, 0, url_cates, params);
	}

	private void getShopInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		String url = "https://api.merchant-service.example/shopapi/shop/getShopInfo";
		requestData(GET_SHOP_INFO_TAG, 0, url, params);
	}

	/**
	 * Shows a dialog with two 24-hour pickers for the opening and closing times. Every change goes
	 * through onTimeChanged, which rewrites the business-hours field straight away, so the OK
	 * button only has to close the dialog.
	 */
	private void initTimePickerPop() {
		AlertDialog.Builder mDialog=new AlertDialog.Builder(this);
		mDialog.setTitle("请选择店铺经营时间");
		
		View popRoot = getLayoutInflater().inflate(R.layout.pop_timerpicker, null);
		startTime= (TimePicker) popRoot.findViewById(R.id.pop_start_timePicker);
		startTime.setIs24HourView(true);
		startTime.setOnTimeChangedListener(this);
		endTime= (TimePicker) popRoot.findViewById(R.id.pop_end_timePicker);
		endTime.setIs24HourView(true);
		endTime.setOnTimeChangedListener(this);
		// 只改一边时另一边取选择器上显示的时间
		startTimeText = String.format(Locale.CHINA, "%d:%02d", startTime.getCurrentHour(), startTime.getCurrentMinute());
		// The %02d minute keeps two digits, so 9 hours and 5 minutes become 9:05, the same form
		// onTimeChanged writes.
		endTimeText = String.format(Locale.CHINA, "%d:%02d", endTime.getCurrentHour(), endTime.getCurrentMinute());
		
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.setView(popRoot);
		
		mDialog.create();
		mDialog.show();
	}

	private void initViews() {
		mEtMerchantAddress = (EditText) findViewById(R.id.merchant_info_et_address);
		mEtMerchantBusiness = (EditText) findViewById(R.id.merchant_info_et_business);
		mEtMerchantCategory = (EditText) findViewById(R.id.merchant_info_et_category);
		mEtMerchantCharter = (EditText) findViewById(R.id.merchant_info_et_charter);
		mEtMerchantDoBussiness = (EditText) findViewById(R.id.merchant_info_et_do_business);
		mEtMerchantEvaluate = (EditText) findViewById(R.id.merchant_info_et_evaluate);
		mEtMerchantJianjie = (EditText) findViewById(R.id.merchant_info_et_jianjie);
		mEtMerchantManager = (EditText) findViewById(R.id.merchant_info_et_manager);
		mEtMerchantName = (EditText) findViewById(R.id.merchant_info_et_name);
		mEtMerchantOpentime = (EditText) findViewById(R.id.merchant_info_et_opentime);
		mEtMerchantPhone = (EditText) findViewById(R.id.merchant_info_et_phone);
		mEtMerchantType = (EditText) findViewById(R.id.merchant_info_et_type);

		mIvAddImg = (ImageView) findViewById(R.id.merchant_add_img);
		mGvMerchantImg = (GridView) findViewById(R.id.merchant_info_gridview);
		mIvMerchantImg = (ImageView) findViewById(R.id.merchant_img);
		mBtSubmit = (Button) findViewById(R.id.edit_merchant_submit);

		// With TYPE_NULL no keyboard opens, so these fields change only through the dialogs
		// started from onClick.
		mEtMerchantOpentime.setInputType(InputType.TYPE_NULL);
		mEtMerchantDoBussiness.setInputType(InputType.TYPE_NULL);
		mEtMerchantCategory.setInputType(InputType.TYPE_NULL);

		mIvTitleRight.setVisibility(View.GONE);
		mTvTitleText.setText(R.string.edit_merchant_info);

		// These are the views whose ids onClick switches on.
		setOnclick(mIvTitleLeft, mBtSubmit, mEtMerchantOpentime,
				mEtMerchantDoBussiness, mIvAddImg, mEtMerchantCategory,
				mEtMerchantType);
	}

	/**
	 * 用于判断店铺信息是否填写完整
	 * 
	 * @param editTexts
	 * @return
	 */
	public boolean isFilled(EditText... editTexts) {
		// Counts fields that are empty after trimming and returns true only when none are. Called
		// with no fields, it returns true.
		int blankCount = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) {
				blankCount++;
			}
		}
		return blankCount == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.merchant_add_img://选择图片
			showSelectImgDialog();
			break;
		case R.id.merchant_info_et_type://选择店铺经营类型
			showShopClassesDialog();
			break;
		case R.id.merchant_info_et_category://选择经营类别
			Log.d("json", "相应点击");
			showShopCatesDialog();
			break;
		case R.id.merchant_info_et_opentime://选择开业时间
			// Closes any date dialog still showing, so that only one is open before a new one is
			// built.
			if(datePickerDialog!=null && datePickerDialog.isShowing()){
				datePickerDialog.dismiss();
			}
			showDatePickerDialog();
			break;
		case R.id.merchant_info_et_do_business:
			initTimePickerPop();
			break;
		case R.id.edit_merchant_submit://提交店铺信息
			// All twelve fields must be non-blank after trimming before anything is sent.
			boolean filled = isFilled(mEtMerchantAddress,
					mEtMerchantBusiness, mEtMerchantCategory,
					mEtMerchantCharter, mEtMerchantDoBussiness,
					mEtMerchantEvaluate, mEtMerchantJianjie,
					mEtMerchantManager, mEtMerchantName, mEtMerchantOpentime,
					mEtMerchantPhone, mEtMerchantType);
			if (filled) {
				// isChanged is set only after a crop succeeds. The upload reply then calls
				// commitShopInfo through parseImgJson, so commitShopInfo is not called here as
				// well.
				if (isChanged) {
					upLoadImg();
				} else {
					commitShopInfo();
				}
			} else {
				CustomToast.showToast(getApplicationContext(), "请完善资料", 100);
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the update form from the fields. Category and type names are turned back into server
	 * ids using the lists loaded by parseShopCatesJson and parseShopClassesJson, so those replies
	 * must have arrived first.
	 */
	private void commitShopInfo() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "https://api.merchant-service.example/shopapi/shop/updateShop";
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("shopmodel[shop_name]", getStr(mEtMerchantName));
		String[] arrayMerchantCategory = getStr(mEtMerchantCategory).split(",");
		String[] cateId = new String[arrayMerchantCategory.length];
		for (int i = 0; i < arrayMerchantCategory.length; i++) {
			// Scans every category for each selected name; if two categories share a name, the
			// later one's id wins.
			for (int j = 0; j < shopCates.size(); j++) {
				if (arrayMerchantCategory[i].equals(shopCates.get(j).getCate_name())) {
					cateId[i] = shopCates.get(j).getId();
				}
			}
		}
		// Arrays.toString gives, for ids 3 and 7, "[3, 7]", and removing the brackets sends "3,
		// 7".
		params.put("shopmodel[global_cate_id]", Arrays.toString(cateId).replace("[", "").replace("]", ""));
		String textClass = "";
		// textClass stays empty when the type text matches no loaded class name; if several match,
		// the last one wins.
		for (int i = 0; i < shopClasses.size(); i++) {
			if (getStr(mEtMerchantType).equals(shopClasses.get(i).getName()))
				textClass = shopClasses.get(i).getId();
		}
		params.put("shopmodel[class]", textClass);
		// bc_id and city_id are copied from the loaded shop info and left out when that reply has
		// not been parsed.
		if (info != null) {
			params.put("shopmodel[bc_id]", info.getBc_id());
			params.put("shopmodel[city_id]", info.getCity_id());
		}
		params.put("shopmodel[intro]", getStr(mEtMerchantJianjie));
		params.put("shopmodel[manager]", getStr(mEtMerchantManager));
		params.put("shopmodel[address]", getStr(mEtMerchantAddress));
		params.put("shopmodel[telephone]", getStr(mEtMerchantPhone));
		// open_time is the eight-digit year-month-day string written by the date picker or taken
		// from the loaded shop info. It can still be null here if neither has set it.
		params.put("shopmodel[open_time]", open_time);
		params.put("shopmodel[main_business]", getStr(mEtMerchantBusiness));
		params.put("shopmodel[business_hours]", getStr(mEtMerchantDoBussiness));
		params.put("shopmodel[business_liscense]", getStr(mEtMerchantCharter));
		if (imgUrl != null) {
			Log.d("json", "上传的图片----------" + imgUrl);
			params.put("shopmodel[poster]", imgUrl);
		}
		// 日志中不输出token
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		Log.d("json", "编辑店铺资料上传图片" + logParams.toString());
		requestData(COMMIT_SHOP_INFO_TAG, 1, url, params);
	}

	public String getStr(EditText editText) {
		return editText.getText().toString().trim();
	}

	public void timePopDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0F;
		getWindow().setAttributes(lp);
		mTimePop.dismiss();
	}

	@Override
	public void handleMsg(Message msg) {
		// Every reply arrives as a string under the bundle key "json"; upLoadImg writes its reply
		// under the same key.
		String json = msg.getData().getString("json");
		Log.d("json", "编辑店铺资料页面"+json);
		switch (msg.what) {
		case GET_SHOP_INFO_TAG://获取店铺资料标记
			Log.d("json", "查看店铺资料" + json);
			parseJson(json);
			break;
		case COMMIT_SHOP_INFO_TAG://上传店铺资料标记
			// The success toast appears only when JsonTools.stateJson accepts the reply.
			if(JsonTools.stateJson(json, this))
				Toast.makeText(getApplicationContext(), "修改成功", 100).show();;
			break;
		case UpLoad_IMG://上传图片标记
			parseImgJson(json);
			break;
		case GET_SHOP_CLASSES://获取店铺经营类型标记
			parseShopClassesJson(json);
			break;
		case GET_SHOP_CATES://获取店铺经营类别标记
			parseShopCatesJson(json);
			break;
		default:
			break;
		}

	}

	/**
	 * If the upload succeeds, the returned "file" is stored and the profile is committed. If it
	 * fails, the profile is still committed, with imgUrl holding whatever it held before. A
	 * JSONException after a successful state check skips the commit.
	 */
	private void parseImgJson(String json) {
		if (JsonTools.stateJson(json, this)) {
			try {
				imgUrl = new JSONObject(json).getString("file");
				commitShopInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "图片上传失败", 100).show();
			commitShopInfo();
		}
	}

	/**
	 * Category objects from the server, used by commitShopInfo to turn selected names into ids.
	 */
	List<ShopCates> shopCates = new ArrayList<ShopCates>();

	/**
	 * Reads the "cates" array into shopCates and appends each name to cates with an unchecked flag
	 * in catesBoo. Index i then refers to the same category in all three.
	 */
	private void parseShopCatesJson(String json) {
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject obj = new JSONObject(json);
				JSONArray cates = obj.getJSONArray("cates");
				Gson gson = new Gson();
				shopCates = gson.fromJson(cates.toString(),
						new TypeToken<List<ShopCates>>() {
						}.getType());
				if (shopCates != null && shopCates.size() > 0) {
					// catesBoo is sized to the category count, so the dialog's flags line up with
					// cates index by index.
					catesBoo = new boolean[shopCates.size()];
					for (int i = 0; i < shopCates.size(); i++) {
						this.cates.add(shopCates.get(i).getCate_name());
						catesBoo[i] = false;// 初始化状态均为false
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts empty so that the type dialog can open before the reply arrives and simply lists
	 * nothing.
	 */
	private String[] classes = new String[0];

	private void parseShopClassesJson(String json) {
		boolean stateJson = JsonTools.stateJson(json, this);
		try {
			if (stateJson) {
				JSONObject obj = new JSONObject(json);
				// The type reply also keeps its list under the key "cates".
				JSONArray cates = obj.getJSONArray("cates");
				Gson gson = new Gson();
				shopClasses = gson.fromJson(cates.toString(),
						new TypeToken<List<ShopClasses>>() {
						}.getType());
				if (shopClasses != null && shopClasses.size() > 0) {
					classes = new String[shopClasses.size()];
					for (int i = 0; i < shopClasses.size(); i++) {
						classes[i] = shopClasses.get(i).getName();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checked flags passed to CustomMultiChooseDialog; its OK handler reads the same array
	 * afterwards.
	 */
	private boolean[] catesBoo = new boolean[0];

	/**
	 * Splits the current field text on commas and checks each category whose name matches exactly.
	 * For example, "A,B" checks the entries named A and B before the dialog opens.
	 */
	public void showShopCatesDialog() {
		Log.d("json", "弹出对话框" + Arrays.asList(cates));
		String[] alreadyCatesArray = mEtMerchantCategory.getText().toString()
				.trim().split(",");
		for (int i = 0; i < alreadyCatesArray.length; i++) {
			for (int j = 0; j < cates.size(); j++) {
				if (cates.get(j).equals(alreadyCatesArray[i])) {
					catesBoo[j] = true;
				}
			}
		}
		CustomMultiChooseDialog cmcDialog = new CustomMultiChooseDialog(this,
				cates, catesBoo);
		cmcDialog.setTitle("请选择店铺经营类别");
		cmcDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the checked names with commas and removes the last comma. With entries 0
				// and 2 checked, "n0,n2," becomes "n0,n2". If nothing is checked, the field keeps
				// its old text.
				String Cate = "";
				for (int i = 0; i < catesBoo.length; i++) {
					if (catesBoo[i]) {
						Cate += cates.get(i) + ",";
					}
				}
				if (Cate.length() > 0) {
					Cate = Cate.substring(0, Cate.length() - 1);
					mEtMerchantCategory.setText(Cate);
				}
			}
		});
		cmcDialog.show();
	}

	private List<String> cates = new ArrayList<String>();
	public int flag = 0;
	private List<ShopClasses> shopClasses = new ArrayList<ShopClasses>();
	List<String> selectUri = new ArrayList<String>();
	List<String> locationUri = new ArrayList<String>();

	/**
	 * Single-choice list; which is the index of the tapped row in classes, and that row's name is
	 * written into the type field.
	 */
	public void showShopClassesDialog() {
		Log.d("json", "弹出对话框" + classes.toString());
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("请选择店铺经营类型");
		adb.setItems(classes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mEtMerchantType.setText(classes[which]);
			}
		});
		adb.show();
	}

	GetShopInfo info;

	/**
	 * Maps the "shop" object into info, fills the fields and keeps open_time for commitShopInfo.
	 * The picture from "image" is loaded only when the shop's poster is not null. A missing key
	 * throws JSONException and stops the remaining steps.
	 */
	public void parseJson(String json) {
		try {
			boolean stateJson = JsonTools.stateJson(json, this);
			if (stateJson) {
				JSONObject obj = new JSONObject(json);
				JSONObject shop = obj.getJSONObject("shop");
				Gson gson = new Gson();
				info = gson.fromJson(shop.toString(), GetShopInfo.class);
				setEditTextData(info);
				String url = info.getPoster();
				String image = obj.getString("image");

				Log.d("asker", "图片地址" + url);
				if (url != null) {
					MyImgLoader.getImg(getApplicationContext(), mIvMerchantImg,
							image);
				}
				String cate_name = obj.getString("cate_name");
				String class_name = obj.getString("class_name");
				// These are set after setEditTextData, so the type and category fields end up
				// showing the readable names from the reply.
				mEtMerchantType.setText(class_name);
				mEtMerchantCategory.setText(cate_name);
				open_time = info.getOpen_time();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setEditTextData(GetShopInfo info) {

		mEtMerchantAddress.setText(info.getAddress());
		mEtMerchantBusiness.setText(info.getMain_business());
		mEtMerchantCharter.setText(info.getBusiness_license());
		mEtMerchantDoBussiness.setText(info.getBusiness_hours());
		mEtMerchantEvaluate.setText(info.getIntro());
		mEtMerchantJianjie.setText(info.getIntro());
		mEtMerchantManager.setText(info.getManager());
		mEtMerchantName.setText(info.getShop_name());
		mEtMerchantOpentime.setText(info.getOpen_time());
		mEtMerchantPhone.setText(info.getTelephone());
		mEtMerchantCategory.setText(info.getGlobal_cate_id());
	}

	/**
	 * 店铺开业时间
	 */
	private void showDatePickerDialog() {
		// The dialog opens on today's date from the device clock.
		Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
		Date mDate = new Date();
		mCalendar.setTime(mDate);
		int mYear = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		// Calendar months start at 0, hence month + 1. For example, month index 2 and day 5 end
		// the stored string in 0305.
		if (open_time == null) {// 没有开业时间时默认今天
			mEtMerchantOpentime.setText(mYear + "年" + (month + 1) + "月" + day + "日");
			open_time = String.format(Locale.CHINA, "%d%02d%02d", mYear, month + 1, day);
		}
		
		datePickerDialog = new DatePickerDialog(this,
				R.style.Theme_MyTimerPicker, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mEtMerchantOpentime.setText(year + "年"
								+ (monthOfYear + 1) + "月" + (dayOfMonth) + "日");
						// Same eight-digit form as the default above, so commitShopInfo always
						// gets one format from either path.
						open_time = String.format(Locale.CHINA, "%d%02d%02d", year, monthOfYear + 1, dayOfMonth);
					}
				}, mYear, month, day);
		datePickerDialog.show();

	}

	public String open_time;

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		switch (view.getId()) {
		case R.id.pop_start_timePicker:
			startTimeText = String.format(Locale.CHINA, "%d:%02d", hourOfDay, minute);
			break;
		case R.id.pop_end_timePicker:
			endTimeText = String.format(Locale.CHINA, "%d:%02d", hourOfDay, minute);
			break;

		default:
			break;
		}
		mEtMerchantDoBussiness.setText(startTimeText + " - " + endTimeText);
	}

	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private final static String PHOTO_FILE_NAME = "temp_photo.jpg"; // 临时照片文件名
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/**
	 * One file shared by camera capture, crop output and the upload path.
	 */
	private File tempFile;
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private void showSelectImgDialog() {
		new AlertDialog.Builder(this).setTitle("选择店铺图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									PHOTO_REQUEST_GALLERY);
							break;
						case 1:
							Intent in = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera is told to write to tempFile only when storage is
							// present; without storage no output location is passed.
							if (Tools.hasSdcard()) {
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);
								// 从文件中创建uri
								Uri uri = Uri.fromFile(tempFile);
								in.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(in, PHOTO_REQUEST_CAMERA);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("asker", "返回位置" + requestCode);
		// A gallery result is cropped whenever data is present. A camera result needs RESULT_OK
		// and is cropped from tempFile. A crop result shows a downscaled preview and sets
		// isChanged so that submit uploads the picture.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到所选图片的uri
				Uri uri = data.getData();
				crop(uri,PHOTO_REQUEST_GALLERY);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Tools.hasSdcard()) {
				crop(Uri.fromFile(tempFile),PHOTO_REQUEST_CAMERA);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			if (tempFile != null) {
				Bitmap bm = Tools.getSmallBitmap(tempFile.getAbsolutePath());
				isChanged = true;
				mIvMerchantImg.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Decides on submit whether the picture is uploaded before the profile is committed.
	 */
	boolean isChanged = false;

	/**
	 * Starts the crop activity with a 7:6 aspect. With return-data false, the cropped image is
	 * written to tempFile through EXTRA_OUTPUT and is not returned in the result intent. Without
	 * storage it shows a toast and stops, so no crop result arrives.
	 */
	private void crop(Uri uri,int tag) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 6);
		// make true to return Bitmap data in Result intent
		intent.putExtra("return-data", false);
		if(tempFile==null){
			if(Tools.hasSdcard()){
				tempFile = new File(Environment
						.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
			}else{
				CustomToast.showToast(getApplicationContext(), "未找到sd卡", 100);
				return;
			}
		}
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "PNG");// 返回格式
		
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * Form fields for the upload: textMap holds plain values and fileMap maps the "img" field to a
	 * file path.
	 */
	Map<String, String> textMap = new HashMap<String, String>();
	  Map<String, String> fileMap = new HashMap<String, String>();
	  private static final int UpLoad_IMG=0x101;
	/**
	 * Runs the blocking upload off the main thread, then posts the reply to mHandler with what set
	 * to UpLoad_IMG, so handleMsg passes it to parseImgJson. tempFile must be non-null; it is,
	 * because isChanged is set only when tempFile exists.
	 */
	public void upLoadImg(){
		new Thread(){
			@Override
			public void run(){
				textMap.put("name", "testname");
				fileMap.put("img", tempFile.getAbsolutePath());
				String ret = PostUpload
						.formUpload("https://api.merchant-service.example/shopapi/upload?device=android&style=shop&token="+SharedTools.getToken(getApplicationContext()), textMap,
								fileMap);
				Log.d("json", "返回的信息" + ret);
				Message msg = new Message();
				msg.what = UpLoad_IMG;
				Bundle bundle = new Bundle();
				bundle.putString("json", ret);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
}
