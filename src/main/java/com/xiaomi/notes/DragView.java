/*
 * Shows a translucent copy of a note item in its own window, floating over the screen while the
 * item is dragged. show must come first: it builds the window layout params, fills the item view
 * from the map through initView and adds the view to the window manager. setPosition then moves
 * the window, and hide removes it. Because hide also drops the window manager reference, each
 * instance serves one drag.
 */
package com.xiaomi.notes;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Translucent floating copy of a note item, shown in its own window while
 * the item is being dragged.
 */
public class DragView {

	private Context context = null;
	private WindowManager objWindowsManager = null;
	private WindowManager.LayoutParams lpWindowManager = null;
	private View viewRoot = null;
	/**
	 * Only nH is read again, by setPosition, to offset the window so that its bottom follows the
	 * pointer.
	 */
	private int nX, nY, nW, nH;
	private long nId;
	/**
	 * Item data read by initView: "bgcolorId" must hold an Integer and "content" a String.
	 */
	private Map<String, Object> map;

	public DragView(Context context) {
		this.context = context;
		objWindowsManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Adds the view to the window manager at the given position and size.
	 */
	public void show(View view, Map<String, Object> map, long id, int x,
			int y, int w, int h) {
		nId = id;
		nX = x;
		nY = y;
		nW = w;
		nH = h;
		this.map = map;

		lpWindowManager = new WindowManager.LayoutParams();
		lpWindowManager.gravity = Gravity.TOP;
		lpWindowManager.x = x;
		lpWindowManager.y = y;
		lpWindowManager.height = h;
		lpWindowManager.width = w;
		// The window takes no touches and no focus, so touch events reach the window below and the
		// drag keeps being tracked there.
		lpWindowManager.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// An alpha of 0.8 makes the copy 80% opaque, and the TRANSPARENT format allows see-through
		// pixels.
		lpWindowManager.alpha = 0.8f;
		lpWindowManager.format = PixelFormat.TRANSPARENT;
		viewRoot = view;
		// The view is styled before addView, so it never appears unstyled; initView needs viewRoot
		// and map, which are set above.
		initView();
		objWindowsManager.addView(view, lpWindowManager);
	}

	public void hide() {
		objWindowsManager.removeView(viewRoot);
		// After this, show and setPosition on this instance would dereference null.
		lpWindowManager = null;
		objWindowsManager = null;
	}

	/**
	 * Moves the view so that its bottom edge follows the given y; x is
	 * always pinned to 0.
	 */
	public void setPosition(int x, int y) {
		nX = x;
		nY = y;
		lpWindowManager.x = 0;
		// The top is placed nH above y. For example, with nH = 100 and y = 500 the top is at 400
		// and the bottom edge sits at 500.
		lpWindowManager.y = y - nH;
		objWindowsManager.updateViewLayout(viewRoot, lpWindowManager);
	}

	public long getId() {
		return nId;
	}

	private void initView() {
		LinearLayout layout = (LinearLayout) viewRoot
				.findViewById(R.id.noteitem_LayoutManager_Main);
		TextView txtTitle = (TextView) viewRoot
				.findViewById(R.id.noteitem_Item_Title);
		TextView txtTime = (TextView) viewRoot
				.findViewById(R.id.noteitem_Item_Time);
		ImageView imgAlert = (ImageView) viewRoot
				.findViewById(R.id.noteitem_Item_Alert);
		CheckBox chkDelete = (CheckBox) viewRoot
				.findViewById(R.id.noteitem_Item_Check);

		// Unboxing throws NullPointerException if "bgcolorId" is absent; an unknown value keeps
		// the layout's own background.
		switch ((Integer) map.get("bgcolorId")) {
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
		
		txtTitle.setText(Tools.getTitleString((String) map.get("content"),
				Tools.N_TITLE_LNG));
		// INVISIBLE keeps the time's space in the row, while GONE removes the alert icon and
		// checkbox from the layout.
		txtTime.setVisibility(View.INVISIBLE);
		imgAlert.setVisibility(View.GONE);
		chkDelete.setVisibility(View.GONE);
	}
}
