/*
 * Drives a medium home-screen weather widget. Platform and app broadcasts arrive in onUpdate and
 * onReceive, which reload settings and resolve layout, view and drawable ids into static fields,
 * taken either from an installed skin package or from the default skin. Both then call refreshUI,
 * which chooses between a hint (forced exit, no city) and one city's weather. For weather it loads
 * a City from a .dat file in the app's files directory and hands it to one of several builders,
 * which fill RemoteViews and push them through AppWidgetManager. A zero layoutId or layoutId2
 * tells the builders to re-resolve that family of ids, and isClosed, isRsfresh and wg_location
 * steer what refreshUI draws.
 */
package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.pellanex.goweather.R;
import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;

import java.io.File;

/**
 * The platform creates a new provider instance for each broadcast, so everything this class keeps
 * between calls lives in static fields that last only as long as the process.
 */
public class WeatherMWidgetProvider extends AppWidgetProvider
{
	
	private static final String TAG = "WeatherMWidgetProvider";
	
	public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
	public static String ACTION_WIDGET_SETTINGS = "ActionReceiverSettings";
	public static String ACTION_WIDGET_ABOUT = "ActionReceiverAbout";
		
	/**
	 * Layout id of the installed skin's single-day layout. Zero means the skin ids below are
	 * unresolved, and each skin builder then resolves them again before inflating. Resolving skin
	 * ids in onReceive or a builder zeroes layoutId2, and resolving default ids zeroes this field,
	 * so at most one family is marked current after those paths.
	 */
	private static int layoutId;
	/**
	 * Default-skin layout id. The builders use it only as a "resolved" marker and inflate
	 * R.layout.appwidget_m_provider directly.
	 */
	private static int layoutId2;
	/**
	 * The skin's multi-day forecast layout, inflated by updateMutiAppWidgetSkin instead of
	 * layoutId.
	 */
	private static int layoutId3;
	/**
	 * Ids without a suffix come from the installed skin package and are applied to layouts
	 * inflated from that package. Ids ending in 2 come from the default skin through
	 * ThemeManager's static lookups and are applied to the app's own appwidget_m_provider layout.
	 */
	private static int rootViewId ;
	private static int rootViewId2;
	private static int bgViewId ;
	private static int bgViewId2;
	private static int iconViewId;
	private static int iconViewId2;
	private static int cityViewId;
	private static int cityViewId2;
	private static int hlViewId;
	private static int hlViewId2;
	private static int desViewId;
	private static int desViewId2;
	private static int tempViewId;
	private static int tempViewId2;
	/**
	 * Background drawable ids for the skin and for the default skin. If setting one throws, the
	 * builders switch to the bundled R.drawable.wwwidget_m_bg1.
	 */
	private static int bgResId;
	private static int bgResId2;
	/**
	 * Icons indexed by the City's weather type, 0 to 5. Only the missing-skin builder
	 * updateAppWidgetSkin(Context, ...) uses them, picking bundled night drawables directly for
	 * types 0 and 1.
	 */
	private static int [] mWeatherIcon = {
		R.drawable.widget_s_sun,
		R.drawable.widget_s_cloud,
		R.drawable.widget_s_dark_cloud,
		R.drawable.widget_s_rain,
		R.drawable.widget_s_snow,
		R.drawable.widget_s_fog
	};
	/**
	 * Eight icon slots. Slots 0 to 5 hold the day icons for weather types 0 to 5, and slots 6 and
	 * 7 hold the night icons for types 0 and 1, matching the lookups in the builders. The initial
	 * drawables are overwritten whenever skin or default-skin ids are resolved.
	 */
	private static int [] mWeatherSkinIcon = {
		R.drawable.edit_add_bg,
		R.drawable.day_night_bg,
		R.drawable.day_night_legend1,
		R.drawable.delete,
		R.drawable.devide,
		R.drawable.day_night_legend2,
		R.drawable.edit_add_title_bg,
		R.drawable.day_night_btn
	};
	
	/**
	 * Mirrors the persisted "mwg_enable" setting. onReceive reloads it on every broadcast, and
	 * most branches redraw only while it is true.
	 */
	public static boolean isEnable = false;
	/**
	 * Set by the screen-off broadcast and cleared by most redraw triggers. While it is true,
	 * refreshUI skips drawing weather unless isRsfresh grants one pass.
	 */
	public static boolean isClosed = false;
	/**
	 * One-shot permit checked by refreshUI, which clears it whenever it reaches the check. A
	 * weather update sets it, and so does a widgetrefresh broadcast whose onConfigurationChanged
	 * extra is true.
	 */
	public static boolean isRsfresh = true;
	
	/**
	 * Most recent Context handed to onUpdate or onReceive.
	 */
	public static Context mContext = null;
	
	/**
	 * True when the widget should show the located city. refreshUI then reads the file named by
	 * Global.getLctFileNameStr instead of a file named after the configured city's code. A
	 * widget-city setting of 100 has the same effect in every check.
	 */
	private static boolean wg_location = false;
	
	private static String lastSkin = "";
	
	/**
	 * View ids for four forecast columns in the multi-day skin layout. They are resolved by index
	 * from names widget_m_forcast0 to widget_m_forcast3 plus a suffix. updateMutiForcast indexes
	 * them by day, so the configured forecast count must stay at four or below.
	 */
	private static int[] mForcastViewID = new int[4];
	private static int[] mForcastDateID = new int[4];
	private static int[] mForcastIconID = new int[4];
	private static int[] mForcastHLID	= new int[4];
	
