/*
 * Reads SMS rows from the system SMS provider into ObjectSMS values, resolving each sender's
 * display name and thumbnail through ContactLoader.getContactByNumber. It also offers per-message
 * delete and mark-read, plus a total unread count. getAllSMS feeds a cursor to getSMSFromCursor,
 * while the thread readers and getLastSMSByThreadId run their own queries. Every reader falls back
 * to the raw address when no contact name is found. The readers differ in how the type column
 * becomes a folder name and whether an empty thread yields null. Only getLastSMSByThreadId fills
 * the type field that ConversionSMSLoader copies into its summaries.
 */
package com.welreza.phonex.dataloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welreza.phonex.object.ObjectContact;
import com.welreza.phonex.object.ObjectSMS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * This is Sms data loader
 */
public class SMSLoader {

    private static final String TAG = SMSLoader.class.getSimpleName();
    private static final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");

    /**
     * get all sms in the device
     *
     * @param context is context you passed in
     * @return the list of all sms
     */
    public static ArrayList<ObjectSMS> getAllSMS(Context context) {
        Uri uri = Uri.parse("content://sms");
        // This query uses all columns and the provider's default order; one contacts query follows
        // per message, so the cost grows with the message count.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getSMSFromCursor(context, cursor);
    }

    /**
     * get sms by cursor.
     *
     * @param context is the context you passes in
     * @param c       is the cusor cursor you passes in
     * @return the list of sms object.
     */
    public static ArrayList<ObjectSMS> getSMSFromCursor(Context context, Cursor c) {
        // Closes the cursor it is given; a null or empty cursor gives an empty list.
        ArrayList<ObjectSMS> arrSMS = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                ObjectSMS objSMS = new ObjectSMS();
                objSMS.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                String num = c.getString(c.getColumnIndexOrThrow("address"));
                objSMS.setAddress(num);
                // A null or empty address makes the lookup return null without a query, and the
                // name then falls back to that same address, which may itself be null.
                ObjectContact objectContact = ContactLoader.getContactByNumber(context, num);
                String contactName = objectContact != null ? objectContact.getName() : null;
                String contactImage = objectContact != null ? objectContact.getImage() : null;

                if (contactName != null) {
                    objSMS.setName(contactName);
                } else {
                    objSMS.setName(num);
                }

                objSMS.setMsg(c.getString(c.getColumnIndexOrThrow("body")));
                objSMS.setReadState(c.getString(c.getColumnIndex("read")));
                objSMS.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
                objSMS.setImage(contactImage);

                // Any type string containing "1" becomes inbox and everything else becomes sent;
                // for example, type "2" and type "5" both end up as sent.
                if (c.getString(c.getColumnIndexOrThrow("type")).contains("1")) {
                    objSMS.setFolderName("inbox");
                } else {
                    objSMS.setFolderName("sent");
                }
                arrSMS.add(objSMS);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return arrSMS;
    }

    /**
     * get sms by thread id
     *
     * @param thread_id is the thread_id you passes in
     * @return all sms by thread id
     */
    public static ArrayList<ObjectSMS> getSMSByThreadId(Context context, int thread_id) {
        ArrayList<ObjectSMS> arrSMS = new ArrayList<>();
        Uri uri = Uri.parse("content://sms/");
        String where = "thread_id=" + thread_id;

        String[] projection = new String[]{"_id",
                "body", "read", "date",
                "address", "type",};

        // Sorted oldest first, so the list reads top to bottom in the order the messages were
        // dated.
        Cursor c = context.getContentResolver().query(uri, projection, where, null, "date ASC");

        if (c != null && c.moveToFirst()) {
            do {
                ObjectSMS objSMS = new ObjectSMS();
                objSMS.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

                String num = c.getString(c.getColumnIndexOrThrow("address"));
                objSMS.setAddress(num);

                ObjectContact objectContact = ContactLoader.getContactByNumber(context, num);
                String contactName = objectContact != null ? objectContact.getName() : null;
                String contactImage = objectContact != null ? objectContact.getImage() : null;

                if (contactName != null) {
                    objSMS.setName(contactName);
                } else {
                    objSMS.setName(num);
                }

                objSMS.setMsg(c.getString(c.getColumnIndexOrThrow("body")));
                objSMS.setReadState(c.getString(c.getColumnIndex("read")));
                objSMS.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
                objSMS.setImage(contactImage);


                if (c.getString(c.getColumnIndexOrThrow("type")).contains("1")) {
                    objSMS.setFolderName("inbox");
                } else {
                    objSMS.setFolderName("sent");
                }

                arrSMS.add(objSMS);
            } while (c.moveToNext());
        } else {
            // Unlike getSMSFromCursor, a thread with no messages or a null cursor returns null
            // rather than an empty list, so callers must check for null.
            arrSMS = null;
        }
        if (c != null) c.close();
        return arrSMS;
    }

