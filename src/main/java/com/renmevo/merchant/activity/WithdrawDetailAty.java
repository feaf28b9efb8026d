/*
 * Displays one withdrawal record built entirely from intent extras. It makes no request, and
 * handleMsg is empty. initView chooses the icon and labels by the withdrawal style, masks the
 * account number, adds thousands separators to the amount, and sets the status text from the
 * state. Tapping the give_money_or_not row opens MoneyStateAty with the state and the formatted
 * times.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.TimestampToString;

/**
 * 
 *提现详情的界面
 *
 */
public class WithdrawDetailAty extends BaseAty {
	private LinearLayout give_money_or_not;
	private TextView style_name,amount,user_name,style_name2,number,status,apply_time,withdraw_type,create_time,trade_no;
	private ImageView icon;
	/**
	 * Raw values from the extras. style, amount and state are dereferenced without null checks,
	 * and so are the bank name and number when the style is "bank".
	 */
	private String withdraw_style,withdraw_amount,withdraw_apply_time,withdraw_created_time,withdraw_bank_name,withdraw_bank_number,withdraw_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_withdraw_detail);
		initView();
	}

	
	private void initView() {
		
		withdraw_style=getIntent().getExtras().getString("withdraw_style");
		withdraw_amount=getIntent().getExtras().getString("withdraw_amount");
		withdraw_bank_number=getIntent().getExtras().getString("withdraw_bank_number");
		withdraw_apply_time=getIntent().getExtras().getString("withdraw_apply_time");
		withdraw_created_time=getIntent().getExtras().getString("withdraw_created_time");
		withdraw_bank_name=getIntent().getExtras().getString("withdraw_bank_name");
		withdraw_state=getIntent().getExtras().getString("withdraw_state");
		
		give_money_or_not=(LinearLayout)findViewById(R.id.give_money_or_not);
		style_name=(TextView)findViewById(R.id.style_name);
		amount=(TextView)findViewById(R.id.amount);
		user_name=(TextView)findViewById(R.id.user_name);
		style_name2=(TextView)findViewById(R.id.style_name2);
		number=(TextView)findViewById(R.id.number);
		status=(TextView)findViewById(R.id.status);
		apply_time=(TextView)findViewById(R.id.apply_time);
		withdraw_type=(TextView)findViewById(R.id.withdraw_type);
		create_time=(TextView)findViewById(R.id.create_time);
		trade_no=(TextView)findViewById(R.id.trade_no);
		icon=(ImageView)findViewById(R.id.icon);
		
		// Styles are matched exactly. Any style other than "bank" or "alipay" leaves the icon,
		// style, user and number views as the layout defines them.
		if(withdraw_style.equals("bank")){
			// The bank name must equal one of these fixed names. An unmatched name keeps the
			// layout's default icon.
			if(withdraw_bank_name.equals("工商银行")){
				icon.setImageResource(R.drawable.gonghang);
			}else if(withdraw_bank_name.equals("交通银行")){
				icon.setImageResource(R.drawable.jiaohang);
			}else if(withdraw_bank_name.equals("建设银行")){
				icon.setImageResource(R.drawable.jianhang);
			}else if(withdraw_bank_name.equals("农业银行")){
				icon.setImageResource(R.drawable.nonghang);
			}else if(withdraw_bank_name.equals("邮政储蓄银行")){
				icon.setImageResource(R.drawable.youzheng);
			}else if(withdraw_bank_name.equals("招商银行")){
				icon.setImageResource(R.drawable.zhaohang);
			}else if(withdraw_bank_name.equals("中国银行")){
				icon.setImageResource(R.drawable.zhonghang);
			}else if(withdraw_bank_name.equals("中信银行")){
				icon.setImageResource(R.drawable.zhongxin);
			}else if(withdraw_bank_name.equals("兴业银行")){
				icon.setImageResource(R.drawable.xingye);
			}else if(withdraw_bank_name.equals("华夏银行")){
				icon.setImageResource(R.drawable.huahang);
			}else if(withdraw_bank_name.equals("广发银行股份有限公司")){
				icon.setImageResource(R.drawable.cgb);
			}else if(withdraw_bank_name.equals("光大银行")){
				icon.setImageResource(R.drawable.cebb);
			}else if(withdraw_bank_name.equals("浦东发展银行")){
				icon.setImageResource(R.drawable.pufa);
			}else if(withdraw_bank_name.equals("深圳发展银行")){
				icon.setImageResource(R.drawable.sdb);
			}else if(withdraw_bank_name.equals("民生银行")){
				icon.setImageResource(R.drawable.cmbc);
			}else if(withdraw_bank_name.equals("北京银行")){
				icon.setImageResource(R.drawable.beihang);
			}

			style_name.setText(withdraw_bank_name);
			user_name.setText(getIntent().getExtras().getString("withdraw_bank_user_name"));
			style_name2.setText(withdraw_bank_name);
			// Keeps the first four and last four characters with six asterisks between them. For
			// example, "6222020012345678" becomes "6222******5678". A number shorter than four
			// characters throws StringIndexOutOfBoundsException.
			number.setText(withdraw_bank_number.substring(0, 4)+"******"+withdraw_bank_number.substring(withdraw_bank_number.length()-4, withdraw_bank_number.length()));
			withdraw_type.setText("提现到银行卡");
		}else if(withdraw_style.equals("alipay")){
			icon.setImageResource(R.drawable.alipay_icon);
			style_name.setText("支付宝");
			user_name.setText(getIntent().getExtras().getString("withdraw_alipay_user_name"));
			style_name2.setText("支付宝");
			number.setText(getIntent().getExtras().getString("withdraw_alipay_number"));
			withdraw_type.setText("提现到支付宝");
		}
		
		
		// Insert thousands separators into the integer part; the last three characters are kept as the decimal part
		String integer_part=withdraw_amount.substring(0, withdraw_amount.length()-3);
		// The amount needs at least three characters. For "1234567.89" the integer part is
		// "1234567" and the decimal part is ".89".
		String decimal_part=withdraw_amount.substring(withdraw_amount.length()-3, withdraw_amount.length());
		String reversed = new StringBuilder(integer_part).reverse().toString(); 
		String grouped="";
		// The reversed integer is cut into groups of three, each followed by a comma. For
		// "7654321", the loop builds "765," and then "765,432,". At i=2, 9>7, so it appends "1"
		// and stops, giving "765,432,1". Reversing that yields "1,234,567".
		for(int i=0; i<reversed.length(); i++) {
			if(i*3+3>reversed.length() ){
				grouped=grouped+reversed.substring(i*3, reversed.length());
				break;
			}
			grouped=grouped+reversed.substring(i*3, i*3+3)+",";			
		}
		// When the digit count is a multiple of three, the last full group leaves a trailing
		// comma. For example, "654321" builds "654,321," and then appends an empty tail. Trimming
		// the comma gives "654,321", which reverses to "123,456".
		if(grouped.endsWith(",")){
			grouped=grouped.substring(0, grouped.length()-1);
		}
		String grouped_integer=new StringBuilder(grouped).reverse().toString();
		String total_amount=grouped_integer+decimal_part;
		amount.setText(total_amount);
		
		
		// State "0" hides the apply time but keeps its space, because the view is INVISIBLE rather
		// than GONE. A state other than "0" or "1" leaves the layout's status text.
		if(withdraw_state.equals("0")){
			status.setText("未完成");
			apply_time.setVisibility(View.INVISIBLE);
		}else if(withdraw_state.equals("1")){
			status.setText("已完成");
		}
		
		// The apply time is filled in even when hidden, because onClick forwards this formatted
		// text.
		apply_time.setText(TimestampToString.getStrTime(withdraw_apply_time));
		create_time.setText(TimestampToString.getStrTime(withdraw_created_time));
		trade_no.setText(getIntent().getExtras().getString("withdraw_trade_no"));
		
		mIvTitleRight.setVisibility(View.GONE);
		setOnclick(give_money_or_not,mIvTitleLeft);
		setTitleText(R.string.withdraw_detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.give_money_or_not:
			Intent intent=new Intent(WithdrawDetailAty.this,MoneyStateAty.class);
			// CLEAR_TOP finishes any activities above an existing MoneyStateAty in the task
			// instead of stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("state", withdraw_state);
			// The times are passed as the formatted display text, not the raw timestamps held in
			// the fields.
			intent.putExtra("apply_time", apply_time.getText().toString());
			intent.putExtra("created_time", create_time.getText().toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
	}

}
