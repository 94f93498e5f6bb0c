/*
 * Opens a system date picker set to today and, once a day is chosen, stores it and chains straight
 * into the time picker. The two statics carry the state across to TimeSchedule, so the order is:
 * set callSetting, show this dialog, pick a date, then TimeSchedule reads DATE.
 */
package com.ixmelia.fakecall.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.ixmelia.fakecall.objects.CallSetting;

import java.util.Calendar;

/**
 * First step of a custom schedule: a date picker starting today. The picked day goes into DATE,
 * at second 0, and TimeSchedule then asks for the hour and minute. DATE and callSetting are static
 * so that TimeSchedule can read them.
 */
public class DateScheduleDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Null until a date has been picked in this process.
     */
    public static Calendar DATE;
    /**
     * Must be set before the picker is shown, since the chained dialog reads it from here.
     */
    public static CallSetting callSetting;

    public void setCallSetting(CallSetting callSetting) {
        DateScheduleDialog.callSetting = callSetting;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, and the picker takes and returns them the same way, so
        // no shift is needed.
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // A fresh instance still holds the current hour, minute and millisecond; set only replaces
        // year, month and day.
        DATE = Calendar.getInstance();
        DATE.set(year, month, day);
        DATE.set(Calendar.SECOND, 0);
        TimeSchedule timeSchedule = new TimeSchedule();
        // Shown from the same fragment manager, so it opens as this picker closes.
        timeSchedule.show(getFragmentManager(), "time_schedule");
    }
}
