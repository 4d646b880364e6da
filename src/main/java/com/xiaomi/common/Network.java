/*
 * Offers plain HTTP helpers over HttpURLConnection: a GET that returns the body as text, a form
 * POST that returns the reply text, and a background download into a caller's stream that reports
 * success on the main thread. Every connection comes from open, which sets 30-second connect and
 * read timeouts. Every response passes through checkedStream, which rejects statuses outside 200
 * to 299 before any body is read.
 */
package com.xiaomi.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Network
{
	private static final String LOG_TAG = "com.xiaomi.common.Network";
	private static final int TIMEOUT = 30000;

	public interface PostDownloadHandler
	{
		void OnPostDownload(boolean sucess);
	}

	public static String downloadXml(Context context, URL url) throws IOException
	{
		HttpURLConnection conn = open(url);
		try
		{
			return Misc.readTextFile(checkedStream(conn));
		}
		finally
		{
			conn.disconnect();
		}
	}

	public static String doHttpPost(String url, List<NameValuePair> params) throws IOException
	{
		// Pairs are joined as name=value with '&', each side URL-encoded and a null value sent as
		// empty. For example, ("q","a b") and ("x",null) give "q=a+b&x=". A null list sends an
		// empty body.
		StringBuilder body = new StringBuilder();
		if (params != null)
		{
			for (NameValuePair p : params)
			{
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				body.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		// The body is encoded before the connection opens because fixed-length streaming mode
		// needs its exact byte count before writing starts.
		byte[] bytes = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = open(new URL(url));
		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return Misc.readTextFile(checkedStream(conn));
		}
		finally
		{
			conn.disconnect();
		}
	}

	public static void beginDownloadFile(final String url, final OutputStream out, final PostDownloadHandler handler)
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				HttpURLConnection conn = null;
				try
				{
					conn = open(new URL(url));
					InputStream in = checkedStream(conn);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1)
					{
						out.write(buf, 0, len);
					}
					in.close();
					return true;
				}
				catch (IOException e)
				{
					Log.e(LOG_TAG, "download failed: " + url, e);
					return false;
				}
				finally
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						Log.e(LOG_TAG, "close failed", e);
					}
					if (conn != null)
						conn.disconnect();
				}
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				if (handler != null)
					handler.OnPostDownload(success != null && success);
			}
		}.execute();
	}

	private static HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static InputStream checkedStream(HttpURLConnection conn) throws IOException
	{
		int code = conn.getResponseCode();
		// For example, a 404 becomes IOException "HTTP 404 from " plus the URL, so callers never
		// read an error body.
		if (code < 200 || code >= 300)
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		return conn.getInputStream();
	}
}
