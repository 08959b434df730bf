/*
 * Builds conversation summaries from the SMS provider's conversations view, and offers
 * thread-level delete, mark-read and number-to-thread lookups. Each summary combines the thread's
 * message count, id and snippet with name, address, image, date, read state and type taken from
 * SMSLoader.getLastSMSByThreadId. That call does its own contacts lookup, so loading n threads
 * adds roughly two queries per thread. getConversionSMSFromCursor closes the cursor it is given,
 * and the other methods open and close their own.
 */
package com.welreza.phonex.dataloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welreza.phonex.object.ObjectConversion;
import com.welreza.phonex.object.ObjectSMS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * This is Conversation Sms data loader
 */
public class ConversionSMSLoader {

    private static final String TAG = ConversionSMSLoader.class.getSimpleName();
    private static final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");

    /**
     * get all sms in the device
     *
     * @param context is context you passed in
     * @return the list of all sms
     */
    public static ArrayList<ObjectConversion> getAllConversionSMS(Context context) {
        // Only three columns are requested; sorting by date DESC puts the most recently active
        // thread first.
        String[] projection = new String[]{"msg_count", "thread_id", "snippet"};
        Uri uri = Uri.parse("content://sms/conversations");
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "date DESC");
        return getConversionSMSFromCursor(context, cursor);
    }

    /**
     * get Conversion sms objects from the cursor
     *
     * @param c       is the cursor you passed in
     * @return the list of Conversion sms object
     */
    public static ArrayList<ObjectConversion> getConversionSMSFromCursor(Context context, Cursor c) {
        ArrayList<ObjectConversion> arrConversion = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                ObjectConversion conversion = new ObjectConversion();
                int msgCount = c.getInt(c.getColumnIndexOrThrow("msg_count"));
                int threadId = c.getInt(c.getColumnIndexOrThrow("thread_id"));
                String snippet = c.getString(c.getColumnIndexOrThrow("snippet"));
                // Each thread costs one provider query here, plus a contacts lookup inside it, so
                // the cost grows with the number of threads.
                ObjectSMS objSMS = SMSLoader.getLastSMSByThreadId(context, threadId);

                conversion.setMsgCount(msgCount);
                conversion.setThreadId(threadId);
                conversion.setSnippet(snippet);

                // With no message found, fixed fallbacks are used: null name, address and image,
                // date 0, read state "1" and type "3", so the thread shows as read.
                if (objSMS == null) {
                    conversion.setName(null);
                    conversion.setAddress(null);
                    conversion.setImage(null);
                    conversion.setDate(0L);
                    conversion.setReadState("1");
                    conversion.setType("3");
                } else {
                    conversion.setName(objSMS.getName());
                    conversion.setAddress(objSMS.getAddress());
                    conversion.setImage(objSMS.getImage());
                    conversion.setDate(objSMS.getDate());
                    conversion.setReadState(objSMS.getReadState());
                    conversion.setType(objSMS.getType());
                }

                arrConversion.add(conversion);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return arrConversion;
    }

    /**
     * Takes no thread id. It reads only the first row of the date-descending conversations query,
     * the most recently active thread. When there are no conversations it returns an
     * ObjectConversion with none of its setters called, not null.
     */
    public static ObjectConversion getConversionByThreadId(Context context) {
        ObjectConversion conversion = new ObjectConversion();
        String[] projection = new String[]{"msg_count", "thread_id", "snippet"};
        Uri uri = Uri.parse("content://sms/conversations");
        Cursor c = context.getContentResolver().query(uri, projection, null, null, "date DESC");

        if (c != null && c.moveToFirst()) {
            int msgCount = c.getInt(c.getColumnIndexOrThrow("msg_count"));
            int threadId = c.getInt(c.getColumnIndexOrThrow("thread_id"));
            String snippet = c.getString(c.getColumnIndexOrThrow("snippet"));
            ObjectSMS objSMS = SMSLoader.getLastSMSByThreadId(context, threadId);

            conversion.setMsgCount(msgCount);
            conversion.setThreadId(threadId);
            conversion.setSnippet(snippet);

            if (objSMS == null) {
                conversion.setName(null);
                conversion.setAddress(null);
                conversion.setImage(null);
                conversion.setDate(0L);
                conversion.setReadState("1");
                conversion.setType("3");
            } else {
                conversion.setName(objSMS.getName());
                conversion.setAddress(objSMS.getAddress());
                conversion.setImage(objSMS.getImage());
                conversion.setDate(objSMS.getDate());
                conversion.setReadState(objSMS.getReadState());
                conversion.setType(objSMS.getType());
            }
        }
        if (c != null) c.close();
        return conversion;
    }


    /**
     * This deletes every SMS whose thread_id matches, across all folders of the sms provider. The
     * result is true only when at least one message was deleted.
     */
    public static boolean deleteByThreadId(Context context, int id) {
        Uri uri = Uri.parse("content://sms/");
        // The id is bound as a selection argument after being turned into its decimal string; the
        // result is true only when at least one row was deleted.
        int rowAffected = context.getContentResolver().delete(uri, "thread_id = ?", new String[]{"" + id});
        return rowAffected > 0;
    }


    /**
     * Sets both read and seen to 1 for inbox messages in the thread that are unread or unseen. It
     * counts them first so the update is skipped when none match.
     */
    public static void markAsRead(Context context, int threadId) {
        ContentValues sReadContentValues = new ContentValues(2);
        sReadContentValues.put("read", 1);
        sReadContentValues.put("seen", 1);
        boolean needUpdate = true;
        Uri uri = Uri.parse("content://sms/inbox");

        Cursor c = context.getContentResolver().query(uri, new String[]{
                "_id"}, "(read =0 OR seen = 0) AND thread_id = " + threadId, null, null);
        // If the count query returns null, needUpdate stays true and the update is attempted
        // anyway.
        if (c != null) {
            try {
                needUpdate = c.getCount() > 0;
            } finally {
                c.close();
            }
        }

        if (needUpdate) {
            context.getContentResolver().update(uri, sReadContentValues,
                    "(read =0 OR seen = 0) AND thread_id = " + threadId, null);
        }
    }


    /**
     * @param phoneNumber the number of the contact.
     * @return get thread id by contact number
     */
    public static int getThreadIdByNumber(Context context, String phoneNumber) {
        Uri uri = Uri.parse("content://sms/");
        // Matches the stored address string exactly, so a number saved in another format, such as
        // with a country code, finds no row.
        Cursor c = context.getContentResolver().query(uri, new String[]{"thread_id"}, "address = ?",
                new String[]{phoneNumber}, null);
        // Takes the thread_id of the first matching row in the provider's default order, or -1
        // when no message has that address.
        int threadId = c != null && c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("thread_id")) : -1;
        if (c != null) c.close();
        return threadId;
    }
}
