package com.pellanex.goweather.data;
import android.content.Context;
import android.location.Location;
import com.pellanex.goweather.service.HttpConn;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Global {

    /**
     * Downloads an XML city list and turns each loop element into a LocationCity. A null context
     * or a null or empty URL yields an empty list without any network access.
     */
    public static List<LocationCity> cityParser(Context con, String url)
            throws Exception{
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        XmlPullParser pullParser = null;
        List<LocationCity> cities = new ArrayList<LocationCity>();
        LocationCity city = null;
        InputStream inputstream = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            HttpConn.checkNetwork(con);
            try{
                new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                HttpURLConnection urlConnection = getURLConnection(url);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputstream = urlConnection.getInputStream();
                Map<String, List<String>> headerFields = urlConnection
                        .getHeaderFields();
                boolean gzip = false;
                Iterator<String> it = headerFields.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The header map's null key holds the status line, hence the null check. A
                    // gzip value under either Content-Encoding or X_Enc makes the body get
                    // unwrapped before parsing.
                    if (key != null
                            && (key.equalsIgnoreCase("Content-Encoding") || key
                            .equalsIgnoreCase("X_Enc"))
                            && (urlConnection.getHeaderField(key).indexOf(
                            "gzip") != -1 || urlConnection.getHeaderField(key)
                            .indexOf("x-gzip") != -1)) {
                        gzip = true;
                    }
                }
                if (gzip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                // Any failure while opening the direct connection falls back to getInputstream,
                // which may go through the proxy in HttpConn.
                inputstream = getInputstream(url);
                pullParser.setInput(inputstream, "utf-8");
            }

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        // A loop start tag opens a new city. The type, id, city, state and country
                        // tags must sit inside a loop, because city is still null before the first
                        // one.
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }
                        if (tagName.equalsIgnoreCase("type")) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric type,
                            // and that ends the method without the retry.
                            city.setType(Integer.valueOf(pullParser
                                    .nextText()));
                        }
                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A city is stored only when its loop element closes, so a document cut
                        // off inside a loop loses that last city.
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            cities.add(city);
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return cities;
        } catch (Exception e) {
            // Only an XML parse error triggers this second attempt; network errors, a non-numeric
            // type value or a child tag before the first loop are rethrown unchanged.
            if (e instanceof XmlPullParserException) {
                try {
                    pullParser = XmlPullParserFactory.newInstance()
                            .newPullParser();
                    // Re-fetches the body through HttpConn and parses it again into the same list,
                    // so any cities added before the XML error stay in it and the re-parsed ones
                    // follow them.
                    pullParser.setInput(new HttpConn().doRequest(url, "GET",
                            null, null, null, null, null), "utf-8");
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tagName = pullParser.getName();
                                if (tagName.equalsIgnoreCase("loop")) {

                                    city = new LocationCity();
                                }
                                if (tagName.equalsIgnoreCase("type")) {
                                    city.setType(Integer.valueOf(pullParser
                                            .nextText()));
                                }
                                if (tagName.equalsIgnoreCase("id")) {
                                    city.setYahooCode(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("city")) {
                                    city.setCityName(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("state")) {
                                    city.setStateName(pullParser.nextText());
                                }
                                if (tagName.equalsIgnoreCase("country")) {
                                    city.setCoutryName(pullParser.nextText());
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (pullParser.getName().equalsIgnoreCase("loop")) {
                                    cities.add(city);
                                }
                                break;
                        }
                        event = pullParser.next();
                    }
                    return cities;
                } catch (Exception e1) {
                    throw e1;
                }
            } else
                throw e;
        }
    }

    /**
     * Same request and fallbacks as cityParser, but it returns as soon as the first loop element
     * closes, so the list holds at most one city. The type tag is not read here.
     */
    public static List<LocationCity> cityCompareParser(Context con, String url) throws Exception {
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        XmlPullParser pullParser = null;
        HttpURLConnection connection = null;
        InputStream inputstream = null;
        List<LocationCity> cities = new ArrayList<LocationCity>();
        LocationCity city = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            URL realUrl = null;
            try {
                realUrl = new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                getURLConnection(url);
                // realUrl is null when the URL is malformed; the NullPointerException then lands
                // in the catch below, which switches to getInputstream.
                connection = (HttpURLConnection) realUrl
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputstream = connection.getInputStream();
                Iterator<String> keyIt = connection.getHeaderFields()
                        .keySet().iterator();
                boolean isZip = false;
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    if (key != null && (key.equalsIgnoreCase("Content-Encoding")
                            || key.equalsIgnoreCase("X_Enc"))) {
                        String ec = connection.getHeaderField(key);
                        if (ec.indexOf("gzip") != -1 || ec.indexOf("x-gzip") != -1) {
                            isZip = true;
                        }
                    }
                }
                if (isZip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                inputstream = getInputstream(url);
                pullParser.setInput(inputstream, "utf-8");
            }

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }

                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            // only the first city is wanted
                            cities.add(city);
                            inputstream.close();
                            return cities;
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return cities;
        } catch (Exception e) {
            // An XML parse error falls through to the HttpConn retry below; every other exception
            // is rethrown.
            if (e instanceof XmlPullParserException) {
            } else
                throw e;
        }

        try {
            pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            pullParser.setInput(new HttpConn().doRequest(url, "GET",
                    null, null, null, null, null), "utf-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("loop")) {

                            city = new LocationCity();
                        }

                        if (tagName.equalsIgnoreCase("id")) {
                            city.setYahooCode(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("city")) {
                            city.setCityName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("state")) {
                            city.setStateName(pullParser.nextText());
                        }
                        if (tagName.equalsIgnoreCase("country")) {
                            city.setCoutryName(pullParser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (pullParser.getName().equalsIgnoreCase("loop")) {
                            cities.add(city);
                            // The retry also stops at the first closed loop, keeping the one-city
                            // result.
                            return cities;
                        }
                        break;
                }
                event = pullParser.next();
            }
            return cities;
        } catch (Exception e1) {
            throw e1;
        }
    }

    /**
     * Reverse-geocodes a location into a map with the keys CountryName, AreaName, LocalityName and
     * DependentName. A key is absent when its tag never appears, and a later tag of the same name
     * overwrites the earlier value. A null location or context yields an empty map.
     */
    public static Map<String, String> googleCityParser(Context con, Location location) throws Exception{
        if (location == null || con == null)
            return new HashMap<String, String>();
        String longitude = String.valueOf(location.getLongitude());
        String latitude = String.valueOf(location.getLatitude());
        // Latitude comes before longitude: latitude 39.9 and longitude 116.4 give q=39.9,116.4.
        // Both the host and the hl=en suffix depend on isChineseLocale.
        String url = "http://" + (isChineseLocale(con) ? "ditu.google.cn" : "maps.google.com") + "/maps/geo?output=xml&q=" + latitude + "," + longitude + (isChineseLocale(con) ? "" : "&hl=en");

        XmlPullParser pullParser = null;
        Map<String, String> google = new HashMap<String, String>();
        InputStream inputstream = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();

            try {
                new URL(url);
            } catch (MalformedURLException e1) {
            }
            try {
                HttpURLConnection urlConnection = getURLConnection(url);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputstream = urlConnection.getInputStream();
                Map<String, List<String>> headerFields = urlConnection
                        .getHeaderFields();
                boolean gzip = false;
                Iterator<String> it = headerFields.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key != null
                            && (key.equalsIgnoreCase("Content-Encoding") || key
                            .equalsIgnoreCase("X_Enc"))
                            && (urlConnection.getHeaderField(key).indexOf(
                            "gzip") != -1 || urlConnection.getHeaderField(key)
                            .indexOf("x-gzip") != -1)) {
                        gzip = true;
                    }
                }
                if (gzip) {
                    pullParser.setInput(new GZIPInputStream(inputstream), "utf-8");
                } else {
                    pullParser.setInput(inputstream, "utf-8");
                }
            } catch (Exception e) {
                pullParser.setInput(getInputstream(url), "utf-8");
            }

            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (tagName.equalsIgnoreCase("CountryName"))
                            google.put("CountryName", pullParser.nextText());
                        // AdministrativeAreaName and DependentLocalityName are stored under the
                        // shorter keys AreaName and DependentName.
                        if (tagName.equalsIgnoreCase("AdministrativeAreaName"))
                            google.put("AreaName", pullParser.nextText());
                        if (tagName.equalsIgnoreCase("LocalityName"))
                            google.put("LocalityName", pullParser.nextText());
                        if (tagName.equalsIgnoreCase("DependentLocalityName"))
                            google.put("DependentName", pullParser.nextText());
                        break;
                }
                event = pullParser.next();
            }
            inputstream.close();
            return google;
        } catch (Exception e) {
            if (e instanceof XmlPullParserException) {
                try {
                    pullParser = XmlPullParserFactory.newInstance()
                            .newPullParser();
                    pullParser.setInput(new HttpConn().doRequest(url, "GET",
                            null, null, null, null, null), "utf-8");
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                String tagName = pullParser.getName();
                                if (tagName.equalsIgnoreCase("CountryName"))
                                    google.put("CountryName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("AdministrativeAreaName"))
                                    google.put("AreaName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("LocalityName"))
                                    google.put("LocalityName", pullParser.nextText());
                                if (tagName.equalsIgnoreCase("DependentLocalityName"))
                                    google.put("DependentName", pullParser.nextText());
                                break;
                        }
                        event = pullParser.next();
                    }
                    return google;
                } catch (Exception e1) {
                    throw e1;
                }
            } else {
                throw e;
            }
        }

    }

    /**
     * Reads a JSON body whose "info" array holds one object per city. A missing field becomes an
     * empty string, a non-object entry is skipped, and with first set only the first usable entry
     * is returned. An empty body yields an empty list, while invalid JSON or a missing "info" key
     * throws.
     */
    public static List<LocationCity> cityParserByJson(Context con, String url, boolean first)
            throws Exception{
        if (con == null) {
            return new ArrayList<LocationCity>();
        }
        if (url == null || "".equals(url))
            return new ArrayList<LocationCity>();
        List<LocationCity> cities = new ArrayList<LocationCity>();
        InputStream inputstream = null;
        String result = "";
        // This runs before the try, so a failed network check reaches the caller instead of
        // triggering the fallback.
        HttpConn.checkNetwork(con);
        try {
            HttpURLConnection urlConnection = getURLConnection(url);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputstream = urlConnection.getInputStream();
            Map<String, List<String>> headerFields = urlConnection
                    .getHeaderFields();
            boolean gzip = false;
            Iterator<String> it = headerFields.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key != null
                        && (key.equalsIgnoreCase("Content-Encoding") || key
                        .equalsIgnoreCase("X_Enc"))
                        && (urlConnection.getHeaderField(key).indexOf(
                        "gzip") != -1 || urlConnection.getHeaderField(key)
                        .indexOf("x-gzip") != -1)) {
                    gzip = true;
                }
            }
            if (gzip) {
                inputstream = new GZIPInputStream(inputstream);
                result = readInputStream(inputstream);
            } else {
                result = readInputStream(inputstream);
            }
        } catch (Exception e) {
            // Any failure on the direct connection, including while reading, restarts the download
            // through getInputstream.
            inputstream = getInputstream(url);
            result = readInputStream(inputstream);
        }
        inputstream.close();
        if (result != null && !"".equals(result)) {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("info");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject js = null;
                    try {
                        js = array.getJSONObject(i);
                        if (js == null)
                            continue;
                    } catch (Exception e) {
                        continue;
                    }
                    LocationCity city = new LocationCity();
                    try {
                        city.setYahooCode(js.getString("id"));
                    } catch (Exception e) {
                        city.setYahooCode("");
                    }
                    try {
                        city.setCityName(js.getString("city"));
                    } catch (Exception e) {
                        city.setCityName("");
                    }
                    try {
                        city.setStateName(js.getString("state"));
                    } catch (Exception e) {
                        city.setStateName("");
                    }
                    try {
                        city.setCoutryName(js.getString("country"));
                    } catch (Exception e) {
                        city.setCoutryName("");
                    }
                    cities.add(city);
                    if (first)
                        break;
                }
            }
        }
        return cities;
    }

    /**
     * 解析流生成字符串
     * @param inputStream
     * @return
     * @throws IOException
     */

    public static String readInputStream(InputStream inputStream)
            throws IOException {
        // The given stream is closed once it is drained, so callers must not read from it
        // afterwards. The bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        byte[] resultByte = null;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] tempbuffer = new byte[1024]; // 用于存储每次读取到的数据
        int len = 0; // 每次读取到的数据的长度
        // Reading stops when read returns -1 at the end of the stream.
        while ((len = inputStream.read(tempbuffer)) > 0) {
            outStream.write(tempbuffer, 0, len); // 将读取的输出流写入到字节数组output当中
        }
        resultByte = outStream.toByteArray(); // 转换成字节数组
        inputStream.close();
        outStream.close();
        return new String(resultByte);
    }

    /**
     * Opens a GET stream for the URL and unwraps gzip when the headers announce it. The caller
     * owns the returned stream and has to close it.
     */
    public static InputStream getInputstream(String urlString)
            throws Exception {
        URL url = null;
        HttpURLConnection connection = null;
        // With a proxy configured in HttpConn, the request goes through HttpConn.doRequest and
        // none of the headers or timeouts below apply.
        if (HttpConn.proxyHost != null && HttpConn.proxyHost.length() > 0) {
            return new HttpConn().doRequest(urlString, "GET",
                    null, null, null, null, null);
        }
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e1) {
        }

        // A malformed URL leaves url null, so the failure surfaces here as a NullPointerException.
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", HttpConn.userAgent);
        connection.setRequestProperty("Accept",
                "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");

        connection.setDoInput(true);
        // Connect and read each time out after 15000 ms, that is 15 seconds apiece.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.connect();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        boolean gzip = false;
        Iterator<String> it = headerFields.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // The null key in the header map is the status line and is skipped.
            if (key != null && (key.equalsIgnoreCase("Content-Encoding")
                    || key.equalsIgnoreCase("X_Enc"))) {
                String ec = connection.getHeaderField(key);
                if (ec.indexOf("gzip") != -1 || ec.indexOf("x-gzip") != -1) {
                    gzip = true;

                }
            }
        }
        InputStream stream = connection.getInputStream();
        if (gzip) {
            GZIPInputStream pis = new GZIPInputStream(stream);
            return pis;
        } else {
            return stream;
        }
    }
}
