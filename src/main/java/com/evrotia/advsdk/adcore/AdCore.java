/*
 * Serves a list-style ad slot. getAdElement reads the daily show-limit row stored under key 3,
 * then hides or shows the listener's view, and answers either with cached ads from
 * AdDatabaseAdapter or with an asynchronous marker after asking AdHttpAdapter for fresh data.
 * Network results come back through onHandleHttpEvent, which stores the day's limit, replaces
 * expired ads and pushes the cached list to the AdDataListener. updateShowAd and handleAdClick
 * record displays and clicks in the same tables. StartRun should run before getAdElement, because
 * the app ID and ad count it sets are used in every query.
 */
package com.evrotia.advsdk.adcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.evrotia.advsdk.adcommon.AdDatabaseAdapter;
import com.evrotia.advsdk.adcommon.AdElement;
import com.evrotia.advsdk.adcommon.AdHttpAdapter;
import com.evrotia.advsdk.adcommon.AdLoadLimitElement;
import com.evrotia.advsdk.adcommon.AdResponse;
import com.evrotia.advsdk.adcommon.AdShowLimitDBAdapter;
import com.evrotia.advsdk.adcommon.IsAdvValid;
import com.evrotia.advsdk.adcommon.IsSync;
import com.evrotia.advsdk.adcommon.ResponseStatus;
import com.evrotia.advsdk.adview.AdDataListener;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;
import com.pellanex.goweather.samsung.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * <br>类描述: 推荐应用页 CORE
 * <br>功能详细描述:
 * 
 */
public class AdCore implements IHttpEventObserver  {
	private static final String AdCore_TAG = "AdCore_TAG";
	private static final String AdView = null;
	/**
	 * Receives async results and errors. getAdElement also casts it to View, so on the cached path
	 * the listener must be a View.
	 */
	private AdDataListener mDataListener = null; 
	/**
	 * Minimum number of cached ads needed to answer without the network, and also the row limit
	 * passed to getAllAdData. It stays 1 until StartRun sets it.
	 */
	private int mAdvToShow = 1; // 当前广告可显示数量
	private String mAppID = null;   //应用id
    private String mDevKey = null;  //开发者key
    private Context mContext = null;
    private AdHttpAdapter mAdHttp = null;
    /**
     * Passed as the period argument to updateDisplayData and updateClickCount; its meaning is
     * defined by AdDatabaseAdapter.
     */
    private int tPeriod = 10; //更新数据库的周期
    /**
     * <br>功能简述: 构造函数
     * <br>功能详细描述:
     * <br>备注:
     * @param context: 上下文
     * @param listener: 广告数据的监听器
     */
	public AdCore(Context context, AdDataListener listener) {
		super();
		mDataListener = listener;
		mContext = context;
		// This object is registered as the HTTP observer, so replies to getAdData arrive in
		// onHandleHttpEvent.
		mAdHttp = new AdHttpAdapter(mContext, this);
	}
	
