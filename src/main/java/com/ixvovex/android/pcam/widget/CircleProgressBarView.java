/*
 * Draws a full track ring and, over it, an arc for progress out of max; each setter triggers a
 * redraw. The stroke is 4 dp wide with round ends.
 */
package com.ixvovex.android.pcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircleProgressBarView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress;

	public CircleProgressBarView(Context context) {
		this(context, null);
	}

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// A square is fitted to the shorter side and centered, then inset by half the stroke so
		// the stroke stays inside the view. A 100×80 view with an 8 px stroke gives the oval
		// 14..86 by 4..76.
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		mPaint.setColor(Color.parseColor("#55FFFFFF"));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		if (mMax > 0 && mProgress > 0) {
			mPaint.setColor(Color.parseColor("#FCD64F"));
			// Progress is clamped to max, and the arc starts at −90°, the top: 30 of 100 sweeps
			// 108°. With a max of 0 or less, only the track is drawn.
			canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
		}
	}
}
