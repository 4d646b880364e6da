/*
 * Starts NoteListActivity from the launcher intent that the package manager builds for the app's
 * own package, then runs its background work and checks what a first start leaves behind. The list
 * must hold exactly one row, the default note, with its time filled in. The record table in
 * MonitoringDbHelper's database must also hold a row with schedule 1 whose value is "main".
 */
package com.xiaomi.notes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.common.MonitoringDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher's start on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsDefaultNoteAndRecordsUsage() throws Exception {
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.xiaomi.notes");
		NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class, main).setup().get();
		// Background tasks run first, then the main looper idles so their results reach the list.
		executor.runAll();
		shadowOf(getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.notelist_Main_NoteList);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The row title is expected to be only the first line of the default note, so a text of
		// "A\nB" would be listed as "A".
		String expected = activity.getString(R.string.notelist_default_note).split("\n")[0];
		assertEquals(expected, ((TextView) row.findViewById(R.id.noteitem_Item_Title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.noteitem_Item_Time)).getText().length() > 0);

		SQLiteDatabase db = new MonitoringDbHelper(activity).getReadableDatabase();
		Cursor c = db.rawQuery("select value from record where schedule = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("main", c.getString(0));
		c.close();
		db.close();
	}
}
