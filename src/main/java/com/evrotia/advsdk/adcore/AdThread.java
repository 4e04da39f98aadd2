package com.evrotia.advsdk.adcore;

import android.util.Log;

/**
 * 
 * <br>类描述: 线程
 * <br>功能详细描述:
 */
public class AdThread extends Thread{	
	//一秒更新一次
	public volatile boolean mIsExit = false;
	public volatile boolean mIsPause = false;
	public volatile boolean mClosed = false;
	public int mWaitTime= 300; 
	private AdThreadLister mLister= null;  //回调函数
	public int mThreadType = -1;
	
	
	/**
	 * <br>功能简述: 计时线程，当线程终止时，通知等待该线程的主线程
	 * <br>功能详细描述:
	 * <br>备注:
	 * @param lister 回调函数
	 * @param type 类型，可以区分多个线程， 默认为-1
	 * @param time 时间， 秒为单位
	 */
	public AdThread(AdThreadLister lister, int type, int time){
		mLister = lister;
		mThreadType = type;
		mWaitTime = time;
	}
	
	
	public void run(){
		int wait = 0;
		Log.d("ttt" , "start thread...");
		Log.d("ttt" , "mWaitTime=" + mWaitTime);
		
		while(wait < mWaitTime && !mIsExit) {
			try {
				if(!mIsPause ){
					sleep(1000);
					++wait;
				}
				if(mIsExit)
				{
					wait = mWaitTime;
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d("ttt" , "exit while!wait ="+wait+"mWaitTime="+mWaitTime);
		//汇报线程结束
		mClosed = true;  //不是强制退出，则为时间到
		if(mIsExit == false && mLister!=null){ //close掉obj， 不发给lister， 或者回调函数为空
			mLister.onTimerOver(this, mThreadType);
			Log.d("ttt" , "thread over"+ wait);
			
		}
		Log.d("ttt" , "exit thread...");
	}
	
	
	/**
	 * <br>功能简述: 强制退出线程
	 * <br>功能详细描述:
	 * <br>备注:
	 */
	public void doThreadStop(){
		mIsExit = true;
		if(!this.mClosed && !this.isInterrupted()){
			this.interrupt();
			this.yield();
		}
	}
	
	/**
	 * <br>功能简述: 线程暂停
	 * <br>功能详细描述:
	 * <br>备注:
	 */
	public void doThreadPause(){
	    mIsPause = true;
	}
	
	/**
	 * <br>功能简述: 线程恢复
	 * <br>功能详细描述:
	 * <br>备注:
	 */
	public void doThreadRestore(){
		mIsPause = false;
	}
	
}
