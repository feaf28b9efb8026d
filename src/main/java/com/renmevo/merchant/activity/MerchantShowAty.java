/*
 * Shows the merchant's display images as a grid of strings and lets the user add one. onCreate
 * binds the grid and requests show/images, and parseImgs refills the list from the images array.
 * Tapping past the last image opens a gallery-or-camera dialog; the result is cropped into
 * tempFile, uploaded on a worker thread, registered with show/add, and then the list is reloaded.
 * handleMsg routes each reply by msg.what to the matching parse step.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.MerchantShowAdapter;
import com.renmevo.merchant.bean.SmartMeal;
import com.renmevo.merchant.tools.CustomToast;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.PostUpload;
import com.renmevo.merchant.tools.SharedTools;
import com.renmevo.merchant.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家展示页面
 */
public class MerchantShowAty extends BaseAty {

    /**
     * GET /show/images 获取展示图
     */
    public static final int GET_MERCHANT_IMAGES = 8193;
    /**
     * Strings from the images array. parseImgs clears and refills this same object, so the click
     * handler and the viewer extra always read the current data.
     */
    private ArrayList<String> listMerchantShow = new ArrayList<String>();
    public MerchantShowAdapter mAdapter;
    private GridView mGvMerchantImags;
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * 展示图文件设定
     */
    private static final String PHOTO_FILE_NAME = "shop_photo.jpg";
    /**
     * Single file shared by the capture, crop and upload steps. It stays null until the camera
     * branch or crop first creates it.
     */
    private File tempFile;
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /**
     * File value from the upload reply, which addPhoto passes to show/add.
     */
    String imgUrl;
    /**
     * Upload form fields, refilled with fixed keys on each upload, so old entries are overwritten.
     */
    Map<String, String> textMap = new HashMap<String, String>();

