package com.evrotia.advsdk.adcommon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evrotia.advsdk.Const;
import com.evrotia.advsdk.adcommon.Net.AdDataHttpOperator;
import com.evrotia.advsdk.adcommon.Net.AdDownHttpOperator;
import com.evrotia.core.device.AndroidDevice;
import com.evrotia.core.net.HttpConnectScheduler;
import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;
import com.pellanex.goweather.samsung.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http adapter of the start-up / exit full-window ads (AdLoadCore): asks the ad server for the
 * ads and downloads the file of a "download and install" ad.
 *
 * Request: GET Const.SERVER_ADDRESS + funid=4&vps&pid=<app id>&ids=<local ad ids, '_'
 * separated>&st=<latest server time known>&gps&rd=<random>&tda=<encrypted user data>&info=<md5>,
 * tda and info made as AdHttpAdapter makes them.
 *
 * Answer: UTF-8 JSON (gzip allowed as for AdDataHttpOperator):
 * <pre>
 * {"daily_show_times": 3,             full-window ad shows allowed today
 *  "server_time": "20120730103000",   yyyyMMddhhmmss, kept in each ad
 *  "advs": [
 *    {"id": 5, "name": "...", "type": 1, "text": "...",
 *     "max_display": 10,              shows allowed for this ad
 *     "show_time": 3000,              ms on screen (1000..5000)
 *     "mode": 1,                      1 tall picture, else a short banner
 *     "position": 1,                  1 start-up, 2 exit, 3 both
 *     "is_default": 0, "is_show": 1, "priority": 1,
 *     "opt_code": 1,                  0 nothing, 1/5 open opt_data, 2 download opt_data
 *     "opt_data": "http://...", "delay": 0,
 *     "media_type": "gif",            gif, png or jpg
 *     "media": "..."}                 base64 of the picture
 *  ]}
 * </pre>
 * The observer gets onHandleHttpEvent(ArrayList of AdLoadElement, today as yyyyMMdd, daily show
 * times), or onException(code) when the request fails.
 */
public class AdLoadHttpAdapter {
	private static final String TAG = "AdLoadHttpAdapter";

	private Context mContext = null;
	private IHttpEventObserver mObserver = null;
	private HttpConnectScheduler mConnectScheduler = null;
	private IConnectListener mConnectListener = null;

	public AdLoadHttpAdapter(Context context, IHttpEventObserver observer) {
		mContext = context;
		mObserver = observer;
		mConnectScheduler = new HttpConnectScheduler(context);
		mConnectListener = new ConnectListener();
	}

