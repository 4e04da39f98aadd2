package com.pellanex.goweather.data;

import android.content.Context;
import android.provider.Settings;
import com.pellanex.goweather.R;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Process-wide settings kept in static fields and mirrored into SettingDBAdapter. Each stored key
 * has the same name as its field.
 */
public class Global {
	public static String use_tuba = "1";
	/**
	 * Changed only through saveBooleanSetting or resetSetting.
	 */
	private static boolean enableMyLocation = false;
	public static boolean followMyLocation = false;
	public static boolean useNetwork = true;
	public static boolean useGPS = true;
	public static boolean ntf_silent = false;

	/**
	 * This default is repeated in saveSetting, resetLocationMsg and resetSetting, so all four must
	 * change together.
	 */
	private static String curCityName = "正在定位...";
	private static String curCityYahooCode = "";
	public static String curCityId = "";
	public static String curCityStateName = "";
	public static String curCityCoutryName = "";
	public static String curCityZipCode = "";
	private static String curEnCityName = "Locating...";
	private static String curEnCityYahooCode = "";
	public static boolean appIsReady = false;

	/**
	 * Used as the fallback when strServerHost is null at save time.
	 */
	public static String SERVER_NAME = "ls.server.example";
	public static String strServerHost = SERVER_NAME;

	// SETTING
	public static boolean bSettingAutoUpdate = true;
	public static boolean bSettingAutoUpdateLaunching = true;

	public static boolean bSettingAutoCloseUpdate = false;
	public static int iSettingAutoCloseUpdateNum = 20;
	public static boolean bLastAutoCloseUpdate = true;
	public static boolean bAutoCloseUpdate = false;

	public static int iSettingAutoUpdateDuration = 60;
	public static int iSettingWidgetForcastNum = 4;
	public static String strSettingForecastTitleFormat;
	public static String strSettingBackgroundStyle;
	public static String strSettingDegreeMark;
	public static boolean bSettingUpdateAll = true;
	// 是否为中文语言
	public static boolean bSettingLangChina;

	public static String strSettingWindMark;
	public static String strSettingTimeFormat;// 12 or 24
	public static String strSettingDateFormat;

	public static boolean bNotifacationEnable = false;
	
	
	public static boolean bNotifacationWearnEnable = true;

	public static boolean bWallpaperClearMode = false;

	// 设置文字的显示方式
	public static String strSettingTextDisplayStyle = "always";
	static String strSettingTextDisplayPosition = "top";
	static String strSettingTextDisplaySize = "small";

	// 保存当前背景、天气、3d的包名
	public static String strCurrentBackground = "";
	public static String strLastBackground = "";
	public static String strCurrentPaperBackground = "";
	public static String strLastPaperBackground = "";
	public static String gps_description ="30";


	public static String strCurrentWidgetSkin = "";
	public static String strLastWidgetSkin = "";

	// 主题
	public static String strCurrentThemeSkin = "";
	public static String strLastThemeSkin = "";

	public static void saveSetting(Context ctx) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			// Written first, so even a partial save leaves the marker that keeps resetSetting from
			// importing setting.dat again.
			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveBooleanSetting("bSettingAutoUpdate", bSettingAutoUpdate);
			dbAdapter.saveBooleanSetting("bSettingAutoUpdateLaunching", bSettingAutoUpdateLaunching);
			dbAdapter.saveBooleanSetting("bSettingAutoCloseUpdate", bSettingAutoCloseUpdate);
			dbAdapter.saveBooleanSetting("bAutoCloseUpdate", bAutoCloseUpdate);
			dbAdapter.saveBooleanSetting("bNotifacationEnable", bNotifacationEnable);

			dbAdapter.saveIntSetting("iSettingAutoCloseUpdateNum", iSettingAutoCloseUpdateNum);

			dbAdapter.saveIntSetting("iSettingAutoUpdateDuration", iSettingAutoUpdateDuration);

			dbAdapter.saveStringSetting("strSettingForecastTitleFormat", strSettingForecastTitleFormat == null ? ""
					: strSettingForecastTitleFormat);
			dbAdapter.saveStringSetting("strSettingBackgroundStyle", strSettingBackgroundStyle == null ? "video:default"
					: strSettingBackgroundStyle);
			dbAdapter.saveStringSetting("strSettingDegreeMark", strSettingDegreeMark == null ? "℉"
					: strSettingDegreeMark);

			dbAdapter.saveBooleanSetting("bSettingUpdateAll", bSettingUpdateAll);

			dbAdapter.saveStringSetting("strSettingWindMark", strSettingWindMark == null ? "mph" : strSettingWindMark);

