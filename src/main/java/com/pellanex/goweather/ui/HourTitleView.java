package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.goweather.data.Global;

/**
 * The header over the hourly forecast list: one label per HourView column (time, weather,
 * temperature, humidity, wind), in the same five equal columns.
 */
public class HourTitleView extends View {

	private static final String[] TITLES = { "Time", "Weather", "Temp", "Humidity", "Wind" };
	private static final String[] TITLES_CN = { "时间", "天气", "温度", "湿度", "风力" };

	private Paint paint;

	public HourTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = HourView.createTextPaint(context, 13);
		paint.setFakeBoldText(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, HourView.measureRowHeight(heightMeasureSpec, paint));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] titles = Global.isChineseLocale(getContext()) ? TITLES_CN : TITLES;
		float colW = (float) getWidth() / HourView.COLUMN_COUNT;
		float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		for (int i = 0; i < HourView.COLUMN_COUNT; i++) {
			canvas.drawText(titles[i], colW * (i + 0.5f), baseline, paint);
		}
	}
}
