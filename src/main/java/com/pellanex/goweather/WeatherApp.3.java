package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evrotia.advsdk.adview.GOWeatherAdView;
import com.evrotia.core.util.Loger;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.NavIndicator;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.Util;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main weather screen. It hosts the swipeable city pages (city_group), the forecast drawer, the
 * page indicator and the background video. It also keeps the notification service in sync through
 * tService. Whenever my-location is enabled, page 0 of city_group is the auto-located city and
 * every other page sits one index above its position in Global's city list.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
        View.OnClickListener, Animation.AnimationListener, Handler.Callback,
        ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
        WeatherNow.IEventListener, WeatherForecast.IEventListener,
        ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {

    /**
     * Static, so the value outlives this activity instance. While it is set, the add-location
     * broadcast is ignored.
     */
    private static boolean bThemeChanged = false;

    private Handler hActionDelay;

    public static boolean showTheMyLocationGpsGif = false;
    private static boolean needRefresh = false;

    private ScrollGroup city_group;
    private WeatherForecast forecast_drawer;
    private NavIndicator nav_indicator;

    private int iNextVideoType;
    private int iNextVideoIdx = -1;

    private City curCity; // current city object
    public static boolean addViewForMyLocation = false;
    /* Notification */
    private IWeatherBinder tService = null;

    private boolean started = false;
    private boolean isDay = true;

    private int updatetime = 0;
    private final int HANDLE_GENERAL = 14;
    private GOWeatherAdView adView = null;

    private ViewFlipper rollText;
    private View rollView;

    private SharedPreferences aoyunSharedPreferences = null;
    private List<AoYunInfo> aoYunInfos = new ArrayList<AoYunInfo>();
    private boolean isGetAoYun = false;
    private int showCount = 0;
    private int screenWidth = 0;

    private SharedPreferences dateSharedPreferences = null;

    private String MEDIA_FILE_FORDER = "";
    private DBAdapter mDBAdapter = null;

    private Button mButton = null;
    private PageFlipTransitionView mPageFlipView = null;
    private View mMainView = null;
    private View mAdView = null;
    private ImageView mAdImageView = null;
    private float mAnthorX = -40.0f;
    private float mAnthorY = -400.0f;
    private int mDuration = 800;
    private ADBean bean = null;
    private boolean mIsFromGuideNotify = false;

    private boolean isPause = false;
    private boolean p_r_ToTime = false;
    private int p_r_TimeNum = 0;

    boolean isConnected = false;
    boolean isFirst = false;
    boolean isWeatherLNew = false;
    /**
     * tService is non-null only between connect and disconnect. Every call site checks it before
     * use.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            tService = IWeatherBinder.Stub.asInterface(binder);
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            tService = null;
            isConnected = false;
        }

    };
    boolean isRegisted = false;
    boolean bfirstcity = false;
    private boolean scroll_ToTime = false;
    private int scroll_TimeNum = 0;
    boolean isScroll = false;
    boolean showGif = false;
    boolean startAgain = false;
    boolean shouldShow = false;
    public boolean isShowing = false;
    public boolean isClicked = false;
    boolean gps_network_setting = false;

    /**
     * Despite its name, this receiver handles every app broadcast. ACTION_BATTERY_CHANGED goes to
     * the final else, and all other actions go through the chain below.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (action.equals("com.pellanex.goweather.opennotification")
                        || action.equals("com.pellanex.goweather.unitdegreemark")) {

                    if (tService != null) {
                        try {
                            // -100 marks "not the location city"; 1 marks it. Both the
                            // opennotification extra and a notification city index of 100 select
                            // the location city.
                            int actionType = -100;

                            if (action.equals("com.pellanex.goweather.opennotification") && "isMyLocation".equals(intent.getStringExtra("isMyLocation"))) {
                                actionType = 1;
                            }
                            if(100 == Global.getICurNotificationCity(getApplicationContext())) {
                                actionType = 1;
                            }
                            City city = new City();
                            if (actionType == 1) {
                                log("------ntf_location");
                                String path = getFilesDir().getAbsolutePath();
                                if (path.charAt(path.length() - 1) != '/')
                                    path += "/";

                                // check is there have a auto-located city
                                path += Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                                // City type 1 is used for a Chinese locale and 2 otherwise,
                                // matching the type chosen for the fallback city below.
                                city = City.deserialize(path,
                                        Global.isChineseLocale(WeatherApp.this) ? 1 : 2,
                                        WeatherApp.this);
                                if (city != null) {
                                    city.setMyLocationCity(true);
                                    // The saved location file may lack a name or code. Blanks are
                                    // filled from the stored current location so the service never
                                    // receives an empty code.
                                    if (city.getName() == null || city.getName().equals("")) {
                                        city.setName(Global.getCurCityName(WeatherApp.this));
                                    }
                                    if (city.getCode() == null || city.getCode().equals("")) {
                                        city.setCode(Global.getCurCityYahooCode(WeatherApp.this));
                                    }
                                }

                                // With no readable location file, a location city is built from
                                // the stored name and code instead.
                                if (city == null) {
                                    String cityName = Global.getCurCityName(WeatherApp.this);
                                    String cityCode = Global.getCurCityYahooCode(WeatherApp.this);
                                    int tType;
                                    if (Global.isChineseLocale(WeatherApp.this)) {
                                        tType = 1;
                                    } else {
                                        tType = 2;
                                    }
                                    city = new City(cityName, cityCode, tType, WeatherApp.this, true);
                                }
                            } else {
                                log("------Global.getCity");
                                city = Global.getCity(Global.getICurNotificationCity(getApplicationContext()));
                            }

                            if (city == null) {
                                log("------null");
                            } else {
                                if (action.equalsIgnoreCase("com.pellanex.goweather.unitdegreemark")) {
                                    log("------eq");
                                    // The degree mark is reset before the city is pushed, so the
                                    // service redraws with the new unit.
                                    tService.resetDM(Global.strSettingDegreeMark);
                                }
                                log("------" + city.getCode() + "------" + city.getName() + "------" + city.getCityType());
                                tService.setCityCode(city.getCode());
                                tService.setCityName(city.getName());
                                tService.setCityType(city.getCityType());
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.closenotification")) {
                    if (tService != null) {
                        try {
                            tService.setNotificationEnable(false);
                            tService.stopNotification();
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.noneedupdate")) {
                    log("get ACTION_NO_NEED_UPDATE");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    Message msg = Message.obtain();
                    msg.what = 12;
                    // The code must be a decimal int to fit in arg1, and parseInt throws
                    // otherwise. Message 12 is delivered two seconds later with the city type in
                    // arg2.
                    msg.arg1 = Integer.parseInt(cityCode);
                    msg.arg2 = cityType;
                    hActionDelay.sendMessageDelayed(msg, 2000);
                } else if (action.equals("com.pellanex.goweather.updatedweather")) {
                    // The sender marked this result as not meant for the app screen.
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);

                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    if (isMyLocation) {
                        // A location result that arrives after the user disabled my-location is
                        // dropped.
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    // The file name comes from the broadcast's city code. Nothing is read unless
                    // the resulting path stays inside the app's files directory.
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_UPDATE_WEATHER=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        // A child count above the list count means page 0 currently holds a
                        // location city page.
                        if (Global.getMyLocationStatus(WeatherApp.this) && city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);

                            // The page is updated only if it still shows a location city.
                            if (wv != null && wv.getCity().isMyLocationCity()) {
                                if (isMyLocation && city != null) {
                                    city.setMyLocationCity(true);
                                    // Keeps curCity pointing at the fresh object when the location
                                    // page is the selected one.
                                    if (city_group.getCurSelIdx() == 0) {
                                        curCity = city;
                                    }
                                }
                                // The last argument is true when the stored city is the one
                                // currently selected.
                                wv.onWeatherDataStored(city, true, false, false,
                                        (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                // 释放城市对象
                                City delCity = wv.getCity();
                                if (delCity != null) {
                                    delCity.cancel();
                                }
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            log("enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                // Global's list does not hold the location city, but city_group
                                // shows it at page 0 when my-location is on. List index 2 is
                                // therefore page 3 here.
                                exsit += 1;
                            }
                            // When the updated city is the selected one, the selected city object
                            // is cancelled before its page receives the new data.
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (wv.getCity() != null) {
                                        // The new object would otherwise lose the add-button flag
                                        // of the city it replaces.
                                        if (wv.getCity().isAddButton())
                                            city.setAddButton(true);

                                        wv.onWeatherDataStored(city, true, false, false,
                                                (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                    }
                                }
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.nonetwork")) {
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    boolean isWidget = intent.getBooleanExtra("com.pellanex.goweather.iswidget", false);
                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    if (isMyLocation) {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_NO_NETWORK=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        if (Global.getMyLocationStatus(WeatherApp.this)) {
                            log("city_group city ui" + city_group);
                            if (city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                                WeatherView wv = (WeatherView) city_group.getChildAt(0);
                                log("update city ui" + wv);
                                if (wv != null && wv.getCity().isMyLocationCity()) {
                                    // Same hand-off as a successful update, but with false for the
                                    // second argument, and passing through whether the request
                                    // came from a widget.
                                    wv.onWeatherDataStored(city, false, isWidget, false,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                    // 释放城市对象
                                    City delCity = city;
                                    if (delCity != null) {
                                        delCity.cancel();
                                    }
                                }
                            }
                            if (context != null) {
                                Util.showInfo(context, R.string.network_excepiton, (int) context.getResources().getDimension(R.dimen.addcity_info_toast_y));
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            log("enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                exsit += 1;
                            }
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (wv.getCity().isAddButton())
                                        city.setAddButton(true);

                                    wv.onWeatherDataStored(city, false, isWidget, false,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                }
                            }
                            if (context != null) {
                                Util.showInfo(context, R.string.network_excepiton, (int) context.getResources().getDimension(R.dimen.addcity_info_toast_y));
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.generalerror")) {
                    if (intent.getBooleanExtra("notRefreshAppUI", false))
                        return;
                    // Forwarded as the fourth argument of onWeatherDataStored, which the other
                    // result actions pass as false.
                    boolean isForcedErrorInfo = intent.getBooleanExtra("cover_refresh_exception_alert", false);
                    String cityName = intent.getStringExtra("com.pellanex.goweather.cityname");
                    String cityCode = intent.getStringExtra("com.pellanex.goweather.citycode");
                    int cityType = intent.getIntExtra("com.pellanex.goweather.citytype", 2);
                    boolean isWidget = intent.getBooleanExtra("com.pellanex.goweather.iswidget", false);
                    log("cityname = " + cityName + " citycode = " + cityCode);

                    String path = getFilesDir().getAbsolutePath();
                    if (path.charAt(path.length() - 1) != '/')
                        path += "/";

                    String filePath = path + cityCode + ".dat";
                    boolean isMyLocation = intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false);
                    if (isMyLocation) {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        filePath = path + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                    }
                    log("path = " + filePath);
                    if (!isInsideFolder(path, filePath)) {
                        return;
                    }
                    City city = City.deserialize(filePath, cityType, WeatherApp.this);
                    if (isMyLocation && city != null) {
                        city.setMyLocationCity(true);
                    }
                    log("ACTION_ERROR_GENERAL=======enableMyLocation = " + Global.getMyLocationStatus(WeatherApp.this) + " isMyLocation = " + isMyLocation);
                    if (isMyLocation) {
                        if (Global.getMyLocationStatus(WeatherApp.this) && city_group != null && city_group.getChildCount() != Global.getCityCount()) {
                            log("update city ui");
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null && wv.getCity().isMyLocationCity()) {
                                wv.onWeatherDataStored(city, false, isWidget, isForcedErrorInfo,
                                        (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                // 释放城市对象
                                City delCity = wv.getCity();
                                if (delCity != null) {
                                    delCity.cancel();
                                }
                            }
                        }
                    } else {
                        // 在城市列表中找到该城市的位置
                        int exsit = Global.findCityInList(cityCode);
                        if (Global.getCityCount() >= 1 && exsit != -1) {
                            if (exsit == Global.getCurCityIdx() && curCity != null) {
                                curCity.cancel();
                            }
                            if (Global.getMyLocationStatus(WeatherApp.this) && !isMyLocation) {
                                exsit += 1;
                            }
                            log("city count = " + Global.getCityCount() + " exsit = " + exsit);
                            if (city_group != null) {
                                log("update city ui");
                                WeatherView wv = (WeatherView) city_group.getChildAt(exsit);
                                if (wv != null) {
                                    if (wv.getCity().isAddButton())
                                        city.setAddButton(true);

                                    wv.onWeatherDataStored(city, false, isWidget, isForcedErrorInfo,
                                            (curCity != null) && (city != null) && curCity.getCode().equals(city.getCode()));
                                }
                            }
                            // 释放城市对象
                            City delCity = Global.getCity(exsit);
                            if (delCity != null) {
                                delCity.cancel();
                            }
                        }
                    }
                } else if (action.equals("com.pellanex.goweather.forceexit")) {
                    // Language and theme changes end the app the same way as a forced exit.
                    // started is cleared after exitApp().
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.goweather.lanchange")) {
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.weather.themechanged")) {
                    exitApp();
                    started = false;
                } else if (action.equals("com.pellanex.TIMETICK") || action.equals("android.intent.action.TIME_SET")) {
                    if (action.equals("com.pellanex.TIMETICK")) {
                        // p_r_TimeNum and scroll_TimeNum count ticks only while their flag is set.
                        if (p_r_ToTime) {
                            p_r_TimeNum++;
                            // Wraps to 1000 rather than 0 before reaching Integer.MAX_VALUE
                            // (2147483647), so the count never overflows and stays large after the
                            // wrap.
                            if (p_r_TimeNum >= 2000000000) {
                                p_r_TimeNum = 1000;
                            }
                        }
                        if (scroll_ToTime) {
                            scroll_TimeNum++;
                            if (scroll_TimeNum >= 2000000000) {
                                scroll_TimeNum = 1000;
                            }
                        }
                        // updatetime counts TIMETICK broadcasts. When it reaches
                        // iSettingAutoUpdateDuration, a refresh is due; for example, a duration of
                        // 60 fires on the 60th tick.
                        updatetime++;
                        if (updatetime >= Global.iSettingAutoUpdateDuration) {
                            needRefresh = true;
                            // 低电量时自动关闭了更新，或未开启自动更新，直接返回
                            if (Global.bAutoCloseUpdate && Global.bSettingAutoCloseUpdate
                                    || !Global.bSettingAutoUpdate) {
                                updatetime = 0;
                                return;
                            }
                            if (Global.bSettingUpdateAll) {
                                // With my-location on, page 0 is re-marked as the location city
                                // before its refresh.
                                for (int i = 0; i < city_group.getChildCount(); i++) {
                                    City city_all = null;
                                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                                        if (i == 0) {
                                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                                            if (wv != null) {
                                                city_all = wv.getCity();
                                                if (city_all != null) {
                                                    city_all.setMyLocationCity(true);
                                                }
                                            }
                                        } else {
                                            WeatherView wv = (WeatherView) city_group.getChildAt(i);
                                            if (wv != null) {
                                                city_all = wv.getCity();
                                            }
                                        }
                                    } else {
                                        WeatherView wv = (WeatherView) city_group.getChildAt(i);
                                        if (wv != null) {
                                            city_all = wv.getCity();
                                        }
                                    }
                                    if (city_all != null) {
                                        city_all.refresh(false, false);
                                        ((WeatherView) city_group.getChildAt(i)).startStopLoadingUI(true);
                                    }
                                }
                            } else {
                                // Otherwise only the selected city is refreshed, and its page
                                // index is saved as the current one.
                                if (curCity != null) {
                                    curCity.refresh(false, false);
                                    // A failure to start the page's loading indicator does not
                                    // stop the refresh.
                                    try {
                                        WeatherView wv = (WeatherView) city_group.getChildAt(city_group.getCurSelIdx());
                                        wv.startStopLoadingUI(true);
                                    } catch (Exception e) {
                                    }
                                    Global.setCurCityIdx(city_group.getCurSelIdx());
                                }
                            }
                            updatetime = 0;
                        }
                    }

                    // Day and night flipped for the selected city, so the background video is
                    // replayed. It uses the weather type of the selected forecast day when that
                    // index is valid, and the current conditions otherwise.
                    if ((curCity != null) && (isDay != Util.isDayTime(curCity))) {
                        int iType;

                        if ((forecast_drawer != null) &&
                                (forecast_drawer.getBriefItemCurSel() >= 0) &&
                                (forecast_drawer.getBriefItemCurSel() < curCity.getForecastInfoCount())) {
                            iType = curCity.getForecastInfo(forecast_drawer.getBriefItemCurSel()).getType();
                        } else {
                            iType = curCity.getNow().getType();
                        }

                        playBgVideo(iType, -1, false);
                    }

                } else if (action.equals("addViewForMyLocation")) {
                    addViewForMyLocation = true;
                    Loger.d("Test", "addViewForMyLocation bThemeChanged = " + bThemeChanged);
                    if (!bThemeChanged) {
                        // A difference of exactly one means the location page already exists;
                        // adding it again would duplicate page 0.
                        if (city_group != null && city_group.getChildCount() - Global.getCityCount() == 1) {
                            return;
                        }
                        Global.resetLocationMsg(WeatherApp.this);
                        Global.saveBooleanSetting(WeatherApp.this, "enableMyLocation", true);
                        addLocationCityToCityGroup(Global.getCurCityName(WeatherApp.this),
                                Global.getCurCityYahooCode(WeatherApp.this), Global.isChineseLocale(WeatherApp.this)
                                ? 1 : 2);
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                wv.showGpsGif(true, true);
                            }
                        }
                        setCurSel(0);
                        // Shows the rolling text view again when it was hidden and a show request
                        // is pending.
                        if (rollView.getVisibility() == View.INVISIBLE && shouldShow) {
                            rollView.setVisibility(View.VISIBLE);
                            shouldShow = false;
                        }
                        Loger.d("Test", "addView iNextType = " + iNextVideoType + ", iNextIdx = " + iNextVideoIdx);
                    }
                } else if (action.equals("removeViewForMyLocation")) {
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    if (city_group == null || (WeatherView) city_group.getChildAt(0) == null
                            || ((WeatherView) city_group.getChildAt(0)).getCity() == null
                            || ((WeatherView) city_group.getChildAt(0)).getCity().isMyLocationCity()) {
                        // Equal counts mean there is no extra page to remove.
                        if (city_group.getChildCount() == Global.getCityCount()) {
                            return;
                        }
                        // The location timers stop and start from zero next time.
                        p_r_TimeNum = 0;
                        p_r_ToTime = false;
                        scroll_TimeNum = 0;
                        scroll_ToTime = false;
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                wv.showGpsGif(false, false);
                            }
                        }
                        Global.saveBooleanSetting(WeatherApp.this, "enableMyLocation", false);
                        deleteLocationCity(0);
                        setCurSel(0);
                    }
                } else if (action.equals("showToAddCityActS") && !isPause) {
                    int errorType = intent.getIntExtra("type", 2);
                    try {
                        Global.showToAddCityActS(WeatherApp.this, errorType);
                    } catch (Exception e) {
                    }
                } else if (action.equals("showToAddCityActD") && !isPause) {
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        int errorType = intent.getIntExtra("type", 2);
                        try {
                            Global.showToAddCityActD(WeatherApp.this, errorType);
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("showSelectCityAlertDialog") && !isPause) {
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        Bundle bundle = intent.getExtras();
                        String[] data = bundle.getStringArray("strings");
                        try {
                            Global.showSelectAlert(WeatherApp.this, data);
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals("closeTheAlertDialog")) {
                    Global.closeAlert();
                } else if (action.equals("exit_app_by_remove_apk")) {
                    started = false;
                    exitApp();
                } else if (action.equals("showTheMyLocationGpsGif")) {
                    showTheMyLocationGpsGif = true;
                    boolean gif_show = intent.getBooleanExtra("gif_show", false);
                    // gif_show = true also marks the location page as being added. False leaves
                    // that flag unchanged.
                    if (gif_show) {
                        addViewForMyLocation = gif_show;
                    }
                    if (city_group != null) {
                        WeatherView wv = (WeatherView) city_group.getChildAt(0);
                        if (wv != null) {
                            wv.showGpsGif(true, gif_show);
                        }
                    }
                } else if (action.equals("myLocationCityInfoIsNotChangedAndThreadOver")) {
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    if (Global.getMyLocationStatus(WeatherApp.this)) {
                        if (city_group != null) {
                            WeatherView wv = (WeatherView) city_group.getChildAt(0);
                            if (wv != null) {
                                boolean startLoadingUI = intent.getBooleanExtra("startLoadingUI", false);
                                if (startLoadingUI) {
                                    wv.startStopLoadingUI(true);
                                }
                                wv.showGpsGif(false, false);
                            }
                        }
                        p_r_TimeNum = 0;
                        scroll_TimeNum = 0;
                    }
                } else if (action.equals("myLocationCityInfoIsChanged")) {
                    showTheMyLocationGpsGif = false;
                    addViewForMyLocation = false;
                    try {
                        if (!Global.getMyLocationStatus(WeatherApp.this)) {
                            return;
                        }
                        // If page 0 holds an ordinary city, there is no location page to update.
                        if (city_group != null && (WeatherView) city_group.getChildAt(0) != null
                                && ((WeatherView) city_group.getChildAt(0)).getCity() != null
                                && !((WeatherView) city_group.getChildAt(0)).getCity().isMyLocationCity()) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String cityName = intent.getStringExtra("city_name");
                    String cityCode = intent.getStringExtra("city_id");

                    // If the newly located city is also in the regular list, it is removed from
                    // the list and from the pages, so it is not shown twice.
                    int exsit = Global.findCityInList(cityCode);
                    if (exsit != -1) {
                        City city = Global.getCity(exsit);
                        Global.removeCityFromList(city, WeatherApp.this);
                        city_group.removeWeatherViewByCity(city.getCode());
                    }
                    Global.setCurCityName(cityName, WeatherApp.this);
                    Global.setCurCityYahooCode(cityCode, WeatherApp.this);

                    String city_name = Global.getCurCityName(WeatherApp.this);
                    String city_code = Global.getCurCityYahooCode(WeatherApp.this);
                    int cityType = Global.isChineseLocale(WeatherApp.this)
                            ? 1 : 2;

                    City new_city = new City(city_name, city_code, cityType, WeatherApp.this, true);

                    // curCity is only set when nothing is selected; an existing selection is kept.
                    if (curCity == null) {
                        curCity = new City();
                        curCity = new_city;
                    }
                    if (city_group != null) {
                        WeatherView wv = (WeatherView) city_group.getChildAt(0);
                        if (wv != null) {
                            wv.startStopLoadingUI(true);
                            wv.setCity(new_city, true, WeatherApp.this);
                            wv.showGpsGif(false, false);
                        }
                    }
                    p_r_TimeNum = 0;
                    scroll_TimeNum = 0;
                    // The page count includes the location page when my-location is enabled.
                    nav_indicator.setTotalItem(Global.getMyLocationStatus(WeatherApp.this) ? Global.getCityCount() + 1 : Global.getCityCount());
                    nav_indicator.setCurItem(Global.getCurCityIdx());
                    Loger.d("Test", "myLocationCityInfoIsChanged iNextVideoType = " + iNextVideoType + ", iNextVideoIdx = " + iNextVideoIdx);
                } else if (action.equals("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY")) {
                    int location_way = intent.getIntExtra("switch_location_way", -1);
                    // Mode 1 means cell to network, 2 network to GPS, 3 cell to GPS. Any other
                    // value shows nothing.
                    switch (location_way) {
                        case 1:
                            Toast.makeText(WeatherApp.this, R.string.cell_to_network, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(WeatherApp.this, R.string.network_to_gps, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(WeatherApp.this, R.string.cell_to_gps, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }

                }
            } else {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                if (Global.bSettingAutoCloseUpdate && Global.bSettingAutoUpdate) {
                    // Integer percentage of charge. For example, level 30 on scale 200 gives 15,
                    // compared against the user's threshold. A scale of 0 would throw
                    // ArithmeticException; the default of 100 applies only when the extra is
                    // absent.
                    if (level * 100 / scale <= Global.iSettingAutoCloseUpdateNum) {
                        // bLastAutoCloseUpdate keeps the previous state, so the low-battery
                        // notification is shown only on the transition into low charge, not on
                        // every battery broadcast.
                        if (!Global.bLastAutoCloseUpdate) {
                            Global.initNotificationMgr(WeatherApp.this);
                            if (Global.getNotificationMgr() != null) {
                                Global.showNotification();
                            }
                        }
                        Global.bAutoCloseUpdate = true;
                        Global.bLastAutoCloseUpdate = true;
                    } else {
                        Global.bAutoCloseUpdate = false;
                        Global.bLastAutoCloseUpdate = false;
                    }
                    // Persists the result so the paused-update state is known before the next
                    // battery broadcast arrives.
                    Global.saveBooleanSetting(WeatherApp.this, "bAutoCloseUpdate", Global.bAutoCloseUpdate);
                } else {
                    // With the feature off, updates are never considered paused. This is not
                    // saved, and bLastAutoCloseUpdate is left as it was.
                    Global.bAutoCloseUpdate = false;
                }
            }
        }
    };

    private int curPage = 0;
    private int lastPage = 9999;

    /**
     * Ad slideshow. It shows one bitmap of bean every 1500 ms until bean.mLimit runs out. Then it
     * folds the ad page away and stops.
     */
    Handler mHandler = new Handler() {
        private int i = 1;

        public void handleMessage(android.os.Message msg) {
            if (bean != null) {
                if (bean.mLimit > 0) {
                    // One full pass over the bitmaps has finished. It counts as one display, uses
                    // up one unit of the limit, and is saved at once so the count survives a
                    // restart. The wrap goes to i % size + 1, so with 4 bitmaps i = 4 becomes 1,
                    // and bitmap 0 is never shown by this loop. The list therefore needs at least
                    // two bitmaps: with one, index 1 is out of range, and with none, the modulo
                    // divides by zero.
                    if (i >= bean.mMediaBitmaps.size()) {
                        bean.mDisplayCount++;
                        bean.mLimit--;
                        mDBAdapter.saveAdData(bean);
                        i = i % bean.mMediaBitmaps.size() + 1;
                    }
                    mAdImageView.setImageBitmap(bean.mMediaBitmaps.get(i));
                    i++;
                    // Drops any queued tick before queuing the next, so only one timer chain runs
                    // even if extra messages were posted.
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, 1500);
                } else {
                    if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
                        closeFlipPage();
                    }
                    removeMessages(0);
                }
            }
        };
    };

    /**
     * Each message advances the rolling text by one item.
     */
    private Handler mSwitchHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            rollText.showNext();
        };
    };

    /**
     * True only when filePath resolves to somewhere strictly below folder. Canonical paths resolve
     * "..", "." and symbolic links first, so a city code such as "../x" that climbs out of the
     * files directory is rejected. Appending File.separator stops a sibling like "/a/files2/x"
     * from matching base "/a/files", and it also excludes the folder itself. Any IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
