package com.pellanex.goweather.widget;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;

/**
 * Widget provider: handles incoming broadcast actions and reloads the skin resource identifiers.
 */
public class WeatherWidgetProvider extends AppWidgetProvider{
	
    /**
     * Holds the action of the last weather-error broadcast, starting as the updated-weather
     * action.
     */
    private static String refreshAction = "com.pellanex.goweather.updatedweather";
	
    public static boolean isEnable = false;
    public static boolean isClosed = false; 
    public static boolean isRsfresh = true;
    private static boolean wg_location=false;
    private static boolean  isRefreshing = false;
    /**
     * Ids without a suffix belong to an installed skin package. The same names ending in 2 belong
     * to the built-in default skin.
     */
    private static int layoutId, bgViewId, ampmViewId, dateViewId, weekdayViewId,nlDateViewId;
	private static int num1ViewId, num2ViewId, num3ViewId, num4ViewId;
	private static int statusViewId, highViewId, lowViewId, hlsepViewId, windViewId, cityViewId;
	private static int iconViewId, tempViewId, timeViewId, rootViewId, refreshViewId;

	private static int layoutId2, bgViewId2, ampmViewId2, dateViewId2, weekdayViewId2;
	private static int num1ViewId2, num2ViewId2, num3ViewId2, num4ViewId2;
	private static int statusViewId2, cityViewId2, iconViewId2, tempViewId2, timeViewId2, rootViewId2;

	private static int bgResId;
	private static int bgResId2, bgResNId2;
	private static int pmResId, pmResId2, amResId, amResId2, ampmemptyResId, ampmemptyResId2;
	/**
	 * These initial drawables are placeholders until a widgetchanged broadcast overwrites every
	 * entry from the chosen skin.
	 */
	private static int[] mWeatherSkinIcon = {  
		com.pellanex.goweather.R.drawable.edit_add_bg,  com.pellanex.goweather.R.drawable.day_night_bg ,	
		com.pellanex.goweather.R.drawable.day_night_legend1,  com.pellanex.goweather.R.drawable.delete,	
		com.pellanex.goweather.R.drawable.devide,	com.pellanex.goweather.R.drawable.day_night_legend2,  
		com.pellanex.goweather.R.drawable.edit_add_title_bg,  com.pellanex.goweather.R.drawable.day_night_btn,
	}; 
	private static int[] mWidgetSkinNumId = {  
		com.pellanex.goweather.R.drawable.ads_bg,  com.pellanex.goweather.R.drawable.alert_dialog_icon ,	
		com.pellanex.goweather.R.drawable.am,    com.pellanex.goweather.R.drawable.am_pm_empty,	
		com.pellanex.goweather.R.drawable.back,	   com.pellanex.goweather.R.drawable.check_btn,  
		com.pellanex.goweather.R.drawable.city_option_bg_on, com.pellanex.goweather.R.drawable.cloudsun,
		com.pellanex.goweather.R.drawable.context_menu_bg,  com.pellanex.goweather.R.drawable.copyright
	};
	
	
	private static int widget_status_wind_sepId, widget_wind_low_sepId;
	private static int refreshRes1Id,refreshRes2Id, refreshView2Id;
	
	public static Context mContext = null;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Null context or intent returns before the base class sees the broadcast.
		if (context == null || intent == null)
			return;
		
