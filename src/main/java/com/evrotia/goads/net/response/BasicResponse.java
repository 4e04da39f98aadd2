/*
 * Pairs an integer type code with a response object, both fixed in the constructor and only read
 * afterwards.
 */
package com.evrotia.goads.net.response;

import com.pellanex.goweather.samsung.net.inter.IResponse;

/**
 * 基础的http返回接口对象
 * 
 */
public class BasicResponse implements IResponse {
	private int mResponseType;
	/**
	 * ByteArrayHttpOperatror stores a byte[] here, with type 1.
	 */
	private Object mResponse;

	/**
	 * 
	 * @param type
	 *            返回数据类型
	 * @param response
	 *            返回的数据
	 */
	public BasicResponse(int type, Object response) {
		mResponseType = type;
		mResponse = response;
	}

	public int getResponseType() {
		return mResponseType;
	}

	/**
	 * 
	 * @return 返回的数据
	 */
	public Object getResponse() {
		return mResponse;
	}

}
