package com.pellanex.goweather.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Xml;
import com.pellanex.goweather.R;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.util.Util;
import com.pellanex.goweather.wallpaper.GoWallpaperService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Global {
    private static boolean enableMyLocation = false;

    public static String sdCardPath = WeatherL.tootpath + "/goweather/wallpaper/";
    private static ArrayList<City> lstCity;
    private static String strPrivateDir;
    private static String strSDCardDir;
    private static int iCurCity;
    private static int iDefaultCity;
    private static int iCurWallpaperCity;
    private static int iCurNotificationCity;
    private static int iCurWidgetCity;
    private static int iCurEnglishWallpaperCity;
    private static int iCurEnglishNotificationCity;
    private static int iCurEnglishWidgetCity;


    public static String getWallpaperPath(Context context, String packageName, int idx) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/wallpaper/" + packageName
                    + "/" + GoWallpaperService.mWeatherApkDayPath[idx];
        }

        if (!new File(strPath).exists()) {
            if (Global.hasSDCard()) {
                strPath = Global.sdCardPath + packageName + "/" + GoWallpaperService.mWeatherApkDayPath[idx];
                if (!new File(strPath).exists()) {
                    strPath = null;
                }
            } else {
                strPath = null;
            }
        }
        return strPath;
    }

    public static String getWallpaperPath(Context context, String packageName, String bitmap_name) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/wallpaper/" + packageName
                    + "/" + bitmap_name;
        }

        if (!new File(strPath).exists()) {
            if (Global.hasSDCard()) {
                strPath = Global.sdCardPath + packageName + "/" + bitmap_name;
                if (!new File(strPath).exists()) {
                    strPath = null;
                }
            } else {
                strPath = null;
            }
        }
        return strPath;
    }

    public static String getWidgetPath(Context context, String packageName, String stylename) {
        String strPath = "";
        if (context != null) {
            strPath = context.getFilesDir().getAbsolutePath() + "/widgetskin/" + packageName
                    + "/" + stylename + ".png";
        }

        if (!new File(strPath).exists()) {
            strPath = null;
        }
        return strPath;
    }

    public static boolean isApkExist(Context context, String packageName) {
        if (packageName.equals("setting_no_night_video") || packageName.equals("setting_default_video")) {
            return true;
        }

        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    private static HttpURLConnection getURLConnection(String url) throws Exception {
        HttpURLConnection conn = null;
        java.net.Proxy curProxy = null;
        if (android.net.Proxy.getDefaultHost() != null) {
            curProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                    android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
            conn = (HttpURLConnection) new URL(url).openConnection(curProxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        return conn;
    }

    public static List<String> getCityResources(Context context, String path) throws Exception {
        List<String> li = new ArrayList<String>();

        InputStream in = null;
        try{
            HttpURLConnection conn = getURLConnection(path);
            conn.setRequestProperty("User-Agent", HttpConn.userAgent);
            conn.setRequestProperty(
                    "Accept",
                    "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            boolean bgzip = false;
            Iterator<?> iter = conn.getHeaderFields().keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key != null) {
                    if (key.equalsIgnoreCase("Content-Encoding")
                            || key.equalsIgnoreCase("X_Enc")) {
                        String value = conn.getHeaderField(key);
                        if (value.indexOf("gzip") != -1
                                || value.indexOf("x-gzip") != -1) {
                            bgzip = true;
                        }
                    }
                }
            }
            if (bgzip) {
                in = new GZIPInputStream(in);
            }
        }catch (Exception e) {
            // fall back to the other download path
            try {
                in = Global.getInputstream(path);
            } catch (Exception e2) {
                in = null;
            }
        }

        StringBuilder builder=new StringBuilder();
        try{
            BufferedReader reader=new BufferedReader(new InputStreamReader(in));
            String line = null ;
            while( ( line = reader.readLine()) != null){
                builder.append(line);
            }
        }catch(IOException e){
        }
        try{
            JSONObject jsonObject = new JSONObject(builder.toString());
            String result = jsonObject.getString("result");
            String version = jsonObject.getString("version");
            saveCityResourcesVersion(version, context, "city_resources_version.xml");
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for(int i=0;i<jsonArray.length();i++){
                li.add(jsonArray.getJSONObject(i).getString("sql"));
            }
        }catch(Exception e){

        }
        return li;
    }

    public static void saveCityResourcesVersion( String version,Context context ,String filename) throws Exception {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        FileOutputStream out = context.openFileOutput( filename
                , Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
        OutputStreamWriter writer = new OutputStreamWriter( out,"utf-8");
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        xmlSerializer.setOutput(bufferedWriter);
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.text("\n");

        xmlSerializer.startTag("", "resources_version");
        xmlSerializer.text("\n");

        xmlSerializer.text("\t");
        xmlSerializer.startTag("", "version");
        xmlSerializer.attribute("", "value", version);
        xmlSerializer.endTag("", "version");
        xmlSerializer.text("\n");

        xmlSerializer.endTag("", "resources_version");
        xmlSerializer.endDocument();
        bufferedWriter.flush();
        bufferedWriter.close();
    }

    public static String readCityResourcesVersion( Context context ,String filename) throws Exception {
        FileInputStream in = context.openFileInput(filename);
        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(in, "utf-8");
        String version = "";
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("version".equals(name)) {
                        version = xmlPullParser.getAttributeValue(null, "value");
                        break;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }
        return version;
    }

    public static SQLiteDatabase openDatabase(Context context) {
        String fileName = "go_city.db";
        SQLiteDatabase database = null;
        try {
            String databaseFilePath = context.getFilesDir() + "/city";
            String databaseFileName = databaseFilePath + "/" + fileName;
            File dir = new File(databaseFilePath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File oldDatabaseFile = new File(databaseFilePath + "/" + "miui_city.db");
            if (oldDatabaseFile.exists()) {
                oldDatabaseFile.delete();
            }

            File databaseFile = new File(databaseFileName);
            if (!databaseFile.exists()) {
                InputStream is = context.getResources().openRawResource(
                        R.raw.go_city);
                FileOutputStream fos = new FileOutputStream(databaseFileName);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
            try {
                Thread.sleep(500);
            } catch(Exception e) {

            }
            database = SQLiteDatabase.openOrCreateDatabase(databaseFileName, null);
        } catch(Exception e) {

        }
        return database;
    }

    public static int loadCityList(Context context) {
        DataInputStream in = null;
        Global.iCurCity = -1;

        if (Global.lstCity != null)
            Global.lstCity.clear();
        else
            Global.lstCity = new ArrayList<City>();

        try {
            City city;

            if (Global.isChineseLocale(context)) {
                String strPathFile = getPrivateDir(context) + "listcn.dat";
                FileInputStream fis = new FileInputStream(strPathFile);
                in = new DataInputStream(fis);

                strPathFile = getPrivateDir(context) + "tlistcn.dat";
                DataInputStream inType = null;
                try {
                    FileInputStream fisType = new FileInputStream(strPathFile);
                    inType = new DataInputStream(fisType);
                } catch (Exception ec) {
                }

                int iSize = in.readInt();

                if (iSize > 0) {
                    iDefaultCity = Math.max(0, Math.min(iSize - 1, in.readInt()));
                    Global.iCurCity = 0;

                    for (int i = 0; i < iSize; i++) {
                        String strCityName = in.readUTF();
                        String strCityCode = in.readUTF();
                        int iCityType = 1;

                        try {
                            iCityType = (inType != null) ? inType.readInt() : 1;
                            city = new City(strCityName, strCityCode, iCityType, context);
                        } catch (Exception ec) {
                            city = new City(strCityName, strCityCode, 1, context);
                        }
                        Global.lstCity.add(city);
                    }

                    try {
                        Global.iCurWallpaperCity = in.readInt();
                        if (iSize <= Global.iCurWallpaperCity && !enableMyLocation) {
                            Global.iCurWallpaperCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurWallpaperCity = 0;
                    }

                    try {
                        Global.iCurNotificationCity = in.readInt();
                        if (iSize <= Global.iCurNotificationCity && !enableMyLocation) {
                            Global.iCurNotificationCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurNotificationCity = 0;
                    }

                    try {
                        Global.iCurWidgetCity = in.readInt();
                        if (iSize <= Global.iCurWidgetCity && !enableMyLocation) {
                            Global.iCurWidgetCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurWidgetCity = 0;
                    }
                } else {
                    if (enableMyLocation) {
                        Global.iCurWallpaperCity = 100;
                        Global.iCurNotificationCity = 100;
                        Global.iCurWidgetCity = 100;
                    } else {
                        Global.iCurWallpaperCity = 0;
                        Global.iCurNotificationCity = 0;
                        Global.iCurWidgetCity = 0;
                    }
                }
            } else {
                String strPathFile = getPrivateDir(context) + "list.dat";
                FileInputStream fis = new FileInputStream(strPathFile);
                in = new DataInputStream(fis);

                int iSize = in.readInt();

                if (iSize > 0) {
                    iDefaultCity = Math.max(0, Math.min(iSize - 1, in.readInt()));
                    Global.iCurCity = 0;

                    for (int i = 0; i < iSize; i++) {
                        String strCityName = in.readUTF();
                        String strCityCode = in.readUTF();
                        int iCityType = 2;

                        city = new City(strCityName, strCityCode, iCityType, context);
                        Global.lstCity.add(city);
                    }

                    try {
                        Global.iCurEnglishWallpaperCity = in.readInt();
                        if (iSize <= Global.iCurEnglishWallpaperCity && !enableMyLocation) {
                            Global.iCurEnglishWallpaperCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishWallpaperCity = 0;
                    }

                    try {
                        Global.iCurEnglishNotificationCity = in.readInt();
                        if (iSize <= Global.iCurEnglishNotificationCity && !enableMyLocation) {
                            Global.iCurEnglishNotificationCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishNotificationCity = 0;
                    }

                    try {
                        Global.iCurEnglishWidgetCity = in.readInt();
                        if (iSize <= Global.iCurEnglishWidgetCity && !enableMyLocation) {
                            Global.iCurEnglishWidgetCity = 0;
                        }
                    } catch (Exception e) {
                        Global.iCurEnglishWidgetCity = 0;
                    }
                } else {
                    if (enableMyLocation) {
                        Global.iCurEnglishWallpaperCity = 100;
                        Global.iCurEnglishNotificationCity = 100;
                        Global.iCurEnglishWidgetCity = 100;
                    } else {
                        Global.iCurEnglishWallpaperCity = 0;
                        Global.iCurEnglishNotificationCity = 0;
                        Global.iCurEnglishWidgetCity = 0;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ec) {
            }
        }

        return Global.iCurCity;
    }

    public static boolean saveCityList(Context context) {
        try {
            City city;

            if (Global.isChineseLocale(context)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream oos = new DataOutputStream(out);

                ByteArrayOutputStream outType = new ByteArrayOutputStream();
                DataOutputStream oosType = new DataOutputStream(outType);

                oos.writeInt(Global.lstCity.size());
                oos.writeInt(iDefaultCity);

                for (int i = 0; i < Global.lstCity.size(); i++) {
                    city = Global.lstCity.get(i);
                    oos.writeUTF(city.getName());
                    oos.writeUTF(city.getCode());
                    oosType.writeInt(city.getCityType());
                }
                oos.writeInt(Global.iCurWallpaperCity);
                oos.writeInt(Global.iCurNotificationCity);
                oos.writeInt(Global.iCurWidgetCity);
                Util.writeToFile(out.toByteArray(), "listcn.dat", context);
                Util.writeToFile(outType.toByteArray(), "tlistcn.dat", context);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream oos = new DataOutputStream(out);

                oos.writeInt(Global.lstCity.size());
                oos.writeInt(iDefaultCity);

                for (int i = 0; i < Global.lstCity.size(); i++) {
                    city = Global.lstCity.get(i);
                    oos.writeUTF(city.getName());
                    oos.writeUTF(city.getCode());
                }
                oos.writeInt(Global.iCurEnglishWallpaperCity);
                oos.writeInt(Global.iCurEnglishNotificationCity);
                oos.writeInt(Global.iCurEnglishWidgetCity);
                Util.writeToFile(out.toByteArray(), "list.dat", context);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static int findCityInList(String strCityCode) {
        if (Global.lstCity != null) {
            for (int i = 0; i < Global.lstCity.size(); i++) {
                if (Global.lstCity.get(i).getCode().equals(strCityCode))
                    return i;
            }
        }
        return -1;
    }


    public static boolean addCityToList(City city, Context context) {
        boolean bResult = true;

        if (Global.lstCity.indexOf(city) == -1) {
            Global.lstCity.add(city);
            Global.iCurCity = Global.lstCity.size() - 1;
            saveCityList(context);
            return bResult;
        }
        return false;
    }


    public static boolean removeCityFromList(City city, Context context) {
        int iLoc = Global.lstCity.indexOf(city);

        if (iLoc == -1) {
            return false;
        }
        Global.lstCity.remove(city);
        Global.iCurCity = Math.min(iLoc, Global.lstCity.size() - 1);
        saveCityList(context);
        return true;
    }

    public static boolean reorderCityInList(int iStart, int iEnd, Context context) {
        if (iStart < 0 || iStart >= Global.lstCity.size() || iEnd < 0 || iEnd >= Global.lstCity.size() || iStart == iEnd)
            return false;

        int iTempCur = Global.iCurCity;
        String strCurCityCode = (Global.getCurCity() == null) ? null : Global.getCurCity().getCode();

        iDefaultCity = 0;

        City city = Global.lstCity.get(iStart);
        Global.lstCity.remove(iStart);
        Global.lstCity.add(iEnd, city);
        saveCityList(context);

        if (strCurCityCode != null) {
            int iCur = findCityInList(strCurCityCode);
            if (iCur >= 0 && iCur != iTempCur) {
                setCurCityIdx(iCur);
            }
        }
        setDefaultCityIdx(0, context);

        return true;
    }

    public static String getPrivateDir(Context context) {
        if (Global.strPrivateDir == null) {
            Global.strPrivateDir = context.getFilesDir().getAbsolutePath();
            if (Global.strPrivateDir.charAt(Global.strPrivateDir.length() - 1) != '/')
                Global.strPrivateDir += "/";
        }
        return Global.strPrivateDir;
    }

    public static String getSDCardDir() {
        if (Global.strSDCardDir == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                Global.strSDCardDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            else
                Global.strSDCardDir = "";
        }
        return Global.strSDCardDir;
    }

    public static boolean hasSDCard() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Dialog createLoadingDialog(Context mContext, String title, String msg, DialogInterface.OnDismissListener listener) {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setOnDismissListener(listener);
        return mProgressDialog;
    }

    public static boolean isWindmillRemastereVideoOrHDVideo() {
        return isUseRemastereVideo() || isUseHDVideo();
    }
}
