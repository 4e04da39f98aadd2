package com.pellanex.goweather;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AdapterView;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that turns the plugin list into ThemeListItem rows for one theme category. Each row's
 * checked state comes from the current selection kept in Global.
 */
public class ThemeSettingActivity extends Activity implements
		AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
	String themeType = "video_theme";

	private List<String> urlList3;
	private List<String> urlList4;
	private List<Plugin> plugins;

	private boolean isAdded = false;

	private List<ThemeListItem> list;

	/**
	 * Does nothing while plugins is null. A matched category replaces list with a fresh one, and
	 * an unmatched category leaves list as it was. Category names are compared ignoring case.
	 */
	public void show(String type) {
		if (plugins != null) {
			if (type.equalsIgnoreCase("video_theme")) {
				// isAdded ends true only when the remastered video package is already in plugins.
				// With an empty list the loop does not run, and isAdded keeps its value from the
				// previous call.
				for (int i=0;i<plugins.size();i++) {
					if ("com.pellanex.defaultVideosRemastered".equals(plugins.get(i).getPk_name())) {
						isAdded = true;
						break;
					} else {
						isAdded = false;
					}
				}
				if (!isAdded) {
					if (plugins == null) {
						plugins = new ArrayList<Plugin>();
					}
					// Appends the built-in remastered entry once, so repeated calls do not add
					// duplicates. The locale picks the URL list, and the file check sets the
					// installed flag.
					Plugin p = new Plugin(this.getString(R.string.bt_text_df),
							"com.pellanex.defaultVideosRemastered", 262, Global.isChineseLocale(this) ? urlList3
									: urlList4,
							"http://store.example/img/172/HD-Videos-1.0.jpg",
							"2.1M", Global.isRemasteredVideoExist(this), "1.8");
					p.setIsPreImgDefault(false);
					p.setPreImgId(R.drawable.remaster);
					plugins.add(p);
					isAdded = true;
				}
				list = new ArrayList<ThemeListItem>();
				ThemeListItem vi = new ThemeListItem();
				// The built-in default video row always comes first. It is checked when nothing is
				// selected, when the no-night-video setting is selected, or when "Default_videos"
				// is selected but the night video file is missing. In those cases the current and
				// last background are both reset to "setting_no_night_video".
				if(Global.strCurrentBackground.equals("setting_no_night_video")||
				   Global.strCurrentBackground.equals("")||
				   (Global.strCurrentBackground.equals("Default_videos")&&!Global.isNightVideoExist(this))){
					vi.setIsChecked(true);
					Global.strCurrentBackground = "setting_no_night_video";
					Global.strLastBackground = "setting_no_night_video";
				} else {
					vi.setIsChecked(false);
				}
				vi.setTitle(this.getString(R.string.default_video_title));
				vi.setSize("1.1M");
				vi.setIsCharged(false);
				vi.setIsNotFound(false);
				vi.setIsUseDefaultPreImg(true);
				vi.setPreImgId(R.drawable.wwwwday);
				list.add(vi);
				if(plugins!=null && plugins.size()>0)
				for (int i = 0; i < plugins.size(); i++) {
					Plugin p = plugins.get(i);
					ThemeListItem li = new ThemeListItem();
					li.setTitle(p.getApp_name());
					li.setSize(p.getSize());
					// Any mustPay value other than "0" marks the row as charged.
					if (!p.getMustPay().equalsIgnoreCase("0")) {
						li.setIsCharged(true);
					}
					if (p.getPreviewImgPath() != null) {
						li.setResource(p.getPreviewImgPath());
					}
					if (p.isHasUpdate()) {
						li.setIsUpdate(true);
					}
					// The remastered entry is created with the default-image flag off, so it needs
					// its own branch to show the bundled remaster drawable.
					if (p.getIsPreImgDefault()) {
						li.setIsUseDefaultPreImg(true);
						li.setPreImgId(R.drawable.wwwwday);
					} else {
						if(p.getPk_name().equals("com.pellanex.defaultVideosRemastered")) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.remaster);
						}
					}
					// Plugins with isIshad set are checked by matching their package name against
					// the current background. The others count only for three known packages whose
					// files exist.
					if (p.isIshad()) {
						if (Global.strCurrentBackground.equals(p.getPk_name())) {
							li.setIsChecked(true);
						} else {
							li.setIsChecked(false);
						}
					} else {
						// The night video and HD rows also need their use setting on. Otherwise
						// they show unchecked even when selected.
						if (p.getPk_name().equals("com.pellanex.nightvideo") && Global.isNightVideoExist(this)) {
							if (Global.strCurrentBackground.equals(
									"com.pellanex.nightvideo") && Global.isUseNightVideo(this)) {
								Global.strCurrentBackground = "com.pellanex.nightvideo";
								Global.strLastBackground = "com.pellanex.nightvideo";
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else if (p.getPk_name().equals("com.pellanex.android.VideoResources")&& Global.isHDVideoExist(this)) {
							if (Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")
									&& Global.isUseHDVideo()) {
								Global.strCurrentBackground = "com.pellanex.android.VideoResources";
								Global.strLastBackground = "com.pellanex.android.VideoResources";
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						}else if (p.getPk_name().equals("com.pellanex.defaultVideosRemastered")&&Global.isRemasteredVideoExist(this)){
							if (Global.strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")){
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						}
						else {
							// An unknown package, or a known one whose file is missing, is shown
							// as not found.
							li.setIsNotFound(true);
						}
					}
					list.add(li);
				}
			} else if (type.equalsIgnoreCase("lwp_theme")) {
				list = new ArrayList<ThemeListItem>();
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						ThemeListItem li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentPaperBackground.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							// The only wallpaper shown without isIshad is the first live
							// wallpaper, and only when its image file exists.
							if (plugins.get(i).getPk_name()
									.equals("com.pellanex.goweather.livewallpaper_1")
									&& Global.isWallpaperPngExist()) {
								if (Global.strCurrentPaperBackground
										.equals("com.pellanex.goweather.livewallpaper_1")) {
									li.setIsChecked(true);
								} else {
									li.setIsChecked(false);
								}
							} else {
								li.setIsNotFound(true);
							}
						}
						list.add(li);
					}
				}
			} else if (themeType
					.equalsIgnoreCase("widget_theme")) {
				list = new ArrayList<ThemeListItem>();
				// The built-in default widget skin always comes first.
				ThemeListItem li = new ThemeListItem();
				if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default")){
					li.setIsChecked(true);
				} else {
					li.setIsChecked(false);
				}
				li.setTitle(this.getString(R.string.widget_skin_a));
				li.setSize("170K");
				li.setIsUseDefaultPreImg(true);
				li.setPreImgId(R.drawable.wwwwdwidget);
				list.add(li);
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if(plugins.get(i).getIsPreImgDefault()) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.wwwwdwidget);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentWidgetSkin.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							// Widget skins without isIshad are always shown as not found.
							li.setIsNotFound(true);
						}
						list.add(li);
					}
				}
			} else if (themeType
					.equalsIgnoreCase("app_theme")) {
				list = new ArrayList<ThemeListItem>();
				// The built-in default app theme always comes first.
				ThemeListItem li = new ThemeListItem();
				if(Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")){
					li.setIsChecked(true);
				} else {
					li.setIsChecked(false);
				}
				li.setTitle(this.getString(R.string.theme_skin_a));
				li.setSize("170K");
				li.setIsUseDefaultPreImg(true);
				li.setPreImgId(R.drawable.wwwwdeapp);
				list.add(li);
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if(plugins.get(i).getIsPreImgDefault()) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.wwwwdeapp);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentThemeSkin.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							li.setIsNotFound(true);
						}
						list.add(li);
					}
				}
			}
		}
	}
}
