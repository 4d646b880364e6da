/*
 * Stores monitoring records in a local SQLite table and uploads them in batches as an HTTP POST.
 * report() inserts rows but skips a daily-schedule record whose key and value already exist for
 * that day. tryUploadStatData() reads up to 100 rows older than today, puts caller-supplied
 * records and a phone-info record (if not yet sent) in front, and posts the list on an AsyncTask.
 * Only when the server's XML reply carries code 200 does afterSend() delete the sent rows and mark
 * phone info as sent. The noMoreRecord flag lets tryUploadStatData() skip work until report()
 * stores another row.
 */
package com.xiaomi.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class MonitoringAgent {
	public static final String LOG_TAG = "com.xiaomi.common.Monitoring";

	private static final String API_STAT_URL = "http://stat.api.example/stat.php";
	/**
	 * Batch size used by getToSendRecords() whenever it is given zero or a negative limit.
	 */
	private static final int sDefaultNumberOfRecordPerSending = 100;
	/**
	 * Guards every write to the record table.
	 */
	private static final String sProcessLock = "process-lock";
	/**
	 * Held for the whole upload, so only one background post from this class runs at a time.
	 */
	private static final String sStatUploadProcessLock = "stat-upload-process-lock";

	/**
	 * Single shared instance created by getInstance(); the upload task also calls it directly.
	 */
	private static MonitoringAgent agent = null;

	/**
	 * Set when an upload attempt finds nothing to send, and cleared by each successful insert in
	 * report(); while it is true, tryUploadStatData() does nothing.
	 */
	private Boolean noMoreRecord = false;
	private MonitoringDbHelper mDbHelper;

	private Context mContext;

	private MonitoringAgent(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("ctx");
		}

		mDbHelper = new MonitoringDbHelper(context);
		mContext = context;
	}

	/**
	 * Creates the agent on the first call only; later calls return the same instance and ignore
	 * their context argument.
	 */
	public static MonitoringAgent getInstance(Context context) {
		if (agent == null) {
			agent = new MonitoringAgent(context);
		}

		return agent;
	}

	public void report(MonitoringData.MonitoringRecord record) {
		if (record == null) {
			throw new IllegalArgumentException("record");
		}

		synchronized (sProcessLock) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			Cursor cursor = null;

			try {
				// Daily records are deduplicated per calendar day: for a timestamp at noon, the
				// query looks for a row with the same key and value in [start of that day, start
				// of the next day), limited to one row.
				if (record.getReportSchedule() == MonitoringData.SCHEDULE_DAILY) {
					long startRange = DateTimeHelper.getTodayStartTimestamp(record.getTimestamp());
					long endRange = DateTimeHelper.getTomorrowStartTimestamp(record.getTimestamp());

					cursor = db.query("record", new String[] { "_id" },
							String.format("(%s=?) AND (%s=?) AND (%s>=?) AND (%s<?)",
								"key",
								"value",
								"timestamp",
								"timestamp"),
							new String[] {
									record.getKey(),
									record.getValue(),
									String.valueOf(startRange),
									String.valueOf(endRange) },
							null, null, null, "1");
					if (cursor.moveToNext()) {
						// Don't report a stat with daily schedule
						// when one with the same key and value is already stored for that day
						return;
					}
				}

				ContentValues values = new ContentValues();

				values.put("key", record.getKey());
				values.put("value", record.getValue());
				values.put("timestamp", record.getTimestamp());
				values.put("schedule", record.getReportSchedule());

				// insertOrThrow raises SQLException on failure; the catch below only logs it, and
				// noMoreRecord keeps its old value.
				db.insertOrThrow("record", null, values);

				noMoreRecord = false;
			} catch (SQLException e) {
				Log.e(LOG_TAG, "failed to write the report stat into database");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// The database is closed after every report; the next call reopens it through the
				// helper.
				db.close();
			}
		}
	}

	public void tryUploadStatData(final Context context, List<MonitoringData.MonitoringRecord> additional, final String releaseChannel) {

		if (!noMoreRecord) {
			Log.d(context.getPackageName(), "Preparing stat data...");
			// A limit of 0 selects the default batch of 100 rows.
			List<MonitoringData.MonitoringRecord> tosend = agent.getToSendRecords(0);

			if (additional != null) {
				if (tosend != null) {
					// Additional records are inserted before the database rows, which keeps the
					// database rows, ordered by _id, at the end of the list.
					tosend.addAll(0, additional);
				} else {
					tosend = additional;
				}
			}

			if (!UserInfo.isPhoneInfoSent(context)) {
				MonitoringData.MonitoringRecord phoneInfo = MonitoringData.createPhoneInfoRecord(UserInfo
						.getPhoneInfo(context));
				tosend.add(0, phoneInfo);
			}

			if (tosend == null || tosend.size() <= 0) {
				noMoreRecord = true;
			} else {
				(new AsyncTask<Object, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Object... params) {
						synchronized (sStatUploadProcessLock) {
							try {
								@SuppressWarnings("unchecked")
								List<MonitoringData.MonitoringRecord> tosend = (List<MonitoringData.MonitoringRecord>) params[0];
								String releaseChannel = (String) params[1];
								List<NameValuePair> postParams = agent.prepareHttpPostRequest(
										Misc.getMyVersion(context, releaseChannel), UserInfo
												.getUserId(context), tosend);
								String responseXml = Network.doHttpPost(
										MonitoringAgent.getStatUploadUrl(context), postParams);
								if (agent.isStatPostSuccessful(responseXml)) {
									// remove all sent records from database
									agent.afterSend(tosend.get(tosend.size() - 1).getRowId());
									// phone info sent
									UserInfo.markPhoneInfoSent(context, true);
								}
							} catch (IOException e) {
								Log.d(LOG_TAG, "Failed to send stat" + e.toString());
							}

							// The task reports true whether or not the post succeeded; records
							// that were not sent stay in the database for the next attempt.
							return true;
						}
					}
				}).execute(tosend, releaseChannel);
			}

		}

	}

	/**
	 * Reads stored records with a timestamp before the start of today, oldest _id first, at most
	 * limitCount rows. Rows that fail to convert are logged and skipped, and a query error returns
	 * whatever was read so far.
	 */
	private List<MonitoringData.MonitoringRecord> getToSendRecords(int limitCount) {
		if (limitCount <= 0) {
			limitCount = sDefaultNumberOfRecordPerSending;
		}

		List<MonitoringData.MonitoringRecord> ret = new ArrayList<MonitoringData.MonitoringRecord>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("record", new String[] { "key", "value", "schedule", "timestamp",
					"_id" },
					String.format("%1$s<?", "timestamp"),
					new String[] { String.valueOf(DateTimeHelper.getTodayStartTimestamp()) }, null,
					null,
					"_id", String.valueOf(limitCount));
			while (cursor.moveToNext()) {
				try {
					ret.add(new MonitoringData.MonitoringRecord(cursor));
				} catch (IOException e) {
					Log.e(LOG_TAG, "failed to load the report stat");
				}
			}

			return ret;
		} catch (SQLException e) {
			Log.e(LOG_TAG, "failed to read the report stat into database");
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			db.close();
		}

		return ret;
	}

	/**
	 * Negative row ids are rejected before anything is deleted. The delete runs under
	 * sProcessLock, as report() does, so neither closes the shared database under the other.
	 */
	private void afterSend(long latestRecordRowId) {
		if (latestRecordRowId < 0) {
			throw new IllegalArgumentException("latestRecordRowId");
		}

		synchronized (sProcessLock) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();

			try {
				db.delete("record",
						String.format("%s<=?", "_id"),
						new String[] { String.valueOf(latestRecordRowId) });
			} catch (SQLException e) {
				Log.e(LOG_TAG, "failed to write the report stat into database");
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Builds the form fields product, uuid, version, data and data-auth. Returns null when there
	 * are no items, and throws IllegalArgumentException for a null version or an empty uuid.
	 */
	public List<NameValuePair> prepareHttpPostRequest(String version,
			String uuid, List<MonitoringData.MonitoringRecord> items) throws IOException {

		if (version == null) {
			throw new IllegalArgumentException("version");
		}

		if (Strings.isNullOrEmpty(uuid)) {
			throw new IllegalArgumentException("uuid");
		}

		if (items == null || items.size() == 0) {
			return null;
		}

		PackageInfo info = Misc.getPackageInfo(mContext);

		List<NameValuePair> ret = new ArrayList<NameValuePair>();

		// The product field is the package name with its fixed prefix removed.
		ret.add(new BasicNameValuePair("product", info.packageName.replace("com.xiaomi.", "")));
		ret.add(new BasicNameValuePair("uuid", uuid));
		ret.add(new BasicNameValuePair("version", version));

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter(512);

		serializer.setOutput(writer);
		serializer.startTag("", "root");

		// Each record becomes an item element with key and timestamp attributes and the value as
		// text; an item whose serialization throws IllegalArgumentException is logged and skipped.
		for (MonitoringData.MonitoringRecord rec : items) {
			try {
				serializer.startTag("", "item");
				serializer.attribute("", "key", rec.getKey());
				serializer.attribute("", "timestamp", String.valueOf(rec.getTimestamp()));
				serializer.text(rec.getValue());
				serializer.endTag("", "item");
			} catch (IllegalArgumentException e) {
				Log.e(LOG_TAG, "ignoring bad item: " + rec);
				Log.e(LOG_TAG, "exception: " + e.toString());
			}
		}

		serializer.endTag("", "root");
		serializer.endDocument();

		String data = writer.toString();
		// The XML is sent as Base64 of its UTF-8 bytes, and data-auth is the MD5 of the unencoded
		// XML followed by a fixed salt string.
		String dataEncoded = String.valueOf(Base64Coder.encode(data.getBytes("UTF-8")));

		ret.add(new BasicNameValuePair("data", dataEncoded));
		ret.add(new BasicNameValuePair("data-auth",
				MD5.MD5_32(data + "YOUR_STAT_AUTH_SALT")));

		return ret;
	}

	/**
	 * Returns true only when the reply parses and its root element has a code attribute equal to
	 * the string 200; a null, empty or unparsable reply gives false.
	 */
	private boolean isStatPostSuccessful(String responseXml) {
		DocumentBuilderFactory docFactory = null;
		DocumentBuilder docBuilder = null;

		if (!Strings.isNullOrEmpty(responseXml)) {
			try {
				docFactory = DocumentBuilderFactory.newInstance();
				// keep the parser from resolving entities in the server response
				docFactory.setExpandEntityReferences(false);
				try {
					// Some parsers do not support this feature; the exception is logged and
					// parsing goes on without it.
					docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					Log.d(LOG_TAG, e.toString());
				}

				InputSource inputSource = new InputSource(new StringReader(responseXml));
				inputSource.setEncoding(Xml.Encoding.UTF_8.toString());

				docBuilder = docFactory.newDocumentBuilder();
				Element rootElement = docBuilder.parse(inputSource).getDocumentElement();
				if (rootElement != null
						&& rootElement.hasAttribute("code")
						&& rootElement.getAttribute("code").equals("200")) {
					return true;
				}
			} catch (ParserConfigurationException e) {
				Log.e(LOG_TAG, e.toString());
			} catch (SAXException e) {
				Log.e(LOG_TAG, e.toString());
			} catch (IOException e) {
				Log.e(LOG_TAG, e.toString());
			} catch (DOMException e) {
				Log.e(LOG_TAG, e.toString());
			}
		}

		return false;
	}

	/**
	 * Appends the user-id query string to the fixed stat URL after a question mark.
	 */
	private static String getStatUploadUrl(Context context) {
		return String.format("%1$s?%2$s", API_STAT_URL, UserInfo.getUserIdQueryString(context));
	}
}