	 /**
     * <br>功能简述: 
     * <br>功能详细描述:
     * <br>备注:
     * @param count: 要显示广告view的数量
     * @param api: 服务器ID
     * @param appId: 应用ID
     * @param devKey: 开发者key
     */
	public void StartRun(int count, String api, String appId, String devKey){
		mAdvToShow = count;
		mAppID = appId;
		mDevKey = devKey;
		
	}
	/**
	 * <br>功能简述: 获取广告元素
	 * <br>功能详细描述:
	 * <br>备注:
	 * @return
	 */
	public AdResponse getAdElement(){
		// The defaults describe a successful synchronous reply with no data. The branches below
		// either switch IsSync to Aync, when data will arrive later through onHandleHttpEvent, or
		// fill Data with cached ads.
		AdResponse response = new AdResponse();
		response.ID = 0;
		response.IsSync = IsSync.Sync;
		response.Status = ResponseStatus.Success;
		response.MessageID = 0;
		response.Message = 0;
		response.Data = null;
    	AdDatabaseAdapter adDb = new AdDatabaseAdapter(mContext);
    	//判断 天显示广告次数 是否在本地 
		AdShowLimitDBAdapter  mAdvlimitDB = new AdShowLimitDBAdapter(mContext);
		// Key 3 holds this slot's daily limit, made of an update date and the remaining show
		// count.
		AdLoadLimitElement ae = mAdvlimitDB.getAdData(3);	
		mAdvlimitDB.close();
    	// When there is no record for today, or no record at all, the server is queried. The
    	// view's visibility is left unchanged on this path.
    	if (IsTodayAds(ae) == false ) {
    		//若无， 访问server， 获取状态
    		response.IsSync = IsSync.Aync;
    		getNetAdElement(adDb.getAllUserData(mAppID));
    		adDb.close();
	    }else{
	    	View mView = (View) mDataListener;
	    	//若有， 是否显示
	    	//如果显示 否  显示操作  return
	    	if (IsAdsShowMax(ae)== true ){
	    		mView.setVisibility(View.GONE);
	    		adDb.close();
	    		//如果显示 是  是否在数据库
	    	} else{
	    		mView.setVisibility(View.VISIBLE);
	    		//若在 获取数据
	    		ArrayList<AdElement>tempDataList = getLocalAdElement(adDb);
	    		// Example: with mAdvToShow 3 and only 2 cached ads, an async fetch starts and the
	    		// caller gets null Data until onAdDataReceived fires.
	    		if (tempDataList==null || tempDataList.size()< mAdvToShow) {
	    			response.IsSync = IsSync.Aync;
	    			//若无， 访问server
	    			getNetAdElement(adDb.getAllUserData(mAppID));
	    			Log.d(AdCore_TAG, "Get Net AD " );
				}else {
					response.Data = tempDataList;
					Log.d(AdCore_TAG, "Get local AD " );
				}
	    		adDb.close();
	    	}  
	    }
		return response;
	}
	
	/**
	 * <br>功能简述: 判断是否为天当前的数据
	 * <br>功能详细描述:
	 * <br>备注:
	 * @return
	 */
	public boolean IsTodayAds(AdLoadLimitElement ae){
		// Today's date is formatted as yyyyMMdd and parsed into an integer, so it can be compared
		// with the stored update date in the same form. A null record gives false.
		boolean bRet = false;
		Date date = new Date();
		Integer TodayDateInt;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(date);
		TodayDateInt = new Integer( today );
		if(ae!=null){
			if(TodayDateInt == ae.mUpdateDate ){
				bRet = true;
			}
		}
		return bRet;
	}
	
	 /**
     * <br>功能简述: 从网络获取数据
     * <br>功能详细描述:
     * <br>备注:
     * @param UserData: 用户数据
     */
	private void getNetAdElement(String UserData){
    	//取得广告列表
		mAdHttp.getAdData(mAppID, UserData);
    }
	/**
	 * <br>功能简述: 获取本地广告数据
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param adDb
	 * @return
	 */
    private ArrayList<AdElement> getLocalAdElement(AdDatabaseAdapter adDb){
    	return adDb.getAllAdData(mAdvToShow);
    }
	/**
	 * <br>功能简述: 剩余显示次数-- ， 更新显示次数， 显示时间
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param AdId
	 */
	public void updateShowAd(int AdId){
		// Decrements the remaining daily shows in the key-3 row and writes the row back. A key-3
		// row must exist here.
		AdShowLimitDBAdapter  mAdvlimitDB = new AdShowLimitDBAdapter(mContext);
		AdLoadLimitElement ae = mAdvlimitDB.getAdData(3);
		ae.mShowLitmitTimes--;
		Util.writeLog("mShowLitmitTimes=" + ae.mShowLitmitTimes,null);
		mAdvlimitDB.addAdData(ae);
		mAdvlimitDB.close();
		AdDatabaseAdapter adDb = new AdDatabaseAdapter(mContext);
		// An illegal result is only logged; the show-count decrement above has already been saved.
		if(IsAdvValid.illegal == adDb.updateDisplayData(AdId, tPeriod)){
			Log.d(AdCore_TAG , "Update DisplayData Failed adID, = " + AdId);
		}
		adDb.close();
	}
	
