package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

/**
 * One row of the hourly forecast list: time, weather icon, temperature, humidity and wind of one
 * City.HourInfo, in five equal columns that line up with HourTitleView's header.
 */
public class HourView extends View {

	static final int COLUMN_COUNT = 5;

	private City city;
	private int iPos = -1;
	private Paint paint;
	private Rect rcDst = new Rect();

	public HourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = createTextPaint(context, 14);
	}

	/**
	 * Shows the hourly entry at pos of the city; a missing entry leaves the row empty.
	 */
	public void setCity(City city, int pos) {
		this.city = city;
		this.iPos = pos;
		invalidate();
	}

	static Paint createTextPaint(Context context, float sp) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()));
		return p;
	}

	static int measureRowHeight(int heightMeasureSpec, Paint paint) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int wanted = (int) (paint.getTextSize() * 2.5f);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		} else if (mode == MeasureSpec.AT_MOST) {
			return Math.min(size, wanted);
		}
		return wanted;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, measureRowHeight(heightMeasureSpec, paint));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		City.HourInfo info = city != null ? city.getHourInfo(iPos) : null;
		if (info == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		float colW = (float) w / COLUMN_COUNT;
		float baseline = h / 2f - (paint.descent() + paint.ascent()) / 2f;

		// time
		canvas.drawText(info.getHour() + ":" + info.getMin(), colW / 2, baseline, paint);

		// weather icon, scaled to fit the row
		if (Global.getTypeIcon(0) == null) {
			Global.initBMP(getContext());
		}
		Bitmap bmp = Global.getTypeIcon(info.getStatus_type());
		if (bmp != null && bmp.getHeight() > 0) {
			int iconH = Math.min(bmp.getHeight(), h * 4 / 5);
			int iconW = bmp.getWidth() * iconH / bmp.getHeight();
			int left = (int) (colW * 1.5f) - iconW / 2;
			int top = (h - iconH) / 2;
			rcDst.set(left, top, left + iconW, top + iconH);
			canvas.drawBitmap(bmp, null, rcDst, paint);
		}

		// temperature; values from 500 up (the unparsed sentinel) show as "n/a"
		int temp = info.getTemp();
		String strTemp = temp < 500 ? temp + (Global.isFahrenheitDegree() ? "\u2109" : "\u2103") : "n/a";
		canvas.drawText(strTemp, colW * 2.5f, baseline, paint);

		// humidity
		canvas.drawText(info.getHumidity() + "%", colW * 3.5f, baseline, paint);

		// wind
		canvas.drawText(info.getWind(), colW * 4.5f, baseline, paint);
	}
}
