// Stand-in for the device's contacts database (authority com.android.contacts), which the app
// reads but does not own: raw contacts and their data rows in an in-memory SQLite database.
// Tests and the start example register it with Robolectric; the manifest does not declare it.
package device.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_type TEXT, display_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data3 TEXT)");
                // data/phones: the phone rows of data, with their contact's name to sort by.
                db.execSQL("CREATE VIEW phones AS SELECT data.*, raw_contacts.display_name FROM data"
                        + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
                        + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // Only `/data/phones` maps to the view. Any other URI uses its first path segment as a
        // table name, so `raw_contacts` and `data` work, but other URIs the real provider serves
        // do not.
        return "/data/phones".equals(path) ? "phones" : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This deletes nothing and reports 0 rows, unlike the real contacts provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
