/*
 * Shows a reminder built from the launching intent's message and note id. It plays the default
 * alarm sound once and opens a two-button dialog. player is shared by onClick and onDestroy; each
 * nulls it after release so it is released at most once. The positive button only closes the
 * screen, and the negative one reopens the note in NoteListActivity.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

public class NoteAlertDialogActivity extends Activity implements DialogInterface.OnClickListener {

	public static NoteAlertDialogActivity context = null;

	/**
	 * Created with the activity and released by whichever of onClick or onDestroy runs first.
	 */
	private MediaPlayer player = new MediaPlayer();
	private int nId = 0;
	private String strViewInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras. A missing note id reads as 0.
		strViewInfo = getIntent().getExtras().getString(Tools.STR_ACTIVITY_INFO);
		nId = getIntent().getExtras().getInt(Tools.STR_ACTIVITY_ID);
		context = this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This covers leaving the screen without pressing a dialog button.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Plays the default alarm sound once and shows the reminder dialog.
	 */
	private void init() {
		try {
			Uri url = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_ALARM);
			// With no alarm ringtone set, url is null and the dialog appears silently.
			if (player != null && url != null) {
				player.setDataSource(context, url);
				player.prepare();
				player.setLooping(false);
				player.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(strViewInfo);
		dialog.setPositiveButton(R.string.notealert_ok, this);
		dialog.setNegativeButton(R.string.notealert_enter, this);
		dialog.show();
	}

	/**
	 * Stops and releases the sound; the negative button opens the note in the list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// The positive button only closes this screen.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			finish();
			break;
		}
		case DialogInterface.BUTTON_NEGATIVE: {
			// Opens NoteListActivity with the note type and this note's id as extras.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setComponent(new ComponentName(context, NoteListActivity.class));
			i.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_TYPE, NoteListActivity.N_DESKTOP_TO_APP_TYPE_NOTE);
			i.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_ID, nId);
			startActivity(i);
			finish();
			break;
		}
		default:
			break;
		}
	}
}
