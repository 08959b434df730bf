/*
 * Tests SMSLoader on messages that each test stores itself with Phone.addMessage. setUp adds only
 * the contact Anna, stored as 555-0101, so matching her to 5550101 must ignore the dash. The areas
 * covered are listing with names and folder names, reading a thread with and without marking it
 * read, the newest message of a thread, deleting once, marking a single message read, and the
 * unread count.
 */
package com.welreza.phonex.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welreza.phonex.object.ObjectSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SMSLoaderTest {

    private Context context;

    @Before
    public void setUp() {
        Phone.install();
        context = RuntimeEnvironment.getApplication();
        Phone.addContact("Anna", "555-0101");
    }

    /**
     * Reads the read column straight from the SMS provider, so tests see what was stored rather
     * than what the loader returned.
     */
    private String readOf(long id) {
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/" + id), new String[]{"read"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void getAllSMSNamesByContactOrNumber() {
        Phone.addMessage("5550101", 1, false, 1000, "hi");
        Phone.addMessage("5550199", 2, true, 2000, "yo");

        ArrayList<ObjectSMS> all = SMSLoader.getAllSMS(context);

        assertEquals(2, all.size());
        // The message dated 1000 comes first. 5550101 is shown as Anna, and the unknown 5550199
        // stays a number. Type 1 maps to inbox and type 2 to sent.
        assertEquals("Anna", all.get(0).getName());
        assertEquals("inbox", all.get(0).getFolderName());
        assertEquals("5550199", all.get(1).getName());
        assertEquals("sent", all.get(1).getFolderName());
    }

    @Test
    public void getSMSByThreadIdInBothForms() {
        // The inbox message is dated 2000 and the failed one 1000, so in the thread's list the
        // failed one comes first.
        long in = Phone.addMessage("5550101", 1, false, 2000, "second");
        Phone.addMessage("5550101", 5, true, 1000, "first");
        int thread = ConversionSMSLoader.getThreadIdByNumber(context, "5550101");

        ArrayList<ObjectSMS> plain = SMSLoader.getSMSByThreadId(context, thread);
        // In the two-argument form the failed message (type 5) is put in the sent folder, and the
        // inbox message is left unread in the provider.
        assertEquals("first", plain.get(0).getMsg());
        assertEquals("sent", plain.get(0).getFolderName());
        assertEquals("0", readOf(in));

        // The three-argument form names type 5 "failed" and marks the thread read in the provider.
        // The inbox message it returns still reports "0", the state it had when loaded.
        ArrayList<ObjectSMS> marked = SMSLoader.getSMSByThreadId(context, thread, true);
        assertEquals("failed", marked.get(0).getFolderName());
        assertEquals("inbox", marked.get(1).getFolderName());
        assertEquals("0", marked.get(1).getReadState());
        assertEquals("1", readOf(in));

        // A thread id with no messages gives null from both forms, not an empty list.
        assertNull(SMSLoader.getSMSByThreadId(context, thread + 1));
        assertNull(SMSLoader.getSMSByThreadId(context, thread + 1, true));
    }

    @Test
    public void getLastSMSByThreadIdGivesNewest() {
        Phone.addMessage("5550101", 1, true, 1000, "old");
        Phone.addMessage("5550101", 2, true, 3000, "new");
        int thread = ConversionSMSLoader.getThreadIdByNumber(context, "5550101");

        ObjectSMS last = SMSLoader.getLastSMSByThreadId(context, thread);

        assertEquals("new", last.getMsg());
        assertEquals("2", last.getType());
        assertEquals("Anna", last.getName());
    }

    @Test
    public void deleteByIdOnce() {
        long id = Phone.addMessage("5550101", 1, true, 1000, "bye");

        // The first call deletes the row and returns true; the second finds no row and returns
        // false.
        assertTrue(SMSLoader.deleteById(context, (int) id));
        assertFalse(SMSLoader.deleteById(context, (int) id));
    }

    @Test
    public void markSmsAsReadOnlyInbox() {
        long in = Phone.addMessage("5550101", 1, false, 1000, "in");
        long out = Phone.addMessage("5550101", 2, false, 2000, "out");

        assertTrue(SMSLoader.markSmsAsRead(context, in));
        assertEquals("1", readOf(in));
        // A sent message (type 2) is not marked: the call returns false and its flag stays 0.
        assertFalse(SMSLoader.markSmsAsRead(context, out));
        assertEquals("0", readOf(out));
    }

    @Test
    public void getUnreadMessageCountAcrossThreads() {
        Phone.addMessage("5550101", 1, false, 1000, "a1");
        Phone.addMessage("5550101", 1, false, 2000, "a2");
        Phone.addMessage("5550101", 1, true, 3000, "a3");
        Phone.addMessage("5550102", 1, false, 4000, "b1");
        Phone.addMessage("5550103", 1, true, 5000, "c1");

        // Only a1, a2 and b1 are unread, in two threads; a3 and c1 were stored read, so the count
        // is 3.
        assertEquals(3, SMSLoader.getUnreadMessageCount(context));
    }
}
