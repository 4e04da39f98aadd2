package com.evrotia.advsdk.adcommon;

/**
 * Result of counting a display or a click: valid when it was counted, illegal when it was refused
 * (ad missing, or too soon after the last one).
 */
public enum IsAdvValid {
	valid,
	illegal
}
