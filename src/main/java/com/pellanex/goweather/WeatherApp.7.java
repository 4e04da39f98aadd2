package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evrotia.core.util.Loger;
import com.evrotia.goads.AdHttpAdapter;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuItem;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.Util;

public class WeatherApp extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        Animation.AnimationListener, Handler.Callback, ScrollGroup.IEventListener,
        SlidingSwitch.IEventListener, WeatherNow.IEventListener, WeatherForecast.IEventListener,
        ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener
{
    /**
     * Matches the lastScreen value that onNewIntent maps back to the popular-city screen.
     */
    public static final int PopularcityActivity = 2;
    public static BitmapFactory.Options mOptions;
    public static int lastScreen;
    public static boolean fromApp;

    /**
     * Static, so it outlives this activity instance. The service is started and bound only once
     * per process, not once per activity.
     */
    static Intent service;
    Toast toast1;
    /**
     * Static, so the flags are shared by every instance. onNewIntent consumes and clears them.
     */
    private static boolean bChanged, bThemeChanged, bEditChanged;

    private View app_view, splash;
    private ScrollGroup city_group;
    private WeatherView cur_weather_view;
    private WeatherForecast forecast_drawer;
    private ViewFlipper rollText;

    private ImageView static_bg;
    private int iNextVideoType;
    private int statusBarHeight;
    private TextView more_less_more, more_less_less;
    private SlidingSwitch day_night_switch;

    private int iNextVideoIdx = -1;
    private MediaPlayer player;
    private boolean bStartFromGoBrowser = false;

    int last = 0;
    ContextMenuManager cMM;
    private City curCity = null;
    private boolean isClickCheck = false;
    private boolean bUseStaticBg, bClickUpdate = false;
    private Handler hActionDelay;

    Animation animBottomToUp, toDown;
    private boolean bOn = false;
    private boolean started = false;
    private PopupWindow main_layer;

    // 用户选择的城市
    int cur_city = 0;
    private int city_groupId;
    boolean isFirst;
    private ServiceConnection connection;

    // receiver
    boolean isRegisted;
    boolean bfirstcity, isScroll;
    boolean showGif;
    private BroadcastReceiver batteryReceiver;

    void onStartPrepare() {
        // A second instance, or a second call, skips starting and binding because service is
        // already set.
        if (service == null) {
            service = new Intent(WeatherApp.this, StatusBarService.class);
            startService(service);

            // An Error thrown while binding is caught and dropped, so the rest of the setup still
            // runs without a binding.
            try {
                Intent in = new Intent(IWeatherBinder.class.getName());
                bindService(in, connection, BIND_AUTO_CREATE);
            } catch (Error error) {
            }
        }
        static_bg = (ImageView) findViewById(R.id.static_bg);
        toast1 = Toast.makeText(WeatherApp.this, "", Toast.LENGTH_SHORT);

        cMM = new ContextMenuManager(WeatherApp.this,
                WeatherApp.this);
        showGif = true;
        // 设置全局数据准备好了
        Global.appIsReady = true;
        started = false;
        // The same broadcast is sent from onNewIntent, so both a fresh start and a return to the
        // app announce the resume.
        sendBroadcast(new Intent("pauseToResume"));
        try {
            // The launch action doubles as a city index. A null or non-numeric action, such as the
            // browser action below, throws here and falls back to 0.
            cur_city = Integer.parseInt(getIntent().getAction());
        } catch (Exception e) {
            cur_city = 0;
        }
        // With my-location on there is one extra slot. For example, 3 saved cities plus
        // my-location give count 4, so valid indices are 0 to 3.
        int count = Global.getMyLocationStatus(WeatherApp.this) ? Global
                .getCityCount() + 1 : Global.getCityCount();
        if (cur_city >= count || cur_city < 0) {
            cur_city = 0;
        }
        // This message is queued, not handled inline, so its handler runs after this method
        // returns.
        hActionDelay.sendEmptyMessage(23);
        // mOptions is static and must already be assigned, since it is dereferenced without a
        // check.
        mOptions.inPurgeable = true;
        mOptions.inScaled = true;

        lastScreen = 0;

        Intent start = getIntent();
        String action = start.getAction();
        if (action != null && action.equals("com.pellanex.xbrowser.weather")) {
            bStartFromGoBrowser = true;
        }

        isFirst = isFirstRun();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.pellanex.goweather.opennotification");

        // 摄氏华氏切换
        filter.addAction("com.pellanex.goweather.unitdegreemark");
        filter.addAction("com.pellanex.goweather.closenotification");
        filter.addAction("com.pellanex.goweather.updatedweather");
        // 没有网络连接
        filter.addAction("com.pellanex.goweather.nonetwork");
        // 一般异常
        filter.addAction("com.pellanex.goweather.generalerror");
        filter.addAction("com.pellanex.goweather.noneedupdate");
        filter.addAction("com.pellanex.goweather.forceexit");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction("com.pellanex.TIMETICK");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.pellanex.goweather.notificationdefcity");
        filter.addAction("com.pellanex.goweather.lanchange");
        filter.addAction("com.pellanex.weather.themechanged");
        filter.addAction("myLocationCityInfoIsChanged");
        filter.addAction("addViewForMyLocation");
        filter.addAction("removeViewForMyLocation");
        filter.addAction("showToAddCityActS");
        filter.addAction("showToAddCityActD");
        filter.addAction("showSelectCityAlertDialog");
        filter.addAction("closeTheAlertDialog");
        filter.addAction("showTheMyLocationGpsGif");
        filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
        filter.addAction("myLocationCityInfoIsNotChangedAndThreadOver");
        filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at
        // once.
        registerReceiver(batteryReceiver, filter);
        isRegisted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released and nulled, so code running after the stop sees no player.
        if (player != null) {
            player.release();
            player = null;
        }
        // The update broadcast is sent only when a current city index exists, meaning 0 or above.
        if (Global.getCurCityIdx() >= 0) {
            Intent in = new Intent("com.pellanex.weather.update");
            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Receivers must read this exact key string, spelling included.
            in.putExtra("CIYT_INDEX", Global.getCurCityIdx());
            sendBroadcast(in);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        sendBroadcast(new Intent("pauseToResume"));
        if (Global.getMyLocationStatus(this)) {
            showHideAddCityTip(false);
        }
        // Values 1 to 12 reopen the screen the user last left and skip the refresh below entirely.
        // Any other value refreshes the main view.
        switch (lastScreen) {
        case 1:
            startActivity(new Intent(this, AddCityActivity.class));
            break;
        case 2:
            startActivity(new Intent(this, PopularcityActivity.class));
            break;
        case 3:
            startActivity(new Intent(this, BrowseCityActivity.class));
            break;
        case 4:
            startActivity(new Intent(this, AddChinaCityActivity.class));
            break;
        case 5:
            startActivity(new Intent(this, EditCityActivity.class));
            break;
        case 6:
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case 7:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case 8:
            startActivity(new Intent(this, WeatherL.class));
            break;
        case 9:
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case 10:
            startActivity(new Intent(this, SelectBugActivity.class));
            break;
        case 11:
            startActivity(new Intent(this, NewsActivity.class));
            break;
        case 12:
            gotoThemeSettingScreen();
            break;
        default:
            if (rollText.getVisibility() == View.VISIBLE) {
                rollText.setSelected(true);
            }
            Global.changeValueIfNoExist(this);
            // The list is reloaded when empty, so the range and capacity checks below see the
            // saved cities.
            if (Global.getCityCount() == 0) {
                Global.loadCityList(this);
            }
            // The index is re-parsed only when the new intent carries an action. An out-of-range
            // value falls back to 0, as in onStartPrepare.
            if (intent.getAction() != null) {
                try {
                    cur_city = Integer.parseInt(intent.getAction());
                } catch (Exception e) {
                    cur_city = 0;
                }
                int len = Global.getMyLocationStatus(this) ? Global
                        .getCityCount() + 1 : Global.getCityCount();
                if (cur_city >= len || cur_city < 0) {
                    cur_city = 0;
                }
                setCurSel(cur_city);
            }

            isScroll = true;
            Loger.d("Test", "bThemeChanged = " + bThemeChanged);
            // A theme change dismisses and drops the old popup, rebuilds the layout with the new
            // inflater, and reselects the first city. The flag is cleared only after all of that
            // succeeds.
            if (bThemeChanged) {
                if (main_layer != null) {
                    try {
                        main_layer.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    main_layer = null;
                }
                // bEditChanged suppresses the GIF for one rebuild and is always cleared
                // afterwards.
                if (!bEditChanged) {
                    showGif = true;
                }
                bEditChanged = false;
                LayoutInflater inflater = null;
                if (!Global.strCurrentThemeSkin
                        .equals("com.pellanex.goweather.defaulttheme")
                        && !Global.strCurrentThemeSkin.equals("")) {
                    ThemeManager.getInstance(this).resetThemePackage(this,
                            Global.strCurrentThemeSkin);
                    if (ThemeManager.getInstance(this).getThemeContext() != null) {
                        inflater = LayoutInflater
                                .from(ThemeManager.getInstance(this)
                                        .getThemeContext());
                    } else {
                        // When the theme context cannot be obtained, the stored skin is reset to
                        // the default, so later checks stop retrying that package.
                        Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                        inflater = LayoutInflater.from(this);
                    }
                } else {
                    inflater = LayoutInflater.from(this);
                }
                loadTheme(inflater, false);
                // loadTheme must have assigned main_layer and city_groupId by now. The old popup
                // was set to null above, and this line dereferences the new one.
                city_group = (ScrollGroup) main_layer.getContentView()
                        .findViewById(city_groupId);
                city_group.setEventListener(this);
                cur_city = 0;
                prepareAndShowWeather(false);
                bThemeChanged = false;
            }

            String action = intent.getStringExtra("ACTION");
            Loger.d("Test", "onnewIntent action = " + action);
            if (action != null) {
                if ("ACT_ADD".equalsIgnoreCase(action)) {
                    // At most 10 saved cities. At or above that, the alert toast is shown at a
                    // dimension-based vertical offset for 6000 ms.
                    if (Global.getCityCount() < 10) {
                        bOn = false;
                        String cityname = intent.getStringExtra("CITYNAME");
                        String citycode = intent.getStringExtra("CITYCODE");
                        // Type 2 is used when the sender gave no CITYTYPE.
                        int type = intent.getIntExtra("CITYTYPE", 2);
                        boolean first_add;
                        // Captured before addCityToCityGroup, so it reflects whether the list was
                        // empty before this add.
                        if (Global.getCityCount() == 0) {
                            first_add = true;
                        } else {
                            first_add = false;
                        }
                        if (cityname != null && citycode != null) {
                            bfirstcity = false;
                            addCityToCityGroup(cityname, citycode, type);
                            showHideAddCityTip(false);
                            final boolean first_city = first_add;
                            // This runs off the UI thread. It waits 1 s, points the wallpaper,
                            // notification and widget cities at index 100 when my-location is on
                            // and 0 otherwise, then waits another second before announcing the
                            // change. Any exception, including an interrupt, ends it silently.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        if (first_city) {
                                            Thread.sleep(1000);
                                            String strfilename = Global.getPrivateDir(WeatherApp.this)
                                                    + Global.getLctFileNameStr(WeatherApp.this) + ".dat";
                                            int index = Global.getMyLocationStatus(WeatherApp.this) ? 100 : 0;
                                            Global.setICurWallpaperCity(WeatherApp.this, index);
                                            Global.setICurNotificationCity(WeatherApp.this, index);
                                            Global.setICurWidgetCity(WeatherApp.this, index);
                                            Thread.sleep(1000);
                                            Intent intent = new Intent(
                                                    "com.pellanex.weather.textpositionchanged");
                                            sendBroadcast(intent);
                                            Intent intent1 = new Intent(
                                                    "com.pellanex.goweather.notificationdefcity");
                                            sendBroadcast(intent1);
                                            Intent intent2 = new Intent(
                                                    "com.pellanex.goweather.widgetdefcity");
                                            sendBroadcast(intent2);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                            thread.start();

                        }
                        if (first_add && !Global.isChineseLocale(this)) {
                            Util.showInfo(
                                    this,
                                    String.format(
                                            getString(R.string.temperature_unit_hint),
                                            Global.strSettingDegreeMark), 0,
                                    6000);
                        }
                    } else {
                        int y = (int) getResources().getDimension(
                                R.dimen.addcity_info_toast_y);
                        Util.showInfo(
                                this,
                                String.format(getString(R.string.add_city_alert)),
                                y, 6000);
                    }
                }
                if (curCity != null) {
                    // A type-7 city with description "n/a", or no current view, hides the
                    // more/less toggle. Its video then comes from the first forecast entry, or
                    // type 0 when there is none.
                    if ((curCity.getCityType() == 7 && curCity
                            .getNow().getDesp().equals("n/a"))
                            || cur_weather_view == null) {
                        if (cur_weather_view != null) {
                            cur_weather_view
                                    .setNowContentMode(-1);
                        }
                        showHideMoreLess(
                                (isShowMore() ? more_less_less : more_less_more),
                                false, false);
                        playBgVideo(
                                curCity.getForecastInfoCount() > 0 ? curCity
                                        .getForecastInfo(0).getType() : 0, -1,
                                true);
                    } else {
                        // This branch is reached only when cur_weather_view is non-null, because
                        // the condition above caught the null case.
                        cur_weather_view
                                .setNowContentMode(-1);
                        // The single bar is a non-short-circuit OR, so both sides always run.
                        // getNow().getZiwaixian() is read even when the city type is not 7, so
                        // getNow() must never be null here.
                        if (curCity.getCityType() != 7
                                | (!curCity.getNow().getZiwaixian()
                                        .equals("--") && !curCity.getNow()
                                        .getZiwaixian().equals("n/a"))) {
                            showHideMoreLess(
                                    (isShowMore() ? more_less_less
                                            : more_less_more), true, true);
                        } else {
                            showHideMoreLess(
                                    (isShowMore() ? more_less_less
                                            : more_less_more), false, false);
                        }
                        playBgVideo(curCity.getNow().getType(), -1, true);
                    }
                } else {
                    // With no current city, a default video is played. Index 0 picks the default
                    // video, -1 leaves it unset.
                    if (Global.isUseDefaultVideo(this)) {
                        playBgVideo(0, 0, true);
                    } else {
                        playBgVideo(0, -1, true);
                    }
                }
                if (bChanged) {
                    Global.saveSetting(this);
                    if (Global.isUseVideoExist(this)) {
                        if (Global.strCurrentBackground != null
                                && !Global.strCurrentBackground.equals("")
                                && !Global.isUseDefaultVideo(this)) {
                            View day_night_switch_group = main_layer
                                    .getContentView().findViewById(
                                            R.id.weatherview_day_night_group);
                            day_night_switch_group.setVisibility(View.VISIBLE);
                            day_night_switch_group.setEnabled(true);
                            day_night_switch.setEventListener(this);
                        } else {
                            View day_night_switch_group = main_layer
                                    .getContentView().findViewById(
                                            R.id.weatherview_day_night_group);
                            day_night_switch_group
                                    .setVisibility(View.INVISIBLE);
                            day_night_switch_group.setEnabled(true);
                            day_night_switch.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        View day_night_switch_group = main_layer
                                .getContentView().findViewById(
                                        R.id.weatherview_day_night_group);
                        day_night_switch_group.setVisibility(View.INVISIBLE);
                        day_night_switch_group.setEnabled(true);
                        day_night_switch.setVisibility(View.INVISIBLE);
                    }
                    bUseStaticBg = Global.isSettingStaticBg();
                    if (!bUseStaticBg) {
                        showHideStaticBg(false, 0, true);
                    }

                    if (city_group != null) {
                        // Every child of city_group is cast to WeatherView, so only WeatherView
                        // children may be added to it.
                        for (int i = 0; i < city_group.getChildCount(); i++) {
                            WeatherView wv = (WeatherView) city_group
                                    .getChildAt(i);
                            wv.onUpdateDegreeSymbol();
                        }
                    }
                    // A pending update takes the same path as the Update menu item, message 4 with
                    // bClickUpdate set.
                    if (Global.update) {
                        bClickUpdate = true;
                        Message msg = new Message();
                        msg.what = 4;
                        hActionDelay.sendMessage(msg);
                    }
                    bChanged = false;
                }
                Loger.d("Test", "weatherapp iNextVideoType = " + iNextVideoType
                        + ", iNextVideoIdx = " + iNextVideoIdx);
            }

            // The splash is hidden once the new intent has been handled, whichever branch ran
            // above.
            if (splash != null && splash.getVisibility() == View.VISIBLE) {
                splash.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 右键菜单点击事件
     *
     * @param menuID
     *            菜单ID
     */
    @Override
    public boolean onContextClick(int menuID) {
        switch (menuID) {
        case 0:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Add");
            fromApp = true;
            cMM.dismiss(1);
            Global.loadCachedCity(this);
            if (Global.isChineseLocale(this)) {
                gotoAddChinaCityScreen();
            } else {
                gotoAddCityScreen();
            }
            break;
        case 5:
            last = 1;
            cMM.StartAnim(toDown, 1);
            break;

        case 2:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Edit");
            cMM.dismiss(1);
            gotoEditCityScreen();
            break;

        case 1:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Update");
            cMM.dismiss(1);
            bClickUpdate = true;
            Message msg = new Message();
            msg.what = 4;
            hActionDelay.sendMessage(msg);
            if (Global.bSettingUpdateAll) {
                sendBroadcast(new Intent("com.pellanex.goweather.defcity"));
            }
            break;
        case 11:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Feedback");
            cMM.dismiss(1);
            gotoFeedbackScreen();
            break;
        case 4:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Settings");
            cMM.dismiss(1);
            gotoSettingScreen();
            break;

        case 10:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Details");
            cMM.dismiss(1);
            if (forecast_drawer != null) {
                // Any mode other than 2 switches to 2, and mode 2 switches back to 1.
                if (forecast_drawer.getLayoutMode() != 2) {
                    forecast_drawer.setLayoutMode(
                            2, true);
                } else {
                    forecast_drawer
                            .setLayoutMode(
                                    1, true);
                }
            }
            break;
        case 3:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Share");
            cMM.dismiss(1);
            if (curCity != null) {
                String dir = getFilesDir().getAbsolutePath();
                if (dir.charAt(dir.length() - 1) != '/') {
                    dir += "/";
                }
                // Builds files-dir + "/" + name + ".dat", for example ".../files/" + code +
                // ".dat". The my-location city uses the location file name instead of its code.
                City c = City.deserialize(
                        dir + (curCity.isMyLocationCity() ? Global.getLctFileNameStr(this) : curCity.getCode()) + ".dat",
                        curCity.getCityType(),
                        this);
                if (null != c && curCity.isMyLocationCity()) {
                    c.setMyLocationCity(true);
                }
                // curCity is replaced only by a valid reloaded copy. Otherwise the in-memory city
                // is shared.
                if (null != c && c.isValid()) {
                    curCity = c;
                }
                boolean isok = Util.shareCityInfo(this, curCity);
                if (!isok) {
                    Util.showInfo(this,
                            R.string.share_city_fail);
                }
            }
            break;
        case 12:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Upgrade");
            cMM.dismiss(1);
            isClickCheck = true;
            initProgressDlg(); // init dialog
            RegAndUpdateThread thread = new RegAndUpdateThread(0);
            thread.start();
            break;
        case 7:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Tutorial");
            startActivity(new Intent(this, WeatherL.class));
            cMM.dismiss(1);
            break;

        case 6:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "About");
            cMM.dismiss(1);
            gotoAboutScreen();
            break;
        case 8:
            cMM.dismiss(1);
            // started is cleared after exitApp, so a later surfaceCreated repeats the full setup.
            exitApp();
            started = false;
            break;

        case 9:
            last = 1;
            cMM.StartAnim(toDown, 1);
            break;

        case 14: {
            AdHttpAdapter adAdapter = new AdHttpAdapter(this, null);
            try {
                adAdapter.getAdData(null, null, Global.getAppVersion(this),
                        null, "102", 0, null,
                        UpdateInfo.alnum,
                        UpdateInfo.imei);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cMM.dismiss(1);
            break;
        }
        case 13:
            startActivity(new Intent(this, NewsActivity.class));
            cMM.dismiss(1);

            break;
        case 15:
            Global.analyticsOnEvent(WeatherApp.this, "MENU_CLICK", "Theme");
            cMM.dismiss(1);
            gotoThemeSettingScreen();
            break;
        default:
            break;
        }
        // Always returns false, whichever item was chosen.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (started) {
            try {
                cMM
                        .showContextAtPosition(WeatherApp.this,
                                ContextMenuItem.WEATHER_MORES, 0, 0, null,
                                null, WeatherApp.this);

                cMM.StartAnim(animBottomToUp,
                        1);
                last = 1;
            } catch (Exception e) {
            }

        }
        // Returning false keeps the system options menu from showing. The custom menu above is
        // shown instead, and only after setup has started.
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Loger.d("Test", "surfaceChanged >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Loger.d("Test", "surfaceCreated >>>>>>>>>>>>>>>>>>>>>>");
        // Full setup runs only while started is false. The popup is inflated only when none
        // exists, which avoids inflating the theme twice.
        if (!started) {
            onStartPrepare();
            changeValueToLast();
            if (main_layer == null || main_layer.getContentView() == null) {
                LayoutInflater inflater;
                // Unlike onNewIntent, this path also requires the theme APK to be installed before
                // using it. Otherwise the default inflater is used.
                if (!Global.strCurrentThemeSkin
                        .equals("com.pellanex.goweather.defaulttheme")
                        && !Global.strCurrentThemeSkin.equals("")
                        && Global.isApkExist(this,
                                Global.strCurrentThemeSkin)) {
                    ThemeManager.getInstance(this).resetThemePackage(this,
                            Global.strCurrentThemeSkin);
                    if (ThemeManager.getInstance(this).getThemeContext() != null) {
                        inflater = LayoutInflater
                                .from(ThemeManager.getInstance(this)
                                        .getThemeContext());
                    } else {
                        Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                        inflater = LayoutInflater.from(this);
                    }
                } else {
                    inflater = LayoutInflater.from(this);
                }
                loadTheme(inflater, true);
            }
        }
        // These run on every surface creation, including when the setup above was skipped.
        onReStartPrepare();
        OnResumePrepare();
        // showAtLocation can throw if the activity window is not yet attached. It is retried once
        // after a 500 ms sleep that blocks the calling thread, and a second failure is ignored.
        try {
            main_layer.showAtLocation(app_view, Gravity.LEFT | Gravity.TOP, 0,
                    statusBarHeight);
        } catch (Exception e) {
            try {
                if (!main_layer.isShowing()) {
                    Thread.sleep(500);
                    main_layer.showAtLocation(app_view, Gravity.LEFT | Gravity.TOP, 0,
                            statusBarHeight);
                }
            } catch (Exception e1) {
            }
        }
        // Any queued message 1 is removed first, so repeated surface creation leaves only one
        // pending.
        hActionDelay.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        hActionDelay.sendMessageDelayed(msg, 0);
    }
}
