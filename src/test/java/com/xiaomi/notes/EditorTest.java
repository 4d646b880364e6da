/*
 * Opens NoteEditActivity with the same extras the list screen uses and drives it through its
 * options menu, views, dialogs and context menus. Each test exercises one editor feature end to
 * end. It reads the outcome back from the database through DBOperate, or from Robolectric's
 * shadows of toasts, dialogs, alarms, started activities and broadcasts. Most helpers idle the
 * main looper after acting, so posted work has run before the assertions.
 */
package com.xiaomi.notes;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

/** The editor, its alert and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup runs create, start and resume; an id of -1 opens a new note that has not been saved
	 * yet.
	 */
	ActivityController<NoteEditActivity> ed(long id) { // as NoteListActivity.gotoEditNote
		return Robolectric.buildActivity(NoteEditActivity.class, new Intent(app, NoteEditActivity.class)
				.putExtra("_id", id).putExtra("folderId", -1).putExtra("widgetId", 0)).setup();
	}

	Activity list(Intent i) {
		// Queues any AsyncTask the list screen starts on a paused executor that is never run, so
		// none of that background work happens in these tests.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		return Robolectric.buildActivity(NoteListActivity.class, i.setClass(app, NoteListActivity.class)).setup().get();
	}

	static EditText text(Activity a) { return a.findViewById(R.id.noteedit_NoteEdit); }

	/**
	 * The RoboMenu starts empty, so findItem finds the item only if the activity adds it in
	 * onPrepareOptionsMenu.
	 */
	static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onPrepareOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
	}

	/**
	 * After a pause this yields a new note's saved id, because the tests expect the editor to
	 * store that id back in its intent.
	 */
	static int id(Activity a) { return (int) a.getIntent().getLongExtra("_id", -1); }

	Map<String, Object> note(int id) {
		DBOperate d = new DBOperate();
		d.openDB(app);
		// Returns null once the row is gone, which the delete and empty-text checks rely on.
		try { return d.getNote(id); } finally { d.close(); }
	}

	int add(String s) { // a saved note, fix time 1
		DBOperate d = new DBOperate();
		d.openDB(app);
		try { return (int) d.insertNote(1, 1, 0, 0, 1, -1, 0, 0, 0, -1, "", s); } finally { d.close(); }
	}

	/** Long-presses v and picks the item titled res; false when there is none. */
	static boolean pick(View v, int res) {
		// ContextMenuBuilder is the platform's internal menu class; createContextMenu runs the
		// view's onCreateContextMenu into it, and items are matched by their displayed title.
		ContextMenuBuilder m = new ContextMenuBuilder(v.getContext());
		v.createContextMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(v.getContext().getString(res))) {
				m.performItemAction(m.getItem(i), 0);
				return true;
			}
		return false;
	}

	static void click(AlertDialog d, int b) {
		d.getButton(b).performClick();
		// Idling the main looper runs whatever the button's handler posted before the test
		// continues.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Menu alert, the date moved by years, then the dialog's button. */
	static void alert(Activity a, int years, int button) {
		menu(a, R.id.noteedit_menu_alert);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The date view opens a DatePickerDialog, which becomes the latest alert dialog. It is
		// confirmed first, and then the alert dialog's own button is pressed.
		d.findViewById(R.id.alerttime_date).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		DatePicker dp = p.getDatePicker();
		dp.updateDate(dp.getYear() + years, dp.getMonth(), dp.getDayOfMonth());
		click(p, BUTTON_POSITIVE);
		click(d, button);
	}

	@Test
	public void savedOnPauseFixTimeOnlyWhenChanged() {
		ActivityController<NoteEditActivity> c = ed(-1);
		text(c.get()).setText("one");
		c.pause();
		int id = id(c.get());
		assertEquals("one", note(id).get("content"));
		id = add("two");
		// Opening and pausing without an edit leaves fixTime at 1; only the changed text below
		// moves it to a later time.
		c = ed(id).pause();
		assertEquals(1L, note(id).get("fixTime"));
		text(c.resume().get()).setText("three");
		c.pause();
		assertEquals("three", note(id).get("content"));
		assertTrue((Long) note(id).get("fixTime") > 1);
	}

	@Test
	public void colour() {
		ActivityController<NoteEditActivity> c = ed(-1);
		NoteEditActivity a = c.get();
		text(a).setText("c");
		a.findViewById(R.id.noteedit_note_button_color).performClick();
		// The third colour button is expected to store bgcolorId 3, which the list then draws with
		// noteitem_bg_lan.
		a.findViewById(R.id.noteedit_BgColor_btn3).performClick();
		c.pause();
		assertEquals(3, note(id(a)).get("bgcolorId"));
		ListView l = list(new Intent()).findViewById(R.id.notelist_Main_NoteList);
		int bg = 0;
		for (int i = 0; i < l.getCount(); i++) {
			View r = l.getAdapter().getView(i, null, l);
			if (((TextView) r.findViewById(R.id.noteitem_Item_Title)).getText().toString().equals("c"))
				bg = shadowOf(r.findViewById(R.id.noteitem_LayoutManager_Main).getBackground()).getCreatedFromResId();
		}
		assertEquals(R.drawable.noteitem_bg_lan, bg);
		a = (c = ed(-1)).get(); // the default for new notes
		assertEquals(R.drawable.notes_bg_blue, shadowOf(a.findViewById(R.id.noteedit_note_bg).getBackground()).getCreatedFromResId());
		text(a).setText("d");
		c.pause();
		// Without any colour click, the new note is still saved with bgcolorId 3.
		assertEquals(3, note(id(a)).get("bgcolorId"));
	}

	@Test
	public void fontSize() {
		ActivityController<NoteEditActivity> c = ed(-1);
		NoteEditActivity a = c.get();
		menu(a, R.id.noteedit_menu_change_font);
		SeekBar b = a.findViewById(R.id.noteedit_font_size);
		assertTrue(b.isShown());
		for (int act : new int[] {0, 1}) // drag to the right end
			b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, act, b.getWidth() + 50, 5, 0));
		assertEquals(40f, text(a).getTextSize(), 0.1);
		c.pause();
		// A fresh editor also opens at size 40, so the chosen size outlasts the note it was set
		// in, and the bar then shows progress 30.
		a = ed(-1).get();
		assertEquals(40f, text(a).getTextSize(), 0.1);
		menu(a, R.id.noteedit_menu_change_font);
		assertEquals(30, ((SeekBar) a.findViewById(R.id.noteedit_font_size)).getProgress());
	}

	@Test
	public void checklist() {
		int id = add("a\nb");
		ActivityController<NoteEditActivity> c = ed(id);
		NoteEditActivity a = c.get();
		menu(a, R.id.noteedit_menu_checklist);
		ViewGroup rows = a.findViewById(R.id.noteedit_item_component);
		// Each line of "a\nb" becomes one checklist row.
		assertEquals(2, rows.getChildCount());
		EditText r = rows.getChildAt(0).findViewById(R.id.checklist_text);
		r.append("\nc\nd"); // Enter splits the row, pasted lines keep their order
		assertEquals(4, rows.getChildCount());
		for (String t : new String[] { "c", "d" }) {
			r = rows.getChildAt(1).findViewById(R.id.checklist_text);
			assertEquals(t, r.getText().toString());
			r.setText("");
			// A DEL key-up on an emptied row removes it, and the next row moves up into position
			// 1, which is why the loop always reads child 1.
			r.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		assertEquals(2, rows.getChildCount());
		assertTrue(pick(rows.getChildAt(1).findViewById(R.id.checklist_text), R.string.noteedit_flag_on));
		c.pause();
		Map<String, Object> n = note(id);
		assertEquals("a\nb", n.get("content"));
		// With only the second row flagged, checklistInfo is expected to be "01", while content
		// keeps the plain lines.
		assertEquals("01", n.get("checklistInfo"));
		assertEquals(1, n.get("desktopX"));
		menu(a, R.id.noteedit_menu_normal);
		assertEquals("a\nb", text(a).getText().toString());
	}

	@Test
	public void alertSetFiresAndClears() throws Exception {
		int id = add("wake");
		ActivityController<NoteEditActivity> c = ed(id);
		NoteEditActivity a = c.get();
		// Moving the date one year ahead keeps the alert in the future.
		alert(a, 1, BUTTON_POSITIVE);
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm s = am.peekNextScheduledAlarm();
		c.pause();
		assertEquals(s.triggerAtTime, note(id).get("alertTime"));
		s.operation.send(app, 0, new Intent()); // fires; the fill-in makes Robolectric pass a copy
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(NoteAlertDialogActivity.class.getName(), i.getComponent().getClassName());
		// The alert activity shows the note's text. Its negative button starts an intent that,
		// once handed to the list screen, opens the editor on that same note.
		Activity d = Robolectric.buildActivity(NoteAlertDialogActivity.class, i).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("wake", shadowOf(dlg).getMessage().toString());
		click(dlg, BUTTON_NEGATIVE);
		i = shadowOf(list(shadowOf(d).getNextStartedActivity())).getNextStartedActivity();
		assertEquals(NoteEditActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getLongExtra("_id", 0));
		NoteEditActivity b = ed(-1).get(); // a new note is saved first and keeps its own alarm
		text(b).setText("pills");
		alert(b, 2, BUTTON_POSITIVE);
		assertEquals(2, am.getScheduledAlarms().size());
		alert(ed(id).get(), 0, BUTTON_NEGATIVE); // Clear on "wake" cancels only its alarm
		Intent left = shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("pills", note(left.getIntExtra(Tools.STR_ACTIVITY_ID, 0)).get("content"));
	}

	@Test
	public void share() {
		// The & and = characters check that the body survives encoding, both in the SMS extra and
		// in the mailto query.
		String hi = "Bread & butter for 2 = 5 euro";
		NoteEditActivity a = ed(add(hi)).get();
		menu(a, R.id.noteedit_menu_share_sms);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(hi, shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
		menu(a, R.id.noteedit_menu_share_sms);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String mail = shadowOf(a).getNextStartedActivity().getDataString(); // "mailto:?..." as a mail app reads it
		assertEquals(hi, android.net.Uri.parse("m://x" + mail.substring(7)).getQueryParameter("body"));
	}

	@Test
	public void noteToDesktop() {
		NoteEditActivity a = ed(-1).get();
		text(a).setText("desk");
		// The unsaved note is expected to be saved so that the shortcut can carry its id, with
		// type 1 marking a note.
		menu(a, R.id.noteedit_menu_share_desktop);
		Intent b = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", b.getAction());
		Intent s = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(1, s.getIntExtra("DESKTOP_TO_APP_FLAG_TYPE", 0));
		assertEquals("desk", note(s.getIntExtra("DESKTOP_TO_APP_FLAG_ID", 0)).get("content"));
	}

	@Test
	public void newFromEditor() {
		ActivityController<NoteEditActivity> c = ed(-1);
		NoteEditActivity a = c.get();
		text(a).setText("n1");
		menu(a, R.id.noteedit_menu_checklist); // from a checklist
		// New is expected to save the current note and show a toast, then clear the field and
		// return to text mode, even though checklist mode was on.
		menu(a, R.id.noteedit_menu_new);
		assertEquals(a.getString(R.string.noteedit_note_save_succ), ShadowToast.getTextOfLatestToast());
		int first = id(a);
		assertEquals("", text(a).getText().toString());
		assertTrue(text(a).isShown());
		text(a).setText("n2");
		c.pause();
		assertEquals("n1", note(first).get("content"));
		assertEquals("n2", note(id(a)).get("content"));
	}

	@Test
	public void deleteFromEditor() {
		int id = add("x");
		ActivityController<NoteEditActivity> c = ed(id);
		menu(c.get(), R.id.noteedit_menu_del);
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		// Confirming the deletion finishes the editor, and the row is gone after the pause.
		assertTrue(c.get().isFinishing());
		c.pause();
		assertNull(note(id));
		for (int mode : new int[] { R.id.noteedit_menu_normal, R.id.noteedit_menu_checklist }) {
			c = ed(-1); // a new note, deleted in text and in checklist mode, is not saved on pause
			text(c.get()).setText("Buy a lamp");
			if (mode == R.id.noteedit_menu_checklist) menu(c.get(), mode);
			menu(c.get(), R.id.noteedit_menu_del);
			click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
			c.pause();
			// The id stays -1 because nothing was saved.
			assertEquals(-1, id(c.get()));
		}
		id = add("mine");
		int other = add("other");
		c = ed(id);
		ed(other); // a second editor: the first one's delete still acts on its own note
		menu(c.get(), R.id.noteedit_menu_del);
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
		assertNull(note(id));
		assertEquals("other", note(other).get("content"));
	}

	@Test
	public void undo() {
		EditText t = text(ed(add("abc")).get());
		// Before any edit the text matches what was loaded, so no undo item is offered; after the
		// edit, picking undo restores "abc".
		assertFalse(pick(t, R.string.noteedit_text_undo));
		t.setText("xyz");
		assertTrue(pick(t, R.string.noteedit_text_undo));
		assertEquals("abc", t.getText().toString());
	}

	@Test
	public void errorPaths() {
		NoteEditActivity a = ed(-1).get(); // empty note: no share dialog
		menu(a, R.id.noteedit_menu_share_sms);
		// A null result from getLatestAlertDialog shows that no dialog was opened at all in this
		// test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int id = add("e"); // emptied text deletes the note
		ActivityController<NoteEditActivity> c = ed(id);
		text(c.get()).setText("");
		c.pause();
		assertNull(note(id));
		text(c.resume().get()).setText("again"); // back in the editor, new text is a new note
		c.pause();
		assertEquals("again", note(id(c.get())).get("content"));
		alert(ed(add("p")).get(), -1, BUTTON_POSITIVE); // past alert time
		assertEquals(app.getString(R.string.noteedit_use_alert_time_error), ShadowToast.getTextOfLatestToast());
		// A time in the past yields the error toast and schedules nothing.
		assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
	}
}
