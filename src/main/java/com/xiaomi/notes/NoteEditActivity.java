/*
 * Edits one note, either a new one or a row loaded from DBOperate by id, shown as a single text
 * editor or as a check list built from inflated rows. onCreate wires the views, loads the config
 * and the record, and sets the listeners. onPause hides the keyboard, saves through
 * saveDataToRecord and writes the config back; onDestroy closes the database. A three-value state
 * (normal, background color bar, font size bar) decides which tool bar shows and what the menu and
 * Back key do. nId, nCheckList, strCheckListFlag and strSaveFlag are shared by loading, saving,
 * sharing and alarms, and nId -1 marks a note with no row yet.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class NoteEditActivity extends Activity {
	/**
	 * init must run before initResource, because initResource writes to the views and reads
	 * through the database that init creates.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.noteedit);
		
		objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The id extra is read as a long and narrowed to int; when it is absent the default -1
		// makes this a new note.
		nId = (int)getIntent().getLongExtra("_id", -1);
		init();
		initResource();
		initListener();
	}	
	/**
	 * Saving here covers Back, switching apps and finish alike. Empty content deletes a stored row
	 * instead of saving it, and the config (font size, default color) is written out at the same
	 * time.
	 */
	protected void onPause() {
		super.onPause();
		
		hideSoftKey();
		saveDataToRecord();
		Tools.setConfigData(this, objConfig);
	}
	protected void onDestroy() {
		super.onDestroy();
		if(db != null){
			db.close();
		}
	}
	protected void onSaveInstanceState(Bundle outState){
		// instance state is intentionally not saved
	}
	/**
	 * The menu is rebuilt each time it opens. In normal state only the option for the other mode
	 * stays visible, so one of the two mode items is always hidden. In either tool bar state the
	 * menu is left empty.
	 */
	public boolean onPrepareOptionsMenu(Menu menu){
	    hideSoftKey();
		switch(nState){
			case N_STATE_NORMAL : 	
				menu.clear();
				getMenuInflater().inflate(R.layout.noteedit_menu, menu);
				if(nCheckList == Tools.N_NOTE_MODE_NORMAL){
					menu.findItem(R.id.noteedit_menu_normal).setVisible(false);
				}else{
					menu.findItem(R.id.noteedit_menu_checklist).setVisible(false);
				}
				break;
			case N_STATE_BGCOLOR : menu.clear();break;
			case N_STATE_FONTSIZE : menu.clear();break;
		}
		return true;
	}	
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		switch(id){
			case R.id.noteedit_menu_new : newNote();break;
			case R.id.noteedit_menu_del : showDeleteDialog();break;
			case R.id.noteedit_menu_share_desktop : shareDesktop();break;
			case R.id.noteedit_menu_share_sms : shareSms();break;
			case R.id.noteedit_menu_alert : showSetTimeDialog();break;
			case R.id.noteedit_menu_change_font : setState(N_STATE_FONTSIZE);break;
			// Both items toggle the mode, since only the one leading away from the current mode is
			// visible.
			case R.id.noteedit_menu_checklist :
			case R.id.noteedit_menu_normal :
									switchCheckListMode(); break;
		}
		return true;
	}
	/**
	 * Back is always consumed. In normal state it sets the widget result and finishes; with a tool
	 * bar open it only closes that bar.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean ret = false;
		if(keyCode != KeyEvent.KEYCODE_BACK){
			ret = super.onKeyDown(keyCode, event);
		}else{
			ret = true;
			switch(nState){
				case N_STATE_NORMAL : 
										requestWidget();
										context.finish();
										break;
				case N_STATE_BGCOLOR : setState(N_STATE_NORMAL);break;
				case N_STATE_FONTSIZE : setState(N_STATE_NORMAL);break;
			}
		}		
		return ret;
	}
	/**
	 * True only when loaded text exists and the editor now differs from it. For example, saved
	 * "abc" with editor "abcd" gives true. A new note has an empty saved text, so it gives false.
	 */
	public boolean isTextCanCallBack(){
		if(TextUtils.isEmpty(strSaveFlag)){
			return false;
		}else{
			if(edtNote.getText().toString().equals(strSaveFlag)){
				return false;
			}else{
				return true;
			}
		}
	}
	/**
	 * Restores the editor to the text loaded from the record, without checking isTextCanCallBack
	 * itself.
	 */
	public void callBackText(){
			edtNote.setText(strSaveFlag);
	}
		
	/**
	 * Finds the views and opens the database, which onDestroy closes. Links of all kinds are
	 * detected but not clickable, so a tap on one edits text instead of following it.
	 */
	private void init(){
		imgBg = (ImageView)findViewById(R.id.noteedit_note_bg);
		layoutBgHead = (LinearLayout)findViewById(R.id.noteedit_LayoutManager_AlertTime);
		
		edtNote = (CustomAutoLinkEditText)findViewById(R.id.noteedit_NoteEdit);
		edtNote.setActivity(this);
		edtNote.setAutoLinkMask(Linkify.ALL);
		edtNote.setLinksClickable(false);
		
		layoutItemComponent = (LinearLayout)findViewById(R.id.noteedit_item_component);
		edtCheckListItem = new ArrayList<CustomCheckListEditText>();
		imgCheckListItem = new ArrayList<ImageView>();
		
		layoutBgColor = (LinearLayout)findViewById(R.id.noteedit_LayoutManager_BgColor);
		btnColor1 = (ImageView)findViewById(R.id.noteedit_BgColor_btn1);
		btnColor2 = (ImageView)findViewById(R.id.noteedit_BgColor_btn2);
		btnColor3 = (ImageView)findViewById(R.id.noteedit_BgColor_btn3);
		btnColor4 = (ImageView)findViewById(R.id.noteedit_BgColor_btn4);
		btnColor5 = (ImageView)findViewById(R.id.noteedit_BgColor_btn5);	
		btnChangeColor = (ImageView)findViewById(R.id.noteedit_note_button_color);
		
    	layoutFontSize = (LinearLayout)findViewById(R.id.noteedit_LayoutManager_FontSize);
    	barFontSize = (SeekBar)findViewById(R.id.noteedit_font_size);
    	// Progress 0 to 30 maps to font sizes N_INIT_APP_FONT_SIZE_MIN up to that minimum plus 30
    	// (see the seek bar listener).
    	barFontSize.setMax(30);
    	setVisableToolsBarFontSize(false);
    	
		btnAlertTime = (ImageButton)findViewById(R.id.noteedit_Alert_AlertIcon);
		txtAlertTime = (TextView)findViewById(R.id.noteedit_Alert_AlertTime);  
		txtCreateTime = (TextView)findViewById(R.id.noteedit_Alert_CreateTime);
	 		
		setVisableToolsBarBgColor(false);   	    	
		db = new DBOperate();
		db.openDB(this);	
	}
	private void initListener(){
		edtNote.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {	
				// For a stored note the resize mode is set on the first touch, so the keyboard
				// shrinks the layout; new notes get it in initResource.
				if(nId > -1){
					context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}			
				// A touch down in the editor closes any open tool bar. Returning false lets the
				// editor still handle the touch for cursor and keyboard.
				switch(event.getAction()){						
					case MotionEvent.ACTION_DOWN:{
								switch(nState){
									case N_STATE_BGCOLOR:
									case N_STATE_FONTSIZE: setState(N_STATE_NORMAL);break;
									case N_STATE_NORMAL:  break;
								}	
					}
				}						
				return false;
			}
		});
    	// Consumes every touch on the font bar so it does not reach the views below it.
    	layoutFontSize.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {		
				return true;
			}
    	});
		barFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress ,
                    boolean fromUser) {
				// For example, progress 4 gives the minimum size plus 4, applied at once to the
				// editor or to every check list row.
				nFontSize = progress + Tools.N_INIT_APP_FONT_SIZE_MIN;
				if(isCheckListMode()){
					setCheckListFontSize(nFontSize);
				}else{
					edtNote.setTextSize(nFontSize);	
				}				
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// The config changes only when the drag ends; it reaches storage in onPause.
			public void onStopTrackingTouch(SeekBar seekBar) {
				//storage configData.
				objConfig[Tools.N_CONFIG_FONT_SIZE] = nFontSize;
			}
    	});
		btnChangeColor.setOnClickListener(new View.OnClickListener(){	
			public void onClick(View v) {
				// The color button opens and closes the color bar, and is ignored while the font
				// bar is open.
				switch(nState){
					case N_STATE_NORMAL : setState(N_STATE_BGCOLOR);break;
					case N_STATE_BGCOLOR : setState(N_STATE_NORMAL);break;
					case N_STATE_FONTSIZE : break;
				}				
			}
		});    	
		btnColor1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setNoteColor(N_NOTE_BG_COLOR_1);
				// The note color in the config is the default background for notes created later
				// (see initResource).
				objConfig[Tools.N_CONFIG_NOTE_COLOR] = N_NOTE_BG_COLOR_1;
				setState(N_STATE_NORMAL);				
			}
		});
		btnColor2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setNoteColor(N_NOTE_BG_COLOR_2);
				objConfig[Tools.N_CONFIG_NOTE_COLOR] = N_NOTE_BG_COLOR_2;
				setState(N_STATE_NORMAL);
			}
		});
		btnColor3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setNoteColor(N_NOTE_BG_COLOR_3);
				objConfig[Tools.N_CONFIG_NOTE_COLOR] = N_NOTE_BG_COLOR_3;
				setState(N_STATE_NORMAL);
			}
		});
		btnColor4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setNoteColor(N_NOTE_BG_COLOR_4);
				objConfig[Tools.N_CONFIG_NOTE_COLOR] = N_NOTE_BG_COLOR_4;
				setState(N_STATE_NORMAL);
			}
		});
		btnColor5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setNoteColor(N_NOTE_BG_COLOR_5);
				objConfig[Tools.N_CONFIG_NOTE_COLOR] = N_NOTE_BG_COLOR_5;
				setState(N_STATE_NORMAL);
			}
		});
	}
	/**
	 * Two paths. With nId below 0 a new note is set up: a valid widget-configure launch marks
	 * blnNewWidget, so Back returns a widget result; otherwise folder and widget come from extras,
	 * default 0. It then gets the configured default color, no alarm, the current time, plain
	 * mode, empty text and the keyboard. Otherwise the stored row's map is read, and its casts
	 * expect Long, Integer and String values under those keys. newNote calls this again after
	 * resetting nId.
	 */
	private void initResource(){
		objConfig = Tools.getConfigData(this);
		initFontSize();
		if(nId < 0){
			if(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())){
				Bundle b = getIntent().getExtras();
				if(b != null){
					int widgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
						blnNewWidget = true;
						// Notes created from the widget configure screen go to the root folder.
						nFolderId = NoteListActivity.N_ROOT_PATH_FLAG;
						nWidgetId = widgetId;
					}
				}	
			}else{
				blnNewWidget = false;
				nFolderId = getIntent().getIntExtra("folderId", 0);
				nWidgetId = getIntent().getIntExtra("widgetId", 0);
			}			
			
			setNoteColor((Integer)objConfig[Tools.N_CONFIG_NOTE_COLOR]);
			
			nAlertTime = 0L;
			setVisableAlertTime(false, nAlertTime);
			
			txtCreateTime.setText(Tools.getTimeMDHM(context, System.currentTimeMillis()));
			
			nCheckList = Tools.N_NOTE_MODE_NORMAL;
			strCheckListFlag = "";
			layoutItemComponent.setVisibility(View.GONE);
			edtNote.setVisibility(View.VISIBLE);
			
			// An empty saved text makes isTextCanCallBack false and makes any later content count
			// as changed in saveDataToRecord.
			strSaveFlag = "";
			edtNote.setText(null);
			edtNote.setTextSize(nFontSize);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			showSoftKey();
		}else{
			Map<String, Object> info = db.getNote(nId);
			nAlertTime = (Long)info.get("alertTime");			
			// Only a positive stored alert time shows the alarm row.
			if(nAlertTime > 0L){
				setVisableAlertTime(true, nAlertTime);	
			}else{
				setVisableAlertTime(false, 0L);
			}		
			
			txtCreateTime.setText(Tools.getTimeMDHM(context, (Long)info.get("fixTime")));
			
			setNoteColor((Integer)info.get("bgcolorId"));
			nFolderId = (Integer)info.get("folderId");
			nWidgetSize = (Integer)info.get("widgetType");
			nWidgetId = (Integer)info.get("widgetId");
			// The list mode is kept in the desktopX column, and a negative value falls back to
			// normal mode.
			nCheckList = (Integer)info.get("desktopX");
			if(nCheckList < 0){
				nCheckList = Tools.N_NOTE_MODE_NORMAL;
			}
			strCheckListFlag = (String)info.get("checklistInfo");
			
			String txt = (String)info.get("content");
			// Kept for the changed-content check in saveDataToRecord and for callBackText.
			strSaveFlag = txt;
			
			// Builds the view for the stored mode; list mode splits the content into rows by line.
			switchCheckListMode(nCheckList, strCheckListFlag, txt);
		}
	}
	public int getState(){
		return nState;
	}
	/**
	 * Does nothing when the state is unchanged. Otherwise it hides the old state's bar before
	 * showing the new one. For the color bar, the button whose 1-based position equals nBgColor
	 * gets the current-color image: nBgColor 3 marks btnColor3 and gives the other four the plain
	 * image. The keyboard is hidden so the bar stays visible.
	 */
	public void setState(int n){
		if(nState == n){
			return;
		}
		//refreshLayout
		switch(nState){
			case N_STATE_NORMAL : break;
			case N_STATE_BGCOLOR : setVisableToolsBarBgColor(false);break;
			case N_STATE_FONTSIZE : setVisableToolsBarFontSize(false);break;
		}
		
		nState = n;
		switch(nState){
			case N_STATE_NORMAL : break;
			case N_STATE_BGCOLOR : 
									ImageView[] but = new ImageView[] {
											btnColor1,
											btnColor2,
											btnColor3,
											btnColor4,
											btnColor5
									};
									for(int i = 0 ; i < but.length ; i++){
										if(i + 1 == nBgColor){
											but[i].setImageResource(R.drawable.zhengwen_xuanyanse_dangqian);
										}else{
											but[i].setImageResource(R.drawable.zhengwen_xuanyanse_dangqian_bai);
										}
									}
									setVisableToolsBarBgColor(true);
									hideSoftKey();
									break;
			case N_STATE_FONTSIZE : setVisableToolsBarFontSize(true);break;
		}
	}
	private void setVisableToolsBarBgColor(boolean b){
		if(b){
			layoutBgColor.setVisibility(View.VISIBLE);
		}else{
			layoutBgColor.setVisibility(View.GONE);
		}
	}
	/**
	 * When shown, the bar is set from the config font size minus the minimum. objConfig is loaded
	 * here if it is still null.
	 */
	private void setVisableToolsBarFontSize(boolean b){
		if(b){
			layoutFontSize.setVisibility(View.VISIBLE);
			
			if(objConfig == null){
				objConfig = Tools.getConfigData(this);
			}
			int val = (Integer)objConfig[Tools.N_CONFIG_FONT_SIZE] - Tools.N_INIT_APP_FONT_SIZE_MIN;
			barFontSize.setProgress(val);
		}else{
			layoutFontSize.setVisibility(View.GONE);
		}
	}
	/**
	 * The alarm icon and its fuzzy time text are always shown or hidden together.
	 */
	private void setVisableAlertTime(boolean b, long time){
		if(b){
			btnAlertTime.setVisibility(View.VISIBLE);
			txtAlertTime.setVisibility(View.VISIBLE);
			txtAlertTime.setText(Tools.getFuzzyTime(context, time));
		}else{
			btnAlertTime.setVisibility(View.GONE);
			txtAlertTime.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads the config only while the size is still 0, so a reload through newNote keeps a size
	 * chosen earlier in this session.
	 */
	private void initFontSize(){
		if(nFontSize == 0){
			nFontSize = (Integer)objConfig[Tools.N_CONFIG_FONT_SIZE];
		}
	}
	/**
	 * Focus goes to the editor first so the forced keyboard types into it.
	 */
	private void showSoftKey(){
		edtNote.requestFocus();
		InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(im != null){
			im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Hides the keyboard through the editor's window token, whichever view has focus.
	 */
	private void hideSoftKey(){
		InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(im != null){
			im.hideSoftInputFromWindow(edtNote.getApplicationWindowToken(), 0);
		}
	}
	/**
	 * The toast appears only when a row was actually written. Resetting nId to -1 makes
	 * initResource set up an empty note in the same activity.
	 */
	private void newNote(){
		if(saveDataToRecord()){
			Toast.makeText(context, R.string.noteedit_note_save_succ, Toast.LENGTH_SHORT).show();
		}
		nId = -1;
		
		initResource();
	}
	/**
	 * Acts only for widget-configure launches. Non-empty content returns RESULT_OK with the widget
	 * id. Empty content cancels and sets nWidgetId to 0, so the later save on pause sends no
	 * update for that widget.
	 */
	private void requestWidget(){
		if(blnNewWidget){
			String strTxt;
			if(isCheckListMode()){
				strTxt = getCheckListString();
			}else{
				strTxt = edtNote.getText().toString();
			}
			if(strTxt.length() > 0){
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nWidgetId);
				setResult(RESULT_OK, resultValue);	
			}else{
				nWidgetId = 0;
				setResult(RESULT_CANCELED, null);
			}
		}
	}
	/**
	 * In list mode the rows are joined by newlines and their check marks are not sent. Empty
	 * content sends nothing.
	 */
	private void shareSms(){
		String strContent;
		if(isCheckListMode()){
			strContent = getCheckListString();
		}else{
			strContent = edtNote.getText().toString();
		}
		if(strContent.length() > 0){
			ShareToApp.callSend(context, strContent);
		}
	}
	private void shareDesktop(){
		String strContent;
		if(isCheckListMode()){
			strContent = getCheckListString();
		}else{
			strContent = edtNote.getText().toString();
		}
		if(TextUtils.isEmpty(strContent)){
			return;
		}
		// An unsaved note is inserted first so the shortcut carries a real row id.
		if(nId == -1){
			String strFlag = getCheckListFlag();
			nId = (int)db.insertNote(nAlertTime, 
										false, 
										nBgColor, 
										nFolderId, 
										nWidgetSize, 
										nWidgetId,
										nCheckList,
										strFlag,
										strContent
							  );
			getIntent().putExtra("_id", (long)nId);
		}
		// The title is built by Tools.getTitleString with N_TITLE_LNG from the same content that
		// is shared.
		String strTitle = Tools.getTitleString(strContent, Tools.N_TITLE_LNG).toString();
		ShareToApp.sendToDesktop(context, strTitle, NoteListActivity.N_DESKTOP_TO_APP_TYPE_NOTE, nId, R.drawable.icon_one);
		Toast.makeText(context, R.string.noteedit_set_enter_desktop, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Leaving list mode clears the flag string and joins the rows into editor text. Entering it
	 * reuses strCheckListFlag, so flags from the loaded or last saved record apply again by line
	 * position.
	 */
	private void switchCheckListMode(){
		if(isCheckListMode()){
			nCheckList = Tools.N_NOTE_MODE_NORMAL;
			strCheckListFlag = "";
			switchCheckListMode(nCheckList, strCheckListFlag, getCheckListString());
		}else{
			nCheckList = Tools.N_NOTE_MODE_CHECKLIST;
			switchCheckListMode(nCheckList, strCheckListFlag, edtNote.getText().toString());		
		}
	}
	//txt all txt in control
	private void switchCheckListMode(int flag, String checkFlag, String txt){				
		if(flag > 0){
			edtNote.setVisibility(View.GONE);
			layoutItemComponent.setVisibility(View.VISIBLE);
			layoutItemComponent.removeAllViews();
			edtCheckListItem.clear();
			imgCheckListItem.clear();
			
			String[] items = txt.split("\n");
			int lng = checkFlag.length();
			for(int i = 0 ; i < items.length ; i++){
				if(i < lng){
					if(checkFlag.charAt(i) == '0'){
						insertChildView(items[i].trim(), false, true, -1);
					}else{
						insertChildView(items[i].trim(), true, true, -1);
					}
				}else{
					insertChildView(items[i].trim(), false, true, -1);
				}
			}
		}else{
			layoutItemComponent.setVisibility(View.GONE);
			edtNote.setVisibility(View.VISIBLE);
			edtNote.setText(txt);
			edtNote.setTextSize(nFontSize);
		}
		
		
	}	
	public void runAlertServer(long time){
		// The time is stored before the save, so an insert records it with the note.
		nAlertTime = time;
		// An unsaved note is inserted first, so the alarm carries its real id.
		if(nId == -1){
			saveDataToRecord();
		}
		// The alarm message is the current content, with list rows joined by newlines.
		String message;
		if(isCheckListMode()){
			message = getCheckListString();
		}else{
			message = edtNote.getText().toString();
		}
		setVisableAlertTime(true, nAlertTime);
		Tools.setAlertTime(this, nId, message, nAlertTime);
	}
	public void clearAlertServer(){
		Intent intent = new Intent(context, PlayAlertSound.class);
		// The cancel matches by component and the note id as request code. It only removes an
		// alarm that was registered with an equal PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(context, nId, intent, 0);
		AlarmManager alermManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alermManager.cancel(sender);
		
		// Only the in-memory time is cleared here; the stored alert time changes at the next save.
		nAlertTime = 0L;
		setVisableAlertTime(false, nAlertTime);
	}
	private void showSetTimeDialog(){
		AlertTimeSetting obj = new AlertTimeSetting(context);
		// The dialog starts from the current alert time, which is 0 when there is none.
		obj.initRes(nAlertTime);
		obj.show();
	}
	private void showDeleteDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(null);
		alert.setMessage(R.string.noteedit_delete_confirm);
		alert.setPositiveButton(R.string.noteedit_delete_confirm_ok, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					context.deleteDataFromRecord();
					// Emptied content leaves the save on pause nothing to store.
					context.nCheckList = Tools.N_NOTE_MODE_NORMAL;
					context.edtNote.setText("");
					context.finish();
				}
			});
		alert.setNegativeButton(R.string.noteedit_delete_confirm_back, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		alert.show();
	}
	/**
	 * Returns true only when a row was inserted or updated. Empty content deletes a stored note.
	 * Otherwise a new note is inserted and its id put into the launch intent, or the stored row is
	 * updated. In list mode the flags are read back from the rows first, so the row order and the
	 * flag order match.
	 */
	private boolean saveDataToRecord(){
		boolean ret = false;
		String strContent;
		if(isCheckListMode()){
			strContent = getCheckListString();
			strCheckListFlag = getCheckListFlag();
		}else{
			strContent = edtNote.getText().toString();
		}
		
		if(TextUtils.isEmpty(strContent)){
			if(nId > 0){
				deleteDataFromRecord();
			}
		}else{
			if(nId < 0){
				if(strContent.length() > 0){
					nId = (int)db.insertNote(nAlertTime, 
							false, 
							nBgColor, 
							nFolderId,
							nWidgetSize, 
							nWidgetId,
							nCheckList,
							strCheckListFlag,
							strContent
							);
					getIntent().putExtra("_id", (long)nId);
					ret = true;
				}
			}else{
				// The second updateNote argument is false when the content equals the loaded text
				// and true when it differs.
				if(strContent.equals(strSaveFlag)){
					db.updateNote(nId, 
								false, 
								nAlertTime, 
								false, 
								nBgColor, 
								nFolderId,
								nCheckList,
								strCheckListFlag,
								strContent);
				}else{
					db.updateNote(nId, 
								true, 
								nAlertTime, 
								false, 
								nBgColor, 
								nFolderId,
								nCheckList,
								strCheckListFlag,
								strContent);
				}
				ret = true;
			}
		}
		// The linked widget is refreshed only after a successful save. The 2x2 size maps to
		// Widget and the 4x4 size to Widget_44; any other size sends nothing.
		if(ret && nWidgetId > 0){
			Intent i = null;
			switch(nWidgetSize){
				case Tools.N_WIDGET_SIZE_2X2 : i = new Intent(this, Widget.class);break;
				case Tools.N_WIDGET_SIZE_4X4 : i = new Intent(this, Widget_44.class);break;
			}
			if(i != null){
				i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{nWidgetId});
				sendBroadcast(i);
			}
		}
		return ret;
	}	
	/**
	 * Removes the row and then the widget linked to it, and makes the note unsaved again (nId -1),
	 * so later text is inserted as a new note. Unsaved notes are left alone.
	 */
	private void deleteDataFromRecord(){
		if(nId > 0){
			db.deleteNote(nId);
			nId = -1;
			getIntent().putExtra("_id", -1);
			
			// The linked widget is found from the widget id and size read with the record.
			Tools.deleteLinkWidget(this, nWidgetId, nWidgetSize);
		}
	}
	/**
	 * Values 1 to 5 give yellow, pink, blue, green and gray for both the body and the header. Any
	 * other value is stored in nBgColor but leaves the backgrounds as they were.
	 */
	private void setNoteColor(int i){
		nBgColor = i;
		switch(nBgColor){
			case N_NOTE_BG_COLOR_1 : 
											imgBg.setBackgroundResource(R.drawable.notes_bg_yellow);
											layoutBgHead.setBackgroundResource(R.drawable.notes_header_yellow);
											break;
			case N_NOTE_BG_COLOR_2 : 
											imgBg.setBackgroundResource(R.drawable.notes_bg_pink);
											layoutBgHead.setBackgroundResource(R.drawable.notes_header_pink);
											break;
			case N_NOTE_BG_COLOR_3 : 
											imgBg.setBackgroundResource(R.drawable.notes_bg_blue);
											layoutBgHead.setBackgroundResource(R.drawable.notes_header_blue);
											break;
			case N_NOTE_BG_COLOR_4 : 
											imgBg.setBackgroundResource(R.drawable.notes_bg_green);
											layoutBgHead.setBackgroundResource(R.drawable.notes_header_green);
											break;
			case N_NOTE_BG_COLOR_5 : 
											imgBg.setBackgroundResource(R.drawable.notes_bg_gray);
											layoutBgHead.setBackgroundResource(R.drawable.notes_header_gray);
											break;
		}
	}
	/**
	 * Joins the row texts with "\n" and none after the last row. For example, rows "a" and "b"
	 * give "a\nb", and no rows give "". This is the form that switchCheckListMode splits again.
	 */
	private String getCheckListString(){
		StringBuilder txt = new StringBuilder();		
		int nums = edtCheckListItem.size();
		for(int i = 0 ; i < nums ; i++){
			CustomCheckListEditText obj = edtCheckListItem.get(i);
			txt.append(obj.getText());
			if(i < nums - 1){
				txt.append("\n");
			}
		}
		return txt.toString();
	}
	/**
	 * One character per row: "1" for checked and "0" for unchecked. For example, checked,
	 * unchecked, checked gives "101". It walks the rows in the same order as getCheckListString.
	 */
	private String getCheckListFlag(){
		StringBuilder ret = new StringBuilder();
		CustomCheckListEditText obj;
		boolean blnCheck;
		int nums = edtCheckListItem.size();
		for(int i = 0 ; i < nums ; i++){
			obj = edtCheckListItem.get(i);
			blnCheck = obj.getCheckFlag();
			ret.append(blnCheck ? "1" : "0");
		}
		return ret.toString();
	}
	private boolean isCheckListMode(){
		// Any positive mode value means list mode.
		return nCheckList > 0;
	}
	/**
	 * edtCheckListItem and imgCheckListItem stay the same length and order, so index i pairs a
	 * row's text with its check mark. Size 20 gives a top margin of (10 + 20) / 2 = 15.
	 */
	private void setCheckListFontSize(int size){
		int nums = edtCheckListItem.size();
		for(int i = 0 ; i < nums ; i++){
			CustomCheckListEditText obj = edtCheckListItem.get(i);
			obj.setTextSize(size);
			
			ImageView img = imgCheckListItem.get(i);
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
			// keep the check mark vertically aligned with the text
			p.topMargin = (size / 2 + size) / 2;
			img.setLayoutParams(p);
		}
	}
	public int getChildViewIndex(View v){
		// v's parent is taken as the row root; indexOfChild gives -1 when that parent is not a
		// direct child of the list layout.
		View view = (View)v.getParent();
		return layoutItemComponent.indexOfChild(view);
	}
	/**
	 * Returns the row at index, or the first row when index is out of range, or null when there
	 * are no rows. For example, with 3 rows, index 5 or -1 both give row 0.
	 */
	public CustomCheckListEditText getPreEditText(int index){
		int nums = edtCheckListItem.size();
		if(nums == 0){
			return null;
		}
		if(index >=0 && index <= nums - 1){
			return edtCheckListItem.get(index);
		}else{
			return edtCheckListItem.get(0);
		}
	}
	/**
	 * Index -1 appends the view. Both lists insert at index only when it is below their size and
	 * append otherwise, so view order and list order stay aligned. For example, index 1 with 3
	 * rows puts the new row second in all three. With initFlag, a blank row's check mark is hidden
	 * but keeps its space. Font size 24 gives a top margin of (24 + 12) / 2 = 18.
	 */
	public CustomCheckListEditText insertChildView(String item, 
													boolean check, 
													boolean initFlag, 
													int index){
		View view = objInflater.inflate(R.layout.checklist_item, null, false);
		
		CustomCheckListEditText text = (CustomCheckListEditText)view.findViewById(R.id.checklist_text);
		ImageView img = (ImageView)view.findViewById(R.id.checklist_img);
		
		text.setActivity(this);
		text.setImageCheck(img);
		text.setCheckFlag(check);
		text.setText(item);
		text.setTextSize(nFontSize);
		
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
		p.topMargin = (nFontSize + nFontSize / 2) / 2;
		img.setLayoutParams(p);
		
		if(initFlag){
			if(TextUtils.isEmpty(item.trim())){
				img.setVisibility(View.INVISIBLE);
			}else{
				img.setVisibility(View.VISIBLE);
			}
		}
		layoutItemComponent.addView(view, index);
		if(index >= 0 && index <= edtCheckListItem.size() - 1){
			edtCheckListItem.add(index, text);
			imgCheckListItem.add(index, img);
		}else{
			edtCheckListItem.add(text);
			imgCheckListItem.add(img);
		}	
		return text;	
	}	
	/**
	 * The last remaining row is never removed, so list mode always keeps at least one row. The
	 * view and both lists lose the same index to stay aligned.
	 */
	public void deleteChildView(int index){
		if(edtCheckListItem.size() == 1){
			return ;
		}
		layoutItemComponent.removeViewAt(index);
		edtCheckListItem.remove(index);
		imgCheckListItem.remove(index);
	}	
	/**
	 * Set in onCreate. Listeners and dialog callbacks reach their own activity through this field.
	 */
	public NoteEditActivity context = null;
	
	/**
	 * Config values indexed by the Tools.N_CONFIG_* constants, holding Integer font size and
	 * default note color. It is loaded in initResource and written back in onPause.
	 */
	private Object[] objConfig;
	private DBOperate db = null;
	private LayoutInflater objInflater;
	
	private ImageView imgBg = null;
	private LinearLayout layoutBgColor = null;
	private CustomAutoLinkEditText edtNote = null;
	
	private LinearLayout layoutItemComponent = null;
	private ArrayList<CustomCheckListEditText> edtCheckListItem = null;
	private ArrayList<ImageView> imgCheckListItem = null;
	
	private LinearLayout layoutBgHead = null;
	private ImageView btnColor1 = null;
	private ImageView btnColor2 = null;
	private ImageView btnColor3 = null;
	private ImageView btnColor4 = null;
	private ImageView btnColor5 = null;
	private ImageView btnChangeColor = null;
	private LinearLayout layoutFontSize = null;
	private SeekBar barFontSize = null;
	private ImageButton btnAlertTime = null;
	private TextView txtAlertTime = null;
	private TextView txtCreateTime = null;
	
	/**
	 * Note content as loaded from the record, or "" for a new note.
	 */
	private String strSaveFlag;
	
	/**
	 * One of the N_STATE_* values, changed only through setState.
	 */
	private int nState = N_STATE_NORMAL;
	/**
	 * -1 means no row yet; an insert sets it and a delete resets it to -1.
	 */
	private int nId = -1;
	/**
	 * One of N_NOTE_BG_COLOR_1 to 5, also the 1-based position of the matching color button.
	 */
	private int nBgColor = N_NOTE_BG_COLOR_1;
	private int nFolderId = -1;	
	/**
	 * A widget update is sent after a save only when this is above 0.
	 */
	private int nWidgetId = -1;
	/**
	 * 0 means no alarm; the alarm row shows only for values above 0.
	 */
	private long nAlertTime = 0;
	/**
	 * Above 0 means check list mode.
	 */
	private int nCheckList = Tools.N_NOTE_MODE_NORMAL;
	/**
	 * One '0' or '1' per check list row, in row order.
	 */
	private String strCheckListFlag = "";
	/**
	 * 0 until initFontSize reads the config; later set by the font seek bar.
	 */
	private int nFontSize = 0;
	
	/**
	 * True only for a widget-configure launch with a valid widget id.
	 */
	private boolean blnNewWidget;
	/**
	 * Chooses Widget or Widget_44 for the update broadcast.
	 */
	public int nWidgetSize = 0;
	
	public static final int N_STATE_NORMAL = 0;
	public static final int N_STATE_BGCOLOR = 1;
	public static final int N_STATE_FONTSIZE = 2;
	
    public static final int N_NOTE_BG_COLOR_1 = 1;
    public static final int N_NOTE_BG_COLOR_2 = 2;
    public static final int N_NOTE_BG_COLOR_3 = 3;
    public static final int N_NOTE_BG_COLOR_4 = 4;
    public static final int N_NOTE_BG_COLOR_5 = 5;	

}
