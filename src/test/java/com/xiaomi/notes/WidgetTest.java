/*
 * Runs both widget sizes through Robolectric's app widget manager. Each test creates a widget,
 * sets its note in the edit activity opened with ACTION_APPWIDGET_CONFIGURE, saves by pausing, and
 * checks the text the widget shows. Tapping the widget must open NoteListActivity, which starts an
 * editor for the same note id. For 2x2, a later edit must reach the widget, and a delete broadcast
 * must remove its database row while keeping the note.
 */
package com.xiaomi.notes;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

/** The 2x2 and 4x4 widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager awm = AppWidgetManager.getInstance(app);

	/**
	 * Delivers queued broadcasts and other work posted to the main looper.
	 */
	static void idle() { shadowOf(android.os.Looper.getMainLooper()).idle(); }

	/** Robolectric also hands an explicit broadcast to each receiver whose filter matches; Android does not. */
	void drop(Class<?> other) {
		// Copies the list first, since unregistering while walking the live list would change it
		// mid-loop.
		for (ShadowApplication.Wrapper r : new java.util.ArrayList<>(shadowOf(app).getRegisteredReceivers()))
			if (other.isInstance(r.broadcastReceiver)) app.unregisterReceiver(r.broadcastReceiver);
	}

	/** The widget's text view, as the home screen shows it. */
	TextView shown(int w, int id) { return shadowOf(awm).getViewFor(w).findViewById(id); }

	/** Taps the widget text; returns the intent the list then starts. */
	Intent tap(int w, int id) {
		// The click fires the view's pending intent, which is recorded as the application's next
		// started activity.
		shown(w, id).performClick();
		// A paused executor keeps the list's background tasks from running while it is set up.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Activity l = Robolectric.buildActivity(NoteListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		return shadowOf(l).getNextStartedActivity();
	}

	<T extends NoteEditActivity> ActivityController<T> configure(Class<T> c, int w, String s) {
		// Built like a host's configure request carrying the widget id, the text is typed after
		// setup, and the caller saves by pausing.
		ActivityController<T> e = Robolectric.buildActivity(c,
				new Intent(ACTION_APPWIDGET_CONFIGURE).setClass(app, c).putExtra(EXTRA_APPWIDGET_ID, w)).setup();
		((EditText) e.get().findViewById(R.id.noteedit_NoteEdit)).setText(s);
		return e;
	}

	@Test
	public void widget2x2() {
		drop(Widget_44.class);
		int w = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
		assertEquals(app.getString(R.string.widget_havenot_content), shown(w, R.id.widget_text).getText().toString());
		ActivityController<NoteEditActivity> c = configure(NoteEditActivity.class, w, "w1");
		NoteEditActivity a = c.get();
		a.findViewById(R.id.noteedit_note_button_color).performClick();
		// Button 4 picks the fourth colour, so the widget text must use N_WIDGET_TEXT_COLOR[3].
		a.findViewById(R.id.noteedit_BgColor_btn4).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause();
		idle();
		// A host keeps a configured widget only when the activity returns RESULT_OK with the
		// widget id.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(w, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
		TextView t = shown(w, R.id.widget_text);
		assertEquals("w1", t.getText().toString());
		assertEquals(Tools.N_WIDGET_TEXT_COLOR[3], t.getCurrentTextColor());
		// The id is read from the editor's own intent, so saving is expected to put the new note's
		// _id there; -1 would mean it is missing.
		long id = a.getIntent().getLongExtra("_id", -1);
		Intent e = tap(w, R.id.widget_text);
		assertEquals(id, e.getLongExtra("_id", 0));
		c = Robolectric.buildActivity(NoteEditActivity.class, e).setup(); // saving updates it
		((EditText) c.get().findViewById(R.id.noteedit_NoteEdit)).setText("w2");
		c.pause();
		idle();
		assertEquals("w2", shown(w, R.id.widget_text).getText().toString());
		app.sendBroadcast(new Intent(ACTION_APPWIDGET_DELETED).setClass(app, Widget.class).putExtra(EXTRA_APPWIDGET_ID, w));
		idle();
		DBOperate d = new DBOperate();
		d.openDB(app);
		assertNull(d.getWidget(Tools.N_WIDGET_SIZE_2X2, w));
		// After the delete, the note's widgetId must be cleared to 0.
		assertEquals(0, d.getNote((int) id).get("widgetId"));
		d.close();
	}

	@Test
	public void widget4x4() {
		drop(Widget.class);
		int w = shadowOf(awm).createWidget(Widget_44.class, R.layout.widget_44);
		ActivityController<NoteEditActivity_WidgetEnter> c = configure(NoteEditActivity_WidgetEnter.class, w, "big");
		c.pause();
		idle();
		assertEquals("big", shown(w, R.id.widget_44_text).getText().toString());
		assertEquals(c.get().getIntent().getLongExtra("_id", -1), tap(w, R.id.widget_44_text).getLongExtra("_id", 0));
	}
}
