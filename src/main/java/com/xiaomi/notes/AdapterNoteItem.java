/*
 * Supplies the rows of the note list: folders first, then notes, each taken from a list of maps
 * that the caller sets. Positions below the folder count map to folders and the rest map to notes,
 * and getView builds a fresh folder or note row for each position. An edit state switches rows
 * from showing a time to showing check boxes. Checked boxes are tracked in one shared set of ids,
 * with folders stored as negative ids so they never collide with note ids. The caller reads that
 * set to act on the selection and clears it with removeAllEditFlag().
 */
package com.xiaomi.notes;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AdapterNoteItem extends BaseAdapter {
	
	public static final int N_RESOURCE_LAYOUT_NOTE_ID   = R.layout.noteitem;
	public static final int N_RESOURCE_LAYOUT_FOLDER_ID = R.layout.folderitem;
	
	/**
	 * Compared against Configuration.ORIENTATION_LANDSCAPE to decide whether each row gets side
	 * padding.
	 */
	private int 					nScreenOrientation;
	private List<Map<String, Object>> 	objNoteInfo = null;
	private List<Map<String, Object>>	objFolderInfo = null;
	private LayoutInflater 			objInflater;
	
	/**
	 * Ids of checked rows: a note's _id as is, and a folder's _id as -(_id + 1), so folder 0
	 * becomes -1.
	 */
	private Set<Integer>  			vctEditFlag = null;
	/**
	 * One of the N_EDIT_STATE_ constants; the delete state shows check boxes on folders and notes,
	 * the move state only on notes.
	 */
	private int  					nEditState = AdapterNoteItem.N_EDIT_STATE_NULL;
	
	/**
	 * Today's date, captured once in the constructor and passed to Tools.getBaseTime for each row.
	 */
	private int						nCurrYear = 0;
	private int						nCurrMonth = 0;
	private int						nCurrDay = 0;
		
	public static final int N_EDIT_STATE_NULL   = 0x000000;
	public static final int N_EDIT_STATE_DELETE = 0x000001;
	public static final int N_EDIT_STATE_MOVE   = 0x000002;
	
	/**
	 * NoteListActivity.context must be set before construction, since the inflater is obtained
	 * from it.
	 */
	public AdapterNoteItem() {
		objInflater = (LayoutInflater)NoteListActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		nCurrYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get months 1 to 12.
		nCurrMonth = cal.get(Calendar.MONTH) + 1;
		nCurrDay = cal.get(Calendar.DAY_OF_MONTH);
		
		vctEditFlag = new TreeSet<Integer>();
	}
	
	/**
	 * A null list counts as empty; for example, 2 folders and 3 notes give 5.
	 */
	public int getCount() {
		int ret = 0;
		if (null == objFolderInfo) {
			ret += 0;
		} else {
			ret += objFolderInfo.size();
		}
		if (null == objNoteInfo) {
			ret += 0;
		} else {
			ret += objNoteInfo.size();
		}
		return ret;
	}

	/**
	 * With 2 folders and 3 notes, position 1 is the second folder and position 3 is note index 1.
	 */
	public Map<String, Object> getItem(int position) {
		int nLngFolder = 0;
		int nLngNote = 0;
		if (null == objFolderInfo) {
			nLngFolder = 0;
		} else {
			nLngFolder = objFolderInfo.size();
		}
		if (null == objNoteInfo) {
			nLngNote = 0;
		} else {
			nLngNote = objNoteInfo.size();
		}
		
		if (position > nLngFolder+nLngNote) {
			return null;
		} else {
			if (position < nLngFolder) {
				return objFolderInfo.get(position);
			} else {
				return objNoteInfo.get(position - nLngFolder);
			}
		}
	}

	/**
	 * Folder ids are encoded as -(_id + 1), so folder _id 4 gives -5 and no folder id is 0 or
	 * clashes with a non-negative note id; notes return their _id unchanged.
	 */
	public long getItemId(int position) {
		int nLngFolder = 0;
		int nLngNote = 0;
		if (null == objFolderInfo) {
			nLngFolder = 0;
		} else {
			nLngFolder = objFolderInfo.size();
		}
		if (null == objNoteInfo) {
			nLngNote = 0;
		} else {
			nLngNote = objNoteInfo.size();
		}
		
		if (position > nLngFolder+nLngNote) {
			return 0;
		} else {
			if (position < nLngFolder) {
				Map<String, Object> info = objFolderInfo.get(position);
				if (null != info) {
					return  ((Integer)info.get("_id") + 1)*(-1);
				}
				return 0;
			} else {
				Map<String, Object> info = objNoteInfo.get(position - nLngFolder);
				if (null != info) {
					return (Integer)info.get("_id");
				}
				return 0;
			}
		}
	}
	
	/**
	 * Removes only the first note whose _id equals id cast to int, and does nothing if none
	 * matches; the note list must already be set.
	 */
	public void deleteNoteItem(long id) {
		for (int i = 0, lng = objNoteInfo.size(); i < lng; i ++) {
			if ((Integer)objNoteInfo.get(i).get("_id") == (int)id) {
				objNoteInfo.remove(i);
				return;
			}
		}
	}

	/**
	 * Chooses the folder or note layout by position, using the same folder-first split as
	 * getItem().
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	
		int nLngFolder = 0;
		int nLngNote = 0;
		if (null == objFolderInfo) {
			nLngFolder = 0;
		} else {
			nLngFolder = objFolderInfo.size();
		}
		if (null == objNoteInfo) {
			nLngNote = 0;
		} else {
			nLngNote = objNoteInfo.size();
		}
		
    	if (position > nLngFolder+nLngNote) {
			return null;
		} else {
			if (position < nLngFolder) {
				return folderView(N_RESOURCE_LAYOUT_FOLDER_ID, position);
			} else {
				return noteView(N_RESOURCE_LAYOUT_NOTE_ID, position);
			}
		}
	}
	
    private View folderView(int layoutID, int position) {
    	View view = objInflater.inflate(layoutID, null, false);
    	LinearLayout layout = (LinearLayout)view.findViewById(R.id.folderitem_LayoutManager_Main);
    	TextView txtTitle = (TextView)view.findViewById(R.id.folderitem_Item_Title);
    	TextView txtTime  = (TextView)view.findViewById(R.id.folderitem_Item_Time);
    	CheckBox chkEdit  = (CheckBox)view.findViewById(R.id.folderitem_Item_Check);
		// In landscape, 50 pixels of padding are added on the left and right.
		if (nScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout.setPadding(50, 0, 50, 0);
		}
		
		Map<String, Object> info = getItem(position);
		
		int num = 0;
		// The note count is stored as a string and parsed; a missing count shows as 0.
		if (null != info.get("n_num")) {
			num = Integer.parseInt((String)info.get("n_num"));
		}
    	txtTitle.setText( info.get("foldername") + " " + String.format(NoteListActivity.context.getResources().getString(R.string.notelist_string_num_info), num) );

		
    	// The move state falls to the default branch here, so while notes are being moved, folders
    	// show their time and no check box.
    	switch (nEditState) {
    		case N_EDIT_STATE_DELETE:
    			txtTime.setVisibility(View.GONE);
    			chkEdit.setVisibility(View.VISIBLE);
    			int id = (Integer)info.get("_id");
    			// folder check boxes use negative ids to keep them apart from note ids
    			id = -(id + 1);
    			chkEdit.setId(id);
    			// The checked state is restored before the listener is attached, so restoring it
    			// does not change vctEditFlag.
    			if (vctEditFlag.contains(id)) {
    				chkEdit.setChecked(true);
    			} else {
    				chkEdit.setChecked(false);
    			}
    			// The listener reads the id from the button itself, so each box adds or removes
    			// its own encoded id.
    			chkEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    					if(isChecked){
    						vctEditFlag.add(buttonView.getId());
    					} else {
    						vctEditFlag.remove(buttonView.getId());
    					}
    				}
    			});
    			break;
    		default:
    			chkEdit.setVisibility(View.GONE);
    			txtTime.setVisibility(View.VISIBLE);
    			if (null != info.get("foldFixTime")) {
    				long time = (Long)info.get("foldFixTime");
    				// A missing or non-positive foldFixTime leaves the time text as the layout
    				// provides it.
    				if (time > 0) {
    					String str = Tools.getBaseTime(view.getContext(), time, nCurrYear, nCurrMonth, nCurrDay);
    					txtTime.setText(str);
    				}
    			}
    			break;
    	}

		return view;
	}
	
	private View noteView(int layoutID, int position) {
		
    	View view = objInflater.inflate(layoutID, null, false);
    	LinearLayout layout = (LinearLayout)view.findViewById(R.id.noteitem_LayoutManager_Main);
    	TextView txtTitle = (TextView)view.findViewById(R.id.noteitem_Item_Title);
    	TextView txtTime  = (TextView)view.findViewById(R.id.noteitem_Item_Time);
    	ImageView imgAlert = (ImageView)view.findViewById(R.id.noteitem_Item_Alert);
    	CheckBox chkEdit  = (CheckBox)view.findViewById(R.id.noteitem_Item_Check);
    	ImageView imgShadow = (ImageView)view.findViewById(R.id.noteitem_Item_Shadow);
		if (nScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout.setPadding(50, 0, 50, 0);
		}
		
		Map<String, Object> info = getItem(position);
		// bgcolorId must be present as an Integer; an unknown value keeps the layout's own
		// background.
		switch ((Integer)info.get("bgcolorId")) {
			case NoteEditActivity.N_NOTE_BG_COLOR_1:
				layout.setBackgroundResource(R.drawable.noteitem_bg_huang);
				break;
			case NoteEditActivity.N_NOTE_BG_COLOR_2:
				layout.setBackgroundResource(R.drawable.noteitem_bg_fen);
				break;
			case NoteEditActivity.N_NOTE_BG_COLOR_3:
				layout.setBackgroundResource(R.drawable.noteitem_bg_lan);
				break;
			case NoteEditActivity.N_NOTE_BG_COLOR_4:
				layout.setBackgroundResource(R.drawable.noteitem_bg_lu);
				break;
			case NoteEditActivity.N_NOTE_BG_COLOR_5:
				layout.setBackgroundResource(R.drawable.noteitem_bg_hui);
				break;
			default:
				break;
		}
		
		// The alert icon shows only for an alert time that is still in the future.
		long alert = (Long)info.get("alertTime");
		if (alert > System.currentTimeMillis()) {
			imgAlert.setVisibility(View.VISIBLE);
		} else {
			imgAlert.setVisibility(View.GONE);
		}
    	// The title is derived from the note content by Tools.getTitleString with length
    	// Tools.N_TITLE_LNG.
    	txtTitle.setText(Tools.getTitleString( (String)info.get("content"), Tools.N_TITLE_LNG) );
    	
    	Integer id = null;
    	switch (nEditState) {
    		case N_EDIT_STATE_DELETE:
    		// Notes show check boxes in both the delete and move states, keyed by their plain _id.
    		case N_EDIT_STATE_MOVE:
    			txtTime.setVisibility(View.GONE);
    			id = (Integer)info.get("_id");
    			chkEdit.setId(id);
    			chkEdit.setVisibility(View.VISIBLE);
    			if (vctEditFlag.contains(id)) {
    				chkEdit.setChecked(true);
    			} else {
    				chkEdit.setChecked(false);
    			}
    			chkEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    					if(isChecked){
    						vctEditFlag.add(buttonView.getId());
    					} else {
    						vctEditFlag.remove(buttonView.getId());
    					}
    				}
    			});
    			break;
    		default:
    			chkEdit.setVisibility(View.GONE);
    			txtTime.setVisibility(View.VISIBLE);
    			// fixTime must be present as a Long when not editing.
    			String str = Tools.getBaseTime(view.getContext(), (Long)info.get("fixTime"), nCurrYear, nCurrMonth, nCurrDay);
    			txtTime.setText(str);
    			break;
    	}
    	
    	// Only the last row of the whole list shows the shadow image.
    	if (position == (getCount()-1)) {
    		imgShadow.setVisibility(View.VISIBLE);
    	} else {
    		imgShadow.setVisibility(View.GONE);
    	}
		
		return view;
	}
	
	public void setOrientation(int o) {
		nScreenOrientation = o;
	}
	
	/**
	 * Stores the caller's list itself, and deleteNoteItem() later removes entries from that same
	 * list.
	 */
	public void setNoteInfo(List<Map<String, Object>> info) {
		objNoteInfo = info;
	}
	
	public void setFolderInfo(List<Map<String, Object>> info) {
		objFolderInfo = info;
	}
	
	public List<Map<String, Object>> getNoteInfo() {
		return objNoteInfo;
	}
	
	public List<Map<String, Object>> getFolderInfo() {
		return objFolderInfo;
	}
	
	public void setEditState(int state) {
		nEditState = state;
	}
	
	public int getEditState() {
		return nEditState;
	}
	
	/**
	 * Returns the live selection set, so changes the caller makes are seen by the check boxes.
	 */
	public Set<Integer> getVectorEditFlag() {
		return vctEditFlag;
	}
	
	public void removeAllEditFlag() {
		vctEditFlag.clear();
	}
	
	/**
	 * Returns true if any checked folder has a note count above 0. Each folder is looked up in the
	 * selection set by the id NoteListActivity.getFolderIdFromDBID returns, so that id must match
	 * the -(_id + 1) form the check boxes store.
	 */
	public boolean hasNoEmptyFolder() {
		if (null == objFolderInfo) {
			return false;
		}
		for (int i = 0, lng = objFolderInfo.size(); i < lng; i ++) {
			Map<String, Object> info = objFolderInfo.get(i);
			if (null != info.get("n_num")) {
				int num = Integer.parseInt((String)info.get("n_num"));
				if (num > 0) {
					int id = (Integer)info.get("_id");
					if (vctEditFlag.contains(NoteListActivity.getFolderIdFromDBID(id))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Names are in folder order, matching positions 0 to folder count minus 1; returns null when
	 * no folder list is set.
	 */
	public String[] getFolderNameList() {
		String[] ret = null;
		if (null != objFolderInfo) {
			ret = new String[objFolderInfo.size()];
			for (int i = 0; i < objFolderInfo.size(); i ++) {
				ret[i] = (String)objFolderInfo.get(i).get("foldername");
			}
		}
		return ret;
	}
}
