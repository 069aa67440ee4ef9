/*
 * Runs on a worker thread when SampleAlarmReceiver starts it, and posts a reminder notification
 * built from stored messages. onHandleIntent reads the id under "mynoti", looks up its row in
 * MessageStore, passes the row's first field to showNotification, and then releases the receiver's
 * wake lock. showNotification uses that text unless "mydi" holds an id; in that case it looks up
 * that row and shows its second and first fields instead. Both paths post under notification id 1,
 * so a new reminder replaces one that is still shown.
 */
package com.quanorix.wareminderscheduler;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

/**
 * Looks up the stored reminder and posts a notification for it.
 */
public class SampleSchedulingService extends IntentService {
	private NotificationManager notificationManager;

	/**
	 * The name is given to the worker thread that IntentService runs on.
	 */
	public SampleSchedulingService() {
		super("SchedulingService");
	}

	private int chooseSmallIcon(NotificationCompat.Builder builder) {
		int iconId;

		// Lollipop and later get the notifybar1 drawable; older versions get app_icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Important: for L+, the system uses the alpha channel of the icon
			// as part of its material design. So we have to set this icon in
			// the builder.
			iconId = R.drawable.notifybar1;
		} else {
			iconId = R.drawable.app_icon;
		}

		return iconId;
	}

	// Post the reminder notification; when a message id is stored under
	// "mydi" it opens MessageDialogActivity, otherwise HomeActivity.
	private void showNotification(String msg) {

		SharedPrefs prefs = new SharedPrefs(this);
		// An empty "mydi" takes the plain path: msg is shown as it is, and a tap opens
		// HomeActivity.
		if ("".equals(prefs.getString("mydi"))) {

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, HomeActivity.class), 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(chooseSmallIcon(builder));
			builder.setContentTitle("WhatsApp Reminder Scheduler");
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			builder.setContentText(msg);

			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationManager.notify(1, builder.build());

		} else {

			// The thread's CPU time becomes the request code of the tap intent that opens
			// MessageDialogActivity, and is also saved under "n".
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			prefs.putString("n",
					String.valueOf(currentThreadTimeMillis));
			Log.e("n",
					""
							+ Integer
									.valueOf(String.valueOf(currentThreadTimeMillis)));
			MessageStore database = new MessageStore(this);
			database.open();
			String[] temp = database.findUserByImage(prefs.getString("mydi"));
			database.close();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent
					.getActivity(this,
							Integer.valueOf(String.valueOf(currentThreadTimeMillis)),
							new Intent(this, MessageDialogActivity.class), 0);

			// Joins the row's second and first fields with " : " and cuts the result to 30
			// characters plus an ellipsis. A 42-character text keeps its first 30 characters and
			// ends up 31 characters long.
			String notiMsg = temp[1] + " : " + temp[0];
			if (notiMsg.length() > 30) {
				notiMsg = notiMsg.substring(0, 30) + "\u2026";
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(chooseSmallIcon(builder));
			builder.setContentTitle("WhatsApp Reminder Scheduler");
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notiMsg));
			builder.setContentText(notiMsg);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			builder.setSound(RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationManager.notify(1, builder.build());

		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPrefs prefs = new SharedPrefs(this);
		String id = prefs.getString("mynoti");
		MessageStore messageStore = new MessageStore(this);
		messageStore.open();
		String[] checkTemp = messageStore.findUserByImage(id);
		messageStore.close();

		// The wake lock is held until the notification is posted.
		showNotification(checkTemp[0]);
		SampleAlarmReceiver.completeWakefulIntent(intent);
	}
}
