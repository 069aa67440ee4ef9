/*
 * Restarts the daily alarm once the device has booted, handing the work to a fresh
 * SampleAlarmReceiver's start method.
 */
package com.quanorix.wareminderscheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Arms SampleAlarmReceiver's daily alarm again after the device boots. SampleAlarmReceiver
 * enables this receiver while the alarm is in use.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SampleAlarmReceiver().start(context);
        }
    }
}