			dbAdapter.saveStringSetting("strSettingTimeFormat", strSettingTimeFormat == null ? "12"
					: strSettingTimeFormat);
			dbAdapter.saveStringSetting("strSettingDateFormat", strSettingDateFormat == null ? ctx
					.getString(R.string.date_format_default) : strSettingDateFormat);

			// 设置默认值为Locale设置的语言
			bSettingLangChina = Global.isChineseLocale(ctx);
			dbAdapter.saveBooleanSetting("bSettingLangChina", bSettingLangChina);
			dbAdapter.saveStringSetting("strCurrentBackground", strCurrentBackground == null ? "setting_no_night_video"
					: strCurrentBackground);

			dbAdapter.saveBooleanSetting("bNotifacationWearnEnable", bNotifacationWearnEnable);

			dbAdapter.saveBooleanSetting("bWallpaperClearMode", bWallpaperClearMode);

			dbAdapter.saveStringSetting("strSettingTextDisplayStyle", strSettingTextDisplayStyle == null ? "always"
					: strSettingTextDisplayStyle);

			// Null falls back to SERVER_NAME. resetSetting never resets strServerHost.
			dbAdapter.saveStringSetting("strServerHost", strServerHost == null ? SERVER_NAME : strServerHost);

			dbAdapter.saveStringSetting("strSettingTextDisplayPosition", strSettingTextDisplayPosition == null ? "top"
					: strSettingTextDisplayPosition);
			dbAdapter.saveStringSetting("strSettingTextDisplaySize", strSettingTextDisplaySize == null ? "small"
					: strSettingTextDisplaySize);
			dbAdapter.saveStringSetting("strCurrentWidgetSkin", strCurrentWidgetSkin == null ? "com.pellanex.goweather.default"
					: strCurrentWidgetSkin);
			dbAdapter.saveStringSetting("strCurrentThemeSkin", strCurrentThemeSkin == null ? "com.pellanex.goweather.defaulttheme"
					: strCurrentThemeSkin);

			// A null last-* value is stored as the matching current value.
			dbAdapter.saveStringSetting("strLastBackground", strLastBackground == null ? strCurrentBackground
					: strLastBackground);
			dbAdapter.saveStringSetting("strLastWidgetSkin", strLastWidgetSkin == null ? strCurrentWidgetSkin
					: strLastWidgetSkin);
			dbAdapter.saveStringSetting("strLastPaperBackground", strLastPaperBackground == null ? strCurrentPaperBackground
					: strLastPaperBackground);
			dbAdapter.saveStringSetting("strLastThemeSkin", strLastThemeSkin == null ? strCurrentThemeSkin
					: strLastThemeSkin);

			dbAdapter.saveBooleanSetting("bLastAutoCloseUpdate", bLastAutoCloseUpdate);
			dbAdapter.saveStringSetting("strCurrentPaperBackground", strCurrentPaperBackground == null ? "com.pellanex.goweather.livewallpaper_1"
					: strCurrentPaperBackground);
			dbAdapter.saveStringSetting("gps_description", gps_description == null ? "30"
					: gps_description);
			dbAdapter.saveBooleanSetting("enableMyLocation", enableMyLocation);
			dbAdapter.saveBooleanSetting("followMyLocation", followMyLocation);
			dbAdapter.saveBooleanSetting("useNetwork", useNetwork);
			dbAdapter.saveBooleanSetting("useGPS", useGPS);
			dbAdapter.saveStringSetting("curCityName", curCityName == null ? "正在定位..." : curCityName);
			dbAdapter.saveStringSetting("curCityId", curCityId == null ? "" : curCityId);
			dbAdapter.saveStringSetting("curCityStateName", curCityStateName == null ? "" : curCityStateName);
			dbAdapter.saveStringSetting("curCityCoutryName", curCityCoutryName == null ? "" : curCityCoutryName);
			dbAdapter.saveStringSetting("curCityZipCode", curCityZipCode == null ? "" : curCityZipCode);
			dbAdapter.saveStringSetting("curCityYahooCode", curCityYahooCode == null ? "" : curCityYahooCode);
			dbAdapter.saveStringSetting("curEnCityName", curEnCityName == null ? "Locating..." : curEnCityName);
			dbAdapter.saveStringSetting("curEnCityYahooCode", curEnCityYahooCode == null ? "" : curEnCityYahooCode);
			dbAdapter.saveBooleanSetting("ntf_silent", ntf_silent);
			dbAdapter.saveIntSetting("iSettingWidgetForcastNum", iSettingWidgetForcastNum);

