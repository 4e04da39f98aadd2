package com.jb.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of ShowService (push notices): its saved state, the notice server requests and the
 * icon download.
 *
 * Fetch (AdDataTask): GET <url>&pid=<R.string.noticead_productId>&v=<app version>&lang=<zh_CN>
 * &sdk=<API level>&st=<last server time>. Answer, UTF-8 JSON:
 * <pre>
 * {"interval": 86400000,                 ms until the next fetch (default one day)
 *  "nowtime": "20120730103000",          server time, sent back as st next time
 *  "notice": {"id": "12", "logid": "...", "push_type": "1", "push_url": "http://...",
 *             "notify_title": "...", "notify_content": "...", "app_title": "...",
 *             "app_icon": "http://.../icon.png", "package_name": "com.example.app",
 *             "filter_packages": ["com.example.other"]}}     "notice" absent = nothing to show
 * </pre>
 * Upload (parseUploadResult): POST <url>, form body pid, show (shown/clicked/installed records),
 * noshow (records of notices not shown); answer {"result": 1} when taken.
 */
public class NoticeUtils {
	private static final String TAG = "NoticeUtils";
	private static final String PREFS = "noticead";
	private static final String KEY_FAIL = "fail_get_notice";
	private static final String KEY_TIME = "time_noticead";
	private static final String KEY_NEXT_TIME = "next_time_noticead";
	private static final String KEY_FIRST = "first_noticead";
	private static final String KEY_SERVER_TIME = "server_time_anchor";
	private static final String KEY_STAT_NOTICE = "statistics_noticead";
	private static final String KEY_STAT_NOSHOW = "statistics_noshow";
	private static final int DEFAULT_INTERVAL = 24 * 60 * 60 * 1000;
	private static final int TIMEOUT = 15000;

	/**
	 * Starts ShowService, which schedules the notice fetches.
	 */
	public static void StartNoticeService(Context context) {
		context.startService(new Intent(context, ShowService.class));
	}

