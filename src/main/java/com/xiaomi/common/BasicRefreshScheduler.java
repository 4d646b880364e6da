/*
 * Turns a refresh request into a refresh task and runs it. refresh checks the schedule and
 * resolves the mode, then refreshInternal asks the subclass for a task and executes it.
 */
package com.xiaomi.common;

import android.content.Context;

public abstract class BasicRefreshScheduler
{
	public static final int CHECK_NEW_VERSION = 1 << 3;
	public static final int AUTO = 0;
	public static final int FORCE = 1 << 4;

	public static final int SCHEDULE_ALWAYS = 0;

	protected Context mContext;

	public BasicRefreshScheduler(Context ctx)
	{
		mContext = ctx;
	}

	public void refresh(int mode, int schedule)
	{
		// Only SCHEDULE_ALWAYS is accepted; any other value throws before a task is built.
		if (schedule != SCHEDULE_ALWAYS)
			throw new UnsupportedOperationException();

		// AUTO (0) becomes getDefaultRefreshMode, which is CHECK_NEW_VERSION (8) here; FORCE (16)
		// or any other mode passes through as given.
		refreshInternal(mode == AUTO ? getDefaultRefreshMode() : mode);
	}
	
	// this is the default processing of "scheduled refresh"
	protected int getDefaultRefreshMode()
	{
		return CHECK_NEW_VERSION;
	}
	
	protected int getDefaultRefreshSchedule()
	{
		return SCHEDULE_ALWAYS;
	}

	protected void refreshInternal(int mode)
	{
		BasicRefreshTask lTask = getDefaultRefreshTask(mode);
		lTask.execute();
	}

	protected abstract BasicRefreshTask getDefaultRefreshTask(int mode);
}
