/*
 * Full-screen pager over the merchant's show photos that can delete or replace the photo on
 * screen. onCreate reads the Image list, the start index and the photo id from the intent, then
 * builds one page and one indicator dot per image; the page listener keeps current_id on the
 * visible photo. Delete posts that id and, on success, broadcasts "DeletePhoto" and closes the
 * screen. Replace runs pick or capture, then a crop into tempFile, an upload on a worker thread,
 * and an add of the uploaded file as a new photo, and only after that deletes the old one.
 * handleMsg chains these steps by message tag, and action decides what a delete result does.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.MyPagerAdapter;
import com.renmevo.merchant.bean.Image;
import com.renmevo.merchant.tools.CustomToast;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.MyImgLoader;
import com.renmevo.merchant.tools.PostUpload;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单张图片
 */
public class MerchantShowSingle2Aty extends BaseAty{

	private ViewPager mPager;
	/**
	 * One ImageView per entry of listImgs, in the same order, handed to MyPagerAdapter, so page
	 * index i matches listImgs index i and imgDots index i.
	 */
	private List<View> imglist = new ArrayList<View>();

	private ViewGroup mGroup;
	private ImageView[] imgDots;
	private ImageView dots;
	private ArrayList<Image> listImgs;
	private int position;
	private ImageView mIvArrowsLeft;
	private ImageView mIvArrowsRight;
	private ImageView mIvClose;
	private Button mBtnDelete;
	private Button mBtnReplace;

	/**
	 * Shared output file for both camera capture and crop. Once set it is reused, so every replace
	 * overwrites the same replace_photo.jpg, and upLoadImg always sends this path.
	 */
	private File tempFile;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 为相机
	private static final int PHOTO_REQUEST_GALLERY = 2;// 为相册
	private static final int PHOTO_REQUEST_CUT = 3;// 为裁剪

	/**
	 * Server path of the uploaded image, taken from the "file" field of the upload response and
	 * sent by addPhoto.
	 */
	String imgUrl;
	// 选择菜单
	private String[] items = { "选择本地图片", "拍照" };
	// 创建临时文件
	private static final String PHOTO_FILE_NAME = "replace_photo.jpg";
	
	//图片上传
	Map<String, String> textMap = new HashMap<String, String>();
	/**
	 * Filled by the upload thread just before each request; the same keys are overwritten each
	 * time, so repeated replaces do not pile up entries.
	 */
	Map<String, String> fileMap = new HashMap<String, String>();
	
	/**
	 * 当前显示的图片的id
	 */
	private String current_id;

	/**
	 * 被替换的图片的id, 新图片添加后删除
	 */
	private String replace_id;
	
