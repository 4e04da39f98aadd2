package com.evrotia.advsdk.adcommon;

/**
 * Daily show limit of one ad kind (3 banner, 4 start-up/exit ad), kept by AdShowLimitDBAdapter.
 */
public class AdLoadLimitElement {
	/** the ad kind this limit belongs to */
	public int mAdvType;
	/** the day the limit was set, yyyyMMdd; 0 when never */
	public int mUpdateDate;
	/** shows left for mUpdateDate */
	public int mShowLitmitTimes;
}
