/*
 * Implements Logger.ILog by passing each call to the android.util.Log method that matches the
 * level. Each overload returns the result of that Log call, and throws IllegalArgumentException in
 * its default branch.
 */
package com.xiaomi.common;

import android.util.Log;

public class AndroidLogger implements Logger.ILog
{
	@Override
	public int Log(Logger.LogLevel level, String tag, String msg,
			Throwable throwable)
	{
		switch (level)
		{
		case LOG_DEBUG:
			return Log.d(tag, msg, throwable);
		case LOG_ERROR:
			return Log.e(tag, msg, throwable);
		case LOG_INFO:
			return Log.i(tag, msg, throwable);
		case LOG_VERBOSE:
			return Log.v(tag, msg, throwable);
		case LOG_WARNING:
			return Log.w(tag, msg, throwable);
		default:
			throw new IllegalArgumentException("level");
		}
	}

	/**
	 * The form differs by level. Debug and verbose log throwable.toString(), and error and info
	 * log only the message, where String.valueOf turns a null message into "null". Warning hands
	 * the throwable itself to Log.w.
	 */
	@Override
	public int Log(Logger.LogLevel level, String tag, Throwable throwable)
	{
		switch (level)
		{
		case LOG_DEBUG:
			return Log.d(tag, throwable.toString());
		case LOG_ERROR:
			return Log.e(tag, String.valueOf(throwable.getMessage()));
		case LOG_INFO:
			return Log.i(tag, String.valueOf(throwable.getMessage()));
		case LOG_VERBOSE:
			return Log.v(tag, throwable.toString());
		case LOG_WARNING:
			return Log.w(tag, throwable);
		default:
			throw new IllegalArgumentException("level");
		}
	}

	@Override
	public int Log(Logger.LogLevel level, String tag, String msg)
	{
		switch (level)
		{
		case LOG_DEBUG:
			return Log.d(tag, msg);
		case LOG_ERROR:
			return Log.e(tag, msg);
		case LOG_INFO:
			return Log.i(tag, msg);
		case LOG_VERBOSE:
			return Log.v(tag, msg);
		case LOG_WARNING:
			return Log.w(tag, msg);
		default:
			throw new IllegalArgumentException("level");
		}
	}
}
