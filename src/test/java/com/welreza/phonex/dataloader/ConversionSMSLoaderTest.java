/*
 * Tests ConversionSMSLoader over three messages in two threads: two from Anna's number, which
 * belongs to a saved contact, and one from a number with no contact. setUp stores the messages and
 * looks up each thread's id. The tests then use those ids to check the newest-first listing, the
 * newest thread, deletion, marking a thread read, the -1 for unknown numbers, and that the lookup
 * closes its cursor.
 */
package com.welreza.phonex.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welreza.phonex.object.ObjectConversion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConversionSMSLoaderTest {

    private Context context;
    private int anna, bob;

    @Before
    public void setUp() {
        Phone.install();
        context = RuntimeEnvironment.getApplication();
        Phone.addContact("Anna", "5550101");
        Phone.addMessage("5550101", 1, true, 1000, "anna old");
        Phone.addMessage("5550102", 1, false, 2000, "bob new");
        // Anna's newest message failed (type 5) at 3000, which is later than Bob's 2000, so her
        // thread sorts first and shows this snippet and type.
        Phone.addMessage("5550101", 5, true, 3000, "anna failed");
        anna = ConversionSMSLoader.getThreadIdByNumber(context, "5550101");
        bob = ConversionSMSLoader.getThreadIdByNumber(context, "5550102");
    }

    @Test
    public void getAllConversionSMSNewestFirst() {
        ArrayList<ObjectConversion> all = ConversionSMSLoader.getAllConversionSMS(context);

        assertEquals(2, all.size());
        assertEquals("Anna", all.get(0).getName());
        assertEquals("anna failed", all.get(0).getSnippet());
        assertEquals("5", all.get(0).getType());
        assertEquals(3000, all.get(0).getDate());
        assertEquals(bob, all.get(1).getThreadId());
        // Bob's number has no contact, so the number itself serves as the conversation's name.
        assertEquals("5550102", all.get(1).getName());
        // Bob's only message was stored unread, so his thread's read state is "0".
        assertEquals("0", all.get(1).getReadState());
    }

    @Test
    public void getConversionByThreadIdGivesNewestThread() {
        assertEquals(anna, ConversionSMSLoader.getConversionByThreadId(context).getThreadId());
    }

    @Test
    public void deleteByThreadIdKeepsOtherThreads() {
        // Deleting Anna's thread also removes her messages: getSMSByThreadId then gives null for
        // it rather than an empty list.
        assertTrue(ConversionSMSLoader.deleteByThreadId(context, anna));

        ArrayList<ObjectConversion> all = ConversionSMSLoader.getAllConversionSMS(context);
        assertEquals(1, all.size());
        assertEquals(bob, all.get(0).getThreadId());
        assertNull(SMSLoader.getSMSByThreadId(context, anna));
    }

    @Test
    public void markAsReadClearsUnread() {
        ConversionSMSLoader.markAsRead(context, bob);

        // Bob's thread is still at index 1 because Anna's newer thread stays first. The unread
        // count drops to 0 because Bob's message was the only unread one.
        assertEquals("1", ConversionSMSLoader.getAllConversionSMS(context).get(1).getReadState());
        assertEquals(0, SMSLoader.getUnreadMessageCount(context));
    }

    @Test
    public void getThreadIdByNumberOrMinusOne() {
        assertTrue(anna > 0 && bob > 0 && anna != bob);
        assertEquals(-1, ConversionSMSLoader.getThreadIdByNumber(context, "5550199"));
    }

    /** Cursors opened in this test and not closed. */
    private static long openCursors() {
        // Counts the close-guard errors that Robolectric has recorded whose message names
        // AbstractCursor.
        return ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("AbstractCursor")).count();
    }

    @Test
    public void getThreadIdByNumberClosesItsCursor() {
        long open = openCursors();
        ConversionSMSLoader.getThreadIdByNumber(context, "5550101");
        ConversionSMSLoader.getThreadIdByNumber(context, "5550199");
        // The counts before and after are compared instead of expecting zero, so cursors left open
        // by setUp do not count against the lookup. The two calls cover both a found number and a
        // missing one.
        assertEquals(open, openCursors());
    }
}
