/*
 * Static helpers for the notes app. It holds constants for preference keys, widget sizes, backup
 * paths and text lengths. Its routines load and save settings through per-activity
 * SharedPreferences, ask a home-screen widget provider to redraw, schedule a note's alarm
 * broadcast, and format timestamps and titles for display. The settings array from getConfigData
 * is positional and indexed by the N_CONFIG_* constants, and setConfigData expects the same layout
 * back, so callers read the array, change slots and write the whole array. The date helpers read
 * the device calendar and the current clock, so their output depends on when they run.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;

import java.util.Calendar;

/** 静态工具类 */
public class Tools {

    // 自定义常量
    public final static int N_INIT_APP_FONT_SIZE_MIN = 10;              // 应用程序正文最小字号
    public final static int N_INIT_APP_FONT_SIZE_MAX = 40;              // 应用程序正文最大字号
    public final static int N_TITLE_LNG = 30;                           // 标题字符长度
    public final static int N_DESKTOP_TITLE_LNG = 10;                   // 桌面小部件标题字符长度
    public final static int N_ALERT_DIALOG_LNG = 60;                    // 提示对话框标题字符长度
    public final static int N_DB_TO_DIST_SD = 0;                        // 导出数据库类型：SD卡
    public final static int N_DB_TO_DIST_EMAIL = 1;                     // 导出数据库类型：email
    public final static int N_BACKUP_XML = 0;                           // 备份文件类型：XML
    public final static int N_BACKUP_TXT = 1;                           // 备份文件类型：TXT
    public final static int N_WIDGET_SIZE_2X2 = 0;                      // 小挂件尺寸(2×2)
    public final static int N_WIDGET_SIZE_4X4 = 1;                      // 小挂件尺寸(4×4)
    public final static int N_WIDGET_ID_FACTOR = 10;                    // 小挂件ID生成因子
    /**
     * Indexed by a note background colour id minus one; the widget providers only use it for ids 1
     * to 5.
     */
    public final static int[] N_WIDGET_TEXT_COLOR = new int[] { 0xff663300, 0xff663333, 0xff000033, 0xff333300, 0xff333333 };
                                                                        // 对应小挂件背景色的文字颜色
    public final static int N_CURRENT_DB_VERSION = 3;                   // 当前数据库版本
    public final static int N_NOTE_SPLIT_NUMS = 30;                     // 各组子节点数上限
    // 配置(Config)相关类型编号常量
    public final static int N_CONFIG_USE_TIME = 0;                      // 使用时长(毫秒)
    public final static int N_CONFIG_FONT_SIZE = 1;                     // 正文字体大小
    public final static int N_CONFIG_PASSWORD = 2;                      // 密码
    public final static int N_CONFIG_TRY_STOP_TIME = 3;                 // 密码尝试限制解开时间(毫秒)
    public final static int N_CONFIG_NOTE_COLOR = 4;                    // 备忘录背景色
    public final static int N_CONFIG_DB_VERSION = 5;                    // 数据库版本
    public final static int N_CONFIG_NUMS = 6;                          // 配置项总数
    public final static int N_PASSWORD_TRYS_NUMS = 3;                   // 非法尝试最大次数
    // 笔记编辑相关的常量
    public final static int N_NOTE_MODE_NORMAL = 0;                     // 普通笔记模式
    public final static int N_NOTE_MODE_CHECKLIST = 1;                  // 待办事项笔记模式

    public final static String STR_ACTIVITY_INFO = "XM_NOTE_TITLE";     // Activity之间传值标识字符
    public final static String STR_ACTIVITY_ID = "XM_NOTE_ID";          // Activity之间传值标识字符
    public final static String STR_SPLIT_FLAG = "|";                    // 分隔符
    public final static String STR_CHECK_DEFINE = "100100000001000001000000"; // 待办事项笔记状态串初始定义(未选)
    public final static String STR_CONFIG_USE_TIME = "l_usetime";       // 使用时长(毫秒)
    public final static String STR_CONFIG_FONT_SIZE = "n_fontsize";     // 正文字体大小
    public final static String STR_CONFIG_PASSWORD = "s_password";      // 密码
    public final static String STR_CONFIG_TRY_STOP_TIME = "l_stoptime"; // 非法尝试限制时间
    public final static String STR_CONFIG_NOTE_COLOR = "n_notecolor";   // 备忘录背景色
    public final static String STR_CONFIG_DB_VERSION = "n_dbserver";    // 数据库版本

