/*
 * Stand-in for the phone's SMS provider (authorities "sms" and "mms-sms"), which Robolectric does
 * not have. An in-memory SQLite table of messages answers the URIs and columns that the app's
 * loaders use; each address gets one thread id that stays with it.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {

    private static final String CONVERSATIONS = "(SELECT thread_id, COUNT(*) AS msg_count,"
            + " (SELECT body FROM sms AS newest WHERE newest.thread_id = sms.thread_id"
            + " ORDER BY date DESC, _id DESC LIMIT 1) AS snippet, MAX(date) AS date"
            + " FROM sms GROUP BY thread_id)";
    // Column 1 holds the thread id; read is 0 while any message of the thread is unread.
    private static final String MMS_SMS_CONVERSATIONS = "(SELECT MAX(date) AS date, thread_id,"
            + " MIN(read) AS read, COUNT(*) AS message_count FROM sms GROUP BY thread_id)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, body TEXT, date INTEGER, date_sent INTEGER,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER)");
        return true;
    }

    /** The table, the clause and the arguments that a URI limits itself to. */
    private static final class Target {
        String table = "sms";
        String where;
        final List<String> args = new ArrayList<>();

        Target(String where, String... args) {
            this.where = where;
            this.args.addAll(Arrays.asList(args));
        }

        String where(String selection) {
            if (TextUtils.isEmpty(selection)) {
                return where;
            }
            return where == null ? selection : "(" + where + ") AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.isEmpty() ? null : all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if ("mms-sms".equals(uri.getAuthority())) {
            if (path.size() > 1) {
                return new Target("thread_id = ?", path.get(1));
            }
            Target threads = new Target(null);
            threads.table = MMS_SMS_CONVERSATIONS;
            return threads;
        }
        switch (first) {
            case "":
                return new Target(null);
            case "inbox":
                return new Target("type = ?", "1");
            case "sent":
                return new Target("type = ?", "2");
            // Any path segment after "conversations" is ignored here, so conversations/<thread id>
            // reaches every thread, and an update or delete on it touches all messages; the
            // platform's provider limits such a URI to that one thread.
            case "conversations":
                Target conversations = new Target(null);
                conversations.table = CONVERSATIONS;
                return conversations;
            default:
                return new Target("_id = ?", String.valueOf(Long.parseLong(first)));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("type")) {
            String box = uri.getPathSegments().isEmpty() ? "inbox" : uri.getPathSegments().get(0);
            row.put("type", "sent".equals(box) ? 2 : 1);
        }
        row.put("thread_id", threadOf(row.getAsString("address")));
        // Unlike the platform's provider, no insert, update or delete in this stub notifies
        // observers of the URI, so loaders and content observers are not told to reload.
        long id = db.insert("sms", null, row);
        return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
    }

    private long threadOf(String address) {
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE address = ?", new String[]{address})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues thread = new ContentValues();
        thread.put("address", address);
        return db.insert("threads", null, thread);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        return db.update("sms", values, t.where(selection), t.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        return db.delete("sms", t.where(selection), t.args(selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, where the platform's provider reports a MIME type.
        return null;
    }
}
