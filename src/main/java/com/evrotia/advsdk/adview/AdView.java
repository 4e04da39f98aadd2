/*
 * Shows a strip of ad text items in a FrameLayout and ties that strip to an AdThreadManage that
 * fetches ads and reports back through the AdDataListener callbacks. Ads from onAdDataReceived are
 * copied into AdvInfo entries, and a GUIADD message makes myHandler call addAdBody. addAdBody
 * rebuilds a vertical LinearLayout of AdBodyText items, may add a close button, and then refresh()
 * animates the view and tells the AdListener. init() must run once the view sits inside a parent
 * that itself has a parent: it moves the view and creates the AdThreadManage, and until then every
 * call that needs the manager is skipped. Screen on/off broadcasts and window focus pause and
 * restore the manager's thread, and onDestroy stops that thread and unregisters the receiver.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcore.AdCore;
import com.evrotia.advsdk.adcore.AdThreadManage;
import com.evrotia.advsdk.exception.NotPointException;
import com.evrotia.core.device.AndroidDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告view
 */
public class AdView extends FrameLayout implements AdDataListener{

	/**
	 * myHandler's switch has no case for this code, so a message carrying it does nothing.
	 */
	protected final static int GUIUPDATEIDENTIFIER = 257;
	/**
	 * 重新获得数据
	 */
	protected final static int GUIREINITAD = 258;
	/**
	 * 重画view
	 */
	protected final static int GUIADD = 259;
	/**
	 * 关闭view
	 */
	protected final static int GUICLOSE = 260;
		// 广告包线程管理
	private AdThreadManage mAdThreadManage = null;
	// 监听屏幕关闭和开启
	private BroadcastReceiver mReceiver = null;
	// 通知用户处理程序
	private AdListener miListenter = null;
	// AdAdvInfo信息
	private List<AdvInfo> mAdvInfoList = null;
	// 显示的文本
	private List<AdBodyText> mBodyTextList = null;
	// 关闭按钮
	private CloseButton mbutton1 = null;
	// 主布局
	private LinearLayout layout = null;
	// 显示的形状
	private ViewPattern miViewPattern = ViewPattern.BottonWait;
	// 是否用户点击关闭
	private boolean mClickClosed = false;
	// 获取的广告数量
	private int madvShowCount = 1;
	// 应用标识
	private String mAppID = null;
	// 开发者key
	private String mDevKey = null;
	// 第一种渐变色彩
	private int mBgColor1 = 0xB4494D53;
	// 第二种渐变色彩
	private int mBgColor2 = 0xB4282A2D;
	// 字体色彩
	private int mFontColor = 0xFFFFFFFF;
	// 按钮大小
	private int mButtonWidth = 32;
	// 字体大小
	private int mFontSize = 18;
	// gprs字符大小
	private int m3gFontSize = 15;
	// 字距离顶部距离
	private int mTopMargins = 10;
	// 文本距离顶部距离
	private int mTextTopMargins = 21;
	// 文本gprs距离底部变大
	private int m3gBottonMargins = 4;

	// 手机屏幕宽度
	private int mScreenWidth = 0;
	// 手机屏幕高度
	private int mScreenHeight = 0;

	// AdView高度
	private int mViewHeight = 80;
	// 背景图片高度
	private int mBgImageHeight = 6;
	// adview距离上面与下面的距离
	private int mViewTopMargin = 0;
	private int mViewBottomMargin = 0;
	// 显示在顶部底部
	private int mAdvViewGravity = Gravity.BOTTOM;
	// 当前页面是否现实
	private boolean mShow = true;

	// 背景图片
	private Bitmap mBgImage = null;
	/**
	 * The background asset decoded from "topbg.png" at full size; mBgImage holds a copy scaled to
	 * the screen width and mBgImageHeight.
	 */
	private Bitmap mBgBitmap = null;
	// 关闭的图片按钮
	private Bitmap mCloseImage = null;
	// 资源管理
	private AssetManager assetManager = null;
	/**
	 * Margins of the close button, read by addButton; resetSize sets only the top one, to
	 * mTopMargins, and the other three stay 0.
	 */
	private int mCloseBtnLeftMargin = 0;
	private int mCloseBtnTopMargin = 0;
	private int mCloseBtnRightMargin = 0;
	private int mCloseBtnBottomMargin = 0;

