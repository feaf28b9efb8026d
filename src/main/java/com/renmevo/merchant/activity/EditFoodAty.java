/*
 * Edits an existing dish whose fields and id arrive as intent extras, and can delete it. onCreate
 * fills the form and requests the shop's category list, which parseManageFoodCateInfo turns into
 * names for the category dialog. Picking a photo runs the gallery or the camera, then a crop that
 * writes into tempFile and sets isChanged. On save, an image is uploaded on a background thread
 * first when isChanged is set; message 257 carries the reply to parseImgJson, which stores the URL
 * and calls commitFoodInfo. Without a new image, commitFoodInfo runs at once. Every reply returns
 * through handleMsg, keyed by its tag.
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
import com.renmevo.merchant.tools.MyImgLoader;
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

/**
 * 编辑菜品
 * 
 * 点击左上角返回按钮关闭当前界面；点击右上角按钮删除该菜品
 * 
 */
public class EditFoodAty extends BaseAty implements WiperSwitch.OnChangedListener {

	/**
	 * onActivityResult tells the gallery, camera and crop results apart by these request codes.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 相机
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪

	/**
	 * The camera output and the crop output both use this one file in external storage, so each
	 * new image overwrites the last.
	 */
	private static final String PHOTO_FILE_NAME = "food_photo.jpg";
	/**
	 * Set when the camera is chosen or, failing that, in crop. It holds the cropped image that is
	 * previewed and uploaded.
	 */
	private File tempFile;

	private EditText add_food_name;// 菜品名
	private EditText add_food_price;// 菜品价格
	private EditText food_introduction;// 菜品介绍
	private TextView food_category_text;// 菜品分类
	private ImageView food_img;// 菜品图片
	private FrameLayout frame;
	private Button food_add;// 选择菜品图片按钮
	private RelativeLayout food_cate_rel;// 选择菜品分类
	private Button food_category_btn;// 选择菜品分类按钮
	private Button sure;

