/*
 * Backs a ListView with UserStatus rows and narrows them by a text query. All items are kept in
 * one list and the rows on screen in a second list that filter rebuilds. getCount, getItem and
 * getView read only the second list. Subclasses pick the row layout through inflateRow and the
 * matched text through searchedText.
 */
package com.quanorix.wareminderscheduler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanorix.wareminderscheduler.R;
import com.quanorix.wareminderscheduler.model.UserStatus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists WhatsApp contacts: the name in R.id.name and the number (the user id) in R.id.no.
 * filter keeps the rows whose searched text contains the query, ignoring case.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The full set of rows, fixed at construction; filter always rebuilds from it, so no query
     * loses rows for good.
     */
    private final ArrayList<UserStatus> allItems;
    private final ArrayList<UserStatus> shownItems;

    public ContactListAdapter(ArrayList<UserStatus> items, Context context) {
        this.context = context;
        // Both lists are new copies, so later changes to the caller's list do not reach the
        // adapter.
        this.allItems = new ArrayList<>(items);
        this.shownItems = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public UserStatus getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the shown list, so it changes when a filter moves rows.
        return position;
    }

    /**
     * Reuses a recycled row when the ListView offers one, and otherwise inflates the layout
     * without attaching it to the parent.
     */
    protected View inflateRow(int layout, View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflateRow(R.layout.contact_row, convertView, parent);
        UserStatus contact = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.no)).setText(contact.getUserId());
        return row;
    }

    /** The text a query is matched against: the name. */
    protected String searchedText(UserStatus item) {
        return item.getName();
    }

    /** Keeps the rows whose searched text contains text, ignoring case; empty text shows all. */
    public void filter(String text) {
        // Example: the query "zE" becomes "ze" and keeps a row named "Zed"; a row whose searched
        // text is null is dropped by any non-empty query.
        String query = text.toLowerCase(Locale.getDefault());
        shownItems.clear();
        for (UserStatus item : allItems) {
            String value = searchedText(item);
            if (query.isEmpty() || (value != null && value.toLowerCase(Locale.getDefault()).contains(query))) {
                shownItems.add(item);
            }
        }
        // Tells the ListView that the shown rows changed so it draws them again.
        notifyDataSetChanged();
    }
}
