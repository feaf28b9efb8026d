/*
 * Read-only full-screen pager over a list of image URL strings from the intent, opened at the
 * "position" extra. Each URL becomes one ImageView loaded by MyImgLoader.getImg, with one
 * indicator dot per page that onPageSelected moves. The arrows and the close view drive the pager.
 * The delete and replace buttons are wired to onClick but fall through to its default branch, and
 * handleMsg has nothing to handle.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renmevo.merchant.R;
import com.renmevo.merchant.adapter.MyPagerAdapter;
import com.renmevo.merchant.tools.MyImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单张图片
 */
public class MerchantShowSingleAty extends BaseAty{

	private ViewPager mPager;
	/**
	 * Page i shows listImgs entry i; MyPagerAdapter receives this list once, and nothing here
	 * changes it afterwards.
	 */
	private List<View> imglist = new ArrayList<View>();

	private ViewGroup mGroup;
	private ImageView[] imgDots;
	private ImageView dots;
	private ArrayList<String> listImgs;
	private int position;
	private ImageView mIvArrowsLeft;
	private ImageView mIvArrowsRight;
	private ImageView mIvClose;
	private Button mBtnDelete;
	private Button mBtnReplace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_merchant_show_single);
		initView();
		initViewPager();
		initViewDots();
	}

	private void initView() {

		Intent intent = getIntent();
		// Each entry is passed straight to MyImgLoader.getImg, one page per entry; the dot count
		// comes from the same list.
		listImgs = intent.getStringArrayListExtra("listImgs");
		position = intent.getIntExtra("position", 0);

		setTitleVisibility(View.GONE);

		mBtnDelete = (Button) findViewById(R.id.merchant_show_single_btn_delete);
		mBtnReplace = (Button) findViewById(R.id.merchant_show_single_btn_replace);
		mIvArrowsLeft = (ImageView) findViewById(R.id.single_img_arrows_left);
		mIvArrowsRight = (ImageView) findViewById(R.id.single_img_arrows_right);
		mIvClose = (ImageView) findViewById(R.id.merchant_show_view_pager_delete);

		mPager = (ViewPager) findViewById(R.id.merchant_show_viewpager);
		// Set before initViewDots calls setCurrentItem, so a start position other than 0 moves the
		// white dot straight away.
		mPager.setOnPageChangeListener(new MyPagerListener());

		mGroup = (ViewGroup) findViewById(R.id.merchant_show_single_point_group);

		setOnclick(mBtnDelete, mBtnReplace, mIvArrowsLeft, mIvArrowsRight,
				mIvClose);
	}

	private void initViewPager() {
		
		for (int i = 0; i < listImgs.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyImgLoader.getImg(getApplicationContext(), imageView, listImgs
					.get(i));
			imglist.add(imageView);
		}

		mPager.setAdapter(new MyPagerAdapter(imglist));
	}

	private void initViewDots() {
		imgDots = new ImageView[listImgs.size()];
		Log.d("json","初始化");
		for (int i = 0; i < listImgs.size(); i++) {
			dots = new ImageView(this);
			dots.setLayoutParams(new ViewGroup.LayoutParams(25, 10));
			dots.setPadding(7, 0, 0, 0);

			imgDots[i] = dots;

			// The first dot starts white to match page 0 until setCurrentItem moves the pager.
			if (i == 0) {
				imgDots[i].setImageResource(R.drawable.white_point);
			} else {
				imgDots[i].setImageResource(R.drawable.point_gray);
			}

			mGroup.addView(imgDots[i]);
		}
		mPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左箭头
		case R.id.single_img_arrows_left:
			// ViewPager clamps out-of-range indices, so the arrows stop at the first and last
			// page.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			break;
		// 右箭头
		case R.id.single_img_arrows_right:
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			break;
		// 退出
		case R.id.merchant_show_view_pager_delete:
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void handleMsg(Message msg) {
		
	}

	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clears every dot to gray, then whitens the one at the selected page index, so
			// exactly one dot is white.
			for (int i = 0; i < imgDots.length; i++) {
				imgDots[i].setImageResource(R.drawable.point_gray);
			}

			imgDots[position].setImageResource(R.drawable.white_point);
		}

	}

}