    public final static String STR_SD_DIC_URL_INFO = "xm_notes";        // 存放备份和导出文件夹名
    public final static String STR_SD_FILE_TEXT_URL = "notes_%s.txt";   // 文本备份文件名
    public final static String STR_SD_FILE_XML_URL = "notes.xml";       // XML格式备份文件名
    /**
     * Built once when the class loads, from the external storage root, and ends with a slash so
     * file names can be appended directly.
     */
    public final static String STR_SD_DIC_URL = Environment.getExternalStorageDirectory() + "/" + STR_SD_DIC_URL_INFO + "/";  // 存放备份和导出文件夹的绝对路径
    
    /** 加载存储的配置信息 */
    public static Object[] getConfigData(Activity context) {
        // Activity.getPreferences keeps a separate store for each activity class, so values saved
        // from one activity are not seen by getConfigData called from another.
        SharedPreferences objConfig = context.getPreferences(Context.MODE_PRIVATE);
        // Each default applies only when its key is absent: 15 for font size, a null password,
        // zero for both timers, the first note colour and the current database version.
        Object[] ret = new Object[] {
                objConfig.getLong(STR_CONFIG_USE_TIME, 0L),
                objConfig.getInt(STR_CONFIG_FONT_SIZE, 15),
                objConfig.getString(STR_CONFIG_PASSWORD, null),
                objConfig.getLong(STR_CONFIG_TRY_STOP_TIME, 0L),
                objConfig.getInt(STR_CONFIG_NOTE_COLOR, NoteEditActivity.N_NOTE_BG_COLOR_1),
                objConfig.getInt(STR_CONFIG_DB_VERSION, N_CURRENT_DB_VERSION) };
        return ret;
    }
    
    /** 保存本次配置信息 */
    public static void setConfigData(Activity context, Object[] config) {
        // Every slot is cast to the boxed type getConfigData put there. A slot of another type
        // throws ClassCastException, and a null Long or Integer fails on unboxing; either happens
        // before commit, so nothing is persisted.
        SharedPreferences objConfig = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor objConfigEdit = objConfig.edit();
        objConfigEdit.putLong(STR_CONFIG_USE_TIME, (Long) config[N_CONFIG_USE_TIME]);
        objConfigEdit.putInt(STR_CONFIG_FONT_SIZE, (Integer) config[N_CONFIG_FONT_SIZE]);
        objConfigEdit.putString(STR_CONFIG_PASSWORD, (String) config[N_CONFIG_PASSWORD]);
        objConfigEdit.putLong(STR_CONFIG_TRY_STOP_TIME, (Long) config[N_CONFIG_TRY_STOP_TIME]);
        objConfigEdit.putInt(STR_CONFIG_NOTE_COLOR, (Integer) config[N_CONFIG_NOTE_COLOR]);
        objConfigEdit.putInt(STR_CONFIG_DB_VERSION, (Integer) config[N_CONFIG_DB_VERSION]);
        // commit writes synchronously, so the values are stored when this returns.
        objConfigEdit.commit();
    }
    
