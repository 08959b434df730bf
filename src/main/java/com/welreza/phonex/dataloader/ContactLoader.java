/*
 * Reads contacts from the Android contacts provider into ObjectContact values, either as a full
 * phone list or as a single lookup by number. getAllContact queries the phone data table and hands
 * the cursor to getContactFromCursor, which builds the list and closes the cursor.
 * getContactByNumber runs its own PhoneLookup query. The SMS loaders call getContactByNumber once
 * per message to resolve a sender's name and thumbnail.
 */
package com.welreza.phonex.dataloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welreza.phonex.object.ObjectContact;

import java.util.ArrayList;

/**
 * This is Contact data loader
 */
public class ContactLoader {

    private static final String TAG = ContactLoader.class.getSimpleName();

    /**
     * get all contact in the device
     *
     * @param context is you passed in
     * @return list of all contact
     */
    public static ArrayList<ObjectContact> getAllContact(Context context) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Each row is one phone number, so a contact with two numbers yields two entries, ordered
        // by display name.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        return getContactFromCursor(cursor);
    }

    /**
     * Get the contact by address (phonenumber)
     *
     * @return the contact, or null if none matches
     */
    public static ObjectContact getContactByNumber(Context context, String phoneNumber) {

        // A null or empty number returns null before any query, so callers treat it the same as no
        // match.
        if (TextUtils.isEmpty(phoneNumber)) return null;

        ObjectContact objContact = new ObjectContact();
        ContentResolver cr = context.getContentResolver();

        Uri uri;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

        // The number is URI-encoded and appended as a path segment of the lookup URI, and the
        // provider matches it against stored numbers.
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        // Appending limit 1 to the sort order keeps at most one row, the first by display name,
        // when several contacts share the number.
        Cursor cursor = cr.query(uri, projection, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " limit 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String image = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                objContact.setId(id);
                // The address stored is the number passed in, not the form saved in the contacts
                // provider.
                objContact.setAddress(phoneNumber);
                objContact.setImage(image);
                objContact.setName(name);
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
        return objContact;
    }

    /**
     * get contact from cursor object
     *
     * @param c is cursor you passed in
     * @return lis of contact.
     */
    public static ArrayList<ObjectContact> getContactFromCursor(Cursor c) {

        // This method owns the cursor and closes it before returning; a null or empty cursor
        // yields an empty list, never null.
        ArrayList<ObjectContact> arrContact = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                ObjectContact objContact = new ObjectContact();

                // The id here is the phone data row's _ID, whereas getContactByNumber stores the
                // lookup row's _ID, so ids from the two methods do not refer to the same table.
                long id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                String address = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String image = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                objContact.setId(id);
                objContact.setAddress(address);
                objContact.setImage(image);
                objContact.setName(name);

                arrContact.add(objContact);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return arrContact;
    }
}
