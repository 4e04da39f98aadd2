/*
 * Shows a full-window ad over an Activity by playing a media file in a GifView, then closes itself
 * when playback ends. The static showAdv builds the view, sets its type and loading text, and
 * calls init. init checks the stored show limits through AdShowLimitDBAdapter and AdLoadCore and
 * picks an ad element. Only if that element's file exists does it add this view to the
 * WindowManager, lay out the children, start playback and decrement the stored show count. GifView
 * reports the end through onPlayOver, which posts to myHandler so that ExitAdvView runs on the
 * handler's thread; a start ad then removes its window and starts an update, while an exit ad
 * finishes the Activity and ends the process.
 */
package com.evrotia.advsdk.adview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.ExGifPlayer2.GifPlayListener;
import com.evrotia.advsdk.adcommon.AdLoadElement;
import com.evrotia.advsdk.adcommon.AdLoadLimitElement;
import com.evrotia.advsdk.adcommon.AdShowLimitDBAdapter;
import com.evrotia.advsdk.adcore.AdLoadCore;
import com.evrotia.core.device.AndroidDevice;
import com.evrotia.javaGifPlayer.GifView;
import com.pellanex.goweather.samsung.util.Util;

import java.io.File;
import java.io.InputStream;

/**
 * Implements GifPlayListener so that the GifView created in init can call back onPlayOver on this
 * view.
 */
public class AdLoadView extends FrameLayout implements GifPlayListener {

	/**
	 * Message code posted when playback ends; myHandler maps it to ExitAdvView.
	 */
	public final static int MSG_ADVEXIT = 1;
	/**
	 * Gif area size in dip; Layout overwrites both values according to screen size and ad mode.
	 */
	private int m_GifViewHeight = 228;
	private int m_GifViewWidth = 195;
	private GifView m_Advview = null;
	private TextView m_LoadingTextview = null;
	private int		m_BackgroundColor = 0xff202020;
	private int	m_nAdvType = 1;		//1 开机广告, 2 退出广告
	private String m_strLoadingText = "Loading...";
	private AdLoadCore	m_AdCore = null;
	private Activity	m_Activity = null;
	private WindowManager mWindowManager = null;
	private String	mAppId = "1";
	/**
	 * Stays -1 until init finds an element whose media file exists; the click handler passes it to
	 * onAdClick.
	 */
	private int mAdvId = -1;
	
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	/**
	 * Guard so the teardown in ExitAdvView runs at most once, even if more than one exit message
	 * arrives.
	 */
	private boolean mbExit = false;
	private AssetManager assetManager = null;
	private AdLoadViewListener m_adListener = null;

	public final static int ADVTYPESTART = 1;
	public final static int ADVTYPEOFF = 2;

	/**
	 * Largest finger travel between down and up for a touch to still count as a click; converted
	 * with getDipFromPix before comparing.
	 */
	private static final int TOUCH_MOVESPAN = 50;
	private int mTouchStart_x = 0;
	private int mTouchStart_y = 0;
	
	/**
	 * Set by InitWindows when it forces portrait, so that exit restores mOrient, the orientation
	 * requested before.
	 */
	private boolean mIsOrientChange = false;
	private int mOrient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private long startnow;
	private long endnow;
	
