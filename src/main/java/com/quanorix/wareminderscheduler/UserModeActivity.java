/*
 * Shows a static help screen: it only inflates the user_mode_activity layout and has no logic or
 * state of its own.
 */
package com.quanorix.wareminderscheduler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen explaining single-user and multiple-user reminders.
 */
public class UserModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mode_activity);
    }
}
