package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.goweather.R;

/**
 * The row of page dots under the city pages: one dot per page, centred, with the current page's
 * dot drawn "on". No pages draws nothing.
 */
public class NavIndicator extends View {
	private Bitmap bmpOn;
	private Bitmap bmpOff;
	private Paint paint;
	private int iTotalItem = 0;
	private int iCurItem = 0;

	public NavIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		bmpOn = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.on);
		bmpOff = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.off);
	}

	public void setTotalItem(int total) {
		iTotalItem = Math.max(0, total);
		invalidate();
	}

	public void setCurItem(int cur) {
		iCurItem = cur;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iTotalItem <= 0 || bmpOn == null || bmpOff == null) {
			return;
		}
		int dot = Math.max(bmpOn.getWidth(), bmpOff.getWidth());
		int gap = dot / 2;
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// Too many pages for the width: the dots move closer together.
		int step = dot + gap;
		if (iTotalItem * step - gap > available && iTotalItem > 1) {
			step = Math.max(1, (available - dot) / (iTotalItem - 1));
		}
		int total = (iTotalItem - 1) * step + dot;
		float x = getPaddingLeft() + (available - total) / 2f;
		for (int i = 0; i < iTotalItem; i++) {
			Bitmap bmp = i == iCurItem ? bmpOn : bmpOff;
			float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bmp.getHeight()) / 2f;
			canvas.drawBitmap(bmp, x + (dot - bmp.getWidth()) / 2f, y, paint);
			x += step;
		}
	}
}
