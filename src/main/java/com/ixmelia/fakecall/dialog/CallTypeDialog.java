/*
 * Shows a titled list of call types and, when one is tapped, copies its text into a summary view
 * of the host activity instead of returning a value. The shown list and the lookup array both come
 * from R.array.call_type, so the tapped index picks the same string that was shown.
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

/**
 * Picks a call type from R.array.call_type and writes it into the activity's txtSummaryCallType
 * view.
 */
public class CallTypeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        // Read once, before the listener exists, so that which (0 for the first row) indexes
        // exactly the strings setItems lists.
        final String [] data = getActivity().getResources().getStringArray(R.array.call_type);
        builder.setTitle(getResources().getString(R.string.call_type))
                .setItems(R.array.call_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The summary view lives in the activity's layout, not the dialog's, so it
                        // is found through getActivity().
                        TextView textView = (TextView) getActivity().findViewById(R.id.txtSummaryCallType);
                        textView.setText(data[which]);
                    }
                });
        return builder.create();
    }
}
