/*
 * Uses ManageFood1Adapter's binding with the manage_food_item2 layout; the constructor sets the
 * layout before any row can be inflated.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;

import com.renmevo.merchant.R;
import com.renmevo.merchant.bean.Foods;

import java.util.List;

/**
 * 下架菜品列表: 菜名, 价格
 */
public class ManageFood2Adapter extends ManageFood1Adapter {

	public ManageFood2Adapter(Context context, List<Foods> listItems) {
		super(context, listItems);
		rowLayout = R.layout.manage_food_item2;
	}
}
