package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;

// Cached resource and view identifiers used by the widget, and helpers that push hint or
// status text into the widget's remote views, with skin lookups where a custom skin is in use.
public class WeatherWidgetProvider extends AppWidgetProvider{

    /**
     * All cached ids start at 0. In the checks below, 0 means either "not looked up yet" or "this
     * skin has no such view or drawable".
     */
    private static int layoutId;
    private static int layoutId2;
    private static int bgViewId;
    private static int bgViewId2;
    private static int ampmViewId;
    private static int dateViewId;
    private static int weekdayViewId;
    private static int nlDateViewId;
    private static int tempViewId;
    private static int tempViewId2;
    private static int timeViewId;
    private static int timeViewId2;
    private static int statusViewId;
    private static int statusViewId2;
    private static int highViewId;
    private static int lowViewId;
    private static int hlsepViewId;
    private static int windViewId;
    private static int widget_status_wind_sepId;
    private static int widget_wind_low_sepId;
    private static int cityViewId;
    private static int cityViewId2;
    private static int iconViewId;
    private static int rootViewId;
    private static int rootViewId2;
    private static int iconViewId2;
    private static int num1ViewId;
    private static int num2ViewId;
    private static int num3ViewId;
    private static int num4ViewId;


    private static int refreshViewId;
    private static int num1ViewId2;
    private static int num2ViewId2;
    private static int num3ViewId2;
    private static int num4ViewId2;
    private static int ampmViewId2;
    private static int dateViewId2;
    private static int weekdayViewId2;

    private static int refreshView2Id;
    private static int refreshRes1Id;
    private static int refreshRes2Id;
    private static int bgResId;
    private static int pmResId;
    private static int amResId;
    private static int ampmemptyResId;
    private static int amResId2;
    private static int pmResId2;
    private static int bgResId2;
    private static int bgResNId2;
    private static int ampmemptyResId2; 
    
    
    /**
     * Shared by both skin branches: whichever lookup ran last decides its contents. The eight
     * slots must match the eight weather icon names written by the lookups.
     */
    private static int[] mWeatherSkinIcon = new int[]{
    	R.drawable.edit_add_bg, R.drawable.day_night_bg,
    	R.drawable.day_night_legend1, R.drawable.delete,
    	R.drawable.devide, R.drawable.day_night_legend2,
    	R.drawable.edit_add_title_bg, R.drawable.day_night_btn
    	};
 
    /**
     * Slot n holds the digit-n drawable after a lookup, so the array must keep exactly ten
     * entries, 0 through 9.
     */
    private static int[] mWidgetSkinNumId = new int[]{
    	R.drawable.ads_bg,R.drawable.alert_dialog_icon,
		R.drawable.am,R.drawable.am_pm_empty,R.drawable.back,
		R.drawable.check_btn,R.drawable.city_option_bg_on,
		R.drawable.cloudsun,R.drawable.context_menu_bg,
		R.drawable.copyright};

    
    /**
     * Shows a hint on the built-in transparent layout. City, icon and current temperature are
     * hidden so that only the hint text and the day background remain, and a tap on the root
     * broadcasts to WeatherApp.
     */
    static void updateAppWidgetHintSkin(Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
        // Uses this app's own layout and R ids, so no skin lookup is needed here.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_trans);
        Intent i =new Intent(context,  WeatherApp.class);
        PendingIntent launchPendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        rv.setTextViewText(R.id.widget_weather_desp, hint);
        rv.setImageViewResource(R.id.widget_bg, R.drawable.wwwidget_bg_day1);
        rv.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
        rv.setViewVisibility(R.id.widget_weather_icon, View.INVISIBLE);
        rv.setViewVisibility(R.id.weather_now_temp, View.INVISIBLE);
        rv.setOnClickPendingIntent(R.id.widget_root, launchPendingIntent);            
        appWidgetManager.updateAppWidget(cn, rv);
    }

