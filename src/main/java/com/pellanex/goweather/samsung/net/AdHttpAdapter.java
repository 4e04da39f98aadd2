package com.pellanex.goweather.samsung.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.evrotia.advsdk.adcommon.Net.AdDataHttpOperator;
import com.evrotia.core.net.HttpConnectScheduler;
import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;
import com.pellanex.goweather.samsung.util.AdConstants;
import com.pellanex.goweather.samsung.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the flip-page promotion for AdService.
 *
 * Request: GET AdConstants.SERVER_ADDRESS + funid=AdConstants.FUN_ID&vps&pid=AdConstants.APP_ID
 * &aid=<id of the ad kept, 0 when none>&rd=<random>&tda=<encrypted user data>&info=<md5 of tda
 * and rd>.
 *
 * Answer: UTF-8 JSON
 * <pre>
 * {"id": 12,                      ad id; 0 = no ad
 *  "limit": 5,                    shows allowed
 *  "operator": 5,                 what a tap does (5 opens operator_data in the browser)
 *  "operator_data": "http://...",
 *  "media": [{"name": "p1.png", "data": "..."}]}   pictures, base64; none = keep the pictures
 *                                                  of the same ad already kept
 * </pre>
 * The pictures are written into the app's files/samsung folder before the observer gets
 * onHandleHttpEvent(a List holding the ADBean); failures give onException(0).
 */
public class AdHttpAdapter {
	private static final String TAG = "samsung_AdHttpAdapter";
	/** folder under getFilesDir() that WeatherApp reads the pictures from */
	private static final String MEDIA_FOLDER = "samsung";
	/** response type of the List holding the ADBean */
	private static final int RESPONSE_TYPE_AD = 3;

	private Context mContext;
	private IHttpEventObserver mObserver;
	private HttpConnectScheduler mConnectScheduler;

	public AdHttpAdapter(Context context, IHttpEventObserver observer) {
		mContext = context;
		mObserver = observer;
		mConnectScheduler = new HttpConnectScheduler(context);
	}

	/**
	 * @param localAd the ad kept, may be null
	 * @param userData statistics to send (DBAdapter.getAllUserData), may be null
	 */
	public void getAdData(ADBean localAd, String userData) {
		String random = String.valueOf((int) (Math.random() * 1000000));
		StringBuilder url = new StringBuilder(AdConstants.SERVER_ADDRESS);
		url.append("funid=").append(AdConstants.FUN_ID);
		url.append("&vps=").append(Util.getVps(mContext));
		url.append("&pid=").append(URLEncoder.encode(AdConstants.APP_ID));
		url.append("&aid=").append(localAd != null ? localAd.mId : 0);
		url.append("&rd=").append(random);
		String tda = (userData != null && userData.length() > 0) ? Util.encrypt(userData, random) : null;
		url.append("&tda=");
		if (tda != null) {
			url.append(URLEncoder.encode(tda));
		}
		url.append("&info=");
		if (tda != null) {
			url.append(URLEncoder.encode(Util.mD5generator(tda + random, "UTF-8")));
		}
		Log.d(TAG, "getAdData " + url);
		try {
			THttpRequest request = new THttpRequest(url.toString(), null, new ConnectListener());
			request.setOperator(new ADBeanOperator(new File(mContext.getFilesDir(), MEDIA_FOLDER)));
			mConnectScheduler.addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the answer described in the class comment into an ADBean, writing its pictures.
	 */
	private static class ADBeanOperator implements IHttpOperator {
		private File mMediaDir;

		ADBeanOperator(File mediaDir) {
			mMediaDir = mediaDir;
		}

		@Override
		public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
				throws IllegalStateException, IOException {
			byte[] body = AdDataHttpOperator.readBody(httpResponse);
			ADBean bean = new ADBean();
			try {
				JSONObject json = new JSONObject(new String(body, "UTF-8"));
				bean.mId = json.optInt("id");
				bean.mLimit = json.optInt("limit");
				bean.mOperator = json.optInt("operator");
				bean.mOperatorData = json.isNull("operator_data") ? null : json.optString("operator_data", null);
				JSONArray media = json.optJSONArray("media");
				if (bean.mId != 0 && media != null && media.length() > 0) {
					if (!mMediaDir.isDirectory() && !mMediaDir.mkdirs()) {
						throw new IOException("cannot make " + mMediaDir);
					}
					for (int i = 0; i < media.length(); i++) {
						JSONObject item = media.getJSONObject(i);
						String name = new File(item.getString("name")).getName();
						byte[] data = Base64.decode(item.getString("data"), Base64.DEFAULT);
						FileOutputStream fos = new FileOutputStream(new File(mMediaDir, name));
						try {
							fos.write(data);
						} finally {
							fos.close();
						}
						bean.mMediaNames.add(name);
					}
				}
			} catch (JSONException e) {
				throw new IOException("ad answer is not JSON: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				throw new IOException("bad picture data: " + e.getMessage());
			}
			List<ADBean> list = new ArrayList<ADBean>();
			list.add(bean);
			return new BasicResponse(RESPONSE_TYPE_AD, list);
		}
	}

	private class ConnectListener implements IConnectListener {
		@Override
		public void onStart(THttpRequest httpRequest) {
		}

		@Override
		public void onFinish(THttpRequest httpRequest, IResponse httpResponse) {
			if (httpResponse == null) {
				onException(httpRequest, 0);
				return;
			}
			if (mObserver != null) {
				mObserver.onHandleHttpEvent(httpResponse.getResponse());
			}
		}

		@Override
		public void onException(THttpRequest httpRequest, int flag) {
			if (mObserver != null) {
				mObserver.onException(flag);
			}
		}
	}
}
