/*
 * Offers preset talk times and writes the pick into the host's txtSummarTalkTime view; the last
 * preset blanks it instead. The Custom button opens CustomTalkTimeDialog, which writes to the same
 * view, so whichever dialog finishes last decides the shown value. onStart sizes the window to
 * full width.
 */
package com.ixmelia.fakecall.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.fakecall.R;

public class TalkTimeDialog extends DialogFragment {
    private TextView textView ;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        // Read once here so the click handler can map the chosen index back to its label.
        final String [] data = getActivity().getResources().getStringArray(R.array.talk_time);
        builder.setTitle(getResources().getString(R.string.talk_time))
                .setItems(R.array.talk_time, new DialogInterface.OnClickListener() {
                     @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView = (TextView) getActivity().findViewById(R.id.txtSummarTalkTime);
                        // With n presets, indexes 0 to n−2 show their label and index n−1 leaves
                        // the summary empty.
                        if( which !=(data.length-1)) {
                            textView.setText(data[which]);
                        } else {
                            textView.setText("");
                        }
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.dialog_action_custom),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CustomTalkTimeDialog customTalkTimeDialog = new CustomTalkTimeDialog();
                        customTalkTimeDialog.show(getFragmentManager(), "custom_talk_time");
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