    /** 删除小挂件与应用的关联和更新小挂件 */
    public static void deleteLinkWidget(Context context, int nWidgetId, int nWidgetSize) {
        // Ids of zero or below are ignored. A size other than the two widget constants leaves the
        // intent null, so no broadcast goes out.
        if (nWidgetId > 0) {
            Intent i = null;
            switch (nWidgetSize) {
            case N_WIDGET_SIZE_2X2:
                i = new Intent(context, Widget.class);
                break;
            case N_WIDGET_SIZE_4X4:
                i = new Intent(context, Widget_44.class);
                break;
            }
            if (i != null) {
                // The update broadcast makes the chosen provider run onUpdate for just this id.
                // That re-reads its row through getWidget and draws either the row's content or
                // the placeholder when no row comes back.
                i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { nWidgetId });
                context.sendBroadcast(i);
            }
        }
    }

    /** 设置定时铃声出现时间 */
    public static void setAlertTime(Context context, int id, String body, long start) {
        Intent intent = new Intent(context, PlayAlertSound.class);
        Bundle bundleInfo = new Bundle();
        // Bodies over 60 characters are cut to their first 60 and followed by a resource string;
        // for example, a 75-character body shows characters 0 to 59 plus that suffix. Shorter
        // bodies pass unchanged.
        if (body.length() > Tools.N_ALERT_DIALOG_LNG) {
            bundleInfo.putString(
                    Tools.STR_ACTIVITY_INFO,
                    new StringBuilder().append(
                            body.substring(0, Tools.N_ALERT_DIALOG_LNG)).append(
                            context.getResources().getString(R.string.notelist_string_info)).toString());
            bundleInfo.putInt(Tools.STR_ACTIVITY_ID, id);
        } else {
            bundleInfo.putString(Tools.STR_ACTIVITY_INFO, body);
            bundleInfo.putInt(Tools.STR_ACTIVITY_ID, id);
        }
        intent.putExtras(bundleInfo);

        // The note id is the request code, so each note keeps its own alarm. FLAG_UPDATE_CURRENT
        // swaps in the new extras and set() replaces that note's earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alermManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes start as wall-clock milliseconds and wakes the device to deliver the
        // broadcast to PlayAlertSound.
        alermManager.set(AlarmManager.RTC_WAKEUP, start, sender);
    }

    /** 获取基准时间(注：用于打开应用程序时，备忘录及其更新时间、定时时间的基准时间显示) */
    public static String getBaseTime(Context context, long time, int nCurrYear, int nCurrMonth, int nCurrDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        String format;
        // nCurrMonth is compared with MONTH + 1, so here it counts January as 1.
        if ((nCurrYear == y) && (nCurrMonth == m) && (nCurrDay == d)) {
            format = context.getResources().getString(R.string.format_time_hm);
        } else {
            // Seven days is 604,800,000 ms, which fits in an int. A time later than now but not on
            // the current day also gives a negative difference and takes the weekday format.
            if ((System.currentTimeMillis() - cal.getTimeInMillis()) < (7 * 24 * 60 * 60 * 1000)) {
                format = context.getResources().getString(R.string.format_week);
            } else {
                format = context.getResources().getString(R.string.format_date_md);
            }
        }
        return DateFormat.format(format, cal.getTimeInMillis()).toString();
    }

    /** 按年月日星期显示日期 */
    public static String getDateYMDW(Context context, int nCurrYear, int nCurrMonth, int nCurrDay, int nCurrWeek) {
        Calendar cal = Calendar.getInstance();
        // Calendar.set receives nCurrMonth as is and counts months from 0, and the hour and minute
        // stay those of the current moment.
        cal.set(nCurrYear, nCurrMonth, nCurrDay);
        String format = context.getResources().getString(R.string.format_date_ymdw);
        return DateFormat.format(format, cal.getTimeInMillis()).toString();
    }

    /** 按月日时分显示时间 */
    public static String getTimeMDHM(Context context, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String format = context.getResources().getString(R.string.format_datetime_mdhm);
        return DateFormat.format(format, cal.getTimeInMillis()).toString();
    }

    /** 按年月日显示日期 */
    public static String getDateYMD(Context context, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String format = context.getResources().getString(R.string.format_date_ymd);
        return DateFormat.format(format, cal.getTimeInMillis()).toString();
    }

    /** 按分或时或天的模糊显示时间 */
    public static String getFuzzyTime(Context context, long time) {
        String[] tip = context.getResources().getStringArray(R.array.noteedit_array_time_tip);
        String ret;
        // Adding 1000 ms and Java's truncation toward zero decide the bucket. A time 90 s ahead
        // gives 91/60 = 1 minute, and 30 s past gives -29/60 = 0. Only a time 61 s or more in the
        // past goes negative.
        int num = (int) ((time + 1000 - System.currentTimeMillis()) / 1000 / 60);
        // The tip array is positional. Entries 0, 1 and 2 are appended after the minute, hour and
        // day counts, while the second-to-last and last entries stand alone for past and current
        // times. Hours and days round down, so 150 minutes shows 2 with tip[1].
        if (num < 0)
            ret = tip[tip.length - 2];
        else if (num == 0)
            ret = tip[tip.length - 1];
        else if (num < 60)
            ret = new StringBuilder().append(num).append(tip[0]).toString();
        else if (num < 1440)
            ret = new StringBuilder().append(num / 60).append(tip[1]).toString();
        else
            ret = new StringBuilder().append(num / 1440).append(tip[2]).toString();
        return ret;
    }

    /** 获取限定字符的内容.(注：跳过开头的换行和空格，截至第一个换行) */
    public static CharSequence getTitleString(CharSequence s, int lng) {
        // Counts only leading newlines and spaces; a tab or any other character ends the skip. An
        // all-blank string leaves start at its length, and the method returns an empty sequence.
        int start = 0;
        for (int i = 0; i < s.length(); ++i) {
            if ((s.charAt(i) == '\n') || (s.charAt(i) == ' '))
                ++start;
            else
                break;
        }

        int index = start;
        // lng limits the characters after the skipped prefix and is clamped to the string end. For
        // example, "\n  Hello\nWorld" with lng 30 gives start 3 and end 14, stops at the newline
        // at 8 and returns "Hello".
        int end = start + lng;
        if (end > s.length()) {
            end = s.length();
        }
        for (int i = start; i < end; ++i) {
            if (s.charAt(i) != '\n')
                ++index;
            else
                break;
        }
        return s.subSequence(start, index);
    }

}
