/*
 * Backs up folders and notes from DBOperate to an XML file on external storage, restores them from
 * that file, and exports them as a readable text file. Each public entry point first checks that
 * external storage is mounted and builds its path from Tools constants. It reports success by
 * dialog or toast, and failure by a dialog from showConfirm. The XML writer puts every FOLDER
 * element before every NOTE element under one root. Because of that order, a restore inserts
 * folder rows before note rows. The text export is written as UTF-8 with CRLF line ends.
 */
package com.xiaomi.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ShareData {
    /**
     * Element names of the backup XML; restoreXml matches start and end tags against these same
     * constants, so the writer and the reader must keep them identical.
     */
    private static final String STR_XML_ROOT        = "XM_NOTES";
    private static final String STR_XML_FOLDER_NODE = "FOLDER";
    private static final String STR_XML_NOTE_NODE   = "NOTE";
    
    /**
     * Writes the XML backup and returns its full path, or null when storage is not mounted or
     * writing failed; in both null cases a dialog has already been shown. isEnd picks a confirm
     * dialog over a long toast for the success message.
     */
    public static String callBackupXml(Context context, DBOperate objDb, boolean isEnd) {
        String Path = null;
        
        String stat = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stat)) {
            String tipTitle = context.getResources()
                                  .getString(R.string.notelist_sdcard_tip_title);
            String tipInfo = context.getResources()
                                 .getString(R.string.notelist_sdcard_unuse_error);
            showConfirm(context, tipTitle, tipInfo);
        } else {
            String strFileName = Tools.STR_SD_FILE_XML_URL;
            FileOutputStream fosContent = null;
            File dic = new File(Tools.STR_SD_DIC_URL);
            File fileText = new File(Tools.STR_SD_DIC_URL + strFileName);
            try {
                // Creates the directory and an empty file when they are absent. FileOutputStream
                // then truncates any existing file, so each backup replaces the previous one.
                if (!dic.exists()) dic.mkdirs();
                if (!fileText.exists()) fileText.createNewFile();
                fosContent = new FileOutputStream(fileText);
                backupXml(objDb, fosContent);
                
                String title = context.getResources()
                                   .getString(R.string
                                                   .notelist_sdcard_succ_title_backup);
                String info = context.getResources()
                                  .getString(R.string
                                                  .notelist_sdcard_backup_succ,
                                             strFileName, Tools.STR_SD_DIC_URL_INFO);
                if (isEnd)
                    showConfirm(context, title, info);
                else
                    Toast.makeText(context, info, Toast.LENGTH_LONG).show();
                // Path is assigned only after the success message, so an exception anywhere above
                // leaves the method returning null.
                Path = Tools.STR_SD_DIC_URL + strFileName;
            } catch (Exception ex) {
                // Any exception lands here, whether from file creation, the database queries or
                // serialization; whatever was written before the failure stays in the file.
                String title = context.getResources()
                                   .getString(R.string.notelist_sdcard_err_title);
                String err = context.getResources()
                                 .getString(R.string
                                                 .notelist_sdcard_backup_error);
                showConfirm(context, title, err);
            } finally {
                // The stream is closed on every path, and a failure to close is ignored without
                // changing the returned path.
                if (fosContent != null) {
                    try {
                        fosContent.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return Path;
    }

    
    /**
     * Serializes the whole database as one XML document into a stream that the caller owns and
     * closes. Folders come from getFolder(0) and notes from getNotes(0); a null list just leaves
     * that section out.
     */
    private static void backupXml(DBOperate objDb, FileOutputStream fosContent)
                throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fosContent, "UTF-8");
        // Passing true writes standalone="yes" into the XML declaration.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, STR_XML_ROOT);
        
        List<Map<String, Object>> listFolder = objDb.getFolder(0);
        if (listFolder != null)
            operateFolder(serializer, listFolder);
        
        List<Map<String, Object>> listNotes = objDb.getNotes(0);
        if (listNotes != null) operateNote(serializer, listNotes);
        
        serializer.endTag(null, STR_XML_ROOT);
        serializer.endDocument();
        // Flush pushes buffered serializer output into the stream before the caller closes it;
        // without it the file could end early.
        serializer.flush();
    }
    
    /**
     * Writes one FOLDER element per map, with _id and foldername children. The cast assumes _id
     * holds an Integer, and a null _id throws on unboxing, which aborts the whole backup.
     */
    private static void operateFolder(XmlSerializer serializer,
                                      List<Map<String, Object>> list)
                throws Exception {
        int nums = list.size();
        int Id = 0;
        String strFolderName = "";
        Map<String, Object> info = null;
        for (int i = 0; i < nums; i++) {
            info = list.get(i);
            Id = (Integer) info.get("_id");
            strFolderName = (String) info.get("foldername");
            
            serializer.startTag(null, STR_XML_FOLDER_NODE);
            addKeyValue(serializer, "_id", String.valueOf(Id));
            // String.valueOf turns a null name into the text "null", so such a folder is still
            // written.
            addKeyValue(serializer, "foldername",
                        String.valueOf(strFolderName));
            serializer.endTag(null, STR_XML_FOLDER_NODE);
        }
    }
    
    /**
     * Writes one NOTE element per map with eight child fields, using the same names restoreXml
     * reads back; the desktopX value travels through checkListFlag. The three times must be
     * non-null Long and bgcolorId, folderId and desktopX non-null Integer. Otherwise a
     * ClassCastException or NullPointerException ends the backup.
     */
    private static void operateNote(XmlSerializer serializer,
                                    List<Map<String, Object>> list)
                throws Exception {
        int nums = list.size();
        long createTime = 0;
        long fixTime = 0;
        long alertTime = 0;
        int bgcolorId = 0;
        int folderId = 0;
        String content = "";
        String checklistInfo = "";
        int checkListFlag = 0;
        
        Map<String, Object> info = null;
        for (int i = 0; i < nums; i++) {
            info = list.get(i);
            
            createTime = (Long) info.get("createTime");
            fixTime = (Long) info.get("fixTime");
            alertTime = (Long) info.get("alertTime");
            bgcolorId = (Integer) info.get("bgcolorId");
            folderId = (Integer) info.get("folderId");
            checkListFlag = (Integer) info.get("desktopX");
            checklistInfo = (String) info.get("checklistInfo");
            content = (String) info.get("content");
            
            serializer.startTag(null, STR_XML_NOTE_NODE);
            addKeyValue(serializer, "createTime",
                        String.valueOf(createTime));
            addKeyValue(serializer, "fixTime",
                        String.valueOf(fixTime));
            addKeyValue(serializer, "alertTime",
                        String.valueOf(alertTime));
            addKeyValue(serializer, "bgcolorId",
                        String.valueOf(bgcolorId));
            addKeyValue(serializer, "folderId",
                        String.valueOf(folderId));
            addKeyValue(serializer, "desktopX",
                        String.valueOf(checkListFlag));
            // A null or empty checklistInfo or content produces no element at all, because
            // addKeyValue skips it; on restore that field keeps its default "".
            addKeyValue(serializer, "checklistInfo",
                        checklistInfo);
            addKeyValue(serializer, "content", content);
            serializer.endTag(null, STR_XML_NOTE_NODE);
        }
    }
    
    /**
     * Emits <key>value</key> only for non-empty text. Numbers passed through String.valueOf are
     * never empty, so only the string fields can be left out.
     */
    private static void addKeyValue(XmlSerializer serializer, String key,
                                    String value)
                throws Exception {
        if (!TextUtils.isEmpty(value)) {
            serializer.startTag(null, key);
            serializer.text(value);
            serializer.endTag(null, key);
        }
    }
    
    /**
     * Returns true only when storage is mounted and both the backup directory and the XML file
     * exist; it does not check that the file is readable or well formed.
     */
    public static boolean isCanRestore() {
        boolean isCanRestore = true;
        String stat = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stat)) isCanRestore = false;
        
        String strFileName = Tools.STR_SD_FILE_XML_URL;
        File dic = new File(Tools.STR_SD_DIC_URL);
        File fileText = new File(Tools.STR_SD_DIC_URL + strFileName);
        if (!dic.exists()) isCanRestore = false;
        if (!fileText.exists()) isCanRestore = false;
        
        return isCanRestore;
    }
    
    /**
     * Restores from the XML backup into objDb and reports every outcome itself. It shows a dialog
     * for unmounted storage, a missing directory or file, or a failure, and a short toast on
     * success. Only inserts are issued, so the restored rows are added to whatever objDb already
     * holds.
     */
    public static void callRestoreXml(Context context, DBOperate objDb) {
        String stat = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stat)) {
            String tipTitle = context.getResources()
                                  .getString(R.string.notelist_sdcard_tip_title);
            String tipInfo = context.getResources()
                                 .getString(R.string.notelist_sdcard_unuse_error);
            showConfirm(context, tipTitle, tipInfo);
            
        } else {
            String strFileName = Tools.STR_SD_FILE_XML_URL;
            File dic = new File(Tools.STR_SD_DIC_URL);
            File fileText = new File(Tools.STR_SD_DIC_URL + strFileName);
            
            try {
                // The missing-directory and missing-file branches show the same message, naming
                // the expected file under the display path STR_SD_DIC_URL_INFO.
                if (!dic.exists()) {
                    String errTitle = context.getResources()
                                          .getString(R.string
                                                          .notelist_sdcard_err_title);
                    String errInfo = context.getResources()
                                         .getString(R.string
                                                         .notelist_sdcard_unhave_error,
                                                    Tools.STR_SD_DIC_URL_INFO + "/" + strFileName);
                    showConfirm(context, errTitle, errInfo);
                } else if (!fileText.exists()) {
                    String errTitle = context.getResources()
                                          .getString(R.string
                                                          .notelist_sdcard_err_title);
                    String errInfo = context.getResources()
                                         .getString(R.string
                                                         .notelist_sdcard_unhave_error,
                                                    Tools.STR_SD_DIC_URL_INFO + "/" + strFileName);
                    showConfirm(context, errTitle, errInfo);
                } else {
                    // A false result needs no branch here; the toast appears only when the file
                    // was read to its end.
                    if (restoreXml(context, fileText, objDb)) {
                        Toast.makeText(context,
                                       R.string
                                               .notelist_sdcard_restore_succ,
                                       Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                // Reached only for exceptions thrown outside restoreXml, which catches its own;
                // both paths show the same restore-error message.
                String errTitle = context.getResources()
                                      .getString(R.string
                                                      .notelist_sdcard_err_title);
                String errInfo = context.getResources()
                                     .getString(R.string
                                                     .notelist_sdcard_restore_error);
                showConfirm(context, errTitle, errInfo);
            }
        }
    }
    
    /** Returns false when the file could not be read to its end; the error dialog is shown then. */
    private static boolean restoreXml(Context context, File f, DBOperate objDb) {
        XmlPullParser parse = Xml.newPullParser();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // A null encoding lets the parser detect it from the XML declaration, which backupXml
            // writes as UTF-8.
            parse.setInput(fis, null);
            
            int event = parse.getEventType();
            String tag = "";
            String strFolderName = "";
            int id = 0;
            // Defaults for a NOTE that lacks a field: both times fall back to the current clock,
            // alertTime to 0 and folderId to -1.
            long createTime = System.currentTimeMillis();
            long fixTime = createTime;
            long alertTime = 0;
            int bgcolorId = 0;
            int folderId = -1;
            int checkListFlag = 0;
            String checklistInfo = "";
            String content = "";

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// A FOLDER or NOTE start tag resets the fields of that record kind, so values
					// from the previous record of that kind do not carry into the next. Any other
					// start tag only records which field the following text belongs to.
					if (parse.getName().equals(STR_XML_FOLDER_NODE)) {
						id = 0;
						strFolderName = "";
					} else if (parse.getName().equals(STR_XML_NOTE_NODE)) {
						createTime = System.currentTimeMillis();
						fixTime = createTime;
						alertTime = 0;
						bgcolorId = 0;
						folderId = -1;
						checkListFlag = 0;
						checklistInfo = "";
						content = "";
					} else {
						// tag is not cleared at end tags, so text between elements would be read
						// into the last field. Files from backupXml carry no such text.
						tag = parse.getName();
					}
					break;
				case XmlPullParser.TEXT:
					if (tag == null) break;

					String value = parse.getText();
					// Bad numeric text throws NumberFormatException, which ends the restore
					// through the catch below; records inserted before it remain.
					if (tag.equals("_id")) {
						id = Integer.parseInt(value);
					} else if (tag.equals("foldername")) {
						strFolderName = parse.getText();
					} else if (tag.equals("createTime")) {
						createTime = Long.parseLong(value);
					} else if (tag.equals("fixTime")) {
						fixTime = Long.parseLong(value);
					} else if (tag.equals("alertTime")) {
						alertTime = Long.parseLong(value);
					} else if (tag.equals("bgcolorId")) {
						bgcolorId = Integer.parseInt(value);
					} else if (tag.equals("folderId")) {
						folderId = Integer.parseInt(value);
					} else if (tag.equals("desktopX")) {
						checkListFlag = Integer.parseInt(value);
					} else if (tag.equals("checklistInfo")) {
						checklistInfo = value;
					} else if (tag.equals("content")) {
						content = value;
					}
					break;
				case XmlPullParser.END_TAG:
					if (parse.getName().equals(STR_XML_FOLDER_NODE)) {
						// A folder is inserted only with a positive _id and a non-empty name, and
						// is skipped silently otherwise. Example:
						// <FOLDER><_id>3</_id><foldername>Work</foldername></FOLDER> calls
						// insertFolder(3, "Work"), while _id 0 is dropped.
						if (id > 0 && !TextUtils.isEmpty(strFolderName)) {
							objDb.insertFolder(id, strFolderName);
						}
					} else if (parse.getName().equals(STR_XML_NOTE_NODE)) {
						// The zeros fill insertNote parameters that the backup does not carry. The
						// long it returns is narrowed to int and passed to Tools.setAlertTime
						// below.
						long item = objDb.insertNote(createTime, fixTime,
								alertTime, 0, bgcolorId, folderId, 0, 0,
								checkListFlag, 0, checklistInfo, content);
						// Only alerts still in the future are scheduled again. An alertTime at or
						// before now, including the default 0, is stored but sets no alarm.
						if (alertTime > System.currentTimeMillis()) {
							Tools.setAlertTime(context, (int) item,
									content, alertTime);
						}
					}
					break;
				default:
					break;
				}

				event = parse.next();
			}
		} catch (Exception ex) {
			// Any exception shows the restore-error dialog here and returns false; rows inserted
			// before the failure are kept.
			String errTitle = context.getResources().getString(
					R.string.notelist_sdcard_err_title);
			String errInfo = context.getResources().getString(
					R.string.notelist_sdcard_restore_error);
			showConfirm(context, errTitle, errInfo);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
    
    /**
     * Writes the text export and returns its full path, or null after an error dialog. The file
     * name comes only from STR_SD_FILE_TEXT_URL and the date string of Tools.getDateYMD, so a
     * second export with the same date replaces the first.
     */
    public static String callExportTxt(Context context, DBOperate objDb, boolean isEnd) {
        String Path = null;
        
        String stat = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stat)) {
            String tipTitle = context.getResources()
                                  .getString(R.string.notelist_sdcard_tip_title);
            String tipInfo = context.getResources()
                                 .getString(R.string.notelist_sdcard_unuse_error);
            showConfirm(context, tipTitle, tipInfo);
            
        } else {
            String tmpDate = Tools.getDateYMD(context, System.currentTimeMillis());
            String strFileName = String.format(Tools.STR_SD_FILE_TEXT_URL, tmpDate);
            FileOutputStream fosText = null;
            File dic = new File(Tools.STR_SD_DIC_URL);
            File fileText = new File(Tools.STR_SD_DIC_URL + strFileName);
            try {
                if (!dic.exists()) dic.mkdirs();
                if (!fileText.exists()) fileText.createNewFile();
                fosText = new FileOutputStream(fileText);
                backupTxt(context, objDb, fosText);
                
                String title = context.getResources()
                                   .getString(R.string
                                                   .notelist_sdcard_succ_title_export);
                String info = context.getResources()
                                  .getString(R.string
                                                  .notelist_sdcard_export_succ,
                                             strFileName, Tools.STR_SD_DIC_URL_INFO);
                if (isEnd)
                    showConfirm(context, title, info);
                else
                    Toast.makeText(context, info, Toast.LENGTH_LONG).show();
                
                // As in the XML backup, Path is set only once the export and its success message
                // have completed.
                Path = Tools.STR_SD_DIC_URL + strFileName;
            } catch (Exception ex) {
                String title = context.getResources()
                                   .getString(R.string.notelist_sdcard_err_title);
                String err = context.getResources()
                                 .getString(R.string
                                                 .notelist_sdcard_exprot_error);
                showConfirm(context, title, err);
            } finally {
                if (fosText != null) {
                    try {
                        fosText.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return Path;
    }
    
    /**
     * Writes a header with the current time and the folder and note counts. Then it writes one
     * section per folder, framed by split lines and holding that folder's notes from getNotes(Id).
     * Last comes a section titled with the app name that holds getNotes(-1).
     */
    private static void backupTxt(Context context, DBOperate objDb, FileOutputStream fosContent)
                throws Exception {
        List<Map<String, Object>> listFolder = objDb.getFolder(0);
        List<Map<String, Object>> list = objDb.getNotes(0);
        
        String splitLine = context.getResources()
                                   .getString(R.string.note_export_txt_split_line);
        int nums = 0;
        if (listFolder != null) nums = listFolder.size();
        int numsNotes = 0;
        if (list != null) numsNotes = list.size();
        
        String strHeadInfo = context.getResources()
                                     .getString(R.string.note_export_txt_head_info,
                                                Tools.getTimeMDHM(context, System.currentTimeMillis()),
                                                nums, numsNotes);
        // The header line is followed by two empty lines, because writeString with null writes
        // only the CRLF.
        writeString(fosContent, strHeadInfo, true);
        writeString(fosContent, null, true);
        writeString(fosContent, null, true);
        Map<String, Object> infoFolder = null;
        int Id = 0;
        String strFolderName = "";
        List<Map<String, Object>> listFolderNotes = null;
        String strFolder;
        
        for (int i = 0; i < nums; i++) {
            infoFolder = listFolder.get(i);
            Id = (Integer) infoFolder.get("_id");
            strFolderName = (String) infoFolder.get("foldername");
            // Each folder costs one extra query for its own notes.
            listFolderNotes = objDb.getNotes(Id);
            
            writeString(fosContent, splitLine, true);
            
            strFolder = context.getResources()
                                .getString(R.string.note_export_txt_folder_name,
                                           strFolderName);
            writeString(fosContent, strFolder, true);
            writeString(fosContent, splitLine, true);
            
            backupTxt(context, listFolderNotes, fosContent);
            // An empty line separates this folder's notes from the next split line.
            writeString(fosContent, null, true);
        }
        
        strFolderName = context.getResources().getString(R.string.app_name);
        listFolderNotes = objDb.getNotes(-1);
        
        writeString(fosContent, splitLine, true);
        strFolder = context.getResources()
                            .getString(R.string.note_export_txt_folder_name,
                                       strFolderName);
        writeString(fosContent, strFolder, true);
        writeString(fosContent, splitLine, true);
        
        // This last section is always written; with a null or empty list it consists of its header
        // lines only.
        backupTxt(context, listFolderNotes, fosContent);
    }
    
    /**
     * Writes each note as its fixTime formatted by getTimeMDHM, then its content, then two empty
     * lines; a null list writes nothing. Example: one note with content "milk" gives the time
     * line, "milk", and two empty lines, each ended by CRLF.
     */
    private static void backupTxt(Context context, List<Map<String, Object>> list,
                                  FileOutputStream fosContent)
                throws Exception {
        if (list != null) {
            Map<String, Object> info = null;
            String content = "";
            String time = "";
            
            long fixTime = 0;
            int nums = list.size();
            for (int j = 0; j < nums; j++) {
                info = list.get(j);
                fixTime = (Long) info.get("fixTime");
                time = Tools.getTimeMDHM(context, fixTime);
                content = (String) info.get("content");
                
                writeString(fosContent, time, true);
                writeString(fosContent, content, true);
                writeString(fosContent, null, true);
                writeString(fosContent, null, true);
            }
        }
    }
    
    /**
     * Writes the string as UTF-8 bytes, skipping null or empty, then CRLF when line is true. Every
     * call in this file passes true, so each call ends exactly one line break.
     */
    private static void writeString(FileOutputStream fosContent, String string, boolean line)
                throws Exception {
        if (!TextUtils.isEmpty(string)) {
            byte[] byt = string.getBytes("UTF-8");
            fosContent.write(byt);
        }
        if (line) {
            byte[] byt = new byte[] { '\r', '\n' };
            fosContent.write(byt);
        }
    }
    
    /**
     * Shows a dialog with one button labelled from notelist_sdcard_ok, and the null listener makes
     * that button only dismiss it. show() returns at once, so callers carry on before the user
     * responds. The Context must be able to host a dialog, such as an Activity.
     */
    private static void showConfirm(Context context, String title, String info) {
        AlertDialog.Builder exit = new AlertDialog.Builder(context);
        exit.setTitle(title);
        exit.setMessage(info);
        exit.setNegativeButton(R.string.notelist_sdcard_ok, null);
        exit.show();
    }
}