    Map<String, String> fileMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_merchant_show);
        initViews();
        getImages();
    }

    /**
     * Requests the image list. handleMsg routes the reply by GET_MERCHANT_IMAGES to parseImgs.
     */
    private void getImages() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        requestData(GET_MERCHANT_IMAGES, 0,
                "https://api.shop.example/shopapi/show/images", params);
    }

    private void initViews() {
        setTitleText(R.string.merchant_show);
        mIvTitleRight.setVisibility(View.GONE);
        mGvMerchantImags = (GridView) findViewById(R.id.merchant_show_gridview);

        mAdapter = new MerchantShowAdapter(listMerchantShow,
                getApplicationContext());
        mGvMerchantImags.setAdapter(mAdapter);
        mGvMerchantImags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // No upper limit on positions here. A position equal to the list size is the cell
                // after the last image and opens the add dialog. With 2 images, positions 0 and 1
                // open the viewer with the full list and the tapped index, and position 2 opens
                // the dialog.
                if (listMerchantShow.size() == position) {

                    showSelectImgDialog();
                } else {

                    Intent intent = new Intent(getApplicationContext(),
                            MerchantShowSingleAty.class);
                    intent.putStringArrayListExtra("listImgs", listMerchantShow);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * 显示选择图片的Dialog
     */
    private void showSelectImgDialog() {
        new AlertDialog.Builder(this).setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Item indexes follow the items array: 0 is the gallery, 1 is the camera.
                        switch (item) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent,
                                        PHOTO_REQUEST_GALLERY);
                                break;

                            case 1:
                                Intent in = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可用，存储照片文件

                                if (Tools.hasSdcard()) {
                                    // The camera writes into tempFile so the result handler can
                                    // crop it. Without a card no output is set, and the handler
                                    // shows the no-storage toast instead.
                                    tempFile = new File(
                                            Environment
                                                    .getExternalStorageDirectory(),
                                            PHOTO_FILE_NAME);
                                    // 从文件中创建uri
                                    Uri uri = Uri.fromFile(tempFile);
                                    in.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                }
                                // 开启拍照程序
                                startActivityForResult(in, PHOTO_REQUEST_CAMERA);

                                break;

                            default:
                                break;
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    // 处理从相机取得图片和裁剪好的图片
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("asker", "返回位置" + requestCode);
        // 取消了拍照或裁剪, 没有新图片
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Gallery and camera results both lead to crop; a finished crop leads to upload.
        switch (requestCode) {

            case PHOTO_REQUEST_GALLERY:
                if (data != null) {

                    Uri selectedImage = data.getData();
                    // The picked Uri is cropped directly; the output still goes to tempFile.
                    crop(selectedImage, PHOTO_REQUEST_GALLERY);
                }

                break;
            case PHOTO_REQUEST_CAMERA:
                if (Tools.hasSdcard()) {
                    // tempFile是调用摄像头返回
                    crop(Uri.fromFile(tempFile), PHOTO_REQUEST_CAMERA);

                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            case PHOTO_REQUEST_CUT:
                // 拿到裁切后的图片，并上传
                if (tempFile != null) {

                    Tools.getSmallBitmap(tempFile.getAbsolutePath());
                    // The upload starts only once the crop has written tempFile.
                    upLoadImg();

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop at a fixed 7:6 ratio and has the output written into tempFile instead
     * of returned in the Intent. A missing tempFile is created on external storage; with no card a
     * toast is shown and the chain stops.
     */
    private void crop(Uri uri, int tag) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 7);
        intent.putExtra("aspectY", 6);
        intent.putExtra("return-data", false);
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
        intent.putExtra("outputFormat", "PNG");// 返回格式
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    /**
     * Does nothing; initViews wires no view clicks to it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Uploads tempFile on a worker thread and posts the raw reply to mHandler with what 257, which
     * handleMsg sends to parseImgJson.
     */
    private void upLoadImg() {
        new Thread() {
            public void run() {
                textMap.put("name", "testname");
                fileMap.put("img", tempFile.getAbsolutePath());
                String strJson = PostUpload.formUpload(

                        "https://api.shop.example/shopapi/upload?device=android&style=shop&token="
                                + SharedTools.getToken(getApplicationContext()), textMap,
                        fileMap);

                Log.d("json", "返回的信息" + strJson);

                Message msg = new Message();
                msg.what = 257;
                Bundle bundle = new Bundle();
                bundle.putString("json", strJson);// 打包要传送的数据
                msg.setData(bundle);// 把需要的传递的值发送到message中
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void handleMsg(Message msg) {
        // upLoadImg stores its reply under the json key read here.
        String json = msg.getData().getString("json");
        Log.d("json", "merchantshow______________" + json);
        switch (msg.what) {

            case 257:// 上传展示图

                parseImgJson(json);
                break;
            case GET_MERCHANT_IMAGES:
                parseImgs(json);
                break;
            case ADD_SHOW_PHOTO_TAG:

                parseAddShowPhoto(json);
                break;
            default:
                break;
        }
    }

    /**
     * After a successful add only the list is reloaded; the views and listener set up in onCreate
     * stay in place.
     */
    private void parseAddShowPhoto(String json) {
        if (JsonTools.stateJson(json, this)) {
            getImages();
        }
    }

    /**
     * Reads the file field from a successful upload reply and registers it with show/add. If the
     * field is missing, the error is only logged and nothing is added.
     */
    private void parseImgJson(String json) {
        if (JsonTools.stateJson(json, this)) {
            try {

                imgUrl = new JSONObject(json).getString("file");
                addPhoto();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the uploaded file as a display image with a fixed sort value of 1. The reply returns
     * under ADD_SHOW_PHOTO_TAG.
     */
    private void addPhoto() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharedTools.getToken(getApplicationContext()));
        params.put("file", imgUrl);
        params.put("sort", "1");
        requestData(ADD_SHOW_PHOTO_TAG, 0, "https://api.shop.example/shopapi/show/add", params);
    }

    private void parseJson(String json) {
        if (JsonTools.stateJson(json, this)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray mJaImgs = jsonObject.getJSONArray("items");
                Gson gson = new Gson();
                ArrayList<String> dest = new ArrayList<String>();
                List<SmartMeal> listSmart = gson.fromJson(mJaImgs.toString(),
                        new TypeToken<List<SmartMeal>>() {
                        }.getType());
                Log.d("json", "复杂json" + listSmart);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Refills the shared list from the images array, one string per element, and rebuilds the
     * adapter only when at least one entry came back, so an empty reply keeps the previous
     * adapter. Any JSON error is logged.
     */
    private void parseImgs(String json) {
        if (JsonTools.stateJson(json, this)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray mJaImgs = jsonObject.getJSONArray("images");

                // 重新加载时清空旧数据，避免重复
                listMerchantShow.clear();
                for (int i = 0; i < mJaImgs.length(); i++) {
                    listMerchantShow.add(mJaImgs.getString(i));
                }
                if (listMerchantShow != null && listMerchantShow.size() > 0) {
                    mAdapter = new MerchantShowAdapter(listMerchantShow,
                            getApplicationContext());
                    mGvMerchantImags.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
