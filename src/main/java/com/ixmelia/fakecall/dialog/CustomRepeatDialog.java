/*
 * Collects two free-text numbers from an inflated layout and turns them into one repeat string.
 * Set reads both fields from the dialog, builds the text, stores it in the static
 * RepeatDialog.timeRepeat and shows it in the activity's summary view. Nothing here parses or
 * checks the numbers.
 */
package com.ixmelia.fakecall.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelia.fakecall.R;

/**
 * Lets the user type the minutes between calls and the number of calls. Set writes them into
 * RepeatDialog.timeRepeat and the activity's txtSummarRepeat in the form RepeatDialog and
 * RepeatCountDialog give, such as "5 minutes , 3 times"; Cancel changes nothing.
 */
public class CustomRepeatDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        // The builder inflates the layout itself, so its fields are reachable only through the
        // shown dialog.
        builder.setView(R.layout.custom_repeat_dialog)
                .setTitle(getResources().getString(R.string.custom_repeat))
                .setPositiveButton(getResources().getString(R.string.dialog_action_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The fields belong to the dialog's view, so they must be looked up on the
                        // dialog rather than the activity.
                        Dialog dialog = (Dialog) dialogInterface;
                        // Only spaces around the text are cut; letters or empty input pass
                        // through, so empty fields give " minutes ,  times".
                        String minutes = ((EditText) dialog.findViewById(R.id.repeat_minutes)).getText().toString().trim();
                        String times = ((EditText) dialog.findViewById(R.id.repeat_times)).getText().toString().trim();
                        // For example "5" and "3" become "5 minutes , 3 times"; the shared static
                        // lets RepeatDialog see the custom value too.
                        RepeatDialog.timeRepeat = minutes + " minutes , " + times + " times";
                        TextView textView = (TextView) getActivity().findViewById(R.id.txtSummarRepeat);
                        textView.setText(RepeatDialog.timeRepeat);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_action_cancel), null);
        return builder.create();
    }
}
