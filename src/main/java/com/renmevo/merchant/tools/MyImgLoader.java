package com.renmevo.merchant.tools;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renmevo.merchant.R;

public class MyImgLoader {

    /** 所有图片共用一个请求队列 */
    private static RequestQueue mQueue;

    public static void getImg(Context context, ImageView imageView, String url) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                imageView, R.drawable.loading1,
                R.drawable.ic_launcher);
        if (listener == null) {
            Log.d("json", "------------------null---------------" + url);
        }
        try {
            imageLoader.get(url, listener);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.merchant_show_test_img);
        }
    }

    public static void getImg2(Context context, ImageView imageView, String url) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                imageView, R.drawable.loading2,
                R.drawable.ic_launcher);
        if (listener == null) {
            Log.d("json", "------------------null---------------" + url);
        }
        try {
            imageLoader.get(url, listener);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.merchant_show_test_img);
        }
    }
}
