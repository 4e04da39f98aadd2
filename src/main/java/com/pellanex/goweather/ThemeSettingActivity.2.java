package com.pellanex.goweather;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AdapterView;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListAdapter;
import com.pellanex.goweather.data.ThemeListItem;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;
import java.util.List;

/**
 * Lists installable theme plugins of one kind, chosen by themeType. A tap applies an installed
 * theme or offers its download or an app update. Each selection sets both the current and the last
 * setting, persists them, and refreshes the checked marks in mAdapter.
 */
public class ThemeSettingActivity extends Activity implements
		AdapterView.OnItemClickListener, android.content.DialogInterface.OnKeyListener {

	private ThemeListAdapter mAdapter;
	private List<Plugin> plugins;
	private List<ThemeListItem> list;

	/**
	 * Holds a plugin offset for video themes but an adapter position for the other types, so its
	 * meaning depends on themeType.
	 */
	private int plugins_index;
	private boolean bDownloadNight = false;

	/**
	 * This is the app version passed to Plugin.isBiger together with each plugin's minimum
	 * version.
	 */
	String strVersion = "1.8";
	/**
	 * One of "video_theme", "lwp_theme", "widget_theme" or "app_theme", compared ignoring case.
	 * Any other value makes apply do nothing.
	 */
	String themeType = "video_theme";

	/**
	 * Here index is the tapped adapter entry. How it maps to plugins depends on themeType: video,
	 * widget and app lists have a built-in entry 0 and plugin i - 1 at entry i, while wallpaper
	 * entries map one to one.
	 */
	private void apply(int index, int position) {
		if (themeType.equalsIgnoreCase("video_theme")) {
			// entry 0 is "no video", plugins start at entry 1
			plugins_index = index - 1;
			
			if (index == 0) {
				// Entry 0 does nothing when the background is already "setting_no_night_video" or
				// is empty.
				if ((!Global.strCurrentBackground
						.equals("setting_no_night_video"))
						&& (!Global.strCurrentBackground.equals(""))) {

					if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
						
						Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
								"Disable");
					}
					Global.strCurrentBackground = "setting_no_night_video";

					Global.strLastBackground = "setting_no_night_video";

					WeatherApp.setBChanged(true);
					// Entries that are not found keep their flags; only the tapped entry ends up
					// checked among the found ones.
					for (int i = 0; i < mAdapter.getArrayList().size(); i++) {
						if (!mAdapter.getArrayList().get(i).getIsNotFound())
							mAdapter.getArrayList().get(i).setIsChecked(false);
					}
					mAdapter.getArrayList().get(index).setIsChecked(true);
					list = mAdapter.getArrayList();
					handler.sendEmptyMessage(1);
					Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
					Global.saveStringSetting(this,"strLastBackground", Global.strLastBackground);
				}
			} else if (index <= mAdapter.getArrayList().size() - 1) {
				if (mAdapter.getArrayList().get(index).getIsNotFound()) {
					// The adapter list can hold more entries than plugins + 1. A tap beyond the
					// plugins returns without action.
					if (plugins_index >= plugins.size())
						return;
					// The zero-version skip applies only to plugins that are neither first nor
					// last in the list. The first and last plugins always go on to the version
					// check below.
					if (plugins_index > 0 
							&& plugins_index < plugins.size() - 1
							&& plugins.get(index-1).getVersion()==0f){
						// plugin without a version: nothing to offer
					} else if (Plugin
							.isBiger(plugins.get(index-1).getMinVersion(),
									strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(index - 1).getApp_name()
												+"” ",
										plugins.get(index - 1)
												.getMinVersion() + ""),
								R.string.update_now, R.string.button_cancel,
								new Util.OnDialogButtonClick() {

									// The video dialogs capture the effectively final parameter
									// index, so they act on the entry that was tapped even if
									// plugins_index changes before the click.
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											// The intent is limited to the com.android.vending
											// package, so the query is empty when that store app
											// cannot handle it. In that case the user is sent to
											// UpdateInfo.updateUrl instead of downAPK.
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						// A paid plugin (getMustPay() non-null and not "0") for which hasMarket is
						// false gets only an information dialog, with no download offered.
						if (!hasMarket(plugins.get(index-1).getPk_name()) && plugins.get(index-1)
								.getMustPay() != null
								&& !plugins.get(index-1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_video),
									getString(R.string.payment_download_alert_message),
									null);
						} else {
							// Only the remastered pack gets the special_note prefix and a trailing
							// newline. plugins_index equals index - 1 here, so both refer to the
							// same plugin.
							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_video),
									(plugins.get(index-1).getPk_name()
											.equals("com.pellanex.defaultVideosRemastered")? getString(R.string.special_note): "")
											+getString(
													R.string.comfirm_download_theme,
													"“ " + plugins.get(plugins_index).getApp_name()+" ” ")
											+(plugins.get(index-1).getPk_name()
														.equals("com.pellanex.defaultVideosRemastered") ? "\n": ""),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												plugins.get(index - 1)
														.getApk_download_urlList();
												// This local named plugins shadows the field; the
												// list itself is reached through
												// ThemeSettingActivity.this.plugins.
												Plugin plugins = ThemeSettingActivity.this.plugins.get(index - 1);
												String pkgName = plugins.getPk_name();
												if (pkgName.equals("com.pellanex.nightvideo")) {
													if (!Global
															.isNightVideoExist(ThemeSettingActivity.this)) {
														// Only the night-video download sets bDownloadNight.
														// The HD and remastered downloads clear it, and
														// other packages leave it unchanged.
														bDownloadNight = true;
														// This assumes the plugin has at least one download
														// URL, because get(0) throws on an empty list.
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														// When the pack is already installed, show_dialog is
														// used instead of a download. The last argument is
														// the key that identifies which pack the dialog is
														// for.
														show_dialog(
																R.string.select_night_video_text,
																R.string.night_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"download_night_video");
													}
												} else if(pkgName.equals("com.pellanex.android.VideoResources")) {
													if (!Global
															.isHDVideoExist(ThemeSettingActivity.this)) {
														bDownloadNight = false;
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														show_dialog(R.string.select_hd_video_text,
																R.string.hd_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"setting_hd_video");
													}
												} else if(pkgName.equals("com.pellanex.defaultVideosRemastered")) {
													if (!Global
															.isRemasteredVideoExist(ThemeSettingActivity.this)) {
														bDownloadNight = false;
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														show_dialog(R.string.select_remastered_video_text,
																R.string.remastered_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"com.pellanex.defaultVideosRemastered");
													}
												} else {
													// For any other package nothing happens when it is
													// already installed.
													if (!Global
															.isApkExist(
																	ThemeSettingActivity.this,
																	pkgName)) {
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													}
												}
											}
										}
									}, false);
						}
					}
				} else if (plugins_index < plugins.size()&&plugins_index>=0){
					

					// Tapping the video that is already current does nothing: no save, no
					// analytics, and no list refresh.
					if (!Global.strCurrentBackground
							.equals(plugins.get(plugins_index).getPk_name())) {
						// The old background must be checked before it is overwritten, so
						// "Disable" is logged for the remastered pack being left. "Enable" is
						// logged only after the new value is set.
						if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
							Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
									"Disable");
						}
						Global.strCurrentBackground = plugins.get(
								plugins_index).getPk_name();

						Global.strLastBackground = plugins.get(plugins_index)
								.getPk_name();
						if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
							Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
									"Enable");
						}

						WeatherApp.setBChanged(true);
						Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
						Global.saveStringSetting(this,"strLastBackground", Global.strLastBackground);
						for (int i = 0; i < mAdapter.getArrayList().size(); i++) {
							if (!mAdapter.getArrayList().get(i).getIsNotFound())
								mAdapter.getArrayList().get(i)
										.setIsChecked(false);
						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						handler.sendEmptyMessage(1);
					}

				}

			}

		} else if (themeType.equalsIgnoreCase("lwp_theme")) {
			// The wallpaper list has no built-in entry, so list entries and plugins line up one to
			// one.
			plugins_index = index;

			// The bound here is checked against list rather than mAdapter's list; list is
			// reassigned to the adapter's list after every selection.
			if (index <= list.size() - 1) {
				if (!list.get(index).getIsNotFound()
						&& !plugins.get(plugins_index).isHasUpdate()) {
					if (!Global.strCurrentPaperBackground.equals(plugins.get(
							plugins_index).getPk_name())) {
						Global.strCurrentPaperBackground = plugins.get(
								plugins_index).getPk_name();

						Global.strLastPaperBackground = plugins.get(
								plugins_index).getPk_name();

						// The broadcast is sent after both globals are updated, so receivers see
						// the new package name.
						Intent i = new Intent(
								"com.pellanex.weather.wallpaperchanged");
						sendBroadcast(i);
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							// Entries whose plugin package name is the literal string "null" keep
							// their checked flag. The loop indexes plugins by j, so plugins must
							// be at least as long as the adapter list.
							if ((!mAdapter.getArrayList().get(j)
									.getIsNotFound())
									&& (!plugins.get(j).getPk_name()
											.equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}

						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						handler.sendEmptyMessage(1);
						// A failed save is ignored, so the in-memory wallpaper choice and the
						// broadcast stay in effect even when nothing is persisted.
						try {
							Global.saveStringSetting(ThemeSettingActivity.this,
									"strCurrentPaperBackground",Global.strCurrentPaperBackground);

							Global.saveStringSetting(ThemeSettingActivity.this,
									"strLastPaperBackground",Global.strLastPaperBackground);
						} catch (Exception e) {
							// saving the setting is best effort
						}
					}
				} else {
					// A zero-version wallpaper plugin returns before any dialog is shown.
					if (plugins.get(index).getVersion() == 0f)
							return;
					// If Plugin.isBiger(minVersion, strVersion) holds, an app update is offered
					// instead of the theme download.
					if (Plugin.isBiger(plugins.get(index).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index).getApp_name()
												+" ” ",
										plugins.get(plugins_index)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setPackage("com.android.vending");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index).getPk_name())
								&& plugins.get(plugins_index).getMustPay() != null
								&& !plugins.get(plugins_index).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_wallpaper),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_wallpaper),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(plugins_index)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												market(plugins
														.get(plugins_index)
														.getPk_name(), plugins
														.get(plugins_index)
														.getApk_download_urlList()
														.get(0));
											} else {
												// Any button other than positive reaches this
												// branch. A plugin marked isIshad is then applied as
												// the wallpaper anyway, exactly as a direct
												// selection would be.
												if (plugins.get(plugins_index)
														.isIshad()) {
													if (!Global.strCurrentPaperBackground
															.equals(plugins
																	.get(plugins_index)
																	.getPk_name())) {
														Global.strCurrentPaperBackground = plugins
																.get(plugins_index)
																.getPk_name();
														Global.strLastPaperBackground = plugins
																.get(plugins_index)
																.getPk_name();
														Intent i = new Intent(
																"com.pellanex.weather.wallpaperchanged");
														sendBroadcast(i);
														for (int j = 0; j < mAdapter
																.getArrayList()
																.size(); j++) {

															if ((!mAdapter
																	.getArrayList()
																	.get(j)
																	.getIsNotFound())
																	&& (!plugins
																			.get(j)
																			.getPk_name()
																			.equals("null"))) {
																mAdapter.getArrayList()
																		.get(j)
																		.setIsChecked(
																				false);
															}

														}

														mAdapter.getArrayList()
																.get(plugins_index)
																.setIsChecked(
																		true);
														list = mAdapter
																.getArrayList();
														handler.sendEmptyMessage(1);
														try {
															Global.saveStringSetting(ThemeSettingActivity.this,
																	"strCurrentPaperBackground",Global.strCurrentPaperBackground);
															Global.saveStringSetting(ThemeSettingActivity.this,
																	"strLastPaperBackground",Global.strLastPaperBackground);
														} catch (Exception e) {
															// saving the setting is best effort
														}
													}

												}
											}
										}
									}, false);
						}

					}
				}
			}

		} else if (themeType.equalsIgnoreCase("widget_theme")) {

			// entry 0 is the built-in widget skin, plugins start at entry 1
			plugins_index = index;
			// Entry i maps to plugins.get(i - 1), so index may equal plugins.size() but not exceed
			// it.
			if (index <= mAdapter.getArrayList().size() - 1 && index <= plugins.size()) {
				// The index > 0 guard keeps entry 0 from reading plugins.get(-1). Entry 0 counts
				// as having no pending update.
				if (!mAdapter.getArrayList().get(index).getIsNotFound()
						&& (!((plugins_index > 0) && (plugins_index-1 < plugins
								.size())  && 
						plugins.get(plugins_index-1).isHasUpdate()))){
					if (plugins_index == 0&&
							!Global.strCurrentWidgetSkin
							.equals("com.pellanex.goweather.default")) {

						Global.strCurrentWidgetSkin = "com.pellanex.goweather.default";
						Global.strLastWidgetSkin = "com.pellanex.goweather.default";
						Intent i = new Intent(
								"com.pellanex.weather.widgetchanged");
						sendBroadcast(i);

						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							// In this loop, entries whose plugin package is "null" are marked not
							// found instead of being unchecked. Entry 0 is never looked up in
							// plugins. Entries that are already not found keep their checked flag.
							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(0).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
						Global.saveStringSetting(this,"strLastWidgetSkin", Global.strLastWidgetSkin);
						// The widget path refreshes the adapter directly, while the video and
						// wallpaper paths post message 1 to handler instead.
						mAdapter.notifyDataSetChanged();
					} else if (plugins_index > 0  && plugins_index-1 < plugins.size()
							&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
							&& !Global.strCurrentWidgetSkin
									.equals(plugins.get(plugins_index-1).getPk_name())) {

						Global.strCurrentWidgetSkin = plugins.get(plugins_index-1)
								.getPk_name();
						Global.strLastWidgetSkin = plugins.get(plugins_index-1)
								.getPk_name();
						
						Intent i = new Intent(
								"com.pellanex.weather.widgetchanged");
						sendBroadcast(i);
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

							// Same rule as the built-in branch: entries whose plugin package is
							// "null" become not found rather than unchecked.
							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}

						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
						Global.saveStringSetting(this,"strLastWidgetSkin", Global.strLastWidgetSkin);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (plugins_index > 0
							&& plugins.get(index-1).getVersion() == 0f)
						return;
					if (Plugin.isBiger(plugins.get(index-1).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index - 1).getApp_name()
												+"” " ,
										plugins.get(plugins_index - 1)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index - 1).getPk_name())
								&& plugins.get(plugins_index - 1).getMustPay() != null
								&& !plugins.get(plugins_index - 1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_widget),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_widget),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(
															plugins_index - 1)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												market(plugins.get(plugins_index - 1).getPk_name(),
														plugins.get(plugins_index - 1).getApk_download_urlList().get(0));
											} else {
												// plugins_index is a field and is read when the
												// button is pressed, not when the dialog was built,
												// so another tap in between changes the target. The
												// range is checked again here for that reason.
												if (plugins_index <= 0 || plugins_index-1 >= plugins.size())
													return;
												if (plugins.get(plugins_index - 1).isIshad()
														&& !mAdapter.getArrayList().get(plugins_index - 1).getIsNotFound()
														&& !Global.strCurrentWidgetSkin.equals(plugins.get(plugins_index - 1).getPk_name())) {
													ThemeManager tm = ThemeManager
															.getInstance(ThemeSettingActivity.this);
													// Each getViewId call must follow resetSkinPackage
													// for the same package, because the id is looked up
													// in whichever skin was reset last. The old skin is
													// read first, then the new one, which leaves
													// ThemeManager on the new skin.
													tm.resetSkinPackage(
															ThemeSettingActivity.this,
															Global.strCurrentWidgetSkin);
													int sourceid = tm
															.getViewId(
																	"weather_m_forcast",
																	Global.strCurrentWidgetSkin);
													tm.resetSkinPackage(
															ThemeSettingActivity.this,
															plugins.get(
																	plugins_index - 1)
																	.getPk_name());
													int targetid = tm
															.getViewId(
																	"weather_m_forcast",
																	plugins.get(
																			plugins_index - 1)
																			.getPk_name());
													// adjust the forecast count when one of the skins lacks the forecast layout
													if (sourceid == 0 || targetid == 0) {
														if (targetid > 0) {
															Global.setISettingWidgetForcastNum(
																	4,
																	ThemeSettingActivity.this);
														} else {
															Global.setISettingWidgetForcastNum(
																	1,
																	ThemeSettingActivity.this);
														}
													}

													Global.strCurrentWidgetSkin = plugins
															.get(plugins_index - 1)
															.getPk_name();
													Global.strLastWidgetSkin = plugins
															.get(plugins_index - 1)
															.getPk_name();

													Intent i = new Intent(
															"com.pellanex.weather.widgetchanged");
													sendBroadcast(i);

													for (int j = 0; j < mAdapter
															.getArrayList()
															.size(); j++) {

														// Unlike the direct selection path, this loop has no
														// "null" package rule and only unchecks entries that
														// were found.
														if ((!mAdapter
																.getArrayList()
																.get(j)
																.getIsNotFound())) {
															mAdapter.getArrayList()
																	.get(j)
																	.setIsChecked(
																			false);
														}

													}

													mAdapter.getArrayList()
															.get(plugins_index)
															.setIsChecked(true);
													list = mAdapter
															.getArrayList();
													Global.saveStringSetting(ThemeSettingActivity.this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
													Global.saveStringSetting(ThemeSettingActivity.this,"strLastWidgetSkin", Global.strLastWidgetSkin);
													// Message 1 is posted only after both settings are
													// saved.
													handler.sendEmptyMessage(1);
												}
											}
										}
									}, false);
						}
					}
				}
			}

		} else if(themeType.equalsIgnoreCase("app_theme")) {
			// entry 0 is the built-in app theme, plugins start at entry 1
			plugins_index = index;
			if (index <= mAdapter.getArrayList().size() - 1) {
				// Short-circuit evaluation keeps index 0 from reading plugins.get(-1). There is no
				// upper bound check on plugins here, unlike the widget path.
				if (!mAdapter.getArrayList().get(index).getIsNotFound()
						&& (plugins_index <= 0 || !plugins.get(plugins_index-1).isHasUpdate())){
					if (plugins_index == 0&&
							!Global.strCurrentThemeSkin
							.equals("com.pellanex.goweather.defaulttheme")) {

						Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						Global.strLastThemeSkin = "com.pellanex.goweather.defaulttheme";

						// App themes signal the change through WeatherApp.setBThemeChanged rather
						// than a broadcast.
						WeatherApp.setBThemeChanged(true);
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(0).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
						Global.saveStringSetting(this,"strLastThemeSkin", Global.strLastThemeSkin);
						mAdapter.notifyDataSetChanged();
					} else if (plugins_index > 0  && plugins_index-1 < plugins.size()
							&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
							&& !Global.strCurrentThemeSkin
									.equals(plugins.get(plugins_index-1).getPk_name())) {

						Global.strCurrentThemeSkin = plugins.get(plugins_index-1)
								.getPk_name();
						Global.strLastThemeSkin = plugins.get(plugins_index-1)
								.getPk_name();
						WeatherApp.setBThemeChanged(true);
						
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
						Global.saveStringSetting(this,"strLastThemeSkin", Global.strLastThemeSkin);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (plugins_index > 0
							&& plugins.get(index-1).getVersion() == 0f)
						return;
					if (Plugin.isBiger(plugins.get(index-1).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index - 1).getApp_name()
												+"” " ,
										plugins.get(plugins_index - 1)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index - 1).getPk_name())
								&& plugins.get(plugins_index - 1).getMustPay() != null
								&& !plugins.get(plugins_index - 1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_main),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_main),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(
															plugins_index - 1)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												// The null checks guard the list and the entry, but
												// get(0) still needs at least one download URL.
												if(plugins!=null&&(plugins.get(plugins_index-1))!=null&&(plugins.get(plugins_index-1).getApk_download_urlList() !=null)) {
													market(plugins.get(plugins_index-1).getPk_name(),plugins.get(plugins_index-1).getApk_download_urlList().get(0));
												}
											} else {
												if (plugins_index <= 0 || plugins_index-1 >= plugins.size())
													return;
												// Cancelling still applies an isIshad plugin when it
												// differs from the current theme.
												if (plugins.get(plugins_index - 1).isIshad()
														&& !mAdapter.getArrayList().get(plugins_index - 1).getIsNotFound()
														&& !Global.strCurrentThemeSkin.equals(plugins.get(plugins_index - 1).getPk_name())) {
													Global.strCurrentThemeSkin = plugins.get(plugins_index - 1).getPk_name();
													Global.strLastThemeSkin = plugins.get(plugins_index - 1).getPk_name();

													WeatherApp.setBThemeChanged(true);
													for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

														if ((!mAdapter.getArrayList().get(j).getIsNotFound())) {
															mAdapter.getArrayList().get(j).setIsChecked(false);
														}

													}

													mAdapter.getArrayList().get(plugins_index).setIsChecked(true);
													list = mAdapter.getArrayList();
													Global.saveStringSetting(ThemeSettingActivity.this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
													Global.saveStringSetting(ThemeSettingActivity.this,"strLastThemeSkin", Global.strLastThemeSkin);
													mAdapter.notifyDataSetChanged();
												}
											}
										}
									}, false);
						}
					}
				}
			}

		}
	
	}
}
