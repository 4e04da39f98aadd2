package com.evrotia.core.net;

import android.content.Context;

import com.evrotia.core.net.util.NetLog;
import com.pellanex.goweather.samsung.net.HttpConnector;
import com.pellanex.goweather.samsung.net.THttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs Http requests one after another on a background thread. Each request goes through an
 * HttpConnector, which tells the request's listener of start, result and failure.
 */
public class HttpConnectScheduler {
	private static ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpConnectScheduler");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context mContext;

	public HttpConnectScheduler(Context context) {
		mContext = context;
	}

	/**
	 * Queues the request; it runs after those queued before it.
	 * @throws IllegalArgumentException the request or the context is null
	 */
	public void addRequest(THttpRequest request) throws IllegalArgumentException {
		HttpConnector connector = new HttpConnector(request, mContext);
		NetLog.info("addRequest " + request.getUrl(), null);
		sExecutor.execute(connector);
	}
}
