/*
 * Keeps reminder rows and per-message status rows in a local SQLite database, and reads them back
 * as string arrays or as UserStatus lists. A caller builds the store with a Context and calls
 * open(), which has the nested helper create or open the database. The caller then runs inserts,
 * lookups, updates and deletes, and finally calls close(). Reminder rows in userlist are keyed by
 * their image column and grouped by mstatus: 3 is read as completed and 2 or below as pending.
 * Status rows are keyed by mid. Every method works on the single database handle that open() sets,
 * so none may run before it.
 */
package com.quanorix.wareminderscheduler.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanorix.wareminderscheduler.model.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class MessageStore {


    /**
     * Kept only so open() can hand it to the helper; the database is not touched until then.
     */
    private Context context;

    /**
     * Null until open() runs; every query, insert, update and delete dereferences it.
     */
    private SQLiteDatabase database;
    private DbOpenHelper helper;

    public MessageStore(Context context) {
        this.context = context;
    }

    /**
     * Creating the helper does not open the file; getWritableDatabase does, and it runs onCreate
     * on first use. Returns this so a caller can chain, e.g. new
     * MessageStore(ctx).open().insertStatus(...).
     */
    public MessageStore open() {
        helper = new DbOpenHelper(context);
        database = helper.getWritableDatabase();
        database = helper.getReadableDatabase();

        return this;
    }


    public void insertStatus(String mid, String status) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("status", status);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; nothing stops
        // two rows from sharing one mid.
        long r = database.insert("status", null, values);

        Log.v("result:", "" + r);

    }

    /**
     * Inserts a row into the userlist table
     *
     * @param name
     * @param image the reminder's id
     */
    public void insertUserList(String name, String image, String message, String user_id, String date_time, String alert, String mstatus) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Lookups, updates and deletes by id all match on this image column.
        values.put("image", image);
        values.put("message", message);
        values.put("userid", user_id);
        values.put("datetime", date_time);
        values.put("alert", alert);
        values.put("mstatus", mstatus);


        // The returned row id (or -1 on failure) is only logged, so callers cannot tell whether
        // the row was stored.
        long r = database.insert("userlist", null, values);

        Log.v("result:", "" + r);

    }

    /**
     * Finds a user by the image column
     * returns the data of the last matching row
     * 0-message
     * 1-user name
     * 2-image
     * 3-user id
     * 4-alert
     *
     * @param image
     */
    public String[] findUserByImage(String image) {

        // With no matching row, all five slots stay null; with several, the loop overwrites each
        // slot, so the last row read wins.
        String results[] = new String[5];
        String sql = "SELECT * FROM userlist WHERE image=?";
        Cursor cursor = database.rawQuery(sql, new String[]{image});
        if (cursor.moveToFirst()) {
            do {
                results[0] = cursor.getString(cursor.getColumnIndex("message"));
                results[1] = cursor.getString(cursor.getColumnIndex("name"));
                results[2] = cursor.getString(cursor.getColumnIndex("image"));
                results[3] = cursor.getString(cursor.getColumnIndex("userid"));
                results[4] = cursor.getString(cursor.getColumnIndex("alert"));
            } while (cursor.moveToNext());
        }

        cursor.close();


        return results;
    }


    public List<UserStatus> getCompletedUsers() {
        List<UserStatus> userList = new ArrayList<>();
        String mstatus = "3";
        // Every returned row has the same mstatus, so the ORDER BY in effect sorts by the datetime
        // text in ascending string order.
        String sql = "SELECT * FROM userlist where mstatus=" + mstatus + " ORDER BY mstatus DESC,DATETIME ASC";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                UserStatus userStatus=new UserStatus();
                userStatus.setName(cursor.getString(cursor.getColumnIndex("name")));
                userStatus.setImage(cursor.getString(cursor.getColumnIndex("image")));
                userStatus.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                userStatus.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                userStatus.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                userStatus.setAlert(cursor.getString(cursor.getColumnIndex("alert")));
                userStatus.setMstatus(cursor.getString(cursor.getColumnIndex("mstatus")));
                Log.e("msatstus", cursor.getString(cursor.getColumnIndex("mstatus")));

                userList.add(userStatus);
            } while (cursor.moveToNext());
        }

        cursor.close();


        return userList;
    }

    /**
     * Updates the status of a message
     *
     * @param mid the mid of the row
     * @param status
     * @return
     */

    public boolean updateStatus(String mid, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Changes every row with this mid and returns true when at least one changed; an unknown
        // mid gives false.
        return database.update("status", cv, "mid=?", new String[]{mid}) > 0;
    }

    /**
     * Finds the status of a message
     * 0-mid
     * 1-status
     *
     * @param mid
     */
    public String[] findStatusByMid(String mid) {
        // Only slots 0 and 1 are filled; when no row matches, both are null, and with several
        // matches the last row wins.
        String results[] = new String[4];
        String sql = "SELECT * FROM status WHERE mid=?";
        Cursor cursor = database.rawQuery(sql, new String[]{mid});
        if (cursor.moveToFirst()) {
            do {
                results[0] = cursor.getString(cursor.getColumnIndex("mid"));
                results[1] = cursor.getString(cursor.getColumnIndex("status"));
                Log.e("message statsu", cursor.getString(cursor.getColumnIndex("status")));
            } while (cursor.moveToNext());
        }

        cursor.close();


        return results;
    }
    public List<UserStatus> getPendingUsers() {
        List<UserStatus> userList = new ArrayList<>();
        String mstatus = "2";
        // Rows come back by the datetime text in descending order; unlike getCompletedUsers,
        // mstatus is read here only for the log and is left unset on each UserStatus.
        String sql = "SELECT * FROM userlist where mstatus<=" + mstatus + " ORDER BY DATETIME DESC";


        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                UserStatus userStatus=new UserStatus();
                userStatus.setName(cursor.getString(cursor.getColumnIndex("name")));
                userStatus.setImage(cursor.getString(cursor.getColumnIndex("image")));
                userStatus.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                userStatus.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                userStatus.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                userStatus.setAlert(cursor.getString(cursor.getColumnIndex("alert")));
                Log.e("msatstus", cursor.getString(cursor.getColumnIndex("mstatus")));

                userList.add(userStatus);
            } while (cursor.moveToNext());
        }

        cursor.close();


        return userList;
    }
    /**
     * Deletes the status of a message
     *
     * @param mid
     */
    public void deleteStatus(String mid) {

        String sql = "DELETE FROM status WHERE mid=?";
        // execSQL returns nothing, so a mid with no row is silently ignored.
        database.execSQL(sql, new Object[]{mid});


    }

    /**
     * Updates the mstatus of the user rows with the given image
     *
     * @param image
     * @param mstatus
     * @return
     */

    public boolean updateUserStatus(String image, String mstatus) {
        ContentValues cv = new ContentValues();
        cv.put("mstatus", mstatus);
        // Matches on image, the same key that findUserByImage and deleteUser use; returns true
        // when at least one row changed.
        return database.update("userlist", cv, "image=?", new String[]{image}) > 0;
    }


    /**
     * After this the store needs open() again before any further use.
     */
    public void close() {
        helper.close();
        database.close();
    }


    /**
     * Deletes the user rows with the given image
     */
    public void deleteUser(String image) {
        String sql = "DELETE FROM userlist WHERE image=?";
        database.execSQL(sql, new Object[]{image});
    }

    /**
     * Creates the schema on first open and rebuilds it when the version number passed to super
     * changes.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper {
        private Context context;

        public DbOpenHelper(Context context) {
            // Version 1; raising it makes onUpgrade run on existing installs.
            super(context, "whatsappschaduler.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //user list table
            db.execSQL("CREATE TABLE userlist (id  integer unique primary key autoincrement , userid text,name text,image text,alert text,mstatus text,message text,datetime text )");
            // mid and status are free text, with no unique constraint on mid.
            db.execSQL("CREATE TABLE status (id  integer unique primary key autoincrement , mid text,status text)");

        }

        /**
         * Drops both tables and recreates them, so every stored reminder and status row is lost on
         * any version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v("onUpgrade", "onUpgrade");
            Log.v("onUpgrade", "Case1");
            db.execSQL("DROP TABLE IF EXISTS userlist");
            db.execSQL("DROP TABLE IF EXISTS status");
            onCreate(db);
        }
    }

}
