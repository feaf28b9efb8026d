/*
 * Lets the user edit or delete an existing food category. The category's name, sort value and id
 * arrive as extras on the launching Intent; the name and sort value fill two fields, while the id
 * is only ever sent to the server. The confirm button checks that both fields are non-blank before
 * posting an update, and the title's right icon posts a delete straight away. handleMsg sends each
 * server reply to a parser chosen by its tag. On success the parser returns to ManageFoodCateAty;
 * on failure it shows the matching failure dialog.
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

public class EditFoodCateAty extends BaseAty {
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
		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with extras or it throws here.
		category_name.setText(getIntent().getExtras().getString("category_name"));
		sort.setText(getIntent().getExtras().getString("sort"));
		sure = (Button) findViewById(R.id.sure);

		mTvTitleText.setText("编辑菜品类别");
		mIvTitleRight.setImageResource(R.drawable.white_delete);
		setOnclick(mIvTitleLeft, sure, mIvTitleRight);
	}

	/**
	 * 是否有空
	 * @param editTexts
	 * @return 没有空返回true
	 */
	public boolean isFilled(EditText... editTexts){
		// flag counts blank fields, and any count above zero fails the check. For example, name
		// "Soup" and sort "  " trim to "Soup" and "", so flag is 1 and the result is false.
		// Whitespace-only text counts as empty, and a call with no arguments returns true.
		int flag = 0;
		for (int i = 0; i < editTexts.length; i++) {
			String text = editTexts[i].getText().toString().trim();
			if (text == null || text.length() == 0) {
				flag++;
			}
		}
		if (flag != 0) {
			return false;
		} else {
			//都不为空
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			deleteFoodCategory();
			break;
		case R.id.sure:
			// Both fields are required; if either is blank, only a toast is shown and no request
			// is sent.
			boolean filled = isFilled(category_name, sort);
			if (filled) {
				editFoodCategory();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "信息不完整!", Toast.LENGTH_SHORT);
				toast.show();
			} 
			break;

		default:
			break;
		}
	}

	// 编辑菜品分类
	private void editFoodCategory() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// The id comes from the Intent, not from a field, and the update sends it under "id",
		// while the delete sends it under "cate_id".
		params.put("id", getIntent().getExtras().getString("category_id"));
		params.put("cate", category_name.getText().toString());
		params.put("sort", sort.getText().toString());

		// The reply comes back through handleMsg with msg.what set to EDIT_FOOD_CATE_TAG.
		requestData(EDIT_FOOD_CATE_TAG, 0, "https://api.shopserver.example/shopapi/food/updateFoodCate", params);
	}
	
	// 删除菜品分类
	private void deleteFoodCategory() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharedTools.getToken(getApplicationContext()));
		// Tapping the delete icon sends this request at once, with no confirmation step.
		params.put("cate_id", getIntent().getExtras().getString("category_id"));

		requestData(DELETE_FOOD_CATE_TAG, 0, "https://api.shopserver.example/shopapi/food/delFoodCate", params);
	}

	@Override
	public void handleMsg(Message msg) {
		// Both tags log under the same message text, so the log alone does not show which request
		// answered.
		String json = msg.getData().getString("json");
		Log.d("asker", "修改菜品分类json" + json);
		switch (msg.what) {
		case EDIT_FOOD_CATE_TAG:
			parseEditFoodCategory(json);
			break;
		case DELETE_FOOD_CATE_TAG:
			parseDeleteFoodCategory(json);
			break;

		default:
			break;
		}

	}

	// 解析菜品分类的json
	private void parseEditFoodCategory(String json) {
		
		// JsonTools.stateJson alone decides whether the reply counts as success.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageFoodCateAty.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if ManageFoodCateAty is already on the back stack, the
			// activities above it, including this one, are finished, so Back does not return to
			// this edit screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showEditFailDialog();
		}
	}

	// 显示编辑失败弹框
	private void showEditFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.edit_fail, null);
		builder.setView(view);
		// The dialog is held in a final local so the button's anonymous listener can dismiss it.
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
	
	private void parseDeleteFoodCategory(String json) {
		// Success after a delete follows the same return path as success after an edit; only the
		// failure dialog's layout differs.
		if (JsonTools.stateJson(json, this)) {
			Intent intent = new Intent(this, ManageFoodCateAty.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			showDeleteFailDialog();
		}
	}
	
	// 显示删除失败弹框
		private void showDeleteFailDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.delete_fail, null);
			builder.setView(view);
			final AlertDialog alertDialog = builder.create();
			Button know = (Button) view.findViewById(R.id.know);
			know.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			alertDialog.show();
		}
}
