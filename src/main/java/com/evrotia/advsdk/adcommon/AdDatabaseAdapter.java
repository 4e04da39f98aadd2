/*
 * Keeps ad records in one SQLite table and tracks how often each ad is displayed and clicked. Each
 * row stores some fields as plain columns plus the whole AdElement, serialized with Java object
 * streams and XOR-masked, in standard_data; reads rebuild elements from that blob alone. The
 * constructor opens the database and creates the table if sqlite_master lacks it. The update
 * methods load an element by id, apply a minimum-interval rule, then rewrite the counter columns
 * and the blob together so both stay in step. getAllUserData turns the counters into
 * semicolon-separated summary strings.
 */
package com.evrotia.advsdk.adcommon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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

public class AdDatabaseAdapter
{
	private static final String AD_TAG = "AD_TAG_DATABASE";
	
	private static final String DATABASE_NAME = "AD_DB";
	private static final String AD_TABLE = "AD_TABLE";
	
    private static final int DATABASE_VERSION = 2;
    
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_DISPLAYTYPE = "display_type";
    private static final String COL_AD_TEXT = "ad_text";
    private static final String COL_MAX_DISPLAY_COUNT = "max_display_count";
    private static final String COL_SRC_DELAY = "delay";
    private static final String COL_PRIORITY = "priority";
    private static final String COL_OPT_CODE = "opt_code";
    private static final String COL_OPT_DATA = "opt_data";
    private static final String COL_DISPLAY_COUNT = "display_count";
    private static final String COL_CLICK_COUNT = "click_count";
    private static final String COL_DISPLAY_TIME = "display_time";
    private static final String COL_CLICK_TIME = "click_time";
    private static final String COL_STANDARD_DATA = "standard_data";
    
    /**
     * Every read and write goes through this helper; close releases it.
     */
    private DatabaseHelper mDatabase = null;
    
	public AdDatabaseAdapter(Context context)
    {
		mDatabase = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Runs on every construction but creates the table only when it is missing, so existing
		// rows survive.
		onCreateAdTable();
    }
	
    public void close()
    {
    	if (mDatabase != null)
    	{
    		mDatabase.closeDataBase();
    	}
    }
    
    public void addAdData(AdElement ad)
    {
    	// Deleting first makes this a replace: adding an element whose id already exists
    	// overwrites the stored row, counters included.
    	delAdData(ad.mAdID);
    	ContentValues values = convertElementToValues(ad);

    	long rowID = mDatabase.insertData(AD_TABLE, null, values);
    	Log.d(AD_TAG, "insert AD_TABLE item row id = " + rowID);
    }
    
    public void delAdData(int adId)
    {
    	String whereClause = COL_ID + " = " + adId;
    	int rows = mDatabase.deleteData(AD_TABLE, whereClause, null);
    	Log.d(AD_TAG, "delete AD_TABLE row = " + rows);
    }

    public void deleteExpireData()
    {
    	// Calls deleteData with a null where clause and null arguments, so no row filter is
    	// applied.
    	int rows = mDatabase.deleteData(AD_TABLE, null, null);
    	Log.d(AD_TAG, "delete expire row = " + rows);
    }

    /**
     * Returns null when no row has this id or its blob cannot be deserialized; the cursor is
     * closed either way.
     */
    public AdElement getAdData(int adId)
    {
    	AdElement ad = null;
    	String selection = COL_ID + " = " + adId;
    	Cursor cursor = mDatabase.queryData(AD_TABLE, null, selection, null, null, null, null);
    	if(cursor != null && cursor.moveToFirst())
    	{
    		ad = convertCursorToElement(cursor);
		}
    	
    	if(cursor != null)
    	{
    		if(!cursor.isClosed())
    		{
    			cursor.close();
    		}
    	}
    	return ad;
    }
    