	/**
	 * @return the id of the app's resource name of type ("string", "integer", ...), 0 when missing
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return a context of the installed package, null when it is not installed
	 */
	public static Context isInstallOuterPackage(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** whether the last fetch failed */
	public static boolean getFailGetNotice(Context context) {
		return prefs(context).getBoolean(KEY_FAIL, false);
	}

	public static void setFailGetNotice(Context context, boolean fail) {
		prefs(context).edit().putBoolean(KEY_FAIL, fail).commit();
	}

	/** remembers now as the time of the last fetch */
	public static void saveCurentTime(Context context) {
		prefs(context).edit().putLong(KEY_TIME, System.currentTimeMillis()).commit();
	}

	/** time of the last fetch, 0 when never */
	public static long getTimeNoticead(Context context) {
		return prefs(context).getLong(KEY_TIME, 0);
	}

	/** the wait the server asked for before the next fetch, ms; 0 when never answered */
	public static long getNextTimeNoticead(Context context) {
		return prefs(context).getLong(KEY_NEXT_TIME, 0);
	}

	public static void setNextTimeNoticead(Context context, long interval) {
		prefs(context).edit().putLong(KEY_NEXT_TIME, interval).commit();
	}

	/** time the service first planned a fetch, 0 when never */
	public static long getFirstNoticead(Context context) {
		return prefs(context).getLong(KEY_FIRST, 0);
	}

	public static void setFirstNoticead(Context context, long time) {
		prefs(context).edit().putLong(KEY_FIRST, time).commit();
	}

	/** remembers the server time of the last answer; the next fetch sends it */
	public static void setServerTimeAnchor(Context context, String serverTime) {
		prefs(context).edit().putString(KEY_SERVER_TIME, serverTime).commit();
	}

	/** shown/clicked/installed records waiting for upload, "" when none */
	public static String getStatisticesNoticead(Context context) {
		return prefs(context).getString(KEY_STAT_NOTICE, "");
	}

	public static void setStatisticesNoticead(Context context, String data) {
		prefs(context).edit().putString(KEY_STAT_NOTICE, data).commit();
	}

	/** not-shown records waiting for upload, "" when none */
	public static String getStatisticesNoShow(Context context) {
		return prefs(context).getString(KEY_STAT_NOSHOW, "");
	}

	public static void setStatisticesNoShow(Context context, String data) {
		prefs(context).edit().putString(KEY_STAT_NOSHOW, data).commit();
	}

	private static String productId(Context context) {
		try {
			return context.getResources().getString(getResourceId(context, "noticead_productId", "string"));
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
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

	/**
	 * GET (body null) or form POST; the answer's body, or an IOException when the status is not 200.
	 */
	private static byte[] request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Uploads the statistics.
	 * @return true when the server took them (or there was nothing to send)
	 */
	public static boolean parseUploadResult(Context context, String url, String showData, String noShowData) {
		if ((showData == null || showData.length() == 0) && (noShowData == null || noShowData.length() == 0)) {
			return true;
		}
		String body = "pid=" + encode(productId(context)) + "&show=" + encode(showData) + "&noshow="
				+ encode(noShowData);
		try {
			JSONObject json = new JSONObject(new String(request(url, body), "UTF-8"));
			return json.optInt("result", 0) == 1;
		} catch (IOException e) {
			Log.i(TAG, "upload failed: " + e);
			return false;
		} catch (JSONException e) {
			Log.i(TAG, "upload answer: " + e);
			return false;
		}
	}

	/**
	 * Fetches the notice from the address given to execute and tells the handler: message 1001
	 * (arg1 the wait before the next fetch, obj the NoticeAdData or null) or 1002 on failure.
	 */
	public static class AdDataTask extends AsyncTask<String, Void, Void> {
		private Context mContext;
		private Handler mHandler;

		public AdDataTask(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		@Override
		protected Void doInBackground(String... urls) {
			Message message = Message.obtain();
			try {
				String version = "";
				try {
					version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// version stays empty
				}
				Locale locale = Locale.getDefault();
				String url = urls[0] + "&pid=" + encode(productId(mContext)) + "&v=" + encode(version) + "&lang="
						+ encode(locale.getLanguage() + "_" + locale.getCountry()) + "&sdk=" + Build.VERSION.SDK_INT
						+ "&st=" + encode(prefs(mContext).getString(KEY_SERVER_TIME, ""));
				JSONObject json = new JSONObject(new String(request(url, null), "UTF-8"));
				int interval = json.optInt("interval", DEFAULT_INTERVAL);
				if (interval <= 0) {
					interval = DEFAULT_INTERVAL;
				}
				message.what = 1001;
				message.arg1 = interval;
				JSONObject notice = json.optJSONObject("notice");
				if (notice != null) {
					message.obj = parseNotice(notice, json.optString("nowtime", ""));
				}
			} catch (IOException e) {
				Log.i(TAG, "fetch failed: " + e);
				message.what = 1002;
			} catch (JSONException e) {
				Log.i(TAG, "fetch answer: " + e);
				message.what = 1002;
			} catch (NumberFormatException e) {
				Log.i(TAG, "fetch answer: " + e);
				message.what = 1002;
			}
			mHandler.sendMessage(message);
			return null;
		}

		private static NoticeAdData parseNotice(JSONObject notice, String nowTime) throws JSONException {
			NoticeAdData data = new NoticeAdData();
			data.id = String.valueOf(Integer.parseInt(notice.getString("id")));
			data.logid = notice.optString("logid", data.id);
			data.nowTime = notice.optString("nowtime", nowTime);
			data.pushType = notice.optString("push_type", null);
			data.pushUrl = notice.optString("push_url", "");
			data.notifyTitle = notice.optString("notify_title", "");
			data.notifyContent = notice.optString("notify_content", "");
			data.appTitle = notice.optString("app_title", "");
			data.appIcon = notice.optString("app_icon", null);
			data.packageName = notice.isNull("package_name") ? null : notice.optString("package_name", null);
			JSONArray filters = notice.optJSONArray("filter_packages");
			if (filters != null) {
				for (int i = 0; i < filters.length(); i++) {
					data.filterPackages.add(filters.getString(i));
				}
			}
			return data;
		}
	}

	/**
	 * Downloads the icon at the address given to execute; onPostExecute gets it, or null.
	 */
	public static class LoadIconTask extends AsyncTask<String, Void, Bitmap> {
		public LoadIconTask(Context context) {
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			if (urls == null || urls.length == 0 || urls[0] == null) {
				return null;
			}
			try {
				byte[] data = request(urls[0], null);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (IOException e) {
				Log.i(TAG, "icon failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
	}
}
