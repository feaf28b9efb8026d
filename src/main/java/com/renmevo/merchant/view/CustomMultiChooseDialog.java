package com.renmevo.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevo.merchant.R;

import java.util.List;

/**
 * 多选对话框: 勾选结果直接写入传入的 checked 数组, 点击确定回调监听器
 */
public class CustomMultiChooseDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private List<String> mItems;
	private boolean[] mChecked;
	private TextView mTvTitle;
	private BaseAdapter mAdapter;
	private DialogInterface.OnClickListener mOkListener;

	public CustomMultiChooseDialog(Context context, List<String> items, boolean[] checked) {
		super(context);
		mItems = items;
		mChecked = checked;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_listview_layout);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnOK).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.choice_list_item_layout, parent, false);
				}
				((TextView) convertView.findViewById(R.id.textView)).setText(mItems.get(position));
				((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(mChecked[position]);
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		mOkListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChecked[position] = !mChecked[position];
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (mOkListener != null) {
			mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
		dismiss();
	}
}
