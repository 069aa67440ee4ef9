/*
 * Checks the level screen's next button. It starts disabled on "Level 1" and is enabled only after
 * the main looper runs its posted work. Each click moves the level on by one and disables the
 * button again until the next idle.
 */
package com.quanorix.wareminderscheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void nextLevelWaitsForTheAdThenAdvances() {
        // Only create runs, so the activity has not been started or resumed when the first checks
        // happen.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).create().get();
        TextView level = (TextView) first.findViewById(R.id.level);
        Button next = (Button) first.findViewById(R.id.next_level_button);
        assertEquals("Level 1", level.getText().toString());
        assertFalse(next.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("Level 2", level.getText().toString());
        assertFalse(next.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());
    }
}
