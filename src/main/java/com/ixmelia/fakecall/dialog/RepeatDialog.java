/*
 * Offers repeat choices and records the chosen text in the static timeRepeat, which
 * RepeatCountDialog then extends. Any choice but the last opens RepeatCountDialog; the last one
 * blanks the host's txtSummarRepeat. The Custom button hands over to CustomRepeatDialog, and
 * onStart sizes the window to full width.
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

public class RepeatDialog extends DialogFragment {
    private TextView textView;
    /**
     * Static, so it outlives this fragment and is shared with RepeatCountDialog; each list pick
     * overwrites it.
     */
    public static  String timeRepeat ="";
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        final String [] data = getContext().getResources().getStringArray(R.array.repeat);
        builder.setTitle(getResources().getString(R.string.repeat_dialog))
                .setItems(R.array.repeat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        textView = (TextView) getActivity().findViewById(R.id.txtSummarRepeat);
                         timeRepeat= data[which];
                        // The last array entry is handled separately: with four entries, picks 0
                        // to 2 open the count dialog and pick 3 clears the summary, though
                        // timeRepeat still takes its text.
                        if (which !=(data.length-1)) {
                            RepeatCountDialog repeatCountDialog = new RepeatCountDialog();
                            repeatCountDialog.show(getFragmentManager(), "repeat_count_dialog");
                        } else {
                            textView.setText("");
                        }

                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.dialog_action_custom),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    CustomRepeatDialog customRepeatDialog = new CustomRepeatDialog();
                    customRepeatDialog.show(getFragmentManager(), "custom_repeat_dialog");
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The full-width size is applied after super.onStart has shown the dialog.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
