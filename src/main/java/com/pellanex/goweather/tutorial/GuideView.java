/*
 * Draws a row of tutorial page-indicator dots, one bitmap per page: the "on" image at selectedId
 * and the "off" image everywhere else. setStartIndex sets how many dots appear, and setSelectedId
 * moves the highlight and triggers a redraw. Every constructor calls init, which loads the paint
 * and both bitmaps once.
 */
package com.pellanex.goweather.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.goweather.R;

public class GuideView extends View {
	/**
	 * An index outside 0..length-1 leaves every dot drawn as unselected.
	 */
	public int selectedId = 0;
	public Paint paint = null;
	private Bitmap selectecd;
	private Bitmap unSelectecd;
	private Context context;
	int length = 0;

	/**
	 * The value sets the number of dots that onDraw draws.
	 */
	public void setStartIndex(int startIndex) {
		length = startIndex;
	}

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuideView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: a 240-pixel-wide view gives offSet = 240/12 + 2 = 22, so dot i is drawn at x =
		// 22*i + 16 + space (22*3/4 is 16 by integer division).
		int offSet = getWidth() / 12 + 2;
		int verticalOffSet = getHeight() / 3;
		float space = 0;
		// More than seven dots use the smaller spacing dimension so the row stays narrower.
		if (length > 7) {
			space = context.getResources().getDimension(
					R.dimen.tutorial_small_space);
		} else
			space = context.getResources().getDimension(
					R.dimen.tutorial_big_space);
		for (int i = 0; i < length; i++) {
			if (i == selectedId) {
				canvas.drawBitmap(selectecd, (offSet * i) + offSet * 3 / 4
						+ space, verticalOffSet + 2, paint);
			} else {
				canvas.drawBitmap(unSelectecd, (offSet * i) + offSet * 3 / 4
						+ space, verticalOffSet + 2, paint);
			}
		}
	}

	public void setSelectedId(int id) {
		selectedId = id;
		invalidate();
	}

	public void init(Context _context) {
		context = _context;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		selectecd = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.on);
		unSelectecd = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.off);
	}

}
