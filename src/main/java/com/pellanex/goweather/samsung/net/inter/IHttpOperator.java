package com.pellanex.goweather.samsung.net.inter;

import com.pellanex.goweather.samsung.net.THttpRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Http访问结果处理
 */
public interface IHttpOperator {
    /**
     * 解析Http返回结果
     * @param request 请求
     * @param httpResponse 访问返回结果
     * @return 结果
     * @throws IllegalStateException
     * @throws IOException
     */
    public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)throws IllegalStateException, IOException;
}
