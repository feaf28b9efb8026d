/*
 * Loads a remote image into an ImageView through Volley's ImageLoader, using the request queue
 * from JiemiNetRunner and a BitmapCache. The two methods differ only in the placeholder shown
 * while loading; both show ic_launcher when a load fails.
 */
package com.renmevo.merchant.tools;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.renmevo.merchant.R;

public class MyImgLoader {

    public static void getImg(Context context, ImageView imageView, String url) {
        // A new ImageLoader with a fresh BitmapCache instance is built on every call.
        ImageLoader imageLoader = new ImageLoader(JiemiNetRunner.queue(context), new BitmapCache());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                imageView, R.drawable.loading1,
                R.drawable.ic_launcher);
        if (listener == null) {
            Log.d("json", "------------------null---------------" + url);
        }
        // Exceptions thrown at once by get, such as a call off the main thread, fall back to a
        // fixed image; network failures instead reach the listener, which shows ic_launcher.
        try {
            imageLoader.get(url, listener);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.merchant_show_test_img);
        }
    }

    /**
     * Same as getImg except that loading2 is the placeholder while the image loads.
     */
    public static void getImg2(Context context, ImageView imageView, String url) {
        ImageLoader imageLoader = new ImageLoader(JiemiNetRunner.queue(context), new BitmapCache());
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
