/*
 * Screen for creating a food category from a name and a sort value. On confirm, both fields must
 * be non-blank; the token, name and sort are then posted to the addFoodCate endpoint. The reply
 * comes back to handleMsg under ADD_FOOD_CATE_TAG. If the reply is accepted, the category list
 * screen is brought forward; if not, a failure dialog is shown.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.JsonTools;
import com.renmevo.merchant.tools.SharedTools;

import java.util.HashMap;
import java.util.Map;

public class AddFoodCateAty extends BaseAty {
	private EditText category_name;
	private EditText sort;
	private Button sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_add_food_category);
		initView();
	}

	private void initView() {
		category_name = (EditText) findViewById(R.id.category_name);
		sort = (EditText) findViewById(R.id.sort);
		sure = (Button) findViewById(R.id.sure);
		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.add_food_category);
		setOnclick(mIvTitleLeft, sure);
	}

	/**
	 * 验证EditText是否为空
	 * */
	public boolean isFilled(EditText... allTexts) {
		// Counts the fields that are blank after trimming and returns true only when that count is
		// zero; text made only of spaces counts as blank.
		int flag = 0;
		for (int i = 0; i < allTexts.length; i++) {
			String allText = allTexts[i].getText().toString().trim();
			if (allText == null || allText.length() == 0) {
				flag += 1;
			}
		}
		return flag == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.sure:
			boolean filled = isFilled(category_name, sort);
			if (filled) {
				addFoodCategory();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加一个菜品分类
	 * */
	private void addFoodCategory() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Both values are sent as typed, untrimmed; the sort text is not checked to be a number
		// here.
		params.put("cate", category_name.getText().toString());
		params.put("sort", sort.getText().toString());

		// The reply is delivered to handleMsg tagged ADD_FOOD_CATE_TAG.
		requestData(ADD_FOOD_CATE_TAG, 0,
				"https://api.shop-backend.example/shopapi/food/addFoodCate", params);

	}

	@Override
	public void handleMsg(Message msg) {
		String json = msg.getData().getString("json");
		Log.d("asker", "添加菜品分类json" + json);
		switch (msg.what) {
		case ADD_FOOD_CATE_TAG:
			parseAddFoodCategory(json);
			break;
		default:
			break;
		}

	}

	private void parseAddFoodCategory(String json) {
		// Only a reply accepted by JsonTools.stateJson counts as success.
		if (JsonTools.stateJson(json, AddFoodCateAty.this)) {
			Intent intent = new Intent(AddFoodCateAty.this,
					ManageFoodCateAty.class);
			// CLEAR_TOP returns to an existing ManageFoodCateAty and clears the activities above
			// it, this screen included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showAddFailDialog();
		}

	}

	private void showAddFailDialog() {
		// The failure dialog uses the add_fail layout, whose know button only dismisses it, so the
		// user stays on the form.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.add_fail, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		Button button = (Button) view.findViewById(R.id.know);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

}
