/*
 * Sends note text to other apps and places launcher shortcuts. callSend shows a chooser built from
 * the note_send_app array and dispatches the first entry to callSms and the second to callEmail.
 * sendToDesktop broadcasts a shortcut whose intent opens NoteListActivity with a type and an id.
 */
package com.xiaomi.notes;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class ShareToApp {
    public static void callSend(final Context context, final String info) {
        String[] arraySendApp = context.getResources().getStringArray(
                R.array.note_send_app);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(arraySendApp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only indexes 0 and 1 act; any further items in the array do nothing when tapped.
                switch (which) {
                case 0:
                    callSms(context, info);
                    break;
                case 1:
                    callEmail(context, info);
                    break;
                }
            }
        });
        dialog.show();
    }

    public static void callSms(Context context, String info) {
        // setType clears the tel: data set in the constructor, so the intent resolves by the
        // mms-sms type alone, with the text in sms_body.
        Uri smsUri = Uri.parse("tel:");
        Intent ret = new Intent(Intent.ACTION_VIEW, smsUri);
        ret.putExtra("sms_body", info);
        ret.setType("vnd.android-dir/mms-sms");
        context.startActivity(ret);
    }

    public static void callEmail(Context context, String info) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Subject and body are percent-encoded, so spaces, ampersands and line breaks in the note
        // survive inside the mailto URI.
        Uri uri = Uri.parse("mailto:?subject="
                + Uri.encode(context.getString(R.string.app_name)) + "&body=" + Uri.encode(info));
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * The shortcut intent carries type and id back to NoteListActivity when tapped. Setting
     * duplicate to true asks the launcher to add the shortcut even if one like it exists.
     */
    public static void sendToDesktop(Context context, String title, int type,
            int id, int iconId) {
        String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
        Intent sender = new Intent();
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);

        shortcutIntent.setComponent(new ComponentName(context,
                NoteListActivity.class));
        shortcutIntent.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_TYPE, type);
        shortcutIntent.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_ID, id);
        sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sender.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        sender.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconId));
        sender.putExtra("duplicate", true);
        sender.setAction(INSTALL_SHORTCUT);
        context.sendBroadcast(sender);
    }
}
