package com.pellanex.goweather.samsung.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The flip-page promotion (AdService, DBAdapter, WeatherApp's ad page): its pictures, how many
 * more times it may be shown and what a tap does.
 */
public class ADBean {
	/** ad id on the server; 0 means no ad */
	public int mId;
	/** shows left; the ad is offered while it is above 0 */
	public int mLimit;
	public int mDisplayCount;
	public int mClick;
	/** what a tap does (OperationUtil.doOperation): 5 opens mOperatorData in the browser */
	public int mOperator;
	public String mOperatorData;
	/** file names of the pictures in the app's files/samsung folder, in showing order */
	public List<String> mMediaNames = new ArrayList<String>();
	/** the decoded pictures; filled by WeatherApp, never stored */
	public List<Bitmap> mMediaBitmaps;
	/** true when the pictures changed, so files/samsung holds files to delete */
	public boolean bClean;
}
