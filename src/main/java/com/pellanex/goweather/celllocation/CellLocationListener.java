package com.pellanex.goweather.celllocation;

import android.location.Location;

/**
 * 基站定位回调接口
 *
 */
public interface CellLocationListener {
	/**
	 * Called on the worker thread, not the main thread.
	 */
	public void onLocationComplete(Location location);
	public void onLocationFailed();
}
