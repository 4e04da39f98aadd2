/*
 * Gives the ad adapters one SQLite file per name and version, through which they run their own
 * table SQL and their inserts, deletes, updates and queries. Each data method opens the database
 * writable on demand, so the first call made by an adapter (its CREATE TABLE) is what creates the
 * file.
 */
package com.evrotia.advsdk.adcommon.Sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite helper of the ad databases. The adapters (AdDatabaseAdapter, AdLoadDatabaseAdapter,
 * AdShowLimitDBAdapter) create their own tables when sqlite_master lacks them, so onCreate and
 * onUpgrade leave the file as it is. Failures are logged and reported as null / -1 / 0.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "AD_DatabaseHelper";

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Raising DATABASE_VERSION runs this empty upgrade, so a changed schema has to come from the
	 * adapters' own SQL.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * SQLiteOpenHelper.close closes the shared connection; any later data call reopens it through
	 * getWritableDatabase.
	 */
	public void closeDataBase() {
		close();
	}

	/**
	 * SQLiteDatabase.insert itself returns -1 on most failures without throwing, so callers see -1
	 * both ways.
	 */
	public long insertData(String table, String nullColumnHack, ContentValues values) {
		try {
			return getWritableDatabase().insert(table, nullColumnHack, values);
		} catch (SQLException e) {
			Log.e(TAG, "insertData " + table, e);
			return -1;
		}
	}

	public int deleteData(String table, String whereClause, String[] whereArgs) {
		try {
			return getWritableDatabase().delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			Log.e(TAG, "deleteData " + table, e);
			return 0;
		}
	}

	public int updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return getWritableDatabase().update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			Log.e(TAG, "updateData " + table, e);
			return 0;
		}
	}

	/**
	 * The cursor comes from the writable connection and must be closed by the caller, as
	 * AdShowLimitDBAdapter.getAdData does.
	 */
	public Cursor queryData(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		try {
			return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (SQLException e) {
			Log.e(TAG, "queryData " + table, e);
			return null;
		}
	}

	public void execSQL(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			Log.e(TAG, "execSQL " + sql, e);
		}
	}
}
