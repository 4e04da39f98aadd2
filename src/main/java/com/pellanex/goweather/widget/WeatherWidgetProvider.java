/*
 * Draws the home-screen weather clock widget and redraws it when broadcasts arrive. It has several
 * looks: the built-in default layout, a built-in transparent layout, the bundled skin package, and
 * any installed skin package whose views are found by resource name. onUpdate and onReceive
 * resolve the view and drawable ids of the active skin into static fields and then call refreshUI.
 * refreshUI decides which city file to read, deserializes the City and passes it to the update
 * method that matches the skin name. Each update method fills a RemoteViews with date, four clock
 * digits, an am/pm image and weather text, binds taps to an installed clock app or to WeatherApp,
 * and pushes the result through AppWidgetManager. All state is static because each broadcast is
 * served by a new provider object, so the id fields must be loaded, either by a lifecycle callback
 * or by the lazy checks on layoutId and layoutId2, before any drawing method reads them.
 */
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
import android.os.BatteryManager;
import com.pellanex.goweather.data.City;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.util.Util;
import java.util.Calendar;
import android.os.Build;
import android.view.View;
import com.evrotia.tools.lunar.LunarCalendarHandler;
import com.pellanex.goweather.data.Plugin;
import java.io.File;

/**
 * Weather app widget provider. Loads the view and drawable identifiers of the
 * active widget skin (or of the default skin) and responds to the widget being
 * updated, enabled or disabled.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "WeatherWidgetProvider";
    /**
     * Public, non-final action names. onReceive compares incoming actions against string literals,
     * not against these fields, so changing these values does not change which broadcasts are
     * handled.
     */
    public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
    public static String ACTION_WIDGET_SETTINGS = "ActionReceiverSettings";
    public static String ACTION_WIDGET_ABOUT = "ActionReceiverAbout";
    
    /**
     * Component of this provider, spelled out as package and class strings. refreshUI builds an
     * equal ComponentName from the context and the class object when it pushes updates.
     */
    public static final ComponentName APPWIDGET_COMPONENT_NAME = new ComponentName("com.pellanex.goweather",  
    "com.pellanex.goweather.widget.WeatherWidgetProvider");
    
    /**
     * Digit drawables of the built-in transparent layout, indexed by the digit itself, so entry 7
     * is the image for 7. The clock code splits hours and minutes into tens and ones digits and
     * uses each digit as an index, so all ten entries are needed.
     */
    private static int[] mWidgetNumId = { R.drawable.widget_num_0,
            R.drawable.widget_num_1, R.drawable.widget_num_2, 
            R.drawable.widget_num_3, R.drawable.widget_num_4,
            R.drawable.widget_num_5,R.drawable.widget_num_6,
            R.drawable.widget_num_7,R.drawable.widget_num_8,
            R.drawable.widget_num_9,
            };
    /**
     * Weather icons of the built-in transparent layout for weather types 0 to 5, indexed by type.
     * The night variants for types 0 and 1 are not in this array; updateAppWidgetSkin takes them
     * straight from R.drawable.
     */
    private static int[] mWeatherIcon = { R.drawable.widget_s_sun,
            R.drawable.widget_s_cloud, R.drawable.widget_s_dark_cloud,
            R.drawable.widget_s_rain, R.drawable.widget_s_snow,
            R.drawable.widget_s_fog,
            };
    
    /**
     * Digit drawables of the active default or installed skin. Every id loader in this class
     * overwrites entries 0 to 9 with that skin's widget_num_0 to widget_num_9, so after any load
     * the digit value indexes its own image.
     */
    private static int[] mWidgetSkinNumId = { R.drawable.ads_bg,
        R.drawable.alert_dialog_icon, R.drawable.am, 
        R.drawable.am_pm_empty, R.drawable.back,
        R.drawable.check_btn,R.drawable.city_option_bg_on,
        R.drawable.cloudsun,R.drawable.context_menu_bg,
        R.drawable.copyright
        };
    /**
     * Weather icons of the active skin. Entries 0 to 5 follow the weather type, entry 6 is
     * widget_s_sun_night and entry 7 widget_s_cloud_night. The drawing code picks 6 or 7 in place
     * of 0 or 1 when Util.isDayTime reports night. Every loader refills all eight entries.
     */
    private static int[] mWeatherSkinIcon = { R.drawable.edit_add_bg, 
        R.drawable.day_night_bg, R.drawable.day_night_legend1, 
        R.drawable.delete,R.drawable.devide,
        R.drawable.day_night_legend2,
        R.drawable.edit_add_title_bg,
        R.drawable.day_night_btn
        };
    /**
     * Whether a widget is placed. onReceive reloads it from the saved wg_enable setting on every
     * broadcast, because this static value starts false whenever the process is restarted; most
     * branches redraw only while it is true.
     */
    public static boolean isEnable = false;
    /**
     * Set by the screen-off broadcast. While it is true, refreshUI returns before drawing unless
     * isRsfresh asks for a draw. The screen-on, unlock, call and skin or city change branches
     * clear it again.
     */
    public static boolean isClosed = false;
    /**
     * Forces the next refreshUI to draw even while isClosed is true. The weather-result branches
     * of onReceive set it, and refreshUI clears it as soon as it gets past the screen-off check,
     * so it covers exactly one draw.
     */
    public static boolean isRsfresh = true;
    /**
     * Last context seen by onUpdate or onReceive. The lunar date in installed skins is built from
     * this field, not from the context passed to the drawing method.
     */
    public static Context mContext = null;
    /**
     * True when the widget shows the location city. refreshUI and the success branches of
     * onReceive recompute it from getICurWidgetCity == 100; the error branch of onReceive reads
     * whatever value was left by the last of those.
     */
    private static boolean wg_location = false;
    /**
     * Set when the refresh view's broadcast arrives; installed skins then show the progress
     * indicator instead of the idle refresh icon. refreshUI clears it when a result for the drawn
     * city arrives.
     */
    private static boolean isRefreshing = false;
    /**
     * Action of the last weather result. The error branch of onReceive stores its action here so
     * refreshUI can choose the toast text; refreshUI puts the updated-weather action back after
     * handling a matching result.
     */
    private static String refreshAction = "com.pellanex.goweather.updatedweather";
    private static String lastSkin="";
    /**
     * Lets refreshUI start StatusBarService only on its first call in this process.
     */
    private static boolean isFirst = true;
    
    
    /**
     * After onUpdate, exactly one of layoutId and layoutId2 is nonzero, because each branch zeroes
     * the other. A zero value marks the layout that is not in use. The other id pairs are not
     * cleared, so the unused set keeps its values from an earlier skin.
     * Ids without a suffix belong to an installed skin package. The same names ending in 2 belong
     * to the built-in default skin.
     */
    private static int layoutId, layoutId2;
    private static int bgViewId, bgViewId2;
    private static int ampmViewId, ampmViewId2;
    private static int dateViewId, dateViewId2;
    private static int weekdayViewId, weekdayViewId2;
    /**
     * Lunar date view of an installed skin. It is 0 when the skin declares none, and the drawing
     * code then leaves it alone. The default skin has no such view.
     */
    private static int nlDateViewId;
    private static int statusViewId, statusViewId2;
    /**
     * High, low, separator and wind views exist only in installed skins, which show these values
     * in separate views; the default skin prints them in one formatted description. Each id is 0
     * when the skin lacks that view, and every use checks for 0 first.
     */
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
    /**
     * Refresh icon and progress views of an installed skin. The icon is bound to a broadcast of
     * the refresh action, which onReceive turns into isRefreshing and a redraw.
     */
    private static int refreshViewId;
    private static int refreshView2Id;
    /**
     * Drawables for the refresh icon. refreshRes1Id replaces the icon while a refresh runs on
     * releases that do not use the separate progress view; refreshRes2Id is the idle icon.
     */
    private static int refreshRes1Id;
    private static int refreshRes2Id;
    /**
     * Background drawables. An installed skin has one background, bgResId. The default skin has a
     * day image, bgResId2, and a night image, bgResNId2, chosen by Util.isDayTime on each draw.
     */
    private static int bgResId,bgResId2;
    private static int bgResNId2;
    /**
     * am, pm and blank images. The blank one goes into the am/pm slot in 24-hour mode.
     */
    private static int amResId,amResId2;
    private static int pmResId,pmResId2;
    private static int ampmemptyResId,ampmemptyResId2;
    /**
     * Separator views between status, wind and low temperature in installed skins. A normal draw
     * makes them visible and a hint draw hides them, each only when the id is not 0.
     */
    private static int widget_status_wind_sepId;
    private static int widget_wind_low_sepId;

    /**
     * Called by the widget host when widgets need an update. It resolves the ids of the current
     * skin, draws once and records that a widget is enabled.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	// Clears the screen-off flag so the refreshUI call at the end of this method is not
    	// skipped.
    	isClosed = false;
    	mContext = context;
    	// Settings must be loaded before Global.strCurrentWidgetSkin is read.
    	// changeWidgetSkinValueIfNoExist runs before the existence test below, so the test sees
    	// the skin name it leaves.
    	Global.loadSetting(context);
    	Global.changeWidgetSkinValueIfNoExist(context);
    	
        // An installed skin package fills the unsuffixed id fields by resource name from that
        // package; otherwise the suffix-2 fields are filled from the built-in default skin.
        // Zeroing the other layout id records which set is current, and the drawing methods reload
        // lazily when the id they need is 0.
        if(Global.isApkExist(context, Global.strCurrentWidgetSkin)){
        	layoutId2 = 0;
        	ThemeManager mTM = ThemeManager.getInstance(context);
	        // resetSkinPackage runs before any lookup, so that getLayoutId, getViewId and
	        // getdrawableId resolve names in this skin package and not in one loaded earlier.
	        mTM.resetSkinPackage(context,Global.strCurrentWidgetSkin);
	        
	        // The skin must define a layout named appwidget_provider_trans. Each view name below
	        // is looked up in the skin; a name the skin lacks is expected to give 0, which the
	        // drawing code checks for the optional views.
	        layoutId = mTM.getLayoutId("appwidget_provider_trans",Global.strCurrentWidgetSkin);
	        bgViewId = mTM.getViewId("widget_bg",Global.strCurrentWidgetSkin);
	        ampmViewId = mTM.getViewId("widget_am_pm",Global.strCurrentWidgetSkin);
	        dateViewId = mTM.getViewId("widget_date",Global.strCurrentWidgetSkin);
	        weekdayViewId = mTM.getViewId("widget_weekday",Global.strCurrentWidgetSkin);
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
	        // The refresh drawables and backgrounds are drawable ids, so they come from
	        // getdrawableId, while views come from getViewId.
	        refreshRes1Id = mTM.getdrawableId("music_download_progress",Global.strCurrentWidgetSkin);
	        refreshRes2Id = mTM.getdrawableId("menu_refresh",Global.strCurrentWidgetSkin);
	        bgResId = mTM.getdrawableId("widget_l_bg",Global.strCurrentWidgetSkin);
	        pmResId = mTM.getdrawableId("wwpm",Global.strCurrentWidgetSkin);
	        amResId = mTM.getdrawableId("wwam",Global.strCurrentWidgetSkin);
	        ampmemptyResId = mTM.getdrawableId("wwam_pm_empty",Global.strCurrentWidgetSkin);
	        
	    	// Entries 6 and 7 hold the night icons. The drawing code switches to them for weather
	    	// types 0 and 1 when Util.isDayTime is false.
	    	mWeatherSkinIcon[0] = mTM.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[1] = mTM.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[2] = mTM.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[3] = mTM.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[4] = mTM.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[5] = mTM.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[6] = mTM.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
	    	mWeatherSkinIcon[7] = mTM.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
	
	    	// Ten digit images, so that any digit from 0 to 9 can index the array directly.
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
        	// layoutId = 0 marks the installed-skin ids as not loaded, so an installed-skin drawer
        	// reloads them before use.
        	layoutId = 0;
        	// The default skin uses different view names for two fields: the date is in
        	// widget_date_high_low and the status text in widget_weather_desp.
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
        	// Both day and night backgrounds are resolved so that each draw can choose one.
        	bgResId2 = ThemeManager.getDefaultSkinDrawableId(context, "widget_bg_day");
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

        // Draws right away with the freshly loaded ids. A null intent carries no city code, so
        // refreshUI does not filter and draws the configured widget city.
        refreshUI(context, null);
        // isEnable and the saved wg_enable flag become true only after this first draw; from then
        // on the broadcasts handled by onReceive redraw the widget.
        isEnable = true;
        Global.saveBooleanSetting(context, "wg_enable", true);
    }

    /**
     * Removing one widget instance needs no cleanup here; the enabled flag is cleared only when
     * the last instance goes, in onDisabled.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        
    }

    /**
     * Called when the first instance is placed. It marks the widget enabled in memory and in
     * settings, after loading settings, and starts StatusBarService.
     */
    @Override
    public void onEnabled(Context context) {
        isEnable = true;
        Global.loadSetting(context);
        Global.saveBooleanSetting(context, "wg_enable", true);
        final Intent intent = new Intent(context, StatusBarService.class);
        context.startService(intent);
        super.onEnabled(context);
    }

    /**
     * Called after the last instance is removed. Clearing the saved flag stops the branches of
     * onReceive that redraw only when enabled, also after a process restart.
     */
    @Override
    public void onDisabled(Context context) {
        isEnable = false;
        Global.saveBooleanSetting(context, "wg_enable", false);
        super.onDisabled(context);
    }

	
	
	/**
	 * Routes each broadcast by its action string. Weather-result actions look up the affected
	 * city, call cancel on it and force a redraw; time, language, screen, phone and toggle actions
	 * simply redraw; the battery action only updates Global.bAutoCloseUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent ends handling before the superclass sees the broadcast.
		if (context == null || intent == null)
			return;
		
		// super.onReceive dispatches the standard widget update, enable, disable and delete
		// broadcasts to the callbacks above, so those run before the action tests below.
		super.onReceive(context, intent);
		mContext = context;
		// Reloaded on every broadcast because the static flag starts false in a new process; most
		// branches below redraw only when it is true.
		isEnable =Global.loadBooleanSetting(mContext, "wg_enable", false);
		String action = intent.getAction();
			// Four actions share one redraw: clock set, time zone change, skin change and widget
			// city change. The skin and city actions first update state, then all four redraw if
			// enabled.
			if ((action.equalsIgnoreCase("android.intent.action.TIME_SET"))||(action.equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED"))||(action.equalsIgnoreCase("com.pellanex.weather.widgetchanged"))||(action.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity"))) {
				// Skin change: reload settings and resolve every id for the newly chosen skin
				// exactly as onUpdate does, so the next draw uses the new layout.
				if(action.equalsIgnoreCase("com.pellanex.weather.widgetchanged"))
				{
					isClosed = false;
					Global.loadSetting(mContext);
					// an installed skin package is used; otherwise the built-in default skin
					if(Global.isApkExist(mContext, Global.strCurrentWidgetSkin)){
						layoutId2=0;
						ThemeManager tm = ThemeManager.getInstance(mContext);
						// Points ThemeManager at the chosen skin before the name lookups below.
						tm.resetSkinPackage(mContext, Global.strCurrentWidgetSkin);
						
						layoutId = tm.getLayoutId("appwidget_provider_trans", Global.strCurrentWidgetSkin);
						
						bgViewId = tm.getViewId("widget_bg", Global.strCurrentWidgetSkin);
						ampmViewId = tm.getViewId("widget_am_pm", Global.strCurrentWidgetSkin);
						dateViewId = tm.getViewId("widget_date", Global.strCurrentWidgetSkin);
						weekdayViewId = tm.getViewId("widget_weekday", Global.strCurrentWidgetSkin);
						nlDateViewId = tm.getViewId("widget_nl_date", Global.strCurrentWidgetSkin);
						
						num1ViewId = tm.getViewId("widget_num_1", Global.strCurrentWidgetSkin);
						num2ViewId = tm.getViewId("widget_num_2", Global.strCurrentWidgetSkin);
						num3ViewId = tm.getViewId("widget_num_3", Global.strCurrentWidgetSkin);
						num4ViewId = tm.getViewId("widget_num_4", Global.strCurrentWidgetSkin);
						
						statusViewId = tm.getViewId("widget_weather_status", Global.strCurrentWidgetSkin);
						highViewId = tm.getViewId("widget_high_temp", Global.strCurrentWidgetSkin);
						lowViewId = tm.getViewId("widget_low_temp", Global.strCurrentWidgetSkin);
						hlsepViewId = tm.getViewId("widget_high_low_sep", Global.strCurrentWidgetSkin);
						windViewId = tm.getViewId("widget_wind", Global.strCurrentWidgetSkin);
						cityViewId = tm.getViewId("widget_city_name", Global.strCurrentWidgetSkin);
						iconViewId = tm.getViewId("widget_weather_icon", Global.strCurrentWidgetSkin);
						

						tempViewId = tm.getViewId("weather_now_temp", Global.strCurrentWidgetSkin);
						timeViewId = tm.getViewId("time", Global.strCurrentWidgetSkin);
						rootViewId = tm.getViewId("widget_root", Global.strCurrentWidgetSkin);
						
						widget_status_wind_sepId =  tm.getViewId("widget_status_wind_sep", Global.strCurrentWidgetSkin);
						widget_wind_low_sepId =  tm.getViewId("widget_wind_low_sep", Global.strCurrentWidgetSkin);
						refreshViewId = tm.getViewId("refresh_icon", Global.strCurrentWidgetSkin);
						refreshView2Id = tm.getViewId("refresh_progress", Global.strCurrentWidgetSkin);
						refreshRes1Id = tm.getdrawableId("music_download_progress", Global.strCurrentWidgetSkin);
						refreshRes2Id = tm.getdrawableId("menu_refresh", Global.strCurrentWidgetSkin);
						
						bgResId = tm.getdrawableId("widget_l_bg", Global.strCurrentWidgetSkin);
						pmResId = tm.getdrawableId("wwpm", Global.strCurrentWidgetSkin);
						amResId = tm.getdrawableId("wwam", Global.strCurrentWidgetSkin);
						ampmemptyResId = tm.getdrawableId("wwam_pm_empty", Global.strCurrentWidgetSkin);
						

						mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night", Global.strCurrentWidgetSkin);

						mWidgetSkinNumId[0] = tm.getdrawableId("widget_num_0", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[1] = tm.getdrawableId("widget_num_1", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[2] = tm.getdrawableId("widget_num_2", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[3] = tm.getdrawableId("widget_num_3", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[4] = tm.getdrawableId("widget_num_4", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[5] = tm.getdrawableId("widget_num_5", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[6] = tm.getdrawableId("widget_num_6", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[7] = tm.getdrawableId("widget_num_7", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[8] = tm.getdrawableId("widget_num_8", Global.strCurrentWidgetSkin);
						mWidgetSkinNumId[9] = tm.getdrawableId("widget_num_9", Global.strCurrentWidgetSkin);
						
					}
					else{
						// Marks the installed-skin ids as not loaded and fills the default-skin
						// set instead.
						layoutId=0;
						layoutId2 = ThemeManager.getDefaultSkinLayoutId(mContext, "appwidget_provider");
						
						bgViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_bg");
						ampmViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_am_pm");
						dateViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_date_high_low");
						weekdayViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_weekday");
						
						num1ViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_num_1");
						num2ViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_num_2");
						num3ViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_num_3");
						num4ViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_num_4");
						
						statusViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_weather_desp");
						cityViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_city_name");
						iconViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_weather_icon");
						

						tempViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "weather_now_temp");
						
						timeViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "time");
						rootViewId2 = ThemeManager.getDefaultSkinViewId(mContext, "widget_root");
						
						bgResId2 = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_bg_day");
						bgResNId2 = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_bg_night");
						pmResId2 = ThemeManager.getDefaultSkinDrawableId(mContext, "pm");
						amResId2 = ThemeManager.getDefaultSkinDrawableId(mContext, "am");
						ampmemptyResId2 = ThemeManager.getDefaultSkinDrawableId(mContext, "wwam_pm_empty");
						
						mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_sun");
						mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_cloud");
						mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_dark_cloud");
						mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_rain");
						mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_snow");
						mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_fog");
						mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_sun_night");
						mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_s_cloud_night");

						mWidgetSkinNumId[0] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_0");
						mWidgetSkinNumId[1] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_1");
						mWidgetSkinNumId[2] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_2");
						mWidgetSkinNumId[3] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_3");
						mWidgetSkinNumId[4] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_4");
						mWidgetSkinNumId[5] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_5");
						mWidgetSkinNumId[6] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_6");
						mWidgetSkinNumId[7] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_7");
						mWidgetSkinNumId[8] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_8");
						mWidgetSkinNumId[9] = ThemeManager.getDefaultSkinDrawableId(mContext, "widget_num_9");
					}
					
				}
				// Widget city change: the extra isMyLocation with the value isMyLocation, or a
				// stored widget city of 100, selects the location city.
				if(action.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity")){
					isClosed = false;
					String isMyLocal = intent.getStringExtra("isMyLocation");
					// Example: no extra and getICurWidgetCity returning 3 gives wg_location false,
					// so refreshUI reads the listed city's file.
					if("isMyLocation".equals(isMyLocal)||(Global.getICurWidgetCity(mContext)==100)){
						wg_location =true;
					}else{
						wg_location = false;
					}
				}
				// Redraws only when a widget is placed.
				if (isEnable) {
					refreshUI(mContext, null);
				}
				
			}			
			else if (action.equalsIgnoreCase("com.pellanex.goweather.lanchange")) 
			{
				// Language change: clears the screen-off flag so the redraw is not skipped; the
				// weekday names and formatted strings are read again during the draw.
				isClosed = false;
				{
					// The log helper discards its message, so this call has no effect.
					log("isEnable = " + isEnable);
			    	if (isEnable) {
			    		refreshUI(mContext,null);
			    	}
				}
		    }
			else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
				Global.loadSetting(mContext);	
				if(Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate)
				{
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);  
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); 
					
					// The percent is level * 100 / scale, with scale defaulting to 100 and level
					// to 0 when the extras are missing. Example: level 15 of 100 gives 15; with a
					// threshold of 20 the flag turns on, and at level 25 it turns off.
					if(level*100/intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100) <= Global.iSettingAutoCloseUpdateNum)
					{
						Global.bAutoCloseUpdate = true;
					}
					else
						Global.bAutoCloseUpdate = false;
				}
				else
				{
					// With either setting off the flag is always cleared.
					Global.bAutoCloseUpdate = false;
				}
			}
			else if (action.equalsIgnoreCase("com.pellanex.goweather.updatedweather")) {
				// Weather data arrived for a city. The extras carry its name, code and language
				// type; refreshUI later draws only if the code belongs to the widget's city.
				String mCityname = intent.getStringExtra("com.pellanex.goweather.cityname");
				String mCitycode = intent.getStringExtra("com.pellanex.goweather.citycode");
				Global.loadSetting(mContext);
				Global.loadCityList(mContext);				
				// This extra is replaced right below by the stored widget city test, so the saved
				// setting, not the broadcast, decides between the location file and the city list.
				wg_location = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
				
				if(Global.getICurWidgetCity(mContext) == 100){
					wg_location = true;
				}else{
					wg_location = false;
				}
				
				// City language type, default 2. It is used to read the location file and is
				// passed on in the intent for refreshUI.
				int citytype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
				City city = new City();
				int index = -1;
				// Location city: read it from the location .dat file in the app's files directory.
				// If location is turned off the method returns without redrawing.
				if(wg_location)
				{
					if(!Global.getMyLocationStatus(mContext))
						return;
					String file_path = mContext.getFilesDir().getAbsolutePath();
					// Appends a slash only when the path lacks one, so the file name is joined
					// with exactly one separator.
					if(file_path.charAt(file_path.length() - 1) != '/')
						file_path += "/";
					String TempPathStr = file_path + Global.getLctFileNameStr(mContext) + ".dat";
					// deserialize may return null, so the location mark is set only on a city that
					// was read.
					city = City.deserialize(TempPathStr, citytype, mContext);
					if(city!=null){
						city.setMyLocationCity(true);
					}
				}
				else
				{
					// Listed city: find it by code. With no match, index stays -1 and the variable
					// keeps the empty City created above.
					index = Global.findCityInList(mCitycode);
					if(index != -1)
					{
						city = Global.getCity(index);
					}
				}
				
				// cancel is called on whichever City the lookup left, including the empty one
				// created above when nothing matched.
				if(city != null)
					city.cancel();
				
				// Forces the next draw past the screen-off check, so new weather shows even while
				// the screen is off.
				isRsfresh = true;
				if (isEnable) {
					// A fresh intent carries only name, code and type; refreshUI reads the code to
					// skip the draw when this result is for another city.
					Intent updateIntent = new Intent();
					updateIntent.putExtra("com.pellanex.goweather.cityname", mCityname);
					updateIntent.putExtra("com.pellanex.goweather.citycode", mCitycode);
					updateIntent.putExtra("com.pellanex.goweather.citytype", citytype);
					refreshUI(mContext, updateIntent);
				}
		    }
			else if(action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")||action.equalsIgnoreCase("com.pellanex.goweather.generalerror")) {

		    	// Remembers whether this was a network error or a general error, so refreshUI can
		    	// pick the matching toast when the result for the drawn city is handled.
		    	refreshAction = action;
				String mCityname = intent.getStringExtra("com.pellanex.goweather.cityname");
				String mCitycode = intent.getStringExtra("com.pellanex.goweather.citycode");
				Global.loadSetting(mContext);
				Global.loadCityList(mContext);				
				int citytype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
				City city = new City();
				int index = -1;
				// Unlike the success branch, wg_location is not recomputed here; the value left by
				// an earlier broadcast or by refreshUI decides between the location file and the
				// city list.
				if(wg_location)
				{
					if(!Global.getMyLocationStatus(mContext))
						return;
					String file_path = mContext.getFilesDir().getAbsolutePath();
					if(file_path.charAt(file_path.length() - 1) != '/')
						file_path += "/";
					String TempPathStr = file_path + Global.getLctFileNameStr(mContext) + ".dat";
					city = City.deserialize(TempPathStr, citytype, mContext);
					if(city!=null){
						city.setMyLocationCity(true);
					}
				}
				else
				{
					// Same lookup by code as the success branch; -1 leaves the empty City in
					// place.
					index = Global.findCityInList(mCitycode);
					if(index != -1)
					{
						city = Global.getCity(index);
					}
				}
				if(city != null)
					city.cancel();
				// The error result is also drawn even with the screen off, so the refresh
				// indicator and toast can be handled.
				isRsfresh = true;

				// The same three extras as in the success branch let refreshUI match the result to
				// the drawn city.
				if (isEnable) {
					Intent updateIntent = new Intent();
					updateIntent.putExtra("com.pellanex.goweather.cityname", mCityname);
					updateIntent.putExtra("com.pellanex.goweather.citycode", mCitycode);
					updateIntent.putExtra("com.pellanex.goweather.citytype", citytype);
					refreshUI(mContext, updateIntent);
				}
		    }
		    else if (action.equals("com.pellanex.goweather.forceexit") || action.equals("com.pellanex.goweather.unforceexit")) {
				// Force exit and its reversal: refreshUI reads Global.isForceExit and shows either
				// the force-update hint or the normal widget.
				if (isEnable) {
					refreshUI(mContext,null);
				}
		    }
		    else if ("myLocationCityInfoIsChanged".equals(action)) {
		    	// Location city data changed: redraw only when location is turned on, since
		    	// otherwise the widget does not read the location file.
		    	if(Global.getMyLocationStatus(mContext)){
		    		if (isEnable) {
		    			refreshUI(mContext,null);
		    		}
		    	}
		    }
		    else if (action.equals("android.intent.action.USER_PRESENT")) {
				// Unlock clears the screen-off flag and redraws, so the clock is current when the
				// user looks.
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("android.intent.action.ANSWER")) {
				// Answering a call clears the screen-off flag and redraws.
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("android.intent.action.PHONE_STATE")) {
				// Phone state changes clear the screen-off flag and redraw.
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("com.medizwoz.weather.screenoff")){
				// Screen off: no redraw; refreshUI returns early until a screen-on or similar
				// broadcast clears this flag, or isRsfresh forces a draw.
				isClosed = true;
		    }
		    else if (action.equals("com.medizwoz.weather.screenon")) {
				// Screen on: drawing resumes at once with a redraw.
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("com.medizwoz.weather.widgetrefresh")) {
				// This widgetrefresh action takes isRsfresh from the onConfigurationChanged extra,
				// default false, and redraws without checking isEnable.
				isRsfresh = intent.getBooleanExtra("onConfigurationChanged",false);
				refreshUI(mContext,null);
		    }
		    
		    else if (action.equals("com.pellanex.widget.widgetrefresh")){
				// The broadcast sent by the refresh view's PendingIntent: marks a refresh in
				// progress so installed skins show the progress indicator, then redraws.
				isRefreshing = true;
		    	refreshUI(mContext,null);
		    }
		}


	/**
	 * Draws the built-in default skin for one City into every instance of the given component.
	 * With a null city the name, weather fields and the city index in the tap actions are left
	 * out, and the background falls back to the day image if Util.isDayTime throws.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, ComponentName thisWidget, City city) {
		
		// views is only a wrapper. The content, views2, is added into its widget_root at the end,
		// after removeAllViews clears any earlier child.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
		RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
		// layoutId2 serves as a loaded flag. When it is 0, before any load or after an installed
		// skin was loaded, the default skin's ids are resolved here. The shared icon and digit
		// arrays are overwritten as well, so they hold default-skin drawables afterwards.
		if (layoutId2 == 0) {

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
		try {
			// set the background, day time or night time
			if (Util.isDayTime(city)) {
				// Day background while Util.isDayTime(city) is true, night background otherwise.
				views2.setImageViewResource(bgViewId2, bgResId2);
			} else {
				views2.setImageViewResource(bgViewId2, bgResNId2);
			}
		} catch (Exception e) {
			// use default day bg
			views2.setImageViewResource(bgViewId2,R.drawable.widget_bg_day);
		}
		// Update date views
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1; // 0-11 add 1
		int day = cal.get(Calendar.DATE); // 1-31
		int year = cal.get(Calendar.YEAR); // yyyy
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		
		// am/pm image in 12-hour mode. The first test gives pm for hours 13 to 23 and am for 0 to
		// 12; the two checks after it settle 0 as am and 12 as pm. Example: 12:30 shows pm and
		// 00:30 shows am.
		if (Global.is12Hour()) {
			if (hour > 12) {
				views2.setImageViewResource(ampmViewId2, pmResId2);
			} else {
				views2.setImageViewResource(ampmViewId2, amResId2);
			}
			if (hour == 0)
				views2.setImageViewResource(ampmViewId2, amResId2);
			if (hour == 12)
				views2.setImageViewResource(ampmViewId2, pmResId2);
		} else {
			// 24-hour mode shows the blank image in the am/pm slot.
			views2.setImageViewResource(ampmViewId2, ampmemptyResId2);
		}
		String week = null;
		// The weekday name comes in Chinese or in the default language, passed as the DAY_OF_WEEK
		// value.
		if (Global.isChineseLocale(context)) {
			 week = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));
		} else {
			 week =  Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));
		}

		String dateTime = null;
		// Date setting 1 orders the values year, month, day; 2 orders month, day, year; 3 orders
		// day, month, year. The weekday is always the fourth argument. Any other setting leaves
		// dateTime null, and the date view gets null text.
		if (Global.getDateFormat().equalsIgnoreCase("2")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					Integer.toString(month), Integer.toString(day),
					year, week);
		} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					year,Integer.toString(month),Integer.toString(day),
					week);
		} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
			dateTime = String.format(context.getString(R.string.widget_date),
					Integer.toString(day),Integer.toString(month),year,
					week);
		}

		
		views2.setTextViewText(dateViewId2, dateTime);
		views2.setViewVisibility(dateViewId2, View.VISIBLE);
		// Update time views
		int minute = cal.get(Calendar.MINUTE);
		// Read again because the 12-hour branch below rewrites hour. Each value is split into a
		// tens and a ones digit to index the digit array. Example: 09:47 gives hour1 0, hour0 9,
		// minute1 4, minute0 7.
		hour = cal.get(Calendar.HOUR_OF_DAY);

		int minute0, minute1, hour0, hour1;
		// hour
		hour0 = hour % 10;
		// hour1 is the tens digit, from 0 to 2 for a 24-hour value.
		hour1 = hour / 10;
		// minute
		minute0 = minute % 10;
		// minute1 is the tens digit, from 0 to 5.
		minute1 = minute / 10;

		if (!Global.is12Hour()) {
			// 24-hour mode shows the digits unchanged, so 09:47 shows a leading zero image.
			views2.setImageViewResource(num1ViewId2, mWidgetSkinNumId[hour1]);
			views2.setImageViewResource(num2ViewId2, mWidgetSkinNumId[hour0]);
			views2.setImageViewResource(num3ViewId2, mWidgetSkinNumId[minute1]);
			views2.setImageViewResource(num4ViewId2, mWidgetSkinNumId[minute0]);
		} else {
			// 12-hour conversion: hour 0 becomes 12 and hours 13 to 23 drop by 12, then the digits
			// are split again. Example: 00:05 shows 12:05 and 17:40 shows 05:40, still with a
			// leading zero image.
			if (hour == 0)
				hour = 12;
			if (hour > 12)
				hour = hour - 12;

			hour0 = hour % 10;
			hour1 = hour / 10;
			views2.setImageViewResource(num1ViewId2, mWidgetSkinNumId[hour1]);
			views2.setImageViewResource(num2ViewId2, mWidgetSkinNumId[hour0]);
			views2.setImageViewResource(num3ViewId2, mWidgetSkinNumId[minute1]);
			views2.setImageViewResource(num4ViewId2, mWidgetSkinNumId[minute0]);
		}

		// Weather fields are drawn only for a non-null city; otherwise these views are left as the
		// layout defines them.
		if (city != null) {
			views2.setTextViewText(cityViewId2, city.getName());
			views2.setViewVisibility(cityViewId2, View.VISIBLE);
			// The description goes to R.id.widget_weather_desp directly. Outside a Chinese locale
			// it shows the current description, high and low through Util.getDegrees, and wind. In
			// a Chinese locale a type 7 city whose current description is n/a uses the first
			// forecast with empty wind, or n/a in every field when there is no forecast; every
			// other city uses current Celsius values through City.getDegressStr.
			views2.setTextViewText(R.id.widget_weather_desp, !Global.isChineseLocale(context) ? String
					.format(
							context.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							Util.getDegrees(city.getNow().getHDegree()),
							Util.getDegrees(city.getNow().getLDegree()),
							city.getNow().getWind()) : (city.getCityType() == 7 ? !city.getNow().getDesp().equals("n/a") : true) ?

					String.format(
							context.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							City.getDegressStr(city.getNow()
									.getHDegreeC()),
							City.getDegressStr(city.getNow()
									.getLDegreeC()), city
									.getNow().getWind()) :
					
								city.getForecastInfoCount() > 0 ? String.format(
										context.getString(R.string.widget_weather_desp),
										city.getForecastInfo(0).getDesp(),
										City.getDegressStr(city.getForecastInfo(0)
												.getHDegreeC()),
										City.getDegressStr(city.getForecastInfo(0)
												.getLDegreeC()), "")
										:
										String.format(
												context.getString(R.string.widget_weather_desp),
												"n/a",
												"n/a",
												"n/a", ""));
										
			
			views2.setViewVisibility(R.id.widget_weather_desp, View.VISIBLE);
			// The test below reduces to: not type 7, or current description not n/a; such a city
			// uses its current type. Example: a type 7 city with n/a and two forecasts takes
			// forecast 0's type; with no forecasts the type stays 0.
			int weatherType = 0;
			
			// type 7 cities without current conditions fall back to the first forecast
			if(city.getCityType() == 7 ? ((city.getCityType() == 7) ? !city.getNow().getDesp().equals("n/a") : true) : true){
				weatherType = city.getNow().getType();
			}else{
				if (city.getForecastInfoCount() > 0) 
					weatherType = city.getForecastInfo(0).getType();
			}

			log("city weathertype = "+weatherType);
			// Types 0 and 1 have night icons at indexes 6 and 7. Every other type indexes the icon
			// array directly, so a type must stay within its eight entries.
			if (weatherType == 1) {
				if (Util.isDayTime(city)) {
					views2.setImageViewResource(iconViewId2,
							mWeatherSkinIcon[weatherType]);
				} else {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[7]);
				}
			} else if (weatherType == 0) {
				if (Util.isDayTime(city)) {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[weatherType]);
				} else {
					views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[6]);
				}
			} else {
				log("city else weathertype = "+weatherType);
				views2.setImageViewResource(iconViewId2, mWeatherSkinIcon[weatherType]);
			}
			views2.setViewVisibility(iconViewId2, View.VISIBLE);
			// update weather views
     		
			if(!Global.isChineseLocale(context)){// non-Chinese locale
				// Outside a Chinese locale the temperature is n/a when there are no forecasts, an
				// empty string when getRealDegree is 500 or more, and Util.getDegrees of it
				// otherwise. Example: 23 with forecasts shows getDegrees(23).
				views2.setTextViewText(tempViewId2,city.getForecastInfoCount() > 0 ? city.getNow().getRealDegree() < 500 ? "" + Util.getDegrees(city.getNow().getRealDegree()) : "" : "n/a");
			}else{
				// Chinese locale
				if (city.getCityType() == 7 ? ((city.getCityType() == 7) ? !city.getNow().getDesp().equals("n/a") : true) : true) {
					// Chinese locale: getRealTempC through City.getDegressStr, or n/a when there
					// are no forecasts. A type 7 city with an n/a description gets an empty string
					// in the else branch.
					views2.setTextViewText(tempViewId2, city.getForecastInfoCount() > 0 ? City.getDegressStr(city.getNow().getRealTempC()) : "n/a");
				}else{
					views2.setTextViewText(tempViewId2, "");
				}
			}
					
			views2.setViewVisibility(tempViewId2, View.VISIBLE);
		}
		
		// Motorola clock
		boolean motorolaClockFound = false;
		// Each clock block asks the package manager for one clock package; when it is missing,
		// getPackageInfo throws and the rest of the block is skipped. A present clock gets the
		// time view, and the other views are pointed at WeatherApp. Later blocks overwrite earlier
		// bindings, so the last installed clock in this order wins.
		try{
			// GET_UNINSTALLED_PACKAGES also reports packages that were removed but kept their
			// data, so such a package still counts as present here.
			context.getPackageManager().getPackageInfo("com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			// Explicit launcher intent for the clock's activity. Request code 0 is shared by every
			// PendingIntent in this class, but the explicit component keeps each clock's
			// PendingIntent distinct.
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// open weather app
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				// Only a non-null city gets the action and FLAG_ACTIVITY_NEW_TASK; with a null
				// city the intent just names WeatherApp.
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			// With FLAG_UPDATE_CURRENT and request code 0, a later redraw with the same action
			// reuses this PendingIntent and replaces its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			// Icon, city, temperature and background always get the WeatherApp tap.
			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			// Date, weekday and status ids can be 0 when the layout lacks them, so they are bound
			// only when set.
			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			// Marks that a clock was found, which suppresses the root fallback at the end.
			motorolaClockFound = true;	
		}catch (Exception e) {
			// This first block prints the stack trace when the package is missing; the other
			// blocks stay silent.
			e.printStackTrace();
		}
		// AOSP clock
		boolean otherClockFound = false;
		// This block sets the same flag as the block above, not otherFlag, but either flag being
		// true still suppresses the fallback.
		try{
			context.getPackageManager().getPackageInfo("com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.alarmclock", "com.android.alarmclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// open weather app
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			motorolaClockFound = true;	
		}catch (Exception e) {				
		}
		// HTC clock
		try{
			// From this block on, a found clock sets otherClockFound.
			context.getPackageManager().getPackageInfo("com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);  
			// This clock's activity class differs in name from the other clocks, so each component
			// names its own class.
			PendingIntent intent3 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent3);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		}catch (Exception e) {
		}
		// Samsung clock
		try{
			// Next clock package; when present it replaces the time binding set by any earlier
			// block.
			context.getPackageManager().getPackageInfo("com.sec.android.app.clockpackage", PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent4 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent4);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		}catch(Exception e){
		}
		// stock desk clock
		try {
			// Clock package of the platform, launched through its AlarmClock class.
			context.getPackageManager().getPackageInfo("com.android.deskclock",PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		} catch (Exception e) {
		}
		
		// Google desk clock
		try {
			
			// Last clock package checked; its component pairs this package with a class under
			// com.android.deskclock.
			context.getPackageManager().getPackageInfo("com.google.android.deskclock",PackageManager.GET_UNINSTALLED_PACKAGES);  
			PendingIntent intent2 = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.AlarmClock")),0);
			views2.setOnClickPendingIntent(timeViewId2, intent2);
			Intent ai;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);

			views2.setOnClickPendingIntent(iconViewId2, pendingIntent);

			views2.setOnClickPendingIntent(cityViewId2, pendingIntent);

			if (dateViewId2 != 0)
				views2.setOnClickPendingIntent(dateViewId2, pendingIntent);

			if (weekdayViewId2 != 0)
				views2.setOnClickPendingIntent(weekdayViewId2, pendingIntent);

			views2.setOnClickPendingIntent(tempViewId2, pendingIntent);

			if (statusViewId2 != 0)
				views2.setOnClickPendingIntent(statusViewId2, pendingIntent);

			views2.setOnClickPendingIntent(bgViewId2, pendingIntent);
			otherClockFound = true;	
		} catch (Exception e) {
		}
				
		// Only when no clock package was found does the whole root view open WeatherApp; otherwise
		// the individual views bound above already do.
		if(otherClockFound == false && motorolaClockFound == false){
			// default behavior for no clock
			Intent ai;
			int flag = PendingIntent.FLAG_UPDATE_CURRENT;
			ai = new Intent(context, WeatherApp.class);
			if (city != null) {
				// Set the jump destination
				ai.setAction(Integer.toString((Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? (Global.findCityInList(city.getCode()) + 1) : Global.findCityInList(city.getCode()))));
				ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ai, flag);
			views2.setOnClickPendingIntent(rootViewId2, pendingIntent);
		}
				
		// Replaces the wrapper's old child with the new content, so repeated draws do not stack
		// views.
		views.removeAllViews(R.id.widget_root);
		views.addView(R.id.widget_root,views2);
		// Tell the widget manager
		appWidgetManager.updateAppWidget(thisWidget, views);
	}


	/**
	 * Draws a skin layout for one City. The bundled skin package name gets a layout addressed by
	 * this app's R constants; any other package name is treated as an installed skin, whose ids
	 * were resolved by name into the unsuffixed static fields.
	 */
	static void updateAppWidgetSkin(String packageName, Context context,
			AppWidgetManager appWidgetManager, ComponentName componentName,
			City city) {
		// Wrapper from this app's own package; the skin content is nested into its widget_root
		// before the update is pushed.
		RemoteViews wwempty = new RemoteViews(context.getPackageName(),
				R.layout.wwwempty);

		// The bundled skin is recognized by its exact package name, ignoring case.
		if (packageName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")) {
			// The layout and view ids are this app's R constants, but the RemoteViews inflates
			// from packageName, so that package must hold resources under the same numbers.
			RemoteViews views = new RemoteViews(packageName,
					R.layout.about_main_layout);
			// If setting the background throws, the same view gets wwwidget_bg_day1 instead.
			try {
				views.setImageViewResource(R.id.widget_bg,
						R.drawable.addcity_list_item_more);
			} catch (Exception e) {
				views.setImageViewResource(R.id.widget_bg,
						R.drawable.wwwidget_bg_day1);
			}

			Calendar cal = Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			// Same am/pm rule as the default skin: edit_fav_on for hours 12 to 23, edit_delete_on
			// for 0 to 11, and edit_fav_off in 24-hour mode.
			if (Global.is12Hour()) {
				if (hour > 12) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_fav_on);
				} else {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_delete_on);
				}
				if (hour == 0) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_delete_on);
				}

				if (hour == 12) {
					views.setImageViewResource(R.id.widget_am_pm,
							R.drawable.edit_fav_on);
				}
			} else {
				views.setImageViewResource(R.id.widget_am_pm,
						R.drawable.edit_fav_off);
			}

			String tempDateString;
			String chinesDay;
			// Weekday name for the fourth date argument, in Chinese or in the default language.
			if (Global.isChineseLocale(context)) {

				chinesDay = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));

			} else
				chinesDay = Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));

			// Same three date orders as the default skin, with the weekday as fourth argument;
			// another setting value gives null text.
			if (Global.getDateFormat().equalsIgnoreCase("2"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.toString(month), Integer.toString(day), Integer
								.valueOf(year), chinesDay);
			else if (Global.getDateFormat().equalsIgnoreCase("1"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.valueOf(year), Integer.toString(month), Integer
								.toString(day), chinesDay);
			else if (Global.getDateFormat().equalsIgnoreCase("3"))
				tempDateString = String.format(
						context.getString(R.string.widget_date), Integer
								.toString(day), Integer.toString(month), Integer
								.valueOf(year), chinesDay);
			else {
				tempDateString = null;
			}

			views.setTextViewText(R.id.widget_date_high_low, tempDateString);
			// Visibility 0 is View.VISIBLE.
			views.setViewVisibility(R.id.widget_date_high_low, 0);
			int min = cal.get(Calendar.MINUTE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			// hour_hi holds the ones digit and hour_decade the tens digit. Example: 21:08 gives
			// hour_decade 2, hour_hi 1, min_decade 0, min_hi 8.
			int hour_hi = hour % 10;
			int hour_decade = hour / 10;
			int min_hi = min % 10;
			int min_decade = min / 10;

			// The digit images come from mWidgetSkinNumId, which holds whatever the last id load
			// put there.
			if (!Global.is12Hour()) {
				views.setImageViewResource(R.id.widget_num_1,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(R.id.widget_num_2,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(R.id.widget_num_3,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(R.id.widget_num_4,
						mWidgetSkinNumId[min_hi]);
			} else {

				// 12-hour conversion: 0 becomes 12 and 13 to 23 drop by 12. Example: 21:08 shows
				// 09:08.
				if (hour == 0)
					hour = 12;
				if (hour > 12)
					hour -= 12;

				hour_hi = hour % 10;
				hour_decade = hour / 10;

				views.setImageViewResource(R.id.widget_num_1,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(R.id.widget_num_2,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(R.id.widget_num_3,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(R.id.widget_num_4,
						mWidgetSkinNumId[min_hi]);

			}

			// City name, description, icon and temperature are drawn only for a non-null city.
			if (city != null) {

				int weatherType = 0;
				String cutCityName = city.getName();
				views.setTextViewText(R.id.widget_city_name, cutCityName);
				views.setViewVisibility(R.id.widget_city_name, 0);
				log("city name = " + city.getName());

				String weatherDesp2 = null;
				// Outside a Chinese locale the description shows current description, high, low
				// through Util.getDegrees, and wind.
				if (!Global.isChineseLocale(context)) {
					weatherDesp2 = String.format(context
							.getString(R.string.widget_weather_desp),
							city.getNow().getDesp(),
							Util.getDegrees(city.getNow()
									.getHDegree()),
							Util.getDegrees(city.getNow()
									.getLDegree()),
							city.getNow().getWind());
				} else {
					// City type 7 without current conditions falls back to the first forecast
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a"))) {

						// Current Celsius values through City.getDegressStr, with wind.
						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								city.getNow().getDesp(),
								City.getDegressStr(city.getNow()
										.getHDegreeC()), City
										.getDegressStr(city.getNow()
												.getLDegreeC()), city
										.getNow().getWind());

					} else if (city.getForecastInfoCount() > 0) {

						// Fallback to the first forecast, with an empty wind field.
						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								city.getForecastInfo(0).getDesp(),
								City.getDegressStr(city
										.getForecastInfo(0).getHDegreeC()),
								City.getDegressStr(city
										.getForecastInfo(0).getLDegreeC()), "");

					} else {

						// No forecast at all: n/a in description, high and low.
						weatherDesp2 = String.format(context
								.getString(R.string.widget_weather_desp),
								"n/a", "n/a", "n/a", "");
					}

				}

				views.setTextViewText(R.id.widget_weather_desp, weatherDesp2);
				views.setViewVisibility(R.id.widget_weather_desp, 0);
				log("city desp = " + weatherDesp2);
				int city_weathertype = 0;
				// The test reduces to: type 7 with an n/a current description. Such a city uses
				// forecast 0's type, or 0 without forecasts; any other city uses
				// getNow().getType(). Example: a type 3 city uses its current type.
				if (city.getCityType() == 7
						&& (city.getCityType() != 7 || city
								.getNow().getDesp().equals("n/a"))) {

					if (city.getForecastInfoCount() > 0)
						city_weathertype = weatherType = city
								.getForecastInfo(0).getType();

				} else {
					city_weathertype = weatherType = city.getNow()
							.getType();
				}
				log("city weathertype = " + city_weathertype);
				// Types 1 and 0 switch to the night icons at indexes 7 and 6 when Util.isDayTime
				// is false; other types index the array directly.
				if (weatherType == 1) {
					views.setImageViewResource(R.id.widget_weather_icon,
							Util.isDayTime(city) ? mWeatherSkinIcon[1]
									: mWeatherSkinIcon[7]);
				} else if (weatherType == 0) {
					views.setImageViewResource(R.id.widget_weather_icon, Util
							.isDayTime(city) ? mWeatherSkinIcon[0]
							: mWeatherSkinIcon[6]);
				} else {
					log("city else weathertype = " + city_weathertype);
					views.setImageViewResource(R.id.widget_weather_icon,
							mWeatherSkinIcon[city_weathertype]);
				}
				views.setViewVisibility(R.id.widget_weather_icon, 0);

				String strDegrees = null;
				// Outside a Chinese locale: n/a without forecasts, empty when getRealDegree is 500
				// or more, otherwise Util.getDegrees of it.
				if (!Global.isChineseLocale(context))
					strDegrees = (city.getForecastInfoCount() > 0 ? ""
							+ ((city.getNow()
									.getRealDegree() < 500) ? Util
									.getDegrees(city.getNow()
											.getRealDegree())
									: "")
							: "n/a");
				else {
					// Chinese locale: current Celsius temperature unless the type 7 rule applies,
					// which gives an empty string.
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a")))
						strDegrees = (city.getForecastInfoCount() > 0 ? City
								.getDegressStr(city.getNow()
										.getRealTempC())
								: "n/a");
					else
						strDegrees = "";

				}

				views.setTextViewText(R.id.weather_now_temp, strDegrees);
				views.setViewVisibility(R.id.weather_now_temp, 0);

			}

			// A clock block sets these flags; the root fallback runs only when both stay false.
			// The first two blocks set both true and the later ones set bAClock false, but every
			// block sets bWClock, so any found clock suppresses the fallback.
			boolean bWClock = false;
			boolean bAClock = false;

			// Bind the time view to whichever known clock app is installed
			try {

				// First clock block of the bundled skin; missing packages throw and are skipped.
				context.getPackageManager().getPackageInfo(
						"com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.motorola.blur.alarmclock",
										"com.motorola.blur.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					// Destination rule: 0 for widget city 100, else the list index, plus 1 with
					// location on.
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Every weather view and the background open WeatherApp at the chosen city.
				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = true;
			} catch (Exception e) {
			}

			try {

				// Platform alarm clock; when present it replaces the time binding of the block
				// above.
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = true;
			} catch (Exception e) {
			}

			try {

				// From this block on, the empty city list is not reloaded before findCityInList.
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				// Next clock package; when present it takes over the time view.
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.sec.android.app.clockpackage",
										"com.sec.android.app.clockpackage.ClockPackage"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				// Platform desk clock launched through its AlarmClock class.
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				// Last clock package; the class name is under com.android.deskclock.
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.google.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(R.id.time, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(R.id.widget_weather_icon, piCity);
				views.setOnClickPendingIntent(R.id.widget_city_name, piCity);
				views.setOnClickPendingIntent(R.id.widget_date_high_low, piCity);
				views.setOnClickPendingIntent(R.id.weather_now_temp,
						piCity);
				views.setOnClickPendingIntent(R.id.widget_weather_desp, piCity);
				views.setOnClickPendingIntent(R.id.widget_bg, piCity);

				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			// No clock app found: the whole widget opens the weather app
			if (bWClock == false && bAClock == false) {
				// With no city the intent has no action, so WeatherApp opens without a city index.
				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The fallback binds a fixed numeric view id rather than an R constant.
				views.setOnClickPendingIntent(2131099655, piCity);
			}

			// Nests the skin content into the wrapper and pushes it to every instance of the
			// component.
			wwempty.removeAllViews(R.id.widget_root);
			wwempty.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(componentName, wwempty);

		}

		else {

			// Installed skin: ids are loaded lazily when layoutId is 0, for example in a new
			// process or after the default skin was loaded. If the skin package no longer exists,
			// nothing is loaded and layoutId stays 0.
			if (layoutId == 0) {
				Global.loadSetting(context);

				if (Global.isApkExist(context, Global.strCurrentWidgetSkin)) {

					ThemeManager tm = ThemeManager.getInstance(context);
					// Points ThemeManager at the skin before the name lookups.
					tm.resetSkinPackage(context, Global.strCurrentWidgetSkin);

					layoutId = tm.getLayoutId("appwidget_provider_trans",
							Global.strCurrentWidgetSkin);
					bgViewId = tm.getViewId("widget_bg",
							Global.strCurrentWidgetSkin);

					ampmViewId = tm.getViewId("widget_am_pm",
							Global.strCurrentWidgetSkin);
					dateViewId = tm.getViewId("widget_date",
							Global.strCurrentWidgetSkin);
					weekdayViewId = tm.getViewId("widget_weekday",
							Global.strCurrentWidgetSkin);
					nlDateViewId = tm.getViewId("widget_nl_date",
							Global.strCurrentWidgetSkin);
					num1ViewId = tm.getViewId("widget_num_1",
							Global.strCurrentWidgetSkin);
					num2ViewId = tm.getViewId("widget_num_2",
							Global.strCurrentWidgetSkin);
					num3ViewId = tm.getViewId("widget_num_3",
							Global.strCurrentWidgetSkin);
					num4ViewId = tm.getViewId("widget_num_4",
							Global.strCurrentWidgetSkin);

					statusViewId = tm.getViewId("widget_weather_status",
							Global.strCurrentWidgetSkin);
					highViewId = tm.getViewId("widget_high_temp",
							Global.strCurrentWidgetSkin);
					lowViewId = tm.getViewId("widget_low_temp",
							Global.strCurrentWidgetSkin);
					hlsepViewId = tm.getViewId("widget_high_low_sep",
							Global.strCurrentWidgetSkin);
					windViewId = tm.getViewId("widget_wind",
							Global.strCurrentWidgetSkin);

					widget_status_wind_sepId = tm.getViewId(
							"widget_status_wind_sep",
							Global.strCurrentWidgetSkin);
					widget_wind_low_sepId = tm.getViewId(
							"widget_wind_low_sep", Global.strCurrentWidgetSkin);

					cityViewId = tm.getViewId("widget_city_name",
							Global.strCurrentWidgetSkin);
					iconViewId = tm.getViewId("widget_weather_icon",
							Global.strCurrentWidgetSkin);
					tempViewId = tm.getViewId("weather_now_temp",
							Global.strCurrentWidgetSkin);
					timeViewId = tm.getViewId("time", Global.strCurrentWidgetSkin);
					rootViewId = tm.getViewId("widget_root",
							Global.strCurrentWidgetSkin);
					refreshViewId = tm.getViewId("refresh_icon",
							Global.strCurrentWidgetSkin);

					refreshView2Id = tm.getViewId("refresh_progress",
							Global.strCurrentWidgetSkin);
					refreshRes1Id = tm.getdrawableId("music_download_progress",
							Global.strCurrentWidgetSkin);
					refreshRes2Id = tm.getdrawableId("menu_refresh",
							Global.strCurrentWidgetSkin);

					bgResId = tm.getdrawableId("widget_l_bg",
							Global.strCurrentWidgetSkin);
					pmResId = tm.getdrawableId("wwpm",
							Global.strCurrentWidgetSkin);
					amResId = tm.getdrawableId("wwam",
							Global.strCurrentWidgetSkin);
					ampmemptyResId = tm.getdrawableId("wwam_pm_empty",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[0] = tm.getdrawableId( "widget_num_0", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[1] = tm.getdrawableId( "widget_num_1", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[2] = tm.getdrawableId( "widget_num_2", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[3] = tm.getdrawableId( "widget_num_3", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[4] = tm.getdrawableId( "widget_num_4", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[5] = tm.getdrawableId( "widget_num_5", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[6] = tm.getdrawableId( "widget_num_6", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[7] = tm.getdrawableId( "widget_num_7", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[8] = tm.getdrawableId( "widget_num_8", Global.strCurrentWidgetSkin);
					mWidgetSkinNumId[9] = tm.getdrawableId( "widget_num_9", Global.strCurrentWidgetSkin);

				}

			}

			// The layout is inflated from the skin package using the id resolved from that
			// package.
			RemoteViews views = new RemoteViews(packageName, layoutId);
			try {
				// The background id comes from the skin; if setting it throws, this app's
				// wwwidget_bg_day1 id is used instead.
				views.setImageViewResource(bgViewId, bgResId);
			} catch (Exception e) {
				views.setImageViewResource(bgViewId,
						R.drawable.wwwidget_bg_day1);
			}

			Calendar cal = Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			// am/pm rule: hours 13 to 23 and 12 give pm, 0 to 11 give am; 24-hour mode shows the
			// blank image.
			if (Global.is12Hour()) {
				if (hour > 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				} else {
					views.setImageViewResource(ampmViewId, amResId);
				}
				if (hour == 0) {
					views.setImageViewResource(ampmViewId, amResId);
				}

				if (hour == 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				}
			} else {
				views.setImageViewResource(ampmViewId, ampmemptyResId);
			}

			// Lunar date only in a Chinese locale and only when the skin declares the view;
			// otherwise the view is hidden.
			if (nlDateViewId != 0) {
				if (Global.isChineseLocale(context)) {
					// The handler is built from the static mContext, set in onUpdate and
					// onReceive, not from the context parameter.
					LunarCalendarHandler lunarHandler = new LunarCalendarHandler(
							mContext);
					String strLunar = lunarHandler.getLunarDate(Calendar.getInstance(),
							true);
					views.setTextViewText(nlDateViewId, strLunar);
					views.setViewVisibility(nlDateViewId, 0);
				} else {
					views.setViewVisibility(nlDateViewId, View.INVISIBLE);
				}
			}

			// Refresh indicator, only when the skin has both the icon and the progress view.
			if (refreshViewId != 0 && refreshView2Id != 0) {
				if (isRefreshing) {
					views.setViewVisibility(refreshViewId, View.INVISIBLE);
					// While refreshing, the separate progress view is shown when the release
					// string contains neither update nor a dash and Plugin.isBiger("2.3", release)
					// is false; in every other case the icon is replaced by refreshRes1Id and
					// shown.
					if (Build.VERSION.RELEASE.indexOf("update") < 0
							&& Build.VERSION.RELEASE.indexOf("-") < 0
							&& !Plugin.isBiger("2.3",
									Build.VERSION.RELEASE)) {
						views.setViewVisibility(refreshView2Id, 0);
					} else {
						views.setImageViewResource(refreshViewId, refreshRes1Id);
						views.setViewVisibility(refreshViewId, 0);
					}
				} else {
					// Idle: the icon shows refreshRes2Id, and the progress view is hidden under
					// the same release test as above.
					views.setImageViewResource(refreshViewId, refreshRes2Id);
					views.setViewVisibility(refreshViewId, 0);
					if (!Plugin.isBiger("2.3",
							Build.VERSION.RELEASE)
							&& Build.VERSION.RELEASE.indexOf("update") < 0
							&& Build.VERSION.RELEASE.indexOf("-") < 0) {
						views.setViewVisibility(refreshView2Id, View.INVISIBLE);
					}
				}
			}

			// The weekday goes into its own view in installed skins, not into the date string.
			String dateString;
			String weekdayString;
			String chinesDay;
			if (Global.isChineseLocale(context)) {

				chinesDay = Util.getChineseDay(cal.get(Calendar.DAY_OF_WEEK));

			} else
				chinesDay = Util.getDayofWeek(cal.get(Calendar.DAY_OF_WEEK));
			weekdayString = chinesDay;

			// The skin date string has three arguments, in the same three orders as elsewhere; any
			// other setting gives null.
			if (Global.getDateFormat().equalsIgnoreCase("2"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.toString(month),
								Integer.toString(day), Integer.valueOf(year));
			else if (Global.getDateFormat().equalsIgnoreCase("1"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.valueOf(year),
								Integer.toString(month), Integer.toString(day));
			else if (Global.getDateFormat().equalsIgnoreCase("3"))
				dateString = String.format(context.getString(R.string.widget_date_skin), Integer.toString(day),
								Integer.toString(month), Integer.valueOf(year));
			else {
				dateString = null;
			}

			// Date and weekday are filled only when the skin declares the views.
			if (dateViewId != 0) {
				views.setTextViewText(dateViewId, dateString);
				views.setViewVisibility(dateViewId, 0);
			}

			if (weekdayViewId != 0) {
				views.setTextViewText(weekdayViewId, weekdayString);
				views.setViewVisibility(weekdayViewId, 0);
			}

			// Separators are made visible on a normal draw because hint draws hide them.
			if (widget_status_wind_sepId != 0)
				views.setViewVisibility(widget_status_wind_sepId, 0);
			if (widget_wind_low_sepId != 0)
				views.setViewVisibility(widget_wind_low_sepId, 0);

			// Minutes and hours are split into tens and ones digits for the digit images.
			int min = cal.get(Calendar.MINUTE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			// Example: 14:07 gives hour_decade 1, hour_hi 4, min_decade 0, min_hi 7.
			int hour_hi = hour % 10;
			int hour_decade = hour / 10;
			int min_hi = min % 10;
			int min_decade = min / 10;

			if (!Global.is12Hour()) {

				views.setImageViewResource(num1ViewId,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(num2ViewId,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(num3ViewId,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[min_hi]);
			} else {

				// 12-hour conversion: 0 becomes 12 and 13 to 23 drop by 12.
				if (hour == 0)
					hour = 12;
				if (hour > 12)
					hour -= 12;

				hour_hi = hour % 10;
				hour_decade = hour / 10;

				views.setImageViewResource(num1ViewId,
						mWidgetSkinNumId[hour_decade]);
				views.setImageViewResource(num2ViewId,
						mWidgetSkinNumId[hour_hi]);
				views.setImageViewResource(num3ViewId,
						mWidgetSkinNumId[min_decade]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[min_hi]);

			}

			// Weather views are drawn only for a non-null city.
			if (city != null) {

				int weatherType = 0;
				String cutCityName = city.getName();

				views.setTextViewText(cityViewId, cutCityName);
				views.setViewVisibility(cityViewId, 0);
				log("city name = " + city.getName());

				String weatherDesp = null;
				String strHighDegrees = null;
				String strLowDegrees = null;
				String strWind = null;
				// The weather values are computed separately because installed skins show
				// description, high, low and wind in separate views.
				if (!Global.isChineseLocale(context)) {
					weatherDesp = city.getNow().getDesp();
					strHighDegrees = Util.getDegrees(city.getNow()
							.getHDegree());
					strLowDegrees = Util.getDegrees(city.getNow()
							.getLDegree());
					strWind = city.getNow().getWind();
				} else {
					// Chinese locale: current Celsius values unless the city is type 7 with an n/a
					// description.
					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a"))) {
						weatherDesp = city.getNow().getDesp();
						strHighDegrees = City.getDegressStr(city
								.getNow().getHDegreeC());
						strLowDegrees = City.getDegressStr(city
								.getNow().getLDegreeC());
						strWind = city.getNow().getWind();

					} else if (city.getForecastInfoCount() > 0) {
						// Type 7 fallback to the first forecast, with empty wind.
						weatherDesp = city.getForecastInfo(0)
								.getDesp();
						strHighDegrees = City.getDegressStr(city
								.getForecastInfo(0).getHDegreeC());
						strLowDegrees = City.getDegressStr(city
								.getForecastInfo(0).getLDegreeC());
						strWind = "";

					} else {
						// No forecast: n/a in the text fields and empty wind.
						weatherDesp = "n/a";
						strHighDegrees = "n/a";
						strLowDegrees = "n/a";
						strWind = "";
					}

				}
				log("statusViewId = " + statusViewId);
				log("highViewId = " + highViewId);
				log("hlsepViewId = " + hlsepViewId);
				log("lowViewId = " + lowViewId);
				log("windViewId = " + windViewId);
				// Each text view is filled only when the skin declares it, that is when its id is
				// not 0.
				if (statusViewId != 0) {
					views.setTextViewText(statusViewId, weatherDesp);
					views.setViewVisibility(statusViewId, 0);
				}

				if (highViewId != 0) {
					views.setTextViewText(highViewId, strHighDegrees);
					views.setViewVisibility(highViewId, 0);
				}

				if (hlsepViewId != 0) {
					views.setViewVisibility(hlsepViewId, 0);
				}

				if (lowViewId != 0) {
					views.setTextViewText(lowViewId, strLowDegrees);
					views.setViewVisibility(lowViewId, 0);
				}

				if (windViewId != 0) {
					views.setTextViewText(windViewId, strWind);
					views.setViewVisibility(windViewId, 0);
				}

				log("city desp = " + weatherDesp);
				int city_weathertype=0;
				// The icon type follows the type 7 rule: forecast 0's type for a type 7 city with
				// an n/a description, the current type otherwise.
				if (city.getCityType() == 7
						&& (city.getCityType() != 7 || city
								.getNow().getDesp().equals("n/a"))) {

					if (city.getForecastInfoCount() > 0)
						city_weathertype = weatherType = city
								.getForecastInfo(0).getType();
						

				} else {
					city_weathertype = weatherType = city.getNow()
							.getType();
				}

				log("city weathertype = " + city_weathertype);

				// Night icons at indexes 7 and 6 for types 1 and 0; other types index the array
				// directly.
				if (weatherType == 1) {
					views.setImageViewResource(iconViewId, Util
							.isDayTime(city) ? mWeatherSkinIcon[1]
							: mWeatherSkinIcon[7]);
				} else if (weatherType == 0) {
					views.setImageViewResource(iconViewId, Util
							.isDayTime(city) ? mWeatherSkinIcon[0]
							: mWeatherSkinIcon[6]);
				} else {
					log("city else weathertype = " + city_weathertype);
					views.setImageViewResource(iconViewId,
							mWeatherSkinIcon[city_weathertype]);
				}
				views.setViewVisibility(iconViewId, 0);

				String strDegrees = null;

				// Temperature text follows the same locale and type 7 rules as the description.
				if (!Global.isChineseLocale(context))
					strDegrees = (city.getForecastInfoCount() > 0 ? ""
							+ ((city.getNow()
									.getRealDegree() < 500) ? Util
									.getDegrees(city.getNow()
											.getRealDegree())
									: "")
							: "n/a");
				else {

					if (city.getCityType() != 7
							|| (city.getCityType() == 7 && !city
									.getNow().getDesp().equals("n/a")))
						strDegrees = (city.getForecastInfoCount() > 0 ? City
								.getDegressStr(city.getNow()
										.getRealTempC())
								: "n/a");
					else
						strDegrees = "";

				}
				
				// tempViewId is set without a zero check, so the skin is expected to declare
				// weather_now_temp.
				views.setTextViewText(tempViewId, strDegrees);
				views.setViewVisibility(tempViewId, 0);
				
			}

			// Same flag scheme as the bundled skin: the fallback runs only when no clock block
			// succeeded.
			boolean bWClock = false;
			boolean bAClock = false;
			// Bind the time view to whichever known clock app is installed
			try {

				// This branch begins with the platform alarm clock and, unlike the default skin,
				// also binds the refresh view.
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0)
						Global.loadCityList(context);
					// Destination rule: 0 for widget city 100, else the list index, plus 1 with
					// location on.
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// Implicit broadcast of the refresh action; onReceive sets isRefreshing and
				// redraws when it arrives.
				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The refresh view is bound only when the skin declares it.
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				// Every declared weather view and the background open WeatherApp.
				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = true;
			} catch (Exception e) {

			}

			try {

				// Next clock package; from here on the empty city list is not reloaded.
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			try {

				// Next clock package; when present it takes over the time view.
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.sec.android.app.clockpackage",
										"com.sec.android.app.clockpackage.ClockPackage"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {

					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {

			}

			try {

				// Platform desk clock; this branch launches its DeskClock class.
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.DeskClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {

			}

			try {

				// Last clock package, with a class under com.android.deskclock.
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				Intent wwintent = new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)
						.setComponent(
								new ComponentName(
										"com.google.android.deskclock",
										"com.android.deskclock.AlarmClock"));
				PendingIntent pi1 = PendingIntent.getActivity(context, 0,
						wwintent, 0);
				views.setOnClickPendingIntent(timeViewId, pi1);

				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);

				views.setOnClickPendingIntent(iconViewId, piCity);
				views.setOnClickPendingIntent(cityViewId, piCity);
				if (dateViewId != 0)
					views.setOnClickPendingIntent(dateViewId, piCity);
				if (weekdayViewId != 0)
					views.setOnClickPendingIntent(weekdayViewId, piCity);
				views.setOnClickPendingIntent(tempViewId, piCity);

				if (statusViewId != 0)
					views.setOnClickPendingIntent(statusViewId, piCity);

				if (highViewId != 0)
					views.setOnClickPendingIntent(highViewId, piCity);

				if (lowViewId != 0)
					views.setOnClickPendingIntent(lowViewId, piCity);

				if (hlsepViewId != 0)
					views.setOnClickPendingIntent(hlsepViewId, piCity);

				if (windViewId != 0)
					views.setOnClickPendingIntent(windViewId, piCity);
				views.setOnClickPendingIntent(bgViewId, piCity);
				bWClock = true;
				bAClock = false;
			} catch (Exception e) {
			}

			// No clock app found: the whole widget opens the weather app
			if (bWClock == false && bAClock == false) {
				// The fallback binds the whole root to WeatherApp.
				Intent intentweatherCity = new Intent(context, WeatherApp.class);
				if (city != null) {
					intentweatherCity.setAction(Integer
							.toString(Global.getICurWidgetCity(context) == 100 ? 0
									: (Global.getMyLocationStatus(context) ? Global
											.findCityInList(city
													.getCode()) + 1
											: Global
													.findCityInList(city
															.getCode()))));
					intentweatherCity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent piCity = PendingIntent.getActivity(context, 0,
						intentweatherCity,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(rootViewId, piCity);

				// The refresh view is bound in the fallback too, since the clock blocks that
				// normally bind it did not run.
				Intent intentweatherRefresh = new Intent(
						"com.pellanex.widget.widgetrefresh");
				PendingIntent piRefresh = PendingIntent.getBroadcast(context,
						0, intentweatherRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (refreshViewId != 0)
					views.setOnClickPendingIntent(refreshViewId, piRefresh);
			}

			// Nests the skin content into the wrapper and pushes it.
			wwempty.removeAllViews(R.id.widget_root);
			wwempty.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(componentName, wwempty);

		}

	}

    /**
     * Draws the built-in transparent layout, using this app's own drawables, for one City.
     * refreshUI uses it when the chosen skin is neither the default name nor an installed package.
     */
    static void updateAppWidgetSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName thisAppWidget, City city) {
        // The transparent layout is pushed directly, without the wrapper used by the other
        // drawers.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_trans);
        // Fixed day background; this drawer has no night variant.
        views.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);

        // Get the layout for the City widget and attach an on-click listener
        // to the clock text, to launch the Clock application.

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // ampm
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // am/pm: hours 13 to 23 and 12 give pm, 0 to 11 give am; 24-hour mode shows am_pm_empty.
        if(Global.is12Hour()) {
            if(hour > 12)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            else
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            if(hour==0)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            if(hour == 12)
                views.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
        }else{
            views.setImageViewResource(R.id.widget_am_pm, R.drawable.am_pm_empty);
        }
        // date
        if(Global.isChineseLocale(context)) {
            Util.getChineseDay(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            Util.getDayofWeek(calendar.get(Calendar.DAY_OF_WEEK));
        }
        // Date string without weekday, in the same three orders; any other setting leaves null.
        String strDate = null;
        if(Global.getDateFormat().equalsIgnoreCase("2")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.toString(month),
                            Integer.toString(date),
                            Integer.valueOf(year));
        } else if(Global.getDateFormat().equalsIgnoreCase("1")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.valueOf(year),
                            Integer.toString(month),
                            Integer.toString(date));

        } else if(Global.getDateFormat().equalsIgnoreCase("3")) {
            strDate = String.format(context.getString(R.string.widget_date_skin),
                            Integer.toString(date),
                            Integer.toString(month),
                            Integer.valueOf(year));
        }
        views.setTextViewText(R.id.widget_date_high_low, strDate);
        views.setViewVisibility(R.id.widget_date_high_low, View.VISIBLE);

        // time
        int min = calendar.get(Calendar.MINUTE);
        // hour1 ends up the ones digit and hour24 the tens digit. Example: 18:25 gives hour24 1,
        // hour1 8, min10 2, min1 5.
        int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
        int hour24 = hour1;
        hour1 = hour1 % 10;
        hour24 = hour24 / 10;
        int min1 = min % 10;
        int min10 = min / 10;
        // 24-hour digits from mWidgetNumId, this layout's own digit images.
        if(Global.is12Hour() == false) {
            views.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour24]);
            views.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour1]);
            views.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min10]);
            views.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min1]);
        }else{
            // 12-hour conversion: 0 becomes 12 and 13 to 23 drop by 12. Example: 18:25 shows
            // 06:25.
            if(hour == 0) {
                hour = 12;
            }
            if(hour > 12) {
                hour = hour - 12;
            }
            hour1 = hour % 10;
            hour24 = hour / 10;
            views.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour24]);
            views.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour1]);
            views.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min10]);
            views.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min1]);
        }
        // city name
        if(city != null) {
            // City name and weather are drawn only for a non-null city.
            views.setTextViewText(R.id.widget_city_name, city.getName());
            views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
            log("city name = " + city.getName());
            // weather condition string
            String strCondition;
            // Outside a Chinese locale: current description, high, low and wind.
            if(!Global.isChineseLocale(context)) {
                strCondition = String.format(context.getString(R.string.widget_weather_desp),
                    city.getNow().getDesp(),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()),
                    city.getNow().getWind());
            } else {
                // The type 7 rule written out: a type 7 city with an n/a description falls back to
                // forecast 0, or n/a without forecasts.
                if(city.getCityType() == 7
                        && city.getNow().getDesp().equals("n/a")) {
                    if(city.getForecastInfoCount() > 0) {
                        strCondition = String.format(context.getString(R.string.widget_weather_desp),
                                city.getForecastInfo(0).getDesp(),
                                City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
                                City.getDegressStr(city.getForecastInfo(0).getLDegreeC()),"");
                    } else {
                        strCondition = String.format(context.getString(R.string.widget_weather_desp),
                                "n/a", "n/a", "n/a",""); //add wind
                    }
                } else {
                    strCondition = String.format(context.getString(R.string.widget_weather_desp),
                            city.getNow().getDesp(),
                            City.getDegressStr(city.getNow().getHDegreeC()),
                            City.getDegressStr(city.getNow().getLDegreeC()),
                            city.getNow().getWind());
                }

            }
            // weather_description
            views.setTextViewText(R.id.widget_weather_desp, strCondition);
            views.setViewVisibility(R.id.widget_weather_desp, View.VISIBLE);
            log("city desp = " + strCondition);
            // weather_condition_icon
            int iWeatherType = 0;
            // Icon type by the same type 7 rule; 0 when a type 7 city has neither current data nor
            // forecasts.
            if(city.getCityType() == 7
                    && city.getNow().getDesp().equals("n/a")) {
                if(city.getForecastInfoCount() > 0) {
                    iWeatherType = city.getForecastInfo(0).getType();
                }
            } else {
                iWeatherType = city.getNow().getType();
            }
            // Night icons for types 1 and 0 come from R.drawable; other types index mWeatherIcon,
            // which has entries for types 0 to 5.
            if(iWeatherType == 1) {
                views.setImageViewResource(R.id.widget_weather_icon,
                        Util.isDayTime(city) ? mWeatherIcon[iWeatherType] : R.drawable.widget_s_cloud_night);
            } else if(iWeatherType == 0) {
                views.setImageViewResource(R.id.widget_weather_icon,
                        Util.isDayTime(city) ? mWeatherIcon[iWeatherType] : R.drawable.widget_s_sun_night);
            } else {
                log("city else weathertype = " + iWeatherType);
                views.setImageViewResource(R.id.widget_weather_icon, mWeatherIcon[iWeatherType]);
            }
            views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);

            // weather_temperature
            if(!Global.isChineseLocale(context)) {
                // n/a without forecasts; empty when getRealDegree is 500 or more.
                if(city.getForecastInfoCount() > 0) {
                    views.setTextViewText(R.id.weather_now_temp,
                            city.getNow().getRealDegree() < 500 ?
                                    ""+ Util.getDegrees(city.getNow().getRealDegree()) :"");
                } else {
                    views.setTextViewText(R.id.weather_now_temp,"n/a");
                }
            }else {
                // Chinese locale: empty for the type 7 fallback case, else Celsius or n/a.
                if(city.getCityType() == 7
                        && city.getNow().getDesp().equals("n/a")) {
                    views.setTextViewText(R.id.weather_now_temp,"");
                } else {
                    if(city.getForecastInfoCount() > 0) {
                        views.setTextViewText(R.id.weather_now_temp,
                                City.getDegressStr(city.getNow().getRealTempC()));
                    } else {
                        views.setTextViewText(R.id.weather_now_temp,"n/a");
                    }
                }
            }
            views.setViewVisibility(R.id.weather_now_temp, View.VISIBLE);
        }

        // Each installed clock app gets the time click; the other views open the weather app.
        PendingIntent pendingIntent;
        // Any found clock sets this, and the root fallback then stays unbound.
        boolean bHaveShowWeather = false; //have click event which is linked to other clock.
        // First clock block; this layout also has widget_bottom_bar, which gets the WeatherApp tap
        // with the other views.
        try {
            context.getPackageManager().getPackageInfo(
                    "com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // The class name is assembled from string pieces into the full name under the same
            // package.
            launchIntent.setComponent(new ComponentName("com.motorola.blur.alarmclock",
                    "com." + "motorola" + ".blur.alarmclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                if(Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                // Destination rule: 0 for widget city 100, else the list index, plus 1 with
                // location on.
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            //stop launch alarmclock
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }

        try {
            // Platform alarm clock; when present it replaces the earlier time binding.
            context.getPackageManager().getPackageInfo(
                    "com.android.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.android.alarmclock",
                    "com." + "android" + ".alarmclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                if(Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            //stop launch alarmclock
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Next clock package; from here on the city list is not reloaded.
            context.getPackageManager().getPackageInfo(
                    "com.htc.android.worldclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.htc.android.worldclock",
                    "com." + "htc" + ".android.worldclock.WorldClockTabControl"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Next clock package; when present it takes over the time view.
            context.getPackageManager().getPackageInfo("com.sec.android.app.clockpackage", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Platform desk clock through its AlarmClock class.
            context.getPackageManager().getPackageInfo("com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);
            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }
        try {
            // Last clock package, with a class under com.android.deskclock.
            context.getPackageManager().getPackageInfo("com.google.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES
            );

            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName("com.google.android.deskclock", "com.android.deskclock.AlarmClock"));
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

            views.setOnClickPendingIntent(R.id.time, pendingIntent);

            Intent intent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                intent.setAction(action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_weather_icon, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_date_high_low, pendingIntent);
            views.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_weather_desp, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_bottom_bar, pendingIntent);
            bHaveShowWeather = true;
        } catch (Exception e) {
        }

        // no clock app found: the whole widget opens the weather app
        if(bHaveShowWeather == false) {
            Intent emptyIntent = new Intent(context, WeatherApp.class);
            if(city != null) {
                String action = Global.getICurWidgetCity(context) == 100 ? Integer.toString(0) :
                            Global.getMyLocationStatus(context) == true ?
                            Integer.toString(Global.findCityInList(city.getCode()) + 1) :
                                Integer.toString(Global.findCityInList(city.getCode()));
                emptyIntent.setAction(action);
                    emptyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The fallback binds the root to WeatherApp.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, emptyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Tell the widget manager
        appWidgetManager.updateAppWidget(thisAppWidget, views);
    }


    /**
     * Shows the clock and date on the built-in transparent layout with a hint in the description
     * view, and hides city, icon and temperature. refreshUI calls it with a null city when no
     * widget city is available.
     */
    static void updateAppWidgetTimeHintSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName componentName, City city, String weatherDesp) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_provider_trans);

        // Fixed day background.
        updateViews.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);

        //Set Date
        final Calendar c = Calendar.getInstance();

        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mYear = c.get(Calendar.YEAR);
        int mHour = c.get(Calendar.HOUR_OF_DAY);

        // am/pm: hours 13 to 23 and 12 give pm, 0 to 11 give am; 24-hour mode shows am_pm_empty.
        if (Global.is12Hour()) {
            if (mHour > 12) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            } else {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            }
            if (mHour == 0) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am);
            }
            if (mHour == 12) {
                updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.pm);
            }
        } else {
            updateViews.setImageViewResource(R.id.widget_am_pm, R.drawable.am_pm_empty);
        }

        String dayString = "";
        if (Global.isChineseLocale(context)) {
            dayString = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
        } else {
            dayString = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
        }

        // Date with weekday as the fourth argument: 2 gives month, day, year; 1 gives year, month,
        // day; 3 gives day, month, year; any other setting gives null.
        String date = Global.getDateFormat().equalsIgnoreCase("2") ?
                String.format(context.getString(R.string.widget_date), Integer.toString(mMonth),
                Integer.toString(mDay), Integer.valueOf(mYear), dayString)
                : Global.getDateFormat().equalsIgnoreCase("1") ?
                        String.format(context.getString(R.string.widget_date), Integer.valueOf(mYear),
                        Integer.toString(mMonth), Integer.toString(mDay), dayString)
                        : Global.getDateFormat().equalsIgnoreCase("3") ? String
                                .format(context.getString(R.string.widget_date),
                                        Integer.toString(mDay), Integer.toString(mMonth),
                                        Integer.valueOf(mYear), dayString) : null;
        updateViews.setTextViewText(R.id.widget_date_high_low, date);
        updateViews.setViewVisibility(R.id.widget_date_high_low, View.VISIBLE);

        int minute = c.get(Calendar.MINUTE);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        // Example: 07:59 gives hour1 0, hour2 7, min1 5, min2 9.
        int hour2 = hour % 10;
        int hour1 = hour / 10;
        int min2 = minute % 10;
        int min1 = minute / 10;
        if (!Global.is12Hour()) {
            updateViews.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour1]);
            updateViews.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour2]);
            updateViews.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min1]);
            updateViews.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min2]);
        } else {
            // 12-hour conversion into hour11 and hour22 for the hour digits.
            if (hour == 0) {
                hour = 12;
            }
            if (hour > 12) {
                hour -= 12;
            }
            int hour22 = hour % 10;
            int hour11 = hour / 10;
            updateViews.setImageViewResource(R.id.widget_num_1, mWidgetNumId[hour11]);
            updateViews.setImageViewResource(R.id.widget_num_2, mWidgetNumId[hour22]);
            updateViews.setImageViewResource(R.id.widget_num_3, mWidgetNumId[min1]);
            updateViews.setImageViewResource(R.id.widget_num_4, mWidgetNumId[min2]);
        }

        // The hint replaces the weather description.
        updateViews.setTextViewText(R.id.widget_weather_desp, weatherDesp);

        //hide the weather info in the trans skin layout
        updateViews.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
        updateViews.setViewVisibility(R.id.widget_weather_icon, View.INVISIBLE);
        updateViews.setViewVisibility(R.id.weather_now_temp, View.INVISIBLE);

        // Flags set by the clock blocks; the root fallback runs only when all of them stay false.
        boolean moto = false;

        boolean samsung = false;

        boolean htc = false;

        boolean lg = false;

        boolean isStd = false;

        // First clock block; a missing package throws and the block is skipped.
        try {
            String pkg = "com.motorola.blur.alarmclock";
            String cls = "com.motorola.blur.alarmclock.AlarmClock";
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            // With a null city, as refreshUI passes it, the WeatherApp intent has no action.
            if (city != null) {
                if (Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String cityCode = null;
                // Destination rule: 0 for widget city 100, else the list index, plus 1 with
                // location on.
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global.getMyLocationStatus(context) ? Global
                        .findCityInList(city.getCode())
                        + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            moto = true;
        } catch (Exception e) {
        }

        // Platform alarm clock; this block sets the same flag as the first one.
        try {
            String pkg = "com.android.alarmclock";
            String cls = "com.android.alarmclock.AlarmClock";
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                if (Global.getCityCount() == 0) {
                    Global.loadCityList(context);
                }
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            moto = true;
        } catch (Exception e) {
        }

        // Next clock package; from here on the city list is not reloaded.
        try {

            String pkg = "com.htc.android.worldclock";
            String cls = "com.htc.android.worldclock.WorldClockTabControl";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);

                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);

            htc = true;
        } catch (Exception e) {

        }
        // Next clock package; when present it takes over the time binding.
        try {
            String pkg = "com.sec.android.app.clockpackage";
            String cls = "com.sec.android.app.clockpackage.ClockPackage";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            samsung = true;
        } catch (Exception e) {
        }
        // Platform desk clock through its AlarmClock class.
        try {
            String pkg = "com.android.deskclock";
            String cls = "com.android.deskclock.AlarmClock";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            updateViews.setOnClickPendingIntent(R.id.time, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                        .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                        : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            lg = true;
        } catch (Exception e) {
        }
        // Last clock package, with a class under com.android.deskclock.
        try {
            String pkg = "com.google.android.deskclock";
            String cls = "com.android.deskclock.AlarmClock";
            PackageManager pm = context.getPackageManager();

            pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            // Standard clock click handler
            PendingIntent clockPI = PendingIntent.getActivity(context, 0, new Intent(
                    Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
                    new ComponentName(pkg, cls)), 0);
            // This block binds timeViewId, the static id from the last installed-skin load,
            // instead of R.id.time, and sets the action to the plain list index without the 100
            // and location rules.
            updateViews.setOnClickPendingIntent(timeViewId, clockPI);

            //Add weather clock click event
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int cityIndex = Global.findCityInList(city.getCode());
                cityCode = Integer.toString(cityIndex);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_icon, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_city_name, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_date_high_low, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.weather_now_temp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_weather_desp, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bg, weatherLocationPI);
            updateViews.setOnClickPendingIntent(R.id.widget_bottom_bar, weatherLocationPI);
            isStd = true;
        } catch (Exception e) {
        }
        
        // No clock package found: the whole root opens WeatherApp.
        if (!isStd
                && (!moto && !samsung && !htc && !lg)) {
            // No clock app found: the whole widget opens the weather app
            Intent locationIntent = new Intent(context, WeatherApp.class);
            if (city != null) {
                String cityCode = null;
                int iCurCity = Global.getICurWidgetCity(context) == 100 ? 0 : Global
                               .getMyLocationStatus(context) ? Global.findCityInList(city.getCode()) + 1
                               : Global.findCityInList(city.getCode());
                cityCode = Integer.toString(iCurCity);
                locationIntent.setAction(cityCode);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent weatherLocationPI = PendingIntent.getActivity(context, 0, locationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.widget_root, weatherLocationPI);

        }
        // Pushes the transparent layout directly, without a wrapper.
        appWidgetManager.updateAppWidget(componentName, updateViews);
    }


	/**
	 * Hint variant for skins: clock and date are drawn as usual, aniRes replaces the weather text,
	 * and the weather views are hidden. The bundled skin package is addressed with fixed numeric
	 * view ids; other packages use the lazily resolved static ids.
	 */
	static void updateAppWidgetTimeHintSkin(String skinPkgName, Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			City city, String aniRes) {

		// Wrapper from this app's package, filled at the end.
		RemoteViews skinViews = new RemoteViews(context.getPackageName(),
				R.layout.wwwempty);
		boolean isSkin = false;

		// The bundled skin is recognized by exact package name, ignoring case.
		if (skinPkgName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")) {
			isSkin = true;
		}

		if (isSkin) {
			// the view ids below belong to the layout of the skin package
			RemoteViews views = new RemoteViews(skinPkgName,
					R.layout.about_main_layout);
			// The background is set on a fixed numeric view id; if that throws, this app's
			// wwwidget_bg_day1 id is used.
			try {
				views.setImageViewResource(2131099658,
						R.drawable.addcity_list_item_more);
			} catch (Exception e) {
				views.setImageViewResource(2131099658,
						R.drawable.wwwidget_bg_day1);
			}

			Calendar c = Calendar.getInstance();
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			int y = c.get(Calendar.YEAR);

			int h = c.get(Calendar.HOUR_OF_DAY);

			String weekday = null;
			// am/pm: edit_fav_on for hours 12 to 23, edit_delete_on for 0 to 11, edit_fav_off in
			// 24-hour mode.
			if (Global.is12Hour()) {
				if (h > 12) {
					views.setImageViewResource(2131099660,
							R.drawable.edit_fav_on);
				} else {
					views.setImageViewResource(2131099660,
							R.drawable.edit_delete_on);
				}

				if (h == 0)
					views.setImageViewResource(2131099660,
							R.drawable.edit_delete_on);

				if (h == 12)
					views.setImageViewResource(2131099660,
							R.drawable.edit_fav_on);
			} else {
				views.setImageViewResource(2131099660,
						R.drawable.edit_fav_off);
			}

			if (Global.isChineseLocale(context)) {
				weekday = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
			} else {
				weekday = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
			}

			// Date with weekday as fourth argument, in the same three orders; any other setting
			// leaves null.
			String date = null;
			if (Global.getDateFormat().equalsIgnoreCase("2")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.toString(m), Integer.toString(d),
						Integer.valueOf(y), weekday);
			} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.valueOf(y), Integer.toString(m),
						Integer.toString(d), weekday);
			} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
				date = String.format(context.getString(R.string.widget_date),
						Integer.toString(d), Integer.toString(m),
						Integer.valueOf(y), weekday);
			}
			views.setTextViewText(2131099657, date);
			views.setViewVisibility(2131099657, View.VISIBLE);

			int mm = c.get(Calendar.MINUTE);
			h = c.get(Calendar.HOUR_OF_DAY);
			// p1 and i1 are ones digits, p2 and i2 tens digits. Example: 10:36 gives i2 1, i1 0,
			// p2 3, p1 6.
			int p1 = mm % 10;
			int p2 = mm / 10;

			int i1 = h % 10;
			int i2 = h / 10;

			if (!Global.is12Hour()) {
				views.setImageViewResource(2131099664,
						mWidgetSkinNumId[i2]);
				views.setImageViewResource(2131099665,
						mWidgetSkinNumId[i1]);

				views.setImageViewResource(2131099666,
						mWidgetSkinNumId[p2]);
				views.setImageViewResource(2131099667,
						mWidgetSkinNumId[p1]);
			} else {
				// 12-hour conversion: 0 becomes 12 and 13 to 23 drop by 12.
				if (h == 0)
					h = 12;
				if (h > 12)
					h -= 12;

				i1 = h % 10;
				i2 = h / 10;

				views.setImageViewResource(2131099664,
						mWidgetSkinNumId[i2]);
				views.setImageViewResource(2131099665,
						mWidgetSkinNumId[i1]);

				views.setImageViewResource(2131099666,
						mWidgetSkinNumId[p2]);
				views.setImageViewResource(2131099667,
						mWidgetSkinNumId[p1]);
			}

			// aniRes goes into one fixed-id view and three other fixed-id views are hidden.
			views.setTextViewText(2131099661, aniRes);
			views.setViewVisibility(2131099656, View.INVISIBLE);
			views.setViewVisibility(2131099659, View.INVISIBLE);
			views.setViewVisibility(2131099668, View.INVISIBLE);
			// flagOthers is set by the first two clock blocks and result by the other four; the
			// fallback needs both false.
			boolean result = false;
			boolean flagOthers = false;

			// First clock block; missing packages throw and are skipped.
			try {
				context.getPackageManager().getPackageInfo(
						"com.motorola.blur.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.motorola.blur.alarmclock",
										"com.motorola.blur.alarmclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					// Destination rule: 0 for widget city 100, else the list index, plus 1 with
					// location on.
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				flagOthers = true;
			} catch (Exception e) {
			}
			// Platform alarm clock; it sets flagOthers like the block above.
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				flagOthers = true;
			} catch (Exception e) {
			}

			// Next clock package; it sets result, and the city list is no longer reloaded.
			try {
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.htc.android.worldclock",
														"com.htc.android.worldclock.WorldClockTabControl")),
								0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}
			// Next clock package; when present it takes over the time binding.
			try {
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.sec.android.app.clockpackage",
														"com.sec.android.app.clockpackage.ClockPackage")),
								0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// Platform desk clock through its AlarmClock class.
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// Last clock package, with a class under com.android.deskclock.
			try {
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.google.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(2131099662, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(2131099659,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099656,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099657,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099668,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099661,
						pendingIntentComplete);
				views.setOnClickPendingIntent(2131099658,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// no clock application found: the whole widget opens the app
			if (!result && !flagOthers) {
				// No clock found: the fixed-id root view opens WeatherApp.
				Intent intentComplete = new Intent(context, WeatherApp.class);

				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(2131099655,
						pendingIntentComplete);
			}

			// Nests the skin content into the wrapper and pushes it.
			skinViews.removeAllViews(R.id.widget_root);
			skinViews.addView(R.id.widget_root, views);

			appWidgetManager.updateAppWidget(thisWidget, skinViews);

		} else {

			// Installed skin: loads the ids lazily when layoutId is 0; if the skin package no
			// longer exists nothing is loaded.
			if (layoutId == 0) {
				Global.loadSetting(context);
				boolean isGet = Global
						.isApkExist(context, Global.strCurrentWidgetSkin);
				if (isGet == true) {
					ThemeManager themeMgr = ThemeManager.getInstance(context);
					themeMgr.resetSkinPackage(context,
							Global.strCurrentWidgetSkin);

					layoutId = themeMgr.getLayoutId(
							"appwidget_provider_trans",
							Global.strCurrentWidgetSkin);

					bgViewId = themeMgr.getViewId("widget_bg",
							Global.strCurrentWidgetSkin);

					ampmViewId = themeMgr.getViewId("widget_am_pm",
							Global.strCurrentWidgetSkin);

					dateViewId = themeMgr.getViewId("widget_date",
							Global.strCurrentWidgetSkin);

					weekdayViewId = themeMgr.getViewId("widget_weekday",
							Global.strCurrentWidgetSkin);

					nlDateViewId = themeMgr.getViewId("widget_nl_date",
							Global.strCurrentWidgetSkin);

					num1ViewId = themeMgr.getViewId("widget_num_1",
							Global.strCurrentWidgetSkin);

					num2ViewId = themeMgr.getViewId("widget_num_2",
							Global.strCurrentWidgetSkin);

					num3ViewId = themeMgr.getViewId("widget_num_3",
							Global.strCurrentWidgetSkin);

					num4ViewId = themeMgr.getViewId("widget_num_4",
							Global.strCurrentWidgetSkin);

					statusViewId = themeMgr.getViewId("widget_weather_status",
							Global.strCurrentWidgetSkin);

					highViewId = themeMgr.getViewId("widget_high_temp",
							Global.strCurrentWidgetSkin);

					lowViewId = themeMgr.getViewId("widget_low_temp",
							Global.strCurrentWidgetSkin);

					hlsepViewId = themeMgr.getViewId("widget_high_low_sep",
							Global.strCurrentWidgetSkin);

					windViewId = themeMgr.getViewId("widget_wind",
							Global.strCurrentWidgetSkin);

					cityViewId = themeMgr.getViewId("widget_city_name",
							Global.strCurrentWidgetSkin);

					iconViewId = themeMgr.getViewId("widget_weather_icon",
							Global.strCurrentWidgetSkin);

					tempViewId = themeMgr.getViewId("weather_now_temp",
							Global.strCurrentWidgetSkin);

					timeViewId = themeMgr.getViewId("time",
							Global.strCurrentWidgetSkin);

					rootViewId = themeMgr.getViewId("widget_root",
							Global.strCurrentWidgetSkin);

					bgResId = themeMgr.getdrawableId("widget_l_bg",
							Global.strCurrentWidgetSkin);

					pmResId = themeMgr.getdrawableId("wwpm",
							Global.strCurrentWidgetSkin);

					amResId = themeMgr.getdrawableId("wwam",
							Global.strCurrentWidgetSkin);

					ampmemptyResId = themeMgr.getdrawableId("wwam_pm_empty",
							Global.strCurrentWidgetSkin);

					widget_status_wind_sepId = themeMgr.getViewId("widget_status_wind_sep",
							Global.strCurrentWidgetSkin);

					widget_wind_low_sepId = themeMgr.getViewId("widget_wind_low_sep",
							Global.strCurrentWidgetSkin);

					refreshViewId = themeMgr.getViewId("refresh_icon",
							Global.strCurrentWidgetSkin);

					refreshView2Id = themeMgr.getViewId("refresh_progress",
							Global.strCurrentWidgetSkin);

					refreshRes1Id = themeMgr.getdrawableId("music_download_progress",
							Global.strCurrentWidgetSkin);

					refreshRes2Id = themeMgr.getdrawableId("menu_refresh",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[0] = themeMgr.getdrawableId("widget_s_sun",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[1] = themeMgr.getdrawableId("widget_s_cloud",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[2] = themeMgr.getdrawableId("widget_s_dark_cloud",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[3] = themeMgr.getdrawableId("widget_s_rain",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[4] = themeMgr.getdrawableId("widget_s_snow",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[5] = themeMgr.getdrawableId("widget_s_fog",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[6] = themeMgr.getdrawableId("widget_s_sun_night",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[7] = themeMgr.getdrawableId("widget_s_cloud_night",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[0] = themeMgr.getdrawableId("widget_num_0",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[1] = themeMgr.getdrawableId("widget_num_1",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[2] = themeMgr.getdrawableId("widget_num_2",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[3] = themeMgr.getdrawableId("widget_num_3",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[4] = themeMgr.getdrawableId("widget_num_4",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[5] = themeMgr.getdrawableId("widget_num_5",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[6] = themeMgr.getdrawableId("widget_num_6",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[7] = themeMgr.getdrawableId("widget_num_7",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[8] = themeMgr.getdrawableId("widget_num_8",
							Global.strCurrentWidgetSkin);

					mWidgetSkinNumId[9] = themeMgr.getdrawableId("widget_num_9",
							Global.strCurrentWidgetSkin);
				}
			}

			// Inflates the skin layout from the skin package.
			RemoteViews views = new RemoteViews(skinPkgName, layoutId);
			try {
				views.setImageViewResource(bgViewId, bgResId);
			} catch (Exception e) {
				views.setImageViewResource(bgViewId,
						R.drawable.wwwidget_bg_day1);
			}
			Calendar c = Calendar.getInstance();
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			int y = c.get(Calendar.YEAR);

			int h = c.get(Calendar.HOUR_OF_DAY);

			String weekday = null;
			// am/pm: hours 13 to 23 and 12 give pm, 0 to 11 give am; 24-hour mode shows the blank
			// image.
			if (Global.is12Hour()) {
				if (h > 12) {
					views.setImageViewResource(ampmViewId, pmResId);
				} else {
					views.setImageViewResource(ampmViewId, amResId);
				}

				if (h == 0)
					views.setImageViewResource(ampmViewId, amResId);

				if (h == 12)
					views.setImageViewResource(ampmViewId, pmResId);
			} else {
				views.setImageViewResource(ampmViewId, ampmemptyResId);
			}

			
			// Lunar date only in a Chinese locale and only when the skin declares the view.
			if (nlDateViewId != 0) {
				if (Global.isChineseLocale(context)) {
					LunarCalendarHandler mLunarCalendarHandler;
					mLunarCalendarHandler = new LunarCalendarHandler(mContext);
					String mLunarDate = mLunarCalendarHandler
							.getLunarDate(Calendar.getInstance(), true);
					views.setTextViewText(nlDateViewId, mLunarDate);
					views.setViewVisibility(nlDateViewId, View.VISIBLE);
				} else {
					views.setViewVisibility(nlDateViewId, View.INVISIBLE);
				}
			}
			// The refresh icon is hidden on a hint draw.
			if (refreshViewId != 0) {
				views.setViewVisibility(refreshViewId, View.INVISIBLE);
			}

			if (Global.isChineseLocale(context)) {
				weekday = Util.getChineseDay(c.get(Calendar.DAY_OF_WEEK));
			} else {
				weekday = Util.getDayofWeek(c.get(Calendar.DAY_OF_WEEK));
			}

			String date = null;

			// Skin date without weekday, in the same three orders; any other setting leaves null.
			if (Global.getDateFormat().equalsIgnoreCase("2")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.toString(m), Integer.toString(d),
						Integer.valueOf(y));
			} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.valueOf(y), Integer.toString(m),
						Integer.toString(d));
			} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
				date = String.format(
						context.getString(R.string.widget_date_skin),
						Integer.toString(d), Integer.toString(m),
						Integer.valueOf(y));
			}
			// Date and weekday are filled only when the skin declares them.
			if (dateViewId != 0) {
				views.setTextViewText(dateViewId, date);
				views.setViewVisibility(dateViewId, View.VISIBLE);
			}
				
			if (weekdayViewId != 0) {
				views.setTextViewText(weekdayViewId, weekday);
				views.setViewVisibility(weekdayViewId, View.VISIBLE);
			}

			int mm = c.get(Calendar.MINUTE);
			h = c.get(Calendar.HOUR_OF_DAY);
			// Example: 10:36 gives i2 1, i1 0, p2 3, p1 6.
			int p1 = mm % 10;
			int p2 = mm / 10;

			int i1 = h % 10;
			int i2 = h / 10;

			if (!Global.is12Hour()) {
				views.setImageViewResource(num1ViewId, mWidgetSkinNumId[i2]);
				views.setImageViewResource(num2ViewId, mWidgetSkinNumId[i1]);
				views.setImageViewResource(num3ViewId, mWidgetSkinNumId[p2]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[p1]);
			} else {
				// 12-hour conversion: 0 becomes 12 and 13 to 23 drop by 12.
				if (h == 0)
					h = 12;
				if (h > 12)
					h -= 12;

				i1 = h % 10;
				i2 = h / 10;

				views.setImageViewResource(num1ViewId, mWidgetSkinNumId[i2]);
				views.setImageViewResource(num2ViewId, mWidgetSkinNumId[i1]);
				views.setImageViewResource(num3ViewId, mWidgetSkinNumId[p2]);
				views.setImageViewResource(num4ViewId, mWidgetSkinNumId[p1]);
			}

			// The hint replaces the status text; statusViewId is used here without a zero check.
			views.setTextViewText(statusViewId, aniRes);
			// The high, low, separator, wind and divider views are hidden when present, so only
			// the hint shows.
			if (highViewId != 0) {
				views.setViewVisibility(highViewId, View.INVISIBLE);
			}
			
			if (lowViewId != 0) {
				views.setViewVisibility(lowViewId, View.INVISIBLE);
			}
			
			if (hlsepViewId != 0) {
				views.setViewVisibility(hlsepViewId, View.INVISIBLE);
			}
			
			if (windViewId != 0) {
				views.setViewVisibility(windViewId, View.INVISIBLE);
			}
			
			if (widget_status_wind_sepId != 0) {
				views.setViewVisibility(widget_status_wind_sepId,
						View.INVISIBLE);
			}
			
			if (widget_wind_low_sepId != 0) {
				views.setViewVisibility(widget_wind_low_sepId,
						View.INVISIBLE);
			}
			
			// City, icon and temperature are hidden without zero checks, so the skin is expected
			// to declare them.
			views.setViewVisibility(cityViewId, View.INVISIBLE);
			views.setViewVisibility(iconViewId, View.INVISIBLE);
			views.setViewVisibility(tempViewId, View.INVISIBLE);

			// Set by any clock block; the root fallback runs only while it stays false.
			boolean result = false;

			// First clock block of this branch, the platform alarm clock.
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.alarmclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					if (Global.getCityCount() == 0) {
						Global.loadCityList(context);
					}
					// Destination rule: 0 for widget city 100, else the list index, plus 1 with
					// location on.
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));

					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Every declared view and the background open WeatherApp.
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// Next clock package; from here on the city list is not reloaded.
			try {
				context.getPackageManager().getPackageInfo(
						"com.htc.android.worldclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.htc.android.worldclock",
														"com.htc.android.worldclock.WorldClockTabControl")),
								0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}
			// Next clock package; when present it takes over the time binding.
			try {
				context.getPackageManager().getPackageInfo(
						"com.sec.android.app.clockpackage",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								new Intent(Intent.ACTION_MAIN)
										.addCategory(Intent.CATEGORY_LAUNCHER)
										.setComponent(
												new ComponentName(
														"com.sec.android.app.clockpackage",
														"com.sec.android.app.clockpackage.ClockPackage")),
								0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// Platform desk clock; this branch launches its DeskClock class.
			try {
				context.getPackageManager().getPackageInfo(
						"com.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.DeskClock")), 0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;
			} catch (Exception e) {
			}

			// Last clock package, with a class under com.android.deskclock.
			try {
				context.getPackageManager().getPackageInfo(
						"com.google.android.deskclock",
						PackageManager.GET_UNINSTALLED_PACKAGES);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context,
						0,
						new Intent(Intent.ACTION_MAIN).addCategory(
								Intent.CATEGORY_LAUNCHER).setComponent(
								new ComponentName("com.google.android.deskclock",
										"com.android.deskclock.AlarmClock")), 0);
				views.setOnClickPendingIntent(timeViewId, pendingIntent);
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				Intent intentRefresh = new Intent("com.pellanex.widget.widgetrefresh");
				PendingIntent.getBroadcast(context, 0, intentRefresh,
						PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(iconViewId,
						pendingIntentComplete);
				views.setOnClickPendingIntent(cityViewId,
						pendingIntentComplete);
				
				if (dateViewId != 0) {
					views.setOnClickPendingIntent(dateViewId,
							pendingIntentComplete);
				}
				
				if (weekdayViewId != 0) {
					views.setOnClickPendingIntent(weekdayViewId,
							pendingIntentComplete);
				}
				
				views.setOnClickPendingIntent(tempViewId,
						pendingIntentComplete);
				
				if (statusViewId != 0) {
					views.setOnClickPendingIntent(statusViewId,
							pendingIntentComplete);
				}
				
				if (highViewId != 0) {
					views.setOnClickPendingIntent(highViewId,
							pendingIntentComplete);
				}
				
				if (lowViewId != 0) {
					views.setOnClickPendingIntent(lowViewId,
							pendingIntentComplete);
				}
				
				if (hlsepViewId != 0) {
					views.setOnClickPendingIntent(hlsepViewId,
							pendingIntentComplete);
				}
				
				if (windViewId != 0) {
					views.setOnClickPendingIntent(windViewId,
							pendingIntentComplete);
				}
				views.setOnClickPendingIntent(bgViewId,
						pendingIntentComplete);
				result = true;

			} catch (Exception e) {
			}

			// no clock application found: the whole widget opens the app
			if (!result) {
				// No clock found: the skin's root view opens WeatherApp.
				Intent intentComplete = new Intent(context, WeatherApp.class);
				if (city != null) {
					String key = Integer
							.toString(Global
									.getICurWidgetCity(context) == 100 ? 0
									: ((Global.getMyLocationStatus(context)) ? (Global
											.findCityInList(city.getCode()) + 1)
											: Global.findCityInList(city
													.getCode())));
					intentComplete.setAction(key);
					intentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PendingIntent pendingIntentComplete = PendingIntent
						.getActivity(context, 0, intentComplete,
								PendingIntent.FLAG_UPDATE_CURRENT);

				views.setOnClickPendingIntent(rootViewId,
						pendingIntentComplete);
			}

			// Nests the skin content into the wrapper and pushes it.
			skinViews.removeAllViews(R.id.widget_root);
			skinViews.addView(R.id.widget_root, views);
			appWidgetManager.updateAppWidget(thisWidget, skinViews);
		}

	}

 
	/**
	 * Default-skin hint: clock, am/pm and date as usual, statusTimeHint in the status view, and
	 * city, icon and temperature hidden. refreshUI calls it with a null city when no widget city
	 * is available.
	 */
	static void updateAppWidgetTimeHint(Context context, AppWidgetManager appWidgetManager, ComponentName componentName, City c,
			String statusTimeHint) {
		// Wrapper; partialUpdateViews is nested into its widget_root at the end.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
		RemoteViews partialUpdateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
		// Loads the default-skin ids when layoutId2 is 0, and overwrites the shared icon and digit
		// arrays with default drawables.
		if (layoutId2 == 0) {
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
		
		try {
			// Util.isDayTime is called without a city here; any exception falls back to
			// wwwidget_bg_day1.
			partialUpdateViews.setImageViewResource(bgViewId2, Util.isDayTime() ? bgResId2 : bgResNId2);
		} catch (Exception e) {
			partialUpdateViews
					.setImageViewResource(bgViewId2, R.drawable.wwwidget_bg_day1);
		}

		Calendar now = Calendar.getInstance();
		int mo = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DATE);
		int y = now.get(Calendar.YEAR);
		int h1 = now.get(Calendar.HOUR_OF_DAY);
		// am/pm: hours 13 to 23 and 12 give pm, 0 to 11 give am; 24-hour mode shows the blank
		// image.
		if (Global.is12Hour()) {
			if (h1 > 12)
				partialUpdateViews.setImageViewResource(ampmViewId2, pmResId2);
			else
				partialUpdateViews.setImageViewResource(ampmViewId2, amResId2);
			if (h1 == 0)
				partialUpdateViews.setImageViewResource(ampmViewId2, amResId2);
			if (h1 == 12)
				partialUpdateViews.setImageViewResource(ampmViewId2, pmResId2);
		} else {
			partialUpdateViews.setImageViewResource(ampmViewId2, ampmemptyResId2);
		}

		String str = null;
		String dayofweek = "";
		if (Global.isChineseLocale(context))
			dayofweek = Util.getChineseDay(now.get(Calendar.DAY_OF_WEEK));
		else
			dayofweek = Util.getDayofWeek(now.get(Calendar.DAY_OF_WEEK));

		// Date with weekday in the same three orders; any other setting leaves null.
		if (Global.getDateFormat().equalsIgnoreCase("2")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.toString(mo), Integer.toString(d),
					Integer.valueOf(y), dayofweek);
		} else if (Global.getDateFormat().equalsIgnoreCase("1")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.valueOf(y), Integer.toString(mo),
					Integer.toString(d), dayofweek);
		} else if (Global.getDateFormat().equalsIgnoreCase("3")) {
			str = String.format(context.getString(R.string.widget_date),
					Integer.toString(d), Integer.toString(mo),
					Integer.valueOf(y), dayofweek);
		}
		// The date view is filled only when the default skin declares it.
		if (dateViewId2 != 0) {
			partialUpdateViews.setTextViewText(dateViewId2, str);
			partialUpdateViews.setViewVisibility(dateViewId2, View.VISIBLE);
		}

		int m = now.get(Calendar.MINUTE);
		int h = now.get(Calendar.HOUR_OF_DAY);
		// ones and tens hold the hour digits, mmones and mmtens the minute digits. Example: 23:15
		// gives tens 2, ones 3, mmtens 1, mmones 5.
		int ones = h % 10;
		int tens = h / 10;

		int mmones = m % 10;
		int mmtens = m / 10;

		if (!Global.is12Hour()) {
			partialUpdateViews.setImageViewResource(num1ViewId2, mWidgetSkinNumId[tens]);
			partialUpdateViews.setImageViewResource(num2ViewId2, mWidgetSkinNumId[ones]);
			partialUpdateViews.setImageViewResource(num3ViewId2, mWidgetSkinNumId[mmtens]);
			partialUpdateViews.setImageViewResource(num4ViewId2, mWidgetSkinNumId[mmones]);

		} else {
			// 12-hour digits come from h1, the hour read at the start, converted the same way.
			// Example: 23:15 shows 11:15.
			if (h1 == 0)
				h1 = 12;
			if (h1 > 12)
				h1 = h1 - 12;
			int ones1 = h1 % 10;
			int tens1 = h1 / 10;
			partialUpdateViews.setImageViewResource(num1ViewId2, mWidgetSkinNumId[tens1]);
			partialUpdateViews.setImageViewResource(num2ViewId2, mWidgetSkinNumId[ones1]);
			partialUpdateViews.setImageViewResource(num3ViewId2, mWidgetSkinNumId[mmtens]);
			partialUpdateViews.setImageViewResource(num4ViewId2, mWidgetSkinNumId[mmones]);
		}

		// The hint replaces the status text, and the city, icon and temperature views are hidden.
		partialUpdateViews.setTextViewText(statusViewId2, statusTimeHint);
		partialUpdateViews.setViewVisibility(cityViewId2, View.INVISIBLE);
		partialUpdateViews.setViewVisibility(iconViewId2, View.INVISIBLE);
		partialUpdateViews.setViewVisibility(tempViewId2, View.INVISIBLE);

		// alarm clock support: every installed clock app is tried, the last one found wins
		boolean bcontinue = true;
		// bcontinue starts true; each found clock clears it, and the root fallback runs only when
		// it is still true.
		try {
			context.getPackageManager().getPackageInfo("com.motorola.blur.alarmclock", PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName("com.motorola.blur.alarmclock",
	                    "com.motorola.blur.alarmclock.AlarmClock"));
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2, templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				// Destination rule as if/else: 100 gives 0; otherwise the list index, plus 1 with
				// location on.
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		try {
			// Platform alarm clock; when present it replaces the earlier time binding.
			context.getPackageManager().getPackageInfo(
					"com.android.alarmclock",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName("com.android.alarmclock",
									"com.android.alarmclock.AlarmClock"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// htc alarm clock support
		try {
			// Next clock package; this method reloads an empty city list in every block.
			context.getPackageManager().getPackageInfo(
					"com.htc.android.worldclock",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName("com.htc.android.worldclock",
									"com.htc.android.worldclock.WorldClockTabControl"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// samsung clock support
		try {
			// Next clock package; when present it takes over the time binding.
			context.getPackageManager().getPackageInfo(
					"com.sec.android.app.clockpackage",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName(
									"com.sec.android.app.clockpackage",
									"com.sec.android.app.clockpackage.ClockPackage"));

			PendingIntent templateIntent = PendingIntent.getActivity(
					context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			partialUpdateViews.setOnClickPendingIntent(iconViewId2,
					templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2,
					templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2,
						templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2,
					templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2,
						templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2,
					templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// alarm clock support
		try {
			// Platform desk clock through its AlarmClock class.
			context.getPackageManager().getPackageInfo("com.android.deskclock", PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER).setComponent(
					new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2, templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		try {
			// Last clock package, with a class under com.android.deskclock.
			context.getPackageManager()
					.getPackageInfo("com.google.android.deskclock",
							PackageManager.GET_UNINSTALLED_PACKAGES);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent = intent.addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(
							new ComponentName(
									"com.google.android.deskclock",
									"com.android.deskclock.AlarmClock"));
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, 0);
			partialUpdateViews.setOnClickPendingIntent(timeViewId2,
					templateIntent);
			intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				if (Global.getCityCount() == 0)
					Global.loadCityList(context);
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(iconViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(cityViewId2, templateIntent);
			if (dateViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(dateViewId2, templateIntent);
			if (weekdayViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(weekdayViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(tempViewId2, templateIntent);
			if (statusViewId2 != 0)
				partialUpdateViews.setOnClickPendingIntent(statusViewId2, templateIntent);
			partialUpdateViews.setOnClickPendingIntent(bgViewId2, templateIntent);
			bcontinue = false;
		} catch (Exception e) {
		}
		// no clock app found: the whole widget opens the weather app
		if (bcontinue) {
			// No clock found: the root opens WeatherApp, with a city index only when a city is
			// given.
			Intent intent = new Intent(context, WeatherApp.class);
			if (c != null) {
				int idx = Global.getICurWidgetCity(context);
				if (idx == 100) {
					idx = 0;
				} else if (Global.getMyLocationStatus(context)) {
					idx = Global.findCityInList(c.getCode()) + 1;
				} else {
					idx = Global.findCityInList(c.getCode());
				}

				intent.setAction(Integer.toString(idx));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent templateIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			partialUpdateViews.setOnClickPendingIntent(rootViewId2, templateIntent);
		}
		// Nests the content into the wrapper and pushes it.
		updateViews.removeAllViews(R.id.widget_root);
		updateViews.addView(R.id.widget_root, partialUpdateViews);
		appWidgetManager.updateAppWidget(componentName, updateViews);

	}


    
    /**
     * Shows a hint on the built-in transparent layout. City, icon and current temperature are
     * hidden so that only the hint text and the day background remain, and a tap on the root
     * opens WeatherApp.
     */
    static void updateAppWidgetHintSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_trans);
        Intent i =new Intent(context,  WeatherApp.class);
        // Flags 0 and an intent without action: a tap opens WeatherApp with no city index.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        rv.setTextViewText(R.id.widget_weather_desp, hint);
        rv.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);
        rv.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
        rv.setViewVisibility(R.id.widget_weather_icon, View.INVISIBLE);
        rv.setViewVisibility(R.id.weather_now_temp, View.INVISIBLE);
        rv.setOnClickPendingIntent(R.id.widget_root, launchPendingIntent);            
        // Pushes the transparent layout directly, without a wrapper.
        appWidgetManager.updateAppWidget(cn, rv);
    }


    /**
     * Default-skin hint without clock digits: the hint goes to the status view; date, city, icon
     * and temperature are hidden; and the root opens WeatherApp. refreshUI uses it for the
     * force-exit message.
     */
    static void updateAppWidgetHint(Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
    	 // Wrapper; rv is nested into its widget_root at the end.
    	 RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
         RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
         // Loads the default-skin ids when layoutId2 is 0.
         if( 0== layoutId2){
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
         
         
       

         Intent i =new Intent(context,  WeatherApp.class);
         
         // The status view shows the hint.
         rv.setTextViewText(statusViewId2, hint);
         try {
        	 	// Day or night background by Util.isDayTime; any exception falls back to
        	 	// wwwidget_bg_day1.
        	 	rv.setImageViewResource(bgViewId2, Util.isDayTime() ? bgResId2:bgResNId2);
         } catch (Exception e) {
            rv.setImageViewResource(bgViewId2, R.drawable.wwwidget_bg_day1);
         }
         rv.setViewVisibility(cityViewId2, View.INVISIBLE);
         rv.setViewVisibility(iconViewId2, View.INVISIBLE);
         rv.setViewVisibility(tempViewId2, View.INVISIBLE);
         // The date view is hidden only when the default skin declares it.
         if( 0 != dateViewId2){
        	 rv.setViewVisibility(dateViewId2, View.INVISIBLE);
         }
         // Flags 0 and an intent without action: the tap opens WeatherApp with no city index.
         PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
         rv.setOnClickPendingIntent(rootViewId2, pendingIntent); 
         
         // Replaces the wrapper's earlier child and pushes the hint.
         rview.removeAllViews(R.id.widget_root);
         rview.addView(R.id.widget_root, rv);
         
         appWidgetManager.updateAppWidget(cn, rview);
         
    }

   
    

    /**
     * Skin variant of the force-exit hint. The bundled skin package uses fixed numeric view ids;
     * other packages use the lazily resolved static ids.
     */
    static void updateAppWidgetHintSkin(String packageName, Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
        RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
        if( packageName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")){
            // The bundled skin package uses fixed view ids in its own layout.
            RemoteViews rv = new RemoteViews(packageName, R.layout.about_main_layout);
            // The tap intent has no action, so WeatherApp opens with no city index.
            Intent i =new Intent(context,  WeatherApp.class);
            // The hint goes into a fixed-id view, the same one the time hint uses.
            rv.setTextViewText(2131099661, hint);
            try {
                    rv.setImageViewResource(2131099658, R.drawable.addcity_list_item_more);
            } catch (Exception e) {
                rv.setImageViewResource(2131099658, R.drawable.wwwidget_bg_day1);
            }

            // Three fixed-id views are hidden so that only the hint and background remain.
            rv.setViewVisibility(2131099656, View.INVISIBLE);
            rv.setViewVisibility(2131099659, View.INVISIBLE);
            rv.setViewVisibility(2131099668, View.INVISIBLE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
            // A tap on the fixed-id root opens WeatherApp.
            rv.setOnClickPendingIntent(2131099655, pendingIntent); 

            rview.removeAllViews(R.id.widget_root);
            rview.addView(R.id.widget_root, rv);

            appWidgetManager.updateAppWidget(cn, rview);
        }else{
             // Installed skin: loads the ids lazily when layoutId is 0.
             if( 0== layoutId){
                 Global.loadSetting(context);
                 if(Global.isApkExist(context, Global.strCurrentWidgetSkin)){
                     final ThemeManager tm = ThemeManager.getInstance(context);
                     tm.resetSkinPackage(context, Global.strCurrentWidgetSkin);
                     layoutId = tm.getLayoutId("appwidget_provider_trans", Global.strCurrentWidgetSkin);
                     bgViewId = tm.getViewId("widget_bg", Global.strCurrentWidgetSkin);
                     ampmViewId = tm.getViewId("widget_am_pm", Global.strCurrentWidgetSkin);
                     dateViewId = tm.getViewId("widget_date", Global.strCurrentWidgetSkin);
                     weekdayViewId = tm.getViewId("widget_weekday", Global.strCurrentWidgetSkin);
                     nlDateViewId = tm.getViewId("widget_nl_date", Global.strCurrentWidgetSkin);
                     num1ViewId = tm.getViewId("widget_num_1", Global.strCurrentWidgetSkin);
                     num2ViewId = tm.getViewId("widget_num_2", Global.strCurrentWidgetSkin);
                     num3ViewId = tm.getViewId("widget_num_3", Global.strCurrentWidgetSkin);
                     num4ViewId = tm.getViewId("widget_num_4", Global.strCurrentWidgetSkin);
                     statusViewId = tm.getViewId("widget_weather_status", Global.strCurrentWidgetSkin);
                     highViewId = tm.getViewId("widget_high_temp", Global.strCurrentWidgetSkin);
                     lowViewId = tm.getViewId("widget_low_temp", Global.strCurrentWidgetSkin);
                     hlsepViewId = tm.getViewId("widget_high_low_sep", Global.strCurrentWidgetSkin);
                     windViewId = tm.getViewId("widget_wind", Global.strCurrentWidgetSkin);
                     widget_status_wind_sepId = tm.getViewId("widget_status_wind_sep", Global.strCurrentWidgetSkin);
                     widget_wind_low_sepId = tm.getViewId("widget_wind_low_sep", Global.strCurrentWidgetSkin);
                     cityViewId = tm.getViewId("widget_city_name", Global.strCurrentWidgetSkin);
                     iconViewId = tm.getViewId("widget_weather_icon", Global.strCurrentWidgetSkin);
                     tempViewId = tm.getViewId("weather_now_temp", Global.strCurrentWidgetSkin);
                     timeViewId = tm.getViewId("time", Global.strCurrentWidgetSkin);

                     rootViewId = tm.getViewId("widget_root", Global.strCurrentWidgetSkin);

                     refreshViewId = tm.getViewId("refresh_icon", Global.strCurrentWidgetSkin);
                     refreshView2Id = tm.getViewId("refresh_progress", Global.strCurrentWidgetSkin);
                     refreshRes1Id = tm.getdrawableId("music_download_progress", Global.strCurrentWidgetSkin);
                     refreshRes2Id = tm.getdrawableId("menu_refresh", Global.strCurrentWidgetSkin);

                     bgResId = tm.getdrawableId("widget_l_bg", Global.strCurrentWidgetSkin);
                     pmResId = tm.getdrawableId("wwpm", Global.strCurrentWidgetSkin);
                     amResId = tm.getdrawableId("wwam", Global.strCurrentWidgetSkin);
                     ampmemptyResId = tm.getdrawableId("wwam_pm_empty", Global.strCurrentWidgetSkin);

                     mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night", Global.strCurrentWidgetSkin);
                     mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night", Global.strCurrentWidgetSkin);
                     
                     mWidgetSkinNumId[0] = tm.getdrawableId("widget_num_0", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[1] = tm.getdrawableId("widget_num_1", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[2] = tm.getdrawableId("widget_num_2", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[3] = tm.getdrawableId("widget_num_3", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[4] = tm.getdrawableId("widget_num_4", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[5] = tm.getdrawableId("widget_num_5", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[6] = tm.getdrawableId("widget_num_6", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[7] = tm.getdrawableId("widget_num_7", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[8] = tm.getdrawableId("widget_num_8", Global.strCurrentWidgetSkin);
                     mWidgetSkinNumId[9] = tm.getdrawableId("widget_num_9", Global.strCurrentWidgetSkin);
                 }

             }
             // Inflates the skin layout from the skin package.
             RemoteViews rv = new RemoteViews(packageName, layoutId); 
             
             // The status view shows the hint; statusViewId is used without a zero check.
             rv.setTextViewText(statusViewId, hint);
             
             try {
                 // The skin's background id; if setting it throws, this app's wwwidget_bg_day1 id
                 // is used.
                 rv.setImageViewResource(bgViewId, bgResId);
             } catch (Exception e) {
                 rv.setImageViewResource(bgViewId, R.drawable.wwwidget_bg_day1);
             }

             // City, icon and temperature are hidden; the optional views below are hidden only
             // when declared.
             rv.setViewVisibility(cityViewId, View.INVISIBLE);
             rv.setViewVisibility(iconViewId, View.INVISIBLE);
             rv.setViewVisibility(tempViewId, View.INVISIBLE);
             if( 0 != highViewId){
                 rv.setViewVisibility(highViewId, View.INVISIBLE);
             }
             if( 0 != lowViewId){
                 rv.setViewVisibility(lowViewId, View.INVISIBLE);
             }
             if( 0 != hlsepViewId){
                 rv.setViewVisibility(hlsepViewId, View.INVISIBLE);
             }
             if( 0 != windViewId){
                 rv.setViewVisibility(windViewId, View.INVISIBLE);
             }
             // The refresh icon is hidden on a hint draw.
             if( 0 != refreshViewId){
                 rv.setViewVisibility(refreshViewId, View.INVISIBLE);
             }

             Intent i =new Intent(context,  WeatherApp.class);
             if(0 != widget_status_wind_sepId){
                 rv.setViewVisibility(widget_status_wind_sepId, View.INVISIBLE);
             }

             if(0 != widget_wind_low_sepId){
                 rv.setViewVisibility(widget_wind_low_sepId, View.INVISIBLE);
             }

             // A tap anywhere on the skin's root view opens WeatherApp. rootViewId is not
             // checked for 0, so the skin is expected to define widget_root.
             PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
             rv.setOnClickPendingIntent(rootViewId, pendingIntent); 
             

             // Nests the skin content into the wrapper and pushes it.
             rview.removeAllViews(R.id.widget_root);
             rview.addView(R.id.widget_root, rv);

             appWidgetManager.updateAppWidget(cn, rview);
         }

    }


    /**
     * Central redraw. It checks force exit, works out which city the widget shows, skips results
     * for other cities, restores a missing skin, honours the screen-off flag, reads the city file
     * and passes it to the drawer for the current skin. A null context does nothing; a null intent
     * means no city filter.
     */
    public static void refreshUI(Context context, Intent intent) {
        if (context != null) {
            // Starts StatusBarService on the first call in this process only.
            if (isFirst) {
                Intent serviceIntent = new Intent(context,StatusBarService.class);
                context.startService(serviceIntent) ;
                isFirst = false ;
            }
            ComponentName thisWidget = new ComponentName(context,
                    WeatherWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // Settings are reloaded so the skin name, force-exit state and widget city are
            // current.
            Global.loadSetting(context);
            // Force exit: shows the force-update hint in the current skin and nothing else.
            if (Global.isForceExit()) {
                // The default skin is recognized by its fixed package name; any other name that
                // exists as an installed package is a skin; anything else gets the built-in
                // transparent layout.
                if (Global.strCurrentWidgetSkin
                        .equals("com.pellanex.goweather.default")) {
                    updateAppWidgetHint(
                            context,
                            appWidgetManager,
                            thisWidget,
                            context.getResources().getString(
                                    R.string.force_update_text));
                } else if (Global.isApkExist(context,
                        Global.strCurrentWidgetSkin)) {
                    updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,
                            context, appWidgetManager, thisWidget, context
                                    .getResources().getString(
                                            R.string.force_update_text));
                } else {
                    updateAppWidgetHintSkin(context, appWidgetManager,
                            thisWidget, context.getResources().getString(
                                    R.string.force_update_text));
                }
            } else {
                // The city list is loaded before getICurWidgetCity and getCityCount are read.
                Global.loadCityList(context);
                String[] cityString = {};
                // A widget city of 100 selects the location city.
                if (Global.getICurWidgetCity(context) == 100) {
                    wg_location = true;
                } else {
                    wg_location = false;
                }
                // In location mode the test passes at once and cityString keeps its empty initial
                // value; otherwise getWidgetCityNameCode must return name, code and language id at
                // indexes 0, 1 and 2. A null result leads to the no-city hint.
                if ((wg_location || Global.getICurWidgetCity(context) == 100) || (cityString = Global
                                .getWidgetCityNameCode(context)) != null) {
                    String ccode = null;
                    // Only the city code is read from the intent.
                    if (intent != null) {
                        ccode = intent
                                .getStringExtra("com.pellanex.goweather.citycode");
                    }
                    // Draws when location is on and the widget shows the location city, when no
                    // city code came with the call, or when the code equals the widget city's
                    // code. Example: widget city code 101 and a result for 205: nothing is drawn.
                    if ((Global.getMyLocationStatus(context) && Global
                            .getICurWidgetCity(context) == 100)
                            || ccode == null
                            || (cityString.length > 1
                                    && ccode != null && ccode
                                        .equalsIgnoreCase(cityString[1]))) {
                        // If the current skin differs from the last one, or no longer exists, and
                        // the last skin still exists, the last one is restored and saved.
                        if ((Global.strLastWidgetSkin != null && !Global.strLastWidgetSkin
                                .equals(Global.strCurrentWidgetSkin))
                                || !Global.isWidgetSkinExist(context,
                                        Global.strCurrentWidgetSkin)) {
                            if (Global.isWidgetSkinExist(context,
                                    Global.strLastWidgetSkin)) {
                                Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
                                Global.saveStringSetting(context,
                                        "strCurrentWidgetSkin",
                                        Global.strCurrentWidgetSkin);
                            }
                        }
                        // Screen off without a forced refresh: stop before drawing.
                        if (isClosed && !isRsfresh) {
                            return;
                        }
                        // Clears the forced refresh so it covers this one draw only.
                        isRsfresh = false;
                        String filePath = context.getFilesDir()
                                .getAbsolutePath();
                        // Appends a slash only when the path lacks one.
                        if (filePath.charAt(filePath.length() - 1) != '/') {
                            filePath += "/";
                        }
                        // File name is the location file name in location mode, else the city
                        // code. Example: code 101 reads 101.dat in the files directory.
                        String tryfileName = filePath
                                + ((wg_location || Global.getICurWidgetCity(context) == 100) ? Global
                                        .getLctFileNameStr(context)
                                        : cityString[1]) + ".dat";
                        // Language id defaults to 2, or 1 in a Chinese locale; a listed city uses
                        // its stored id from cityString[2], which must be integer text.
                        int cityLangId = 2;
                        if (Global.isChineseLocale(context)) {
                            cityLangId = 1;
                        }
                        if (!wg_location && Global.getICurWidgetCity(context) != 100) {
                            cityLangId = Integer.parseInt(cityString[2]);
                        }
                        City primaryCity = null;
                        // Location mode with no saved file and an empty city list shows the
                        // no-city hint instead of a city.
                        if ((wg_location || Global
                                .getICurWidgetCity(context) == 100)
                                && !new File(tryfileName).exists()
                                && Global.getCityCount() <= 0) {
                            if (Global.strCurrentWidgetSkin
                                    .equals("com.pellanex.goweather.default")) {
                                updateAppWidgetTimeHint(
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources()
                                                .getString(
                                                        R.string.widget_no_city_hint));
                            } else if (Global.isApkExist(context,
                                    Global.strCurrentWidgetSkin)) {
                                updateAppWidgetTimeHintSkin(
                                        Global.strCurrentWidgetSkin,
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources()
                                                .getString(
                                                        R.string.widget_no_city_hint));
                            } else {
                                updateAppWidgetTimeHintSkin(
                                        context,
                                        appWidgetManager,
                                        thisWidget,
                                        null,
                                        context.getResources().getString(
                                                R.string.widget_no_city_hint));
                            }
                        } else {
                            // Reads the city from its saved file.
                            primaryCity = City.deserialize(tryfileName,
                                    cityLangId, context);
                            // A city that cannot be read becomes a placeholder named by
                            // R.string.locating, with code 000 and the locale's language id, and
                            // marked as the location city whatever the widget city is.
                            if (primaryCity == null) {
                                primaryCity = new City(
                                        context.getString(R.string.locating),
                                        "000",
                                        Global.isChineseLocale(context) ? 1
                                                : 2, context);
                                primaryCity.setMyLocationCity(true);
                            }
                            // In location mode the city read from the location file is marked as
                            // the location city.
                            if ((wg_location && Global
                                    .getICurWidgetCity(context) == 100)
                                    && primaryCity != null) {
                                primaryCity.setMyLocationCity(true);
                            }
                            if (primaryCity == null) {
                                if (!wg_location && Global
                                        .getICurWidgetCity(context) != 100) {
                                    primaryCity = new City(cityString[0],
                                            cityString[1], cityLangId, context);
                                } else {
                                    primaryCity = City.deserialize(
                                            tryfileName, cityLangId,
                                            context);
                                    if (primaryCity != null) {
                                        primaryCity.setMyLocationCity(true);
                                    }
                                }
                            }
                            // When the drawn city's code matches the result's code, a pending
                            // refresh ends here. After a manual refresh, an error action shows its
                            // toast. Then the action is reset and isRefreshing cleared, so this
                            // draw shows the idle refresh icon.
                            if (ccode != null
                                    && primaryCity != null
                                    && ccode.equalsIgnoreCase(primaryCity
                                            .getCode())) {
                                if (isRefreshing
                                        && refreshAction
                                                .equals("com.pellanex.goweather.nonetwork")) {
                                    // Toast for a network error, placed at the
                                    // addcity_info_toast_y offset.
                                    Util.showInfo(
                                            context,
                                            R.string.network_excepiton,
                                            (int) context
                                                    .getResources()
                                                    .getDimension(
                                                            R.dimen.addcity_info_toast_y));
                                } else if (isRefreshing
                                        && refreshAction
                                                .equalsIgnoreCase("com.pellanex.goweather.generalerror")) {
                                    // Toast for any other refresh error.
                                    Util.showInfo(
                                            context,
                                            R.string.refresh_exception,
                                            (int) context
                                                    .getResources()
                                                    .getDimension(
                                                            R.dimen.addcity_info_toast_y));
                                }
                                refreshAction = "com.pellanex.goweather.updatedweather";
                                isRefreshing = false;
                            }
                            // The drawer is chosen by skin name the same way as for the hints:
                            // default name, installed package, or the built-in transparent layout.
                            if (Global.strCurrentWidgetSkin
                                    .equals("com.pellanex.goweather.default")) {
                                if (primaryCity != null) {
                                    updateAppWidget(context,
                                            appWidgetManager, thisWidget,
                                            primaryCity);
                                }
                            } else if (Global.isApkExist(context,
                                    Global.strCurrentWidgetSkin)) {
                                if (primaryCity != null) {
                                    updateAppWidgetSkin(
                                            Global.strCurrentWidgetSkin,
                                            context, appWidgetManager,
                                            thisWidget, primaryCity);
                                }
                            } else {
                                if (primaryCity != null) {
                                    updateAppWidgetSkin(context,
                                            appWidgetManager, thisWidget,
                                            primaryCity);
                                }
                            }
                        }
                    }
                } else {
                    // No widget city is configured: show the hint instead
                    if (Global.strCurrentWidgetSkin
                            .equals("com.pellanex.goweather.default")) {
                        // No widget city: the time hint with the no-city text, in the current
                        // skin.
                        updateAppWidgetTimeHint(
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    } else if (Global.isApkExist(context,
                            Global.strCurrentWidgetSkin)) {
                        updateAppWidgetTimeHintSkin(
                                Global.strCurrentWidgetSkin,
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    } else {
                        updateAppWidgetTimeHintSkin(
                                context,
                                appWidgetManager,
                                thisWidget,
                                null,
                                context.getResources().getString(
                                        R.string.widget_no_city_hint));
                    }
                }
            }
        }
    }


    /**
     * Reads the system 12/24-hour setting and returns true only when it is 12. An unset setting,
     * read as null, or the value 24 gives false. The drawing code uses Global.is12Hour, not this
     * method.
     */
    public static boolean is12SystemTime(Context context) {
        String time12 = android.provider.Settings.System.getString(
                context.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        return (time12 != null && time12.equalsIgnoreCase("12"));
    }


    /**
     * Redraws with no city filter, so the configured widget city is read again.
     */
    public static void addCity(Context context) {
        refreshUI(context, null);
    }


    // Logging is disabled.
    private final static void log(String message) {
    }
}
