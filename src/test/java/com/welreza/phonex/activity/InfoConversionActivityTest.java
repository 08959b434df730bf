/*
 * Checks the number info screen for a saved number and an unknown one. The single contact is
 * stored with a dash, but the saved case opens the screen with plain digits and still expects the
 * name. The lookup is therefore expected to match across that formatting.
 */
package com.welreza.phonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.welreza.phonex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class InfoConversionActivityTest {

    @Before
    public void setUp() {
        Phone.install();
        Phone.addContact("Anna", "555-0101");
    }

    /**
     * Builds the screen with only the NUMBER extra and no action.
     */
    private InfoConversionActivity open(String number) {
        Intent intent = new Intent().putExtra("NUMBER", number);
        return Robolectric.buildActivity(InfoConversionActivity.class, intent).setup().get();
    }

    @Test
    public void savedContactShowsName() {
        InfoConversionActivity activity = open("5550101");
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ibtnSave).getVisibility());
    }

    @Test
    public void unknownNumberOffersDialAndSave() {
        // A number one digit off from the saved one gets no name and shows the Save button.
        InfoConversionActivity activity = open("5550100");
        assertEquals("It's not in your contact yet", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("5550100", ((TextView) activity.findViewById(R.id.tvPhoneNumber)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtnSave).getVisibility());

        // Call opens the dialer with a tel: URI instead of calling directly. Save opens the
        // contacts insert screen with the number filled in.
        activity.findViewById(R.id.ibtnCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getData().toString());

        activity.findViewById(R.id.ibtnSave).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("5550100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
