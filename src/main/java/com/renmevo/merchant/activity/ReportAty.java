/*
 * Feedback screen with a text box and a confirm button. Confirming only shows a toast and closes
 * the screen; the entered text is never read and no request is made.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevo.merchant.R;

public class ReportAty extends BaseAty {
	private EditText report;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.aty_report);
		initViews();
	}

	private void initViews() {
		report = (EditText) findViewById(R.id.report);
		sure = (Button) findViewById(R.id.sure);
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(mIvTitleLeft, sure);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.sure:
			// The toast uses the application context so it can outlive this activity, which
			// finishes on the next line.
			Toast toast = Toast.makeText(getApplicationContext(), "意见已提交", Toast.LENGTH_SHORT);
			toast.show();
			finish();
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
	}
}
