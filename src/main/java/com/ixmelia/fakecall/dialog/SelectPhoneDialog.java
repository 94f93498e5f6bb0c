/*
 * Shows a plain information dialog with a title, a message and one OK button. It keeps no state
 * and returns nothing to the caller.
 */
package com.ixmelia.fakecall.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ixmelia.fakecall.R;

/**
 * Tells the user which phone style the call screens use. SelectPhoneFragment shows it through the
 * activity's framework FragmentManager, so this is a framework DialogFragment.
 */
public class SelectPhoneDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.select_phone))
                .setMessage(getResources().getString(R.string.select_phone_message))
                .setPositiveButton(getResources().getString(R.string.dialog_action_ok), null);
        return builder.create();
    }
}
