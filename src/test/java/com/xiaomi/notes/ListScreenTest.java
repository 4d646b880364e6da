/*
 * Starts NoteListActivity from the package's launch intent and seeds folders and notes directly
 * through DBOperate. It then drives the screen with clicks, menu items, list taps, raw touches and
 * dialog buttons. Results are checked in the visible rows, the database, dialogs, toasts, alarms,
 * started intents and written files. On a fresh database the list holds one note titled DEFAULT.
 * Folders are listed before notes, with their note count in brackets. Most helpers idle the main
 * looper after acting, so posted work has run before any assertion.
 */
package com.xiaomi.notes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The list screen, started from the launcher, driven through its own views and menu. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	private static final String DEFAULT = "Welcome to Notes"; // first line of notelist_default_note
	/**
	 * Opened in setUp and closed in tearDown; it seeds rows before start and inspects them
	 * afterwards.
	 */
	private final DBOperate db = new DBOperate();
	private ActivityController<NoteListActivity> ctl;
	private NoteListActivity a;

	@Before
	public void setUp() {
		// the stat upload and the update check stay queued: no network here
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// Backup, export and restore need mounted storage; listErrors later unmounts it to reach
		// the error path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db.openDB(RuntimeEnvironment.getApplication());
	}

	private void start() {
		// The package manager's launch intent is what a launcher sends, so this starts the same
		// activity a user would reach.
		ctl = Robolectric.buildActivity(NoteListActivity.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.xiaomi.notes")).setup();
		a = ctl.get();
	}

	@After
	public void tearDown() {
		if (ctl != null) ctl.pause().stop().destroy();
		db.close();
	}

	private void restart() {
		// A full destroy followed by a new activity makes the test see only state that was
		// persisted, such as the password.
		ctl.pause().stop().destroy();
		start();
	}

	/** A folder named name holding one note with text note (none if null); returns its id. */
	private int folder(String name, String note) {
		int id = (int) db.insertFolder(name);
		if (note != null) db.insertNote(0L, false, 1, id, 0, 0, 0, "", note);
		return id;
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private void menu(int id) {
		RoboMenu m = new RoboMenu(a);
		a.onPrepareOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
		idle();
	}

	private void click(int viewId) {
		a.findViewById(viewId).performClick();
		idle();
	}

	private void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.notelist_Main_NoteList);
	}

	/** The row the list shows at position p (laid out). */
	private View row(int p) {
		idle();
		// getChildAt counts only laid-out children, so the position is offset by the first visible
		// one; for example, first visible 3 and p 5 give child 2.
		return list().getChildAt(p - list().getFirstVisiblePosition());
	}

	private void tap(int p) {
		// performItemClick goes through the list's item-click listener, as a tap would.
		list().performItemClick(row(p), p, list().getItemIdAtPosition(p));
		idle();
	}

	/** Ticks the check box of row p in delete or move mode (its id is the row's item id). */
	private void check(int p) {
		row(p).findViewById((int) list().getItemIdAtPosition(p)).performClick();
	}

	private List<String> rows() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			View v = list().getAdapter().getView(i, null, list());
			TextView t = (TextView) v.findViewById(R.id.noteitem_Item_Title);
			// Note rows and folder rows use different layouts, so whichever title view exists is
			// read.
			out.add((t != null ? t : (TextView) v.findViewById(R.id.folderitem_Item_Title)).getText().toString());
		}
		return out;
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.notelist_MenuBar_Title)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	private Intent started() {
		return shadowOf(a).getNextStartedActivity();
	}

	private int folderOf(int note) {
		return (Integer) db.getNote(note).get("folderId");
	}

	private void typePassword(String text, String repeat) {
		((EditText) dialog().findViewById(R.id.password_text)).setText(text);
		// The entry prompt has only one field, so repeat is null there; the set and change prompts
		// take both fields.
		if (repeat != null) ((EditText) dialog().findViewById(R.id.password_repeat)).setText(repeat);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The next started activity is the editor for note id in folder f. */
	private void assertEditor(long id, int f) {
		Intent i = started();
		assertEquals(NoteEditActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getLongExtra("_id", 0));
		assertEquals(f, i.getIntExtra("folderId", 0));
	}

	@Test
	public void newNoteOpensEditorInCurrentFolder() {
		int work = folder("Work", "In work");
		start();
		// From the root, Add opens a new note with folderId -1; inside Work, New passes that
		// folder's id.
		click(R.id.notelist_MenuBar_Add);
		assertEditor(-1, -1);
		// Folders come first, so row 0 is the folder Work.
		tap(0);
		menu(R.id.notelist_menu_new);
		assertEditor(-1, work);
	}

	@Test
	public void tapOpensNote() {
		start();
		tap(0);
		// With no folders, row 0 is the first note that getNotes(-1) returns.
		assertEditor((Integer) db.getNotes(-1).get(0).get("_id"), -1);
	}

	@Test
	public void newFolderShowsWithCount() {
		start();
		menu(R.id.notelist_menu_groud);
		((EditText) a.findViewById(R.id.notelist_Folder_Edit)).setText("Work");
		click(R.id.notelist_Folder_Ok);
		// The folder panel closes once a name is saved.
		assertEquals(View.GONE, a.findViewById(R.id.notelist_LayoutManager_Folder).getVisibility());
		assertEquals(List.of("Work (0)", DEFAULT), rows());
	}

	@Test
	public void folderShowsItsNotesRenamesAndBackReturns() {
		folder("Work", "In work");
		start();
		tap(0);
		assertEquals("Work", title());
		assertEquals(List.of("In work"), rows());

		// Inside a folder, the same menu item opens the panel prefilled with that folder's name,
		// so OK renames the folder instead of creating one.
		menu(R.id.notelist_menu_groud);
		EditText name = (EditText) a.findViewById(R.id.notelist_Folder_Edit);
		assertEquals("Work", name.getText().toString());
		name.setText("Job");
		click(R.id.notelist_Folder_Ok);
		assertEquals("Job", title());

		back();
		assertEquals(a.getString(R.string.notelist_bar_title), title());
		// Back returns to the root title, where the renamed folder shows its one note.
		assertEquals(List.of("Job (1)", DEFAULT), rows());
	}

	@Test
	public void deleteAsksForFullFolderAndTakesItsNotes() {
		folder("Work", "In work");
		start();
		menu(R.id.notelist_menu_edit);
		// Rows 0 and 1 are the folder and the root note.
		check(0);
		check(1);
		click(R.id.notelist_Edit_Ok);
		// Selecting a folder that still holds a note brings this confirmation; accepting it
		// removes the folder, its note and the root note, leaving the list empty.
		assertEquals(a.getString(R.string.noteedit_delete_confirm_hasNoEmptyFolder), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(null, db.getNotes(0));
		assertEquals(null, db.getFolder(0));
	}

	@Test
	public void moveIntoFolderAndOutToRoot() {
		int work = folder("Work", null);
		start();
		// Row 1 is the root note, which sits below the single folder.
		int note = (int) list().getItemIdAtPosition(1);
		menu(R.id.notelist_menu_move);
		check(1);
		click(R.id.notelist_Edit_Ok);
		// The target dialog lists the folders, here only Work.
		assertEquals("Work", shadowOf(dialog()).getItems()[0].toString());
		choose(0);
		assertEquals(work, folderOf(note));
		// The moved note leaves the root, so only the folder row remains.
		assertEquals(List.of("Work (1)"), rows());

		tap(0);
		menu(R.id.notelist_menu_move);
		check(0);
		// Inside a folder, confirming a move sends the note to the root without asking for a
		// target.
		click(R.id.notelist_Edit_Ok);
		assertEquals(-1, folderOf(note));
	}

	/** Screen y of the middle of row p. */
	private int middle(int p) {
		int[] at = new int[2];
		row(p).getLocationOnScreen(at);
		// getLocationOnScreen gives the row's top in screen coordinates; adding half the row's
		// height gives its middle.
		return at[1] + row(p).getHeight() / 2;
	}

	/** A finger on the list at screen height y: put down and held for a long press, or lifted. */
	private void touch(int action, int y) {
		int[] at = new int[2];
		list().getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + list().getWidth() / 2, y, 0);
		// The event is built in screen coordinates, then shifted by the list's screen origin into
		// the list's own coordinates, which dispatchTouchEvent expects.
		e.offsetLocation(-at[0], -at[1]);
		list().dispatchTouchEvent(e);
		// Two idle seconds let a held DOWN pass the long-press timeout and let any delayed drag
		// work run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void dragNoteOntoFolderAndOutOfIt() {
		int work = folder("Work", null);
		start();
		int note = (int) list().getItemIdAtPosition(1);
		touch(MotionEvent.ACTION_DOWN, middle(1));
		// While the finger is held, the dragged note is expected to drop out of the rows, leaving
		// only the folder.
		assertEquals(List.of("Work (0)"), rows());
		touch(MotionEvent.ACTION_UP, middle(0));
		assertEquals(work, folderOf(note));
		assertEquals(List.of("Work (1)"), rows());

		tap(0);
		// Long-pressing a folder's only note moves it to the root at once and switches back to the
		// root title; releasing below the folder row then leaves it in the root.
		touch(MotionEvent.ACTION_DOWN, middle(0));
		assertEquals(-1, folderOf(note));
		assertEquals(a.getString(R.string.notelist_bar_title), title());
		touch(MotionEvent.ACTION_UP, middle(0) + row(0).getHeight());
		assertEquals(-1, folderOf(note));
		assertEquals(List.of("Work (0)", DEFAULT), rows());
	}

	@Test
	public void dragAutoScrollsAndDropsOnFolderUnderFinger() {
		for (int i = 0; i < 12; i++) folder("F" + i, null);
		start();
		int p = list().getCount() - 1; // the note, below the folders
		list().setSelection(p);
		touch(MotionEvent.ACTION_DOWN, middle(p));
		// Thirty moves, each followed by two idle seconds, hold the finger at the bottom edge of
		// the screen long enough for the list to scroll.
		for (int i = 0; i < 30; i++) touch(MotionEvent.ACTION_MOVE, a.getResources().getDisplayMetrics().heightPixels - 1);
		int f = 0;
		while (row(f).getTop() < 0) f++;
		// f is the first position whose row top is not above the list; requiring it to be past 2
		// shows that the list has scrolled.
		assertTrue(f > 2);
		String name = rows().get(f);
		touch(MotionEvent.ACTION_UP, middle(f));
		// The folder's name was read before the drop, so the check finds that same folder with its
		// count raised from 0 to 1.
		assertTrue(rows().contains(name.replace("(0)", "(1)")));
	}

	@Test
	public void backupWritesNotesXmlAndMailsIt() throws Exception {
		start();
		File xml = new File(Tools.STR_SD_DIC_URL + "notes.xml");
		xml.delete();
		assertTrue(Tools.STR_SD_DIC_URL.endsWith("/xm_notes/"));
		menu(R.id.notelist_menu_db2xml);
		// Item 0 only writes the file; item 1 also sends it with ACTION_SEND, so the file exists
		// again after having been deleted.
		choose(0);
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains(DEFAULT));

		xml.delete();
		menu(R.id.notelist_menu_db2xml);
		choose(1);
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(xml), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(xml.exists());
	}

	@Test
	public void exportTextHasHeaderFoldersThenRoot() throws Exception {
		folder("Work", "In work");
		start();
		menu(R.id.notelist_menu_db2txt);
		choose(0);
		// The file name carries today's date in yyyy-MM-dd form.
		File txt = new File(Tools.STR_SD_DIC_URL + "notes_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		String s = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		// The header counts one folder and two notes: "In work" and the default note.
		assertTrue(s, s.startsWith("Notes exported ") && s.contains(": 1 folders, 2 notes."));
		// Each folder's section comes before the root section titled "Folder: Notes", and each
		// note follows its own section heading.
		int folder = s.indexOf("Folder: Work"), root = s.indexOf("Folder: Notes");
		assertTrue(s, 0 < folder && folder < s.indexOf("In work") && s.indexOf("In work") < root
				&& root < s.indexOf(DEFAULT));
	}

	@Test
	public void restoreAsksThenReplacesAllAndReschedulesAlerts() throws Exception {
		// One hour ahead, 3,600,000 ms, puts both restored alerts in the future so that they can
		// be scheduled.
		long alert = System.currentTimeMillis() + 3_600_000;
		new File(Tools.STR_SD_DIC_URL).mkdirs();
		// Folder id 7 ties the note "Pack" to Trips; the second note has no folderId and goes to
		// the root.
		Files.write(new File(Tools.STR_SD_DIC_URL + "notes.xml").toPath(), ("<XM_NOTES><FOLDER><_id>7</_id><foldername>Trips</foldername></FOLDER>"
				+ "<NOTE><alertTime>" + alert + "</alertTime><folderId>7</folderId><content>Pack</content></NOTE>"
				+ "<NOTE><alertTime>" + (alert + 1) + "</alertTime><content>Root</content></NOTE></XM_NOTES>").getBytes(StandardCharsets.UTF_8));
		start();
		menu(R.id.notelist_menu_xml2db);
		assertEquals(a.getString(R.string.notelist_sdcard_infomation), message());
		press(AlertDialog.BUTTON_POSITIVE);
		// The default note is gone, so the restore replaced everything instead of merging.
		assertEquals(List.of("Trips (1)", "Root"), rows());
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(2, alarms.size()); // each note keeps its own alarm
		assertEquals(alert, alarms.get(0).triggerAtTime);
	}

	@Test
	public void passwordSetAskedChangedCleared() {
		start();
		menu(R.id.notelist_menu_set_pass);
		assertEquals(a.getString(R.string.note_password_setting_title), shadowOf(dialog()).getTitle().toString());
		// Setting a password asks for it twice.
		typePassword("12", "12");
		assertEquals(a.getString(R.string.note_password_confirm), ShadowToast.getTextOfLatestToast());

		restart();
		// After a restart, the list stays invisible until the password is entered.
		assertEquals(View.INVISIBLE, list().getVisibility());
		assertEquals(a.getString(R.string.note_password_input_title), shadowOf(dialog()).getTitle().toString());
		typePassword("12", null);
		assertEquals(View.VISIBLE, list().getVisibility());

		menu(R.id.notelist_menu_set_pass);
		// With a password set, the same menu item offers a choice: item 0 changes the password and
		// item 1 clears it.
		choose(0);
		typePassword("34", "34");
		restart();
		typePassword("34", null);
		assertEquals(View.VISIBLE, list().getVisibility());

		menu(R.id.notelist_menu_set_pass);
		choose(1);
		assertEquals(a.getString(R.string.note_password_clear), ShadowToast.getTextOfLatestToast());
		restart();
		assertEquals(View.VISIBLE, list().getVisibility());
	}

	@Test
	public void folderShortcutOnDesktopOpensThatFolder() {
		folder("Work", "In work");
		start();
		tap(0);
		menu(R.id.notelist_menu_share_desktop);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		// Inside a folder, the desktop item installs a shortcut named after that folder.
		assertEquals("Work", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		back();
		assertEquals(2, rows().size());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Type 2 marks a folder shortcut, while the editor's note shortcut uses type 1.
		assertEquals(2, shortcut.getIntExtra(NoteListActivity.STR_DESKTOP_TO_APP_TYPE, 0));
		// newIntent delivers the shortcut to the running activity, which is expected to open the
		// folder from the root.
		ctl.newIntent(shortcut);
		idle();
		assertEquals("Work", title());
		assertEquals(List.of("In work"), rows());
	}

	@Test
	public void aboutShowsVersionAndRecommendsBySms() {
		start();
		menu(R.id.notelist_menu_about);
		Intent i = started();
		assertEquals(NoteAboutActivity.class.getName(), i.getComponent().getClassName());
		NoteAboutActivity about = Robolectric.buildActivity(NoteAboutActivity.class, i).setup().get();
		// The version text carries a leading space.
		assertEquals(" v1.5", ((TextView) about.findViewById(R.id.noteabout_version)).getText().toString());
		about.findViewById(R.id.noteabout_commend).performClick();
		Intent sms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(about.getString(R.string.notelist_commend_content), sms.getStringExtra("sms_body"));
	}

	@Test
	public void listErrors() {
		start();
		menu(R.id.notelist_menu_move);
		// With only the default note and no folder, move mode is refused with this toast.
		assertEquals(a.getString(R.string.notelist_delete_error_nonote), ShadowToast.getTextOfLatestToast());

		menu(R.id.notelist_menu_groud);
		// An empty name keeps the panel open and creates no folder.
		click(R.id.notelist_Folder_Ok);
		assertEquals(View.VISIBLE, a.findViewById(R.id.notelist_LayoutManager_Folder).getVisibility());
		assertEquals(null, db.getFolder(0));
		((EditText) a.findViewById(R.id.notelist_Folder_Edit)).setText("Empty");
		click(R.id.notelist_Folder_Ok);

		tap(0);
		ShadowToast.reset();
		// Inside an empty folder, both move mode and delete mode are refused, each with its own
		// toast.
		menu(R.id.notelist_menu_move);
		assertEquals(a.getString(R.string.notelist_delete_error_nonote), ShadowToast.getTextOfLatestToast());
		menu(R.id.notelist_menu_edit);
		assertEquals(a.getString(R.string.notelist_delete_error_noitem), ShadowToast.getTextOfLatestToast());
		back();

		// Without the backup file, restore shows an error naming the path and leaves the rows
		// untouched.
		new File(Tools.STR_SD_DIC_URL + "notes.xml").delete();
		menu(R.id.notelist_menu_xml2db);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.notelist_sdcard_unhave_error, "xm_notes/notes.xml"), message());
		assertEquals(List.of("Empty (0)", DEFAULT), rows());

		// With storage unmounted, backup shows an error dialog and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		menu(R.id.notelist_menu_db2xml);
		choose(0);
		assertEquals(a.getString(R.string.notelist_sdcard_unuse_error), message());
		assertFalse(new File(Tools.STR_SD_DIC_URL + "notes.xml").exists());
	}

	@Test
	public void passwordErrors() {
		start();
		menu(R.id.notelist_menu_set_pass);
		// Mismatched entries give a toast and leave the password unset; the matching pair that
		// follows sets it.
		typePassword("12", "21");
		assertEquals(a.getString(R.string.note_password_error_2), ShadowToast.getTextOfLatestToast());
		typePassword("12", "12");

		restart();
		// Each of the first two wrong entries gives a toast and shows the prompt again.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			typePassword("x", null);
			assertEquals(a.getString(R.string.note_password_error_2), ShadowToast.getTextOfLatestToast());
			assertEquals(a.getString(R.string.note_password_input_title), shadowOf(dialog()).getTitle().toString());
		}
		typePassword("x", null);
		// The third wrong entry replaces the prompt with this error dialog, and its negative
		// button finishes the activity.
		assertEquals(a.getString(R.string.note_password_error_1), message());
		assertFalse(a.isFinishing());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		restart(); // the lock holds across a restart: no password prompt
		assertEquals(a.getString(R.string.note_password_error_1), message());
		assertEquals(View.INVISIBLE, list().getVisibility());
	}
}
