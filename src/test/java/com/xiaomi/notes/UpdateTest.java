/*
 * Checks the update prompt NoteListActivity shows on start, with the JVM proxy properties sending
 * HTTP to a local StandInServer. That server answers GETs with files under the temporary root.
 * Each start writes notes/version.xml with the wanted appVer, may add notes_<appVer>.apk beside
 * it, then builds the list and drains its work. Accepting the dialog must download the APK into
 * the app's files dir and start the installer. A missing file or another package's archive must
 * end in the failure toast.
 */
package com.xiaomi.notes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The update check on a plain start of the list. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final PausedExecutorService ex = new PausedExecutorService();
	private StandInServer server;

	private NoteListActivity start(int appVer, String apk) throws Exception {
		File d = new File(tmp.getRoot(), "notes");
		d.mkdir();
		Files.write(new File(d, "version.xml").toPath(), ("<version appVer=\"" + appVer + "\"/>").getBytes());
		// Files.copy fails if the target exists, so the tests pass a different appVer on each
		// start.
		if (apk != null) Files.copy(new File(apk).toPath(), new File(d, "notes_" + appVer + ".apk").toPath());
		// The server and proxy are set up once per test, and later starts only rewrite
		// version.xml, which Files.write truncates.
		if (server == null) {
			server = new StandInServer(tmp.getRoot());
			System.setProperty("http.proxyHost", "127.0.0.1");
			// start() binds port 0, so the OS picks a free port and the proxy points at it.
			System.setProperty("http.proxyPort", "" + server.start());
		}
		ShadowPausedAsyncTask.overrideExecutor(ex);
		NoteListActivity a = Robolectric.buildActivity(NoteListActivity.class).setup().get();
		run();
		return a;
	}

	private void run() {
		// The first idle lets work posted during setup queue its tasks, and the second idle
		// delivers their main-thread results.
		shadowOf(getMainLooper()).idle();
		ex.runAll();
		shadowOf(getMainLooper()).idle();
	}

	private void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run();
	}

	@After
	public void tearDown() {
		// Cleared so later tests in the same JVM don't send HTTP through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop();
	}

	@Test
	public void newerVersionPromptsAndYesOpensInstaller() throws Exception {
		NoteListActivity a = start(6, "target/resources.ap_");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.app_upgradeTitle), shadowOf(d).getTitle().toString());
		yes();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		File apk = new File(i.getData().getPath());
		assertEquals(a.getFilesDir(), apk.getParentFile());
		assertEquals(new File("target/resources.ap_").length(), apk.length());
	}

	@Test
	public void sameVersionNoPromptBadDownloadToasts() throws Exception {
		// Version 5 brings no dialog. Version 7 does, but no notes_7.apk is written, so the server
		// has no file to send.
		start(5, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		NoteListActivity a = start(7, null);
		yes();
		assertEquals(a.getString(R.string.app_upgradeFailed), ShadowToast.getTextOfLatestToast());
		// Reset so the next check can't pass on the earlier toast.
		ShadowToast.reset();
		// framework-res.apk: another package's archive (package "android")
		a = start(8, "/usr/share/android-framework-res/framework-res.apk");
		yes();
		assertEquals(a.getString(R.string.app_upgradeFailed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
