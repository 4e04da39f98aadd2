package com.pellanex.goweather;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.evrotia.core.util.Loger;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.NavIndicator;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.Util;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		View.OnClickListener, Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
		WeatherNow.IEventListener, WeatherForecast.IEventListener,
		ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {

	// 各天气类型对应的白天静态背景
	private static final int[] iStaticBgLegend = { R.drawable.static_bg_sunny_day,
		R.drawable.static_bg_cloudy_day, R.drawable.static_bg_darkcloudy_day,
		R.drawable.static_bg_rainy_day, R.drawable.static_bg_snowy_day,
		R.drawable.static_bg_foggy_day };
	
	/**
	 * Shared decode options applied to every night background bitmap.
	 */
	public static BitmapFactory.Options mOptions;// 图片解析参数
	
	/**
	 * File names follow the same weather-type order as iStaticBgLegend.
	 */
	public static final String[] strNigthBgSrcInPhone = {
		"static_bg_sunny_night.jpg", "static_bg_cloudy_night.jpg",
		"static_bg_darkcloudy_night.jpg", "static_bg_rainy_night.jpg",
		"static_bg_snowy_night.jpg", "static_bg_foggy_night.jpg" };
	
	private static Bitmap[] iStaticNightBgLegend; // 夜间静态背景
	
	private int       iNextVideoIdx   = -1;
	
	private boolean   bUseStaticBg;
	private boolean   bResetVideoBgWhenRestart = true;
	private Animation animVideoFadeIn;
	private Animation animVideoFadeOut;
	private boolean   bClickUpdate = false;
	public static boolean showTheMyLocationGpsGif = false;
	public static boolean addViewForMyLocation = false;
	
	private PopupWindow main_layer;
	private ScrollGroup city_group;
	private NavIndicator nav_indicator;
	
	private TextView     more_less_less;
	private TextView     more_less_more;
	private WeatherView  cur_weather_view;
	private Handler      hActionDelay;
	private SurfaceHolder holder;
	private SurfaceView  video_bg;
	private ImageView    static_bg;
	private ImageView    video_mask;

	private Context friendcontext;
	
	private City curCity;
	private WeatherForecast forecast_drawer;
	
	int cur_city = 0;
	boolean isFirst;
	boolean showGif;
	boolean startAgain;
	public static boolean IS_FIRST_START = false;

	private MediaPlayer player;
	private boolean createLocation = false;

	private int iNextVideoType;

	public static void downAPK(Context context) {
		Uri uri = Uri
				.parse("market://details?id=com.pellanex.goweather");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (context != null) {
			try {
				// 指定由应用商城打开
				intent.setPackage("com.android.vending");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			} catch (Exception e) {
			}
		}
	}

	//准备并显示城市天气信息
	private void prepareAndShowWeather(boolean isFirstPrepare) {
		Global.loadCityList(this);
		// With the location city enabled, the views number getCityCount() + 1, so 3 saved cities
		// give valid indices 0..3. An out-of-range index is reset to 0 only when saved cities
		// exist.
		if ((cur_city >= (Global.getMyLocationStatus(this) ? Global
				.getCityCount() + 1 : Global.getCityCount()) || cur_city < 0)
				&& Global.getCityCount() > 0) {
			cur_city = 0;
		}
		
		// With no saved cities the index is -1, unless the location city is on; then its view is
		// the only one, at 0.
		if (Global.getCityCount() == 0) {
			cur_city = -1;
			if (Global.getMyLocationStatus(this)) {
				cur_city = 0;
			}
		}
		
		if ((cur_city >= 0 && Global.getCityCount() > 0)
				|| Global.getMyLocationStatus(this)) {
			
			LayoutInflater inflater = LayoutInflater.from(this);
			city_group.removeAllViews();
			
			// The location view is always child 0, so with location on, child i shows
			// Global.getCity(i - 1).
			if (Global.getMyLocationStatus(this)) {
				WeatherView newView = (WeatherView) inflater.inflate(
						R.layout.weather_view, null);
				city_group.addView(newView);
			}
			
			for (int i = 0; i < Global.getCityCount(); i++) {
				WeatherView newView = (WeatherView) inflater.inflate(
						R.layout.weather_view, null);
				city_group.addView(newView);
			}
			
			Global.setCurCityIdx(cur_city);
			city_group.setCurSel(cur_city, true,false);
			// Update cur_weather_view;
			cur_weather_view = (WeatherView)city_group.getCurSel();

			//设置各城市数据
			for (int i = 0; i < city_group.getChildCount(); ++i) {
				new City();
				City city = new City();
				City city2;
				
				if (Global.getMyLocationStatus(this)) {
					// The location city's data is read from getLctFileNameStr() + ".dat", with
					// city type 1 for a Chinese locale and 2 otherwise.
					if (i == 0) {
						city2 = City.deserialize(
								Global.getPrivateDir(this)
										+ Global.getLctFileNameStr(this)
										+ ".dat", Global.isChineseLocale(this) ? 1
										: 2, this);
						if (city2 != null) {
							city2.setMyLocationCity(true);
							city = new City(city2.getName(), city2.getCode(),
									city2.getCityType(), city2.context, true);
						}
					} else {
						city = Global.getCity(i - 1);
						city2 = City.deserialize(
								Global.getPrivateDir(this)
										+ (city.isMyLocationCity() ? Global
												.getLctFileNameStr(this) : city
												.getCode()) + ".dat",
								city.getCityType(), this);
					}
					
				} else {
					city = Global.getCity(i);
					if (city == null) {
						// A missing city stops the whole rebuild, so later views get no data and
						// the indicator, drawer and auto-update steps below are skipped.
						return;
					}
					
					city2 = City.deserialize(
							Global.getPrivateDir(this)
									+ (city.isMyLocationCity() ? Global
											.getLctFileNameStr(this) : city
											.getCode()) + ".dat",
							city.getCityType(), this);
				}
				
				// If the location file is absent, a placeholder named with R.string.locating and
				// code "000" is shown instead.
				if (city2 == null
						&& Global.getMyLocationStatus(this)
						&& (i == 0)) {
					
					if (Global.getCityCount() <= 0) {
						// With no saved cities, the notification, wallpaper and widget city
						// indices are set to 100 before the list is saved.
						Global.setICurNotificationCity(this, 100);
						Global.setICurWallpaperCity(this, 100);
						Global.setICurWidgetCity(this, 100);
						Global.saveCityList(this);
					}
					// 定位中或定位没有成功
					city2 = new City(getString(R.string.locating), "000",
							Global.isChineseLocale(this) ? 1 : 2, this);
					if (city2 != null) {
						city2.setMyLocationCity(true);
						city = new City(city2.getName(), city2.getCode(),
								city2.getCityType(), city2.context, true);
					}
				}
				
				if (city2 == null) {
					return;
				}
				
				city.setData(city2);
				if (i == cur_city) {// 当前城市
					curCity = city;
					curCity.setData(city2);
					int type = -1;
					// For type 7 cities whose current description is "n/a", the background type
					// comes from the first forecast day. If no type is found, the previous
					// iNextVideoType is kept.
					if ((curCity != null) && (curCity.getCityType() == 7)
							&& curCity.getNow()
									.getDesp().equals("n/a")) {
						if (curCity.getForecastInfoCount() > 0) {
							type = curCity.getForecastInfo(0).getType();
						}
					} else {
						if ((curCity != null) && (curCity.getNow() != null)) {
							type = curCity.getNow().getType();
						}
					}
					
					if (type >= 0) {
						this.iNextVideoType = type;
					}

					this.iNextVideoIdx = -1;
					playBgVideo(this.iNextVideoType, this.iNextVideoIdx, false);
				} else {
					// 非当前城市，仅更新数据到内存，但不显示刷新动画(因为没有显示出来)
					WeatherView non_cur_weather_view = (WeatherView) city_group
							.getChildAt(i);
					non_cur_weather_view.setCity(city, false, this);
				}
			}
			
			if ((curCity != null) && (curCity.getCityType() == 7)
					&& (curCity.getNow().getDesp().equals("n/a")
					|| curCity.getNow().getZiwaixian().equals("--")
					|| curCity.getNow().getZiwaixian().equals("n/a"))) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			} else {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						true, false);
			}

			nav_indicator
					.setTotalItem(Global.getMyLocationStatus(this) ? Global
							.getCityCount() + 1 : Global.getCityCount());
			nav_indicator.setCurItem(cur_city);
			forecast_drawer.setLayoutMode(1, false);

			showCityWeather(true, false);
			
			// On first start, auto update runs only if both settings are on, and
			// bSettingAutoUpdateLaunching defaults to true. Later rebuilds request it only on the
			// first prepare and when no forced exit is pending.
			if (IS_FIRST_START) {
				Global.bSettingAutoUpdateLaunching = Global.loadBooleanSetting(
						this,
						"bSettingAutoUpdateLaunching", true);
				// Launch auto update if needed
				if (Global.bSettingAutoUpdateLaunching
						&& Global.bSettingAutoUpdate) {
					Message msg = new Message();
					msg.what = 4;
					hActionDelay.sendMessage(msg);
				}
				IS_FIRST_START = false;
			} else {
				// Launch auto update if needed
				if (Global.bSettingAutoUpdate && !Global.isForceExit()
						&& isFirstPrepare) {
					Message msg = new Message();
					msg.what = 4;
					hActionDelay.sendMessage(msg);
				}
			}
		} else {
			if (Global.isUseDefaultVideo(this)) {
				// With no cities to show, background type 0 is played. Index 0 is used with the
				// default video and -1 otherwise.
				playBgVideo(0, 0, true);
			} else {
				playBgVideo(0, -1, true);
			}
			
			showHideAddCityTip(!Global.getMyLocationStatus(this));
		}
		
		// createLocation makes the location request below go out at most once per activity
		// instance, even though prepareAndShowWeather runs many times.
		if (!createLocation) {
			createLocation = true;
			if (Global.getMyLocationStatus(this)) {
				if (Global.loadBooleanSetting(this,
						"followMyLocation", false)) {
					hActionDelay.sendEmptyMessage(21);
					// Message 21 is queued before the broadcast asking for the location city's
					// info with request_type "9".
					Intent it = new Intent("getMyLocationCityInfo");
					it.putExtra("request_type", "9");
					sendBroadcast(it);
				}
			}
		}
	}
	
	private void showCityWeather(boolean refresh, boolean animate) {
		// 当前城市
		if ((curCity != null) && (cur_weather_view != null)) {
			if (cur_weather_view.getVisibility() != View.VISIBLE) {
				cur_weather_view.setVisibility(View.VISIBLE);
			}
			
			cur_weather_view.setCity(curCity, refresh, this);
			// 判断是否显示正在定位中的gps动画
			if (curCity.isMyLocationCity()) {
				if (showGif) {
					cur_weather_view.showGpsGif(true,
							addViewForMyLocation);
					// The GPS animation is shown once, and both flags are cleared after use.
					addViewForMyLocation = false;
					showGif = false;
				}
			}
			// 判断是否显示其他城市wiget的定位动画,在定位的时候出现
			if (Global.getMyLocationStatus(this)) {
				if (!curCity.isMyLocationCity()) {
					if (showTheMyLocationGpsGif) {
						// With location on, child 0 is the location view, animated while another
						// city is shown.
						WeatherView non_cur_weather_view = (WeatherView) city_group
								.getChildAt(0);
						non_cur_weather_view.showGpsGif(true, true);
					}
				}
			}
			if (animate) {
				cur_weather_view.startStopLoadingUI(true);
			}
		}
	}
		
	// 添加定位城市
	public void addLocationCityToCityGroup(String name, String code,
			int cityType) {
		City city = new City(name, code, cityType, this, true);
		if (city != null) {
			if (curCity == null) {
				curCity = new City();
			}
			
			try {
				if ((city_group != null) || Global.getMyLocationStatus(this)) {
					if ((city_group != null)) {
						if (Global.getMyLocationStatus(this)
								&& (city_group.getCurSelIdx() == 0)) {
							curCity = city;
						}
						
						WeatherView newView = (WeatherView) LayoutInflater
								.from(this).inflate(R.layout.weather_view, null);
						newView.setCity(city, true, this);
						newView.startStopLoadingUI(true);
						// 定位城市放在第一个位置
						city_group.addView(newView, 0);
					} else {
						// If the group doesn't exist yet, it is taken from the popup layout and
						// fully rebuilt with the location city selected.
						city_group = (ScrollGroup) main_layer.getContentView()
								.findViewById(R.id.city_group);
						city_group.setEventListener(this);
						cur_city = 0;
						prepareAndShowWeather(false);
						if (city_group.getChildCount() > 0) {
							WeatherView non_cur_weather_view = (WeatherView) city_group
									.getChildAt(0);
							non_cur_weather_view.startStopLoadingUI(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This runs after the try block, so curCity is non-null here: it was created above if
			// it was missing.
			if ((curCity.getCityType() == 7)
					&& curCity.getNow().getDesp().equals("n/a")
					| curCity.getNow().getZiwaixian().equals("--")
					| curCity.getNow().getZiwaixian().equals("n/a")) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			}
		}
	}
	
	public void deleteLocationCity(int count) {
		if (city_group != null) {
			try {
				city_group.removeViewAt(count);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void addCityToCityGroup(String name, String code, int cityType) {
		City city = addCity(name, code, cityType);
		if (city != null) {
			curCity = city;
			bClickUpdate = true;
			city.serialize(this);
			showCityWeather(true, true);
			curCity.refresh(false, true);
			if ((curCity.getCityType() == 7)
					&& curCity.getNow().getDesp().equals("n/a")
					| curCity.getNow().getZiwaixian().equals("--")
					| curCity.getNow().getZiwaixian().equals("n/a")) {
				showHideMoreLess(isShowMore() ? more_less_less : more_less_more,
						false, false);
			}
		}
	}
	
	private City addCity(String name, String code, int cityType) {
		City ret = null;
		String strCode = Global.getCurCityYahooCode(this);
		// A city is refused if its code matches the current city's code, ignoring case. The
		// duplicate-in-list check is bypassed while isFirst is set.
		if ((isFirst || (Global.findCityInList(code) == -1))
				&& !strCode.equalsIgnoreCase(code)) {
			ret = new City(name, code, cityType, this, false);
			Global.addCityToList(ret, this);
			if (city_group != null) {
				WeatherView newView = (WeatherView) LayoutInflater.from(this)
						.inflate(R.layout.weather_view, null);
				city_group.addView(newView);
				// The selection is shifted by one when the location view occupies child 0.
				setCurSel(Global.getMyLocationStatus(this) ? Global
						.getCurCityIdx() + 1 : Global.getCurCityIdx());
			}
		} else {
			Util.showInfo(this, R.string.city_already_exist,
					(int) getResources().getDimension(
							R.dimen.addcity_info_toast_y));
		}
		return ret;
	}	

	/**
	 * Returns false and changes nothing when the code isn't in the list. After a delete, selection
	 * returns to the first view.
	 */
	boolean deleteCity(String code) {
		int idx = Global.findCityInList(code);
		if (-1 == idx) {
			return false;
		}
		
		City city = Global.getCity(idx);
		Global.removeCityFromList(city, this);
		
		if (city_group != null) {
			// List index idx maps to child idx + 1 when the location view is present.
			View view = city_group.getChildAt(Global.getMyLocationStatus(this) ? idx + 1 : idx);
			city_group.removeView(view);
			setCurSel(0);
		}
		
		return true;
	}
	
	boolean reorderCity(int srcIdx, int dstIdx) {
		boolean ret = Global.reorderCityInList(srcIdx, dstIdx, this);
		
		if (ret) {
			if (city_group != null) {
				// Update
				int touchedIdx = Math.min(srcIdx, dstIdx);
				int endIdx = Math.max(srcIdx, dstIdx);
				while (touchedIdx <= endIdx) {
					WeatherView view = (WeatherView) city_group.getChildAt(Global.getMyLocationStatus(this) ? touchedIdx + 1 : touchedIdx);
					City city = Global.getCity(touchedIdx);
					String sSdCard = null;
					
					if (null == sSdCard) {
						sSdCard = getFilesDir().getAbsolutePath();
						// A trailing slash is added so the code can be appended directly as
						// "<dir>/<code>.dat".
						if (sSdCard.charAt(sSdCard.length() - 1) != '/') {
							sSdCard += "/";
						}
					}
					
					String szInfo[] = { city.getName(), city.getCode(),
							Integer.toString(city.getCityType()) };
					City ct = City.deserialize(sSdCard + szInfo[1] + ".dat",
							Integer.parseInt(szInfo[2]), this);
					view.setCity(ct, false, this);
					touchedIdx++;
				}
				setCurSel(Global.getCurCityIdx());
			}
			// After a reorder the whole group is rebuilt anyway, selecting index 0.
			cur_city = 0;
			prepareAndShowWeather(false);
		}
		
		return ret;
	}
	
	void resetVideoBgForRestart() {
		bResetVideoBgWhenRestart = true;
	}
	
	private void startVideoMaskAnim(boolean bFadeIn) {
		// The mask is made visible before animating so both fades are seen. startAgain records the
		// last direction: true after a fade-in.
		video_mask.setVisibility(View.VISIBLE);
		if (bFadeIn) {
			if (animVideoFadeOut != null)
				animVideoFadeOut = null;
			startAgain = true;
			animVideoFadeIn = null;
			animVideoFadeIn = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			animVideoFadeIn.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeIn);
			resetNowColorTheme();
		} else {
			if (animVideoFadeIn != null)
				animVideoFadeIn = null;
			startAgain = false;
			animVideoFadeOut = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			animVideoFadeOut.setAnimationListener(this);
			video_mask.startAnimation(animVideoFadeOut);
			resetNowColorTheme();
		}
	}
	
	private void showHideStaticBg(boolean bShow, int index,
			boolean isIndependentBg) {
		if (static_bg != null) {
			if (bShow) {
				if (isIndependentBg || Global.isUseDefaultVideo(this)
						|| !Global.isUseVideoExist(this)) {
					// index must be 0..5, matching the six entries in iStaticBgLegend and
					// strNigthBgSrcInPhone. Day drawables are used for independent backgrounds,
					// the default video, or when no user video exists.
					static_bg.setImageResource(iStaticBgLegend[index]);
				} else { // Night video
					loadStaticNightBg();
					static_bg.setImageBitmap(iStaticNightBgLegend[index]);
				}
				static_bg.setVisibility(View.VISIBLE);
				bUseStaticBg = true;
				// 天气卡片可能处于隐藏状态，需要显示回来
				if ((cur_weather_view != null)
						&& !cur_weather_view.isContentVisible()) {
					cur_weather_view.showHideContent(true, true);
				}
			} else {
				static_bg.setVisibility(View.GONE);
				video_bg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void loadStaticNightBg() {
		int index = 0;
		// Night bitmaps are decoded once and cached in a static array, so they are shared across
		// activity instances. Entries that fail to decode stay null.
		if (iStaticNightBgLegend == null) {
			iStaticNightBgLegend = new Bitmap[iStaticBgLegend.length];
			// 如果是换皮肤背景就从皮肤包取夜景，否则读取用户自定义夜景
			if ((Global.strCurrentBackground.indexOf("com.pellanex") >= 0 && !Global
					.isApkExist(this, Global.strCurrentBackground))
					|| !(Global.strCurrentBackground.indexOf("com.pellanex") >= 0)) {
				if (Global.hasSDCard()) {
					while (index < iStaticNightBgLegend.length) {
						iStaticNightBgLegend[index] = BitmapFactory
								.decodeFile(
										Global.getSDCardDir()
												+ strNigthBgSrc[index],
										mOptions);
						index++;
					}
				} else {
					while (index < iStaticNightBgLegend.length) {
						String sSdCard = getFilesDir().getAbsolutePath();
						iStaticNightBgLegend[index] = BitmapFactory.decodeFile(
								sSdCard + "/night/"
										+ strNigthBgSrcInPhone[index],
								mOptions);
						index++;
					}
				}
			} else if ((Global.strCurrentBackground.indexOf("com.pellanex") >= 0 && Global
					.isApkExist(this, Global.strCurrentBackground))) {
				// An installed skin package supplies image/<name> from its own assets. Any failure
				// leaves the remaining entries null.
				try {
					friendcontext = this.createPackageContext(
							Global.strCurrentBackground,
							Context.CONTEXT_IGNORE_SECURITY);
					AssetManager am = friendcontext.getAssets();
					try {
						while (index < iStaticNightBgLegend.length) {
							InputStream is = am.open("image/"
									+ strNigthBgSrcInPhone[index]); 
							iStaticNightBgLegend[index] = BitmapFactory
									.decodeStream(is, null, mOptions);
							index++;
						}
					} catch (Exception e) {
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
	}
	
	private void resetAndPlayVideo(String filePath) throws Exception {
		Loger.d("Test", "resetAndPlayVideo path >>>>>>>>>>>>>>>>>>>>");
		// The player and its listeners are created once. reset() runs every time because
		// setDataSource is only accepted in the idle state.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setDisplay(holder);
		}
		player.reset();
		player.setDisplay(holder);
		try {
			player.setDataSource(new FileInputStream(new File(filePath))
					.getFD());
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
			player.reset();
			player.setDataSource(new FileInputStream(new File(filePath))
					.getFD());
		}
		player.setLooping(true);
		// Preparation finishes asynchronously and is reported to this activity's
		// OnPreparedListener. The video loops until reset.
		player.prepareAsync();
	}
	
	private void resetAndPlayVideo(AssetFileDescriptor assetFileDescriptor)
			throws Exception {
		Loger.d("Test", "resetAndPlayVideo >>>>>>>>>>>>>>>>>>>>>>>>>");
		if (player == null) {
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setDisplay(holder);
		}
		player.reset();
		player.setDisplay(holder);
		try {
			// The offset and length limit playback to the asset's own bytes, since its descriptor
			// can point into a larger file.
			player.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
			player.reset();
			player.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
		}
		player.setLooping(true);
		player.prepareAsync();
		
	}	
}
