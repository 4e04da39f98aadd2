package com.evrotia.advsdk.adview;

import android.graphics.Bitmap;

/**
 * An ad as the banner views hand it to the application's AdListener.
 */
public class AdvInfo {
	public int mID;
	public String mText;
	public Bitmap miIcon;
	public int mCurrShowCount;
	public int mCurrClickCount;
	public int mApplicationID;
}
