/*
 * Lists contacts that have a raw contact under the com.whatsapp account type so the user can pick
 * one for a new message. onCreate runs initContacts only when the phone state, storage and
 * contacts permissions are all held; otherwise it requests them and onRequestPermissionsResult
 * decides. initContacts prepares the shared contacts list, prefs and search view, then starts
 * LoadContactsTask. The task's background step fills contacts via loadWhatsappProfiles, and its
 * main-thread step builds the adapter, applies the current search text and installs the click
 * handler. The click handler stores "no" and "name" and opens MessageSetActivity. The options menu
 * starts or stops the alarm receiver.
 */
package com.quanorix.wareminderscheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.quanorix.wareminderscheduler.adapter.ContactListAdapter;
import com.quanorix.wareminderscheduler.model.UserStatus;
import com.quanorix.wareminderscheduler.preferences.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {

    ListView contactsList;
    ArrayList<UserStatus> contacts;
    ContactListAdapter adapter;
    ContentResolver resolver;
    Cursor cursor;
    SearchView searchView;
    SharedPrefs prefs;
    Intent alarmIntent;
    SampleAlarmReceiver receiver = new SampleAlarmReceiver();
    /**
     * Used both as the PendingIntent request code and as the "id" extra in scheduleAlarm.
     */
    int requestCode = 115;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int phoneStatePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
        int writePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int contactsPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS);

        // If any of the three is missing, all three are requested with code 0, and initContacts
        // waits for onRequestPermissionsResult.
        if (phoneStatePermission == PackageManager.PERMISSION_DENIED || writePermission == PackageManager.PERMISSION_DENIED
                || contactsPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(MainActivity.this,
            new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS},
                        0);
        }

        else {
            initContacts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The contacts list is filled on the background thread and only handed to an adapter in
     * onPostExecute, after the loop has finished.
     */
    class LoadContactsTask extends AsyncTask<Void,Void,Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor_contacts = getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID , RawContacts.DISPLAY_NAME_PRIMARY }, RawContacts.ACCOUNT_TYPE + "= ?" , new String[] { "com.whatsapp" }, null);

            // Display names already looked up; contains scans the whole list, so the work grows
            // with the square of the number of distinct names.
            List<String> names = new ArrayList<>();
            int nameCol = cursor_contacts.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
            while ( cursor_contacts.moveToNext())
            {
                String name = "";
                try {
                    name = cursor_contacts.getString(nameCol);
                    // A display name shared by several raw contacts is looked up once, since
                    // that lookup adds the profiles of all of them.
                    if (!names.contains(name)) {
                        names.add(name);
                        loadWhatsappProfiles(name);
                    }
                }catch (Exception e){
                    // contacts that cannot be read are skipped
                }
            }
            cursor_contacts.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter receives contacts already sorted ascending by name.
            adapter=new ContactListAdapter(contacts,MainActivity.this);
            // Text typed while the contacts were loading filters them now.
            adapter.filter(searchView.getQuery().toString());
            contactsList.setAdapter(adapter);
            contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // The number and name are read from the clicked row's text views, so they
                    // match what the adapter displayed, including after filtering.
                    String number = ((TextView) view.findViewById(R.id.no)).getText().toString();
                    String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
                    prefs.putString("no",number);
                    prefs.putString("name", name);
                    Intent intent = (new Intent(MainActivity.this, MessageSetActivity.class));
                    startActivity(intent);
                    finish();

                }
            });

            contactsList.setFastScrollEnabled(true);

        }
    }

    /**
     * For each raw contact under com.whatsapp with exactly this display name, appends one
     * UserStatus per non-empty DATA3 value from its profile-MIME data rows. Each has that name,
     * the value as userId, and selected false. It writes into the shared contacts list, so
     * initContacts must have created that list first.
     */
    public void loadWhatsappProfiles(String name)
    {
        Cursor cursor_contacts = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[] { "com.whatsapp", name }, null);

        while ( cursor_contacts.moveToNext())
        {
            String whatsappId = cursor_contacts.getString(cursor_contacts.getColumnIndex(ContactsContract.RawContacts._ID));

            // - Now we have the ID we know that the row exists on WhatsApp.
            Cursor cursor_contacts_data = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DATA3 }, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ", new String[] { "vnd.android.cursor.item/vnd.com.whatsapp.profile", whatsappId }, null);

            while ( cursor_contacts_data.moveToNext())
            {
                String contactStatus = cursor_contacts_data.getString(0);

                if (! TextUtils.isEmpty(contactStatus))
                {
                    // The prefix is matched with its trailing space, and replace removes every
                    // occurrence, not only the first.
                    if(contactStatus.startsWith("Message ")) {
                        contactStatus = contactStatus.replace("Message ", "");
                    }
                        UserStatus u = new UserStatus();
                        u.setName(name);
                        u.setUserId(contactStatus);
                        u.setSelected(false);
                        contacts.add(u);
                    Log.d("whatsapp",String.format("%s - %s", name, contactStatus));
                }
            }
            cursor_contacts_data.close();
            // Sorted descending by name, then reversed into ascending order
            Collections.sort(contacts, new Comparator<UserStatus>() {
                @Override
                public int compare(UserStatus o1, UserStatus o2) {
                    return  o2.getName().compareTo(o1.getName());
                }
            });
            // After reversal the order is ascending, e.g. Bob, Amy becomes Amy, Bob. The sort runs
            // again for every raw contact processed.
            Collections.reverse(contacts);
        }
        cursor_contacts.close();
    }

    /**
     * Must run on the main thread before any profile loading, because it creates the contacts list
     * and prefs that the task uses.
     */
    public void initContacts(){
        prefs=new SharedPrefs(MainActivity.this);
        contacts=new ArrayList<>();
        resolver = getContentResolver();
        contactsList = (ListView) findViewById(R.id.contacts_list);


        cursor = getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null,null, "display_name ASC");
        cursor.close();


        // execute is called before searchView is assigned below. This works because onPostExecute
        // is posted to the main thread, which is still busy inside this method until it returns.
        LoadContactsTask t = new LoadContactsTask();
        t.execute();
        searchView =(SearchView)findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextChange(String newText) {
                // adapter stays null until onPostExecute runs, which then filters by the text
                // typed so far.
                if (adapter != null) {
                    // Text typed before loading finishes is not lost, because onPostExecute
                    // applies the current query once the adapter exists.
                    adapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    public void scheduleAlarm() {
        // Construct an intent that will execute the alarm receiver
        alarmIntent = new Intent(getBaseContext(), SampleAlarmReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        alarmIntent.putExtra("id",requestCode);
        // Flags 0 means an existing PendingIntent with the same request code and matching intent
        // is reused, not duplicated.
        pendingIntent = PendingIntent.getBroadcast(getBaseContext(), requestCode,
                alarmIntent, 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        // The day moves within the current week, so a time already past moves on a week below.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        // HOUR_OF_DAY 0 gives 00:21 whatever the time of day now.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 21);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Example: on a Thursday at 09:00, today's 00:21 has passed, so the first alarm moves to
        // next Thursday at 00:21.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }

        System.out.println("Old is set@ :== " + cal.getTime());
        // 1000*60*60*24*7 is 604,800,000, which fits in an int, so it is computed without overflow
        // before widening to long.
        long repeatinterval = 1000*60*60*24*7;
        // Only printed; the alarm itself is set from cal and the interval.
        long nextalarmtime = cal.getTimeInMillis() + repeatinterval;
        System.out.println("Next Millis = "+nextalarmtime );
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),repeatinterval, pendingIntent);

    }

    @Override
    public void onBackPressed() {
        // Back goes to MessageSetActivity instead of the previous screen, and this list is
        // finished.
        startActivity(new Intent(MainActivity.this,MessageSetActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 0:
                // Only the last entry acts: granted runs initContacts, denied requests all three
                // again unless it was denied for good, and earlier entries are only logged. An
                // interrupted request delivers empty arrays, so nothing happens.
                for (int j =0; j<permissions.length; j++){
                    if (grantResults[j] == PackageManager.PERMISSION_GRANTED){
                        if((j+1) == permissions.length){
                            initContacts();
                        }
                        Log.d("Permissions",
                                "Permission Granted: " + permissions[j]);
                    }else if (grantResults[j] == PackageManager.PERMISSION_DENIED){
                        Log.d("Permissions",
                                "Permission Denied: " + permissions[j]);
                        if((j+1) == permissions.length
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[j])){
                            ActivityCompat
                                    .requestPermissions(
                                            this,
                                            new String[]{
                                                    Manifest.permission.READ_PHONE_STATE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_CONTACTS },
                                            0);
                        }
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Only these two items are handled; any other item returns false so the default
            // handling can apply.
            case R.id.cancel_action:
                receiver.stop(MainActivity.this);
                break;

                case R.id.start_action:
                receiver.start(MainActivity.this);
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }
}