	/**
	 * The context is cast to Activity, so building the view with any other kind of context throws
	 * ClassCastException. The screen receiver is registered here, so onDestroy must be called
	 * later to unregister it.
	 */
	public AdView(Context context) {
		super(context);
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mBodyTextList = new ArrayList<AdBodyText>();
		mAdvInfoList = new ArrayList<AdvInfo>();
		assetManager = context.getAssets();
		setScreenOnOff(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mBodyTextList = new ArrayList<AdBodyText>();
		mAdvInfoList = new ArrayList<AdvInfo>();

		// The field initializer has just set assetManager to null, so this branch runs on every
		// construction.
		if (assetManager == null) {
			assetManager = context.getAssets();
		}
		setScreenOnOff(context);
	}

	/**
	 * 设置广告view和topview之间的间距
	 */
	public int getTopMargins() {
		return mViewTopMargin;
	}

	/**
	 * A negative value is ignored. Setting a top margin switches gravity to TOP, so whichever of
	 * setTopMargins or setBottomMargins is called last decides the edge. The value takes effect on
	 * the next resetSize.
	 */
	public void setTopMargins(int aViewMargins) {
		if (aViewMargins < 0) {
			return;
		}

		mViewTopMargin = aViewMargins;
		mAdvViewGravity = Gravity.TOP;
	}

	/**
	 * 设置广告view和底部view之间的间距
	 */
	public int getBottomMargins() {
		return mViewBottomMargin;
	}

	/**
	 * Mirrors setTopMargins: a negative value is ignored, and any valid value switches gravity to
	 * BOTTOM.
	 */
	public void setBottomMargins(int aViewMargins) {
		if (aViewMargins < 0) {
			return;
		}

		mViewBottomMargin = aViewMargins;
		mAdvViewGravity = Gravity.BOTTOM;
	}

	/**
	 * 设置广告背景色彩
	 */
	public int getBgColor(int icolor) {
		// 0 selects the first gradient colour, and any other value selects the second.
		return (icolor == 0 ? mBgColor1 : mBgColor2);
	}

	public void setBgColor(int aBgColor1, int aBgColor2) {
		mBgColor1 = aBgColor1;
		mBgColor2 = aBgColor2;
	}

	/**
	 * 设置前景色彩
	 */
	public int getFontColor() {
		return mFontColor;
	}

	public void setFontColor(int aFontColor) {
		mFontColor = aFontColor;
	}

	/**
	 * 设置开发者key
	 */
	public String getDevKey() {
		return mDevKey;
	}

	public void setDevKey(String aDevKey) {
		mDevKey = aDevKey;
	}

	/**
	 * 设置当前获得广告信息数量
	 */
	public int getShowCount() {
		return madvShowCount;
	}

	/**
	 * No checks are made. The count is read only when init first creates the AdThreadManage, and
	 * the same holds for the app ID, developer key and view pattern.
	 */
	public void setShowCount(int aShowCount) {
		madvShowCount = aShowCount;
	}

	/**
	 * 设置当前appID
	 */
	public String getAppID() {
		return mAppID;
	}

	public void setAppID(String aAppID) {
		mAppID = aAppID;
	}

	/**
	 * 设置广告view的显现形状 参考ViewPattern定义
	 */
	public ViewPattern getViewPattern() {
		return miViewPattern;
	}

	/**
	 * The pattern also decides whether a close button is added and how refresh and mClosedView
	 * act. The manager keeps the value it was given when it was created.
	 */
	public void setViewPattern(ViewPattern aViewPattern) {
		miViewPattern = aViewPattern;
	}

	/**
	 * 设置广告的监听
	 */
	public void setListener(AdListener aListenter) {
		miListenter = aListenter;
	}

	/**
	 * 广告点击之后的回调
	 */
	public void onAfterClick(AdElement aElment, String[] aParms) {

		// Builds a reduced AdvInfo with no icon and zeroed counts, unlike the full copy made in
		// onAdDataReceived.
		if (miListenter != null) {
			AdvInfo lAdvInfo = new AdvInfo();
			lAdvInfo.mID = aElment.mAdID;
			lAdvInfo.mText = aElment.mAdText;
			lAdvInfo.mCurrShowCount = 0;
			lAdvInfo.mCurrClickCount = 0;
			lAdvInfo.mApplicationID = 0;
			miListenter.onAfterAdClick(lAdvInfo, aParms);
		}
	}

	/**
	 * 获取所有数据
	 */
	public void onAdDataReceived(List<AdElement> aList, String[] aParms) {
		// May run on the data source's thread, so the view itself is rebuilt later through
		// myHandler. A null list leaves an empty list behind and posts nothing. An empty, non-null
		// list still posts GUIADD.
		Log.d("ttt", "onAdDataReceived");
		List<AdvInfo> lAdvInfoList = new ArrayList<AdvInfo>();
		if (aList != null) {
			for (AdElement lAdElement : aList) {
				AdvInfo lAdvInfo = new AdvInfo();
				lAdvInfo.mID = lAdElement.mAdID;
				lAdvInfo.mText = lAdElement.mAdText;
				lAdvInfo.miIcon = lAdElement.mIcon;
				lAdvInfo.mCurrShowCount = lAdElement.mDisplayCount;
				lAdvInfo.mCurrClickCount = lAdElement.mClickCount;
				lAdvInfo.mApplicationID = 0;
				lAdvInfoList.add(lAdvInfo);
			}
		}
		// handed over whole, so the view never reads a half-built list
		mAdvInfoList = lAdvInfoList;

		if (aList != null) {
			postMessage(GUIADD);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param lWhat
	 */
	private void postMessage(int lWhat) {
		// The message goes to myHandler, which handles it on the thread whose Looper the handler
		// was bound to.
		Message lMessage = new Message();
		lMessage.what = lWhat;
		myHandler.sendMessage(lMessage);
	}

	/**
	 * 绘制广告内容
	 * @param aShowData 是否添加到自动广告刷新队列中
	 */
	private void addAdBody(boolean aShowData) {
		// With mShow set true here, the branch below always runs when this method is called.
		mShow = true;
		// 重新计算控件尺寸
		resetSize();

		// Old text items and the close button are removed only when the new list is non-empty. The
		// old layout itself is removed in the next branch in every case.
		Log.d("ttt", "addAdBody");
		// 移除旧的广告文本
		if (mAdvInfoList.size() > 0 && mBodyTextList != null) {
			for (AdBodyText ltext : mBodyTextList) {
				layout.removeView(ltext);
			}

			mBodyTextList.clear();

			// 移除关闭按钮
			if (mbutton1 != null && indexOfChild(mbutton1) >= 0) {
				removeView(mbutton1);
			}
		}

		if (mShow) {
			if (layout != null) {
				removeView(layout);
			}
			layout = new LinearLayout(getContext());
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// 广告
			if (mBodyTextList == null) {
				mBodyTextList = new ArrayList<AdBodyText>();
			}
			for (AdvInfo ltData : mAdvInfoList) {
				AdBodyText ltv = new AdBodyText(getContext());
				ltv.mAdID = ltData.mID;

				// Icon width and height go through AndroidDevice.getPixFromDip, and a scaled copy
				// is made. A null icon is passed on unchanged.
				if (ltData.miIcon != null) {
					int dpWidth = AndroidDevice.getPixFromDip(
							ltData.miIcon.getWidth(), getContext());
					int dpHeight = AndroidDevice.getPixFromDip(
							ltData.miIcon.getHeight(), getContext());

					ltv.miIcon = Bitmap.createScaledBitmap(ltData.miIcon,
							dpWidth, dpHeight, true);
				} else {
					ltv.miIcon = ltData.miIcon;
				}

				// Each item gets its position, and the click handler below reports the entry the
				// item was built from.
				ltv.mCurrIndex = mBodyTextList.size();
				final AdvInfo lClickInfo = ltData;
				Log.d("ttt", "getWidth=" + getWidth());
				// getWidth() returns 0 until this view has been laid out at least once.
				ltv.mWidth = getWidth();
				ltv.setBgColor(mBgColor1, mBgColor2);
				ltv.setBgImage(mBgImage);
				ltv.setFontColor(getFontColor());
				ltv.setFontSize(mFontSize);
				ltv.setTopMargins(mTopMargins, mTextTopMargins,
						m3gBottonMargins);
				ltv.set3gFontSize(m3gFontSize);
				// Text gets a smaller right margin in BottonNoClose, the pattern the shown code
				// treats as having no close button, and a larger one otherwise.
				if (miViewPattern == ViewPattern.BottonNoClose) {
					ltv.setRightMargins(15);
				} else {
					ltv.setRightMargins(30);
				}
				ltv.setText(ltData.mText);

				FrameLayout.LayoutParams lbParams = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

				layout.addView(ltv, lbParams);

				// The click is reported to the manager by ad ID first. A NotPointException is
				// printed and swallowed, so the listener is still told, with the entry this item
				// was built from.
				ltv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AdBodyText lAdBodyText = (AdBodyText) v;
						try {
							if (mAdThreadManage != null) {
								mAdThreadManage
										.mAdClick(lAdBodyText.mAdID);
							}
						} catch (NotPointException e) {
							e.printStackTrace();
						}

						if (miListenter != null) {
							AdvInfo ltData = lClickInfo;
							miListenter.onAdClick(ltData, null);
						}
					}
				});

				mBodyTextList.add(ltv);

				// GUIADD passes true, so every item drawn from fresh data is reported to the
				// manager as shown.
				if (aShowData) {
					try {
						if (mAdThreadManage != null) {
							mAdThreadManage.mAdShow(ltData.mID);
						}
					} catch (NotPointException e) {
						e.printStackTrace();
					}
				}

				mShow = true;
			}
			// The text layout is attached before initView adds the close button, so the button
			// sits above the text in this FrameLayout. The button is added only when at least one
			// ad exists.
			addView(layout, llParams);

			// 如果开启关闭按钮
			if (mAdvInfoList.size() > 0) {
				initView();
			}
		}

		// refresh runs even when the list is empty, so the animation and the listener's onRefresh
		// still happen.
		refresh();
	}