		super.onReceive(context, intent);
		// The context is kept statically for use outside this call. It is replaced on every
		// broadcast.
		mContext = context;
		// isEnable is reloaded from the "wg_enable" setting on each broadcast, defaulting to
		// false. Most branches only redraw when it is true.
		isEnable =Global.loadBooleanSetting(mContext, "wg_enable", false);
		String action = intent.getAction();
			// These four actions share one path. widgetchanged reloads skin ids and widgetdefcity
			// picks the location mode, and then all four redraw if enabled.
			if ((action.equalsIgnoreCase("android.intent.action.TIME_SET"))||(action.equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED"))||(action.equalsIgnoreCase("com.pellanex.weather.widgetchanged"))||(action.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity"))) {
				if(action.equalsIgnoreCase("com.pellanex.weather.widgetchanged"))
				{
					isClosed = false;
					Global.loadSetting(mContext);
					// an installed skin package is used; otherwise the built-in default skin
					if(Global.isApkExist(mContext, Global.strCurrentWidgetSkin)){
						// Zeroing the default-skin layout id leaves only layoutId nonzero after
						// this branch. The else branch does the reverse with layoutId.
						layoutId2=0;
						ThemeManager tm = ThemeManager.getInstance(mContext);
						// The skin package is reset before any lookup so that every id below comes
						// from the newly chosen package.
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
						

						// Slots are fixed: 0 sun, 1 cloud, 2 dark cloud, 3 rain, 4 snow, 5 fog, 6
						// sun night, 7 cloud night. These fill all eight entries.
						mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night", Global.strCurrentWidgetSkin);
						mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night", Global.strCurrentWidgetSkin);

						// Entry n holds the drawable for digit n, 0 to 9, which fills all ten
						// entries.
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
						layoutId=0;
						// The default skin uses the non-"_trans" layout and fewer views, with no
						// high/low, wind or separators. Its ids go into the "2" fields.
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
						
						// The default skin has separate day and night backgrounds, while the
						// package skin uses the single bgResId.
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
				if(action.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity")){
					isClosed = false;
					String isMyLocal = intent.getStringExtra("isMyLocation");
					// The widget shows the location city when either the extra says so or the
					// stored widget city index is 100.
					if("isMyLocation".equals(isMyLocal)||(Global.getICurWidgetCity(mContext)==100)){
						wg_location =true;
					}else{
						wg_location = false;
					}
				}
				if (isEnable) {
					refreshUI(mContext, null);
				}
				
			}			
			else if (action.equalsIgnoreCase("com.pellanex.goweather.lanchange")) 
			{
				isClosed = false;
				{
					log("isEnable = " + isEnable);
			    	if (isEnable) {
			    		refreshUI(mContext,null);
			    	}
				}
		    }
			else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
				Global.loadSetting(mContext);	
				// The low-battery flag is only set when both auto-close and auto-update are on. In
				// every other case it is cleared, so a stale true never survives turning either
				// setting off.
				if(Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate)
				{
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);  
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); 
					
					// Battery percent is computed as level*100/scale, with scale taken as 100 when
					// the extra is absent. For example, level 30 of scale 200 gives 15, and a
					// threshold of 15 turns the auto-close flag on. Integer division truncates, so
					// level 29 of 200 gives 14.
					if(level*100/intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100) <= Global.iSettingAutoCloseUpdateNum)
					{
						Global.bAutoCloseUpdate = true;
					}
					else
						Global.bAutoCloseUpdate = false;
				}
				else
				{
					Global.bAutoCloseUpdate = false;
				}
			}
			else if (action.equalsIgnoreCase("com.pellanex.goweather.updatedweather")) {
				String mCityname = intent.getStringExtra("com.pellanex.goweather.cityname");
				String mCitycode = intent.getStringExtra("com.pellanex.goweather.citycode");
				Global.loadSetting(mContext);
				Global.loadCityList(mContext);				
				wg_location = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
				
				// A widget city index of 100 is the location city, the same test used for
				// widgetdefcity. This result overrides the isMyLocationCity extra read just above.
				if(Global.getICurWidgetCity(mContext) == 100){
					wg_location = true;
				}else{
					wg_location = false;
				}
				
				// City type defaults to 2 when the sender gives none.
				int citytype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
				City city = new City();
				int index = -1;
				if(wg_location)
				{
					// With location turned off, the broadcast is dropped without any widget
					// refresh.
					if(!Global.getMyLocationStatus(mContext))
						return;
					String file_path = mContext.getFilesDir().getAbsolutePath();
					// A trailing slash is added if missing so the file name joins the directory
					// correctly, giving "<files dir>/<name>.dat".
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
					index = Global.findCityInList(mCitycode);
					if(index != -1)
					{
						city = Global.getCity(index);
					}
				}
				
				// city starts as a new City, so cancel still runs when the code is not in the
				// list. Only a failed deserialize leaves it null.
				if(city != null)
					city.cancel();
				
				isRsfresh = true;
				if (isEnable) {
					// Only weather-result broadcasts pass city name, code and type to refreshUI.
					// All other branches pass null.
					Intent updateIntent = new Intent();
					updateIntent.putExtra("com.pellanex.goweather.cityname", mCityname);
					updateIntent.putExtra("com.pellanex.goweather.citycode", mCitycode);
					updateIntent.putExtra("com.pellanex.goweather.citytype", citytype);
					refreshUI(mContext, updateIntent);
				}
		    }
			else if(action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")||action.equalsIgnoreCase("com.pellanex.goweather.generalerror")) {

		    	// The latest error action replaces the initial updatedweather value kept in
		    	// refreshAction.
		    	refreshAction = action;
				String mCityname = intent.getStringExtra("com.pellanex.goweather.cityname");
				String mCitycode = intent.getStringExtra("com.pellanex.goweather.citycode");
				Global.loadSetting(mContext);
				Global.loadCityList(mContext);				
				int citytype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
				City city = new City();
				int index = -1;
				// wg_location is not recomputed here. It keeps whatever the last updatedweather or
				// widgetdefcity broadcast left in this static field.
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
					index = Global.findCityInList(mCitycode);
					if(index != -1)
					{
						city = Global.getCity(index);
					}
				}
				if(city != null)
					city.cancel();
				isRsfresh = true;

				if (isEnable) {
					Intent updateIntent = new Intent();
					updateIntent.putExtra("com.pellanex.goweather.cityname", mCityname);
					updateIntent.putExtra("com.pellanex.goweather.citycode", mCitycode);
					updateIntent.putExtra("com.pellanex.goweather.citytype", citytype);
					refreshUI(mContext, updateIntent);
				}
		    }
		    else if (action.equals("com.pellanex.goweather.forceexit") || action.equals("com.pellanex.goweather.unforceexit")) {
				if (isEnable) {
					refreshUI(mContext,null);
				}
		    }
		    else if ("myLocationCityInfoIsChanged".equals(action)) {
		    	// A location change only redraws when location is enabled.
		    	if(Global.getMyLocationStatus(mContext)){
		    		if (isEnable) {
		    			refreshUI(mContext,null);
		    		}
		    	}
		    }
		    else if (action.equals("android.intent.action.USER_PRESENT")) {
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("android.intent.action.ANSWER")) {
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("android.intent.action.PHONE_STATE")) {
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("com.medizwoz.weather.screenoff")){
				isClosed = true;
		    }
		    else if (action.equals("com.medizwoz.weather.screenon")) {
				isClosed = false;
		    	if (isEnable) {
					refreshUI(mContext,null);
		    	}
		    }
		    else if (action.equals("com.medizwoz.weather.widgetrefresh")) {
				// isRsfresh is false unless the extra is present and true. This branch and the
				// next refresh even when isEnable is false.
				isRsfresh = intent.getBooleanExtra("onConfigurationChanged",false);
				refreshUI(mContext,null);
		    }
		    
		    else if (action.equals("com.pellanex.widget.widgetrefresh")){
				// isRefreshing is set before refreshUI runs.
				isRefreshing = true;
		    	refreshUI(mContext,null);
		    }
		}
}
