package com.pellanex.goweather;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;

import com.pellanex.goweather.data.ConfigUtils;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ThemeSettingActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
	private AppChangeBroadcastReceiver receiver;

	String strVersion = "1.8";

	private IntentFilter intentfilter;
	private static boolean isChinese = false;

	public void regReceiver(Context context) {
		receiver = new AppChangeBroadcastReceiver();
		intentfilter = new IntentFilter();
		intentfilter.addDataScheme("package");
		intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentfilter.addAction("showToAddCityActS");
		intentfilter.addAction("showToAddCityActD");
		intentfilter.addAction("showSelectCityAlertDialog");
		intentfilter.addAction("closeTheAlertDialog");
		context.registerReceiver(receiver, intentfilter);
	}

	private List<Plugin> plugins, plugins2;
	private List<Plugin> web_plugins;
	private List<ThemeListItem> list;
	private List<String> urlList3, urlList4;
	private List<PackageInfo> packageInfos;
	//the two apk names for animation wallpaper theme 
	String[] animatePkNameList = new String[]{"com.pellanex.goweather.animate1", "com.pellanex.goweather.animateforhd"};

	private void initList(String s) {
		log("initlist  " + s);

		Global.init(this, true);
		isChinese = Global.isChineseLocale(this);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (Exception e) {
		}

		regReceiver(this);

		plugins = new ArrayList<Plugin>();
		web_plugins = new ArrayList<Plugin>();
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (Exception e) {
		}
		packageInfos = getPackageManager().getInstalledPackages(0);

		if (s.equalsIgnoreCase("video_theme")) {
			log("load local   " + s);
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Default-Videos-(Night)-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://store.example/downloads/172/HD-Videos-1.0.apk");
			urlList3 = new Vector<String>(0);
			urlList3.add("http://mirror.example/weather/GoRemasteredVideo.apk");
			urlList4 = new Vector<String>(0);
			urlList4.add("http://downloads.example/weather/GoRemasteredVideo.apk");

			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_ch.xml" : "plugins_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_en.xml" : "plugins_ch.xml");
			} catch (Exception e) {
				plugins2 = null;
			}
			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}

				plugins.add(new Plugin(this.getString(R.string.default_night_video), "com.pellanex.nightvideo", 272 - 10, urlList1, "http://store.example/img/172/Default-Videos-Including-Night-1.0.jpg", "1.2M", false,
						"1.9"));
				plugins.add(new Plugin(this.getString(R.string.hd_video), "com.pellanex.android.VideoResources", 272 - 11, urlList2, "http://store.example/img/172/HD-Videos-1.0.jpg", "5.6M", false, "1.9"));

			}
			if (plugins != null && plugins.size() > 0) {
				for (int q = 0; q < plugins.size(); q++) {
					plugins.get(q).setIshad(false);

					for (int j = 0; j < packageInfos.size(); j++) {
						if (plugins.get(q).getPk_name().equals(packageInfos.get(j).packageName)) {
							plugins.get(q).setIshad(true);
						}
					}

				}
			}
			show(s);
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_ch.xml" : "plugins_en.xml");
				} catch (Exception e) {
				}
			}
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		} else if (s.equalsIgnoreCase("lwp_theme")) {


			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Animated-Wallpaper-2.0.apk");

			Vector<String> urlList21 = new Vector<String>(0);
			urlList21.add("http://downloads.example/weather/downloads/172/Animated-Wallpaper-2.0.apk");

			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://store.example/downloads/172/Animated-Wallpaper-(HD)-1.0.apk");

			Vector<String> urlList22 = new Vector<String>(0);
			urlList22.add("http://downloads.example/weather/downloads/172/Animated-Wallpaper-(HD)-1.0.apk");

			Vector<String> urlList3 = new Vector<String>(0);
			urlList3.add("http://store.example/downloads/172/Theme-Pack-1-2.0.apk");

			Vector<String> urlList4 = new Vector<String>(0);
			urlList4.add("http://store.example/downloads/172/Theme-Pack-2-1.0.apk");

			Vector<String> urlList5 = new Vector<String>(0);
			urlList5.add("http://store.example/downloads/172/Theme-Pack-3-1.0.apk");

			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_w_ch.xml" : "plugins_w_en.xml");
			} catch (Exception e) {
				plugins = null;

			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_w_en.xml" : "plugins_w_ch.xml");
			} catch (Exception e) {
				plugins2 = null;
			}

			Plugin animateVFree = null;
			if(isChinese)
				animateVFree =new Plugin(this.getString(R.string.paper_theme_animate1), "com.pellanex.goweather.animate1", 276, urlList1, "http://store.example/img/172/Animated-Wallpaper-2.0.png", "1.7M", false, "1.9");
			else
				animateVFree =new Plugin(this.getString(R.string.paper_theme_animate1), "com.pellanex.goweather.animate1", 276, urlList21, "http://store.example/img/172/Animated-Wallpaper-2.0.png", "1.7M", false, "1.9");

			Plugin animateVHD = null;
			if(isChinese)
				animateVHD =new Plugin(this.getString(R.string.paper_theme_animateforhd), "com.pellanex.goweather.animateforhd", 276, urlList2, "http://store.example/img/172/Animated-Wallpaper-(HD)-1.0.png", "2.75M", false, "1.9");
			else
				animateVHD =new Plugin(this.getString(R.string.paper_theme_animateforhd), "com.pellanex.goweather.animateforhd", 276, urlList22, "http://store.example/img/172/Animated-Wallpaper-(HD)-1.0.png", "2.75M", false, "1.9");

			if (plugins != null && plugins.size() != 0 && !Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				// stored list is usable: put the two animated wallpapers in front when missing
				if(!isExistInList(plugins, animatePkNameList[0]))
				{
					plugins.add(0, animateVFree);
				}

				if(!isExistInList(plugins, animatePkNameList[1]))
				{
					plugins.add(0, animateVHD);
				}
			} else {
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}

				Plugin animateNormal = new Plugin(this.getString(R.string.paper_theme_a), "com.pellanex.goweather.livewallpaper_1", 275, urlList3, "http://store.example/img/172/Theme-Pack-1-2.0.png", "697K", false, "1.9"); 
				Plugin liveWallPaperNormal = new Plugin(this.getString(R.string.paper_theme_b), "com.pellanex.goweather.livewallpaper_2", 274, urlList4, "http://store.example/img/172/Theme-Pack-2-1.0.png", "232K", false, "1.9");
				Plugin liveWallPaperNormal2 = new Plugin(this.getString(R.string.paper_theme_c), "com.pellanex.goweather.livewallpaper_3", 273, urlList5, "http://store.example/img/172/Theme-Pack-3-1.0.png", "230K", false, "1.9");

				plugins.add(animateVFree);
				plugins.add(animateVHD);
				plugins.add(animateNormal); 
				plugins.add(liveWallPaperNormal); 
				plugins.add(liveWallPaperNormal2); 

			}
			show(s);
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_w_ch.xml" : "plugins_w_en.xml");
				} catch (Exception e) {
				}
			}
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		} else if (s.equalsIgnoreCase("widget_theme")) {
			log("load local widget");
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Simple-Style-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://downloads.example/weather/downloads/172/Simple-Style-1.0.apk");
			
			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_widget_en.xml" : "plugins_widget_ch.xml");
			} catch (Exception e) {
				plugins2 = null;

			}
			Global.changeWidgetSkinValueIfNoExist(this);

			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					log("plugins is null ");
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}
				Plugin simpleStyleChin = new Plugin(this.getString(R.string.widget_skin_b), "com.pellanex.goweather.widgetskin", 275,
						urlList1, "http://store.example/img/172/Simple-Style-1.0.png", "187K", false, "1.9"); 
				Plugin simpleStyleforeign = new Plugin(this.getString(R.string.widget_skin_b), "com.pellanex.goweather.widgetskin", 274,
						urlList2, "http://store.example/img/172/Simple-Style-1.0.png", "187K", false, "1.9");
				
				if(isChinese)
					plugins.add(simpleStyleChin);
				else
					plugins.add(simpleStyleforeign);
			}
			log("show local widget  " + plugins.size() + "widget_theme");
			show("widget_theme");
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml");
				} catch (Exception e) {
				}
			}
			log("show n widgetwidget_theme");
			
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		}else if (s.equalsIgnoreCase("app_theme")) {
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Window-Theme-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://downloads.example/weather/downloads/172/Window-Theme-1.0.apk");

			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_theme_en.xml" : "plugins_theme_ch.xml");
			} catch (Exception e) {
				plugins2 = null;

			}
			Global.changeThemeSkinValueIfNoExist(this);
			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}
			}
			show("app_theme");
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml");
				} catch (Exception e) {
				}
			}
			try {
				getNewConfigList(s);

			} catch (Exception e) {
				this.finish();
			}
		}

	}
}
