package com.renmevo.merchant.tools;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    /** duration: 毫秒 */
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
