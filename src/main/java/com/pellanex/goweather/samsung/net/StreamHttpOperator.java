package com.pellanex.goweather.samsung.net;

import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 处理流的Http访问
 */
public class StreamHttpOperator implements IHttpOperator{
    @Override
    public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
            throws IllegalStateException, IOException {
        // The entity content is read into memory and returned as a stream; RESPONSE_TYPE_STREAM tells callers that
        // getResponse holds an InputStream.
        InputStream is = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
        return new BasicResponse(IResponse.RESPONSE_TYPE_STREAM, is);
    }
}
