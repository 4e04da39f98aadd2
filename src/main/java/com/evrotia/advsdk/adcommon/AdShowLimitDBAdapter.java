package com.evrotia.advsdk.adcommon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evrotia.advsdk.adcommon.Sql.DatabaseHelper;

/**
 * Keeps the daily show limit of each ad kind (3 banner, 4 start-up/exit ad): the day the server
 * set it and the shows left that day. One row per kind.
 */
public class AdShowLimitDBAdapter {
	private static final String AD_TAG = "AD_TAG_LIMIT_DATABASE";

	private static final String DATABASE_NAME = "ADLIMIT_DB";
	private static final int DATABASE_VERSION = 1;
	private static final String LIMIT_TABLE = "ADLIMIT_TABLE";

	private static final String COL_TYPE = "adv_type";
	private static final String COL_UPDATE_DATE = "update_date";
	private static final String COL_SHOW_LIMIT_TIMES = "show_limit_times";

	private DatabaseHelper mDatabase = null;

	public AdShowLimitDBAdapter(Context context) {
		mDatabase = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + LIMIT_TABLE + " ("
				+ COL_TYPE + " INTEGER primary key not null, "
				+ COL_UPDATE_DATE + " INTEGER, "
				+ COL_SHOW_LIMIT_TIMES + " INTEGER);");
	}

	public void close() {
		if (mDatabase != null) {
			mDatabase.closeDataBase();
		}
	}

	/**
	 * Never null: a kind with no row yet gives an element with date 0 and no shows left, which
	 * callers take as "not set today".
	 */
	public AdLoadLimitElement getAdData(int advType) {
		AdLoadLimitElement element = new AdLoadLimitElement();
		element.mAdvType = advType;
		Cursor cursor = mDatabase.queryData(LIMIT_TABLE, new String[] { COL_UPDATE_DATE, COL_SHOW_LIMIT_TIMES },
				COL_TYPE + " = ?", new String[] { String.valueOf(advType) }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				element.mUpdateDate = cursor.getInt(0);
				element.mShowLitmitTimes = cursor.getInt(1);
			}
			cursor.close();
		}
		return element;
	}

	/**
	 * Writes the element as the row of its kind, replacing the old one.
	 */
	public long addAdData(AdLoadLimitElement element) {
		mDatabase.deleteData(LIMIT_TABLE, COL_TYPE + " = ?", new String[] { String.valueOf(element.mAdvType) });
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, element.mAdvType);
		values.put(COL_UPDATE_DATE, element.mUpdateDate);
		values.put(COL_SHOW_LIMIT_TIMES, element.mShowLitmitTimes);
		long row = mDatabase.insertData(LIMIT_TABLE, null, values);
		Log.d(AD_TAG, "limit type " + element.mAdvType + " date " + element.mUpdateDate + " times "
				+ element.mShowLitmitTimes + " row " + row);
		return row;
	}
}
