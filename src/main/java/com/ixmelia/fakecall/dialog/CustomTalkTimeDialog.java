/*
 * Lets the user type a talk time and writes it, with an "s" suffix, into the host activity's
 * txtSummarTalkTime view. The dialog holds the custom_talk_time_dialog layout. Set reads the
 * talk_time field, Cancel blanks the summary, and onStart widens the window to full screen width.
 */
package com.ixmelia.fakecall.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelia.fakecall.R;

public class CustomTalkTimeDialog extends DialogFragment {

    TextView textView;
    private String  customTalkTime="";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Looked up in the activity's layout, so the host must contain txtSummarTalkTime.
        textView = (TextView) getActivity().findViewById(R.id.txtSummarTalkTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setView(R.layout.custom_talk_time_dialog)
                .setTitle(getResources().getString(R.string.custom_talk_time))
        .setPositiveButton(getResources().getString(R.string.dialog_action_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EditText e = (EditText) ((Dialog) dialogInterface).findViewById(R.id.talk_time);
                    // The input is trimmed before the suffix is added, so " 45 " appears in the
                    // summary as 45s.
                    customTalkTime =e.getText().toString().trim();
                    textView.setText(customTalkTime + "s");
                    dialogInterface.dismiss();
                }
            })
                .setNegativeButton(getResources().getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText("");
                        dialog.dismiss();
                    }
                });

        return builder.create();

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog; the size is set after
        // super.onStart, which shows the dialog.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
