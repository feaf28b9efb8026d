/*
 * Runs the same screen and flow as ChangePasswordAty; the title is replaced after the parent's
 * onCreate so that the new title overrides it.
 */
package com.renmevo.merchant.activity;

import android.os.Bundle;

import com.renmevo.merchant.R;

/**
 * 类名/描述: 忘记提现密码界面, 与修改提现密码相同: 验证码 + 登录密码设置新的提现密码<br>
 */
public class ForgetPasswordAty extends ChangePasswordAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.forget_pass);
	}
}
