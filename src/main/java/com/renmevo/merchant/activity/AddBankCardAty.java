/*
 * Collects a bank card number, a bank picked from a fixed list in a dialog, the holder name and a
 * phone, validates them, and posts them with the stored token and shop id. showChooseCardDialog
 * writes the chosen bank into the bank view and sets tag to 1. Confirm requires that flag,
 * non-empty fields, a card number that passes the Luhn check and a valid mobile number before
 * addBankCard runs. The reply arrives in handleMsg under ADD_BANK_CARD_TAG. When stateJson accepts
 * it, the user goes to ManageBankCardAty.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.ChooseBankAdapter;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 添加银行卡
 */
public class AddBankCardAty extends BaseAty {

	private EditText bank_id, bank_name, bank_phone;
	private Button sure;
	private TextView bank;
	private LinearLayout choose_card;
	/**
	 * Becomes 1 once a bank is picked and never returns to 0; confirm needs it because the bank
	 * view is a TextView that isFilled does not check.
	 */
	public int tag = 0;

	/**
	 * The tapped row position indexes straight into this list, so the adapter must show the names
	 * in this same order.
	 */
	private List<String> listChooseBank = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_bank_card);
        initList();
		initView();
	}

	private void initList() {
	    listChooseBank.add("工商银行");
	    listChooseBank.add("交通银行");
        listChooseBank.add("建设银行");
        listChooseBank.add("农业银行");
        listChooseBank.add("邮政储蓄银行");
        listChooseBank.add("招商银行");
        listChooseBank.add("中国银行");
        listChooseBank.add("中信银行");
        listChooseBank.add("兴业银行");
        listChooseBank.add("华夏银行");
        listChooseBank.add("广发银行股份有限公司");
        listChooseBank.add("光大银行");
        listChooseBank.add("浦东发展银行");
        listChooseBank.add("深圳发展银行");
        listChooseBank.add("民生银行");
        listChooseBank.add("北京银行");
    }

    private void initView() {
		bank_id = (EditText) findViewById(R.id.bank_id);
		bank = (TextView) findViewById(R.id.bank);
		bank_name = (EditText) findViewById(R.id.bank_name);
		bank_phone = (EditText) findViewById(R.id.bank_phone);
		sure = (Button) findViewById(R.id.sure);
		choose_card = (LinearLayout) findViewById(R.id.choose_card);
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.add_bank_card);

		setOnclick(sure, mIvTitleLeft, choose_card);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_card:
			showChooseCardDialog();
			break;
		case R.id.sure:
			boolean filled = isFilled(bank_id, bank_name, bank_phone);
			// Both conditions share one toast, so a missing bank choice and an empty text field
			// report the same message.
			if (filled && tag == 1) {
				if (checkBankCard(bank_id.getText().toString())) {
					if (isMobileNum(bank_phone.getText().toString())) {
						addBankCard();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), "电话号码无效!", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "银行账号无效!", Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/** 选择银行卡 */
	private void showChooseCardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancel only closes the dialog, leaving tag and the bank text unchanged.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		View view = View.inflate(this, R.layout.choose_card_dialog, null);
		ListView bank_list = (ListView) view.findViewById(R.id.bank_list);
		ChooseBankAdapter chooseBankAdapter = new ChooseBankAdapter(this, listChooseBank);
		bank_list.setAdapter(chooseBankAdapter);
		builder.setView(view);

		// The dialog is built before the item listener is set so the listener can dismiss this
		// same instance, which is why the variable is final.
		final AlertDialog alertDialog = builder.create();
		bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tag = 1;
				bank.setText(listChooseBank.get(position));
				// Black text marks a chosen bank, replacing the colour the view had from the
				// layout.
				bank.setTextColor(Color.BLACK);
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/** 判断EditText是否为空 */
	public boolean isFilled(EditText... editTexts) {
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) {
				flag++;
			}
		}
		if (flag == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 用 Luhm 校验算法校验完整的银行卡卡号
	 * @param cardId
	 * @return
	 */
	public static boolean checkBankCard(String cardId) {
		// The last digit is taken as the check digit, and the rest is passed in and the result
		// compared with it; e.g. "79927398713" splits into "7992739871" and '3', which match. An
		// 'N' result means the body was not all digits.
		char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
		if (bit == 'N') {
			return false;
		}
		return cardId.charAt(cardId.length() - 1) == bit;
	}

	/**
	 * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
	 * @param nonCheckCodeCardId
	 * @return
	 */
	public static char getBankCardCheckCode(String nonCheckCodeCardId) {
	    if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0|| !nonCheckCodeCardId.matches("\\d+")) {
	        //如果传的不是数据返回N
	        return 'N';
	    }
	    char[] chs = nonCheckCodeCardId.trim().toCharArray();
	    int luhmSum = 0;
	    // Walks from the rightmost digit with j counting positions from 0, doubles every even j
	    // and folds results above 9 into their digit sum, e.g. 8 becomes 16 and then 1 + 6 = 7.
	    for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
	        int k = chs[i] - '0';
	        if (j % 2 == 0) {
	            k *= 2;
	            k = k / 10 + k % 10;
	        }
	        luhmSum += k;
	    }
	    // The check digit brings the total up to a multiple of ten: for "7992739871" the sum is
	    // 67, so the result is 10 − 7 = 3. A sum ending in 0 gives '0'.
	    return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}
	
	/** 判断输入的手机号是否合法 */
	public static boolean isMobileNum(String num) {
		Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
		Matcher m = p.matcher(num);
		// 调用这个函数来确定是否有输入的电话与正则表达的式匹配。
		return m.matches();
	}

	/** 添加银行卡 */
	private void addBankCard() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		params.put("cardmodel[shop_id]", SharedTools.getShop_id(getApplicationContext()));
		params.put("cardmodel[bankID]", bank_id.getText().toString());
		params.put("cardmodel[bank]", bank.getText().toString());
		params.put("cardmodel[bank_name]", bank_name.getText().toString());
		params.put("cardmodel[bank_phone]", bank_phone.getText().toString());
		// The bank name sent is the dialog choice held in the bank view, not an EditText.
		requestData(ADD_BANK_CARD_TAG, 1, "https://api.merchant-platform.example/shopapi/card/add/style/bank", params);
	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "添加银行卡json" + json);
		switch (msg.what) {
		case ADD_BANK_CARD_TAG:
			parseAddBankCard(json);
			break;
		}
	}

	private void parseAddBankCard(String json) {
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageBankCardAty.class);
			// CLEAR_TOP brings back an existing ManageBankCardAty and drops the activities above
			// it, including this form.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
