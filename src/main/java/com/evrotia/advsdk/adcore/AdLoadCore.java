/*
 * Chooses boot and shutdown splash ads from a local cache and refreshes that cache from a server.
 * getBootAdv and getClosedAdv pick a matching non-default ad, fall back to a default one, then
 * count and save the display. StartUpdate checks the request flag through IsNeedGetAdv and starts
 * an AdThread countdown. onTimerOver posts to a Handler, so getNetAdElement runs on the Handler's
 * thread. onHandleHttpEvent stores the daily limit under key 4, writes icon bytes to private
 * files, drops unusable entries and replaces the cache. onAdClick performs an ad's click action.
 */
package com.evrotia.advsdk.adcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.evrotia.advsdk.adcommon.AdLoadDatabaseAdapter;
import com.evrotia.advsdk.adcommon.AdLoadElement;
import com.evrotia.advsdk.adcommon.AdLoadHttpAdapter;
import com.evrotia.advsdk.adcommon.AdLoadLimitElement;
import com.evrotia.advsdk.adcommon.AdShowLimitDBAdapter;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 
 * <br>类描述: 推荐应用页 CORE
 * <br>功能详细描述:
 * 
 */
public class AdLoadCore implements IHttpEventObserver ,AdThreadLister {
	
	private Context mContext = null;  //取得数据库用
    
	private static final String TAG = "ADV";
	/**
	 * Row limit for every getAllAdData query in this class.
	 */
	private static int ADVMAXNUM = 10;
	/**
	 * Passed as the spacing argument to updateDisplayData and updateClickCount.
	 */
	private static int MINSHOWSPACE = 30; //最小间隔时间 ， 分钟
	/**
	 * Set by the boot and shutdown paths and by IsTodayAds; StartUpdate reads it through
	 * getAdvRequest.
	 */
	private boolean m_bAdvReq;
	/**
	 * Countdown handed to AdThread, which counts it down in one-second sleeps.
	 */
	private int mStartTime = 2;    //取广告的等待时间
	private final int CODE_NETTHREAD = 0 ; //向网络取广告条目的线程
    private AdLoadHttpAdapter mAdHttp = null;
    /**
     * Latest server time recorded by IsNeedGetAdv, sent with every request. It starts empty, so
     * any non-empty server time compares greater.
     */
    private String mLastGetAdvTime = "";
    /**
	 * 用于NetAdThread计时结束后，在主线程从网络取广告
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			super.handleMessage(msg);
			switch (msg.what) {
			case CODE_NETTHREAD:
				getNetAdElement();
				break;
			default:
				break;
			}
		}
	};
    private AdThread mNetAdThread = null;
    /**
     * Default app ID, used in requests until setAppID replaces it.
     */
    private String mAppID = "1";
    
    public AdLoadCore(Context c) {
		super();
		mContext = c;
		mAdHttp = new AdLoadHttpAdapter(mContext, this);
	}
    
    /**
     * <br>功能简述: 设置 应用的ID ，用于请求广告
     * <br>功能详细描述:
     * <br>备注:
     * @param appId
     */
    public void setAppID(String appId){
    	mAppID = appId;
    }
    
    /**
     * <br>功能简述: 取得应用的ID
     * <br>功能详细描述:
     * <br>备注:
     * @return
     */
    public String getAppID(){
    	return mAppID;
    }
    
