package com.pellanex.goweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import com.evrotia.advsdk.adview.AdListener;
import com.evrotia.advsdk.adview.AdvInfo;
import com.evrotia.advsdk.adview.GOWeatherAdView;
import com.evrotia.core.util.Loger;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
import com.pellanex.goweather.samsung.transition.TransitionAnimation;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApp extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        Animation.AnimationListener, Handler.Callback, ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
        WeatherNow.IEventListener, WeatherForecast.IEventListener, ContextMenuManager.OnContextListener,
        AdFoldingView.FoldingListener {

    class ProfileParser {
        private static final int STATUS_NONE = 0;
        private static final int STATUS_USER = 1;
        private static final int STATUS_PSV = 2;
        private static final int STATUS_HOST = 3;
        private static final int STATUS_GPS_DESCRIPTION = 4;
        private static final int STATUS_NOTICE_INFO = 5;

        private int mState = STATUS_NONE;

        public ProfileParser() {
        }

        /**
         * The stream is always closed here. Each getString throws JSONException when its key is
         * missing, so the fields set before that key keep their new values and the rest keep their
         * old ones.
         */
        public void parser(InputStream is) throws Exception {
            String str = Global.readInputStream(is);
            is.close();
            if (str == null) {
                return;
            }
            JSONObject obj = new JSONObject(str);
            Global.use_tuba = obj.getString("use_tuba");
            Global.saveStringSetting(WeatherApp.this, "use_tuba", Global.use_tuba);

            String host = obj.getString("serverhost");
            if(!Global.strServerHost.equalsIgnoreCase(host)){
                Global.strServerHost = Global.SERVER_NAME;
            }

            String tuba_desc = obj.getString("gps_description");
            if (!Global.gps_description.equalsIgnoreCase(tuba_desc)) {
                Global.gps_description = tuba_desc;
            }

            JSONObject user = obj.getJSONObject("user");
            // A non-numeric user msg throws NumberFormatException out of the parser.
            UpdateInfo.uid = Integer.parseInt(user.getString("msg"));

            JSONObject psv = obj.getJSONObject("psv");
            String result = psv.getString("result");
            // Any psv result other than "1", "2" or "3" leaves the previous update type in place.
            if (result.equalsIgnoreCase("3")) {
                UpdateInfo.updatetype = 3;
            } else if (result.equalsIgnoreCase("2")) {
                UpdateInfo.updatetype = 2;
            } else if (result.equalsIgnoreCase("1")) {
                UpdateInfo.updatetype = 1;
            }
            UpdateInfo.updateDesp = psv.getString("msg");
            UpdateInfo.updateUrl = psv.getString("url");
            UpdateInfo.updateTime = psv.getString("launch_date");
            UpdateInfo.newVersion = psv.getString("version");

            JSONObject notice_info = obj.getJSONObject("notice_info");

            // Only the field for the current locale is written. The Chinese and English title,
            // more text and max id are kept separately.
            if (Global.isChineseLocale(WeatherApp.this)) {
                UpdateInfo.strTitle = notice_info.getString("title");
            } else {
                UpdateInfo.strEnTitle = notice_info.getString("title");
            }

            if (Global.isChineseLocale(WeatherApp.this)) {
                UpdateInfo.strMore = notice_info.getString("more");
            } else {
                UpdateInfo.strEnMore = notice_info.getString("more");
            }
            String strValue = notice_info.getString("max_nid").trim();

            // A blank max_nid after trimming keeps the stored id.
            if (!strValue.equals("")) {
                if (Global.isChineseLocale(WeatherApp.this)) {
                    UpdateInfo.strMaxId = strValue;
                } else {
                    UpdateInfo.strEnMaxId = strValue;
                }
            }
        }
    }

    /**
     * This flag is static, so it is shared by every instance and survives the activity being
     * recreated.
     */
    private static boolean bThemeChanged = false;

    public static boolean isBThemeChanged() {
        return bThemeChanged;
    }

    public static void setBThemeChanged(boolean flag) {
        Loger.d("Test", "setBThemeChanged changed = " + flag);
        bThemeChanged = flag;
    }

    private PageFlipTransitionView mPageFlipView;

    private ServiceConnection connection;
    Handler mHandler;
    private MediaPlayer player;
    private Animation mBtnRightIn;
    private ProgressDialog progressDlg;

    private Handler hActionDelay;
    private int showCount;
    private float mAnthorX;
    private float mAnthorY;
    private View mMainView;
    private View mAdView;

    private ADBean bean;

    private List<AoYunInfo> aoYunInfos;
    private int mDuration;

    private static Bitmap takeScreenShot(Activity pActivity){
        Bitmap rBmp = null;
        View rView = pActivity.getWindow().getDecorView();
        rView.setDrawingCacheEnabled(true);
        rView.buildDrawingCache();
        rBmp = rView.getDrawingCache();

        Rect rStatusBarFrame = new Rect();
        pActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rStatusBarFrame);
        int statusBarHeight = rStatusBarFrame.top;
        int width = pActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = pActivity.getWindowManager().getDefaultDisplay().getHeight();

        // The window's status bar height is cut from the top. A 480x800 display with a 38-pixel
        // bar gives a 480x762 bitmap.
        Bitmap rBitmap = Bitmap.createBitmap(rBmp, 0, statusBarHeight,width, height-statusBarHeight);
        // The crop has to come first, because rBmp is the drawing cache that this call discards.
        rView.destroyDrawingCache();

        return rBitmap;
    }

    private Bitmap curBmp;
    private Bitmap preBmp;
    private Bitmap nextBmp;

    private GOWeatherAdView adView;

    @Override
    public void onFoldingOver(int type) {
    }

    @Override
    public void onPageSizeChange(int width, int height) {
        // Non-positive sizes are ignored, since Bitmap.createBitmap rejects them. Each ARGB_8888
        // page takes 4 bytes per pixel, so 480x800 costs 1,536,000 bytes, twice over.
        if (width > 0 && height > 0) {
            log("onPageSizeChange.......");
            curBmp = Bitmap.createBitmap(((BitmapDrawable)getResources().
                    getDrawable(R.drawable.static_bg_cloudy_day)).getBitmap());
            preBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            nextBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void onPageTurnAnimFinish() {
    }

    @Override
    public void onPagebackAnimFinish() {
    }

    boolean isFirst;
    private void startRegAndUpdate() {
        // The saved info is loaded before unNotice is cleared, so saveInfo writes back the loaded
        // values with only that flag changed.
        UpdateInfo.loadInfo(this);
        if (isFirst) {
            UpdateInfo.unNotice = false;
            UpdateInfo.saveInfo(this);
        }
        new RegAndUpdateThread(1).start();
    }



    private HttpURLConnection getURLConnection(String url) throws Exception {
        HttpURLConnection conn = null;
        String proxyHost = Proxy.getDefaultHost();
        // With a system default proxy, the connection goes through it as an HTTP proxy on the
        // default port. Otherwise it connects directly.
        if (proxyHost != null) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        return conn;
    }


    private static boolean bChanged = false;

    public static boolean isBChanged() {
        return bChanged;
    }

    public static void setBChanged(boolean flag) {
        bChanged = flag;
    }

    public void deleteFileInDirectory(String path) {
        // list() returns null when path is not a directory, and then nothing happens. Only direct
        // entries are deleted, and a non-empty subdirectory stays because File.delete fails on it.
        String[] files = new File(path).list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                new File(path + "/" + files[i]).delete();
            }
            return;
        }
    }

    /**
     * Logging is turned off, and calls to it do nothing.
     */
    private static final void log(String txt) {
    }

    /**
     * For the video background, wallpaper, theme skin and widget skin, the last choice is restored
     * when it differs from the current one or the current one is missing. The restore happens only
     * if the last choice's resources exist.
     */
    private void changeValueToLast() {
        if ((Global.strLastBackground != null && !Global.strLastBackground.equals(Global.strCurrentBackground))
                || !Global.isUseVideoExist(this)) {
            // Only these three video packages can be restored. Any other last value leaves the
            // current background as it is.
            if ("com.pellanex.nightvideo".equals(Global.strLastBackground)) {
                if (Global.isNightVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
                }
            } else if ("com.pellanex.android.VideoResources".equals(Global.strLastBackground)) {
                if (Global.isHDVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
                }
            } else if ("com.pellanex.defaultVideosRemastered".equals(Global.strLastBackground)) {
                if (Global.isRemasteredVideoExist(this)) {
                    Global.strCurrentBackground = Global.strLastBackground;
                    Global.saveStringSetting(this, "strCurrentBackground", Global.strCurrentBackground);
                }
            }
        }

        if ((Global.strLastPaperBackground != null && !Global.strLastPaperBackground.equals(Global.strCurrentPaperBackground))
                || (Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground)
                && !Global.isWallpaperAnimateExist(this, Global.strCurrentPaperBackground))
                || (!Global.isUseAnimateWallpaper(Global.strCurrentPaperBackground)
                && !Global.isWallpaperExist(this, Global.strCurrentPaperBackground))) {

            if ((Global.isUseAnimateWallpaper(Global.strLastPaperBackground)
                    && Global.isWallpaperAnimateExist(this, Global.strLastPaperBackground))
                    || (!Global.isUseAnimateWallpaper(Global.strLastPaperBackground)
                    && Global.isWallpaperExist(this, Global.strLastPaperBackground))) {
                Global.strCurrentPaperBackground = Global.strLastPaperBackground;
                Global.saveStringSetting(this, "strCurrentPaperBackground", Global.strCurrentPaperBackground);
                // Wallpaper and widget changes are broadcast so other components can redraw. Theme
                // and video changes are only saved.
                sendBroadcast(new Intent("com.pellanex.weather.wallpaperchanged"));
            }
        }

        if ((Global.strLastThemeSkin != null && !Global.strLastThemeSkin.equals(Global.strCurrentThemeSkin))
                || !Global.isThemeSkinExist(this, Global.strCurrentThemeSkin)) {
            if (Global.isThemeSkinExist(this, Global.strLastThemeSkin)) {
                Global.strCurrentThemeSkin = Global.strLastThemeSkin;
                Global.saveStringSetting(this,
                        "strCurrentThemeSkin", Global.strCurrentThemeSkin);
            }
        }

        if ((Global.strLastWidgetSkin != null && !Global.strLastWidgetSkin.equals(Global.strCurrentWidgetSkin))
                || !Global.isWidgetSkinExist(this, Global.strCurrentWidgetSkin)) {
            if (Global.isWidgetSkinExist(this, Global.strLastWidgetSkin)) {
                Global.strCurrentWidgetSkin = Global.strLastWidgetSkin;
                Global.saveStringSetting(this, "strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
                sendBroadcast(new Intent("com.pellanex.weather.widgetchanged"));
            }
        }
    }

    private boolean mAnimationFlag;

    private void initProgressDlg() {
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.checkingupdate));
        progressDlg.show();
    }

    private void dismissProgressDlg() {
        // The field is cleared only when the dialog was showing. A dialog that is already
        // dismissed stays referenced.
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    private RelativeLayout ads_layout;

    class GoWeatherAdListener implements AdListener{

        @Override
        public void onAdClick(AdvInfo info, String[] strings) {
        }

        @Override
        public void onAdShow(AdvInfo info, String[] strings) {
        }

        @Override
        public void onAfterAdClick(AdvInfo advInfo, String[] strings) {

        }

        @Override
        public void onClickAdClose(List<AdvInfo> advInfos, String[] strings) {
            // Closing the ad hides the layout and destroys the ad view. onRefresh shows the layout
            // again, but not the destroyed view.
            if(ads_layout!=null){
                ads_layout.setVisibility(View.GONE);
                adView.onDestroy();
            }
        }

        @Override
        public void onCloseAfterWaitShow() {

        }

        @Override
        public void onRefresh(List<AdvInfo> advInfos, String[] strings) {
            if(ads_layout != null && ads_layout.getVisibility() != View.VISIBLE){
                ads_layout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void saveEliteClick(){
        // Read, increment and write are separate steps, so two concurrent callers can lose a
        // click.
        SharedPreferences sp = getSharedPreferences("statisticsData",0);
        int nCount = sp.getInt("elite_click",0);
        nCount++;
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("elite_click", nCount);
        edit.commit();
    }

    private SharedPreferences aoyunSharedPreferences;

    private void refreshAoYunInfo() {
        boolean flag = false;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("http://ads.example:8082/goweather/adv?");
            sb.append("i=");
            sb.append(UpdateInfo.imei);

            sb.append("&u=");
            sb.append(UpdateInfo.uid);
            sb.append("&bn=1");
            sb.append("&pid=");
            sb.append(UpdateInfo.pid);
            sb.append("&psv=");
            sb.append(Global.getAppVersion(WeatherApp.this));

            sb.append("&lang=");
            if (Global.isChineseLocale(this)){
                sb.append("cn");
            }else{
                sb.append("en");
            }

            sb.append("&nid=");
            sb.append(getAoYunTimestamp());

            sb.append("&pv=");
            String str = getAoYunInfoId();

            // Each stored id is paired with the current showCount, so showCount 3 and stored ids
            // "12_15" give "pv=3|12_3|15". With nothing stored, split returns one empty element
            // and the parameter becomes "pv=3|".
            String[] ids = str.split("_");
            for (int i = 0; i < ids.length; i++) {
                if (i != 0) {
                    sb.append("_");
                }
                sb.append(showCount + "|" + ids[i]);
            }

            sb.append("&mod=");
            sb.append(Build.MODEL);

            if(!HttpConn.checkNetwork(WeatherApp.this))
                return;
            // Only spaces are escaped. Any other character in the IMEI, model or ids goes into the
            // URL as it is.
            String aoYun=sb.toString().replaceAll(" ", "%20");

            HttpURLConnection conn=(HttpURLConnection)(new URL(aoYun).openConnection());

            conn.setRequestProperty("User-Agent", HttpConn.userAgent);
            conn.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, "
                    + "application/xml, "
                    + "text/vnd.wap.wml, "
                    + "text/html, "
                    + "application/xhtml+xml, "
                    + "*/*"
                    + ";q=0.6");

            conn.setDoInput(true);
            conn.connect();

            if(conn.getResponseCode()!=200)
                return;

            // showCount is cleared only after an HTTP 200. A missing network or any other status
            // keeps the count for the next request.
            showCount = 0;
            flag = getAoYunInfo(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The timestamp is saved, and the UI told, only when parsing succeeded, at least one entry
        // was kept and the locale is Chinese. Otherwise the next request sends the old nid again.
        if (flag && aoYunInfos.size() != 0 && Global.isChineseLocale(this)) {
            saveAoYunTimestampToLocal(aoYunInfos.get(0).getTimestamp());
            // notify the UI that new notice info is available
            hActionDelay.sendEmptyMessage(24);
        }
    }

    /**
     * Returns true only for a non-empty notice_info array. An empty array leaves both aoYunInfos
     * and the stored ids untouched.
     */
    private boolean getAoYunInfo(InputStream is) {
        String str = null;
        try {
            String result = Global.readInputStream(is);
            is.close();
            if (result == null) return false;
            JSONObject obj = new JSONObject(result);
            JSONArray jsonArray = obj.getJSONArray("notice_info");

            int i;
            AoYunInfo aoYunInfo;
            if(jsonArray.length() > 0){
                // The list is cleared before parsing. If an entry lacks advid, last_time or link,
                // the exception leaves it holding only the entries read so far, and the method
                // returns false.
                aoYunInfos.clear();
                String ids = "";
                for(i = 0; i < jsonArray.length(); i++){
                    obj = (JSONObject) jsonArray.get(i);
                    str = obj.getString("title");
                    // Entries whose title is empty or "0" are skipped and add no id.
                    if(str != null && !str.equals("") && !str.equals("0")){
                        aoYunInfo = new AoYunInfo();
                        aoYunInfo.setInfo(str);
                        aoYunInfo.setAdvId(obj.getString("advid"));
                        aoYunInfo.setTimestamp(obj.getString("last_time"));
                        aoYunInfo.setLink(obj.getString("link"));
                        aoYunInfos.add(aoYunInfo);
                        if (i == 0) {
                            ids = aoYunInfo.getAdvId();
                        } else {
                            ids = ids + "_" + aoYunInfo.getAdvId();
                        }
                    }
                }
                // The "_"-joined ids are what the next request sends back as pv.
                saveAoYunIdToLocal(ids);
                return true;
            }
        }catch(JSONException ex){
            ex.printStackTrace();
            return false;
        }  catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void saveAoYunIdToLocal(String id) {
        if (id != null) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putString("aoyunid", id);
            editor.commit();
        }
    }

    private String getAoYunInfoId() {
        return aoyunSharedPreferences.getString("aoyunid", "");
    }

    private void saveAoYunTimestampToLocal(String time) {
        if (time != null) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putString("timestamp", time);
            editor.commit();
        }
    }

    private String getAoYunTimestamp() {
        // "0" is the timestamp sent before any notice has been saved.
        return aoyunSharedPreferences.getString("timestamp", "0");
    }

    private void saveAoYunCountToLocal(int count) {
        // Counts add up across calls, and zero or negative counts are ignored.
        if (count > 0) {
            SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
            editor.putInt("show", aoyunSharedPreferences.getInt("show", 0) + count);
            editor.commit();
        }
    }

    /**
     * Reading the count also resets it to 0, so each stored count is returned only once.
     */
    private int getAoYunCountFromLocal() {
        int count = aoyunSharedPreferences.getInt("show", 0);
        SharedPreferences.Editor editor = aoyunSharedPreferences.edit();
        editor.putInt("show", 0);
        editor.commit();
        return count;
    }

private Button mButton;

    private void openFlipPage(){
        mButton.setVisibility(View.INVISIBLE);
        mPageFlipView.setVisibility(View.VISIBLE);
        mAdView.setVisibility(View.VISIBLE);

        mPageFlipView.setViews(mMainView, mAdView);

        TransitionAnimation animation = new TransitionAnimation();
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator(1.5f));

        // The page opens from the corner (0,0) to the anchor. closeFlipPage runs the same path in
        // reverse.
        mPageFlipView.setAnchor(0, 0);
        mPageFlipView.setDstAnchor(mAnthorX, mAnthorY);
        mPageFlipView.setAnimation(animation);
        mPageFlipView.startAnimation(animation);
        mMainView.setVisibility(View.INVISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setFocusable(true);
                if (player != null) {
                    player.pause();
                }
                // The video is paused before message 0 is sent, so the ad page is shown with
                // playback stopped.
                mHandler.sendEmptyMessage(0);
                // bean must be non-null by the time the opening flip ends, since this line does
                // not check it.
                bean.mDisplayCount++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    private void closeFlipPage(){
        mPageFlipView.setViews(mMainView, mAdView);
        TransitionAnimation animation = new TransitionAnimation();
        // mDuration must be at least 200, because Animation.setDuration rejects negative values.
        // For example, 1200 gives a 1000 ms close.
        animation.setDuration(mDuration - 200);
        animation.setInterpolator(new DecelerateInterpolator(1.5f));

        mPageFlipView.setAnchor(mAnthorX, mAnthorY);
        mPageFlipView.setDstAnchor(0, 0);
        mPageFlipView.setAnimation(animation);
        mPageFlipView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAdView.setVisibility(View.INVISIBLE);
                mMainView.setVisibility(View.INVISIBLE);

                mPageFlipView.setVisibility(View.VISIBLE);
                mAnimationFlag = true;
                // Pending message 0 from the opening flip is dropped, so it cannot act while the
                // page closes.
                mHandler.removeMessages(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAdView.setVisibility(View.INVISIBLE);
                mPageFlipView.setVisibility(View.INVISIBLE);
                mMainView.setVisibility(View.VISIBLE);

                // The button comes back only while the bean still has a positive limit. A null
                // bean hides it.
                if(bean != null && bean.mLimit > 0){
                    mButton.setVisibility(View.VISIBLE);
                    mButton.startAnimation(mBtnRightIn);
                }else {
                    mButton.setVisibility(View.INVISIBLE);
                }
                mAnimationFlag = false;

                if (player != null) {
                    player.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void startGOWeatherExRecommend(){
        final Intent intent = new Intent(this, RecommendWeatherEx.class);
        startActivity(intent);
    }

}
