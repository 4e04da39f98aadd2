package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.evrotia.core.util.Loger;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.util.Util;
import java.io.File;
import java.io.IOException;

/**
 * Main weather screen. It owns the background video player, the day/night switch and the forecast
 * drawer, and it is the listener for all of their events.
 */
public class WeatherApp extends Activity
    implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, 
    MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, 
    View.OnClickListener, Animation.AnimationListener, Handler.Callback, 
    ScrollGroup.IEventListener, SlidingSwitch.IEventListener, 
    WeatherNow.IEventListener, WeatherForecast.IEventListener, 
    ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener 
{
    public static boolean IS_FIRST_START;
    private int iNextVideoType;
    /**
     * -1 means the day/night index is worked out from the current city's time. 0 is day and 1 is
     * night.
     */
    private int iNextVideoIdx = -1;
    private static boolean bChanged = false;
    /**
     * This field is static, so these bitmaps outlive any one activity instance. onDestroy recycles
     * them and clears the field.
     */
    private static Bitmap iStaticNightBgLegend[];
    private int wwwrss_day_bgId;
    private int wwwrss_night_bgId;
    boolean bExit = false;
    private boolean bResetVideoBgWhenRestart = true;
    private SQLiteDatabase database;
    private boolean useNight = false;
    private boolean useHD = false;
    private boolean isUseIn = true;
    private boolean restart = false;
    private SurfaceHolder holder;
    private SurfaceView video_bg;
    private ViewFlipper rollText;
    private View rollView;
    private boolean started = false;
    private boolean isDay = true;
    private boolean bUseStaticBg;
    /**
     * Indexed by the weather type after playBgVideo clamps it. The order must line up with the
     * other video name arrays used at the same index.
     */
    public static final String strVideoBgSrcday[] = {
        "sunny_day_01_1.3.mp4", "cloudy_day_01_1.3.mp4", "darkcloudy_day_01_1.3.mp4", "rainy_day_01_1.3.mp4", "snowy_day_01_1.5.mp4", "foggy_day_01_1.3.mp4"
    };
    public static final String strNightVideoBgSrcInPhone[] = {
        "sunny_night_01_1.3.mp4", "cloudy_night_01_1.3.mp4", "darkcloudy_night_01_1.3.mp4", "rainy_night_01_1.3.mp4", "snowy_night_01_1.3.mp4", "foggy_night_01_1.3.mp4"
    };
    private ImageView video_mask;
    private MediaPlayer player;
    public static WeatherApp instance;
    private PopupWindow main_layer;
    private TextView more_less_more;
    private TextView more_less_less;
    private WeatherForecast forecast_drawer;
    private DBAdapter mDBAdapter;
    private Handler hActionDelay;
    private City curCity;
    private boolean scroll_ToTime;
    private int scroll_TimeNum;
    boolean isScroll;
    private boolean isGetAoYun;
    private int showCount;
    private Context friendcontext;
    private boolean p_r_ToTime;
    private int p_r_TimeNum;
    private BroadcastReceiver batteryReceiver;
    private SlidingSwitch day_night_switch;
    boolean isRegisted;
    boolean isConnected;
    static Intent service;
    private ServiceConnection connection;
 
    
    @Override
    protected void onDestroy() {
        p_r_TimeNum = 0;
        p_r_ToTime=false;
        scroll_TimeNum = 0;
        scroll_ToTime=false;
        Global.appIsReady = false;
        try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// That is why there is both the isRegisted guard and the catch.
			if (batteryReceiver != null && isRegisted) {
				WeatherApp.this.unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {
		}
        // Unbind only after a successful bind. The static service intent is cleared along with it.
        if (connection != null && isConnected) {
			WeatherApp.this.unbindService(connection);
			WeatherApp.service = null;
		}
        bChanged = false;
        Global.release(this);
        if (main_layer != null){
            try{
                main_layer.dismiss();
            } catch (Exception exception){ }
            main_layer = null;
        }
        if(database != null){
            database.close();
        }
        if (player != null) {
            player.release();
        }
        holder = null;
        if (iStaticNightBgLegend != null){
            for (int i = 0; i < iStaticNightBgLegend.length; i++)
                if (iStaticNightBgLegend[i] != null)
                    iStaticNightBgLegend[i].recycle();

            // Nulling the static array stops a later instance from recycling these bitmaps a
            // second time.
            iStaticNightBgLegend = null;
        }
        showHideAddCityTip(false);
        Global.saveSetting(this);
        dismissProgressDlg();
        if(mDBAdapter != null){
        	mDBAdapter.close();
        }
        // The superclass call comes last, after every resource this activity holds has been
        // released.
        super.onDestroy();
    }

    //退出应用程序
    public void exitApp(){
    	// The exit broadcast goes out before state is reset and finish() is called.
    	Intent intent = new Intent("weatherAppExit");
    	sendBroadcast(intent);
        p_r_TimeNum = 0;
        p_r_ToTime=false;
        scroll_TimeNum = 0;
        scroll_ToTime=false;
        Global.appIsReady = false;
        bExit = true;
        cancelAllRefresh();
        instance = null;
        isGetAoYun = false;

        // The count is persisted only when it is non-zero, so a zero count never overwrites a
        // stored value.
        if (showCount != 0) {
            saveAoYunCountToLocal(showCount);
        }
        IS_FIRST_START = true;

        finish();
    }

    //到添加城市界面
    public void gotoAddCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddCityActivity.class);
        startActivity(intent);
    }

    public void gotoAddChinaCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AddChinaCityActivity.class);
        startActivity(intent);
    }

    public void gotoEditCityScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, EditCityActivity.class);
        startActivity(intent);
    }

    public void gotoThemeSettingScreen()
    {
        Intent intent = new Intent(this, SettingThemeTabActivity.class);
        intent.setAction("com.pellanex.fromapp");
        startActivity(intent);
    } 

    private void gotoAboutScreen()
    {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    public void gotoSettingScreen(){
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivity(intent);
    }

    public void gotoFeedbackScreen()
    {
        Global.setButType(-1);
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void playBgVideo(final int type, final int iNextVideoIdx, boolean bFadeInOut){
        Loger.d("Test", "playBgVideo type = " + type + ", idx = " + iNextVideoIdx + ", bFadeInOut = " + bFadeInOut);
        int idx = 0;
        AssetFileDescriptor afd = null; 
        String pakeageName = Global.strCurrentBackground;
        if (Global.isUseVideoExist(WeatherApp.this)) {
            if ((Global.strCurrentBackground == null)
            // \u6CA1\u6709\u9009\u81EA\u5DF1\u7684\u89C6\u9891,  \u4E0D\u80FD\u5207\u6362\u661F\u66DC\u90E8\u5206
                    | (Global.strCurrentBackground.equals(""))
                    // \u9009\u81EA\u5DF1\u89C6\u9891\u65F6,  \u4E0D\u80FD\u5207\u6362\u661F\u66DC\u90E8\u5206
                    | (Global.isUseDefaultVideo(WeatherApp.this))) {

                // \u6253\u5F00\u5929\u6C14\u754C\u9762\u65F6, \u9690\u85CF\u81EA\u5DF1\u89C6\u9891\u9009\u9879
                if (main_layer != null) {
                    View root = main_layer.getContentView().findViewById(
                            R.id.weatherview_day_night_group);
                    root.setVisibility(View.INVISIBLE);
                    root.setEnabled(true);
                }
                day_night_switch.setVisibility(View.INVISIBLE);
            } else {
                // \u52A0\u9009\u89C6\u9891\u5207\u6362\u4E0B\u9762\u7684\u6309\u94AE(\u767D\u5929\u51FA\u65F6)
                day_night_switch.setVisibility(View.VISIBLE);
                day_night_switch.setEventListener(WeatherApp.this);
                
                if (main_layer != null) {
                    View root = main_layer.getContentView().findViewById(
                            R.id.weatherview_day_night_group);
                    root.setVisibility(View.VISIBLE);
                    root.setEnabled(true);
                }
            }

            // \u81EA\u52A8\u5207\u6362\u6309\u94AE,
            if (iNextVideoIdx == -1) {
            	
                // An index of -1 asks for automatic day/night. When the default video is in use,
                // the result is forced to day whether or not a valid city exists.
                if (curCity != null && curCity.isValid()) {
                    isDay = Util.isDayTime(curCity);
                    //\u9009\u81EA\u5DF1\u89C6\u9891\u65F6\u9ED8\u8BA4\u767D\u5929
                    if (Global.isUseDefaultVideo(WeatherApp.this)) {
                    	isDay = true;
                    }
                } else {                   
                    if (Global.isUseDefaultVideo(WeatherApp.this)) {
                    	isDay = true;
                    } else {
                        isDay = Util.isDayTime(null);
                    }
                }
                
                if (isDay) {
                    idx = 0; // 0 = \u767D\u5929
                } else {
                    idx = 1; // 1 = \u9ED1\u591C
                }

                if (day_night_switch != null) {
                	// Keeps the switch position in step with the index chosen here.
                	day_night_switch.setSwitchMode(idx == 0, true, false);
                }
            } else {
                idx = iNextVideoIdx;
            }
            
        } else {
            // \u6CA1\u6709\u81EA\u5DF1\u7684\u89C6\u9891 \u4E0D\u80FD\u5207\u6362\u65F6>>\u53CC\u738B\u4E00\u6837\u9690\u85CF\u5939\u5177 idx=0\u767D\u5929
            // \u6253\u5F00\u5929\u6C14\u754C\u9762\u65F6, \u9690\u85CF\u81EA\u5DF1\u89C6\u9891\u9009\u9879
            if (main_layer != null) {
                View root = main_layer.getContentView().findViewById(R.id.weatherview_day_night_group);
                root.setVisibility(View.INVISIBLE);
                root.setEnabled(true);
            }

            day_night_switch.setVisibility(View.INVISIBLE);
            // Without video support there is no night choice, so the day index is always used.
            idx = 0;
        }

        video_bg.setBackgroundColor(Color.TRANSPARENT);

        // Clamps the type into the array range. With 6 entries, type -1 becomes 0 and type 9
        // becomes 5. Every name array indexed below must be at least this long.
        iNextVideoType = Math.max(0, Math.min(strVideoBgSrc.length - 1, type));
        this.iNextVideoIdx = idx;
 
        // Both fields are stored above this branch, so they still hold the request when only the
        // mask animation starts here.
        if (bFadeInOut) {
            startVideoMaskAnim(true);
        } else {
            if(Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")){
            	useHD = true;
			}else {
				useHD = false;
			}
            Loger.d("Test", "strCurrentBackground = " + Global.strCurrentBackground + ", iNextVideoType = " + iNextVideoType);
            String video_path = null;
            if(this.iNextVideoIdx == 0){ // 0 = \u767D\u5929
            	if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_day_bgId);
				}
            	// The installed-package or night-video-package case reads from an AssetManager.
            	// The other cases try a file path first.
            	if ((Global.isApkExist(WeatherApp.this, pakeageName)) 
            			| (pakeageName.equals("com.pellanex.nightvideo")) 
            			| (pakeageName.equals("com.pellanex.iphonenightvideo"))) {
					// isUseIn is true for a package outside the vendor prefix, or for either
					// night-video package. In that case this app's own assets are read with no
					// "video/" prefix. Otherwise the other package's assets are read under
					// "video/".
					isUseIn = (pakeageName.indexOf("com.pellanex") < 0) 
					| (pakeageName.equals("com.pellanex.nightvideo")) 
					| (pakeageName.equals("com.pellanex.iphonenightvideo"));
					
					AssetManager manager = null;
					if (isUseIn) {
						manager = getAssets();
					} else {
						try {
							// Reading another package's assets needs a context for that package.
							// If the package is not found, the manager stays null and the bundled
							// day asset is used instead.
							friendcontext = createPackageContext(
									pakeageName, Context.CONTEXT_IGNORE_SECURITY);
							manager = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					try {
						if (manager != null) {
							afd = (manager.openFd((isUseIn ? "" : "video/") + (useHD ? strHDVideoBgSrcInPhone[iNextVideoType] : strVideoBgSrcday[iNextVideoType])));
							afd.getFileDescriptor();
							Loger.d("Test", ">>>>>>>>>>>>>>>>>>>>>>>");
						} else {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
							Loger.d("Test", "<<<<<<<<<<<<<<<<<<<<<<<<<<");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
            	}else if(pakeageName.equals("com.pellanex.defaultVideosRemastered")){
            		// Lookup order is SD card, then the private directory, then the bundled asset.
            		// video_path keeps the last path tried even when afd is used instead.
            		video_path = Global.getSDCardDir()
            				+ strRemasteredDayVideoBgSrc[iNextVideoType];
            		if (!new File(video_path).exists()) {
            			video_path = Global.getPrivateDir(WeatherApp.this)
            					+ strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
            		}
            		if (!new File(video_path).exists()) {
            			try {
            				afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
            				afd.getFileDescriptor();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}else {
            		video_path = Global.getSDCardDir()
            				+ strHDVideoBgSrc[iNextVideoType];
            		if (!new File(video_path).exists()) {
            			video_path = Global.getPrivateDir(WeatherApp.this)
            					+ strHDVideoBgSrcInPhone[iNextVideoType];
            		}
            		if (!new File(video_path).exists()) {
            			try {
            				afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
            				afd.getFileDescriptor();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}
			}else { // 1 = \u9ED1\u591C
				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_night_bgId);
				}
				if (Global.isApkExist(WeatherApp.this, pakeageName)) {
					// At night, only a package outside the vendor prefix counts as in-app. In that
					// case the day-named asset is opened and the roll view keeps the day
					// background.
					isUseIn = (pakeageName.indexOf("com.pellanex") < 0);
					AssetManager manager = null;

					if (isUseIn) {
						manager = getAssets();
						if (rollView.getVisibility() == View.VISIBLE) {
							rollView.setBackgroundResource(wwwrss_day_bgId);
						}
					} else {
						try {
							friendcontext = createPackageContext(
									pakeageName, Context.CONTEXT_IGNORE_SECURITY);
							manager = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					try {
						if (manager != null) {					
							manager.list("");
							afd = (manager.openFd((isUseIn ? strVideoBgSrcday[iNextVideoType] : ("video/" + (useHD ? strHDNightVideoBgSrcInPhone[iNextVideoType] : strNightVideoBgSrcInPhone[iNextVideoType])))));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}

					} catch (IOException e) {
						try {
							afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else {
					// Selects the night-video file set. Otherwise the HD set is used, and if that
					// is off, the remastered set.
					if(Global.strCurrentBackground.equals("com.pellanex.nightvideo")){
						useNight = true;
					}else {
						useNight = false;
					}
					if (useNight) {
						video_path = Global.getSDCardDir()
								+ strNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
									+ strNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					} else if(useHD) {
						video_path = Global.getSDCardDir()
								+ strHDNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
							+ strHDNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					}else {
						video_path = Global.getSDCardDir()
								+ strRemasteredNightVideoBgSrc[iNextVideoType];
						if (!new File(video_path).exists()) {
							video_path = Global.getPrivateDir(WeatherApp.this)
							+ strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
						}
						if (!new File(video_path).exists()) {
							try {
								afd = getAssets().openFd(strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
							}
						}
					}
				}
				
			}
            
            Loger.d("Test", "video_path = " + video_path);
            
            bUseStaticBg = Global.isSettingStaticBg();
            log("onAnimationEndbUseStaticBg = " + bUseStaticBg);
            isScroll = false;
            // A video plays only when the static background is off and the request is for day, has
            // no path, or has a path that exists. Every other case shows the static image.
            if (!bUseStaticBg && (this.iNextVideoIdx == 0 || video_path == null || Util.isFileExist(video_path))) {
                try {
                	boolean isExit = Global.isApkExist(WeatherApp.this, pakeageName);
					// The descriptor route is taken when the background package is installed, or
					// when the night-video setting is on during day. All other cases play by path.
					if
					((Global.isUseNightVideo(WeatherApp.this) && this.iNextVideoIdx == 0)
							| isExit) {
						Loger.d("Test", "resetAndPlayVideo(afd) >>>>>>>>>>>>>>>>>>>>>>>>");
						resetAndPlayVideo(afd);
					} else {
						Loger.d("Test", "resetAndPlayVideo(video_path) >>>>>>>>>>>>>>>>>>>>>>>>>>>");
						resetAndPlayVideo(video_path);
					}
				} catch (Exception e) {
					e.printStackTrace();
					startVideoMaskAnim(false);
				}
            } else {
                showHideStaticBg(true, iNextVideoType, this.iNextVideoIdx == 0);

                startVideoMaskAnim(false);
            }

            resetNowColorTheme();

            if (rollText.getVisibility() == View.VISIBLE) {
                rollText.setSelected(true);
            }
        }
    }

    public void cancelPendingVideo(){
        hActionDelay.removeMessages(2);
    }

    public boolean isStaticBg()
    {
        return bUseStaticBg;
    }

    public void onCommonUIWeatherUpdated(City city, boolean bFade) {
        if (city != null && city.getNow() != null) {      
            if (forecast_drawer != null) {
                forecast_drawer.updateContent(city);
            }
            
            // The control to test is whichever one is currently not expected to be visible.
            View more_less = (isShowMore()) ? 
                    more_less_less : more_less_more;
            boolean bToMore = (more_less.getVisibility() != View.VISIBLE);
            // city type 7: located city
            boolean bCanExpand = (city != null && ((city.getCityType() != 7)
                    || (!city.getNow().getDesp().equals("n/a"))
                    && (!city.getNow().getZiwaixian().equals("--")) && 
                    (!city.getNow().getZiwaixian().equals("n/a"))));
            if (bToMore & bCanExpand) {
                showHideMoreLess(more_less, true, true);
            }

            // When a type 7 city has "n/a" for its current description, the first forecast entry's
            // type stands in for the current type. -1 is clamped to 0 in playBgVideo.
            int iType = -1;
            if (city != null && city.getForecastInfoCount() > 0
                    && city.getCityType() == 7
                    && city.getNow().getDesp().equals("n/a")) {
                iType = city.getForecastInfo(0).getType();
            } else if (city != null && city.getNow() != null) {
                iType = city.getNow().getType();
            }

            // The switch is immediate only when the mask is already showing and no fade was
            // requested.
            if (video_mask.getVisibility() == View.VISIBLE && !bFade) {
                playBgVideo(iType, -1, false);
            } else {
                playBgVideo(iType, -1, true);
            }
        }
    }

    public void onCommonUIStartLoading() {
        if (forecast_drawer != null && forecast_drawer.getLayoutMode() == 2) {
            forecast_drawer.setLayoutMode(1, true);
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    void onReStartPrepare(){
        int iNextType = -1;
        // This runs once per set of bResetVideoBgWhenRestart. It keeps the previous type when no
        // type is found, for example a type 7 city with "n/a" and no forecast entries.
        if (bResetVideoBgWhenRestart) {
            if (curCity != null && curCity.getCityType() 
                    == 7 && 
                    curCity.getNow().getDesp().equals("n/a")) {
                if (curCity.getForecastInfoCount() > 0) {
                    iNextType = curCity.getForecastInfo(0).getType();
                }
            } else if (curCity != null && curCity.getNow() != null) {
                iNextType = curCity.getNow().getType();
            } 
            if (iNextType >= 0) {
                iNextVideoType = iNextType;
            }
            // Restarting always goes back to automatic day/night.
            iNextVideoIdx = -1;

            bResetVideoBgWhenRestart = false;
        }

        // Playback is restarted only once the activity has started.
        if (started) {
            playBgVideo(iNextVideoType, iNextVideoIdx, true);
        }

        restart = true;
    }

    public boolean isShowMore(){
        // The "more" control's tag holds the expanded state. When the view is absent, the result
        // is false.
        return more_less_more != null ? ((Boolean)more_less_more.getTag()) 
                .booleanValue() : false;
    }

}
