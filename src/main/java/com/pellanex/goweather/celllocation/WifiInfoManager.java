/*
 * Wraps the connected access point's BSSID in a one-element list; the entry's mac may be null when
 * no access point is connected.
 */
package com.pellanex.goweather.celllocation;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

public class WifiInfoManager {
	public ArrayList<WifiInfo> getWifiInfo(Context context){
		ArrayList<WifiInfo> wifiInfos=new ArrayList<WifiInfo>();
		WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo wInfo=wifiManager.getConnectionInfo();
		WifiInfo wifi=new WifiInfo();
		wifi.mac=wInfo.getBSSID();
		wifiInfos.add(wifi);
		return wifiInfos;	}

}
