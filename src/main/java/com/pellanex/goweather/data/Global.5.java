package com.pellanex.goweather.data;

import android.content.Context;
import android.content.SharedPreferences;
import com.pellanex.goweather.R;
import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Process-wide settings held in static fields; loadSetting fills them from the database, the
 * "setting" preferences or the older setting.dat file, and the rest of the app reads them
 * directly.
 */
public class Global {

	public static boolean bSettingAutoUpdate = true; // 主动更新
	public static boolean bSettingAutoUpdateLaunching = true; // 程序启动时自动更新
	public static boolean bSettingAutoCloseUpdate = false; // 自动更新已关闭的城市
	public static boolean bLastAutoCloseUpdate = true;
	public static boolean bAutoCloseUpdate  = false;
	public static boolean bNotifacationEnable = false; // 是否使用通知
	public static boolean bNotifacationWearnEnable = true; // 是否使用通知
	public static boolean bWallpaperClearMode = false; // 锁屏时是否关闭动画。
	public static boolean appIsReady = false;

	public static String gps_description = "30";
	public static String use_tuba = "1" ;

	private static boolean enableMyLocation = false;
	public static boolean followMyLocation = false;
	public static boolean useNetwork = true;
	public static boolean useGPS = true;
	public static boolean ntf_silent = false;

	private static String curCityName = "正在定位...";
	private static String curCityYahooCode = "";
	public static String curCityId = "";
	public static String curCityStateName = "";
	public static String curCityCoutryName = "";
	public static String curCityZipCode = "";
	private static String curEnCityName = "Locating...";
	private static String curEnCityYahooCode = "";

	public static String SERVER_NAME = "ls.weatherhost.example";


	/**
	 * Starts as SERVER_NAME; a host stored by loadSetting replaces it, and a missing one falls
	 * back to SERVER_NAME again.
	 */
	public static String strServerHost = SERVER_NAME;
	public static int iSettingAutoCloseUpdateNum = 20;
	public static int iSettingAutoUpdateDuration = 60; // 分钟
	public static int iSettingWidgetForcastNum = 4; // 联动天气到主题的widget个数
	public static boolean bSettingUpdateAll = true; // 是否全部更新
	public static boolean bSettingLangChina; // 是否为中文版
	public static String strSettingTimeFormat; // 12小时或24小时制
	public static String strSettingDateFormat; // 日期格式
	public static String strSettingDegreeMark;
	public static String strSettingWindMark;
	public static String strSettingBackgroundStyle;
	public static String strCurrentBackground = ""; // 已设置背景的路径
	public static String strLastBackground = "";
	public static String strCurrentPaperBackground = ""; // 已设置背景的路径
	public static String strLastPaperBackground = "";	
	public static String strSettingForecastTitleFormat;
	
	public static String strSettingTextDisplayStyle = "always";

	static String strSettingTextDisplayPosition = "top";
	static String strSettingTextDisplaySize = "small";

	public static String strCurrentWidgetSkin = ""; // 已设置主屏Widget的路径
	public static String strLastWidgetSkin = ""; // 上次使用widget的路径
	public static String strCurrentThemeSkin = ""; // 已设置主题的路径
	public static String strLastThemeSkin = "";// 上次使用主题的路径