	/**
	 * The index of each choice is the "which" value in showSelectImgDialog: 0 opens the gallery
	 * and 1 opens the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" }; // 获取照片对话框的选项

	// 开关
	private WiperSwitch wiperSwitch;
	private int wiper_switch; // 1为上架，0为下架

	/**
	 * Holds every category from the server, including those flagged as deleted.
	 */
	private List<FoodCategory> listFoodCategory = new ArrayList<FoodCategory>();
	/**
	 * Holds only the categories whose is_deleted is "0". commitFoodInfo searches this list to turn
	 * the chosen name back into an id.
	 */
	private List<FoodCategory> listFoodCategory2 = new ArrayList<FoodCategory>();
	/**
	 * Holds the names from listFoodCategory2 in the same order, for the category dialog. It is
	 * null until the category reply has been parsed.
	 */
	private String[] food_category;
	/**
	 * Read from the "category_name2" extra. When non-empty, it replaces the shown category, and a
	 * successful edit or delete then broadcasts and finishes instead of starting ManageFood2Aty.
	 */
	String category_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_food);
		Intent intent = getIntent();
		category_name = intent.getExtras().getString("category_name2");

		initView();
		getFoodCategoryList();
	}

	// 初始化布局
	private void initView() {
		food_cate_rel = (RelativeLayout) findViewById(R.id.food_cate_rel);
		add_food_name = (EditText) findViewById(R.id.add_food_name);
		add_food_price = (EditText) findViewById(R.id.add_food_price);
		food_introduction = (EditText) findViewById(R.id.food_introduction);
		food_category_text = (TextView) findViewById(R.id.food_category_text);
		food_img = (ImageView) findViewById(R.id.food_img);
		food_add = (Button) findViewById(R.id.food_add);
		food_category_btn = (Button) findViewById(R.id.food_category_btn);
		sure = (Button) findViewById(R.id.sure);
		frame = (FrameLayout) findViewById(R.id.frame);
		frame.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		add_food_name.setText(intent.getExtras().getString("food_name")); // 接收菜品名
		add_food_price.setText(intent.getExtras().getString("food_price")); // 接收菜品价格
		// 接收菜品图片url
		String img_Url = intent.getExtras().getString("food_image");
		// An image is loaded only when a URL was passed.
		if (img_Url != null) {
			MyImgLoader.getImg(getApplicationContext(), food_img, img_Url);
		}
		food_category_text.setText(intent.getExtras()
				.getString("category_name")); // 接收菜品分类
		food_introduction.setText(intent.getExtras().getString("food_intro")); // 接收菜品介绍

		if (category_name != null && category_name.length() > 0) {
			food_category_text.setText(category_name);
		}

		// food_status must be a numeric string. A value of 1 checks the switch and 0 unchecks it;
		// any other number leaves the switch as it is, and that number is sent as the status
		// unless the switch is toggled.
		wiper_switch = Integer.parseInt(getIntent().getExtras().getString(
				"food_status"));

		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch);
		if (wiper_switch == 1) {
			wiperSwitch.setChecked(true);
		} else if (wiper_switch == 0) {
			wiperSwitch.setChecked(false);
		}
		// The listener is attached after setChecked, so the initial state cannot reach OnChanged.
		wiperSwitch.setOnChangedListener(this);

		mIvTitleRight.setImageResource(R.drawable.white_delete);
		setTitleText(R.string.edit_food);
		setOnclick(mIvTitleLeft, mIvTitleRight, food_add, sure, food_cate_rel);
	}

	/**
	 * 获取菜品分类信息
	 */
	private void getFoodCategoryList() {
		Log.d("asker", "ManageFoodCateList-----");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Both paging values are sent as "0"; parseManageFoodCateInfo reads the whole "cates"
		// array from the reply.
		params.put("pagesize", "0");
		params.put("currentpage", "0");

		requestData(MANAGE_FOOD_CATE_TAG, 0,
				"https://api.shop-backend.example/shopapi/food/getFoodCate",
				params);
	}

	/**
	 * 判断每一个EditText是否都不为空
	 * 
	 * @param editTexts
	 * @return
	 */
	public boolean isFilled(EditText... editTexts) {
		// Counts the fields whose trimmed text is empty, so input made only of spaces counts as
		// empty. Returns true only when that count stays zero.
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String str = editTexts[i].getText().toString().trim();
			if (str == null || str.length() == 0) {
				flag++;
			}
		}
		if (flag == 0) {
			return true;
		}
		return false;
	}

	public boolean isChosen(TextView... textViews) {
		int flag = 0;
		for (int i = 0; i < textViews.length; i++) {
			String str = textViews[i].getText().toString().trim();
			if (str == null || str.length() == 0) {
				flag++;
			}
		}
		if (flag == 0) {
			return true;
		}
		return false;
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			deleteFood();
			break;
		case R.id.food_add: // 选择菜品图片
			showSelectImgDialog();
			break;
		case R.id.food_cate_rel:
			// 选择菜品种类，弹出dialog
			showChooseFoodCategoryDialog(food_category);
			break;
		case R.id.sure:
			// 判断每一个EditText是否为空
			boolean filled = isFilled(add_food_name, add_food_price,
					food_introduction);
			boolean chosen = isChosen(food_category_text);
			// When any field is empty, a toast is shown. When every field is filled but no
			// category is shown, nothing happens.
			if (!filled) {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (chosen) {
					// A new image has to be uploaded first so that its URL can go into the update;
					// without one, commitFoodInfo leaves out the image field.
					if (isChanged) {
						// 上传图片到服务器
						upLoadImg();
					} else {
						commitFoodInfo();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Becomes true only after a crop succeeds while tempFile is non-null, so upLoadImg always has
	 * a file. It is never reset.
	 */
	boolean isChanged = false;

	/**
	 * These maps hold the form fields and file paths for PostUpload.formUpload; the "img" entry
	 * points at tempFile.
	 */
	Map<String, String> textMap = new HashMap<String, String>();
	Map<String, String> fileMap = new HashMap<String, String>();

	/**
	 * 上传图片到服务器
	 */
	private void upLoadImg() {
		// The upload blocks, so it runs off the main thread. Its reply goes to mHandler as message
		// 257, which handleMsg routes to parseImgJson.
		new Thread() {
			public void run() {
				textMap.put("name", "testname");
				fileMap.put("img", tempFile.getAbsolutePath());
				String json = PostUpload
						.formUpload(
								"https://api.shop-backend.example/shopapi/upload"
										+ "?device=android&style=shop&token="
										+ SharedTools
												.getToken(getApplicationContext()),
								textMap, fileMap);
				Log.d("json", "返回的信息" + json);
				Message msg = new Message();
				msg.what = 257;
				Bundle bundle = new Bundle();
				bundle.putString("json", json);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 选择菜品图片，弹出对话框
	 */
	private void showSelectImgDialog() {
		new AlertDialog.Builder(this).setTitle("选择菜品图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 获取相册
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");// 设置类型为图片格式
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
							break;
						case 1:
							// 获取相机
							Intent in = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Without storage, no EXTRA_OUTPUT is set and tempFile keeps its
							// previous value. The camera result checks storage again before
							// cropping.
							if (Tools.hasSdcard()) {
								tempFile = new File(
										Environment
												.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);
								Uri uri = Uri.fromFile(tempFile);
								in.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(in, PHOTO_REQUEST_CAMERA);
							break;
						default:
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

	// 获得相机或者相册返回的结果
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求返回
		Log.d("asker", "返回位置" + requestCode);
		// A gallery result is used whenever data is present, whatever its result code; camera and
		// crop results need RESULT_OK.
		if (requestCode == PHOTO_REQUEST_GALLERY) { // 获得相册返回的结果
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri, PHOTO_REQUEST_GALLERY);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) { // 获得相机返回的结果
			if (Tools.hasSdcard()) {
				// 将文件转换成android uri
				crop(Uri.fromFile(tempFile), PHOTO_REQUEST_CAMERA);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			if (tempFile != null) { // 如果文件不为空
				// The crop wrote its output to tempFile, so the preview is decoded from that file.
				// isChanged marks that the image must be uploaded on save.
				Bitmap bitmap = Tools.getSmallBitmap(tempFile.getAbsolutePath());
				isChanged = true;
				frame.setVisibility(View.VISIBLE);
				food_img.setImageBitmap(bitmap);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 剪切图片
	private void crop(Uri uri, int tag) {
		// The crop frame uses a 7:6 ratio. Because return-data is false, the result is read from
		// EXTRA_OUTPUT and not from the returned intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 6);
		intent.putExtra("return-data", false);
		// A gallery pick arrives here without a tempFile, so one is created now. Without storage,
		// the crop is skipped and a toast is shown.
		if (tempFile == null) {
			if (Tools.hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
			} else {
				CustomToast.showToast(getApplicationContext(), "未找到sd卡", 100);
				return;
			}
		}

		// The output goes to tempFile, the same file that onActivityResult decodes and upLoadImg
		// sends.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 选择食物分类
	private void showChooseFoodCategoryDialog(final String[] food_category) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择菜品分类");
		builder.setItems(food_category, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen name is only displayed; commitFoodInfo maps it back to an id when
				// saving.
				food_category_text.setText(food_category[which]);
			}
		});
		builder.show();
	}

	/**
	 * 删除该菜品
	 */
	private void deleteFood() {
		Intent intent = getIntent();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("food_id", intent.getExtras().getString("food_id"));
		params.put("del", "1");
		// The reply returns under DELETE_FOOD_TAG to parseDeleteFood, which either closes the
		// screen or shows the failure dialog.
		requestData(DELETE_FOOD_TAG, 0,
				"https://api.shop-backend.example/shopapi/food/delFood", params);
	}

	@Override
	public void handleMsg(Message msg) {
		Bundle bundle = msg.getData();
		String json = bundle.getString("json");
		Log.d("asker", "管理菜品分类json" + json);
		// All requests from this screen share this switch: the category list, the delete, the
		// image upload posted as 257, and the update.
		switch (msg.what) {
		case MANAGE_FOOD_CATE_TAG:
			parseManageFoodCateInfo(json);
			break;
		case DELETE_FOOD_TAG: // 删除该菜品
			parseDeleteFood(json);
			break;
		case 257:
			parseImgJson(json);
			break;
		case EDIT_FOOD_TAG:
			parseEditFood(json);
			break;
		default:
			break;
		}
	}

	/**
	 * 接收菜品分类信息
	 * 
	 * @param json
	 */

	private void parseManageFoodCateInfo(String json) {
		// A missing "cates" array throws JSONException, which is printed and leaves food_category
		// unchanged.
		boolean isSuccess = JsonTools.stateJson(json, EditFoodAty.this);
		try {
			if (isSuccess) {
				JSONObject obj = new JSONObject(json);
				JSONArray foodcate = obj.getJSONArray("cates");
				Gson gson = new Gson();
				listFoodCategory = gson.fromJson(foodcate.toString(),
						new TypeToken<List<FoodCategory>>() {
						}.getType());
				Log.d("byc", listFoodCategory.toString());
				for (int i = 0; i < listFoodCategory.size(); i++) {
					// Only entries whose is_deleted equals "0" are offered. getIs_deleted must not
					// be null here, or equals throws.
					if (listFoodCategory.get(i).getIs_deleted().equals("0")) {
						listFoodCategory2.add(listFoodCategory.get(i));
					}
				}
				// Names are copied in list order, so a dialog index points to the same entry in
				// listFoodCategory2.
				food_category = new String[listFoodCategory2.size()];
				for (int i = 0; i < listFoodCategory2.size(); i++) {
					food_category[i] = listFoodCategory2.get(i)
							.getCategory_name();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the uploaded image's URL, set by parseImgJson; commitFoodInfo adds the image field
	 * only when it is non-null.
	 */
	String imgUrl;

	/**
	 * 解析图片json
	 * 
	 * @param json
	 */
	private void parseImgJson(String json) {
		boolean isSuccess = JsonTools.stateJson(json, EditFoodAty.this);
		if (isSuccess) {
			try {
				JSONObject obj = new JSONObject(json);
				// The update is sent only once the upload reply has given a "file" value, so the
				// new URL is always included.
				imgUrl = obj.getString("file");
				commitFoodInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改菜品
	 */
	private void commitFoodInfo() {
		Intent intent = getIntent();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("foodmodel[food_name]", add_food_name.getText().toString());
		if (imgUrl != null) {
			params.put("foodmodel[image]", imgUrl);
		}
		params.put("foodmodel[unit]", "1");
		params.put("foodmodel[price]", add_food_price.getText().toString());
		params.put("foodmodel[introduction]", food_introduction.getText()
				.toString());
		// The status is 1 or 0 after a toggle; otherwise it is the parsed food_status.
		params.put("foodmodel[status]", wiper_switch + "");
		String category_id = null;
		// Matches the shown category text by name against listFoodCategory2. When names repeat,
		// the last match wins; when nothing matches, category_id is sent as null.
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
		Log.d("asker", "修改菜品" + logParams.toString());
		// The food id goes into the path rather than the params; the reply returns under
		// EDIT_FOOD_TAG to parseEditFood.
		requestData(EDIT_FOOD_TAG,
				1,
				"https://api.shop-backend.example/shopapi/food/updateFood"
						+ "/food_id/"
						+ intent.getExtras().getString("food_id"), params);
	}

	/**
	 * 编辑菜品解析json
	 * 
	 * @param json
	 */
	private void parseEditFood(String json) {
		boolean isSuccess = JsonTools.stateJson(json, EditFoodAty.this);
		if (isSuccess) {
			// A non-empty category_name2 means the screen broadcasts "EditSuccess" and finishes.
			// Otherwise it starts ManageFood2Aty with FLAG_ACTIVITY_CLEAR_TOP, which removes the
			// activities above that screen if an instance of it is already in the task.
			if (category_name != null && category_name.length() > 0) {
				Intent intent = new Intent();
				intent.setAction("EditSuccess"); // 菜品编辑成功广播
				sendBroadcast(intent);
				finish();
			} else {
				// 菜品修改成功直接返回管理菜品界面,清空原来的界面栈
				Intent intent = new Intent(this, ManageFood2Aty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			// On failure the form stays open with its content, so saving can be retried.
			showEditFailDialog();
		}
	}

	/**
	 * 编辑菜品失败弹出对话框
	 */
	private void showEditFailDialog() {
		final AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(EditFoodAty.this);
		// The dialog uses a custom layout whose "know" button only dismisses it; dialog is final
		// so the listener can reach it.
		View view = View.inflate(EditFoodAty.this, R.layout.edit_fail, null);
		builder.setView(view);
		dialog = builder.create();
		Button know = (Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 解析删除菜品json
	 * 
	 * @param json
	 */
	private void parseDeleteFood(String json) {
		boolean isSuccess = JsonTools.stateJson(json, EditFoodAty.this);
		if (isSuccess) {
			// Splits the outcome the same way as parseEditFood, with "DeleteSuccess" as the
			// broadcast action.
			if (category_name != null && category_name.length() > 0) {
				Intent intent = new Intent();
				intent.setAction("DeleteSuccess"); // 菜品删除成功广播
				sendBroadcast(intent);
				finish();
			} else {
				// 删除菜品成功直接返回管理菜品界面,清空原来的界面栈
				Intent intent = new Intent(EditFoodAty.this,
						ManageFood2Aty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			showDeleteFailDialog();
		}
	}

	/**
	 * 删除菜品失败弹出失败对话框
	 */
	private void showDeleteFailDialog() {
		final AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(EditFoodAty.this);
		View view = View.inflate(EditFoodAty.this, R.layout.delete_fail, null);
		builder.setView(view);
		dialog = builder.create();
		Button know = (Button) view.findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 开关点击事件
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Only the switch with id wiperSwitch updates wiper_switch: checked gives 1 and unchecked
		// gives 0, which commitFoodInfo sends later.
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

		default:
			break;
		}
	}
}
