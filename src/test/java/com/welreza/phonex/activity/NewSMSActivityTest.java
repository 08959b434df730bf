/*
 * Robolectric tests for the compose screen, with two contacts, one of whom already has a received
 * message. The send helper fills the recipient and the text, clears the SmsManager shadow and taps
 * send, so a null return means no single-part text went out. Views.report plays a sent result into
 * the screen's PendingIntent. The assertions then read what was stored through ConversionSMSLoader
 * and SMSLoader, and which screen was started.
 */
package com.welreza.phonex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.SMSAdapter;
import com.welreza.phonex.adapter.SimpleContactAdapter;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.dataloader.SMSLoader;
import com.welreza.phonex.object.ObjectContact;
import com.welreza.phonex.util.CommonVL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class NewSMSActivityTest {

    private NewSMSActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Phone.install();
        Phone.addContact("Anna", "5550101");
        Phone.addContact("Bob", "5550202");
        Phone.addMessage("5550101", 1, true, 1000, "hello anna");
        activity = Robolectric.setupActivity(NewSMSActivity.class);
        list = activity.findViewById(R.id.rcvConversion);
    }

    /**
     * Setting the text fires the field's watchers as typing would.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private ShadowSmsManager.TextSmsParams send(String number, String text) {
        type(R.id.edtSender, number);
        type(R.id.edtContent, text);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        activity.findViewById(R.id.ibtnSend).performClick();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void typingContentSwitchesSendIcon() {
        ImageButton send = activity.findViewById(R.id.ibtnSend);
        type(R.id.edtContent, "hello");
        // The send icon follows the content field: ic_sent while there is text, ic_send_gray when
        // it is empty.
        assertEquals(R.drawable.ic_sent, shadowOf(send.getDrawable()).getCreatedFromResId());
        type(R.id.edtContent, "");
        assertEquals(R.drawable.ic_send_gray, shadowOf(send.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void typingFiltersContactsByNumber() {
        // A partial number filters the suggestions to contacts whose number contains it, here only
        // Bob, and the list uses the contact adapter.
        type(R.id.edtSender, "555020");

        assertEquals(SimpleContactAdapter.class, list.getAdapter().getClass());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", Views.text(Views.row(list, 0), R.id.tvContactName));
    }

    @Test
    public void pickInContactActivityOpensComposeOnThread() {
        // Walks the whole pick flow: the add-contact button opens ContactActivity, a row tap
        // returns that contact, and a compose screen built from the returned intent shows the name
        // and the existing thread.
        activity.findViewById(R.id.ibtnAddContact).performClick();
        Intent toContacts = shadowOf(activity).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, toContacts).setup().get();
        RecyclerView contactList = contacts.findViewById(R.id.rcvContact);
        // Both contacts added in setUp are listed.
        assertEquals(2, contactList.getAdapter().getItemCount());

        Views.row(contactList, 0).performClick();
        Intent picked = shadowOf(contacts).getNextStartedActivity();
        assertEquals(CommonVL.ActionChoiceContact.Key, picked.getAction());
        assertEquals("5550101", ((ObjectContact) picked.getSerializableExtra(CommonVL.ActionChoiceContact.Contact)).getAddress());

        NewSMSActivity compose = Robolectric.buildActivity(NewSMSActivity.class, picked).setup().get();
        RecyclerView thread = compose.findViewById(R.id.rcvConversion);
        assertEquals("Anna", ((EditText) compose.findViewById(R.id.edtSender)).getText().toString());
        // Once the recipient has a thread, the list shows that thread's messages instead of
        // contacts.
        assertEquals(SMSAdapter.class, thread.getAdapter().getClass());
        assertEquals("hello anna", Views.text(Views.row(thread, 0), R.id.tvSMSContent));
    }

    @Test
    public void sentOkStoresAndReturnsToList() {
        ShadowSmsManager.TextSmsParams params = send("5550303", "hi");
        assertEquals("5550303", params.getDestinationAddress());

        // A successful result stores the message as sent (type 2) in a thread for the new number,
        // then opens the conversation list.
        Views.report(activity, params.getSentIntent(), Activity.RESULT_OK);

        int thread = ConversionSMSLoader.getThreadIdByNumber(activity, "5550303");
        assertEquals("2", SMSLoader.getLastSMSByThreadId(activity, thread).getType());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSendToTypedNumberStoresFailed() {
        // A failure code stores the message as failed (type 5) and keeps the compose screen open
        // without starting another screen.
        Views.report(activity, send("5550303", "hi").getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);

        int thread = ConversionSMSLoader.getThreadIdByNumber(activity, "5550303");
        assertEquals("5", SMSLoader.getLastSMSByThreadId(activity, thread).getType());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearedRecipientRefused() {
        // The recipient is typed and then cleared, and the send is still refused.
        type(R.id.edtSender, "5550303");
        assertNull(send("", "hi"));
    }

    @Test
    public void longMessageSentInPartsAndSavedOnce() {
        // At 199 characters the message is too long for one 160-character text, so it goes out in
        // parts.
        String text = String.join(" ", Collections.nCopies(40, "word"));
        assertNull(send("5550303", text));
        ShadowSmsManager.TextMultipartParams params = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(String.join("", params.getParts()), text);

        // Only the last part's sent intent is reported. One stored message holding the full text
        // shows the parts are saved once, not once per part.
        Views.report(activity, params.getSentIntents().get(params.getParts().size() - 1), Activity.RESULT_OK);

        int thread = ConversionSMSLoader.getThreadIdByNumber(activity, "5550303");
        assertEquals(1, SMSLoader.getSMSByThreadId(activity, thread).size());
        assertEquals(text, SMSLoader.getLastSMSByThreadId(activity, thread).getMsg());
    }

    @Test
    public void emptyMessageRefused() {
        // Empty content sends nothing and sets the field's error.
        assertNull(send("5550303", ""));
        assertEquals("Message can not be null", ((EditText) activity.findViewById(R.id.edtContent)).getError().toString());
    }
}
