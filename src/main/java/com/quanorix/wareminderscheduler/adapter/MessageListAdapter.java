/*
 * Reuses the parent's filtering for stored reminders, with a three-field row layout and a search
 * key that a preference switches between the reminder's name and its formatted time.
 */
package com.quanorix.wareminderscheduler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.wareminderscheduler.R;
import com.quanorix.wareminderscheduler.model.UserStatus;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import java.util.ArrayList;

/**
 * Lists stored reminders with their name, message and formatted time. The search matches the
 * time text when the "s_b_name" preference is "1" (search by date) and the name otherwise.
 */
public class MessageListAdapter extends ContactListAdapter {

    private final SharedPrefs prefs;

    public MessageListAdapter(ArrayList<UserStatus> items, Context context) {
        super(items, context);
        // The preference is read through this on every search, so a change to "s_b_name" applies
        // at the next filter call without a new adapter.
        prefs = new SharedPrefs(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflateRow(R.layout.message_row, convertView, parent);
        UserStatus reminder = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(reminder.getName());
        ((TextView) row.findViewById(R.id.message)).setText(reminder.getMessage());
        ((TextView) row.findViewById(R.id.time)).setText(reminder.getDatetime());
        return row;
    }

    @Override
    protected String searchedText(UserStatus item) {
        // Example: with "s_b_name" set to "1", the query "07/03" keeps a reminder whose time text
        // is "07/03  2:05 PM".
        return "1".equals(prefs.getString("s_b_name")) ? item.getDatetime() : item.getName();
    }
}
