/*
 * Shows the notes list screen, which is either the root view with folders and loose notes or the
 * notes of one folder. From it the user can open, create, drag, move and delete notes and folders,
 * lock the app with a password, and back up, export or restore the data. A single int state
 * (nState, with nPreState holding the one before it) drives the options menu, the bottom edit bar
 * and the folder-name bar. setState tears down the old state's UI and builds the new one, and most
 * OK and Back handlers return through setState(nPreState). List item ids mark folders with
 * negative numbers (see isFolder and getFolderIdFromDBID), while nFolderId holds a real folder id
 * or -1 for the root, and synDB reloads the adapter from DBOperate for that id.
 */
package com.xiaomi.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.common.MonitoringAgent;
import com.xiaomi.common.MonitoringData;
import com.xiaomi.notes.update.NotesRefreshScheduler;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sdk.loader.startup.SdkInitializer;

public class NoteListActivity extends Activity {
    private TextView txtTitle = null;	
	private ImageButton btnAdd = null;

	private ListView listNote = null;

	private LinearLayout layoutEdit = null;
	private Button btnEditOk = null;
	private Button btnEditBack = null;
	
	private LinearLayout layoutFolder = null;
	private EditText edtFolderName = null;
	private TextView txtFolderName = null;
	private Button btnFolderOk = null;
	private Button btnFolderBack = null;
	
	private Configuration config;
	private DisplayMetrics outMetrics;
	
	/**
	 * Static reference that init sets to the current instance; dialogs, toasts, inflaters and
	 * system-service lookups throughout this class use it as their Context.
	 */
	public static NoteListActivity context = null;
	
	/**
	 * Floating copy of a long-pressed note. It is non-null only between a long click and the next
	 * ACTION_UP, and the touch listener checks it to decide whether to scroll, drop or do nothing.
	 */
	private DragView objDrogView = null;
	
	private DBOperate db = null;
	
	/**
	 * Real folder id whose notes are listed, or -1 for the root view with folders. synDB,
	 * gotoEditNote, folder rename and desktop sharing all read it.
	 */
	private int nFolderId = N_ROOT_PATH_FLAG;
	
	/**
	 * Drag auto-scroll values: Top is the most negative offset allowed, Bottom is 0, and Y is the
	 * running offset passed to setSelectionFromTop.
	 */
	private int nScrollOffsetTop;
	private int nScrollOffsetBottom;
	private int nScrollOffsetY;
	
	/**
	 * Sent to the edit screen as the widgetId extra; init sets it to 0.
	 */
	private int nWidgetFlag;
	

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    SdkInitializer.init(NoteListActivity.this);  
		setContentView(R.layout.notelist);

		// init sets the static context used on the window call below and loads objConfig through
		// initConfig, so it must run before both that call and checkPassword. jump runs here only
		// when no prompt or lock dialog was shown; otherwise the prompt's OK handler calls it
		// after a correct password.
		init();
		initListener();
		
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		checkPassword();
		
		if(blnLogin){
			jump();
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads the list each time the screen comes back to the front, so notes changed in the
        // edit screen show up.
        synDB();
    }
	
	@Override
	protected void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		
		// server application to desktop
		setIntent(intent);
		
		// The new intent replaces the one jump reads, and the password check runs again before any
		// navigation.
		checkPassword();
		