	/**
	 * Handles touches only for the gif view and returns false for any other view.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("ADV", "onTouch," + v.toString() + " " + event.getAction());
			boolean bRet = false;
			if (m_Advview == v) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int endx = (int) event.getX();
					int endy = (int) event.getY();
					int uX = endx - mTouchStart_x;
					int uY = endy - mTouchStart_y;
					// Example: down at (10,10) and up at (40,50) gives uX=30 and uY=40, so len=50,
					// which must stay below the converted threshold to count as a click.
					int len = (int)Math.sqrt(uX * uX + uY * uY);
					if (len < AndroidDevice.getDipFromPix(TOUCH_MOVESPAN, AdLoadView.this.getContext())) {
						m_AdCore.onAdClick(mAdvId); //单击
					}
					break;
				case MotionEvent.ACTION_DOWN:
					mTouchStart_x = (int) event.getX();
					mTouchStart_y = (int) event.getY();
					break;
				}
				// Returning true for every event on the gif view, ACTION_DOWN included, keeps the
				// later ACTION_UP of the same gesture coming to this listener.
				bRet = true;
			}
			
			return bRet;
		}
	};

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException;
	 * nothing is loaded until init runs.
	 */
	public AdLoadView(Context context,AdLoadViewListener listener, String strAppId) {
		super(context);
		
		m_Activity = (Activity)context;
		m_adListener = listener;
		mAppId = strAppId;
		setBackgroundColor(m_BackgroundColor);
		
		assetManager = context.getAssets();
	}
	

	
	/**
	 * Returns true once the view is created and init has run, even when init ends up showing
	 * nothing; returns false, doing nothing, when getSDKVersionNumber reports below 6.
	 */
	public static boolean showAdv(Activity activity, AdLoadViewListener listener, int advType, String strLoadingText, String strAppId)
	{
		boolean ret = false;
		Util.writeLog("showAdv start", null);
		if (AndroidDevice.getSDKVersionNumber() >= 6) {
			Util.writeLog("showAdv new AdLoadView", null);
			AdLoadView advView = new AdLoadView(activity, listener, strAppId);
			advView.SetAdvType(advType);
			advView.SetLoadingText(strLoadingText);
			advView.init();
	        ret = true;
		}
		else {
			Util.writeLog("showAdv end", null);
			
		}
		return ret;
	}
	
	/**
	 * synchronized together with mbExit makes every call after the first return at once.
	 */
	synchronized private void ExitAdvView()
	{
		Util.writeLog("ExitAdvView", null);
		if (mbExit == false) {
			mbExit = true;
		} else {
			return;
		}

		if (m_nAdvType == ADVTYPEOFF) {	//退出游戏的广告
			if (m_adListener != null) {
				m_adListener.onAdExit();
			}
			if (null != m_Activity) {
				if (!m_Activity.isFinishing()) {
					m_Activity.finish();
				}
			}
			
			
			// Ends the process right after finishing the Activity and notifying the listener.
			System.exit(0);
		}
		else {
			// Stops playback before the view leaves the window.
			stopGifView();
			// mWindowManager is only set by InitWindows, so null means this view was never added
			// to a window.
			if (mWindowManager != null) {
				mWindowManager.removeView(this);
				if (mIsOrientChange) {
					Log.i("ADV", "restore Orientation:" + mOrient);
					m_Activity.setRequestedOrientation(mOrient);
				}
			}
			m_AdCore.StartUpdate();
			if (m_adListener != null) {
				m_adListener.onAdExit();
			}
		}
	}
	