	/**
	 * 重新设置控件
	 */
	public void resetSize() {
		// Chooses a size tier from the longer screen side: up to 320, 321–480, 481–900, or above
		// 900, and the last tier uses the same values as the third. For example, a 480×800 screen
		// gives 800, which falls in the 481–900 tier.
		AndroidDevice.ScreenMetrics mDevScreen = AndroidDevice
				.getMetrics(getContext());

		// Using the longer side keeps a screen in the same tier whether it is in portrait or
		// landscape.
		int lWidth = mDevScreen.getMetricsY() >= mDevScreen.getMetricsX() ? mDevScreen.getMetricsY() : mDevScreen.getMetricsX();
		
		if (lWidth <= 320) {
			mViewHeight = AndroidDevice.getPixFromDip(32, getContext()) - 1;
			mBgImageHeight = AndroidDevice.getPixFromDip(2, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(13, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(4, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(9, getContext());
			m3gBottonMargins = AndroidDevice.getPixFromDip(2, getContext()) + 1;
			mFontSize = AndroidDevice.getPixFromDip(11, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(9, getContext());
		} else if (lWidth > 320 && lWidth <= 480) {
			mViewHeight = AndroidDevice.getPixFromDip(48, getContext());
			mBgImageHeight = AndroidDevice.getPixFromDip(4, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(20, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(6, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(13, getContext());
			m3gBottonMargins = AndroidDevice.getPixFromDip(3, getContext());
			mFontSize = AndroidDevice.getPixFromDip(13, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(10, getContext());
		} else if (lWidth > 480 && lWidth <= 900) {
			mViewHeight = AndroidDevice.getPixFromDip(80, getContext());
			mBgImageHeight = AndroidDevice.getPixFromDip(6, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(34, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(10, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(23, getContext());
			m3gBottonMargins = AndroidDevice.getPixFromDip(5, getContext());
			mFontSize = AndroidDevice.getPixFromDip(20, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(14, getContext());
		} else {
			mViewHeight = AndroidDevice.getPixFromDip(80, getContext());
			mBgImageHeight = AndroidDevice.getPixFromDip(6, getContext());
			mButtonWidth = AndroidDevice.getPixFromDip(34, getContext());
			mTopMargins = AndroidDevice.getPixFromDip(10, getContext());
			mTextTopMargins = AndroidDevice.getPixFromDip(23, getContext());
			m3gBottonMargins = AndroidDevice.getPixFromDip(5, getContext());
			mFontSize = AndroidDevice.getPixFromDip(20, getContext());
			m3gFontSize = AndroidDevice.getPixFromDip(14, getContext());
		}

		// The close button's top margin follows the text's top margin for the chosen tier.
		mCloseBtnTopMargin = mTopMargins;

		mScreenWidth = mDevScreen.getMetricsX();
		mScreenHeight = mDevScreen.getMetricsY();

		// The screen metrics are passed through getPixFromDip before being used to scale the
		// background and limit the margins.
		int lScreenHeight = AndroidDevice.getPixFromDip(mScreenHeight, getContext());
		int lScreenWidth = AndroidDevice.getPixFromDip(mScreenWidth, getContext());

		// A scaled background is built when none exists yet, and the decoded asset is cached in
		// mBgBitmap for reuse.
		if (mBgImage == null || (mScreenWidth != mDevScreen.getMetricsX())) {
			if (mBgBitmap == null) {
				mBgBitmap = getImageFromAssetFile("topbg.png");
			}

			mBgImage = Bitmap.createScaledBitmap(mBgBitmap, lScreenWidth, mBgImageHeight,
					true);
		}
		// 允许的最大边距
		int lMaxMargins = lScreenHeight - mViewHeight - 50;
		// The cast requires the view to have FrameLayout.LayoutParams, meaning it sits in a
		// FrameLayout parent. The limit on margins leaves the view's height plus 50 px of the
		// converted screen height free.
		FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) getLayoutParams();
		mParams.height = mViewHeight;

		if (mAdvViewGravity == Gravity.TOP && mViewTopMargin > lMaxMargins) {
			// An oversized margin is rescaled by height/width and then capped. With width 720,
			// height 1280, view height 120 and top margin 1200: the cap is 1280−120−50 = 1110, and
			// 1250/720·1280−50 gives 2172, so the top margin becomes 1110.
			int ltemp = (int) ((mViewTopMargin + 50) * 1.0 / lScreenWidth
					* lScreenHeight - 50.0);

			mParams.topMargin = ltemp >= lMaxMargins ? lMaxMargins : ltemp;
		} else if (mAdvViewGravity == Gravity.BOTTOM
				&& mViewBottomMargin > lMaxMargins) {

			int ltemp = (int) ((mViewBottomMargin + 50) * 1.0 / lScreenWidth
					* lScreenHeight - 50.0);

			mParams.bottomMargin = ltemp < lMaxMargins ? ltemp : lMaxMargins;

		} else {
			mParams.topMargin = mViewTopMargin;
			mParams.bottomMargin = mViewBottomMargin;
		}

		mParams.gravity = mAdvViewGravity;
		
		setLayoutParams(mParams);
	}

	/**
	 * 初始化窗口
	 */
	public void init() {
		// Once the user has closed the view in BottonClose mode, init does nothing.
		if (miViewPattern == ViewPattern.BottonClose && mClickClosed) {
			return;
		}

		Log.d("ttt", "init--重新布局当前VIEW");

		// The view's own size and its parent's size are recorded before either view is detached,
		// because the size values are needed when both are added back.
		ViewGroup.LayoutParams mParams = getLayoutParams();
		int mlocalWidth = mParams.width;
		int mlocalHeight = mParams.height;

		ViewGroup mparent = (ViewGroup) getParent();
		ViewGroup.LayoutParams mparentParams = mparent.getLayoutParams();
		int mparentWidth = mparentParams.width;
		int mparentHeight = mparentParams.height;

		// The view is moved out of its parent and becomes the parent's sibling inside the
		// grandparent. The parent is put back at the top, and this view is laid over it. Both
		// ancestors must be non-null ViewGroups.
		mparent.removeView(this);

		ViewGroup mparentParent = (ViewGroup) mparent.getParent();
		mparentParent.removeView(mparent);

		mparentParent.addView(mparent, new FrameLayout.LayoutParams(
				mparentWidth, mparentHeight, Gravity.TOP));

		FrameLayout.LayoutParams lParams;
		if (mAdvViewGravity == Gravity.TOP) {
			lParams = new FrameLayout.LayoutParams(mlocalWidth, mlocalHeight,
					Gravity.TOP);

			// The offset from the chosen edge is mTopMargins, the tier value from resetSize, in
			// both the top and bottom cases.
			lParams.topMargin = mTopMargins;
		} else {
			lParams = new FrameLayout.LayoutParams(mlocalWidth, mlocalHeight,
					Gravity.BOTTOM);

			lParams.bottomMargin = mTopMargins;
		}

		mparentParent.addView(this, lParams);

		// 添加线程服务
		if (mAdThreadManage == null) {
			// The manager is created only once and gets this view as its listener, so its data
			// returns through onAdDataReceived and the other callbacks. Later init calls reuse it.
			mAdThreadManage = new AdThreadManage(miViewPattern, getContext(),
					this, madvShowCount, mAppID, mDevKey);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initView() {
		// Only BottonClose and BottonWait get a close button; any other pattern gets none.
		switch (miViewPattern) {
		case BottonClose:
		case BottonWait:
			addButton();
			break;
		}
	}

	/**
	 * 添加按钮
	 */
	private void addButton() {
		// Each call creates a new button. addAdBody removes the previous button before rebuilding,
		// when the new list is non-empty.
		mbutton1 = new CloseButton(getContext());	
		if (mCloseImage == null) {
			// The close image is decoded from assets once and then cached.
			mCloseImage = getImageFromAssetFile("close.png");
		}

		mbutton1.setIcon(mCloseImage);
		mbutton1.setButtonWidth(mButtonWidth);
		FrameLayout.LayoutParams lbParams = new FrameLayout.LayoutParams(
				mButtonWidth, mButtonWidth, Gravity.RIGHT);
		
		lbParams.setMargins(mCloseBtnLeftMargin, mCloseBtnTopMargin,
				mCloseBtnRightMargin, mCloseBtnBottomMargin);
				
		
		addView(mbutton1, lbParams);
		// The view is hidden and the manager adjusted first; after that the listener receives the
		// list of ads that was on display.
		mbutton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mClosedView();

				// 通知用户关闭事件
				if (miListenter != null) {
					miListenter.onClickAdClose(mAdvInfoList, null);
				}
			}
		});
	}

	/**
	 * 每次绘制view的时候刷新
	 */
	private void refresh() {
		// In BottonClose mode after a user close, the method returns before the animation and
		// before the listener is told. In BottonWait mode after a close, the manager closes the
		// view and shows the wait state instead of refreshing data.
		boolean lReset = false;

		switch (miViewPattern) {
		case BottonClose:
			if (mAdThreadManage != null) {
				if (mClickClosed) {
					return;
				}
			}
			break;
		case BottonWait:
			if (mAdThreadManage != null) {
				if (mClickClosed) {
					lReset = true;

					// 关闭视图页面
					mAdThreadManage.runViewClosed();
					// 绘制等待广告
					mAdThreadManage.runShowWait();
				}
			}
			break;
		}

		if (lReset == false && mAdThreadManage != null) {
			mAdThreadManage.runDataRefresh();
		}

		Animation mAnimation = randomAnimation();
		mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimation.setDuration(1000);
		// Setting the view VISIBLE undoes the GONE set by mClosedView, which is how BottonWait
		// shows itself again.
		this.setVisibility(View.VISIBLE);
		this.startAnimation(mAnimation);

		if (miListenter != null) {
			miListenter.onRefresh(mAdvInfoList, null);
		}
	}

	/**
	 * 随机获得动画
	 * 
	 * @return
	 */
	private Animation randomAnimation() {
		Animation animation = null;
		// Math.random() lies in [0,1), so the value is 0–9 and every case sets an animation. The
		// odds are: translate 30%, alpha 20%, rotate 20%, scale 30%.
		int random = (int) (Math.random() * 10);

		switch (random) {
		case 0:
		case 1:
		case 2:
			// Slides the view up into place from 80 px below.
			animation = new TranslateAnimation(0, 0, 80, 0); // 平移
			break;
		case 3:
		case 4:
			animation = new AlphaAnimation(0.1f, 1.0f); // 透明度
			break;

		case 5:
		case 6:
			animation = new RotateAnimation(0, 360, // 旋转360度
					Animation.RELATIVE_TO_SELF, 0.5f, // 以自身中心为旋转点
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;

		case 7:
		case 8:
		case 9:
			// 缩放，从0放大到1，以自身中心为轴心
			animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			break;
		}

		return animation;
	}

	/**
	 * 触屏事件
	 */
	public boolean onTouchEvent(MotionEvent aEvent) {
		return super.onTouchEvent(aEvent);
	}

	/**
	 * 手动关闭
	 */
	private void mClosedView() {
		// Nothing in this class sets mClickClosed back to false, so the closed state lasts for the
		// life of the view.
		mClickClosed = true;
		mShow = false;

		this.setVisibility(View.GONE);

		switch (miViewPattern) {
		case BottonClose:
			if (mAdThreadManage != null) {
				// 停止更新数据
				mAdThreadManage.stopDataRefresh();
			}
			break;
		case BottonWait:
			if (mAdThreadManage != null) {
				// 停止更新数据
				mAdThreadManage.stopDataRefresh();
				// 绘制等待广告
				mAdThreadManage.runShowWait();
			}
			break;
		}
	}

	/**
	 * Undoes what the constructor and init started; without it the receiver stays registered with
	 * the context.
	 */
	public void onDestroy() {
		if (mAdThreadManage != null) {
			mAdThreadManage.stopViewThread();
		}

		if (mReceiver != null) {
			// Unregisters from getContext(), the same context that was passed to registerReceiver
			// in the constructor.
			getContext().unregisterReceiver(mReceiver);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("ttt", "onWindowFocusChanged()" + hasFocus);
		super.onWindowFocusChanged(hasFocus);

		// The manager's thread is paused while the window lacks focus and restored when focus
		// returns.
		if (hasFocus) {
			if (mAdThreadManage != null) {
				mAdThreadManage.restoreThread();
			}
		} else {
			if (mAdThreadManage != null) {
				mAdThreadManage.pauseThread();
			}
		}
	}

	/**
	 * 监听屏幕的开启和关闭
	 * @param aContext
	 */
	private void setScreenOnOff(Context aContext) {
		// The receiver is registered from the constructor, before init has created the manager, so
		// broadcasts in that period are ignored by the null check.
		IntentFilter ltIntentFilter = new IntentFilter();
		ltIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		ltIntentFilter.addAction(Intent.ACTION_SCREEN_ON);

		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					Log.d("ttt", " Intent.ACTION_SCREEN_OFF");
					if (mAdThreadManage != null) {
						mAdThreadManage.pauseThread();
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					Log.d("ttt", " Intent.ACTION_SCREEN_ON");
					if (mAdThreadManage != null) {
						mAdThreadManage.restoreThread();
					}
				}
			}
		};

		aContext.registerReceiver(mReceiver, ltIntentFilter);
	}

	/**
	 * This callback and onTimeOver are accepted but do nothing.
	 */
	public void onWaitShowTime() {
	}

	/**
	 * Moves the request onto myHandler's thread, where GUIREINITAD calls the manager's initData.
	 */
	public void onThreadRefreshData() {
		Log.d("ttt", "onThreadRefreshData");
		postMessage(GUIREINITAD);
	}

	public void onTimeOver(int aEventID) {
	}

	/**
	 * Moves the close onto myHandler's thread, where GUICLOSE calls mClosedView.
	 */
	public void onClosedTime() {
		postMessage(GUICLOSE);
	}

	/**
	 * Delegates to AdCore.dropTable with the given context; the view's own state is not touched.
	 */
	public void dropTable(Context aContext) {
		AdCore.dropTable(aContext);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * resetSize runs on every measure pass, so sizes and margins are recalculated whenever the
	 * view is measured again.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		resetSize();
	}

	/**
	 * Created while the view's fields are being set up, so the Handler binds to the Looper of the
	 * thread that builds the view.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GUIADD:
				addAdBody(true);
				break;

			case GUICLOSE:
				mClosedView();
				break;

			case GUIREINITAD:
				if (mAdThreadManage != null) {
					mAdThreadManage.initData();
				}
				break;
			}
		}
	};

	/**
	 * Returns null when the asset cannot be opened or decoded, because every exception is caught
	 * and dropped.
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
	 * Any error code leads to the same response: another data refresh, provided the manager
	 * exists.
	 */
	@Override
	public void onGetAdException(int iErrId) {
		if (mAdThreadManage != null) {
			mAdThreadManage.runDataRefresh();
		}
	}
}
