package com.quanorix.wareminderscheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * AlarmReceiver
 * <p/>
 * Receives the alarm broadcast, starts the scheduling service and shows the message dialog.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike AlarmManagerBroadcastReceiver, this receiver never checks foreground state and
        // passes no key, so the dialog opens without extras.
        startWakefulService(context, new Intent(context, SampleSchedulingService.class));
        Intent call = new Intent(context, MessageDialogActivity.class);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