			dbAdapter.saveStringSetting("use_tuba", use_tuba == null ? "1" : use_tuba);

			// A write that throws skips all later keys without any report. Keys already written
			// stay stored.
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			// Reached with the database still open only when the try block failed before its own
			// close.
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void saveStringSetting(Context ctx, String key, String value) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveStringSetting(key, value);

			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns defValue when the key is absent or when opening or reading fails.
	 */
	public static String loadStringSetting(Context ctx, String key, String defValue) {
		String value = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();
			value = dbAdapter.getString(key, defValue);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return value;
	}

	public static void saveIntSetting(Context ctx, String key, int value) {
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);

			dbAdapter.saveIntSetting(key, value);

			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static int loadIntSetting(Context ctx, String key, int defValue) {
		int value = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();
			value = dbAdapter.getInt(key, defValue);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return value;
	}

	public static void saveBooleanSetting(Context ctx, String key, boolean bVal) {
		// Only these five keys are mirrored into static fields, and this happens before the
		// database write, so memory changes even when the write fails. Other keys, and the string
		// and int savers, touch storage only.
		if ("enableMyLocation".equals(key)) {
			enableMyLocation = bVal;
		}
		if ("followMyLocation".equals(key)) {
			followMyLocation = bVal;
		}
		if ("useNetwork".equals(key)) {
			useNetwork = bVal;
		}
		if ("useGPS".equals(key)) {
			useGPS = bVal;
		}
		if ("ntf_silent".equals(key)) {
			ntf_silent = bVal;
		}
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);

