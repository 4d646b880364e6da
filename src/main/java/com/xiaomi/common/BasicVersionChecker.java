/*
 * Checks a server for a newer build of the running app and guides the user through upgrading.
 * checkNewVersion downloads XML from getVersionableFileUrl and stores the appVer attribute of its
 * version element; hasNewAppVersion compares that with the installed versionCode. On a yes,
 * startUpgrade's prompt saves the APK from getRemoteApkFileUrl to app storage and opens it in the
 * installer if its package name matches. Subclasses supply the URLs and the text for each TextKey
 * constant.
 */
package com.xiaomi.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BasicVersionChecker
{
	/**
	 * Keys passed to getLocalizedText, one each for a prompt part, button, progress message or
	 * failure toast.
	 */
	public static final int TextKey_UpgradePromptDialog_Title = 1;
	public static final int TextKey_UpgradePromptDialog_Detail = 2;
	public static final int TextKey_UpgradePromptDialog_YesButton = 3;
	public static final int TextKey_UpgradePromptDialog_NoButton = 4;

	public static final int TextKey_ProgressDialog_Downloading = 11;
	public static final int TextKey_Result_FailedToUpgrade = 12;

	private static final String LOG_TAG = "common/BasicVersionChecker";

	/**
	 * Starts at -1 so that hasNewAppVersion stays false until a check stores a real value.
	 */
	protected int mRemoteAppVersion = -1;

	/**
	 * check whether there is a new version on the server. 
	 * mRemoteAppVersion is updated before returning, so hasNewAppVersion
	 * reflects the result afterwards.
	 */
	public boolean checkNewVersion(Context context)
	{
		try
		{
			String lStr = Network.downloadXml(context, new URL(getVersionableFileUrl()));
			{
				// An empty or null download leaves the previous remote version in place.
				if (!TextUtils.isEmpty(lStr))
				{
					RemoteVersionParser lParser = new RemoteVersionParser();
					lParser.parseXML(lStr);

					// If the XML has no version element, the parser's field is still 0, so the
					// stored remote version becomes 0.
					this.mRemoteAppVersion = lParser.getAppVersion();
				}
			}
		}
		catch (MalformedURLException e)
		{
			Log.e(LOG_TAG, "error in url...", e);
			// A malformed URL is logged and returns true. A download error returns false, which
			// the refresh task passes on as its result.
			return true;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "error in downloading...", e);
			return false;
		}
		return true;
	}
	
	public boolean hasNewAppVersion(Context ctx)
	{
		PackageInfo pInfo = getPackageInfo(ctx);
		// Example: installed versionCode 5 and remote 6 give true; missing package info or a
		// remote value of -1 gives false.
		return pInfo != null && pInfo.versionCode < mRemoteAppVersion; 
	}

	public abstract String getVersionableFileUrl();

	public abstract String getRemoteApkFileUrl(int version);

	public abstract CharSequence getLocalizedText(int key);

	public void startUpgrade(final Context context)
	{
		new AlertDialog.Builder(context).setView(getInfoView(context)).setTitle(getLocalizedText(TextKey_UpgradePromptDialog_Title))
				.setMessage(getLocalizedText(TextKey_UpgradePromptDialog_Detail))
				.setPositiveButton(getLocalizedText(TextKey_UpgradePromptDialog_YesButton), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						startDownload(context);
					}
				}).setNegativeButton(getLocalizedText(TextKey_UpgradePromptDialog_NoButton), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						/* User clicked Cancel */
						mRemoteAppVersion = 0;
					}
				}).create().show();

	}

	private View getInfoView(Context context)
	{

		TextView lInfoView = new TextView(context);

		lInfoView.setTextSize(15);
		// Color 0 is fully transparent; the scrolling movement method lets text beyond the
		// 200-pixel maximum height be scrolled.
		lInfoView.setBackgroundColor(0);
		lInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());

		lInfoView.setMaxHeight(200);

		lInfoView.setPadding(20, 0, 10, 0);

		lInfoView.setText(getUpgradeMessage(context));
		lInfoView.setTextColor(Color.WHITE);

		return lInfoView;
	}

	public String getUpgradeMessage(Context context)
	{
		// The base getUpgradeMessageFile returns null, so unless a subclass overrides it, nothing
		// is downloaded and the message is empty.
		String lFileUrl = getUpgradeMessageFile(mRemoteAppVersion);
		if (!TextUtils.isEmpty(lFileUrl))
		{
			try
			{
				return Network.downloadXml(context, new URL(lFileUrl));
			}
			catch (MalformedURLException e)
			{
				Log.e(LOG_TAG, "error in url...", e);
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG, "error in downloading...", e);
			}
		}
		return "";
	}

	public String getUpgradeMessageFile(int remoteVersion)
	{
		return null;
	}

	private void startDownload(final Context context)
	{
		// TODO: add check package version
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", getLocalizedText(TextKey_ProgressDialog_Downloading), true);

		FileOutputStream fos = null;
		// The file goes to app-private storage, named after the package plus ".apk", e.g.
		// "a.b.c.apk".
		final String localFileName = new StringBuilder(context.getPackageName()).append(".apk").toString();
		try
		{
			// world readable so the package installer can open the downloaded apk
			fos = context.openFileOutput(localFileName, Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e)
		{
			// fos stays null here, so no download is started.
			e.printStackTrace();
			progressDialog.hide();
			Toast.makeText(context, getLocalizedText(TextKey_Result_FailedToUpgrade), Toast.LENGTH_LONG).show();
		}

		if (fos != null)
		{
			final CharSequence failedText = getLocalizedText(TextKey_Result_FailedToUpgrade);

			String downloadUrl = getRemoteApkFileUrl(mRemoteAppVersion);

			Network.beginDownloadFile(downloadUrl, fos, new Network.PostDownloadHandler()
			{
				@Override
				public void OnPostDownload(boolean sucess)
				{
					progressDialog.hide();
					// The saved archive must parse and carry this app's package name before the
					// installer opens; any other outcome shows the failure toast.
					if (sucess && isOwnPackageArchive(context, context.getFileStreamPath(localFileName).getPath()))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(context.getFileStreamPath(localFileName)), "application/vnd.android.package-archive");
						context.startActivity(intent);
					}
					else
					{
						Toast.makeText(context, failedText, Toast.LENGTH_LONG).show();
					}

				}
			});
		}

	}
	
	private static boolean isOwnPackageArchive(Context context, String archivePath)
	{
		// getPackageArchiveInfo yields null when the file cannot be read as a package, which
		// counts as not ours.
		PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
		return archiveInfo != null && context.getPackageName().equals(archiveInfo.packageName);
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo pInfo = null;
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, e.getMessage());
		}
		return pInfo;
	}

	private static class RemoteVersionParser extends DefaultHandler
	{
		private int mAppVersion;
		
		private static final String AppVersionAttribute = "appVer";
		
		public int getAppVersion()
		{
			return mAppVersion;
		}
		
		public RemoteVersionParser()
		{
			super();
		}

		public void parseXML(String strXml)
		{
			try
			{
				SaxXmlParserWrapper.parse(new ByteArrayInputStream(strXml.getBytes()), this);
			}
			catch (SaxXmlParserWrapper.ConfigParserException e)
			{
				// Parse errors are only logged and leave whatever version was read before the
				// error, or 0 if none was.
				Log.e(LOG_TAG, "Failed to parse XML " + strXml);
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			// Matches the local name regardless of case; if several version elements appear, the
			// last one's appVer wins.
			if (localName.equalsIgnoreCase("version"))
			{
				mAppVersion = Integer.valueOf(atts.getValue(AppVersionAttribute));
			}
		}
	}

}
