package com.evrotia.advsdk.adcommon;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One ad as the ad server sends it (see Net.AdDataHttpOperator) plus the local display and click
 * counts. AdDatabaseAdapter stores it serialized, so the bitmaps are transient: mIcon is rebuilt
 * from mIconData on every read. The recommended-apps list (goads ListDialogFrame) uses the same
 * element; mShowIcon is its scaled copy of mIcon.
 */
public class AdElement implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mAdID;
	public String mAdName;
	public String mAppID;
	public int mAdDisplayType;
	public String mAdText;
	public int mMaxDisplayCount;
	public int mDelay;
	public int mPriority;
	/** 1 opens mAdOptData as a URL, 5 opens a store page */
	public int mAdOptCode;
	public String mAdOptData;

	public int mDisplayCount;
	public int mClickCount;
	/** System.currentTimeMillis() of the last counted display, 0 when never */
	public long mDisplayTime;
	/** System.currentTimeMillis() of the last counted click, 0 when never */
	public long mClickTime;

	/** icon image bytes (PNG, JPEG or GIF) */
	public byte[] mIconData;
	public transient Bitmap mIcon;
	public transient Bitmap mShowIcon;
}