	/**
	 * Reads m_nAdvType, mAppId and m_strLoadingText, so the setters must be called first, as
	 * showAdv does.
	 */
	public void init() {
		m_AdCore = new AdLoadCore(this.getContext());
		m_AdCore.setAppID(mAppId);
		AdShowLimitDBAdapter dBAdapter = new AdShowLimitDBAdapter(this.getContext());
		// Limit record under key 4; init reads the same key again later and writes it back after a
		// show.
		AdLoadLimitElement limitElement = dBAdapter.getAdData(4);
		dBAdapter.close();
		
		// When IsTodayAds is false, a start ad only requests an update, while an exit ad ends the
		// process at once without finishing the Activity or calling the listener.
		if (!m_AdCore.IsTodayAds(limitElement)) {
			if (m_nAdvType == ADVTYPESTART) {
				m_AdCore.StartUpdate();	//更新广告信息	
			} else {
				System.exit(0);
			}
			return;
		}
		// When IsAdsShowMax is true, a start ad just returns, with no update and no view, while an
		// exit ad ends the process.
		if (m_AdCore.IsAdsShowMax(limitElement)) {
			if (m_nAdvType == ADVTYPESTART) {
			} else {
				System.exit(0);
			}
			return;
		}
		AdLoadElement element = null;
		
		startnow = SystemClock.uptimeMillis();
		// getAdvInfo receives true for start ads and false for exit ads.
		if (m_nAdvType == ADVTYPESTART) {
			element = m_AdCore.getAdvInfo(true);
		}
		else {
			element = m_AdCore.getAdvInfo(false);
		}
		endnow = SystemClock.uptimeMillis();
		Util.writeLog("AdLoadView::init getAdvInfo time: " + (endnow - startnow) + " ms", null);

		
		if (element != null) {
			// Example: id 12 with media type "gif" resolves to "<filesDir>/12.gif".
			String name = String.format("%s/%d.%s", this.getContext().getFilesDir(), element.m_nAdvId, element.m_strMediaType);
			File file = new File(name);
			// If the media file is missing, nothing is added to the window; a start ad only
			// triggers an update and an exit ad ends the process.
			if (file.exists()) {	//如果文件存在
				Util.writeLog(String.format("AdLoadView::init id=%d, name=%s, Position=%d, default=%d", 
						element.m_nAdvId, element.m_strAdvName, element.m_nAdvposition, element.m_nIsDefault), null);
				mAdvId = element.m_nAdvId;
				
				// Must run before Layout, because it sets the mScreenHeight and mScreenWidth
				// values that Layout reads.
				InitWindows();
				m_Advview = new GifView(this.getContext());
				m_Advview.SetGifPlayListener(this);
				m_Advview.setPlayTime(element.m_niShowTime);
				m_Advview.setFrameTime(1000);
				m_Advview.setOnTouchListener(onTouchListener);
				
				
				m_LoadingTextview = new TextView(this.getContext());
				m_LoadingTextview.setText(m_strLoadingText);
				
				// Runs after both child views exist, because it sets their layout params and the
				// gif view's background.
				Layout(element);
				
				this.addView(m_Advview);
				this.addView(m_LoadingTextview);
				startnow = SystemClock.uptimeMillis();
				getbyteFromAssetFile("loading.gif");
				endnow = SystemClock.uptimeMillis();
				Util.writeLog("AdLoadView::init getloadinggif time: " + (endnow - startnow) + " ms", null);
				
				// Starts after both views are added; the play time was set from m_niShowTime
				// above.
				m_Advview.StartPlay(name);
				
				AdShowLimitDBAdapter dBAdapter1 = new AdShowLimitDBAdapter(this.getContext());
				AdLoadLimitElement limitElement1 = dBAdapter1.getAdData(4);
				// The remaining show count drops by one only when an ad is actually shown, and is
				// then stored back through addAdData.
				limitElement1.mShowLitmitTimes--;
				dBAdapter1.addAdData(limitElement1);
				dBAdapter1.close();
			} else {
				if (m_nAdvType == ADVTYPESTART) {
					m_AdCore.StartUpdate();
				} else {
					System.exit(0);
				}
			}
		
		} else {
			Util.writeLog("AdLoadView::init getAdvInfo == null", null);
			if (m_nAdvType == ADVTYPESTART) {
				m_AdCore.StartUpdate();
			} else {
				System.exit(0);
			}

		}
	}		

	public void SetAdvType(int type) {
		m_nAdvType = type;
	}
	
	/**
	 * Only stored; init reads it when creating AdLoadCore, so calling it after init has no effect.
	 */
	public void SetAdvPID(String strAppId) {
		mAppId = strAppId;
	}
	
	public void SetLoadingText(String strText) {
		m_strLoadingText = strText;
	}
	
	public String GetLoadingText() {
		return m_strLoadingText;
	}
	
	/**
	 * m_Advview is still null when init showed nothing.
	 */
	private void stopGifView(){
		if (m_Advview != null) {
			m_Advview.StopPlay();
		}
	}
	

