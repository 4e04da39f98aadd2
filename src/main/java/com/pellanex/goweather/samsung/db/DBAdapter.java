/*
 * Keeps the promotion in an SQLite table through a private SQLiteOpenHelper. saveAdData deletes
 * every row and inserts the new one in a single transaction, so the table holds at most one row,
 * and getAllAdData reads the first row back into an ADBean. The list of picture names is flattened
 * into one text column joined by '/' and split again on read. getAllUserData builds its statistics
 * string from getAllAdData. A thrown SQLException is logged and not passed on, so callers see null
 * or nothing saved.
 */
package com.pellanex.goweather.samsung.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pellanex.goweather.samsung.bean.ADBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the flip-page promotion (ADBean) in SQLite. One ad at a time: saving an ad replaces the
 * one kept before.
 */
public class DBAdapter {
	private static final String TAG = "samsung_DBAdapter";
	private static final String DATABASE_NAME = "samsung_ad.db";
	/**
	 * Raising this runs onUpgrade, which drops the kept ad.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String AD_TABLE = "ad";

	private static final String COL_ID = "id";
	private static final String COL_LIMIT = "show_limit";
	private static final String COL_DISPLAY_COUNT = "display_count";
	private static final String COL_CLICK = "click_count";
	private static final String COL_OPERATOR = "operator";
	private static final String COL_OPERATOR_DATA = "operator_data";
	/** picture file names joined by '/', which a file name cannot hold */
	private static final String COL_MEDIA_NAMES = "media_names";
	private static final String COL_CLEAN = "clean";

	/**
	 * getAllAdData reads the cursor by index 0 to 7, so this order must match those reads.
	 */
	private static final String[] COLUMNS = { COL_ID, COL_LIMIT, COL_DISPLAY_COUNT, COL_CLICK, COL_OPERATOR,
			COL_OPERATOR_DATA, COL_MEDIA_NAMES, COL_CLEAN };

	private DatabaseHelper mHelper;

	public DBAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * @return the ad kept, null when there is none
	 */
	public ADBean getAllAdData() {
		ADBean bean = null;
		Cursor cursor = null;
		try {
			cursor = mHelper.getReadableDatabase().query(AD_TABLE, COLUMNS, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				bean = new ADBean();
				bean.mId = cursor.getInt(0);
				bean.mLimit = cursor.getInt(1);
				bean.mDisplayCount = cursor.getInt(2);
				bean.mClick = cursor.getInt(3);
				bean.mOperator = cursor.getInt(4);
				bean.mOperatorData = cursor.getString(5);
				String names = cursor.getString(6);
				bean.mMediaNames = new ArrayList<String>();
				// A null or empty column gives an empty list instead of one empty name; for
				// example "p1.png/p2.png" becomes [p1.png, p2.png].
				if (!TextUtils.isEmpty(names)) {
					bean.mMediaNames.addAll(Arrays.asList(names.split("/")));
				}
				// Any non-zero value reads as true, which matches the 1 or 0 that saveAdData
				// writes.
				bean.bClean = cursor.getInt(7) != 0;
			}
		} catch (SQLException e) {
			Log.e(TAG, "getAllAdData", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null both when the table is empty and when the query failed.
		return bean;
	}

	/**
	 * Statistics of the ad kept, sent with the next ad request:
	 * "userId#adId#displayCount#clickCount#showsLeft", or "" when no ad is kept.
	 * @param userId identifies the sender on the ad server
	 */
	public String getAllUserData(String userId) {
		ADBean bean = getAllAdData();
		if (bean == null) {
			return "";
		}
		// For example, user "u1" with ad 12, 3 shows, 1 click and 2 shows left gives
		// "u1#12#3#1#2".
		return userId + "#" + bean.mId + "#" + bean.mDisplayCount + "#" + bean.mClick + "#" + bean.mLimit;
	}

	/**
	 * Keeps the ad, replacing the one kept before.
	 */
	public void saveAdData(ADBean bean) {
		// A null bean leaves the kept ad in place; it does not clear it.
		if (bean == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_ID, bean.mId);
		values.put(COL_LIMIT, bean.mLimit);
		values.put(COL_DISPLAY_COUNT, bean.mDisplayCount);
		values.put(COL_CLICK, bean.mClick);
		values.put(COL_OPERATOR, bean.mOperator);
		values.put(COL_OPERATOR_DATA, bean.mOperatorData);
		// A null list is stored as "", which getAllAdData reads back as an empty list.
		values.put(COL_MEDIA_NAMES, bean.mMediaNames == null ? "" : TextUtils.join("/", bean.mMediaNames));
		values.put(COL_CLEAN, bean.bClean ? 1 : 0);
		SQLiteDatabase db = null;
		try {
			db = mHelper.getWritableDatabase();
			// The delete and insert share one transaction. If an exception is thrown before
			// setTransactionSuccessful, endTransaction rolls both back.
			db.beginTransaction();
			db.delete(AD_TABLE, null, null);
			db.insert(AD_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(TAG, "saveAdData", e);
		} finally {
			// inTransaction skips the end call when getWritableDatabase or beginTransaction threw
			// before a transaction was open.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is the primary key, so the kept row is keyed by the ad's server id.
			db.execSQL("CREATE TABLE " + AD_TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY, " + COL_LIMIT
					+ " INTEGER, " + COL_DISPLAY_COUNT + " INTEGER, " + COL_CLICK + " INTEGER, " + COL_OPERATOR
					+ " INTEGER, " + COL_OPERATOR_DATA + " TEXT, " + COL_MEDIA_NAMES + " TEXT, " + COL_CLEAN
					+ " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + AD_TABLE);
			onCreate(db);
		}
	}
}
