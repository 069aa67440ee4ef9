package com.quanorix.wareminderscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * When the alarm fires, this receiver receives the broadcast Intent and
 * starts {@code SampleSchedulingService}.
*/
public class SampleAlarmReceiver extends WakefulBroadcastReceiver
{

	/**
	 * Set only by start(). stop() cancels only when start() ran on this same instance.
	 */
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	/**
	* Starts a repeating alarm that runs once a day at approximately 1:30 a.m. When the
	* alarm fires, the app broadcasts an Intent to this receiver.
	*/
	public void start(Context context)
	{
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SampleAlarmReceiver.class);
		// Request code 0 with flags 0, so repeated start() calls reuse one PendingIntent and
		// replace the alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// If 1:30 has already passed today, the first trigger is in the past and AlarmManager
		// delivers it right away.
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 30);

		// With setInexactRepeating(), you have to use one of the AlarmManager interval
        // constants--in this case, AlarmManager.INTERVAL_DAY.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

		// Enable SampleBootReceiver.

		ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		// Enabled here so the boot receiver runs only while the alarm is in use.
		pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
	}

	/**
	* Cancels the alarm and disables SampleBootReceiver.
	*/
	public void stop(Context context)
	{
		if (alarmManager != null)
		{
			alarmManager.cancel(alarmIntent);
		}
		ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, SampleSchedulingService.class);
		startWakefulService(context, service);

	}
}
