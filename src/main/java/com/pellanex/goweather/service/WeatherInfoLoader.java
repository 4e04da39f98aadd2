/*
 * Fetches weather data for one city on a background thread and reports the outcome to the rest of
 * the app through broadcast Intents. run calls reFresh, which builds a request URL from the city's
 * type and code plus UpdateInfo and Global values. reFresh downloads the response over
 * HttpURLConnection, falling back to refreshOld and then HttpConn.doRequest, and hands the stream
 * to a City.RemoteInfoParser that fills the City. When parsing yields forecasts, the City is
 * serialized and bSuccess set, and run may send an updatedweather broadcast; otherwise it retries
 * itself and finally sends nonetwork or generalerror while bumping UpdateInfo counters. onError,
 * the HttpConn listener callback, follows the same retry-and-broadcast rules, and cancel can stop
 * the loader from another thread.
 */
package com.pellanex.goweather.service;

import android.content.Context;
import android.content.Intent;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.util.EngLogDebug;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class WeatherInfoLoader extends Thread implements HttpConn.IHttpConnListener {

    private static EngLogDebug logger;

    /**
     * Set by cancel(); it is checked before each parse and before saving results, so a cancelled
     * loader never serializes the city or reports success.
     */
    private boolean bCancelled;


    /**
     * The parser of the current attempt, kept in a field so that cancel() can stop it mid-parse
     * and so that reFresh's final step can tell whether an attempt produced anything. It is reset
     * to null on every failure path.
     */
    private City.RemoteInfoParser parser;
    /**
     * When true, the failure paths still serialize the City before broadcasting an error.
     */
    boolean bIsAdd = false;


    /**
     * The City being refreshed; the parser writes into it, and every broadcast reads its name,
     * code, type and my-location flag from it.
     */
    private City city_refresh;

    /**
     * Forwarded in every broadcast as the notRefreshAppUI extra.
     */
    private boolean bBackgroundMode;
    /**
     * Becomes true only at the end of reFresh, after the city was serialized and the parser
     * reported success; run branches on it.
     */
    private boolean bSuccess;

    private Context context;

    /**
     * Taken from city.getCityType() and selects the endpoint and parse method: 2 uses j-tq.php
     * with parseJson, and 1 or 7 use j-tq_cn.php with parseChinaJSON.
     */
    private int iRequestType;

    /**
     * Result returned by the last parse call; run resets it to 0 before each attempt, and a value
     * of -1 stops further retries in run.
     */
    private int mResult;

    static {
        logger = EngLogDebug.getInstance();
    }

    /**
     * Set only by the second constructor; when true, no-network and UnknownHost failures skip
     * serializing and broadcasting, and iswidget is added to run's error broadcasts.
     */
    private boolean bWidget = false;
    /**
     * Retry counter shared by run and onError, so both together allow at most three extra attempts
     * on one loader.
     */
    private int refreshCount = 0;
    /**
     * Name captured at construction; reFresh writes it back into the City before serializing.
     */
    private String cityName = null;

    /**
     * Constructor used when adding or refreshing a city from the app; bWidget stays false.
     */
    public WeatherInfoLoader(Context context, boolean bIsAdd, boolean bBackgroundMode,
                             City city) {
        this.context = context;
        this.bIsAdd = bIsAdd;
        this.bBackgroundMode = bBackgroundMode;
        this.city_refresh = city;
        this.cityName = city.getName();
        iRequestType = city.getCityType();
        bCancelled = false;
        bSuccess = false;
        // Runs before any request, because reFresh reads UpdateInfo fields into the URL and run
        // increments and saves its counters.
        UpdateInfo.loadInfo(context);
    }

    /**
     * Constructor for refreshes where bIsAdd is always false and the widget flag is supplied.
     */
    public WeatherInfoLoader(Context context, boolean bBackgroundMode, City city, boolean bWidget) {
        this.context = context;
        this.bIsAdd = false;
        this.bBackgroundMode = bBackgroundMode;
        this.city_refresh = city;
        this.cityName = city.getName();
        iRequestType = city.getCityType();
        bCancelled = false;
        bSuccess = false;
        this.bWidget = bWidget;
        UpdateInfo.loadInfo(context);
    }

    public boolean isBackgroundMode() {
        return this.bBackgroundMode;
    }

    /**
     * Can be called from another thread while run is working; besides setting the flag it cancels
     * the active parser so a long parse stops early.
     */
    public void cancel() {
        bCancelled = true;
        if (this.parser != null) {
            this.parser.cancel();
        }
    }

    public boolean isCancelled() {
        return bCancelled;
    }

    /**
     * Performs one attempt and then decides between success broadcast, retry by direct recursion,
     * or an error broadcast. Each retry calls run() again on the same thread rather than starting
     * a new one.
     */
    public void run() {
        // Cleared per attempt so a -1 from an earlier attempt does not block retries later on.
        mResult = 0;
        reFresh();

        if (!isCancelled()) {
            if (bSuccess) {

                // For the my-location city the update is broadcast only while the stored current
                // city name is the string "null", one of the two locating placeholders, or the
                // city's own name; for any other city it is always broadcast.
                if (!city_refresh.isMyLocationCity()
                        || Global.getCurCityName(context).equals("null")
                        || Global.getCurCityName(context).equals("正在定位...")
                        || Global.getCurCityName(context).equals("Locating...")
                        || Global.getCurCityName(context).equals(city_refresh.getName())) {
                    Intent intent = new Intent("com.pellanex.goweather.updatedweather");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype", city_refresh.getCityType());
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                }
            } else {
                // Network down: no retry is made; the city is optionally saved, nonetwork is
                // broadcast, UpdateInfo.net is counted and the loader cancels itself.
                if (!HttpConn.networkAvailable) {
                    if (!bWidget) {
                        // Saving the city even on failure applies only to add requests that do not
                        // come from the widget.
                        if (bIsAdd) {
                            try {
                                city_refresh.serialize(city_refresh.context);
                                bSuccess = false;
                            } catch (Exception e) {
                            }
                        }
                    }
                    Intent intent = new Intent("com.pellanex.goweather.nonetwork");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode",
                            city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("com.pellanex.goweather.iswidget", bWidget);
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.net++;
                    UpdateInfo.saveInfo(context);
                    // Cancelling here also stops any retry that onError might trigger afterwards.
                    cancel();
                } else {
                    // Retry up to three times before reporting an error
                    if (mResult != -1 && refreshCount < 3) {
                        // Example: with the network up and each parse leaving mResult at 0,
                        // refreshCount goes 0, 1, 2, 3 across recursive calls, giving four reFresh
                        // attempts before generalerror is sent.
                        ++refreshCount;
                        run();
                    } else {
                        // Retries exhausted or the parse returned -1: the city is saved for add
                        // requests, generalerror is broadcast and UpdateInfo.up is counted.
                        if (bIsAdd) {
                            try {
                                city_refresh.serialize(city_refresh.context);
                                bSuccess = false;
                            } catch (Exception e) {
                            }
                        }
                        Intent intent = new Intent("com.pellanex.goweather.generalerror");
                        intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                        intent.putExtra("com.pellanex.goweather.citycode",
                                city_refresh.getCode());
                        intent.putExtra("com.pellanex.goweather.citytype",
                                city_refresh.getCityType());
                        intent.putExtra("com.pellanex.goweather.iswidget", bWidget);
                        intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                                city_refresh.isMyLocationCity());
                        intent.putExtra("notRefreshAppUI", bBackgroundMode);
                        context.sendBroadcast(intent);
                        UpdateInfo.up++;
                        UpdateInfo.saveInfo(context);
                    }
                }
            }
        } else {

            if (!isCancelled() && mResult != -1 && refreshCount < 3) {
                ++refreshCount;
                run();
            } else {
                // Cancelled path: the broadcast type still follows HttpConn.networkAvailable, and
                // both variants carry cover_refresh_exception_alert set to true.
                if (!HttpConn.networkAvailable) {
                    Intent intent = new Intent("com.pellanex.goweather.nonetwork");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode",
                            city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("cover_refresh_exception_alert", true);
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.net++;
                    UpdateInfo.saveInfo(context);
                } else {
                    Intent intent = new Intent("com.pellanex.goweather.generalerror");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode",
                            city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("cover_refresh_exception_alert", true);
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.up++;
                    UpdateInfo.saveInfo(context);
                }
            }
        }

    }

    /**
     * Listener callback from HttpConn, invoked during doRequest calls that pass this loader. It
     * reuses the same counter and broadcasts as run, so retries started here count against the
     * same limit of three.
     */
    public void onError(HttpConn conn, int code) {
        if (!isCancelled()) {
            // Code 4 takes the same no-network path as run, including saving for non-widget add
            // requests and cancelling the loader.
            if (4 == code) {
                if (!bWidget) {
                    if (bIsAdd) {
                        try {
                            city_refresh.serialize(city_refresh.context);
                            bSuccess = false;
                        } catch (Exception e) {
                        }
                    }
                }
                Intent intent = new Intent("com.pellanex.goweather.nonetwork");

                intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                intent.putExtra("com.pellanex.goweather.citytype",
                        city_refresh.getCityType());
                intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                        city_refresh.isMyLocationCity());
                intent.putExtra("notRefreshAppUI", bBackgroundMode);
                context.sendBroadcast(intent);
                UpdateInfo.net++;
                UpdateInfo.saveInfo(context);
                cancel();
            } else {
                // Any other error code is retried by calling run() synchronously on the thread
                // that delivered the error, up to the shared limit of three.
                if (refreshCount < 3) {
                    ++refreshCount;
                    run();
                } else {
                    if (bIsAdd) {
                        try {
                            city_refresh.serialize(city_refresh.context);
                            bSuccess = false;
                        } catch (Exception e) {
                        }
                    }
                    Intent intent = new Intent("com.pellanex.goweather.generalerror");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode",
                            city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.up++;
                    UpdateInfo.saveInfo(context);
                }
            }
        } else {
            // Cancelled path, mirroring the end of run: the broadcast is chosen from
            // HttpConn.networkAvailable and flagged with cover_refresh_exception_alert.
            if (!isCancelled() && refreshCount < 3) {
                ++refreshCount;
                run();
            } else {
                if (!HttpConn.networkAvailable) {
                    Intent intent = new Intent("com.pellanex.goweather.nonetwork");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("cover_refresh_exception_alert", true);
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.net++;
                    UpdateInfo.saveInfo(context);
                } else {
                    Intent intent = new Intent("com.pellanex.goweather.generalerror");
                    intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                    intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                    intent.putExtra("com.pellanex.goweather.citytype",
                            city_refresh.getCityType());
                    intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                            city_refresh.isMyLocationCity());
                    intent.putExtra("cover_refresh_exception_alert", true);
                    intent.putExtra("notRefreshAppUI", bBackgroundMode);
                    context.sendBroadcast(intent);
                    UpdateInfo.up++;
                    UpdateInfo.saveInfo(context);
                }
            }
        }

    }

    /**
     * Only opens the connection; callers set headers, timeouts and call connect themselves.
     */
    private HttpURLConnection getURLConnection(String strUrl) throws Exception {
        URL url = null;
        url = new URL(strUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        return urlConnection;
    }

    public void log(String message) {
    }


    /**
     * Builds the request URL, fetches and parses it, then saves the City when forecasts arrived.
     * Failures are turned into parser = null plus city_refresh.reset(), which the final block
     * detects by the null parser.
     */
    public void reFresh() {
        StringBuffer urlBuff = new StringBuffer();
        String url = null;
        try {
            if (iRequestType == 2) {
                urlBuff.append("http://" + Global.strServerHost
                        + "/weather/j-tq.php?w=");
                // The zm code takes priority unless it is null or only whitespace, in which case
                // the plain city code is used.
                if (city_refresh.getZmCode() != null
                        && !city_refresh.getZmCode().trim().equals("")) {
                    urlBuff.append(city_refresh.getZmCode());
                } else {
                    urlBuff.append(city_refresh.getCode());
                }
                urlBuff.append("&i=");
                urlBuff.append(UpdateInfo.imei);

                // The h=24 parameter is added only when the app is not in 12-hour mode; otherwise
                // it is omitted.
                if (!Global.is12Hour()) {
                    urlBuff.append("&h=24");
                }
                urlBuff.append("&u=");
                urlBuff.append(UpdateInfo.uid);
                urlBuff.append("&bn=");
                urlBuff.append(UpdateInfo.platformId);
                urlBuff.append("&s=");
                urlBuff.append(Global.getAppVersion(context));
            } else if (iRequestType == 1
                    || iRequestType == 7) {
                urlBuff.append("http://" + Global.strServerHost
                        + "/weather/j-tq_cn.php?w=");
                urlBuff.append(city_refresh.getCode());
                urlBuff.append("&i=");
                urlBuff.append(UpdateInfo.imei);
                if (!Global.is12Hour()) {
                    urlBuff.append("&h=24");
                }
                urlBuff.append("&u=");
                urlBuff.append(UpdateInfo.uid);
                urlBuff.append("&bn=");
                urlBuff.append(UpdateInfo.platformId);
                urlBuff.append("&s=");
                urlBuff.append(Global.getAppVersion(context));
            }

            url = urlBuff.toString();
            // Network state is checked before connecting; the error paths in run and onError later
            // branch on HttpConn.networkAvailable.
            HttpConn.checkNetwork(context);
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = getURLConnection(url);
                urlConnection.setRequestProperty("User-Agent", HttpConn.userAgent);
                urlConnection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Both timeouts are 15 seconds, so a stalled server fails this attempt into the
                // fallback path instead of blocking the thread.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                // Detect a gzip-encoded response from the headers
                Iterator<String> iter = urlConnection.getHeaderFields().keySet().iterator();
                boolean bGzip = false;
                String key;
                while (iter.hasNext()) {
                    key = iter.next();
                    // The header map of HttpURLConnection holds the status line under a null key,
                    // hence the null check. Either Content-Encoding or X_Enc, compared ignoring
                    // case, can mark the body as gzip.
                    if (key != null && (key.equalsIgnoreCase("Content-Encoding") ||
                            key.equalsIgnoreCase("X_Enc"))) {
                        if (urlConnection.getHeaderField(key).indexOf("gzip") != -1
                                || urlConnection.getHeaderField(key).indexOf("x-gzip") != -1) {
                            bGzip = true;
                        }
                    }
                }

                is = urlConnection.getInputStream();

                // A cancel() that arrived during the connect skips parsing, so parser stays as
                // before and nothing is saved.
                if (!bCancelled) {
                    parser = new City.RemoteInfoParser(city_refresh);
                    if (iRequestType == 2) {
                        if (bGzip)
                            mResult = parser.parseJson(new GZIPInputStream(is));
                        else
                            mResult = parser.parseJson(is);
                    } else if (iRequestType == 1
                            || iRequestType == 7) {
                        if (bGzip)
                            mResult = parser.parseChinaJSON(new GZIPInputStream(is));
                        else
                            mResult = parser.parseChinaJSON(is);
                    }
                }
            } catch (Exception e) {
                // Any failure of the primary fetch or parse is retried once through refreshOld; an
                // exception from refreshOld escapes to the outer catch below.
                refreshOld(url);
            } finally {
                // The stream and connection are released whether parsing succeeded, failed, or was
                // skipped.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception e) {

            // An XML parse error gets one more try through HttpConn.doRequest, which reports HTTP
            // errors back to onError; its stream is parsed without gzip handling.
            if (e instanceof XmlPullParserException) {
                InputStream is = null;
                try {
                    is = new HttpConn().doRequest(url, "GET", null, null, null,
                            null, this);
                    if (!bCancelled) {
                        parser = new City.RemoteInfoParser(city_refresh);
                        if (iRequestType == 2) {
                            mResult = parser.parseJson(is);
                        } else if (iRequestType == 1
                                || iRequestType == 7) {
                            mResult = parser.parseChinaJSON(is);
                        }
                    }
                } catch (Exception eException) {
                    // Clearing parser makes the final save block skip, and reset() discards
                    // whatever the failed parse wrote into the City.
                    parser = null;
                    city_refresh.reset();
                }
            } else if (e instanceof UnknownHostException) {
                // Widget refreshes stay silent on an unknown host; other callers get nonetwork or
                // generalerror depending on the network flag.
                if (!bWidget) {
                    if (!HttpConn.networkAvailable) {
                        Intent intent = new Intent("com.pellanex.goweather.nonetwork");
                        intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                        intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                        intent.putExtra("com.pellanex.goweather.citytype",
                                city_refresh.getCityType());
                        intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                                city_refresh.isMyLocationCity());
                        intent.putExtra("notRefreshAppUI", bBackgroundMode);
                        context.sendBroadcast(intent);
                        UpdateInfo.net++;
                        UpdateInfo.saveInfo(context);
                    } else {
                        Intent intent = new Intent("com.pellanex.goweather.generalerror");
                        intent.putExtra("com.pellanex.goweather.cityname", city_refresh.getName());
                        intent.putExtra("com.pellanex.goweather.citycode", city_refresh.getCode());
                        intent.putExtra("com.pellanex.goweather.citytype",
                                city_refresh.getCityType());
                        intent.putExtra("com.pellanex.goweather.isMyLocationCity",
                                city_refresh.isMyLocationCity());
                        intent.putExtra("notRefreshAppUI", bBackgroundMode);
                        context.sendBroadcast(intent);
                        UpdateInfo.up++;
                        UpdateInfo.saveInfo(context);
                    }
                }
                // Cancelling and returning early means run sees isCancelled() and never retries an
                // unknown-host failure.
                cancel();
                parser = null;
                city_refresh.reset();
                return;
            } else {
                parser = null;
                city_refresh.reset();
            }
        }


        // Results are saved only when the loader and its parser were not cancelled and a parser
        // exists, so every failure path above, which nulls the parser, is skipped here.
        if (!bCancelled && parser != null && !parser.isCancelled()) {
            // A parse that yielded no forecast entries is treated as failure: nothing is saved and
            // bSuccess stays false.
            if (city_refresh.getForecastInfoCount() > 0) {
                try {
                    if (city_refresh.isMyLocationCity()) {
                        // Settings are reloaded first so the current city name checked below is
                        // the latest stored value.
                        Global.loadSetting(context);
                        if (Global.getCurCityName(context).equals("null")
                                || Global.getCurCityName(context).equals("正在定位...")
                                || Global.getCurCityName(context).equals("Locating...")
                                || Global.getCurCityName(context).equals(
                                city_refresh.getName())) {

                            // The name captured in the constructor is written back before
                            // serializing.
                            city_refresh.setName(cityName);
                            city_refresh.serialize(city_refresh.context);
                            // Serialization happens even if isSuccess() is false; only bSuccess
                            // depends on it, so run reports failure and may retry.
                            if (parser.isSuccess()) {
                                bSuccess = true;
                            }
                        }
                    } else {
                        city_refresh.setName(cityName);
                        city_refresh.serialize(city_refresh.context);
                        if (parser.isSuccess()) {
                            bSuccess = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Fallback fetch used after the primary attempt fails. With a proxy host configured it goes
     * through HttpConn.doRequest without gzip handling; otherwise it repeats the direct request
     * with the same headers and timeouts but without setDoOutput. Exceptions propagate to
     * reFresh's outer catch.
     */
    public void refreshOld(String url) throws Exception {
        InputStream is = null;
        boolean bGzip = false;
        URL u = null;
        if (HttpConn.proxyHost != null && HttpConn.proxyHost.length() > 0) {
            is = new HttpConn().doRequest(url, "GET", null, null, null, null, this);
            if (!bCancelled) {
                parser = new City.RemoteInfoParser(city_refresh);
                if (iRequestType == 2) {
                    mResult = parser.parseJson(is);
                } else if (iRequestType == 1
                        || iRequestType == 7) {
                    mResult = parser.parseChinaJSON(is);
                }
            }

        } else {

            try {
                u = new URL(url);
            } catch (MalformedURLException e) {

            }
            // The connection is opened outside the try, so the finally block below only runs once
            // a connection object exists.
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            try {
            urlConnection.setRequestProperty("User-Agent", HttpConn.userAgent);
            urlConnection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();

            // Same gzip detection as in reFresh: Content-Encoding or X_Enc headers containing
            // gzip.
            Iterator<String> iter = urlConnection.getHeaderFields().keySet().iterator();
            String key = null;
            while (iter.hasNext()) {
                key = iter.next();
                if (key != null && (key.equalsIgnoreCase("Content-Encoding") || key.equalsIgnoreCase("X_Enc"))) {
                    if (urlConnection.getHeaderField(key).indexOf("gzip") != -1
                            || urlConnection.getHeaderField(key).indexOf("x-gzip") != -1) {
                        bGzip = true;
                    }
                }
            }

            is = urlConnection.getInputStream();

            // Parsing is skipped if cancel() was called while connecting.
            if (!bCancelled) {
                parser = new City.RemoteInfoParser(city_refresh);
                if (iRequestType == 2) {
                    if (bGzip)
                        mResult = parser.parseJson(new GZIPInputStream(is));
                    else
                        mResult = parser.parseJson(is);
                } else if (iRequestType == 1
                        || iRequestType == 7) {
                    if (bGzip)
                        mResult = parser.parseChinaJSON(new GZIPInputStream(is));
                    else
                        mResult = parser.parseChinaJSON(is);
                }
            }
            } finally {
                // Closes the stream if one was obtained and always disconnects, even when parsing
                // throws.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                urlConnection.disconnect();
            }

        }

    }
}