		if(blnLogin){
			jump();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Persists the config array, which also carries the password and the lock time changed by
		// the dialogs.
		Tools.setConfigData(NoteListActivity.this, objConfig);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * NORMAL is the root list, DELETE and MOVE are multi-select modes on the edit bar, NEW_GROUP
	 * is the folder-name bar used to create or rename, and NORMAL_GROUP is the view inside one
	 * folder.
	 */
	public final static int N_STATE_NORMAL			= 0;
	public final static int N_STATE_DELETE			= 1;
	public final static int N_STATE_NEW_GROUP		= 2;
	public final static int N_STATE_NORMAL_GROUP	= 3;
	public final static int N_STATE_MOVE			= 4;
	
	public final static String KEY_NOTES_CLIENT_PREFERENCES = "NotesClientPref";
	public final static String KEY_RESTORED = "Restored";
	public final static String KEY_BACKUPED = "Backuped";
	

	/**
	 * Both flags are -1. The code uses that value as the new-note id for the edit screen and also
	 * as the root folder id, for example when notes are moved out of a folder.
	 */
	public final static int N_CREATE_NEW_NOTE_FLAG	= -1;
	public final static int N_ROOT_PATH_FLAG		= -1;
	/**
	 * 96 is the pixel height assumed per folder row when bounding the drag scroll. 20 divides the
	 * pointer's distance from screen centre into a per-move scroll step.
	 */
	public final static int N_LISTVIEW_FOLDER_HEIGHT	= 96;
	public final static int N_LISTVIEW_SCROLL_RATE	= 20;
	
	/**
	 * Values of the type extra that jump switches on; the three STR_ keys below name the id, type
	 * and expand extras it reads.
	 */
	public final static int N_DESKTOP_TO_APP_TYPE_NOTE		= 1;
	public final static int N_DESKTOP_TO_APP_TYPE_FOLDER	= 2;
	public final static int N_DESKTOP_TO_APP_TYPE_WIDGET	= 3;
	
	public final static String STR_DESKTOP_TO_APP_ID = "DESKTOP_TO_APP_FLAG_ID";
	public final static String STR_DESKTOP_TO_APP_TYPE = "DESKTOP_TO_APP_FLAG_TYPE";
	public final static String STR_DESKTOP_TO_APP_EXPAND = "DESKTOP_TO_APP_FLAG_EXPAND";
	
	private int nState = N_STATE_NORMAL;
	private int nPreState = N_STATE_NORMAL;
	public static boolean blnLogin = false;
	
	/**
	 * Config values indexed by the Tools.N_CONFIG_* constants. initConfig loads them, and
	 * Tools.setConfigData saves them on pause and after any password or lock change.
	 */
	private Object[] objConfig;
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// The menu is rebuilt each time it opens: the root and folder views inflate different
		// menus, and the three edit states show an empty menu.
		switch(nState){
		case N_STATE_NORMAL :
			menu.clear();
			getMenuInflater().inflate(R.layout.notelist_menu, menu);
			break;
			
		case N_STATE_DELETE :
			menu.clear();
			break;
			
		case N_STATE_NEW_GROUP :
			menu.clear();
			break;
			
		case N_STATE_NORMAL_GROUP :
			menu.clear();
			getMenuInflater().inflate(R.layout.notelist_menu_fixgroup, menu);
			break;
			
		case N_STATE_MOVE :
			menu.clear();
			break;
		}
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch(item.getItemId()){
		case R.id.notelist_menu_new :
			gotoEditNote(N_CREATE_NEW_NOTE_FLAG);
			break;
			
		case R.id.notelist_menu_groud :
			// From the root this opens an empty name bar for a new folder. Inside a folder it
			// prefills the current name, so the OK handler, seeing nPreState NORMAL_GROUP, renames
			// nFolderId instead of inserting.
			switch(nState){
			case N_STATE_NORMAL :
				setState(N_STATE_NEW_GROUP);
				break;
				
			case N_STATE_NORMAL_GROUP :
				edtFolderName.setText(getFolderName(nFolderId));
				setState(N_STATE_NEW_GROUP);
				break;
			}
			break;
			
		case R.id.notelist_menu_move :
			switch(nState){
			case N_STATE_NORMAL :
				// At the root a move needs at least one folder as a target and at least one note.
				// Inside a folder only notes are checked, because the target there is the root.
				AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
				if (adapter.getFolderInfo() == null 
					|| adapter.getNoteInfo() == null
					|| adapter.getFolderInfo().size() <= 0
					|| adapter.getNoteInfo().size() <= 0) {
					Toast.makeText(NoteListActivity.context, R.string.notelist_delete_error_nonote, Toast.LENGTH_SHORT).show();
				}
				else {
					setState(N_STATE_MOVE);
				}
				break;

			case N_STATE_NORMAL_GROUP :
				adapter = (AdapterNoteItem)listNote.getAdapter();
				if (adapter.getNoteInfo() == null 
					|| adapter.getNoteInfo().size() <= 0) {
					Toast.makeText(NoteListActivity.context, R.string.notelist_delete_error_nonote, Toast.LENGTH_SHORT).show();
				}
				else {
					setState(N_STATE_MOVE);
				}
				break;
			}
			break;
			
		case R.id.notelist_menu_edit :
			AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
			// Delete mode needs at least one row of any kind, folder or note.
			if (adapter.getCount() > 0) {
				setState(N_STATE_DELETE);
			}
			else {
				Toast.makeText(NoteListActivity.context, R.string.notelist_delete_error_noitem, Toast.LENGTH_SHORT).show();
			}
			break;
			
		
		case R.id.notelist_menu_db2txt :
            callDialogToSend(Tools.N_BACKUP_TXT);
			break;
			
		case R.id.notelist_menu_db2xml :
			callDialogToSend(Tools.N_BACKUP_XML);
			break;
			
		case R.id.notelist_menu_xml2db :
			// A non-empty list gets a confirm dialog before restoring; an empty list restores
			// directly.
			adapter = (AdapterNoteItem)listNote.getAdapter();
			if (adapter.getCount() > 0){
				restoreXML2DBDialog();	
			}
			else{
				restoreXML2DB();
			}
			break;
		
		case R.id.notelist_menu_set_pass :
			showSettingPassword();
			break;
		
		case R.id.notelist_menu_more :
			gotoMore();
			break;
		
		case R.id.notelist_menu_about : 
			gotoAbout();
			break;
			
		case R.id.notelist_menu_share_desktop :
			// Shares whichever folder is in view; at the root nFolderId is -1.
			shareFolderToDesktop(nFolderId);
			break;
			
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean blnReturn = false;
		
		// Back is always consumed. At the root it finishes the screen; every other state goes
		// straight to NORMAL rather than nPreState, so even from a folder or its name bar it lands
		// on the root list.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			switch(nState){
			case N_STATE_NORMAL :
				NoteListActivity.context.finish();
				break;
				
			case N_STATE_DELETE :
			case N_STATE_NEW_GROUP :
			case N_STATE_NORMAL_GROUP :
			case N_STATE_MOVE :
				setState(N_STATE_NORMAL);
				break;
			}
			
			blnReturn = true;
		}
		else{
			blnReturn = super.onKeyDown(keyCode, event);
		}
		return blnReturn;
	}
	
	private void init(){
		txtTitle = (TextView)findViewById(R.id.notelist_MenuBar_Title);
		btnAdd = (ImageButton)findViewById(R.id.notelist_MenuBar_Add);
		
		listNote = (ListView)findViewById(R.id.notelist_Main_NoteList);
		
		layoutEdit = (LinearLayout)findViewById(R.id.notelist_LayoutManager_Edit);
		btnEditOk = (Button)findViewById(R.id.notelist_Edit_Ok);
		btnEditBack = (Button)findViewById(R.id.notelist_Edit_Back);
		
		layoutFolder = (LinearLayout)findViewById(R.id.notelist_LayoutManager_Folder);
		edtFolderName = (EditText) findViewById(R.id.notelist_Folder_Edit);
		txtFolderName = (TextView) findViewById(R.id.notelist_Folder_Title);
		btnFolderOk = (Button)findViewById(R.id.notelist_Folder_Ok);
		btnFolderBack = (Button)findViewById(R.id.notelist_Folder_Back);
		
		// The static context is valid only from here on, which is why every lookup below goes
		// through it after this point.
		context = this;
		config = context.getResources().getConfiguration();
		outMetrics = new DisplayMetrics();
	    context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		setVisableEditDialog(false);
		setVisableFolderDialog(false);
		
		nState = N_STATE_NORMAL;
		nPreState = N_STATE_NORMAL;
		nFolderId = N_ROOT_PATH_FLAG;
		nWidgetFlag = 0;
		
		// Opened here and closed in onDestroy; every query in this class uses this instance.
		db = new DBOperate();
		db.openDB(NoteListActivity.this);
	
		AdapterNoteItem adapter = new AdapterNoteItem();
		// The first load matches synDB(-1): folders from getFolder(0) plus the notes stored at the
		// root.
		adapter.setFolderInfo(db.getFolder(0));
		adapter.setNoteInfo(db.getNotes(nFolderId));
	
		adapter.setEditState(AdapterNoteItem.N_EDIT_STATE_NULL);
		
		// The adapter is told the orientation. Landscape also drops the list padding.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			adapter.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			listNote.setPadding(0, 0, 0, 0);
		}
		else{
			adapter.setOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
			
		// setItemsCanFocus(false) keeps taps on the row itself so the list's item listeners
		// receive them.
		listNote.setCacheColorHint(0);
		listNote.setDividerHeight(0);
		listNote.setItemsCanFocus(false);
			
		listNote.setAdapter(adapter);
		
		// Runs after the database is open, because a first run or a version change inserts the
		// default note.
		initConfig();
			
		// Usage reporting runs off the UI thread: it records a daily feature use tagged "main" and
		// then tries to upload pending statistics.
		new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
            	
                MonitoringAgent.getInstance(NoteListActivity.this)
                        .report(MonitoringData.createDailyFeatureUsageRecord("main"));

                MonitoringAgent.getInstance(NoteListActivity.this)
                .tryUploadStatData(context, null,"0");

                return null;
            }

        }.execute();
	}
	
	private void initListener(){
		//<-------------------------------- events for main ListView -------------------------------->//
		listNote.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Taps act only while browsing; in DELETE and MOVE this listener ignores them.
				switch(nState){
				case N_STATE_NORMAL :
				case N_STATE_NORMAL_GROUP :
					// A negative id is a folder; for example, id -3 opens folder 2 (-(-3) - 1).
					// Entering goes through setState, which sets the title and reloads the list
					// for that folder.
					if(isFolder((int)id)){
						nFolderId = getFolderIdFromDBID((int)id);
						setState(N_STATE_NORMAL_GROUP);
					}
					else{
						gotoEditNote(id);	
					}
					break;
				}
			}
		});
		
		listNote.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean blnRetrun = false;
				
				// Folders cannot be dragged; returning false leaves the long press unconsumed.
				if(isFolder((int)id)){
					blnRetrun = false;
				}
				else{
					AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
					// In the root view with no folder data there is nothing to drop onto, so no
					// drag starts.
					if(adapter.getFolderInfo() == null && nFolderId == N_CREATE_NEW_NOTE_FLAG){
						blnRetrun = false;
					}
					else{
						LayoutInflater objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = objInflater.inflate(R.layout.noteitem, null, false);
						
						// The floating copy is inflated from the row layout and sized like the
						// pressed row.
						objDrogView = new DragView(context);
						objDrogView.show(v, adapter.getItem(position), id, 0, 0, view.getWidth(), view.getHeight());
					
						switch(nState){
						case N_STATE_NORMAL :
							// Scroll bounds example: a usable height of 800 with 10 folders gives
							// lng 960, so offsets run from 800 - 960 = -160 up to 0. When the
							// folders fit, Top and Bottom are both 0 and auto-scroll stays off.
							int h = listNote.getHeight() 
								   - (listNote.getPaddingTop() + listNote.getPaddingBottom());
							
							int lng = 0;
							if(adapter.getFolderInfo()!=null){
								lng = adapter.getFolderInfo().size() * N_LISTVIEW_FOLDER_HEIGHT;
							}
							
							nScrollOffsetY = 0;
							if(lng < h){
								nScrollOffsetTop = 0;
							}
							else{
								nScrollOffsetTop = h - lng;	
							}
							nScrollOffsetBottom = 0;
							
							
							// Reloads the root list, then removes the dragged note from the
							// adapter so only its floating copy is visible while it is carried.
							synDB(nFolderId);
							
							adapter.deleteNoteItem(id);
							
							break;
						
						case N_STATE_NORMAL_GROUP :
							// Inside a folder a long press moves the note to the root at once and
							// switches to the root view. Because the state is then NORMAL,
							// releasing over a folder on ACTION_UP moves it again.
							db.updateNote(id, N_ROOT_PATH_FLAG);
							setState(N_STATE_NORMAL);
							
							adapter.deleteNoteItem(id);
							
							break;
						}
						
						blnRetrun = true;
					}
				}
				
				return blnRetrun;
			}
		});
		
		listNote.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP :
					// On release in NORMAL, each visible child's hit rect is tested against the
					// raw touch point shifted up by the list's top. A folder under the finger
					// receives the note; otherwise the note stays where the database has it.
					// Either way the list reloads and the floating copy is removed.
					if(objDrogView != null){
						switch(nState){					
						case N_STATE_NORMAL :
							int count = ((ListView)v).getChildCount();
							Rect frame = new Rect();
							for(int i = 0; i < count; i++)
							{
								View child = ((ListView)v).getChildAt(i);
								child.getHitRect(frame);
								if(!frame.contains( (int) event.getRawX(), (int) event.getRawY() - listNote.getTop())){
									continue;
								}
								else{
									long id = ((ListView)v).getAdapter().getItemId(i);
									if(isFolder((int)id)){
										db.updateNote(objDrogView.getId(), getFolderIdFromDBID((int)id));
										break;
									}
								}
							}
							break;
						}
						
						synDB(nFolderId);
						
						objDrogView.hide();	
						objDrogView = null;
					}
					break;
						
				case MotionEvent.ACTION_MOVE :
					// Each move adds (half the screen height - y) / 20. For example, a 1280-pixel
					// screen with y = 1000 gives (640 - 1000) / 20 = -18, so a pointer below
					// centre pushes the offset negative and shows lower rows, while above centre
					// pulls it back toward 0. The result is clamped to [Top, Bottom].
					if(objDrogView != null){
						int x = (int)event.getRawX();
						int y = (int)event.getRawY();
						objDrogView.setPosition(x, y);
					
						if(nScrollOffsetBottom != nScrollOffsetTop){
							nScrollOffsetY += (outMetrics.heightPixels / 2 - y) / N_LISTVIEW_SCROLL_RATE;
							if(nScrollOffsetY < nScrollOffsetTop){
								nScrollOffsetY = nScrollOffsetTop;	
							}
											
							if(nScrollOffsetY > nScrollOffsetBottom){
								nScrollOffsetY = nScrollOffsetBottom;	
							}
								
							listNote.setSelectionFromTop(0, nScrollOffsetY);
						}
					}
					break;
				}
				
				// Returning false lets the ListView handle every touch too, so taps, long presses
				// and normal scrolling still work.
				return false;
			}
		});  
	
		
		//<-------------------------------- events for new button -------------------------------->//
		btnAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The add button creates a note only in the two browsing states.
				switch(nState){
				case N_STATE_NORMAL :
				case N_STATE_NORMAL_GROUP :
					gotoEditNote(N_CREATE_NEW_NOTE_FLAG);
					break;
				}
			}
		});

		//<-------------------------------- events for delete note and group -------------------------------->//
		btnEditOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(nState){
				case N_STATE_DELETE : {
					AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
					
					// When the adapter's hasNoEmptyFolder reports true, a confirmation dialog
					// comes first; otherwise the marked items are deleted at once and the previous
					// state returns.
					if(adapter.hasNoEmptyFolder()){
						showDeleteDialog();
					}
					else{
						
						deleteNoteAndFolder();
											
						setState(nPreState);
					}
					break;
				}
					
				case N_STATE_MOVE : {
					final AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
					
					// The target depends on where the move began. From the root, a picker lists
					// the adapter's folder names; from a folder, the marked notes go back to the
					// root (-1).
					switch(nPreState){
					case N_STATE_NORMAL :
						
						String[] items = adapter.getFolderNameList();

						AlertDialog.Builder dialog = new AlertDialog.Builder(NoteListActivity.context);
						dialog.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The picker position is read through getItemId as a folder list
								// id, then converted with getFolderIdFromDBID. Marked folders are
								// skipped and only notes are moved.
								long foldId = adapter.getItemId(which);
								
								Set<Integer> vct = adapter.getVectorEditFlag();
								for(Iterator<Integer> it=vct.iterator(); it.hasNext();){
									int id = it.next();
									if(!NoteListActivity.isFolder(id)){
										db.updateNote(id, getFolderIdFromDBID((int)foldId));
									}
								}
								
								// The state changes only when a folder is picked; dismissing the
								// picker leaves MOVE active with its marks.
								setState(nPreState);
						}});
				
						dialog.show();
						
						break;
						
					case N_STATE_NORMAL_GROUP :
						
						Set<Integer> vct = adapter.getVectorEditFlag();
						for(Iterator<Integer> it=vct.iterator(); it.hasNext();){
							int id = it.next();
							if(!NoteListActivity.isFolder(id)){
								db.updateNote(id, N_CREATE_NEW_NOTE_FLAG);
							}
						}
						
						setState(nPreState);
							
						break;
					}
					break;
				}
				}
			}
		});

		btnEditBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancelling returns to the state before DELETE or MOVE; setState clears the marks
				// on the way out.
				setState(nPreState);
			}
		});

		//<-------------------------------- events for add new folder -------------------------------->//
		btnFolderOk.setOnClickListener(new View.OnClickListener(){
					
			@Override
			public void onClick(View v) {
				// An empty name leaves the bar open. nPreState chooses create (from the root) or
				// rename of nFolderId (from a folder), and returning to NORMAL_GROUP reloads the
				// title with the new name. Clearing the field makes the next bar open empty.
				if(edtFolderName.getText().toString().length() > 0){
					switch(nPreState){
					case N_STATE_NORMAL :
						db.insertFolder(edtFolderName.getText().toString());
						break;
						
					case N_STATE_NORMAL_GROUP :
						db.updateFolder(nFolderId, edtFolderName.getText().toString());
						break;
					}
					
					edtFolderName.setText(null);
					
					setState(nPreState);
					
					hideSoftKey();
				}
			}
		});
		
		btnFolderBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setState(nPreState);
				
				hideSoftKey();
			}
		});
	}
	
	private void initConfig(){
		boolean blnReSave = false;
		
		objConfig = Tools.getConfigData(NoteListActivity.this);
		// The use time is 0 only before the first run. On that run a default note is inserted and
		// the time is stored.
		if((Long)objConfig[Tools.N_CONFIG_USE_TIME] == 0){
			defineBaseData();
			
			objConfig[Tools.N_CONFIG_USE_TIME] = System.currentTimeMillis();
			
			blnReSave = true;
		}
		
		// The casts rely on the config array holding a Long at the use-time index and an Integer
		// at the version index.
		int ver_db = (Integer)objConfig[Tools.N_CONFIG_DB_VERSION];
		// When the stored data version is not the current one, the default note is inserted again
		// and the version is raised to it. The config is saved only if one of these changed it.
		if(ver_db != Tools.N_CURRENT_DB_VERSION){
			defineBaseData();
			
			objConfig[Tools.N_CONFIG_DB_VERSION] = Tools.N_CURRENT_DB_VERSION;
			blnReSave = true;
		}
		
		if(blnReSave){
			Tools.setConfigData(NoteListActivity.this, objConfig);
		}
	}
	
	private void checkPassword(){
		// While the current time is before the stored try stop time, the error dialog is shown and
		// the app closes. An empty or null password skips the prompt entirely.
		String strPWD = (String)objConfig[Tools.N_CONFIG_PASSWORD];
		// The lock time is an absolute time in milliseconds; 0 or any past value means no lock.
		long lngTryTime = (Long)objConfig[Tools.N_CONFIG_TRY_STOP_TIME];
		if(System.currentTimeMillis() < lngTryTime){
			blnLogin = false;

			showPasswordErrorDialog();
		}
		else if(!TextUtils.isEmpty(strPWD)){
			blnLogin = false;
			
			showInputPasswordDialog();
		}
		else{
			blnLogin = true;
		}
	}
	
	private void jump(){
		// Missing extras default to -1, which takes the default branch: the root list, plus a
		// refresh requested through NotesRefreshScheduler with zero arguments.
		int id = getIntent().getIntExtra(STR_DESKTOP_TO_APP_ID, N_CREATE_NEW_NOTE_FLAG);
		int type = getIntent().getIntExtra(STR_DESKTOP_TO_APP_TYPE, N_CREATE_NEW_NOTE_FLAG);
		int expand =getIntent().getIntExtra(STR_DESKTOP_TO_APP_EXPAND, N_CREATE_NEW_NOTE_FLAG);
		
		switch(type){
		case N_DESKTOP_TO_APP_TYPE_NOTE:
			// A note opens only if its row still exists. A widget launch looks up the note linked
			// to expand and id and opens its _id. A folder opens only if getFolderName finds a
			// name for it.
			Map<String, Object> info = db.getNote(id);
			if(info != null){
				gotoEditNote(id);
			}
			break;
			
		case N_DESKTOP_TO_APP_TYPE_WIDGET:
			info = db.getWidget(expand, id);
			if(info != null){
				gotoEditNote(((Integer)info.get("_id")).intValue());
			}
			break;
			
		case N_DESKTOP_TO_APP_TYPE_FOLDER:
			String name = getFolderName(id);
			if(name != null){
				nFolderId = id;
				setState(N_STATE_NORMAL_GROUP);
			}
			break;
		
		default:
			setState(N_STATE_NORMAL);
			(new NotesRefreshScheduler(NoteListActivity.this)).refresh(0, 0);
			break;
		}
	}
	
	/**
	 * Does nothing when the state is unchanged. Otherwise it first undoes the old state's UI
	 * (clearing edit marks in DELETE and MOVE, hiding the folder bar in NEW_GROUP), then records
	 * the old state in nPreState so the OK and Back handlers can return to it.
	 */
	public void setState(int state) {
		if (state != nState) {
			switch(nState){
			case N_STATE_DELETE :
			case N_STATE_MOVE :
				AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
				adapter.setEditState(AdapterNoteItem.N_EDIT_STATE_NULL);
				adapter.removeAllEditFlag();
				listNote.setAdapter(adapter);	
					
				setVisableEditDialog(false);
				break;
			
			case N_STATE_NEW_GROUP :
				setVisableFolderDialog(false);	
				break;
			}

			nPreState = nState;
			nState = state;
			
			switch(nState){
			case N_STATE_NORMAL :
				// Entering the root view always resets nFolderId to -1 before reloading.
				nFolderId = N_CREATE_NEW_NOTE_FLAG;
				txtTitle.setText(R.string.notelist_bar_title);
				synDB(nFolderId);
				break;
					
			case N_STATE_DELETE :
				btnEditOk.setBackgroundResource(R.drawable.menu_delete);
				
				btnEditOk.setText(R.string.notelist_menu_delete);
				btnEditOk.setTextColor(0xFFFFFFFF);
				
				AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
				adapter.setEditState(AdapterNoteItem.N_EDIT_STATE_DELETE);
				// Setting the same adapter again makes the list rebuild its rows in the new edit
				// mode.
				listNote.setAdapter(adapter);	
				
				setVisableEditDialog(true);
				break;
				
			case N_STATE_NEW_GROUP :
				setVisableFolderDialog(true);	
				
				// The folder bar's title shows create when coming from the root and rename when
				// coming from a folder.
				switch(nPreState){
				case N_STATE_NORMAL :
					txtFolderName.setText(R.string.notelist_menu_groud);
					break;
					
				case N_STATE_NORMAL_GROUP :
					txtFolderName.setText(R.string.notelist_menu_fix_groud);
					break;
				}

				// The field takes focus before the keyboard toggle, so typing goes into the folder
				// name.
				edtFolderName.requestFocus();
				showSoftKey();
				break;
					
			case N_STATE_NORMAL_GROUP :
				String name = getFolderName(nFolderId);
				// Falls back to the app's list title when the folder has no name row.
				if(name == null){
					txtTitle.setText(R.string.notelist_bar_title);
				}
				else{
					txtTitle.setText(name);
				}
				
				synDB(nFolderId);
				break;
				
			case N_STATE_MOVE :
				
				btnEditOk.setBackgroundResource(R.drawable.menu_ok);
				
				switch(nPreState){
				case N_STATE_NORMAL :
					btnEditOk.setText(R.string.notelist_menu_move_enter);
					break;
					
				case N_STATE_NORMAL_GROUP :
					btnEditOk.setText(R.string.notelist_menu_move_leave);
					break;
				}
				
				btnEditOk.setTextColor(0xCC000000);
				
				// As in DELETE, the adapter is switched to move mode and re-set so the rows redraw
				// with selection marks.
				adapter = (AdapterNoteItem)listNote.getAdapter();
				adapter.setEditState(AdapterNoteItem.N_EDIT_STATE_MOVE);		
				listNote.setAdapter(adapter);	
				
				setVisableEditDialog(true);		
				break;
			}
		}
	}
	
	private void setVisableEditDialog(boolean visable){
		if(visable){
			layoutEdit.setVisibility(View.VISIBLE);	
		}
		else{
			layoutEdit.setVisibility(View.GONE);
		}
	}
	
	private void setVisableFolderDialog(boolean visable){
		if(visable){
			layoutFolder.setVisibility(View.VISIBLE);	
		}
		else{
			layoutFolder.setVisibility(View.GONE);
		}
	}
	
	private void showSoftKey(){
    	// The keyboard is toggled rather than forced; this runs right after the name field takes
    	// focus.
    	InputMethodManager im = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
    	if(im!=null){
	    	im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	}
	}
	
    /**
     * Hides the keyboard using the folder field's window token; both folder-bar buttons call it on
     * the way out.
     */
    private void hideSoftKey(){
    	
    	InputMethodManager im = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
    	if(im!=null){
	    	im.hideSoftInputFromWindow(edtFolderName.getWindowToken(), 0);
		}
	}	

    /**
     * Counts wrong entries in a row for this instance. It resets on success or on lock and is not
     * saved; only the lock time is.
     */
    private int nPasswordTrys = 0;
    private void showInputPasswordDialog(){
    	// The list and add button stay hidden until the right password is entered.
    	btnAdd.setVisibility(View.INVISIBLE);
    	
    	listNote.setVisibility(View.INVISIBLE);	

    	LayoutInflater objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View main = objInflater.inflate(R.layout.password, null);
    	final EditText text = (EditText)main.findViewById(R.id.password_text);
    	
    	AlertDialog.Builder dialog = new AlertDialog.Builder(NoteListActivity.context); 
    	dialog.setTitle(R.string.note_password_input_title);
    	dialog.setView(main);
    	dialog.setPositiveButton(R.string.note_password_ok,
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int which) {
						
						// The typed text is compared with the stored password. A match restores
						// the views and continues the launch through jump.
						if(text.getText().toString().equals(objConfig[Tools.N_CONFIG_PASSWORD])){
							nPasswordTrys = 0;
							btnAdd.setVisibility(View.VISIBLE);
							listNote.setVisibility(View.VISIBLE);
							jump();
						}
						else{
							nPasswordTrys++;
							// The third wrong entry resets the counter and stores the time the lock
							// ends, ten minutes on, as the try stop time. It is saved right away so
							// the lock survives a restart.
							if(nPasswordTrys > 2){
								nPasswordTrys = 0;
								
								objConfig[Tools.N_CONFIG_TRY_STOP_TIME] = System.currentTimeMillis() + 10 * 60 * 1000;
								Tools.setConfigData(NoteListActivity.this, objConfig);
								
								showPasswordErrorDialog();	
							}
							else{
								Toast.makeText(NoteListActivity.this, R.string.note_password_error_2, Toast.LENGTH_SHORT).show();
								// Each of the first two wrong entries shows a toast and opens a
								// fresh prompt; the third locks instead.
								showInputPasswordDialog();
							}
						}
					}
		});
    	// Cancelling the prompt closes the screen.
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
    	dialog.show();
    }
    
	/**
	 * Any button or cancel finishes the screen; the lock time itself is checked only in
	 * checkPassword.
	 */
	private void showPasswordErrorDialog(){
		btnAdd.setVisibility(View.INVISIBLE);
    	
		listNote.setVisibility(View.INVISIBLE);	
		
    	AlertDialog.Builder exit = new AlertDialog.Builder(NoteListActivity.context); 
    	exit.setTitle(R.string.note_password_input_title);
    	exit.setMessage(R.string.note_password_error_1);
    	exit.setNegativeButton(R.string.note_password_ok,
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,
							int which) { 
						finish();
					}
		});
    	
    	exit.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
    	
    	exit.show();
	}
	
    private void showSettingPassword(){
    	// With no password set, it goes straight to the setting dialog. Otherwise a choice list
    	// offers change (index 0) or clear (index 1); clearing stores null, which
    	// TextUtils.isEmpty treats as no password, so checkPassword then skips the prompt.
    	if(TextUtils.isEmpty((String)objConfig[Tools.N_CONFIG_PASSWORD])){
        	showSettingPasswordDialog();
		}
		else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(NoteListActivity.context);
			String[] items = new String[]{context.getResources().getString(R.string.note_password_changeing_title), 
					context.getResources().getString(R.string.note_password_setting_clear)};
			
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0 :
						showSettingPasswordDialog();
						break;
						
					case 1 :
						objConfig[Tools.N_CONFIG_PASSWORD] = null;
						Tools.setConfigData(NoteListActivity.this, objConfig);
						Toast.makeText(NoteListActivity.this, 
								R.string.note_password_clear, 
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			dialog.show();
		}
    }
    
	private void showSettingPasswordDialog(){
		LayoutInflater objInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View main = objInflater.inflate(R.layout.password, null);
    	final EditText text = (EditText)main.findViewById(R.id.password_text);
    	final EditText textRepeat = (EditText)main.findViewById(R.id.password_repeat);
    	View lblText = main.findViewById(R.id.password_text_nick);
    	View lblRepeat = main.findViewById(R.id.password_repeat_nick);

    	// Reuses the prompt layout but shows the repeat field and both labels.
    	lblText.setVisibility(View.VISIBLE);
    	textRepeat.setVisibility(View.VISIBLE);
    	lblRepeat.setVisibility(View.VISIBLE);
		
    	AlertDialog.Builder dialog = new AlertDialog.Builder(NoteListActivity.context); 
    	
    	if(TextUtils.isEmpty((String)objConfig[Tools.N_CONFIG_PASSWORD])){
    		dialog.setTitle(R.string.note_password_setting_title);
    	}
    	else{
    		dialog.setTitle(R.string.note_password_changeing_title);
    	}
    	
    	dialog.setView(main);
    	dialog.setPositiveButton(R.string.note_password_ok,
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int which) {
						String str = text.getText().toString();
						String strRepeat = textRepeat.getText().toString();
						// Both entries must match. Two matching empty entries store "", which also
						// counts as no password. A mismatch shows a toast and reopens the dialog.
						if(str.equals(strRepeat)){
							objConfig[Tools.N_CONFIG_PASSWORD] = str;
					
							Toast.makeText(NoteListActivity.this, R.string.note_password_confirm, Toast.LENGTH_SHORT).show();
						    Tools.setConfigData(NoteListActivity.this, objConfig);
						}
						else{
							Toast.makeText(NoteListActivity.this, R.string.note_password_error_2, Toast.LENGTH_SHORT).show();
							showSettingPasswordDialog();
						}
					}
		});
    	dialog.setNegativeButton(R.string.note_password_back, null);
    	dialog.show();
	}
	
	private void showDeleteDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(NoteListActivity.context); 
	
		alert.setTitle(null);
		alert.setMessage(R.string.noteedit_delete_confirm_hasNoEmptyFolder);
		alert.setPositiveButton(R.string.noteedit_delete_confirm_ok, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog,
				int which) {
			deleteNoteAndFolder();
			setState(nPreState);
		}});
	
	// Back closes the dialog and keeps DELETE active with its marks.
	alert.setNegativeButton(R.string.noteedit_delete_confirm_back, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog,int which) { }
	});
	
	alert.show();
	}
	
	/**
	 * Walks the marked list ids. Folder ids are converted and deleted only when above 0, so list
	 * id -1 (folder 0) is never deleted. Note ids above 0 have their widget type and id read
	 * before deletion, because those values are needed after the row is gone to remove the linked
	 * desktop widget.
	 */
	private void deleteNoteAndFolder(){
		AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
		
		Set<Integer> vct = adapter.getVectorEditFlag();
		for(Iterator<Integer> it=vct.iterator(); it.hasNext();){
			int id = it.next();
			if(isFolder(id)){
				id = getFolderIdFromDBID(id);
				if(id > 0){
					db.deleteFolder(id);
				}
			}
			else{
				if(id > 0){
					Map<String, Object> info = db.getNote(id);
					int nWidgetSize = (Integer)info.get("widgetType");
					int nWidgetId = (Integer)info.get("widgetId");
				
					db.deleteNote(id);
				
					Tools.deleteLinkWidget(NoteListActivity.this, nWidgetId, nWidgetSize);
				}
			}
		}
	}
	
	/**
	 * The note id goes as a long extra, -1 for a new note, along with the current folder and
	 * widget flag; onResume reloads the list when the editor returns.
	 */
	private void gotoEditNote(long id){
		Intent intent = new Intent();
		intent.setClass(context, NoteEditActivity.class);	
		
		intent.putExtra("_id", id);
		intent.putExtra("folderId", nFolderId);
		intent.putExtra("widgetId", nWidgetFlag);

		startActivity(intent);
	}
	
	private void gotoAbout()
	{
		Intent intent = new Intent();
		intent.setClass(context, NoteAboutActivity.class);
		startActivity(intent);
	}
	
	private void gotoMore(){
		Intent intent = new Intent();
		intent.setClass(context, NoteMoreActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Inserts a checklist note at the root, named from resources. It runs on first launch and on
	 * every data-version change.
	 */
	private void defineBaseData(){
		String strName = context.getResources().getString(R.string.notelist_default_note);
		
		db.insertNote(0L, 
					  false, 
					  NoteEditActivity.N_NOTE_BG_COLOR_2, 
					  N_ROOT_PATH_FLAG, 
					  0, 
					  0, 
					  Tools.N_NOTE_MODE_CHECKLIST, 
					  Tools.STR_CHECK_DEFINE, 
					  strName);
	}
	
	
	
	private void restoreXML2DBDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(NoteListActivity.context); 
	
		alert.setTitle(null);
		alert.setMessage(R.string.notelist_sdcard_infomation);
		alert.setPositiveButton(R.string.noteedit_delete_confirm_ok, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog,
				int which) {
			restoreXML2DB();
		}});
	
		alert.setNegativeButton(R.string.noteedit_delete_confirm_back, null);
	
		alert.show();
	}
	
	private void restoreXML2DB(){
		// When ShareData reports that a restore is possible, deleteNote(0) and deleteFolder(0) run
		// before the XML is read back. The list is reloaded in either case.
		if(ShareData.isCanRestore()){
			db.deleteNote(0);
			db.deleteFolder(0);
		}
		
		ShareData.callRestoreXml(context, db);
		
		synDB();
	}
	
	
	/**
	 * type selects XML backup or text export. The chosen destination index decides whether the
	 * file goes to the SD card (N_DB_TO_DIST_SD). The returned flag is the written file's path, or
	 * null.
	 */
	private void callDialogToSend(final int type){
		AlertDialog.Builder dialog = new AlertDialog.Builder(NoteListActivity.context);
		String[] items = context.getResources().getStringArray(R.array.notelist_db_to_dist);
		
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String flag = null;
				switch(type){
				case Tools.N_BACKUP_XML:
					flag = ShareData.callBackupXml(context, db, which == Tools.N_DB_TO_DIST_SD);
					break;
				case Tools.N_BACKUP_TXT:
					flag = ShareData.callExportTxt(context, db, which == Tools.N_DB_TO_DIST_SD);
					break;
				}
				
				// The e-mail choice also sends the written file through ACTION_SEND. flag is the
				// path the backup or export returned, and it is attached only if the file exists.
				if(which == Tools.N_DB_TO_DIST_EMAIL && flag != null){
					// The folder and note counts and the current time fill the mail body template
					// chosen by type.
					int folderNums = db.getNums(DBOperate.STR_TableName_NoteFolder) ;
					int notesNums = db.getNums(DBOperate.STR_TableName_Note) ;
					
					Intent intent = new Intent(Intent.ACTION_SEND);  
				    
					File file = new File(flag);
					
					switch(type){
					case Tools.N_BACKUP_XML:
						String body = context.getResources()
									   .getString(R.string.note_backup_emali_body, 
											   	  Tools.getTimeMDHM(context,System.currentTimeMillis()), 
											   	  folderNums, 
											   	  notesNums);
						
						intent.putExtra(Intent.EXTRA_SUBJECT, 
				    					context.getResources()
				    					.getString(R.string.note_backup_email_title));  
						intent.putExtra(Intent.EXTRA_TEXT, body);   

						break;
						
					case Tools.N_BACKUP_TXT:
						body = context.getResources().getString(R.string.note_export_txt_head_info, 
				    					     Tools.getTimeMDHM(context,System.currentTimeMillis()), 
				    					     folderNums, 
				    					     notesNums);
				    
				    	intent.putExtra(Intent.EXTRA_SUBJECT, 
				    					context.getResources()
				    							.getString(R.string.note_export_txt_email_title));  
				    	intent.putExtra(Intent.EXTRA_TEXT, body);   
				    	
				    	break;
					}
				    
				    if(file.exists()){
				    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));   
				    	// The mail is sent as text/plain with the backup file attached as a
				    	// stream.
				    	intent.setType("text/plain");
				    	NoteListActivity.this.startActivity(intent); 
		            }
				}
			}
		});
		dialog.show();
	}
	
	private void shareFolderToDesktop(int id){
		// The shortcut title is the bar title cut to N_DESKTOP_TITLE_LNG characters, and an empty
		// title sends nothing. Its type is the folder type that jump opens through
		// setState(N_STATE_NORMAL_GROUP).
		int lng = txtTitle.getText().toString().length();
		if(lng > 0){
			String title;
			if(lng > Tools.N_DESKTOP_TITLE_LNG){
				title = txtTitle.getText().toString().substring(0, Tools.N_DESKTOP_TITLE_LNG);
			}
			else{
				title = txtTitle.getText().toString();
			}
			
			ShareToApp.sendToDesktop(
					context, 
					title,
					N_DESKTOP_TO_APP_TYPE_FOLDER, 
					id,
					R.drawable.icon_group);
			Toast.makeText(context, R.string.noteedit_set_enter_desktop, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void synDB(){
		synDB(nFolderId);
	}
	
	/**
	 * A negative id (the root, -1) shows folders from getFolder(0) above that id's notes; a real
	 * folder id hides the folders and lists only its notes. Setting the adapter again makes the
	 * list redraw with the new data.
	 */
	public void synDB(int id){
		AdapterNoteItem adapter = (AdapterNoteItem)listNote.getAdapter();
		
		if(isFolder(id)){
			adapter.setFolderInfo(db.getFolder(0));
			adapter.setNoteInfo(db.getNotes(id));
		}
		else{
			adapter.setFolderInfo(null);
			adapter.setNoteInfo(db.getNotes(id));
		}
		
		listNote.setAdapter(adapter);
	}
	
	/**
	 * Returns null when the query returns null; otherwise it returns the foldername of the first
	 * row.
	 */
	public String getFolderName(int id){
		String info = null;
		List<Map<String, Object>> sql = db.getFolder(id);
		if(sql != null){
			info = (String)sql.get(0).get("foldername");
		}
		return info;
	}

	/**
	 * List ids below 0 mark folders; any id of 0 or more is treated as a note.
	 */
	public static boolean isFolder(int id){
		return id < 0;
	}
	
	/**
	 * Turns a folder list id into a folder id: -1 becomes 0 and -3 becomes 2. The reverse is
	 * -(folderId + 1).
	 */
	public static int getFolderIdFromDBID(int id){
		return -id - 1;
	}
}
