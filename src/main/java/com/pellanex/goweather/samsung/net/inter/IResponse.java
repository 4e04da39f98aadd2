/*
 * Tags an HTTP result with a type code; StreamHttpOperator returns an InputStream tagged
 * RESPONSE_TYPE_STREAM.
 */
package com.pellanex.goweather.samsung.net.inter;

/**
 * Http访问结果
 */
public interface IResponse {
    public static final int RESPONSE_TYPE_BYTEARRAY = 1;
    
    public static final int RESPONSE_TYPE_STREAM = 2;
    
    /**
     * @return 结果类型
     */
    public int getResponseType();
    
    /**
     * 获得Http访问结果
     * @return
     */
    public Object getResponse();
}
