/*
 * Captures AndroidLogger output through Robolectric's ShadowLog and checks that every level
 * reaches android.util.Log with the matching priority from each of the three overloads.
 */
package com.xiaomi.common;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each level goes to its android.util.Log call, through all three overloads. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {
	@Test
	public void eachLevelLogsWithItsType() {
		// These are listed in LogLevel's declaration order, so types[l.ordinal()] pairs LOG_DEBUG
		// with DEBUG through LOG_WARNING with WARN; reordering the enum breaks the test.
		int[] types = { Log.DEBUG, Log.ERROR, Log.INFO, Log.VERBOSE, Log.WARN };
		AndroidLogger log = new AndroidLogger();
		Exception e = new Exception("boom");
		for (Logger.LogLevel l : Logger.LogLevel.values()) {
			// A separate tag per level makes getLogsForTag return just that level's three entries.
			String tag = "t" + l;
			log.Log(l, tag, "m");
			log.Log(l, tag, "m", e);
			log.Log(l, tag, e);
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
			assertEquals(3, items.size());
			for (ShadowLog.LogItem it : items)
				assertEquals(tag, types[l.ordinal()], it.type);
		}
	}
}
