/*
 * Builds ad HTTP requests, sends them through one HttpConnectScheduler, and hands the parsed
 * results to an IHttpEventObserver. getAdData builds the ad-query URL with compoundAdUrl, passes
 * it to httpGetData and counts the attempt, while downFile queues a plain download. Both kinds of
 * request use the shared ConnectListener. When the scheduler reports completion with a type-2
 * response, the listener replaces mMaxAdvId, which limits later getAdData calls, and forwards the
 * ad list, a date stamp and the daily show count to the observer. On failure it forwards the error
 * code.
 */
package com.evrotia.advsdk.adcommon;

import android.content.Context;
import android.util.Log;

import com.evrotia.advsdk.adcommon.Net.AdDataHttpOperator;
import com.evrotia.advsdk.adcommon.Net.AdDownHttpOperator;
import com.evrotia.core.device.AndroidDevice;
import com.evrotia.core.net.HttpConnectScheduler;
import com.evrotia.core.net.util.NetLog;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.net.inter.IResponse;
import com.pellanex.goweather.samsung.util.Util;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 广告交互的http适配器（广告请求和下载）
 *
 */
public class AdHttpAdapter{
	/**
	 * Read only by compoundAdUrl; when it is null no ad-query URL is built and getAdData sends
	 * nothing.
	 */
	private Context mContext = null;
	private IHttpEventObserver mObserver = null;
	/**
	 * Created once in the constructor; it receives every request from downFile and httpGetData.
	 */
	private HttpConnectScheduler mConnectScheduler = null;
	/**
	 * One listener instance is shared by all requests, so download and data responses come back
	 * through the same callbacks and are told apart by response type.
	 */
	private IConnectListener mConnectListener = null;
	private int mMaxAdvId = 2; // 默认拉取次数为2
	/**
	 * Counts the ad-query requests sent; it is only incremented, and nothing in this class resets
	 * it.
	 */
	private int mCurAdvId = 0;
	/**
	 * Sent as the n query parameter; nothing in this class changes it.
	 */
	private int mMaxAdvNum = 5; // 默认只拉取5条内容
	
