/*
 * Robolectric tests for the conversation list, seeded with two received threads a minute apart:
 * Anna's, which is read, and an unsaved number's, which is unread. They cover row order and row
 * text, the name search, deleting through a row's delete area, and opening a thread through its
 * primary area.
 */
package com.welreza.phonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.ConversionAdapter;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.object.ObjectConversion;
import com.welreza.phonex.util.CommonVL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Phone.install();
        Phone.addContact("Anna", "5550101");
        // A fixed afternoon time lets the formatted time be asserted exactly. Calendar months
        // count from zero, hence the month constant.
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2026, Calendar.MARCH, 4, 14, 30);
        Phone.addMessage("5550101", 1, true, afternoon.getTimeInMillis(), "older");
        Phone.addMessage("5550102", 1, false, afternoon.getTimeInMillis() + 60000, "newer");
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.rcvConversion);
    }

    @Test
    public void showsThreadsNewestFirst() {
        // The newest thread comes first: the unknown number, shown as its digits with Not read.
        // Anna follows with an empty status and her time formatted as day/month/year hour:minute.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("5550102", Views.text(Views.row(list, 0), R.id.tvMessageSender));
        assertEquals("newer", Views.text(Views.row(list, 0), R.id.tvMessageContent));
        assertEquals("Not read", Views.text(Views.row(list, 0), R.id.tvMessageType));
        assertEquals("Anna", Views.text(Views.row(list, 1), R.id.tvMessageSender));
        assertEquals("", Views.text(Views.row(list, 1), R.id.tvMessageType));
        assertEquals("04/03/2026 14:30", Views.text(Views.row(list, 1), R.id.tvMessageTimeSent));
    }

    @Test
    public void searchNarrowsAndRestores() {
        EditText search = activity.findViewById(R.id.edtSearch);
        // The search matches names regardless of letter case: "ann" keeps only Anna, and clearing
        // the field brings both rows back.
        search.setText("ann");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anna", Views.text(Views.row(list, 0), R.id.tvMessageSender));
        search.setText("");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void searchSkipsThreadWithoutName() {
        // The filter drops a thread with no name without failing, and it narrows the very list it
        // was handed.
        ArrayList<ObjectConversion> shown = new ArrayList<>();
        ObjectConversion anna = new ObjectConversion();
        anna.setName("Anna");
        shown.add(new ObjectConversion());
        shown.add(anna);

        new ConversionAdapter(activity, shown, activity, activity).filter("an");
        assertEquals(1, shown.size());
        assertEquals(anna, shown.get(0));
    }

    @Test
    public void deleteAreaRemovesThread() {
        // Row 0 is the newest thread, the unknown number; after the delete, looking up its thread
        // id returns -1.
        Views.row(list, 0).findViewById(R.id.frmDelete).performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anna", Views.text(Views.row(list, 0), R.id.tvMessageSender));
        assertEquals(-1, ConversionSMSLoader.getThreadIdByNumber(activity, "5550102"));
    }

    @Test
    public void rowTapOpensThread() {
        // Row 1 is Anna's thread, and the started intent carries her positive thread id.
        Views.row(list, 1).findViewById(R.id.frmPrimary).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversionSMSActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CommonVL.ActionConversion.Key, started.getAction());
        int anna = ConversionSMSLoader.getThreadIdByNumber(activity, "5550101");
        assertTrue(anna > 0);
        assertEquals(anna, started.getIntExtra(CommonVL.ActionConversion.ThreadId, -1));
    }
}
