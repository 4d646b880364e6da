/*
 * Shows a dialog for choosing a note's alert date and time and hands the result to the owning
 * NoteEditActivity, so the Context given must be that activity. Callers construct it, call initRes
 * to build the view, then call show, which displays the view initRes built. In landscape the date
 * sits in an inline DatePicker read back on Set; in portrait a button opens a DatePickerDialog
 * that writes the date into the shared Calendar at once. The time always comes from the TimePicker
 * on Set.
 */
package com.xiaomi.notes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class AlertTimeSetting implements DialogInterface.OnClickListener, View.OnClickListener {
  private Context context;
  private Configuration config;
  private Calendar calendar;
  private LayoutInflater objInflater;
  private Button btnDate;
  private DatePicker tpkDate;
  private TimePicker tpkTime;
  private View main;

  /**
   * Snapshot of the Calendar fields refreshed by synTime; month is zero-based as in Calendar and
   * DatePicker, and the week value is Calendar's DAY_OF_WEEK, used only for the button label.
   */
  private int nCurrYear;
  private int nCurrMonth;
  private int nCurrDay;
  private int nCurrWeek;
  private int nCurrHour;
  private int nCurrMin;

  public AlertTimeSetting(Context context) {
    this.context = context;
    config = context.getResources().getConfiguration();

    objInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    calendar = Calendar.getInstance();
  }

  /**
   * A date of zero or less starts from the current time; returns this so show can be chained.
   */
  public AlertTimeSetting initRes(long date) {
    if (date > 0) {
      calendar.setTimeInMillis(date);
    } else {
      calendar.setTimeInMillis(System.currentTimeMillis());
    }
    synTime();

    // Orientation picks the layout, and onClick checks it again to know whether tpkDate or btnDate
    // exists.
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      main = this.objInflater.inflate(R.layout.alerttime_setting_2, null);
      tpkDate = (DatePicker) main.findViewById(R.id.alerttime_date);
      tpkDate.updateDate(nCurrYear, nCurrMonth, nCurrDay);
    } else {
      main = this.objInflater.inflate(R.layout.alerttime_setting, null);
      btnDate = (Button) main.findViewById(R.id.alerttime_date);
      btnDate.setText(Tools.getDateYMDW(context, nCurrYear, nCurrMonth, nCurrDay, nCurrWeek));
      btnDate.setOnClickListener(this);
    }
    tpkTime = (TimePicker) main.findViewById(R.id.alerttime_time);
    tpkTime.setIs24HourView(true);
    tpkTime.setCurrentHour(nCurrHour);
    tpkTime.setCurrentMinute(nCurrMin);

    return this;
  }

  public void show() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(R.string.noteedit_set_alert_time_time);
    dialog.setView(main);
    dialog.setPositiveButton(R.string.button_set, this);
    dialog.setNegativeButton(R.string.button_clear, this);
    dialog.show();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
    // BUTTON1 is the positive (Set) button. Only hour and minute are overwritten, so the starting
    // time's seconds and milliseconds stay in the saved value; in portrait the date is already in
    // the calendar from the date dialog.
    case AlertDialog.BUTTON1:
      if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        calendar.set(Calendar.YEAR, tpkDate.getYear());
        calendar.set(Calendar.MONTH, tpkDate.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, tpkDate.getDayOfMonth());
      }
      calendar.set(Calendar.HOUR_OF_DAY, tpkTime.getCurrentHour());
      calendar.set(Calendar.MINUTE, tpkTime.getCurrentMinute());
      if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
        ((NoteEditActivity) context).runAlertServer(calendar.getTimeInMillis());
      } else {
        // the alert time must lie in the future
        Toast.makeText(context, R.string.noteedit_use_alert_time_error,
            Toast.LENGTH_SHORT).show();
      }
      break;

    // BUTTON2 is the negative (Clear) button, which removes the alert rather than just closing.
    case AlertDialog.BUTTON2:
      ((NoteEditActivity) context).clearAlertServer();
      break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.alerttime_date:
      new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
          // Only the date changes here, so hour and minute stay as they were; synTime must run
          // before the label is rebuilt from the snapshot fields.
          calendar.set(year, monthOfYear, dayOfMonth);
          synTime();
          btnDate.setText(Tools.getDateYMDW(context,
              nCurrYear, nCurrMonth, nCurrDay, nCurrWeek));
        }
      }, nCurrYear, nCurrMonth, nCurrDay).show();
      break;
    }
  }

  private void synTime() {
    nCurrYear = calendar.get(Calendar.YEAR);
    nCurrMonth = calendar.get(Calendar.MONTH);
    nCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
    nCurrWeek = calendar.get(Calendar.DAY_OF_WEEK);
    nCurrHour = calendar.get(Calendar.HOUR_OF_DAY);
    nCurrMin = calendar.get(Calendar.MINUTE);
  }
}
