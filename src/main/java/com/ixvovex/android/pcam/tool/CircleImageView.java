/*
 * Replaces ImageView's own drawing: onDraw never calls super, and instead paints the current
 * drawable through a BitmapShader into a circle, then strokes the border ring. A drawable that is
 * not a BitmapDrawable is rendered once into a cached bitmap, which is kept until the drawable
 * object changes. setHttpImage hands loading to the shared Universal Image Loader, which puts the
 * downloaded image into this view.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image center-cropped into a circle, with an optional ring border
 * drawn inside the view bounds.
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderColor = Color.WHITE;
	private int mBorderWidth = 0;
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;
	private InitImageLoader mInitImageLoader;

	public CircleImageView(Context context) {
		super(context);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int borderColor) {
		mBorderColor = borderColor;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		invalidate();
	}

	public void setHttpImage(String url) {
		if (mInitImageLoader == null) {
			mInitImageLoader = new InitImageLoader(getContext());
		}
		mInitImageLoader.getImageLoader().displayImage(url, this, mInitImageLoader.getOptions());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle fits the shorter side: a 100×80 view gives radius 40 centered at (50, 40).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The scale makes the bitmap's shorter side equal the diameter, and the translate then
			// centers it, which is a center crop. For a 200×100 bitmap in that view, scale 0.8
			// gives 160×80 shifted to x = −30, y = 0.
			float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			// The image circle shrinks by the border width. The stroke is centered at radius −
			// width/2, so with radius 40 and width 4 the ring covers 36 to 40 and meets the image
			// edge.
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size is drawn at the view's size. The cache is keyed on
		// the drawable object, so a drawable whose content changes while staying the same object
		// keeps its earlier rendering.
		if (drawable != mCachedDrawable) {
			mCachedDrawable = drawable;
			mCachedBitmap = null;
			if (drawable != null) {
				int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
				int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
				mCachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mCachedBitmap);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
			}
		}
		return mCachedBitmap;
	}
}
