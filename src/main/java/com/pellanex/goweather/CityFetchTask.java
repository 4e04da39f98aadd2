package com.pellanex.goweather;

import android.os.Message;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.data.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches one level of BrowseCityActivity's place tree (continent -> country -> province -> city) from
 * the weather host and posts it to the activity's handler, where BrowseHandler applies it.
 *
 * Request (the query part is the activity's, names already URL-encoded in UTF-8; the shared parameters
 * i, u, bn, s follow as in the other weather calls):
 *   GET http://<Global.strServerHost>/weather/j-browse.php?cu=<continent>[&coun=<country>[&pro=<province>[&ch=<letter>][&page=<n>]]]&i=<imei>&u=<uid>&bn=<platform>&s=<version>
 *   cu=                the continent's countries
 *   cu=&coun=          the country's provinces
 *   cu=&coun=&pro=     the province's cities, one page; ch= keeps only the cities whose name starts with
 *                      that letter; page= asks for page n (no page = the first)
 * Answer (UTF-8 JSON; gzipped only with the header X_Enc: gzip or Content-Encoding: gzip):
 *   {"result": "1",                  "0" or "-1": nothing at this level (the list stays empty)
 *    "info": [                       the rows of the level, in display order
 *      {"title": "Ontario", "letter": "1"}
 *                                    countries and provinces; "letter" "1" marks a province whose cities are
 *                                    browsed with the A-Z grid (missing = "0")
 *      {"title": "Toronto, Ontario", "city": "Toronto", "id": "CAXX0504"}
 *                                    cities: row text (missing = the city), the name and the code that are
 *                                    added to the app (the code /weather/j-tq.php takes as w=)
 *    ],
 *    "letters": "ABCDGHKLMNOPRSTW",  city level: the initials that have cities (their grid cells are enabled)
 *    "more": "...%26pro%3DOntario%26page%3D2"}
 *                                    city level, only when there is a next page: the app sends the text after
 *                                    "page%3D" back as page=
 */
public class CityFetchTask extends Thread {
    /** Message what: the level was fetched and parsed (msg.obj is the task). */
    public static final int MSG_DONE = 1;
    /** Message what: the request or its answer failed (msg.obj is the task). */
    public static final int MSG_FAILED = 2;

    /** A whole level: countries, provinces, or the first page of a province's cities. */
    public static final int MODE_LEVEL = 0;
    /** The cities of one letter (ch=): they replace the city list. */
    public static final int MODE_LETTER = 1;
    /** The next page of cities (page=): it replaces the "more" row it was asked from. */
    public static final int MODE_PAGE = 2;

    private final BrowseCityActivity activity;
    private final String params;
    private final int mode;
    private final boolean letterIndex;
    // The browse level the activity had when the fetch started; the result belongs to that level only.
    private final int level;

    private final ArrayList<PlaceInfo> items = new ArrayList<PlaceInfo>();
    private PlaceInfo more;
    private String letters = "";

    private volatile boolean cancelled = false;
    private volatile boolean finished = false;

    public CityFetchTask(BrowseCityActivity activity, String params) {
        this(activity, params, MODE_LEVEL, false);
    }

    /** A province's cities; with letterIndex the answer's "letters" enable the grid cells. */
    public CityFetchTask(BrowseCityActivity activity, String params, boolean letterIndex) {
        this(activity, params, MODE_LEVEL, letterIndex);
    }

    /** mode MODE_LETTER or MODE_PAGE. */
    public CityFetchTask(BrowseCityActivity activity, String params, int mode) {
        this(activity, params, mode, false);
    }

    private CityFetchTask(BrowseCityActivity activity, String params, int mode, boolean letterIndex) {
        this.activity = activity;
        this.params = params;
        this.mode = mode;
        this.letterIndex = letterIndex;
        this.level = BrowseCityActivity.getBrowseLevel(activity);
    }

    public void run() {
        boolean ok = false;
        try {
            if (!cancelled) {
                String url = "http://" + Global.strServerHost + "/weather/j-browse.php?" + params
                        + "&i=" + UpdateInfo.imei + "&u=" + UpdateInfo.uid + "&bn=" + UpdateInfo.platformId
                        + "&s=" + Global.strAppVersion;
                String content = Global.readInputStream(Global.getInputstream(url));
                ok = parse(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finished = true;
        if (cancelled) {
            return;
        }
        Message msg = activity.handler.obtainMessage(ok ? MSG_DONE : MSG_FAILED, this);
        activity.handler.sendMessage(msg);
    }

    private boolean parse(String content) throws Exception {
        if (content == null) {
            return false;
        }
        JSONObject json = new JSONObject(content);
        String result = json.getString("result");
        if (result.equals("0") || result.equals("-1")) {
            return true;
        }
        JSONArray info = json.getJSONArray("info");
        for (int i = 0; i < info.length(); i++) {
            JSONObject obj = info.getJSONObject(i);
            PlaceInfo item;
            if (obj.has("id")) {
                String city = obj.getString("city");
                item = new PlaceInfo(2, obj.optString("title", city));
                item.cityName = city;
                item.yahooCode = obj.getString("id");
            } else {
                item = new PlaceInfo(3, obj.getString("title"));
                item.hasLetterIndex = obj.optString("letter", "0").equals("1");
            }
            items.add(item);
        }
        letters = json.optString("letters", "");
        if (json.has("more")) {
            more = new PlaceInfo(6);
            more.url = json.getString("more");
        }
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The result is dropped; a request under way runs out, but nothing is posted. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getMode() {
        return mode;
    }

    public boolean isLetterIndex() {
        return letterIndex;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<PlaceInfo> getItems() {
        return items;
    }

    /** The "more" row (type 6, url holding "page%3D<n>"), or null on the last page. */
    public PlaceInfo getMore() {
        return more;
    }

    /** The initials that have cities, e.g. "ABD". */
    public String getLetters() {
        return letters;
    }
}