		try {
			dbAdapter.open();

			dbAdapter.saveIntSetting("CURRENT_SETTING_VERSION", 1048625);
			dbAdapter.saveBooleanSetting(key, bVal);
			dbAdapter.close();
		} catch (Exception e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Unlike the other loaders, this also catches Errors. Any failure yields defValue.
	 */
	public static boolean loadBooleanSetting(Context ctx, String key, boolean defValue) {
		boolean nativeValue = defValue;
		SettingDBAdapter dbAdapter = new SettingDBAdapter(ctx);
		try {
			dbAdapter.open();
			nativeValue = dbAdapter.getBoolean(key, defValue);
			dbAdapter.close();
		} catch (Throwable e) {
		} finally {
			if (dbAdapter.isDBOpen()) {
				try {
					dbAdapter.close();
				} catch (Exception e) {
				}
			}
		}
		return nativeValue;
	}

	public static String getStrSettingTextDisplaySize() {
		return strSettingTextDisplaySize;
	}

	/**
	 * Updates memory before persisting. A failed save leaves the two out of step.
	 */
	public static void setStrSettingTextDisplaySize(Context ctx, String strsettingtextdisplaysize) {
		Global.strSettingTextDisplaySize = strsettingtextdisplaysize;
		saveStringSetting(ctx, "strSettingTextDisplaySize", Global.strSettingTextDisplaySize);
	}

	public static void resetLocationMsg(Context context) {

		curCityName = "正在定位...";
		Global.saveStringSetting(context, "curCityName", curCityName);
		curCityYahooCode = "";
		Global.saveStringSetting(context, "curCityYahooCode", curCityYahooCode);
		// These four fields are cleared only in memory. Their stored keys keep the old values
		// until the next saveSetting call.
		curCityId = "";
		curCityStateName = "";
		curCityCoutryName = "";
		curCityZipCode = "";
		curEnCityName = "Locating...";
		Global.saveStringSetting(context, "curEnCityName", curEnCityName);
		curEnCityYahooCode = "";
		Global.saveStringSetting(context, "curEnCityYahooCode", curEnCityYahooCode);
		// Makes sure there is a trailing slash so the file names below join onto the directory.
		// Files that do not exist are skipped, and delete results are ignored.
		String strPrivateDir = context.getFilesDir().getAbsolutePath();
		if (strPrivateDir.charAt(strPrivateDir.length() - 1) != '/') {
			strPrivateDir = strPrivateDir + "/";
		}
		// 删除私有目录中的缓存文件
		String szFilePath1 = strPrivateDir + "mylocation" + ".dat";
		File f = new File(szFilePath1);
		if (f.exists()) {
			f.delete();
		}
		String szFilePath2 = strPrivateDir + "mylocation_en" + ".dat";
		File f2 = new File(szFilePath2);
		if (f2.exists()) {
			f2.delete();
		}

	}

	static void resetSetting(Context ctx) {
		try {
			String filename = getPrivateDir(ctx) + "setting.dat";

			FileInputStream fIn = new FileInputStream(filename);
			DataInputStream dataIn = new DataInputStream(fIn);
			int version = dataIn.readInt();

			// Files whose leading int is below 1048625 (the marker every save writes) are read
			// field by field in this fixed order. Any read error, including a missing file, is
			// swallowed and the defaults below still apply.
			if (version < 1048625) {
				// import the old version of setting files
				bSettingAutoUpdate = dataIn.readBoolean();
				bSettingAutoUpdateLaunching = dataIn.readBoolean();
				iSettingAutoUpdateDuration = dataIn.readInt();
				strSettingBackgroundStyle = dataIn.readUTF();
				strSettingDegreeMark = dataIn.readUTF();
				bSettingUpdateAll = dataIn.readBoolean();
				strSettingWindMark = dataIn.readUTF();
				strSettingTimeFormat = dataIn.readUTF();
				strSettingDateFormat = dataIn.readUTF();
				bSettingLangChina = dataIn.readBoolean();
			}

			fIn.close();
		}// try open old setting
		catch (Exception e) {
		}

		if (strSettingBackgroundStyle == null) {
			strSettingBackgroundStyle = "video:default";
		}
		if (strSettingDegreeMark == null) {
			strSettingDegreeMark = "℉";
		}
		// Forced true, which discards any imported value.
		bSettingUpdateAll = true;
		if (strSettingWindMark == null) {
			strSettingWindMark = "mph";
		}
		if (strSettingTimeFormat == null) {
			strSettingTimeFormat = "12";
		}

		if (strSettingTextDisplayStyle == null) {
			strSettingTextDisplayStyle = "always";
		}

		if (strSettingTextDisplayPosition == null) {
			strSettingTextDisplayPosition = "top";
		}

		// follow the system's 12/24 hour setting
		if (is12Hour()) {
			// This overrides both the imported and the null-defaulted time format, so the system
			// clock setting always wins.
			strSettingTimeFormat = "12";
		} else {
			strSettingTimeFormat = "24";
		}

		// Derived only when the format is null or empty. The match ignores case: "d/mm/yyyy" gives
		// "3", "mm/d/yyyy" gives "2", and any other pattern gives "1". A null system value falls
		// back to the resource default.
		if (strSettingDateFormat == null
				|| (strSettingDateFormat != null && strSettingDateFormat.equals(""))) {
			String dateFormatOrder = Settings.System.getString(ctx.getContentResolver(),
					Settings.System.DATE_FORMAT);
			if (dateFormatOrder != null) {
				if (dateFormatOrder.equalsIgnoreCase("d/mm/yyyy")) {
					strSettingDateFormat = "3";
				} else if (dateFormatOrder.equalsIgnoreCase("mm/d/yyyy")) {
					strSettingDateFormat = "2";
				} else if (dateFormatOrder.equalsIgnoreCase("yyyy/d/mm")) {
					strSettingDateFormat = "1";
				} else {
					strSettingDateFormat = "1";
				}
			} else {
				strSettingDateFormat = ctx.getString(R.string.date_format_default);
			}
		}

		// Analytics
		if ("com.pellanex.defaultVideosRemastered".equals(strCurrentBackground) && appIsReady) {
			Global.analyticsOnEvent(ctx, "REMASTERED_VIDEO_USE_STATUS", "Disable");
		}
		strCurrentBackground = "setting_no_night_video"; // default
		// Written straight away only once the app is ready. The saveSetting call at the end stores
		// it either way.
		if (Global.appIsReady) {
			Global.saveStringSetting(ctx, "strCurrentBackground", strCurrentBackground);
		}

		strCurrentWidgetSkin = "com.pellanex.goweather.default";
		strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
		strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
		// After a reset, each last-* value equals its current default.
		strLastBackground = strCurrentBackground;
		strLastWidgetSkin = strCurrentWidgetSkin;
		strLastPaperBackground = strCurrentPaperBackground;
		strLastThemeSkin = strCurrentThemeSkin;
		
		gps_description = "30";
		use_tuba = "1";

		enableMyLocation = false;
		followMyLocation = false;
		useNetwork = true;
		useGPS = true;
		ntf_silent = false;
		curCityName = "正在定位...";
		curCityId = "";
		curCityStateName = "";
		curCityCoutryName = "";
		curCityZipCode = "";
		curCityYahooCode = "";
		curEnCityName = "Locating...";
		curEnCityYahooCode = "";

		// Persists every reset value in one pass. Note that this also recomputes bSettingLangChina
		// from the locale.
		saveSetting(ctx);
	}

}
