/*
 * Runs in the background as a Service that keeps an ongoing status-bar weather notification for
 * one chosen city. It also drives a once-a-minute alarm tick that refreshes cached weather for the
 * notification, wallpaper and widget cities, and it resolves the device position into a "my
 * location" city. Two BroadcastReceivers turn app and system broadcasts into state changes, and
 * location callbacks, Timer tasks and worker threads post message codes to updateHandler, which
 * decides whether to broadcast to the foreground UI, post an error notice or rebuild the weather
 * notification. City data is read from and written to "<files dir>/<code>.dat" files, and index
 * 100 marks the location city. Many fields, several of them static, are shared across the
 * receivers, the handler, the timers and the background threads.
 */
package com.pellanex.goweather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.mapbar.android.location.Geocoder;
import com.pellanex.goweather.celllocation.CellLocation;
import com.pellanex.goweather.celllocation.CellLocationListener;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.LocationCity;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.statistics.ScheduleTaskHandle;
import com.pellanex.goweather.util.EngLogDebug;
import com.pellanex.goweather.util.Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class StatusBarService extends Service {
	/**
	 * Stays -1 until a city is chosen, and RESET_CITY only refreshes for a non-location city once
	 * this is set; elsewhere it is set to 1 when Global.isChineseLocale is true and 2 otherwise.
	 */
	private int cityType = -1;

	/**
	 * Posts and cancels the ongoing weather notification, which always uses id 0; location error
	 * notices use a separate manager and id 10.
	 */
	private NotificationManager _nm;
	/**
	 * Records which location source is active: 0 for a last-known or listener fix, 1 for cell
	 * location, 2 for the network provider and 3 for GPS; Locationtask reads 1 to decide whether
	 * to cancel cell location or the provider listener.
	 */
	private int mCurLocationWay;
	private String cityCode;
	private String cityName;
	private ScheduleTaskHandle mScheduleHandler;

	private boolean bMarkChanged = false;

	/**
	 * Icons that getTempId returns for degrees outside its consecutive range.
	 */
	private static final int ICON_0_ID = R.drawable.notification_icon_a0_gray;
	private static final int ICON_DEFAULT_ID = R.drawable.notification_icon_wdefault_gray;
	private static final int ICON_MAX_ID = R.drawable.notification_icon_wmax_gray;
	private static final int ICON_MIN_ID = R.drawable.notification_icon_wmin_gray;

	/**
	 * Message codes handled by updateHandler; each must differ from the others and from RESET_CITY
	 * so the switch picks the right branch.
	 */
	private static final int LOCATION_NULL = 61;
	private static final int LOCATION_TIME_OUT = 65;
	private static final int LOCATION_CHANGED = 64;
	private static final int MORE_CITYINFO = 63;
	private static final int CITYINFO_NULL = 62;
	private static final int LOCATION_SER_START = 67;
	private static final int LOCATION_NEED_DING = 66;
	private LocationManager locationManager;
	private CellLocation cellLocation;

	/**
	 * Reasons passed to showLcNtf; each selects the summary text of the location notice.
	 */
	private static final int NO_CITY = 101;
	private static final int MORE_CITY = 102;
	private static final int LCT_EX = 103;
	private static final int NETWORK_EX = 104;
	private static final int RESET_CITY = 111;
	/**
	 * Static counters that make showLcNtf show at most three notices in a row for the same reason;
	 * callers set ex_Num to 0 when a notice must appear regardless.
	 */
	private static int ex_Num = 0;
	private static int ex_type = 0;
	/**
	 * Set by getLocationInfo when no network was available, read and cleared by the CITYINFO_NULL
	 * branch to choose the network-failure wording.
	 */
	private boolean isNetWork_EX = false;
	private NotificationManager ntfManager;
	private Notification ntf;
	/**
	 * After the first location notice, later ones are posted without sound or vibration; a
	 * successful single-city lookup sets this back to false.
	 */
	private boolean silent_next = false;

	/**
	 * When true, showNotification cancels instead of posting and RESET_CITY skips the
	 * notification; toggled by the forceexit and unforceexit broadcasts.
	 */
	private static boolean forceExit = false;

	private static int iBreakDataRefreshCount = 0;
	private boolean curMount;
	private RemoteViews contentView;
	private Intent intent;
	private Notification notification;
	private PendingIntent pendingIntent;
	private Timer resetTimer;

	/**
	 * Posts the auto-cancelling location notice with id 10 that opens WeatherApp, only while
	 * my-location is on. Example: three LCT_EX calls in a row post three times and a fourth is
	 * skipped, while a MORE_CITY call in between resets the count to 1. A type that is not one of
	 * the four reasons gives an empty summary.
	 */
	public void showLcNtf(int ex_type) {

		if (Global.getMyLocationStatus(this)) {

			if (StatusBarService.ex_type == ex_type) {
				ex_Num++;
			} else {
				StatusBarService.ex_type = ex_type;
				ex_Num = 1;
			}
			if (ex_Num <= 3) {
				String summary = (NO_CITY == ex_type) ? getString(R.string.add_city_summary)
						: (MORE_CITY == ex_type) ? getString(R.string.select_city_summary)
								: (LCT_EX == ex_type) ? getString(R.string.add_city_summary_locex)
										: (NETWORK_EX == ex_type) ? getString(R.string.add_city_summary_netwex) : "";
				ntfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				ntf = new Notification(R.drawable.icon, getString(R.string.location_ex_info),
						System.currentTimeMillis());
				ntf.flags = Notification.FLAG_AUTO_CANCEL;
				// Reloads settings so Global.ntf_silent reflects the current preference before
				// sound and vibration are chosen.
				Global.loadSetting(this);
				if (!Global.ntf_silent && !silent_next) {
					ntf.defaults |= Notification.DEFAULT_SOUND;
					ntf.defaults |= Notification.DEFAULT_VIBRATE;
				}
				PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, WeatherApp.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				ntf.setLatestEventInfo(this, "GoWeather", summary, pi);
				ntfManager.notify(10, ntf);
				// Only the first notice after a success makes noise; later ones stay quiet until
				// getLocationInfo clears this flag.
				silent_next = true;
			}
		}
	}

	/**
	 * Removes only the location notice with id 10; nothing happens if showLcNtf never ran, because
	 * ntfManager is still null.
	 */
	public void cancel_ntf() {
		if (ntfManager != null)
			ntfManager.cancel(10);
	}

	/**
	 * Holds the one pending Locationtask timeout; timerCancel cancels it and sets it to null so
	 * the next request can create a new one.
	 */
	private Timer locationTimer = null;
	private boolean needPhoneProvider = false;
	private boolean needGPSProvider = false;
	/**
	 * Timeout in seconds for the current location attempt: 15 for cell or network, 50 for GPS, 10
	 * until one of those is chosen.
	 */
	private int waitingTime = 10;
	/**
	 * True from request until getLocationInfo starts; the addCityActExit and weatherAppExit
	 * broadcasts use it to abort a lookup still in progress.
	 */
	private static boolean isGpsWorking = false;
	private boolean isLocationChanged = false;
	/**
	 * The fix that the getLocationInfo thread turns into a city; resetLct and the end of that
	 * thread set it back to null.
	 */
	private static Location cur_Location = null;
	private LocationListener myLocationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		// Keeps the fix, removes the listener so no more updates arrive, and posts
		// LOCATION_CHANGED so processing continues on the handler thread.
		public void onLocationChanged(Location location) {

			if (location != null) {
				cur_Location = location;
				disablePhoneProvider();
				Message m = new Message();
				m.what = LOCATION_CHANGED;
				updateHandler.sendMessage(m);
			}
		}
	};
	/**
	 * Stops getMyLocationCityInfo and the follow-my-location tick from starting a second lookup;
	 * it is set when a source is enabled (unless isAddCityCur) and cleared when a result or
	 * failure is reported.
	 */
	public boolean isGettingLocationInfo = false;
	/**
	 * Routes the lookup result to the add-city broadcasts instead of saving it as the my-location
	 * city; getLocationInfo clears it once it reports.
	 */
	public boolean isAddCityCur = false;
	/**
	 * Minutes counted since the last follow-my-location request, compared in timeTickFun with the
	 * gps_description setting.
	 */
	private static int followMyLocationCount = 0;
	/**
	 * Minutes counted since the last forced refresh, compared with
	 * Global.iSettingAutoUpdateDuration; getCityListAndRefresh sets it to 0 after a forced pass.
	 */
	private static int iRefreshCount = 0;
	/**
	 * Time of the previous tick; 0 is read as not yet recorded.
	 */
	private static int lastMinute = 0;
	private static int lastHour = 0;
	private boolean run;

	/**
	 * Sent as the gat parameter of the server location URL: "0" follow tick, "1" onCreate, "2"
	 * boot start, "3" language change, "4" add-city screen, or a value taken from the
	 * getMyLocationCityInfo extras.
	 */
	private static String requestType = "";

	/**
	 * The city shown in the ongoing notification, shared by the receivers, the handler and
	 * showNotification; null means nothing can be shown.
	 */
	private static City favoriteCity = null;
	/**
	 * Created while the service is constructed, so messages are handled on the main looper even
	 * when they come from Timer or worker threads.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds the notification from cityCode, cityName and cityType, or from the location
			// city when the notification index is 100.
			case RESET_CITY:
				curLan = Global.isChineseLocale(StatusBarService.this);
				// Example: onCreate's placeholder sets code "000", a locating name and type 1 or
				// 2, which makes this true, and so does a location-city notification with
				// my-location on.
				boolean bRefresh = (cityCode != null && cityName != null && cityType != -1)
						|| (Global.getMyLocationStatus(StatusBarService.this)
								&& Global.getICurNotificationCity(StatusBarService.this) == 100);
				if (bRefresh) {
					try {
						// Reloads from disk when nothing is cached, when the notification follows
						// the location city, or when the cached city differs from the current code
						// or name; otherwise the cached city is reused.
						if (favoriteCity == null
								|| Global.getICurNotificationCity(StatusBarService.this) == 100
								|| (favoriteCity != null && (!cityCode.equals(favoriteCity.getCode()) || !cityName
										.equals(favoriteCity.getName())))) {
							try {
								String filefolder = getFilesDir().getAbsolutePath();
								// Adds a trailing slash so the joined path is "<files
								// dir>/<code>.dat" and not "<files dir><code>.dat".
								if (filefolder.charAt(filefolder.length() - 1) != '/')
									filefolder += "/";
								favoriteCity = City.deserialize(
										filefolder
												+ ((Global.getICurNotificationCity(StatusBarService.this) == 100) ? Global
														.getLctFileNameStr(StatusBarService.this) : cityCode) + ".dat",
										cityType, StatusBarService.this);
								// A saved location city can lack a name or code, so both are
								// filled from Global's current-city values.
								if (Global.getICurNotificationCity(StatusBarService.this) == 100) {
									favoriteCity.setMyLocationCity(true);
									if (favoriteCity.getName() == null || favoriteCity.getName().equals("")) {
										favoriteCity.setName(Global.getCurCityName(StatusBarService.this));
									}
									if (favoriteCity.getCode() == null || favoriteCity.getCode().equals("")) {
										favoriteCity.setCode(Global.getCurCityYahooCode(StatusBarService.this));
									}
								}
							} catch (Exception e) {

								// Any exception from the block above ends here and a fresh City is
								// built from the fields; a blank name is replaced by the literal
								// text "null".
								if (cityName.trim().equals(""))
									cityName = "null";

								favoriteCity = new City(cityName, cityCode, cityType, StatusBarService.this,
										(Global.getICurNotificationCity(StatusBarService.this) == 100) ? true
												: false);
							}
						}
						Global.loadSetting(StatusBarService.this);
						// Reads the stored bNotifacationEnable setting directly, so the
						// notification only appears when the user enabled it.
						if (Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false)) {
							if (!forceExit)
								showNotification();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// No fix came back. While needPhoneProvider is still true the cell attempt failed, so
			// the GPS and network providers are tried next; otherwise the failure is reported in
			// one of four ways depending on whether the user is enabling my-location and on the
			// app's foreground and running state.
			case LOCATION_NULL:
				if (needPhoneProvider) {
					requestOnlyPhoneProvider(StatusBarService.this);
				} else {
					wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
					wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
					swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
					mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);

					boolean isOpeningMyLocation = Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation",
							false);
					if (isOpeningMyLocation) {
						if (Global.isTop(StatusBarService.this)) {
							Intent sintent = new Intent("showToAddCityActS");
							sintent.putExtra("type", (Integer) msg.obj);
							sendBroadcast(sintent);
						} else {
							// Sets the count to 0 so this notice shows even after three earlier
							// ones of the same kind.
							ex_Num = 0;
							showLcNtf(LCT_EX);
						}
						// isOpeningMyLocation is one-shot and is cleared once this result has been
						// reported.
						Global.saveBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
					} else if (!isOpeningMyLocation && Global.isTop(StatusBarService.this)) {
						Intent dintent = new Intent("showToAddCityActD");
						dintent.putExtra("type", (Integer) msg.obj);
						sendBroadcast(dintent);
					} else if (!isOpeningMyLocation && !Global.isTop(StatusBarService.this)
							&& Global.isRunning(StatusBarService.this)) {
						showLcNtf(LCT_EX);
					} else if (!isOpeningMyLocation && !Global.isRunning(StatusBarService.this)) {

						// With the app not running, a notice is only useful when the notification,
						// wallpaper or widget is set to follow the location city (index 100).
						if ((Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false) && Global
								.getICurNotificationCity(StatusBarService.this) == 100)
								|| (wp_enable && Global.getICurWallpaperCity(StatusBarService.this) == 100)
								|| ((wg_enable || mwg_enable || swg_enable) && Global
										.getICurWidgetCity(StatusBarService.this) == 100)) {
							showLcNtf(LCT_EX);
						}
					}

				}

				break;

			// Posted by the 30-second timer that onStart schedules after boot; it starts a lookup
			// with requestType "2" and tells the UI to show its locating animation.
			case LOCATION_SER_START:
				Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS", "Service onStart");
				requestType = "2";
				Intent loIntent = new Intent("showTheMyLocationGpsGif");
				loIntent.putExtra("gif_show", true);
				sendBroadcast(loIntent);
				request(StatusBarService.this);
				break;
			// Locationtask fired. If a fix already arrived, isLocationChanged is set and nothing
			// happens; otherwise the fallback runs from cell to providers, from network to GPS,
			// and finally gives up through getLocationInfo, which reports failure because no fix
			// is stored.
			case LOCATION_TIME_OUT:
				if (!isLocationChanged)
					if (needPhoneProvider) {
						requestOnlyPhoneProvider(StatusBarService.this);
					} else if (needGPSProvider) {
						requestOnlyPhoneGPS(StatusBarService.this);
					} else {
						getLocationInfo(StatusBarService.this, 0);
					}
				break;
			// A fix arrived from the listener, the cell callback or a last-known location; the
			// timeout is cancelled and isLocationChanged is set so a late LOCATION_TIME_OUT does
			// nothing.
			case LOCATION_CHANGED:
				timerCancel();
				isLocationChanged = true;
				mCurLocationWay = 0;
				getLocationInfo(StatusBarService.this, 0);
				break;
			// Several candidate cities came back; msg.obj holds the list from getLocationInfo.
			// When the app is on top the user chooses one, and the chosen index comes back through
			// theSelectedCityIndex and selects from curCities.
			case MORE_CITYINFO:
				@SuppressWarnings("unchecked")
				List<LocationCity> cities = (List<LocationCity>) msg.obj;
				wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
				wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
				swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
				mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);

				boolean ltnsSingle = Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
				if (ltnsSingle) {
					if (Global.isTop(StatusBarService.this)) {
						// Only the names go to the dialog, and their order matches curCities so
						// the returned index picks the right entry.
						String[] cnames = new String[cities.size()];
						for (int i = 0; i < cities.size(); i++) {
							cnames[i] = cities.get(i).getCityName();
						}
						Intent sintent = new Intent("showSelectCityAlertDialog");
						sintent.putExtra("strings", cnames);
						sendBroadcast(sintent);
					} else {
						ex_Num = 0;
						showLcNtf(MORE_CITY);
					}
					Global.saveBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
				}
				else if (!ltnsSingle && Global.isTop(StatusBarService.this)) {
					String[] cnames = new String[cities.size()];
					for (int i = 0; i < cities.size(); i++) {
						cnames[i] = cities.get(i).getCityName();
					}
					Intent dintent = new Intent("showSelectCityAlertDialog");
					dintent.putExtra("strings", cnames);
					sendBroadcast(dintent);
				}
				else if (!ltnsSingle && !Global.isTop(StatusBarService.this)
						&& Global.isRunning(StatusBarService.this)) {
					showLcNtf(MORE_CITY);
				}
				else if (!ltnsSingle && !Global.isRunning(StatusBarService.this)) {

					if ((Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false) && Global
							.getICurNotificationCity(StatusBarService.this) == 100)
							|| (wp_enable && Global.getICurWallpaperCity(StatusBarService.this) == 100)
							|| ((wg_enable || mwg_enable || swg_enable) && Global
									.getICurWidgetCity(StatusBarService.this) == 100)) {
						showLcNtf(MORE_CITY);
					}
				}
				break;
			// Coordinates were found but no city matched. The extra "type" is 1 when the network
			// was missing and 2 otherwise, and each branch that reports the failure also clears
			// isNetWork_EX.
			case CITYINFO_NULL:

				wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
				wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
				swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
				mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);

				ltnsSingle = Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
				if (ltnsSingle) {
					if (Global.isTop(StatusBarService.this)) {
						Intent sintent = new Intent("showToAddCityActS");
						sintent.putExtra("type", isNetWork_EX ? 1 : 2);
						sendBroadcast(sintent);
					} else {
						ex_Num = 0;
						showLcNtf(isNetWork_EX ? NETWORK_EX : NO_CITY);
					}
					isNetWork_EX = false;
					Global.saveBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
				} else if (!ltnsSingle && Global.isTop(StatusBarService.this)) {
					// A network failure uses the "S" action even when the user is not enabling
					// my-location.
					Intent dintent = new Intent(isNetWork_EX ? "showToAddCityActS" : "showToAddCityActD");
					dintent.putExtra("type", isNetWork_EX ? 1 : 2);
					sendBroadcast(dintent);
					isNetWork_EX = false;
				} else if (!ltnsSingle && !Global.isTop(StatusBarService.this)
						&& Global.isRunning(StatusBarService.this)) {
					showLcNtf(isNetWork_EX ? NETWORK_EX : NO_CITY);
					isNetWork_EX = false;
				} else if (!ltnsSingle && !Global.isRunning(StatusBarService.this)) {

					if ((Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false) && Global
							.getICurNotificationCity(StatusBarService.this) == 100)
							|| (wp_enable && Global.getICurWallpaperCity(StatusBarService.this) == 100)
							|| ((wg_enable || mwg_enable || swg_enable) && Global
									.getICurWidgetCity(StatusBarService.this) == 100)) {
						showLcNtf(isNetWork_EX ? NETWORK_EX : NO_CITY);
						isNetWork_EX = false;
					}
				}

				break;
			// onLanguageChanged posts this so that request runs from the handler instead of the
			// receiver call.
			case LOCATION_NEED_DING:
				request(StatusBarService.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Handles every action in the first IntentFilter registered in onCreate: app events, screen,
	 * time, configuration and media events.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// After a clock or time zone change, records the current time as the last tick and
			// sets an alarm to start the service at the next whole minute. Example: at 10:15:42
			// the alarm is set for 10:15:42 plus (60 - 42) s, which is 10:16:00.
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
				Time t = new Time();
				t.setToNow();
				lastMinute = t.minute;
				lastHour = t.hour;
				Intent iServices = new Intent(context, StatusBarService.class);

				PendingIntent servicesIntent = PendingIntent.getService(context, 0, iServices, 0);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, t.toMillis(true) + (60 - t.second) * 1000, servicesIntent);
			} else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// A configuration change may carry a new locale, so the notification and component
				// city indices are rebuilt.
				onLanguageChanged();
			} else if (action.equals("com.pellanex.goweather.network")) {
				// Rebuilds the notification when a city is cached or the notification is enabled.
				if (favoriteCity != null || Global.isBNotifacationEnable())
					updateHandler.sendEmptyMessage(RESET_CITY);
			} else if (action.equals("com.pellanex.goweather.updatedweather")) {
				Global.loadSetting(context);
				String code = intent.getStringExtra("com.pellanex.goweather.citycode");
				// Uses type 2 when the broadcast does not carry a city type.
				int ctype = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
				Global.loadCityList(context);

				boolean isMyLocationCity = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
				if (isMyLocationCity) {
					isGettingLocationInfo = false;
				}
				boolean isLocationCity = (Global.getICurNotificationCity(StatusBarService.this) == 100);

				String filefolder = getFilesDir().getAbsolutePath();
				if (filefolder.charAt(filefolder.length() - 1) != '/')
					filefolder += "/";
				// Calls cancel on the city that just updated, taken from the location file or from
				// the city list when its code is found.
				City mcity = new City();
				if (isLocationCity) {
					if (!Global.getMyLocationStatus(StatusBarService.this))
						return;
					mcity = City.deserialize(filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat",
							ctype, StatusBarService.this);
					if (mcity != null) {
						mcity.setMyLocationCity(true);
					}
				} else {
					int ntf_city_index = Global.findCityInList(code);
					if (ntf_city_index != -1) {
						mcity = Global.getCity(ntf_city_index);
					}
				}
				if (mcity != null)
					mcity.cancel();

				// Stays empty for the location city, whose file name comes from getLctFileNameStr;
				// for other cities rtn is [name, code, type] and rtn[1] names the file.
				String[] rtn = new String[0];
				if (!isLocationCity) {
					rtn = Global.getNotificationCityNameCode(StatusBarService.this);
					if (rtn == null)
						return;
				}
				String fileName = filefolder
						+ (isLocationCity ? Global.getLctFileNameStr(StatusBarService.this) : rtn[1]) + ".dat";

				// Updates for any city other than the notification city are ignored.
				if (isLocationCity || rtn[1].equals(code)) {
					// The type passed here comes from the current locale, not from the broadcast's
					// citytype extra.
					favoriteCity = City.deserialize(fileName,
							Global.isChineseLocale(StatusBarService.this) ? 1 : 2,
							StatusBarService.this);
					if (isLocationCity && favoriteCity != null)
						favoriteCity.setMyLocationCity(true);
				} else {
					return;
				}

				try {
					// Stops when the notification is off or the file could not be read, and the
					// check below also returns for a locale and type mismatch, so showNotification
					// only runs past all three checks.
					if (!Global.isBNotifacationEnable() || favoriteCity == null)
						return;
					if (favoriteCity != null) {
						// only shown when the city language matches the current locale
						boolean b = (favoriteCity.getCityType() == 2) == curLan;
						if (b)
							return;
					}
				} catch (Exception e) {
				}

				showNotification();
			} else if (action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")
					|| action.equalsIgnoreCase("com.pellanex.goweather.generalerror")) {
				boolean isMyLocationCity = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
				if (isMyLocationCity) {
					isGettingLocationInfo = false;
				}
				String code = intent.getStringExtra("com.pellanex.goweather.citycode");
				int ntf_city_index = Global.findCityInList(code);
				if (ntf_city_index != -1) {
					City city = Global.getCity(ntf_city_index);
					if (city != null)
						city.cancel();
				}
			} else if (action.equals("com.pellanex.goweather.forceexit")) {
				forceExit = true;
				_nm.cancel(0);
			}

			else if (action.equals("com.pellanex.goweather.unforceexit")) {
				forceExit = false;
				if (favoriteCity != null) {
					String filefolder = null;
					try {
						if (filefolder == null) {
							filefolder = getFilesDir().getAbsolutePath();
							if (filefolder.charAt(filefolder.length() - 1) != '/')
								filefolder += "/";
						}
						favoriteCity = City.deserialize(filefolder + cityCode + ".dat", cityType, StatusBarService.this);
					} catch (Exception e) {

						favoriteCity = new City(cityName, cityCode, cityType, StatusBarService.this);
					}
					if (Global.isBNotifacationEnable() && !forceExit)
						showNotification();
				}
			} else if (action.equals("getMyLocationCityInfo")) {
				Bundle bd = intent.getExtras();
				// Reads from the extras bundle, so senders must include request_type.
				requestType = bd.getString("request_type");
				Global.saveBooleanSetting(StatusBarService.this, "enableMyLocation", true);
				if (!isGettingLocationInfo) {
					sendBroadcast(new Intent("showTheMyLocationGpsGif"));
					request(StatusBarService.this);
				}

				Global.loadSetting(context);
				Global.loadCityList(context);

				boolean isOpeningMyLocation = Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation",
						false);

				if (isOpeningMyLocation) {
					if (Global.getCityCount() <= 0) {
						cityName = getString(R.string.locating);
						cityCode = "000";
						cityType = curLan ? 1 : 2;
						updateHandler.sendEmptyMessage(RESET_CITY);
					}
				}
			} else if (action.equals("addCityActRequestCurLocation")) {
				isAddCityCur = true;
				requestType = "4";
				Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS", "AddAct Request");
				request(StatusBarService.this);
			} else if (action.equals("pauseToResume")) {

				cancel_ntf();
			} else if (action.equals("addCityActExit")) {
				if (isGpsWorking && isAddCityCur) {
					timerCancel();
					resetLct();
					disablePhoneProvider();
					getLocationInfo(StatusBarService.this, 0);
				}
			} else if (action.equals("weatherAppExit")) {
				if (isGpsWorking) {
					wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
					wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
					swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
					mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);
					if (!((Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false) && Global
							.getICurNotificationCity(StatusBarService.this) == 100)
							|| (wp_enable && Global.getICurWallpaperCity(StatusBarService.this) == 100) || ((wg_enable
							|| mwg_enable || swg_enable) && Global.getICurWidgetCity(StatusBarService.this) == 100))) {
						timerCancel();
						resetLct();
						disablePhoneProvider();
						getLocationInfo(StatusBarService.this, 0);
					}
				}
			} else if (action.equals("removeViewForMyLocation")) {
				isGettingLocationInfo = false;
				disablePhoneProvider();
			} else if (action.equals("theSelectedCityIndex")) {
				Bundle mysccb = intent.getExtras();
				int index = mysccb.getInt("index");
				List<LocationCity> curCities = StatusBarService.this.curCities;
				if (curCities != null && !curCities.isEmpty() && curCities.size() > 0 && index < curCities.size()) {
					setInfoAndRefresh(curCities.get(index));
				}
			} else if (action.equals("com.pellanex.goweather.notificationdefcity")) {
				Global.loadSetting(StatusBarService.this);
				Global.loadCityList(StatusBarService.this);
				try {

					String value = intent.getStringExtra("isMyLocation");
					boolean isNotificationCity = ("isMyLocation".equals(value) || Global
							.getICurNotificationCity(StatusBarService.this) == 100);

					City city = new City();
					if (isNotificationCity) {
						String filefolder = getFilesDir().getAbsolutePath();
						if (filefolder.charAt(filefolder.length() - 1) != '/')
							filefolder += "/";
						// Reads the location file with the locale type, fills a missing name or
						// code from Global, and builds a new location City when the file gives
						// null.
						city = City.deserialize(filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat",
								Global.isChineseLocale(StatusBarService.this) ? 1 : 2, StatusBarService.this);
						if (city != null) {
							city.setMyLocationCity(true);
							if (city.getName() == null || city.getName().equals("")) {
								city.setName(Global.getCurCityName(StatusBarService.this));
							}
							if (city.getCode() == null || city.getCode().equals("")) {
								city.setCode(Global.getCurCityYahooCode(StatusBarService.this));
							}
						}
						if (city == null) {
							city = new City(Global.getCurCityName(StatusBarService.this),
									Global.getCurCityYahooCode(StatusBarService.this),
									Global.isChineseLocale(StatusBarService.this) ? 1 : 2, StatusBarService.this, true);

						}

					} else {
						int cur_city_id = Global.getICurNotificationCity(StatusBarService.this);
						city = Global.getCity(cur_city_id);
					}

					if (city != null) {
						cityCode = city.getCode();
						cityName = city.getName();
						// The type is taken from the current locale, not from the chosen city.
						cityType = Global.isChineseLocale(StatusBarService.this) ? 1 : 2;
						if (isNotificationCity) {
							if (cityCode == null || cityCode.equals("")) {
								cityCode = Global.getCurCityYahooCode(StatusBarService.this);
							}
							if (cityName == null || cityName.equals("")) {
								cityName = Global.getCurCityName(StatusBarService.this);
							}
							// Stores index 100 and saves the list so later ticks and restarts keep
							// the location city.
							Global.setICurNotificationCity(StatusBarService.this, 100);
							Global.saveCityList(StatusBarService.this);
						}

						updateHandler.sendEmptyMessage(StatusBarService.RESET_CITY);
					}
				} catch (Exception e) {

				}
			}
			else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				isOn = true;
				context.sendBroadcast(new Intent("com.medizwoz.weather.screenon"));
				
				if(iOffRefreshCount > 30){
					getCityListAndRefresh(true,true);
				}
				iOffRefreshCount = 0;
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isOn = false;
				context.sendBroadcast(new Intent("com.medizwoz.weather.screenoff"));

			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				isOn = true;
				context.sendBroadcast(new Intent("com.medizwoz.weather.userpresent"));

			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
				reloadBackground();
			} 
			else if ("com.pellanex.goweather.degreemark".equals(action)
					|| "com.pellanex.goweather.unitdegreemark".equals(action)) {
				context.sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
				Global.loadSetting(context);
				if ("com.pellanex.goweather.degreemark".equals(action)) {
					getCityListAndRefresh(true, true);
				} else {
					context.sendBroadcast(new Intent("com.pellanex.goweather.wallpaperdefcity"));
				}
			} else if ("com.pellanex.goweather.autoupdate".equals(action)
					|| "com.pellanex.goweather.updateduration".equals(action)) {
				Global.loadSetting(context);
			} else if ("com.pellanex.widget.widgetrefresh".equals(action)) {

				refreshMust(Global.getICurWidgetCity(context));
			}
		}
	};

	/**
	 * Handles package installs and removals, registered with the "package" data scheme.
	 */
	private BroadcastReceiver batteryReceiver2 = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// The data string has the form "package:<name>", so substring(8) drops the
				// 8-character "package:" part.
				String packageName = intent.getDataString().substring(8);
				if (packageName.indexOf("com.pellanex") >= 0) {
					Global.loadSetting(context);
					// For each current skin whose package is gone, a fallback is chosen, stored as
					// the last value and announced by broadcast.
					if (!Global.isApkExist(context, Global.strCurrentWidgetSkin)) {
						Global.changeWidgetSkinValueIfNoExist(context);
						Global.strLastWidgetSkin = Global.strCurrentWidgetSkin;
						Global.saveStringSetting(context, "strLastWidgetSkin", Global.strLastWidgetSkin);

						Intent widgetIntent = new Intent("com.pellanex.weather.widgetchanged");
						sendBroadcast(widgetIntent);
					}

					// The default theme package is skipped, so it never triggers a fallback.
					if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
							&& !Global.isApkExist(context, Global.strCurrentThemeSkin)) {
						Global.changeThemeSkinValueIfNoExist(context);
						Global.strLastThemeSkin = Global.strCurrentThemeSkin;
						Global.saveStringSetting(context, "strLastThemeSkin", Global.strLastThemeSkin);

						Intent themeIntent = new Intent("com.pellanex.weather.themechanged");
						sendBroadcast(themeIntent);
					}

					if (!Global.isApkExist(context, Global.strCurrentPaperBackground)) {
						Global.changeWallpaperValueIfNoExist(context);
						Global.strLastPaperBackground = Global.strCurrentPaperBackground;
						Global.saveStringSetting(context, "strLastPaperBackground", Global.strLastPaperBackground);

						Intent wallIntent = new Intent("com.pellanex.weather.wallpaperchanged");
						sendBroadcast(wallIntent);
					}
				}
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString().substring(8);
				if (packageName.indexOf("com.pellanex") >= 0) {

					if (packageName.equals("com.pellanex.defaultVideosRemastered")) {
						Global.analyticsOnEvent(StatusBarService.this, "REMASTERED_VIDEO_DOWNLOAD");
					}

					Global.loadSetting(context);
					if (!Global.isApkExist(context, Global.strCurrentPaperBackground)) {
						Global.changeWallpaperValueIfNoExist(context);
						try {
							Global.saveStringSetting(StatusBarService.this, "strCurrentPaperBackground",
									Global.strCurrentPaperBackground);
						} catch (Exception e) {

						}

						Intent wallIntent = new Intent("com.pellanex.weather.wallpaperchanged");
						sendBroadcast(wallIntent);
					}

					Intent widgetIntent = new Intent("com.pellanex.weather.widgetchanged");
					sendBroadcast(widgetIntent);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// Receivers are registered before the city setup below, which itself sends broadcasts and
		// posts messages.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pellanex.goweather.network");
		intentFilter.addAction("com.pellanex.goweather.updatedweather");
		intentFilter.addAction("com.pellanex.goweather.nonetwork");
		intentFilter.addAction("com.pellanex.goweather.generalerror");
		intentFilter.addAction("com.pellanex.goweather.forceexit");
		intentFilter.addAction("com.pellanex.goweather.unforceexit");
		intentFilter.addAction("getMyLocationCityInfo");
		intentFilter.addAction("removeViewForMyLocation");
		intentFilter.addAction("pauseToResume");
		intentFilter.addAction("theSelectedCityIndex");
		intentFilter.addAction("addCityActRequestCurLocation");
		intentFilter.addAction("weatherAppExit");
		intentFilter.addAction("addCityActExit");

		intentFilter.addAction("com.pellanex.goweather.notificationdefcity");

		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction("com.pellanex.goweather.degreemark");
		intentFilter.addAction("com.pellanex.goweather.unitdegreemark");
		intentFilter.addAction("com.pellanex.goweather.autoupdate");
		intentFilter.addAction("com.pellanex.goweather.updateduration");

		intentFilter.addAction("com.pellanex.widget.widgetrefresh");

		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);

		registerReceiver(batteryReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// not match them.
		intentFilter2.addDataScheme("package");
		registerReceiver(batteryReceiver2, intentFilter2);

		mScheduleHandler = ScheduleTaskHandle.getInstance(this);
		mScheduleHandler.startUploadStatisticData();

		_nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		curLan = Global.isChineseLocale(this);
		run = true;
		Global.init(getApplicationContext(), true);
		Global.loadCityList(getApplicationContext());
		// For a listed city the result is [name, code, type], and the type text must parse as an
		// int.
		String[] file_code = Global.getNotificationCityNameCode(getApplicationContext());
		if (file_code != null && Global.getICurNotificationCity(StatusBarService.this) != 100) {
			cityName = file_code[0];
			cityCode = file_code[1];
			cityType = Integer.parseInt(file_code[2]);
			updateHandler.sendEmptyMessage(RESET_CITY);
		} else {

			// With my-location on and the notification on index 100, a missing location file means
			// no lookup has succeeded yet: a "locating" placeholder with code "000" is written and
			// a lookup starts, while an existing file is shown directly.
			if (Global.getMyLocationStatus(StatusBarService.this)
					&& Global.getICurNotificationCity(StatusBarService.this) == 100) {
				cityName = getString(R.string.locating);
				cityCode = "000";
				cityType = curLan ? 1 : 2;
				String filefolder = getFilesDir().getAbsolutePath();
				if (filefolder.charAt(filefolder.length() - 1) != '/')
					filefolder += "/";

				String fileName = filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat";
				File cityFile = new File(fileName);
				if (!cityFile.exists()) {
					favoriteCity = null;
					City city = new City(getString(R.string.locating), "000",
							Global.isChineseLocale(StatusBarService.this) ? 1 : 2, this);
					city.setMyLocationCity(true);
					city.serialize(StatusBarService.this);

					Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS", "Service onCreate");
					requestType = "1";
					sendBroadcast(new Intent("showTheMyLocationGpsGif"));
					request(StatusBarService.this);
					_nm.cancel(0);
				} else {
					updateHandler.sendEmptyMessage(RESET_CITY);
				}

			} else {
				favoriteCity = null;
				_nm.cancel(0);
			}
		}

		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(Environment.getExternalStorageState()))
			reloadBackground();
		Intent widgetIntent = new Intent("com.medizwoz.weather.widgetrefresh");
		sendBroadcast(widgetIntent);
		super.onCreate();
	}

	/**
	 * Restores the last selected video background, wallpaper, theme and widget skin when they
	 * differ from the current ones or are missing. It waits 5 s first, and when a package is still
	 * absent it starts a watcher that checks every 5 s, up to 15 times (75 s) for video, theme and
	 * widget.
	 */
	private void reloadBackground() {

		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(5 * 1000);
				} catch (Exception e) {
				}
				Global.loadSetting(StatusBarService.this);

				// 检查动态背景切换
				if (Global.strLastBackground != null && (!Global.strLastBackground.equals(Global.strCurrentBackground)
						|| !Global.isUseVideoExist(StatusBarService.this))) {
					// Each video package has its own existence check, so every branch repeats the
					// same restore-or-wait pattern.
					if (Global.strLastBackground.equals("com.pellanex.nightvideo")) {

						if (Global.isNightVideoExist(StatusBarService.this)) {
							Global.strCurrentBackground = Global.strLastBackground;
							Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
									Global.strCurrentBackground);
						} else {
							new Thread() {
								public void run() {
									for (int i = 0; i < 15; i++) {
										try {
											Thread.sleep(5 * 1000);
										} catch (Exception e) {
										}

										if (Global.isNightVideoExist(StatusBarService.this)) {
											Global.strCurrentBackground = Global.strLastBackground;
											Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
													Global.strCurrentBackground);
											break;
										}
									}
								}
							}.start();
						}
					} else if (Global.strLastBackground.equals("com.pellanex.android.VideoResources")) {

						if (Global.isHDVideoExist(StatusBarService.this)) {
							Global.strCurrentBackground = Global.strLastBackground;
							Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
									Global.strCurrentBackground);
						} else {
							new Thread() {
								public void run() {
									for (int i = 0; i < 15; i++) {
										try {
											Thread.sleep(5 * 1000);
										} catch (Exception e) {
										}

										if (Global.isHDVideoExist(StatusBarService.this)) {
											Global.strCurrentBackground = Global.strLastBackground;
											Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
													Global.strCurrentBackground);
											break;
										}
									}
								}
							}.start();
						}
					} else if (Global.strLastBackground.equals("com.pellanex.defaultVideosRemastered")) {

						if (Global.isRemasteredVideoExist(StatusBarService.this)) {
							Global.strCurrentBackground = Global.strLastBackground;
							Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
									Global.strCurrentBackground);
						} else {
							new Thread() {
								public void run() {
									for (int i = 0; i < 15; i++) {
										try {
											Thread.sleep(5 * 1000);
										} catch (Exception e) {
										}

										if (Global.isRemasteredVideoExist(StatusBarService.this)) {
											Global.strCurrentBackground = Global.strLastBackground;
											Global.saveStringSetting(StatusBarService.this, "strCurrentBackground",
													Global.strCurrentBackground);
											break;
										}
									}
								}
							}.start();
						}
					}

				}

				// 检查静态背景切换
				if ((Global.strLastPaperBackground != null && !Global.strLastPaperBackground
						.equals(Global.strCurrentPaperBackground))
						|| ((Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground) && !Global
								.isWallpaperAnimateExist(StatusBarService.this, Global.strCurrentPaperBackground)) || (!Global
								.isUseAnimateWallpaper(Global.strCurrentPaperBackground) && !Global.isWallpaperExist(
								StatusBarService.this, Global.strCurrentPaperBackground)))) {
					if (((Global.isUseAnimateWallpaper(Global.strLastPaperBackground) && Global
							.isWallpaperAnimateExist(StatusBarService.this, Global.strLastPaperBackground)) || (!Global
							.isUseAnimateWallpaper(Global.strLastPaperBackground) && Global.isWallpaperExist(
							StatusBarService.this, Global.strLastPaperBackground)))) {
						Global.strCurrentPaperBackground = Global.strLastPaperBackground;
						Global.saveStringSetting(StatusBarService.this, "strCurrentPaperBackground",
								Global.strCurrentPaperBackground);
						Intent intent = new Intent("com.pellanex.weather.wallpaperchanged");
						sendBroadcast(intent);
					} else {
						// Unlike the other watchers, this loop has no count and runs until the
						// last and current wallpaper values match.
						new Thread() {
							public void run() {
								while (Global.strLastPaperBackground != null
										&& !Global.strLastPaperBackground.equals(Global.strCurrentPaperBackground)) {
									try {
										Thread.sleep(5 * 1000);
									} catch (Exception e) {
									}

									if (((Global.isUseAnimateWallpaper(Global.strLastPaperBackground) && Global
											.isWallpaperAnimateExist(StatusBarService.this,
													Global.strLastPaperBackground)) || (!Global
											.isUseAnimateWallpaper(Global.strLastPaperBackground) && Global
											.isWallpaperExist(StatusBarService.this, Global.strLastPaperBackground)))) {
										Global.strCurrentPaperBackground = Global.strLastPaperBackground;
										Global.saveStringSetting(StatusBarService.this, "strCurrentPaperBackground",
												Global.strCurrentPaperBackground);
										Intent intent = new Intent("com.pellanex.weather.wallpaperchanged");
										sendBroadcast(intent);
										break;
									}
								}
							}
						}.start();
					}

				}

				// 检查主题切换
				if (Global.strLastThemeSkin != null && !Global.strLastThemeSkin.equals(Global.strCurrentThemeSkin)
						|| !Global.isThemeSkinExist(StatusBarService.this, Global.strCurrentThemeSkin)) {
					if (Global.isThemeSkinExist(StatusBarService.this, Global.strLastThemeSkin)) {
						Global.strCurrentThemeSkin = Global.strLastThemeSkin;
						Global.saveStringSetting(StatusBarService.this, "strCurrentThemeSkin",
								Global.strCurrentThemeSkin);
					} else {
						new Thread() {
							public void run() {
								for (int i = 0; i < 15; i++) {
									// The theme and widget watchers also stop early once the last
									// and current values already match.
									if (Global.strLastThemeSkin != null
											&& !Global.strLastThemeSkin.equals(Global.strCurrentThemeSkin)) {
										try {
											Thread.sleep(5 * 1000);
										} catch (Exception e) {
										}

										if (Global.isThemeSkinExist(StatusBarService.this, Global.strLastThemeSkin)) {
											Global.strCurrentThemeSkin = Global.strLastThemeSkin;
											Global.saveStringSetting(StatusBarService.this, "strCurrentThemeSkin",
													Global.strCurrentThemeSkin);
											break;
										}
									} else {
										break;
									}
								}
							}
						}.start();
					}
				}

				// 检查桌面插件切换,切换后发送widgetchanged
				if (Global.strLastWidgetSkin != null && !Global.strLastWidgetSkin.equals(Global.strCurrentWidgetSkin)
						|| !Global.isWidgetSkinExist(StatusBarService.this, Global.strCurrentWidgetSkin)) {
					if (Global.isWidgetSkinExist(StatusBarService.this, Global.strLastWidgetSkin)) {
						Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
						Global.saveStringSetting(StatusBarService.this, "strCurrentWidgetSkin",
								Global.strCurrentWidgetSkin);
						Intent intent = new Intent("com.pellanex.weather.widgetchanged");
						sendBroadcast(intent);
					} else {
						new Thread() {
							public void run() {
								for (int i = 0; i < 15; i++) {
									if (Global.strLastWidgetSkin != null
											&& !Global.strLastWidgetSkin.equals(Global.strCurrentWidgetSkin)) {
										try {
											Thread.sleep(5 * 1000);
										} catch (Exception e) {
										}

										if (Global.isWidgetSkinExist(StatusBarService.this, Global.strLastWidgetSkin)) {
											Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
											Global.saveStringSetting(StatusBarService.this, "strCurrentWidgetSkin",
													Global.strCurrentWidgetSkin);
											Intent intent = new Intent("com.pellanex.weather.widgetchanged");
											sendBroadcast(intent);
											break;
										}
									} else {
										break;
									}
								}
							}
						}.start();
					}
				}

			}
		}.start();
	}

	/**
	 * Rebuilds city state for a new locale. With my-location off, any component on index 100 moves
	 * to index 0; with only the location city left, all three components move to 100. The
	 * three-way setup then matches onCreate, except that the lookup is started through
	 * LOCATION_NEED_DING.
	 */
	private void onLanguageChanged() {
		curLan = Global.isChineseLocale(this);
		cancel_ntf();

		Global.loadSetting(this);
		Global.loadCityList(getApplicationContext());

		if (!Global.getMyLocationStatus(this)) {
			if (Global.getICurNotificationCity(this) == 100) {
				Global.setICurNotificationCity(this, 0);
			}

			if (Global.getICurWallpaperCity(this) == 100) {
				Global.setICurWallpaperCity(this, 0);
			}

			if (Global.getICurWidgetCity(this) == 100) {
				Global.setICurWidgetCity(this, 0);
			}

		} else {

			// 如果只有定位城市存在
			if (Global.getCityCount() == 0) {
				Global.setICurNotificationCity(this, 100);
				Global.setICurWallpaperCity(this, 100);
				Global.setICurWidgetCity(this, 100);
			}
		}

		Global.hideNotification();
		Global.hideWNotification();
		Intent intent = new Intent("com.pellanex.goweather.lanchange");
		sendBroadcast(intent);
		String[] file_code = Global.getNotificationCityNameCode(getApplicationContext());
		if (file_code != null && Global.getICurNotificationCity(StatusBarService.this) != 100) {
			cityName = file_code[0];
			cityCode = file_code[1];
			cityType = Integer.parseInt(file_code[2]);
			updateHandler.sendEmptyMessage(RESET_CITY);
		} else {
			if (Global.getMyLocationStatus(StatusBarService.this)
					&& Global.getICurNotificationCity(StatusBarService.this) == 100) {
				cityName = getString(R.string.locating);
				cityCode = "000";
				cityType = curLan ? 1 : 2;
				String filefolder = getFilesDir().getAbsolutePath();
				if (filefolder.charAt(filefolder.length() - 1) != '/')
					filefolder += "/";
				String fileName = filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat";
				File cityFile = new File(fileName);
				if (!cityFile.exists()) {
					favoriteCity = null;
					City city = new City(getString(R.string.locating), "000",
							Global.isChineseLocale(StatusBarService.this) ? 1 : 2, this);
					city.setMyLocationCity(true);
					city.serialize(StatusBarService.this);

					Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS", "Change Language");
					requestType = "3";
					Intent loIntent = new Intent("showTheMyLocationGpsGif");
					loIntent.putExtra("gif_show", true);
					sendBroadcast(loIntent);
					updateHandler.sendEmptyMessage(LOCATION_NEED_DING);
					_nm.cancel(0);
				} else {
					updateHandler.sendEmptyMessage(RESET_CITY);
				}

			} else {
				favoriteCity = null;
				_nm.cancel(0);
			}
		}
	}

	/**
	 * Runs in one of two modes. A start carrying goweatherex_guide posts a one-time guide
	 * notification with tag "guide" and id 1 when that app is absent; any other start runs the
	 * boot check and then one tick.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.getStringExtra("goweatherex_guide") != null) {
			if (!Util.isGoWeatherExExist(this)) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("guide_notify_shown", true);
				edit.commit();
				NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification dntf = new Notification();
				dntf.contentView = new RemoteViews(getPackageName(), R.layout.guide_notification);
				dntf.icon = R.drawable.icon;
				dntf.flags = Notification.FLAG_AUTO_CANCEL;
				dntf.tickerText = getString(R.string.guide_notify_title);
				Intent ntfIntent = new Intent(this, WeatherApp.class);
				ntfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ntfIntent.putExtra("isFromNotify", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, ntfIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				dntf.contentIntent = pendingIntent;
				nManager.notify("guide", 1, dntf);
			}
		} else {

			// Only the exact value "isBootCompleted" counts; timeTickFun overwrites this extra
			// with "123", so later alarm starts never take the boot path.
			if (null != intent && intent.getStringExtra("isBootCompleted") != null
					&& "isBootCompleted".equals(intent.getStringExtra("isBootCompleted"))
					&& Global.getMyLocationStatus(this)) {
				wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
				wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
				swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
				mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);

				if ((Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false) && Global
						.getICurNotificationCity(StatusBarService.this) == 100)
						|| (wp_enable && Global.getICurWallpaperCity(StatusBarService.this) == 100)
						|| ((wg_enable || mwg_enable || swg_enable) && Global
								.getICurWidgetCity(StatusBarService.this) == 100)) {
					// Waits 30 s after boot before locating, and only when some component follows
					// the location city; the task cancels its own Timer so the timer thread ends.
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							Message m = new Message();
							m.what = LOCATION_SER_START;
							updateHandler.sendMessage(m);
						}
					};
					timer.schedule(task, 30 * 1000);
				}

			}
			// Every non-guide start runs one tick, which also schedules the next start.
			timeTickFun(intent);
			super.onStart(intent, startId);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tells widgets to redraw after a configuration change.
		Intent intent = new Intent("com.medizwoz.weather.widgetrefresh");
		intent.putExtra("onConfigurationChanged", true);
		sendBroadcast(intent);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * setCityCode and setCityName only store their values, while setCityType reloads and posts
	 * RESET_CITY, so clients should set the code and name before the type.
	 */
	private IWeatherBinder.Stub binder = new IWeatherBinder.Stub() {

		public void setCityCode(String code) throws RemoteException {
			cityCode = code;

		}

		public void setCityName(String name) throws RemoteException {
			cityName = name;

		}

		public void setCityType(int type) throws RemoteException {
			cityType = type;
			Global.loadSetting(StatusBarService.this);
			Global.loadCityList(StatusBarService.this);
			updateHandler.sendEmptyMessage(RESET_CITY);

		}

		public void setNotificationEnable(boolean b) throws RemoteException {
		}

		// Stores the degree mark text in Global and sets bMarkChanged.
		public void resetDM(String content) throws RemoteException {

			Global.strSettingDegreeMark = content;
			bMarkChanged = true;

		}

		public void initGlobal() throws RemoteException {

			Global.loadSetting(getApplicationContext());
		}

		public void stopNotification() throws RemoteException {

			Global.loadSetting(getApplicationContext());
			if (_nm != null)
				_nm.cancel(0);
			if (resetTimer != null)
				updateTimer.cancel();
			updateTimer = null;
		}

	};

	private Timer updateTimer;
	private boolean curLan;
	boolean wp_enable;
	boolean wg_enable;
	boolean swg_enable;
	boolean mwg_enable;

	@Override
	public void onDestroy() {

		// Unregisters both receivers and cancels updateTimer and the HttpConn network receiver.
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);

		if (batteryReceiver2 != null)
			unregisterReceiver(batteryReceiver2);

		if (updateTimer != null)
			updateTimer.cancel();

		if (HttpConn.hasNetReceiverRegistered(this)) {
			// 注销网络接收器
			HttpConn.unregisterNetStateReceiver(this);
		}

		run = false;
		super.onDestroy();
	}

	/**
	 * Builds the ongoing notification from favoriteCity. A type 7 city whose current description
	 * is "n/a" shows forecast day 0 with a blank degree; otherwise current conditions are shown in
	 * Celsius when curLan is true and in the stored unit otherwise. Nothing happens when
	 * favoriteCity is null.
	 */
	private void showNotification() {
		if (favoriteCity != null) {
			if (favoriteCity.getCityType() == 7 && favoriteCity.getNow().getDesp().equals("n/a")
					&& (!Global.getMyLocationStatus(this) || Global.getICurNotificationCity(this) != 100)) {
				// getTempId(1000) passes 120 but not 500, so the icon is ICON_DEFAULT_ID.
				notification = new Notification(getTempId(1000), "", System.currentTimeMillis());
			} else {
				notification = new Notification(getTempId(curLan ? City.getDegress(favoriteCity.getNow().getRealTempC())
						: favoriteCity.getNow().getRealDegree()), "", System.currentTimeMillis());
			}
			this.intent = new Intent(this, WeatherApp.class);
			this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The action carries a page index, shifted by one when my-location is on. Example:
			// index 2 becomes "3", and index 100 becomes 101, which maps to "0".
			int cityIndex = Global.getICurNotificationCity(this);
			if (Global.getMyLocationStatus(this))
				cityIndex++;
			this.intent.setAction("" + (cityIndex >= 100 ? 0 : cityIndex));
			pendingIntent = PendingIntent.getActivity(this, 0, this.intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Ongoing, so the user cannot swipe it away.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			if (favoriteCity.getCityType() == 7 && favoriteCity.getNow().getDesp().equals("n/a")) {
				contentView = new RemoteViews(getPackageName(), R.layout.statusbar_layout);
				contentView.setImageViewResource(R.id.icon,
						getDrawableID(favoriteCity.getForecastInfoCount() > 0
								? favoriteCity.getForecastInfo(0).getType() : 0));
				contentView.setTextViewText(R.id.now_degree, "");
				contentView.setTextViewText(R.id.now_cityname, "" + favoriteCity.getName());
				contentView.setTextViewText(R.id.now_wtype, favoriteCity.getForecastInfoCount() > 0
						? "" + favoriteCity.getForecastInfo(0).getDesp() : "n/a");
				// Takes the time from two characters before the first colon up to the character
				// after "午", the last space, or the end. Example: "Mon 14:05 PST" gives start 4
				// and end 9, which is "14:05"; a leading zero is then dropped, so "09:05" shows
				// "9:05".
				String updateTime = favoriteCity.getUpdateTime().trim();
				int start = updateTime.indexOf(":");
				if (start >= 2)
					start -= 2;
				else
					start = 0;
				String timeStr = updateTime.substring(start,
						updateTime.indexOf("午") > 0 ? updateTime.indexOf("午") + 1
								: updateTime.lastIndexOf(" ") > 0 ? updateTime.lastIndexOf(" ") : updateTime.length());
				contentView.setTextViewText(R.id.update_time,
						timeStr.substring(timeStr.indexOf("0") == 0 ? 1 : 0) + " ");
			} else {
				contentView = new RemoteViews(getPackageName(), R.layout.statusbar_layout);
				contentView.setImageViewResource(R.id.icon, getDrawableID(favoriteCity.getNow().getType()));
				contentView.setTextViewText(R.id.now_degree,
						curLan ? City.getDegressCStr(favoriteCity.getNow().getRealTempC())
								: favoriteCity.getNow().getRealDegreeStr());
				contentView.setTextViewText(R.id.now_cityname, "" + favoriteCity.getName());
				contentView.setTextViewText(R.id.now_wtype, "" + favoriteCity.getNow().getDesp());
				String updateTime = favoriteCity.getUpdateTime().trim();
				int start = updateTime.indexOf(":");
				String timeStr;
				if (curLan) {
					if (start >= 2)
						start -= 2;
					else
						start = 0;
					timeStr = updateTime.substring(start,
							updateTime.indexOf("午") > 0 ? updateTime.indexOf("午") + 1
									: favoriteCity.getCityType() == 7 ? updateTime.lastIndexOf(" ")
											: updateTime.length());
				} else {
					// Outside curLan, the text runs from after "of" to the last space. Example:
					// "Conditions of 9:00 am CST" gives " 9:00 am", trimmed to "9:00 am".
					timeStr = updateTime.substring(updateTime.indexOf("of") > 0 ? updateTime.indexOf("of") + 2 : 0,
							updateTime.lastIndexOf(" ") > 0 && updateTime.indexOf("of") + 2 < updateTime.lastIndexOf(" ")
									? updateTime.lastIndexOf(" ") : updateTime.length());
				}
				timeStr = timeStr.trim();
				contentView.setTextViewText(R.id.update_time,
						timeStr.substring(timeStr.indexOf("0") == 0 ? 1 : 0) + " ");
			}
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// Posts only when enabled and not force-exited, otherwise removes it, so the same call
			// also hides a stale notification.
			try {
				if (Global.isBNotifacationEnable() && !forceExit)
					_nm.notify(0, notification);
				else
					_nm.cancel(0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Example: 20 gives the first base plus 20, -5 gives the second base plus 5, 200 gives
	 * ICON_MAX_ID, 600 gives ICON_DEFAULT_ID and -50 gives ICON_MIN_ID.
	 */
	private int getTempId(int degree) {
		// icons from -40 to 120 degrees have consecutive resource ids
		return degree >= 0 ? (degree > 120 ? (degree < 500 ? ICON_MAX_ID : ICON_DEFAULT_ID) : 2130837672 + degree)
				: (degree < -40 ? ICON_MIN_ID : 2130837792 - degree);
	}

	/**
	 * Weather types 0, 2, 3, 4 and 5 have their own icons; any other type, including 1, uses
	 * cloudsun.
	 */
	private int getDrawableID(int type) {
		int id = R.drawable.cloudsun;
		switch (type) {
		case 0:
			id = R.drawable.sun;
			break;
		case 2:
			id = R.drawable.dark_cloud;
			break;
		case 3:
			id = R.drawable.rain;
			break;
		case 4:
			id = R.drawable.snow;
			break;
		case 5:
			id = R.drawable.fog;
			break;
		}
		return id;
	}

	/**
	 * Setting the field to null lets request, requestOnlyPhoneProvider and requestOnlyPhoneGPS
	 * create a new Timer safely.
	 */
	public void timerCancel() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}

	}

	private boolean isOn = true;

	/**
	 * Uses a network result directly when it has forecasts, otherwise reloads the city from its
	 * file. It then shows the notification only when enabled, not force-exited and the type check
	 * passes; exceptions from either step are ignored.
	 */
	public void onWeatherUpdated(City city, boolean fromNetwork) {

		try {
			Global.loadSetting(getApplicationContext());
			if (city == null)
				return;
			if (fromNetwork && city.getForecastInfoCount() > 0) {
				favoriteCity = city;
			} else {
				String filefolder = getFilesDir().getAbsolutePath();
				if (filefolder.charAt(filefolder.length() - 1) != '/')
					filefolder += "/";
				String fileName = filefolder + (city.isMyLocationCity() ? Global.getLctFileNameStr(this) : city.getCode()) + ".dat";
				favoriteCity = City.deserialize(fileName, city.getCityType(), StatusBarService.this);
				if (city.isMyLocationCity())
					favoriteCity.setMyLocationCity(true);
			}

		} catch (Exception e) {
		}
		try {
			if (Global.isBNotifacationEnable() && !Global.isForceExit()) {
				boolean b = (favoriteCity == null)
						|| ((favoriteCity != null) && (favoriteCity.getCityType() == 2 == curLan));
				if (b)
					return;
			} else {
				return;

			}
		} catch (Exception e) {
		}
		showNotification();
	}

	/**
	 * Runs once per minute because each call sets an alarm to restart the service at the next
	 * whole minute with request code 0, which replaces the pending alarm. It counts elapsed
	 * minutes, triggers follow-my-location lookups and city refreshes, and posts a warning about
	 * tomorrow's weather once at 16:30.
	 */
	public void timeTickFun(Intent intent) {

		if (this != null) {
			if (intent == null)
				intent = new Intent(this, StatusBarService.class);
			// Marks the reused alarm intent so onStart never treats it as a boot start.
			intent.putExtra("isBootCompleted", "123");
			sendBroadcast(new Intent("com.pellanex.TIMETICK"));
			Time t2 = new Time();
			t2.setToNow();

			// The first tick in the middle of a minute only records the time and aligns the alarm
			// to the minute boundary, without counting.
			if (t2.second > 3 && iRefreshCount <= 0 && (lastMinute == 0 || lastHour == 0)) {
				lastMinute = t2.minute;
				lastHour = t2.hour;
				PendingIntent servicesIntent = PendingIntent.getService(StatusBarService.this, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, t2.toMillis(true) + (60 - t2.second) * 1000, servicesIntent);
			} else {
				// A lastMinute of 0 is counted as one minute, because 0 is also the unset value.
				if (lastMinute == 0 || t2.minute - lastMinute == 1) {
					iRefreshCount++;
					if (Global.getMyLocationStatus(StatusBarService.this)
							&& Global.loadBooleanSetting(StatusBarService.this, "followMyLocation", false)) {
						followMyLocationCount++;
					}
				} else if (t2.minute - lastMinute >= 0) {
					iRefreshCount += (t2.minute - lastMinute);
					if (Global.getMyLocationStatus(StatusBarService.this)
							&& Global.loadBooleanSetting(StatusBarService.this, "followMyLocation", false)) {
						followMyLocationCount += (t2.minute - lastMinute);
					}
				} else {
					iRefreshCount += (t2.minute - lastMinute + 60);
					if (Global.getMyLocationStatus(StatusBarService.this)
							&& Global.loadBooleanSetting(StatusBarService.this, "followMyLocation", false)) {
						followMyLocationCount += (t2.minute - lastMinute + 60);
					}
				}

				// 16:30 was passed since the previous tick
				boolean takeAlarm = (lastMinute != 0 || lastHour != 0)
						&& ((t2.hour == 16 && lastMinute < 30 && t2.minute > 30)
								|| (lastHour < 16 && ((t2.hour == 16 && t2.minute > 30) || t2.hour > 16)));

				lastMinute = t2.minute;
				lastHour = t2.hour;
				// Screen-off minutes are counted for the screen-on refresh; widgets redraw only
				// while the screen is on.
				if (!isOn) {
					iOffRefreshCount ++;
				} else {
					sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
				}

				if (Global.getMyLocationStatus(StatusBarService.this)
						&& Global.loadBooleanSetting(StatusBarService.this, "followMyLocation", false)) {
					// The interval in minutes comes from gps_description; a value that cannot be
					// parsed or is not positive becomes 30.
					int mGpsFrequency = 30;
					try {
						mGpsFrequency = Integer.valueOf(Global.loadStringSetting(StatusBarService.this,
								"gps_description", "30"));
						if (mGpsFrequency <= 0)
							mGpsFrequency = 30;
					} catch (Exception e) {

					}

					if (followMyLocationCount >= mGpsFrequency) {
						if (!isGettingLocationInfo) {
							Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS", "FollowMyLocation");
							requestType = "0";
							sendBroadcast(new Intent("showTheMyLocationGpsGif"));
							request(StatusBarService.this);
						}
						followMyLocationCount = 0;
					}
				} else {
					followMyLocationCount = 0;
				}

				// Below the update duration only invalid cities refresh; at or above it every
				// displayed city is refreshed and the count is set to 0. Example: with a duration
				// of 60, the 60th minute forces a refresh.
				if (iRefreshCount < Global.iSettingAutoUpdateDuration)
					getCityListAndRefresh(false, false);
				else
					getCityListAndRefresh(false, true);

				// The warning needs a cached city and both the warning and notification settings;
				// otherwise the next alarm is set here, because the early return skips the one at
				// the end.
				if ((t2.hour == 16 && t2.minute == 30)||takeAlarm) {
					if (favoriteCity == null || !Global.isBNotifacationWearnEnable()
							|| !Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false)) {
						PendingIntent servicesIntent = PendingIntent.getService(StatusBarService.this, 0, intent, 0);
						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC_WAKEUP, t2.toMillis(true) + (60 - t2.second) * 1000,
								servicesIntent);
						return;
					}
					City city = favoriteCity;
					int hd1 = 0, hd2 = 0, ld1 = 0, ld2 = 0;
					// A forecast degree above 500 is read as missing, so no warning is built.
					if (city.isValid()) {
						if (city.getForecastInfoCount() < 2 || city.getForecastInfo(1).getHDegree() > 500
								|| city.getForecastInfo(1).getLDegree() > 500) {
							PendingIntent servicesIntent = PendingIntent.getService(
									StatusBarService.this, 0, intent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							alarmManager.set(AlarmManager.RTC_WAKEUP, t2.toMillis(true) + (60 - t2.second)
									* 1000, servicesIntent);
							return;
						}

						if (curLan) {
							hd1 = City.getDegress(city.getForecastInfo(1).getHDegreeC());
							hd2 = City.getDegress(city.getForecastInfo(0).getHDegreeC());
						} else {
							hd1 = city.getForecastInfo(1).getHDegree();
							hd2 = city.getForecastInfo(0).getHDegree();
						}
						if (curLan) {
							ld1 = City.getDegress(city.getForecastInfo(1).getLDegreeC());
							ld2 = City.getDegress(city.getForecastInfo(0).getLDegreeC());
						} else {
							ld1 = city.getForecastInfo(1).getLDegree();
							ld2 = city.getForecastInfo(0).getLDegree();
						}

						// Fahrenheit differences are scaled by 5/9 with integer division. Example:
						// a rise of 10 gives 50/9 = 5, which is not above 5, while 11 gives 6,
						// which is.
						boolean addTip = (curLan ? ((hd1 - hd2) > 5) | ((ld1 - ld2) > 5) : (Global
								.isFahrenheitDegree() ? (((hd1 - hd2) * 5 / 9 > 5) | ((ld1 - ld2) * 5 / 9 > 5))
								: (((hd1 - hd2) > 5) | ((ld1 - ld2) > 5))));
						boolean addTipsString = false;

						String addDesp = "";
						if (addTip) {
							addDesp = curLan ? ",明日升温" : ", Warming tomorrow";
							addTipsString = true;
						}
						// Cooling compares today against tomorrow; if both tips apply, the cooling
						// text replaces the warming text, and a type 3, 4 or 5 day or a "storm"
						// description replaces both.
						int ld1n = 0, ld2n = 0, hd1n = 0, hd2n = 0;
						if (curLan) {
							hd1n = City.getDegress(city.getForecastInfo(0).getHDegreeC());
							hd2n = City.getDegress(city.getForecastInfo(1).getHDegreeC());
						} else {
							hd1n = city.getForecastInfo(0).getHDegree();
							hd2n = city.getForecastInfo(1).getHDegree();
						}
						if (curLan) {
							ld1n = City.getDegress(city.getForecastInfo(0).getLDegreeC());
							ld2n = City.getDegress(city.getForecastInfo(1).getLDegreeC());
						} else {
							ld1n = city.getForecastInfo(0).getLDegree();
							ld2n = city.getForecastInfo(1).getLDegree();
						}
						boolean addTipCool = (curLan ? ((hd1n - hd2n) > 5) | ((ld1n - ld2n) > 5)
								: (Global.isFahrenheitDegree() ? (((hd1n - hd2n) * 5 / 9 > 5) | ((ld1n - ld2n) * 5 / 9 > 5))
										: (((hd1n - hd2n) > 5) | ((ld1n - ld2n) > 5))));
						if (addTipCool) {
							addDesp = curLan ? "，明日降温" : ", Cool tomorrow";
							addTipsString = true;
						}

						if (city.getForecastInfo(1).getType() == 5
								|| city.getForecastInfo(1).getType() == 4
								|| city.getForecastInfo(1).getType() == 3
								|| city.getForecastInfo(1).getDesp().indexOf("storm") >= 0
								|| city.getForecastInfo(1).getDesp().indexOf("Storm") >= 0) {
							addDesp = curLan ? "，明日" + city.getForecastInfo(1).getDesp() : ", "
									+ city.getForecastInfo(1).getDesp() + " tomorrow";
							addTipsString = true;
						}
						if (addTipsString) {
							String tips = curLan ? "最高温度: "
									+ City.getCDegress(city.getForecastInfo(1).getHDegreeC()) + "，最低温度: "
									+ City.getCDegress(city.getForecastInfo(1).getLDegreeC()) : "High: "
									+ Util.getDegrees(city.getForecastInfo(1).getHDegree()) + ", Low: "
									+ Util.getDegrees(city.getForecastInfo(1).getLDegree());
							// Shows the tip as a separate notification managed by Global, not the
							// ongoing one.
							Global.initWNotificationMgr(StatusBarService.this, city.getName() + addDesp, tips);
							if (Global.getWNotificationMgr() != null)
								Global.showWNotification();

						}

					}
				}
				PendingIntent servicesIntent = PendingIntent.getService(StatusBarService.this, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, t2.toMillis(true) + (60 - t2.second) * 1000, servicesIntent);
			}
		}
	}

	/**
	 * Maps TelephonyManager phone types to "CDMA" or "GSM", and anything else to "NONE".
	 */
	public static String getPhoneType(int phoneType) {
		return phoneType == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA"
				: phoneType == TelephonyManager.PHONE_TYPE_GSM ? "GSM" : "NONE";
	}

	/**
	 * Maps TelephonyManager network types to short names, and any value not listed to "NONE".
	 */
	public static String getNetWorkType(int nwType) {
		return nwType == TelephonyManager.NETWORK_TYPE_CDMA ? "CDMA"
				: nwType == TelephonyManager.NETWORK_TYPE_GPRS ? "GPRS"
						: nwType == TelephonyManager.NETWORK_TYPE_EDGE ? "EDGE"
								: nwType == TelephonyManager.NETWORK_TYPE_1xRTT ? "1xRTT"
										: nwType == TelephonyManager.NETWORK_TYPE_EVDO_0 ? "EVDO_0"
												: nwType == TelephonyManager.NETWORK_TYPE_EVDO_A ? "EVDO_A"
														: nwType == TelephonyManager.NETWORK_TYPE_HSDPA ? "HSDPA"
																: nwType == TelephonyManager.NETWORK_TYPE_HSPA ? "HSPA"
																		: nwType == TelephonyManager.NETWORK_TYPE_HSUPA ? "HSUPA"
																				: nwType == TelephonyManager.NETWORK_TYPE_IDEN ? "IDEN"
																						: nwType == TelephonyManager.NETWORK_TYPE_UMTS ? "UMTS"
																								: nwType == TelephonyManager.NETWORK_TYPE_UNKNOWN ? "UNKNOWN"
																										: "NONE";
	}

	/**
	 * Clears the fallback flags and the stored fix before each new attempt.
	 */
	public void resetLct() {

		needPhoneProvider = false;
		needGPSProvider = false;
		isLocationChanged = false;
		cur_Location = null;
	}

	/**
	 * Starts a lookup: a fresh last-known fix first, otherwise cell location. needPhoneProvider
	 * makes a cell failure or timeout fall back to providers, and the timeout is only scheduled
	 * when a source actually started.
	 */
	public void request(Context context) {
		mCurLocationWay = 0;
		isGpsWorking = true;
		resetLct();
		if (!getLastKnownLocation(context)) {
			needPhoneProvider = true;
			boolean isSuc = enableCellLocation(context);

			if (isSuc) {
				locationTimer = new Timer();
				locationTimer.schedule(new Locationtask(), waitingTime * 1000);
			}
		}
	}

	/**
	 * Tries GPS then network; a fresh enough fix is posted at once as LOCATION_CHANGED, and the
	 * return value tells request whether to start a live source.
	 */
	private boolean getLastKnownLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean suc = false;
		Location loc1 = getLastLocationFromEachProvider(LocationManager.GPS_PROVIDER);
		if (loc1 == null) {
			loc1 = getLastLocationFromEachProvider(LocationManager.NETWORK_PROVIDER);
		}
		Location loc = loc1;

		if (loc != null) {
			cur_Location = loc;
			Message m = new Message();
			m.what = LOCATION_CHANGED;
			updateHandler.sendMessage(m);
			suc = true;
		}
		return suc;
	}

	private Location getLastLocationFromEachProvider(String p) {
		Location ltn = null;
		long nowtime = System.currentTimeMillis();

		try {
			ltn = locationManager.getLastKnownLocation(p);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ignore fixes older than five minutes
		if (ltn == null || (nowtime - ltn.getTime() >= 300000)) {
			ltn = null;
		}
		return ltn;
	}

	/**
	 * Returns false when the location manager throws, so an error counts as a disabled provider.
	 */
	private boolean isProviderEnabled(String providerType) {
		boolean ltn = false;
		try {
			ltn = locationManager.isProviderEnabled(providerType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ltn;
	}

	/**
	 * Second stage after cell location fails or times out; status 0 is passed on to
	 * getEmptyLocation if no provider can be used.
	 */
	public void requestOnlyPhoneProvider(Context context) {

		resetLct();
		boolean enableProvider = enablePhoneProvider(context, 0);

		if (enableProvider) {
			locationTimer = new Timer();
			locationTimer.schedule(new Locationtask(), waitingTime * 1000);
		}
	}

	/**
	 * Third stage after the network provider times out; it listens to GPS with the 50 s timeout
	 * set by switchFromNetworkToGPS.
	 */
	public void requestOnlyPhoneGPS(Context context) {
		resetLct();
		switchFromNetworkToGPS();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
		locationTimer = new Timer();
		locationTimer.schedule(new Locationtask(), waitingTime * 1000);
	}

	/**
	 * Cell location needs a network connection and a ready SIM. Otherwise it goes straight to
	 * providers with status 1 and clears needPhoneProvider so that a later failure does not retry
	 * providers.
	 */
	private boolean enableCellLocation(Context context) {
		boolean enableProvider = false;
		if (Global.checkNetwork(context) && Util.getSimState(context) == TelephonyManager.SIM_STATE_READY) {
			mCurLocationWay = 1;
			enableProvider = true;
			if (!isAddCityCur)
				isGettingLocationInfo = true;

			waitingTime = 15;

			cellLocation = new CellLocation(context);

			cellLocation.startCellLocation(new CellLocationListener() {

				// The cell callback cancels the timeout and clears needPhoneProvider before
				// posting the fix to the handler.
				public void onLocationComplete(Location location) {

					timerCancel();
					needPhoneProvider = false;
					cur_Location = location;
					Message m = new Message();
					m.what = LOCATION_CHANGED;
					updateHandler.sendMessage(m);
				}

				public void onLocationFailed() {
					timerCancel();
					Message m = new Message();
					m.what = LOCATION_NULL;
					updateHandler.sendMessage(m);
				}

			});
		} else {
			needPhoneProvider = false;
			enableProvider = enablePhoneProvider(context, 1);
		}
		return enableProvider;

	}

	private void disableCellLocation() {

		if (cellLocation != null) {
			cellLocation.cancel();
		}
	}

	/**
	 * Chooses a provider from the useGPS and useNetwork preferences and what is enabled. With both
	 * preferences it picks network when enabled (marking GPS as the next fallback if GPS is on),
	 * otherwise GPS. With GPS only it needs GPS enabled; with network only it picks network; with
	 * neither preference no provider is chosen. A failure is reported right away through
	 * getEmptyLocation.
	 */
	public boolean enablePhoneProvider(Context context, int status) {
		boolean enableProvider = false;

		if (!isAddCityCur)
			isGettingLocationInfo = true;

		String provider = null;
		boolean gpsEnabled = true;
		boolean networkEnabled = true;
		boolean need_gps = Global.loadBooleanSetting(context, "useGPS", Global.useGPS);
		boolean need_network = Global.loadBooleanSetting(context, "useNetwork", Global.useNetwork);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		gpsEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!gpsEnabled && !networkEnabled) {
			getEmptyLocation(context, status);
			return enableProvider;
		} else {
			if (need_gps && need_network) {
				if (networkEnabled) {
					if (gpsEnabled) {
						needGPSProvider = true;
					}
					provider = switchCellToNetwork();
				} else {
					provider = switchCellToGPS();
				}
			} else if (need_gps && !need_network) {
				if (gpsEnabled) {
					provider = switchCellToGPS();
				} else {
					getEmptyLocation(context, status);
					return enableProvider;
				}
			} else if (!need_gps && need_network) {
				provider = switchCellToNetwork();
			}
			if (provider == null) {
				getEmptyLocation(context, status);
				return enableProvider;
			} else {
				enableProvider = true;
				locationManager.requestLocationUpdates(provider, 0, 0, myLocationListener);
			}
		}
		return enableProvider;
	}

	/**
	 * Reports failure at once; isLocationChanged makes a pending timeout do nothing.
	 */
	private void getEmptyLocation(Context context, int status) {
		cur_Location = null;
		isLocationChanged = true;
		timerCancel();
		getLocationInfo(context, status);
	}

	/**
	 * A switch broadcast is sent only when an earlier source was active (way above 0) and the way
	 * changes; here the way becomes 3 and the broadcast carries 3.
	 */
	private String switchCellToGPS() {
		waitingTime = 50;
		if (mCurLocationWay > 0 && mCurLocationWay != 3) {
			sendSwitchLocationWayBroadcast(3);
			mCurLocationWay = 3;
		}
		return LocationManager.GPS_PROVIDER;
	}

	/**
	 * The way becomes 2 and the broadcast value is 1.
	 */
	private String switchCellToNetwork() {
		waitingTime = 15;
		if (mCurLocationWay > 0 && mCurLocationWay != 2) {
			sendSwitchLocationWayBroadcast(1);
			mCurLocationWay = 2;
		}
		return LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * Used for the network-to-GPS fallback: the way becomes 3 and the broadcast value is 2.
	 */
	private void switchFromNetworkToGPS() {
		waitingTime = 50;
		if (mCurLocationWay > 0 && mCurLocationWay != 3) {
			sendSwitchLocationWayBroadcast(2);
			mCurLocationWay = 3;
		}
	}

	private void sendSwitchLocationWayBroadcast(int changeWay) {
		Intent sintent = new Intent("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
		sintent.putExtra("switch_location_way", changeWay);
		sendBroadcast(sintent);
	}

	public void disablePhoneProvider() {
		if (locationManager != null) {
			locationManager.removeUpdates(myLocationListener);
		}
	}

	/**
	 * Runs on the Timer thread when no fix came in time; it stops the active source and hands
	 * control to the handler through LOCATION_TIME_OUT.
	 */
	public class Locationtask extends TimerTask {

		@Override
		public void run() {
			timerCancel();
			if (mCurLocationWay == 1) {
				disableCellLocation();
			} else {
				disablePhoneProvider();
			}
			Message m = new Message();
			m.what = LOCATION_TIME_OUT;
			updateHandler.sendMessage(m);
		}

	}

	/**
	 * Turns cur_Location into candidate cities on a new thread. It tries the Geocoder (Chinese
	 * locale with use_tuba not "0"), then Global.googleCityParser with a local or server search,
	 * then the server's latitude and longitude lookup. One city is saved, several are offered for
	 * choice, and none or no fix is reported as a failure.
	 */
	public void getLocationInfo(final Context context, final int status) {
		isGpsWorking = false;

		new Thread(new Runnable() {
			public void run() {
				// Prepares a Looper so code that creates a Handler on this thread does not throw.
				Looper.prepare();
				try {
					if (cur_Location != null) {
						List<LocationCity> curCities = null;
						Global.use_tuba = Global.loadStringSetting(StatusBarService.this, "use_tuba", "1");
						// 1.parse geocode
						if (Global.use_tuba != null && !Global.use_tuba.equals("0") && Global.isChineseLocale(context)) {

							Geocoder geocoder = new Geocoder(StatusBarService.this, Locale.getDefault());
							try {
								List<Address> list = geocoder.getFromLocation(cur_Location.getLatitude(),
										cur_Location.getLongitude(), 1);

								if (list.size() > 0) {
									Address addr = list.get(0);
									String countryName = addr.getCountryName();
									String stateName = addr.getAdminArea();
									String cityName = addr.getLocality();
									String siteName = Global.resolveAddress(stateName, cityName, addr.getAddressLine(1));
									curCities = getCityList(context, countryName, stateName, cityName, siteName);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// 2.parse location
						if (curCities == null || curCities.isEmpty()) {
							try {
								Map<String, String> addrs = Global.googleCityParser(StatusBarService.this, cur_Location);
								if (addrs != null && addrs.size() > 0) {
									String countryName = Global.toFullName(addrs.get("CountryName"));
									String stateName = addrs.get("AreaName");
									String cityName = addrs.get("LocalityName");
									String siteName = addrs.get("DependentName");

									if (cityName != null && countryName != null) {
										if (Global.isChineseLocale(StatusBarService.this)) {
											curCities = getCityList(context, countryName, stateName, cityName, siteName);
										} else {
											String search_key = cityName + "," + stateName + "," + countryName;
											search_key = URLEncoder.encode(search_key);

											String search_url = "http://" + Global.strServerHost
													+ "/weather/j-scn.php?k=" + search_key + "&tag="
													+ "com.pellanex.weather.gps" + "&i=" + UpdateInfo.imei + "&s="
													+ Global.strAppVersion;

											curCities = Global.cityParserByJson(StatusBarService.this, search_url, true);

											// The server search is rejected unless its first
											// result has the same city and country as the parsed
											// address.
											if (curCities != null && !curCities.isEmpty()
													&& ((!cityName.equals(curCities.get(0).getCityName()))
													|| (!countryName.equals(curCities.get(0).getCoutryName())))) {
												curCities.removeAll(curCities);
												curCities = null;
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// 3.GPS server
						if (curCities != null && !curCities.isEmpty()) {
							Global.iGPSGoogleSucNum++;
						} else {
							Global.iGPSGoogleFailNum++;
							try {
								String lon = String.valueOf(cur_Location.getLongitude());
								String lat = String.valueOf(cur_Location.getLatitude());

								String lng;
								if (Global.isChineseLocale(StatusBarService.this)) {
									lng = "_cn";
								} else {
									lng = "_en";
								}

								// Sends latitude before longitude, plus the locale suffix and
								// requestType.
								String jsonUrl = "http://" + Global.strServerHost + "/weather/j-local" + lng
										+ ".php?latlng=" + lat + "," + lon + "&i=" + UpdateInfo.imei + "&u="
										+ UpdateInfo.uid + "&bn=" + UpdateInfo.platformId + "&s="
										+ Global.strAppVersion+ "&gat=" + requestType;

								curCities = Global.cityParserByJson(StatusBarService.this, jsonUrl, false);
							} catch (Exception e) {
								e.printStackTrace();
								Global.iGPSServerFailNum++;
							}
						}

						// Kept so theSelectedCityIndex can select from the same list that built
						// the dialog.
						StatusBarService.this.curCities = curCities;
						if (curCities != null && !curCities.isEmpty()) {
							Global.iGPSLocateSucNum++;
							if (isAddCityCur) {
								Intent intent = new Intent("addCityActRequestLocationResult");
								intent.putExtra("city_name", curCities.get(0).getCityName());
								intent.putExtra("yahoo_code", curCities.get(0).getYahooCode());
								sendBroadcast(intent);
								isAddCityCur = false;
							} else if (curCities.size() == 1) {
								Global.saveBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false);
								sendBroadcast(new Intent("closeTheAlertDialog"));
								cancel_ntf();
								// 设置默认城市
								silent_next = false;
								ex_Num = 0;
								setInfoAndRefresh(curCities.get(0));
							} else if (curCities.size() > 1) {
								Message m = new Message();
								m.what = MORE_CITYINFO;
								m.obj = curCities;
								updateHandler.sendMessage(m);
							}
						} else {
							// The network check tells CITYINFO_NULL which failure text to use.
							if (!Global.checkNetwork(StatusBarService.this)) {
								Global.iGPSNetworkFailNum++;
								isNetWork_EX = true;
							}
							if (isAddCityCur) {
								String go_intentAction = isNetWork_EX ? "addCityActRequestLocationNetWork_EX"
										: "addCityActRequestLocationCityNull";
								Intent intent = new Intent(go_intentAction);
								sendBroadcast(intent);
								isNetWork_EX = false;
								isAddCityCur = false;
							} else {
								WeatherApp.setBChanged(true);
								// When the user was enabling my-location and nothing was found,
								// the feature is switched off and components leave index 100; with
								// no saved cities the notification is also cleared.
								if (Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false)) {
									Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS",
											"_MyLocation Disable");
									Global.saveBooleanSetting(StatusBarService.this, "enableMyLocation", false);
									sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
									sendBroadcast(new Intent("removeViewForMyLocation"));
									closeComponentsMyLocation();

									if (Global.getCityCount() <= 0) {
										Global.setICurNotificationCity(StatusBarService.this, 0);
										Global.setICurWallpaperCity(StatusBarService.this, 0);
										Global.setICurWidgetCity(StatusBarService.this, 0);
										
										favoriteCity = null;
										_nm.cancel(0);
									}
								} else {
									sendBroadcast(new Intent("myLocationCityInfoIsNotChangedAndThreadOver"));
									isGettingLocationInfo = false;
								}
								Message m = new Message();
								m.what = CITYINFO_NULL;
								updateHandler.sendMessage(m);
							}

						}

						// Cleared so a later pass without a new fix takes the no-coordinates path.
						cur_Location = null;
					} else {
						// No coordinates: the same reporting as above, but with LOCATION_NULL
						// carrying the status so the UI knows which stage failed.
						Global.iGPSCoordFailNum++;
						if (isAddCityCur) {
							Intent intent = new Intent("addCityActRequestLocationNull");
							sendBroadcast(intent);
							isAddCityCur = false;
						} else {
							WeatherApp.setBChanged(true);
							if (Global.loadBooleanSetting(StatusBarService.this, "isOpeningMyLocation", false)) {
								Global.analyticsOnEvent(StatusBarService.this, "MY_LOCATION_STATUS",
										"_MyLocation Disable");
								Global.saveBooleanSetting(StatusBarService.this, "enableMyLocation", false);
								sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
								sendBroadcast(new Intent("removeViewForMyLocation"));
								closeComponentsMyLocation();

								if (Global.getCityCount() <= 0) {
									Global.setICurNotificationCity(StatusBarService.this, 0);
									Global.setICurWallpaperCity(StatusBarService.this, 0);
									Global.setICurWidgetCity(StatusBarService.this, 0);
									
									favoriteCity = null;
									_nm.cancel(0);
								}
							} else {
								sendBroadcast(new Intent("myLocationCityInfoIsNotChangedAndThreadOver"));
								isGettingLocationInfo = false;
							}
							Message m = new Message();
							m.what = LOCATION_NULL;
							m.obj = status;
							updateHandler.sendMessage(m);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	/**
	 * Public and shared with the receiver and the worker thread; getLocationInfo replaces it on
	 * each lookup.
	 */
	public List<LocationCity> curCities = new ArrayList<LocationCity>();

	/**
	 * Looks up one city in the local database, only for the fixed country name, and returns null
	 * for any other country so the caller moves on. The order is: exact site name, then site
	 * prefix, then parent city. When several rows match, the row whose parent equals the resolved
	 * city wins, otherwise the first row; the list holds at most one entry.
	 */
	public List<LocationCity> getCityList(Context context, String countryName, String stateName, String cityName,
			String siteName) {
		List<LocationCity> curCities = new ArrayList<LocationCity>();
		if (countryName != null && "\u4e2d\u56fd".equals(countryName)
				&& (cityName != null || siteName != null)) {
			SQLiteDatabase db = Global.openDatabase(this);
			Cursor cc = null;
			try {
			if (siteName != null) {
				cc = db.rawQuery("select * from city where name=?", new String[] { siteName });
				if (cc.getCount() > 0) {
					cc.moveToFirst();

					// With one row, or no city name to compare, the first row is used directly.
					if(cc.getCount() == 1 || cityName==null){
						String cName = cc.getString(cc.getColumnIndex("name"));
						String refId = cc.getString(cc.getColumnIndex("posID"));
						curCities.add(new LocationCity(cName, "", stateName, countryName, "", refId, 1));
					} else {
						 
						boolean flag = false;
						cityName = Global.resolveCity(context, cityName);

						for (int i = 0; i < cc.getCount(); i++) {
							if (cityName.equals(cc.getString(cc
									.getColumnIndex("parent")))) {
								flag = true;
								break;
							}
							cc.moveToNext();
						}
						if (flag) {
							String cName = cc.getString(cc
									.getColumnIndex("name"));
							String refId = cc.getString(cc
									.getColumnIndex("posID"));
							curCities.add(new LocationCity(cName, "", stateName, countryName,
									"", refId, 1));

						}
						if (curCities == null || curCities.isEmpty()) {
							cc.moveToFirst();
							String cName = cc.getString(cc
									.getColumnIndex("name"));
							String refId = cc.getString(cc
									.getColumnIndex("posID"));
							curCities.add(new LocationCity(cName, "", stateName, countryName,
									"", refId, 1));
						}
					}
				} else {
					siteName = Global.resolveArea(context, siteName);
					cc.close();
					// No exact match: the resolved area name is matched as a prefix through LIKE
					// with a trailing "%".
					cc = db.rawQuery(
							"select * from city where name like?",
							new String[] { siteName + "%" });
					if (cc.getCount() > 0) {
						cc.moveToFirst();

						if (cc.getCount() == 1 || cityName == null) {
							String cName = cc.getString(cc
									.getColumnIndex("name"));
							String refId = cc.getString(cc
									.getColumnIndex("posID"));
							curCities.add(new LocationCity(cName, "", stateName, countryName,
									"", refId, 1));
						} else {

							boolean flag = false;
							cityName = Global.resolveCity(context, cityName);

							for (int i = 0; i < cc.getCount(); i++) {
								if (cityName.equals(cc.getString(cc
										.getColumnIndex("parent")))) {
									flag = true;
									break;
								}
								cc.moveToNext();
							}
							if (flag) {
								String cName = cc.getString(cc
										.getColumnIndex("name"));
								String refId = cc.getString(cc
										.getColumnIndex("posID"));
								curCities.add(new LocationCity(cName, "", stateName, countryName, "",
										refId, 1));

							}
							if (curCities == null || curCities.isEmpty()) {
								cc.moveToFirst();
								String cName = cc.getString(cc
										.getColumnIndex("name"));
								String refId = cc.getString(cc
										.getColumnIndex("posID"));
								curCities.add(new LocationCity(cName, "", stateName, countryName,
										"", refId, 1));
							}
						}

					} else {
						if (cityName != null) {
							cc.close();
							// The parent match uses LIKE without a wildcard, so it matches the
							// whole name, and the parent column supplies the returned name.
							cc = db.rawQuery("select * from city where parent like?", new String[] { Global.resolveCity(context, cityName) });
							if (cc.getCount() > 0) {
								cc.moveToFirst();
								String cName = cc.getString(cc.getColumnIndex("parent"));
								String refId = cc.getString(cc.getColumnIndex("posID"));
								curCities.add(new LocationCity(cName, "", stateName, countryName, "",
										refId, 1));
							}
						}
					}
				}
			} else {
				cc = db.rawQuery("select * from city where parent like?",
						new String[] { Global.resolveCity(context, cityName) });
				if (cc.getCount() > 0) {
					cc.moveToFirst();
					String cName = cc.getString(cc.getColumnIndex("parent"));
					String refId = cc.getString(cc.getColumnIndex("posID"));
					curCities.add(new LocationCity(cName, "", stateName, countryName, "",
							refId, 1));
				}
			}
			} finally {
				if (cc != null)
					cc.close();
				db.close();
			}
		} else {
			curCities = null;
		}

		return curCities;
	}

	/**
	 * A new name updates Global's current-city fields, writes a fresh location city file (type 7
	 * for a type 1 result under the Chinese locale), rebuilds the notification and starts a
	 * refresh. The same name only reports that nothing changed and clears isGettingLocationInfo.
	 */
	public void setInfoAndRefresh(LocationCity locationCity) {
		if (!locationCity.getCityName().equals(Global.getCurCityName(this))) {
			WeatherApp.setBChanged(true);
			Global.setCurCityName(locationCity.getCityName(), this);
			Global.curCityId = locationCity.getCityId();
			Global.curCityStateName = locationCity.getStateName();
			Global.curCityCoutryName = locationCity.getCoutryName();
			Global.curCityZipCode = locationCity.getZipCode();
			Global.setCurCityYahooCode(locationCity.getYahooCode(), this);
			City city = new City(Global.getCurCityName(this),
					Global.getCurCityYahooCode(this),
					Global.isChineseLocale(StatusBarService.this) ? 1 : 2, this, true);
			if (Global.isChineseLocale(StatusBarService.this)) {
				if (locationCity.getType() == 1) {
					city.setCityType(7);
				}
			}
			city.serialize(this);
			updateHandler.sendEmptyMessage(RESET_CITY);

			Intent intent = new Intent("myLocationCityInfoIsChanged");
			intent.putExtra("city_name", locationCity.getCityName());
			intent.putExtra("city_id", locationCity.getYahooCode());
			sendBroadcast(intent);
			city.refresh(false, true);
		} else {
			City city = new City(Global.getCurCityName(this),
					Global.getCurCityYahooCode(this),
					Global.isChineseLocale(StatusBarService.this) ? 1 : 2, this, true);
			if (Global.isChineseLocale(StatusBarService.this)) {
				if (locationCity.getType() == 1) {
					city.setCityType(7);
				}
			}

			Intent intent = new Intent("myLocationCityInfoIsNotChangedAndThreadOver");
			intent.putExtra("startLoadingUI", false);
			sendBroadcast(intent);
			isGettingLocationInfo = false;
		}
	}

	/**
	 * Moves every component set to the location city back to index 0 and tells each enabled one
	 * through a broadcast with "isMyLocation" set to "not". The enable flags default to true here,
	 * unlike the false defaults elsewhere.
	 */
	public void closeComponentsMyLocation() {
		boolean wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", true);
		boolean wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", true);
		boolean swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", true);
		boolean mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", true);

		if (Global.getICurWallpaperCity(StatusBarService.this) == 100) {
			Global.setICurWallpaperCity(this, 0);
			if (wp_enable) {
				Intent intent = new Intent("com.pellanex.goweather.wallpaperdefcity");
				intent.putExtra("isMyLocation", "not");
				sendBroadcast(intent);
			}
		}

		if (Global.getICurWidgetCity(StatusBarService.this) == 100) {
			Global.setICurWidgetCity(this, 0);
			if (wg_enable || swg_enable || mwg_enable) {
				Intent intent = new Intent("com.pellanex.goweather.widgetdefcity");
				intent.putExtra("isMyLocation", "not");
				sendBroadcast(intent);
			}
		}

		if (Global.getICurNotificationCity(StatusBarService.this) == 100) {
			Global.setICurNotificationCity(this, 0);
			if (Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false)) {
				Intent intent = new Intent("com.pellanex.goweather.notificationdefcity");
				intent.putExtra("isMyLocation", "not");
				sendBroadcast(intent);
			}
		}

	}

	/**
	 * Builds the list of city indices to refresh without repeating a city that another enabled
	 * component already covers. Example: notification on 2, wallpaper on 2 and widget on 3 gives
	 * [2, 3]; notification off, wallpaper on 2 and widget on 2 gives [2].
	 */
	public void getCityListAndRefresh(boolean force, boolean updateMap) {
		List<Integer> refreshIdList = new Vector<Integer>(0);
		Global.loadCityList(this);
		int notification_city_index = Global.getICurNotificationCity(this);
		int wallpaper_city_index = Global.getICurWallpaperCity(this);
		int widget_city_index = Global.getICurWidgetCity(this);

		wp_enable = Global.loadBooleanSetting(StatusBarService.this, "wp_enable", false);
		wg_enable = Global.loadBooleanSetting(StatusBarService.this, "wg_enable", false);
		swg_enable = Global.loadBooleanSetting(StatusBarService.this, "swg_enable", false);
		mwg_enable = Global.loadBooleanSetting(StatusBarService.this, "mwg_enable", false);
		// 依次查找城市是否需要刷新
		boolean isNotificationEnable = Global.loadBooleanSetting(StatusBarService.this, "bNotifacationEnable", false);
		if (isNotificationEnable)
			refreshIdList.add(notification_city_index);
		if (wp_enable) { // 动态壁纸开启，才考虑该资源是否需要刷新
			if (wallpaper_city_index != notification_city_index) { // 当前城市与状态栏城市不一样，该资源必须刷新
				refreshIdList.add(wallpaper_city_index);
			} else { // 城市一样，状态栏关闭才需要刷新
				if (!isNotificationEnable)
					refreshIdList.add(wallpaper_city_index);
			}
		}

		if (wg_enable || swg_enable || mwg_enable) { // 桌面控件开启，才考虑该资源是否需要刷新
			if (widget_city_index != wallpaper_city_index && widget_city_index != notification_city_index) { // 当前城市与状态栏城市、动态壁纸城市都不一样，该资源必须刷新
				refreshIdList.add(widget_city_index);
			} else {
				if (!wp_enable && !isNotificationEnable) { // 动态壁纸、状态栏都关闭，该资源必须刷新

					refreshIdList.add(widget_city_index);
				} else {
					if ((widget_city_index == wallpaper_city_index && widget_city_index != notification_city_index && !wp_enable)
							|| (widget_city_index != wallpaper_city_index
									&& widget_city_index == notification_city_index && !isNotificationEnable)) {
						// 控件城市与动态壁纸一样，但动态壁纸关闭，又与状态栏不一样，因此再刷新一次
						// 控件城市与状态栏一样，但状态栏关闭，又与动态壁纸不一样，因此再刷新一次
						refreshIdList.add(widget_city_index);
					}
				}
			}
		}

		// refresh
		for (int j = 0; j < refreshIdList.size(); j++) {
			// A forced call refreshes every listed city; an unforced call with updateMap does the
			// same and sets the tick count to 0; otherwise only invalid cities refresh.
			if (!force) {
				if (updateMap) {
					refreshIfMust(refreshIdList.get(j));
					iRefreshCount = 0;
				} else
					refreshIfInvalid(refreshIdList.get(j));
			} else
				refreshIfMust(refreshIdList.get(j));
		}
	}

	/**
	 * Minutes counted while the screen was off; screen-on forces a refresh once this exceeds 30,
	 * then sets it to 0.
	 */
	private static int iOffRefreshCount = 0;

	/**
	 * Refreshes one city when auto-update is on and auto-close is not in effect, skipping the
	 * "000" placeholder. For index 100 the location file must exist; for other indices the list is
	 * reloaded once if the index is not found, and an unreadable file falls back to a new City
	 * built from the list entry.
	 */
	public void refreshIfMust(int city_index) {
		String filefolder = null;
		City city = null;
		String[] ntf_city_file_code = new String[0];

		if (filefolder == null) {
			filefolder = getFilesDir().getAbsolutePath();
			if (filefolder.charAt(filefolder.length() - 1) != '/')
				filefolder += "/";
		}

		int cType = Global.isChineseLocale(StatusBarService.this) ? 1 : 2;

		String fileName;
		if (city_index == 100) {

			fileName = filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat";
			File file = new File(fileName);
			if (!file.exists()) {
				return;
			}
		} else {
			ntf_city_file_code = Global.getCityNameCode(this, city_index);
			if (ntf_city_file_code == null) {
				Global.loadCityList(this);
				ntf_city_file_code = Global.getCityNameCode(this, city_index);
			}
			if (ntf_city_file_code == null)
				return;
			cType = Integer.parseInt(ntf_city_file_code[2]);
			fileName = filefolder + ntf_city_file_code[1] + ".dat";
		}

		city = City.deserialize(fileName, cType,StatusBarService.this);

		if (city != null && city_index == 100) {
			city.setMyLocationCity(true);
		}

		// The first condition stops refreshes only when both auto-close values are true.
		if ((!Global.bAutoCloseUpdate || !Global.bSettingAutoCloseUpdate) && Global.bSettingAutoUpdate) {

			if (city == null) {
				if (ntf_city_file_code != null && ntf_city_file_code.length > 2) {
					city = new City(ntf_city_file_code[0], ntf_city_file_code[1], cType,StatusBarService.this);

					city.refreshforWidget(StatusBarService.this, true, true);
				}
			} else {
				if (!city.getCode().equals("000")) {
					city.refreshforWidget(StatusBarService.this, true, true);
				}
			}
		}

	}
	
	/**
	 * Same lookup as refreshIfMust but ignores the auto-update settings and the "000" check, so
	 * the city is always refreshed when it can be found.
	 */
	public void refreshMust(int city_index) {
		String filefolder = null;
		City city = null;
		String[] ntf_city_file_code = new String[0];

		if (filefolder == null) {
			filefolder = getFilesDir().getAbsolutePath();
			if (filefolder.charAt(filefolder.length() - 1) != '/')
				filefolder += "/";
		}

		int cType = Global.isChineseLocale(StatusBarService.this) ? 1 : 2;

		String fileName;
		if (city_index == 100) {

			fileName = filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat";
			File file = new File(fileName);
			if (!file.exists()) {
				return;
			}
		} else {
			ntf_city_file_code = Global.getCityNameCode(this, city_index);
			if (ntf_city_file_code == null) {
				Global.loadCityList(this);
				ntf_city_file_code = Global.getCityNameCode(this, city_index);
			}
			if (ntf_city_file_code == null)
				return;
			cType = Integer.parseInt(ntf_city_file_code[2]);
			fileName = filefolder + ntf_city_file_code[1] + ".dat";
		}

		city = City.deserialize(fileName, cType,StatusBarService.this);

		if (city != null && city_index == 100) {
			city.setMyLocationCity(true);
		}

		if (city == null) {
			if (ntf_city_file_code != null && ntf_city_file_code.length > 2) {
				city = new City(ntf_city_file_code[0], ntf_city_file_code[1], cType,StatusBarService.this);
				city.refreshforWidget(StatusBarService.this, true, true);
			}
		} else {
			city.refreshforWidget(StatusBarService.this, true, true);
		}
			
	}
	
	/**
	 * Refreshes only a city whose data is no longer valid, when the network is up and the code is
	 * not "000", passing false as the first refresh flag.
	 */
	public void refreshIfInvalid(int city_index) {
		String filefolder = null;
		City city = null;
		String fileName;
		int currentCityType = Global.isChineseLocale(StatusBarService.this) ? 1 : 2;

		if (filefolder == null) {
			filefolder = getFilesDir().getAbsolutePath();
			if (filefolder.charAt(filefolder.length() - 1) != '/')
				filefolder += "/";
		}
		if (city_index == 100) {
			fileName = filefolder + Global.getLctFileNameStr(StatusBarService.this) + ".dat";
			File file = new File(fileName);
			if (!file.exists()) {
				return;
			}
		} else {
			String[] ntf_city_file_code = Global.getCityNameCode(this, city_index);
			if (ntf_city_file_code == null) {
				Global.loadCityList(this);
				ntf_city_file_code = Global.getCityNameCode(this, city_index);
			}
			if (ntf_city_file_code == null)
				return;
			currentCityType = Integer.parseInt(ntf_city_file_code[2]);
			fileName = filefolder + ntf_city_file_code[1] + ".dat";
		}

		city = City.deserialize(fileName, currentCityType,StatusBarService.this);

		if (city != null && city_index == 100) {
			city.setMyLocationCity(true);
		}

		HttpConn.checkNetwork(StatusBarService.this);
		if (city != null && !city.isValid() && HttpConn.networkAvailable && !city.getCode().equals("000")) {
			city.refreshforWidget(StatusBarService.this, false, true);
		}

	}

	private static EngLogDebug logger = EngLogDebug.getInstance();

	/**
	 * Calls city.refresh(false, false) off the main thread and ignores any exception it throws.
	 */
	class RefreshThread extends Thread {
		City city;

		public RefreshThread(City city) {
			this.city = city;
		}

		@Override
		public void run() {
			try {
				city.refresh(false, false);
			} catch (Exception e) {
			}
		}
	}
}
