/*
 * Embeds a text ad strip at the bottom of the host activity and keeps it filled with ads. The
 * constructors register a screen on/off receiver. init must run after setAppID and setDevKey,
 * because it builds AdThreadManage from those values and schedules INIT_TIME_EVENT. When
 * onTimeOver gets that event it posts it to handler, and InitEx then moves the host layout into a
 * new TableLayout with this view at its bottom. Ad data and timer callbacks post GUI codes to
 * myHandler, which rebuilds the ad rows, reloads data or closes the strip. The shared flag mIsRun
 * is set by focus and screen events, and ad data is accepted only while it is true.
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
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcore.AdThreadManage;
import com.evrotia.advsdk.exception.NotPointException;
import com.evrotia.core.device.AndroidDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告显示组件
 */
public class AdEmbedView extends FrameLayout implements AdDataListener {
	/**
	 * Created once in init and null before that, which is why every use checks for null.
	 */
	private AdThreadManage mAdThreadManage = null;

	private AdListener miListenter = null;

	/**
	 * Replaced with a new list on each data arrival. Each row's mCurrIndex is its position in this
	 * list, and the click listener uses it to look up the ad.
	 */
	private List<AdvInfo> mAdvInfoList = null;
	private List<AdBodyText> mBodyTextList = null;
	private CloseButton mbutton1 = null;
	private LinearLayout layout = null;
	private ScrollView mbaseUserview = null;
	private ViewGroup mUserview = null;
	private TableLayout mTableview = null;

	/**
	 * Chooses whether a close button is added and which right text margin is used. With the
	 * default, no close button is created and the margin is 15.
	 */
	private ViewPattern miViewPattern = ViewPattern.BottonNoClose;
	/**
	 * Set only by mClosedView and never cleared in this class. Once the user closes the strip,
	 * refresh keeps taking the closed branch.
	 */
	private boolean mClickClosed = false;

	private int madvShowCount = 1;

	private String mAppID = null;
	private String mDevKey = null;

	/**
	 * These are ARGB values with alpha 0xb4 (180 of 255), so the gradient is partly see-through.
	 */
	private int mBgColor1 = 0xb4494d53; // 渐进色的颜色值
	private int mBgColor2 = 0xb4282a2d;
	private int mFontColor = 0xffffffff;
	/**
	 * These pixel defaults stay in use when resetSize finds the larger screen side above 900,
	 * because no bucket matches there.
	 */
	private int mButtonWidth = 32;
	private int mFontSize = 18;
	private int m3gFontSize = 15;

	private int mTopMargins = 10;
	private int mTextTopMargins = 21;
	private int m3gBottomMargins = 4;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Height of the ad strip. The host content gets the screen height minus the title height minus
	 * this value.
	 */
	private int mViewHeight = 80;
	private int mBgImageHeight = 6;

	private boolean mShow = true; // 是否显示广告条
	/**
	 * Set true in InitEx and on focus gain or screen on; set false on focus loss or screen off. Ad
	 * data that arrives while it is false is dropped.
	 */
	private boolean mIsRun = false; // 根据屏幕锁屏高作限制

	private Bitmap mBgImage = null;
	private Bitmap mBgBitmap = null;

	private AssetManager assetManager = null; // 用引该法，context需要为Activity

	private Bitmap mCloseImage = null;
	private Activity mActivity = null;
	private BroadcastReceiver mScreenOnOffReceiver = null;

	private int mCloseBtnLeftMargin = 0;
	private int mCloseBtnTopMargin = 0;
	private int mCloseBtnRightMargin = 0;
	private int mCloseBtnBottomMargin = 0;

	/**
	 * INIT_TIME_EVENT goes through handler. The GUI codes go through myHandler.
	 */
	protected static final int INIT_TIME_EVENT = 34;
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIREINITAD = 0x102;
	protected static final int GUIADD = 0x103;
	protected static final int GUICLOSE = 0x104;

	/**
	 * The cast requires an Activity context; any other context throws ClassCastException. The
	 * keyboard starts hidden and the window resizes for it, so the bottom strip stays above the
	 * keyboard.
	 */
	public AdEmbedView(Context context) {
		super(context);
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The fields are still null at this point, so both lists are always created here.
		if (mBodyTextList == null)
			mBodyTextList = new ArrayList<AdBodyText>();
		if (mAdvInfoList == null)
			mAdvInfoList = new ArrayList<AdvInfo>();

		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		// Registers a receiver on this context. onDestroy must unregister it.
		setScreenOnOff(context);
	}