    /**
     * Shows a hint using the default skin. The default skin layout is built with its ids, then
     * nested inside the wwwempty wrapper, which is what the widget receives.
     */
    static void updateAppWidgetHint(Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
    	 RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
         RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
         // layoutId2 doubles as the "already loaded" flag: while it is 0 the whole block runs, so
         // every id below is resolved once per process and reused. If the default skin reports 0
         // for the layout, the lookups repeat on every call.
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
        	 
        	 // Fills slots 0 to 9 with the default skin's digit drawables, in digit order.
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
         
         rv.setTextViewText(statusViewId2, hint);
         // If choosing the day or night background throws, the widget falls back to the built-in
         // day background.
         try {
        	 	rv.setImageViewResource(bgViewId2, Util.isDayTime() ? bgResId2:bgResNId2);
         } catch (Exception e) {
            rv.setImageViewResource(bgViewId2, R.drawable.wwwidget_bg_day1);
         }
         rv.setViewVisibility(cityViewId2, View.INVISIBLE);
         rv.setViewVisibility(iconViewId2, View.INVISIBLE);
         rv.setViewVisibility(tempViewId2, View.INVISIBLE);
         // dateViewId2 is the only default-skin view that may be absent; 0 means it was not found.
         if( 0 != dateViewId2){
        	 rv.setViewVisibility(dateViewId2, View.INVISIBLE);
         }
         // Request code 0 and flags 0 with the same target intent, as in the other methods, so the
         // system hands back one shared PendingIntent rather than a new one per update.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
         rv.setOnClickPendingIntent(rootViewId2, pendingIntent); 
         
         // Empties widget_root in the wrapper layout so the themed view tree becomes its only
         // child.
         rview.removeAllViews(R.id.widget_root);
         rview.addView(R.id.widget_root, rv);
         
         appWidgetManager.updateAppWidget(cn, rview);
         
    }
   
    

    /**
     * Shows a hint using the widget skin whose package name is given. The bundled skin package
     * takes the fixed-id branch; any other package goes through ids looked up by name. packageName
     * must not be null, because equalsIgnoreCase is called on it.
     */
    static void updateAppWidgetHintSkin(String packageName, Context context, AppWidgetManager appWidgetManager,
            ComponentName cn, String hint) {
        RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.wwwempty);
        // The match ignores case, so any capitalisation of the bundled skin's package name takes
        // this branch.
        if( packageName.equalsIgnoreCase("com.pellanex.goweather.widgetskin")){
            // The bundled skin package uses fixed view ids in its own layout.
            RemoteViews rv = new RemoteViews(packageName, R.layout.about_main_layout);
            Intent i =new Intent(context,  WeatherApp.class);
            // These numbers are view ids inside the bundled skin's layout, not ids of this app, so
            // they change only if that package's layout changes.
            rv.setTextViewText(2131099661, hint);
            try {
                    rv.setImageViewResource(2131099658, R.drawable.addcity_list_item_more);
            } catch (Exception e) {
                rv.setImageViewResource(2131099658, R.drawable.wwwidget_bg_day1);
            }

            rv.setViewVisibility(2131099656, View.INVISIBLE);
            rv.setViewVisibility(2131099659, View.INVISIBLE);
            rv.setViewVisibility(2131099668, View.INVISIBLE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            rv.setOnClickPendingIntent(2131099655, pendingIntent); 

            rview.removeAllViews(R.id.widget_root);
            rview.addView(R.id.widget_root, rv);

            appWidgetManager.updateAppWidget(cn, rview);
        }else{
             // Every skin id is resolved only while layoutId is 0, against the skin current at
             // that moment, and reused on later calls. If the skin package is not installed,
             // everything stays 0 and the lookup is retried on the next call.
             if( 0== layoutId){
                 // Settings are loaded first so Global.strCurrentWidgetSkin names the chosen skin
                 // before the package check and lookups.
                 Global.loadSetting(context);
                 if(Global.isApkExist(context, Global.strCurrentWidgetSkin)){
                     final ThemeManager tm = ThemeManager.getInstance(context);
                     // Points the theme manager at the chosen skin before any id lookup, so the
                     // ids below resolve inside that package.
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
             // The layout is inflated from the skin package, so every view and drawable id used
             // below must come from that package's lookups, not from this app's R class.
             RemoteViews rv = new RemoteViews(packageName, layoutId); 
             
             rv.setTextViewText(statusViewId, hint);
             
             // If setting the skin background throws, the built-in day background is used instead.
             try {
                 rv.setImageViewResource(bgViewId, bgResId);
             } catch (Exception e) {
                 rv.setImageViewResource(bgViewId, R.drawable.wwwidget_bg_day1);
             }

             rv.setViewVisibility(cityViewId, View.INVISIBLE);
             rv.setViewVisibility(iconViewId, View.INVISIBLE);
             rv.setViewVisibility(tempViewId, View.INVISIBLE);
             // A 0 id means the skin has no such view, so optional views are hidden only when
             // present. The city, icon and temperature views are hidden without a check, so every
             // skin is expected to define them.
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

             // A tap anywhere on the skin's root view sends the broadcast. rootViewId is not
             // checked for 0, so the skin is expected to define widget_root.
             PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
             rv.setOnClickPendingIntent(rootViewId, pendingIntent); 
             

             // Empties widget_root in the wrapper so the skin's tree is its only child before it
             // is nested.
             rview.removeAllViews(R.id.widget_root);
             rview.addView(R.id.widget_root, rv);

             appWidgetManager.updateAppWidget(cn, rview);
         }

    }


}
