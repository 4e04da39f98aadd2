package com.pellanex.goweather;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.widget.AdapterView;

import com.pellanex.goweather.data.ConfigUtils;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListItem;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.tutorial.WeatherL;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists theme plugins of one type by merging the cached plugin list, the installed packages and a
 * list fetched from the web, then downloads preview images. All merging runs on worker threads
 * that write the fields below.
 */
public class ThemeSettingActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
	
	/**
	 * Entries are matched to plugins by title, ignoring case, to receive the downloaded preview
	 * image path.
	 */
	private List<ThemeListItem> list;
	
	/**
	 * Working list: it is filled from cache, marked against installed packages, and replaced in
	 * place by the merged web list. clear() and addAll() keep the same list object.
	 */
	private List<Plugin> plugins;
	
	/**
	 * Only read here. When non-empty, its entry with the same package name decides the update flag
	 * of an installed plugin that the web reports as newer.
	 */
	private List<Plugin> plugins2;
	
	/**
	 * Overwritten only when getPlugins returns; if the call throws, the value from an earlier call
	 * stays.
	 */
	private List<Plugin> web_plugins;
	
	/**
	 * Shared by the loops below and reassigned for every plugin, so overlapping worker threads
	 * overwrite each other's values.
	 */
	private String image_dl_url;
	private String image_file_path;
	private String video_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_image/";
	private String lwp_image_file_filder = WeatherL.tootpath + "/goweather/config/plugin_w_image/";
	private String widget_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_widget_image/";
	private String app_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_theme_image/";
	
	String strVersion="1.8";
	String themeType = "video_theme";
	
	private List<PackageInfo> packageInfos;
	
	
	
	/**
	 * Starts one worker thread for the given theme type. The thread first shows the cached list,
	 * then fetches the web list, merges and saves it per locale, and, only if the fetch did not
	 * throw, downloads preview images and saves again.
	 */
	private void getNewConfigList(String configType) {
		if (packageInfos == null) {
			// Fetched once and then reused by every later call, so packages installed after the
			// first call are not seen. Flag 0 asks for no extra package details.
			packageInfos = getPackageManager().getInstalledPackages(0);  
		}
		// the video and live wallpaper branches test the argument, the widget and app branches the current theme type
		if (configType.equalsIgnoreCase("video_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(5);
							
							try {
								
								Global.changeVideoValueIfNoExist(ThemeSettingActivity.this);
								if (plugins != null && plugins.size() > 0) {
									
									// mark cached plugins as installed by matching them against the installed packages
									for (int i = 0; i < plugins.size(); i++) {
										// Cleared first so an installed flag loaded from the saved
										// file does not survive when the package is gone.
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												// The installed version wins only when it is not
												// older. For example, cached 5 and installed 7 gives
												// version 7 with no update; installed 3 leaves 5 and
												// keeps the update flag as it was.
												if (packageInfos.get(j).versionCode >= plugins.get(i)
														.getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {

												continue;
											}
										}
										
										// These packages count as present when their content is
										// found even without an installed package.
										if (!plugins.get(i).isIshad()) {
											if (plugins.get(i).getPk_name().equals("com.pellanex.nightvideo")) {
												if (Global.isNightVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else if (plugins.get(i).getPk_name().equals("com.pellanex.android.VideoResources")) {
												if (Global.isHDVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else if (plugins.get(i).getPk_name().equals("com.pellanex.defaultVideosRemastered")) {
												if (Global.isRemasteredVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											}
										}
										
									}
								

								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							
							
							// Set only when getPlugins returns without throwing; a null or empty
							// result still counts as success and enables the image downloads.
							boolean getDataFromWebSuccess = false;
							
							try {								
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=25&lang=" + (Global.isChineseLocale(ThemeSettingActivity.this)?"ch":"en") + "&s=" + strVersion + "&al=" + UpdateInfo.alnum);
								
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							

								// This pass has no break, so every web entry whose package is
								// installed is flagged, duplicates included.
								if (web_plugins != null && web_plugins.size() > 0 && packageInfos !=null) {

									for (int i = 0; i < web_plugins
											.size(); i++) {
										web_plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (web_plugins.get(i).getPk_name().equals(
													packageInfos.get(j).packageName)) {
												web_plugins.get(i).setIshad(true);


											}
										}
									}
								}
								if (plugins != null && plugins.size() > 0) {
									log("plugins!=null && plugins.size() > 0");
									if (web_plugins != null && web_plugins.size() >0) {
																			
										for (int i = 0; i < web_plugins.size(); i++) {
											// Only ever sets the flag; entries not found keep what
											// the pass above gave them.
											if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
												web_plugins.get(i).setIshad(true);
											}
										}
										
										// carry the installed and update state of cached plugins over to the web list
										for (int i = 0; i < plugins.size(); i++) {
											for (int j = 0; j < web_plugins.size(); j++) {
												if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
													// An installed cached plugin older than the web
													// entry gets an update flag. With plugins2
													// non-empty, a matching plugins2 entry that is older
													// than the web version gives true, and otherwise its
													// own flag is copied. If no plugins2 entry matches,
													// the flag stays as the web list set it. For
													// example, cached 3, web 4 and plugins2 at 4 with no
													// update gives false.
													if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
														if (plugins2 == null || plugins2.size()==0) {
															web_plugins.get(j).setHasUpdate(true);
														} else {
															for (int k = 0; k < plugins2.size(); k++) {
																if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																	if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																		web_plugins.get(j).setHasUpdate(true);
																	} else {
																		web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																	}
																}
															}
														}
														
														web_plugins.get(j).setIshad(true);
													} else if (plugins.get(i).isIshad()){
														web_plugins.get(j).setIshad(true);
														if (plugins.get(i).isHasUpdate()) {
															web_plugins.get(j).setHasUpdate(true);
														}
													}
													// Stops at the first web entry with the same
													// package, so each cached plugin updates at most one
													// web entry.
													break;
												} else {
													// Runs for every web entry before the match, or for
													// all of them when none matches, so these flags are
													// recomputed many times; only the named packages are
													// touched.
													if (web_plugins.get(j).getPk_name().equals("com.pellanex.nightvideo")) {
														if (Global.isNightVideoExist(ThemeSettingActivity.this)) {
															web_plugins.get(j).setIshad(true);
														} else {
															web_plugins.get(j).setIshad(false);
														}
													} else if (web_plugins.get(j).getPk_name().equals("com.pellanex.android.VideoResources")) {
														if (Global.isHDVideoExist(ThemeSettingActivity.this)) {
															web_plugins.get(j).setIshad(true);
														} else {
															web_plugins.get(j).setIshad(false);
														}
													}													
													continue;
												}
											}
										}
										
										// The merged web list replaces the cached contents inside
										// the existing list object.
										if (web_plugins.size() != 0) {
											plugins.clear();
											plugins.addAll(web_plugins);
										}
									} else {
										// With a cached list but nothing from the web, the thread
										// waits 3000 ms and then shows the cached list again.
										try {
											Thread.sleep(3000);
										} catch (Exception e) {
										}
									}
									
								} else {
									// With no cached list, the web list is taken without merging;
									// installed flags come only from the package pass above.
									if (plugins == null) {
										plugins = new ArrayList<Plugin>();
									}
									
									if (web_plugins != null && web_plugins.size() > 0) {
										
										plugins.addAll(web_plugins);
									}
									
									
								}
								

								
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								handler.sendEmptyMessage(6);
								// Saved before the image downloads so the merged state persists
								// even if they fail; it is saved again after the preview paths are
								// set.
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_ch.xml":"plugins_en.xml");
									} catch (Exception e1) {
									}
								}
								
								

							log("video ......." + getDataFromWebSuccess);
							// Preview images are fetched only after a web call that did not throw.
							if (getDataFromWebSuccess) {
								
								try {
									
									log("video" + (plugins != null ? "not null " + plugins.size() : "null....."));
									
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												log("image_dl_url" + image_dl_url);
												// The file name comes from the plugin's app name. A
												// name that resolves outside the folder, for example
												// one containing "../", is skipped and gets no
												// preview.
												image_file_path = video_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(video_image_file_folder, image_file_path)) {
													continue;
												}
												File file=new File(video_image_file_folder);        
												if(!file.exists())  
												{  
												   file.mkdirs();  
												}
												
												File f0 = new File(image_file_path);

												// A missing file, or one under 100 bytes, is
												// downloaded again; the other types use 1000 bytes.
												if (!f0.exists() || f0.length() < 100) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														// A failed download removes any partial file, so the
														// check below sees no file and the next run retries.
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												
												
												// File.exists queries the disk again, so this
												// reflects the download above.
												if (f0.exists()) {
													log("preview image exsit" + image_dl_url);
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												// Every list entry with a matching title gets the
												// path, even when the file is absent.
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_ch.xml":"plugins_en.xml");
									} catch (Exception e1) {
									}
								}
								
								log("send message 1");
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (configType.equalsIgnoreCase("lwp_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							// This and the widget and app threads send 4 at start and 5 after
							// showing the list; the video thread sends 5 at start and 6 after the
							// list.
							handler.sendEmptyMessage(4);
							
							try {
								
								if (plugins != null && plugins.size() > 0) {								
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												
												continue;
											}
										}
										
										if (!plugins.get(i).isIshad()) {
											// Animated and static wallpapers are found by
											// different checks when no package is installed.
											if (Global.isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
												if (Global.isWallpaperAnimateExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else {
												if (Global.isWallpaperExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							
							
							boolean getDataFromWebSuccess = false;
							
							try {								
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=26&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" +strVersion+ "&al=" + UpdateInfo.alnum);
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												// Recomputed for each web entry that does not match,
												// so the last write replaces a flag set by the
												// isApkExist pass.
												if (Global.isAnimateWallpaperPKG(web_plugins.get(j).getPk_name())) {
													if (Global.isWallpaperAnimateExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
														web_plugins.get(j).setIshad(true);
													} else {
														web_plugins.get(j).setIshad(false);	
													}
												} else {
													if (Global.isWallpaperExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
														web_plugins.get(j).setIshad(true);
													} else {
														web_plugins.get(j).setIshad(false);	
													}
												}
												

												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								}
								
								
							}
							
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_w_ch.xml":"plugins_w_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							// Runs after the merge and save here; the video thread calls its
							// counterpart before any merging.
							Global.changeWallpaperValueIfNoExist(ThemeSettingActivity.this);
							

							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							
							if (getDataFromWebSuccess) {
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = lwp_image_file_filder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(lwp_image_file_filder, image_file_path)) {
													continue;
												}
												File file=new File(lwp_image_file_filder);        
												if(!file.exists())  
												{  
												   file.mkdirs();  
												}  
												File f0 = new File(image_file_path);
												
												// Threshold is 1000 bytes here, against 100 for
												// video previews.
												if (!f0.exists() || f0.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f0.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_w_ch.xml":"plugins_w_en.xml");
									} catch (Exception e1) {
									}
								}								
								
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (themeType.equalsIgnoreCase("widget_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(4);
							
							try {
								
								
								if (plugins != null && plugins.size() > 0) {
																		
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												continue;
											}
										}
										
										if (!plugins.get(i).isIshad()) {
											if (Global.isWidgetSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
												plugins.get(i).setIshad(true);
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							

							boolean getDataFromWebSuccess = false;							
							
							try {
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=27&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" + strVersion +"&al=" + UpdateInfo.alnum);							
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												// Non-matching web entries take their flag from skin
												// presence, replacing what isApkExist set.
												if (Global.isWidgetSkinExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
													web_plugins.get(j).setIshad(true);
												} else {
													web_plugins.get(j).setIshad(false);	
												}
												
												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0 && plugins!=null) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								}
								
								
							}
							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_widget_ch.xml":"plugins_widget_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							if (getDataFromWebSuccess) {
								// preview image of the built-in skin
								image_dl_url = "http://files.example/weather/downloads/172/Skin1.png";
								
								image_file_path = widget_image_file_folder + getString(R.string.widget_skin_a) + "_pre.dat";
								File f0 = new File(image_file_path);
								if (!f0.exists() || f0.length() <1000) {
									// Created only when the built-in preview must be downloaded.
									// Otherwise that file's presence means the folder already
									// exists, which the per-plugin downloads below rely on.
									File file=new File(widget_image_file_folder);        
									if(!file.exists())  
									{  
									   file.mkdirs();  
									}  
									try {
										getImage(image_dl_url, image_file_path);
									} catch (Exception e) {
										File file2 = new File(image_file_path);
										if (file2.exists()) {
											file2.delete();
										}
									}

								} 
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = widget_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(widget_image_file_folder, image_file_path)) {
													continue;
												}
												File f = new File(image_file_path);
												// Unlike the video branch, no mkdirs here; the
												// folder exists by this point because of the block
												// above.
												if (!f.exists() || f.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_widget_ch.xml":"plugins_widget_en.xml");
									} catch (Exception e1) {
									}
								}
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (themeType.equalsIgnoreCase("app_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(4);
							
							try {
								
								
								if (plugins != null && plugins.size() > 0) {
																		
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												continue;
											}
										}
										if (!plugins.get(i).isIshad()) {
											if (Global.isThemeSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
												plugins.get(i).setIshad(true);
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							

							boolean getDataFromWebSuccess = false;							
							
							try {
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=28&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" + strVersion +"&al=" + UpdateInfo.alnum);										
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												
												if (Global.isThemeSkinExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
													web_plugins.get(j).setIshad(true);
												} else {
													web_plugins.get(j).setIshad(false);	
												}
												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
								
							}
							
							if (plugins==null) {
								plugins = new ArrayList<Plugin>();
							}
							// Covers web entries taken without merging: a skin present on disk
							// marks them installed before the list is shown and saved.
							for (int i = 0; i < plugins.size(); i++) {
								if (!plugins.get(i).isIshad()) {
									if (Global.isThemeSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
										plugins.get(i).setIshad(true);
									}
								}								
							}
							
							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_theme_ch.xml":"plugins_theme_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							if (getDataFromWebSuccess) {
								// preview image of the built-in skin
								image_dl_url = "http://files.example/weather/downloads/172/themeSkin1.png";
								
								image_file_path = app_image_file_folder + getString(R.string.theme_skin_a) + "_pre.dat";
								File f0 = new File(image_file_path);
								if (!f0.exists() || f0.length() <1000) {
									File file=new File(app_image_file_folder);        
									if(!file.exists())  
									{  
									   file.mkdirs();  
									}  
									try {
										getImage(image_dl_url, image_file_path);
									} catch (Exception e) {
										File file2 = new File(image_file_path);
										if (file2.exists()) {
											file2.delete();
										}
									}
									
								} 
								
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = app_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(app_image_file_folder, image_file_path)) {
													continue;
												}
												File f = new File(image_file_path);
												if (!f.exists() || f.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_theme_ch.xml":"plugins_theme_en.xml");
									} catch (Exception e1) {
									}
								}
								handler.sendEmptyMessage(1);
								
							}
							
						}
					}
				).start();
		}
	}

	/**
	 * Returns true only when path resolves strictly below folder. Canonical paths resolve ".." and
	 * links, and the added separator stops a sibling such as "plugin_image2/x" from passing as
	 * "plugin_image". The folder itself returns false, and an IOException also gives false, so the
	 * caller skips the entry.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
