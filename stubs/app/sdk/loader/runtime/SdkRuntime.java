// Stand-in for an outside SDK runtime that no package registry serves; it only records its inputs.
package app.sdk.loader.runtime;

import android.content.Context;

public class SdkRuntime
{
	private static Context sContext;
	private static String sAppKey;

	public static void initialize(Context context, String appKey)
	{
		sContext = context;
		sAppKey = appKey;
	}

	public static Context getContext()
	{
		return sContext;
	}

	public static String getAppKey()
	{
		return sAppKey;
	}
}
