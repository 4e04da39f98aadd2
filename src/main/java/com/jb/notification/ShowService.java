/*
 * Runs a background service that periodically fetches notice ad data, shows it as a status-bar
 * notification, and records show, click, install and not-shown events for upload. All scheduling
 * goes through ServiceHandler on a private background thread: MSG_GET_NOTICE_DATA starts a fetch,
 * 1001 handles a fetched result, 1002 handles a failed one, 2001 uploads the gathered statistics
 * and 2002 checks whether a clicked app got installed within an hour. Notification clicks come
 * back into onStartCommand through PendingIntents aimed at this same service, and PackageReceiver
 * catches installs as they happen. Statistics live in showDataHashMap and noShowDataList and are
 * written back to preference strings after every change. Pending install checks are serialized to
 * a file on destroy, and the main thread and the handler thread share this state under the
 * service's own monitor.
 */
package com.jb.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.pellanex.goweather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShowService extends Service {
    public static final String TAG = ShowService.class.getSimpleName();
    public static final boolean DEBUG = false;
    
    /**
     * Cause codes stored in NoShowData.cause to say why an ad was not shown; 1001 handling picks
     * one per rejected ad.
     */
    public static final int NOSDCARD = 1;
    public static final int NOBITMAP = 2;
    public static final int HAVEDDIS = 3;
    public static final int HAVEDINSTALL = 4;
    public static final int FILTERPACKAGE = 5;
    /**
     * Message codes and delays, all in milliseconds: 10 minutes minimum start delay, 5 minutes
     * upload delay, 15 minutes retry after a failed fetch, and a 1 hour install window.
     */
    public static final int MSG_GET_NOTICE_DATA = 1000;
    public static final int DELAY_TIME_ONCREATE = 10 * 60 * 1000;
    public static final int UPLOAD_DATA_INTERVAL = 5 * 60 * 1000;
    public static final int FAILE_AGAIN_INTERVAL = 15 * 60 * 1000;
    public static final long CHECK_EFFECTINSTALL_INTERVAL = 60 * 60 * 1000;
    
    /**
     * Actions set on the click intents built in showNotificaiton and read back in onStartCommand.
     */
    public final static String ACITON_START_URL = "com.action.start_url";
    public final static String ACITON_START_MARKET = "com.action.start_market";
    public final static String ACITON_START_ACTIVITY = "com.action.start_activity";
    
    /**
     * Guards one-time setup, because onStartCommand runs again for every start request, including
     * each notification click.
     */
    private boolean isStart = false;
    private NotificationManager mNotificationManager;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper = null;
    /**
     * Latest ad taken from a 1001 message; showNotificaiton reads this field rather than taking
     * the ad as a parameter.
     */
    private NoticeAdData mNoticeAdData = null;
    /**
     * Not-shown events in arrival order, mirrored to a preference string by buildNoShowDataStr.
     */
    ArrayList<NoShowData> noShowDataList;
    /**
     * Show, click and install records keyed by the ad's logid, so one ad's events merge into one
     * record.
     */
    HashMap<String, NoticeData> showDataHashMap;
    /**
     * First-fetch delay in milliseconds, read from an integer resource in onStartCommand.
     */
    private int mFirstInterval = 0;
    String productId = "";
    private PackageReceiver packageManReceiver;
    /**
     * Maps each clicked ad that names a package to its click time in milliseconds; entries are
     * dropped after an install is seen or after CHECK_EFFECTINSTALL_INTERVAL.
     */
    HashMap<NoticeAdData, Long> mEffectiveInstallation;
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * One not-shown event, serialized as nowtime#id#type#cause#logid.
     */
    private static class NoShowData{
        String nowtime;
        String id;
        String logid;
        int type;
        int cause;
    }
    
    /**
     * Per-ad record, serialized as nowtime#id#show#click#install#logid; the three counts act as
     * 0/1 flags because the code only ever sets them to 1.
     */
    private static class NoticeData{
        String nowtime;
        String id;
        String logid;
        int showNumber;
        int clickNumber;
        int installNumber;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Lets a component in the same process that binds to the service get the instance directly.
     */
    public class LocalBinder extends Binder {
        ShowService getService() {
            return ShowService.this;
        }
    }
    
    @Override
    public void onCreate() {
        // A background-priority looper thread, so the network and file work started from
        // handleMessage stays off the main thread.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Setup runs once per instance, and is skipped when checkIsStart finds this service class
	    // running under another package; in that case showDataHashMap stays null.
	    if(!isStart && !checkIsStart()){
	        isStart = true;
	        
	        Resources resources = getResources();
	        mFirstInterval = resources.getInteger(NoticeUtils.getResourceId(this, "notice_firstInterval", "integer"));
	        productId = resources.getString(NoticeUtils.getResourceId(this, "noticead_productId", "string"));
	        
	        initShowData();
	        initNoShowData();
	        
	        // Restores pending install checks that onDestroy saved; a missing or unreadable file
	        // yields null, and the map starts empty.
	        mEffectiveInstallation = (HashMap<NoticeAdData, Long>) FileUtils.readSerializeFile("EffectiveInstallation2", this);
	        if(mEffectiveInstallation == null){
	            mEffectiveInstallation = new HashMap<NoticeAdData, Long>();
	        }
	        // Entries saved before a restart may already be older than the hour window, so they
	        // are dropped before any install broadcast is matched against them.
	        removeInvalidInstall();
	        
	        packageManReceiver = new PackageReceiver();
	        // Clears any queued fetch first, so that only one fetch is ever pending.
	        mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
	        // The previous fetch failed, so retry after 15 minutes instead of using the normal
	        // schedule.
	        if(NoticeUtils.getFailGetNotice(this)){
	            mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, FAILE_AGAIN_INTERVAL);
	        }else{
	            // setupTime plus the server-given interval gives the next due fetch time; an
	            // interval of 0 means no successful fetch has set one yet.
	            long setupTime = NoticeUtils.getTimeNoticead(this);
                long statisticenticeTime = NoticeUtils.getNextTimeNoticead(this);
                if(statisticenticeTime == 0){//没有接口连接
                    long firstTime = NoticeUtils.getFirstNoticead(this);
                    if(firstTime == 0){//first
                        mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, mFirstInterval);
                        NoticeUtils.setFirstNoticead(ShowService.this, System.currentTimeMillis());
                    }else{
                        // The first-fetch window has already passed, so wait the 10 minute
                        // minimum.
                        if(System.currentTimeMillis() >= (firstTime + mFirstInterval)){//延迟10分钟
                            mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, DELAY_TIME_ONCREATE);
                        }else{
                            // Example with a 30 minute first interval: first run at T and now at
                            // T+25min leaves 5 minutes, which is raised to 10.
                            long time = firstTime + mFirstInterval - System.currentTimeMillis();
                            if(time < DELAY_TIME_ONCREATE){
                                time = DELAY_TIME_ONCREATE;
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, time);
                        }
                    }
                }else{
                    // Same rule as the first-fetch case, but with the server-given interval
                    // counted from setupTime.
                    if(System.currentTimeMillis() >= (setupTime + statisticenticeTime)){
                        mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, DELAY_TIME_ONCREATE);
                    }else{
                        long time = setupTime + statisticenticeTime - System.currentTimeMillis();
                        if(time < DELAY_TIME_ONCREATE){
                            time = DELAY_TIME_ONCREATE;
                        }
                        mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, time);
                    }
                }
	        }
	    }
	    
	    // START_STICKY restarts can deliver a null intent, so click handling needs a real intent.
	    if(intent != null){
	        NoticeAdData tempAdData = (NoticeAdData) intent.getSerializableExtra(NoticeAdData.class.getSimpleName());
	        // A non-null ad extra means a notification was clicked; showDataHashMap is null only
	        // when setup was skipped.
	        if(tempAdData != null && showDataHashMap != null){
	            statisticesClickData(tempAdData);
	            
	            // Ads that name a package start an install watch: an upload in 5 minutes, and a
	            // 2002 check after one hour carrying the same ad object.
	            if(tempAdData.getPackageName() != null){
	                synchronized (ShowService.this) {
	                    mEffectiveInstallation.put(tempAdData, System.currentTimeMillis());
	                }
	                if(mServiceHandler != null){
	                    mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
	                    
	                    Message message = Message.obtain();
	                    message.what = 2002;
	                    message.obj = tempAdData;
                        mServiceHandler.sendMessageDelayed(message, CHECK_EFFECTINSTALL_INTERVAL);
	                }
	            }
	        }
	        
	        // URL clicks open the pushed URI with ACTION_VIEW; NEW_TASK is required when starting
	        // an activity from a service.
	        if(intent.getAction() != null && intent.getAction().equals(ACITON_START_URL)){
	            Intent start = new Intent("android.intent.action.VIEW",intent.getData());
	            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(start);
	        }else if(intent.getAction() != null && intent.getAction().equals(ACITON_START_MARKET)){
	            // A non-null context means the store package is installed, and the view is started
	            // from that context; otherwise it falls back to this service's context.
	            Context marketContext = NoticeUtils.isInstallOuterPackage(this, "com.android.vending");
	            if(marketContext != null){
                    Intent start = new Intent("android.intent.action.VIEW",intent.getData());
                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketContext.startActivity(start);
	            }else{
	                Intent start = new Intent("android.intent.action.VIEW",intent.getData());
	                start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            startActivity(start);
	            }
	        }
	    }
	    // Asks the system to recreate the service after it is killed, which is why the intent may
	    // later be null.
	    return START_STICKY;
	}
	
	/**
	 * Drops watches older than one hour; for example, a click recorded 90 minutes ago exceeds the
	 * 60 minute window and is removed through the iterator to avoid a concurrent-modification
	 * error.
	 */
	public void removeInvalidInstall(){
	    if(mEffectiveInstallation != null){
	        long nowtime = System.currentTimeMillis();
	        Iterator iterator = mEffectiveInstallation.keySet().iterator();
            while(iterator.hasNext()){
                NoticeAdData data = (NoticeAdData) iterator.next();
                long val = mEffectiveInstallation.get(data);
                if((nowtime - val) > CHECK_EFFECTINSTALL_INTERVAL){
                    iterator.remove();
                }
            }
	    }
	}
	
	/**
	 * Scans up to 255 running services; if the same class runs under a different package, this
	 * instance stops itself and returns true, so only one copy does the work.
	 */
	public boolean checkIsStart(){
        boolean isRun = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(0xFF);
        ComponentName cn = null;
        String pn = "";
        String cnName = "";
        int count = infos.size();
        for(int i=0;i<count;i++){
            cn = infos.get(i).service;
            pn = cn.getPackageName();
            cnName = cn.getClassName();
            if(!pn.equals(getPackageName()) && cnName.equals(ShowService.class.getName())){
                isRun = true;
                this.stopSelf();
                break;
            }
        }
        return isRun;
    }
	
	@Override
	public void onDestroy() {
	    
	    // Resets the guard, cancels all posted notifications and removes every message code the
	    // handler uses before quitting its looper.
	    isStart = false;
	    if(mNotificationManager != null){
	        mNotificationManager.cancelAll();
	    }
	    if(mServiceHandler != null && mServiceHandler.getLooper() != null){
	        mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
	        mServiceHandler.removeMessages(1001);
	        mServiceHandler.removeMessages(1002);
	        mServiceHandler.removeMessages(2001);
	        mServiceHandler.removeMessages(2002);
	        // Quitting ends the HandlerThread; any message posted afterwards is not delivered.
	        mServiceHandler.getLooper().quit();
	    }
	    if(showDataHashMap != null){
	        showDataHashMap.clear();
	    }
	    if(noShowDataList != null){
	        noShowDataList.clear();
	    }
	    
	    // Balances the registerReceiver call that PackageReceiver's constructor makes.
	    if(packageManReceiver != null){
	        unregisterReceiver(packageManReceiver);
	    }
	    
	    // Persists pending install checks so the next onStartCommand can restore them.
	    if(mEffectiveInstallation != null){
	        FileUtils.writeSerializeFile("EffectiveInstallation2", this, mEffectiveInstallation);
	    }
	    
	    super.onDestroy();
	}
	
	private class ServiceHandler extends Handler{
        public ServiceHandler() {
        }

        public ServiceHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Runs on the background looper; cases 1001, 2001 and 2002 take the service monitor
            // where they touch shared statistics or install watches.
            switch (msg.what) {
            case MSG_GET_NOTICE_DATA:
                getNoticeData();
                NoticeUtils.saveCurentTime(ShowService.this);
                break;
            // A fetched result: arg1 is the next fetch interval in milliseconds and obj is the ad,
            // or null when there is none.
            case 1001:
                NoticeUtils.setFailGetNotice(ShowService.this, false);
                // Clears the failure flag and stores the interval, then reschedules the next fetch
                // from it, replacing any fetch already queued.
                NoticeUtils.setNextTimeNoticead(ShowService.this, msg.arg1);
                mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
                mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, msg.arg1);
                
                mNoticeAdData = (NoticeAdData) msg.obj;
                if(mNoticeAdData != null){
                    NoticeUtils.setServerTimeAnchor(ShowService.this, mNoticeAdData.getNowTime());
                    String packageName = mNoticeAdData.getPackageName();
                    
                    // The ids in temp_L are ads already shown; each check below stops the ad and
                    // records one cause code, in the order HAVEDDIS, HAVEDINSTALL, NOSDCARD,
                    // FILTERPACKAGE.
                    ArrayList<String> tempAppList = (ArrayList<String>) FileUtils.readObjectFile("temp_L");
                    if(!(tempAppList != null && tempAppList.contains(mNoticeAdData.getId()))){
                        // Skip the ad if the app it promotes is already installed; ads with no
                        // package always pass this check.
                        if(packageName == null || NoticeUtils.isInstallOuterPackage(ShowService.this, packageName) == null){
                            // Requires mounted external storage, otherwise the ad is recorded as
                            // NOSDCARD.
                            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                List<String> packages = mNoticeAdData.getFilterPackages();
                                boolean isInstall = false;
                                // If any filter package is installed the ad is suppressed; an
                                // empty list passes.
                                for(int i=0;i<packages.size();i++){
                                    String temp = packages.get(i);
                                    Context tempcontext = NoticeUtils.isInstallOuterPackage(ShowService.this, temp);
                                    if(tempcontext != null){
                                        isInstall = true;
                                        break;
                                    }
                                }
                                if(!isInstall){
                                    if(mNoticeAdData.getPushType() != null){
                                        // The push type string must be numeric, or parseInt
                                        // throws; only types 0 to 3 show a notification, and any
                                        // other value is ignored without a record.
                                        final int push_type = Integer.parseInt(mNoticeAdData.getPushType());
                                        switch (push_type) {
                                        //符合通知栏
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        {
                                            // The icon loads asynchronously; the notification is
                                            // shown only if a bitmap arrives, otherwise the ad is
                                            // recorded as NOBITMAP.
                                            NoticeUtils.LoadIconTask task = new NoticeUtils.LoadIconTask(ShowService.this){
                                                @Override
                                                protected void onPostExecute(Bitmap result) {
                                                    super.onPostExecute(result);
                                                    if(result != null){
                                                        showNotificaiton(push_type, result);
                                                    }else{
                                                        statisticesNoShow(mNoticeAdData, NOBITMAP);
                                                    }
                                                }
                                            };
                                            task.execute(mNoticeAdData.getAppIcon());
                                        }
                                            break;

                                        default:
                                            break;
                                        }
                                    }
                                }else{
                                    statisticesNoShow(mNoticeAdData, FILTERPACKAGE);
                                }
                            }else{
                                statisticesNoShow(mNoticeAdData, NOSDCARD);
                            }
                        }else{
                            statisticesNoShow(mNoticeAdData, HAVEDINSTALL);
                        }
                    }else{
                        statisticesNoShow(mNoticeAdData, HAVEDDIS);
                    }
                }else{
                    // No ad was returned, so upload the pending statistics at once.
                    mServiceHandler.sendEmptyMessage(2001);
                }
                break;
            // A failed fetch: retry in 15 minutes and set the flag so a restart also uses the
            // retry delay.
            case 1002:
                //因为网络不通或者接口挂掉，间隔一段时间尝试连接。否则，到了指定时间不会继续去连接接口。
                mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
                mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, FAILE_AGAIN_INTERVAL);
                NoticeUtils.setFailGetNotice(ShowService.this, true);
                break;
            case 2001:
                // Several events each queue a delayed 2001, so dropping the rest collapses a burst
                // into one upload.
                mServiceHandler.removeMessages(2001);
                synchronized (ShowService.this) {
                // Only a successful upload clears the stored strings and the in-memory records; on
                // failure they stay and go out with the next upload.
                boolean isSuccess = uploadStaticesData();
                if(isSuccess){
                    NoticeUtils.setStatisticesNoticead(ShowService.this, "");
                    NoticeUtils.setStatisticesNoShow(ShowService.this, "");
                    if(showDataHashMap != null){
                        showDataHashMap.clear();
                    }
                    if(noShowDataList != null){
                        noShowDataList.clear();
                    }
                }
                }
                break;
                
            case 2002:
                // The install check fires one hour after the click and acts only if the watch is
                // still present, since PackageReceiver removes watches whose install it has
                // already counted.
                NoticeAdData tempAdData = (NoticeAdData) msg.obj;
                synchronized (ShowService.this) {
                if(tempAdData != null && tempAdData.getPackageName() != null && mEffectiveInstallation != null && mEffectiveInstallation.containsKey(tempAdData)){
                    String packagename = tempAdData.getPackageName();
                    Context tempcontext = NoticeUtils.isInstallOuterPackage(ShowService.this, packagename);
                    if(tempcontext != null){
                        statisticesInstallData(tempAdData);
                        
                        if(mServiceHandler != null){
                            mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
                        }
                    }
                    // The watch is removed whether or not the app was found, so each click is
                    // checked only once.
                    mEffectiveInstallation.remove(tempAdData);
                }
                }
                break;
            default:
                break;
            }
        }   
    }
	
	public void getNoticeData(){
        NoticeUtils.AdDataTask task = new NoticeUtils.AdDataTask(ShowService.this,mServiceHandler);
        task.execute(new String[]{"http://notice.example:8081/message/entrance?funid=1"});
	}	
	
	/**
	 * Sends both serialized statistic strings, show/click/install and not-shown, in a single
	 * request.
	 */
	public boolean uploadStaticesData(){
        return NoticeUtils.parseUploadResult(ShowService.this,"http://notice.example:8081/message/entrance?funid=2",NoticeUtils.getStatisticesNoticead(ShowService.this),
        		NoticeUtils.getStatisticesNoShow(ShowService.this));
	}
	
	/**
	 * Builds the click PendingIntent by push type: type 0 opens through the store, types 1 and 2
	 * open a URL, and type 3 leaves pending null, so that notification has no click action.
	 */
	public void showNotificaiton(int type,Bitmap bitmap){
	    final NoticeAdData data = mNoticeAdData;
	    PendingIntent pending = null;
    	switch (type) {
        case 0:
            Intent intentUrl = new Intent(ShowService.this, ShowService.class);
            intentUrl.putExtra(NoticeAdData.class.getSimpleName(), data);
            intentUrl.setAction(ACITON_START_MARKET);
            intentUrl.setData(Uri.parse(data.getPushUrl()));
            // Each intent targets this service and carries the ad as an extra, which is how
            // onStartCommand records the click.
            pending = PendingIntent.getService(ShowService.this, 0, intentUrl, PendingIntent.FLAG_UPDATE_CURRENT);
            break;
        case 1:
        case 2:
            Intent intent = new Intent(ShowService.this,ShowService.class);
            intent.setData(Uri.parse(data.getPushUrl()));
            intent.setAction(ACITON_START_URL);
            intent.putExtra(NoticeAdData.class.getSimpleName(), data);
            pending = PendingIntent.getService(ShowService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            break;
        default:
            break;
        }
        
        // Builds a custom RemoteViews layout with the loaded icon, app title, content and the
        // current time formatted as 24-hour.
        Notification notice = new Notification(R.drawable.noticead_nofityicon, data.getNotifyTitle(), System.currentTimeMillis());
        notice.contentView = new RemoteViews(getPackageName(), R.layout.noticead_layout);
        notice.contentView.setBitmap(R.id.app_icon, "setImageBitmap", bitmap);
        notice.contentView.setTextViewText(R.id.app_title, data.getAppTitle());
        notice.contentView.setTextViewText(R.id.notice_content, data.getNotifyContent());
        Time now = new Time();
        now.setToNow();
        String noticead_time = DateUtils.formatDateTime(this, now.toMillis(true),
                DateUtils.FORMAT_24HOUR
                | DateUtils.FORMAT_CAP_AMPM
                | DateUtils.FORMAT_SHOW_TIME);
        notice.contentView.setTextViewText(R.id.notice_time, noticead_time);
        notice.contentIntent = pending;
        // The notification is removed from the bar once the user taps it.
        notice.flags = Notification.FLAG_AUTO_CANCEL;

        String id = data.getId();
        // The notification id comes from the numeric ad id; for example, id "7" gives 8638. A
        // non-numeric id throws NumberFormatException.
        mNotificationManager.notify(Integer.parseInt(id)*1234, notice);
        
        statisticesShowData(data);
        
        //record has showed notification.
        ArrayList<String> tempAppList = (ArrayList<String>) FileUtils.readObjectFile("temp_L");
        if(tempAppList != null){
            tempAppList.add(id);
            FileUtils.writeObjectFile(tempAppList, "temp_L");
        }else{
            ArrayList<String> array = new  ArrayList<String>();
            array.add(id);
            FileUtils.writeObjectFile(array, "temp_L");
        }
        
        // Schedules an upload so the show record is sent in about 5 minutes.
        mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
	}
	
	/**
	 * The three statistic methods share one pattern: they find or create the logid's record, set
	 * one flag to 1 and rewrite the stored string; they are synchronized on the service.
	 */
	public synchronized void statisticesShowData(NoticeAdData tempData) {
        String uniqueId = tempData.getLogid();
        // A record already exists when a click or install came first, so that record is updated
        // rather than replaced.
        if(showDataHashMap.containsKey(uniqueId)){
            NoticeData oldObject = showDataHashMap.get(uniqueId);
            oldObject.showNumber = 1;
        }else{
            NoticeData tempObject = new NoticeData();
            tempObject.nowtime = tempData.getNowTime();
            tempObject.id = tempData.getId();
            tempObject.logid = tempData.getLogid();
            tempObject.showNumber = 1;
            showDataHashMap.put(uniqueId, tempObject);
        }
        buildShowDataStr();
	}
	
	public synchronized void statisticesClickData(NoticeAdData tempData) {
        String uniqueId = tempData.getLogid();
        if(showDataHashMap.containsKey(uniqueId)){
            NoticeData oldObject = showDataHashMap.get(uniqueId);
            oldObject.clickNumber = 1;
        }else{
            NoticeData tempObject = new NoticeData();
            tempObject.nowtime = tempData.getNowTime();
            tempObject.id = tempData.getId();
            tempObject.logid = tempData.getLogid();
            tempObject.clickNumber = 1;
            showDataHashMap.put(uniqueId, tempObject);
        }
        buildShowDataStr();
    }
	
	public synchronized void statisticesInstallData(NoticeAdData tempData) {
        String uniqueId = tempData.getLogid();
        if(showDataHashMap.containsKey(uniqueId)){
            NoticeData oldObject = showDataHashMap.get(uniqueId);
            oldObject.installNumber = 1;
        }else{
            NoticeData tempObject = new NoticeData();
            tempObject.nowtime = tempData.getNowTime();
            tempObject.id = tempData.getId();
            tempObject.logid = tempData.getLogid();
            tempObject.installNumber = 1;
            showDataHashMap.put(uniqueId, tempObject);
        }
        buildShowDataStr();
    }

	/**
	 * Serializes every record; map iteration order is not fixed, so record order may differ
	 * between calls.
	 */
	public void buildShowDataStr(){
	    StringBuilder builder = new StringBuilder();
	    Iterator iter = showDataHashMap.keySet().iterator();
	    NoticeData tempObject = null;
	    String tempkey;
	    while(iter.hasNext()){
	        tempkey = (String) iter.next();
	        tempObject = showDataHashMap.get(tempkey);
	        // For example, a shown and clicked ad gives "t#7#1#1#0#L1", and records are joined
	        // with "&".
	        builder.append(tempObject.nowtime).append("#").append(tempObject.id).append("#").append(tempObject.showNumber).append("#").append(tempObject.clickNumber).append("#").append(tempObject.installNumber).append("#").append(tempObject.logid);
	        if(iter.hasNext()){
	            builder.append("&");
	        }
	    }
	    
	    NoticeUtils.setStatisticesNoticead(ShowService.this, builder.toString());
	}
	
	/**
	 * Rebuilds records from the stored string; an empty string leaves the map empty. Each record
	 * must have six #-separated fields with numeric counts, or parsing throws.
	 */
	public void initShowData(){
	    if(showDataHashMap == null){
            showDataHashMap = new HashMap<String, ShowService.NoticeData>();
        }
        String paths = NoticeUtils.getStatisticesNoticead(ShowService.this);
        if(!paths.equals("")){
            String[] resultStr = paths.split("\\&");
            NoticeData tempObject;
            for(String path : resultStr){
                String[] temp = path.split("\\#");
                tempObject = new NoticeData();
                tempObject.nowtime = temp[0];
                tempObject.id = temp[1];
                tempObject.showNumber = Integer.parseInt(temp[2]);
                tempObject.clickNumber = Integer.parseInt(temp[3]);
                tempObject.installNumber = Integer.parseInt(temp[4]);
                tempObject.logid = temp[5];
                // Keyed by the logid field so later events for the same ad update this record.
                showDataHashMap.put(temp[5], tempObject);
            }
        }
	}
	
	/**
	 * Unlike the per-ad records, every call appends a new entry, so repeated rejections of one ad
	 * give several entries.
	 */
	public synchronized void statisticesNoShow(NoticeAdData tempData,int cause) {
        NoShowData tempObject = new NoShowData();
        tempObject.nowtime = tempData.getNowTime();
        tempObject.id = tempData.getId();
        // Type is always 1 for events recorded here.
        tempObject.type = 1;
        tempObject.cause = cause;
        tempObject.logid = tempData.getLogid();
        noShowDataList.add(tempObject);
        buildNoShowDataStr();
        
        if(mServiceHandler != null){
            mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
        }
    }

    /**
     * Same format as buildShowDataStr but with five fields, kept in list order.
     */
    public void buildNoShowDataStr(){
        StringBuilder builder = new StringBuilder();
        NoShowData tempObject = null;
        int count = noShowDataList.size();
        for(int i=0;i<count;i++){
            tempObject = noShowDataList.get(i);
            builder.append(tempObject.nowtime).append("#").append(tempObject.id).append("#").append(tempObject.type).append("#").append(tempObject.cause).append("#").append(tempObject.logid);
            if(i!=count-1){
                builder.append("&");
            }
        }
        NoticeUtils.setStatisticesNoShow(ShowService.this, builder.toString());
    }
    
    /**
     * Restores not-shown events from the stored string; each entry must have five #-separated
     * fields with numeric type and cause.
     */
    public void initNoShowData(){
        if(noShowDataList == null){
            noShowDataList = new ArrayList<ShowService.NoShowData>();
        }
        String path = NoticeUtils.getStatisticesNoShow(ShowService.this);
        if(!path.equals("")){
            String[] resultStr = path.split("\\&");
            NoShowData object;
            for(String str : resultStr){
                String[] temp = str.split("\\#");
                object = new NoShowData();
                object.nowtime = temp[0];
                object.id = temp[1];
                object.type = Integer.parseInt(temp[2]);
                object.cause = Integer.parseInt(temp[3]);
                object.logid = temp[4];
                noShowDataList.add(object);
            }
        }
    }
    
    /**
     * Counts installs that happen within the hour after a click, without waiting for the 2002
     * check.
     */
    public class PackageReceiver extends BroadcastReceiver{
        
        /**
         * Registers itself when built, so constructing it in onStartCommand starts listening and
         * onDestroy must unregister it.
         */
        public PackageReceiver(){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(this, filter);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                // The data string has the form "package:<name>", so removing the prefix leaves the
                // bare package name.
                packageName = packageName.substring("package:".length());
                synchronized (ShowService.this) {
                if(mEffectiveInstallation != null){
                    Iterator iterator = mEffectiveInstallation.keySet().iterator();
                    while(iterator.hasNext()){
                        NoticeAdData data = (NoticeAdData) iterator.next();
                        String pname = data.getPackageName();
                        if(pname != null && pname.equals(packageName)){
                            long val = mEffectiveInstallation.get(data);
                            long nowtime = System.currentTimeMillis();
                            // An install counts only within one hour of the click; either way the
                            // watch is then removed.
                            if((nowtime - val) <= CHECK_EFFECTINSTALL_INTERVAL){
                                statisticesInstallData(data);
                                if(mServiceHandler != null){
                                    mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
                                    // Handler.removeMessages with an object matches obj by
                                    // reference, so only the 2002 message for this exact ad object
                                    // is cancelled.
                                    mServiceHandler.removeMessages(2002,data);//移除此消息
                                }
                            }
                            iterator.remove();
                            // Stops after the first matching watch, so at most one entry is
                            // counted per broadcast.
                            break;
                        }
                    }
                }
                }
            }
        }
    }
}
