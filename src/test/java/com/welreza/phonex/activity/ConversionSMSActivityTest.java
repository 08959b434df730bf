/*
 * Robolectric tests for the thread screen. The Phone helper holds Anna and two messages in one
 * thread, and setUp opens the screen on that thread id. The reply helper clears the SmsManager
 * shadow before tapping send, so a null return means no single-part text went out. Views.report
 * fires a PendingIntent with a result code, which drives SentReceiver and DeliverReceiver as a
 * real send result would.
 */
package com.welreza.phonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.SMSAdapter;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.dataloader.SMSLoader;
import com.welreza.phonex.util.CommonVL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConversionSMSActivityTest {

    private ConversionSMSActivity activity;
    private RecyclerView list;
    private int thread;

    @Before
    public void setUp() {
        Phone.install();
        Phone.addContact("Anna", "5550101");
        // The second argument follows Telephony message types: 2 is sent, 1 is received and 3 is a
        // draft. The received "newer" message starts unread.
        Phone.addMessage("5550101", 2, true, 1000, "older");
        Phone.addMessage("5550101", 1, false, 2000, "newer");
        // The thread id is looked up by number, then passed under the same extra key that
        // MainActivity uses.
        thread = ConversionSMSLoader.getThreadIdByNumber(RuntimeEnvironment.getApplication(), "5550101");
        Intent intent = new Intent(CommonVL.ActionConversion.Key).putExtra(CommonVL.ActionConversion.ThreadId, thread);
        activity = Robolectric.buildActivity(ConversionSMSActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rcvSMS);
    }

    private String dateLine(int position) {
        return Views.text(Views.row(list, position), R.id.tvSMSDateTime);
    }

    private ShadowSmsManager.TextSmsParams reply(String text) {
        ((EditText) activity.findViewById(R.id.edtContent)).setText(text);
        // Cleared first so that a refused or multipart send leaves null here.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        activity.findViewById(R.id.btnSend).performClick();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void opensThreadOldestFirstReadWithSeenRow() {
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Two messages plus the Seen row, added because the newest message was received.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("older", Views.text(Views.row(list, 0), R.id.tvSMSContent));
        assertEquals("newer", Views.text(Views.row(list, 1), R.id.tvSMSContent));
        assertEquals("Seen", dateLine(2));
        // Opening the thread leaves no unread messages.
        assertEquals(0, SMSLoader.getUnreadMessageCount(activity));

        // After row 1 is tapped, its date line shows while row 0's stays empty.
        Views.row(list, 1).performClick();
        assertEquals("", dateLine(0));
        assertEquals(false, dateLine(1).isEmpty());
    }

    @Test
    public void statusRowShownOnRecycledHolder() {
        // Binds one holder twice to check that a recycled holder shows both kinds of row: first a
        // message row with an empty date line, then the status row with Seen.
        SMSAdapter adapter = (SMSAdapter) list.getAdapter();
        SMSAdapter.SMSViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", Views.text(holder.itemView, R.id.tvSMSDateTime));

        adapter.onBindViewHolder(holder, 2);
        assertEquals("Seen", Views.text(holder.itemView, R.id.tvSMSDateTime));
    }

    @Test
    public void draftInThreadShownAsNotSent() {
        // A draft (type 3) becomes the newest message, and the screen is rebuilt with the same
        // intent so that it loads.
        Phone.addMessage("5550101", 3, true, 3000, "draft");
        activity = Robolectric.buildActivity(ConversionSMSActivity.class, activity.getIntent()).setup().get();
        list = activity.findViewById(R.id.rcvSMS);

        // After a tap, the draft row shows an empty content line and Not sent.
        Views.row(list, 2).performClick();
        assertEquals("", Views.text(Views.row(list, 2), R.id.tvSMSContent));
        assertEquals("Not sent", dateLine(2));
    }

    @Test
    public void replySentThenDelivered() {
        ShadowSmsManager.TextSmsParams params = reply("hello");
        assertEquals("5550101", params.getDestinationAddress());
        assertEquals("hello", params.getText());

        // A successful sent result stores the reply as type 2 and reloads. The rows are then
        // older, newer, hello and a Sent row, four in all.
        Views.report(activity, params.getSentIntent(), Activity.RESULT_OK);
        assertEquals("2", SMSLoader.getLastSMSByThreadId(activity, thread).getType());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("hello", Views.text(Views.row(list, 2), R.id.tvSMSContent));
        assertEquals("Sent", dateLine(3));

        // The delivery report then turns that same status row into Delivered.
        Views.report(activity, params.getDeliveryIntent(), Activity.RESULT_OK);
        assertEquals("Delivered", dateLine(3));
    }

    @Test
    public void failedReplyStoredAsFailed() {
        ShadowSmsManager.TextSmsParams params = reply("hello");
        // A failure code stores type 5 and adds no status row, so three rows remain; the tapped
        // reply reads Not sent.
        Views.report(activity, params.getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);

        assertEquals("5", SMSLoader.getLastSMSByThreadId(activity, thread).getType());
        assertEquals(3, list.getAdapter().getItemCount());
        Views.row(list, 2).performClick();
        assertEquals("Not sent", dateLine(2));
    }

    @Test
    public void longReplySentInParts() {
        // Forty words joined by spaces make 199 characters, more than one 160-character text. So
        // no single-part send happens, and the multipart parts join back into the full text.
        String text = String.join(" ", Collections.nCopies(40, "word"));
        assertNull(reply(text));
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void emptyReplyRefused() {
        // Text of only spaces trims to empty, so nothing is sent and the field shows an error.
        assertNull(reply("   "));
        assertEquals("Message can not be null", ((EditText) activity.findViewById(R.id.edtContent)).getError().toString());
    }

    @Test
    public void infoButtonOpensNumberInfo() {
        activity.findViewById(R.id.btnInfo).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoConversionActivity.class.getName(), started.getComponent().getClassName());
        // The test reads the extra by the literal key "NUMBER", which the activity writes as
        // CommonVL.NUMBER.
        assertEquals("5550101", started.getStringExtra("NUMBER"));
    }
}
