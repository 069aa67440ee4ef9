/*
 * Drives the home screen against reminders written straight into storage with the Reminders
 * helpers. It covers the empty state, the list rows and their time format, status changes for
 * passed reminders, search by name or by date, and the screens that buttons and menu items start.
 * HomeActivity fields are read directly, so they cannot be private.
 */
package com.quanorix.wareminderscheduler;

import static com.quanorix.wareminderscheduler.Reminders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity openHome() {
        // setup runs create, start, post-create, resume and visible, so the list is built before
        // any check.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String rowText(HomeActivity home, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row every time, so text from one
        // call cannot leak into another.
        View row = home.adapter.getView(position, null, home.contactsList);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void withNoRemindersShowsCreateAndHelpAndHidesList() {
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.createText.getVisibility());
        assertEquals(View.VISIBLE, home.helpText.getVisibility());
        assertEquals(View.VISIBLE, home.helpButton.getVisibility());
        // The help button is expected to be animating when there is nothing to list.
        assertNotNull(home.helpButton.getAnimation());
        assertEquals(View.GONE, home.contactsList.getVisibility());
        // Typing in the search box with nothing listed does not crash.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        home.searchView.setQuery("x", false);
    }

    @Test
    public void listsStoredRemindersWithFormattedTimes() {
        store("11", "Alice", "Happy birthday", "555", at(2030, Calendar.MARCH, 7, 14, 5));
        store("12", "Group Message", "Team lunch", "1", at(2031, Calendar.JANUARY, 2, 9, 0));
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.contactsList.getVisibility());
        assertEquals(View.GONE, home.createText.getVisibility());
        assertEquals(2, home.contactsList.getAdapter().getCount());
        assertEquals("Alice", rowText(home, 0, R.id.name));
        assertEquals("Happy birthday", rowText(home, 0, R.id.message));
        // Worked example: 14:05 on 7 March 2030 shows as "07/03  2:05 PM", with the day before the
        // month, two spaces, then a 12-hour time without a leading zero.
        assertEquals("07/03  2:05 PM", rowText(home, 0, R.id.time));
        assertEquals("Group Message", rowText(home, 1, R.id.name));
        assertEquals("02/01  9:00 AM", rowText(home, 1, R.id.time));
    }

    @Test
    public void marksPassedRemindersInBothTables() {
        store("21", "Alice", "Too late", "555", System.currentTimeMillis() - 60000);
        store("22", "Bob", "Still ahead", "556", System.currentTimeMillis() + 3600000);
        openHome();
        // On opening, the reminder a minute in the past is expected to change to "2/2", while the
        // one an hour ahead keeps "3/3".
        assertEquals("2/2", statuses("21"));
        assertEquals("3/3", statuses("22"));
    }

    @Test
    public void searchFiltersByNameOrByDate() {
        store("31", "Alice", "One", "555", at(2030, Calendar.MARCH, 7, 14, 5));
        store("32", "Bob", "Two", "556", at(2031, Calendar.JANUARY, 2, 9, 0));
        HomeActivity home = openHome();
        assertEquals(View.GONE, home.frame.getVisibility());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(View.VISIBLE, home.frame.getVisibility());
        // The adapter lowercases both sides, so "bo" keeps "Bob" and drops "Alice".
        home.searchView.setQuery("bo", false);
        assertEquals(1, home.adapter.getCount());
        assertEquals("Bob", rowText(home, 0, R.id.name));

        // The date action stores "1" under "s_b_name", which makes the adapter match the time text
        // instead of the name.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
        assertEquals("1", prefs().getString("s_b_name"));
        home.searchView.setQuery("07/03", false);
        assertEquals(1, home.adapter.getCount());
        assertEquals("Alice", rowText(home, 0, R.id.name));
        // An empty query restores every row.
        home.searchView.setQuery("", false);
        assertEquals(2, home.adapter.getCount());
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        prefs().putString("m", "draft");
        HomeActivity home = openHome();
        home.createButton.performClick();
        assertNotNull(nextStarted(MessageSetActivity.class.getName()));
        // Starting a new reminder clears the saved draft in "m" and sets "switch" to "0".
        assertEquals("", prefs().getString("m"));
        assertEquals("0", prefs().getString("switch"));

        home.helpButton.performClick();
        assertNotNull(nextStarted(UserModeActivity.class.getName()));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_Help));
        assertNotNull(nextStarted(UserModeActivity.class.getName()));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateus));
        Intent market = nextStarted(Intent.ACTION_VIEW);
        // The store link carries the app's own package name as its id.
        assertEquals("market://details?id=com.quanorix.wareminderscheduler", market.getDataString());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        // Feedback goes through a chooser, so the email intent is the one wrapped inside it, not
        // the one started.
        Intent mail = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_app));
        Intent more = nextStarted(Webview1.class.getName());
        Webview1 page = Robolectric.buildActivity(Webview1.class, more).setup().get();
        // Webview1 sets the WebView itself as its content, so the WebView is the only child of the
        // content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(R.string.more_apps_url), shadowOf(web).getLastLoadedUrl());
    }
}
