/*
 * Keeps ad records in the SQLite table AD_TABLE through DatabaseHelper, and creates the table on
 * construction if sqlite_master lacks it. Each row holds the ad's fields in plain columns plus
 * standard_data, which is the whole AdLoadElement Java-serialized and XOR-ed with a fixed key.
 * Reads rebuild elements only from that blob. The plain columns serve the WHERE and ORDER BY
 * clauses and the statistics string, so every write path (insert, click update, display update)
 * rewrites the blob along with the columns it changes. dropTable removes the table, and only a
 * newly constructed adapter creates it again.
 */
package com.evrotia.advsdk.adcommon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.evrotia.advsdk.adcommon.Sql.DatabaseHelper;
import com.pellanex.goweather.samsung.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class AdLoadDatabaseAdapter {
	
	/**
	 * The table check and creation run here once, and the other methods on this instance expect
	 * AD_TABLE to exist.
	 */
	public AdLoadDatabaseAdapter(Context context){
		mDatabase = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		onCreateAdTable();
	}
	
	public void close(){
		if(mDatabase != null){
			mDatabase.closeDataBase();
		}
	}
	
	/**
	 * 插入广告
	 * @param data
	 * @return
	 */
	public long addAdData(AdLoadElement data){
		// 如果有相同ID记录，删除
		delAdData(data.m_nAdvId);
		// Because id is the primary key, deleting first makes the insert replace any old row
		// outright, including its display and click counts.
		ContentValues values = convertElementToValues(data);
		long row = mDatabase.insertData(AD_TABLE, null/*not null column hack*/, values);
		Log.d(AD_TAG, "insert " + AD_TABLE + " item row id = " + row);
		return row;
	}
	
	/**
	 * 删除广告
	 * @param adId
	 */
	public void delAdData(int adId){
		// Deletes by primary key, so the reported row count is 0 or 1.
		int row = mDatabase.deleteData(AD_TABLE, COL_ID + " = " + adId, null);
		Log.d(AD_TAG, "delete " + AD_TABLE + " row = " + row);
	}
	
	/**
	 * 删除表中所有广告记录
	 */
	public void deleteExpireData() {
		int rows = mDatabase.deleteData(AD_TABLE, null, null);
		Util.writeLog("deleteExpireData delete expire, affect rows = " + rows, null);
		Log.d(AD_TAG, "delete expire row = " + rows);
	}
	
	public AdLoadElement getAdData(int id){
		AdLoadElement data = null;
		Cursor cursor;
		String selection = COL_ID + " = " + id;
		try
		{
			cursor = mDatabase.queryData(AD_TABLE, null, selection, null, null, null, null);
		}
		catch(Exception e)
		{
			// A failed query is handled like a missing id: the method returns null.
			cursor = null;
			e.printStackTrace();
		}
		// Only the first row is used; since id is the primary key, at most one row can match.
		if (cursor != null && cursor.moveToFirst()) {
			data = convertCursorToElement(cursor);
		}
		if(cursor != null && !cursor.isClosed()) cursor.close();
		return data;
	}
	
	public void insertAdLoadElements(ArrayList<AdLoadElement> alist) {
		// A null list inserts nothing; every element goes through addAdData, so when ids repeat
		// within the list only the last element with that id is kept.
		if (null == alist) {
			return;
		}
		for (int i = 0; i < alist.size(); i ++) {
			addAdData(alist.get(i));
		}
		Util.writeLog("insertAdLoadElements insert adv data", null);
	}

	public ArrayList<AdLoadElement> getAllAdData(final int iLimitCount, int iPhotoFrameFlag){

		// Ads that have reached their display cap are excluded. With iPhotoFrameFlag 1 the clause
		// becomes "display_count < max_display_count and (advposition = 1 or advposition = 3)";
		// position 3 matches any non-zero flag, and flag 0 adds no position filter.
		String selection = COL_DISPLAY_COUNT + " < " + COL_MAX_DISPLAY_COUNT;
		if (iPhotoFrameFlag != 0) {
			String addSelect = String.format(" and (%s = %d or %s = 3)", COL_ADVPOSITION, iPhotoFrameFlag, COL_ADVPOSITION);
			selection += addSelect;
		}
		
		ArrayList<AdLoadElement> dataList = new ArrayList<AdLoadElement>();

		// Highest priority comes first, and ties go to the ad whose display_time sorts earliest.
		Cursor cursor = mDatabase.queryData(AD_TABLE, null, selection, null, null, null, 
				COL_PRIORITY + " DESC, " + COL_DISPLAY_TIME + " ASC");
		if(cursor != null){
			if(cursor.moveToFirst()){
				AdLoadElement data = null;
				// The do-while reads the first matching row before it checks the limit, so that
				// row is taken even when iLimitCount is 0 or less; rows whose blob cannot be
				// rebuilt are skipped and do not count toward the limit.
				do{
					data = convertCursorToElement(cursor);
					if(data != null){
						dataList.add(data);
						Util.writeLog("AdLoadDatabaseAdapter::getAllAdData adId = " + data.m_nAdvId + ";", null);
					}
				}
				while(dataList.size() < iLimitCount && cursor.moveToNext());
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		} else {
			Util.writeLog("getAllAdData Failed No Data In DataBase ;", null);
		}
		return dataList;
	}
	
	/**
	 * 让服务器端统计用的数据
	 * 格式：距上次显示的天数_id_显示次数_点击次数
	 * @return
	 */
	public String getAllUserData(){
		// Stays null when the table is empty; otherwise the entries are joined by ";", e.g.
		// "3_12_4_1;0_15_0_0" for two ads.
		String userData = null;
		// convertCursorToUserData reads these columns by index 0 to 3 in exactly this order: id,
		// display_count, click_count, display_time.
		Cursor cursor = mDatabase.queryData(AD_TABLE, 
				new String [] {COL_ID, COL_DISPLAY_COUNT, COL_CLICK_COUNT, COL_DISPLAY_TIME } , null, null, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				userData = convertCursorToUserData(cursor);
				while(cursor.moveToNext()){
					userData += ";";
					userData += convertCursorToUserData(cursor);
				}
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return userData;
	}
	
	/**
	 * 更新广告的点击次数
	 * 距上次点击的时间不小于(clickInterval - 2)秒时，点击次数+1
	 * 否则视为无效点击
	 * @param adId
	 * @param clickInterval
	 * @return
	 */
	public IsAdvValid updateClickCount(int adId, int clickInterval){

		AdLoadElement data = getAdData(adId);
		if (null == data)
		{
			Util.writeLog("AdLoadDatabaseAdapter::updateClickCount Error for AdLoadElement = null\n", null);
			return IsAdvValid.illegal;
		}

		// Example: with clickInterval 10, at least 8000 ms must have passed since m_nClickTime, so
		// a click 5000 ms after the previous one is rejected and nothing is written.
		long curTime = System.currentTimeMillis();
		if (curTime - data.m_nClickTime < (clickInterval - 2) * 1000)
		{
			Util.writeLog("AdLoadDatabaseAdapter::updateClickCount Failed and lastClickTime =" + data.m_nClickTime + "curTime = " + curTime, null);
			return IsAdvValid.illegal;
		}
		String selection = COL_ID + " = " + adId;
		
		// Only the click columns and the blob change; the stored display columns keep their
		// values.
		data.m_nClickCount ++;
		data.m_nClickTime = curTime;
		ContentValues values = new ContentValues();
		values.put(COL_CLICK_COUNT, data.m_nClickCount);
		values.put(COL_CLICK_TIME, data.m_nClickTime);

		//后台把所有字段加密保存
		byte[] buffAll = serializObject(data);
		buffAll = xor(buffAll, OBFUSCATOR);
		values.put(COL_STANDARD_DATA, buffAll);
		
		Util.writeLog(String.format("AdLoadDatabaseAdapter::updateClickCount id=%d, clickcount=%d, clickTime=%d", adId, data.m_nClickCount, data.m_nClickTime), null);
		mDatabase.updateData(AD_TABLE, values, selection, null);
		return IsAdvValid.valid;
	}
	
	public IsAdvValid updateDisplayData(AdLoadElement adData, int showType){
		long curTimes = System.currentTimeMillis();
		
	    IsAdvValid iResult = IsAdvValid.illegal;
		
		String selection = COL_ID + " = " + adData.m_nAdvId;
		
		// The caller's object is modified as well: it receives the current time as its display
		// time.
		adData.m_nDisplayTime = curTimes;
		
		ContentValues values = new ContentValues();
		
		// The display count is stored as the caller set it; this method does not increment it.
		values.put(COL_DISPLAY_COUNT, adData.m_nDisplayCount);
		values.put(COL_DISPLAY_TIME, adData.m_nDisplayTime);
		
		//后台把所有字段加密保存
		byte[] buffAll = serializObject(adData);
		buffAll = xor(buffAll, OBFUSCATOR);
		values.put(COL_STANDARD_DATA, buffAll);

		Util.writeLog(String.format("AdLoadDatabaseAdapter::updateDisplayData id=%d, displaycount=%d, displaytime=%d", adData.m_nAdvId, adData.m_nDisplayCount, adData.m_nDisplayTime), null);
		long start_sql = SystemClock.uptimeMillis();
		mDatabase.updateData(AD_TABLE, values, selection, null);
		Util.writeLog("AdLoadDatabaseAdapter::updateDisplayData mDatabase.updateData time: " + (SystemClock.uptimeMillis() - start_sql) + " ms", null);
		
		return iResult;
	}
	
	private ContentValues convertElementToValues(AdLoadElement element){
		ContentValues values = new ContentValues();
		values.put(COL_ID, element.m_nAdvId);
		values.put(COL_NAME, element.m_strAdvName);
		values.put(COL_DISPLAYTYPE, element.m_nAdvType);
		values.put(COL_AD_TEXT, element.m_strAdvContent);
		values.put(COL_MAX_DISPLAY_COUNT, element.m_nAdvTimes);
		values.put(COL_DISPLAY_COUNT, element.m_nDisplayCount);
		values.put(COL_DISPLAY_TIME, element.m_nDisplayTime);
		values.put(COL_ADVMODE, element.m_nAdvMode);
		values.put(COL_ADVPOSITION, element.m_nAdvposition);
		values.put(AdLoadDatabaseAdapter.COL_PRIORITY, element.m_nPriority);
		values.put(AdLoadDatabaseAdapter.COL_OPT_CODE, element.m_nOperator);
		values.put(AdLoadDatabaseAdapter.COL_OPT_DATA, element.m_strOperatorData);

		values.put(COL_CLICK_COUNT, element.m_nClickCount);
		values.put(COL_CLICK_TIME, element.m_nClickTime);
		values.put(COL_SERVERTIME, element.m_strServerTime);

		values.put(COL_MEDIATYPE, element.m_strMediaType);
		values.put(COL_SRC_DELAY, element.m_nDelay);

		//后台把所有字段加密保存
		byte[] buffAll = serializObject(element);
		buffAll = xor(buffAll, OBFUSCATOR);
		values.put(COL_STANDARD_DATA, buffAll);
		return values;
	}
	
	private AdLoadElement convertCursorToElement(Cursor cursor){
		AdLoadElement element = null;
		// Index 17 is standard_data in the CREATE TABLE column order. A blob that fails to
		// deserialize yields null, which getAdData returns and getAllAdData skips.
		element = deserializObject(xor(cursor.getBlob(17), OBFUSCATOR));
		return element;
	}

	private String convertCursorToUserData(Cursor cursor){
		String userData = null;
		if(cursor != null){
			String strMonth = null;
			long time = 0;
			try{
				// A missing or non-numeric display_time makes parseLong throw, which leaves time
				// at 0 and reports "0" days.
				time = Long.parseLong(cursor.getString(3));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Whole days since the last display by integer division, e.g. 3.5 days ago gives 3; a
			// time in the future (negative count) also reports "0".
			long count = (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000);
			if(count < 0 || time == 0){
				strMonth = "0";
			} else {
				strMonth = String.valueOf(count);
			}
			userData = strMonth;
			userData += "_";
			userData += cursor.getInt(0);
			userData += "_";
			userData += cursor.getInt(1);
			userData += "_";
			userData += cursor.getInt(2);
		}
		return userData;
	}
	
	private void onCreateAdTable(){
		// Looks up AD_TABLE in sqlite_master; the table is created only when it is absent, so
		// existing rows survive across adapter instances.
		Cursor cursor = mDatabase.queryData("sqlite_master", null, "type=" + "'table'" + " and name=" + "'" + AD_TABLE + "'", null, null, null, null);
		if(cursor == null || !cursor.moveToFirst()){
			// Column order matters: convertCursorToElement reads the blob at position 17, so
			// standard_data must stay last, after the 17 other columns.
			final String DATABASE_CREATE = "CREATE TABLE " + AD_TABLE + " ("
					+ COL_ID + " INTEGER primary key not null, " 
					+ COL_NAME + " text, "
					+ COL_DISPLAYTYPE + " INTEGER, "
					+ COL_AD_TEXT + " text, "
					+ COL_MAX_DISPLAY_COUNT + " INTEGER, "
					+ COL_DISPLAY_COUNT + " INTEGER, "
					+ COL_DISPLAY_TIME + " TEXT, "
					+ COL_CLICK_COUNT + " INTEGER, "
					+ COL_CLICK_TIME + " TEXT, "
					+ COL_SERVERTIME + " TEXT, "
					+ COL_MEDIATYPE + " TEXT, "
					+ COL_ADVMODE + " INTEGER, "
					+ COL_ADVPOSITION + " INTEGER, "
					+ COL_OPT_CODE + " INTEGER, "
					+ COL_OPT_DATA + " text, "
					+ COL_SRC_DELAY + " INTEGER, "
					+ COL_PRIORITY + " INTEGER, "
					+ COL_STANDARD_DATA + " BLOB);";
			mDatabase.execSQL(DATABASE_CREATE);
			Log.d(AD_TAG, DATABASE_CREATE);
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	/**
	 * 删除表
	 */
	public void dropTable(){
		// IF EXISTS makes this a no-op when the table is already gone; afterwards only the
		// constructor of a new adapter creates the table again.
		mDatabase.execSQL("DROP TABLE IF EXISTS " + AD_TABLE + ";");
		Util.writeLog("dropTable execSQL;", null);
	}
	
	//被序列化的对象必须实现Serializable接口
	private byte[] serializObject(AdLoadElement obj) {
		ByteArrayOutputStream outBuffAll = new ByteArrayOutputStream();
		ObjectOutputStream oo = null;
		try {
			oo = new ObjectOutputStream(outBuffAll);
			oo.writeObject(obj);
			oo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On IOException the bytes written so far are returned, so the stored blob may fail to
		// deserialize later.
		return outBuffAll.toByteArray();
	}
	
	private AdLoadElement deserializObject(byte[] buff){
		AdLoadElement element = null;
		ByteArrayInputStream inBuffAll = new ByteArrayInputStream(buff);
		ObjectInputStream oi = null;
		try {
			oi = new ObjectInputStream(inBuffAll);
			// Each of the caught exceptions leaves element null; exceptions such as
			// ClassCastException are not caught here.
			element = (AdLoadElement)oi.readObject();
			oi.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return element;
	}
	
	// 简单加密
	private int xor(int plainText, String key)
	{
		// Converts the int to decimal text, XORs that text, and parses the result back as an int.
		String cryptTemp = xor(String.valueOf(plainText), key);
		return Integer.parseInt(cryptTemp);
	}

	private String xor(String plainText, String key) {
		// getBytes and new String both use the platform default charset.
		final byte[] plainBytes = plainText.getBytes();
		final byte[] out = xor(plainBytes, key);
		return new String(out);
	}

	// 简单加密
	private byte[] xor(final byte[] input, final String key) {
		/**
		 * 数据加密
		 */
		final byte[] output = input;
		// The key repeats over the input, with byte i XOR-ed against key byte i % key length.
		// output is the same array as input, so the caller's array is overwritten. Applying xor
		// twice with the same key restores the original bytes, and that is how
		// convertCursorToElement undoes the write-side XOR.
		final byte[] keyBytes = key.getBytes();
		for (int i = 0; i < input.length; i++) {
			output[i] = (byte) (input[i] ^ keyBytes[i % keyBytes.length]);
		}
		return output;
	}
	/**
	 * Created in the constructor and used for every query; close releases it.
	 */
	private DatabaseHelper mDatabase = null;
	private static final String DATABASE_NAME = "ADLOAD_DB";
	/**
	 * Passed to DatabaseHelper together with DATABASE_NAME when the database is opened.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String AD_TABLE = "AD_TABLE";
	
	private static final String COL_ID  = "id";					//int ad id
	private static final String COL_NAME = "name";				//String ad name
	private static final String COL_DISPLAYTYPE	= "display_type";				//int ad
	private static final String COL_AD_TEXT	= "ad_text";				//String ad String content
	private static final String COL_MAX_DISPLAY_COUNT	= "max_display_count";			//int 
	private static final String COL_SHOWTIME = "showtime";				//int 
	private static final String COL_DISPLAY_COUNT = "display_count";				//int display count
	private static final String COL_DISPLAY_TIME = "display_time";			//String display time
	private static final String COL_CLICK_COUNT = "click_count";				//int click count
	private static final String COL_CLICK_TIME = "click_time";				//String click time
	private static final String COL_SERVERTIME = "servertime";				//String servertime
	private static final String COL_MEDIATYPE = "mediatype";				//String mediatype
	private static final String COL_ADVMODE = "display_mode";						//int ad display mode
	private static final String COL_ADVPOSITION = "advposition";
	
	private static final String COL_OPT_CODE = "opt_code";					//int 运营商字段名
	private static final String COL_OPT_DATA = "opt_data";//String 运营商数据名
	
	private static final String COL_SRC_DELAY = "delay";					//int
	
	private static final String COL_PRIORITY	 = "priority";				//int 
	
	private static final String COL_STANDARD_DATA = "standard_data";			//Blob 序列化并加密后的完整广告数据
	
	private static final String COL_ISDEFAULT       = "isdefault";          //int 是否为默认广告
	private static final String COL_ISSHOW			= "isshow";				//int default
	
	private static final String AD_TAG = "ADLOAD_TAG_DATABASE";
	/**
	 * The key for every standard_data XOR; changing it makes blobs already stored fail to
	 * deserialize, so those rows read back as null.
	 */
	private static final String OBFUSCATOR = "acmesoft";
}