    /**
     * The host calls this for scheduled and first updates. appWidgetIds is not used, because every
     * builder updates through the provider's ComponentName, which redraws all placed instances at
     * once.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    	mContext = context;
    	// A host update lifts the screen-off block so the refreshUI call below can draw.
    	isClosed = false;
    	
    	// Settings are loaded before anything else because the skin name checked next is read from
    	// Global.strCurrentWidgetSkin.
    	Global.loadSetting(context);
		Global.changeWidgetSkinValueIfNoExist(context);
		
		// If the skin package named by the setting is installed, ids come from it through a
		// ThemeManager instance; otherwise they come from the default skin. Unlike the
		// widgetchanged branch of onReceive, this path leaves the other family's layout id as it
		// was.
		boolean bRet = Global.isApkExist(context,Global.strCurrentWidgetSkin);
    	
    	if(bRet)
    	{
	    	{
				ThemeManager tm = ThemeManager.getInstance(context);	
				
				// The skin package is reset before any lookup, as in every skin branch, and every
				// lookup passes the same skin name.
				tm.resetSkinPackage(context,Global.strCurrentWidgetSkin);
	    		layoutId = tm.getLayoutId("appwidget_m_provider_trans",Global.strCurrentWidgetSkin);
	    		layoutId3 =  tm.getLayoutId("appwidget_m_provider_trans2",Global.strCurrentWidgetSkin);
	    		rootViewId = tm.getViewId("widget_m_root",Global.strCurrentWidgetSkin);
	    		bgViewId = tm.getViewId("widget_m_bg",Global.strCurrentWidgetSkin);
	    		iconViewId = tm.getViewId("widget_m_weather_icon",Global.strCurrentWidgetSkin);
	    		cityViewId = tm.getViewId("widget_m_cityname",Global.strCurrentWidgetSkin);
	    		hlViewId = tm.getViewId("widget_m_hi_low",Global.strCurrentWidgetSkin);
	    		desViewId = tm.getViewId("widget_m_desp",Global.strCurrentWidgetSkin);
	    		tempViewId = tm.getViewId("widget_m_now_temp",Global.strCurrentWidgetSkin);
	    		bgResId = tm.getdrawableId("widget_m_bg",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
	    		mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
	    		// Resolves the four forecast columns, each as a container view plus date, icon and
	    		// hi/low children named with _date, _icon and _hi_low suffixes.
	    		for(int i = 0;i<4;i++)
	    		{
	    			mForcastViewID[i] = tm.getViewId("widget_m_forcast"+i,Global.strCurrentWidgetSkin);
	    			mForcastDateID[i] = tm.getViewId("widget_m_forcast"+i+"_date",Global.strCurrentWidgetSkin);
	    			mForcastIconID[i] = tm.getViewId("widget_m_forcast"+i+"_icon",Global.strCurrentWidgetSkin);
	    			mForcastHLID[i] = tm.getViewId("widget_m_forcast"+i+"_hi_low",Global.strCurrentWidgetSkin);
	    		}
	    	}
		}
    	else
		{
				layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,"appwidget_m_provider_trans");
				rootViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_root");
				bgViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_bg");
				iconViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_weather_icon");
				cityViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_cityname");
				hlViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_hi_low");
				desViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_desp");
				tempViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_now_temp");
				bgResId2 = ThemeManager.getDefaultSkinDrawableId(context,"widget_m_bg");
				mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun");
				mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud");
				mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_dark_cloud");
				mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_rain");
				mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_snow");
				mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_fog");
				mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun_night");
				mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud_night");
		}
    	// Draws at once with the ids just resolved. Depending on settings and city data, refreshUI
    	// may still show a hint rather than weather.
    	refreshUI(context,null);
    	
       	// Persisting the enabled state matters because onReceive reloads isEnable from the setting
       	// rather than trusting the static field.
       	isEnable = true;
    	Global.saveBooleanSetting(context, "mwg_enable", true);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
    }
    
    @Override
    public void onEnabled(Context context)
    {
		// Runs when the first instance is placed. It persists the enabled flag and starts
		// StatusBarService; refreshUI also starts that service once per process through isFirst.
		isEnable = true;
		Global.loadSetting(context);
		Global.saveBooleanSetting(context, "mwg_enable", true);
		context.startService(new Intent(context, StatusBarService.class));
		super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context)
    {
		// Runs when the last instance is removed. Persisting false makes every later broadcast
		// that checks isEnable skip redrawing.
		isEnable = false;
		
    	Global.saveBooleanSetting(context, "mwg_enable", false);
		
		super.onDisabled(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent's action is dereferenced below, so a missing context or intent ends the call
        // here.
        if (context == null || intent == null)
        {
            return;
        }
        // The base class turns the standard widget actions into calls to onUpdate, onEnabled,
        // onDisabled and onDeleted before the custom actions are matched below.
        super.onReceive(context, intent);

        mContext = context;
        
        log("=========MonReceive===========");
        String strAction = intent.getAction();
        log("onReceive.... 111 "+strAction);
        
        // Reloaded on every broadcast because a new process starts with the static default of
        // false even though the widget is still placed.
        isEnable = Global.loadBooleanSetting(context, "mwg_enable", false);
        
        // Time change, skin change and default-city change all end in one redraw guarded by
        // isEnable. The inner checks do the extra work for the skin change and the default-city
        // change.
        if (strAction.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)
            || strAction.equalsIgnoreCase("com.pellanex.weather.widgetchanged")
            || strAction.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity"))
        {
        	// Skin change: every id is resolved again for the newly selected skin. The other
        	// family's layout id is zeroed so the lazy resolvers in the builders know which set is
        	// current.
        	if(strAction.equalsIgnoreCase("com.pellanex.weather.widgetchanged"))
        	{
        		Global.loadSetting(context);
        		isClosed = false;

        		boolean bRet = Global.isApkExist(context,Global.strCurrentWidgetSkin);
            	
            	if(bRet)
            	{
                	{
        				ThemeManager tm = ThemeManager.getInstance(context);	
        				
        	    		layoutId2 = 0;
        				tm.resetSkinPackage(context,Global.strCurrentWidgetSkin);
        	    		layoutId = tm.getLayoutId("appwidget_m_provider_trans",Global.strCurrentWidgetSkin);
        	    		layoutId3 =  tm.getLayoutId("appwidget_m_provider_trans2",Global.strCurrentWidgetSkin);
        	    		rootViewId = tm.getViewId("widget_m_root",Global.strCurrentWidgetSkin);
        	    		bgViewId = tm.getViewId("widget_m_bg",Global.strCurrentWidgetSkin);
        	    		iconViewId = tm.getViewId("widget_m_weather_icon",Global.strCurrentWidgetSkin);
        	    		cityViewId = tm.getViewId("widget_m_cityname",Global.strCurrentWidgetSkin);
        	    		hlViewId = tm.getViewId("widget_m_hi_low",Global.strCurrentWidgetSkin);
        	    		desViewId = tm.getViewId("widget_m_desp",Global.strCurrentWidgetSkin);
        	    		tempViewId = tm.getViewId("widget_m_now_temp",Global.strCurrentWidgetSkin);
        	    		bgResId = tm.getdrawableId("widget_m_bg",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
        	    		mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
        	    		for(int i = 0;i<4;i++)
        	    		{
        	    			mForcastViewID[i] = tm.getViewId("widget_m_forcast"+i,Global.strCurrentWidgetSkin);
        	    			mForcastDateID[i] = tm.getViewId("widget_m_forcast"+i+"_date",Global.strCurrentWidgetSkin);
        	    			mForcastIconID[i] = tm.getViewId("widget_m_forcast"+i+"_icon",Global.strCurrentWidgetSkin);
        	    			mForcastHLID[i] = tm.getViewId("widget_m_forcast"+i+"_hi_low",Global.strCurrentWidgetSkin);
        	    		}
        	    	}
        		}
            	else
            	{
            		layoutId = 0;
            		layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,"appwidget_m_provider_trans");
            		rootViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_root");
            		bgViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_bg");
            		iconViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_weather_icon");
            		cityViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_cityname");
            		hlViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_hi_low");
            		desViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_desp");
            		tempViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_now_temp");
            		bgResId2 = ThemeManager.getDefaultSkinDrawableId(context,"widget_m_bg");
            		mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun");
            		mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud");
            		mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_dark_cloud");
            		mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_rain");
            		mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_snow");
            		mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_fog");
            		mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun_night");
            		mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud_night");
            	}
        	}
            // Default city changed. Either the "isMyLocation" extra or a widget-city setting of
            // 100 selects the located city. Example: the extra is absent and the setting is 3, so
            // wg_location becomes false and refreshUI reads the configured city's file.
            if (strAction.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity"))
            {
            	isClosed = false;
                String val = intent.getStringExtra("isMyLocation");
                if ("isMyLocation".equals(val) || Global.getICurWidgetCity(context) == 100)
                {
                    wg_location = true;
                }
                else
                {
                    wg_location = false;
                }
            }

        	if(isEnable)
        	{
                refreshUI(context,null);
        	}
        }
        else if (strAction.equalsIgnoreCase("com.pellanex.goweather.updatedweather"))
        {
            //刷新
            String cityname = intent.getStringExtra("com.pellanex.goweather.cityname");
            // Weather update for one city. The cityname, citycode and citytype extras are
            // forwarded to refreshUI, which reads only citycode to decide whether the update
            // concerns the widget's city.
            String citycode = intent.getStringExtra("com.pellanex.goweather.citycode");
            
            Global.loadSetting(context);
            Global.loadCityList(context);
            
            // Whatever this extra says, wg_location is decided by the widget-city setting just
            // below, where 100 selects the located city.
            wg_location = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
            //最后一次出现的城市是否为定位城市
            if (Global.getICurWidgetCity(context) == 100)
            {
            	wg_location = true;
            }
            else
            {
            	wg_location = false;
            }
            
            // Defaults to 2 when absent. For the located city it is also the storage type passed
            // to City.deserialize.
            int citytype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
            // A blank City stays as the result when a fixed city's code is not in the list. For
            // the located city it is replaced by the deserialized file, which can be null.
            City city = new City();
            
            if (!wg_location && Global.getICurWidgetCity(context) != 100)
            {
                // findCityInList searches the list loaded just above and returns -1 when the code
                // is absent.
                int index = Global.findCityInList(citycode);
                if (index != -1)
                {
                    city = Global.getCity(index);
                }
            }
            else
            {
                //更新定位
            	if (Global.getMyLocationStatus(context))
                {
                    // The located-city file path is the files directory with a trailing slash
                    // added if missing, then Global.getLctFileNameStr plus ".dat". refreshUI
                    // builds the same path.
                    String filehead = context.getFilesDir().getAbsolutePath();
                    if (filehead.charAt(filehead.length()-1) != '/')
                    {
                        filehead += "/";
                    }
                    String citycodePath = filehead+Global.getLctFileNameStr(context)+".dat";
                    city = City.deserialize(citycodePath,citytype,context);
                    if (city != null)
                    {
                    	city.setMyLocationCity(true);
                    }
                }
	            else
	            {
	                // With location turned off there is nothing to show for the located city, so
	                // the broadcast is dropped without a redraw.
	                return;
	            }
            }
            if (city != null)
            {
                // cancel() is applied to whichever City was resolved, including the blank
                // placeholder, before the widget-city check decides whether to redraw.
                city.cancel();
            }
            
        	// For a fixed widget city, updates for other cities are ignored: citycode must equal
        	// element 1 of Global.getWidgetCityNameCode, ignoring case. Example: the widget code
        	// is "a1" and the update carries "A1", so the update passes; an update carrying "B2"
        	// returns here.
        	if (!wg_location)
        	{
                String[] cityNameCode = Global.getWidgetCityNameCode(context);
                if (cityNameCode == null 
                    || (cityNameCode != null && !citycode.equalsIgnoreCase(cityNameCode[1])))
                {
                    return;
                }
        	}
        	
        	// Set before the isEnable check, so even when no redraw happens now, the next
        	// refreshUI passes the screen-off gate once.
        	isRsfresh = true;
        	
            if (isEnable)
            {
                // A new Intent carries only the forwarded extras, with no action, so refreshUI can
                // match the code against the widget city.
                Intent intentWidget = new Intent();
                intentWidget.putExtra("com.pellanex.goweather.cityname", cityname);
                intentWidget.putExtra("com.pellanex.goweather.citycode", citycode);
                intentWidget.putExtra("com.pellanex.goweather.citytype", citytype);
                
                refreshUI(context, intentWidget);
            }
        }
        else if (strAction.equalsIgnoreCase("com.pellanex.goweather.nonetwork")
                || strAction.equalsIgnoreCase("com.pellanex.goweather.generalerror"))
        {
        	// Failure broadcasts only call cancel() on the listed City with that code. Nothing is
        	// redrawn, and an unknown code does nothing.
        	String citycode = intent.getStringExtra("com.pellanex.goweather.citycode");
        	Global.loadSetting(context);
        	Global.loadCityList(context);

            int index = Global.findCityInList(citycode);
            if (index != -1)
            {
                City city =  Global.getCity(index);
                city.cancel();
            }
        }
        else if (strAction.equalsIgnoreCase("com.pellanex.goweather.lanchange"))
        {
            // Language change lifts the screen-off block and redraws so locale-dependent text and
            // temperature formats are rebuilt.
            isClosed = false;
        	log("isEnable = "+isEnable);
            if (isEnable)
            {
                refreshUI(context,null);
            }
        }
        else if (strAction.equals("com.pellanex.goweather.forceexit") 
                | strAction.equals("com.pellanex.goweather.unforceexit"))
        {
            // Force-exit and its reversal both reload settings so refreshUI sees the new
            // Global.isForceExit value and shows either the hint or the weather.
            Global.loadSetting(context);
            
            Global.changeWidgetSkinValueIfNoExist(context);
            
            if (isEnable)
            {
                refreshUI(context,null);
            }
            
        }
        else if ("myLocationCityInfoIsChanged".equals(strAction))
        {
            //更新定位信息
            if (Global.getMyLocationStatus(context) && isEnable)
            {
                // Located-city data changed: redraw only when location is turned on and the widget
                // is enabled.
                refreshUI(context,null);
            }
            
            return;
        }
        else if(strAction.equals(Intent.ACTION_USER_PRESENT))
        {
        	// Unlock, call answer and phone-state broadcasts all lift the screen-off block and
        	// redraw when enabled.
        	isClosed = false;
            if (isEnable)
            {
                refreshUI(context,null);
            }
        }
        else if(strAction.equals("android.intent.action.ANSWER"))
        {
        	isClosed = false;
            if (isEnable)
            {
                refreshUI(context,null);
            }
        }
        else if (strAction.equals("android.intent.action.PHONE_STATE"))
        {
            isClosed = false;
            if (isEnable)
            {
                refreshUI(context,null);
            }
        }
        else if ("com.medizwoz.weather.screenoff".equals(strAction))
        {   
        	// Screen off: refreshUI stops drawing weather until a trigger clears isClosed or sets
        	// isRsfresh. Hint paths are not affected.
        	isClosed = true;
        }
        else if ("com.medizwoz.weather.screenon".equals(strAction))
        {   
        	isClosed = false;
            if (isEnable)
            {
                refreshUI(context,null);
            }
        }
        else if (strAction.equals(Intent.ACTION_BATTERY_CHANGED))
        {
            // Low-battery pause for auto update, active only while both auto settings are on. The
            // percentage uses integer math, level * 100 / scale. Example: level 15, scale 100 and
            // a threshold of 20 give 15 <= 20, so bAutoCloseUpdate becomes true; level 45 makes it
            // false.
            if(Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate)
            {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                if (level * 100 / scale <= Global.iSettingAutoCloseUpdateNum  )
                {
                	Global.bAutoCloseUpdate = true;
                }
                else
                {
                	Global.bAutoCloseUpdate = false;
                }
            }
            else
            {
                Global.bAutoCloseUpdate = false;
            }
        }
        else if (strAction.equals("com.medizwoz.weather.widgetrefresh"))
        {   
        	// Redraws whatever isEnable holds. The onConfigurationChanged extra decides whether
        	// the redraw gets past the screen-off gate.
        	isRsfresh = intent.getBooleanExtra("onConfigurationChanged", false);
            refreshUI(context,null);
        }
    }
    
	
	/**
	 * Shows a hint in the installed skin's single-day layout, inflated from pkgName and nested
	 * under R.id.widget_root in the app's container. Skin ids are resolved again first when
	 * layoutId is zero. Exceptions from ThemeManager or RemoteViews propagate, and refreshUI
	 * catches them and falls back to the default-skin hint.
	 */
	static void updateAppWidgetHintSkin(String pkgName,Context context,AppWidgetManager appWidgetManager, ComponentName componentName, String hintMsg)throws Exception
	{
		if(layoutId == 0)
		{
			Global.loadSetting(context);
			
			boolean bRet = Global.isApkExist(context,Global.strCurrentWidgetSkin);
	    	
	    	if(bRet)
	    	{
		    	{
					ThemeManager tm = ThemeManager.getInstance(context);	
					// Zeroing the default layout id marks the skin family as current, so a later
					// default-skin builder resolves its own ids again.
					layoutId2 = 0;
					tm.resetSkinPackage(context,Global.strCurrentWidgetSkin);
		    		layoutId = tm.getLayoutId("appwidget_m_provider_trans",Global.strCurrentWidgetSkin);
		    		layoutId3 =  tm.getLayoutId("appwidget_m_provider_trans2",Global.strCurrentWidgetSkin);
		    		rootViewId = tm.getViewId("widget_m_root",Global.strCurrentWidgetSkin);
		    		bgViewId = tm.getViewId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		iconViewId = tm.getViewId("widget_m_weather_icon",Global.strCurrentWidgetSkin);
		    		cityViewId = tm.getViewId("widget_m_cityname",Global.strCurrentWidgetSkin);
		    		hlViewId = tm.getViewId("widget_m_hi_low",Global.strCurrentWidgetSkin);
		    		desViewId = tm.getViewId("widget_m_desp",Global.strCurrentWidgetSkin);
		    		tempViewId = tm.getViewId("widget_m_now_temp",Global.strCurrentWidgetSkin);
		    		bgResId = tm.getdrawableId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
		    		for(int i = 0;i<4;i++)
		    		{
		    			mForcastViewID[i] = tm.getViewId("widget_m_forcast"+i,Global.strCurrentWidgetSkin);
		    			mForcastDateID[i] = tm.getViewId("widget_m_forcast"+i+"_date",Global.strCurrentWidgetSkin);
		    			mForcastIconID[i] = tm.getViewId("widget_m_forcast"+i+"_icon",Global.strCurrentWidgetSkin);
		    			mForcastHLID[i] = tm.getViewId("widget_m_forcast"+i+"_hi_low",Global.strCurrentWidgetSkin);
		    		}
		    	}
			}
		}

		Intent intent = null;
        // The outer views use the app's own container layout, so a layout from the skin package
        // can be swapped in as a child.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwemptym);
        
        RemoteViews empty = new RemoteViews(pkgName,layoutId);
        
        try
        {
			// If setting the skin's background throws, the bundled background drawable is used
			// instead.
			empty.setImageViewResource(bgViewId,bgResId);
        }
        catch (Exception e)
        {
        	empty.setImageViewResource(bgViewId, R.drawable.wwwidget_m_bg1);
        }

        // Only the description view carries the hint; icon, city, temperature and hi/low are
        // hidden.
        empty.setTextViewText(desViewId,hintMsg);
        empty.setViewVisibility(iconViewId, View.INVISIBLE);
        empty.setViewVisibility(cityViewId, View.INVISIBLE);
        empty.setViewVisibility(tempViewId, View.INVISIBLE);
        empty.setViewVisibility(hlViewId, View.INVISIBLE);
        // Tapping opens WeatherApp. NEW_TASK is required because the launch starts from outside an
        // activity, and request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent
        // and refreshes its contents.
        intent = new Intent(context, WeatherApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        empty.setOnClickPendingIntent(rootViewId, pending);
        
        // The container is cleared before adding, so repeated builds do not stack one child on top
        // of another.
        views.removeAllViews(R.id.widget_root);
        views.addView(R.id.widget_root, empty);

        // Updating by ComponentName applies the views to every placed instance of this provider.
        appWidgetManager.updateAppWidget(componentName, views);
	}
	
    /**
     * Hint for a configured skin whose package is not installed and which is not the default. It
     * writes straight into the app's appwidget_m_provider_trans layout using compile-time ids,
     * with no ThemeManager lookup and no container nesting.
     */
    static void updateAppWidgetHintSkin(Context context,AppWidgetManager appWidgetManager, ComponentName componentName, String hintMsg)
    {
        Intent intent = null;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_m_provider_trans);
        
        views.setImageViewResource(R.id.widget_m_bg, R.drawable.wwwidget_m_bg1);
        
        views.setTextViewText(R.id.widget_m_desp, hintMsg);
        views.setViewVisibility(R.id.widget_m_weather_icon, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_m_cityname, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_m_now_temp, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_m_hi_low, View.INVISIBLE);
        intent = new Intent(context, WeatherApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_m_root, pending);

        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Hint for the default skin. When layoutId2 is zero it resolves the default ids through
     * ThemeManager and zeroes layoutId so skin ids are fetched again later. The child layout is
     * always R.layout.appwidget_m_provider.
     */
    static void updateAppWidgetHint(Context context,AppWidgetManager appWidgetManager, ComponentName componentName, String hintMsg)
    {
		if(layoutId2 == 0)
		{
			layoutId = 0;
			layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,"appwidget_m_provider_trans");
			rootViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_root");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_bg");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_weather_icon");
			cityViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_cityname");
			hlViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_hi_low");
			desViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_desp");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_now_temp");
			bgResId2 = ThemeManager.getDefaultSkinDrawableId(context,"widget_m_bg");
			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud_night");
		}

		Intent intent = null;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwemptym);
        
        RemoteViews empty = new RemoteViews(context.getPackageName(),R.layout.appwidget_m_provider);
        
        try
        {
        	// If setting the default skin's background throws, the bundled background is used, as
        	// in the skin path.
        	empty.setImageViewResource(bgViewId2,bgResId2);
        }
        catch (Exception e)
        {
        	empty.setImageViewResource(bgViewId2, R.drawable.wwwidget_m_bg1);
        }

        empty.setTextViewText(desViewId2,hintMsg);
        empty.setViewVisibility(iconViewId2, View.INVISIBLE);
        empty.setViewVisibility(cityViewId2, View.INVISIBLE);
        empty.setViewVisibility(tempViewId2, View.INVISIBLE);
        empty.setViewVisibility(hlViewId2, View.INVISIBLE);
        intent = new Intent(context, WeatherApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        empty.setOnClickPendingIntent(rootViewId2, pending);
        
        views.removeAllViews(R.id.widget_root);
        views.addView(R.id.widget_root, empty);

        appWidgetManager.updateAppWidget(componentName, views);
    }
    
    /**
     * Fills the installed skin's single-day layout with one City's current conditions (name,
     * hi/low, description, icon and temperature), sets the tap intent and nests the result in the
     * container. refreshUI calls it inside a try and falls back to updateAppWidget on any
     * exception. city is dereferenced before the null check further down, so callers must pass a
     * City.
     */
    static void updateAppWidgetSkin(String pkgName,Context context,AppWidgetManager appWidgetManager, ComponentName componentName, City city)throws Exception
    {
		// Same lazy resolution as the skin hint builder. It runs only while the skin ids are unset
		// and zeroes layoutId2.
		if(layoutId == 0)
		{
			Global.loadSetting(context);
			
			boolean bRet = Global.isApkExist(context,Global.strCurrentWidgetSkin);
	    	
	    	if(bRet)
	    	{
		    	{
					ThemeManager tm = ThemeManager.getInstance(context);	
					layoutId2 = 0;
					tm.resetSkinPackage(context,Global.strCurrentWidgetSkin);
		    		layoutId = tm.getLayoutId("appwidget_m_provider_trans",Global.strCurrentWidgetSkin);
		    		layoutId3 =  tm.getLayoutId("appwidget_m_provider_trans2",Global.strCurrentWidgetSkin);
		    		rootViewId = tm.getViewId("widget_m_root",Global.strCurrentWidgetSkin);
		    		bgViewId = tm.getViewId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		iconViewId = tm.getViewId("widget_m_weather_icon",Global.strCurrentWidgetSkin);
		    		cityViewId = tm.getViewId("widget_m_cityname",Global.strCurrentWidgetSkin);
		    		hlViewId = tm.getViewId("widget_m_hi_low",Global.strCurrentWidgetSkin);
		    		desViewId = tm.getViewId("widget_m_desp",Global.strCurrentWidgetSkin);
		    		tempViewId = tm.getViewId("widget_m_now_temp",Global.strCurrentWidgetSkin);
		    		bgResId = tm.getdrawableId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
		    		for(int i = 0;i<4;i++)
		    		{
		    			mForcastViewID[i] = tm.getViewId("widget_m_forcast"+i,Global.strCurrentWidgetSkin);
		    			mForcastDateID[i] = tm.getViewId("widget_m_forcast"+i+"_date",Global.strCurrentWidgetSkin);
		    			mForcastIconID[i] = tm.getViewId("widget_m_forcast"+i+"_icon",Global.strCurrentWidgetSkin);
		    			mForcastHLID[i] = tm.getViewId("widget_m_forcast"+i+"_hi_low",Global.strCurrentWidgetSkin);
		    		}
		    	}
			}
		}
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwemptym);
        RemoteViews empty = new RemoteViews(pkgName,layoutId);
        
        try
        {
        	empty.setImageViewResource(bgViewId,bgResId);
        }
        catch (Exception e)
        {
        	empty.setImageViewResource(bgViewId, R.drawable.wwwidget_m_bg1);
        }

        // City Name:
        empty.setTextViewText(cityViewId, city.getName());
        empty.setViewVisibility(cityViewId, View.VISIBLE);
        
        // Hi/Low temp:
        String hl;
        // Hi/low: outside the Chinese locale, the raw getHDegree/getLDegree values go through
        // Util.getDegrees. In that locale, the Celsius getters go through City.getDegressStr. City
        // type 7 whose current description is "n/a" takes the first forecast day's values instead,
        // or "n/a" twice when there is no forecast.
        if (!Global.isChineseLocale(context))
        {
            // The hi/low format is looked up through ThemeManager under the key widget_m_hilo,
            // with the app's R.string.widget_m_hilo passed alongside.
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()));
        }
        else if (city.getCityType() == 7&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
	        	hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	        			City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
	                    City.getDegressStr(city.getForecastInfo(0).getLDegreeC()));
        	}
        	else
        	{
        		hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	                    "n/a",
	                    "n/a");
        	}
        }
        else
        {
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    City.getDegressStr(city.getNow().getHDegreeC()),
                    City.getDegressStr(city.getNow().getLDegreeC()));
        }
        empty.setTextViewText(hlViewId, hl);
        
        // get description
        String desp;
        // Description follows the same type-7 "n/a" rule: the first forecast day's text, or "n/a"
        // without a forecast. Its format always comes from the app's own strings.
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), city.getForecastInfo(0).getDesp());
        	}
        	else
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), "n/a");
        	}
        }
        else
        {
            desp = String.format(context.getString(R.string.widget_m_desp), city.getNow().getDesp());
        }
        
        empty.setTextViewText(desViewId, desp);
        empty.setViewVisibility(hlViewId, View.VISIBLE);
        empty.setViewVisibility(desViewId, View.VISIBLE);

        // Weather Icon:
        int iType;
        // The icon slot comes from the weather type. For types 0 and 1, Util.isDayTime chooses
        // between the day icon at that index and the night icon at slot 6 or 7. Other types use
        // their own slot. Example: type 1 at night shows mWeatherSkinIcon[7]; type 3 shows
        // mWeatherSkinIcon[3] at any hour.
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		iType = city.getForecastInfo(0).getType();
        	}
        	else
        	{
        		iType = 0;
        	}
        }
        else
        {
            iType = city.getNow().getType();
        }
        
        if (iType == 1)
        {
        	//适应新规范图标（白天黑夜）
			empty.setImageViewResource(iconViewId,
					Util.isDayTime(city) ? 
							mWeatherSkinIcon[iType] : mWeatherSkinIcon[7]);
        }
        else if (iType == 0)
        {
			empty.setImageViewResource(iconViewId,
					Util.isDayTime(city) ? 
							mWeatherSkinIcon[iType] : mWeatherSkinIcon[6]);
        }
        else
        {
        	empty.setImageViewResource(iconViewId, mWeatherSkinIcon[iType]);
        }
        empty.setViewVisibility(iconViewId, View.VISIBLE);
        
        // Temperature: 
        String templ;
        // Current temperature outside the Chinese locale: Util.getDegrees of getRealDegree when
        // below 500, empty at 500 or more, and "n/a" with no forecast. In that locale: empty for
        // the type-7 "n/a" case, otherwise the Celsius value, or "n/a" with no forecast. Example:
        // 3 forecast days and a real degree of 21 show Util.getDegrees(21); 999 shows nothing.
        if (!Global.isChineseLocale(context))
        {
            if (city.getForecastInfoCount() > 0 )
            {
            	if(city.getNow().getRealDegree() < 500)
            	{
            		templ = "";
            		
            		templ = templ + Util.getDegrees(city.getNow().getRealDegree());
            	}
            	else
            	{
            		templ = "";
            	}
            }
            else
            {
                templ = "n/a";
            }
        }
        else
        {
            if (city.getCityType() == 7
            		&&city.getNow().getDesp().equals("n/a"))
            {
        		templ = "";
            }
            else
            {
                if (city.getForecastInfoCount() > 0)
                {
                    templ = City.getDegressStr(city.getNow().getRealTempC());
                }
                else
                {
                    templ = "n/a";
                }
            }
        }
        
        empty.setTextViewText(tempViewId, templ);
        empty.setViewVisibility(tempViewId, View.VISIBLE);
        
        Intent intent = new Intent(context, WeatherApp.class);

        // The tap intent's action carries a position for WeatherApp. It is 0 when the widget-city
        // setting is 100. With location on it is the list index plus one; otherwise it is the
        // plain index. Example: location on and the city at index 2 give "3"; a city not found
        // gives "0" with location on and "-1" with it off.
        if (city != null)
        {
            // findCityInList searches Global's loaded list, so the list is loaded first when it is
            // empty.
            if (Global.getCityCount() == 0)
            {
                Global.loadCityList(context);
            }
            int position = (Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? Global.findCityInList(city.getCode())+1 : Global.findCityInList(city.getCode()));
            
            intent.setAction(Integer.toString(position));
        }

        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        empty.setOnClickPendingIntent(rootViewId, pending);

        views.removeAllViews(R.id.widget_root);
        views.addView(R.id.widget_root, empty);
        appWidgetManager.updateAppWidget(componentName, views);
    }
    
    /**
     * Multi-day variant of the skin builder. It inflates layoutId3, computes the same current
     * conditions and adds forecast columns through updateMutiForcast. Hi/low and description are
     * written, but their views are set invisible, so this layout shows city, icon, temperature and
     * the forecast row.
     */
    static void updateMutiAppWidgetSkin(String pkgName,Context context,AppWidgetManager appWidgetManager, 
    		ComponentName componentName, City city)throws Exception
    {
		// Same lazy skin-id resolution as the other skin builders, including the forecast column
		// ids this builder needs.
		if(layoutId == 0)
		{
			Global.loadSetting(context);
			
			boolean bRet = Global.isApkExist(context,Global.strCurrentWidgetSkin);
	    	
	    	if(bRet)
	    	{
		    	{
					ThemeManager tm = ThemeManager.getInstance(context);	
					layoutId2 = 0;
					tm.resetSkinPackage(context,Global.strCurrentWidgetSkin);
		    		layoutId = tm.getLayoutId("appwidget_m_provider_trans",Global.strCurrentWidgetSkin);
		    		layoutId3 =  tm.getLayoutId("appwidget_m_provider_trans2",Global.strCurrentWidgetSkin);
		    		rootViewId = tm.getViewId("widget_m_root",Global.strCurrentWidgetSkin);
		    		bgViewId = tm.getViewId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		iconViewId = tm.getViewId("widget_m_weather_icon",Global.strCurrentWidgetSkin);
		    		cityViewId = tm.getViewId("widget_m_cityname",Global.strCurrentWidgetSkin);
		    		hlViewId = tm.getViewId("widget_m_hi_low",Global.strCurrentWidgetSkin);
		    		desViewId = tm.getViewId("widget_m_desp",Global.strCurrentWidgetSkin);
		    		tempViewId = tm.getViewId("widget_m_now_temp",Global.strCurrentWidgetSkin);
		    		bgResId = tm.getdrawableId("widget_m_bg",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[2] = tm.getdrawableId("widget_s_dark_cloud",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[6] = tm.getdrawableId("widget_s_sun_night",Global.strCurrentWidgetSkin);
		    		mWeatherSkinIcon[7] = tm.getdrawableId("widget_s_cloud_night",Global.strCurrentWidgetSkin);
		    		for(int i = 0;i<4;i++)
		    		{
		    			mForcastViewID[i] = tm.getViewId("widget_m_forcast"+i,Global.strCurrentWidgetSkin);
		    			mForcastDateID[i] = tm.getViewId("widget_m_forcast"+i+"_date",Global.strCurrentWidgetSkin);
		    			mForcastIconID[i] = tm.getViewId("widget_m_forcast"+i+"_icon",Global.strCurrentWidgetSkin);
		    			mForcastHLID[i] = tm.getViewId("widget_m_forcast"+i+"_hi_low",Global.strCurrentWidgetSkin);
		    		}
		    	}
			}
		}
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwemptym);
        RemoteViews empty = new RemoteViews(pkgName,layoutId3);
        
        try
        {
        	empty.setImageViewResource(bgViewId,bgResId);
        }
        catch (Exception e)
        {
        	empty.setImageViewResource(bgViewId, R.drawable.wwwidget_m_bg1);
        }

        // City Name:
        empty.setTextViewText(cityViewId, city.getName());
        empty.setViewVisibility(cityViewId, View.VISIBLE);
        
        // Hi/Low temp:
        String hl;
        if (!Global.isChineseLocale(context))
        {
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()));
        }
        else if (city.getCityType() == 7&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
	        	hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	        			City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
	                    City.getDegressStr(city.getForecastInfo(0).getLDegreeC()));
        	}
        	else
        	{
        		hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	                    "n/a",
	                    "n/a");
        	}
        }
        else
        {
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    City.getDegressStr(city.getNow().getHDegreeC()),
                    City.getDegressStr(city.getNow().getLDegreeC()));
        }
        
        // get description
        String desp;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), city.getForecastInfo(0).getDesp());
        	}
        	else
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), "n/a");
        	}
        }
        else
        {
            desp = String.format(context.getString(R.string.widget_m_desp), city.getNow().getDesp());
        }
        
        // The hi/low view is written only when the skin resolved a non-zero id for it; a skin
        // without that view skips it.
        if(hlViewId != 0)
        {
        	empty.setTextViewText(hlViewId, hl);
        	empty.setViewVisibility(hlViewId, View.INVISIBLE);
        }
        empty.setTextViewText(desViewId, desp);
        empty.setViewVisibility(desViewId, View.INVISIBLE);

        // Weather Icon:
        int iType;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		iType = city.getForecastInfo(0).getType();
        	}
        	else
        	{
        		iType = 0;
        	}
        }
        else
        {
            iType = city.getNow().getType();
        }
        
        if (iType == 1)
        {
        	//适应新规范图标（白天黑夜）
	         empty.setImageViewResource(iconViewId,
					Util.isDayTime(city) ? 
							mWeatherSkinIcon[iType] : mWeatherSkinIcon[7]);
        }
        else if (iType == 0)
        {
            empty.setImageViewResource(iconViewId,
					Util.isDayTime(city) ? 
							mWeatherSkinIcon[iType] : mWeatherSkinIcon[6]);
        }
        else
        {
        	empty.setImageViewResource(iconViewId, mWeatherSkinIcon[iType]);
        }
        empty.setViewVisibility(iconViewId, View.VISIBLE);
        
        // Temperature: 
        String templ;
        if (!Global.isChineseLocale(context))
        {
            if (city.getForecastInfoCount() > 0 )
            {
            	if(city.getNow().getRealDegree() < 500)
            	{
            		templ = "";
            		
            		templ = templ + Util.getDegrees(city.getNow().getRealDegree());
            	}
            	else
            	{
            		templ = "";
            	}
            }
            else
            {
                templ = "n/a";
            }
        }
        else
        {
            if (city.getCityType() == 7
            		&&city.getNow().getDesp().equals("n/a"))
            {
        		templ = "";
            }
            else
            {
                if (city.getForecastInfoCount() > 0)
                {
                    templ = City.getDegressStr(city.getNow().getRealTempC());
                }
                else
                {
                    templ = "n/a";
                }
            }
        }
        
        empty.setTextViewText(tempViewId, templ);
        empty.setViewVisibility(tempViewId, View.VISIBLE);
        
        //set forcast layout
        if(city.getForecastInfoCount() > 0)
        	updateMutiForcast(empty,context,city);
        
        // Forecast columns are filled only when the City has at least one forecast day. The tap
        // intent then follows the same position rule as the single-day builders.
        Intent intent = new Intent(context, WeatherApp.class);

        if (city != null)
        {
            if (Global.getCityCount() == 0)
            {
                Global.loadCityList(context);
            }
            int position = (Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? Global.findCityInList(city.getCode())+1 : Global.findCityInList(city.getCode()));
            intent.setAction(Integer.toString(position));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        empty.setOnClickPendingIntent(rootViewId, pending);

        views.removeAllViews(R.id.widget_root);
        views.addView(R.id.widget_root, empty);
        appWidgetManager.updateAppWidget(componentName, views);
    }
    
	/**
	 * Fills the first Global.iSettingWidgetForcastNum columns with the date, icon and hi/low of
	 * the forecast day with the same index, and makes each column visible. It expects the City to
	 * hold at least that many forecast days and the count to be four or fewer.
	 */
	static void updateMutiForcast(RemoteViews empty,Context context,City city)
	{
		for(int i = 0;i < Global.iSettingWidgetForcastNum;i++)
		{
			empty.setViewVisibility(mForcastViewID[i], View.VISIBLE);
			empty.setTextViewText(mForcastDateID[i], city.getForecastInfo(i).getDate());
			int iType;
			// Called only when at least one forecast day exists, so this check holds on that path
			// and each day's own type is used.
			if (city.getForecastInfoCount() > 0)
	        {
	        	iType = city.getForecastInfo(i).getType();
	        }
	        else
	        {
	            iType = 0;
	        }
			// Day 0 gets the day/night choice for types 0 and 1, like the current-conditions icon.
			// Later days always use the day icon of their type, because night only applies to the
			// present.
			if (iType == 1&&i==0)
	        {
	        	//适应新规范图标（白天黑夜）
	        	empty.setImageViewResource(mForcastIconID[i],
	            		Util.isDayTime(city) ? 
	            				mWeatherSkinIcon[iType] : mWeatherSkinIcon[7]);
	        }
	        else if (iType == 0&&i==0)
	        {
	        	//适应新规范图标（白天黑夜）
	        	empty.setImageViewResource(mForcastIconID[i],
	            		Util.isDayTime(city) ? 
	            				mWeatherSkinIcon[iType] : mWeatherSkinIcon[6]);
	        }
	        else
	        {
	        	empty.setImageViewResource(mForcastIconID[i], mWeatherSkinIcon[iType]);
	        }
			empty.setViewVisibility(mForcastIconID[i], View.VISIBLE);
			
	        String hl;
	        // Per-day hi/low follows the locale and type-7 rules of the current-conditions text,
	        // but reads day i's values rather than day 0's.
	        if (!Global.isChineseLocale(context))
	        {
	            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	            		Util.getDegrees(city.getForecastInfo(i).getHDegree()),
	                    Util.getDegrees(city.getForecastInfo(i).getLDegree()));
	        }
	        else if (city.getCityType() == 7&&city.getNow().getDesp().equals("n/a"))
	        {
	        	if(city.getForecastInfoCount() > 0 )
	        	{
		        	hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
		        			City.getDegressStr(city.getForecastInfo(i).getHDegreeC()),
		                    City.getDegressStr(city.getForecastInfo(i).getLDegreeC()));
	        	}
	        	else
	        	{
	        		hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
		                    "n/a",
		                    "n/a");
	        	}
	        }
	        else
	        {
	            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	                    City.getDegressStr(city.getForecastInfo(i).getHDegreeC()),
	                    City.getDegressStr(city.getForecastInfo(i).getLDegreeC()));
	        }
	        empty.setTextViewText(mForcastHLID[i], hl);
		}
	}
    
    /**
     * Weather builder for a configured skin whose package is not installed. It writes directly
     * into the app's appwidget_m_provider_trans layout with compile-time ids, mWeatherIcon plus
     * the bundled night drawables, and the app's own hi/low format, without container nesting.
     */
    static void updateAppWidgetSkin(Context context,AppWidgetManager appWidgetManager, ComponentName componentName, City city)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_m_provider_trans);
        
        views.setImageViewResource(R.id.widget_m_bg, R.drawable.wwwidget_m_bg1);

        // City Name:
        views.setTextViewText(R.id.widget_m_cityname, city.getName());
        views.setViewVisibility(R.id.widget_m_cityname, View.VISIBLE);
        
        // Hi/Low temp:
        String hl;
        if (!Global.isChineseLocale(context))
        {
            hl = String.format(context.getString(R.string.widget_m_hilo),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()));
        }
        else if (city.getCityType() == 7&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
	        	hl = String.format(context.getString(R.string.widget_m_hilo),
	                    City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
	                    City.getDegressStr(city.getForecastInfo(0).getLDegreeC()));
        	}
        	else
        	{
        		hl = String.format(context.getString(R.string.widget_m_hilo),
	                    "n/a",
	                    "n/a");
        	}
        }
        else
        {
            hl = String.format(context.getString(R.string.widget_m_hilo),
                    City.getDegressStr(city.getNow().getHDegreeC()),
                    City.getDegressStr(city.getNow().getLDegreeC()));
        }
        
        // get description
        String desp;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), city.getForecastInfo(0).getDesp());
        	}
        	else
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), "n/a");
        	}
        }
        else
        {
            desp = String.format(context.getString(R.string.widget_m_desp), city.getNow().getDesp());
        }
        
        views.setTextViewText(R.id.widget_m_desp, desp);
        views.setTextViewText(R.id.widget_m_hi_low, hl);
        views.setViewVisibility(R.id.widget_m_hi_low, View.VISIBLE);
        views.setViewVisibility(R.id.widget_m_desp, View.VISIBLE);

        // Weather Icon:
        int iType;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		iType = city.getForecastInfo(0).getType();
        	}
        	else
        	{
        		iType = 0;
        	}
        }
        else
        {
            iType = city.getNow().getType();
        }
        
        // Same day/night rule as the skin builders, but with the bundled night drawables rather
        // than slots 6 and 7.
        if (iType == 1)
        {
        	//适应新规范图标（白天黑夜）
            views.setImageViewResource(R.id.widget_m_weather_icon,
            		Util.isDayTime(city) ? 
			mWeatherIcon[iType] : R.drawable.widget_s_cloud_night);
        }
        else if (iType == 0)
        {
        	//适应新规范图标（白天黑夜）
            views.setImageViewResource(R.id.widget_m_weather_icon,
            		Util.isDayTime(city) ? 
			mWeatherIcon[iType] : R.drawable.widget_s_sun_night);
        }
        else
        {
        	views.setImageViewResource(R.id.widget_m_weather_icon, mWeatherIcon[iType]);
        }
        views.setViewVisibility(R.id.widget_m_weather_icon, View.VISIBLE);
        
        // Temperature: 
        String templ;
        if (!Global.isChineseLocale(context))
        {
            if (city.getForecastInfoCount() > 0)
            {
            	if(city.getNow().getRealDegree() < 500)
            	{
            		templ = "";
            		
            		templ = templ + Util.getDegrees(city.getNow().getRealDegree());
            	}
            	else
            	{
            		templ = "";
            	}
            }
            else
            {
                templ = "n/a";
            }
        }
        else
        {
            if (city.getCityType() == 7
            		&&city.getNow().getDesp().equals("n/a"))
            {
        		templ = "";
            }
            else
            {
                if (city.getForecastInfoCount() > 0)
                {
                    templ = City.getDegressStr(city.getNow().getRealTempC());
                }
                else
                {
                    templ = "n/a";
                }
            }
        }
        
        views.setTextViewText(R.id.widget_m_now_temp, templ);
        views.setViewVisibility(R.id.widget_m_now_temp, View.VISIBLE);
        
        Intent intent = new Intent(context, WeatherApp.class);

        if (city != null)
        {
            if (Global.getCityCount() == 0)
            {
                Global.loadCityList(context);
            }
            int position = (Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? Global.findCityInList(city.getCode())+1 : Global.findCityInList(city.getCode()));
            
            intent.setAction(Integer.toString(position));
        }

        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_m_root, pending);

        appWidgetManager.updateAppWidget(componentName, views);
    }

    
    /**
     * Weather builder for the default skin, and the fallback when a skin builder throws. When
     * layoutId2 is zero it first resolves the default ids and zeroes layoutId, then fills
     * R.layout.appwidget_m_provider with those ids inside the container.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, ComponentName componentName, City city)
    {
		if(layoutId2 == 0)
		{
			layoutId = 0;

			layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,"appwidget_m_provider_trans");
			rootViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_root");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_bg");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_weather_icon");
			cityViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_cityname");
			hlViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_hi_low");
			desViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_desp");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(context,"widget_m_now_temp");
			bgResId2 = ThemeManager.getDefaultSkinDrawableId(context,"widget_m_bg");
			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(context,"widget_s_cloud_night");
		}
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wwwemptym);
        RemoteViews empty = new RemoteViews(context.getPackageName(), R.layout.appwidget_m_provider);
        
        try
        {
        	// If setting the default skin's background throws, the bundled background drawable is
        	// used instead.
        	empty.setImageViewResource(bgViewId2,bgResId2);
        }
        catch (Exception e)
        {
        	empty.setImageViewResource(bgViewId2, R.drawable.wwwidget_m_bg1);
        }

        // City Name:
        empty.setTextViewText(cityViewId2, city.getName());
        empty.setViewVisibility(cityViewId2, View.VISIBLE);
        
        // Hi/Low temp:
        String hl;
        if (!Global.isChineseLocale(context))
        {
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    Util.getDegrees(city.getNow().getHDegree()),
                    Util.getDegrees(city.getNow().getLDegree()));
        }
        else if (city.getCityType() == 7&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
	        	hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	        			City.getDegressStr(city.getForecastInfo(0).getHDegreeC()),
	                    City.getDegressStr(city.getForecastInfo(0).getLDegreeC()));
        	}
        	else
        	{
        		hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
	                    "n/a",
	                    "n/a");
        	}
        }
        else
        {
            hl = String.format(ThemeManager.getInstance(context).getString("widget_m_hilo", R.string.widget_m_hilo),
                    City.getDegressStr(city.getNow().getHDegreeC()),
                    City.getDegressStr(city.getNow().getLDegreeC()));
        }
        
        // get description
        String desp;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), city.getForecastInfo(0).getDesp());
        	}
        	else
        	{
        		desp = String.format(context.getString(R.string.widget_m_desp), "n/a");
        	}
        }
        else
        {
            desp = String.format(context.getString(R.string.widget_m_desp), city.getNow().getDesp());
        }
        
        empty.setTextViewText(desViewId2, desp);
        empty.setTextViewText(hlViewId2, hl);
        empty.setViewVisibility(hlViewId2, View.VISIBLE);
        empty.setViewVisibility(desViewId2, View.VISIBLE);

        // Weather Icon:
        int iType;
        if (city.getCityType() == 7
        		&&city.getNow().getDesp().equals("n/a"))
        {
        	if(city.getForecastInfoCount() > 0 )
        	{
        		iType = city.getForecastInfo(0).getType();
        	}
        	else
        	{
        		iType = 0;
        	}
        }
        else
        {
            iType = city.getNow().getType();
        }
        
        if (iType == 1)
        {
        	//适应新规范图标（白天黑夜）
            empty.setImageViewResource(iconViewId2,
            		Util.isDayTime(city) ? 
            				mWeatherSkinIcon[iType] : mWeatherSkinIcon[7]);
        }
        else if (iType == 0)
        {
            empty.setImageViewResource(iconViewId2,
            		Util.isDayTime(city) ? 
            				mWeatherSkinIcon[iType] : mWeatherSkinIcon[6]);
        }
        else
        {
        	empty.setImageViewResource(iconViewId2, mWeatherSkinIcon[iType]);
        }
        empty.setViewVisibility(iconViewId2, View.VISIBLE);
        
        // Temperature: 
        String templ;
        if (!Global.isChineseLocale(context))
        {
            if (city.getForecastInfoCount() > 0)
            {
            	if(city.getNow().getRealDegree() < 500)
            	{
            		templ = "";
            		
            		templ = templ + Util.getDegrees(city.getNow().getRealDegree());
            	}
            	else
            	{
            		templ = "";
            	}
            }
            else
            {
                templ = "n/a";
            }
        }
        else
        {
            if (city.getCityType() == 7
            		&&city.getNow().getDesp().equals("n/a"))
            {
        		templ = "";
            }
            else
            {
                if (city.getForecastInfoCount() > 0)
                {
                    templ = City.getDegressStr(city.getNow().getRealTempC());
                }
                else
                {
                    templ = "n/a";
                }
            }
        }
        
        empty.setTextViewText(tempViewId2, templ);
        empty.setViewVisibility(tempViewId2, View.VISIBLE);
        
        Intent intent = new Intent(context, WeatherApp.class);

        if (city != null)
        {
            if (Global.getCityCount() == 0)
            {
                Global.loadCityList(context);
            }
            // Same position rule as the skin builders: 0 for the located widget city, index plus
            // one with location on, else the plain index.
            int position = (Global.getICurWidgetCity(context) == 100) ? 0 : (Global.getMyLocationStatus(context) ? Global.findCityInList(city.getCode())+1 : Global.findCityInList(city.getCode()));
            
            intent.setAction(Integer.toString(position));
        }

        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        empty.setOnClickPendingIntent(rootViewId2, pending);

        views.removeAllViews(R.id.widget_root);
        views.addView(R.id.widget_root, empty);
        appWidgetManager.updateAppWidget(componentName, views);
    }
    
    /**
     * 判断是否是12小时制
     */
    public static boolean is12SystemTime(Context context)
    {
        // Reads the system 12/24-hour setting. A null value or anything other than "12" counts as
        // 24-hour.
        String str = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        return (str != null && str.equalsIgnoreCase("12"));
    }
    
    /**
     * Makes refreshUI start StatusBarService only once while the process lives.
     */
    private static boolean isFirst = true;
    
    /**
     * Central redraw. It shows the force-exit hint, the no-city hint or the widget city's weather,
     * and picks each builder from the skin setting. The optional intent only supplies a citycode;
     * a code that belongs to neither the widget city nor the located-city case skips the redraw.
     */
    public static void refreshUI(Context context, Intent intent)
    {
        if (context == null)
        {
            return;
        }

        if(isFirst)
        {
			{
		        Intent statusBar = new Intent(context, StatusBarService.class);
		        context.startService(statusBar);
			}
					
			isFirst = false;
		}
        
        ComponentName componentName = new ComponentName(context, WeatherMWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Settings are reloaded because isForceExit, the skin names and the forecast count are all
        // read from Global below.
        Global.loadSetting(context);
        
        // Builder choice, repeated for every hint and for the weather below: the default skin name
        // uses the default-skin builder. An installed skin package uses the skin builder, with the
        // default builder as fallback on any exception. Any other name uses the compile-time
        // layout.
        if (Global.isForceExit())
        {
            //update ui,send hint
            if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default"))
    		{
            	updateAppWidgetHint(context, appWidgetManager, componentName,
                        context.getResources().getString(R.string.force_update_text));
        	}
    		else if(Global.isApkExist(context,Global.strCurrentWidgetSkin))
    		{
    			try
            	{
    				updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName,
                            context.getResources().getString(R.string.force_update_text));
            	}
    			catch(Exception e)
    			{
					updateAppWidgetHint(context, appWidgetManager, componentName,
                        context.getResources().getString(R.string.force_update_text));
				}
    		}
    		else
    		{
				updateAppWidgetHintSkin(context, appWidgetManager, componentName,
                        context.getResources().getString(R.string.force_update_text));
			}
            return;
        }
        
        // The city list is loaded before getWidgetCityNameCode, getCityCount and findCityInList
        // read it.
        Global.loadCityList(context);
        
        // An empty array rather than null, so the length check below stays false when the widget
        // shows the located city.
        String[] cityNameCode = new String[0];
        // For a fixed widget city, a missing name/code pair means no city is configured, so the
        // no-city hint is shown instead.
        if (!wg_location && Global.getICurWidgetCity(context) != 100)
        {
            cityNameCode = Global.getWidgetCityNameCode(context);
            if (cityNameCode == null)
            {
            	if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default"))
    			{
            		updateAppWidgetHint(context, appWidgetManager, componentName,
                            context.getResources().getString(R.string.widget_no_city_hint));
            	}
        		else if(Global.isApkExist(context,Global.strCurrentWidgetSkin))
        		{
        			try
                	{
        				updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName,
                                context.getResources().getString(R.string.widget_no_city_hint));
                	}
        			catch(Exception e)
        			{
        				updateAppWidgetHint(context, appWidgetManager, componentName,
                        context.getResources().getString(R.string.widget_no_city_hint));
					}
        		}
        		else
        		{
    				updateAppWidgetHintSkin(context, appWidgetManager, componentName,
                            context.getResources().getString(R.string.widget_no_city_hint));
				}
                return;
            }
        }
        String citycode = null;
        if (intent != null)
        {
            citycode = intent.getStringExtra("com.pellanex.goweather.citycode");
        }
        // Draw weather only when the located widget city is active, when no code was supplied (a
        // general refresh), or when the supplied code matches the widget city's code at index 1,
        // ignoring case. Example: widget code "A1", location off and an update for "B2" fall
        // through, and nothing is drawn.
        if ((Global.getMyLocationStatus(context) && Global.getICurWidgetCity(context) == 100) 
                || citycode == null 
                || (cityNameCode.length > 1 && citycode != null && citycode.equalsIgnoreCase(cityNameCode[1])))
        {
        	// If the last-used skin differs from the current one, or the current skin is not
        	// installed, the current skin reverts to the last one. This happens only when the last
        	// skin exists, and the choice is persisted.
        	if(((Global.strLastWidgetSkin!=null)
        			&&!Global.strLastWidgetSkin.equals(Global.strCurrentWidgetSkin)
        			)
        		||
        		(!Global.isWidgetSkinExist(context, Global.strCurrentWidgetSkin)))
        	{
        		if(Global.isWidgetSkinExist(context, Global.strLastWidgetSkin))
        		{
        			Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
        			Global.saveStringSetting(context, "strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
        		}
        	}
        	// While the screen is off, only a pending isRsfresh lets the redraw through, and it is
        	// cleared here either way. Example: screen off, then a weather update sets the flag,
        	// so one redraw happens and the next call returns.
        	if (isClosed && !isRsfresh)
            {
                return;
            }
        	else if(isRsfresh)
        	{
        		isRsfresh = false;
        	}
        	// Same path scheme as onReceive: the files directory with a trailing slash ensured,
        	// then the file name plus ".dat".
        	String fileheadp = context.getFilesDir().getAbsolutePath();
            if (fileheadp.charAt(fileheadp.length()-1) != '/')
            {
                fileheadp += "/";
            }
            
            // The file is named by Global.getLctFileNameStr for the located city, otherwise by the
            // widget city's code. cityNameCode[1] is reached only on the fixed-city path, where
            // the null check above has already run.
            String citycodePathp = fileheadp+((wg_location || Global.getICurWidgetCity(context) == 100) ? Global.getLctFileNameStr(context) : cityNameCode[1])+".dat";
            
            // storage type: 1 for Chinese locale, 2 otherwise
            int ltype = Global.isChineseLocale(context) ? 1 : 2;
            
            City city = null;
            
            //城市不存在，或者没有城市，显示加载中，然后出等待刷新
            File city_file = new File(citycodePathp);
            
            // A City is loaded when the widget shows a fixed city, when the file exists, or when
            // the list holds any city. A failed load yields a placeholder named with
            // R.string.locating and code "000". The remaining case (located city, no file, empty
            // list) shows the no-city hint.
            if((!wg_location && Global.getICurWidgetCity(context) != 100) || city_file.exists() || Global.getCityCount() > 0)
            {
                //有可能由于网络，数据正在解析，需要处理
                city = City.deserialize(citycodePathp,ltype,context);
                
                if (city == null)
                {
                    city = new City(context.getString(R.string.locating),"000", Global.isChineseLocale(context) ? 1 : 2,context);
                }
            }
            else
            {
                //update ui,send hint
        		if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default"))
        		{
        			updateAppWidgetHint(context, appWidgetManager, componentName,
                            context.getResources().getString(R.string.widget_no_city_hint));
            	}
        		else if(Global.isApkExist(context,Global.strCurrentWidgetSkin))
        		{
        			try
                	{
        				updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName,
                                context.getResources().getString(R.string.widget_no_city_hint));
                	}
        			catch(Exception e)
        			{
        				updateAppWidgetHint(context, appWidgetManager, componentName,
                        context.getResources().getString(R.string.widget_no_city_hint));
					}
        		}
        		else
        		{
    				updateAppWidgetHintSkin(context, appWidgetManager, componentName,
                            context.getResources().getString(R.string.widget_no_city_hint));
				}
        		
                return;
            }

            // A City loaded for the located widget city is flagged as such before it is drawn.
            if (wg_location && Global.getICurWidgetCity(context) == 100  && city != null)
            {
                city.setMyLocationCity(true);
            }

            if (city == null)
            {
            	if (wg_location || Global.getICurWidgetCity(context) == 100)
                {
            		city = City.deserialize(citycodePathp,(Global.isChineseLocale(context) ? 1 : 2),context);
                    if (city != null)
                    {
                        city.setMyLocationCity(true);
                    }
                    
                }
                else 
                {
                    city = new City(cityNameCode[0], cityNameCode[1],Global.isChineseLocale(context) ? 1 : 2,context);
                }
            }

        	//refresh
        	if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default"))
        	{
        		// Default skin: the default-skin builder.
        		if(city != null)
        			updateAppWidget(context, appWidgetManager, componentName, city);
        	}
    		else if(Global.isApkExist(context,Global.strCurrentWidgetSkin))
    		{
    			if(city != null)
            	{
    				try
    				{
    					// A skin package with a view named weather_m_forcast offers the multi-day
    					// layout. That layout is used only when more than one forecast day is
    					// configured. A zero id, or one day configured, keeps the single-day skin
    					// layout.
    					int view = ThemeManager.getInstance(context).getViewId("weather_m_forcast",Global.strCurrentWidgetSkin);
    					
    					if (view == 0)
    					{
    						updateAppWidgetSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName, city);
    					}
    					else
    					{
    						if (Global.iSettingWidgetForcastNum > 1)
                            {
                                updateMutiAppWidgetSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName, city);
                            }
    						else
    						{
    	                        updateAppWidgetSkin(Global.strCurrentWidgetSkin,context, appWidgetManager, componentName, city);
    						}
    					}
            		}
    				catch(Exception e)
        			{
						// Any failure while building from the skin package falls back to the
						// default-skin builder.
						if(city != null)
	    				updateAppWidget(context, appWidgetManager, componentName, city);
					}
            	}
        	}
    		else
    		{
    			// Configured skin not installed: the builder that uses the app's compile-time
    			// layout.
    			if(city != null)
            	updateAppWidgetSkin(context, appWidgetManager, componentName, city);
			}
        }
    }

    /**
     * Redraw after the city list changes. It passes no intent, so the citycode filter in refreshUI
     * never blocks it.
     */
    public static void addCity(Context context)
    {
        refreshUI(context, null);
    }

    /**
     * Log hook with an empty body, so the log calls in onReceive produce no output.
     */
    private final static void log(String msg)
    {
    }
}
