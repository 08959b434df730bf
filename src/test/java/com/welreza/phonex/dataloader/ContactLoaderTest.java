/*
 * Checks ContactLoader against two contacts that setUp stores through the contacts provider that
 * Phone.install registers. The full list must come back sorted by name, and a lookup by number
 * must match the digits whatever their formatting.
 */
package com.welreza.phonex.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welreza.phonex.object.ObjectContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

    private Context context;

    @Before
    public void setUp() {
        // Phone.install must run before the contacts are added, because it registers the provider
        // that they are inserted into.
        Phone.install();
        context = RuntimeEnvironment.getApplication();
        Phone.addContact("Zoe", "5550102");
        // Anna's number is stored with brackets, a space and a dash. Both "(555) 010-1" and the
        // "555-0101" used for the lookup reduce to 5550101.
        Phone.addContact("Anna", "(555) 010-1");
    }

    @Test
    public void getAllContactSortedByName() {
        ArrayList<ObjectContact> all = ContactLoader.getAllContact(context);

        assertEquals(2, all.size());
        // Anna was added after Zoe, so her coming first shows the list is ordered by name, not by
        // insertion.
        assertEquals("Anna", all.get(0).getName());
        assertEquals("(555) 010-1", all.get(0).getAddress());
        assertEquals("Zoe", all.get(1).getName());
    }

    @Test
    public void getContactByNumberIgnoresFormatting() {
        ObjectContact anna = ContactLoader.getContactByNumber(context, "555-0101");

        assertEquals("Anna", anna.getName());
        // The contact carries the number that was asked for, not the formatted number that was
        // stored.
        assertEquals("555-0101", anna.getAddress());
        // An empty number and a number with no contact both give null rather than a contact.
        assertNull(ContactLoader.getContactByNumber(context, ""));
        assertNull(ContactLoader.getContactByNumber(context, "5550199"));
    }
}