    public ArrayList<AdElement> getAllAdData(int advCount)
    {
		ArrayList<AdElement> returnArray = new ArrayList<AdElement>();
    	// Reads only ads still below their display limit, highest priority first and, within a
    	// priority, the least recently displayed first.
    	Cursor cursor = mDatabase.queryData(AD_TABLE, null, COL_DISPLAY_COUNT + " < " + COL_MAX_DISPLAY_COUNT, null, null, null, COL_PRIORITY + " DESC, " + COL_DISPLAY_TIME + " ASC");
    	if(cursor != null)
    	{
	    	if(cursor.moveToFirst())
	    	{
	    		// The size check runs after each add, so reading stops once advCount elements are
	    		// collected; as a do-while it still returns the first element when advCount is 0
	    		// or less.
	    		do
	    		{
	    			AdElement ad = convertCursorToElement(cursor);
	    			// Rows whose blob fails to deserialize are skipped and do not count toward
	    			// advCount.
	    			if(ad != null)
	    			{
	    				returnArray.add(ad);
	    				Util.writeLog("getAllAdData adId = "+ad.mAdID+";",null);
	    			}
	    		}while(returnArray.size()<advCount && cursor.moveToNext());
			}
	    	
	    	if(!cursor.isClosed())
	    	{
	    		cursor.close();
	    	}
    	}
    	else
    	{
    		Util.writeLog("getAllAdData Failed No Data In DataBase ;",null);
    	}
    	
    	return returnArray;
    }
    
    /**
     * 批量的插入广告视图
     */
    public void insertAdElements(ArrayList<AdElement> adArray)
    {
    	// A null list is ignored; each element goes through addAdData, so of two elements with the
    	// same id only the last one is kept.
    	if(adArray != null)
    	{
    		for(int i = 0 ; i < adArray.size(); i++)
    		{
    			addAdData(adArray.get(i));
    		}
    	}
    }
    
    /**
     * 返回所有的用户数据
     */
    public String getAllUserData(String appid)
    {
    	String rtnString = null;
    	// The projection order fixes the indices convertCursorToUserData uses: 0 id, 1
    	// display_count, 2 click_count, 3 display_time. Returns null when the table has no rows.
    	Cursor cursor = mDatabase.queryData(AD_TABLE, new String[]{COL_ID,COL_DISPLAY_COUNT, COL_CLICK_COUNT, COL_DISPLAY_TIME}, null, null, null, null, null);
    	if(cursor != null)
    	{
	    	if(cursor.moveToFirst())
	    	{
	    		rtnString = convertCursorToUserData(cursor,appid);
	    		while(cursor.moveToNext())
	    		{
	    			// Entries are joined with ';', so two ads give 'a;b' with no trailing
	    			// separator.
	    			rtnString+=";"+convertCursorToUserData(cursor,appid); 
	    		}
	    	}
    	
    	if(!cursor.isClosed())
    	{
    		cursor.close();
    	}
    	}
    	return rtnString;
    }
    
    /**
     * 更新click的数据
     * @param adId
     * @param MinClickTimeInterval
     */
    public IsAdvValid updateClickCount(int adId, int MinClickTimeInterval)
    {
    	IsAdvValid isValid = IsAdvValid.illegal;
    	AdElement adElement = getAdData(adId); 
    	if (adElement == null)
    	{
    		Util.writeLog("updateClickCount Error for adElement = null\n", null);
    		return isValid;
    	}
    	
    	long curTime = System.currentTimeMillis();
    	// Intervals are in seconds with two seconds of slack: an interval of 10 needs at least
    	// 8000 ms since the last counted click, and an interval of 2 or less always passes. A
    	// rejected click changes nothing stored and returns illegal.
    	if(curTime - adElement.mClickTime >= (MinClickTimeInterval-2)*1000)
    	{
    		String whereClause = COL_ID + " = " + adId;
    		adElement.mClickCount++;
    		adElement.mClickTime = curTime;
	    	ContentValues values = new ContentValues();
	    	values.put(COL_CLICK_COUNT, adElement.mClickCount);
	    	values.put(COL_CLICK_TIME, adElement.mClickTime);
	    	// The blob is rewritten along with the columns because reads rebuild elements from the
	    	// blob alone.
	    	values.put(COL_STANDARD_DATA, xor(serializObject(adElement), "XOR_KEY_PLACEHOLDER"));
	    	Util.writeLog("updateClickCount ok id = "+adId+" click = "+adElement.mClickCount,null);
	    	Util.writeLog("updateClickCount ok id = "+adId+"clickTime = "+adElement.mClickTime,null);
	    	mDatabase.updateData(AD_TABLE, values, whereClause, null);
	    	isValid = IsAdvValid.valid;
    	}
    	else
    	{
    		Util.writeLog("updateClickCount Failed and lastClickTime ="+adElement.mClickTime+"curTime = "+curTime,null);
    	}
    	return isValid;
    }
    
