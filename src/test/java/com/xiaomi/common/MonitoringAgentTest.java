/*
 * Drives MonitoringAgent against a local HTTP server. Each test seeds one record from yesterday,
 * reports today's feature usage, runs the upload on a paused executor, then checks what the server
 * received and what remains in the database. A 200 answer is expected to clear the old record and
 * mark phone info as sent, while a 500 answer keeps both rows.
 */
package com.xiaomi.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import standin.StandInServer;

/** The daily "main" record and the upload of the records from before today. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringAgentTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final PausedExecutorService ex = new PausedExecutorService();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The singleton is cleared by reflection so that getInstance builds a fresh agent for this
		// test's application instead of reusing one from an earlier test.
		Field f = MonitoringAgent.class.getDeclaredField("agent");
		f.setAccessible(true);
		f.set(null, null);
		// AsyncTasks queue on the paused executor and run only when ex.runAll() is called.
		ShadowPausedAsyncTask.overrideExecutor(ex);
		server = new StandInServer(tmp.getRoot());
		// HttpURLConnection follows these proxy properties, so plain-http requests to any host
		// reach the local server on the port that start returned.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.start());
	}

	@After
	public void tearDown() {
		// These are cleared so that later tests in the same JVM do not route through a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private void upload(int code) {
		server.setStatCode(code);
		ContentValues v = new ContentValues();
		v.put("key", "feature");
		v.put("value", "old");
		// One day back, 86400000 ms, places the record before today's start.
		v.put("timestamp", System.currentTimeMillis() - 86400000L);
		v.put("schedule", 1);
		new MonitoringDbHelper(ctx).getWritableDatabase().insert("record", null, v);
		MonitoringAgent agent = MonitoringAgent.getInstance(ctx);
		agent.report(MonitoringData.createDailyFeatureUsageRecord("main"));
		// Only one of the two identical "main" reports adds a row, so the daily record is expected
		// to be stored once per day.
		agent.report(MonitoringData.createDailyFeatureUsageRecord("main"));
		assertEquals(2, rows());
		agent.tryUploadStatData(ctx, null, "0");
		ex.runAll();
		// Idling the main looper delivers the task's result on the main thread before the
		// assertions run.
		shadowOf(getMainLooper()).idle();
	}

	private long rows() {
		return DatabaseUtils.queryNumEntries(new MonitoringDbHelper(ctx).getReadableDatabase(), "record");
	}

	@Test
	public void uploadsYesterdaysRecordWithPhoneInfo() {
		upload(200);
		List<Map<String, String>> posts = server.posts();
		assertEquals(1, posts.size());
		Map<String, String> p = posts.get(0);
		assertEquals("notes", p.get("product"));
		assertEquals(UserInfo.getUserId(ctx), p.get("uuid"));
		assertEquals("an-1.5-5&ch=0", p.get("version"));
		List<Map<String, String>> items = server.items();
		assertEquals(2, items.size());
		// Phone info is expected first, then the old record; today's "main" row is not sent and is
		// the one row left afterwards.
		assertEquals("phoneinfo", items.get(0).get("key"));
		assertEquals(UserInfo.getPhoneInfo(ctx), items.get(0).get("value"));
		assertEquals("old", items.get(1).get("value"));
		assertEquals(1, rows());
		assertTrue(UserInfo.isPhoneInfoSent(ctx));
	}

	@Test
	public void answerWithoutCode200KeepsRows() {
		upload(500);
		assertEquals(1, server.posts().size());
		assertEquals(2, rows());
		assertFalse(UserInfo.isPhoneInfoSent(ctx));
	}
}
