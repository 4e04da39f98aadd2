/*
 * Pairs an int response type with an arbitrary response object; both are set in the constructor
 * and returned unchanged by the IResponse getters.
 */
package com.evrotia.core.net.response;

import com.pellanex.goweather.samsung.net.inter.IResponse;

public class BasicResponse implements IResponse {

	private int mResponseType; // 响应类型
	private Object mResponse; // 返回的响应内容

	public BasicResponse(int responseType, Object response) {
		
		mResponseType = responseType;
		mResponse = response;
		
	}

	@Override
	public int getResponseType() {
		
		return mResponseType;
		
	}

	@Override
	public Object getResponse() {
		
		return mResponse;
		
	}

}
