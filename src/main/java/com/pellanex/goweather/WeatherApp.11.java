package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.NavIndicator;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class WeatherApp extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        Animation.AnimationListener, Handler.Callback, ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
        WeatherNow.IEventListener, WeatherForecast.IEventListener, ContextMenuManager.OnContextListener,
        AdFoldingView.FoldingListener
{
		/**
		 * Colour tables indexed [iNextVideoType][iNextVideoIdx]. Each value is a row index into
		 * Global.iColorThemeSettings.
		 */
		private static final int[][] iDefaultOrDefaultNightOrIphoneNightVideoFontColor;
		private static final int[][] iWindmillRemastereOrHDVideoFontColor;
		private static final int[][] iStaticBgColorTheme;

		//splash view;
		private View splash;
		private View splash2;
	
		private Handler hActionDelay;
		private int iNextVideoType; 
		/**
		 * -1 means no video chosen yet; resetNowColorTheme ignores it.
		 */
		private int iNextVideoIdx =  -1; 
		private boolean started = false;
	
		private NavIndicator nav_indicator;
		private ViewFlipper rollText;
		private View rollView;
		private View add_city_tip;
		
		//main layer;
		private PopupWindow main_layer;
		private ScrollGroup city_group;
		private WeatherView cur_weather_view;
		private WeatherForecast forecast_drawer;
		
		private City curCity;
		int cur_city = 0;
		static Bundle InstanceState;
		
		private boolean isShowAoyun = false;
		private boolean isGetAoYun;
		
		private TextView more_less_more;
		private TextView more_less_less;

		private SlidingSwitch day_night_switch;
		private TextView mEliteTextView;

		private boolean mIsFromGuideNotify;
		
		private boolean isPause;
		
		boolean isFirst;
		boolean shouldShow;
		public boolean isShowing;
		public boolean isClicked;
		boolean gps_network_setting;
		
		private void showHideAddCityTip(boolean show)
		{
			
			// Showing the tip hides and disables the more/less labels and the forecast drawer.
			if(show)
			{
				if (this != null) 
				{
					add_city_tip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.add_city_tip));
				}
				
				add_city_tip.setVisibility(View.VISIBLE);
				add_city_tip.setOnClickListener(this);
				more_less_more.setVisibility(View.INVISIBLE);
				more_less_more.setEnabled(false);
				more_less_less.setVisibility(View.INVISIBLE);
				more_less_less.setEnabled(false);
				
				forecast_drawer.setVisibility(View.INVISIBLE);
				forecast_drawer.setEnabled(false);
				
				if (Global.isUseVideoExist(this) ) 
				{
					// No background, or the default video: the day/night group is hidden. Any
					// other background shows it but disabled.
					if (Global.strCurrentBackground == null || Global.strCurrentBackground.equals("") || Global.isUseDefaultVideo(this)) 
					{
						if (null == main_layer) 
						{
							// These early returns also skip re-enabling rollText at the end.
							return;
						}
						View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
						docker_updown_group.setVisibility(View.INVISIBLE);
						docker_updown_group.setEnabled(true);
						day_night_switch.setVisibility(View.INVISIBLE);
						
					}
					else 
					{
						if (null == main_layer || null == main_layer.getContentView()) 
						{
							return;
						}
						View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
						docker_updown_group.setVisibility(View.VISIBLE);
						docker_updown_group.setEnabled(false);
					}
					
				}
				else
				{
					if (null == main_layer) 
					{
						return;
					}
					View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
					docker_updown_group.setVisibility(View.INVISIBLE);
					docker_updown_group.setEnabled(true);
					day_night_switch.setVisibility(View.INVISIBLE);
				}
		
			}
			else 
			{
				// Hiding acts only when the tip is actually visible. It restores the "more" label
				// but not the "less" label.
				if (add_city_tip.getVisibility()==View.VISIBLE)
				{
					add_city_tip.clearAnimation();
					add_city_tip.setVisibility(View.GONE);
					more_less_more.setVisibility(View.VISIBLE);
					more_less_more.setEnabled(true);
					forecast_drawer.setVisibility(View.VISIBLE);
					forecast_drawer.setEnabled(true);
					if (Global.isUseVideoExist(this) ) 
					{
						if (null == main_layer) 
						{
							return;
						}
						if (Global.strCurrentBackground == null || Global.strCurrentBackground.equals("") || Global.strCurrentBackground.equals("setting_no_night_video")) 
						{
							View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
							docker_updown_group.setVisibility(View.INVISIBLE);
							docker_updown_group.setEnabled(true);
							day_night_switch.setVisibility(View.INVISIBLE);
						}
						else 
						{
							View docker_updown_group = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);	
							docker_updown_group.setVisibility(View.VISIBLE);
							docker_updown_group.setEnabled(false);
						}
						
					}
				}
			}
			if (rollText.getVisibility()==View.VISIBLE)
			{
				rollText.setEnabled(true);
			}
		}
		
		void setCurSel(int idx) 
		{
			cur_city = idx;
			// Without a built city group, the activity reruns onCreate with the last saved bundle
			// instead of selecting.
			if (null == city_group) 
			{
				this.onCreate(InstanceState);
				return ;
			}
			Global.setCurCityIdx(cur_city);
			city_group.setCurSel(cur_city, true, false);
			cur_weather_view = (WeatherView)city_group.getCurSel();
			// The index had no view, so the selection falls back to the first city and the weather
			// UI is rebuilt.
			if (null == cur_weather_view) 
			{
				cur_city = 0;
				prepareAndShowWeather(false); 
				return ;
			}
			curCity = cur_weather_view.getCity();
			if (null!=curCity && !curCity.isValid()) 
			{
				String dir = WeatherApp.this.getFilesDir().getAbsolutePath();
				// Make sure the private dir ends in '/' before the file name is appended, e.g.
				// ".../files" + "/" + code + ".dat".
				if (dir.charAt(dir.length() - 1) != '/') 
				{
					dir = new StringBuilder().append(dir).append("/").toString();
				}
				// The my-location city is stored under its own file name, other cities under their
				// code. The loaded copy replaces the invalid one only if it is valid itself.
				City c = City.deserialize(new StringBuilder().append(dir).append(curCity.isMyLocationCity() ? Global.getLctFileNameStr(WeatherApp.this) : curCity.getCode()).append(".dat").toString(), curCity.getCityType(),this);
				if (null != c && c.isValid()) 
				{
					curCity = c;
				}
				cur_weather_view.setCity(curCity,false,this);
			}
			
			forecast_drawer.updateContent(curCity);
			// The my-location page is an extra page: 3 cities with location on gives 4 indicator
			// items.
			nav_indicator.setTotalItem(Global.getMyLocationStatus(this) ? Global.getCityCount() + 1 : Global.getCityCount());
			nav_indicator.setCurItem(Global.getCurCityIdx());
		}
		
	
		private boolean isNeedAutoUpdate(String fileName)
		{
			if(!Global.bSettingAutoUpdate)
			{
				return false;
			}
			
			if(fileName != null)
			{
				String path = Global.getPrivateDir(this) + fileName + ".dat";
				File f = new File(path);
				long time = f.lastModified();
				if(time <= 0)
				{
					return false;
				}
				else
				{
					Calendar calendar = Calendar.getInstance();
					long nowTime = calendar.getTimeInMillis(); 
					// Age in seconds, compared against a duration in seconds. Example: a file
					// written 7200 s ago with a duration of 3600 needs an update. A missing file
					// has lastModified 0 and never triggers one.
					long diff = (nowTime - time)/1000;
					if(diff > Global.iSettingAutoUpdateDuration)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			
			return false;
			
		}
		
		
		private void startSplash() 
		{
			// Skipped when the activity was opened from the guide notification.
			if(!mIsFromGuideNotify && null != splash2)
			{
				splash2.setVisibility(View.VISIBLE);
			}
		}
		
		private void prepare() 
		{
		    prepareAndShowWeather(true);

		    startRegAndUpdate();
		    
		    if (Global.isChineseLocale(this) && isShowAoyun) 
		    {
		    	isGetAoYun = true;
		    	new Thread()
		    	{
		    		@Override
		    		public void run() 
		    		{
		    			
		    			// Polls every 30 s and sleeps while paused. Clearing isGetAoYun stops the
		    			// loop only after the current sleep, so up to 30 s later.
		    			while (isGetAoYun && WeatherApp.this != null) 
		    			{
		    				if (isPause) 
		    				{
								try {
									sleep(30000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
		    				else 
		    				{
		    					refreshAoYunInfo();
		    					try {
		    						// 30s
		    						sleep(30000);
		    					} catch (InterruptedException e) {
		    						e.printStackTrace();
		    					}
							}
		    				
		    			}
		    		}
		    	}.start();
		    }
		    
		    
		    // First run only: isFirst is cleared at the end so the config and log cleanup happens
		    // once per instance.
		    if (isFirst)
			{	
		    	hActionDelay.sendEmptyMessage(19);
		    	
				//clean config file when it is the first time 
				File configFile = new File(WeatherL.tootpath+"/goweather/config/");
				if (configFile.exists()) 
				{
					String strlist[] = configFile.list();
					if (null != strlist) 
					{
						for (int i = 0; i < strlist.length; i++) 
						{
							deleteFileInDirectory(new StringBuilder().append(WeatherL.tootpath).append("/goweather/config/").append(strlist[i]).toString());
						}
					}
				}
				File log = new File(new StringBuilder().append(Global.getSDCardDir()).append("/goweatherlog/").append("log.txt").toString());
				if (log.exists()) 
				{
					log.delete();
				}
				Global.getNewTutorialRes(this);
				isFirst = false;
			}
	    }

		private void endSplash() 
		{
			
			if (null != splash2) 
			{
				splash2.setOnClickListener(null);
				splash2.setVisibility(View.GONE);

				if (rollText.getVisibility()==View.VISIBLE)
				{
					rollText.setSelected(true);
				}
				
				// Nulling splash2 before prepare() ensures prepare runs at most once, even if
				// endSplash is called again.
				splash2 = null;
				prepare();
			}
			
			if(null != splash)
			{
				splash.setOnClickListener(null);
				splash.setVisibility(View.GONE);
				splash = null;
			}
			
			log("======endsplash======="+started);
			// 4 is View.INVISIBLE. A content view deliberately made invisible stays so; any other
			// state becomes VISIBLE.
			if (null != main_layer && null != main_layer.getContentView() && 4 != main_layer.getContentView().getVisibility()) 
			{
				main_layer.getContentView().setVisibility(View.VISIBLE);
			}
			started = true;
			
			
			if(!mIsFromGuideNotify)
			{
				Time createTime = new Time();
				createTime.set(0,0,0,1,4,2013);
				
				Time nowTime = new Time();
				nowTime.setToNow();
				
				
				boolean showGuideNotify = true;
				// After the fixed createTime, the guide is shown on every entry. Before it, only
				// on the first entry, which is recorded in "guide_show_on_enter".
				if(Time.compare(nowTime, createTime) >= 0)
				{
					showGuideNotify = true;
				}
				else
				{
					showGuideNotify = false;
				}
				
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				boolean guideOn = prefs.getBoolean("guide_show_on_enter", false);
				// Never shown while Util.isGoWeatherExExist reports true.
				if((!guideOn || showGuideNotify) && !Util.isGoWeatherExExist(this))
				{
					if(!guideOn)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("guide_show_on_enter", true);
						editor.commit();
					}
					Intent intent = new Intent(this, GuideToEXActivity.class);
					startActivity(intent);
				}
			}
			
			
		}
		
		/**
		 * Returns true when version.dat holds exactly the current versionCode, and also when the
		 * file is missing or unreadable. It returns false only when a different code is stored.
		 */
		private boolean isNewInstall()
		{
			boolean result = false;
			int ver = 0;
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				ver = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) 
			{
				
				
			}
			
			DataInputStream dis = null;
			try {
				FileInputStream fis = openFileInput("version.dat");
				dis = new DataInputStream(fis);
				int verOld = dis.readInt();
				if(verOld == ver)
				{
					//not new run
					result = true;
				}
				else
				{
					result = false;
				}
				
				
			} catch (Exception e) 
			{
				return true;
			} finally
			{
				if(dis != null)
				{
					try {
						dis.close();
					} catch (IOException e) {}
				}
			}
			return result;
		}
		
		/**
		 * Returns true when no readable version.dat exists (after writing the current code) or
		 * after an upgrade from a nonzero stored code. Otherwise returns false, including on a
		 * downgrade, which leaves the file as it is.
		 */
		private boolean isFirstRun()
		{
			PackageManager manager = getPackageManager();
			boolean firstRun = false;
			int ver = 0;
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				ver = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) 
			{
				
				
			}
			
			DataInputStream dis = null;
			int verOld;
			try {
				FileInputStream fis = openFileInput("version.dat");
				dis = new DataInputStream(fis);
				verOld = dis.readInt();
			} catch (Exception e) 
			{
				// no stored version yet: store the current one
				saveVersionCode(ver);
				return true;
			} finally
			{
				if(dis != null)
				{
					try {
						dis.close();
					} catch (IOException e) {}
				}
			}
			
			// Only a stored version below the current one counts as an upgrade, and the new code
			// is saved. A stored 0 is overwritten but does not return true, so the city-init flags
			// stay untouched.
			if (ver > verOld) 
			{
				saveVersionCode(ver);
				if (verOld != 0) 
				{
					Global.isCityFirstInit = true;
					Global.isEnglishCityFirstInit = true;
					firstRun = true;
				}
			}
			
			return firstRun;
		}
		
		/**
		 * Write failures are swallowed. A missing file makes isFirstRun report true again on the
		 * next launch. The int is written as 4 big-endian bytes, matching readInt in both readers.
		 */
		private void saveVersionCode(int ver)
		{
			DataOutputStream dos = null;
			try {
				dos = new DataOutputStream(openFileOutput("version.dat", 3));
				
				dos.writeInt(ver);
			} catch (Exception e) {
			}
			finally
			{
				if(dos != null)
				{
					try {
						dos.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		
		private void startStopCurCityRefresh(boolean bStart) 
		{
			if (null != cur_weather_view) 
			{
				cur_weather_view.startStopLoadingUI(bStart);
			}
			
			if (null!=curCity) 
			{
				if (bStart) 
				{
					curCity.refresh(false, false);
				}
				else {
					curCity.cancel();
				}
			}
		}
		/**
		 * Assumes child view i and Global.getCity(i) describe the same city. A null city still
		 * gets its loading UI toggled.
		 */
		private void startStopAllCityRefresh(boolean bStart) 
		{
			for (int i = 0; i < city_group.getChildCount(); i++) 
			{
				City city = Global.getCity(i);
				if (null!=city) 
				{
					if (bStart) 
					{
						city.refresh(false, false);
					}
					else {
						city.cancel();
					}
				}
				((WeatherView)city_group.getChildAt(i)).startStopLoadingUI(bStart);
			}
		}
		private void cancelAllRefresh()
		{
			// Iterates Global's city list, not the view group. Cities already cancelled are left
			// alone.
			for (int i = 0; i < Global.getCityCount(); i++) 
			{
				City city = Global.getCity(i);
				if (!city.isCancelled()) 
				{
					city.cancel();
				}
			}
		}

		
		private void resetNowColorTheme() 
		{
			Context colorContext = null;
			int day_color  =0;
			int night_color=0;
			try
			{
				colorContext = this.createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);

				day_color = colorContext.getResources().getIdentifier("day_color", "array",Global.strCurrentBackground);
				night_color = colorContext.getResources().getIdentifier("night_color", "array", Global.strCurrentBackground);
			}catch(Exception e)
			{
				e.printStackTrace();
				night_color = 0;
			}
			
			int[][] iColorTheme = null;
			if (!Global.isSettingStaticBg() && null!=colorContext && 0!=day_color) 
			{
				// Both arrays must hold at least 6 entries, each parseable as an int. Otherwise
				// the loop throws out of this method.
				String day_color_str [] = colorContext.getResources().getStringArray(day_color);
				String night_color_str [] = colorContext.getResources().getStringArray(night_color);
				iColorTheme = new int[6][2];
				for (int i = 0; i < iColorTheme.length; i++) 
				{
					iColorTheme[i][0] = Integer.parseInt(day_color_str[i]);
					iColorTheme[i][1] = Integer.parseInt(night_color_str[i]);
				}
			}
			else if (isStaticBg()) 
			{
				iColorTheme = iStaticBgColorTheme;
			}
			else if (Global.isWindmillRemastereVideoOrHDVideo())
			{
				iColorTheme = iWindmillRemastereOrHDVideoFontColor;
			}
			else 
			{
				iColorTheme = iDefaultOrDefaultNightOrIphoneNightVideoFontColor;
			}
			
			// A custom theme builds a 6x2 table, so iNextVideoIdx must be 0 or 1 there. An index
			// out of range, including the initial -1, leaves all colours unchanged.
			if (iNextVideoType<0 || iNextVideoType>=iColorTheme.length || iNextVideoIdx<0 || iNextVideoIdx>=iColorTheme[iNextVideoType].length) 
			{
				return ;
			}
			// iWay selects a row of Global.iColorThemeSettings. Column 0 of that row colours the
			// more/less labels.
			int iWay = 0;
			if ( Global.isUseVideoExist(this) ) 
			{
				iWay = Global.isUseDefaultVideo(this) ? iColorTheme[iNextVideoType][iNextVideoIdx] : iColorTheme[iNextVideoType][iNextVideoIdx];
			}
			else
			{
				iWay = iColorTheme[iNextVideoType][iNextVideoIdx];
			}
			if (null != city_group) 
			{
				for (int i = 0; i < city_group.getChildCount(); i++) 
				{
					((WeatherView)city_group.getChildAt(i)).setColorTheme(iWay);
				}
				
				if (more_less_more!=null) 
				{
					more_less_more.setTextColor(Global.iColorThemeSettings[iWay][0]);
				}
				if (more_less_less!=null) 
				{
					more_less_less.setTextColor(Global.iColorThemeSettings[iWay][0]);
				}
				if (mEliteTextView != null) 
				{
					// Theme 0 gets white elite text; every other theme gets black.
					if (iWay == 0) {
						mEliteTextView.setTextColor(0xffffffff);
					}else {
						mEliteTextView.setTextColor(0xff000000);
					}
				}
			}
		}
		
		/**
		 * Also registers this activity for more-info updates on the current view, even when only
		 * hiding.
		 */
		private void showHideMoreLess(View v,boolean bShow,final boolean bAnim)
		{
			if (null!=cur_weather_view) 
			{
				cur_weather_view.setMoreInfoUpdateListener(this);
			}
			v.clearAnimation();
			if(bAnim)
			{
				
				TranslateAnimation ta;
				AlphaAnimation aa;
				if(bShow)
				{
					// Slides in from a third of the width to the left, e.g. width 300 starts at
					// -100, over 250 ms.
					ta = new TranslateAnimation(Animation.ABSOLUTE, -v.getWidth()/3, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					aa = new AlphaAnimation(0, 1);
				}
				else
				{
					ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -v.getWidth()/3, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
					aa = new AlphaAnimation(1, 0);
				}
				ta.setInterpolator(new DecelerateInterpolator());
				aa.setInterpolator(new LinearInterpolator());
				
				AnimationSet set = new AnimationSet(false);
				set.addAnimation(ta);
				set.addAnimation(aa);
				
				set.setDuration((bShow)?250:200);
				// Hiding runs 200 ms and keeps the final faded, offset state. This activity gets
				// the animation callbacks.
				if(!bShow)
				{
					set.setFillAfter(true);
					set.setAnimationListener(this);
				}
				v.startAnimation(set);
				// Kept VISIBLE so the hide animation can play. Fill-after keeps it transparent
				// afterwards.
				v.setVisibility(View.VISIBLE);
				
			}
			else
			{
				v.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
			}
			if(bShow)
			{
				v.setEnabled(true);
			}
			else
			{
				v.setEnabled(false);
			}
		}
		
		public void showLctnSetting() 
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.my_location_setting)
					.setMessage(R.string.mylocation_summary)
					.setCancelable(false)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int which) 
								{
										// isClicked guards against a second tap while the first is
										// handled.
										if (!isClicked) 
										{
												isClicked = true;
												// With neither GPS nor network available,
												// my-location is switched off and the user is
												// offered the system settings.
												if (!Global.gpsIsEnabled(WeatherApp.this)
														&& !Global
																.networkIsEnabled(WeatherApp.this)) 
												{
													Global
															.saveBooleanSetting(
																	WeatherApp.this,
																	"enableMyLocation",
																	false);
													showGotoSetting();
												} 
												else
													startGetMyLocation();
												isClicked = false;
										}
										WeatherApp.this.isShowing = false;
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The negative button restores the rolling text if it was
									// hidden pending this dialog.
									if (rollView.getVisibility()==View.INVISIBLE && shouldShow) 
									{
										rollView.setVisibility(View.VISIBLE);
										shouldShow = false;
									}
									WeatherApp.this.isShowing = false;
								}
							}).show();
		}

		private void startGetMyLocation() 
		{
			showHideAddCityTip(false);
			// Disabled providers are turned off in the settings so locating only uses what is
			// available.
			if (!Global.gpsIsEnabled(WeatherApp.this)) 
			{
				Global.useGPS = false;
				Global.saveBooleanSetting(WeatherApp.this,"useGPS", false);
			}
			if (!Global.networkIsEnabled(WeatherApp.this)) 
			{
				Global.useNetwork = false;
				Global.saveBooleanSetting(WeatherApp.this,"useNetwork", false);
			}
			Global.saveBooleanSetting(WeatherApp.this,"isOpeningMyLocation", true);
			Global.saveBooleanSetting(WeatherApp.this,"enableMyLocation", true);
			
			// The placeholder label is inserted as the location city at index 0, hence
			// getChildAt(0) and setCurSel(0). The last argument is 1 for Chinese locale, 2
			// otherwise.
			addLocationCityToCityGroup(Global.isChineseLocale(WeatherApp.this) ? "正在定位..."
					: "Locating...", "",
					Global.isChineseLocale(WeatherApp.this) ? 1 : 2);
			
			if (null!=city_group) 
			{
				WeatherView mylctView = (WeatherView) city_group.getChildAt(0);
				if (null!=mylctView) 
				{
					mylctView.showGpsGif(true,true);
				}
			}
			setCurSel(0);
			if (rollView.getVisibility()==View.INVISIBLE && shouldShow) 
			{
				rollView.setVisibility(View.VISIBLE);
				shouldShow = false;
			}
			Global.analyticsOnEvent(WeatherApp.this,"MY_LOCATION_STATUS", "Main Open");//statistics from main;
			Global.analyticsOnEvent(WeatherApp.this,"MY_LOCATION_STATUS", "_MyLocation Enable");
			
			Intent Intent_TriggerCityLocation = new Intent(
					"getMyLocationCityInfo");
			Intent_TriggerCityLocation.putExtra("request_type",
					"8");
			sendBroadcast(Intent_TriggerCityLocation);
			if(Global.getCityCount() <= 0)
			{
				Global.setICurNotificationCity(this, 100);
				Global.setICurWallpaperCity(this, 100);
				Global.setICurWidgetCity(this, 100);
			}
			
		}
		
		public void showGotoSetting() 
		{
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
					R.string.to_setting).setMessage(
					R.string.to_setting_summary)
					.setCancelable(false).setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Flag set before leaving for system location settings.
									gps_network_setting = true;
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) 
								{
									// Cancel still starts locating with whatever providers remain.
									startGetMyLocation();
								}
							}).show();
		}
		
}
