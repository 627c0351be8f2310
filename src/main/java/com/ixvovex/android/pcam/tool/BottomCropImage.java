/*
 * Recomputes the image matrix whenever the frame or the drawable changes, because both the view
 * size and the image size feed the scale and the offset. The MATRIX scale type set in every
 * constructor makes the view apply that matrix as it is.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its image to fill the width (and at least the height) and keeps the
 * bottom edge in view: any overflow is cut from the top.
 */
public class BottomCropImage extends ImageView {

	public BottomCropImage(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public BottomCropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public BottomCropImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		applyBottomCrop();
		return changed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyBottomCrop();
	}

	private void applyBottomCrop() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or for a drawable with no intrinsic size such as a plain color, no matrix
		// can be computed and the current one stays.
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The larger of the two ratios is used so that both sides cover the view. A 200×100 view
		// with a 100×100 image gives scale 2 and a 200×200 image, with x offset 0 and y offset 100
		// − 200 = −100, so the top 100 px are cut.
		float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - width * scale) / 2f, viewHeight - height * scale);
		setImageMatrix(matrix);
	}
}
