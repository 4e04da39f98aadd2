/*
 * Flags responses that HttpConnector should resend while retries remain.
 */
package com.pellanex.goweather.samsung.net.asrfilter;

import org.apache.http.HttpMessage;

public interface IAsrFilter {
    public boolean isAsrResponse(HttpMessage message);
}
