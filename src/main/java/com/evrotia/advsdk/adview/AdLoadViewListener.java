package com.evrotia.advsdk.adview;

/**
 * Told when the full-window ad of AdLoadView goes away.
 */
public interface AdLoadViewListener {
	public void onAdExit();
}
