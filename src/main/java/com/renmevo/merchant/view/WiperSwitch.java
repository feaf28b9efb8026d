package com.renmevo.merchant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renmevo.merchant.R;

/**
 * 开关: 点击切换开/关, 并通知监听器
 */
public class WiperSwitch extends View {

	private Bitmap bg_on, bg_off, slipper_btn;
	private Paint paint = new Paint();
	private boolean nowStatus = false;
	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
		slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_circle);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(nowStatus ? bg_on : bg_off, 0, 0, paint);
		float left = nowStatus ? bg_on.getWidth() - slipper_btn.getWidth() : 0;
		canvas.drawBitmap(slipper_btn, left, (bg_on.getHeight() - slipper_btn.getHeight()) / 2f, paint);
	}

	@Override
	public boolean performClick() {
		nowStatus = !nowStatus;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, nowStatus);
		}
		return super.performClick();
	}

	/** 设置开关状态 */
	public void setChecked(boolean checked) {
		nowStatus = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