	/**
	 * Picks one source: setting.dat only when neither the preferences nor the database holds a
	 * version, the database whenever its version is nonzero (even if the preferences also have
	 * one), otherwise the preferences. Returns false when setting.dat is missing or has the wrong
	 * version, or on any other exception; the static fields then keep whatever values they already
	 * had.
	 */
	public static boolean loadSetting(Context context) {
		FileInputStream f = null;
		DataInputStream in = null;
		SettingDBAdapter settingDB = new SettingDBAdapter(context);
		boolean saveSettting = false;
		boolean ret_suc = true;
		try {
			SharedPreferences setting_sp = context.getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
			int iVersion = setting_sp.getInt("CURRENT_SETTING_VERSION", 0);
			int iDBVersion = 0;

			// A database that fails to open or read leaves iDBVersion at 0, so loading drops to
			// the preferences or to setting.dat instead of failing.
			try{
				settingDB.open();
				iDBVersion = settingDB.getInt("CURRENT_SETTING_VERSION", 0);
			}catch(Exception e){
			}
			if((iVersion == 0) &&( iDBVersion == 0)){
				// Neither preferences nor database hold settings: read the old setting.dat file
				String strFilePath = (new StringBuilder(String
						.valueOf(getPrivateDir(context)))).append(
								"setting.dat").toString();

				f = new FileInputStream(strFilePath);
				in = new DataInputStream(f);
				int iFileVersion = 0;
				try {
					// A file too short for the header leaves iFileVersion at 0, which the check
					// below rejects.
					iFileVersion = in.readInt();
				}catch(Exception e1){
				}
				// Only this exact format version is read. Returning here still runs the finally
				// block, but saveSettting is still false, so nothing is saved.
				if ( iFileVersion!=0x100031) {
					ret_suc=false;
					return ret_suc;
				}
				// From here the fields are read positionally in one fixed sequence. Adding,
				// removing or reordering a read shifts every later field.
				bSettingAutoUpdate = in.readBoolean();
				bSettingAutoUpdateLaunching = in.readBoolean();
				bSettingAutoCloseUpdate = in.readBoolean();
				bAutoCloseUpdate  = in.readBoolean();
				bNotifacationEnable = in.readBoolean();
				iSettingAutoCloseUpdateNum = in.readInt();
				iSettingAutoUpdateDuration = in.readInt();
				// A stored duration of 0 becomes the 60-minute default.
				if(iSettingAutoUpdateDuration==0){
					iSettingAutoUpdateDuration=60;
				}
				strSettingForecastTitleFormat = in
						.readUTF();
				strSettingBackgroundStyle = in.readUTF();
				strSettingDegreeMark = in.readUTF();
				bSettingUpdateAll = in.readBoolean();
				strSettingWindMark = in.readUTF();
				strSettingTimeFormat = in.readUTF();
				strSettingDateFormat = in.readUTF();
				if(strSettingDateFormat.equals("")){
					strSettingDateFormat = context.getString(R.string.date_format_default);
				}
				bSettingLangChina = in.readBoolean();
				strCurrentBackground = in.readUTF();

				// A stored video background that is no longer present falls back to
				// "setting_no_night_video", as does an empty value.
				if (strCurrentBackground
						.equals("setting_hd_video")) {
					if (!isHDVideoExist(context))
						strCurrentBackground = "setting_no_night_video";
				} else if (strCurrentBackground
						.equals("com.pellanex.defaultVideosRemastered")) {
					if (!isRemasteredVideoExist(context)) {
						strCurrentBackground = "setting_no_night_video";
						// The analytics event and the save request happen only once appIsReady is
						// set.
						if (appIsReady) {
							analyticsOnEvent(context,
									"REMASTERED_VIDEO_USE_STATUS", "Disable");

							saveSettting = true;
						}
					}
				} else if (strCurrentBackground.equals("")) {
					strCurrentBackground = "setting_no_night_video";
				}

				{
					// Each field from here on has its own default. Once the stream ends, every
					// later read throws too, so a shorter file gets defaults for all the fields it
					// lacks.
					try {
						bNotifacationWearnEnable = in.readBoolean();
					} catch (Exception ex) {
						bNotifacationWearnEnable = true;
					}
				}
				try {
					bWallpaperClearMode = in.readBoolean();
				} catch (Exception ex) {
					bWallpaperClearMode = false;
				}
				try {
					// This value comes from paper_use_plugin.xml, not from the stream, so it uses
					// up no bytes of setting.dat.
					strCurrentPaperBackground = ConfigUtils
							.readUsePlugin(context,
									"paper_use_plugin.xml");
				} catch (Exception ex) {
					strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
				}
				try {
					strSettingTextDisplayStyle = in.readUTF();
				} catch (Exception ex) {
					// Depends on bWallpaperClearMode having been read just above.
					if (bWallpaperClearMode)
						strSettingTextDisplayStyle = "lockcscreen";
					else
						strSettingTextDisplayStyle = "always";
				}

				try {
					strServerHost = in.readUTF();
				} catch (Exception ex) {
					strServerHost = SERVER_NAME;
				}

				try {
					strSettingTextDisplayPosition = in.readUTF();
				} catch (Exception ex) {
					strSettingTextDisplayPosition = "top";
				}

				try {
					strSettingTextDisplaySize = in.readUTF();
				} catch (Exception ex) {
					strSettingTextDisplaySize = "small";
				}

				try {
					strCurrentWidgetSkin = in.readUTF();
				} catch (Exception ex) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
				}

				// The two video setting names are not widget skins; such a stored value becomes
				// the default skin and is saved back.
				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				try {
					strCurrentThemeSkin = in.readUTF();
				} catch (Exception ex) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				try {
					// The fallback uses strCurrentBackground, so the current background must be
					// resolved first.
					strLastBackground = in.readUTF();
				} catch (Exception ex) {
					strLastBackground = strCurrentBackground;
				}

				try {
					strLastWidgetSkin = in.readUTF();
				} catch (Exception ex) {
					strLastWidgetSkin = strCurrentWidgetSkin;
				}

				// A last skin holding one of the video setting names is replaced by the already
				// corrected current skin.
				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin
							.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {

						strCurrentWidgetSkin = "com.pellanex.goweather.default";

						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {

						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				try {
					strLastPaperBackground = in.readUTF();
				} catch (Exception ex) {
					// strCurrentPaperBackground was set from the plugin file above, so it serves
					// as this fallback.
					strLastPaperBackground = strCurrentPaperBackground;
				}

				try {
					strLastThemeSkin = in.readUTF();
				} catch (Exception ex) {
					strLastThemeSkin = strCurrentThemeSkin;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin
							.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {

						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";

						strLastThemeSkin = strCurrentThemeSkin;
					} else {

						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}


				try {
					gps_description = in.readUTF();
				} catch (Exception ex) {
					gps_description = "30";
				}

				try {
					enableMyLocation = in.readBoolean();
				} catch (Exception ex) {
					enableMyLocation = false;						
				}

				try {
					followMyLocation = in.readBoolean();
				} catch (Exception ex) {
					followMyLocation = false;						
				}

				try {
					useNetwork = in.readBoolean();
				} catch (Exception ex) {
					useNetwork = true;						
				}

				try {
					useGPS = in.readBoolean();
				} catch (Exception ex) {
					useGPS = true;						
				}

				try {
					curCityName = in.readUTF();
				} catch (Exception ex) {
					curCityName = "正在定位...";
				}

				try {
					curCityId = in.readUTF();
				} catch (Exception ex) {
					curCityId = "";						
				}

				try {
					curCityStateName = in.readUTF();
				} catch (Exception ex) {
					curCityStateName = "";
				}

				try {
					curCityCoutryName = in.readUTF();
				} catch (Exception ex) {
					curCityCoutryName = "";						
				}

				try {
					curCityZipCode = in.readUTF();
				} catch (Exception ex) {
					curCityZipCode = "";						
				}

				try {
					curCityYahooCode = in.readUTF();
				} catch (Exception ex) {
					curCityYahooCode = "";						
				}

				try {
					curEnCityName = in.readUTF();
				} catch (Exception ex) {
					curEnCityName = "Locating...";						
				}

				try {
					curEnCityYahooCode = in.readUTF();
				} catch (Exception ex) {
					curEnCityYahooCode = "";						
				}

				try {
					ntf_silent = in.readBoolean();
				} catch (Exception ex) {
					ntf_silent = false;						
				}

				// Reaching the end of the file always triggers a save, so the next load reads the
				// database or the preferences.
				f.close();
				saveSettting = true;

			} else if(iDBVersion != 0){
				bSettingAutoUpdate = settingDB.getBoolean("bSettingAutoUpdate", true);
				bSettingAutoCloseUpdate = settingDB.getBoolean("bSettingAutoCloseUpdate", false);
				bAutoCloseUpdate = settingDB.getBoolean("bAutoCloseUpdate", false);
				bNotifacationEnable = settingDB.getBoolean("bNotifacationEnable", false);
				iSettingAutoCloseUpdateNum = settingDB.getInt("iSettingAutoCloseUpdateNum", 20);
				iSettingAutoUpdateDuration = settingDB.getInt("iSettingAutoUpdateDuration", 60);
				strSettingForecastTitleFormat = settingDB.getString("strSettingForecastTitleFormat", "");
				strSettingBackgroundStyle = settingDB.getString("strSettingBackgroundStyle", "video:default");
				strSettingDegreeMark = settingDB.getString("strSettingDegreeMark", "\u2109");
				bSettingUpdateAll =settingDB.getBoolean("bSettingUpdateAll", true);
				strSettingWindMark = settingDB.getString("strSettingWindMark", "mph");
				strSettingTimeFormat = settingDB.getString("strSettingTimeFormat", "12");

				strSettingDateFormat = settingDB.getString("strSettingDateFormat", 
						context.getString(R.string.date_format_default));

				bSettingLangChina = settingDB.getBoolean("bSettingLangChina", false);
				strCurrentBackground = settingDB.getString("strCurrentBackground", "setting_no_night_video");
				bNotifacationWearnEnable = settingDB.getBoolean("bNotifacationWearnEnable", true);
				bWallpaperClearMode = settingDB.getBoolean("bWallpaperClearMode", false);

				strSettingTextDisplayStyle = settingDB.getString("strSettingTextDisplayStyle", "always");
				strServerHost = settingDB.getString("strServerHost", SERVER_NAME);
				strSettingTextDisplayPosition = settingDB.getString("strSettingTextDisplayPosition", "top");
				strSettingTextDisplaySize = settingDB.getString("strSettingTextDisplaySize", "small");
				strCurrentWidgetSkin = settingDB.getString("strCurrentWidgetSkin", "com.pellanex.goweather.default");
				strCurrentThemeSkin = settingDB.getString("strCurrentThemeSkin", "com.pellanex.goweather.defaulttheme");
				// Each last-used value falls back to the current value read just before it.
				strLastBackground =settingDB.getString("strLastBackground", strCurrentBackground);
				strLastWidgetSkin =settingDB.getString("strLastWidgetSkin", strCurrentWidgetSkin);
				strLastPaperBackground =settingDB.getString("strLastPaperBackground", strCurrentPaperBackground);	
				strLastThemeSkin =settingDB.getString("strLastThemeSkin", strCurrentThemeSkin);
				bLastAutoCloseUpdate =settingDB.getBoolean("bLastAutoCloseUpdate", true);
				strCurrentPaperBackground = settingDB.getString("strCurrentPaperBackground", "com.pellanex.goweather.livewallpaper_1");
				// The same video setting name correction as for setting.dat, applied to stored
				// skins. A save is requested only when a value changes.
				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {
						strCurrentWidgetSkin = "com.pellanex.goweather.default";
						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {
						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {
						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						strLastThemeSkin = strCurrentThemeSkin;
					} else {
						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}


				gps_description = settingDB.getString("gps_description", "30");
				enableMyLocation = settingDB.getBoolean("enableMyLocation", false);
				followMyLocation = settingDB.getBoolean("followMyLocation", false);
				useNetwork = settingDB.getBoolean("useNetwork", true);
				useGPS = settingDB.getBoolean("useGPS", true);
				curCityName = settingDB.getString("curCityName", "正在定位...");
				curCityId = settingDB.getString("curCityId", "");
				curCityStateName = settingDB.getString("curCityStateName", "");
				curCityCoutryName = settingDB.getString("curCityCoutryName", "");
				curCityZipCode = settingDB.getString("curCityZipCode", "");
				curCityYahooCode = settingDB.getString("curCityYahooCode", "");
				curEnCityName = settingDB.getString("curEnCityName", "Locating...");
				curEnCityYahooCode = settingDB.getString("curEnCityYahooCode", "");
				ntf_silent =settingDB.getBoolean("ntf_silent", false);
				iSettingWidgetForcastNum = settingDB.getInt("iSettingWidgetForcastNum", 4);
				use_tuba = settingDB.getString("use_tuba", "1");

			} else {

				// The preferences branch always requests a save, so its values are written out on
				// every load that reaches it.
				bSettingAutoUpdate = setting_sp.getBoolean("bSettingAutoUpdate",
						true);
				bSettingAutoCloseUpdate = setting_sp.getBoolean(
						"bSettingAutoCloseUpdate", false);
				bAutoCloseUpdate  = setting_sp.getBoolean("bAutoCloseUpdate",false);
				bNotifacationEnable = setting_sp.getBoolean("bNotifacationEnable",
						false);
				iSettingAutoCloseUpdateNum = setting_sp.getInt(
						"iSettingAutoCloseUpdateNum", 20);
				iSettingAutoUpdateDuration = setting_sp.getInt(
						"iSettingAutoUpdateDuration", 60);
				strSettingForecastTitleFormat = setting_sp.getString("strSettingForecastTitleFormat", "");
				strSettingBackgroundStyle = setting_sp.getString(
						"strSettingBackgroundStyle", "video:default");
				strSettingDegreeMark = setting_sp.getString("strSettingDegreeMark",
						"\u2109");
				bSettingUpdateAll = setting_sp.getBoolean("bSettingUpdateAll",
						true);
				strSettingWindMark = setting_sp.getString("strSettingWindMark",
						"mph");

				strSettingTimeFormat = setting_sp.getString("strSettingTimeFormat",
						"12");

				strSettingDateFormat = setting_sp.getString("strSettingDateFormat",
						context.getString(R.string.date_format_default));


				bSettingLangChina = setting_sp.getBoolean("bSettingLangChina",
						false);
				strCurrentBackground = setting_sp.getString("strCurrentBackground",
						"setting_no_night_video");

				bNotifacationWearnEnable = setting_sp.getBoolean(
						"bNotifacationWearnEnable", true);

				bWallpaperClearMode = setting_sp.getBoolean("bWallpaperClearMode",
						false);

				strSettingTextDisplayStyle = setting_sp.getString(
						"strSettingTextDisplayStyle", "always");

				strServerHost = setting_sp.getString("strServerHost",
						SERVER_NAME);
				strSettingTextDisplayPosition = setting_sp.getString(
						"strSettingTextDisplayPosition",
						"top");

				strSettingTextDisplaySize = setting_sp.getString(
						"strSettingTextDisplaySize", "small");

				strCurrentWidgetSkin = setting_sp.getString(
						"strCurrentWidgetSkin", "com.pellanex.goweather.default");
				strCurrentThemeSkin = setting_sp.getString(
						"strCurrentThemeSkin", "com.pellanex.goweather.defaulttheme");

				strLastBackground = setting_sp.getString("strLastBackground",
						strCurrentBackground);

				strLastWidgetSkin = setting_sp.getString("strLastWidgetSkin",
						strCurrentWidgetSkin);

				strLastPaperBackground = setting_sp.getString(
						"strLastPaperBackground", strCurrentPaperBackground);
				strLastThemeSkin = setting_sp.getString("strLastThemeSkin",
						strCurrentThemeSkin);
				bLastAutoCloseUpdate = setting_sp.getBoolean(
						"bLastAutoCloseUpdate", true);


				// This read comes after strLastPaperBackground above, so that fallback sees the
				// value held before this call.
				strCurrentPaperBackground = setting_sp.getString(
						"strCurrentPaperBackground", "com.pellanex.goweather.livewallpaper_1");

				if (strCurrentWidgetSkin.equals("setting_no_night_video")
						|| strCurrentWidgetSkin.equals("setting_default_video")) {
					strCurrentWidgetSkin = "com.pellanex.goweather.default";
					saveSettting = true;
				}

				if (strCurrentThemeSkin.equals("setting_no_night_video")
						|| strCurrentThemeSkin.equals("setting_default_video")) {
					strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
					saveSettting = true;
				}

				if (strLastWidgetSkin.equals("setting_no_night_video")
						|| strLastWidgetSkin.equals("setting_default_video")) {
					if (strCurrentWidgetSkin.equals("setting_no_night_video")
							|| strCurrentWidgetSkin
							.equals("setting_default_video")) {
						strCurrentWidgetSkin = "com.pellanex.goweather.default";
						strLastWidgetSkin = strCurrentWidgetSkin;
					} else {
						strLastWidgetSkin = strCurrentWidgetSkin;
					}
					saveSettting = true;
				}

				if (strLastThemeSkin.equals("setting_no_night_video")
						|| strLastThemeSkin.equals("setting_default_video")) {
					if (strCurrentThemeSkin.equals("setting_no_night_video")
							|| strCurrentThemeSkin.equals("setting_default_video")) {
						strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						strLastThemeSkin = strCurrentThemeSkin;
					} else {
						strLastThemeSkin = strCurrentThemeSkin;
					}
					saveSettting = true;
				}

				gps_description = setting_sp.getString("gps_description", "30");
				enableMyLocation = setting_sp.getBoolean("enableMyLocation", false);
				followMyLocation = setting_sp.getBoolean("followMyLocation", false);
				useNetwork = setting_sp.getBoolean("useNetwork", true);
				useGPS = setting_sp.getBoolean("useGPS", true);
				curCityName = setting_sp.getString("curCityName", "正在定位...");
				curCityId = setting_sp.getString("curCityId", "");
				curCityStateName = setting_sp.getString("curCityStateName", "");
				curCityCoutryName = setting_sp.getString("curCityCoutryName", "");
				curCityZipCode = setting_sp.getString("curCityZipCode", "");
				curCityYahooCode = setting_sp.getString("curCityYahooCode", "");
				curEnCityName = setting_sp.getString("curEnCityName", "Locating...");
				curEnCityYahooCode = setting_sp.getString("curEnCityYahooCode", "");
				ntf_silent = setting_sp.getBoolean("ntf_silent", false);
				saveSettting = true;
			}

			// The normal-path close. The finally block closes again only if the database is still
			// open, which covers the early return and exceptions.
			settingDB.close();

		} catch (Exception e) {
			// Any exception, such as a missing setting.dat, ends loading here. Fields already
			// assigned keep their new values.
			ret_suc = false;
		} finally {
			if (settingDB.isDBOpen()) {
				try {
					settingDB.close();
				} catch (Exception e) {
				}
			}
			// Runs even after a failure or the early return. Values changed before the failure are
			// saved if a save was already requested.
			if(saveSettting){
				saveSetting(context);
			}
		}
		return ret_suc;
	}

}
