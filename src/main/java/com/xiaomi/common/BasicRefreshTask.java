/*
 * Runs a version check off the UI thread. Then, on the UI thread, it opens the upgrade prompt when
 * the checker holds a newer remote version.
 */
package com.xiaomi.common;

import android.content.Context;
import android.os.AsyncTask;

public class BasicRefreshTask extends AsyncTask<Void, Void, Boolean>
{
	private BasicVersionChecker mVersionChecker;
	private int mMode;
	private Context mContext;
	protected BasicRefreshScheduler mScheduler;
	
	public BasicRefreshTask(BasicRefreshScheduler scheduler, Context context, int mode, BasicVersionChecker versionChecker)
	{
		mScheduler = scheduler;
		mContext = context;
		mMode = mode;
		mVersionChecker = versionChecker;
	}
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Tests only the CHECK_NEW_VERSION bit: mode 24 (FORCE plus CHECK_NEW_VERSION) runs the
		// check, while mode 16 alone returns true at once.
		if ((mMode & BasicRefreshScheduler.CHECK_NEW_VERSION) != 0)
		{	
			if (!mVersionChecker.checkNewVersion(mContext))
				return false;
		}
		return true;			
	}
	
	@Override
	protected void onPostExecute(Boolean succeeded)
	{
		// succeeded is not consulted; the prompt depends only on the remote version the checker
		// currently holds.
		if (mVersionChecker.hasNewAppVersion(mContext))
			mVersionChecker.startUpgrade(mContext);
		
		super.onPostExecute(succeeded);
	}
}
