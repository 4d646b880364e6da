/*
 * Opens monitoring.db with a single record table whose columns are the ones MonitoringRecord reads
 * from a cursor. An upgrade drops and recreates the table, discarding every stored row.
 */
package com.xiaomi.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MonitoringDbHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "monitoring.db";
	private static final int DB_VERSION = 1;

	public MonitoringDbHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The _id column is AUTOINCREMENT, so ids of deleted rows are not handed out again.
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, timestamp INTEGER, schedule INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS record");
		onCreate(db);
	}
}
