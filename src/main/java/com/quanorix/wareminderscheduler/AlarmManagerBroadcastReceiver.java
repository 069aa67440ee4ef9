/*
 * Handles an alarm broadcast that carries a message id in the "onetime" extra. The id is first
 * written to preferences, then isTopActivityOfThisApp picks the branch. If this app's activity is
 * on top, the home screen opens with the id. Otherwise the stored entry for the id is read from
 * MessageStore, and its fifth field decides whether the message dialog is shown along with
 * starting SampleSchedulingService.
 */
package com.quanorix.wareminderscheduler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import java.util.List;

/**
 * AlarmManagerBroadcastReceiver
 *
 * Receives the scheduled alarm broadcast. If the app is in the foreground it opens
 * the home screen; otherwise it starts the scheduling service and, depending on the
 * stored schedule entry, shows the message dialog.
 */
public class AlarmManagerBroadcastReceiver extends WakefulBroadcastReceiver {
    SharedPrefs preferenceStore;
    MessageStore scheduleDatabase;
    /**
     * Returns true as soon as a running task's top activity has this app's package name. The
     * number of tasks requested equals the number of running app processes. Any exception, such as
     * a null from a system call, makes it return false.
     */
    public static boolean isTopActivityOfThisApp(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(
                            Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager
                    .getRunningTasks(activityManager.getRunningAppProcesses().size());
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    Log.i("UTIL", "packageName:" + task.topActivity.getPackageName());
                    Log.i("UTIL", "className" + task.topActivity.getClassName());

                    return  true;

                }
            }
        }
        catch(Exception e){
            Log.e("less api","creshed ho gya hai");


        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferenceStore = new SharedPrefs(context);
        scheduleDatabase = new MessageStore(context);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // The wake lock is held only while the extras are read, and is released before the
        // database lookup and the activity starts.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        //Acquire the lock
        wakeLock.acquire();
        Bundle extras = intent.getExtras();
        // The intent must carry extras, because a null Bundle throws here.
        String messageId = extras.getString("onetime");
        //Release the lock phone will go to sleep
        wakeLock.release();
        // "mynoti" keeps the id only in the foreground branch, because the background branch
        // empties it again.
        preferenceStore.putString("mynoti",messageId);

        if(isTopActivityOfThisApp(context) ){
            // In the foreground case "mydi" is emptied and "noti" takes the id.
            preferenceStore.putString("mydi","");
            preferenceStore.putString("noti",messageId);
            Intent call = new Intent(context, HomeActivity.class);
            call.putExtra("contactno",messageId);
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        }else {
            preferenceStore.putString("mynoti","");
            scheduleDatabase = new MessageStore(context);
            scheduleDatabase.open();
            String[] users = scheduleDatabase.findUserByImage(messageId);
            scheduleDatabase.close();

            Log.e("alert",""+users.length);

            // The entry must have at least five fields, and a null fifth field throws in the
            // switch. The value "0" only starts the service. Any other value behaves like "1": for
            // example, "2" reaches default, which starts the service and shows the dialog.
            switch (users[4]){
                case "1":
                    // startWakefulService holds a wake lock until the service reports completion.
                    startWakefulService(context, new Intent(context, SampleSchedulingService.class));
                    preferenceStore.putString("mydi",messageId);
                    Intent intent1 = new Intent(context, MessageDialogActivity.class);
                    intent1.putExtra("contactno",messageId);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
                case "0":
                    preferenceStore.putString("mydi",messageId);
                    startWakefulService(context, new Intent(context, SampleSchedulingService.class));
                    break;
                default:
                    startWakefulService(context, new Intent(context, SampleSchedulingService.class));
                    preferenceStore.putString("mydi",messageId);
                    Intent intent2 = new Intent(context, MessageDialogActivity.class);
                    intent2.putExtra("contactno",messageId);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    break;
            }




        }
    }
}
