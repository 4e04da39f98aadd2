package com.pellanex.goweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.exchange.View.ExchangeViewManager;
import com.evrotia.core.util.Loger;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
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
import java.io.IOException;

/**
 * Main weather screen: cities sit in a horizontal ScrollGroup, and the background video is chosen
 * from the current city's weather type, split into day and night sets.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, View.OnClickListener,
		Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
		WeatherNow.IEventListener, WeatherForecast.IEventListener,
		ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {

	/**
	 * Indexed by iNextVideoType, so the order must follow the weather type values 0 to 5. Every
	 * branch that cannot find its chosen video falls back to this day entry from the app's own
	 * assets.
	 */
	public static final String[] strVideoBgSrcday = { "sunny_day_01_1.3.mp4",
			"cloudy_day_01_1.3.mp4", "darkcloudy_day_01_1.3.mp4",
			"rainy_day_01_1.3.mp4", "snowy_day_01_1.5.mp4",
			"foggy_day_01_1.3.mp4" };

	/**
	 * Night names are opened under "video/" from another package's assets; the app's own assets
	 * are read with the day names instead.
	 */
	public static final String[] strNightVideoBgSrcInPhone = {
			"sunny_night_01_1.3.mp4", "cloudy_night_01_1.3.mp4",
			"darkcloudy_night_01_1.3.mp4", "rainy_night_01_1.3.mp4",
			"snowy_night_01_1.3.mp4", "foggy_night_01_1.3.mp4" };

	public static boolean fromApp;
	
	private int iVideoWidth;
	private int iVideoHeight;
	private MediaPlayer player;
	private SurfaceHolder holder;
	private SurfaceView video_bg;

	private Animation animVideoFadeIn;
	private Animation animVideoFadeOut;

	private ImageView video_mask;
	private View add_city_tip;
	/**
	 * 0 selects the day branch in onAnimationEnd; any other value, including the initial -1,
	 * selects night.
	 */
	private int iNextVideoIdx = -1;
	ContextMenuManager cMM;
	Animation animBottom;
	int last = 0;

	private boolean bOn = false;
	private boolean useNight = false;
	private boolean useHD = false;
	private boolean isUseIn = true;
	private boolean started = false;
	int cur_city = 0;
	private boolean bUseStaticBg;
	private Context friendcontext;
	Animation toUp;
	Animation toDown;

	private Button mButton;

	private Animation mBtnRightOut;
	private TextView mEliteTextView;

	private ViewFlipper rollText;
	private View rollView;
	private int wwwrss_day_bgId;
	private int wwwrss_night_bgId;
	private TextView more_less_more;
	private TextView more_less_less;
	private ScrollGroup city_group;
	private WeatherForecast forecast_drawer;
	private WeatherView cur_weather_view;
	private NavIndicator nav_indicator;
	private City curCity;
	private Handler hActionDelay;
	private int iNextVideoType;
	private boolean bCityScrollToChanged;

	private PageFlipTransitionView mPageFlipView;

	private boolean scroll_ToTime;
	private int scroll_TimeNum;
	boolean isScroll;

	boolean startAgain;

	private boolean mAnimationFlag;

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		
		Loger.d("Test", "surfaceDestroyed >>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}

	/**
	 * Back is handled in priority order: visible flip page, no context menu (exit), open menu
	 * (close it), expanded forecast (collapse it), running refresh (stop it), otherwise exit. The
	 * method returns true only in the flip page case; every other key also gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag1 = false;
		log("====onKeyDown=====" + started);
		if (started) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mPageFlipView != null
						&& mPageFlipView.getVisibility() == View.VISIBLE) {
					// While the flip animation runs, Back is still consumed but does nothing.
					if (!mAnimationFlag) {
						closeFlipPage();
					}
					flag1 = true;
				} else if (cMM == null) {
					started = false;
					exitApp();
				} else if (cMM.getDisplay()) {
					cMM.StartAnim(animBottom, last);
				} else if (forecast_drawer != null
						&& forecast_drawer.getLayoutMode() == 2) {
					forecast_drawer.setLayoutMode(1, true);
					if (curCity != null && !curCity.isCancelled())
						startStopCurCityRefresh(false);
				} else {
					log((new StringBuilder(
							"====(curCity != null && !curCity.isCancelled ()====="))
							.append(
									curCity == null || curCity.isCancelled() ? false
											: true).toString());
					if (curCity != null && !curCity.isCancelled()) {
						startStopCurCityRefresh(false);
					} else {
						started = false;
						exitApp();
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU && cMM != null
					&& cMM.getDisplay()) {
				log((new StringBuilder("=============")).append(last).toString());
				cMM.StartAnim(animBottom, last);
			}
		}

		return flag1;
	}

	

	public boolean isStarted() {
		return started;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Loger.d("Test", "onVideoSizeChanged >>>>>>>>>>>>>>>>>>>>>>>>");
		// The size is read from the player rather than the callback arguments. A zero width or
		// height means the size is not known yet, so the surface size is left alone.
		iVideoWidth = mp.getVideoWidth();
		iVideoHeight = mp.getVideoHeight();

		if (iVideoHeight > 0 && iVideoWidth > 0) {

			if (holder == null && video_bg != null) {
				holder = video_bg.getHolder();
			}

			if (holder != null) {
				holder.setFixedSize(iVideoWidth, iVideoHeight);
			}
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Loger.d("Test", "onPrepared >>>>>>>>>>>>>>>>>>>>>>");
		// 0 is fully transparent, so the video shows through once it starts. onError paints an
		// opaque gray instead.
		video_bg.setBackgroundColor(0);
		this.startVideoMaskAnim(false);
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Loger.d("Test", "onError >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		if (mp == player) {
			video_bg.setBackgroundColor(0xFF606060);
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call an
		// OnCompletionListener.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == add_city_tip) {
			fromApp = true;
			if (Global.isChineseLocale(this))
				this.gotoAddChinaCityScreen();
			else
				this.gotoAddCityScreen();
		} else if (v == more_less_more || v == more_less_less) {

			// The tag on more_less_more holds the current expanded state and must be a non-null
			// Boolean; this flips it.
			boolean bCurShowMore = !((Boolean) more_less_more.getTag())
					.booleanValue();
			int curCityIdx = Global.getCurCityIdx();
			if (curCity != null)
				curCityIdx = Global.findCityInList(curCity.getCode());
			log((new StringBuilder("=========onClick==========="))
					.append(curCityIdx).toString());

			if (bCurShowMore) {
				// 展开
				if (city_group != null && curCity != null)
					for (int i = 0; i < city_group.getChildCount(); i++) {
						((WeatherView) city_group.getChildAt(i))
								.showHideMoreInfo(bCurShowMore,
										curCity.isMyLocationCity() ? i == 0
												: i == (Global
														.getMyLocationStatus(this) ? curCityIdx + 1
														: curCityIdx));
					}

				more_less_more.setTag(new Boolean(bCurShowMore));
				// Both toggles stay disabled from here on; this method never re-enables them.
				more_less_more.setEnabled(false);
				more_less_less.setEnabled(false);

				showHideMoreLess(v, false, true);
			} else {
				// 收起
				more_less_more.setTag(new Boolean(bCurShowMore));
				more_less_more.setEnabled(false);
				more_less_less.setEnabled(false);

				showHideMoreLess(v, false, true);
				if (city_group != null)
					for (int i = 0; i < city_group.getChildCount(); i++) {
						if (curCity == null) {
							// If no city is current, it is taken from the child at the current
							// index, using the same +1 shift.
							curCity = ((WeatherView) city_group
									.getChildAt(Global
											.getMyLocationStatus(this) ? curCityIdx + 1
											: curCityIdx)).getCity();
						}
						((WeatherView) city_group.getChildAt(i))
								.showHideMoreInfo(bCurShowMore,
										curCity.isMyLocationCity() ? i == 0
												: i == (Global
														.getMyLocationStatus(this) ? curCityIdx + 1
														: curCityIdx));
					}
			}
		} else if(v.equals(mEliteTextView)){
			saveEliteClick();
			ExchangeViewManager eView = new ExchangeViewManager();
			eView.addView(this,null, 7,new String[]{});
		}else if (v == rollText) {
			rollView.setVisibility(View.INVISIBLE);
		} else if (v.equals(mButton)) {
			if (mAnimationFlag) {
				return;
			}
			mButton.startAnimation(mBtnRightOut);
			
		}else if (v.getTag() != null && curCity != null) {// 分享天气
			// The cache file is "<filesDir>/<code>.dat", or the location file name for the
			// my-location city. If the cache is missing or invalid, the in-memory city is shared
			// instead.
			String pFolder = getFilesDir().getAbsolutePath();
			if (pFolder.charAt(pFolder.length() - 1) != '/')
				pFolder = (new StringBuilder(String.valueOf(pFolder)))
						.append("/").toString();
			City cacheCity = City.deserialize(
					(new StringBuilder(String.valueOf(pFolder))). append(
							curCity.isMyLocationCity() ? Global.getLctFileNameStr(this) : curCity.getCode())
							.append(".dat").toString(), curCity.getCityType(), this);

			if (cacheCity != null && curCity.isMyLocationCity()) {
				cacheCity.setMyLocationCity(true);
			}
			if (cacheCity == null || !cacheCity.isValid()) {

			} else {
				curCity = cacheCity;
			}
			if (!Util.shareCityInfo(this, curCity))
				Util.showInfo(this, R.string.share_city_fail);
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		int new_video_type = -1;
		AssetFileDescriptor afd = null;

		if (animation == animVideoFadeIn) {
			startAgain = false;
			// The type is only recomputed while bOn is false. A result of -1 keeps the previous
			// iNextVideoType.
			if (!bOn) {
				if (curCity != null) {
					if (curCity.getNow() != null) {

						// For type 7 cities whose current description is "n/a", the first forecast
						// day's type is used.
						if (curCity.getCityType() == 7
								&& curCity.getNow().getDesp().equals("n/a")) {
							if (curCity.getForecastInfoCount() > 0)
								new_video_type = curCity.getForecastInfo(0)
										.getType();
						} else {
							new_video_type = curCity.getNow().getType();
						}

					}
				}
				if (new_video_type >= 0)
					iNextVideoType = new_video_type;
			}

			String strPath = null;

			if (Global.strCurrentBackground
					.equals("com.pellanex.android.VideoResources")) {
				useHD = true;
			} else {
				useHD = false;
			}

			if (iNextVideoIdx == 0) { // 日间

				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_day_bgId);
				}

				// Non-short-circuit |, so isApkExist is always called.
				if (Global.isApkExist(this, Global.strCurrentBackground)
						| Global.strCurrentBackground
								.equals("com.pellanex.nightvideo")) {
					// Own assets are used when the package name lacks "com.pellanex" or is the
					// night package; otherwise another package's assets are read through a package
					// context.
					this.isUseIn = Global.strCurrentBackground
							.indexOf("com.pellanex") < 0
							| Global.strCurrentBackground
									.equals("com.pellanex.nightvideo");
					AssetManager am = null;
					if (isUseIn) {
						am = getAssets();

					} else {
						try {
							friendcontext = createPackageContext(
									Global.strCurrentBackground,
									Context.CONTEXT_IGNORE_SECURITY);
							am = friendcontext.getAssets();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					try {
						if (am != null) {
							String s = "";
							if (!isUseIn) {
								s = "video/";
							}

							afd = am
									.openFd(s
											+ (useHD ? strHDVideoBgSrcInPhone[iNextVideoType]
													: strVideoBgSrcday[iNextVideoType]));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else if (Global.strCurrentBackground
						.equals("com.pellanex.defaultVideosRemastered")) {
					// Lookup order is SD card, then private dir, then bundled day asset. strPath
					// keeps the last tried path even when that file is missing.
					strPath = Global.getSDCardDir()
							+ strRemasteredDayVideoBgSrc[iNextVideoType];
					File bg = new File(strPath);
					if (!bg.exists()) {
						strPath = Global.getPrivateDir(this)
								+ strRemasteredDayVideoBgSrcInPhone[iNextVideoType];
					}
					bg = new File(strPath);
					if (!bg.exists()) {
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					strPath = Global.getSDCardDir()
							+ strHDVideoBgSrc[iNextVideoType];
					File bg = new File(strPath);
					if (!bg.exists()) {
						strPath = Global.getPrivateDir(this)
								+ strHDVideoBgSrcInPhone[iNextVideoType];
					}

					bg = new File(strPath);
					if (!bg.exists()) {
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {// 夜间

				if (rollView.getVisibility() == View.VISIBLE) {
					rollView.setBackgroundResource(wwwrss_night_bgId);
				}

				if (Global.isApkExist(this, Global.strCurrentBackground)) {
					isUseIn = (Global.strCurrentBackground
							.indexOf("com.pellanex") < 0);
					AssetManager am = null;
					if (isUseIn) {
						am = getAssets();
						if (rollView.getVisibility() == View.VISIBLE) {
							// In this branch the day background is applied to rollText, not
							// rollView.
							rollText.setBackgroundResource(wwwrss_day_bgId);
						}
					} else {
						try {
							friendcontext = createPackageContext(
									Global.strCurrentBackground,
									Context.CONTEXT_IGNORE_SECURITY);
							am = friendcontext.getAssets();

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();

						}

					}
					try {
						if (am != null) {
							am.list("");
							afd = am
									.openFd(isUseIn ? strVideoBgSrcday[iNextVideoType]
											: ("video/" + (useHD ? strHDNightVideoBgSrcInPhone[iNextVideoType]
													: strNightVideoBgSrcInPhone[iNextVideoType])));
							afd.getFileDescriptor();
						} else {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						}
					} catch (IOException e) {
						e.printStackTrace();
						try {
							afd = getAssets().openFd(
									strVideoBgSrcday[iNextVideoType]);
							afd.getFileDescriptor();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
				} else {

					if (Global.strCurrentBackground
							.equals("com.pellanex.nightvideo")) {
						useNight = true;
					} else {
						useNight = false;
					}

					if (useNight) {
						strPath = Global.getSDCardDir()
								+ strNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (useHD) {
						strPath = Global.getSDCardDir()
								+ strHDNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strHDNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						strPath = Global.getSDCardDir()
								+ strRemasteredNightVideoBgSrc[iNextVideoType];
						File bg = new File(strPath);
						if (!bg.exists()) {
							strPath = Global.getPrivateDir(this)
									+ strRemasteredNightVideoBgSrcInPhone[iNextVideoType];
						}

						bg = new File(strPath);
						if (!bg.exists()) {
							try {
								afd = getAssets().openFd(
										strVideoBgSrcday[iNextVideoType]);
								afd.getFileDescriptor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// The static background is shown when the setting asks for it, or at night when
			// strPath names a file that does not exist.
			bUseStaticBg = Global.isSettingStaticBg();
			if (!startAgain) {
				isScroll = false;
				if (bUseStaticBg
						|| (iNextVideoIdx != 0 && strPath != null && !Util
								.isFileExist(strPath))) {// 如果选当前静态背景或者夜间少背景图片时，隐藏动态背景
					showHideStaticBg(true, iNextVideoType, iNextVideoIdx == 0);
					startVideoMaskAnim(false);
				} else {
					try {
						// This local shadows the field. & and | here evaluate both operands. The
						// descriptor is played when either is true; otherwise the path is played.
						boolean useNight = Global.isUseNightVideo(this)
								& iNextVideoIdx == 0;

						boolean useVideo = Global
								.isApkExist(this, Global.strCurrentBackground);

						if (useNight | useVideo) {
							resetAndPlayVideo(afd);

						} else {
							resetAndPlayVideo(strPath);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any playback failure still runs the mask animation with false, as
						// onPrepared does on success.
						startVideoMaskAnim(false);
					}
				}
				if (rollText.getVisibility() == View.VISIBLE) {
					rollText.setSelected(true);
				}
			} 

		} else if (animation == animVideoFadeOut) {
			
			video_mask.setVisibility(View.INVISIBLE);

		} else if (animation == more_less_more.getAnimation()) {
			
			more_less_more.setVisibility(View.INVISIBLE);

		} else if (animation == more_less_less.getAnimation()) {
			
			more_less_less.setVisibility(View.INVISIBLE);

		} else if (animation == toDown) {
			cMM.changeDisplay();
			cMM.StartAnim(toUp, 1);
		} else if (animation == animBottom) {
			cMM.dismiss(last);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { // Empty implementation
		
	}

	@Override
	public void onAnimationStart(Animation animation) { // Empty implementation

	}

	public Animation getToBottomAnim() {
		return animBottom;
	}

	@Override
	public void onScrollGroupStartDragging(ScrollGroup scrollgroup) {
     
	}

	@Override
	public void onScrollGroupStartScroll(ScrollGroup scrollgroup, int newpos) {
		
		// The global index is first synced to the previous city (my-location at 0, others shifted
		// by one when location is on), then compared with newpos to detect a real change.
		isScroll = true;
		cur_city = newpos;
		if (curCity != null)
			Global.setCurCityIdx(curCity.isMyLocationCity() ? 0 : (Global
					.getMyLocationStatus(this) ? (Global.findCityInList(curCity
					.getCode()) + 1) : Global.findCityInList(curCity.getCode())));
		bCityScrollToChanged = Global.getCurCityIdx() != newpos;

		if (Global.getMyLocationStatus(this) && Global.followMyLocation
				&& bCityScrollToChanged) {

			// Leaving index 0 resets the counter. Coming back to 0 broadcasts a location request
			// with request_type "11" only once scroll_TimeNum exceeds 5.
			if (Global.getCurCityIdx() == 0) {
				scroll_TimeNum = 0;
				scroll_ToTime = true;
			}

			if (newpos == 0 && scroll_ToTime && scroll_TimeNum > 5) {
				Global.analyticsOnEvent(this, "MY_LOCATION_STATUS",
						"Scroll Request");
				scroll_TimeNum = 0;
				scroll_ToTime = false;
				Intent mIntent = new Intent("getMyLocationCityInfo");
				mIntent.putExtra("request_type", "11");
				sendBroadcast(mIntent);
			}

		}

		Global.setCurCityIdx(newpos);
		cur_weather_view = (WeatherView) city_group.getCurSel();
		if (cur_weather_view != null)
			curCity = cur_weather_view.getCity();
		if (cur_weather_view != null && cur_weather_view.getCity() == null) {
			// A page with no city yet falls back to showCityWeather(false, false).
			showCityWeather(false, false);
		}
		if (bCityScrollToChanged)
			forecast_drawer.updateContent(curCity);
		nav_indicator.setCurItem(Global.getCurCityIdx());
	}

	@Override
	public void onScrollGroupFinishScroll(ScrollGroup scrollgroup, int newpos) {
		// Any pending type-2 message is dropped first, so fast repeated scrolls leave only the
		// latest delayed video switch. arg1 carries the weather type.
		hActionDelay.removeMessages(2);
		if (bCityScrollToChanged) {
			if (curCity != null && curCity.getNow() != null) {
				int cur_weather_type = curCity.getNow().getType();
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = cur_weather_type ;
				msg.arg2 = -1;
				hActionDelay.sendMessageDelayed(msg, 800L);
			}

			boolean autoZoom = false;
			// No early exit: every child must get setNowContentMode(-1), and any true result turns
			// autoZoom on.
			for (int i = 0; i < city_group.getChildCount(); i++) {
				if (((WeatherView) city_group.getChildAt(i))
						.setNowContentMode(-1)) {
					autoZoom = true;
				}
			}
			
			if (curCity != null) {
				// && binds tighter than |, so this reads (type 7 and "n/a") or UV "--" or UV
				// "n/a". getNow() is used without the null check above, so a city reaching here
				// must have a now record.
				if (curCity.getCityType() == 7
						&& curCity.getNow().getDesp().equals("n/a")
						| curCity.getNow().getZiwaixian().equals("--")
						| curCity.getNow().getZiwaixian().equals("n/a")) {
					showHideMoreLess(isShowMore()? more_less_less : more_less_more,
							false, false);
				} else {
					if (autoZoom) {
						showHideMoreLess(isShowMore() ? more_less_less
								: more_less_more, true, true);
					}
				}
			}

			// Cleared so only the first finish after a change reschedules the video and adjusts
			// the toggles.
			bCityScrollToChanged = false;
		}
		
	}

}
