/*
 * Drives an about screen that plays looping weather background videos behind a full-screen popup
 * overlay, lets the user browse six weather types in an endlessly scrolling gallery and switch
 * between two video variants, and checks a server for app updates. Gallery picks and switch
 * changes reach playBgVideo, which fades a mask in. When that fade ends, onAnimationEnd resolves
 * the video source, prepares the single MediaPlayer asynchronously, and onPrepared starts playback
 * and fades the mask out. Update checks run on a worker thread that parses the XML reply into
 * UpdateInfo statics and posts result codes to the same main-thread Handler, which shows dialogs
 * only while the activity is not stopped. onStop releases the player and onResume rebuilds
 * playback.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AboutActivity extends Activity implements  
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback,
		Animation.AnimationListener, Handler.Callback, SlidingSwitch.IEventListener, View.OnClickListener {
	/**
	 * What codes posted to hActionDelay by the update thread, each matched by a case in
	 * handleMessage.
	 */
	private static final int HANDLE_GENERAL = 8;
	private static final int HANDLE_NONET = 6;
	private static final int HANDLE_SERVER_ERROR = 7;
	/**
	 * Check kinds passed to RegAndUpdateThread; only MANUALL_CHECK turns a "no new version" reply
	 * into a visible message.
	 */
	private static final int AUTO_CHECK = 1;
	private static final int MANUALL_CHECK = 0;
	
	/**
	 * Weather type of the last gallery selection, reused when resuming or when the day/night
	 * switch flips.
	 */
	private int iCurType;
	/**
	 * iCurOn mirrors the switch's left side and maps to variant index 0 when true. isSecond makes
	 * the first onResume after onCreate skip the replay, while later resumes replay because onStop
	 * released the player. useNight, useHD and isUseIn are recomputed on every source lookup.
	 */
	private boolean iCurOn = true, isSecond = false,useNight=false,useHD=false,isUseIn = true;
	
	private static final int HANDLE_SPLASH_DELAY = 1;
	private static final int HANDLE_PLAY_VIDEO_DELAY = 2;
	private static final int HANDLE_UPDATE	  	= 3;
	private static final int HANDLE_AUTO_REFRESH = 4;
	private static final int HANDLE_MANUAL_CHECK = 5;
	
	/**
	 * Bundled static backgrounds indexed by weather type 0 to 5, in the same order as mImageIds.
	 */
	private static final int[] iStaticBgLegend = {
			R.drawable.static_bg_sunny_day, R.drawable.static_bg_cloudy_day,
			R.drawable.static_bg_darkcloudy_day, R.drawable.static_bg_rainy_day,
			R.drawable.static_bg_snowy_day, R.drawable.static_bg_foggy_day
	};	
	
	/**
	 * Paths appended to the SD card directory when loading the static night bitmaps; the index
	 * order matches iStaticBgLegend.
	 */
	private static final String[] strNigthBgSrc = {
			"/goweather/nightbgs/static_bg_sunny_night.jpg", "/goweather/nightbgs/static_bg_cloudy_night.jpg",
			"/goweather/nightbgs/static_bg_darkcloudy_night.jpg", "/goweather/nightbgs/static_bg_rainy_night.jpg",
			"/goweather/nightbgs/static_bg_snowy_night.jpg", "/goweather/nightbgs/static_bg_foggy_night.jpg"
	};
	
	/**
	 * Static cache shared by all instances. loadStaticNightBg fills it once and never reloads it
	 * while it is non-null, so the first bitmaps loaded stay in use.
	 */
	private static Bitmap[] iStaticNightBgLegend;
	
	private ProgressDialog progressDlg;
	/**
	 * Full-screen popup holding the gallery, switch and buttons; surfaceCreated shows it over
	 * app_view.
	 */
	private PopupWindow main_layer;
	private SurfaceHolder holder;
	private View app_view;
	private SurfaceView video_bg;
	private ImageView video_mask;
	private ImageView static_bg;	
		
	/**
	 * One player reused across videos; playBgVideo creates it lazily, and onStop releases it and
	 * sets it to null.
	 */
	private MediaPlayer player;
	
	/**
	 * Target type and variant saved by playBgVideo and read when the fade-in ends, because the
	 * actual loading happens in onAnimationEnd.
	 */
	private int iNextVideoType;
	private int iNextVideoIdx;
	
	/**
	 * Main-thread handler whose callback is this activity; it carries both delayed video starts
	 * and update-check results.
	 */
	private Handler hActionDelay;
	
	private int iVideoWidth, iVideoHeight;
	
	/**
	 * Current mask animations; onAnimationEnd compares by identity to tell which one finished.
	 */
	private Animation animVideoFadeIn, animVideoFadeOut;
	
	/**
	 * Holds Global.isSettingStaticBg() from the last source lookup; when true, a static image is
	 * shown and no video is played.
	 */
	private boolean bUseStaticBg;
	
	private SlidingSwitch day_night_switch;
	private ImageView checkvw;
	
	private ImageView copyright;
	
	private Gallery mGallery; 
	private TextView weather_tv;
	private Drawable unFocusBg;
	private Drawable focusBg;
	/**
	 * Gallery child that currently shows focusBg, so the next selection can revert it to
	 * unFocusBg.
	 */
	private View lastView;  
	  
	private int imgWidth, imgHeight;
	
	/**
	 * Thumbnails for the six weather types; the adapter picks one as position % 6.
	 */
	private Integer[] mImageIds = { 
			R.drawable.sun, R.drawable.cloudsun, 
			R.drawable.dark_cloud, R.drawable.rain, 
			R.drawable.snow, R.drawable.fog};
	/**
	 * Maps a gallery slot to a video type; each slot maps to its own index.
	 */
	private Integer[] mWeatherType = {0,1,2,3,4,5};
	/**
	 * Localized weather names, loaded in onCreate and indexed by gallery position modulo their
	 * count.
	 */
	private String[] mWeatherStr = null;
	
	private TextView versionText ;
	/**
	 * Last duration and playback position in ms read by seek(); both are set to 0 when the player
	 * cannot report them.
	 */
	long current;
	long duration;
	/**
	 * Main-looper handler behind seek(); only what 0 is acted on.
	 */
	private Handler handler = new Handler() {			 
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				seek();
			}
			super.handleMessage(msg);

		}

	};
	/**
	 * Cleared in onDestroy so seek() stops re-posting itself.
	 */
	private boolean send = true;
	/** 是否退出activity **/
	boolean bActivityStopped = false;
	
	/**
	 * Context of another installed package, used only to reach its assets.
	 */
	private Context friendcontext;
	
	/**
	 * Wires the receiver, views, popup and gallery. The popup is not shown here; surfaceCreated
	 * shows it once the video surface exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Broadcast actions that ask this screen to open city dialogs; abActReceiver handles them,
		// and onDestroy unregisters it.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("showToAddCityActS");
		localIntentFilter.addAction("showToAddCityActD");
		localIntentFilter.addAction("showSelectCityAlertDialog");
		localIntentFilter.addAction("closeTheAlertDialog");
		Global.registerAppReceiver(this, this.abActReceiver, localIntentFilter);
		mWeatherStr = getResources().getStringArray(R.array.weather_desp);		
		unFocusBg = getResources().getDrawable(R.drawable.film_focus_off);
		focusBg = getResources().getDrawable(R.drawable.film_focus_on);
		imgWidth = getResources().getDimensionPixelOffset(R.dimen.film_img_width);
		imgHeight = getResources().getDimensionPixelOffset(R.dimen.film_img_height);
		
		LayoutInflater hi = LayoutInflater.from(this);
		app_view = hi.inflate(R.layout.about_main_layout,null);
		setContentView(app_view);
		video_bg = (SurfaceView) findViewById(R.id.video_bg);
		holder = video_bg.getHolder();
		holder.addCallback(this);
		// The push-buffer type lets MediaPlayer render into the surface on older platform
		// versions.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		static_bg = (ImageView) findViewById(R.id.static_bg);		
		
		View pop_view = hi.inflate(R.layout.about_layout, null);
		video_mask = ((ImageView) pop_view.findViewById(R.id.about_video_mask));
		day_night_switch = (SlidingSwitch) pop_view.findViewById(R.id.weatherview_day_night);
		main_layer = new PopupWindow(pop_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);	
		versionText = (TextView)pop_view.findViewById(R.id.application_version_about);
		// Fills Global.strAppVersion, which the next line formats into the version label.
		Global.getAppVersion(this);
		versionText.setText(getString(R.string.version,Global.strAppVersion));
		
		// The switch group is hidden when neither night nor custom video content is present, or
		// when no usable background name is set. Only otherwise does the switch get its listener
		// here.
		if(!Global.isNightVideoExist(this)&&!Global.isUseVideoExist(this)){
		    View touchblock = ((PopupWindow)main_layer).getContentView().findViewById(R.id.weatherview_day_night_group);
			touchblock.setVisibility(View.INVISIBLE);
			touchblock.setEnabled(true);
			day_night_switch.setVisibility(View.INVISIBLE);
        }else{
        	if (Global.strCurrentBackground == null
    				|| Global.strCurrentBackground.equals("")
    				|| Global.strCurrentBackground
    						.equals("setting_no_night_video")) {
    		    View touchblock = ((PopupWindow)main_layer).getContentView().findViewById(R.id.weatherview_day_night_group);
    			touchblock.setVisibility(View.INVISIBLE);
    			touchblock.setEnabled(true);
    			day_night_switch.setVisibility(View.INVISIBLE);
    	    }else{
    	    	day_night_switch.setEventListener(this);
    	    }
        }
			
		mGallery = (Gallery) pop_view.findViewById(R.id.gallery);		
		mGallery.setAdapter(new ImageAdapter(this));
		// Starting in the middle lets the gallery scroll both ways over Integer.MAX_VALUE items:
		// 1073741823 % 6 = 3, so the initial slot shows the rain thumbnail.
		mGallery.setSelection(Integer.MAX_VALUE / 2);
		 
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				// Converts the adapter position into a child index, because getChildAt counts from
				// the first visible view.
				int cur = position - mGallery.getFirstVisiblePosition();
                View vv=mGallery.getChildAt(cur);
                // Removing any pending start means rapid scrolling plays only the slot that stays
                // selected for the full 800 ms.
                hActionDelay.removeMessages(HANDLE_PLAY_VIDEO_DELAY);
                // Ignores re-selection of the focused view and positions whose view is not laid
                // out yet.
                if(lastView!=vv&&vv!=null){
                	if(lastView!=null)
                	  lastView.setBackgroundDrawable(unFocusBg);    				
                	lastView = vv;   
                	lastView.setBackgroundDrawable(focusBg);
                	weather_tv.setText(mWeatherStr[position%mWeatherStr.length]);
                	int playType = mWeatherType[position%mWeatherStr.length];
                	iCurType = mWeatherType[position%mWeatherStr.length];
                	// arg2 0 requests the first variant (switch left side). handleMessage receives
                	// the message after 800 ms and calls playBgVideo with the fade.
                	Message msg = new Message();
					msg.what = HANDLE_PLAY_VIDEO_DELAY;
					msg.arg1 = playType;
					msg.arg2 = 0;
					hActionDelay.sendMessageDelayed(msg, 800);
                }  				
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
				
			}	
		});			
				
		checkvw = (ImageView)pop_view.findViewById(R.id.update_btn);
		checkvw.setOnClickListener(this);
		copyright = (ImageView)pop_view.findViewById(R.id.copy_right);
		weather_tv = (TextView)pop_view.findViewById(R.id.about_weather_type);
		// Placeholder label shown until a selection sets the real one.
		weather_tv.setText(mWeatherStr[2]);		
		bUseStaticBg = false;
		// Receives the gallery's delayed starts, the update thread's results and their dialogs,
		// all through handleMessage.
		hActionDelay = new Handler(this);
		bActivityStopped = false;
	}
	
	/** Rewinds the video near its end and re-posts itself through the handler while sending is enabled. */
	public void seek(){
		if(player!=null){
			try{
				duration = player.getDuration();
			}catch(Exception e){
				duration=0;
			}
			try{
				current = player.getCurrentPosition();
			}catch(Exception e){
				current=0;
			}
			// Example: with a duration of 10000 ms and a position of 9700 ms, 9700 is past 9600,
			// so playback jumps to 5 ms. Read failures give 0, which fails the duration > 400 test
			// and skips the jump.
			if(duration>400&&current>(duration-400)){
				player.seekTo(5);
			}
		}
		if(send)
		{
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	protected void onResume() {
		// Records this screen as 7 in WeatherApp; onKeyUp resets the value to 0.
		WeatherApp.lastScreen = 7;
		super.onResume();
		Global.analyticsOnResume(this);
		if(isSecond)
		{
		    playBgVideo(iCurType, iCurOn?0:1, true);
		    bActivityStopped = false;
		}
		else
		{
			isSecond=true;
		}
	}
	
	protected void onPause() {
		super.onPause();
		Global.analyticsOnPause(this);
	}
	
	protected void onDestroy() {
		// Dismisses the popup before the window goes away; clearing send stops a pending seek
		// message from re-posting.
		if(main_layer != null && main_layer.isShowing()) main_layer.dismiss();
		unregisterReceiver(this.abActReceiver);
		super.onDestroy();	
		 send = false; 
		if (holder != null) {
		     holder.removeCallback(this);
		     holder = null;
		}
	}
	
	public void onStop() {
		super.onStop();
		// Cancelling the pending start keeps a delayed message from creating a player after this
		// release; onResume replays later.
		cancelPendingVideo();
		if(player != null) {
			player.release();
			player = null;
		}
		bActivityStopped = true;
	}

	public void cancelPendingVideo() {		
		hActionDelay.removeMessages(HANDLE_PLAY_VIDEO_DELAY);
	}
	
	/**
	 * Saves the target type and variant, syncs the switch, then either fades the mask in
	 * (bPlayAnim true, with loading deferred to onAnimationEnd) or resolves and plays the source
	 * at once. Variant index 0 is the left side of the switch.
	 */
	public void playBgVideo(int iBgType, int iBgIdx, boolean bPlayAnim) {
		String strVideo = null;
		video_bg.setBackgroundColor(Color.TRANSPARENT);
		
		// Clamps the type into the video table: -1 becomes 0, and any value past the end becomes
		// the last index.
		int iTypeSrc = Math.max(0, Math.min(WeatherApp.strVideoBgSrc.length - 1, iBgType));
							
		if(day_night_switch != null)
			day_night_switch.setSwitchMode(iBgIdx == 0, true, false);
		
		// Listeners are attached once per player. onStop sets it to null, so the next call builds
		// a new player bound to the current holder.
		if(player == null) {
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(this);
		    player.setOnPreparedListener(this);
		    player.setOnErrorListener(this);
		    player.setDisplay(holder);
		}
		
		iNextVideoType = iTypeSrc;
		iNextVideoIdx = iBgIdx;
		
		AssetFileDescriptor afd = null;
		// With animation nothing is loaded here; onAnimationEnd repeats this lookup once the mask
		// covers the surface.
		if(bPlayAnim)
			startVideoMaskAnim(true);
		else
		{
			// HD asset names are chosen only for this one background name.
			if(Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")) {
				useHD = true;
			} else {
				useHD = false;
			}
			// Variant 0: an installed background package or one of the built-in night names is
			// read from assets. Any open failure falls back to the app's own day asset for the
			// same type.
			if(iNextVideoIdx == 0){
				if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)||Global.strCurrentBackground.equals("com.pellanex.nightvideo")||Global.strCurrentBackground.equals("com.pellanex.iphonenightvideo")) {
				    // True for names without the package prefix tested by indexOf, or for the
				    // built-in night names. Then the app's own assets are read with bare names;
				    // otherwise the other package's assets are read under video/.
				    isUseIn =(Global.strCurrentBackground.indexOf("com.pellanex") < 0) || Global.strCurrentBackground.equals("com.pellanex.nightvideo")||Global.strCurrentBackground.equals("com.pellanex.iphonenightvideo");
				AssetManager assets=null;
				if(isUseIn){
					 assets =this.getAssets();
				}else{
				try {							
					// On NameNotFoundException assets stays null, and the branch below opens the
					// app's own day asset instead.
					friendcontext = createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);  
					 assets = friendcontext.getAssets();  
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				}
				try {					
					if(assets != null){						
						afd = assets.openFd((isUseIn?"":"video/")+(useHD?WeatherApp.strHDVideoBgSrcInPhone[iNextVideoType]:WeatherApp.strVideoBgSrcday[iNextVideoType]));						
						  afd.getFileDescriptor();				
					}else{
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}					
				} catch (IOException e1) {
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}
			}else if(Global.strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")) {
				// Missing remastered content means the bundled day asset. Otherwise the SD card
				// path is used, falling back to the app's private directory when that file is
				// absent.
				if(!Global.isRemasteredVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
					}else{
						strVideo = Global.getSDCardDir() + WeatherApp.strRemasteredDayVideoBgSrc[iNextVideoType];
			    		File vdo = new File(strVideo);
			    		if(!vdo.exists())
			    		{
			    			strVideo = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
			}else {
				// Any other background name uses HD files when present, or else the bundled day
				// asset.
				if(!Global.isHDVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
					}else{
						strVideo = Global.getSDCardDir() + WeatherApp.strHDVideoBgSrc[iNextVideoType];
			    		File vdo = new File(strVideo);
			    		if(!vdo.exists())
			    		{
			    			strVideo = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strHDVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
				}				
			}else if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)){
				// Variant 1 with an installed package: a name without the prefix reads the app's
				// own day asset; other names read night videos under video/ in that package, using
				// HD names when useHD is set.
				isUseIn = (Global.strCurrentBackground.indexOf("com.pellanex") < 0) ;
				AssetManager assets=null;
				if(isUseIn){
					 assets =this.getAssets();
				}else{
				try {							
					friendcontext = createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);    	 
					assets = friendcontext.getAssets();  
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				}
				try {
					if(assets != null){						
						afd = assets.openFd((isUseIn?WeatherApp.strVideoBgSrcday[iNextVideoType]:("video/"+(useHD?WeatherApp.strHDNightVideoBgSrcInPhone[iNextVideoType]:WeatherApp.strNightVideoBgSrcInPhone[iNextVideoType]))));						
						  afd.getFileDescriptor();				
					}else{
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}					
				} catch (IOException e1) {
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}
			}else{
			// The remaining variant-1 cases pick night, HD-night or remastered-night files from
			// the SD card or private directory, or the bundled day asset when that content is
			// missing.
			if(Global.strCurrentBackground.equals("com.pellanex.nightvideo")){
			    useNight=true;
			}else{
				useNight = false;
			}
			if(useNight){
				if(!Global.isNightVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}else{
					strVideo = Global.getSDCardDir() + WeatherApp.strNightVideoBgSrc[iNextVideoType];
		    		File vdo = new File(strVideo);
		    		if(!vdo.exists())
		    		{
		    			strVideo = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strNightVideoBgSrcInPhone[iNextVideoType];
		    		}
					}
			}else{
				if(useHD){
					if(!Global.isHDVideoExist(AboutActivity.this)){
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}else{
						strVideo = Global.getSDCardDir() + WeatherApp.strHDNightVideoBgSrc[iNextVideoType];
			    		File vdo = new File(strVideo);
			    		if(!vdo.exists())
			    		{
			    			strVideo = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strHDNightVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
					
				}else{
					if(!Global.isRemasteredVideoExist(AboutActivity.this)){
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}else{
						strVideo = Global.getSDCardDir() + WeatherApp.strRemasteredNightVideoBgSrc[iNextVideoType];
			    		File vdo = new File(strVideo);
			    		if(!vdo.exists())
			    		{
			    			strVideo = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
					
				}
			}
			}
			bUseStaticBg = Global.isSettingStaticBg();
							
			// Falls back to a static image when the static setting is on or a resolved variant-1
			// path does not exist. The mask is faded out so the image is not left covered.
			if(bUseStaticBg || (iNextVideoIdx != 0 && strVideo != null && !Util.isFileExist(strVideo))) {
				showHideStaticBg(true, iNextVideoType, iNextVideoIdx == 0);
				startVideoMaskAnim(false);
			} else {		
				try {
			    	// Installed-package backgrounds, and variant 0 under the night-video setting,
			    	// play the descriptor; all others play the path. Any exception from
			    	// resetAndPlayVideo, including one from a null source, lands in the catch,
			    	// which still fades the mask out.
			    	if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)||(Global.isUseNightVideo(AboutActivity.this)&&iNextVideoIdx == 0)) {
			    		resetAndPlayVideo(afd);
			    	} else {
			    		resetAndPlayVideo(strVideo);
			    	}
				} catch(Exception e) {
					startVideoMaskAnim(false);
				}
			}
		}		
	}
	
	/**
	 * Decodes the six night bitmaps into the static cache on first use. Names without the prefix,
	 * or packages that are not installed, load from the SD card directory when a card is present,
	 * else from files/night/ in app storage. An installed package supplies them from its assets
	 * under image/. A failed decode leaves that slot null.
	 */
	private void loadStaticNightBg() {
		
		if(iStaticNightBgLegend == null)
		{
			iStaticNightBgLegend = new Bitmap[strNigthBgSrc.length];	
			if((Global.strCurrentBackground.indexOf("com.pellanex") < 0)||((Global.strCurrentBackground.indexOf("com.pellanex") >= 0)&&!Global.isApkExist(AboutActivity.this, Global.strCurrentBackground))) {
				if(Global.hasSDCard()) {
					for(int i = 0; i < iStaticNightBgLegend.length; i++)
						iStaticNightBgLegend[i] = BitmapFactory.decodeFile(Global.getSDCardDir() + strNigthBgSrc[i], WeatherApp.mOptions);
				} else {
					for(int i = 0; i < iStaticNightBgLegend.length; i++)
						iStaticNightBgLegend[i] = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/night/" + WeatherApp.strNigthBgSrcInPhone[i], WeatherApp.mOptions);
				}
			} else if((Global.strCurrentBackground.indexOf("com.pellanex")) >= 0&&Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)) {
				try {
					friendcontext = createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);    	 
					AssetManager assets = friendcontext.getAssets();					
					// An exception ends the loop early, so the remaining slots stay null.
					try {
						for(int i = 0; i < iStaticNightBgLegend.length; i++) {
							InputStream localProfileResultsInputStream = assets.open("image/"+WeatherApp.strNigthBgSrcInPhone[i]);
							try {
				            	iStaticNightBgLegend[i] = BitmapFactory.decodeStream(localProfileResultsInputStream, null, WeatherApp.mOptions);
							} finally {
								localProfileResultsInputStream.close();
							}
						}
					} catch (Exception e) {
						
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
	}
	
	/**
	 * Shows the static image for iBgType, or hides it and reveals the video surface. Custom night
	 * bitmaps are used only when bNightBg is false, the default video is not in use and custom
	 * video exists; otherwise the bundled drawable is used. Callers pass iNextVideoIdx == 0 as
	 * bNightBg.
	 */
	private void showHideStaticBg(boolean bShow, int iBgType, boolean bNightBg) {
		if(static_bg != null) {		
			if(bShow) {
				if(!bNightBg && !Global.isUseDefaultVideo(this) && Global.isUseVideoExist(this)) {
					loadStaticNightBg();
					static_bg.setImageBitmap(iStaticNightBgLegend[iBgType]);
				} else
					static_bg.setImageResource(iStaticBgLegend[iBgType]);

				static_bg.setVisibility(View.VISIBLE);
			} else {
				static_bg.setVisibility(View.GONE);
				video_bg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * reset returns the player to idle so a new source can be set; after an IllegalStateException
	 * the same steps run once more. Preparation is asynchronous, so onPrepared performs the start.
	 */
	private void resetAndPlayVideo(AssetFileDescriptor afd)  throws Exception{
		try {
			 player.reset();
			 player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),                                      
					 	afd.getLength());                                                   	                                                      
	        player.setLooping(true);
	        player.prepareAsync();
		} catch(IllegalStateException e) {
			player.reset();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),                                      
				 	afd.getLength());                                                   	                                                      
	        player.setLooping(true);
	        player.prepareAsync();
		}
	}
	
	/**
	 * Same sequence as the descriptor overload, but for a file path.
	 */
	private void resetAndPlayVideo(String strVideo)  throws Exception{
		try {
			player.reset();
			player.setDataSource(strVideo);                                                   	                                                      
	        player.setLooping(true);
	        player.prepareAsync();
		} catch(IllegalStateException e) {
			player.reset();
			player.setDataSource(strVideo);                                                   	                                                      
	        player.setLooping(true);
	        player.prepareAsync();
		}
	}


	/**
	 * Runs after prepareAsync completes: fades the mask out to reveal the video and starts it.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		video_bg.setBackgroundColor(Color.TRANSPARENT);
		startVideoMaskAnim(false);
		player.start();
	}


	/**
	 * Sizes the surface buffer to the video; zero sizes, reported while the size is unknown, are
	 * ignored.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		iVideoWidth = mp.getVideoWidth();
		iVideoHeight = mp.getVideoHeight();
		if (iVideoHeight > 0 && iVideoWidth > 0) {
	        holder.setFixedSize(iVideoWidth, iVideoHeight);
	    }
	}

	/**
	 * Shows a grey backdrop for errors from the current player. Returning true marks the error as
	 * handled, so no completion callback follows.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mp == player)
			video_bg.setBackgroundColor(0xFF606060);
		return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	/**
	 * Shows the overlay once the surface exists; the isShowing check stops a recreated surface
	 * from showing it twice.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		if(!main_layer.isShowing())
		{
			 main_layer.showAtLocation(this.app_view, Gravity.LEFT | Gravity.TOP, 0, 0);
		}
	}
	
	/**
	 * The mask is made visible first so a fade-in starts from a shown view. Nulling the opposite
	 * field means an earlier animation no longer matches either field in onAnimationEnd, so its
	 * end is ignored.
	 */
	private void startVideoMaskAnim(boolean bFadeIn) {
		video_mask.setVisibility(View.VISIBLE);
		if(bFadeIn) {			
			if(animVideoFadeOut != null)
				animVideoFadeOut = null;			
			animVideoFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			animVideoFadeIn.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeIn);
		} else {
			if(animVideoFadeIn != null)
				animVideoFadeIn = null;
			animVideoFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			animVideoFadeOut.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeOut);
		}		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {	
	}


	/**
	 * At fade-in end the mask covers the surface, so the source for iNextVideoType and
	 * iNextVideoIdx is resolved by the same rules as playBgVideo, followed by playback or the
	 * static image. At fade-out end the mask is hidden.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		String videoName = null;
		if(animation == animVideoFadeIn) {				
			if(Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")) {
				useHD = true;
			} else {
				useHD = false;
			}
			AssetFileDescriptor afd = null;										
			if(iNextVideoIdx == 0){
			if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)||Global.strCurrentBackground.equals("com.pellanex.nightvideo")) {
				isUseIn = (Global.strCurrentBackground.indexOf("com.pellanex") < 0)||Global.strCurrentBackground.equals("com.pellanex.nightvideo");
				AssetManager assets=null;
				if(isUseIn){
					 assets =this.getAssets();
				}else{
				try {							
					friendcontext = createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);    	 
					assets = friendcontext.getAssets();  
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				}
				try {					
					if(assets != null){						
						afd = assets.openFd((isUseIn?"":"video/")+(useHD?WeatherApp.strHDVideoBgSrcInPhone[iNextVideoType]:WeatherApp.strVideoBgSrcday[iNextVideoType]));						
						  afd.getFileDescriptor();				
					}else{
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}					
				} catch (IOException e1) {
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}
			}else if(Global.strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")) {
				if(!Global.isRemasteredVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
					}else{
						videoName = Global.getSDCardDir() + WeatherApp.strRemasteredDayVideoBgSrc[iNextVideoType];
			    		File vdo = new File(videoName);
			    		if(!vdo.exists())
			    		{
			    			videoName = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
			}else {
				if(!Global.isHDVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
					}else{
						videoName = Global.getSDCardDir() + WeatherApp.strHDVideoBgSrc[iNextVideoType];
			    		File vdo = new File(videoName);
			    		if(!vdo.exists())
			    		{
			    			videoName = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strHDVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
				}				
			}else if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)){
				isUseIn = (Global.strCurrentBackground.indexOf("com.pellanex") < 0);
				AssetManager assets=null;
				if(isUseIn){
					 assets =this.getAssets();
				}else{
				try {							
					friendcontext = createPackageContext(Global.strCurrentBackground, Context.CONTEXT_IGNORE_SECURITY);    	 
					assets = friendcontext.getAssets();  
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				}
				try {
					if(assets != null){						
						afd = assets.openFd((isUseIn?WeatherApp.strVideoBgSrcday[iNextVideoType]:("video/"+(useHD?WeatherApp.strHDNightVideoBgSrcInPhone[iNextVideoType]:WeatherApp.strNightVideoBgSrcInPhone[iNextVideoType]))));						
						  afd.getFileDescriptor();				
					}else{
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}					
				} catch (IOException e1) {
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}
			}else{
			if(Global.strCurrentBackground.equals("com.pellanex.nightvideo")){
			    useNight=true;
			}else{
				useNight = false;
			}
			if(useNight){
				if(!Global.isNightVideoExist(AboutActivity.this)){
					try {
						afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
						  afd.getFileDescriptor();				
					} catch (Exception e) {
						
					}
				}else{
					videoName = Global.getSDCardDir() + WeatherApp.strNightVideoBgSrc[iNextVideoType];
		    		File vdo = new File(videoName);
		    		if(!vdo.exists())
		    		{
		    			videoName = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strNightVideoBgSrcInPhone[iNextVideoType];
		    		}
					}
			}else{
				if(useHD){
					if(!Global.isHDVideoExist(AboutActivity.this)){
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}else{
						videoName = Global.getSDCardDir() + WeatherApp.strHDNightVideoBgSrc[iNextVideoType];
			    		File vdo = new File(videoName);
			    		if(!vdo.exists())
			    		{
			    			videoName = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strHDNightVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
					
				}else{
					if(!Global.isRemasteredVideoExist(AboutActivity.this)){
						try {
							afd = this.getAssets().openFd(WeatherApp.strVideoBgSrcday[iNextVideoType]);
							  afd.getFileDescriptor();				
						} catch (Exception e) {
							
						}
					}else{
						videoName = Global.getSDCardDir() + WeatherApp.strRemasteredNightVideoBgSrc[iNextVideoType];
			    		File vdo = new File(videoName);
			    		if(!vdo.exists())
			    		{
			    			videoName = Global.getPrivateDir(AboutActivity.this) + WeatherApp.strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
			    		}
					}
					
				}
			}
			}																		
			bUseStaticBg = Global.isSettingStaticBg();
									
			// Same static fallback test as in playBgVideo, applied to the path resolved here.
			if(bUseStaticBg || (iNextVideoIdx != 0 && videoName != null && !Util.isFileExist(videoName))) {
				showHideStaticBg(true, iNextVideoType, iNextVideoIdx == 0);
				startVideoMaskAnim(false);
			} else {				
				try {
					if(Global.isApkExist(AboutActivity.this, Global.strCurrentBackground)||(Global.isUseNightVideo(AboutActivity.this)&&iNextVideoIdx == 0)) {
			    		resetAndPlayVideo(afd);
			    	} else {
			    		resetAndPlayVideo(videoName);
			    	}
				} catch(Exception e) {
					startVideoMaskAnim(false);
				}
			}
			// setDataSource has already taken the descriptor, so it can be closed here.
			if(afd != null) {
				try {
					afd.close();
				} catch(IOException e) {
				}
			}
		} else if(animation == animVideoFadeOut) {
			video_mask.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}


	/**
	 * Runs on the main thread for delayed video starts and update-thread results; each update
	 * result first dismisses the progress dialog.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_PLAY_VIDEO_DELAY:
			playBgVideo(msg.arg1, msg.arg2, true);
			// Attaches the switch listener on the first delayed start when onCreate left it unset.
			if(day_night_switch.getEventListener() == null)
				day_night_switch.setEventListener(this);
			
			break;
		case HANDLE_MANUAL_CHECK:
			dismissProgressDlg();
			// Shows the server's "no new version" text only if the screen has not been stopped
			// meanwhile.
			if(!bActivityStopped){
				Util.showOkMessageDialog(this,null, (String)msg.obj, null);
			}			
			break;
		case HANDLE_GENERAL:
			dismissProgressDlg();
			break;
		case HANDLE_UPDATE:
			dismissProgressDlg();
			if(!bActivityStopped) {
				
				Util.showUpdateInfoDialog(this, getString(R.string.update_title,Global.getAppVersion(this)), (String)msg.obj, R.string.update_now,	R.string.update_later, new Util.OnDialogButtonClick() {

					@Override
					public void onButtonClick(int which, Object obj) {
						// Positive button: looks for a market-app activity that can search for
						// this app. If the channel is marked for direct download, or no such
						// activity resolves, the update URL from the server reply is opened;
						// otherwise downAPK opens the store page.
						if(which == DialogInterface.BUTTON_POSITIVE)
						{
							
							 Uri uri = Uri.parse("market://search?q=com.pellanex.goweather");        
					         Intent intent = new Intent(Intent.ACTION_VIEW,uri);          
					         intent.setPackage("com.android.vending");//包名         
					         intent.addCategory(Intent.CATEGORY_DEFAULT);
					         PackageManager pm = getPackageManager();
					         List<ResolveInfo> reList = pm.queryIntentActivities(intent, 0);	
					         int channelNumber = Util.getChannelNumber(AboutActivity.this);
					         if(Util.isDownFromFTP(AboutActivity.this,channelNumber)||(reList == null || reList.size() == 0))
					         {
					        	 String url = UpdateInfo.updateUrl;
									System.out.println(url);
					        	 Util.gotoUrl(AboutActivity.this, url);
					         }
					         else{
					        	downAPK();
					         }						
						}
					}
				},true);
			}
			break;
		case HANDLE_NONET:
			dismissProgressDlg();
			Toast mToast=Toast.makeText(this, R.string.network_excepiton, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);			
			mToast.show();
			break;
		case HANDLE_SERVER_ERROR:
			dismissProgressDlg();
			Toast mToast1=Toast.makeText(this, R.string.network_excepiton, Toast.LENGTH_SHORT);
			mToast1.setGravity(Gravity.CENTER, 0, 0);
			mToast1.show();
			break;
		}
		return true;
	}
	/**
	 * Opens this app's details page in the market app as a new task; failures to start the
	 * activity are ignored.
	 */
	private void downAPK()
	{
		
		Uri uri = Uri.parse("market://details?id="+ "com.pellanex.goweather");
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);	
			
		if(this != null) {
			
			 try
	         {
				 	intent.setPackage("com.android.vending");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(intent);	        
			
	         }
	         catch (ActivityNotFoundException e)
	         {
	         	
	         }
	         catch (Exception e)
	         {
	        
	         }
	         
			
			}
	}


	/**
	 * Left side on means variant index 0; replays the current weather type with the fade.
	 */
	@Override
	public void onSlidingSwitchSelChanged(boolean bLeftOn) {
		int iCurType = this.iCurType;
		this.iCurOn = bLeftOn;
		playBgVideo(iCurType, iCurOn?0:1, true);
	}
	
	/**
	 * The update button shows a progress dialog and starts a manual check; the worker's reply
	 * dismisses the dialog through handleMessage.
	 */
	@Override
	public void onClick(View view) {
		if(view == checkvw){
			initProgressDlg();
			new RegAndUpdateThread(MANUALL_CHECK).start();
		}	
		
	}
	
	/**
	 * Worker that queries the update service and reports through hActionDelay. With no network it
	 * sends HANDLE_NONET. A failed request is retried through Global.getInputstream, and if that
	 * also fails HANDLE_SERVER_ERROR is sent. Otherwise the parsed values are saved and updatetype
	 * chooses the result: 2 sends HANDLE_UPDATE, 3 sends HANDLE_MANUAL_CHECK only for manual
	 * checks, and anything else sends HANDLE_GENERAL.
	 */
	class RegAndUpdateThread extends Thread {
		int iType;
		ProfileParser parse;
		public RegAndUpdateThread(int iType) {
			this.iType = iType;
		}
		
		public void run() {
			// The query carries device and user fields from UpdateInfo, the app version, and
			// lang=cn for a CN country locale or en otherwise.
			StringBuffer sb = new StringBuffer();
			try{
			sb.append("http://updates.example/xmedia/check_anwth.php?");
			sb.append("i=");
			sb.append(UpdateInfo.imei);
			sb.append("&u=");
			sb.append(UpdateInfo.uid);
			sb.append("&bn=");
			sb.append(UpdateInfo.platformId);
			sb.append("&al=");
			sb.append(UpdateInfo.alnum);
			sb.append("&pid=");
			sb.append(UpdateInfo.pid);
			sb.append("&psv=");
			sb.append(Global.getAppVersion(AboutActivity.this));
			if (AboutActivity.this.getResources().getConfiguration().locale
					.getCountry().equalsIgnoreCase("cn")) {
				sb.append("&lang=");
				sb.append("cn");
			} else {
				sb.append("&lang=");
				sb.append("en");
			}
			
			int netWorkValue = HttpConn.getNetworkType(AboutActivity.this);
			// -1 means no connection, so no request is attempted.
			if(netWorkValue ==-1)
			{
				hActionDelay.sendEmptyMessage(HANDLE_NONET);
				return;
			}
			HttpURLConnection con = null;
			InputStream localProfileResultsInputStream = null;
			try{				
				con = getURLConnection(sb.toString());
				con.setDoInput(true);
				con.setRequestProperty("User-Agent", HttpConn.userAgent);
		    String acceptString = "application/vnd.wap.xhtml+xml, "
			+ "application/xml, "
			+ "text/vnd.wap.wml, "
			+ "text/html, "
			+ "application/xhtml+xml, "
			+ "image/jpeg;q=0.5, "
			+ "image/png;q=0.5, "
			+ "image/gif;q=0.5, "
			+ "image/*;q=0.6, "
			+ "video/*, "
			+ "audio/*, " + "*/*;q=0.6";  
		    
			con.setRequestProperty("Accept", acceptString);
				con.connect();

			localProfileResultsInputStream = con.getInputStream();
			
			// A response header named x_enc whose value contains gzip marks a compressed body. The
			// key test ignores case and skips the null key that holds the status line.
			boolean isGZIPEncoded = false;
			Map<String, List<String>> connHeaders = con.getHeaderFields();

			for (String key : connHeaders.keySet()) {
				if (key != null) {
					if (key.equalsIgnoreCase("x_enc")) {
						String encValue = con.getHeaderField(key);
						if (encValue.indexOf("gzip") != -1) {
							isGZIPEncoded = true;
						}
					}
				}
			}

			
			parse = new ProfileParser();
			if (isGZIPEncoded) {
				parse.parser(new GZIPInputStream(localProfileResultsInputStream));
			} else {				
				parse.parser((localProfileResultsInputStream));
			}
			}catch(Exception e){
				// The second attempt uses the same URL through Global.getInputstream; a failure
				// there escapes to the outer catch.
				if (parse == null) {
					parse = new ProfileParser();
				}
				parse.parser(Global.getInputstream(sb.toString()));
			}finally{
				if (localProfileResultsInputStream != null) {
					try {
						localProfileResultsInputStream.close();
					} catch (IOException e) {
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			}catch(Exception e){
				hActionDelay.sendEmptyMessage(HANDLE_SERVER_ERROR);
				return;
				
			}
			// Persists the parsed values before choosing a message, so they are kept even when no
			// dialog follows.
			UpdateInfo.saveInfo(AboutActivity.this);
			if (UpdateInfo.updatetype == 2) {
				Message message = new Message();
				message.what = HANDLE_UPDATE;
				message.obj = UpdateInfo.updateDesp;
				hActionDelay.sendMessage(message);			
			} else if (UpdateInfo.updatetype == 3) {
				if (iType == MANUALL_CHECK) {
					Message message = new Message();
					message.what = HANDLE_MANUAL_CHECK;
					message.obj = Global.getString(AboutActivity.this, R.string.no_newverson);
					hActionDelay.sendMessage(message);
				}
			} else {
				hActionDelay.sendEmptyMessage(HANDLE_GENERAL);
			}		

		}
	}
		
	/**
	 * Routes through the system default HTTP proxy when one is set, and connects directly
	 * otherwise.
	 */
	private HttpURLConnection getURLConnection(String url) throws Exception{
		HttpURLConnection con;
     	if(Proxy.getDefaultHost()!=null){
     		java.net.Proxy proxy=new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
			URL myURL = new URL(url);
			con = (HttpURLConnection) myURL.openConnection(proxy);
			
     	}else{
     		URL myURL = new URL(url);
     		con = (HttpURLConnection) myURL.openConnection();		
     	}
		return con;
	}
	/**
	 * Pull parser for the update reply. mState records whether parsing is inside user or psv, so
	 * msg holds the numeric user id under user but the update text under psv. A result of 1, 2 or
	 * 3 sets updatetype, and other values leave it unchanged.
	 */
	class ProfileParser {
		private static final int STATUS_NONE = 0;
		private static final int STATUS_USER = 1;
		private static final int STATUS_PSV = 2;

		private int mState = STATUS_NONE;

		public ProfileParser() {
		}
		/**
		 * Walks events until END_DOCUMENT and writes matches straight into UpdateInfo statics. A
		 * non-numeric user msg throws NumberFormatException to the caller.
		 */
		public void parser(InputStream is) throws Exception {
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xp = xmlFactory.newPullParser();
			xp.setInput(is, "utf-8");
			int eventType = XmlPullParser.END_DOCUMENT;
			eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagname = xp.getName();
					if (tagname.equalsIgnoreCase("user")) {
						mState = STATUS_USER;
					}
					
					if (tagname.equalsIgnoreCase("psv")) {
						mState = STATUS_PSV;
					}
					
					if (mState == STATUS_USER) {
						if (tagname.equalsIgnoreCase("msg")) {
							int msg = Integer.parseInt(xp.nextText());
							UpdateInfo.uid = msg;
						}
					} else if (mState == STATUS_PSV) {
						if (tagname.equalsIgnoreCase("result")) {
							String result = xp.nextText();							
							if (result.equalsIgnoreCase("3")) {
								UpdateInfo.updatetype = 3;
							} else if (result.equalsIgnoreCase("2")) {
								UpdateInfo.updatetype = 2;
							} else if (result.equalsIgnoreCase("1")) {
								UpdateInfo.updatetype = 1;
							}
						} else if (tagname.equalsIgnoreCase("msg")) {
							UpdateInfo.updateDesp = xp.nextText();
						} else if (tagname.equalsIgnoreCase("url")) {
							UpdateInfo.updateUrl = xp.nextText();
						} else if (tagname.equalsIgnoreCase("launch_date")) {
							UpdateInfo.updateTime = xp.nextText();
						} else if (tagname.equalsIgnoreCase("version")) {
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String tagname = xp.getName();
					if (tagname.equalsIgnoreCase("user")) {
						mState = STATUS_NONE;
					}
					if (tagname.equalsIgnoreCase("psv")) {
						mState = STATUS_NONE;
					}					
				}
				
				// nextText stops on the element's END_TAG, so this next() moves past that element.
				eventType = xp.next();
			}
		}
	}
	/**
	 * A back press dismisses any progress dialog; returning false leaves the key event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	dismissProgressDlg();
		}
		return false;
	}
	
	/**
	 * On back release the screen finishes itself after releasing the player and resetting
	 * lastScreen to 0.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(player != null) player.release();
			holder = null;
        	WeatherApp.lastScreen = 0;
			this.finish();
		} 			
		return false;
	}
	
	/**
	 * Creates a new dialog on each call; dismissProgressDlg drops the reference.
	 */
	private void initProgressDlg() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.checkingupdate));
		progressDlg.show();
	}
	
	private void dismissProgressDlg() {
		if(progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	
	/**
	 * Reports Integer.MAX_VALUE items so the gallery appears endless. Item and id are the position
	 * itself, and images repeat every six positions: 13 % 6 = 1 shows the cloudsun thumbnail.
	 */
	public class ImageAdapter extends BaseAdapter {  
		int mGalleryItemBackground;   
		private Context mContext;         
		LayoutInflater mInflater;
		
		public ImageAdapter(Context c) {  
			mContext = c;  
			mInflater = LayoutInflater.from(mContext);   
		}  
		
		public int getCount() {  
			return Integer.MAX_VALUE;  
		}     
		
		public Object getItem(int position) {  
			return position;  
		}
		
		public long getItemId(int position) {  
			return position;  
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {  
		
	        // Recycled views are reused. Size and unfocused background are set on every call,
	        // because a recycled view may have been the focused one.
	        if(convertView == null){   
	            convertView = mInflater.inflate(R.layout.preview_file_image, parent, false);        
	        }           
	                
			android.widget.Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(imgWidth, imgHeight);
		    convertView.setLayoutParams(layoutParams);  		   	    
		    convertView.setBackgroundDrawable(unFocusBg);  
		        
		    ImageView iv = (ImageView) convertView.findViewById(R.id.about_file_item_content);  
		    iv.setImageResource(mImageIds[position%mImageIds.length]);		    
		    return convertView;   
		}       
	}
	
	/**
	 * Handles the four registered actions. Add-city requests default the type to 2. The D variant
	 * and the select dialog go ahead only when Global.getMyLocationStatus is true. Exceptions from
	 * the dialogs are ignored.
	 */
	private BroadcastReceiver abActReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("showToAddCityActS")) {
				int type = intent.getIntExtra("type", 2);
				try{
				Global.showToAddCityActS(AboutActivity.this, type);
				}catch(Exception e)
				{
					
				}
			} else if (action.equals("showToAddCityActD")) {
				if (Global.getMyLocationStatus(AboutActivity.this))
				{
					int type = intent.getIntExtra("type", 2);
					try{
					Global.showToAddCityActD(AboutActivity.this, type);
					}catch(Exception e)
					{
						
					}
				}
			} else if (action.equals("showSelectCityAlertDialog")) {
				if (Global.getMyLocationStatus(AboutActivity.this))
				{
					String[] strings = intent.getStringArrayExtra("strings");
					try{
					Global.showSelectAlert(AboutActivity.this, strings);
					}catch(Exception e)
					{
						
					}
				}
			} else if(action.equals("closeTheAlertDialog")){
				Global.closeAlert();
			}
		}
	};

	

	
}
