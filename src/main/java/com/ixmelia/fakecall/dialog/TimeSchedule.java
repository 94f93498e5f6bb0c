/*
 * Lets the user pick an hour and minute for a call on the day held in DateScheduleDialog.DATE, and
 * starts WaitingCallActivity when that moment is still ahead. The static Calendar and CallSetting
 * in DateScheduleDialog are shared state, so that dialog must set them first. OK writes the picked
 * time into DATE, compares it with now to the second, and either schedules the call or shows a
 * failure toast. setIntent forwards the edit or create mode and the ids it finds on the host
 * activity's intent.
 */
package com.ixmelia.fakecall.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.objects.CallSetting;
import com.ixmelia.fakecall.utils.Constants;
import com.ixmelia.fakecall.view.WaitingCallActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSchedule extends DialogFragment {

    TimePicker timePicker;
    CallSetting callSetting ;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.time_schedule, null);
        timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // callSetting is taken when the dialog is built, so that object is the one sent on OK,
        // even if DateScheduleDialog later points its field elsewhere.
        callSetting = DateScheduleDialog.callSetting;
        builder.setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DateScheduleDialog.DATE.set(Calendar.HOUR_OF_DAY,timePicker.getHour());
                        DateScheduleDialog.DATE.set(Calendar.MINUTE,timePicker.getMinute());
                        // Both times are cut to whole seconds since the epoch before comparing, so
                        // differences under a second are ignored.
                        long timeCurrent = Calendar.getInstance().getTime().getTime()/1000;
                        long timeSchedule = DateScheduleDialog.DATE.getTime().getTime()/1000;
                        // A future time schedules the call and a past one shows
                        // toast_schedule_time_fail; when the two are equal to the second, only the
                        // dismiss runs.
                        if(timeCurrent<timeSchedule) {
                            setIntent(convertDate(DateScheduleDialog.DATE));
                        } else if (Calendar.getInstance().get(Calendar.MINUTE)== DateScheduleDialog.DATE.get(Calendar.MINUTE)
                                && timeCurrent < timeSchedule) {
                            setIntent(convertDate(DateScheduleDialog.DATE));
                        } else if (timeCurrent > timeSchedule) {
                            Toast.makeText(getContext(), getResources().getString(R.string.toast_schedule_time_fail), Toast.LENGTH_LONG).show();
                        }
                        dialogInterface.dismiss();
                    }
                });

        return builder.create();
    }

    private String convertDate(Calendar date) {
        // The pattern gives day/month/four-digit year, then 24-hour time with seconds; this is the
        // waiting_time string that WaitingCallActivity receives.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return format.format(date.getTime());
    }

    private void setIntent(String timeRs) {
        Intent i = new Intent(getContext(), WaitingCallActivity.class);
        i.putExtra("waiting_time", timeRs);
        i.putExtra("time_schedule_type", 2);
        // The mode and ids go on as MakeCallActivity.setIntent sends them for the mode it was
        // opened in: create adds a schedule with its record id, edit updates schedule_id_edit.
        Intent from = getActivity().getIntent();
        int type = from.getIntExtra("more_setting_type", 0);
        i.putExtra("more_setting_type", type);
        i.putExtra("schedule_id_edit", from.getIntExtra("schedule_id_edit", 0));
        // Extras missing from the host intent arrive as 0; in edit mode, record_id carries the
        // host's record_id_edit value.
        i.putExtra("record_id", from.getIntExtra(type == Constants.EDIT_TYPE ? "record_id_edit" : "record_id", 0));
        Bundle args = new Bundle();
        // CallSetting travels serialized in a nested Bundle under "object", inside the extra
        // "bundle".
        args.putSerializable("object",callSetting);
        i.putExtra("bundle",args);
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