	/**
	 * Saves the requested orientation and forces portrait, reads the physical screen metrics, then
	 * adds this view as an application window spanning the full width. An addView failure is only
	 * printed.
	 */
	public void InitWindows() {
		mWindowManager = (WindowManager) m_Activity.getSystemService("window");

		mOrient = m_Activity.getRequestedOrientation();
		if (mOrient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
			mIsOrientChange = true;
		}
		AndroidDevice.ScreenMetrics metric = AndroidDevice.getPhysicalMetrics(this.getContext());
				
		mScreenHeight = metric.getMetricsY();
		mScreenWidth = metric.getMetricsX();
		
		
		// The window height is the screen height converted with getPixFromDip plus the height
		// returned by getDocorHeight.
		int heigthpix = AndroidDevice.getPixFromDip(mScreenHeight, this.getContext());
		int docorheight = AndroidDevice.getDocorHeight(this.getContext());
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, heigthpix + docorheight, WindowManager.LayoutParams.TYPE_APPLICATION, 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, PixelFormat.OPAQUE);
		try {
			mWindowManager.addView(this, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posting instead of calling ExitAdvView directly moves the exit onto myHandler's thread,
	 * where the view is removed.
	 */
	@Override
	public void onPlayOver() {
		postMessage(MSG_ADVEXIT);
	}
	

	

	private void postMessage(int type) {
		Message msg = new Message();
		msg.what = type;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * A Handler built without a Looper binds to the thread running the constructor, since field
	 * initializers run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADVEXIT:
				ExitAdvView();
				break;
			}
		}
	};


