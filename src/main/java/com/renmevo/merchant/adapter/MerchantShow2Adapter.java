/*
 * Backs a grid of merchant photos that holds at most six photos and an add-photo tile. getCount
 * reports the photo count plus one while there are fewer than six, and six once there are six or
 * more, so the add tile shows only while the grid has room. getView sizes each tile from the
 * parent's width and recycles tiles through a ViewHolder tag. It passes each photo's image to
 * MyImgLoader.getImg2 and shows the add drawable in the slot just past the last photo. setData
 * swaps the list and triggers a redraw.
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
import com.renmevo.merchant.bean.Image;
import com.renmevo.merchant.tools.DensityUtils;
import com.renmevo.merchant.tools.MyImgLoader;
import com.renmevo.merchant.tools.ScreenUtils;

import java.util.List;

public class MerchantShow2Adapter extends BaseAdapter {

	private List<com.renmevo.merchant.bean.Image> mList;

	private Context mContext;

	private LayoutInflater inflater;
	
	/**
	 * tileGap is 25 dp converted to pixels; it is subtracted from the parent width before the tile
	 * size is worked out.
	 */
	private float tileGap, mScreenWidth;

	public MerchantShow2Adapter(List<com.renmevo.merchant.bean.Image> list,
			Context context) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(mContext);
		tileGap = DensityUtils.dp2px(mContext, 25);
		mScreenWidth = DensityUtils.px2dp(context,
				ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 15));
	}

	@Override
	public int getCount() {
		int count = 0;
		// Examples: a null list gives 1 (only the add tile), 3 photos give 4, and 6 or more give
		// 6.
		if (mList == null || mList.size() < 6) {
			if (mList == null)
				count = 1;
			else
				count = mList.size() + 1;
		} else {
			count = 6;
		}
		return count;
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
			// Tile width is half of (parent width - tileGap) and height is 3/10 of it. A 1000 px grid
			// with tileGap at 50 px gives 475 x 285. The size is set on both branches so recycled
			// tiles follow the current parent width.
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
		if(position>5){
			convertView.setClickable(false);
		}
		// 只保留前6张图片
		if(mList != null && mList.size()>6){
			for(int i=mList.size()-1;i>=6;i--){
				mList.remove(i);
			}
		}
		// The slot whose position equals the list size is the one after the last photo, and with a
		// null list position 0 is that slot.
		if (mList == null || position == mList.size()) {
			if(mList == null || mList.size()<6){
				vh.mImag.setImageResource(R.drawable.merchant_show_add_img);
			}else{
				vh.mImag.setVisibility(View.GONE);
			}
		} else {
			MyImgLoader.getImg2(mContext, vh.mImag, mList.get(position)
					.getImage());
		}

		return convertView;
	}

	/**
	 * Keeps the new list by reference and redraws; a list longer than six is cut to six the next
	 * time getView runs.
	 */
	public void setData(List<com.renmevo.merchant.bean.Image> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the tile's ImageView in the view's tag so reused tiles skip findViewById.
	 */
	final class ViewHolder {
		ImageView mImag;
	}
}
