/*
 * Prints the list screen's bar title in brackets, then one line per list row with its title and
 * its time four spaces apart, so the output mirrors what the screen shows after a normal launch.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does what the launcher does (resolves the MAIN/LAUNCHER activity of the package and
 * starts it), then prints what the list screen shows. Run with mvn -B test -Dtest=LaunchNotes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchNotes {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.xiaomi.notes");
		// get(0) takes the first matching activity; if no activity matches, it throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0).get(0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The activity class is loaded by its resolved name, so the test follows whatever launcher
		// activity the package declares rather than a fixed class.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

		System.out.println("[" + ((TextView) activity.findViewById(R.id.notelist_MenuBar_Title)).getText() + "]");
		ListView list = (ListView) activity.findViewById(R.id.notelist_Main_NoteList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.noteitem_Item_Title);
			TextView time = (TextView) row.findViewById(R.id.noteitem_Item_Time);
			// Folder rows use a different layout, so when the note title view is missing, the
			// folder's title and time views are read instead.
			if (title == null) {
				title = (TextView) row.findViewById(R.id.folderitem_Item_Title);
				time = (TextView) row.findViewById(R.id.folderitem_Item_Time);
			}
			System.out.println(title.getText() + "    " + time.getText());
		}
	}
}
