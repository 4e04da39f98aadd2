/*
 * Stores app settings as key/value text rows in one SQLite table and reads them back as boolean,
 * int or string. open must be called before any query or save method, since those use the database
 * handle it creates, and close releases it. Every value is written in string form and parsed on
 * read. The save methods update the row for an existing key or insert a new one.
 */
package com.pellanex.goweather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingDBAdapter {
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public SettingDBAdapter(Context ctx) {
		mCtx = ctx;
	}
	public SettingDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public boolean isDBOpen() {
		// Reports false before open has been called, when no handle exists yet.
		return mDb != null ? mDb.isOpen() : false;
	}
	
	public void close() {
		mDbHelper.close();
	}
	
	public boolean isInSetting(String key)
	{
		Cursor mCursor = mDb.query("setting", new String[] {
				"_id", "key", "value" }, "key = ? "
				, new String[] { key }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		// True when at least one row has the key; the save methods use this to choose between
		// update and insert.
		boolean bHasUpdate = mCursor != null ? mCursor.getCount() > 0 : false;
		
		if (mCursor != null)
			mCursor.close();
		return bHasUpdate;		
	}
	public boolean getBoolean(String key, boolean defaultValue)
	{
		Cursor mCursor = mDb.query("setting", new String[] {
				"_id", "key", "value" }, "key = ? "
				, new String[] { key }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		boolean retValue = defaultValue;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			// The stored text is trimmed, then parsed; any value other than "true" in any letter
			// case reads as false.
			retValue =  Boolean.parseBoolean(mCursor.getString(2).trim());
		}
		if (mCursor != null)
			mCursor.close();
		return retValue;		
	}
	
	public int getInt(String key, int defaultValue)
	{
		Cursor mCursor = mDb.query("setting", new String[] {
				"_id", "key", "value" }, "key = ? "
				, new String[] { key }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		int retValue = defaultValue;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			// E.g. a stored " 42 " trims to 42; non-numeric text makes parseInt throw
			// NumberFormatException out of this method.
			retValue =  Integer.parseInt(mCursor.getString(2).trim());
		}
		if (mCursor != null)
			mCursor.close();
		return retValue;		
	}
	
	public String getString(String key, String defaultValue)
	{
		Cursor mCursor = mDb.query("setting", new String[] {
				"_id", "key", "value" }, "key = ? "
				, new String[] { key }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		String retValue = defaultValue;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			// The raw value is returned untrimmed, unlike in the boolean and int readers.
			retValue =  mCursor.getString(2);
		}
		if (mCursor != null)
			mCursor.close();
		return retValue;		
	}
	
	public long createBooleanSetting(String key, boolean value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", key);
		initialValues.put("value", "" + value);
		// Inserts without checking for an existing key and returns the new row id, or -1 if the
		// insert fails. key has no unique constraint, so calling this twice stores two rows, and
		// the readers then take the first row the cursor returns.
		return mDb.insert("setting", null, initialValues);
	}
	
	public long createStringSetting(String key, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", key);
		initialValues.put("value", value);
		return mDb.insert("setting", null, initialValues);
	}
	
	public long createIntSetting(String key, int value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", key);
		initialValues.put("value", "" + value);
		return mDb.insert("setting", null, initialValues);
	}
	
	public long saveStringSetting(String key, String value)
	{
		if (isInSetting(key)) {
			ContentValues args = new ContentValues();
			args.put("key", key);
			args.put("value", value);
			// Updates every row with this key and returns the number changed, while the insert
			// branch returns a row id, so the same method gives two kinds of result.
			return mDb.update("setting", args, "key = ? "
					, new String[] { key });
		} else {
			return createStringSetting(key, value);
		}
	}
	
	public long saveBooleanSetting(String key, boolean value)
	{
		if (isInSetting(key)) {
			ContentValues args = new ContentValues();
			args.put("key", key);
			args.put("value", ""+value);
			return mDb.update("setting", args, "key = ? "
					, new String[] { key });
		} else {
			return createBooleanSetting(key, value);
		}
	}
	
	public long saveIntSetting(String key, int value)
	{
		if (isInSetting(key)) {
			ContentValues args = new ContentValues();
			args.put("key", key);
			args.put("value", ""+value);
			return mDb.update("setting", args, "key = ? "
					, new String[] { key });
		} else {
			return createIntSetting(key, value);
		}
	}
	
	protected class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String DATABASE_NAME = "setting";
		private static final int DATABASE_VERSION = 5;
		/**
		 * Both columns are NOT NULL, so a null value cannot be stored.
		 */
		private static final String DATABASE_CREATE = "create table IF NOT EXISTS setting (_id integer primary key autoincrement, key text not null, value text not null)";
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading from an older version drops the table and recreates it empty, discarding
			// all saved settings.
			db.execSQL("DROP TABLE IF EXISTS setting ");
			onCreate(db);
		}
	}
}
