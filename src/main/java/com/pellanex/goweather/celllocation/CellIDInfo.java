/*
 * Plain public fields that name one cell tower and its radio type.
 */
package com.pellanex.goweather.celllocation;

/**
 * 一个基站的信息（基站定位时上报）
 *
 */
public class CellIDInfo {
	public int cellId;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	public int locationAreaCode;
	public String radioType;
}
