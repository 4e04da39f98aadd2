package com.pellanex.goweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.pellanex.goweather.R;
import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;

/**
 * Weather app widget provider. Loads the view and drawable identifiers of the
 * active widget skin (or of the default skin) and responds to the widget being
 * updated, enabled or disabled.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "WeatherWidgetProvider";
    public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
    public static String ACTION_WIDGET_SETTINGS = "ActionReceiverSettings";
    public static String ACTION_WIDGET_ABOUT = "ActionReceiverAbout";
    
    /**
     * The class name here must match this provider's fully qualified name. Renaming or moving the
     * class requires updating this string.
     */
    public static final ComponentName APPWIDGET_COMPONENT_NAME = new ComponentName("com.pellanex.goweather",  
    "com.pellanex.goweather.widget.WeatherWidgetProvider");
    
    private static int[] mWidgetNumId = { R.drawable.widget_num_0,
            R.drawable.widget_num_1, R.drawable.widget_num_2, 
            R.drawable.widget_num_3, R.drawable.widget_num_4,
            R.drawable.widget_num_5,R.drawable.widget_num_6,
            R.drawable.widget_num_7,R.drawable.widget_num_8,
            R.drawable.widget_num_9,
            };
    private static int[] mWeatherIcon = { R.drawable.widget_s_sun,
            R.drawable.widget_s_cloud, R.drawable.widget_s_dark_cloud,
            R.drawable.widget_s_rain, R.drawable.widget_s_snow,
            R.drawable.widget_s_fog,
            };
    
    /**
     * Only the length of this array matters: onUpdate overwrites indices 0 to 9 with the digit
     * drawables of the active skin, so it must keep at least ten entries.
     */
    private static int[] mWidgetSkinNumId = { R.drawable.ads_bg,
        R.drawable.alert_dialog_icon, R.drawable.am, 
        R.drawable.am_pm_empty, R.drawable.back,
        R.drawable.check_btn,R.drawable.city_option_bg_on,
        R.drawable.cloudsun,R.drawable.context_menu_bg,
        R.drawable.copyright
        };
    /**
     * Only the length of this array matters: onUpdate overwrites all eight slots (indices 0 to 7)
     * in either branch, so shortening it below eight makes onUpdate throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] mWeatherSkinIcon = { R.drawable.edit_add_bg, 
        R.drawable.day_night_bg, R.drawable.day_night_legend1, 
        R.drawable.delete,R.drawable.devide,
        R.drawable.day_night_legend2,
        R.drawable.edit_add_title_bg,
        R.drawable.day_night_btn
        };
    public static boolean isEnable = false;
    public static boolean isClosed = false;
    public static boolean isRsfresh = true;
    /**
     * This keeps the Context from the most recent onUpdate in a static field, so it stays alive
     * for as long as the process does.
     */
    public static Context mContext = null;
    private static boolean wg_location = false;
    private static boolean isRefreshing = false;
    private static String refreshAction = "com.pellanex.goweather.updatedweather";
    private static String lastSkin="";
    private static boolean isFirst = true;
    
    
    /**
     * After onUpdate, exactly one of layoutId and layoutId2 is nonzero, because each branch zeroes
     * the other. A zero value marks the layout that is not in use. The other id pairs are not
     * cleared, so the unused set keeps its values from an earlier skin.
     */
    private static int layoutId, layoutId2;
    private static int bgViewId, bgViewId2;
    private static int ampmViewId, ampmViewId2;
    private static int dateViewId, dateViewId2;
    private static int weekdayViewId, weekdayViewId2;
    private static int nlDateViewId;
    private static int statusViewId, statusViewId2;
    private static int highViewId, lowViewId, hlsepViewId, windViewId;
    private static int cityViewId, cityViewId2;
    private static int iconViewId, iconViewId2;
    private static int num1ViewId, num1ViewId2;
    private static int num2ViewId, num2ViewId2;
    private static int num3ViewId, num3ViewId2;
    private static int num4ViewId, num4ViewId2;
    private static int tempViewId, tempViewId2;
    private static int timeViewId, timeViewId2;
    private static int rootViewId, rootViewId2;
    private static int refreshViewId;
    private static int refreshView2Id;
    private static int refreshRes1Id;
    private static int refreshRes2Id;
    private static int bgResId,bgResId2;
    private static int bgResNId2;
    private static int amResId,amResId2;
    private static int pmResId,pmResId2;
    private static int ampmemptyResId,ampmemptyResId2;
    private static int widget_status_wind_sepId;
    private static int widget_wind_low_sepId;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	isClosed = false;
    	mContext = context;
    	// Settings must be loaded before Global.strCurrentWidgetSkin is read and checked below.
    	// Otherwise the skin choice would come from stale static state.
    	Global.loadSetting(context);
    	Global.changeWidgetSkinValueIfNoExist(context);
    	
        // If the installed skin package is found, ids are looked up by name inside that package.
        // If not, they come from the default skin bundled with the app.
        if(Global.isApkExist(context, Global.strCurrentWidgetSkin)){
        	layoutId2 = 0;
        	ThemeManager mTM = ThemeManager.getInstance(context);
	        // The skin package is reset before any lookups, so every name below resolves against
	        // the skin currently selected.
	        mTM.resetSkinPackage(context,Global.strCurrentWidgetSkin);
	        
	        // The skin layout and the default layout use different resource names
	        // ("appwidget_provider_trans" and "appwidget_provider"). Some views also differ, such
	        // as widget_date and widget_date_high_low. Keep each name in step with its own skin.
	        layoutId = mTM.getLayoutId("appwidget_provider_trans",Global.strCurrentWidgetSkin);
	        bgViewId = mTM.getViewId("widget_bg",Global.strCurrentWidgetSkin);
	        ampmViewId = mTM.getViewId("widget_am_pm",Global.strCurrentWidgetSkin);
	        dateViewId = mTM.getViewId("widget_date",Global.strCurrentWidgetSkin);
	        weekdayViewId = mTM.getViewId("widget_weekday",Global.strCurrentWidgetSkin);
	        // The night-date, high/low, wind and separator views are resolved only for an
	        // installed skin. The default branch leaves these fields unchanged.
	        nlDateViewId = mTM.getViewId("widget_nl_date",Global.strCurrentWidgetSkin);
	        num1ViewId = mTM.getViewId("widget_num_1",Global.strCurrentWidgetSkin);
	        num2ViewId = mTM.getViewId("widget_num_2",Global.strCurrentWidgetSkin);
	        num3ViewId = mTM.getViewId("widget_num_3",Global.strCurrentWidgetSkin);
	        num4ViewId = mTM.getViewId("widget_num_4",Global.strCurrentWidgetSkin);
	        statusViewId = mTM.getViewId("widget_weather_status",Global.strCurrentWidgetSkin);
	        highViewId = mTM.getViewId("widget_high_temp",Global.strCurrentWidgetSkin);
	        lowViewId = mTM.getViewId("widget_low_temp",Global.strCurrentWidgetSkin);
	        hlsepViewId = mTM.getViewId("widget_high_low_sep",Global.strCurrentWidgetSkin);
	        windViewId = mTM.getViewId("widget_wind",Global.strCurrentWidgetSkin);
	        cityViewId = mTM.getViewId("widget_city_name",Global.strCurrentWidgetSkin);
	        iconViewId = mTM.getViewId("widget_weather_icon",Global.strCurrentWidgetSkin);
	        tempViewId = mTM.getViewId("weather_now_temp",Global.strCurrentWidgetSkin);
	        timeViewId = mTM.getViewId("time",Global.strCurrentWidgetSkin);
	        rootViewId = mTM.getViewId("widget_root",Global.strCurrentWidgetSkin);
	        widget_status_wind_sepId = mTM.getViewId("widget_status_wind_sep",Global.strCurrentWidgetSkin);
	        widget_wind_low_sepId = mTM.getViewId("widget_wind_low_sep",Global.strCurrentWidgetSkin);
	        refreshViewId = mTM.getViewId("refresh_icon",Global.strCurrentWidgetSkin);
	        refreshView2Id = mTM.getViewId("refresh_progress",Global.strCurrentWidgetSkin);
	        refreshRes1Id = mTM.getdrawableId("music_download_progress",Global.strCurrentWidgetSkin);
	        refreshRes2Id = mTM.getdrawableId("menu_refresh",Global.strCurrentWidgetSkin);
	        bgResId = mTM.getdrawableId("widget_l_bg",Global.strCurrentWidgetSkin);
	        pmResId = mTM.getdrawableId("wwpm",Global.strCurrentWidgetSkin);
	        amResId = mTM.getdrawableId("wwam",Global.strCurrentWidgetSkin);
	        ampmemptyResId = mTM.getdrawableId("wwam_pm_empty",Global.strCurrentWidgetSkin);
	        
	    	// Slots 6 and 7 hold the night icons for sun and cloud. The order must match in both
	    	// branches.
	    	mWeatherSkinIcon[0] = mTM.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[1] = mTM.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[2] = mTM.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[3] = mTM.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[4] = mTM.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[5] = mTM.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[6] = mTM.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[7] = mTM.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
	
	    	mWidgetSkinNumId[0] = mTM.getdrawableId("widget_num_0",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[1] = mTM.getdrawableId("widget_num_1",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[2] = mTM.getdrawableId("widget_num_2",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[3] = mTM.getdrawableId("widget_num_3",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[4] = mTM.getdrawableId("widget_num_4",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[5] = mTM.getdrawableId("widget_num_5",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[6] = mTM.getdrawableId("widget_num_6",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[7] = mTM.getdrawableId("widget_num_7",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[8] = mTM.getdrawableId("widget_num_8",Global.strCurrentWidgetSkin);
	    	mWidgetSkinNumId[9] = mTM.getdrawableId("widget_num_9",Global.strCurrentWidgetSkin);
        }
        else{
        	layoutId = 0;
        	layoutId2 = ThemeManager.getDefaultSkinLayoutId(context, "appwidget_provider");
        	bgViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_bg");
        	ampmViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_am_pm");
        	dateViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_date_high_low");
        	weekdayViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weekday");
        	
        	num1ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_1");
        	num2ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_2");
        	num3ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_3");
        	num4ViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_num_4");
        	statusViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weather_desp");
        	cityViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_city_name");
        	iconViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_weather_icon");
        	tempViewId2 = ThemeManager.getDefaultSkinViewId(context, "weather_now_temp");
        	timeViewId2 = ThemeManager.getDefaultSkinViewId(context, "time");
        	rootViewId2 = ThemeManager.getDefaultSkinViewId(context, "widget_root");
        	bgResId2 = ThemeManager.getDefaultSkinDrawableId(context, "widget_bg_day");
        	// Only the default skin has a separate night background. The installed-skin branch
        	// loads a single background, widget_l_bg.
        	bgResNId2 = ThemeManager.getDefaultSkinDrawableId(context, "widget_bg_night");
        	pmResId2 = ThemeManager.getDefaultSkinDrawableId(context, "pm");
        	amResId2 = ThemeManager.getDefaultSkinDrawableId(context, "am");
        	ampmemptyResId2 = ThemeManager.getDefaultSkinDrawableId(context, "wwam_pm_empty");

        	mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_sun");
        	mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_cloud");
        	mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_dark_cloud");
        	mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_rain");
        	mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_snow");
        	mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_fog");
        	mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_sun_night");
        	mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context, "widget_s_cloud_night");
        	
        	mWidgetSkinNumId[0] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_0");
        	mWidgetSkinNumId[1] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_1");
        	mWidgetSkinNumId[2] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_2");
        	mWidgetSkinNumId[3] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_3");
        	mWidgetSkinNumId[4] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_4");
        	mWidgetSkinNumId[5] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_5");
        	mWidgetSkinNumId[6] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_6");
        	mWidgetSkinNumId[7] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_7");
        	mWidgetSkinNumId[8] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_8");
        	mWidgetSkinNumId[9] = ThemeManager.getDefaultSkinDrawableId(context, "widget_num_9");
        }

        // This runs only after the branch above has filled in the layout, view and drawable ids.
        // The null second argument is passed on unchanged.
        refreshUI(context, null);
        isEnable = true;
        // The static flag is lost when the process ends, so the enabled state is also saved to
        // settings under "wg_enable". onEnabled and onDisabled keep the same key in step.
        Global.saveBooleanSetting(context, "wg_enable", true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        
    }

    @Override
    public void onEnabled(Context context) {
        isEnable = true;
        Global.loadSetting(context);
        Global.saveBooleanSetting(context, "wg_enable", true);
        // Enabling the first widget also starts StatusBarService.
        final Intent intent = new Intent(context, StatusBarService.class);
        context.startService(intent);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled clears the flag and the saved setting together, so later reads of either one
        // agree that no widget is active.
        isEnable = false;
        Global.saveBooleanSetting(context, "wg_enable", false);
        super.onDisabled(context);
    }
    
}
