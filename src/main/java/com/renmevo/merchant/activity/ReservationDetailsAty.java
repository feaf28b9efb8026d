/*
 * Shows one reservation using only the Intent extras that ReservationAty filled in; no request is
 * made. A four-character reserve_time is combined with reserve_date into a formatted line, the
 * creation time goes through TimestampToString, and the name falls back to the username. The four
 * label views are bolded, and only the back action is wired.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.TimestampToString;

public class ReservationDetailsAty extends BaseAty {
    private TextPaint tp1, tp2, tp3, tp4;
    private TextView reserve_detail_date,
            reserve_detail_created,
            reserve_detail_name,
            reserve_detail_phone,
            reserve_date,
            reserve_created,
            reserve_name,
            reserve_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(R.layout.aty_reserve_detail);
        initView();
    }

    private void initView() {
        reserve_detail_date = (TextView) findViewById(R.id.reserve_detail_date);
        reserve_detail_created = (TextView) findViewById(R.id.reserve_detail_created);
        reserve_detail_name = (TextView) findViewById(R.id.reserve_detail_name);
        reserve_detail_phone = (TextView) findViewById(R.id.reserve_detail_phone);
        reserve_date = (TextView) findViewById(R.id.reserve_date);
        reserve_created = (TextView) findViewById(R.id.reserve_created);
        reserve_name = (TextView) findViewById(R.id.reserve_name);
        reserve_phone = (TextView) findViewById(R.id.reserve_phone);
        String reserveDate = getIntent().getExtras().getString("reserve_date");
        String reserveTime = getIntent().getExtras().getString("reserve_time");
        // Formats by fixed positions: date "12345678" with time "0930" becomes "1234/56/78 09:30".
        // reserve_date needs at least eight characters here. For any other time length the date
        // line is left unset, and a missing reserve_time throws on the length call.
        if (reserveTime.length() == 4) {
            String date = reserveDate.substring(0, 4) + "/" + reserveDate.substring(4, 6) + "/" +
                    reserveDate.substring(6, 8) + " " + reserveTime.substring(0, 2) + ":" +
                    reserveTime.substring(2, 4);
            reserve_date.setText(date);
        }
        reserve_created.setText(TimestampToString.getStrTime(getIntent().getExtras().getString("reserve_created")));
        // When reserve_truename is missing, the username extra is shown instead.
        if (getIntent().getExtras().getString("reserve_truename") != null) {
            reserve_name.setText(getIntent().getExtras().getString("reserve_truename"));
        } else {
            reserve_name.setText(getIntent().getExtras().getString("reserve_username"));
        }
        reserve_phone.setText(getIntent().getExtras().getString("reserve_phone"));
        // These fields only hold the label views' paints, which are bolded through
        // setFakeBoldText.
        tp1 = reserve_detail_date.getPaint();
        tp2 = reserve_detail_created.getPaint();
        tp3 = reserve_detail_name.getPaint();
        tp4 = reserve_detail_phone.getPaint();
        tp1.setFakeBoldText(true);
        tp2.setFakeBoldText(true);
        tp3.setFakeBoldText(true);
        tp4.setFakeBoldText(true);
        setTitleText(R.string.reserve_detail_title);
        setOnclick(mIvTitleLeft);
        mIvTitleRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
