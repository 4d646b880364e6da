/*
 * Supplies the base refresh scheduler with default tasks; each task for a mode checks for updates
 * through its own new NotesVersionChecker built on the scheduler's context.
 */
package com.xiaomi.notes.update;

import android.content.Context;

import com.xiaomi.common.BasicRefreshScheduler;
import com.xiaomi.common.BasicRefreshTask;

public class NotesRefreshScheduler extends BasicRefreshScheduler
{
	public NotesRefreshScheduler(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected BasicRefreshTask getDefaultRefreshTask(int mode)
	{
		return new BasicRefreshTask(this, mContext, mode, new NotesVersionChecker(mContext));
	}
}
