/*
 * Builds usage records, each a key, a value, a report schedule and a creation time. Records come
 * either from the two factory methods, which fix the key, or from a row of the monitoring database
 * read through a cursor.
 */
package com.xiaomi.common;

import android.database.Cursor;

import java.io.IOException;

public class MonitoringData
{
	private static final int SCHEDULE_NONE = 0;
	static final int SCHEDULE_DAILY = 1;

	public static class MonitoringRecord
	{
		private String mKey;
		private String mValue;
		private long mTimestamp;
		private int mSchedule;
		private long mRowId;

		/**
		 * Stamps the record with the current time; the row id stays 0 because only the cursor
		 * constructor sets it.
		 */
		MonitoringRecord(String key, String value, int schedule)
		{
			mKey = key;
			mValue = value;
			mSchedule = schedule;
			mTimestamp = System.currentTimeMillis();
		}

		/**
		 * Any exception while reading a column, including a missing column, surfaces as
		 * IOException; the column names must match the record table that MonitoringDbHelper
		 * creates.
		 */
		public MonitoringRecord(Cursor cursor) throws IOException
		{
			try
			{
				mKey = cursor.getString(cursor.getColumnIndexOrThrow("key"));
				mValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
				mSchedule = cursor.getInt(cursor.getColumnIndexOrThrow("schedule"));
				mTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
				mRowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			}
			catch (Exception e)
			{
				throw new IOException("bad record row", e);
			}
		}

		public String getKey()
		{
			return mKey;
		}

		public String getValue()
		{
			return mValue;
		}

		public long getTimestamp()
		{
			return mTimestamp;
		}

		public int getReportSchedule()
		{
			return mSchedule;
		}

		public long getRowId()
		{
			return mRowId;
		}
	}

	/**
	 * Both factories fix the key, so stored rows are told apart by "feature" or "phoneinfo"
	 * together with the given value.
	 */
	public static MonitoringRecord createDailyFeatureUsageRecord(String feature)
	{
		return new MonitoringRecord("feature", feature, SCHEDULE_DAILY);
	}

	public static MonitoringRecord createPhoneInfoRecord(String info)
	{
		return new MonitoringRecord("phoneinfo", info, SCHEDULE_NONE);
	}
}
