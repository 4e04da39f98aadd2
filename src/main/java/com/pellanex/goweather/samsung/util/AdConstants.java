/*
 * Constants used by the ad code: the app id, the ad slot id and the address of the server that
 * takes ad requests.
 */
package com.pellanex.goweather.samsung.util;

/**
 * 定义一些常量
 *
 */
public class AdConstants
{

	/**接入开发者的应用id*/
	public static final String APP_ID = "YOUR_APP_ID";
	
	/**广告位ID*/
	public static final String FUN_ID = "6";
	
	public static final String SERVER_ADDRESS="http://appadv.example:8083/mobiAdv/adv.do?"; //服务器地址
}
