/*
 * Shared constants: the two ad app identifiers and the ad server request URL prefix.
 */
package com.evrotia.advsdk;

public class Const
{
	public static final String NORMAl_ADV_APPID = "YOUR_APP_ID";
	public static final String LOAD_ADV_APPID = "YOUR_APP_ID";
	public static final String SERVER_ADDRESS  = "http://ads.example:8083/mobiAdv/adv.do?";
}
