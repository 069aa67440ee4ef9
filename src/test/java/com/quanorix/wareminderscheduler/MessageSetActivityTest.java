/*
 * Exercises the reminder editor from the outside. Fields are filled through their own click
 * handlers and dialogs, the set button is pressed, and the result is read back from the alarm
 * manager shadow, the MessageStore table and toasts. Helpers from Reminders supply the
 * application, preferences, stored rows and started-intent lookups. pickDateAndTime is the shared
 * way to choose a date and always picks 15:45. The tests cover group reminders at every frequency,
 * id allocation, input checks, the contact picker round trip and how often an interstitial ad is
 * made.
 */
package com.quanorix.wareminderscheduler;

import static com.quanorix.wareminderscheduler.Reminders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.model.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import device.contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest {

    /**
     * One day in milliseconds, the repeat interval the daily frequency is expected to use.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private static MessageSetActivity open() {
        return Robolectric.buildActivity(MessageSetActivity.class).setup().get();
    }

    /**
     * Opens the field's choice dialog and taps the row at position; in these tests, position 0 of
     * the user field is multiple users and position 1 is a single contact.
     */
    private static void choose(TextView field, int position) {
        field.performClick();
        tap(listIn(ShadowDialog.getLatestDialog()), position);
    }

    /** Picks the date and time through the picker dialogs; returns the chosen time. */
    private static long pickDateAndTime(MessageSetActivity set, int daysAhead) {
        Calendar when = Calendar.getInstance();
        // Calendar.add carries over month and year ends, and a negative count gives a past date,
        // which the input-check test relies on.
        when.add(Calendar.DAY_OF_YEAR, daysAhead);
        set.dateText.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the dialog posted before the next field is opened.
        shadowOf(Looper.getMainLooper()).idle();
        set.timeText.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The return value is built with at() from the same day and 15:45, so callers compare
        // against what they chose rather than against the current time.
        return at(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 15, 45);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void composeForSeveralUsersSchedulesEachFrequency() {
        // The expected repeat interval for each frequency row: once, daily, weekly and every 30
        // days.
        long[] intervals = {0, DAY, 7 * DAY, 30 * DAY};
        for (int frequency = 0; frequency < 4; frequency++) {
            MessageSetActivity set = open();
            choose(set.userSelectText, 0);
            assertEquals("Multiple Users", set.userSelectText.getText().toString());
            choose(set.frequencyText, frequency);
            long when = pickDateAndTime(set, 2);
            set.enableSwitch.setChecked(false);
            set.messageEdit.setText("Standup " + frequency);
            set.setAlarmButton.performClick();

            // getNextScheduledAlarm removes the alarm it returns, so each pass reads the alarm
            // that its own press set.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Compared in whole seconds, so a millisecond part in the scheduled time does not fail
            // the check.
            assertEquals(when / 1000, alarm.triggerAtTime / 1000);
            assertEquals(intervals[frequency], alarm.interval);
            assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The "onetime" extra carries the reminder id, which is also the key of its stored
            // row.
            String id = shadowOf(alarm.operation).getSavedIntent().getStringExtra("onetime");
            String[] row = new MessageStore(app()).open().findUserByImage(id);
            // A group reminder is stored with the name "Group Message" and the number "1".
            assertArrayEquals(new String[]{"Standup " + frequency, "Group Message", id, "1", "0"}, row);
            assertEquals("3/3", statuses(id));
            // A successful save returns to the home screen.
            assertNotNull(nextStarted(HomeActivity.class.getName()));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // All four reminders are expected to be listed, one per frequency.
        assertEquals(4, home.contactsList.getAdapter().getCount());
    }

    @Test
    public void newReminderTakesAnIdNoStoredOneHolds() {
        MessageStore store = new MessageStore(app()).open();
        // Ids 1 to 499 are taken, so the expected new id is "500", the first free one above them.
        for (int id = 1; id < 500; id++) {
            store.insertUserList("Old", id + "", "Sent", "1", "0", "1", "1");
        }
        store.close();
        MessageSetActivity set = open();
        choose(set.userSelectText, 0);
        pickDateAndTime(set, 1);
        set.messageEdit.setText("New");
        set.setAlarmButton.performClick();
        assertEquals("500", shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("onetime"));
    }

    @Test
    public void checkedMistakesScheduleNothing() {
        // A message being edited keeps its rows until its replacement passes the checks.
        store("9", "Alice", "Old text", "555", System.currentTimeMillis() + DAY);
        // The "d" preference names the stored reminder being edited.
        prefs().putString("d", "9");
        MessageSetActivity set = open();
        pickDateAndTime(set, 1);
        // The checks run in a fixed order with one toast per press: message, user mode, contact,
        // then date and time.
        set.setAlarmButton.performClick();
        assertEquals("Please enter message.", ShadowToast.getTextOfLatestToast());
        set.messageEdit.setText("Hello");
        set.setAlarmButton.performClick();
        assertEquals("Please select user mode ", ShadowToast.getTextOfLatestToast());
        choose(set.userSelectText, 1);
        // An empty name as read back from the preferences file.
        prefs().putString("name", new String(""));
        set.setAlarmButton.performClick();
        assertEquals("Please select WhatsApp contact.", ShadowToast.getTextOfLatestToast());
        choose(set.userSelectText, 0);
        // A date one day back fails the date check even though every other field is now valid.
        pickDateAndTime(set, -1);
        set.setAlarmButton.performClick();
        assertEquals("Please enter valid date and time", ShadowToast.getTextOfLatestToast());
        // None of the failed presses may leave an alarm, and the edited reminder's status stays
        // "3/3".
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("3/3", statuses("9"));
    }

    private static void addContact(String account, String name, String number) {
        // Inserts a raw contact with the given account type and name, then a data row linked to it
        // through the id at the end of the returned URI.
        ContentValues raw = new ContentValues();
        raw.put("account_type", account);
        raw.put("display_name", name);
        Uri rawUri = app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", rawUri.getLastPathSegment());
        // The test expects the picker to show the part of data3 after "Message " as the user id.
        data.put("mimetype", "vnd.android.cursor.item/vnd.com.whatsapp.profile");
        data.put("data3", "Message " + number);
        app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
    }

    @Test
    public void composeForOneContactPicksItInMainActivity() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addContact("com.whatsapp", "Zed", "111");
        addContact("com.whatsapp", "Amy", "222");
        addContact("com.google", "Other", "333");
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued instead of run, so the test decides when the contacts
        // arrive.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        MessageSetActivity set = open();
        choose(set.userSelectText, 1);
        assertEquals(View.VISIBLE, set.contactLayout.getVisibility());
        // The contact field starts MainActivity as the picker, which is built here from the intent
        // that was started.
        set.contactText.performClick();
        MainActivity picker = Robolectric.buildActivity(MainActivity.class,
                nextStarted(MainActivity.class.getName())).setup().get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};
        ShadowActivity.PermissionsRequest firstAsk = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(asked, firstAsk.requestedPermissions);
        // Denied for good: not asked again.
        picker.onRequestPermissionsResult(0, asked, new int[]{-1, -1, -1});
        assertSame(firstAsk, shadowOf(picker).getLastRequestedPermission());
        shadowOf(picker.getApplication()).grantPermissions(asked);
        picker.onRequestPermissionsResult(0, asked, new int[]{0, 0, 0});
        // Typed while the contacts load, it filters them once loaded.
        picker.searchView.setQuery("zE", false);
        // Runs the queued background work, then idles so its results reach the main thread.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = picker.contactsList;
        assertEquals(1, list.getAdapter().getCount());
        picker.searchView.setQuery("", false);
        // The "Other" contact is not on a WhatsApp account, so two rows remain, and Amy is
        // expected before Zed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amy", ((UserStatus) list.getAdapter().getItem(0)).getName());
        assertEquals("222", ((UserStatus) list.getAdapter().getItem(0)).getUserId());
        picker.searchView.setQuery("zE", false);
        assertEquals(1, list.getAdapter().getCount());
        // Picking a row ends the picker and opens a new editor with the chosen contact filled in.
        tap(list, 0);
        assertTrue(picker.isFinishing());

        set = Robolectric.buildActivity(MessageSetActivity.class,
                nextStarted(MessageSetActivity.class.getName())).setup().get();
        assertEquals("Zed", set.contactText.getText().toString());
        pickDateAndTime(set, 1);
        set.messageEdit.setText("Hi Zed");
        set.setAlarmButton.performClick();
        String id = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("onetime");
        // A single-contact reminder stores the contact's name and number in place of the group
        // values.
        assertArrayEquals(new String[]{"Hi Zed", "Zed", id, "111", "1"},
                new MessageStore(app()).open().findUserByImage(id));

        // Going back from the picker also returns to the editor.
        picker.onBackPressed();
        assertNotNull(nextStarted(MessageSetActivity.class.getName()));
    }

    @Test
    public void everyFifthSetPressShowsAnInterstitial() {
        MessageSetActivity set = open();
        int loads = 0;
        StringBuilder pressesWithAd = new StringBuilder();
        for (int press = 1; press <= 12; press++) {
            // A press that created an interstitial is spotted by comparing the ad reference before
            // and after, not its content.
            Object before = set.interstitialAd;
            set.setAlarmButton.performClick();
            if (set.interstitialAd != before) {
                pressesWithAd.append(press).append(' ');
                // Idling lets the new ad finish loading, which logs one line under the "Ads" tag.
                shadowOf(Looper.getMainLooper()).idle();
                loads++;
            }
        }
        // Of twelve presses, only the seventh and the twelfth are expected to create an ad.
        assertEquals("7 12 ", pressesWithAd.toString());
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("Ads");
        // Each created ad is expected to log exactly once.
        assertEquals(loads, shown.size());
    }
}
