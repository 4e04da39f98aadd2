/*
 * Shows one city's weather in a fixed set of twelve text rows and can animate the lower six rows
 * in and out as a "more info" block. The parent WeatherView is set with setContainer and supplies
 * the City; updateContent then fills the rows either from one forecast entry or from the current
 * conditions, using English formats for city type 2 and a second format table for types 1 and 7.
 * The views are looked up lazily in initView, which runs from onMeasure and from every
 * updateContent call. showHideMoreInfo sets the shared bShowMore flag, and onAnimationEnd later
 * applies it and reports it to a listener or to the app.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.util.Util;

import java.util.Calendar;

public class WeatherNow extends LinearLayout implements Animation.AnimationListener {
    /**
     * Indexed by the position constants below, in the same order as view_res_id; entries stay null
     * when a layout lacks that id.
     */
    private TextView[] info_group;
    private View more_info;
    private WeatherView container;
    private boolean bShowMore = false;
    /**
     * -1 means now mode; 0 or more is the forecast index shown in single-item mode.
     */
    private int iForecast = -1;
    private IEventListener listener;
    
    /**
     * Order must match the position constants: entry CITY_NAME (0) is the name view, and so on up
     * to SUNSET (11).
     */
    private static final int[] view_res_id = {R.id.now_city_name, R.id.now_last_udpate,
        R.id.now_feel_like, R.id.now_type, R.id.now_high_low, R.id.now_wind, R.id.now_barometer,
        R.id.now_humidity, R.id.now_visibility, R.id.now_dewpoint, R.id.now_sunrise,
        R.id.now_sunset};
    
    private static final String[] info_format = { "%s", "%s", "%s", "%s", "High: %s, Low: %s",
        "Wind: %s", "Barometer: %s", "Humidity: %s", "Visibility: %s", "Dewpoint: %s",
        "Sunrise: %s", "Sunset: %s"}; 
    /**
     * Positions 5 and up are reused by the WINDHUMI..XICHE constants, so the same twelve views
     * carry different content in this mode.
     */
    private static final String[] info_china_format = { "%s", "%s", "%s", "%s", "高温：%s，低温：%s",
        "湿度：%s，%s", "%s", "%s", "%s", "%s",
        "%s", "%s" };
    
    /**
     * Equals the length of view_res_id and of both format tables; initView and showHideMoreInfo
     * loop against it.
     */
    private static final int TOTAL_ITEM = 12;
    
    private static final int CITY_NAME = 0;
    private static final int LAST_UPDATE = 1;
    private static final int FEEL_LIKE = 2;
    private static final int TYPE = 3;
    private static final int HIGH_LOW = 4;
    private static final int WIND = 5;
    private static final int BAROMETER = 6;
    private static final int HUMIDITY = 7;
    private static final int VISIBILITY = 8;
    private static final int DEWPOINT = 9;
    private static final int SUNRISE = 10;
    private static final int SUNSET = 11;

    /**
     * These alias the same indices as WIND..SUNSET, so they write into those same TextViews.
     */
    private static final int WINDHUMI = 5;
    private static final int ZIWAIXIAN = 6;
    private static final int CHUANYI = 7;
    private static final int LIANGSHAI = 8;
    private static final int GUANGJIE = 9;
    private static final int YUNDONG = 10;
    private static final int XICHE = 11;
    
    
    public interface IEventListener {
        void onMoreLessLayoutUpdated(boolean bShow);
    }
    
    public WeatherNow(Context context) {
        super(context);
    }

    public WeatherNow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setContainer(WeatherView container) {
        this.container = container;
    }

    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }
    
    /**
     * Pass -1 for current conditions or a forecast index for a single day; the rows are rewritten
     * from the container's City.
     */
    public void updateContent(int forecast) {
        // Looks up the child views first; on the first call initView itself calls back into this
        // method with -1.
        initView();
        // Because initView always leaves info_group set, this in effect requires both a container
        // and a non-null city.
        if (container != null && !(container.getCity() == null
                && info_group != null)) {
            // switching from a forecast item back to now mode
            boolean bResume = iForecast >= 0 && forecast == -1;
            iForecast = forecast;
            City city = container.getCity();
            updateText(CITY_NAME, String.format(info_format[CITY_NAME], city.getName()));
            // When the City returns a forecast entry for the index, only date, description and
            // high/low are shown.
            if (city.getForecastInfo(iForecast) != null) { // single item mode
                City.ForecastInfo forecast_info = city.getForecastInfo(iForecast);
                updateText(LAST_UPDATE, String.format(info_format[LAST_UPDATE],
                        Util.makeFullDowName(forecast_info.getDate())));
                updateText(TYPE, String.format(info_format[TYPE], forecast_info.getDesp()));
                if (city.getCityType() == 2) {
                    updateText(HIGH_LOW, String.format(info_format[HIGH_LOW],
                            Util.getDegrees(forecast_info.getHDegree()), Util.getDegrees(forecast_info.getLDegree())));
                } else if (city.getCityType() == 1 || city.getCityType() == 7) {
                    updateText(HIGH_LOW, String.format(info_china_format[HIGH_LOW],
                            City.getDegress(forecast_info.getHDegreeC()), City.getDegress(forecast_info.getLDegreeC())));
                }
                // Single-item mode hides feel-like, wind and the more-info block; the now-mode
                // branch below shows them again.
                info_group[FEEL_LIKE].setVisibility(View.GONE);
                info_group[WIND].setVisibility(View.INVISIBLE);
                more_info.setVisibility(View.INVISIBLE);
            } else {
                if (city.getNow() != null) { // now mode
                    City.NowTimeInfo now = city.getNow();
                    // Type 2 fills every row with the English formats.
                    if (city.getCityType() == 2) {
                        updateText(LAST_UPDATE, String.format(info_format[LAST_UPDATE],
                                city.getUpdateTime()));
                        updateText(FEEL_LIKE, String.format(info_format[FEEL_LIKE],
                                city.getNow().getRealDegreeStr()));
                        updateText(TYPE, String.format(info_format[TYPE], now.getDesp()));
                        updateText(HIGH_LOW, String.format(info_format[HIGH_LOW],
                                now.getHDegreeStr(), now.getLDegreeStr()));
                        updateText(WIND, String.format(info_format[WIND], now.getWind()));
                        updateText(BAROMETER, String.format(info_format[BAROMETER],
                                now.getBarometer()));
                        updateText(HUMIDITY, String.format(info_format[HUMIDITY],
                                now.getHumidity()));
                        updateText(VISIBILITY, String.format(info_format[VISIBILITY],
                                now.getVisibility()));
                        updateText(DEWPOINT, String.format(info_format[DEWPOINT],
                                now.getDewPointStr()));
                        updateText(SUNRISE, String.format(info_format[SUNRISE], now.getSunrise()));
                        updateText(SUNSET, String.format(info_format[SUNSET], now.getSunset()));
                    } else if (city.getCityType() == 1 || (city.getCityType() == 7 && !(now.getDesp().equals("n/a")))) {
                        Calendar ca = Calendar.getInstance();
                        int month = ca.get(Calendar.MONTH) + 1;
                        ca.get(Calendar.DAY_OF_MONTH);
                        
                        String sLastUpdateTime = "发布时间：" + city.getUpdateTime();
                        updateText(LAST_UPDATE, String.format(info_format[LAST_UPDATE],sLastUpdateTime));
                        updateText(FEEL_LIKE, String.format(info_china_format[FEEL_LIKE],
                                City.getDegressCStr(city.getNow().getRealTempC())));
                        updateText(TYPE, String.format(info_china_format[TYPE], now.getDesp()));
                        updateText(HIGH_LOW, String.format(info_china_format[HIGH_LOW],
                                City.getDegressCStr(now.getHDegreeC()), City.getDegressCStr(now.getLDegreeC())));
                        // The China format for this row takes humidity first, then wind.
                        updateText(WINDHUMI, String.format(info_china_format[WINDHUMI],
                                now.getHumidity(), now.getWind()));
                        
                        //more info
                        if(city.getCityType() == 7 && (city.getNow().getZiwaixian().equals("--") || city.getNow().getZiwaixian().equals("n/a"))){
                            more_info.setVisibility(View.INVISIBLE);
                        }else{
                            // Only shows the block when the user has it turned on; when it is off,
                            // visibility is left as it was.
                            if(bShowMore)
                                more_info.setVisibility(View.VISIBLE);
                            updateText(ZIWAIXIAN, String.format(info_china_format[ZIWAIXIAN], now.getZiwaixian()));
                            updateText(CHUANYI, String.format(info_china_format[CHUANYI], now.getChuanyi()));
                            updateText(LIANGSHAI, String.format(info_china_format[LIANGSHAI], now.getLiangShai()));
                            updateText(GUANGJIE, String.format(info_china_format[GUANGJIE], now.getGuangjie()));
                            updateText(YUNDONG, String.format(info_china_format[YUNDONG], now.getYundong()));
                            updateText(XICHE, String.format(info_china_format[XICHE], now.getXiche()));
                        }
                    } else if (city.getCityType() == 7){
                        Calendar ca = Calendar.getInstance();
                        int month = ca.get(Calendar.MONTH) + 1;
                        ca.get(Calendar.DAY_OF_MONTH);
                        
                        String sLastUpdateTime = "发布时间：" + city.getUpdateTime();
                        
                        City.ForecastInfo forecast_info = null;
                        boolean hasForecast = false;
                        if (city.getForecastInfoCount() > 0) {
                            hasForecast = true;
                            forecast_info = city.getForecastInfo(0);
                        }
                        updateText(LAST_UPDATE, String.format(info_china_format[LAST_UPDATE],sLastUpdateTime));
                        updateText(TYPE, String.format(info_china_format[TYPE],
                                hasForecast?forecast_info.getDesp():"n/a"));
                        updateText(HIGH_LOW, String.format(info_china_format[HIGH_LOW],
                                hasForecast?City.getDegressCStr(forecast_info.getHDegreeC()):"n/a", hasForecast?City.getDegressCStr(forecast_info.getLDegreeC()):"n/a"));
                        info_group[FEEL_LIKE].setVisibility(View.GONE);
                        info_group[WIND].setVisibility(View.INVISIBLE);
                        more_info.setVisibility(View.INVISIBLE);
                
                    }
                }
                // && binds tighter than ||, so this runs for any non-7 type, or for type 7 with
                // now data whose description is not "n/a".
                if(city.getCityType() != 7 || city.getNow() != null && city.getCityType() == 7 && !city.getNow().getDesp().equals("n/a")){
                    // Undoes the GONE/INVISIBLE set by single-item mode.
                    if(info_group != null && info_group[FEEL_LIKE] != null)
                        info_group[FEEL_LIKE].setVisibility(View.VISIBLE);
                    
                    if(info_group != null && info_group[WIND] != null)
                        info_group[WIND].setVisibility(View.VISIBLE);
                    
                    // Coming back from a forecast item while more info is on, the block hidden in
                    // single-item mode is shown again, with the same UV check.
                    if (bResume && bShowMore)
                    {
                        if(city.getCityType() == 7 && (city.getNow().getZiwaixian().equals("--") || city.getNow().getZiwaixian().equals("n/a"))){
                            more_info.setVisibility(View.INVISIBLE);
                        }else{
                            more_info.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    
    public int getContentMode() {
        return iForecast;
    }
    
    /**
     * With animation the block is made visible first so the six rows can be seen fading out;
     * onAnimationEnd then sets its final visibility.
     */
    public void showHideMoreInfo(boolean bShow, boolean bAnimation) {
        bShowMore = bShow;
        if (bAnimation) {
            more_info.setVisibility(View.VISIBLE);
            // TOTAL_ITEM - ZIWAIXIAN is 6, so rows 6 to 11 are animated.
            for (int loop = 0; loop < TOTAL_ITEM - ZIWAIXIAN; loop++) {
                View ani_view = info_group[loop + ZIWAIXIAN];
                AnimationSet ani_set = new AnimationSet(false);
                Animation ani1, ani2;
                if (bShow) {
                    // Slides each row down from half its own height above, while fading in.
                    ani1 = new TranslateAnimation(
                            Animation.ABSOLUTE, ani_view.getLeft(), Animation.ABSOLUTE, ani_view.getLeft(), 
                            Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                    ani2 = new AlphaAnimation(0.0f, 1.0f);
                }
                else {
                    ani1 = new TranslateAnimation(
                            Animation.ABSOLUTE, ani_view.getLeft(), Animation.ABSOLUTE, ani_view.getLeft(), 
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f);
                    ani2 = new AlphaAnimation(1.0f, 0.0f);                    
                }
                
                ani1.setInterpolator(new DecelerateInterpolator());
                ani2.setInterpolator(new LinearInterpolator());
                ani_set.addAnimation(ani1);
                ani_set.addAnimation(ani2);
                ani_set.setDuration(200);
                // Rows are staggered by 100 ms: showing starts row 0 at 0 ms and row 5 at 500 ms;
                // hiding reverses this, so row 0 starts last at 500 ms.
                ani_set.setStartOffset(100 * (bShow ? loop : TOTAL_ITEM - ZIWAIXIAN - 1 - loop));
                // Keeps rows at their end position and alpha; a later non-animated call clears
                // this with clearAnimation.
                ani_set.setFillAfter(true);
                // The listener goes only on the animation that starts last (loop 5 when showing,
                // loop 0 when hiding), so onAnimationEnd fires once, after the whole sequence.
                if ((!bShow && loop == 0) || (bShow && loop == 5)) {
                    ani_set.setAnimationListener(this);
                }
                ani_view.startAnimation(ani_set);
            }
        }
        else {
            for (int loop = 0; loop < TOTAL_ITEM - ZIWAIXIAN; loop++) {
                // Removes any fill-after state left by an earlier animation before visibility is
                // set directly.
                info_group[loop + ZIWAIXIAN].clearAnimation();
            }
            more_info.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
        }
    }
    
    public boolean isShowingMore() {
        return bShowMore;
    }
    
    /**
     * iTheme must be a valid row of Global.iColorThemeSettings; column 0 is the text color, column
     * 1 the shadow color.
     */
    public void setColorTheme(int iTheme) {
        if (info_group != null) {
            for (int loop = 0; loop < info_group.length; loop++) {
                if (info_group[loop] != null) {
                    info_group[loop].setTextColor(Global.iColorThemeSettings[iTheme][0]);
                    info_group[loop].setShadowLayer(1, 0, 1, Global.iColorThemeSettings[iTheme][1]);
                }
            }
        }
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // Applies the final visibility held by bShowMore.
        more_info.setVisibility(bShowMore?View.VISIBLE:View.INVISIBLE);
        // A set listener takes priority; otherwise the app instance, if any, is told.
        if (listener != null) {
            listener.onMoreLessLayoutUpdated(bShowMore);
        }
        else {
            if (WeatherApp.instance != null) {
                WeatherApp.instance.onMoreLessLayoutUpdated(bShowMore);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initView();
    }
    
    /**
     * Guarded by more_info, so the lookup runs only until that view is found.
     */
    protected void initView() {
        if (more_info == null) {
            // more_info is set before updateContent is called below; since updateContent calls
            // initView, the recursion stops here.
            more_info = findViewById(R.id.now_more_info);
            info_group = new TextView[TOTAL_ITEM];
            for (int loop = 0; loop < TOTAL_ITEM; loop++) {
                info_group[loop] = (TextView)findViewById(view_res_id[loop]);
            }
            updateContent(-1);
            // Restores the app-wide more-info choice without animation when the views are first
            // bound.
            if (WeatherApp.instance != null && WeatherApp.instance.isShowMore()) {
                this.showHideMoreInfo(true, false);
            }
        }
    }
    
    private void updateText(int iPos, String szText) {
        // Skips positions whose view is missing from the layout.
        if (info_group != null && info_group[iPos] != null) {
            info_group[iPos].setText(szText);
        }
    }
}