	/**
	 * 创建http适配者
	 * @param context
	 * @param observer
	 */
	public AdHttpAdapter(Context context, IHttpEventObserver observer){
		mContext = context;
		mObserver = observer;
		mConnectScheduler = new HttpConnectScheduler(context);
		mConnectListener = new ConnectListener();
	}
	
	
	/**
	 * 下载一个文件
	 * @param url
	 */
	public void downFile(String url){
		// Every catch block only prints the stack trace, so for a malformed URL nothing is queued
		// and no listener callback runs.
		try{
			THttpRequest request = new THttpRequest(url, null, mConnectListener);
			request.addHeader("Content-Type", "application/octet-stream");
			// Downloads use AdDownHttpOperator, while ad-data requests in httpGetData use
			// AdDataHttpOperator.
			request.setOperator(new AdDownHttpOperator());
			mConnectScheduler.addRequest(request);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取广告数据
	 * @param data
	 */
	public void httpGetData(String data) {
		if(data != null){
			try {
				String urlString = null;
				if(data.indexOf("http://") >= 0)
				{
					urlString = data;
				} else {
					urlString = "http://" + data;
				}
				
				Util.writeLog("httpGetData url = " + data + ";", null);
				THttpRequest request = new THttpRequest(urlString, null, mConnectListener);
				request.addHeader("Content-Type", "application/octet-stream");
				request.setOperator(new AdDataHttpOperator());
				// Ad queries wait up to 60000 ms (60 s) on the socket; downFile keeps the default.
				request.setSocketTimeoutValue(60000);
				
				mConnectScheduler.addRequest(request);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void getAdData(String ver,String result)
	{
		// Requests stop once mCurAdvId reaches mMaxAdvId. onFinish replaces mMaxAdvId with the
		// server's mMaxAdId, and each request sent here increments mCurAdvId.
		if (mCurAdvId < mMaxAdvId)
		{
			String url = compoundAdUrl(ver,result);
			// compoundAdUrl returns null only when mContext is null; the counter then stays where
			// it is, so that attempt does not use up an allowed request.
			if (null != url)
			{
				httpGetData(url);
				mCurAdvId++;
			} 
		}
	}
	
	/**
	 * Appends the query parameters to a fixed endpoint in this order: vps, pid (ver), gps
	 * (latitude_longitude), n, rd, tda (encrypted result) and info.
	 */
	private String compoundAdUrl(String ver, String result) {
		String strURL = null;
		if (null != mContext)
		{
			String temp1 = new String("http://ads.example:8083/mobiAdv/adv.do?");
			String temp2 = temp1 + "funid=3";
			String strAnd = "&";
			
			String strUrl = temp2 + strAnd;
			strUrl += "vps=";
			strUrl += Util.getVps(mContext);
			strUrl += strAnd;
			strUrl += String.valueOf("pid=");
			strUrl += ver;
			strUrl += strAnd;
			
			AndroidDevice.GPS tmpGps = AndroidDevice.getGPS(mContext);
			strUrl += String.valueOf("gps=");
			strUrl += tmpGps.latitude;
			strUrl += String.valueOf("_");
			strUrl += tmpGps.longitude;
			strUrl += strAnd;
			strUrl += String.valueOf("n=");
			strUrl += mMaxAdvNum;
			strUrl += strAnd;
			strUrl += String.valueOf("rd=");
			
			// A random integer from 0 to 999999, e.g. Math.random() 0.4217 gives 421700; the same
			// rd value is the key for Util.encrypt and the suffix of the MD5 input for info.
			String strRandomValue = String.valueOf((int) (Math.random() * 1000000));
			strUrl += strRandomValue;
			
			strUrl += strAnd;
			
			strUrl += String.valueOf("tda=");
			String strCompressAndEncrypt = null;
			if (null != result && result.length() > 0)
			{
				Util.writeLog(result, null);
			}
			
			// When result is null or encryption returns null, tda stays empty, and because
			// strCompressAndEncrypt is then still null, info is left empty as well.
			if (null != result)
			{
				strCompressAndEncrypt = Util.encrypt(result, strRandomValue);
				if (null != strCompressAndEncrypt)
				{
					String encodestrCompressAndEncrypt = URLEncoder.encode(strCompressAndEncrypt);
					strUrl += encodestrCompressAndEncrypt;
				}
			}
			
			strUrl += strAnd;
			strUrl += String.valueOf("info=");
			
			if (null != strCompressAndEncrypt)
			{
				// info is the MD5 of the ciphertext followed by rd, e.g. ciphertext "X" with rd
				// "421700" hashes "X421700"; both tda and info are URL-encoded before they are
				// appended.
				String strInfo = Util.mD5generator(strCompressAndEncrypt + strRandomValue, "UTF-8");
				String encodeInfo = URLEncoder.encode(strInfo);
				strUrl += encodeInfo;
			}
			
			strURL = strUrl;
			Log.d("HttpHelper", "URL is = " + strURL);
		}
		
		return strURL;
	}
	
	class ConnectListener implements IConnectListener 
	{
		public ConnectListener(){
			
		}
		@Override
		public void onStart(THttpRequest request) {
			Log.i("Ad_TAG", "onStart");
		}

		@Override
		public void onFinish(THttpRequest request, IResponse response) {
			NetLog.info("4. onFinish()" + response.getResponseType(), null);
			// Only response type 2 is treated as ad data and cast to AdResponseData; other types
			// are logged and otherwise ignored.
			if(response.getResponseType() == 2){
				AdResponseData responseData = (AdResponseData) response.getResponse();
				// Replaces the request limit that getAdData checks with the server's value, so the
				// limit can rise or fall after each reply.
				mMaxAdvId = responseData.mMaxAdId;
				ArrayList<AdElement> dataList = responseData.mAdList;
				
				Util.writeLog("responseData dataCount = " + dataList.size() + ";", null);
				int daliayShowTimes = responseData.mDaliayShowTimes;
				int serverTime;
				// serverTime comes from the device clock: today's date formatted as yyyyMMdd and
				// parsed as an int.
				Date date = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				String strServerTime = formatter.format(date);
				serverTime = new Integer(strServerTime);
				
				if(mObserver != null){
					mObserver.onHandleHttpEvent(dataList, serverTime, daliayShowTimes);
				}
			}
		}

		@Override
		public void onException(THttpRequest request, int code) {
			// Only the error code reaches the observer; mCurAdvId is not rolled back, so a failed
			// request still counts toward the limit.
			if(mObserver != null){
				mObserver.onException(code);
			}
			Log.i("Ad_TAG", "onException");
		}
	}
	
	/**
	 * 广告请求返回后的上层数据
	 */
	public static class AdResponseData{
		/**
		 * Defaults to 2, the same as the adapter's initial limit, when the response leaves it
		 * unset.
		 */
		public int mMaxAdId = 2;
		public ArrayList<AdElement> mAdList = null;
		public int mDaliayShowTimes;
	}
}