    /**
	 * <br>功能简述: 根据开机和非开机,取不同的广告
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param boot
	 */
	public AdLoadElement getAdvInfo(boolean boot){
		if(boot){
			return getBootAdv();
		} else {
			return getClosedAdv();
		}
	}
	@Override
	public void onHandleHttpEvent(Object data) {
	}
	@Override
	public void onHandleHttpEvent(Object data, int mLimitDate, int mLimitTimes) {
		// Unchecked cast: data is expected to be a list of AdLoadElement or null.
		ArrayList<AdLoadElement> responseData = (ArrayList<AdLoadElement>)data;
		AdShowLimitDBAdapter  mAdvlimitDB = new AdShowLimitDBAdapter(mContext);
		// Key 4 holds this slot's daily limit. It is rewritten only when the server date changes,
		// so a second reply on the same day does not reset the remaining count.
		AdLoadLimitElement advLimitA = mAdvlimitDB.getAdData(4);		
		if(advLimitA.mUpdateDate != mLimitDate){
			advLimitA.mUpdateDate = mLimitDate;
			advLimitA.mShowLitmitTimes = mLimitTimes;
			mAdvlimitDB.addAdData(advLimitA);
		}
		mAdvlimitDB.close();
		
		// The limit record is already saved, so even an empty reply updates it.
		if (responseData == null || responseData.size() <= 0) {
			return;
		}
		Util.writeLog("AdLoadCore::onHandleHttpEvent responseData Count = "+responseData.size() + ";",null);
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		Iterator<AdLoadElement> it = responseData.iterator();
		while (it.hasNext()) {
			AdLoadElement e = it.next();
			// Entries the server marks as not shown are removed before caching.
			if(e.m_nIsShow != 1){
				it.remove();
			}else{
				// With no icon bytes, the entry is kept only if a file named "<advId>.<mediaType>"
				// already exists in the app's files directory; otherwise it is dropped. Example:
				// id 12 with type png looks for 12.png.
				if (e.m_IconData == null || e.m_IconData.length <= 0) {
					adDB.getAdData(e.m_nAdvId);
					String filename = String.format("%d.%s",  e.m_nAdvId, e.m_strMediaType);
					String sdpath = new File(mContext.getFilesDir(), filename).getPath();
					
					File f = new File(sdpath);
					if(f.exists() == true)
					{
						continue;
					}
					Log.i(TAG , "AdLdCr::onHdlHttpEvt, IconData is null, droped it!");
					it.remove();
					continue;
				}
				else	{
					Log.i(TAG , "AdLdCr::onHdlHttpEvt, IconData itself!");
					// Writes the bytes to a private file with the same naming rule, replacing any
					// earlier file. An entry whose write fails is removed from the list, so it is
					// not cached.
					String filename = String.format("%d.%s", e.m_nAdvId, e.m_strMediaType);
					FileOutputStream outputStream = null;
					try {
						outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
						Log.i(TAG , "m_IconData.length="+e.m_IconData.length);
						outputStream.write(e.m_IconData);
						
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						it.remove();
					} catch (IOException e1) {
						e1.printStackTrace();
						it.remove();
					} finally {
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
				}
				
			}
		}
		
		// Expired rows are deleted only when at least one usable entry remains to insert.
		if (responseData.size() > 0) {
			adDB.deleteExpireData();
			
			Log.i(TAG , "AdLdCr::onHdlHttpEvt, insertAdLoadElements!count:"+responseData.size());
			adDB.insertAdLoadElements(responseData);
		}
		adDB.close();
	}
	@Override
	public void onException(int errorCode) {
		Log.i(TAG , "AdLdCr::onHdlHttpEvt, onException");
	}
	/**
     * <br>功能简述: 从网络获取数据
     * <br>功能详细描述:
     * <br>备注:
     */
	public void  getNetAdElement(){
    	//取得广告列表
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		String userData = adDB.getAllUserData();
		adDB.close();
		getAdvIds();//得到广告id
		Util.writeLog("user log: "+ userData + "; adv Ids: ",null);
		Util.writeLog("begin to get advs from net ",null);
		// Sends the stored user data and the last recorded server time. The reply arrives in
		// onHandleHttpEvent.
		mAdHttp.getAdData(mAppID, userData, "", mLastGetAdvTime);
    }
	
	
	/**
     * <br>功能简述: 取得开机广告
     * <br>功能详细描述:
     * <br>备注:
     * @return
     */
    public AdLoadElement getBootAdv() {
    	
		// Position 1 is boot. A non-default ad is unusable when it is missing, hidden, or already
		// shown m_nAdvTimes times; in that case a refresh is flagged and a default ad is tried,
		// with no show cap checked for it.
		AdLoadElement temp = getAdvDetailInfo(1, 0);
		if (temp==null || temp.m_nIsShow != 1 || temp.m_nDisplayCount >= temp.m_nAdvTimes) {
			SetAdvRequest(true);
			temp = getAdvDetailInfo(1, 1);
			if (temp==null || temp.m_nIsShow != 1) {
				return null;
			} else {
				temp.m_nDisplayCount ++;
				AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
				adDB.updateDisplayData(temp, MINSHOWSPACE);
				adDB.close();
			}
		} else {
			// Example: shown 4 of 5 times gives a count of 5, which flags a refresh but still
			// shows the ad this time. The next call then falls back to the default ad.
			temp.m_nDisplayCount ++;
			if(temp.m_nDisplayCount>= temp.m_nAdvTimes)
			{
				SetAdvRequest(true);
			}
			long startTime = SystemClock.uptimeMillis();
			AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
			adDB.updateDisplayData(temp, MINSHOWSPACE);
			adDB.close();
			Util.writeLog("AdLoadCore::getBootAdv updateDisplayData time: " + (SystemClock.uptimeMillis()-startTime) + " ms",null);
		}
		
		return temp;
    }
    /**
     * <br>功能简述: 取得关机广告
     * <br>功能详细描述:
     * <br>备注:
     * @return
     */
    public AdLoadElement getClosedAdv() {
    	//关机的时候, 就不需要取网络数据;
    	SetAdvRequest(false); 
		// Position 2 is shutdown. The refresh flag was just cleared, and here using up the
		// non-default ad never sets it again.
		AdLoadElement temp = getAdvDetailInfo(2, 0);
		
		if (temp==null || temp.m_nIsShow != 1 || temp.m_nDisplayCount >= temp.m_nAdvTimes) {
			temp = getAdvDetailInfo(2, 1);
			if (temp==null || temp.m_nIsShow != 1) {
				return null;
			} else {
				temp.m_nDisplayCount++;
				AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
				adDB.updateDisplayData(temp, MINSHOWSPACE);
				adDB.close();
			}
		} else {
			
			temp.m_nDisplayCount++;
			long startTime = SystemClock.uptimeMillis();
			AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
			adDB.updateDisplayData(temp, MINSHOWSPACE);
			adDB.close();
			Util.writeLog("AdLoadCore::getClosedAdv updateDisplayData time: "+ (SystemClock.uptimeMillis()-startTime) + " ms" ,null);
			
		}
		
		return temp;
    }

	

	/**
     * <br>功能简述: 取出某一广告位的广告内容: 
     * 广告位ID 
     * 已显示次数 >= 总显示次数 或者没有满足条件
     * <br>功能详细描述:
     * <br>备注:
     * @param position_id  广告位ID
     * @param is_default 是否默认广告
     * @return 广告内容
     */
	public AdLoadElement getAdvDetailInfo(int position_id, int is_default){
		// Loads up to ADVMAXNUM rows for the position and returns the first one in query order
		// whose position is the requested one or 3, and whose default flag matches. Returns null
		// when no row matches.
		long startTime = SystemClock.uptimeMillis();
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		ArrayList<AdLoadElement> dataList = adDB.getAllAdData(ADVMAXNUM, position_id);
		adDB.close();
		Util.writeLog("AdLoadCore::getAdvDetailInfo getAllAdData time: " + (SystemClock.uptimeMillis()-startTime) + " ms",null);
		Iterator<AdLoadElement> it = dataList.iterator();
		
		while(it.hasNext())
		{
			AdLoadElement tempElement = it.next();
			// 3 表示开机和关机都显示
			if((tempElement.m_nAdvposition == position_id || tempElement.m_nAdvposition == 3)
					&&(tempElement.m_nIsDefault == is_default)){
				return tempElement;
			}
		}
		
		return null;
	}
	
	void SetAdvRequest(boolean is_req)
	{
		m_bAdvReq = is_req;
	}
	
	boolean getAdvRequest()
	{
		// When the flag is set, IsNeedGetAdv makes the decision; when it is clear, no request is
		// made.
		if(m_bAdvReq == true)
		{
			return IsNeedGetAdv();
		}
		return m_bAdvReq;
	}

	/**
     * <br>功能简述: 需要时启动取网络广告的计时线程
     * <br>功能详细描述:
     * <br>备注:
     */
	public void StartUpdate() {
		// Each call with the flag set starts a new countdown thread and stores it in mNetAdThread.
		if(getAdvRequest())
		{
			mNetAdThread =  new AdThread(this, CODE_NETTHREAD, mStartTime);
			Util.writeLog("AdLoadCore::StartUpdate NetAdThread start",null);
			mNetAdThread.start();
		}
		
	}


	//取数据库所有的元素， 
	//若存在可显示的元素，则需要下载新元素
	//否则记录最新的服务器时间， 当前时间早于该时间时不需要下载
	boolean IsNeedGetAdv()
	{
		// Walks the cached rows in order. A hidden row with a server time newer than
		// mLastGetAdvTime records that time and sets bNeed false. The first shown row sets bNeed
		// true and ends the loop. An empty cache leaves bNeed true.
		boolean bRet = true;
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		ArrayList<AdLoadElement> dataList = adDB.getAllAdData(ADVMAXNUM, 0);
		adDB.close();
		boolean bNeed = true;
		for(AdLoadElement e:dataList)
		{
			if(e != null && e.m_nIsShow != 1)
			{
				if(e.m_strServerTime.compareTo(mLastGetAdvTime) >0)
				{
					mLastGetAdvTime = e.m_strServerTime;
					bNeed = false;
				}
				continue;
			}
			if(e != null && e.m_nIsShow == 1)
			{	
				bNeed = true;
				break;
			}
		}
		
		// The method returns false only when no shown row was found, a hidden row advanced
		// mLastGetAdvTime during this call, and the current time string sorts before that recorded
		// time. Every other case returns true. The comparison is done on strings.
		if(bNeed || Util.getCurrentDateTime("yyyyMMddhhmmss", 24).compareTo(mLastGetAdvTime) <0)
		{
			return bNeed;
		}
		
		return bRet;
	}
	@Override
	public void onTimerOver(AdThread thread, int tag) {
		Util.writeLog("NetAdThread time over",null);
		switch(tag)
		{
		case CODE_NETTHREAD:
			postMessage(CODE_NETTHREAD);
		}
	}
	/**
	 * <br>功能简述: 计时结束， 向myHandler发送消息
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param msg
	 */
	private void postMessage(int msg) {
		// The message's what field carries the tag that myHandler dispatches on.
		Message message = new Message();
		message.what = msg;
		myHandler.sendMessage(message);
	}
	
	/**
	 * <br>功能简述: 取得本地广告的ID串, 以_分隔
	 * <br>功能详细描述:
	 * <br>备注:
	 * @return
	 */
	public String getAdvIds(){
		// Builds unique ids in query order, joined by underscores. Example: rows with ids 7, 9, 7
		// give "7_9"; an empty cache gives "".
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		ArrayList<AdLoadElement> returnList = adDB.getAllAdData(ADVMAXNUM, 0);
		adDB.close();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		String sbAdvIds = "";
		boolean isAdded = true;
		for(AdLoadElement el: returnList){
			isAdded = true;
			for(int id : idList){
				if(id == el.m_nAdvId){
					isAdded = false;
					break;	
				}
			}
			if(isAdded){
				if(sbAdvIds.length() == 0){
					sbAdvIds += String.format("%d", el.m_nAdvId);
				}else{
					sbAdvIds += String.format("_%d", el.m_nAdvId);
				}
				idList.add(el.m_nAdvId);
			}
		}
		
		return sbAdvIds;
	}
	
	/**
	 * 
	 * <br>功能简述:广告点击
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param adID
	 * @return true 可以进广告界面  false 返回键
	 */
	public boolean onAdClick(int adID) {
		Util.writeLog("onAdClick", null);
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		// Returns true whenever the ad exists, whatever its operator, and the click is recorded
		// for every operator.
		AdLoadElement e = adDB.getAdData(adID);
		boolean bRet = false;
		if(e!=null){
			bRet = true;
			switch(e.m_nOperator){
			case 0: //什么都不做
				Util.writeLog("Clicked AD, no operation", null);
				break;
			case 1:   //打开浏览器
			case 5:
				Util.writeLog("Clicked AD, Open browser", null);
				String strUri = e.m_strOperatorData;
				if(strUri!=null&&strUri.equals("")==false){
					if(strUri.indexOf("http://")<0 && strUri.indexOf("https://")<0){  //验证网址正确性
						strUri = "http://"+strUri;
					}
					Uri u = Uri.parse(strUri);
					if (u != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, u);
						mContext.startActivity(intent);
					}
				}
				break;
			case 2://下载并且安装
				Util.writeLog("Clicked AD, download and install", null);
				// Hands the stored operator data to the HTTP adapter for download.
				mAdHttp.downFile(e.m_strOperatorData);
				break;
			default:
				break;
			}
			adDB.updateClickCount(adID, MINSHOWSPACE);
			adDB.close();
		}
		else{
			adDB.close();
		}
		return bRet;
	}
	/**
	 * <br>功能简述: 判断是否为天当前的数据
	 * <br>功能详细描述:
	 * <br>备注:
	 * @return
	 */
	public boolean IsTodayAds(AdLoadLimitElement ae){
		// A missing record, or a date other than today, returns false and sets the request flag,
		// so the next StartUpdate may fetch.
		boolean bRet = true;
		Date date = new Date();
		Integer TodayDateInt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(date);
		TodayDateInt = new Integer( today );
		if(ae==null || TodayDateInt != ae.mUpdateDate ){
			bRet = false;
			SetAdvRequest(true);
		}
		return bRet;
	}
	
