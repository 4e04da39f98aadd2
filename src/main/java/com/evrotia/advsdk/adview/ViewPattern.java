package com.evrotia.advsdk.adview;

/**
 * Look of the banner: no close button; a close button that ends the ads; a close button after
 * which the ads come back after a wait.
 */
public enum ViewPattern {
	BottonNoClose,
	BottonClose,
	BottonWait
}
