package com.pellanex.goweather.samsung.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

/**
 * Network state for HttpConnector.
 */
public class NetUtil {
	/** no usable network */
	public static final int NETWORK_NONE = -1;
	/** Wi-Fi or a mobile network without proxy: connect directly */
	public static final int NETWORK_DIRECT = 1;
	/** mobile network with a proxy (e.g. a WAP access point): connect through getProxy */
	public static final int NETWORK_PROXY = 2;

	/**
	 * @return -1 when no network is connected, 2 when a mobile network names a proxy, 1 otherwise
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() != ConnectivityManager.TYPE_WIFI && getProxy(context) != null) {
			return NETWORK_PROXY;
		}
		return NETWORK_DIRECT;
	}

	/**
	 * @return the system's default proxy, null when there is none
	 */
	public static HttpHost getProxy(Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (host == null || host.length() == 0 || port <= 0) {
			return null;
		}
		return new HttpHost(host, port);
	}
}
