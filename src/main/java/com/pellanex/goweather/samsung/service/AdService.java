/*
 * Service that, on each start, reads the stored ad and user data and passes them to AdHttpAdapter
 * to fetch ads. Its observer stores the first returned ad. A fetched ad without media names takes
 * the stored ad's names when the ids match, and one with media names is marked bClean before
 * saving.
 */
package com.pellanex.goweather.samsung.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.net.AdHttpAdapter;
import com.pellanex.goweather.samsung.net.inter.IHttpEventObserver;

import java.util.List;

/**
 * 广告服务
 */
public class AdService extends Service {
	/**
	 * 数据库
	 */
	private DBAdapter mDBAdapter= null;
	/**
	 * 广告HTTP访问
	 */
	private AdHttpAdapter mAdHttp= null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Both helpers are built here so every onStart can use them.
		mDBAdapter = new DBAdapter(this);
		mAdHttp = new AdHttpAdapter(this, new SamsungHttpEventObserver());
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//获取本地全部广告
		ADBean mAd = mDBAdapter.getAllAdData();
		//获取本地全部用户信息
		final String UUID = "341e7e0e-3db4-4a59-b5af-f445acb64f8b";
		// The same fixed key is used on every start.
		String mUser = mDBAdapter.getAllUserData(UUID);
		mAdHttp.getAdData(mAd, mUser);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound and is driven only by start requests.
		return null;
	}
	
	/**
	 * 更新广告
	 */
	private class SamsungHttpEventObserver implements IHttpEventObserver {
		@Override
		public void onHandleHttpEvent(Object object) {
			System.out.println("SamsungHttpEventObserver -- onHandleHttpEvent 1");
			try {
				// A non-List result throws ClassCastException, which the catch below prints and
				// ignores.
				List<?> list = (List<?>)object;
				//解析返回数据
				if(list != null && list.size() != 0) {
					ADBean ad = (ADBean)list.get(0);
					//判断是否有广告
					if(ad != null && ad.mId != 0) {
						if (ad.mMediaNames.size() == 0) {
							// 本地原有的广告
							ADBean myAd = mDBAdapter.getAllAdData();
							if (myAd != null && myAd.mId == ad.mId){								
								ad.mMediaNames =  myAd. mMediaNames;
							}
						}
						else{
							ad.bClean = true;
						}
						//保存广告
						mDBAdapter.saveAdData(ad);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onHandleHttpEvent(Object object, int subService, int flag) {
			System.out.println("SamsungHttpEventObserver -- onHandleHttpEvent 2");
		}

		@Override
		public void onException(int subService) {
			System.out.println("SamsungHttpEventObserver -- onException");
		}		
	}
}
