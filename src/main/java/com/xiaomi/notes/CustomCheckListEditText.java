/*
 * Edit field for one row of a checklist inside NoteEditActivity, which owns the list of rows and
 * is called to insert, delete and find them. setActivity must be called before the row gets
 * touches, key releases or text changes, since those paths use the activity without a null check.
 * Typing a newline splits the row into new rows after it, releasing delete in an empty row removes
 * it and moves focus back, and a context menu toggles the check flag. The optional check image is
 * hidden while the row's text is empty.
 */
package com.xiaomi.notes;

import android.content.Context;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

public class CustomCheckListEditText extends EditText {
  private NoteEditActivity activity;

  /**
   * Checked state of the row; set only through setCheckFlag so the text color stays in step with
   * it.
   */
  private boolean blnCheckFlag;
  private ImageView objCheck;

  public CustomCheckListEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomCheckListEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomCheckListEditText(Context context) {
    super(context);
  }

  public void setActivity(NoteEditActivity activity) {
    this.activity = activity;
  }

  public void setImageCheck(ImageView objCheck) {
    this.objCheck = objCheck;
  }

  /**
   * Each state has its own fixed text color, applied before the flag is stored.
   */
  public void setCheckFlag(boolean flag) {
    if (flag) {
      setTextColor(0xff990000);
    } else {
      setTextColor(0xff4b4b4b);
    }
    blnCheckFlag = flag;

  }

  public boolean getCheckFlag() {
    return blnCheckFlag;
  }

  @Override
  protected void onCreateContextMenu(ContextMenu menu) {
    int id;
    if (this.blnCheckFlag) {
      id = R.string.noteedit_flag_off;
    } else {
      id = R.string.noteedit_flag_on;
    }
    // The single item's label offers the opposite of the current state, and clicking it flips the
    // flag through setCheckFlag.
    menu.add(0, 0, 0, id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        setCheckFlag(!blnCheckFlag);
        return false;
      }
    });
    super.onCreateContextMenu(menu);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    // A tap keeps the keyboard shown with the window resized, and leaves the background color or
    // font size mode by returning the activity to the normal state so the row can be edited.
    case MotionEvent.ACTION_DOWN:
      activity.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
              | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

      switch (activity.getState()) {
      case NoteEditActivity.N_STATE_BGCOLOR:
      case NoteEditActivity.N_STATE_FONTSIZE:
        activity.setState(NoteEditActivity.N_STATE_NORMAL);
        break;
      default:
        break;
      }
    default:
      break;
    }

    return super.onTouchEvent(event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_DEL:
      // When delete is released and the row holds no text, the row is removed and focus goes to
      // the row getPreEditText returns for index - 1, if any; the cursor goes to the start of its
      // text when the removed row was first, otherwise to the end.
      if (TextUtils.isEmpty(getText())) {
        int index = activity.getChildViewIndex(this);
        activity.deleteChildView(index);

        CustomCheckListEditText obj = activity.getPreEditText(index - 1);
        if (obj != null) {
          activity.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                  | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          obj.requestFocus();
          if (index == 0) {
            Selection.setSelection(obj.getText(), 0);
          } else {
            Selection.setSelection(obj.getText(), obj.getText().length());
          }
        }
      }
      break;

    default:
      break;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    String str = s.toString();

    if (objCheck != null) {
      activity.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
              | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      if (TextUtils.isEmpty(str)) {
        objCheck.setVisibility(View.INVISIBLE);
      } else {
        objCheck.setVisibility(View.VISIBLE);
      }
    }

    // Text before the first newline stays in this row; the later pieces become new rows after it,
    // in their order. A trailing newline yields one piece, so "abc\n" adds a single blank row.
    if (str.indexOf("\n") >= 0) {
      int pos = str.indexOf("\n");
      String[] strs = str.split("\n");
      int n = strs.length;
      // split drops trailing empty strings, so one piece means nothing follows the newline; the
      // new row gets a single space as its text rather than an empty one.
      if (n == 1) {
        int index = activity.getChildViewIndex(this);
        CustomCheckListEditText obj = activity.insertChildView(" ", false, false, index + 1);
        obj.requestFocus();
      } else {
        // Example: "a\nb\nc" keeps "a" here, inserts "b" at index + 1 and "c" at index + 2, and
        // focuses "c"; empty pieces from "\n\n" become empty rows.
        for (int i = 1; i < n; i++) {
          int index = activity.getChildViewIndex(this);
          CustomCheckListEditText obj = activity.insertChildView(strs[i], false, false, index + i);
          if (i == (n - 1)) {
            obj.requestFocus();
          }
        }
      }

      // setText calls onTextChanged again, but the new text is cut at the first newline so that
      // second call adds no rows; the head is also trimmed, so "\nabc" leaves this row empty and
      // moves "abc" to a new row.
      str = str.substring(0, pos).trim();
      setText(str);
      if (objCheck != null) {
        if (TextUtils.isEmpty(str)) {
          objCheck.setVisibility(View.INVISIBLE);
        } else {
          objCheck.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  protected void onFocusLost() {
    super.onFocusLost();
    this.activity.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    if (objCheck != null) {
      if (TextUtils.isEmpty(getText().toString().trim())) {
        objCheck.setVisibility(View.INVISIBLE);
      } else {
        objCheck.setVisibility(View.VISIBLE);
      }
    }
  }
}