	/**
	 * 当前状态 删除还是替换
	 */
	public String action = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_merchant_show_single);
		initView();
		initViewPager();
		initViewDots();
	}

	private void initView() {

		Intent intent = getIntent();
		listImgs = (ArrayList<Image>) intent.getSerializableExtra("listImgs");
		position = intent.getIntExtra("position", 0);
		// Id of the photo shown first; onPageSelected replaces it whenever the pager moves to
		// another page.
		current_id=intent.getExtras().getString("photo_id");

		setTitleVisibility(View.GONE);

		mBtnDelete = (Button) findViewById(R.id.merchant_show_single_btn_delete);
		mBtnReplace = (Button) findViewById(R.id.merchant_show_single_btn_replace);
		mIvArrowsLeft = (ImageView) findViewById(R.id.single_img_arrows_left);
		mIvArrowsRight = (ImageView) findViewById(R.id.single_img_arrows_right);
		mIvClose = (ImageView) findViewById(R.id.merchant_show_view_pager_delete);

		mPager = (ViewPager) findViewById(R.id.merchant_show_viewpager);
		// Set before initViewDots calls setCurrentItem, so jumping to a start position other than
		// 0 already moves the white dot and updates current_id.
		mPager.setOnPageChangeListener(new MyPagerListener());

		mGroup = (ViewGroup) findViewById(R.id.merchant_show_single_point_group);

		setOnclick(mBtnDelete, mBtnReplace, mIvArrowsLeft, mIvArrowsRight,
				mIvClose);
	}

	private void initViewPager() {
		
		for (int i = 0; i < listImgs.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyImgLoader.getImg2(getApplicationContext(), imageView, listImgs
					.get(i).getImage());
			imglist.add(imageView);
		}

		mPager.setAdapter(new MyPagerAdapter(imglist));
	}

	private void initViewDots() {
		// Sized from listImgs, so it must run after initView; onPageSelected indexes it by page
		// position.
		imgDots = new ImageView[listImgs.size()];
		Log.d("json","初始化");
		for (int i = 0; i < listImgs.size(); i++) {
			dots = new ImageView(this);
			dots.setLayoutParams(new ViewGroup.LayoutParams(25, 10));
			dots.setPadding(7, 0, 0, 0);

			imgDots[i] = dots;

			// Dot 0 starts white because the pager starts on page 0; setCurrentItem below then
			// moves the highlight to the start position through onPageSelected.
			if (i == 0) {
				imgDots[i].setImageResource(R.drawable.white_point);
			} else {
				imgDots[i].setImageResource(R.drawable.point_gray);
			}

			mGroup.addView(imgDots[i]);
		}
		mPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左箭头
		case R.id.single_img_arrows_left:
			// ViewPager clamps the index to 0..count-1, so at the first or last page the arrow has
			// no effect.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			break;
		// 右箭头
		case R.id.single_img_arrows_right:
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			break;
		// 退出
		case R.id.merchant_show_view_pager_delete:
			finish();
			break;
		// 删除
		case R.id.merchant_show_single_btn_delete:
			// Tells parseDeletePhoto to broadcast and close the screen once the server confirms
			// the delete.
			action="delete";
			deleteCurrentPhoto();
			break;
		// 替换
		case R.id.merchant_show_single_btn_replace:
			// Marks a replace in progress; nothing is deleted until the new image has been
			// uploaded and added.
			action="replace";
			showSelectImgDialog();
			break;
		}
	}

	
	private void showSelectImgDialog() {
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							// The picked image comes back as a Uri in onActivityResult, which
							// sends it to crop.
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
							break;
						case 1:
							Intent in = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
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

			// Only data is checked here, not resultCode; a pick that returns no data does nothing.
			if (data != null) {
				// 得到图片的Uri
				Uri selectedImage = data.getData();
				crop(selectedImage, PHOTO_REQUEST_GALLERY);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (Tools.hasSdcard()) {
				crop(Uri.fromFile(tempFile), PHOTO_REQUEST_CAMERA);
			} else {
				Toast.makeText(MerchantShowSingle2Aty.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// 从剪切图片返回的数据
			if (tempFile != null) {
				Tools.getSmallBitmap(tempFile
						.getAbsolutePath());

				// 先上传新图片, 添加成功后再删除当前显示的
				replace_id = current_id;
				// The line above copies current_id into replace_id because current_id follows the
				// pager and is reused by deleteCurrentPhoto. The upload result comes back in
				// handleMsg under tag 257.
				upLoadImg();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * 
	 */
	private void crop(Uri uri, int tag) {
		// Hands the image to the system crop activity. It writes a 7:6 PNG into tempFile instead
		// of returning bitmap data, because return-data is false. The result returns under
		// PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 6);

		intent.putExtra("return-data", false);
		// A gallery pick can reach here with tempFile still null, so the output file is created
		// now. Without a card a toast is shown and no crop starts, which ends the replace.
		if (tempFile == null) {
			if (Tools.hasSdcard()) {
				tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);

			} else {
				CustomToast.showToast(getApplicationContext(), "未找到sd卡",
						100);
				return;
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "PNG");
		// 设置是否使用人脸识别
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void deleteCurrentPhoto() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("id", current_id);
		// The result arrives in handleMsg under tag 20001 and goes to parseDeletePhoto, where
		// action decides what happens next.
		requestData(20001, 0,
				"https://api.merchant-service.example/shopapi/show/delete", params);
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("json", "管理展示图片"+json);
		// 20001 is the delete result, 257 is the upload result posted by upLoadImg's thread, and
		// ADD_SHOW_PHOTO_TAG is the add result.
		switch (msg.what) {
		case 20001:
			parseDeletePhoto(json);
			break;

		case 257:
			parseImgJson(json);
			break;
			
		case ADD_SHOW_PHOTO_TAG:
			parseAddShowPhoto(json);
			break;
		default:
			break;

		}
	}

	

	private void parseAddShowPhoto(String json) {
		if(JsonTools.stateJson(json, MerchantShowSingle2Aty.this)){
			
			//发送广播
			Intent intent=new Intent();
			// Sent here as well as after the delete, so receivers hear of the added photo even if
			// the delete that follows fails.
			intent.setAction("DeletePhoto");
			sendBroadcast(intent);
			
			// 新图片已添加, 再按删除删掉被替换的
			action = "delete";
			// action is switched to "delete" so parseDeletePhoto closes the screen once the
			// replaced photo is removed. current_id is pointed back at the photo captured when the
			// replace began.
			current_id = replace_id;
			deleteCurrentPhoto();
		}
	}

	private void parseImgJson(String json) {
		if(JsonTools.stateJson(json, MerchantShowSingle2Aty.this)){
			try {
				// The upload response must carry a "file" string. If it is missing, the
				// JSONException is printed and the chain stops, with no add and no delete.
				imgUrl = new JSONObject(json).getString("file");
				addPhoto();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void addPhoto() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("file", imgUrl);
		params.put("sort", "1");
		requestData(ADD_SHOW_PHOTO_TAG, 0,
				"https://api.merchant-service.example/shopapi/show/add", params);
	}
	

	private void parseDeletePhoto(String json) {
		
		if(JsonTools.stateJson(json, MerchantShowSingle2Aty.this)){
			// In the replace chain action is already "delete" when this result arrives, because
			// parseAddShowPhoto set it, so the screen closes after the old photo is removed.
			if(action.equals("delete")){
				Intent intent=new Intent();
				intent.setAction("DeletePhoto");
				sendBroadcast(intent);
				finish();
			}else if(action.equals("replace")){
				upLoadImg();
			}
		}
	}

	//选择图片后上传图片
	private void upLoadImg() {
		// 上传图片部分
		// 开一个子线程
		new Thread() {
			// Runs off the UI thread because formUpload returns only when the request completes;
			// the result is handed to mHandler instead of touching views from here.
			public void run() {

				// 文本参数放入名值对中
				textMap.put("name", "testname");
				// 文件参数放入名值对中
				fileMap.put("img", tempFile.getAbsolutePath());
				// 发送post请求到服务器
				String result = PostUpload.formUpload(
						"https://api.merchant-service.example/shopapi/upload?"
								+ "device=android"
								+ "&style=shop"
								+ "&token="
								+ SharedTools
										.getToken(getApplicationContext())
								+ "&style=Shop", textMap, fileMap);
				Log.d("json","返回的信息"+result);
				// 257 is the tag that handleMsg routes to parseImgJson.
				Message msg=new Message();
				msg.what=257;
				Bundle data=new Bundle();
				data.putString("json", result);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imgDots.length; i++) {
				imgDots[i].setImageResource(R.drawable.point_gray);
			}

			// position indexes both imgDots and listImgs, which have one entry per page.
			imgDots[position].setImageResource(R.drawable.white_point);
			
			// Keeps delete and replace aimed at the photo now on screen.
			current_id=listImgs.get(position).getId();
			Log.d("asker", "current_id:"+current_id);
		}

	}

}
