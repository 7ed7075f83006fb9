package com.britevel.dadangjia.viewcomponent;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，单击时回调OneClickListener
 */
public class ZoomImageView extends ImageView {

	public interface OneClickListener {
		void onClick();
	}

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private OneClickListener oneClickListener;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float factor = Math.max(1f, Math.min(scale * d.getScaleFactor(), MAX_SCALE)) / scale;
						scale *= factor;
						zoom(factor, d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (oneClickListener != null) {
							oneClickListener.onClick();
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (scale > 1f) {
							matrix.postTranslate(-dx, -dy);
							setImageMatrix(matrix);
						}
						return scale > 1f;
					}
				});
	}

	public void setOneClickListener(OneClickListener l) {
		oneClickListener = l;
	}

	private void zoom(float factor, float x, float y) {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (scale > 1f) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
