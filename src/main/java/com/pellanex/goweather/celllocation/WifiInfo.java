/*
 * Holds the MAC address of one Wi-Fi access point.
 */
package com.pellanex.goweather.celllocation;

/**
 * 当前连接的wifi热点信息（基站定位时上报）
 *
 */
public class WifiInfo {
	public String mac;
}
