package com.evrotia.advsdk.adcommon.Net;

import android.util.Base64;

import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcommon.AdHttpAdapter.AdResponseData;
import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad server's answer to the banner request (AdHttpAdapter, funid=3) into an
 * AdHttpAdapter.AdResponseData, returned as response type 2.
 *
 * The answer is UTF-8 JSON (gzip allowed, marked by "Content-Encoding: gzip" or "X_Enc: gzip"):
 * <pre>
 * {"max_adv_id": 2,          how many requests AdHttpAdapter may send (default 2)
 *  "daily_show_times": 10,   banner shows allowed today (default 0)
 *  "advs": [                 the ads, best first (may be empty)
 *    {"id": 17,              ad id, > 0
 *     "name": "...", "display_type": 1, "text": "shown text",
 *     "max_display": 20,     shows allowed for this ad
 *     "delay": 0, "priority": 1,
 *     "opt_code": 1,         1 open opt_data as a URL
 *     "opt_data": "http://...",
 *     "icon": "..."}         optional: base64 of a PNG, JPEG or GIF icon
 *  ]}
 * </pre>
 * Missing keys take their defaults; an answer that is not such JSON fails the request.
 */
public class AdDataHttpOperator implements IHttpOperator {

	/** response type of an AdResponseData */
	public static final int RESPONSE_TYPE_AD_DATA = 2;

	@Override
	public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
			throws IllegalStateException, IOException {
		JSONObject json = readJson(httpResponse);
		AdResponseData data = new AdResponseData();
		data.mMaxAdId = json.optInt("max_adv_id", data.mMaxAdId);
		data.mDaliayShowTimes = json.optInt("daily_show_times", 0);
		data.mAdList = new ArrayList<AdElement>();
		JSONArray advs = json.optJSONArray("advs");
		if (advs != null) {
			for (int i = 0; i < advs.length(); i++) {
				JSONObject adv = advs.optJSONObject(i);
				if (adv == null) {
					continue;
				}
				AdElement element = new AdElement();
				element.mAdID = adv.optInt("id");
				element.mAdName = optString(adv, "name");
				element.mAdDisplayType = adv.optInt("display_type");
				element.mAdText = optString(adv, "text");
				element.mMaxDisplayCount = adv.optInt("max_display");
				element.mDelay = adv.optInt("delay");
				element.mPriority = adv.optInt("priority");
				element.mAdOptCode = adv.optInt("opt_code");
				element.mAdOptData = optString(adv, "opt_data");
				element.mIconData = optBase64(adv, "icon");
				data.mAdList.add(element);
			}
		}
		return new BasicResponse(RESPONSE_TYPE_AD_DATA, data);
	}

	/**
	 * Reads the whole body as UTF-8 JSON, unzipping it when the answer says it is gzipped.
	 * @throws IOException no body, or not a JSON object
	 */
	public static JSONObject readJson(HttpResponse httpResponse) throws IOException {
		byte[] body = readBody(httpResponse);
		try {
			return new JSONObject(new String(body, "UTF-8"));
		} catch (JSONException e) {
			throw new IOException("ad answer is not JSON: " + e.getMessage());
		}
	}

	/**
	 * Reads the whole body, unzipping it when the answer says it is gzipped.
	 * @throws IOException no body
	 */
	public static byte[] readBody(HttpResponse httpResponse) throws IOException {
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			throw new IOException("no body");
		}
		InputStream in = entity.getContent();
		if (isGzip(httpResponse.getFirstHeader("Content-Encoding"))
				|| isGzip(httpResponse.getFirstHeader("X_Enc"))) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static boolean isGzip(Header header) {
		return header != null && header.getValue() != null && header.getValue().toLowerCase().contains("gzip");
	}

	/** the string under key, null when missing or JSON null */
	public static String optString(JSONObject json, String key) {
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key, null);
	}

	/** the bytes of the base64 string under key, null when missing, empty or not base64 */
	public static byte[] optBase64(JSONObject json, String key) {
		String value = optString(json, key);
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return Base64.decode(value, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
