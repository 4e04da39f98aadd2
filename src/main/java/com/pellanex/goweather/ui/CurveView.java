/*
 * Draws a multi-day forecast strip: one equal-width column per forecast entry with its date, its
 * weather icon and a point on each of two polylines, red for daily highs and blue for daily lows.
 * init() prepares the paints, the 60% scaled icon copies and the layout dimensions, taken from the
 * current theme skin or from the app's own dimension resources. setCity() supplies the data and
 * triggers a redraw, and onDraw() paints nothing until a valid city is set. Temperatures of 200 or
 * above count as missing: max() and min() skip them when fixing the vertical scale, and onDraw()
 * labels them "n/a".
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.goweather.R;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

public class CurveView extends View {

	/**
	 * Size of a scaled weather icon, set in init() from the first scaled bitmap; onDraw() uses the
	 * width to center icons within each column.
	 */
	int widthB = 0;
	int heightB = 0;

	/**
	 * Canvas width, recorded on every draw and split evenly among the forecast entries.
	 */
	int widthC = 0;
	int heightC = 0;

	boolean isInChina = false; // 中国地区，额外支持摄氏显示

	// RES ID
	int bSizeId = 0;
	/**
	 * Theme resource ids for the dimensions below; they are resolved only when a non-default theme
	 * skin is active.
	 */
	int sSizeId = 0;
	int y1Id = 0;
	int y2Id = 0;
	int y3Id = 0;
	int y4Id = 0;
	int displayHeightId = 0;
	int radiusId = 0;
	int hDisId = 0;
	int lDisId = 0;

	/**
	 * Layout values in pixels. bSize and sSize are text sizes, y1 and y2 are the date-row and
	 * icon-row positions, and y3 and y4 are the bottom lines of the high and low curves.
	 * displayHeight is the vertical span each curve may use, radius is the point size, and hDis
	 * and lDis are the label gaps above a high point and below a low point.
	 */
	float bSize = 0;
	float sSize = 0;
	float y1 = 0;
	float y2 = 0;
	float y3 = 0;
	float y4 = 0;
	float displayHeight = 0;
	float radius = 0;
	float hDis = 0;
	float lDis = 0;

	private City city;

	private Paint mPaint, mPaint1;

	/**
	 * Six slots indexed by forecast type, filled by init() with 60% copies of Global's type icons.
	 */
	private Bitmap[] scaledBMP = new Bitmap[6];

	public CurveView(Context context) {
		super(context);
		init();
	}

	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Paints in order the date titles, the icons, the high curve and the low curve. Column i is
	 * centered at baseWidth / 2 + i * baseWidth: on a 480-pixel canvas with 6 entries, baseWidth
	 * is 80 and the centers fall at 40, 120, 200 and so on. Nothing custom is drawn when city is
	 * null or reports itself invalid.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (city != null && city.isValid()) {

			// draw title
			mPaint.setColor(Color.WHITE);
			widthC = canvas.getWidth();

			int forecastInfoCount = city.getForecastInfoCount();
			int baseWidth = widthC / forecastInfoCount;
			// Up to eight entries get the larger text size; more entries mean narrower columns, so
			// both the title paint and the label paint switch to the smaller size.
			if (forecastInfoCount <= 8) {
				mPaint.setTextSize(bSize);
				mPaint1.setTextSize(bSize);
			} else {
				mPaint.setTextSize(sSize);
				mPaint1.setTextSize(sSize);
			}
			mPaint.setTextAlign(Align.CENTER);
			for (int i = 0; i < forecastInfoCount; i++) {
				String title = city.getForecastInfo(i).getDate();
				canvas.drawText(title, baseWidth / 2 + i * baseWidth, y1,
						mPaint);
			}

			// Left offset that centers an icon in its column: for baseWidth 80 and a 60-pixel
			// icon, overlap is 20 and the icon starts 10 pixels into the column.
			int overlap = baseWidth - widthB;
			int startX = overlap / 2;

			// draw icons
			for (int i = 0; i < forecastInfoCount; i++) {
				// The type value indexes the six-slot array directly; an entry whose slot is null
				// gets no icon.
				if (scaledBMP[city.getForecastInfo(i).getType()] != null) {
					Bitmap bmp = scaledBMP[city.getForecastInfo(i).getType()];
					canvas.drawBitmap(bmp, i * baseWidth + startX, y2, mPaint);
				}
			}

			// draw high degree
			mPaint.setColor(0xffDA0000);
			// The scale for the high curve comes from valid highs only. If every high is missing,
			// max() gives Integer.MIN_VALUE and min() gives Integer.MAX_VALUE, so maxHigh <
			// minHigh makes m zero and every point is placed halfway up the display band.
			int maxHigh = max(forecastInfoCount, true);
			int minHigh = min(forecastInfoCount, true);
			int bool = 0;
			int deg = 0;
			int m = maxHigh < minHigh ? 0 : maxHigh - minHigh;
			float preHigh = 0;
			if (forecastInfoCount > 0) {
				// The first point is computed before the loop so that each later iteration can
				// draw a segment back to it. In the Chinese locale the Celsius field is passed
				// through City.getDegress; otherwise getHDegree() is read. A value under 200 is
				// plotted as is, and a missing one at the midpoint of the range.
				if (isInChina) {
					bool = City.getDegress(city.getForecastInfo(0)
							.getHDegreeC()) < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = City.getDegress(city.getForecastInfo(0)
								.getHDegreeC());
					} else {
						deg = (maxHigh + minHigh) / 2;
					}
					if (m != 0) {
						// Linear mapping onto the display band. With minHigh 10, maxHigh 20 and
						// deg 15, the point sits at y3 - 0.5 * displayHeight; the lowest high
						// lands on y3 and the highest displayHeight above it. The float cast
						// avoids integer division.
						preHigh = y3 - (float) (deg - minHigh) / m
								* displayHeight;
					} else {
						preHigh = y3 - displayHeight / 2;
					}
				} else {
					bool = city.getForecastInfo(0).getHDegree() < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = city.getForecastInfo(0).getHDegree();
					} else {
						deg = (maxHigh + minHigh) / 2;
					}
					if (m != 0) {
						preHigh = y3 - (float) (deg - minHigh) / m
								* displayHeight;
					} else {
						preHigh = y3 - displayHeight / 2;
					}
				}

				// The label sits hDis above the point. Its suffix is the Celsius sign in the
				// Chinese locale, otherwise F or C per Global's Fahrenheit setting, and missing
				// values read "n/a".
				canvas.drawText(bool != 0 ? deg
						+ (isInChina ? "\u2103"
								: Global.isFahrenheitDegree() ? "F" : "C") : "n/a", baseWidth
						/ 2, preHigh - hDis, mPaint1);

				canvas.drawCircle(baseWidth / 2, preHigh, radius, mPaint);
			}
			float curHigh = 0;
			// Each later entry repeats the first-point calculation, then draws its label, its
			// circle and a segment from the previous center, after which preHigh advances to this
			// point.
			for (int i = 1; i < forecastInfoCount; i++) {
				if (isInChina) {
					bool = City.getDegress(city.getForecastInfo(i)
							.getHDegreeC()) < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = City.getDegress(city.getForecastInfo(i)
								.getHDegreeC());
					} else {
						deg = (maxHigh + minHigh) / 2;
					}
					if (m != 0) {
						curHigh = y3 - (float) (deg - minHigh) / m
								* displayHeight;
					} else {
						curHigh = y3 - displayHeight / 2;
					}
				} else {
					bool = city.getForecastInfo(i).getHDegree() < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = city.getForecastInfo(i).getHDegree();
					} else {
						deg = (maxHigh + minHigh) / 2;
					}
					if (m != 0) {
						curHigh = y3 - (float) (deg - minHigh) / m
								* displayHeight;
					} else {
						curHigh = y3 - displayHeight / 2;
					}
				}

				canvas.drawText(bool != 0 ?
        deg
						+ (isInChina ? "\u2103"
								: Global.isFahrenheitDegree() ? "F" : "C") : "n/a", baseWidth
						/ 2 + i * baseWidth, curHigh - hDis, mPaint1);

				canvas.drawCircle(baseWidth / 2 + i * baseWidth, curHigh,
						radius, mPaint);
				if (i < forecastInfoCount) {
					canvas.drawLine(baseWidth / 2 + (i - 1) * baseWidth,
							preHigh, baseWidth / 2 + i * baseWidth, curHigh,
							mPaint);
					preHigh = curHigh;
				}
			}
			// draw low degree
			mPaint.setColor(0xff009aff);
			// The low curve repeats the high-curve steps with the low fields: y4 is its bottom
			// line, the paint is blue, and each label is placed lDis below its point.
			int maxLow = max(forecastInfoCount, false);
			int minLow = min(forecastInfoCount, false);
			m = maxLow < minLow ? 0 : maxLow - minLow;
			float preLow = 0;
			if (forecastInfoCount > 0) {
				if (isInChina) {
					bool = City.getDegress(city.getForecastInfo(0)
							.getLDegreeC()) < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = City.getDegress(city.getForecastInfo(0)
								.getLDegreeC());
					} else {
						deg = (maxLow + minLow) / 2;
					}
					if (m != 0) {
						preLow = y4 - (float) (deg - minLow) / m * displayHeight;
					} else {
						preLow = y4 - displayHeight / 2;
					}
				} else {
					bool = city.getForecastInfo(0).getLDegree() < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = city.getForecastInfo(0).getLDegree();
					} else {
						deg = (maxLow + minLow) / 2;
					}
					if (m != 0) {
						preLow = y4 - (float) (deg - minLow) / m * displayHeight;
					} else {
						preLow = y4 - displayHeight / 2;
					}
				}

				canvas.drawText(bool != 0 ?
        deg
						+ (isInChina ? "\u2103"
								: Global.isFahrenheitDegree() ? "F" : "C") : "n/a", baseWidth
						/ 2, preLow + lDis, mPaint1);
				canvas.drawCircle(baseWidth / 2, preLow, radius, mPaint);
			}
			float curLow = 0;
			for (int i = 1; i < forecastInfoCount; i++) {
				if (isInChina) {
					bool = City.getDegress(city.getForecastInfo(i)
							.getLDegreeC()) < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = City.getDegress(city.getForecastInfo(i)
								.getLDegreeC());
					} else {
						deg = (maxLow + minLow) / 2;
					}
					if (m != 0) {
						curLow = y4 - (float) (deg - minLow) / m * displayHeight;
					} else {
						curLow = y4 - displayHeight / 2;
					}
				} else {
					bool = city.getForecastInfo(i).getLDegree() < 200 ? 1
							: 0;
					if (bool != 0) {
						deg = city.getForecastInfo(i).getLDegree();
					} else {
						deg = (maxLow + minLow) / 2;
					}
					if (m != 0) {
						curLow = y4 - (float) (deg - minLow) / m * displayHeight;
					} else {
						curLow = y4 - displayHeight / 2;
					}
				}

				canvas.drawText(bool != 0 ?
        deg
						+ (isInChina ? "\u2103"
								: Global.isFahrenheitDegree() ? "F" : "C") : "n/a", baseWidth
						/ 2 + i * baseWidth, curLow + lDis, mPaint1);

				canvas.drawCircle(baseWidth / 2 + i * baseWidth, curLow,
						radius, mPaint);
				if (i < forecastInfoCount) {
					canvas.drawLine(baseWidth / 2 + (i - 1) * baseWidth,
							preLow, baseWidth / 2 + i * baseWidth, curLow,
							mPaint);
					preLow = curLow;
				}
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Replaces the forecast source and schedules a redraw; with null, onDraw() then draws no
	 * forecast.
	 */
	public void setCity(City city) {
		this.city = city;
		invalidate();
	}

	/**
	 * All three constructors run this before any draw. If the first type icon is absent,
	 * Global.initBMP() loads the icons; each of the six is then scaled to 6/10 of the first icon's
	 * size with integer math, so a 100 by 80 icon becomes 60 by 48.
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mPaint1 = new Paint();
		mPaint1.setColor(Color.WHITE);
		mPaint1.setAntiAlias(true);
		mPaint1.setTextAlign(Align.CENTER);
		if(Global.getTypeIcon(0) == null){
			Global.initBMP(getContext());
		}
		Bitmap bmp = Global.getTypeIcon(0);
		if (bmp != null) {
			int widthBigIcon = bmp.getWidth();
			int heightBigIcon = bmp.getHeight();
			for (int i = 0; i < scaledBMP.length; i++) {
				bmp = Global.getTypeIcon(i);
				scaledBMP[i] = Bitmap.createScaledBitmap(bmp, widthBigIcon * 6 / 10, heightBigIcon * 6 / 10, false);
			}
			if(scaledBMP[0]!=null){
				widthB = scaledBMP[0].getWidth();
				heightB = scaledBMP[0].getHeight();
			}
		}

		// The locale is checked once here for onDraw(), while max() and min() query
		// Global.isChineseLocale() again on every call.
		isInChina = Global.isChineseLocale(getContext());

		// A non-default skin supplies its dimension ids by name through ThemeManager, and they are
		// read from this view's context resources. The default skin reads the same ten values from
		// R.dimen.
		if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
			Resources resources = null;
			ThemeManager themeManager = ThemeManager.getInstance(getContext());
			resources = getContext().getResources();
			bSizeId = themeManager.getRDimenId("forecast_curve_b_size",
					Global.strCurrentThemeSkin);
			sSizeId = themeManager.getRDimenId("forecast_curve_s_size",
					Global.strCurrentThemeSkin);
			y1Id = themeManager.getRDimenId("forecast_curve_y1",
					Global.strCurrentThemeSkin);
			y2Id = themeManager.getRDimenId("forecast_curve_y2",
					Global.strCurrentThemeSkin);
			y3Id = themeManager.getRDimenId("forecast_curve_y3",
					Global.strCurrentThemeSkin);
			y4Id = themeManager.getRDimenId("forecast_curve_y4",
					Global.strCurrentThemeSkin);
			displayHeightId = themeManager.getRDimenId(
					"forecast_curve_display_h", Global.strCurrentThemeSkin);
			radiusId = themeManager.getRDimenId("forecast_curve_radius",
					Global.strCurrentThemeSkin);
			hDisId = themeManager.getRDimenId("forecast_curve_hd",
					Global.strCurrentThemeSkin);
			lDisId = themeManager.getRDimenId("forecast_curve_ld",
					Global.strCurrentThemeSkin);
			bSize = resources.getDimension(bSizeId);
			sSize = resources.getDimension(sSizeId);
			y1 = resources.getDimension(y1Id);
			y2 = resources.getDimension(y2Id);
			y3 = resources.getDimension(y3Id);
			y4 = resources.getDimension(y4Id);
			displayHeight = resources.getDimension(displayHeightId);
			radius = resources.getDimension(radiusId);
			hDis = resources.getDimension(hDisId);
			lDis = resources.getDimension(lDisId);
		} else {
			Resources resources = getContext().getResources();
			bSize = resources.getDimension(R.dimen.forecast_curve_b_size);
			sSize = resources.getDimension(R.dimen.forecast_curve_s_size);
			y1 = resources.getDimension(R.dimen.forecast_curve_y1);
			y2 = resources.getDimension(R.dimen.forecast_curve_y2);
			y3 = resources.getDimension(R.dimen.forecast_curve_y3);
			y4 = resources.getDimension(R.dimen.forecast_curve_y4);
			displayHeight = resources
					.getDimension(R.dimen.forecast_curve_display_h);
			radius = resources.getDimension(R.dimen.forecast_curve_radius);
			hDis = resources.getDimension(R.dimen.forecast_curve_hd);
			lDis = resources.getDimension(R.dimen.forecast_curve_ld);
		}
	}

	/**
	 * Returns the largest valid high or low over the first count entries. curValue is not reset
	 * per entry, so a missing value repeats the previous valid one (or Integer.MIN_VALUE before
	 * any) and cannot raise the result; with no valid value the result stays Integer.MIN_VALUE.
	 */
	private int max(int count, boolean isH) {
		int max = Integer.MIN_VALUE;
		int curValue = max;
		for (int i = 0; i < count; i++) {
			if (isH) {
				if (Global.isChineseLocale(getContext())) {
					if (City.getDegress(city.getForecastInfo(i).getHDegreeC()) < 200) {
						curValue = City.getDegress(city.getForecastInfo(i)
								.getHDegreeC());
					}
				} else {
					if (city.getForecastInfo(i).getHDegree() < 200) {
						curValue = city.getForecastInfo(i).getHDegree();
					}
				}
			} else {
				if (Global.isChineseLocale(getContext())) {
					if (City.getDegress(city.getForecastInfo(i).getLDegreeC()) < 200) {
						curValue = City.getDegress(city.getForecastInfo(i)
								.getLDegreeC());
					}
				} else {
					if (city.getForecastInfo(i).getLDegree() < 200) {
						curValue = city.getForecastInfo(i).getLDegree();
					}
				}
			}
			max = curValue > max ? curValue : max;
		}
		return max;
	}

	/**
	 * Mirror of max(): it starts at Integer.MAX_VALUE, a missing entry repeats the last valid
	 * value, and with no valid entry the result stays Integer.MAX_VALUE, which with max() gives
	 * onDraw() a flat scale.
	 */
	private int min(int count, boolean isH) {
		int min = Integer.MAX_VALUE;
		int curValue = min;
		for (int i = 0; i < count; i++) {
			if (isH) {
				if (Global.isChineseLocale(getContext())) {
					if (City.getDegress(city.getForecastInfo(i).getHDegreeC()) < 200) {
						curValue = City.getDegress(city.getForecastInfo(i)
								.getHDegreeC());
					}
				} else {
					if (city.getForecastInfo(i).getHDegree() < 200) {
						curValue = city.getForecastInfo(i).getHDegree();
					}
				}
			} else {
				if (Global.isChineseLocale(getContext())) {
					if (City.getDegress(city.getForecastInfo(i).getLDegreeC()) < 200) {
						curValue = City.getDegress(city.getForecastInfo(i)
								.getLDegreeC());
					}
				} else {
					if (city.getForecastInfo(i).getLDegree() < 200) {
						curValue = city.getForecastInfo(i).getLDegree();
					}
				}
			}
			min = curValue < min ? curValue : min;
		}
		return min;
	}
}
