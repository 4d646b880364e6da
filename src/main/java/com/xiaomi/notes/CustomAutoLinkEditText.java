/*
 * Adds an undo entry to the text field's long-press menu only when the activity given through
 * setActivity reports isTextCanCallBack as true. A click on that entry is routed to the activity's
 * callBackText.
 */
package com.xiaomi.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * The editor's text field. Its long-press menu offers the undo item while the text differs from
 * the text as loaded.
 */
public class CustomAutoLinkEditText extends EditText {
  /**
   * This stays null until setActivity is called, and while it is null the menu never gets the undo
   * item.
   */
  private NoteEditActivity activity;

  public CustomAutoLinkEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomAutoLinkEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomAutoLinkEditText(Context context) {
    super(context);
  }

  public void setActivity(NoteEditActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    // The item is added before super adds the standard entries. Its click listener returns true,
    // so the menu treats the click as handled.
    if (activity != null && activity.isTextCanCallBack()) {
      menu.add(0, 0, 0, R.string.noteedit_text_undo).setOnMenuItemClickListener(
          new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              activity.callBackText();
              return true;
            }
          });
    }
    super.onCreateContextMenu(menu);
  }
}
