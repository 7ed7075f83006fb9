package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关
 */
public class WiperSwitch extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	/** 当前状态，true为开 **/
	public boolean currentState;

	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setState(boolean state) {
		currentState = state;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		setState(!currentState);
		if (listener != null) {
			listener.OnChanged(currentState);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (56 * density), (int) (30 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setColor(currentState ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(currentState ? w - r : r, r, r - 3, paint);
	}
}
