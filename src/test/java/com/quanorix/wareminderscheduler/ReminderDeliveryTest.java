/*
 * Follows a scheduled reminder from its alarm to the user. It fires the PendingIntent that
 * schedule returns, then checks which screen, service, notification or chat intent follows and
 * what status the stored reminder ends with. Whether the app is in front is faked through the
 * activity manager's task list, which chooses between the confirm dialog on HomeActivity and the
 * background path of SampleSchedulingService plus MessageDialogActivity. The scheduling service is
 * run by hand so its notification can be read, and buttons that end the process are pressed with
 * System.exit blocked. The last test covers the separate daily alarm and its boot receiver.
 */
package com.quanorix.wareminderscheduler;

import static com.quanorix.wareminderscheduler.Reminders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Calendar;
import java.util.Collections;

import device.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ReminderDeliveryTest {

    /**
     * The runtime permissions the reminder screens ask for, in the order they are requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};

    @Before
    public void registerContacts() {
        // Each test gets a fresh fake contacts provider under the real contacts authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void fire(PendingIntent alarm) throws PendingIntent.CanceledException {
        alarm.send();
        // The broadcast is delivered on the main looper, so idling runs the receiver before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void appOnTop() {
        // Fakes the running-task list so HomeActivity appears as the top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), HomeActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static String nextService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Returns null when no service was started since the last read.
        return service == null ? null : service.getComponent().getClassName();
    }

    private static String text(Object screen, int id) {
        // Dialog and Activity both offer findViewById but share no type for it, hence the branch.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
                : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Fires the alarm while the app is on top and returns Home's confirm dialog. */
    private static Dialog confirm(PendingIntent alarm, String id) throws Exception {
        fire(alarm);
        // The alarm is expected to open HomeActivity with the reminder id in "contactno", and the
        // confirm dialog appears only once that activity is set up.
        Intent open = nextStarted(HomeActivity.class.getName());
        assertEquals(id, open.getStringExtra("contactno"));
        Robolectric.buildActivity(HomeActivity.class, open).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reminderOnTopAsksInHomeThenSendsOrCancels() throws Exception {
        appOnTop();
        Dialog dialog = confirm(schedule("41", "Zed", "111", "Hi Zed", true), "41");
        assertEquals("Zed", text(dialog, R.id.dtxt_name1));
        assertEquals("Hi Zed", text(dialog, R.id.dtxt_massage1));
        // The info line is expected for a single contact and hidden for a group reminder.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dtxtinfo).getVisibility());
        dialog.findViewById(R.id.dok).performClick();
        // Confirming is expected to change the status to "1/1", and cancelling, further down, to
        // "0/0".
        assertEquals("1/1", statuses("41"));
        Intent chat = nextStarted(Intent.ACTION_SENDTO);
        // A single contact gets a WhatsApp chat opened on its number, with the message put on the
        // clipboard.
        assertEquals("smsto:111", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Zed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A group reminder has an empty name and the number "1".
        dialog = confirm(schedule("42", "", "1", "Team lunch", true), "42");
        assertEquals(View.GONE, dialog.findViewById(R.id.dtxtinfo).getVisibility());
        dialog.findViewById(R.id.dok).performClick();
        // A group reminder is sent instead as a plain-text share carrying the message.
        Intent share = nextStarted(Intent.ACTION_SEND);
        assertEquals("text/plain", share.getType());
        assertEquals("Team lunch", share.getStringExtra(Intent.EXTRA_TEXT));

        confirm(schedule("43", "Zed", "111", "Later", true), "43").findViewById(R.id.dtxt_cancel1).performClick();
        assertEquals("0/0", statuses("43"));
    }

    @Test
    public void reminderInBackgroundStartsServiceAndDialogUnlessAlertIsOff() throws Exception {
        // Without appOnTop the app counts as in the background, so the alarm starts the service
        // and opens MessageDialogActivity for the id.
        fire(schedule("51", "Zed", "111", "Hi", true));
        assertEquals(SampleSchedulingService.class.getName(), nextService());
        assertEquals("51", nextStarted(MessageDialogActivity.class.getName()).getStringExtra("contactno"));

        // The last argument to schedule turns the alert off: the service still starts, but no
        // dialog opens.
        fire(schedule("52", "Zed", "111", "Hi", false));
        assertEquals(SampleSchedulingService.class.getName(), nextService());
        assertNull(nextStarted(MessageDialogActivity.class.getName()));
    }

    private static Notification notificationAfterService(Intent intent) {
        // handleIntent runs the service's work on the test thread; notification id 1 is the one
        // checked throughout.
        Robolectric.buildIntentService(SampleSchedulingService.class, intent).create().handleIntent();
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String opens(Notification notification) {
        // The class of the activity that the notification opens when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void serviceNotifiesThePendingReminderOrTheGivenText() throws Exception {
        fire(schedule("61", "Zed", "111", "Dinner at eight tonight", true));
        Notification pending = notificationAfterService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("Zed : Dinner at eight tonight", pending.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MessageDialogActivity.class.getName(), opens(pending));

        fire(schedule("62", "Zed", "111", "A message far longer than thirty characters", true));
        Notification cut = notificationAfterService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Worked example: "Zed : " is 6 characters and the first 24 characters of the message fill
        // the line to 30, then an ellipsis is added.
        assertEquals("Zed : A message far longer tha\u2026", cut.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        appOnTop();
        // An empty "mydi" as read back from the preferences file; the alarm's equal "" keeps it.
        prefs().putString("mydi", new String(""));
        fire(schedule("63", "Zed", "111", "Call mum", true));
        // Here the service gets a bare intent with no extras, and the expected notification shows
        // the message alone and opens HomeActivity.
        Notification home = notificationAfterService(new Intent(app(), SampleSchedulingService.class));
        assertEquals("Call mum", home.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(), opens(home));
    }

    private static MessageDialogActivity dialogFor(String id) {
        // Opens the dialog screen for one reminder id, as the background path does.
        return Robolectric.buildActivity(MessageDialogActivity.class,
                new Intent(app(), MessageDialogActivity.class).putExtra("contactno", id)).setup().get();
    }

    @Test
    public void messageDialogCancelsOrSendsTheReminder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        fire(schedule("71", "Zed", "111", "Hi Zed", true));
        notificationAfterService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        MessageDialogActivity dialog = dialogFor("71");
        assertEquals("Zed", text(dialog, R.id.txt_name1));
        assertEquals("Hi Zed", text(dialog, R.id.txt_massage1));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtinfo).getVisibility());
        dialog.findViewById(R.id.d_txt_cancel1).performClick();
        assertEquals("0/0", statuses("71"));
        // Cancelling also removes the pending notification and finishes the screen.
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertTrue(dialog.isFinishing());

        // A new dialog for the same reminder, whose send button ends the process after opening the
        // chat.
        pressEndingTheProcess(dialogFor("71").findViewById(R.id.d_ok));
        assertEquals("1/1", statuses("71"));
        assertEquals("smsto:111", nextStarted(Intent.ACTION_SENDTO).getDataString());

        fire(schedule("72", "", "1", "Team lunch", true));
        // A group reminder hides the info line here as well.
        assertEquals(View.GONE, dialogFor("72").findViewById(R.id.txtinfo).getVisibility());
    }

    /** Presses a button whose action ends the process, with System.exit blocked for the test. */
    private static void pressEndingTheProcess(View button) {
        SecurityManager previous = System.getSecurityManager();
        // Only exit is vetoed; both checkPermission overrides allow everything else, so installing
        // a manager does not break the rest of the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitBlocked();
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            button.performClick();
            // Reached only if the click returned without trying to exit; fail throws an
            // AssertionError, which the catch below does not take.
            fail("the process should end after sending");
        } catch (ExitBlocked expected) {
        } finally {
            // Restored even on failure, so later tests run without the blocking manager.
            System.setSecurityManager(previous);
        }
    }

    /**
     * A distinct type, so only the blocked exit is swallowed and not other security exceptions.
     */
    private static class ExitBlocked extends SecurityException {
    }

    @Test
    public void messageDialogAsksForPermissionsThenFillsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // Everything except phone state is denied, so the dialog must ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        fire(schedule("81", "Zed", "111", "Hi Zed", true));
        notificationAfterService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        MessageDialogActivity dialog = dialogFor("81");
        // The fields stay empty until the permissions are granted.
        assertEquals("", text(dialog, R.id.txt_name1));
        ShadowActivity.PermissionsRequest firstAsk = shadowOf(dialog).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, firstAsk.requestedPermissions);
        // Denied for good: not asked again.
        dialog.onRequestPermissionsResult(0, PERMISSIONS, new int[]{-1, -1, -1});
        assertSame(firstAsk, shadowOf(dialog).getLastRequestedPermission());
        // Granted results fill in the reminder's name and message.
        dialog.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals("Zed", text(dialog, R.id.txt_name1));
        assertEquals("Hi Zed", text(dialog, R.id.txt_massage1));

        pressEndingTheProcess(dialog.findViewById(R.id.d_ok));
        assertEquals("1/1", statuses("81"));
        // Sending also clears the notification.
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void alarmReceiverStartsServiceAndDialog() {
        // An explicit broadcast to AlarmReceiver is expected to start the same service and dialog
        // as a background reminder.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SampleSchedulingService.class.getName(), nextService());
        assertNotNull(nextStarted(MessageDialogActivity.class.getName()));
    }

    @Test
    public void dailyAlarmStartsStopsAndComesBackAfterBoot() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ComponentName boot = new ComponentName(app(), SampleBootReceiver.class);
        PackageManager packages = app().getPackageManager();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The start item schedules a repeating daily alarm at 01:30 and enables the boot receiver;
        // peek leaves the alarm in place so its operation can be fired.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.start_action));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(boot));
        // Firing the daily alarm is expected to start SampleSchedulingService.
        fire(daily.operation);
        assertEquals(SampleSchedulingService.class.getName(), nextService());

        // Cancelling removes the alarm and disables the boot receiver, so a disabled receiver
        // would not see a boot broadcast.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_action));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(boot));

        // The receiver is enabled again by hand so the boot broadcast reaches it and
        // SampleAlarmReceiver.start arms the daily alarm anew.
        packages.setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextScheduledAlarm removes that alarm, so the next one read is the alarm that
        // scheduleAlarm sets.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

        // scheduleAlarm is expected to set a weekly alarm aimed at SampleAlarmReceiver.
        main.scheduleAlarm();
        ShadowAlarmManager.ScheduledAlarm weekly = alarms.getNextScheduledAlarm();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, weekly.interval);
        assertEquals(SampleAlarmReceiver.class.getName(),
                shadowOf(weekly.operation).getSavedIntent().getComponent().getClassName());
    }
}
