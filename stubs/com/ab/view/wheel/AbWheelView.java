/*
 * Stand-in for AndBase's AbWheelView (com.ab, not served by any registry): a wheel of values that
 * the user turns by dragging up or down; the value in the middle, over the center drawable, is
 * the chosen one.
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AbWheelView extends View {

	public interface OnChangedListener {
		void onChanged(AbWheelView wheel);
	}

	private static final int VISIBLE = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int current;
	private Drawable centerDrawable;
	private OnChangedListener listener;
	private float lastY;

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (36 * density);
	}

	public void setItems(List<String> values) {
		items = values;
		setCurrentItem(current);
	}

	public void setCurrentItem(int index) {
		int old = current;
		current = Math.max(0, Math.min(index, items.size() - 1));
		invalidate();
		if (old != current && listener != null) {
			listener.onChanged(this);
		}
	}

	public int getCurrentItem() {
		return current;
	}

	public String getCurrentValue() {
		return items.get(current);
	}

	public void setOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerDrawable = drawable;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				itemHeight * VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
			int index = current + i;
			if (index < 0 || index >= items.size()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(items.get(index), getWidth() / 2f,
					center + i * itemHeight - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(current + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
