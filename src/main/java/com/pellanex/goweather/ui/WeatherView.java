/*
 * Hosts one city's weather page: it holds the City, binds a WeatherNow child and passes city data,
 * content mode, color theme and more-info requests to it. Child views are found lazily in
 * initView, run from onMeasure; initView links WeatherNow back through setContainer so it can read
 * the city. New data arrives through onWeatherDataStored, which redraws or reports failure and
 * stops the loading indicator. The app singleton is told about loading and, when this view is the
 * parent ScrollGroup's current selection, about updated weather. A GPS image animation marks a
 * location city.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.util.Util;

public class WeatherView extends RelativeLayout {
    private View loading;
    private WeatherNow now;
    private City city;
    private View.OnClickListener mClickListener = null;
    /**
     * Only recorded; showHideContent does nothing else with it.
     */
    private boolean bShowContent = false;
    private ImageView gifView;
    private ImageView btnView;
    /**
     * Set by showGpsGif when a location is added; showLocationTag consumes it to start the GPS
     * animation once.
     */
    private boolean isAddView = false;
    private static final String TAG = "WeatherView";

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Redraws only when the city has now data and WeatherNow is bound; otherwise a location city
     * still gets its tag. The return value is always true.
     */
    public boolean setCity(City city, boolean bActive, View.OnClickListener clickListener) {
        this.city = city;
        if(city != null && city.getNow() != null && now != null)
            updateCityUI(false);
        else 
            if(city != null && city.isMyLocationCity()){
                showLocationTag();
            }
        if (!isContentVisible()) {
            showHideContent(true, bActive);
        }
        mClickListener = clickListener;
        invalidate();

        return true;
    }
    
    public City getCity() {
        return this.city;
    }
    
    public void showHideContent(boolean bShow, boolean bAnimation) {
        this.bShowContent = bShow;
    }
    
    public boolean isContentVisible() {
        return bShowContent;
    }
    
    public void onUpdateDegreeSymbol() {
        updateCityUI(true);
    }
    
    /**
     * On the first call the loading view is looked up; an exception from the lookup or from
     * setVisibility is ignored, and the app is still notified.
     */
    public void startStopLoadingUI(boolean bStart) {
        if (loading == null) {
            try{
                loading = findViewById(R.id.weatherview_loading);
                loading.setVisibility(bStart?View.VISIBLE:View.GONE);
            }catch(Exception e){
                
            }
        }
        else {
            loading.setVisibility(bStart?View.VISIBLE:View.GONE);
        }
        if (WeatherApp.instance != null) {
            WeatherApp.instance.onCommonUIStartLoading();
        }
    }

    public void showHideMoreInfo(boolean bShow, boolean bAnimation) {
        if (now != null) {
            now.showHideMoreInfo(bShow, bAnimation);
        }
    }
    
    public boolean isShowingMore() {
        return now!=null?now.isShowingMore():false;
    }
    
    public void setMoreInfoUpdateListener(WeatherNow.IEventListener listener) {
        if (now != null) {
            now.setEventListener(listener);
        }
    }
    
    public void setColorTheme(int iTheme) {
        if (now != null) {
            now.setColorTheme(iTheme);
        }
    }
    
    public boolean setNowContentMode(int iForecast) {
        boolean result = false;
        // Redraws when the mode changes, and always while in now mode, so -1 followed by -1 still
        // refreshes.
        if (now != null && (now.getContentMode() == -1 || now.getContentMode() != iForecast)) {
            now.updateContent(iForecast);
            result = true;
        }
        return result;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initView();
    }
    
    /**
     * Binds the children once; setContainer must come before updateCityUI so WeatherNow can read
     * this view's city.
     */
    protected void initView() {
        if (loading == null) {
            loading = findViewById(R.id.weatherview_loading);
        }
        if (now == null) {
            now = (WeatherNow)findViewById(R.id.weatherview_now);
            gifView = (ImageView)now.findViewById(R.id.gps_gifview);
            btnView = (ImageView)findViewById(R.id.share_btn);
            now.setContainer(this);
            showGpsGif(false, false);

            updateCityUI(false);
        }
        
    }
    
    private static final void log(String log) {
    }
    
    /*
     * city: new city data fetched
     * bUpdate: is updated with fresh data
     */
    public void onWeatherDataStored(City city, boolean bUpdate, boolean bStop_Loading, boolean bDelayToast, boolean bShowToast) {
        // Data is taken only for the city this view shows, matched by code; other calls just stop
        // loading.
        if(city != null && this.city != null)
        {
            log("city code = " + city.getCode() + " this.citycode = " + this.city.getCode());
            if (city.getCode().equals(this.city.getCode())) {
                this.city = city;
                log("city valid = " + city.isValid() + " forecastcount = " + city.getForecastInfoCount());
                // Redraws only for fresh, valid data that has at least one forecast; anything else
                // counts as a failed refresh.
                if (bUpdate && city.isValid() && city.getForecastInfoCount() > 0) {
                    updateCityUI(false);
                }
                else {
                    // Returns early, but stops loading itself first, so each path still ends with
                    // the loading indicator off.
                    if(getContext() == null || bStop_Loading){
                        startStopLoadingUI(false);
                        return;
                    }
                    int iToastOffset = (int)getContext().getResources().getDimension(R.dimen.addcity_info_toast_y);
                    // The error toast appears only when it is not delayed and is requested.
                    if(!bDelayToast) {
                        if(bShowToast) {
                            Util.showInfo(getContext(), R.string.refresh_exception, iToastOffset);
                        }
                    }                    
                }
            }
            startStopLoadingUI(false);
        } else {
            startStopLoadingUI(false);
        }
    }
    
    private void updateCityUI(boolean bDegreeSymbol) {
        if (city != null && city.getNow() != null && now != null) {
            log("update now");
            now.updateContent(-1);
            // Assumes the parent is a ScrollGroup; without a parent or a current selection the app
            // is not notified.
            if(getParent() == null || ((ScrollGroup)getParent()).getCurSel() == null){
                log("cursel is null");
                return;
            }
            // Only the page currently selected reports the update to the app.
            if (((ScrollGroup)getParent()).getCurSel() == this && WeatherApp.instance != null) {
                WeatherApp.instance.onCommonUIWeatherUpdated(city, bDegreeSymbol);
            }
        }
        
        if(city!= null && city.isMyLocationCity()){
            showLocationTag();
        }
    }

    /**
     * Stopping also returns to the first frame so the image rests in its initial state.
     */
    public void showGpsGif(boolean show, boolean isAddLocation){
        if(isAddLocation)
            isAddView = true;
        if(gifView != null){
            AnimationDrawable animator = ((AnimationDrawable)gifView.getBackground());
            if(animator != null){
                if(!show){
                    animator.stop();
                    animator.selectDrawable(0);
                }else{
                    animator.start();
                }
            }
        }
    }

    public void showLocationTag(){
        if(gifView != null){
            gifView.setVisibility(View.VISIBLE);
            // After an added location, the GPS animation starts the first time the tag is shown,
            // and the flag is cleared.
            if(isAddView){
                isAddView = false;
                showGpsGif(true, false);
            }
        }
    }
}
