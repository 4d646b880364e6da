/*
 * Static helpers that read the platform SDK level, the app's package info and a version string,
 * and read a whole stream into a string.
 */
package com.xiaomi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Misc
{
	private static final String LOG_TAG = "com.xiaomi.common.Misc";

	public static int getSDKVersionNumber()
	{
		int sdkVersion = 0;
		try
		{
			// Build.VERSION.SDK is a string, and a value that is not a number yields 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		}
		catch (NumberFormatException nfe)
		{
			// ignore
		}
		return sdkVersion;
	}

	public static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo pInfo = null;
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, e.getMessage());
		}
		return pInfo;
	}

	// to show the version of the current client;
	public static String getMyVersion(Context context, String channel)
	{
		PackageInfo pInfo = getPackageInfo(context);
		
		String extInfo = String.format("&ch=%s", channel);

		// Example: versionName "1.2", versionCode 5 and channel "web" give "an-1.2-5&ch=web".
		String version = String.format("an-%s-%s%s", pInfo.versionName, pInfo.versionCode, extInfo);

		Log.d(LOG_TAG, "Version=" + version);
		return version;
	}
	
	public static String readTextFile(InputStream inputStream)
	{
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024];
	    int len;
	    try
		{
			// Copies in 1024-byte chunks until read returns -1, then closes both streams.
			while ((len = inputStream.read(buf)) != -1)
			{
			    outputStream.write(buf, 0, len);
			}
		    outputStream.close();
		    inputStream.close();
		}
	    catch (IOException e)
		{
			Log.e(LOG_TAG, "Error@readTextFile: " + e);
			try
			{
				inputStream.close();
			}
			catch (IOException closeError)
			{
			}
			// On a read error the input is closed, any close error is ignored, and an empty string
			// is returned.
			return "";
		}
	    // Bytes are decoded with the platform default charset.
	    return outputStream.toString();
	}
}