	/**
	 * Used when the view is inflated from XML. It performs the same setup as the other
	 * constructor.
	 */
	public AdEmbedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		mBodyTextList = new ArrayList<AdBodyText>();
		mAdvInfoList = new ArrayList<AdvInfo>();
		setScreenOnOff(context);
	}

	/***************************************************************************************
	 * 设置背景渐变色，参数为渐变色颜色值 获取背景渐变色，参数0为上面的颜色值，1为下面的颜色值
	 **************************************************************************************/
	public int getBgColor(int miIndex) {
		// Index 0 returns the top color. Any other index returns the bottom color.
		if (miIndex == 0)
			return mBgColor1;
		else
			return mBgColor2;
	}

	public void setBgColor(int miColor1, int miColor2) {
		mBgColor1 = miColor1;
		mBgColor2 = miColor2;
	}

	/***************************************************************************************
	 * 设置字体颜色接口，参数为int型颜色值 获取字体颜色接口，参数为int型颜色值
	 **************************************************************************************/
	public int getFontColor() {
		return mFontColor;
	}

	public void setFontColor(int miFontColor) {
		mFontColor = miFontColor;
	}

	public String getDevKey() {
		return mDevKey;
	}

	/***************************************************************************************
	 * @param appKey 开发者平台提供的应用key
	 **************************************************************************************/
	public void setDevKey(String appKey) {
		mDevKey = appKey;
	}

	public int getShowCount() {
		return madvShowCount;
	}

	/***************************************************************************************
	 * 设置广告显示条
	 * 
	 * @param 循环显示广告的数目
	 **************************************************************************************/
	public void setShowCount(int miCount) {
		madvShowCount = miCount;
	}

	public String getAppID() {
		return mAppID;
	}

	/***************************************************************************************
	 * 设置嵌入组建的应用ID
	 **************************************************************************************/
	public void setAppID(String mAppID) {
		this.mAppID = mAppID;
	}

	/***************************************************************************************
	 * 广告点击监听函数， 参数要设置成类对象
	 **************************************************************************************/
	public void setListener(AdListener listener) {
		miListenter = listener;
	}

	@Override
	public void onAfterClick(AdElement mAdElement, String[] strResult) {
		if (miListenter != null) {
			AdvInfo adInfo = new AdvInfo();
			adInfo.mID = mAdElement.mAdID;
			adInfo.mText = mAdElement.mAdText;
			adInfo.mCurrShowCount = 0;
			adInfo.mCurrClickCount = 0;
			adInfo.mApplicationID = 0;
			miListenter.onAfterAdClick(adInfo, strResult);
		}
	}

	@Override
	public void onAdDataReceived(List<AdElement> mAdElementList,
			String[] strResult) {
		// Before InitEx has run, or while paused, incoming data is discarded rather than queued.
		if (mIsRun == true) {
			Log.d("ttt", "onAdDataReceived");
			mAdvInfoList = new ArrayList<AdvInfo>();

			// A null element list still leaves mAdvInfoList empty, but no GUIADD is posted, so the
			// rows on screen are not rebuilt.
			if (mAdElementList != null) {
				AdvInfo mAdvInfo;
				AdElement mAdElement;
				for (Iterator<AdElement> i = mAdElementList.iterator(); i
						.hasNext();) {
					mAdElement = i.next();
					mAdvInfo = new AdvInfo();
					mAdvInfo.mID = mAdElement.mAdID;
					mAdvInfo.mText = mAdElement.mAdText;
					mAdvInfo.miIcon = mAdElement.mIcon;
					mAdvInfo.mCurrShowCount = mAdElement.mDisplayCount;
					mAdvInfo.mCurrClickCount = mAdElement.mClickCount;
					mAdvInfo.mApplicationID = 0;
					mAdvInfoList.add(mAdvInfo);
				}
				postMessage(GUIADD);
			}
		}
	}

	/**
	 * Routes work through myHandler so that the view changes run on the looper thread of the
	 * thread that built this view, not on the caller's thread.
	 */
	private void postMessage(int method) {
		Message msg = new Message();
		msg.what = method;
		myHandler.sendMessage(msg);
	}

	/***************************************************************************************
	 * private
	 * 
	 * @param isInit
	 *            是否初试化的时候调用的
	 **************************************************************************************/
	private void addAdBody(boolean isInit) {
		mShow = true;
		// Old rows and the close button are removed only when the new list has ads. With an empty
		// list the old layout is still dropped below, but the button stays.
		if (mAdvInfoList.size() > 0 && mBodyTextList != null) {
			for (Iterator<AdBodyText> i = mBodyTextList.iterator(); i.hasNext();) {
				layout.removeView(i.next());
			}
			mBodyTextList = new ArrayList<AdBodyText>();

			if (mbutton1 != null && indexOfChild(mbutton1) >= 0)
				removeView(mbutton1);
		}

		// Always true here, because mShow was set at the top of this method, so the row layout is
		// always rebuilt.
		if (mShow == true) {
			if (layout != null) {
				removeView(layout);
			}
			layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);

			if (mBodyTextList == null)
				mBodyTextList = new ArrayList<AdBodyText>();
			AdBodyText mBodyText;
			for (Iterator<AdvInfo> i = mAdvInfoList.iterator(); i.hasNext();) {
				AdvInfo mAdvInfo = i.next();
				mBodyText = new AdBodyText(getContext());
				mBodyText.mAdID = mAdvInfo.mID;
				// Converts the icon size, taken as dip values, to pixels through
				// AndroidDevice.getPixFromDip, and scales a copy to that size.
				if (mAdvInfo.miIcon != null) {
					int width = AndroidDevice.getPixFromDip(mAdvInfo.miIcon
							.getWidth(), getContext());
					int height = AndroidDevice.getPixFromDip(mAdvInfo.miIcon
							.getHeight(), getContext());
					mBodyText.miIcon = Bitmap.createScaledBitmap(
							mAdvInfo.miIcon, width, height, true);
				} else {
					mBodyText.miIcon = mAdvInfo.miIcon;
				}
				// Each row's index matches its ad's position. With three ads the rows get 0, 1 and
				// 2, and clicking the middle row reports mAdvInfoList.get(1).
				mBodyText.mCurrIndex = mBodyTextList.size();
				Log.d("ttt", "getWidth=" + getWidth());
				// getWidth returns 0 until this view has been laid out, so the earliest rows may
				// get width 0.
				mBodyText.mWidth = getWidth();
				mBodyText.setBgColor(mBgColor1, mBgColor2);
				mBodyText.setBgImage(mBgImage);
				mBodyText.setFontColor(getFontColor());
				mBodyText.setFontSize(mFontSize);
				mBodyText.setTopMargins(mTopMargins, mTextTopMargins,
						m3gBottomMargins);
				mBodyText.set3gFontSize(m3gFontSize);
				// Patterns with a close button use a right margin of 30 so the text leaves room
				// for the button.
				if (miViewPattern == ViewPattern.BottonNoClose)
					mBodyText.setRightMargins(15f);
				else
					mBodyText.setRightMargins(30f);
				mBodyText.setText(mAdvInfo.mText);

				FrameLayout.LayoutParams params1 = new android.widget.FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				layout.addView(mBodyText, params1);

				// First reports the click to the manager by ad id, then gives the listener the
				// AdvInfo at the row's index in the current list.
				mBodyText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AdBodyText bodyText = (AdBodyText) v;
						try {
							if (mAdThreadManage != null)
								mAdThreadManage.mAdClick(bodyText.mAdID);
						} catch (NotPointException e) {
							e.printStackTrace();
						}
						if (miListenter != null) {
							AdvInfo tmpAdInfo = mAdvInfoList
									.get(bodyText.mCurrIndex);
							miListenter.onAdClick(tmpAdInfo, null);
						}
					}
				});
				mBodyTextList.add(mBodyText);

				if (isInit == true) {
					try {
						if (mAdThreadManage != null)
							mAdThreadManage.mAdShow(mAdvInfo.mID);
					} catch (NotPointException e) {
						e.printStackTrace();
					}
				}
				mShow = true;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			addView(layout, params);
			// A close button is only created when there are ads to show.
			if (mAdvInfoList.size() > 0)
				initView();
		}
		refresh();
	}

	/***************************************************************************************
	 * 用于调整自定义区域的显示比例
	 **************************************************************************************/
	public void resetSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = (int) dm.widthPixels;
		mScreenHeight = (int) dm.heightPixels;

		AndroidDevice.ScreenMetrics mDevMetrics = AndroidDevice.getMetrics(getContext());
		int miMax = mDevMetrics.getMetricsY();
		if (miMax < mDevMetrics.getMetricsX()) {
			miMax = mDevMetrics.getMetricsX();
		}
		if (miMax <= 320) {
			mViewHeight = AndroidDevice.getPixFromDip(32, getContext()) - 1;
			mBgImageHeight = AndroidDevice.getPixFromDip(2, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(13, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(4, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(9, getContext());
			m3gBottomMargins = AndroidDevice.getPixFromDip(2, getContext()) + 1;

			mFontSize = AndroidDevice.getPixFromDip(11, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(9, getContext());
		} else if (miMax > 320 && miMax <= 480) {
			mViewHeight = AndroidDevice.getPixFromDip(48, getContext());
			mBgImageHeight = AndroidDevice.getPixFromDip(4, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(20, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(6, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(13, getContext());
			m3gBottomMargins = AndroidDevice.getPixFromDip(3, getContext());

			mFontSize = AndroidDevice.getPixFromDip(13, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(10, getContext());
		} else if (miMax > 480 && miMax <= 900) {
			mViewHeight = AndroidDevice.getPixFromDip(80, getContext());
			mBgImageHeight = AndroidDevice.getPixFromDip(6, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(34, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(10, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(23, getContext());
			m3gBottomMargins = AndroidDevice.getPixFromDip(5, getContext());

			mFontSize = AndroidDevice.getPixFromDip(20, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(14, getContext());
		}
		mCloseBtnTopMargin = mTopMargins;
		// The background is rebuilt when there is none yet or when the DisplayMetrics width
		// differs from the device metrics width. The source bitmap is loaded once and rescaled to
		// the converted width and mBgImageHeight.
		if ((mBgImage == null) || (mScreenWidth != mDevMetrics.getMetricsX())) {
			if (mBgBitmap == null) {
				mBgBitmap = getImageFromAssetFile("topbg.png");
			}
			mBgImage = Bitmap.createScaledBitmap(mBgBitmap,
					AndroidDevice.getPixFromDip(mDevMetrics.getMetricsX(),
							getContext()), mBgImageHeight, true);
		}

		// Reapplies the content and table heights, since mViewHeight may have just changed.
		SizeChange(0, 0, 0, 0);
	}

	/***************************************************************************************
	 * 功能：用于广告组建的初始化,参数为传入官告的Activity，用于获取该Activity的title值 ，也可用于查看广告条所处的状态。
	 * init在setAppID或setDevkey之后。
	 **************************************************************************************/
	public void init(Activity activity) {
		mActivity = activity;
		getLayoutParams().height = 0;
		if (mAdThreadManage == null)
			mAdThreadManage = new AdThreadManage(miViewPattern, getContext(),
					this, madvShowCount, mAppID, mDevKey);
		mAdThreadManage.AddTime(INIT_TIME_EVENT, 3);
	}

	/**
	 * Rather than calling InitEx directly, this posts the event to handler so the layout work runs
	 * on the handler's looper thread.
	 */
	public void onTimeOver(int Time_ID) {
		if (Time_ID == INIT_TIME_EVENT) {
			// 在前台用线程发送时间，用handle接收时间，内部调用InitEx函数
			Message m = handler.obtainMessage(INIT_TIME_EVENT);
			handler.sendMessage(m);
		}
	}

	/***************************************************************************************
	 * GINE线程回调
	 **************************************************************************************/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_TIME_EVENT:
				// 首次运行程序刷新页面
				InitEx();
				break;
			}
		}
	};

	/***************************************************************************************
	 * private
	 **************************************************************************************/
	private void InitEx() {
		mIsRun = true;

		resetSize();
		// 获取标题栏高度
		int titleHeight = GetTitleHeight();
		// 获取展示广告以外相对布局
		mUserview = (ViewGroup) this.getParent(); // 用户布局
		ViewGroup p = (ViewGroup) mUserview.getParent();// Activity所在布局

		// 移除用户布局首先移除内容
		mUserview.removeView(this);
		// 之后移除本身用户布局
		p.removeView(mUserview);

		// 在Activity所在布局中添加表格布局
		mTableview = new TableLayout(getContext());
		p.addView(mTableview);

		// A layout with a ListView as a direct child is added without a wrapper. Any other layout
		// is wrapped in a ScrollView, because a ListView does not scroll properly inside a
		// ScrollView.
		if (IsGroupHaveListView(mUserview)) {

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, mScreenHeight
							- titleHeight - mViewHeight);
			mTableview.addView(mUserview, params);
		} else {
			mbaseUserview = new ScrollView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mbaseUserview.addView(mUserview, params);

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, mScreenHeight
							- titleHeight - mViewHeight);
			mTableview.addView(mbaseUserview, params1);
		}

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, mViewHeight);
		mTableview.addView(this, params2);

		// 调整完成显示广告
		if (mAdThreadManage != null)
			mAdThreadManage.ShowAdImmediately();
	}

	/***************************************************************************************
	 * 
	 * 广告空间大小变化，系统屏幕大小变化
	 **************************************************************************************/
	public void SizeChange(int l, int t, int r, int b) {// 参数未使用
		// The four parameters are ignored. Heights are always recomputed from the screen size, the
		// title height and mViewHeight.
		if (mbaseUserview != null && true) {
			int titleHeight = GetTitleHeight();
			TableLayout.LayoutParams params2 = (TableLayout.LayoutParams) mbaseUserview
					.getLayoutParams();
			// 显示界面的高度
			params2.height = mScreenHeight - titleHeight - mViewHeight;
			Log.i("11", String.valueOf(params2.height));
			mbaseUserview.setLayoutParams(params2);
		}
		if (mTableview != null) {
			int titleHeight = GetTitleHeight();
			mUserview.getLayoutParams().height = mScreenHeight - titleHeight
					- mViewHeight;
			// The table holds both the content and the strip, so it takes the whole height below
			// the title, for example 800 - 50 = 750.
			mTableview.getLayoutParams().height = mScreenHeight - titleHeight;
		}
	}

	/**
	 * Needs mActivity, so init must have run first. For example, frame.top 38 and content top 88
	 * return 38 + 50 = 88. A content top of 0 returns 38, and full-screen mode drops the status
	 * bar part.
	 */
	private int GetTitleHeight() {
		// 获取可显示区域
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// 全屏时不计状态栏高度
		int flag = mActivity.getWindow().getAttributes().flags;
		if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0)
			statusBarHeight = 0;

		// 内容区域顶部位置
		int contentTop = mActivity.getWindow().findViewById(
				Window.ID_ANDROID_CONTENT).getTop();

		return statusBarHeight + (contentTop > statusBarHeight ? contentTop
				- statusBarHeight
				: 0);
	}

	/***************************************************************************************
	 * private
	 **************************************************************************************/
	private void initView() {
		// Only BottonClose and BottonWait get a close button.
		switch (miViewPattern) {
		case BottonClose:
		case BottonWait:
			addButton();
			break;
		default:
			break;
		}
	}

	/**
	 * Places a square button, mButtonWidth wide, at the top right, using the top margin that
	 * resetSize copied from mTopMargins. The close image is decoded once and cached.
	 */
	private void addButton() {
		mbutton1 = new CloseButton(getContext());
		if (mCloseImage == null) {
			mCloseImage = getImageFromAssetFile("close.png");
		}
		mbutton1.setIcon(mCloseImage);
		mbutton1.setButtonWidth(mButtonWidth);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				mButtonWidth, mButtonWidth, Gravity.RIGHT);
		params.setMargins(mCloseBtnLeftMargin, mCloseBtnTopMargin,
				mCloseBtnRightMargin, mCloseBtnBottomMargin);
		addView(mbutton1, params);

		mbutton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The strip is hidden before the listener is told, so the listener sees it already
				// closed.
				mClosedView();
				if (miListenter != null) {
					miListenter.onClickAdClose(mAdvInfoList, null);
				}
			}
		});
	}

	/***************************************************************************************
	 * private
	 **************************************************************************************/
	private void refresh() {
		boolean result = false;
		switch (miViewPattern) {
		case BottonClose:
			if (mAdThreadManage != null && mClickClosed) {
				return;
			}
			break;
		case BottonWait:
			if (mAdThreadManage != null && mClickClosed) {
				mAdThreadManage.runViewClosed();
				mAdThreadManage.runShowWait();
				result = true;
			}
			break;
		default:
			break;
		}

		if (result == false) {
			if (mAdThreadManage != null) {
				mAdThreadManage.runDataRefresh();
			}
		}

		Animation an = randomAnimation();
		an.setInterpolator(new AccelerateDecelerateInterpolator());
		an.setDuration(1000);
		// The strip is made visible again on each refresh, which undoes the GONE set by
		// mClosedView when the BottonClose early return was not taken.
		setVisibility(View.VISIBLE);
		this.startAnimation(an);
		if (miListenter != null) {
			miListenter.onRefresh(mAdvInfoList, null);
		}
	}

	/**
	 * Math.random is in [0,1), so alpha is between 0 and 9 and the default case is never reached.
	 * The result is never null. The odds are 30% slide up from 80 pixels below, 20% fade in, 20%
	 * rotate around the center and 30% grow from the center.
	 */
	private Animation randomAnimation() {
		int alpha = (int) (Math.random() * 10);
		Animation mAnimation = null;
		switch (alpha) {
		case 0:
		case 1:
		case 2:
			mAnimation = new TranslateAnimation(0f, 0f, 80f, 0f);
			break;
		case 3:
		case 4:
			mAnimation = new AlphaAnimation(0.1f, 1.0f);
			break;
		case 5:
		case 6:
			mAnimation = new RotateAnimation(0.0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 7:
		case 8:
		case 9:
			mAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			break;
		}
		return mAnimation;
	}

	/***************************************************************************************
	 * private
	 **************************************************************************************/
	// 状态改变
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUIADD:
				addAdBody(true);
				break;
			case GUIREINITAD:
				if (mAdThreadManage != null)
					mAdThreadManage.initData();
				break;
			case GUICLOSE:
				mClosedView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("11", "OnSizeChanged, ");
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/***************************************************************************************
	 * 视窗关闭按键触发事件
	 **************************************************************************************/
	private void mClosedView() {
		mClickClosed = true;
		mShow = false;
		setVisibility(View.GONE);

		switch (miViewPattern) {
		case BottonClose:
			if (mAdThreadManage != null)
				mAdThreadManage.stopDataRefresh();
			break;
		case BottonWait:
			if (mAdThreadManage != null) {
				mAdThreadManage.stopDataRefresh();
				mAdThreadManage.runShowWait();
			}
			break;
		default:
			break;
		}
	}

	/***************************************************************************************
	 * 若在activity中的onDestroy中调用，可用于停止线程的运行
	 **************************************************************************************/
	public void onDestroy() {
		if (mAdThreadManage != null)
			mAdThreadManage.stopViewThread();
		if (mScreenOnOffReceiver != null) {
			getContext().unregisterReceiver(mScreenOnOffReceiver);
			mScreenOnOffReceiver = null;
		}
	}

	/***************************************************************************************
	 * 窗口焦点变化时恢复或暂停线程
	 **************************************************************************************/
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("ttt", "onWindowFocusChanged()" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == true) {
			mIsRun = true;
			if (mAdThreadManage != null)
				mAdThreadManage.restoreThread();
		} else {
			mIsRun = false;
			if (mAdThreadManage != null) {
				mAdThreadManage.pauseThread();
			}
		}
	}

	/***************************************************************************************
	 * 设置锁屏检测
	 **************************************************************************************/
	private void setScreenOnOff(Context cont) {
		IntentFilter mScreenOnOffFilter = new IntentFilter();
		mScreenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);

		mScreenOnOffReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					Log.d("ttt", " Intent.ACTION_SCREEN_OFF");
					mIsRun = false;
					if (mAdThreadManage != null)
						mAdThreadManage.pauseThread();
				} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					Log.d("ttt", " Intent.ACTION_SCREEN_ON");
					mIsRun = true;
					if (mAdThreadManage != null)
						mAdThreadManage.restoreThread();
				}
			}
		};
		cont.registerReceiver(mScreenOnOffReceiver, mScreenOnOffFilter);
	}

	/**
	 * Leads to initData on the manager through myHandler.
	 */
	public void onThreadRefreshData() {
		Log.d("ttt", "onThreadRefreshData");
		postMessage(GUIREINITAD);
	}

	public void onWaitShowTime() {
	}

	/**
	 * Leads to mClosedView through myHandler, the same path as a user close but without the
	 * listener callback.
	 */
	public void onClosedTime() {
		postMessage(GUICLOSE);
	}

	/**
	 * Returns null on any exception, including a missing asset. Callers that scale the result
	 * depend on the file being present.
	 */
	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			InputStream is = assetManager.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Checks only direct children and the exact class. A subclass of ListView, or a ListView
	 * nested deeper, is not detected, so that layout is wrapped in a ScrollView.
	 */
	private boolean IsGroupHaveListView(ViewGroup parent) {
		int intCount = parent.getChildCount();
		boolean ret = false;
		View child;
		for (int i = 0; i < intCount; i++) {
			child = parent.getChildAt(i);
			if (child.getClass() == ListView.class) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onGetAdException(int miException) {
		if (mAdThreadManage != null) {
			mAdThreadManage.runDataRefresh();
		}
	}
}