	/**
	 * <br>功能简述: 处理广告的点击事件
	 * 1. 从数据库中查询广告信息
	 * 2. 处理广告的点击事件
	 * 3. 更新数据库
	 * 4. 通知UI数据监听器
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param adId: 广告ID
	 */
	public void handleAdClick(int adId) {
		AdDatabaseAdapter adDb = new AdDatabaseAdapter(mContext);
		// The adapter is closed before acting, because AdAfterClickOperation opens its own
		// connection.
		AdElement e = adDb.getAdData(adId);
		adDb.close();
		
		if(e!=null){
			// The ad's action and the click-count update both happen before the listener is
			// notified. An unknown ad id does nothing.
			AdAfterClickOperation(e,adId);
			mDataListener.onAfterClick(e, null);
		}
	}
	/**
	 * <br>name: AdAfterClickOperation</br>
	 * <br>description: 此方法处理点击广告后的操作</br>
	 * <br>member: </br>
	 * 
	 * @param adID
	 *            广告ID
	 */
	private void AdAfterClickOperation(AdElement  e , int adID) {
		// 弹出广告点击后的页面
		Uri u = Uri.parse(e.mAdOptData);
		if (u != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, u);
			mContext.startActivity(intent);
		}
		// 更新数据库
		AdDatabaseAdapter adDb = new AdDatabaseAdapter(mContext);
		if(IsAdvValid.illegal == adDb.updateClickCount(adID,tPeriod)){
			Log.d(AdCore_TAG , "Update ClickCount Failed, adID = "+adID);
		}
		adDb.close();
	}

	@Override
	public void onHandleHttpEvent(Object data) {
	}
	/*接受网络的 广告list
	 * 流程：
	 * 1. 更新当天的显示限制
	 * 2. 删除过期数据，保存新数据
	 * 3. 取出本地数据 ，通知监听器
	 */
	@Override
	public void onHandleHttpEvent(Object data, int mLimitDate, int mLimitTimes) {
		
		AdShowLimitDBAdapter  mAdvlimitDB = new AdShowLimitDBAdapter(mContext);
		AdLoadLimitElement advLimitA = mAdvlimitDB.getAdData(3);
		// The limit row changes only when the server's date differs from the stored one, so a
		// second reply on the same day keeps the decremented count. Example: stored remaining 2
		// and server limit 5 with the same date leaves 2.
		if(advLimitA.mUpdateDate != mLimitDate){
			advLimitA.mUpdateDate = mLimitDate;
			advLimitA.mShowLitmitTimes = mLimitTimes;
			mAdvlimitDB.addAdData(advLimitA);
		}
		mAdvlimitDB.close();
		
		AdDatabaseAdapter adDb = new AdDatabaseAdapter(mContext);
		ArrayList<AdElement> list = (ArrayList<AdElement>) data;
		// A null or empty list keeps the existing cache, and expired rows are deleted only when
		// new rows are inserted.
		if(list!=null && list.size() != 0){	
			adDb.deleteExpireData();
			adDb.insertAdElements(list);
		}
		// The listener gets the cached list, up to mAdvToShow rows, rather than the raw reply, and
		// is not called when the cache is empty.
		ArrayList<AdElement> tempDataList = getLocalAdElement(adDb);
		adDb.close();
		if(tempDataList!=null && tempDataList.size() != 0){
			mDataListener.onAdDataReceived(tempDataList, null);				
		}
	}
	@Override
	public void onException(int errorCode) {
		// Forwards the HTTP error code to the listener when one is set.
		if(mDataListener != null)
			mDataListener.onGetAdException(errorCode);
	}
	
	public static void dropTable(Context context) {
		AdDatabaseAdapter adDb = new AdDatabaseAdapter(context);
		adDb.dropTable();
	}
	
	/**
	 * True when the remaining show count is zero or negative; ae must not be null.
	 */
	public boolean IsAdsShowMax(AdLoadLimitElement ae){
		boolean bRet = false;
		if (ae.mShowLitmitTimes <= 0) bRet = true ;
		return bRet;
	}
}
