/*
 * Computes local-midnight timestamps in the default time zone: the start of the day holding a
 * given instant, and the start of the next day from that.
 */
package com.xiaomi.common;

import java.util.Calendar;

public class DateTimeHelper
{
	public static long getTodayStartTimestamp(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getTomorrowStartTimestamp(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getTodayStartTimestamp(time));
		// Adding a calendar day keeps local midnight even across a 23- or 25-hour daylight-saving
		// day, where adding 86400000 ms would not.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis();
	}

	public static long getTodayStartTimestamp()
	{
		return getTodayStartTimestamp(System.currentTimeMillis());
	}
}
