/*
 * Shows the progress of a money request from three intent extras. created_time always fills the
 * first date/time pair, while state picks the marker icon and decides whether apply_time fills the
 * second pair. The title's left icon is the only click target, and it closes the screen.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevo.merchant.R;

public class MoneyStateAty extends BaseAty {
	
	private ImageView finish; 
	private TextView date1;
	private TextView date2;
	private TextView time1;
	private TextView time2;
	private String state,created_time,apply_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_money_state);
		initView();
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(mIvTitleLeft);
		setTitleText(R.string.money_state);
	}
	private void initView(){
		finish=(ImageView)findViewById(R.id.finish);
		date1=(TextView)findViewById(R.id.date1);
		date2=(TextView)findViewById(R.id.date2);
		time1=(TextView)findViewById(R.id.time1);
		time2=(TextView)findViewById(R.id.time2);
		state=getIntent().getExtras().getString("state");
		apply_time=getIntent().getExtras().getString("apply_time");
		created_time=getIntent().getExtras().getString("created_time");
		// Splits a value shaped like "yyyy-MM-dd HH:mm:ss": characters 0 to 9 give the date, index
		// 10 (the separator) is skipped, and the rest is the time.
		date1.setText(created_time.substring(0, 10));
		time1.setText(created_time.substring(11, created_time.length()));
		if(state.equals("0")){
			finish.setImageResource(R.drawable.hollow_round);
			// INVISIBLE keeps the second pair's space in the layout. A state other than "0" or "1"
			// leaves the marker and the second pair as the layout defines them.
			date2.setVisibility(View.INVISIBLE);
			time2.setVisibility(View.INVISIBLE);
		}else if(state.equals("1")){
			finish.setImageResource(R.drawable.solid_round);
			date2.setText(apply_time.substring(0, 10));
			time2.setText(apply_time.substring(11, apply_time.length()));			
		}
	}
	@Override
	public void handleMsg(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: //退出按钮的点击事件
			finish();
			break;
		default:
			break;
		}
		
	}
}
