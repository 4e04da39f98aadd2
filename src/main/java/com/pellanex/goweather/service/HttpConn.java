/*
 * Sends HTTP GET, POST or HEAD requests through Apache HttpClient and returns the response body as
 * a stream, gunzipped when the server marks it as gzip and optionally copied into a cache output.
 * Static state records whether a network is usable and, on older mobile connections, the APN
 * proxy. The receiver set up by registerNetStateReceiver keeps that state current by calling
 * checkNetwork. For each instance, doRequest waits for the network, builds a Request and sends it
 * through openHttp. processResponse then records the status code, a lowercase header map and the
 * gzip flag that the getters read. Callers should call releaseRes afterwards so the entity is
 * consumed and the client's connection manager is shut down.
 */
package com.pellanex.goweather.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConn {
	/**
	 * Set from the matched APN row by checkNetwork on mobile networks below API 14 and cleared on
	 * Wi-Fi. getClient routes through a proxy only when proxyHost is non-empty.
	 */
	static public String proxyHost;
	static public String proxyPort;
	static WebView webview;
	/**
	 * Null means no receiver is registered, which is exactly what hasNetReceiverRegistered
	 * reports.
	 */
	private static BroadcastReceiver receiver = null;
	
	/**
	 * The two preferred-APN tables give the ids of the selected APNs, and CURRENT_APNS lists the
	 * rows searched for a matching id.
	 */
	private static final Uri PREFERRED_APN_URI = 
		Uri.parse("content://telephony/carriers/preferapn");
	private static final Uri PREFERRED_APN_URI2 = 
		Uri.parse("content://telephony/carriers/preferapn2");
	private static final Uri CURRENT_APNS = 
		Uri.parse("content://telephony/carriers/current");
	/**
	 * Column order matters: checkNetwork reads index 0 as the id, 2 as the proxy and 3 as the
	 * port.
	 */
	private static final String[] APN_PROJECTION = {	
		"_id", "apn", "proxy", "port"
	};
	
	/**
	 * Error codes passed to IHttpConnListener.onError by doRequest, openHttp and processResponse.
	 */
	public static final int CONN_NO_NETWORK = 1;
	public static final int CONN_TIMEOUT = 2;
	public static final int CONN_ARGS_ERROR = 3;
	public static final int CONN_CLIENT_ERROR = 4;
	public static final int CONN_SOCKET_TIMEOUT = 5;
	/**
	 * Return values of getNetworkType; a mobile connection counts as the WAP kind when a system
	 * proxy host is set.
	 */
	public static final int CONNENCTION_NO_NET	= -1;
	public static final int CONNENCTION_CMNET	= 0;
	public static final int CONNENCTION_CMWAP	= 1;
	public static final int CONNENCTION_WIFI	= 2;
	/**
	 * Starts true so requests are attempted before any checkNetwork call; doRequest polls it
	 * before sending.
	 */
	public static boolean networkAvailable = true;
	/**
	 * Sent as User-Agent unless the request supplies its own.
	 */
	public static String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
											 
	/** 第一次联网时需要先多联一次网 */
	private static boolean bFirstPage = true;
	/**
	 * Fetched once per process by openHttp before the first real request; its body is consumed and
	 * discarded.
	 */
	private static String PRECHECKURL = "http://wap.baidu.com/error.jsp";
	
	private int statusCode = -1;
	/**
	 * Response headers keyed by lowercase name; only the first value of a repeated header is kept.
	 */
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private HttpClient client;
	private boolean bGzip;
	/**
	 * Entity of the latest response, kept so releaseRes can consume what the caller did not read.
	 */
	private HttpEntity entity;
	private String currentURL;
	
	/**
	 * Pass-through stream that copies every byte it reads into output, so the body is cached while
	 * the caller consumes it. In doRequest the GZIP wrapper sits outside this stream, so the cache
	 * gets the bytes exactly as the server sent them.
	 */
	class CacheStream extends InputStream {
		private InputStream input;

		private OutputStream output;
		private int m_nHaveRead; //< 已经读取的字节数
		public int getHaveReadLen() { return m_nHaveRead; }

		public CacheStream(InputStream input, OutputStream output) throws IOException {
			this.input = input;
			this.output = output;
			
			m_nHaveRead = 0;//已经读取字节数初始化为0
		}

		@Override
		public int read(byte buffer[], int offset, int length) throws IOException {
			int nRead = input.read(buffer, offset, length);
			
			// Only positive counts are data; -1 at end of stream and 0 leave the count and the
			// cache untouched.
			if(nRead > 0){
				m_nHaveRead += nRead;
				if(output != null){
					output.write(buffer, offset, nRead);
				}
			}
			return nRead;
		}

		public int read() throws IOException {
			int nRead = input.read();
			// The single-byte read returns -1 at end of stream, so only values 0 to 255 are
			// counted and copied.
			if ((nRead >= 0) && (nRead <= 0xFF)){
				m_nHaveRead++;
				if(output != null){
					output.write(nRead);
				}
			}
			return nRead;
		}

		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		/**
		 * Only the input is closed; the output stays open and remains the caller's to close.
		 */
		public void close() throws IOException {
			input.close();
		}

		/**
		 * Skipped bytes bypass the copy, so they are neither counted nor cached. Bytes replayed
		 * after reset are read again through read and so are copied again.
		 */
		public long skip(long n) throws IOException {
			return input.skip(n);
		}

		public int available() throws IOException {
			return input.available();
		}

		public synchronized void mark(int readlimit) {
			input.mark(readlimit);
		}

		public synchronized void reset() throws IOException {
			input.reset();
		}

		public boolean markSupported() {
			return input.markSupported();
		}
	}

	public interface IHttpConnListener {
		void onError(HttpConn pConn, int nErrorCode);
	}
	
	public static class Header {
		public static final String ACCEPTRANGE = "Accept-Ranges";
		
		public static final String AUTHORIZATION = "Authorization";

		public static final String CONTENT_DISPOSITION = "Content-Disposition";
		
		public static final String CONTENT_ENCODING = "Content-Encoding";
		
		public static final String CONTENT_LENGTH = "Content-Length";
		
		public static final String CONTENT_RANGE = "Content-Range";
		
		public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
		
		public static final String CONTENT_TYPE = "Content-Type";
		
		public static final String ETAG = "Etag";

		public static final String LAST_MODIFIED = "Last-Modified";
		
		public static final String IF_NONE_MATCH = "If-None-Match";
			
		public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
		
		public static final String LOCATION = "Location";
		
		public static final String RANGE = "Range";
		
		public static final String TRANSFER_ENCODING = "Transfer-Encoding";

		private final String key;
		private final String value;
		
		/**
		 * A null or empty key is rejected, but the value may be null. A null value in getArgs
		 * makes URLEncoder.encode throw, so openHttp reports CONN_ARGS_ERROR.
		 */
		public Header(String k, String v) {
			if (k == null || "".equals(k)) {
				throw new IllegalArgumentException("Invalid key");
			}
			key = k;
			value = v;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Mutable request description consumed by openHttp, which rewrites url in place when it
	 * appends query arguments or cleans characters.
	 */
	public static class Request {
		public String url = "";
		public String urlInPostData = "";
		public String method = "GET";
		public Header[] getArgs = null;
		public Header[] header = null;
		public int transactionID = -1;
		public byte[] postData = null;		
	}
	
	/**
	 * On a connectivity broadcast flagged as no connectivity, networkAvailable is set false
	 * directly; otherwise checkNetwork refreshes availability and the proxy. checkNetwork also
	 * runs before and after registration, so the state is current even if registerReceiver throws,
	 * since that exception is swallowed.
	 */
	public static void registerNetStateReceiver(Context context) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
	
				if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
							false);
					if (noConnectivity)
						networkAvailable = false;
					else
						checkNetwork(context);

					return;
				}
			}
		};
	
		checkNetwork(context);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		try {
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		
		checkNetwork(context);
		
		if(webview != null)
		{
			webview = new WebView(context);
			webview.layout(0,0,0,0);
			userAgent = webview.getSettings().getUserAgentString();
		}
	}	
	
	/**
	 * The field is cleared only after a successful unregister, so a failed unregister still counts
	 * as registered.
	 */
	public static void unregisterNetStateReceiver(Context context) {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {}
		}
	}
	
	public static boolean hasNetReceiverRegistered(Context context) {
		return receiver != null;
	}
	
	/**
	 * No active network means unavailable; Wi-Fi clears the proxy and counts as available. On
	 * other networks below API 14, the preferred APN ids are read from both tables. If neither
	 * table yields an id, the network is marked unavailable and the proxy fields are left as they
	 * were. Otherwise the first current row whose id matches either id, ignoring case, supplies
	 * proxy and port; with preferred id 5 and current rows 3 and 5, row 5 is used. If no row
	 * matches, the old proxy values stay. From API 14 on, any non-Wi-Fi network counts as
	 * available and the proxy is left unchanged.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = null;
		
		// A failure to query the active network is treated the same as having no network.
		try {
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {}

		if (info == null) {
			networkAvailable = false;
		} else {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				proxyHost = null;
				proxyPort = null;
				networkAvailable = true;
			} else {				
				if(Build.VERSION.SDK_INT < 14) {
					ContentResolver resolver = context.getContentResolver();
					String apnId = null;
					String apnId2 = null;
					
					Cursor c = resolver.query(PREFERRED_APN_URI, APN_PROJECTION, null, null, null);
					if (c != null) {
						c.moveToFirst();
						if (c.isAfterLast() == false) {
							apnId = c.getString(0);
						}
						
						c.close();
					}
			
					c = resolver.query(PREFERRED_APN_URI2, APN_PROJECTION, null, null, null);
					if (c != null) {
						c.moveToFirst();
						if (c.isAfterLast() == false) {
							apnId2 = c.getString(0);
						}
						
						c.close();
					}
					
					if ( (apnId == null) && (apnId2 == null) ) {
						networkAvailable = false;
						return networkAvailable;
					}
								
					c = resolver.query(CURRENT_APNS, APN_PROJECTION, null, null, null);
					if (c != null) {
						c.moveToFirst();
						while (c.isAfterLast() == false) {
							String id = c.getString(0);
							
							if ((id != null) && 
								(
									id.equalsIgnoreCase(apnId) || 
									id.equalsIgnoreCase(apnId2))
								) {
								proxyHost = c.getString(2);
								proxyPort = c.getString(3);
								break;
							}

							c.moveToNext();
						}
						
						c.close();
					} 
				}	
				networkAvailable = true;
			}
		}
		return networkAvailable;
	}

	/**
	 * Builds a new client on every call. The proxy route is set explicitly to null when proxyHost
	 * is empty, so the request goes direct.
	 */
	public DefaultHttpClient getClient() {
		DefaultHttpClient client = new DefaultHttpClient();

		if (proxyHost != null && proxyHost.length() > 0) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}

		return client;
	}
	
	private HttpResponse openHttp(Request request, IHttpConnListener pListener) {
		if(bFirstPage){
			bFirstPage = false;
			Request pRequest = new Request();
			pRequest.url = PRECHECKURL;
			HttpResponse pResponse = openHttp(pRequest, pListener);
			if (pResponse != null)
				entity = pResponse.getEntity();
			releaseRes();
		}
		this.currentURL = request.url;
		HttpResponse response = null;
		HttpRequestBase httpRequest;

		if(request.method.equals("GET")) {
			StringBuffer sb = new StringBuffer();
			try {
				if(request.getArgs != null && request.getArgs.length > 0) {
					for(int i = 0; i < request.getArgs.length; ++i) {
						if(request.getArgs[i] != null) {
							sb.append(URLEncoder.encode(request.getArgs[i].getKey(), "utf-8"));
							sb.append("=");
							sb.append(URLEncoder.encode(request.getArgs[i].getValue(), "utf-8"));
							
							if( (i + 1 < request.getArgs.length) && (request.getArgs[i + 1] != null) ) {
								sb.append("&");
							}
						}
					}
				}
			} catch (Exception e) {
				if (pListener != null)
					pListener.onError(this, CONN_ARGS_ERROR);
				return null;
			}
	
			StringBuffer t = new StringBuffer(request.url);
			if (sb.length() > 0) {
				if (request.url.indexOf("?") < 0)
					t.append("?");
				else 
					t.append("&");
				
				request.url = t.append(sb.toString()).toString();
			}
		}

		// If HttpGet rejects the URL, backslashes become slashes and the characters |, #, { and }
		// are removed before one retry. A second failure propagates to the caller.
		if (request.method.equals("GET")) {
			try {
				httpRequest = new HttpGet(request.url);
			} catch (Exception e) {
				request.url = request.url.replace('\\', '/');
				request.url = request.url.replace("|", "");
				request.url = request.url.replace("#", "");
				request.url = request.url.replace("{", "");
				request.url = request.url.replace("}", "");
				
				httpRequest = new HttpGet(request.url);
			}
		} else if (request.method.equals("POST")) {
			httpRequest = new HttpPost(request.url);
		} else if(request.method.equals("HEAD")) {
			httpRequest = new HttpHead(request.url);	
		} else {
			httpRequest = null;
		}
		
		// These flags record which headers the caller supplied, so defaults are added only where
		// one is missing. A caller's Accept-Encoding header is still sent, but no default is ever
		// added for it.
		boolean bHasUserAgent = false;
		boolean bHasAccept = false;
		boolean bHasAcceptLanguage = false;
		boolean bHasConnection = false;
		boolean bHasContentType = false;

		if (request.header != null) {			
			for (int i = 0; i < request.header.length; i++) {
				String key = request.header[i].getKey();

				if (key.equalsIgnoreCase("Accept-Encoding")) {
				} else if (key.equalsIgnoreCase("User-Agent")) {
					bHasUserAgent = true;
				} else if (key.equalsIgnoreCase("Accept")) {
					bHasAccept = true;
				} else if (key.equalsIgnoreCase("Accept-Language")) {
					bHasAcceptLanguage = true;
				} else if (key.equalsIgnoreCase("Connection")) {
					bHasConnection = true;
				} 
				
				// A caller's Content-Type counts only for POST; for other methods it is sent but
				// does not affect the defaults.
				if (request.method.equalsIgnoreCase("POST") && key.equalsIgnoreCase("Content-Type")){
					bHasContentType = true;
				}
				
				httpRequest.addHeader(request.header[i].getKey(), request.header[i].getValue());
			}
		}
		
		if (!bHasUserAgent) {
			httpRequest.addHeader("User-Agent", userAgent);
		}

		if (!bHasAccept) {
			httpRequest.addHeader("Accept", "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
		}
		
		if (!bHasAcceptLanguage) {
			httpRequest.addHeader("Accept-Language", "zh-cn,en-us,en;q=0.5");
		}

		if (request.method.equalsIgnoreCase("POST")) {
			if(!bHasContentType){
				httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			
			// The body is attached only when postData is non-null, so a POST without data is sent
			// with no entity.
			if (request.postData != null) {
				ByteArrayEntity entity = new ByteArrayEntity(request.postData);
				((HttpPost) httpRequest).setEntity(entity);
			}
		}
		
		if(!bHasConnection) {
			httpRequest.addHeader("Connection", "Keep-Alive");
		}
	
		// Kept in the field so releaseRes can shut this client down.
		client = this.getClient();
		try {
			// On any failure the response stays null. ConnectTimeoutException is an IOException
			// subclass, so it must be caught before IOException to be reported as
			// CONN_SOCKET_TIMEOUT rather than CONN_CLIENT_ERROR.
			if (request.method.equalsIgnoreCase("GET")) {
				response = client.execute(httpRequest);
			} else if (request.method.equalsIgnoreCase("POST") || request.method.equalsIgnoreCase("HEAD")) {
				response = client.execute(httpRequest);
			}
		} catch (ClientProtocolException e) {
			if (pListener != null)
				pListener.onError(this, CONN_CLIENT_ERROR);
		} catch (ConnectTimeoutException e) {
			if (pListener != null)
				pListener.onError(this, CONN_SOCKET_TIMEOUT);
		} catch (IOException e) {
			if (pListener != null)
				pListener.onError(this, CONN_CLIENT_ERROR);
		}
		
		return response;	
	}
	
	/**
	 * The status, header map and gzip flag are reset for each response. The body counts as gzip
	 * when Content-Encoding or X_Enc contains "gzip".
	 */
	private InputStream processResponse(Request request, HttpResponse response, IHttpConnListener pListener) {
		properties.clear();
		statusCode = response.getStatusLine().getStatusCode();
		bGzip = false;
		org.apache.http.Header header;
		for (HeaderIterator it = response.headerIterator(); it.hasNext();) {
			header = it.nextHeader();
			String name = header.getName().toLowerCase();
			String value = header.getValue();
			
			if (properties.get(name) == null) {
				properties.put(name, value);
			}
			
			if (name != null
				&& (name.equalsIgnoreCase(Header.CONTENT_ENCODING) || name
							.equalsIgnoreCase("X_Enc"))
					&& (value.indexOf("gzip") != -1 || value.indexOf("x-gzip") != -1)) {
				bGzip = true;
			}
		}
		
        // A response without a body returns null, and doRequest then returns null too.
        entity = response.getEntity();
        if (entity == null)
        	return null;
        
        InputStream pInput = null;
		try {
			pInput = entity.getContent();
			return pInput;		
		} catch (IllegalStateException e) {
			if (pListener != null)
				pListener.onError(this, CONN_CLIENT_ERROR);
		} catch (IOException e) {
			if (pListener != null)
				pListener.onError(this, CONN_CLIENT_ERROR);
		}
		
		return pInput;
	}

    public InputStream doRequest(String url, String method, Header[] header, Header[] getArgs, byte[]postData,OutputStream cacheOutput, IHttpConnListener pListener) throws IOException {
    	if(null == url || !url.startsWith("http://"))
    		return null;
    	
		// no.1 wait for network valid
    	InputStream pContentStream;
    	// Up to three one-second waits, about three seconds at worst, for networkAvailable to turn
    	// true. Interrupts are swallowed and the loop continues.
    	for (int i = 0; (!networkAvailable) && i < 3; ++i) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {				
			}
		}
		
		// no.2 send error
		if (!networkAvailable) {
			if (pListener != null)
				pListener.onError(this, CONN_NO_NETWORK);
			
			return null;
		}
		
		// no.3 build the request
		Request request = new Request();
		
		if (method != null && !"".equals(method)) {
			if(method.equalsIgnoreCase("HEAD")) {
				request.method = "HEAD";
			} else {
				request.method = method.equalsIgnoreCase("POST")   ? "POST" : "GET";
			}
		} else {
			request.method = "GET";
		}
		
		request.url = url;
		request.getArgs = getArgs;
		request.postData = postData;
		request.header = header;

		// no.4 send http request
		HttpResponse response = openHttp(request, pListener);
		
		if (response != null && (null != (pContentStream = processResponse(request, response, pListener)))) {
			if(cacheOutput == null){
				return bGzip ? new GZIPInputStream(pContentStream) : pContentStream;
			}else{
				CacheStream cacheStream = new CacheStream(pContentStream,cacheOutput);
				return bGzip ? new GZIPInputStream(cacheStream) : cacheStream;
			}
			
		} else {
			return null;
		}
    }
    
    public boolean isZipFormat() {
    	return bGzip;
    }

    public String getCurrentURL() {
    	return this.currentURL;
    }
    
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Lowercasing matches the keys stored by processResponse, so lookup ignores case; name must
	 * not be null.
	 */
	public String getHeader(String name) {
		name = name.toLowerCase();
		
		Object v = properties.get(name);
		
		return (v != null) ? v.toString() : null;
	}

	/**
	 * Both steps share one try block, so if consumeContent throws, the shutdown is skipped. The
	 * client field is not cleared, so a later call shuts the same manager down again.
	 */
	public void releaseRes() {
		try {
			if(null != entity){
				entity.consumeContent();
				entity = null;
			}
			
			if(null != client){
				client.getConnectionManager().shutdown();
			}
			
		} catch (Exception e) {}
	}
	
	/**
	 * CONNECTING counts as connected here. Network types other than Wi-Fi and mobile fall through
	 * to CONNENCTION_NO_NET.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null) 
			if(info.getState() == NetworkInfo.State.CONNECTING || info.getState() == NetworkInfo.State.CONNECTED) {// connected
				if(info.getType() == ConnectivityManager.TYPE_WIFI) {
					return CONNENCTION_WIFI;
				} else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if(Proxy.getDefaultHost() != null || Proxy.getHost(context) != null)
						return CONNENCTION_CMWAP;
					else 
						return CONNENCTION_CMNET;
				}
			}
		return CONNENCTION_NO_NET;
	}
}