	/**
	 * Picks the gif size and margins in dip from the larger screen dimension (bands up to 320,
	 * 480, 900 and above) and from ad mode 1 or other. Example: 800 in mode 1 gives 334x457,
	 * margintop (int)(800*0.146)=116, Adword 680 and Count 720.
	 */
	private void Layout(AdLoadElement element) {
		if (element == null || element == null) {
			return;
		}
		int marginleft = 0;
		int marginright = 0;
		int margintop = 0;
		int marginbottom = 0;
		int Adword_margintop = 0;
		int Count_margintop =0;
		int Count_left = 0;
		int Count_top = 0;
		int Count_bottom = 0;

		int backpixH = 0;
		// backpixH is the larger of the two screen dimensions, so the same band applies in either
		// orientation.
		if (mScreenHeight > mScreenWidth) {
			backpixH = mScreenHeight;
		} else {
			backpixH = mScreenWidth;
		}
		if (backpixH <= 320) {
			if (element.m_nAdvMode == 1) {
				m_GifViewWidth = 195;
				m_GifViewHeight = 228;
				margintop = (int) (backpixH * 0.075);
				Adword_margintop = (int) (backpixH * 0.86);
				Count_margintop = (int) (backpixH *0.93);
				marginleft = Count_left = 5;
				marginright = 5;
				marginbottom = Count_bottom = 6;
				Count_top = 4;
			} else {
				m_GifViewWidth = 195;
				m_GifViewHeight = 58;
				margintop = (int) (backpixH * 0.344);
				Adword_margintop = (int) (backpixH * 0.65);
				Count_margintop = (int) (backpixH *0.72);
				marginleft = Count_left = 5;
				marginright = 5;
				marginbottom = Count_bottom = 6;
				Count_top = 4;
			}
			
		} else if (backpixH > 320 && backpixH <= 480) {
			if (element.m_nAdvMode == 1) {
				m_GifViewWidth = 217;
				m_GifViewHeight = 309;
				margintop = (int) (backpixH * 0.146);
				Adword_margintop = (int) (backpixH * 0.85);
				Count_margintop = (int) (backpixH *0.9);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			} else {
				m_GifViewWidth = 217;
				m_GifViewHeight = 70;
				margintop = (int) (backpixH * 0.344);
				Adword_margintop = (int) (backpixH * 0.62);
				Count_margintop = (int) (backpixH *0.69);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			}
			
		} else if (backpixH > 480 && backpixH <= 900) {
			if (element.m_nAdvMode == 1) {
				m_GifViewWidth = 334;
				m_GifViewHeight = 457;
				margintop = (int) (backpixH * 0.146);
				Adword_margintop = (int) (backpixH * 0.85);
				Count_margintop = (int) (backpixH *0.9);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			} else {
				m_GifViewWidth = 334;
				m_GifViewHeight = 132;
				margintop = (int) (backpixH * 0.344);
				Adword_margintop = (int) (backpixH * 0.62);
				Count_margintop = (int) (backpixH *0.69);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			}
			
		} else {
			// Above 900 the size is 70% of the screen width and 70% of the height (35% for other
			// modes), so the background name below depends on the screen.
			if (element.m_nAdvMode == 1) {
				margintop = (int) (backpixH * 0.146);
				Adword_margintop = (int) (backpixH * 0.85);
				Count_margintop = (int) (backpixH *0.9);
				m_GifViewWidth = (int) (mScreenWidth * 0.7);
				m_GifViewHeight = (int) (mScreenHeight * 0.7);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			} else {
				margintop = (int) (backpixH * 0.344);
				Adword_margintop = (int) (backpixH * 0.62);
				Count_margintop = (int) (backpixH *0.69);
				m_GifViewWidth = (int) (mScreenWidth * 0.7);
				m_GifViewHeight = (int) (mScreenHeight * 0.35);
				marginleft = Count_left = 8;
				marginright = 8;
				marginbottom = Count_bottom = 9;
				Count_top = 7;
			}
			

		}
		
		FrameLayout.LayoutParams gifParams = new FrameLayout.LayoutParams(m_GifViewWidth, m_GifViewHeight);
		gifParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		FrameLayout.LayoutParams textParams1 = new FrameLayout.LayoutParams(105, 15);
		textParams1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		// background image named after the gif size in dip, e.g. "195x228.png"
		String backFileName = String.format("%dx%d.png", gifParams.width, gifParams.height);
		// The name is built from width and height before they are replaced by the pixel sizes
		// below; building it afterwards would look up a different asset.
		InputStream backStream = getStreamFromAssetFile(backFileName);
		Drawable d = Drawable.createFromStream(backStream, "src");
		if (backStream != null) {
			try {
				backStream.close();
			} catch (Exception e) {
			}
		}
		m_Advview.setBackgroundDrawable(d);
		
		// Every dip value is converted to pixels with getPixFromDip before it is applied.
		gifParams.topMargin = AndroidDevice.getPixFromDip(margintop, this.getContext());
		textParams.topMargin = AndroidDevice.getPixFromDip(Adword_margintop, this.getContext());
		textParams1.topMargin = AndroidDevice.getPixFromDip(Count_margintop, this.getContext());
		// The view is enlarged by the side margins and by Count_top plus marginbottom. Example:
		// 334+8+8=350 dip wide and 457+7+9=473 dip high.
		gifParams.width = AndroidDevice.getPixFromDip(m_GifViewWidth + marginleft + marginright, this.getContext());
		gifParams.height = AndroidDevice.getPixFromDip(m_GifViewHeight + Count_top + marginbottom, this.getContext());
		m_Advview.setLayoutParams(gifParams);
		
		// These pixel insets match the amounts added to the view size above and are passed to
		// SetMargin.
		int top = AndroidDevice.getPixFromDip(Count_top, this.getContext());
		int bottom = AndroidDevice.getPixFromDip(Count_bottom, this.getContext());
		int left = AndroidDevice.getPixFromDip(Count_left, this.getContext());
		int right = AndroidDevice.getPixFromDip(marginright, this.getContext());
		m_Advview.SetMargin(top, bottom, left,
				right);
		
		// The loading text is placed with textParams, whose top margin comes from
		// Adword_margintop.
		m_LoadingTextview.setLayoutParams(textParams);
		
    }
	
	

	/**
	 * Returns null when the asset cannot be opened or read, because every exception is swallowed.
	 */
	private byte[] getbyteFromAssetFile(String name)
	{
		byte[] buff = null;
		InputStream fd = null;
		try {
			fd = assetManager.open(name);
			buff = Util.fileConnect(fd);
			fd.close();
		} catch (Exception e) {
			
		}
		
		return buff;
	}
	
	/**
	 * Returns an open stream that the caller must close, or null when opening fails.
	 */
	private InputStream getStreamFromAssetFile(String name)
	{
		InputStream fd = null;
		try {
			fd = assetManager.open(name);
		} catch (Exception e) {
			
		}
		
		return fd;
	}

}
