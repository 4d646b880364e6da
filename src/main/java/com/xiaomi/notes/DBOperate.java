/*
 * Wraps one SQLite database with a note table and a folder table and turns rows into maps keyed by
 * the column constants. openDB must run before any other method, since each query and write goes
 * through the connection it opens, and close releases it. Two pairs share storage: widget id and
 * type are packed into one integer, and a note's checklist info and text are joined in the content
 * string around Tools.STR_SPLIT_FLAG; writes pack them and reads unpack them. Each insert, update
 * and delete ends by calling notifyBackupChanged.
 */
package com.xiaomi.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOperate {
  public static final String STR_ID = "_id";

  public static final String STR_DataBaseName = "xiaomi_note_3.db";

  public static final String STR_TableName_Note = "note_3";

  public static final String STR_TableName_NoteFolder = "note_folder_3";

  /**
   * Column names of the note table, also used as keys of the maps the read methods return.
   */
  public static final String STR_CREATE_TIME = "createTime";
  public static final String STR_FIX_TIME = "fixTime";
  public static final String STR_ALERT_TIME = "alertTime";
  public static final String STR_BG_COLOR_ID = "bgcolorId";
  public static final String STR_FOLDER_ID = "folderId";
  public static final String STR_CONTENT = "content";
  public static final String STR_CHECKLIST_FLAG = "desktopX";
  public static final String STR_ENTER_DESKTOP = "enterDesktopFlag";

  /**
   * STR_WIDGET_TYPE and STR_CHECKLIST_INFO are only map keys, derived from the widgetId and
   * content columns when a note is read.
   */
  public static final String STR_WIDGET_ID = "widgetId";
  public static final String STR_WIDGET_TYPE = "widgetType";
  public static final String STR_DESTTOP_Y = "desttopY";
  public static final String STR_CHECKLIST_INFO = "checklistInfo";

  /**
   * Folder table columns; the fix time and note count names are aliases computed by
   * STR_SELECTFOLDER, not stored columns.
   */
  public static final String STR_NOTE_FOLDER_ID = "_id";
  public static final String STR_NOTE_FOLDER_NAME = "foldername";
  public static final String STR_NOTE_FOLDER_FIX_TIME = "foldFixTime";
  public static final String STR_NOTE_FOLDER_NUM = "n_num";

  /**
   * _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; IF NOT EXISTS
   * lets openDB run on every launch without touching existing rows.
   */
  private static final String STR_CREATE_TABLE_NOTE =
      "CREATE TABLE IF NOT EXISTS " + STR_TableName_Note + " (" +
          STR_ID + " INTEGER PRIMARY KEY, " + // 0
          STR_CREATE_TIME + " INTEGER, " + // 1
          STR_FIX_TIME + " INTEGER, " + // 2
          STR_ALERT_TIME + " INTEGER, " + // 3
          STR_ENTER_DESKTOP + " INTEGER, " + // 4
          STR_BG_COLOR_ID + " INTEGER, " + // 5
          STR_FOLDER_ID + " INTEGER, " + // 6
          STR_WIDGET_ID + " INTEGER, " + // 7
          STR_CHECKLIST_FLAG + " INTEGER, " + // 8
          STR_DESTTOP_Y + " INTEGER, " + // 9
          STR_CONTENT + " VARCHAR(500))";

  /**
   * The folder table holds only id and name; counts and times come from the note rows.
   */
  private static final String STR_CREATE_TABLE_FOLDER = "CREATE TABLE IF NOT EXISTS "
      + STR_TableName_NoteFolder + " (" +
      STR_NOTE_FOLDER_ID + " INTEGER PRIMARY KEY, " + // 0
      STR_NOTE_FOLDER_NAME + " VARCHAR(50))";

  /**
   * Null until openDB; every query and write method dereferences it directly.
   */
  private SQLiteDatabase connect = null;

  public void openDB(Context context) {
    connect = context.openOrCreateDatabase(STR_DataBaseName, Context.MODE_PRIVATE, null);
    connect.execSQL(STR_CREATE_TABLE_NOTE);
    connect.execSQL(STR_CREATE_TABLE_FOLDER);
  }

  public void close() {
    if (connect != null) {
      connect.close();
    }
  }

  /**
   * tableName is joined into the SQL as given, so it must be one of the table name constants;
   * count(*) always yields one row, giving 0 for an empty table.
   */
  public int getNums(String tableName) {
    int num = 0;

    String strsql = "select count(*) from " + tableName;
    Cursor cursor = connect.rawQuery(strsql, null);
    if (cursor != null) {
      try {
        cursor.moveToFirst();
        num = cursor.getInt(0);
      } finally {
        cursor.close();
      }
    }
    return num;
  }

  // folders with their note count and the latest fix time of their notes
  private static final String STR_SELECTFOLDER =
      "select fd._id, foldername ," +
          "( select count(*) from note_3 nt where nt.folderId=fd._id)  as n_num " +
          " ," +
          "( select max(nt.fixTime) from note_3 nt where nt.folderId=fd._id)as foldFixTime from note_folder_3  fd";

  private static final String STR_SELECTFOLDER_WHERE = " where _id=";
  /**
   * folderId above zero narrows to that folder, anything else lists all folders. Returns null when
   * no folder matches but a list otherwise, so callers must check for null rather than an empty
   * list. Each folder counts its notes and takes the largest fixTime among them.
   */
  public List<Map<String, Object>> getFolder(int folderId) {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    String strsql;
    if (folderId > 0) {
      strsql = STR_SELECTFOLDER + STR_SELECTFOLDER_WHERE + folderId;
    } else {
      strsql = STR_SELECTFOLDER;
    }

    Cursor cursor = connect.rawQuery(strsql, null);

    if (cursor != null) {
      try {
        if (cursor.getCount() == 0) {
          return null;
        }
        cursor.moveToFirst();

        do {
          Map<String, Object> map = new HashMap<String, Object>();

          map.put(STR_NOTE_FOLDER_ID, cursor.getInt(cursor.getColumnIndex(STR_NOTE_FOLDER_ID)));
          map.put(STR_NOTE_FOLDER_NAME,
              cursor.getString(cursor.getColumnIndex(STR_NOTE_FOLDER_NAME)));
          map.put(STR_NOTE_FOLDER_FIX_TIME,
              cursor.getLong(cursor.getColumnIndex(STR_NOTE_FOLDER_FIX_TIME)));
          // The count is read as a string, so callers get a String under STR_NOTE_FOLDER_NUM,
          // unlike the other numeric entries.
          map.put(STR_NOTE_FOLDER_NUM, cursor.getString(cursor.getColumnIndex(STR_NOTE_FOLDER_NUM)));

          result.add(map);

        } while (cursor.moveToNext());
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * folderId 0 returns notes of every folder; any other value filters on it. Rows come newest
   * fixTime first, and as in getFolder an empty result is null, not an empty list.
   */
  public List<Map<String, Object>> getNotes(int folderId) {
    List<Map<String, Object>> result = null;

    Cursor cursor = null;
    if (folderId == 0) {
      cursor =
          connect.query(STR_TableName_Note, null, null, null, null, null, STR_FIX_TIME + " DESC");
    } else {
      cursor =
          connect.query(STR_TableName_Note, null, STR_FOLDER_ID + "=" + folderId, null, null, null,
              STR_FIX_TIME + " DESC");
    }

    if (cursor != null) {
      try {
        if (cursor.getCount() == 0) {
          return null;
        }
        cursor.moveToFirst();

        result = new ArrayList<Map<String, Object>>();
        do {
          Map<String, Object> map = new HashMap<String, Object>();

          map.put(STR_ID, cursor.getInt(cursor.getColumnIndex(STR_ID)));
          map.put(STR_CREATE_TIME, cursor.getLong(cursor.getColumnIndex(STR_CREATE_TIME)));
          map.put(STR_FIX_TIME, cursor.getLong(cursor.getColumnIndex(STR_FIX_TIME)));
          map.put(STR_ALERT_TIME, cursor.getLong(cursor.getColumnIndex(STR_ALERT_TIME)));
          map.put(STR_BG_COLOR_ID, cursor.getInt(cursor.getColumnIndex(STR_BG_COLOR_ID)));
          map.put(STR_FOLDER_ID, cursor.getInt(cursor.getColumnIndex(STR_FOLDER_ID)));

          // the widget column stores widgetId * 10 + widgetType
          int wid = cursor.getInt(cursor.getColumnIndex(STR_WIDGET_ID));
          // Integer division and remainder undo the packing; if the factor were 10, a stored 72
          // would give widget id 7 and type 2. This only round-trips when the type lies from 0 to
          // the factor minus one.
          map.put(STR_WIDGET_ID, wid / Tools.N_WIDGET_ID_FACTOR);
          map.put(STR_WIDGET_TYPE, wid % Tools.N_WIDGET_ID_FACTOR);
          map.put(STR_CHECKLIST_FLAG, cursor.getInt(cursor.getColumnIndex(STR_CHECKLIST_FLAG)));
          String str = cursor.getString(cursor.getColumnIndex(STR_CONTENT));

          // The first separator splits the string, so the checklist info must not contain it while
          // the text after it may; a row without a separator is plain text with empty checklist
          // info.
          int index = str.indexOf(Tools.STR_SPLIT_FLAG);
          if (index < 0) {
            map.put(STR_CHECKLIST_INFO, "");
            map.put(STR_CONTENT, str);
          } else {
            map.put(STR_CHECKLIST_INFO, str.substring(0, index));
            map.put(STR_CONTENT, str.substring(index + 1));
          }

          result.add(map);
        } while (cursor.moveToNext());
      } finally {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Same mapping as one row of getNotes, for the note with this _id, or null if none.
   */
  public Map<String, Object> getNote(int id) {
    Map<String, Object> result = null;

    Cursor cursor = connect.query(STR_TableName_Note, null, STR_ID + "=" + id, null, null, null, null);

    if (cursor != null) {
      try {
        if (cursor.getCount() == 0) {
          return null;
        }
        cursor.moveToFirst();

        result = new HashMap<String, Object>();

        result.put(STR_ID, cursor.getInt(cursor.getColumnIndex(STR_ID)));
        result.put(STR_CREATE_TIME, cursor.getLong(cursor.getColumnIndex(STR_CREATE_TIME)));
        result.put(STR_FIX_TIME, cursor.getLong(cursor.getColumnIndex(STR_FIX_TIME)));
        result.put(STR_ALERT_TIME, cursor.getLong(cursor.getColumnIndex(STR_ALERT_TIME)));
        result.put(STR_BG_COLOR_ID, cursor.getInt(cursor.getColumnIndex(STR_BG_COLOR_ID)));
        result.put(STR_FOLDER_ID, cursor.getInt(cursor.getColumnIndex(STR_FOLDER_ID)));

        int wid = cursor.getInt(cursor.getColumnIndex(STR_WIDGET_ID));
        result.put(STR_WIDGET_ID, wid / Tools.N_WIDGET_ID_FACTOR);
        result.put(STR_WIDGET_TYPE, wid % Tools.N_WIDGET_ID_FACTOR);
        result.put(STR_CHECKLIST_FLAG, cursor.getInt(cursor.getColumnIndex(STR_CHECKLIST_FLAG)));
        String str = cursor.getString(cursor.getColumnIndex(STR_CONTENT));

        int index = str.indexOf(Tools.STR_SPLIT_FLAG);
        if (index < 0) {
          result.put(STR_CHECKLIST_INFO, "");
          result.put(STR_CONTENT, str);
        } else {
          result.put(STR_CHECKLIST_INFO, str.substring(0, index));
          result.put(STR_CONTENT, str.substring(index + 1));
        }
      } finally {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Finds the note by its packed widget value and returns only the id, background color and split
   * content; if several notes share the value, the first row the query returns is used.
   */
  public Map<String, Object> getWidget(int widgetType, int widgetId) {
    Map<String, Object> result = null;

    Cursor cursor =
        connect.query(STR_TableName_Note, null, STR_WIDGET_ID + "=" + (widgetId * Tools.N_WIDGET_ID_FACTOR + widgetType), null, null, null, null);

    if (cursor != null) {
      try {
        if (cursor.getCount() == 0) {
          return null;
        }
        cursor.moveToFirst();

        result = new HashMap<String, Object>();

        result.put(STR_ID, cursor.getInt(cursor.getColumnIndex(STR_ID)));
        result.put(STR_BG_COLOR_ID, cursor.getInt(cursor.getColumnIndex(STR_BG_COLOR_ID)));
        String str = cursor.getString(cursor.getColumnIndex(STR_CONTENT));

        int index = str.indexOf(Tools.STR_SPLIT_FLAG);
        if (index < 0) {
          result.put(STR_CHECKLIST_INFO, "");
          result.put(STR_CONTENT, str);
        } else {
          result.put(STR_CHECKLIST_INFO, str.substring(0, index));
          result.put(STR_CONTENT, str.substring(index + 1));
        }
      } finally {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Stamps creation and fix time with the same current time and maps the desktop flag to stored
   * ints: true gives 1 with desttopY 0, false gives 0 with desttopY -1.
   */
  public long insertNote(long alertTime, boolean enterDesktopFlag,
      int bgColorId, int folderId, int wType, int wid, int checkListFlag, String str, String content) {
    long date = System.currentTimeMillis();
    return insertNote(date, date, alertTime, enterDesktopFlag ? 1 : 0, bgColorId, folderId,
        wType, wid, checkListFlag, enterDesktopFlag ? 0 : -1, str, content);
  }

  /**
   * Packs widget id and type and joins str and content around the separator before inserting;
   * returns the new row id, or -1 if SQLiteDatabase.insert fails.
   */
  public long insertNote(long createTime, long fixTime, long alertTime, int enterDesktopFlag,
      int bgColorId, int folderId, int wType, int wid, int checkListFlag, int desky, String str, String content) {
    ContentValues cv = new ContentValues();
    cv.put(STR_CREATE_TIME, createTime);
    cv.put(STR_FIX_TIME, fixTime);
    cv.put(STR_ALERT_TIME, alertTime);
    cv.put(STR_ENTER_DESKTOP, enterDesktopFlag);
    cv.put(STR_BG_COLOR_ID, bgColorId);
    cv.put(STR_FOLDER_ID, folderId);
    cv.put(STR_WIDGET_ID, (wid * Tools.N_WIDGET_ID_FACTOR + wType));
    cv.put(STR_CHECKLIST_FLAG, checkListFlag);
    cv.put(STR_DESTTOP_Y, desky);
    cv.put(STR_CONTENT, str + Tools.STR_SPLIT_FLAG + content);

    long result = connect.insert(STR_TableName_Note, null, cv);

    notifyBackupChanged();

    return result;
  }

  public long insertFolder(String str) {
    return insertFolder(0, str);
  }

  /**
   * An id of zero or less leaves _id out, so SQLite picks the next row id; a positive id is
   * inserted as given, and the insert returns -1 if that id already exists.
   */
  public long insertFolder(int id, String str) {
    ContentValues cv = new ContentValues();
    if (id > 0) {
      cv.put(STR_NOTE_FOLDER_ID, id);
    }
    cv.put(STR_NOTE_FOLDER_NAME, str);
    long result = connect.insert(STR_TableName_NoteFolder, null, cv);

    notifyBackupChanged();

    return result;
  }

  /**
   * Rewrites the note's editable fields but leaves creation time, widget value and desttopY alone;
   * fixTime moves to now only when blnUpdatefixTime is set, which changes the note's place in
   * getNotes ordering and its folder's foldFixTime.
   */
  public void updateNote(int id, boolean blnUpdatefixTime, long alertTime, boolean enterDesktopFlag,
      int bgColorId, int folderId, int checkListFlag, String str, String content) {
    long date = System.currentTimeMillis();

    ContentValues cv = new ContentValues();
    if (blnUpdatefixTime) {
      cv.put(STR_FIX_TIME, date);
    }
    cv.put(STR_ALERT_TIME, alertTime);
    cv.put(STR_ENTER_DESKTOP, enterDesktopFlag ? 1 : 0);
    cv.put(STR_BG_COLOR_ID, bgColorId);
    cv.put(STR_FOLDER_ID, folderId);
    cv.put(STR_CHECKLIST_FLAG, checkListFlag);
    cv.put(STR_CONTENT, str + Tools.STR_SPLIT_FLAG + content);
    connect.update(STR_TableName_Note, cv, STR_ID + "=" + id, null);

    notifyBackupChanged();
  }

  /**
   * wType and wid locate the rows by their current packed value, and every matching row gets the
   * new value.
   */
  public void updateWidget(int wType, int wid, int packedWidgetId) {
    ContentValues cv = new ContentValues();
    // packedWidgetId is stored as given, so it must already be widgetId * 10 + widgetType.
    cv.put(STR_WIDGET_ID, packedWidgetId);
    connect.update(STR_TableName_Note, cv, STR_WIDGET_ID + "=" + (wid * Tools.N_WIDGET_ID_FACTOR + wType), null);

    notifyBackupChanged();
  }

  /**
   * Moves one note to another folder without touching its fixTime.
   */
  public void updateNote(long id, int folderId) {
    ContentValues cv = new ContentValues();
    cv.put(STR_FOLDER_ID, folderId);
    connect.update(STR_TableName_Note, cv, STR_ID + "=" + id, null);

    notifyBackupChanged();
  }

  public void updateFolder(int id, String str) {
    ContentValues cv = new ContentValues();
    cv.put(STR_NOTE_FOLDER_NAME, str);
    connect.update(STR_TableName_NoteFolder, cv, STR_NOTE_FOLDER_ID + "=" + id, null);

    notifyBackupChanged();
  }

  /**
   * An id of zero or less deletes every note.
   */
  public void deleteNote(int id) {
    if (id > 0) {
      connect.delete(STR_TableName_Note, STR_ID + "=" + id, null);
    } else {
      connect.delete(STR_TableName_Note, null, null);
    }

    notifyBackupChanged();
  }

  /**
   * A positive id removes the folder and all notes filed under it; any other id removes every
   * folder row but leaves the note table unchanged.
   */
  public void deleteFolder(int id) {
    if (id > 0) {
      connect.delete(STR_TableName_NoteFolder, STR_NOTE_FOLDER_ID + "=" + id, null);
      connect.delete(STR_TableName_Note, STR_FOLDER_ID + "=" + id, null);
    } else {
      connect.delete(STR_TableName_NoteFolder, null, null);
    }

    notifyBackupChanged();
  }

  /**
   * Called once at the end of each write method above, after the database change.
   */
  private void notifyBackupChanged() {
  }
}
