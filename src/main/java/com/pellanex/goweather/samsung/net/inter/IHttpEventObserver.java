/*
 * Callbacks for HTTP results and failures; AdService handles the single-argument event.
 */
package com.pellanex.goweather.samsung.net.inter;

/**
 * Http 访问回调
 */
public interface IHttpEventObserver {
	public void onHandleHttpEvent(Object object);
	
	public void onHandleHttpEvent(Object object, int subService, int flag);
	
	public void onException(int subService);
}
