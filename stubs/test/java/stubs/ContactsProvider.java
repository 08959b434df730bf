/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have. An in-memory SQLite table holds one row a phone number and answers the phones
 * URI (ContactsContract.CommonDataKinds.Phone.CONTENT_URI) and the phone lookup URI
 * (ContactsContract.PhoneLookup.CONTENT_FILTER_URI/<number>), the two that the app reads.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    private static final String PHONE_LOOKUP = ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getPath();
    // Numbers are compared with spaces, dashes and brackets left out.
    private static final String BARE_NUMBER =
            "replace(replace(replace(replace(replace(%s, ' ', ''), '-', ''), '(', ''), ')', ''), '.', '')";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " data1 TEXT, photo_thumb_uri TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith(PHONE_LOOKUP + "/")) {
            String where = String.format(BARE_NUMBER, "data1") + " = " + String.format(BARE_NUMBER, "?");
            return db.query("phones", projection, where, new String[]{uri.getLastPathSegment()},
                    null, null, sortOrder);
        }
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
