/*
 * Shows one app-wide progress dialog with a custom layout and message, and dismisses it. The
 * dialog lives in a static field, so each show first closes the previous one and close acts on
 * whatever dialog was opened last.
 */
package com.renmevo.merchant.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.R;

public class DialogUtils {

    /**
     * Shared by both methods; only the latest dialog is tracked.
     */
    public static ProgressDialog dialog;

    public static void showProgressDialog(Activity activity, String text) {
        // Dismisses any dialog still open so the static field never loses track of a visible one.
        closeProgressDialog();
        dialog = new ProgressDialog(activity);
        //得到加载view
        View v = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_progress_tv);

        // 提示信息
        tv.setText(text);

        // Shown before setContentView because ProgressDialog builds its default layout when first
        // shown, which would replace a view set earlier.
        dialog.show();

        activity.getWindow().getAttributes();

        // 设置窗口大小
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -51, ViewGroup.LayoutParams.MATCH_PARENT);

        // 给这个progressDialog添加上内容
        dialog.setContentView(v, layoutParams);
    }

    public static void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
