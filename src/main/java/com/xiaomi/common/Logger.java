/*
 * Declares five log levels and a logging interface whose three overloads take a message, a
 * throwable, or both.
 */
package com.xiaomi.common;

public class Logger
{
	public enum LogLevel
	{
		LOG_DEBUG, LOG_ERROR, LOG_INFO, LOG_VERBOSE, LOG_WARNING
	}

	public interface ILog
	{
		int Log(LogLevel level, String tag, String msg, Throwable throwable);

		int Log(LogLevel level, String tag, Throwable throwable);

		int Log(LogLevel level, String tag, String msg);
	}
}
