package com.pellanex.goweather.data;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import com.pellanex.goweather.SettingActivity;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.wallpaper.GoWallpaperService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Global {

    /**
     * Built once when the class loads, so a later change to WeatherL.tootpath is not picked up.
     */
    public static String sdCardPath = WeatherL.tootpath + "/goweather/wallpaper/";
    private static ArrayList<City> lstCity;
    private static int iCurCity;
    private static int iDefaultCity;
    private static Bitmap[] bmpTypeIcon;
    /**
     * Indexed in step with strNigthBgSrc in isNightVideoExist, so both arrays need the same length
     * and order.
     */
    private static final String[] strNigthBgSrcInPhone = {"/night/static_bg_sunny_night.jpg",
            "/night/static_bg_cloudy_night.jpg",
            "/night/static_bg_darkcloudy_night.jpg",
            "/night/static_bg_rainy_night.jpg",
            "/night/static_bg_snowy_night.jpg",
            "/night/static_bg_foggy_night.jpg"
    };
    public static boolean bNotifacationEnable = false;
    public static boolean bNotifacationWearnEnable = true;
    public static boolean forceExit = false;
    /**
     * release() empties these lists and sets them to null, so code running afterwards must expect
     * null.
     */
    public static List<View> vList = new Vector(0);
    public static List<View> vNewList = new Vector(0);
    public static int iSettingAutoUpdateDuration = 60;
    public static String strCurrentBackground = "";
    public static String strCurrentPaperBackground = "";
    public static String strSettingTextDisplayStyle = "always";
    public static String strCurrentWidgetSkin = "";
    public static String strCurrentThemeSkin = "";

    /**
     * Both identifiers select the same background, compared without case. The context is not read.
     */
    public static boolean isUseIPhoneNightVideo(Context context) {
        return strCurrentBackground.equalsIgnoreCase("setting_iphone_night_video")
                || strCurrentBackground.equalsIgnoreCase("com.pellanex.iphonenightvideo");
    }

    /**
     * "setting_default_video" also means "no video" whenever the night video set is not present.
     */
    public static boolean isUseDefaultVideo(Context context) {
        return strCurrentBackground.equals("setting_no_night_video")
                || (strCurrentBackground.equals("setting_default_video") && !Global.isNightVideoExist(context));
    }

    /**
     * Matches only when "animate" appears after the first character. For example, "com.x.animate1"
     * matches, but "animate1" does not.
     */
    public static boolean isUseAnimateWallpaper() {
        return strCurrentPaperBackground.indexOf("animate") > 0;
    }

    public static boolean isUseAnimateWallpaper(String pkg) {
        return pkg.indexOf("animate") > 0;
    }

    public static boolean isAnimateWallpaperPKG(String pkg) {
        return pkg.indexOf("animate") > 0;
    }

    /**
     * Saves the search and GPS state before unregistering the receiver and dropping the cached
     * data.
     */
    public static void release(Context context) {
        saveSearchPv(context);
        saveGPSPv(context);
        HttpConn.unregisterNetStateReceiver(context);
        lstCity.clear();
        bmpTypeIcon = null;
        if (vList != null) {
            vList.clear();
            vList = null;
        }
        if (vNewList != null) {
            vNewList.clear();
            vNewList = null;
        }
    }

    /**
     * Returns 0 when the city list was never loaded.
     */
    public static int getCityCount() {
        return lstCity != null ? lstCity.size() : 0;
    }

    public static int getCurCityIdx() {
        return iCurCity;
    }

    /**
     * The index is not range-checked here. getCurCity() returns null for an out-of-range value.
     */
    public static void setCurCityIdx(int idx) {
        iCurCity = idx;
    }

    public static City getCurCity() {
        return getCity(iCurCity);
    }

    public static int getISettingAutoUpdateDuration() {
        return iSettingAutoUpdateDuration;
    }

    public static String getStrCurrentPaperBackground() {
        return strCurrentPaperBackground;
    }

    public static String getStrSettingTextDisplayStyle() {
        return strSettingTextDisplayStyle;
    }

    /**
     * Any index outside 0..size-1, such as -1 or size, yields null instead of throwing.
     */
    public static City getCity(int idx) {
        return ((idx >= 0) && (idx < lstCity.size())) ? lstCity.get(idx) : null;
    }

    public static int getDefaultCityIdx() {
        return iDefaultCity;
    }

    public static void setDefaultCityIdx(int idx, Context context) {
        saveCityList(context);
    }

    public static String getString(Context context, int iStrId) {
        return context.getString(iStrId);
    }

    public static boolean isForceExit() {
        return forceExit;
    }

    public static void setForceExit(boolean forceExit) {
        Global.forceExit = forceExit;
    }

    /**
     * Runs widget skin, then video, then wallpaper. Each step corrects its own global and persists
     * it.
     */
    public static void changeValueIfNoExist(Context context) {
        changeWidgetSkinValueIfNoExist(context);
        changeVideoValueIfNoExist(context);
        changeWallpaperValueIfNoExist(context);
    }

    public static void changeWidgetSkinValueIfNoExist(Context context) {
        if (!isWidgetSkinExist(context, strCurrentWidgetSkin)) {
            strCurrentWidgetSkin = "com.pellanex.goweather.default";
        }
        // Always saved, unlike the theme skin below, which is saved only when it is replaced.
        saveStringSetting(context, "strCurrentWidgetSkin", strCurrentWidgetSkin);
    }

    public static void changeThemeSkinValueIfNoExist(Context context) {
        if (!isThemeSkinExist(context, strCurrentThemeSkin)) {
            strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
            saveStringSetting(context, "strCurrentThemeSkin", strCurrentThemeSkin);
        }
    }

    /**
     * The HD check runs before the night check, so HD wins when both could match. A missing HD or
     * night video falls back to "setting_no_night_video", and a present one is normalised to its
     * package name.
     */
    public static void changeVideoValueIfNoExist(Context context) {
        if (isUseHDVideo()) {
            if (!isHDVideoExist(context)) {
                strCurrentBackground = "setting_no_night_video";
            } else {
                strCurrentBackground = "com.pellanex.android.VideoResources";
            }
        } else if (isUseNightVideo(context)) {
            if (!isNightVideoExist(context)) {
                strCurrentBackground = "setting_no_night_video";
            } else {
                strCurrentBackground = "com.pellanex.nightvideo";
            }
        } else if (strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")) {
            boolean isRemastersVideoExist = isRemasteredVideoExist(context);
            if (!isRemastersVideoExist) {
                strCurrentBackground = "setting_no_night_video";
                analyticsOnEvent(context, "REMASTERED_VIDEO_USE_STATUS", "Disable");
            }
        }
        // Saved even when nothing changed, so the stored value always matches memory after this
        // call.
        saveStringSetting(context, "strCurrentBackground", strCurrentBackground);
    }

    /**
     * An empty value picks the first present plugin from the locale's config. A set value is kept
     * while it is still present and replaced otherwise. An empty plugin list or a failed read
     * falls back to livewallpaper_1.
     */
    public static void changeWallpaperValueIfNoExist(Context context) {
        boolean isWallpaperExist = false;
        if (strCurrentPaperBackground == null || strCurrentPaperBackground.equals("")) {
            try {
                String configFilename = "plugins_w_ch.xml";
                if (!isChineseLocale(context)) {
                    configFilename = "plugins_w_en.xml";
                }
                List<Plugin> plugins = ConfigUtils
                        .readPluginInfos(context, configFilename);
                if (plugins != null && plugins.size() > 0) {
                    // Takes the first listed plugin that is actually present, so the config order
                    // sets the preference. If none is present, the value stays as it was.
                    for (int i = 0; i < plugins.size(); i++) {
                        if (isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
                            if (isWallpaperAnimateExist(context, plugins.get(i).getPk_name())) {
                                strCurrentPaperBackground = plugins.get(i).getPk_name();
                                break;
                            }
                        } else {
                            if (isWallpaperExist(context, plugins.get(i).getPk_name())) {
                                strCurrentPaperBackground = plugins.get(i).getPk_name();
                                break;
                            }
                        }
                    }
                } else {
                    strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                }
            } catch (Exception ex) {
                strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
            }
        } else {
            if (isUseAnimateWallpaper()) {
                isWallpaperExist = isWallpaperAnimateExist(context, strCurrentPaperBackground);
            } else {
                isWallpaperExist = isWallpaperExist(context, strCurrentPaperBackground);
            }
            if (!isWallpaperExist) {
                try {
                    String configFilename = "plugins_w_ch.xml";
                    if (!isChineseLocale(context)) {
                        configFilename = "plugins_w_en.xml";
                    }
                    // When the file for the current locale is not cached in getFilesDir(), the
                    // other language's file is read instead. For example, with a Chinese locale
                    // and no cached plugins_w_ch.xml, plugins_w_en.xml is used.
                    String temFileName = "plugins_w_ch.xml";
                    if (isChineseLocale(context)) {
                        temFileName = "plugins_w_en.xml";
                    }
                    File cache = new File(context.getFilesDir() + "/" + configFilename);
                    if (!cache.exists()) {
                        configFilename = temFileName;
                    }
                    List<Plugin> plugins = ConfigUtils
                            .readPluginInfos(context, configFilename);
                    if (plugins != null && plugins.size() > 0) {
                        for (int i = 0; i < plugins.size(); i++) {
                            if (isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
                                if (isWallpaperAnimateExist(context, plugins.get(i).getPk_name())) {
                                    strCurrentPaperBackground = plugins.get(i).getPk_name();
                                    break;
                                }
                            } else {
                                if (isWallpaperExist(context, plugins.get(i).getPk_name())) {
                                    strCurrentPaperBackground = plugins.get(i).getPk_name();
                                    break;
                                }
                            }
                        }
                        // Re-checks the result in both forms. If the scan found nothing, the value
                        // is still the missing package, and this replaces it with the built-in
                        // wallpaper.
                        if (!isWallpaperAnimateExist(context, strCurrentPaperBackground)
                                && !isWallpaperExist(context, strCurrentPaperBackground)) {
                            strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                        }
                    } else {
                        strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                    }
                } catch (Exception ex) {
                    strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                }
            }
        }
        // A failed save is ignored, so the in-memory choice still applies for this run.
        try {
            saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
        } catch (Exception ex) {
        }
    }

    public static boolean isBNotifacationEnable() {
        return bNotifacationEnable;
    }

    public static boolean isBNotifacationWearnEnable() {
        return bNotifacationWearnEnable;
    }

    /**
     * True if either sample image exists.
     */
    public static boolean isWallpaperPngExist() {
        File f = new File(SettingActivity.sampleW);
        File f1 = new File(SettingActivity.sample2W);
        if (f.exists() || f1.exists()) {
            return true;
        }
        return false;
    }

    /**
     * An installed "com.pellanex.nightvideo" package counts as present. Otherwise, every video
     * must be found, first in internal storage and then on the SD card. After that, every night
     * background image must exist and be at least 10000 bytes, again internal first, then SD card.
     */
    public static boolean isNightVideoExist(Context context) {
        String pathRoot = "";
        boolean videofile = false;
        if (!isApkExist(context, "com.pellanex.nightvideo")) {
            if (context == null || context.getFilesDir() == null) {
                videofile = false;
            } else {
                videofile = true;
                pathRoot = context.getFilesDir().getAbsolutePath();
                for (int i = 0; i < strNightVideoBgSrc.length; i++) {
                    if (context == null) {
                        videofile = false;
                        break;
                    }
                    String videopath = pathRoot + strNightVideoBgSrcInPhone[i];
                    if (videopath != null && !videopath.equals("")) {
                        File f = new File(videopath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                    }
                }
            }
            // Becomes true only after a file passes. With an empty path array the loop never runs
            // and the result stays false.
            if (!videofile) {
                int j = 0;
                while (j < strNightVideoBgSrc.length) {
                    if (!hasSDCard()) {
                        videofile = false;
                        break;
                    }
                    String videopath = getSDCardDir() + strNightVideoBgSrc[j];
                    if (videopath != null && !videopath.equals("")) {
                        File f = new File(videopath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                    }
                    j++;
                    videofile = true;
                }
            }
            // The image check runs only when the videos were found. A missing image makes the
            // whole result false even though the videos are there.
            if (videofile) {
                for (int k = 0; k < strNigthBgSrc.length; k++) {
                    if (context == null) {
                        videofile = false;
                        break;
                    }
                    String pngpath = pathRoot + strNigthBgSrcInPhone[k];
                    if (pngpath != null && !pngpath.equals("")) {
                        File f = new File(pngpath);
                        if (!f.exists()) {
                            videofile = false;
                            break;
                        }
                        // files under 10000 bytes are treated as incomplete
                        if (f.exists() && f.length() < 10000L) {
                            videofile = false;
                            break;
                        }
                    }
                }
                if (!videofile) {
                    for (int k = 0; k < strNigthBgSrc.length; k++) {
                        if (!hasSDCard()) {
                            videofile = false;
                            break;
                        }
                        String pngpath = getSDCardDir() + strNigthBgSrc[k];
                        if (pngpath != null && !pngpath.equals("")) {
                            File f = new File(pngpath);
                            if (!f.exists()) {
                                videofile = false;
                                break;
                            }
                            if (f.exists() && f.length() < 10000L) {
                                videofile = false;
                                break;
                            }
                            if (f.exists()) {
                                videofile = true;
                            }
                        }
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    /**
     * An installed package counts as present. Otherwise, every file must be at least 10000 bytes
     * in one location: internal paths from strHDVideoBgSrcInphone, or SD paths from
     * strHDVideoBgSrc. One location cannot supply some files and the other the rest.
     */
    public static boolean isHDVideoExist(Context context) {
        boolean videofile = false;
        if (!isApkExist(context, "com.pellanex.android.VideoResources")) {
            for (int i = 0; i < strHDVideoBgSrc.length; i++) {
                if (context == null) {
                    videofile = false;
                    break;
                }
                String path = context.getFilesDir().getAbsolutePath() + strHDVideoBgSrcInphone[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                }
                videofile = true;
            }
            // A complete internal set wins without touching the SD card.
            if (videofile) {
                return videofile;
            }
            for (int i = 0; i < strHDVideoBgSrc.length; i++) {
                if (!hasSDCard()) {
                    videofile = false;
                    break;
                }
                String path = getSDCardDir() + strHDVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                    if (f.exists()) {
                        videofile = true;
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    /**
     * Same names in both places, but on the SD card they sit under an extra "/goweather" folder.
     */
    public static boolean isRemasteredVideoExist(Context context) {
        boolean videofile = false;
        if (!isApkExist(context, "com.pellanex.defaultVideosRemastered")) {
            for (int i = 0; i < strRemasteredVideoBgSrc.length; i++) {
                if (context == null) {
                    videofile = false;
                    break;
                }
                String path = context.getFilesDir().getAbsolutePath() + strRemasteredVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                }
                videofile = true;
            }
            if (videofile) {
                return videofile;
            }
            for (int i = 0; i < strRemasteredVideoBgSrc.length; i++) {
                if (!hasSDCard()) {
                    videofile = false;
                    break;
                }
                String path = getSDCardDir() + "/goweather" + strRemasteredVideoBgSrc[i];
                if (path != null && !path.equals("")) {
                    File f = new File(path);
                    if (!f.exists()) {
                        videofile = false;
                        break;
                    }
                    if (f.exists() && f.length() < 10000L) {
                        videofile = false;
                        break;
                    }

                    if (f.exists()) {
                        videofile = true;
                    }
                }
            }
        } else {
            videofile = true;
        }
        return videofile;
    }

    public static boolean isUseRemastereVideo() {
        return strCurrentBackground.equals("com.pellanex.defaultVideosRemastered");
    }

    /**
     * Checked in this order: night, HD, remastered. Any other value is treated as a package name
     * that must be installed.
     */
    public static boolean isUseVideoExist(Context context) {
        boolean result = true;
        if (isUseNightVideo(context)) {
            result = isNightVideoExist(context);
        } else if (isUseHDVideo()) {
            result = isHDVideoExist(context);
        } else if (isUseRemastereVideo()) {
            result = isRemasteredVideoExist(context);
        } else {
            result = isApkExist(context, strCurrentBackground);
        }
        return result;
    }

    /**
     * An installed package counts as present. Otherwise, every day image must be at least 10000
     * bytes in files/wallpaper/<pkg>/ or under sdCardPath/<pkg>/. Only the built-in wallpaper (""
     * or livewallpaper_1) gets a third chance with the bundled images.
     */
    public static boolean isWallpaperExist(Context mContext, String mBackground) {

        if (!Global.isApkExist(mContext, mBackground)) {

            int i = 0;
            boolean findedPng = true;
            String pngpath = "";
            while (i < GoWallpaperService.mWeatherApkDayPath.length) {
                if (mContext == null) {
                    findedPng = false;
                    break;
                }
                try {
                    pngpath = mContext.getFilesDir().getAbsolutePath() + "/wallpaper/"
                            + mBackground + "/" + GoWallpaperService.mWeatherApkDayPath[i];
                } catch (Exception ex) {
                    findedPng = false;
                    break;
                }
                File f = new File(pngpath);
                if (!f.exists()) {
                    findedPng = false;
                    break;
                }
                if (f.exists() && f.length() < 10000L) {
                    findedPng = false;
                    break;
                }
                i++;
            }
            if (findedPng) {
                return findedPng;
            } else {
                int j = 0;
                while (j < GoWallpaperService.mWeatherApkDayPath.length) {
                    if (!Global.hasSDCard()) {
                        // A downloaded wallpaper with no SD card cannot be satisfied any further,
                        // so it fails at once. The built-in one drops through to the bundled
                        // images.
                        if (!mBackground.equals("") && !mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                            return false;
                        }
                        break;
                    }
                    pngpath = Global.sdCardPath + mBackground + "/"
                            + GoWallpaperService.mWeatherApkDayPath[j];
                    File f = new File(pngpath);
                    if (!f.exists() || f.length() < 10000L) {
                        if (!mBackground.equals("") && !mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                            return false;
                        }
                        findedPng = false;
                        break;
                    }
                    j++;
                    findedPng = true;
                }
                if (findedPng) {
                    return findedPng;
                } else {
                    // the built-in wallpaper falls back to the bundled images
                    if (mBackground.equals("") || mBackground.equals("com.pellanex.goweather.livewallpaper_1")) {
                        for (int k = 0; k < GoWallpaperService.mWeatherWPath.length; k++) {
                            // Bundled images come from mWeatherWPath when an SD card is present
                            // and from mWeatherWPath2 otherwise, so both arrays must match in
                            // length.
                            if (Global.hasSDCard()) {
                                pngpath = GoWallpaperService.mWeatherWPath[k];
                            } else {
                                pngpath = GoWallpaperService.mWeatherWPath2[k];
                            }
                            File f = new File(pngpath);
                            if (!f.exists()) {
                                return false;
                            }
                            if (f.exists() && f.length() < 10000L) {
                                return false;
                            }
                        }
                        // An existence check with a side effect: when the built-in wallpaper is
                        // confirmed and no wallpaper is set yet, this also sets the global choice
                        // to the built-in package.
                        if (strCurrentPaperBackground.equals("")) {
                            strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
                        }
                        return true;
                    }
                    return findedPng;
                }
            }

        }
        return true;

    }

    /**
     * The default skin and any installed package count as present. Otherwise, every widgetSkin
     * file must exist under files/widgetskin/<skin>/. Exceptions are treated as "present", so only
     * a confirmed missing file returns false.
     */
    public static boolean isWidgetSkinExist(Context mContext, String mBackground) {
        if (mBackground.equals("com.pellanex.goweather.default")) {
            return true;
        }
        boolean findWidgetSkin = true;
        int i = 0;
        String widgetSkinPath = "";
        try {
            if (!Global.isApkExist(mContext, mBackground)) {
                while (i < widgetSkin.length) {
                    if (mContext == null) {
                        findWidgetSkin = true;
                    } else {
                        widgetSkinPath = mContext.getFilesDir().getAbsolutePath() + "/widgetskin/"
                                + mBackground + "/" + widgetSkin[i];
                    }
                    File f = new File(widgetSkinPath);
                    if (!f.exists()) {
                        findWidgetSkin = false;
                        break;
                    }
                    i++;
                    findWidgetSkin = true;
                }

            } else {
                findWidgetSkin = true;
            }
        } catch (Exception ex) {
            findWidgetSkin = true;
        }
        return findWidgetSkin;

    }

    /**
     * Only the default theme or an installed package qualifies; no file-based copies are checked.
     */
    public static boolean isThemeSkinExist(Context mContext, String mBackground) {
        if (mBackground.equals("com.pellanex.goweather.defaulttheme")) {
            return true;
        }
        return (Global.isApkExist(mContext, mBackground));
    }

    /**
     * Unlike static wallpapers, animated ones are checked for presence only, with no minimum size.
     * Any exception means "not present".
     */
    public static boolean isWallpaperAnimateExist(Context mContext, String mBackground) {

        boolean result = false;
        try {
            if (!Global.isApkExist(mContext, mBackground)) {
                int i = 0;
                boolean findedPng = true;
                String pngpath = "";
                while (i < GoWallpaperService.ANIMATE_FILE_PATH.length) {
                    if (mContext == null) {
                        findedPng = false;
                        break;
                    }
                    try {
                        pngpath = mContext.getFilesDir().getAbsolutePath() + "/wallpaper/"
                                + mBackground + "/" + GoWallpaperService.ANIMATE_FILE_PATH[i];
                    } catch (Exception ex) {
                        findedPng = false;
                        break;
                    }
                    File f = new File(pngpath);
                    if (!f.exists()) {
                        findedPng = false;
                        break;
                    }
                    i++;
                }
                if (findedPng) {
                    return findedPng;
                } else {
                    int j = 0;
                    while (j < GoWallpaperService.ANIMATE_FILE_PATH.length) {
                        // With no internal copy and no SD card, the animated wallpaper is missing.
                        if (!Global.hasSDCard()) {
                            return false;
                        }
                        pngpath = Global.sdCardPath + mBackground + "/"
                                + GoWallpaperService.ANIMATE_FILE_PATH[j];
                        File f = new File(pngpath);
                        if (!f.exists()) {
                            return false;

                        } else {

                            j++;

                        }
                    }
                    return true;
                }
            }
            result = true;
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }


}
