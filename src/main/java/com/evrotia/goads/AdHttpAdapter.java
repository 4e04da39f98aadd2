package com.evrotia.goads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcommon.Net.AdDataHttpOperator;
import com.evrotia.core.net.HttpConnectScheduler;
import com.evrotia.goads.net.operator.ByteArrayHttpOperatror;
import com.evrotia.goads.ui.DialogFrame;
import com.evrotia.goads.ui.ListDialogFrame;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.net.inter.IResponse;
import com.pellanex.goweather.samsung.util.Util;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended apps ("ad union") list: shows a progress dialog (DialogFrame), asks the ad server
 * for the list and shows it in a ListDialogFrame, unless the user cancelled meanwhile.
 *
 * Request: GET http://ads.example:8083/mobiAdv/adv.do?funid=5&pid&appid&key&v&lang&type&alnum
 * &imei&vps&rd&tda=<encrypted user data>&info=<md5>; the user data are the records ListDialogFrame
 * keeps (shared preferences "userData", "day_pid_adID_show_touch_install"), ';' separated.
 *
 * Answer: UTF-8 JSON
 * <pre>
 * {"advs": [{"id": 3, "name": "app name", "app_id": "...", "text": "...",
 *            "opt_code": 1,          1 open opt_data in a browser, 5 open its store page
 *            "opt_data": "http://.../com.example.app_1.apk",
 *            "icon": "..."}]}        base64 PNG/JPEG; rows without an icon are not listed
 * </pre>
 */
public class AdHttpAdapter {
	private static final String TAG = "goads";
	private static final String SERVER_ADDRESS = "http://ads.example:8083/mobiAdv/adv.do?";

	/** true while a requested list may still be shown; the dialogs clear it when the user backs out */
	public static boolean isShowDefaultListDialog = false;
	/** product id of the last request, written into the user data records */
	public static String mPId = "";

	private Context mContext;
	private IHttpEventObserver mObserver;
	private HttpConnectScheduler mConnectScheduler;
	private Handler mHandler;
	private DialogFrame mDialogFrame;

	/**
	 * @param context an Activity: the dialogs are shown on it
	 * @param observer told of the list (onHandleHttpEvent with the ArrayList of AdElement) or of a
	 *        failure (onException); may be null
	 */
	public AdHttpAdapter(Context context, IHttpEventObserver observer) {
		mContext = context;
		mObserver = observer;
		mConnectScheduler = new HttpConnectScheduler(context);
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Shows the progress dialog and asks for the list. Call on the main thread.
	 * @param appId application id on the ad server, may be null
	 * @param devKey developer key, may be null
	 * @param version version of the calling app
	 * @param lang language, null for the device's
	 * @param pid product id
	 * @param type kind of list asked for
	 * @param userData statistics to send, null for those ListDialogFrame saved
	 * @param alnum channel number
	 * @param imei device id
	 */
	public void getAdData(String appId, String devKey, String version, String lang, String pid, int type,
			String userData, String alnum, String imei) {
		mPId = pid != null ? pid : "";
		isShowDefaultListDialog = true;
		mDialogFrame = new DialogFrame(mContext);
		mDialogFrame.showProgress();

		if (lang == null) {
			Locale locale = Locale.getDefault();
			lang = locale.getLanguage() + "_" + locale.getCountry();
		}
		if (userData == null) {
			userData = getSavedUserData();
		}
		String random = String.valueOf((int) (Math.random() * 1000000));
		StringBuilder url = new StringBuilder(SERVER_ADDRESS);
		url.append("funid=5");
		url.append("&pid=").append(encode(mPId));
		url.append("&appid=").append(encode(appId));
		url.append("&key=").append(encode(devKey));
		url.append("&v=").append(encode(version));
		url.append("&lang=").append(encode(lang));
		url.append("&type=").append(type);
		url.append("&alnum=").append(encode(alnum));
		url.append("&imei=").append(encode(imei));
		url.append("&vps=").append(Util.getVps(mContext));
		url.append("&rd=").append(random);
		String tda = userData.length() > 0 ? Util.encrypt(userData, random) : null;
		url.append("&tda=");
		if (tda != null) {
			url.append(encode(tda));
		}
		url.append("&info=");
		if (tda != null) {
			url.append(encode(Util.mD5generator(tda + random, "UTF-8")));
		}
		Log.i(TAG, "getAdData type=" + type);
		try {
			THttpRequest request = new THttpRequest(url.toString(), null, new ConnectListener());
			request.setOperator(new ByteArrayHttpOperatror());
			mConnectScheduler.addRequest(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			showException(0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showException(0);
		}
	}

	/** the records ListDialogFrame saved, ';' separated, "" when none */
	private String getSavedUserData() {
		SharedPreferences sp = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(entry.getValue());
		}
		return sb.toString();
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value);
	}

	/** the answer described in the class comment as elements, icons decoded */
	private static ArrayList<AdElement> parse(byte[] body) throws JSONException {
		ArrayList<AdElement> list = new ArrayList<AdElement>();
		String text;
		try {
			text = new String(body, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			text = new String(body);
		}
		JSONArray advs = new JSONObject(text).optJSONArray("advs");
		if (advs != null) {
			for (int i = 0; i < advs.length(); i++) {
				JSONObject adv = advs.optJSONObject(i);
				if (adv == null) {
					continue;
				}
				AdElement element = new AdElement();
				element.mAdID = adv.optInt("id");
				element.mAdName = AdDataHttpOperator.optString(adv, "name");
				element.mAppID = AdDataHttpOperator.optString(adv, "app_id");
				element.mAdText = AdDataHttpOperator.optString(adv, "text");
				element.mAdOptCode = adv.optInt("opt_code");
				element.mAdOptData = AdDataHttpOperator.optString(adv, "opt_data");
				element.mIconData = AdDataHttpOperator.optBase64(adv, "icon");
				if (element.mIconData != null) {
					element.mIcon = BitmapFactory.decodeByteArray(element.mIconData, 0, element.mIconData.length);
				}
				list.add(element);
			}
		}
		return list;
	}

	private void showException(final int code) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialogFrame != null) {
					mDialogFrame.showException(code);
				}
				if (mObserver != null) {
					mObserver.onException(code);
				}
			}
		});
	}

	private class ConnectListener implements IConnectListener {
		@Override
		public void onStart(THttpRequest request) {
		}

		@Override
		public void onFinish(THttpRequest request, IResponse response) {
			if (response == null || !(response.getResponse() instanceof byte[])) {
				showException(1);
				return;
			}
			final ArrayList<AdElement> list;
			try {
				list = parse((byte[]) response.getResponse());
			} catch (JSONException e) {
				e.printStackTrace();
				showException(2);
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDialogFrame != null) {
						mDialogFrame.destroyDialog();
					}
					if (isShowDefaultListDialog) {
						new ListDialogFrame(mContext).showDialog(list);
					}
					if (mObserver != null) {
						mObserver.onHandleHttpEvent(list);
					}
				}
			});
		}

		@Override
		public void onException(THttpRequest request, int code) {
			showException(code);
		}
	}
}