	/**
	 * Asks the server for the full-window ads.
	 * @param appId application id on the ad server
	 * @param userData display/click statistics of the local ads (AdLoadDatabaseAdapter.getAllUserData), may be null
	 * @param advIds ids of the local ads, '_' separated
	 * @param lastTime newest server time known, yyyyMMddhhmmss, may be empty
	 */
	public void getAdData(String appId, String userData, String advIds, String lastTime) {
		String random = String.valueOf((int) (Math.random() * 1000000));
		StringBuilder url = new StringBuilder(Const.SERVER_ADDRESS);
		url.append("funid=4");
		url.append("&vps=").append(Util.getVps(mContext));
		url.append("&pid=").append(encode(appId));
		url.append("&ids=").append(encode(advIds));
		url.append("&st=").append(encode(lastTime));
		AndroidDevice.GPS gps = AndroidDevice.getGPS(mContext);
		url.append("&gps=").append(gps.latitude).append("_").append(gps.longitude);
		url.append("&rd=").append(random);
		String tda = null;
		if (userData != null) {
			tda = Util.encrypt(userData, random);
		}
		url.append("&tda=");
		if (tda != null) {
			url.append(encode(tda));
		}
		url.append("&info=");
		if (tda != null) {
			url.append(encode(Util.mD5generator(tda + random, "UTF-8")));
		}
		Util.writeLog("AdLoadHttpAdapter::getAdData url = " + url, null);
		try {
			THttpRequest request = new THttpRequest(url.toString(), null, mConnectListener);
			request.setOperator(new AdLoadDataOperator());
			mConnectScheduler.addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads a file into the public Download folder; an .apk is then offered for installing.
	 */
	public void downFile(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.indexOf("://") < 0) {
			url = "http://" + url;
		}
		try {
			THttpRequest request = new THttpRequest(url, null, mConnectListener);
			request.setOperator(new AdDownHttpOperator());
			mConnectScheduler.addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value);
	}

	/**
	 * Parses the answer described in the class comment.
	 */
	private static class AdLoadDataOperator implements IHttpOperator {
		@Override
		public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
				throws IllegalStateException, IOException {
			JSONObject json = AdDataHttpOperator.readJson(httpResponse);
			AdLoadResponseData data = new AdLoadResponseData();
			data.mDailyShowTimes = json.optInt("daily_show_times", 0);
			String serverTime = AdDataHttpOperator.optString(json, "server_time");
			JSONArray advs = json.optJSONArray("advs");
			if (advs != null) {
				for (int i = 0; i < advs.length(); i++) {
					JSONObject adv = advs.optJSONObject(i);
					if (adv == null) {
						continue;
					}
					AdLoadElement e = new AdLoadElement();
					e.m_nAdvId = adv.optInt("id");
					e.m_strAdvName = AdDataHttpOperator.optString(adv, "name");
					e.m_nAdvType = adv.optInt("type");
					e.m_strAdvContent = AdDataHttpOperator.optString(adv, "text");
					e.m_nAdvTimes = adv.optInt("max_display");
					e.m_niShowTime = adv.optInt("show_time", 3000);
					e.m_nAdvMode = adv.optInt("mode", 1);
					e.m_nAdvposition = adv.optInt("position", 3);
					e.m_nIsDefault = adv.optInt("is_default");
					e.m_nIsShow = adv.optInt("is_show", 1);
					e.m_nPriority = adv.optInt("priority");
					e.m_nOperator = adv.optInt("opt_code");
					e.m_strOperatorData = AdDataHttpOperator.optString(adv, "opt_data");
					e.m_nDelay = adv.optInt("delay");
					String time = AdDataHttpOperator.optString(adv, "server_time");
					e.m_strServerTime = time != null ? time : (serverTime != null ? serverTime : "");
					String mediaType = AdDataHttpOperator.optString(adv, "media_type");
					e.m_strMediaType = mediaType != null ? mediaType : "gif";
					e.m_IconData = AdDataHttpOperator.optBase64(adv, "media");
					data.mAdList.add(e);
				}
			}
			return new BasicResponse(AdLoadResponseData.RESPONSE_TYPE, data);
		}
	}

	/**
	 * The parsed answer.
	 */
	private static class AdLoadResponseData {
		static final int RESPONSE_TYPE = 4;
		int mDailyShowTimes;
		ArrayList<AdLoadElement> mAdList = new ArrayList<AdLoadElement>();
	}

	private class ConnectListener implements IConnectListener {
		@Override
		public void onStart(THttpRequest request) {
			Log.i(TAG, "onStart " + request.getUrl());
		}

		@Override
		public void onFinish(THttpRequest request, IResponse response) {
			if (response == null) {
				onException(request, 0);
				return;
			}
			if (response.getResponseType() == AdLoadResponseData.RESPONSE_TYPE) {
				AdLoadResponseData data = (AdLoadResponseData) response.getResponse();
				Util.writeLog("AdLoadHttpAdapter count = " + data.mAdList.size(), null);
				// The daily limit is dated with the device's own day, as AdHttpAdapter does.
				int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
				if (mObserver != null) {
					mObserver.onHandleHttpEvent(data.mAdList, today, data.mDailyShowTimes);
				}
			} else if (response.getResponseType() == AdDownHttpOperator.RESPONSE_TYPE_FILE) {
				File file = (File) response.getResponse();
				Log.i(TAG, "downloaded " + file);
				if (file.getName().toLowerCase().endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onException(THttpRequest request, int code) {
			Log.i(TAG, "onException " + code + " " + request.getUrl());
			if (mObserver != null && request.getOperator() instanceof AdLoadDataOperator) {
				mObserver.onException(code);
			}
		}
	}
}
