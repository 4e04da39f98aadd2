/*
 * Looks up the device position over the network from nearby cell and Wi-Fi data. startCellLocation
 * spawns a worker thread that gathers cell records from CellIDInfoManager and the connected access
 * point from WifiInfoManager, then callGear posts them as a JSON request and parses the returned
 * latitude, longitude and accuracy into a Location. The listener is called on that worker thread
 * with either the Location or a failure, unless cancel was called first.
 */
package com.pellanex.goweather.celllocation;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基站定位接口
 *
 */
public class CellLocation {
	private final static String URI_LOCATION = "http://www.google.com/loc/json";
	private final static String VERSION = "version"; 
	/**
	 * Both timeouts are in milliseconds, so connecting and each socket read may take up to 15
	 * seconds.
	 */
	private final static int TIME_CONNECTION_TIMEOUT = 15000;
	private final static int TIME_SO_TIMEOUT = 15000;
	
	private Context mContext;
	/**
	 * Volatile because cancel is called from the caller's thread while the worker thread reads the
	 * flag.
	 */
	private volatile boolean isCanceled;
	
	public CellLocation(Context context){
		this.mContext = context;
		this.isCanceled = false;
	}
	
	/**
	 * 取消定位
	 */
	public void cancel(){
		// Does not stop a running request; it only keeps the listener from being called when the
		// worker finishes.
		isCanceled = true;
	}
	
	/**
	 * 定位方法
	 */
	public void startCellLocation(final CellLocationListener listener){
		Thread thread = new Thread(){
			public void run() {
				// Gives the worker thread a Looper; the loop itself is never started here.
				Looper.prepare();
				Location resultLocation = null;
				
				CellIDInfoManager cellIDInfoManager = new CellIDInfoManager();
				WifiInfoManager wifiInfoManager = new WifiInfoManager();
			
				ArrayList<CellIDInfo> cellInfos = cellIDInfoManager.getCellIDInfo(mContext);
				ArrayList<WifiInfo> wifiInfos = wifiInfoManager.getWifiInfo(mContext);
				
				resultLocation = callGear(wifiInfos,cellInfos);
				
				
				// Either onLocationComplete or onLocationFailed is called, never both, and neither
				// is called after cancel.
				if(!isCanceled){
					if(resultLocation != null){
						listener.onLocationComplete(resultLocation);
					}else{
						listener.onLocationFailed();
					}
				}
			}
			
		};
		thread.start();
		
	}
	
	/**
	 * 得到。google网站JSON的返回值，并对其解析
	 */
	private Location callGear(ArrayList<WifiInfo> wifiInfos,
			ArrayList<CellIDInfo> cellInfos) {
		// A null cell list, such as when there is no cell location, yields null, which the caller
		// reports as a failure.
		if(cellInfos == null)
			return null;
		
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				TIME_CONNECTION_TIMEOUT);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				TIME_SO_TIMEOUT);
		HttpPost post = new HttpPost(URI_LOCATION);
		JSONObject holder = new JSONObject();
		try{
			holder.put(VERSION, "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("home_mobile_country_code",	cellInfos.get(0).mobileCountryCode);
			holder.put("home_mobile_network_code",	cellInfos.get(0).mobileNetworkCode);
			holder.put("radio_type", cellInfos.get(0).radioType);
			holder.put("request_address", true);
			// The address language is "zh_CN" when the serving cell's country code is "460",
			// otherwise "en_US".
			if ("460".equals(cellInfos.get(0).mobileCountryCode))
				holder.put("address_language", "zh_CN");
			else
				holder.put("address_language", "en_US");
			
			JSONObject data, current_data;
			JSONArray array = new JSONArray();
			
			current_data = new JSONObject();
			// The serving cell is always the first array entry and carries full codes; later
			// entries carry only cell id and area code.
			current_data.put("cell_id", cellInfos.get(0).cellId);
			current_data.put("mobile_country_code",	cellInfos.get(0).mobileCountryCode);
			current_data.put("mobile_network_code",	cellInfos.get(0).mobileNetworkCode);
			current_data.put("location_area_code", cellInfos.get(0).locationAreaCode);
			current_data.put("age", 0);
			array.put(current_data);
			
			if (cellInfos.size() > 1) {
				for (int i = 1; i < cellInfos.size(); i++) {
					data = new JSONObject();
					data.put("cell_id", cellInfos.get(i).cellId);
					data.put("location_area_code",	cellInfos.get(i).locationAreaCode);
					data.put("age", 0);
					array.put(data);

				}
			}
			holder.put("cell_towers", array);
			
			// Only the first Wi-Fi record is sent, with a fixed signal strength of 8, and only
			// when it has a BSSID.
			if (wifiInfos.get(0).mac != null) {
				data = new JSONObject();
				data.put("mac_address", wifiInfos.get(0).mac);
				data.put("signal_strength", 8);
				data.put("age", 0);
				array = new JSONArray();
				array.put(data);
				holder.put("wifi_towers", array);

			}
			StringEntity se = new StringEntity(holder.toString());
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();
			while (result != null) {
				sb.append(result);
				result = br.readLine();
			}
			br.close();
			JSONObject json = new JSONObject(sb.toString());
			JSONObject location = (JSONObject) json.get("location");
			Location loc = new Location("network");
			loc.setLatitude((Double) location.get("latitude"));
			loc.setLongitude((Double) location.get("longitude"));
			// Accuracy goes through toString, so it parses whether the JSON value is an integer or
			// a decimal.
			loc.setAccuracy(Float.parseFloat((location.get("accuracy").toString())));
			loc.setTime(System.currentTimeMillis());
			return loc;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the HTTP client's connections are released whether the
			// request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		// Reached after any caught exception, so network, encoding and JSON errors all end as
		// null.
		return null;
	}

}
