/*
 * Screen for adding a dish to the shop's menu. When it opens it asks the server for the food
 * categories, keeps the ones not marked deleted, and builds the names that the category picker
 * shows. The dish picture comes from the gallery or the camera and is passed through the system
 * crop screen, which writes into tempFile; a successful crop sets isChanged. On confirm, a worker
 * thread uploads that file and posts the reply as message 257, which handleMsg routes to
 * parseImgJson. parseImgJson keeps the returned image URL and then sends the dish fields through
 * commitFoodInfo, whose reply decides whether to finish or to return to the dish list.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.FoodCategory;
import com.renmevo.merchant.tools.CustomToast;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.PostUpload;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Tools;
import com.renmevo.merchant.view.WiperSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFoodAty extends BaseAty implements WiperSwitch.OnChangedListener {
	/**
	 * The camera and the crop screen both write to this one file at the root of external storage,
	 * so the cropped picture replaces the captured one.
	 */
	private static final String PHOTO_FILE_NAME = "food_photo.jpg";
	/**
	 * These request codes pick the branch in onActivityResult; PHOTO_REQUEST_CUT marks the result
	 * of the crop screen.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set when the camera is chosen with a storage card present, or created in crop; read after
	 * cropping and by the upload thread.
	 */
	private File tempFile;
	private ImageView food_img;
	private EditText add_food_name;
	private EditText add_food_price;
	private EditText food_introduction;
	private TextView food_category_text;

	private Button food_add;
	private Button food_category_btn;

	private Button sure;
	private RelativeLayout food_cate_rel;

	/**
	 * Holds every category the server returns; listFoodCategory2 keeps only those whose is_deleted
	 * is "0", in the same order as the names in food_category.
	 */
	private List<FoodCategory> listFoodCategory = new ArrayList<FoodCategory>();
	private List<FoodCategory> listFoodCategory2 = new ArrayList<FoodCategory>();
	/**
	 * Stays null until the category reply has been parsed; index j names listFoodCategory2.get(j).
	 */
	private String[] food_category;
	/**
	 * The order must match the which indexes in showSelectImgDialog: 0 opens the gallery, 1 opens
	 * the camera.
	 */
	private String[] items = { "选择本地图片", "拍照" };
	/**
	 * Becomes true only after a crop returns RESULT_OK, and submission requires it.
	 */
	boolean isChanged = false;
	private FrameLayout frame;
	/**
	 * Form fields and file paths handed to PostUpload.formUpload; the same maps are reused on
	 * every press, and put overwrites the same keys.
	 */
	Map<String, String> textMap = new HashMap<String, String>();
	Map<String, String> fileMap = new HashMap<String, String>();
	/**
	 * Sent as foodmodel[status]; 1 while the switch is checked and 0 otherwise, and it starts at 1
	 * to match setChecked(true) in initView.
	 */
	private int wiper_switch = 1;
	/**
	 * The "file" value from the upload reply, later sent as foodmodel[image].
	 */
	String imgUrl;
	private WiperSwitch wiperSwitch;
	/**
	 * 启动时传入的默认菜品分类名
	 * */
	String category_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_food);
		initView();
		// The category request goes out right after the views are bound; until its reply is
		// parsed, the picker has no names.
		getFoodCategoryList();
	}

	private void initView() {
		category_name = getIntent().getStringExtra("category_name");

		add_food_name = (EditText) findViewById(R.id.add_food_name);
		add_food_price = (EditText) findViewById(R.id.add_food_price);
		food_introduction = (EditText) findViewById(R.id.food_introduction);
		food_category_text = (TextView) findViewById(R.id.food_category_text);

		food_img = (ImageView) findViewById(R.id.food_img);

		food_add = (Button) findViewById(R.id.food_add);
		food_category_btn = (Button) findViewById(R.id.food_category_btn);
		sure = (Button) findViewById(R.id.sure);
		food_cate_rel = (RelativeLayout) findViewById(R.id.food_cate_rel);

		frame = (FrameLayout) findViewById(R.id.frame);

		mIvTitleRight.setVisibility(View.GONE);

		setTitleText(R.string.add_food);

		setOnclick(mIvTitleLeft, food_add, sure, food_cate_rel);

		// A preset category fills the label so isChosen passes, and it also makes parseAddFood
		// broadcast and finish instead of opening the dish list.
		if (category_name != null && category_name.length() > 0) {
			food_category_text.setText(category_name);
		}

		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch);
		// 设置初始的状态
		wiperSwitch.setChecked(true);
		// 为WiperSwitch设置事件监听器
		wiperSwitch.setOnChangedListener(this);
	}

	/**
	 * 获取食品分类列表
	 */
	private void getFoodCategoryList() {
		Log.d("asker", "ManageFoodCateList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("pagesize", "0");
		params.put("currentpage", "0");

		// The reply comes back to handleMsg under MANAGE_FOOD_CATE_TAG.
		requestData(MANAGE_FOOD_CATE_TAG, 0,
				"https://api.shop-backend.example/shopapi/food/getFoodCate", params);
	}

	/**
	 * 验证EditText是否为空
	 * */
	public boolean isFilled(EditText... allTexts) {
		// Counts the fields whose text is empty after trimming, so whitespace alone counts as
		// blank; it returns true only when no field is blank, which includes an empty argument
		// list.
		int flag = 0;
		for (int i = 0; i < allTexts.length; i++) {
			String allText = allTexts[i].getText().toString().trim();
			if (allText == null || allText.length() == 0) {
				flag += 1;
			}
		}
		return flag == 0;
	}

	/**
	 * 验证 TextView 是否为空
	 * */
	public boolean isChosen(TextView... allTexts) {
		// Uses the same rule for TextViews; the category label stays empty until it is preset or
		// picked.
		int flag = 0;
		for (int i = 0; i < allTexts.length; i++) {
			String allText = allTexts[i].getText().toString().trim();
			if (allText == null || allText.length() == 0) {
				flag += 1;
			}
		}
		return flag == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.food_add:
			showSelectImgDialog();
			break;
		case R.id.food_cate_rel:
			// Passes the names built in parseManageFoodCateInfo; they exist only once the category
			// reply has been parsed.
			showChooseFoodCategoryDialog(food_category);
			break;
		case R.id.sure:
			boolean filled = isFilled(add_food_name, add_food_price,
					food_introduction);
			boolean chosen = isChosen(food_category_text);
			// Name, price, introduction, category and a cropped picture are all required; the
			// picture is uploaded first, and the dish fields are only sent after its URL comes
			// back.
			if (filled && chosen && isChanged) {
				upLoadImg();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片,带多个参数
	 * 
	 * */
	private void upLoadImg() {
		/**
		 * 上传图片的异步线程
		 * */
		new Thread() {
			@Override
			public void run() {
				textMap.put("name", "testname");
				// isChanged is only set while tempFile is non-null, so this path points at the
				// cropped picture.
				fileMap.put("img", tempFile.getAbsolutePath());
				// formUpload does the network call on this worker thread, and its reply string is
				// passed to the main thread through mHandler.
				String str = PostUpload.formUpload(
						"https://api.shop-backend.example/shopapi/upload?device=android&style=shop&token="
								+ SharedTools.getToken(getApplicationContext()),
						textMap, fileMap);
				Log.d("json", "返回的信息" + str);
				Message msg = new Message();
				// This must match the 257 case in handleMsg.
				msg.what = 257;
				Bundle data = new Bundle();
				data.putString("json", str);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 选择菜品图片来源(图库或拍照)的对话框
	 */
	private void showSelectImgDialog() {
		new AlertDialog.Builder(this).setTitle("选择菜品图片")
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
							// The output file is set only when a storage card exists; without one
							// the camera starts with no target, and onActivityResult then shows a
							// toast instead of cropping.
							if (Tools.hasSdcard()) {
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);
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
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// The gallery branch does not check resultCode; it skips only a null data intent.
			if (data != null) {
				Uri selectedImage = data.getData();
				crop(selectedImage, PHOTO_REQUEST_GALLERY);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Tools.hasSdcard()) {
				// The camera wrote to tempFile, so the crop reads and writes that same file.
				crop(Uri.fromFile(tempFile), PHOTO_REQUEST_CAMERA);

			} else {
				Toast.makeText(AddFoodAty.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			if (tempFile != null) {
				// The cropped file is shown in the preview frame, and isChanged unlocks
				// submission.
				Bitmap bitmap = Tools.getSmallBitmap(tempFile
						.getAbsolutePath());
				isChanged = true;
				frame.setVisibility(View.VISIBLE);
				food_img.setImageBitmap(bitmap);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片裁切
	 */
	private void crop(Uri uri, int tag) {

		// Asks the system crop screen for a 7:6 box, for example 700 by 600 pixels; because
		// return-data is false, the result is written to the EXTRA_OUTPUT file and not returned in
		// the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 6);
		intent.putExtra("return-data", false);
		// A gallery pick reaches this point with tempFile still null the first time; without a
		// storage card it shows a toast and never starts the crop.
		if (tempFile == null) {
			if (Tools.hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
			} else {
				CustomToast.showToast(getApplicationContext(), "未找到sd卡", 100);
				return;
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Building a Dialog containing all of the FoodCategory
	 * 
	 * @param food_category
	 */
	private void showChooseFoodCategoryDialog(final String[] food_category) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择菜品分类");
		builder.setItems(food_category, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the name is stored; commitFoodInfo later finds the category id by matching
				// this text.
				food_category_text.setText(food_category[which]);
			}
		});
		builder.show();

	}

	@Override
	public void handleMsg(Message msg) {
		// Every message carries its server reply under the key "json".
		String json = msg.getData().getString("json");
		Log.d("asker", "管理菜品分类json" + json);
		switch (msg.what) {
		case MANAGE_FOOD_CATE_TAG:
			parseManageFoodCateInfo(json);
			break;
		case 257:
			parseImgJson(json);
			break;
		case ADD_FOOD_TAG:
			parseAddFood(json);
			break;
		default:
			break;
		}

	}

	/**
	 * 解析让管理菜品分类信息
	 * */
	private void parseManageFoodCateInfo(String json) {
		// The list is parsed only when JsonTools.stateJson accepts the reply; otherwise
		// food_category stays as it was.
		boolean stateJson = JsonTools.stateJson(json, AddFoodAty.this);
		try {
			if (stateJson) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray foodcate = jsonObject.getJSONArray("cates");
				Gson gson = new Gson();
				listFoodCategory = gson.fromJson(foodcate.toString(),
						new TypeToken<List<FoodCategory>>() {
						}.getType());

				Log.d("byc", listFoodCategory.toString());

				for (int i = 0; i < listFoodCategory.size(); i++) {
					// For example, if the categories have is_deleted values "0", "1" and "0",
					// listFoodCategory2 keeps the first and third, and food_category gets two
					// names.
					if (listFoodCategory.get(i).getIs_deleted().equals("0")) {
						listFoodCategory2.add(listFoodCategory.get(i));

					}
				}

				// The array is sized to the kept entries so that a dialog index maps straight onto
				// listFoodCategory2.
				food_category = new String[listFoodCategory2.size()];

				for (int j = 0; j < listFoodCategory2.size(); j++) {
					food_category[j] = listFoodCategory2.get(j)
							.getCategory_name();

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void parseImgJson(String json) {

		if (JsonTools.stateJson(json, AddFoodAty.this)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// A missing "file" key throws JSONException, so nothing is submitted; on success
				// the dish submission follows at once.
				imgUrl = jsonObject.getString("file");
				commitFoodInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseAddFood(String json) {
		if (JsonTools.stateJson(json, AddFoodAty.this)) {
			// With a preset category, other screens are notified through ADD_FOOD_ACTION and this
			// screen closes; otherwise ManageFood2Aty opens with CLEAR_TOP, which removes any
			// activities above an existing instance of it.
			if (category_name != null && category_name.length() > 0) {
				sendBroadcast();
				finish();
			} else {
				Intent intent = new Intent(AddFoodAty.this,
						ManageFood2Aty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			showAddFailDialog();
		}

	}

	public void sendBroadcast() {
		Intent in = new Intent();
		// Receivers must register for this exact action string to hear about a new dish.
		in.setAction("ADD_FOOD_ACTION");
		sendBroadcast(in);
	}

	private void showAddFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The add_fail layout supplies the know button, which only dismisses the dialog.
		View view = View.inflate(this, R.layout.add_fail, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		Button button = (Button) view.findViewById(R.id.know);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 提交菜品信息
	 */
	private void commitFoodInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Name, price and introduction are sent as typed, without trimming.
		params.put("foodmodel[food_name]", add_food_name.getText().toString());
		if (imgUrl != null)
			params.put("foodmodel[image]", imgUrl);
		params.put("foodmodel[unit]", "1");
		params.put("foodmodel[price]", add_food_price.getText().toString());
		params.put("foodmodel[introduction]", food_introduction.getText()
				.toString());
		params.put("foodmodel[status]", wiper_switch + "");
		String category_id = null;
		// The category id is found by matching the label text against the kept categories; if two
		// share a name the last one wins, and with no match null is put.
		for (int i = 0; i < listFoodCategory2.size(); i++) {
			if (listFoodCategory2.get(i).getCategory_name()
					.equals(food_category_text.getText().toString())) {
				category_id = listFoodCategory2.get(i).getId();

			}

		}
		params.put("foodmodel[category_id]", category_id);
		// 日志中不输出token
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("token");
		Log.d("asker", "添加菜品" + logParams.toString());
		// The reply comes back to handleMsg under ADD_FOOD_TAG, which leads to parseAddFood.
		requestData(ADD_FOOD_TAG, 1,
				"https://api.shop-backend.example/shopapi/food/addFood", params);

	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Only the switch with id wiperSwitch updates the status value.
		switch (wiperSwitch.getId()) {
		case R.id.wiperSwitch:
			if (checkState) {
				wiper_switch = 1;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			} else {
				wiper_switch = 0;
				Log.d("asker", "wiper_switch:" + wiper_switch);
			}
			break;
		}
	}

}
