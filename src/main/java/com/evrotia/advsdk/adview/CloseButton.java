/*
 * Draws a close icon: an ImageView that scales its bitmap to a square as wide as the button width
 * and caches the scaled copy. setIcon and setButtonWidth drop that cache, so the next onDraw
 * rebuilds it.
 */
package com.evrotia.advsdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

//分解式点击移除操作按钮

public class CloseButton extends ImageView {

	private int mTopMargins = 12;
	/**
	 * Scaled copy of mIcon, built lazily in onDraw; null means it must be rebuilt before drawing.
	 */
	private Bitmap miconBitmap = null;
	private Bitmap mIcon = null; // 移除图
	private int mButtonWidth = 34; // 移除分解按钮的大小

	private Paint mpaint = null;

	public CloseButton(Context context) {
		super(context);
	}

	public CloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTopMargins(int paramInt) {
		this.mTopMargins = paramInt;
	}

	public void setButtonWidth(int iButton) {
		this.mButtonWidth = iButton;
		this.miconBitmap = null;
	}
	
	public void setIcon(Bitmap image) {
		this.mIcon = image;
		this.miconBitmap = null;
	}
	
	public Bitmap getIcon() {
		return mIcon;
	}

	public void setPaint(Paint paint) {
		this.mpaint = paint;
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (this.mpaint == null)
			this.mpaint = new Paint();

		this.mpaint.setAntiAlias(true);

		// With no icon set, nothing is drawn and the view stays blank.
		if (mIcon != null) {

			// 按按钮大小缩放图标，只计算一次
			if (this.miconBitmap == null) {
				Matrix matrix = new Matrix();

				// Height and width get separate factors, so any icon is stretched to exactly
				// mButtonWidth square; for example, a 68x34 icon at width 34 scales by 0.5 and 1
				// to 34x34.
				float f1 = (float) this.mButtonWidth / this.mIcon.getHeight();
				float f2 = (float) this.mButtonWidth / this.mIcon.getWidth();
				matrix.postScale(f2, f1);

				this.miconBitmap = Bitmap.createBitmap(this.mIcon, 0, 0,
						this.mIcon.getWidth(), this.mIcon.getHeight(), matrix,
						true);
			}
			
			// Drawn at the view's top-left corner, so only the square of mButtonWidth pixels is
			// covered.
			canvas.drawBitmap(this.miconBitmap, 0, 0, mpaint);
		}

	}

}
