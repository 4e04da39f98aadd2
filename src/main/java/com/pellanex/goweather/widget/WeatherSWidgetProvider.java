/*
 * Draws a small home-screen weather widget for one city and redraws it when broadcasts arrive. The
 * widget can come from the app's default skin, from an installed skin package, or from the app's
 * own transparent layout. onReceive updates shared static flags (enabled, screen closed, forced
 * refresh, location mode), may re-resolve skin resource IDs, and then calls refreshUI. refreshUI
 * picks the city (the location-city file or the configured widget city), loads it from a .dat file
 * in the app's files directory, and passes it to one of three render methods, or to a matching
 * hint method when there is nothing to show. All state is static, so IDs resolved in onUpdate or
 * on a skin change are the ones later renders use, and each render method re-resolves its own ID
 * set when its layout field is 0.
 */
package com.pellanex.goweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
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

public class WeatherSWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "WeatherSWidgetProvider";

	public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";

	public static String ACTION_WIDGET_SETTINGS = "ActionReceiverSettings";

	public static String ACTION_WIDGET_ABOUT = "ActionReceiverAbout";

	/**
	 * IDs without the 2 suffix belong to the installed skin package named by
	 * Global.strCurrentWidgetSkin and are looked up through a ThemeManager instance. layoutId also
	 * serves as the loaded marker: the skin-package render methods resolve the whole set again
	 * whenever it is 0.
	 */
	private static int layoutId;

	/**
	 * IDs with the 2 suffix come from ThemeManager's default-skin lookups. layoutId2 is the loaded
	 * marker for this set, and updateAppWidget and updateAppWidgetHint refill the set whenever it
	 * is 0.
	 */
	private static int layoutId2;

	private static int rootId;

	private static int rootId2;

	private static int cityNameViewId;

	private static int cityNameViewId2;

	private static int bgViewId;

	private static int bgViewId2;

	private static int iconViewId;

	private static int iconViewId2;

	private static int tempViewId;

	private static int tempViewId2;

	private static int despViewId;

	private static int despViewId2;

	private static int bgImageId;

	private static int bgImageId2;

	/**
	 * Icons for the transparent fallback layout, indexed by weather type 0 to 5. Night variants
	 * for types 0 and 1 are referenced directly by updateAppWidgetSkin(Context, ...) and are not
	 * stored here.
	 */
	private static int[] mWeatherIcon = { R.drawable.widget_s_sun,
			R.drawable.widget_s_cloud, R.drawable.widget_s_dark_cloud,
			R.drawable.widget_s_rain, R.drawable.widget_s_snow,
			R.drawable.widget_s_fog };

	/**
	 * One icon array is shared by both ID sets. Every skin or default lookup overwrites all eight
	 * entries: indices 0 to 5 follow the weather-type order of mWeatherIcon, 6 is the sun night
	 * icon and 7 is the cloud night icon. The array therefore holds whichever set was resolved
	 * last.
	 */
	private static int[] mWeatherSkinIcon = { R.drawable.edit_add_bg,
			R.drawable.day_night_bg, R.drawable.day_night_legend1,
			R.drawable.delete, R.drawable.devide,
			R.drawable.day_night_legend2, R.drawable.edit_add_title_bg,
			R.drawable.day_night_btn };
	PendingIntent pending;

	/**
	 * Mirrors the persisted "swg_enable" setting. Most broadcasts redraw only while it is true.
	 */
	public static boolean isEnable = false;

	/**
	 * Set by the screen-off broadcast. While true, refreshUI returns before drawing unless
	 * isRsfresh is also true.
	 */
	public static boolean isClosed = false;

	/**
	 * Lets exactly one refreshUI pass through the screen-off gate. refreshUI clears it once it
	 * gets past that check.
	 */
	public static boolean isRsfresh = true;

	/**
	 * Last context seen by onUpdate or onReceive, kept statically for the static refresh path.
	 */
	public static Context mContext = null;

	/**
	 * True when the widget should show the location city, read from its location .dat file,
	 * instead of a listed city. Several handlers also treat a widget city value of 100 the same
	 * way.
	 */
	private static boolean wg_location = false;

	private static String lastSkin = "";
	
	/**
	 * Makes refreshUI start StatusBarService only on its first call in this process.
	 */
	private static boolean isFirst = true;

	@Override
	public void onUpdate(Context aContext, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		isClosed = false;
		mContext = aContext;
		isClosed = false;
		// Settings must be loaded, and a widget skin value filled in if absent, before
		// strCurrentWidgetSkin is tested below.
		Global.loadSetting(mContext);
		Global.changeWidgetSkinValueIfNoExist(mContext);
		// Skin package installed: resolve its IDs and zero layoutId2. That makes the next
		// default-skin render refill the 2 set, which also rewrites the shared icon array back to
		// default drawables.
		if (Global.isApkExist(mContext, Global.strCurrentWidgetSkin)) {
			ThemeManager tm = ThemeManager.getInstance(mContext);
			tm.resetSkinPackage(mContext, Global.strCurrentWidgetSkin);
			layoutId2 = 0;
			layoutId = tm.getLayoutId("appwidget_s_provider_trans",
					Global.strCurrentWidgetSkin);
			rootId = tm.getViewId("widget_s_root",
					Global.strCurrentWidgetSkin);
			cityNameViewId = tm.getViewId("widget_s_cityname",
					Global.strCurrentWidgetSkin);
			bgViewId = tm.getViewId("widget_s_bg",
					Global.strCurrentWidgetSkin);
			iconViewId = tm.getViewId("widget_s_weather_icon",
					Global.strCurrentWidgetSkin);
			tempViewId = tm.getViewId("widget_s_now_temp",
					Global.strCurrentWidgetSkin);
			despViewId = tm.getViewId("widget_s_desp",
					Global.strCurrentWidgetSkin);
			bgImageId = tm.getdrawableId("widget_s_bg",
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
		} else {
			// No skin package: zero layoutId so a later render from a package resolves its IDs
			// again, and load the default set now.
			layoutId = 0;
			layoutId2 = ThemeManager.getDefaultSkinLayoutId(mContext,
					"appwidget_s_provider_trans");
			rootId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_root");
			cityNameViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_cityname");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_bg");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_weather_icon");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_now_temp");
			despViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
					"widget_s_desp");
			bgImageId2 = ThemeManager.getDefaultSkinDrawableId(mContext,
					"widget_s_bg");

			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(
					mContext, "widget_s_cloud_night");
		}
		// A null intent carries no city code, so the city-code filter in refreshUI lets this
		// refresh through for whatever city the widget is configured for.
		refreshUI(mContext, null);
		isEnable = true;
		// onReceive reloads isEnable from this setting on every broadcast.
		Global.saveBooleanSetting(mContext, "swg_enable", true);
	}

	@Override
	public void onDeleted(Context aContext, int[] appWidgetIds) {
	}

	@Override
	public void onEnabled(Context aContext) {
		// Setting the flag and the persisted value before starting StatusBarService means
		// broadcasts handled right after this already see the widget as enabled.
		isEnable = true;		
		Global.loadSetting(aContext);
		Global.saveBooleanSetting(aContext, "swg_enable", true);
		aContext.startService(new Intent(aContext, StatusBarService.class));
		super.onEnabled(aContext);
	}

	@Override
	public void onDisabled(Context aContext) {
		// Both the static flag and the persisted value are cleared, so later onReceive calls stop
		// redrawing for most actions.
		isEnable = false;
		Global.saveBooleanSetting(aContext, "swg_enable", false);
		super.onDisabled(aContext);
	}

	@Override
	public void onReceive(Context aContext, Intent intent) {
		// Nothing can be done without a context or an intent, so both are checked before any work.
		if (aContext == null || intent == null)
			return;
		// The base class routes standard widget broadcasts to onUpdate, onEnabled, onDisabled and
		// onDeleted; the custom actions below are handled afterwards in this method.
		super.onReceive(aContext, intent);

		mContext = aContext;
		// Static fields start at their declared values in a fresh process, so the enabled flag is
		// read back from the persisted setting here instead of being trusted.
		isEnable = Global.loadBooleanSetting(mContext, "swg_enable", false);
		String action = intent.getAction();
		log("onReceive.... 111 " + action);
		// Time change, skin change and default-city change share one branch. The skin and
		// default-city steps run only for their own action, and all three then redraw if enabled.
		if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)
				|| action
						.equalsIgnoreCase("com.pellanex.weather.widgetchanged")
				|| action.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity")) {

			if (action
					.equalsIgnoreCase("com.pellanex.weather.widgetchanged")) {
				// Same ID resolution as onUpdate. Settings are reloaded first so
				// strCurrentWidgetSkin holds the newly chosen skin.
				Global.loadSetting(mContext);
				isClosed = false;
				if (Global.isApkExist(mContext, Global.strCurrentWidgetSkin)) {
					ThemeManager tm = ThemeManager.getInstance(mContext);
					tm.resetSkinPackage(mContext, Global.strCurrentWidgetSkin);
					layoutId2 = 0;
					layoutId = tm.getLayoutId("appwidget_s_provider_trans",
							Global.strCurrentWidgetSkin);
					rootId = tm.getViewId("widget_s_root",
							Global.strCurrentWidgetSkin);
					cityNameViewId = tm.getViewId("widget_s_cityname",
							Global.strCurrentWidgetSkin);
					bgViewId = tm.getViewId("widget_s_bg",
							Global.strCurrentWidgetSkin);
					iconViewId = tm.getViewId("widget_s_weather_icon",
							Global.strCurrentWidgetSkin);
					tempViewId = tm.getViewId("widget_s_now_temp",
							Global.strCurrentWidgetSkin);
					despViewId = tm.getViewId("widget_s_desp",
							Global.strCurrentWidgetSkin);
					bgImageId = tm.getdrawableId("widget_s_bg",
							Global.strCurrentWidgetSkin);

					mWeatherSkinIcon[0] = tm.getdrawableId("widget_s_sun",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[1] = tm.getdrawableId("widget_s_cloud",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[2] = tm.getdrawableId(
							"widget_s_dark_cloud", Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[3] = tm.getdrawableId("widget_s_rain",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[4] = tm.getdrawableId("widget_s_snow",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[5] = tm.getdrawableId("widget_s_fog",
							Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[6] = tm.getdrawableId(
							"widget_s_sun_night", Global.strCurrentWidgetSkin);
					mWeatherSkinIcon[7] = tm.getdrawableId(
							"widget_s_cloud_night",
							Global.strCurrentWidgetSkin);

				} else {
					layoutId = 0;
					layoutId2 = ThemeManager.getDefaultSkinLayoutId(mContext,
							"appwidget_s_provider_trans");
					rootId2 = ThemeManager.getDefaultSkinViewId(mContext,
							"widget_s_root");
					cityNameViewId2 = ThemeManager.getDefaultSkinViewId(
							mContext, "widget_s_cityname");
					bgViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
							"widget_s_bg");
					iconViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
							"widget_s_weather_icon");
					tempViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
							"widget_s_now_temp");
					despViewId2 = ThemeManager.getDefaultSkinViewId(mContext,
							"widget_s_desp");
					bgImageId2 = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_bg");

					mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_sun");
					mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_cloud");
					mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_dark_cloud");
					mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_rain");
					mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_snow");
					mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_fog");
					mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_sun_night");
					mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(
							mContext, "widget_s_cloud_night");
				}

			}
			if (action
					.equalsIgnoreCase("com.pellanex.goweather.widgetdefcity")) {
				isClosed = false;
				// Location mode is chosen either by an "isMyLocation" extra or by a stored widget
				// city value of 100.
				if (("isMyLocation").equals(intent.getStringExtra("isMyLocation")) || Global.getICurWidgetCity(mContext) == 100) {
					wg_location = true;
				} else {
					wg_location = false;
				}
			}
			// A disabled widget still has its location mode and skin IDs updated, so a later
			// refresh uses them.
			if (isEnable) {				
				refreshUI(mContext, null);
			}

		} else if (action
				.equalsIgnoreCase("com.pellanex.goweather.lanchange")) {
			// Language change: clearing isClosed lets the redraw through even while the screen-off
			// flag is set.
			isClosed = false;
			log("isEnable = " + isEnable);
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

			// Battery level is compared with the threshold only when both auto-update settings are
			// on; otherwise the auto-close flag is cleared.
			Global.loadSetting(mContext);

			if (Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Converts the raw level into a percentage of scale. For example, level 15 with
				// scale 50 gives 15 * 100 / 50 = 30, and with a threshold of 30 the flag becomes
				// true because 30 <= 30. Without extras, level 0 and scale 100 give 0.
				int status = level * 100 / scale;

				if (status <= Global.iSettingAutoCloseUpdateNum) {
					Global.bAutoCloseUpdate = true;
				} else {
					Global.bAutoCloseUpdate = false;
				}
			} else {
				Global.bAutoCloseUpdate = false;
			}
		} else if (action.equalsIgnoreCase("com.pellanex.goweather.updatedweather")) {
			
			// Weather data finished updating for one city. Settings and the city list are reloaded
			// so the lookups below see current data.
			String cityname = intent.getStringExtra("com.pellanex.goweather.cityname");
			String citycode = intent.getStringExtra("com.pellanex.goweather.citycode");
			Global.loadSetting(mContext);
			Global.loadCityList(mContext);
			wg_location = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
			
			// Location mode here is decided only by the stored widget city value of 100; the extra
			// read into wg_location just above is overwritten.
			if (Global.getICurWidgetCity(mContext) == 100) {
				wg_location=true;
			}else{
				wg_location=false;
			}
			int citytype = intent.getIntExtra(
					"com.pellanex.goweather.citytype", 2);
			// Starts as an empty City so the cancel below runs even when a listed city is not
			// found. Only a null from deserialize skips it.
			City cct = new City();

			if (wg_location) {
				// Location mode with the location feature off: nothing to cancel or draw.
				if (!Global.getMyLocationStatus(mContext))
					return;
				// Appends a slash only when the files directory path lacks one, so joining with
				// the file name always gives exactly one separator.
				String mFilesPath = mContext.getFilesDir().getAbsolutePath();
				if (mFilesPath.charAt(mFilesPath.length() - 1) != '/') {
					mFilesPath += "/";
				}
				String mPath = mFilesPath + Global.getLctFileNameStr(mContext)
						+ ".dat";
				// The location city is read from its serialized .dat file and marked as the
				// location city when it loads.
				cct = City.deserialize(mPath, citytype, mContext);
				if (cct != null)
					cct.setMyLocationCity(true);
			} else {
				int cityIndex = Global.findCityInList(citycode);
				if (cityIndex != -1) {
					cct = Global.getCity(cityIndex);
				}
			}
			if (cct != null) {
				// Calls cancel() on the city that just finished updating.
				cct.cancel();
			}

			// For a listed city, only an update whose code matches the widget's configured code
			// (cc[1]) causes a redraw; a missing widget city configuration returns too.
			if (!wg_location) {
				String[] cc = Global.getWidgetCityNameCode(mContext);
				if (cc == null || (cc != null && !citycode.equalsIgnoreCase(cc[1]))) {
					return;
				}
			}						

			log("ACTION_UPDATE_WEATHER isEnable" + isEnable);
			// Forces this redraw past the screen-off gate in refreshUI, so fresh data is drawn
			// even while isClosed is set.
			isRsfresh = true;
			if (isEnable) {
				// A new intent carries only the name, code and type extras. refreshUI reads the
				// code to check it against the widget city.
				Intent intent1 = new Intent();
				intent1.putExtra("com.pellanex.goweather.cityname", cityname);
				intent1.putExtra("com.pellanex.goweather.citycode", citycode);
				intent1.putExtra("com.pellanex.goweather.citytype", citytype);
				refreshUI(mContext, intent1);
			}
		} else if (action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")
				|| action.equalsIgnoreCase("com.pellanex.goweather.generalerror")) {
			
			// No-network or general error: the matching listed city is cancelled and the widget is
			// not redrawn.
			String citycode = intent.getStringExtra("com.pellanex.goweather.citycode");			  
			Global.loadSetting(mContext);
			Global.loadCityList(mContext);
			
			int cityIndex = Global.findCityInList(citycode);
			if (cityIndex != -1) {
				City cct = Global.getCity(cityIndex);
				cct.cancel();
			}

		} else if (action.equals("com.pellanex.goweather.forceexit")
				| action.equals("com.pellanex.goweather.unforceexit")) {
			// Entering or leaving force-exit just redraws; refreshUI itself decides whether to
			// show the force-update hint.
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if ("myLocationCityInfoIsChanged".equals(action)) {
			// Location city info changed: redraw only if the location feature is on and the widget
			// is enabled.
			if (Global.getMyLocationStatus(mContext) && isEnable) {
				refreshUI(mContext, null);
			}
		}

		else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			// Screen unlocked: clear the screen-off flag so the redraw is not suppressed.
			isClosed = false;
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if (action.equals(Intent.ACTION_ANSWER)) {
			// Same handling as unlock: clear isClosed and redraw if enabled.
			isClosed = false;
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			// Phone state change: same as unlock, clear isClosed and redraw if enabled.
			isClosed = false;
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if (action.equals("com.medizwoz.weather.screenoff")) {

			// Screen off: later refreshUI calls return early until screen-on, another clearing
			// action, or an isRsfresh pass.
			isClosed = true;
		} else if (action.equals("com.medizwoz.weather.screenon")) {
			isClosed = false;
			if (isEnable) {
				refreshUI(mContext, null);
			}
		} else if (action.equals("com.medizwoz.weather.widgetrefresh")) {
			// The "onConfigurationChanged" extra decides whether this refresh may pass the
			// screen-off gate. This branch redraws without checking isEnable.
			isRsfresh = intent.getBooleanExtra(
					"onConfigurationChanged",
					false);
			refreshUI(mContext, null);
		}
	}

	/**
	 * Shows a text hint, such as the force-update or no-city message, with the default skin. The
	 * city name, icon and temperature are hidden and a tap opens WeatherApp.
	 */
	static void updateAppWidgetHint(Context context, AppWidgetManager appWidgetManager,
			ComponentName thisWidget, String hint) {
		log("=========updateAppWidgetHint==============");
		// layoutId2 only marks that the 2 ID set is loaded; the layout actually inflated below is
		// R.layout.appwidget_s_provider.
		if (layoutId2 == 0 || layoutId2 == 0) {
			layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,
					"appwidget_s_provider_trans");
			rootId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_root");
			cityNameViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_cityname");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_bg");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_weather_icon");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_now_temp");
			despViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_desp");
			bgImageId2 = ThemeManager.getDefaultSkinDrawableId(context,
					"widget_s_bg");

			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_cloud_night");
		}

		// The outer view from R.layout.wwwemptys is only a container. Its widget_root is emptied
		// and the real widget view is added as its child, so each update fully replaces the
		// previous content.
		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.wwwemptys);
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_s_provider);
		log("=======updateAppWidgetSkin========");
		try {
			// Any exception from setting the background is swallowed so the text and click handler
			// are still applied.
			widgetView.setImageViewResource(bgViewId2, bgImageId2);
		} catch (Exception e) {
		}
		widgetView.setTextViewText(despViewId2, hint);
		// INVISIBLE rather than GONE keeps the hidden views' space, so the hint text does not
		// shift position.
		widgetView.setViewVisibility(cityNameViewId2, View.INVISIBLE);
		widgetView.setViewVisibility(iconViewId2, View.INVISIBLE);
		widgetView.setViewVisibility(tempViewId2, View.INVISIBLE);

		// The hint click has no city index in its action, unlike the city render methods.
		Intent intent = new Intent(context, WeatherApp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(rootId2, pendingIntent);

		updateWidgetViews.removeAllViews(R.id.widget_root);
		updateWidgetViews.addView(R.id.widget_root, widgetView);
		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Hint display for an installed skin package: the same steps as updateAppWidgetHint, but with
	 * views inflated from skinPackage using the unsuffixed ID set.
	 */
	static void updateAppWidgetHintSkin(String skinPackage,
			Context context, AppWidgetManager appWidgetManager,
			ComponentName thisWidget, String hint) {

		// The IDs are resolved only when layoutId is 0 and the skin package named by the settings
		// is installed; otherwise the existing values are used as they are.
		if (layoutId == 0
				|| layoutId == 0) {
			Global.loadSetting(context);
			if (Global.isApkExist(context, Global.strCurrentWidgetSkin)) {
				ThemeManager tm = ThemeManager.getInstance(context);
				tm.resetSkinPackage(context, Global.strCurrentWidgetSkin);
				layoutId = tm.getLayoutId("appwidget_s_provider_trans",
						Global.strCurrentWidgetSkin);
				rootId = tm.getViewId("widget_s_root",
						Global.strCurrentWidgetSkin);
				cityNameViewId = tm.getViewId("widget_s_cityname",
						Global.strCurrentWidgetSkin);
				bgViewId = tm.getViewId("widget_s_bg",
						Global.strCurrentWidgetSkin);
				iconViewId = tm.getViewId("widget_s_weather_icon",
						Global.strCurrentWidgetSkin);
				tempViewId = tm.getViewId("widget_s_now_temp",
						Global.strCurrentWidgetSkin);
				despViewId = tm.getViewId("widget_s_desp",
						Global.strCurrentWidgetSkin);
				bgImageId = tm.getdrawableId("widget_s_bg",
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

			}
		}

		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.wwwemptys);
		// The view is built from the skin package's own resources, so every ID used on it must
		// come from that package's lookup, not from this app's R class.
		RemoteViews widgetView = new RemoteViews(skinPackage, layoutId);
		log("=======updateAppWidgetSkin========");
		try {
			widgetView.setImageViewResource(bgViewId, bgImageId);
		} catch (Exception e) {
		}
		widgetView.setTextViewText(despViewId, hint);
		widgetView.setViewVisibility(cityNameViewId, View.INVISIBLE);
		widgetView.setViewVisibility(iconViewId, View.INVISIBLE);
		widgetView.setViewVisibility(tempViewId, View.INVISIBLE);

		Intent intent = new Intent(context, WeatherApp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(rootId, pendingIntent);

		updateWidgetViews.removeAllViews(R.id.widget_root);
		updateWidgetViews.addView(R.id.widget_root, widgetView);
		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Hint display when the configured skin package is not installed. It uses this app's
	 * transparent layout and R IDs directly, with no container nesting.
	 */
	static void updateAppWidgetHintSkin(Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			String hint) {
		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.appwidget_s_provider_trans);
		updateWidgetViews.setImageViewResource(R.id.widget_s_bg,
				R.drawable.wwwidget_s_bg1);

		updateWidgetViews.setTextViewText(R.id.widget_s_desp, hint);
		updateWidgetViews.setViewVisibility(R.id.widget_s_cityname,
				View.INVISIBLE);
		updateWidgetViews.setViewVisibility(R.id.widget_s_weather_icon,
				View.INVISIBLE);
		updateWidgetViews.setViewVisibility(R.id.widget_s_now_temp,
				View.INVISIBLE);

		Intent intent = new Intent(context, WeatherApp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateWidgetViews.setOnClickPendingIntent(R.id.widget_s_root,
				pendingIntent);

		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Renders the city name, weather icon and temperature from an installed skin package, nested
	 * inside the app's container layout, with a click that opens WeatherApp at this city's index.
	 */
	static void updateAppWidgetSkin(String skinPackage,
			Context context, AppWidgetManager appWidgetManager,
			ComponentName thisWidget, City city) {

		if (layoutId == 0
				|| layoutId == 0) {
			Global.loadSetting(context);
			if (Global.isApkExist(context, Global.strCurrentWidgetSkin)) {
				ThemeManager tm = ThemeManager.getInstance(context);
				tm.resetSkinPackage(context, Global.strCurrentWidgetSkin);
				layoutId = tm.getLayoutId("appwidget_s_provider_trans",
						Global.strCurrentWidgetSkin);
				rootId = tm.getViewId("widget_s_root",
						Global.strCurrentWidgetSkin);
				cityNameViewId = tm.getViewId("widget_s_cityname",
						Global.strCurrentWidgetSkin);
				bgViewId = tm.getViewId("widget_s_bg",
						Global.strCurrentWidgetSkin);
				iconViewId = tm.getViewId("widget_s_weather_icon",
						Global.strCurrentWidgetSkin);
				tempViewId = tm.getViewId("widget_s_now_temp",
						Global.strCurrentWidgetSkin);
				despViewId = tm.getViewId("widget_s_desp",
						Global.strCurrentWidgetSkin);
				bgImageId = tm.getdrawableId("widget_s_bg",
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

			}
		}

		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.wwwemptys);
		// layoutId and the view IDs must come from skinPackage; a mismatch between the two would
		// point the RemoteViews actions at the wrong views.
		RemoteViews widgetView = new RemoteViews(skinPackage, layoutId);
		widgetView.setTextViewText(cityNameViewId, city.getName());
		widgetView.setViewVisibility(cityNameViewId, View.VISIBLE);
		log("=======updateAppWidgetSkin========");
		try {
			widgetView.setImageViewResource(bgViewId, bgImageId);
		} catch (Exception e) {
		}
		int type;
		// City type 7 without a current description falls back to the first forecast
		if (city.getCityType() == 7
				&& !(city.getCityType() == 7 && !city
						.getNow().getDesp().equals("n/a"))) {
			// With no forecasts the type falls back to 0, which draws the sun icon or its night
			// variant.
			if (city.getForecastInfoCount() > 0) {
				type = city.getForecastInfo(0).getType();
			} else {
				type = 0;
			}
		} else {
			type = city.getNow().getType();
		}

		// Types 1 and 0 switch to the night icons at indices 7 and 6 when Util.isDayTime is false;
		// every other type indexes the array directly. For example, type 0 at night draws
		// mWeatherSkinIcon[6], and type 3 draws mWeatherSkinIcon[3] at any hour.
		if (type == 1) {
			widgetView
					.setImageViewResource(
							iconViewId,
							Util.isDayTime(city) ? mWeatherSkinIcon[type]
									: mWeatherSkinIcon[7]);
		} else if (type == 0) {
			widgetView
					.setImageViewResource(
							iconViewId,
							Util.isDayTime(city) ? mWeatherSkinIcon[type]
									: mWeatherSkinIcon[6]);
		} else {
			widgetView.setImageViewResource(iconViewId, mWeatherSkinIcon[type]);
		}
		widgetView.setViewVisibility(iconViewId, View.VISIBLE);
		// Non-Chinese locales: "n/a" when there are no forecasts; otherwise the converted degrees
		// when getRealDegree is below 500, and an empty string for 500 or more. For example, 23
		// shows Util.getDegrees(23).
		if (!Global.isChineseLocale(context)) {
			widgetView
					.setTextViewText(
							tempViewId,
							city.getForecastInfoCount() > 0 ? city.getNow()
									.getRealDegree() < 500 ? ""
									+ Util.getDegrees(city.getNow()
											.getRealDegree()) : "" : "n/a");
		} else {
			// Chinese locale: a type-7 city whose current description is "n/a" shows no
			// temperature. Otherwise getRealTempC is formatted by City.getDegressStr, or "n/a"
			// when there are no forecasts.
			if (city.getCityType() == 7
					&& !(city.getCityType() == 7 && !city
							.getNow().getDesp().equals("n/a"))) {
				widgetView.setTextViewText(tempViewId, "");
			} else {
				widgetView
						.setTextViewText(
								tempViewId,
								city.getForecastInfoCount() > 0 ? City
										.getDegressStr(city.getNow()
												.getRealTempC()) : "n/a");
			}
		}

		widgetView.setViewVisibility(tempViewId, View.VISIBLE);

		// Clears any hint text left by an earlier hint display in the same view.
		widgetView.setTextViewText(despViewId, "");

		Intent intent = new Intent(context, WeatherApp.class);

		if (city != null) {
			if (Global.getCityCount() == 0) {
				Global.loadCityList(context);
			}
			// The index sent to WeatherApp is 0 for a widget city value of 100. Otherwise it is
			// the list position, shifted up by one when the location feature is on. For example, a
			// city at list position 2 with location on gives action "3".
			int index = -1;
			if (Global.getICurWidgetCity(context) == 100) {
				index = 0;
			} else {
				if (Global.getMyLocationStatus(context)) {
					index = Global.findCityInList(city.getCode()) + 1;
				} else {
					index = Global.findCityInList(city.getCode());
				}
			}
			// The index is carried in the intent action. Intents that differ only in action are
			// distinct PendingIntents, so FLAG_UPDATE_CURRENT replaces the click target for this
			// action.
			intent.setAction(Integer.toString(index));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(rootId, pendingIntent);

		updateWidgetViews.removeAllViews(R.id.widget_root);
		updateWidgetViews.addView(R.id.widget_root, widgetView);
		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Renders the city with the app's own transparent layout when the configured skin package is
	 * missing. It uses R IDs and mWeatherIcon directly, without container nesting or ID lookup.
	 */
	static void updateAppWidgetSkin(Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			City city) {
		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.appwidget_s_provider_trans);
		updateWidgetViews.setTextViewText(R.id.widget_s_cityname, city
				.getName());
		updateWidgetViews.setViewVisibility(R.id.widget_s_cityname,
				View.VISIBLE);

		updateWidgetViews.setImageViewResource(R.id.widget_s_bg,
				R.drawable.wwwidget_s_bg1);
		int type;
		if (city.getCityType() == 7
				&& !(city.getCityType() == 7 && !city
						.getNow().getDesp().equals("n/a"))) {
			if (city.getForecastInfoCount() > 0) {
				type = city.getForecastInfo(0).getType();
			} else {
				type = 0;
			}
		} else {
			type = city.getNow().getType();
		}

		// Same day/night rule as the skin path, but the night drawables are named directly: type 1
		// uses widget_s_cloud_night and type 0 uses widget_s_sun_night.
		if (type == 1) {
			updateWidgetViews
					.setImageViewResource(
							R.id.widget_s_weather_icon,
							Util.isDayTime(city) ? mWeatherIcon[type]
									: R.drawable.widget_s_cloud_night);
		} else if (type == 0) {
			updateWidgetViews
					.setImageViewResource(
							R.id.widget_s_weather_icon,
							Util.isDayTime(city) ? mWeatherIcon[type]
									: R.drawable.widget_s_sun_night);
		} else {
			updateWidgetViews.setImageViewResource(R.id.widget_s_weather_icon,
					mWeatherIcon[type]);
		}
		updateWidgetViews.setViewVisibility(R.id.widget_s_weather_icon,
				View.VISIBLE);
		if (!Global.isChineseLocale(context)) {
			updateWidgetViews
					.setTextViewText(
							R.id.widget_s_now_temp,
							city.getForecastInfoCount() > 0 ? city.getNow()
									.getRealDegree() < 500 ? ""
									+ Util.getDegrees(city.getNow()
											.getRealDegree()) : "" : "n/a");
		} else {

			if (city.getCityType() == 7
					&& !(city.getCityType() == 7 && !city
							.getNow().getDesp().equals("n/a"))) {
				updateWidgetViews.setTextViewText(R.id.widget_s_now_temp, "");
			} else {
				updateWidgetViews
						.setTextViewText(
								R.id.widget_s_now_temp,
								city.getForecastInfoCount() > 0 ? City
										.getDegressStr(city.getNow()
												.getRealTempC()) : "n/a");
			}
		}

		updateWidgetViews.setViewVisibility(R.id.widget_s_now_temp,
				View.VISIBLE);

		updateWidgetViews
				.setTextViewText(R.id.widget_s_desp, "");

		Intent intent = new Intent(context, WeatherApp.class);

		if (city != null) {
			if (Global.getCityCount() == 0) {
				Global.loadCityList(context);
			}
			int index = -1;
			if (Global.getICurWidgetCity(context) == 100) {
				index = 0;
			} else {
				if (Global.getMyLocationStatus(context)) {
					index = Global.findCityInList(city.getCode()) + 1;
				} else {
					index = Global.findCityInList(city.getCode());
				}
			}
			intent.setAction(Integer.toString(index));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateWidgetViews.setOnClickPendingIntent(R.id.widget_s_root,
				pendingIntent);

		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Renders the city with the default skin: the 2 ID set applied to
	 * R.layout.appwidget_s_provider, nested in the container layout, with the same icon,
	 * temperature and click rules as the skin-package path.
	 */
	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, ComponentName thisWidget,
			City city) {
		log("=========updateAppWidget==============");

		// Refilling the 2 set also overwrites the shared icon array with default drawables, so
		// icons resolved for a skin package are not reused here once layoutId2 has been zeroed.
		if (layoutId2 == 0 || layoutId2 == 0) {
			layoutId2 = ThemeManager.getDefaultSkinLayoutId(context,
					"appwidget_s_provider_trans");
			rootId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_root");
			cityNameViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_cityname");
			bgViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_bg");
			iconViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_weather_icon");
			tempViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_now_temp");
			despViewId2 = ThemeManager.getDefaultSkinViewId(context,
					"widget_s_desp");
			bgImageId2 = ThemeManager.getDefaultSkinDrawableId(context,
					"widget_s_bg");

			mWeatherSkinIcon[0] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_sun");
			mWeatherSkinIcon[1] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_cloud");
			mWeatherSkinIcon[2] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_dark_cloud");
			mWeatherSkinIcon[3] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_rain");
			mWeatherSkinIcon[4] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_snow");
			mWeatherSkinIcon[5] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_fog");
			mWeatherSkinIcon[6] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_sun_night");
			mWeatherSkinIcon[7] = ThemeManager.getDefaultSkinDrawableId(
					context, "widget_s_cloud_night");
		}
		RemoteViews updateWidgetViews = new RemoteViews(context
				.getPackageName(), R.layout.wwwemptys);
		// Unlike the skin path, the inner layout is this app's R.layout.appwidget_s_provider, and
		// layoutId2 is not passed here.
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_s_provider);
		widgetView.setTextViewText(cityNameViewId2, city.getName());
		widgetView.setViewVisibility(cityNameViewId2, View.VISIBLE);

		log("=======updateAppWidgetSkin========");
		try {
			widgetView.setImageViewResource(bgViewId2, bgImageId2);
		} catch (Exception e) {
		}
		int type;
		if (city.getCityType() == 7
				&& !(city.getCityType() == 7 && !city
						.getNow().getDesp().equals("n/a"))) {
			if (city.getForecastInfoCount() > 0) {
				type = city.getForecastInfo(0).getType();
			} else {
				type = 0;
			}
		} else {
			type = city.getNow().getType();
		}

		if (type == 1) {
			widgetView
					.setImageViewResource(
							iconViewId2,
							Util.isDayTime(city) ? mWeatherSkinIcon[type]
									: mWeatherSkinIcon[7]);
		} else if (type == 0) {
			widgetView
					.setImageViewResource(
							iconViewId2,
							Util.isDayTime(city) ? mWeatherSkinIcon[type]
									: mWeatherSkinIcon[6]);
		} else {
			widgetView.setImageViewResource(iconViewId2, mWeatherSkinIcon[type]);
		}
		widgetView.setViewVisibility(iconViewId2, View.VISIBLE);
		if (!Global.isChineseLocale(context)) {
			widgetView
					.setTextViewText(
							tempViewId2,
							city.getForecastInfoCount() > 0 ? city.getNow()
									.getRealDegree() < 500 ? ""
									+ Util.getDegrees(city.getNow()
											.getRealDegree()) : "" : "n/a");
		} else {
			if (city.getCityType() == 7
					&& !(city.getCityType() == 7 && !city
							.getNow().getDesp().equals("n/a"))) {
				widgetView.setTextViewText(tempViewId2, "");
			} else {
				widgetView
						.setTextViewText(
								tempViewId2,
								city.getForecastInfoCount() > 0 ? City
										.getDegressStr(city.getNow()
												.getRealTempC()) : "n/a");
			}
		}

		widgetView.setViewVisibility(tempViewId2, View.VISIBLE);

		widgetView.setTextViewText(despViewId2, "");

		Intent intent = new Intent(context, WeatherApp.class);

		if (city != null) {
			if (Global.getCityCount() == 0) {
				Global.loadCityList(context);
			}
			int index = -1;
			if (Global.getICurWidgetCity(context) == 100) {
				index = 0;
			} else {
				if (Global.getMyLocationStatus(context)) {
					index = Global.findCityInList(city.getCode()) + 1;
				} else {
					index = Global.findCityInList(city.getCode());
				}
			}
			intent.setAction(Integer.toString(index));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(rootId2, pendingIntent);
		// A failure while nesting the view is swallowed, and the container is still pushed to the
		// widget.
		try {
			updateWidgetViews.removeAllViews(R.id.widget_root);
			updateWidgetViews.addView(R.id.widget_root, widgetView);
		} catch (Exception e) {
		}
		appWidgetManager.updateAppWidget(thisWidget, updateWidgetViews);
	}

	/**
	 * Main redraw path. It checks force-exit, chooses the widget city and its .dat file, filters
	 * by city code, applies the skin fallback and the screen-off gate, loads the city, and
	 * dispatches to the render method for the current skin. A null intent disables the city-code
	 * filter.
	 */
	public static void refreshUI(Context mContext, Intent intent) {
		if (mContext != null) {
			// StatusBarService is started at most once per process from here; onEnabled starts it
			// separately.
			if (isFirst) {
			Intent mIntent = new Intent(mContext, StatusBarService.class);
			mContext.startService(mIntent);
			isFirst = false;
			}
			final AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext,
					WeatherSWidgetProvider.class);
			Global.loadSetting(mContext);

			// In force-exit mode only the force-update hint is drawn, in the current skin's style,
			// and no city data is read.
			if (Global.isForceExit()) {
				if (Global.strCurrentWidgetSkin
						.equals("com.pellanex.goweather.default")) {
					updateAppWidgetHint(mContext, appWidgetManager, thisWidget,
							mContext.getResources().getString(
									R.string.force_update_text));
				} else if (Global.isApkExist(mContext,
						Global.strCurrentWidgetSkin)) {
					updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,
							mContext, appWidgetManager, thisWidget,
							mContext.getResources().getString(
									R.string.force_update_text));
				} else {
					updateAppWidgetHintSkin(mContext, appWidgetManager,
							thisWidget, mContext.getResources().getString(
									R.string.force_update_text));
				}
				return;
			}

			// names stays an empty array in location mode. The location file name then replaces
			// names[1] when the path is built, and names[2] is never read.
			Global.loadCityList(mContext);
			String names[] = new String[0];
			// For a listed widget city, names[0], names[1] and names[2] are used below as the
			// name, the code and the type. A null result means no widget city is configured, so
			// the no-city hint is shown.
			if (!wg_location && Global.getICurWidgetCity(mContext) != 100) {
				names = Global.getWidgetCityNameCode(mContext);
				if (names == null) {
					if (Global.strCurrentWidgetSkin
							.equals("com.pellanex.goweather.default")) {
						updateAppWidgetHint(mContext, appWidgetManager,
								thisWidget, mContext.getResources().getString(
										R.string.widget_no_city_hint));
					} else if (Global.isApkExist(mContext,
							Global.strCurrentWidgetSkin)) {
						updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,
								mContext, appWidgetManager, thisWidget,
								mContext.getResources().getString(
										R.string.widget_no_city_hint));
					} else {
						updateAppWidgetHintSkin(mContext, appWidgetManager,
								thisWidget, mContext.getResources().getString(
										R.string.widget_no_city_hint));
					}
					return;
				}

			}

			// Only an intent with a citycode extra can trigger the early return below; null
			// intents from the other handlers always pass it.
			String mCitycode = null;
			if (intent != null) {
				mCitycode = intent
						.getStringExtra("com.pellanex.goweather.citycode");
			}
			
			// Only refresh for updates of the city shown in the widget
			if (!(Global.getMyLocationStatus(mContext) && Global.getICurWidgetCity(mContext) == 100)
					&& mCitycode != null
					&& !(names.length > 1 && mCitycode.equalsIgnoreCase(names[1]))) {
				return;
			}
			
			// Reverts to the last widget skin and saves it when the current skin differs from it
			// or no longer exists, provided the last skin itself still exists.
			if ((Global.strLastWidgetSkin != null
					&& !Global.strLastWidgetSkin
							.equals(Global.strCurrentWidgetSkin)
					|| !Global.isWidgetSkinExist(mContext,
							Global.strCurrentWidgetSkin))
					&& Global.isWidgetSkinExist(mContext,
							Global.strLastWidgetSkin)) {
				Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
				Global.saveStringSetting(mContext, "strCurrentWidgetSkin",
						Global.strCurrentWidgetSkin);
			}
			// Screen-off gate: redraws are dropped while isClosed is true unless isRsfresh was set
			// for this pass.
			if (isClosed && !isRsfresh) {
				return;
			}

			// The pass is consumed here, so a second refresh while the screen is off is dropped
			// again.
			isRsfresh = false;

			String mFilesPath = null;
			if (true && mFilesPath == null) {
				// Appends a slash only when the files directory path lacks one.
				mFilesPath = mContext.getFilesDir().getAbsolutePath();
				if (mFilesPath.charAt(mFilesPath.length() - 1) != '/') {
					mFilesPath += "/";
				}
			}

			// For example, a files directory plus code "X" gives files/X.dat. In location mode the
			// file name comes from Global.getLctFileNameStr instead.
			String mPath = mFilesPath
					+ (wg_location || Global.getICurWidgetCity(mContext) == 100 ? Global
							.getLctFileNameStr(mContext)
							: names[1]) + ".dat";

			// Default type is 1 for a Chinese locale and 2 otherwise. A listed city overrides it
			// with names[2] parsed as an int, and a non-numeric value makes Integer.parseInt throw
			// out of this method.
			int type = Global.isChineseLocale(mContext) ? 1 : 2;
			if (wg_location || Global.getICurWidgetCity(mContext) == 100) {

			} else {
				String code = names[2];
				type = Integer.parseInt(names[2]);
			}
			// Drawing continues for a listed widget city, when the location .dat file exists, or
			// when any city is in the list. Only a location widget with no file and an empty list
			// gets the no-city hint.
			if (!wg_location && Global.getICurWidgetCity(mContext) != 100
					|| new File(mPath).exists()
					|| Global.getCityCount() > 0) {

			} else {
				if (Global.strCurrentWidgetSkin
						.equals("com.pellanex.goweather.default")) {
					updateAppWidgetHint(mContext, appWidgetManager, thisWidget,
							mContext.getResources().getString(
									R.string.widget_no_city_hint));
				} else if (Global.isApkExist(mContext,
						Global.strCurrentWidgetSkin)) {
					updateAppWidgetHintSkin(Global.strCurrentWidgetSkin,
							mContext, appWidgetManager, thisWidget,
							mContext.getResources().getString(
									R.string.widget_no_city_hint));
				} else {
					updateAppWidgetHintSkin(mContext, appWidgetManager,
							thisWidget, mContext.getResources().getString(
									R.string.widget_no_city_hint));
				}
				return;

			}
			// A missing or unreadable file yields a placeholder City named with the "locating"
			// string and code "000", so a location widget shows that text instead of nothing.
			City city = City.deserialize(mPath, type, mContext);
			if (city == null) {
				city = new City(
						mContext.getString(R.string.locating),
						"000",
						Global.isChineseLocale(mContext) ? 1
								: 2, mContext);
			}
			// Marked as the location city only when both location mode and the stored widget city
			// value of 100 agree.
			if (wg_location && Global.getICurWidgetCity(mContext) == 100 && city != null)
				city.setMyLocationCity(true);
			if (city == null) {
				if (!wg_location && Global.getICurWidgetCity(mContext) != 100) {
					city = new City(names[0], names[1], type, mContext);
				} else {
					city = City.deserialize(mPath, type, mContext);
					if (city != null)
						city.setMyLocationCity(true);
				}
			}
			// "com.pellanex.goweather.default" selects the built-in default skin. Any other value
			// is drawn from its package when installed, or from the app's own transparent layout
			// otherwise.
			if (Global.strCurrentWidgetSkin
					.equals("com.pellanex.goweather.default")) {
				if (city != null) {
					updateAppWidget(mContext, appWidgetManager, thisWidget, city);
				}
			} else if (Global.isApkExist(mContext, Global.strCurrentWidgetSkin)) {
				if (city != null) {
					updateAppWidgetSkin(Global.strCurrentWidgetSkin, mContext,
							appWidgetManager, thisWidget, city);
				}
			} else {
				if (city != null) {
					updateAppWidgetSkin(mContext, appWidgetManager, thisWidget,
							city);
				}
			}
		}
	}

	/**
	 * Adding a city simply triggers a full redraw without an intent, so the code filter does not
	 * apply.
	 */
	public static void addCity(Context context) {
		refreshUI(context, null);
	}

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private static final void log(String msg) {
	}
}
