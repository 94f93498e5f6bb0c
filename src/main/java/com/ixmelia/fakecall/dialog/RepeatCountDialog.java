/*
 * Offers the repeat_count choices after a repeat choice, appends the pick to
 * RepeatDialog.timeRepeat, and shows the combined text in the host's txtSummarRepeat view. It
 * relies on RepeatDialog having set timeRepeat before showing it.
 */
package com.ixmelia.fakecall.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixmelia.fakecall.R;

public class RepeatCountDialog extends DialogFragment {

    private TextView textView ;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        final String [] data = getContext().getResources().getStringArray(R.array.repeat_count);
        builder.setTitle(getResources().getString(R.string.repeat_count))
                .setItems(R.array.repeat_count, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        textView = (TextView) getActivity().findViewById(R.id.txtSummarRepeat);
                         // Appends with " , ": a stored value A and a pick B give "A , B", and
                         // each further pick appends again.
                         RepeatDialog.timeRepeat = RepeatDialog.timeRepeat + " , "+ data[which];
                        if(data[which] == "" && data[which].isEmpty()) {
                            textView.setText("");
                        } else {
                            textView.setText(RepeatDialog.timeRepeat );
                        }
                    }
                });
        return builder.create();
    }
}
