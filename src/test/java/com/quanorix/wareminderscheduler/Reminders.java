/*
 * Sets up and inspects reminders for Robolectric tests. All helpers share the test application's
 * database, preferences and shadow queues, so state persists between calls within one test.
 * `store` writes rows straight through `MessageStore`, and `statuses` reads them back. `schedule`
 * goes through `MessageSetActivity` as a user would, and `nextStarted` drains started activities.
 * `listIn` and `tap` find and click rows in dialogs.
 */
package com.quanorix.wareminderscheduler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanorix.wareminderscheduler.database.MessageStore;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Test helper: reminders stored and scheduled through the app's own classes. */
final class Reminders {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPrefs prefs() {
        return new SharedPrefs(app());
    }

    static void store(String id, String name, String message, String number, long time) {
        MessageStore store = new MessageStore(app()).open();
        // The time is stored as text, and the id is passed as the second argument. `statuses`
        // later matches it against the `image` column.
        store.insertUserList(name, id, message, number, time + "", "1", "3");
        store.insertStatus(id, "3");
        store.close();
    }

    /** The reminder's status in the status table and in userlist, as "status/mstatus". */
    static String statuses(String id) {
        MessageStore store = new MessageStore(app()).open();
        // Index 1 of the array returned for this id is read as the status.
        String status = store.findStatusByMid(id)[1];
        store.close();
        // The same database file is opened directly by name because `mstatus` is read with raw
        // SQL. When no `userlist` row matches, the result reads like "3/null".
        try (SQLiteDatabase db = app().openOrCreateDatabase("whatsappschaduler.db", 0, null);
             Cursor c = db.rawQuery("SELECT mstatus FROM userlist WHERE image=?", new String[]{id})) {
            return status + "/" + (c.moveToFirst() ? c.getString(0) : null);
        }
    }

    /**
     * `month` is Calendar's zero-based month, so at(2030, 0, 1, 9, 0) is 1 January 2030, 09:00
     * local time. Zeroing seconds and milliseconds makes equal arguments give equal times.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Schedules a reminder as MessageSetActivity's Set does: number "1" for a group message,
     * any other number for that single contact. Returns the alarm's PendingIntent.
     */
    static PendingIntent schedule(String id, String name, String number, String message, boolean alert) {
        // A number of "1" gives usermode 0 and a blank name; any other number gives usermode 1 and
        // keeps the name.
        boolean single = !"1".equals(number);
        prefs().putInt("usermode", single ? 1 : 0);
        prefs().putString("name", single ? name : "");
        prefs().putString("no", number);
        prefs().putString("date", "1/1/2030");
        prefs().putString("time", "9:00 AM");
        // `setup()` runs the activity through create, start and resume, so its switch and text
        // field exist before they are set.
        MessageSetActivity set = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        set.enableSwitch.setChecked(alert);
        set.messageEdit.setText(message);
        // The alarm is always set one minute from now, whatever the stored date and time say. The
        // `id` must parse as an int.
        set.scheduleAlarm(System.currentTimeMillis() + 60000, Integer.parseInt(id));
        // This drops any activities started while scheduling, so a later `nextStarted` sees only
        // what the alarm triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getNextScheduledAlarm().operation;
    }

    /** The next started activity whose class name or action is what. */
    static Intent nextStarted(String what) {
        Intent intent;
        // Every intent skipped here is consumed from the queue. The result is null once the queue
        // runs out without a match.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !what.equals(intent.getAction())
                && (intent.getComponent() == null || !what.equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** The ListView inside a shown dialog. */
    static ListView listIn(Dialog dialog) {
        return findList(dialog.getWindow().getDecorView());
    }

    /**
     * The search is depth-first in child order and returns the first `ListView` found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(ListView list, int position) {
        // The row view is built fresh from the adapter, so a click works even before the list has
        // laid out children. The row id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