    public IsAdvValid updateDisplayData(int adId, int MinDisplayTimeInterval)
    {
    	IsAdvValid isValid = IsAdvValid.illegal;
    	AdElement adElement = getAdData(adId);
    	if (adElement == null)
    	{
    		Util.writeLog("updateDisplayData Error for adElement = null",null);
    		return isValid;
    	}
    	long curTime = System.currentTimeMillis();
    	String whereClause = COL_ID + " = " + adId;
    	// Returns valid only when the count goes up.
    	if(curTime - adElement.mDisplayTime >= (MinDisplayTimeInterval-2)*1000)
    	{
    		isValid = IsAdvValid.valid;
    		adElement.mDisplayCount++;
    	}
    	// Unlike clicks, the display time is saved even when the display is not counted. With an
    	// interval of 30, displays 20 s apart each move the window forward, so none after the
    	// first is counted.
    	adElement.mDisplayTime = curTime;
    	ContentValues values = new ContentValues();
    	values.put(COL_DISPLAY_COUNT, adElement.mDisplayCount);
    	values.put(COL_DISPLAY_TIME, adElement.mDisplayTime);
    	values.put(COL_STANDARD_DATA, xor(serializObject(adElement), "XOR_KEY_PLACEHOLDER"));
    	Util.writeLog("updateDisplayData ok id = "+adId+" display = "+adElement.mDisplayCount+";",null);
    	Util.writeLog("updateDisplayData ok id = "+adId+"updateDisplaytime = "+adElement.mDisplayTime,null);
    	mDatabase.updateData(AD_TABLE, values, whereClause, null);
    	return isValid;
    }
    
    /**
     * Columns and blob come from the same element, so they agree at insert time.
     */
    private ContentValues convertElementToValues(AdElement adElement)
    {
    	ContentValues values = new ContentValues();
    	values.put(COL_ID, adElement.mAdID);
    	values.put(COL_NAME, adElement.mAdName);
    	values.put(COL_DISPLAYTYPE, adElement.mAdDisplayType);
    	values.put(COL_AD_TEXT, adElement.mAdText);
    	values.put(COL_MAX_DISPLAY_COUNT, adElement.mMaxDisplayCount);
    	values.put(COL_SRC_DELAY, adElement.mDelay);
    	values.put(COL_PRIORITY, adElement.mPriority);
    	values.put(COL_OPT_CODE, adElement.mAdOptCode);
    	values.put(COL_OPT_DATA, adElement.mAdOptData);
    	
    	values.put(COL_DISPLAY_COUNT, adElement.mDisplayCount);
    	values.put(COL_CLICK_COUNT, adElement.mClickCount);
    	values.put(COL_DISPLAY_TIME, adElement.mDisplayTime);
    	values.put(COL_CLICK_TIME, adElement.mClickTime);
    	
    	values.put(COL_STANDARD_DATA, xor(serializObject(adElement), "XOR_KEY_PLACEHOLDER"));
    	
    	
    	return values;
    }
    
    private AdElement convertCursorToElement(Cursor cursor)
    {
    	AdElement adElement = null;
    	// Index 13 is standard_data, the fourteenth column in table order, so this needs a cursor
    	// over all columns, as getAdData and getAllAdData request. XOR with the same key reverses
    	// the mask applied on write.
    	adElement = deserializObject(xor(cursor.getBlob(13), "XOR_KEY_PLACEHOLDER"));
    	if(adElement != null)
    	{
    		// The Bitmap is not taken from the blob; it is decoded again from mIconData and stays
    		// null without icon data.
    		adElement.mIcon = null;
    		if (adElement.mIconData != null)
    		{
    			adElement.mIcon = BitmapFactory.decodeStream(new ByteArrayInputStream(adElement.mIconData));
    		}
		}
    	return adElement;
    }
    
