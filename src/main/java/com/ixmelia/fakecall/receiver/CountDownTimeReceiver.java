/*
 * Starts one activity per alarm, passing the schedule id through unchanged. The receiver keeps no
 * state; the only check is the static flag of another screen.
 */
package com.ixmelia.fakecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmelia.fakecall.view.IncomingActivity;
import com.ixmelia.fakecall.view.WaitingCallActivity;

/**
 * Receives the alarms WaitingCallActivity sets and opens the incoming-call screen for the schedule
 * in "call_id". While a call is on screen (WaitingCallActivity.isRunning) the alarm rings nothing.
 */
public class CountDownTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WaitingCallActivity.isRunning) {
            Intent incoming = new Intent(context, IncomingActivity.class);
            // An alarm without the extra passes 0 on.
            incoming.putExtra("call_id", intent.getIntExtra("call_id", 0));
            // Starting an activity from a receiver's context, which is not an activity, needs a
            // new task.
            incoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(incoming);
        }
    }
}