	public boolean IsAdsShowMax(AdLoadLimitElement ae){
		boolean bRet = false;
		// True when the remaining show count is zero or negative; ae must not be null.
		if (ae.mShowLitmitTimes <= 0) bRet = true ;
		return bRet;
	}
	public int getAdvLimtiShowTime(){
		// Remaining daily shows from the key-4 row, which must exist.
		AdShowLimitDBAdapter adDB = new AdShowLimitDBAdapter(mContext);
		AdLoadLimitElement ae = adDB.getAdData(4);
		adDB.close();
		return ae.mShowLitmitTimes;
	}
	public int getAdvShowTime(){
		// Returns -1 for an empty cache; otherwise the display count of the first row only.
		int nRet = -1;
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		ArrayList<AdLoadElement> dataList = adDB.getAllAdData(ADVMAXNUM, 0);
		adDB.close();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for(AdLoadElement el : dataList){
			nRet = el.m_nDisplayCount;
			break;
		}
		return nRet;
	}
	public int getAdvShowMAxTime(){
		// Returns -1 for an empty cache; otherwise the show cap of the first row only.
		int nRet = -1;
		AdLoadDatabaseAdapter adDB = new AdLoadDatabaseAdapter(mContext);
		ArrayList<AdLoadElement> dataList = adDB.getAllAdData(ADVMAXNUM, 0);
		adDB.close();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for(AdLoadElement el : dataList){
			nRet = el.m_nAdvTimes ;
			break;
		}
		return nRet;
	}
}
