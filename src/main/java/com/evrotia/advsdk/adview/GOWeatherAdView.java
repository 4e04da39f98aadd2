/*
 * Shows text ads as a vertical stack of AdBodyText rows inside this FrameLayout, driven by an
 * AdThreadManage that fetches data and calls back through AdDataListener. init creates the manager
 * and schedules a timer event; when that event returns through onTimeOver, the handler runs
 * InitEx, which marks the view running and shows ads. Data from onAdDataReceived is copied into
 * mAdvInfoList, and myHandler's GUIADD case rebuilds the rows, adds a close button for closable
 * patterns and plays a random entry animation. The screen receiver and window focus toggle mIsRun
 * and pause or resume the manager, while closing hides the view and stops its threads.
 */
package com.evrotia.advsdk.adview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcore.AdThreadManage;
import com.evrotia.advsdk.exception.NotPointException;
import com.evrotia.core.device.AndroidDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GOWeatherAdView extends FrameLayout implements AdDataListener
{
	
	 /**
	  * These codes are posted by worker-thread callbacks and handled on myHandler, so view changes
	  * happen on the thread that created the handler.
	  */
	 protected final static int GUIREINITAD=0x102;//重新对ad获取数据进行初始化
	 protected final static int GUIUPDATEIDENTIFIER=0x101; //更新显示文字
	 protected final static int GUIADD = 0x103; // 添加控件
	 protected final static int GUICLOSE = 0x104;  //关闭广告
	 
	private Context mContext = null; // 上下文
	private AdThreadManage mAdThreadManage = null;	// 获取数据的控制
	private AdListener miListenter = null;	// 广告界面与程序交互的接口
	private List<AdvInfo> mAdvInfoList = null;	// 显示的广告内容的集合
	private List<AdBodyText> mBodyTextList = null;	// 广告界面的载体
	private CloseButton mbutton1 = null;	// 关闭按钮
	private LinearLayout layout = null; //广告包体
	
	/**
	 * Chooses whether initView adds a close button and how refresh behaves after a close.
	 */
	private ViewPattern miViewPattern = ViewPattern.BottonNoClose; // 默认UI界面样式为底部不带关闭和动画显示的界面
	/**
	 * Set once the ad is closed, by the close button or a GUICLOSE message; refresh reads it.
	 */
	private boolean mClickClosed = false;
	
	private int madvShowCount = 1; // 默认显示广告条数为一条
	private String mAppID = null; // 开发者分配的应用ID
	private String mDevKey = null; // 广告识别码
	private int mBgColor1 = 0xb4494d53; // 广告界面背景可变色的颜色1变量设置，背景颜色默认值为灰色
	private int mBgColor2 = 0xb4282a2d; // 广告界面背景可变色的颜色2变量设置，背景颜色默认值为灰色
	private int mFontColor = 0xffffffff; // 广告文字的颜色，默认颜色为白色
	private int mButtonWidth = 32; // 广告界面移除按钮的宽度
	private int mFontSize = 18; // 广告文字大小
	private int m3gFontSize = 15; // 二三代手机广告文字大小
	
	private int mTopMargins = 10; // RelativeLayout0距layout顶端距离
	private int mTextTopMargins = 21; // Textview距RelativeLayout顶端距离
	private int m3gBottomMargins = 4; // 二三代手机的Textview距RelativeLayout下端距离
	
	private boolean mShow = true; // 在界面滑动之后，是否需要重新显示界面
	/**
	 * Gates onAdDataReceived, so data that arrives while the screen is off or the window is
	 * unfocused is dropped.
	 */
	private boolean mIsRun = false; // 界面是否在运行的标识
	private Bitmap mBgImage = null; // 广告背景图
	private AssetManager assetManager = null; // assets文件夹句柄

	private Bitmap mCloseImage = null; // 自带关闭按钮
	
	// 下面变量定义分解按钮在FrameLayout中的位置
	private int mCloseBtnLeftMargin = 0; // 分割按钮距离左侧长度
	private int mCloseBtnTopMargin = 0; // 分割按钮距离顶端长度
	private int mCloseBtnRightMargin = 0; // 分割按钮距离右侧长度
	private int mCloseBtnBottomMargin = 0; // 分割按钮距离底端长度
	
	 protected final static int INIT_TIME_EVENT = 0x22;
	 /**
	  * Handles only the timer event scheduled by init; other codes are ignored.
	  */
	 private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case INIT_TIME_EVENT:
						InitEx();
						break;
					default:
						break;
				}	
			};			
		};
		
		private Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case GUIUPDATEIDENTIFIER:
					break;
				// Runs the manager's initData on this handler's thread, as requested by
				// onThreadRefreshData.
				case GUIREINITAD:
					
					if (mAdThreadManage != null) {
						mAdThreadManage.initData();
					}
					break;
				case GUIADD:
					addAdBody(true);					
					break;
				case GUICLOSE:
					mClosedView();
					break;
				default:
					break;    				
				}        			
			}        		
			};
	
	public GOWeatherAdView(Context context) {
		super(context);
		// The context is cast to Activity, so any other context throws ClassCastException here.
		this.mContext = context;
		((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (mBodyTextList == null) {
			mBodyTextList = new ArrayList<AdBodyText>();
		}
		
		if (mAdvInfoList == null) {
			mAdvInfoList = new ArrayList<AdvInfo>();
		}		
		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		// Field initializers run before this line, so mReceiver is already set when it is
		// registered. It is unregistered in onDestroy or when the weatherAppExit broadcast arrives.
		setScreenOnOff(context);
	}
	public GOWeatherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the one-argument constructor, including the Activity cast and the
		// broadcast registration.
		this.mContext = context;
		((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	
		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		mBodyTextList = new ArrayList<AdBodyText>();
		mAdvInfoList = new ArrayList<AdvInfo>();
		setScreenOnOff(context);
	}	
	
	public void setViewPattern(ViewPattern pViewPattern) {
		miViewPattern = pViewPattern;
	}
	
	public ViewPattern getViewPattern() {
		return miViewPattern;
	}
    
    //获取渐变色背景的颜色
	public int getBgColor(int i) {
		
		// Index 0 selects the first gradient color; any other value selects the second.
		if (i == 0) {
			return mBgColor1;
		}else {
			return mBgColor2;
		}
	}
	
    //设置渐变色背景的颜色
	public void setBgColor(int iBgcolor1, int iBgcolor2) {
		mBgColor1 = iBgcolor1;
		mBgColor2 = iBgcolor2;
	}
	
	//获取字体颜色
	public int getFontColor() {
		return mFontColor;
	}
	
	//设置字体颜色
	public void setFontColor(int iFontColor) {
		mFontColor = iFontColor;
	}

	public String getDevKey() {
		return mDevKey;
	}

	public void setDevKey(String sDevKey) {
		mDevKey = sDevKey;
	}

	public int getShowCount() {
		return madvShowCount;
	}

	public void setShowCount(int pAdvCount) {
		madvShowCount = pAdvCount;
	}

	public String getAppID() {
		return mAppID;
	}

	public void setAppID(String sAppID) {
		mAppID = sAppID;
	}
	
	/**
	 *  设置监听器
	 */
	public void setListener(AdListener pListener) {
		miListenter = pListener;
	}
    
	/**
	 * 广告点击之后，更新点击之后的统计信息
	 */
	public void onAfterClick(AdElement element, String[] attribute) {
		// Reports the click with only the ID and text; counts are zeroed and no icon is copied.
		if (miListenter != null) {
			AdvInfo info = new AdvInfo();
			info.mID = element.mAdID;
			info.mText = element.mAdText;
			info.mCurrShowCount = 0;
			info.mCurrClickCount = 0;
			info.mApplicationID = 0;
			
			miListenter.onAfterAdClick(info, attribute);
		}
	}
	
	/**
	 * 接收到广告的返回信息
	 */
	public void onAdDataReceived(List<AdElement> pAdElementList, String[] attribute) {

		// When the view is not running, the new data is discarded and the previous list stays.
		if (mIsRun) {
			mAdvInfoList = new ArrayList<AdvInfo>();

			// A null list clears mAdvInfoList without posting GUIADD, so the rows on screen stay
			// until the next update.
			if (pAdElementList != null) {
				AdvInfo mInfo;

				for (AdElement element : pAdElementList) {
					mInfo = new AdvInfo();
					mInfo.mID = element.mAdID;
					mInfo.mText = element.mAdText;
					mInfo.miIcon = element.mIcon;
					mInfo.mCurrShowCount = element.mDisplayCount;
					mInfo.mCurrClickCount = element.mClickCount;
					mInfo.mApplicationID = 0;
					mAdvInfoList.add(mInfo);
				}

				postMessage(GUIADD);
			}
		}
	}
	
	/**
	 * 向handler 发送消息
	 * @param iWhat
	 */
	private void postMessage(int iWhat) {
		// Sent through myHandler so that the layout work triggered from manager callbacks runs on
		// the handler's thread.
		Message msg = new Message();
		msg.what = iWhat;
		myHandler.sendMessage(msg);
	}
	
	/**
	*  将广告内容添加到LinearLayout中
	 */
	private void addAdBody(boolean isshow) {
		mShow = true;
		int width;
		AdvInfo mAdvInfo;

		// The previous layout and its rows are always replaced. With an empty list a new empty
		// layout is still added and refresh still runs.
		if ((mAdvInfoList.size() > 0) && (mBodyTextList != null)) {
			for (AdBodyText body : mBodyTextList) {
				layout.removeView(body);
			}
			mBodyTextList = new ArrayList<AdBodyText>();

			if ((mbutton1 != null) && (indexOfChild(mbutton1) >= 0)) {
				removeView(mbutton1);
			}
		}
		
		if (!mShow) {
			return;
		}

		if (layout != null) {
			removeView(layout);
		}
		// A new LinearLayout is built on every call, and the old one is taken out of the frame
		// first.
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		if (mBodyTextList == null) {
			mBodyTextList = new ArrayList<AdBodyText>();
		}

		for (AdvInfo info : mAdvInfoList) {
			mAdvInfo = info;
			AdBodyText body = new AdBodyText(mContext);
			body.mAdID = info.mID;
			if (info.miIcon != null) {
				
				// Icon width and height are passed through AndroidDevice.getPixFromDip before
				// rescaling, so the result depends on the device.
				int width1 = AndroidDevice.getPixFromDip(info.miIcon.getWidth(), mContext);
				int height1 = AndroidDevice.getPixFromDip(info.miIcon.getHeight(), mContext);
				body.miIcon = Bitmap.createScaledBitmap(info.miIcon, width1, height1, true);
			} else {
				body.miIcon = info.miIcon;
			}
			
			// The click handler below reports mAdvInfoList.get(mCurrIndex), and mCurrIndex is set
			// to the row's position here.
			body.mCurrIndex = layout.getChildCount();
			
			body.mWidth = getWidth();
			body.setBgColor(mBgColor1, mBgColor2);
			body.setBgImage(mBgImage);
			body.setFontColor(getFontColor());
			body.setFontSize(mFontSize);
			body.setTopMargins(mTopMargins, mTextTopMargins, m3gBottomMargins);
			body.set3gFontSize(m3gFontSize);
			
			// The wider right margin goes with the patterns that get a close button in initView.
			if (miViewPattern == ViewPattern.BottonNoClose) {
				body.setRightMargins(15);
			} else {
				body.setRightMargins(30);
			}

			body.setText(mAdvInfo.mText);
			width = FrameLayout.LayoutParams.MATCH_PARENT;

			FrameLayout.LayoutParams Params1 = new FrameLayout.LayoutParams(width, width);
			layout.addView(body, Params1);
			body.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					AdBodyText text = (AdBodyText) v;
					AdvInfo temp;
					try {
						
						if (mAdThreadManage != null) {
							mAdThreadManage.mAdClick(text.mAdID);
						}
					} catch (NotPointException e) {
						e.printStackTrace();
					}
					
					if (miListenter != null) {
						temp = mAdvInfoList.get(text.mCurrIndex);
						miListenter.onAdClick(temp, null);
					}
				}
			});

			mBodyTextList.add(body);
			// Every row reports a display to the manager; a NotPointException is printed and the
			// loop continues.
			if (isshow) {
				try {
					
					if (mAdThreadManage != null)
						mAdThreadManage.mAdShow(info.mID);

				} catch (NotPointException e) {
					e.printStackTrace();
				}
			}
			mShow = true;
		}
		width = FrameLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		addView(layout, params);

		// The close button is added only when there are ads, but refresh runs even for an empty
		// list.
		if (mAdvInfoList.size() > 0) {
			initView();
		}
		refresh();
	}
	
	/**
	 * 初始化参数，并开启线程进行数据的获取
	 */
	public void init(Activity activity) {
		 // Hidden until InitEx shows it after the timer fires.
		 setVisibility(View.GONE);
		// The manager is created once with the current pattern, show count, app ID and key, so
		// these must be set before init; later setter calls do not reach it.
		if (mAdThreadManage == null) {
			mAdThreadManage = new AdThreadManage(miViewPattern, getContext(), this, 
					                             madvShowCount, mAppID, mDevKey);
		}
		// Schedules INIT_TIME_EVENT with the manager; the value 3 is passed through unchanged.
		mAdThreadManage.AddTime(INIT_TIME_EVENT, 3);
	}
	
	
	public void onTimeOver(int iEventId) {
		if (iEventId == INIT_TIME_EVENT) {
			Message msg = handler.obtainMessage(INIT_TIME_EVENT);
			handler.sendMessage(msg);
		}
		
	}
    
	/**
	 * Becomes visible only if a manager exists, which init guarantees when it was called first.
	 */
	private void InitEx() {
		mIsRun = true;
		if (mAdThreadManage != null) {
			mAdThreadManage.ShowAdImmediately();
			setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据选择的样式，对界面进行初始化
	 */
	private void initView() {
		// Both BottonClose and BottonWait get a close button; BottonNoClose gets none.
		switch (miViewPattern) {
			case BottonClose:
			case BottonWait:
				addButton();
				break;
			case BottonNoClose:
				break;
		}
	}
	
	/**
	 * 增加移除分解按钮
	 */
	private void addButton() {
		// A new button is built on every call; addAdBody removes the previous one when it is
		// replacing a non-empty list.
		mbutton1 = new CloseButton(getContext());
		
		// close.png is read from assets once and cached; if it cannot be read the icon stays null
		// and the button draws nothing.
		if (mCloseImage == null) {
			mCloseImage = getImageFromAssetFile("close.png");
		}
		mbutton1.setIcon(mCloseImage);
		mbutton1.setButtonWidth(mButtonWidth);
		// Gravity 0x5 is Gravity.RIGHT, placing the square button at the right edge, offset by the
		// four margin fields, which default to 0.
		FrameLayout.LayoutParams buttonParams1 = new FrameLayout.LayoutParams(mButtonWidth, mButtonWidth, 0x5);
		// 设置分解按钮的属性
		buttonParams1.setMargins(mCloseBtnLeftMargin, mCloseBtnTopMargin, mCloseBtnRightMargin, mCloseBtnBottomMargin);
		addView(mbutton1, buttonParams1);
		// 设置点击事件
		mbutton1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				mClosedView();
				if (miListenter != null) {
					miListenter.onClickAdClose(mAdvInfoList, null);
				}
			}
		});
	}
	
	/**
	 * 刷新界面，对界面进行重新加载
	 */
	private void refresh() {
		// Decides how the manager continues, then always animates the view in, except after a
		// close in BottonClose.
		Animation animation;
        boolean isRefresh=true;
		switch (miViewPattern) {
			// In BottonClose mode a closed ad returns before the animation and before onRefresh.
			case BottonClose:
				// 已点击关闭的界面不再刷新
				if ((mAdThreadManage != null) && mClickClosed) {
						return;
				}
				break;
			// In BottonWait mode a closed ad tells the manager it was closed and to wait, instead
			// of refreshing data, and the animation still plays.
			case BottonWait:
				if ((mAdThreadManage != null) && mClickClosed) {
					mAdThreadManage.runViewClosed();
					mAdThreadManage.runShowWait();
					isRefresh=false;
					break;
				}
				break;
			default:
				break;
		}
		if (isRefresh&&(mAdThreadManage!=null)) 
			mAdThreadManage.runDataRefresh();

		animation = randomAnimation();
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(1000);
	
		setVisibility(View.VISIBLE);
		startAnimation(animation);
		if (miListenter != null)
		  miListenter.onRefresh(mAdvInfoList, null);
	}

	/**
	 * 随机生成界面的淡入淡出动画效果
	 */
	private Animation randomAnimation() {
		Animation animation = null;

		// Math.random() * 10 truncates to 0 through 9, so translation has a 4 in 10 chance and
		// fade and scale have 3 in 10 each; every value is covered, so the result is never null.
		switch ((int) (Math.random() * 10D)) {
			case 0:
			case 1:
			case 2:
			case 3:
				animation = new TranslateAnimation(0F, 0F, -80F, 0F);
				break;
			case 4:
			case 5:
			case 6:
				animation = new AlphaAnimation(0.1F, 1.0F);
				break;
			case 7:
			case 8:
			case 9:
				// Type 1 is Animation.RELATIVE_TO_SELF, so the scale grows from the view's center.
				animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
				break;
		}
		return animation;
	}
	
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
	}
	
	/**
	 * 关闭广告界面
	 */
	private void mClosedView() {
		// Setting mClickClosed first makes any later refresh follow the closed branch for the
		// pattern.
		mClickClosed = true;

		mShow = false;
		setVisibility(View.GONE);
		
		// The manager's threads are stopped and the receiver unregistered only when a manager
		// exists.
		if (mAdThreadManage != null) {
			mAdThreadManage.stopDataRefresh();
			onDestroy();
		}
	}
	
	/**
	 *  销毁广告view：广告界面运行的线程
	 */
	public void onDestroy() {
		if (mAdThreadManage != null) {
			mAdThreadManage.stopViewThread();
			// the exit broadcast no longer reaches this view, so its timer thread ends here
			mAdThreadManage.stopDataRefreshThread();
		}
		// The catch covers a receiver that is no longer registered, for example after
		// weatherAppExit or a second onDestroy.
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
	}
	
	/**
	 * 判断广告界面是否显示，如果显示，则开启获取数据线程；如果没有显示，则关闭此线程
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Gaining focus resumes the manager and lets incoming data be shown; losing focus pauses
		// it and drops incoming data.
		if(hasFocus){
		   mIsRun=true;
		   if (mAdThreadManage != null)
			   mAdThreadManage.restoreThread();
		}else{
		 mIsRun=false;		  
		  if (mAdThreadManage != null) {
			mAdThreadManage.pauseThread();
		}
		}
	}
	
	/**
	 * 设置屏幕监听器
	 */
	private void setScreenOnOff(Context context) {
		// Screen on and off pause and resume data fetching, and the custom weatherAppExit action
		// shuts the view down.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		localIntentFilter.addAction("weatherAppExit");
		context.registerReceiver(mReceiver, localIntentFilter);
	}
	
	/**
	 * 
	 * 屏幕关闭和打开之后，通知申请广告数据线程 
	 *
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Runs on the thread registered for the receiver, using the same mIsRun flag and pause or
		// restore calls as onWindowFocusChanged.
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mIsRun = false;
				if (mAdThreadManage != null) {
					mAdThreadManage.pauseThread();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mIsRun = true;
				if (mAdThreadManage != null) {
					mAdThreadManage.restoreThread();
				}
			} else if ("weatherAppExit".equals(intent.getAction())) {

				// The receiver is unregistered here and again in onDestroy, which ignores a
				// receiver that is no longer registered.
				if (mReceiver != null) {
					mContext.unregisterReceiver(mReceiver);
				}
				// stopDataRefreshThread also runs inside onDestroy, so the refresh thread is told
				// to stop twice.
				if (mAdThreadManage != null) {

	                mAdThreadManage.stopDataRefresh();
					onDestroy();
					mAdThreadManage.stopDataRefreshThread();
				}
			}
		}
	};

	/**
	 * 广告界面线程通知获取数据
	 */
	public void onThreadRefreshData() {
		// Called by the manager; the actual re-initialization happens in myHandler's GUIREINITAD
		// case.
		postMessage(GUIREINITAD);
	}
    
	/**
	 *  广告界面线程通知显示的时间
	 */
	public void onWaitShowTime() {
	}

	/**
	 * 广告界面线程：关闭广告
	 */
	public void onClosedTime() {
		// Lets the manager close the ad through the same mClosedView path as the close button.
		postMessage(GUICLOSE);
	}

	/**
	 *  从Assets文件夹中获取文件
	 */
	private Bitmap getImageFromAssetFile(String fileName) {

		// Any failure to open or decode the asset yields null, and the stream is not closed when
		// decoding throws.
		Bitmap image = null;
		try {

			InputStream is = assetManager.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}

		return image;
	}

	public void onGetAdException(int iExceptionId) {
        // After a fetch error the manager is asked to run its data refresh again.
        if (mAdThreadManage!=null) {
        	mAdThreadManage.runDataRefresh();
		}
	}
	

}
