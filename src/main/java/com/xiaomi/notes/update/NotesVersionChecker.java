/*
 * Provides update locations and dialog texts to the base version checker. The version file and
 * each per-version APK sit under one base address. Each text key of the upgrade prompt, progress
 * dialog and failure result maps to a string resource read from the stored context.
 */
package com.xiaomi.notes.update;

import android.content.Context;

import com.xiaomi.common.BasicVersionChecker;
import com.xiaomi.notes.R;

public class NotesVersionChecker extends BasicVersionChecker
{
	private static final String UPDATE_BASE_URL = "http://update.notes.example/notes/";

	private Context mContext;

	public NotesVersionChecker(Context context)
	{
		mContext = context;
	}

	@Override
	public String getVersionableFileUrl()
	{
		return UPDATE_BASE_URL + "version.xml";
	}

	@Override
	public String getRemoteApkFileUrl(int version)
	{
		// For example, version 5 gives the base address followed by "notes_5.apk".
		return UPDATE_BASE_URL + "notes_" + version + ".apk";
	}

	@Override
	public CharSequence getLocalizedText(int key)
	{
		switch (key)
		{
		case TextKey_UpgradePromptDialog_Title:
			return mContext.getString(R.string.app_upgradeTitle);
		case TextKey_UpgradePromptDialog_Detail:
			return mContext.getString(R.string.app_upgradeDetail);
		case TextKey_UpgradePromptDialog_YesButton:
			return mContext.getString(R.string.app_upgradeYes);
		case TextKey_UpgradePromptDialog_NoButton:
			return mContext.getString(R.string.app_upgradeNo);
		case TextKey_ProgressDialog_Downloading:
			return mContext.getString(R.string.app_upgradeDownloading);
		case TextKey_Result_FailedToUpgrade:
			return mContext.getString(R.string.app_upgradeFailed);
		// Keys that have no resource here yield null.
		default:
			return null;
		}
	}
}
