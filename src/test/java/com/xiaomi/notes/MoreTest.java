/*
 * Drives NoteListActivity's More menu item and follows the started intent into NoteMoreActivity.
 * Setting up the list must already have given SdkRuntime the application context. The More page
 * must load STR_MORE_URL into its WebView and keep the loading view visible until the
 * page-finished callback arrives.
 */
package com.xiaomi.notes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import app.sdk.loader.runtime.SdkRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Menu More opens the More page, and the list's start hands the app context to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Test
	public void moreShowsPageAndHidesLoadingWhenLoaded() {
		// A paused executor keeps AsyncTask work started during setup from running, and nothing
		// here runs it.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		NoteListActivity a = Robolectric.buildActivity(NoteListActivity.class).setup().get();
		assertSame(RuntimeEnvironment.getApplication(), SdkRuntime.getContext());
		RoboMenu m = new RoboMenu(a);
		// RoboMenu starts empty, so the More item can only be found if onPrepareOptionsMenu adds
		// it.
		a.onPrepareOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(R.id.notelist_menu_more));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteMoreActivity.class.getName(), i.getComponent().getClassName());
		NoteMoreActivity more = Robolectric.buildActivity(NoteMoreActivity.class, i).setup().get();
		WebView web = (WebView) more.findViewById(R.id.notemore_web);
		View load = more.findViewById(R.id.notemore_load);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(NoteMoreActivity.STR_MORE_URL, url);
		assertEquals(View.VISIBLE, load.getVisibility());
		// Robolectric's WebView loads no page, so the test calls the client's onPageFinished
		// itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, load.getVisibility());
	}
}
