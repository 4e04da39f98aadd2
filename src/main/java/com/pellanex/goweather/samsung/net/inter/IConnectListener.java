package com.pellanex.goweather.samsung.net.inter;

import com.pellanex.goweather.samsung.net.THttpRequest;

/**
 * Http访问回调
 */
public interface IConnectListener {
	/**
	 * 访问开始
	 * @param httpRequest
	 */
	public void onStart(THttpRequest httpRequest);
	/**
	 * 访问结束
	 * @param httpRequest
	 */
	public void onFinish(THttpRequest httpRequest, IResponse httpResponse);
	/**
	 * 发生异常时
	 * */
	public void onException(THttpRequest httpRequest, int flag);
}
