/*
 * Holds string constants for app file locations: storage paths mostly under "/GOWeather", the
 * package name and data directory, notification component names and folder suffixes. Most paths
 * carry no storage root; GOTHEMES_PATH alone includes one.
 */
package com.evrotia.core.util;

import android.os.Environment;

public class LocalPath {

    public static final String APP_NAME = "GO Calendar";

    /* 相关路径 */

    public static final String SPECIAL_ICON_PATH = "/GOWeather/desk/diy/specialicon";
    public static final String COMMON_ICON_PATH = "/GOWeather/icon/";
    public static final String THEME_PATH = "/GOWeather/desk/diy/theme";
    public static final String FONT_PATH = "/GOWeather/fonts";
    public static final String PREFERENCESFILE_PATH = "/GOWeather/preferences";
    /**
     * GOLAUNCHEREX_DIR is declared further down, but the class-qualified name lets this forward
     * reference compile, and both are compile-time constants, so this is "/GOWeather/log/".
     */
    public static final String LOG_DIR = LocalPath.GOLAUNCHEREX_DIR + "/log/";
    public static final String SDCARD_HEAD = "/sdcard";

    public static final String BG = "/bg.png";

    public static final String NOTIFICATION_PACKAGE_NAME = "com.gau.golauncherex.notification";
    public static final String NOTIFICATION_SERVICE_NAME = "service.NotificationService";

    public static final String DBFILE_PATH = "/GOWeather/db";
    public static final String PACKAGE_HEAD = "/data/data/com.pellanex.goweather"; 
    
    /**
     * 主题相关路径
     */

    public static final String PACKAGE_NAME = "com.pellanex.goweather";
    /**
     * Evaluated once when the class initializes, so it keeps the external storage directory
     * reported at that moment.
     */
    public static final String GOTHEMES_PATH = Environment.getExternalStorageDirectory() + "/GOWeather/gotheme/";
    public static final String GOLAUNCHEREX_DIR = "/GOWeather";
    public static final String DOCK_BG_PATH = "/sdcard/ma/dockbg.png";
    public static final String GO_LAUNCHEREX_NAME = "GOWeather";
    public static final String DOCK_FOLDER = "/dock";
    public static final String SCREEN_FOLDER = "/screen";
    public static final String FUNC_FOLDER = "/func";
    public static final String FUNC_FOLDER_OLD = "/ma";
}