    /**
     * Runs the same query and ordering as the two-argument form, but maps type codes to folders
     * explicitly and can mark each message read as it is loaded.
     */
    public static ArrayList<ObjectSMS> getSMSByThreadId(Context context, int thread_id, boolean isMarkAsRead) {
        ArrayList<ObjectSMS> arrSMS = new ArrayList<>();
        Uri uri = Uri.parse("content://sms/");
        String where = "thread_id=" + thread_id;

        String[] projection = new String[]{"_id",
                "body", "read", "date",
                "address", "type",};

        Cursor c = context.getContentResolver().query(uri, projection, where, null, "date ASC");

        int count = 0;
        if (c != null && c.moveToFirst()) {
            do {
                ObjectSMS objSMS = new ObjectSMS();
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                objSMS.setId(id);

                String num = c.getString(c.getColumnIndexOrThrow("address"));
                objSMS.setAddress(num);

                ObjectContact objectContact = ContactLoader.getContactByNumber(context, num);
                String contactName;
                String contactImage;

                if (objectContact == null) {
                    contactName = num;
                    contactImage = null;
                } else {
                    // A contact whose name is null also falls back to the number.
                    contactName = (objectContact.getName() == null) ? num : objectContact.getName();
                    contactImage = objectContact.getImage();
                }

                objSMS.setName(contactName); // Set contact name
                objSMS.setImage(contactImage);// Set contact Image
                objSMS.setMsg(c.getString(c.getColumnIndexOrThrow("body")));
                objSMS.setReadState(c.getString(c.getColumnIndex("read")));
                objSMS.setDate(c.getLong(c.getColumnIndexOrThrow("date")));

                String type = c.getString(c.getColumnIndexOrThrow("type"));
                // Types "1", "2" and "5" map to inbox, sent and failed; "3", "4" and any other
                // code leave the folder name unset.
                switch (type) {
                    case "1":
                        objSMS.setFolderName("inbox");
                        break;
                    case "2":
                        objSMS.setFolderName("sent");
                        break;
                    case "5":
                        objSMS.setFolderName("failed");
                        break;
                    case "3":
                        break;
                    case "4":
                        break;
                }

                // Each row is updated by its own _id while the cursor is still open, one provider
                // update per message. The read state was taken from the cursor before this update,
                // so the returned objects keep the value they had before being marked.
                if (isMarkAsRead) {
                    String selection = "_id = ?";
                    String[] selectionArgs = {"" + id};
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    context.getContentResolver().update(uri, values, selection, selectionArgs);
                }

                arrSMS.add(objSMS);
            } while (c.moveToNext());
        } else {
            arrSMS = null;
        }
        if (c != null) c.close();
        return arrSMS;
    }

    /**
     * get the newest sms of a thread, or null when the thread has none
     */
    public static ObjectSMS getLastSMSByThreadId(Context context, int thread_id) {
        ObjectSMS objSMS = null;
        Uri uri = Uri.parse("content://sms");
        String where = "thread_id=" + thread_id;
        String[] projection = new String[]{"_id", "address",
                "body", "read", "type", "date"};

        // Appending limit 1 to the date-descending sort returns only the newest message; when
        // there is no row, objSMS stays null and null is returned.
        Cursor c = context.getContentResolver().query(uri, projection, where, null, "date DESC limit 1");
        if (c != null && c.moveToFirst()) {
            objSMS = new ObjectSMS();
            objSMS.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

            String num = c.getString(c.getColumnIndexOrThrow("address"));
            objSMS.setAddress(num);

            ObjectContact objectContact = ContactLoader.getContactByNumber(context, num);
            String contactName;
            String contactImage;

            if (objectContact == null) {
                contactName = num;
                contactImage = null;
            } else {
                contactName = objectContact.getName();
                contactImage = objectContact.getImage();
            }

            if (contactName != null) {
                objSMS.setName(contactName);
            } else {
                objSMS.setName(num);
            }

            objSMS.setImage(contactImage);
            objSMS.setMsg(c.getString(c.getColumnIndexOrThrow("body")));
            objSMS.setReadState(c.getString(c.getColumnIndex("read")));
            objSMS.setType(c.getString(c.getColumnIndex("type")));
            objSMS.setDate(c.getLong(c.getColumnIndexOrThrow("date")));

            // This uses the same folder rule as getSMSFromCursor: any type containing "1" is
            // inbox, otherwise sent.
            if (c.getString(c.getColumnIndexOrThrow("type")).contains("1")) {
                objSMS.setFolderName("inbox");
            } else {
                objSMS.setFolderName("sent");
            }
        }
        if (c != null) c.close();
        return objSMS;
    }

    public static boolean deleteById(Context context, int idSMS) {
        // The id is appended to the provider URI, so the delete targets that single message and
        // needs no selection; true means at least one row went.
        Uri uri = Uri.parse("content://sms/" + idSMS);
        int rowAffected = context.getContentResolver().delete(uri, null, null);
        return rowAffected > 0;
    }

    public static boolean markSmsAsRead(Context context, long idSMS) {
        // Only inbox rows can match, so a sent message's id updates nothing and returns false;
        // read is set to 1 but seen is left unchanged.
        Uri uri = Uri.parse("content://sms/inbox");
        String selection = "_id = ?";
        String[] selectionArgs = {"" + idSMS};
        ContentValues values = new ContentValues();
        values.put("read", "1");
        int rowAffected = context.getContentResolver().update(uri, values, selection, selectionArgs);
        return rowAffected > 0;
    }

    public static int getUnreadMessageCount(Context context) {
        int result = 0;

        Uri uri = Uri.parse("content://mms-sms/conversations/");
        // Lists conversations filtered by read = 0 from the combined SMS and MMS provider; the
        // ordering has no effect on the total.
        Cursor conversationCursor = context.getContentResolver().query(uri, null, "read = 0", null, "date ASC");
        if (conversationCursor.moveToFirst()) {
            do {
                // The value in column index 1 of the conversation row is appended as a path
                // segment to address one conversation, whose unread messages are then counted.
                Uri threadUri = Uri.withAppendedPath(uri, conversationCursor.getString(1));
                Cursor messageCursor = context.getContentResolver().query(threadUri,
                        null, "read = 0", null, "date DESC");

                if (messageCursor != null) {
                    // Per-conversation unread counts are summed; for example, two conversations
                    // with 3 and 1 unread messages give 4.
                    result += messageCursor.getCount();
                    messageCursor.close();
                }
            } while (conversationCursor.moveToNext());
        }
        conversationCursor.close();

        return result;
    }
}
