/*
 * Finds the device's position on a worker thread and reports the outcome to caller-registered
 * listeners through a Handler, and separately fetches and parses an XML city lookup. getLocation
 * starts the thread, which posts a connect message, calls getLocations to poll the GPS or network
 * provider, then posts a disabled, complete or error message. LocationHandler turns each message
 * into the matching listener call on the thread that built the object. The LocationManager and
 * locationListener are static, so closeGPS acts on whatever the latest getLocation set up.
 * cityParser does not use the location path and runs its network work on the caller's thread.
 */
package com.pellanex.goweather.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.LocationCity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LocationAsync {
	/**
	 * Message codes sent from the worker thread and switched on in LocationHandler.handleMessage;
	 * LOCATION_ERROR carries the caught exception as the message object and LOCATION_COMPLETE
	 * carries the result map.
	 */
	private static final int LOCATION_CONNECT = 0;
	private static final int LOCATION_COMPLETE = 1;
	private static final int LOCATION_GPS_DISABLED = 2;
	private static final int LOCATION_ERROR = -1;
	
	private static final int STATUS_NONE = 0;
	private static final int STATUS_CITY = 1;
	private static final int STATUS_AREA = 2;
	private static final int STATUS_COUNTRY = 3;
	
	private OnLocationConnectListener mOnLocationConnectListener;
	private OnLocationCompleteListener mOnLocationCompleteListener;
	private OnLocationErrorListener mOnLocationErrorListener;
	private OnLocationDisableListener mOnLocationDisableListener;
	
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it binds to
	 * the Looper of the thread that creates this object, and every listener call runs there; that
	 * thread must have a Looper. Its constructor also fills conn.
	 */
	private LocationHandler mHandler = new LocationHandler(this);
	
	private HttpConn conn;
	private int mState;
	Context context;
	boolean cityTag = false;
	/**
	 * Static and overwritten by each getLocation call, and shared with the static closeGPS; it
	 * stays null until getLocation has run once.
	 */
	static LocationManager locationManager;

	public interface OnLocationConnectListener {
		void onLocationConnect(LocationAsync location);
	}

	public interface OnLocationCompleteListener {
		void onLocationComplete(LocationAsync location, Object data);
	}

	public interface OnLocationErrorListener {
		void onLocationError(LocationAsync location, Exception ex);
	}
	
	public interface OnLocationDisableListener {
		void onLcationDisable(LocationAsync location);
	}
	
	/**
	 * retry bounds how many one-second polling rounds getLocations makes. Listeners are read only
	 * when each message is handled, so a listener set after this call can miss the connect
	 * message.
	 */
	public void getLocation(final Context context, final int retry) {
		this.context = context;
		this.locationManager =(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		new Thread(new Runnable() {// 开启一个新的线程来获取定位
					public void run() {
						try {
							// Gives the worker thread a Looper; requestLocationUpdates without an
							// explicit Looper needs one on the calling thread and throws
							// otherwise.
							Looper.prepare();
							
							sendMessage(LOCATION_CONNECT);

							HashMap<String, String> response = getLocations(context,retry);
							// flag "0" means both providers are off. Any other map, even an empty
							// one or one without lat and lng, is reported as complete: with retry
							// 0 the loop never runs and an empty map is sent.
							if (response.get("flag") != null && response.get("flag").equalsIgnoreCase("0")) {
								sendMessage(LOCATION_GPS_DISABLED);
							}else {
								sendMessage(LOCATION_COMPLETE, response);
							}
							
						} catch (Exception e) {
							sendMessage(LOCATION_ERROR, e);
						}
					}
				}).start();
	}
	
	private void sendMessage(int what, Object data) {
		Message msg = mHandler.obtainMessage(what, data);
		mHandler.sendMessage(msg);
	}

	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	public void setmOnLocationConnectListener(
			OnLocationConnectListener mOnLocationConnectListener) {
		this.mOnLocationConnectListener = mOnLocationConnectListener;
	}

	public void setmOnLocationCompleteListener(
			OnLocationCompleteListener mOnLocationCompleteListener) {
		this.mOnLocationCompleteListener = mOnLocationCompleteListener;
	}
	
	public void setmOnLocationErrorListener(
			OnLocationErrorListener mOnLocationErrorListener) {
		this.mOnLocationErrorListener = mOnLocationErrorListener;
	}
	
	public void setmOnLocationDisableListener(
			OnLocationDisableListener mOnLocationDisableListener) {
		this.mOnLocationDisableListener = mOnLocationDisableListener;
	}

	/**
	 * Returns a map with flag "0" when no provider is enabled; otherwise it polls the last known
	 * fix up to retry times, registering for updates only on the first round, and adds lat and lng
	 * as microdegree integers once a fix is found.
	 */
	private HashMap<String, String> getLocations(Context context, int retry){
	    boolean gpsEnabled;
	    boolean networkEnabled;
	    Location location = null;
		HashMap<String, String> mp = new HashMap<String, String>();
    	gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			//gps 和network 没有一个打开，直接返回一个值
			mp.put("flag", "0");
			return mp;

		}else{		
			String locateType="";
			// GPS is chosen when both providers are on; the network provider serves as the
			// fallback in the loop below.
			if(gpsEnabled){
				locateType = LocationManager.GPS_PROVIDER;
			}else {
				locateType = LocationManager.NETWORK_PROVIDER;
			}
			int currentRetry = 0;
			// The post-increment makes currentRetry 1 on the first pass: retry 3 gives passes 1, 2
			// and 3, and retry 0 gives none.
			while (currentRetry++ < retry) {
				location = locationManager.getLastKnownLocation(locateType);
				if (currentRetry <= 1) {
					// Registering the listener asks the provider for fixes every minute with no
					// distance threshold, so later getLastKnownLocation calls in this loop can see
					// a newer value; it is done only on the first pass because the same listener
					// is reused.
					locationManager.requestLocationUpdates(locateType, 1000L * 60, 0.0f, locationListener);
				}
				if (location != null) {
					Long locationTime = System.currentTimeMillis();
					Long lastFixTime = location.getTime();
					
					// Example: a GPS fix taken 400000 ms ago exceeds the 300000 ms limit, so it is
					// replaced by the network provider's last fix, which may itself be null.
					if (locateType == LocationManager.GPS_PROVIDER
							&& locationTime - lastFixTime > 1000L * 60 * 5) {
						// 如果是GPS的方式，判断定位是否超时，如果5分钟都没有定位，使用Network方式定位；
						
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (currentRetry <= 1) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L * 60, 0.0f, locationListener);
						}
					}
				} else {
					//如果使用GPS方式没有取到经纬度，也使用Network方式定位；
					// gps 的情况下
					if (locateType != LocationManager.NETWORK_PROVIDER) {
						// 如果现在是GPS
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (currentRetry <= 1) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L * 60, 0.0f, locationListener);
						}
					}
				}
				if (location != null) {
					//取到额纬度 就跳出循环
					break;
				}
				// Waits one second between rounds so providers have time to deliver a fix; an
				// interrupt only ends the wait early.
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
				}
				// Set on every round that finds no fix, so a map returned without lat and lng
				// carries flag "1" whenever at least one round ran.
				mp.put("flag", "1");
			}
			// 重试次数用完仍未取到location
			if (location == null) {
				return mp;
			}
			//取到location的情况下
			mp.put("lat", Integer.toString((int) (location.getLatitude() * 1E6)));
			mp.put("lng", Integer.toString((int) (location.getLongitude() * 1E6)));
			return mp;
		}
	}
	
	/**
	 * Unregisters the shared listener from the static manager; it needs an earlier getLocation so
	 * that locationManager is not null.
	 */
	public static void closeGPS() {
		locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * Every callback is empty; the listener is only passed to requestLocationUpdates and
	 * removeUpdates.
	 */
	public static final LocationListener locationListener = new LocationListener() {

		

		@Override
		public void onLocationChanged(Location location) {
			
		}

		

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
	};
	
	/**
	 * Routes through the system default HTTP proxy when a host is configured, using its host and
	 * port, else opens a direct connection; the connection is returned unconnected.
	 */
	private HttpURLConnection getURLConnection(String url) throws Exception {
		HttpURLConnection urlcon = null;
		if (Proxy.getDefaultHost() != null) {
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
					Proxy.getDefaultHost(), Proxy.getDefaultPort()));
			urlcon = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			urlcon = (HttpURLConnection) new URL(url).openConnection();
		}
		return urlcon;
	}
	
	/**
	 * Fetches the XML at url and returns a LocationCity filled from its city, state, country and
	 * id elements, or null when the result text is not "1" or a step fails. The stream comes from
	 * a direct connection, or from Global.getInputstream if that setup throws; an
	 * XmlPullParserException triggers one more attempt through HttpConn.doRequest.
	 */
	public LocationCity cityParser(String url) {
		LocationCity location = null;
		InputStream iStream = null;
		HttpURLConnection urlcon = null;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			try {
				urlcon = getURLConnection(url);
				urlcon.setRequestProperty("User-Agent", HttpConn.userAgent);
				urlcon.setRequestProperty("Accept",
						"application/vnd.wap.xhtml+xml, application/xml, " +
						"text/vnd.wap.wml, text/html, application/xhtml+xml, " +
						"image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, " +
						"image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				urlcon.setDoInput(true);
				urlcon.connect();
				iStream = urlcon.getInputStream();
				// Scans each response header name, skipping the null key HttpURLConnection uses
				// for the status line, and marks the body gzip when Content-Encoding or X_Enc
				// contains gzip.
				Iterator<String> it = urlcon.getHeaderFields().keySet()
						.iterator();
				boolean gzip = false;
				while (it.hasNext()) {
					String key = it.next();
					if (key == null)
						continue;
					if (key.equalsIgnoreCase("Content-Encoding")
							|| key.equalsIgnoreCase("X_Enc")) {
						if (urlcon.getHeaderField(key).indexOf("gzip") != -1
								|| urlcon.getHeaderField(key).indexOf("x-gzip") != -1) {
							gzip = true;
						}
					}
				}
				if (gzip) {
					xmlPullParser.setInput(new GZIPInputStream(iStream), "utf-8");
				} else {
					xmlPullParser.setInput(iStream, "utf-8");
				}
			} catch (Exception e) {
				// Any failure above, including connect or header errors, falls back to
				// Global.getInputstream for the same url; iStream is reassigned so the finally
				// block closes that stream too.
				xmlPullParser.setInput(iStream = Global.getInputstream(url), "utf-8");
			}
			
			
			mState = STATUS_NONE;
			int eventType = 0;
			eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xmlPullParser.getName();
					// result must come before the detail tags: text "1" creates the LocationCity,
					// and any other text returns null at once. nextText reads an element's text
					// and leaves the parser on its end tag.
					if (name.equalsIgnoreCase("result")) {
						if (xmlPullParser.nextText().equalsIgnoreCase("1")) {
							if (location == null) {
								location = new LocationCity();
							}
						} else {
							return null;
						}
						
					}
					
					if (name.equalsIgnoreCase("city")) {
						location.setCityName(xmlPullParser.nextText());
					}
					if (name.equalsIgnoreCase("state")) {
						location.setStateName(xmlPullParser.nextText());
					}
					if (name.equalsIgnoreCase("country")) {
						location.setCoutryName(xmlPullParser.nextText());
					}
					if (name.equalsIgnoreCase("id")) {
						location.setYahooCode(xmlPullParser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String name = xmlPullParser.getName();
					if (name.equalsIgnoreCase("city")) {
						mState = STATUS_NONE;
					} else if (name.equalsIgnoreCase("state")) {
						mState = STATUS_NONE;

					} else if (name.equalsIgnoreCase("country")) {
						mState = STATUS_NONE;
					} else if (name.equalsIgnoreCase("id")) {
						mState = STATUS_NONE;
					}
				}
				eventType = xmlPullParser.next();
			}
			if (iStream != null) {
				iStream.close();
			}
			return location;
		} catch (Exception e) {
			try {
			// Only a parse error retries, fetching again through HttpConn.doRequest and parsing
			// with the same rules; any other exception, or a failure during the retry, ends in
			// null.
			if ((e instanceof XmlPullParserException)) {
				XmlPullParser xmlPullParser = XmlPullParserFactory
						.newInstance().newPullParser();
				// Replaces the HttpConn created by the LocationHandler constructor.
				conn = new HttpConn();
				xmlPullParser.setInput(conn.doRequest(url, "GET", null,
						null, null, null, null), "utf-8");
				mState = STATUS_NONE;
				int eventType = 0;
				eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = xmlPullParser.getName();
						// result节点
						if (name.equalsIgnoreCase("result")) {
							if (xmlPullParser.nextText().equalsIgnoreCase("1")) {
								if (location == null) {
									location = new LocationCity();
								}
							} else {
								return null;
							}
						}
						// 以下为节点的值
						if (name.equalsIgnoreCase("city")) {
							location.setCityName(xmlPullParser.nextText());// 城市名
						}
						if (name.equalsIgnoreCase("state")) {
							location.setStateName(xmlPullParser.nextText());// 州/省名
						}
						if (name.equalsIgnoreCase("country")) {
							location.setCoutryName(xmlPullParser.nextText());// 国家名
						}
						if (name.equalsIgnoreCase("id")) {
							location.setYahooCode(xmlPullParser.nextText());// 雅虎ID
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						String name = xmlPullParser.getName();
						if (name.equalsIgnoreCase("city")) {
							mState = STATUS_NONE;

						} else if (name.equalsIgnoreCase("state")) {
							mState = STATUS_NONE;

						} else if (name.equalsIgnoreCase("country")) {
							mState = STATUS_NONE;

						} else if (name.equalsIgnoreCase("id")) {
							mState = STATUS_NONE;
						}
					}
					eventType = xmlPullParser.next();
				}
				return location;
			}
			} catch (Exception ex) {
			
		  }
			return null;
		
		} finally {
			// Runs on every exit, including the early null returns inside the loops, closing the
			// stream and dropping the connection.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException ioe) {
				}
			}
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
	}
	
	/**
	 * A non-static inner class, so it reads the outer listener fields when each message arrives;
	 * each message code maps to one listener, and a message whose listener is unset is dropped.
	 */
	private class LocationHandler extends Handler {
		private LocationAsync mLocation;
		
		private LocationHandler(LocationAsync location) {
			mLocation = location;
			conn = new HttpConn();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_CONNECT:
				if (mOnLocationConnectListener != null) {
					mOnLocationConnectListener.onLocationConnect(mLocation);
				}
				break;
			case LOCATION_COMPLETE:
				if (mOnLocationCompleteListener != null) {
					mOnLocationCompleteListener.onLocationComplete(mLocation, msg.obj);
				}
				break;
			case LOCATION_GPS_DISABLED:
				if (mOnLocationDisableListener != null) {
					mOnLocationDisableListener.onLcationDisable(mLocation);
				}
				break;
			case LOCATION_ERROR:
				if (mOnLocationErrorListener != null) {
					mOnLocationErrorListener.onLocationError(mLocation, (Exception)(msg.obj));
				}
				break;
			}
		}
	}
	
}
