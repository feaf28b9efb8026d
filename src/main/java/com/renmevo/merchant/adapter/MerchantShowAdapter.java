/*
 * Backs a grid of merchant photos given as strings, followed by one add-photo tile. getCount is
 * the list size plus one, with no upper limit, so the last position always holds the add tile.
 * getView sizes each tile from the parent's width, recycles tiles through a ViewHolder tag, and
 * hands each string to MyImgLoader.getImg along with the tile's ImageView. setData swaps the list
 * and triggers a redraw.
 */
package com.renmevo.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.DensityUtils;
import com.renmevo.merchant.tools.MyImgLoader;
import com.renmevo.merchant.tools.ScreenUtils;

import java.util.List;

public class MerchantShowAdapter extends BaseAdapter {

	private List<String> mList;

	private Context mContext;

	private LayoutInflater inflater;
	
	/**
	 * tileGap, 25 dp in pixels, is taken off the parent width when tiles are sized.
	 */
	private float tileGap, mScreenWidth;

	public MerchantShowAdapter(List<String> list,Context context) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
		tileGap = DensityUtils.dp2px(mContext, 25);
		mScreenWidth = DensityUtils.px2dp(context,
				ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 15));
	}

	@Override
	public int getCount() {
		// Null gives 1, so the add tile shows even with no photos; 4 photos give 5.
		return mList == null ? 1 : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_merchant_show_gv,
					null);
			// Width is (parent width - tileGap) / 2 and height is (parent width - tileGap) * 3 / 10.
			// Both are applied again on reuse, since the parent width may have changed.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)(parent.getWidth()-tileGap) / 2, (int)(parent.getWidth()-tileGap) * 3 / 10);
			convertView.setLayoutParams(params);
			vh.mImag = (ImageView) convertView
					.findViewById(R.id.merchant_show_item_iv);
			convertView.setTag(vh);
		} else {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)(parent.getWidth()-tileGap) / 2, (int)(parent.getWidth()-tileGap) * 3 / 10);
			convertView.setLayoutParams(params);
			vh = (ViewHolder) convertView.getTag();
		}

		// The last position, equal to the list size, or position 0 when the list is null, is the
		// add tile; every earlier position is a photo.
		if (mList == null || position == mList.size()) {
			vh.mImag.setImageResource(R.drawable.merchant_show_add_img);
		} else {
			MyImgLoader.getImg(mContext, vh.mImag, mList.get(position));
		}

		return convertView;
	}

	/**
	 * Keeps the new list by reference and redraws; null leaves just the add tile.
	 */
	public void setData(List<String> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the tile's ImageView so reused tiles skip the layout search.
	 */
	final class ViewHolder {
		ImageView mImag;
	}
}
