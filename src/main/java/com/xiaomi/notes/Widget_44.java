/*
 * Home-screen provider for the 4×4 note widget. It works like the 2×2 one but uses the widget_44
 * layout, the big drawables and the 4×4 size constant in every DBOperate call and click extra.
 * onUpdate reads each id's row with getWidget and draws its content, colours and a click action
 * that opens NoteListActivity with the widget type, id and size, or a placeholder when no row
 * exists. onDeleted writes 0 for each removed id through updateWidget. The db field is opened and
 * closed inside each callback, and finally closes it even when a row read fails.
 */
package com.xiaomi.notes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Map;

public class Widget_44 extends AppWidgetProvider {
    /** 操作数据库的变量 */
    private DBOperate db = null;

    // 更新大挂件显示内容
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_44);
        // A fresh DBOperate is made per callback and set back to null afterwards, so the provider
        // does not hold the database open between broadcasts.
        db = new DBOperate();
        try {
            db.openDB(context);
            for (int i = 0; i < appWidgetIds.length; i++) {
                Map<String, Object> info = db.getWidget(Tools.N_WIDGET_SIZE_4X4, appWidgetIds[i]);
                if (info != null) {
                    String text = (String) info.get("content");
                    // Unboxing bgcolorId needs the key to be present. Values 1 to 5 pick the text
                    // colour at index nBg - 1, so 3 gives the third colour.
                    int nBg = (Integer) info.get("bgcolorId");
                    views.setTextViewText(R.id.widget_44_text, text);
                    if (nBg >= 1 && nBg <= 5)
                        views.setTextColor(R.id.widget_44_text, Tools.N_WIDGET_TEXT_COLOR[nBg - 1]);
                    views.setImageViewResource(R.id.widget_44_bg_image, getNoteColorResId(nBg));
                    // 添加事件监听
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(context, NoteListActivity.class));
                    intent.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_TYPE, NoteListActivity.N_DESKTOP_TO_APP_TYPE_WIDGET);
                    intent.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_ID, appWidgetIds[i]);
                    // EXPAND carries the widget size, which is how the list tells the two sizes
                    // apart.
                    intent.putExtra(NoteListActivity.STR_DESKTOP_TO_APP_EXPAND, Tools.N_WIDGET_SIZE_4X4);
                    // The widget id as the request code gives each widget its own PendingIntent,
                    // so FLAG_UPDATE_CURRENT only replaces that widget's id and size extras.
                    PendingIntent sender = PendingIntent.getActivity(context, appWidgetIds[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_44_text, sender);
                    // 应用更新
                    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                } else { // 默认示例
                    views.setTextViewText(R.id.widget_44_text, context.getResources().getString(R.string.widget_havenot_content));
                    views.setTextColor(R.id.widget_44_text, Tools.N_WIDGET_TEXT_COLOR[0]);
                    views.setImageViewResource(R.id.widget_44_bg_image, R.drawable.widget_big_yellow);
                    // 添加事件监听
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(context, NoteListActivity.class));
                    // Placeholder widgets all use request code 0 and an intent without extras, so
                    // they share one PendingIntent that just opens the note list.
                    PendingIntent sender = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.widget_44_text, sender);
                    // 应用更新
                    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                }
            }
        } finally {
            db.close();
            db = null;
        }
    }

    // 删除大挂件
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        db = new DBOperate();
        try {
            db.openDB(context);
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Uses the 4×4 size, the same one onUpdate reads with, and 0 for every removed id.
                db.updateWidget(Tools.N_WIDGET_SIZE_4X4, appWidgetIds[i], 0);
            }
        } finally {
            db.close();
            db = null;
        }
    }

    /** 获取笔记背景色 */
    private int getNoteColorResId(int color) {
        // Unknown colour values fall back to the big yellow drawable, which is also the
        // placeholder background.
        int ret = R.drawable.widget_big_yellow;
        switch (color) {
        case NoteEditActivity.N_NOTE_BG_COLOR_1:
            ret = R.drawable.widget_big_yellow;
            break;
        case NoteEditActivity.N_NOTE_BG_COLOR_2:
            ret = R.drawable.widget_big_red;
            break;
        case NoteEditActivity.N_NOTE_BG_COLOR_3:
            ret = R.drawable.widget_big_blue;
            break;
        case NoteEditActivity.N_NOTE_BG_COLOR_4:
            ret = R.drawable.widget_big_green;
            break;
        case NoteEditActivity.N_NOTE_BG_COLOR_5:
            ret = R.drawable.widget_big_gray;
            break;
        }
        return ret;
    }

}
