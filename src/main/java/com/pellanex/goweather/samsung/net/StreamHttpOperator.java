package com.pellanex.goweather.samsung.net;

import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * 处理流的Http访问
 */
public class StreamHttpOperator implements IHttpOperator{
    @Override
    public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
            throws IllegalStateException, IOException {
        // The entity stream is returned unread; RESPONSE_TYPE_STREAM tells callers that
        // getResponse holds an InputStream.
        InputStream is = httpResponse.getEntity().getContent();
        return new BasicResponse(IResponse.RESPONSE_TYPE_STREAM, is);
    }
}
