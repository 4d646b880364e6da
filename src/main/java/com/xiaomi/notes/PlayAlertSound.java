package com.xiaomi.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens NoteAlertDialogActivity from a broadcast, passing on the received intent with its extras.
 */
public class PlayAlertSound extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, NoteAlertDialogActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
