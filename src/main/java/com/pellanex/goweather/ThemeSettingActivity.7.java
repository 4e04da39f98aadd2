package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.pellanex.goweather.data.ConfigUtils;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListAdapter;
import com.pellanex.goweather.data.ThemeListItem;
import java.util.List;

public class ThemeSettingActivity extends Activity implements AdapterView.OnItemClickListener,DialogInterface.OnKeyListener{
    static boolean stop = false;
    /**
     * The theme type decides how plugins map to list entries and which XML file stores them.
     */
    String themeType = "video_theme";
    String from = "";

    private void gotoWeatherScreen(){
		Intent intent = new Intent();
		intent.setClass(this, WeatherApp.class);
		intent.putExtra("ACTION", "ACT_SETTING");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when "from" is "com.pellanex.fromapp"; it returns to the
		// weather screen with lastScreen reset to 0.
		if(keyCode == KeyEvent.KEYCODE_BACK  &&  from.trim().equals("com.pellanex.fromapp")){
			WeatherApp.lastScreen = 0;
			gotoWeatherScreen();
			finish();
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private List<ThemeListItem> list;
    
	private ThemeListAdapter mAdapter;
	
	private List<Plugin> plugins;
	
	/**
	 * Reacts to package installs by marking the matching theme plugin as present, and relays
	 * dialog requests to Global.
	 */
	public class AppChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// strip the "package:" prefix of the data URI
			String pkg = intent.getDataString().substring(8);
			
			// For data "package:com.example.theme", the offset of 8 yields "com.example.theme".
			log("++++++++++++++++------:"+pkg);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) ) {
				if(themeType.equalsIgnoreCase("video_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// In video, widget and app modes the list holds one leading entry
								// ahead of the plugins, so plugin i maps to list entry i+1.
								if(list.get(i+1).getIsNotFound()){
									// A plugin that was previously missing loses its checked state
									// when it is installed.
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 

								try {
									// Each theme type saves to its own file, picked by locale, and
									// save failures are ignored.
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_ch.xml" : "plugins_en.xml");
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								// Only the first plugin whose package name matches is updated.
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("lwp_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// Here, unlike the other modes, list entry i maps directly to
								// plugin i.
								if(list.get(i).getIsNotFound()){
									// The new wallpaper package is selected only if no current
									// wallpaper is set, the current one is no longer installed, or
									// the current one is this package; otherwise the current
									// choice is kept.
									if(!Global.strCurrentPaperBackground.equals("") && (
											(Global.isWallpaperAnimateExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground) 
													|| Global.isWallpaperExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground)
													) && !Global.strCurrentPaperBackground.equals(plugins.get(i).getPk_name()))
										){
										list.get(i).setIsChecked(false);
									} else {
										// Only installed entries are unchecked, so exactly one
										// found entry ends up checked.
										for(int j = 0; j < list.size(); j ++) {
											if(!list.get(j).getIsNotFound()) {
												list.get(j).setIsChecked(false); 
											} 
										}
										list.get(i).setIsChecked(true);
	
										Global.strCurrentPaperBackground = plugins.get(i).getPk_name();
										Global.strLastPaperBackground = plugins.get(i).getPk_name();
	
										// The wallpaper-change broadcast goes out before the new
										// choice is saved, and a failed save is ignored.
										Intent intent1 = new Intent("com.pellanex.weather.wallpaperchanged");
										sendBroadcast(intent1);
										
										try {
											Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentPaperBackground",Global.strCurrentPaperBackground);
											Global.saveStringSetting(ThemeSettingActivity.this, "strLastPaperBackground",Global.strLastPaperBackground);
										} catch (Exception e) {}
									}
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i).setIsNotFound(false);
								
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
	
								stop = false;
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_w_ch.xml" : "plugins_w_en.xml"
											);
								} catch (Exception e) {}
								
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("widget_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// If the list has no entry i+1 yet, it is rebuilt through show()
								// and the handler, with plugin info saved first.
								if((i+1) >= list.size()){
									show(ThemeSettingActivity.this.themeType);
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									if(plugins != null && plugins.size() > 0) {
										try {
											ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
													Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml"
													);
										} catch (Exception e) {}
									}
								}
								if(list.get(i+1).getIsNotFound()){
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml"
											);
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("app_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								if((i+1) >= list.size()){
									show(ThemeSettingActivity.this.themeType);
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									if(plugins != null && plugins.size() > 0) {
										try {
											ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
													Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml"
													);
										} catch (Exception e) {}
									} 
								}
								if(list.get(i+1).getIsNotFound()){
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml"
											);
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}		
					}
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			} else if (action.equals("showToAddCityActS")){
				// The type defaults to 2 when the extra is absent.
				int type = intent.getIntExtra("type", 2);
				try {
					Global.showToAddCityActS(ThemeSettingActivity.this, type);
				} catch (Exception e) {}
			} else if (action.equals("showToAddCityActD")){
				// This dialog opens only while the location status check returns true.
				if(Global.getMyLocationStatus(ThemeSettingActivity.this)){
					int type = intent.getIntExtra("type", 2);
					try {
						Global.showToAddCityActD(ThemeSettingActivity.this, type);
					} catch (Exception e) {}	
				}
			} else if (action.equals("showSelectCityAlertDialog")){
				if(Global.getMyLocationStatus(ThemeSettingActivity.this)){
					String[] alerts = intent.getExtras().getStringArray("strings");
					try {
						Global.showSelectAlert(ThemeSettingActivity.this,alerts);
					} catch (Exception e) {}	
				}
			} else if (action.equals("closeTheAlertDialog")){
				Global.closeAlert();
			}
		}
	}
}
