/*
 * Shows the withdraw-card layout and, on creation, sends a report request with the stored token
 * tagged MANAGE_REPORT_TAG. initView, onClick and handleMsg take no action, so the reply arrives
 * but nothing on screen changes.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

public class ManageWithdrawCardAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_manage_withdraw_card);
        getListData();
        initView();
    }

    private void getListData() {
        Log.d("asker", "ManageWithdrawCard-----");
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", SharedTools.getToken(getApplicationContext()));

        requestData(MANAGE_REPORT_TAG, 0, "https://api.diner-backend.example/shopapi/sum/report", map);
    }

    private void initView() {


    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleMsg(Message msg) {

    }
}