    private String convertCursorToUserData(Cursor cursor,String appid)
    {
    	String rtnString = null;
    	if(cursor != null)
    	{
    		// display_time holds a millisecond timestamp as text; an unparsable value leaves
    		// lastDay at 0.
    		String lastDate = cursor.getString(3);
    		long lastDay = 0;
    		try {
				lastDay = Long.parseLong(lastDate);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    		
    		long curTime = System.currentTimeMillis();
    		// Whole days since the last display: 90,000,000 ms ago gives 90,000,000 / 86,400,000 =
    		// 1. A zero or future timestamp reports 0.
    		long curDay = (curTime - lastDay)/(1000*60*60*24);
    		if(curDay < 0 || lastDay == 0)
    		{
    			curDay = 0;
    		}
    		
    		// Format is days_appid_id_displaycount_clickcount, for example 1_app_12_5_2.
    		rtnString = curDay + "_";
    		rtnString+=appid;
    		rtnString+="_";
    		rtnString+=cursor.getInt(0);
    		rtnString+="_";
    		rtnString+=cursor.getInt(1);
    		rtnString+="_";
    		rtnString+=cursor.getInt(2);
    	}
    	return rtnString;
    }
    
    private void onCreateAdTable()
    {
		// Looks the table up in sqlite_master; a null cursor or no row means it does not exist
		// yet.
		Cursor cursor = mDatabase.queryData("sqlite_master", null, "type='table' and name='" + AD_TABLE + "'", null, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			// standard_data is declared last so its index is 13, which convertCursorToElement
			// relies on.
			String cmd = "CREATE TABLE " + AD_TABLE + " ("
					+ COL_ID + " INTEGER primary key not null, "
					+ COL_NAME + " text, "
					+ COL_DISPLAYTYPE + " INTEGER, "
					+ COL_AD_TEXT + " text, "
					+ COL_MAX_DISPLAY_COUNT + " INTEGER, "
					+ COL_SRC_DELAY + " INTEGER, "
					+ COL_PRIORITY + " INTEGER, "
					+ COL_OPT_CODE + " INTEGER, "
					+ COL_OPT_DATA + " text, "
					
					+ COL_DISPLAY_COUNT + " INTEGER, "
					+ COL_CLICK_COUNT + " INTEGER, "
					+ COL_DISPLAY_TIME + " TEXT, "
					+ COL_CLICK_TIME + " TEXT, "
					
					+ COL_STANDARD_DATA + " BLOB);";
			mDatabase.execSQL(cmd);
			Log.d(AD_TAG, cmd);
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
    }
    
    public void dropTable()
    {
    	// After the drop, the table is recreated only when a new adapter is constructed.
    	String cmd = "DROP TABLE IF EXISTS " + AD_TABLE + ";";
    	mDatabase.execSQL(cmd);
    	Util.writeLog("dropTable execSQL;", null);
    }

    /**
     * On an IOException, whatever bytes reached the buffer are still returned.
     */
    private byte[] serializObject(AdElement adElement)
    {
    	byte[] data = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try 
    	{
    		ObjectOutputStream oos = new ObjectOutputStream(baos);
    		oos.writeObject(adElement);
    		oos.close();
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
    	data = baos.toByteArray();
    	return data;
    }
    
    /**
     * Returns null on corrupt data, I/O errors or an unknown class; other exceptions, such as
     * ClassCastException, reach the caller.
     */
    private AdElement deserializObject(byte[] data)
    {
    	AdElement adElement = null;
    	ByteArrayInputStream bais = new ByteArrayInputStream(data);

		try 
		{
			ObjectInputStream ois = new ObjectInputStream(bais);
			adElement = (AdElement) ois.readObject();
			ois.close();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		return adElement;
    }
    
	private int xor(int original, String key)
	{
		return Integer.parseInt(xor(String.valueOf(original), key));
	}

	private String xor(String original, String key)
	{
		// Uses the platform default charset for both conversions.
		return new String(xor(original.getBytes(), key));
	}

	/**
	 * Cycles through the key bytes, so byte i uses key byte i mod the key length. The given array
	 * is changed in place and returned, and applying the same key twice restores the input.
	 */
	private byte[] xor(byte[] original, String key)
	{
		byte[] salt = key.getBytes();
		for (int i = 0; i < original.length; i++) {
			original[i] = (byte) (original[i] ^ salt[i % salt.length]);
		}
		return original;
	}
}
