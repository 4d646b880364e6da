/*
 * Keeps per-install values in private SharedPreferences: a random UUID created on first request,
 * and a flag recording whether phone info was sent. It also formats the UUID as a query parameter,
 * and the device model and OS version as a semicolon-separated phone-info string.
 */
package com.xiaomi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class UserInfo
{
	private static final String PREFS_NAME = "UserInfo";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_PHONE_INFO_SENT = "phoneInfoSent";

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls in one process cannot each generate and store a
	 * different id; commit writes the id before it is returned.
	 */
	public static synchronized String getUserId(Context context)
	{
		SharedPreferences sp = prefs(context);
		String id = sp.getString(KEY_UUID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, id).commit();
		}
		return id;
	}

	public static String getUserIdQueryString(Context context)
	{
		try
		{
			// A UUID holds only hex digits and hyphens, which URLEncoder leaves unchanged, so the
			// result is "uuid=" followed by the id as is.
			return "uuid=" + URLEncoder.encode(getUserId(context), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static String getPhoneInfo(Context context)
	{
		// For example, release "4.4" and SDK 19 give the model followed by ";4.4;19".
		return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT;
	}

	public static boolean isPhoneInfoSent(Context context)
	{
		return prefs(context).getBoolean(KEY_PHONE_INFO_SENT, false);
	}

	public static void markPhoneInfoSent(Context context, boolean sent)
	{
		prefs(context).edit().putBoolean(KEY_PHONE_INFO_SENT, sent).commit();
	}
}
