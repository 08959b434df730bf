/*
 * Composes and sends a new text message. The recipient comes from a contact passed in the starting
 * intent, from a tap in the filtered contact list, or from text typed into the recipient field.
 * Picking a contact looks up its thread and, if one exists, switches the shared list from contacts
 * to that thread's messages. Sending goes through SmsManager with a sent PendingIntent that
 * SentReceiverNewSMS answers by writing the message into the SMS provider, then opening
 * MainActivity on success or reloading the thread on the listed errors. The receivers are
 * registered in onStart and unregistered in onStop, so their broadcasts are handled only while the
 * activity is started.
 */
package com.welreza.phonex.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.SMSAdapter;
import com.welreza.phonex.adapter.SimpleContactAdapter;
import com.welreza.phonex.dataloader.ContactLoader;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.dataloader.SMSLoader;
import com.welreza.phonex.method.UtilLog;
import com.welreza.phonex.object.ObjectContact;
import com.welreza.phonex.object.ObjectSMS;
import com.welreza.phonex.util.CommonVL;
import com.welreza.phonex.util.CommonVL.ActionChoiceContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class NewSMSActivity extends AppCompatActivity implements View.OnClickListener, SMSAdapter.OnItemLongClickListener, SimpleContactAdapter.OnItemClickListener {

    private static final String TAG = NewSMSActivity.class.getSimpleName();

    private Toolbar toolbar;
    private Button btnCancel;
    private ImageButton ibtnAddContact;
    private EditText edtSender;
    private ImageButton ibtnSend, ibtnCamera;
    private EditText edtContent;
    /**
     * Shared by both adapters: the contact adapter while the recipient is being typed, and the
     * message adapter once a thread is shown. setAdapter swaps between them.
     */
    private RecyclerView rcvConversion;

    private SMSAdapter adapter;
    private SimpleContactAdapter contactAdapter;
    private ArrayList<ObjectSMS> arrSMS;
    private ArrayList<ObjectContact> arrContact;

    /**
     * Zero until afterChoiceRecipient finds a thread; loadData queries with whatever value is held
     * here.
     */
    private int threadId;
    private ObjectContact mObjectContact;
    private BroadcastReceiver SentReceiverNewSMS;
    private BroadcastReceiver deliverReceiver;
    private SmsManager sms;
    /**
     * Recipient number. It is set by typing, by a picked contact, or from the recipient field at
     * send time, and the sent receiver reads it when saving.
     */
    private String address;
    /**
     * Untrimmed content captured in onClick; the sent receiver saves this field, while sendMsg
     * sends a trimmed copy.
     */
    private String msg;
    private PendingIntent sentPi;
    private PendingIntent deliverPi;
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";
    private static final String EXTRA_SENT_TOKEN = "sent_token";
    /**
     * Random per instance. It travels in the sent intent and is checked in SentReceiverNewSMS, so
     * a sent broadcast carrying another instance's token is ignored.
     */
    private final String sentToken = UUID.randomUUID().toString();

    private IntentFilter filter;
    private BroadcastReceiver BroadcastRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sms);

        toolbar = findViewById(R.id.toolbar);
        btnCancel = findViewById(R.id.btnCancel);
        ibtnAddContact = findViewById(R.id.ibtnAddContact);
        edtSender = findViewById(R.id.edtSender);
        ibtnSend = findViewById(R.id.ibtnSend);
        ibtnCamera = findViewById(R.id.ibtnCamera);
        edtContent = findViewById(R.id.edtContent);
        rcvConversion = findViewById(R.id.rcvConversion);

        btnCancel.setOnClickListener(this);
        ibtnAddContact.setOnClickListener(this);
        ibtnSend.setOnClickListener(this);
        ibtnCamera.setOnClickListener(this);


        arrSMS = new ArrayList<>();
        adapter = new SMSAdapter(this, arrSMS, this);

        arrContact = new ArrayList<>();
        // Contacts are loaded once here; later filtering and clearing act on this list.
        arrContact.addAll(ContactLoader.getAllContact(this));
        contactAdapter = new SimpleContactAdapter(this, arrContact, this);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcvConversion.setLayoutManager(manager);
        rcvConversion.setAdapter(adapter);


        Intent mIntent = getIntent();

        if (mIntent != null) {
            String action = mIntent.getAction();

            if (action != null) {
                switch (action) {
                    // ActionChoiceContact.Key must carry an ObjectContact under
                    // ActionChoiceContact.Contact; getExtras() is dereferenced without a check.
                    case ActionChoiceContact.Key:

                        mObjectContact = (ObjectContact) mIntent.getExtras().getSerializable(ActionChoiceContact.Contact);
                        // Here the recipient watcher is not yet attached, so setText inside
                        // afterChoiceRecipient does not trigger the contact filtering.
                        afterChoiceRecipient(mObjectContact);

                        break;
                }
            }
        }

        /**
         * Broadcast Receiver for NewSMS
         */
        SentReceiverNewSMS = new SentReceiverNewSMS();
        deliverReceiver = new DeliverReceiver();

        /**
         * Broadcast Receiver for reload data
         */
        BroadcastRv = new BroadcastRv();
        filter = new IntentFilter();
        filter.addAction(CommonVL.RELOAD_DATA);


        // Setting the package limits the broadcast to this app, and the token extra marks it as
        // belonging to this instance.
        Intent sentIntent = new Intent(SENT);
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra(EXTRA_SENT_TOKEN, sentToken);
        // Extras are ignored when PendingIntents are matched, so the token's hash is the request
        // code: each instance gets its own PendingIntent and keeps its own token.
        sentPi = PendingIntent.getBroadcast(this, sentToken.hashCode(), sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Delivery reports use a plain DELIVERED intent with request code 0, and DeliverReceiver
        // only logs them.
        deliverPi = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);
        sms = SmsManager.getDefault();

        edtSender.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();

                // Non-empty text becomes the address until a contact is picked, and the list
                // switches to the filtered contacts. Empty text clears the address and the
                // message list.
                if (text.length() > 0) {
                    address = text;
                    contactAdapter.filter(text);
                    // Every non-empty edit switches the list back to the contacts, even if a
                    // thread was being shown.
                    rcvConversion.setAdapter(contactAdapter);
                } else {
                    address = null;
                    arrSMS.clear();
                    // Only the message list is emptied; whichever adapter is attached stays
                    // attached.
                    adapter.notifyDataSetChanged();
                }

            }
        });

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the icons change; the send button stays clickable, and onClick does the
                // validation.
                if (s.toString().length() > 0) {
                    ibtnSend.setImageResource(R.drawable.ic_sent);
                    ibtnCamera.setImageResource(R.drawable.ic_add_media);

                } else {
                    ibtnSend.setImageResource(R.drawable.ic_send_gray);
                    ibtnCamera.setImageResource(R.drawable.ic_media_camera);
                }
            }
        });

    }

    private void afterChoiceRecipient(ObjectContact mObjectContact) {
        // When called from OnItemClick, setText fires the recipient watcher at once, which sets
        // address to the name and shows the filtered contacts. The address assignment below must
        // come after it so that address ends up as the number.
        edtSender.setText(mObjectContact.getName());
        edtContent.requestFocus();

        address = mObjectContact.getAddress();
        // A thread id above zero means an existing conversation. Otherwise nothing below runs and
        // the list keeps whatever adapter it already has.
        threadId = ConversionSMSLoader.getThreadIdByNumber(this, address);

        if (threadId > 0) {
            // Emptying arrContact also makes OnItemClick ignore later taps, because it checks the
            // list size.
            arrContact.clear();
            contactAdapter.notifyDataSetChanged();

            ArrayList<ObjectSMS> arrSMSTemp = SMSLoader.getSMSByThreadId(this, threadId);

            if (arrSMSTemp != null && arrSMSTemp.size() > 0) {
                arrSMS.clear();
                arrSMS.addAll(arrSMSTemp);
                adapter.notifyDataSetChanged();
                // Attaching the message adapter switches the view from contacts to the thread,
                // then the view scrolls to the last item.
                rcvConversion.setAdapter(adapter);
                rcvConversion.scrollToPosition(arrSMS.size() - 1);
            }
        }
    }

    /**
     * Receiver for Sent SMS
     */
    public class SentReceiverNewSMS extends BroadcastReceiver {

        private final String TAG = SentReceiverNewSMS.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {

            // Drops sent broadcasts that carry another instance's token or no token at all; the
            // receiver filter itself matches on the SENT action only.
            if (!sentToken.equals(intent.getStringExtra(EXTRA_SENT_TOKEN))) {
                return;
            }

            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    UtilLog.log_d(TAG, "NewSMS.RESULT_OK: " + intent.getAction());

                    // Saved with read state 1, folder "sent" and type "2". The timestamp is when
                    // the report arrived, not when sending began.
                    boolean isSave = saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", "2");
                    if (isSave) {
                        // On success the user is taken to MainActivity; this activity is not
                        // finished here.
                        startActivity(new Intent(NewSMSActivity.this, MainActivity.class));
                    }

                    break;
                // Each listed error saves the message with type "5" and reloads the current
                // thread. Any other result code is neither saved nor logged.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    isSave = saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", "5");
                    if (isSave) {
                        loadData();
                    }
                    UtilLog.log_d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    isSave = saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", "5");
                    if (isSave) {
                        loadData();
                    }
                    UtilLog.log_d(TAG, "no service");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    isSave = saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", "5");
                    if (isSave) {
                        loadData();
                    }
                    UtilLog.log_d(TAG, "null pdu");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    isSave = saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", "5");
                    if (isSave) {
                        loadData();
                    }
                    UtilLog.log_d(TAG, "No network");
                    break;
            }
        }
    }

    /**
     * Receiver for Delivery SMS
     */
    public class DeliverReceiver extends BroadcastReceiver {

        private final String TAG = DeliverReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivery results are only logged; nothing is stored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    UtilLog.log_d(TAG, "DeliverReceiver RESULT_OK");
                    break;
                case Activity.RESULT_CANCELED:
                    UtilLog.log_d(TAG, "DeliverReceiver RESULT_CANCELED");
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration here is paired with the unregistration in onStop, keeping the two balanced
        // across every start and stop cycle.
        if (SentReceiverNewSMS != null) {
            registerReceiver(SentReceiverNewSMS, new IntentFilter(SENT));
        }
        if (deliverReceiver != null) {
            registerReceiver(deliverReceiver, new IntentFilter(DELIVERED));
        }
        if (BroadcastRv != null) {
            registerReceiver(BroadcastRv, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.ibtnAddContact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.ibtnSend:
                boolean isValidation = true;

                // A picked or typed address is kept; the recipient field's text is used only when
                // address is empty.
                if (TextUtils.isEmpty(address)) {
                    address = edtSender.getText().toString();
                }

                msg = edtContent.getText().toString();

                // Both checks run, so both errors can show at once; sending happens only when
                // neither check failed.
                if (TextUtils.isEmpty(address)) {
                    isValidation = false;
                    edtSender.setError("Address can not be null");
                    Toast.makeText(this, "Address can not be null", Toast.LENGTH_SHORT).show();
                }

                if (TextUtils.isEmpty(msg)) {
                    isValidation = false;
                    edtContent.setError("Message can not be null");
                    Toast.makeText(this, "Message can not be null", Toast.LENGTH_SHORT).show();
                }

                if (isValidation) {
                    sendMsg();
                    // Content is cleared as soon as the message is handed to SmsManager, before
                    // the sent result arrives. The receiver relies on the msg field instead.
                    edtContent.setText("");
                }

                break;
        }
    }

    private void sendMsg() {
        // Trimmed here, so whitespace-only content passes onClick's isEmpty check but is stopped
        // here with its own error.
        String msg = edtContent.getText().toString().trim();

        if (msg.length() > 0) {
            sendSms(sms, address, msg, sentPi, deliverPi);
        } else {
            edtContent.setError("Please write some message");
            Toast.makeText(this, "Please write some message", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnLongClick(final int position) {

    }

    @Override
    public void OnItemClick(int position) {
        // Ignores taps that arrive after afterChoiceRecipient has emptied the contact list.
        if (arrContact.size() > 0) {
            afterChoiceRecipient(arrContact.get(position));
        }
    }

    /**
     * Sends msg, in parts when it is longer than one SMS. Only the last part reports sent and
     * delivered, so the sent receiver saves the message once.
     */
    public static void sendSms(SmsManager sms, String address, String msg, PendingIntent sentPi, PendingIntent deliverPi) {
        ArrayList<String> parts = sms.divideMessage(msg);
        if (parts.size() > 1) {
            // For three parts, both lists start as [null, null], and the real intents are then
            // appended as the third entries, giving one intent per part.
            ArrayList<PendingIntent> sentPis = new ArrayList<>(Collections.nCopies(parts.size() - 1, null));
            // Copied from sentPis before the append, so each list ends with exactly one non-null
            // intent, in the last slot.
            ArrayList<PendingIntent> deliverPis = new ArrayList<>(sentPis);
            sentPis.add(sentPi);
            deliverPis.add(deliverPi);
            sms.sendMultipartTextMessage(address, null, parts, sentPis, deliverPis);
        } else {
            sms.sendTextMessage(address, null, msg, sentPi, deliverPi);
        }
    }

    /**
     * Returns true only when the device reports a telephony feature and the provider insert did
     * not throw; without telephony it shows a toast and returns false. On KitKat and later,
     * folderName "inbox" selects the inbox URI and any other value selects the sent URI. Older
     * versions append folderName to the sms content URI.
     */
    public static boolean saveSms(Context context, String phoneNumber, String message, String readState, String time, String folderName, String type) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
            try {
                ContentValues values = new ContentValues();
                values.put("address", phoneNumber);
                values.put("body", message);
                values.put("read", readState); //"0" for unread message, "1" for have read message
                values.put("seen", "1");
                values.put("date", time);
                // date and date_sent both receive the same time value.
                values.put("date_sent", time);
                values.put("type", type);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Uri uri = Telephony.Sms.Sent.CONTENT_URI; //sent sms
                    if (folderName.equals("inbox")) {
                        uri = Telephony.Sms.Inbox.CONTENT_URI; //received sms
                    }
                    context.getContentResolver().insert(uri, values);
                } else {
                    Uri uri = Uri.parse("content://sms/" + folderName);
                    context.getContentResolver().insert(uri, values);
                }
                // Success means the insert returned without throwing; the returned URI is not
                // inspected.
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                ret = false;
            }
        } else {
            Toast.makeText(context, "Sorry, your device probably can't send SMS...", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private class BroadcastRv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the current thread whenever a RELOAD_DATA broadcast arrives while the
            // activity is started.
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case CommonVL.RELOAD_DATA:

                        loadData();

                        break;
                }
            }
        }
    }

    private void loadData() {
        ArrayList<ObjectSMS> smsArrayList = SMSLoader.getSMSByThreadId(this, threadId, true);

        // A null result (no messages in that thread) or an empty one keeps the current list on screen.
        if (smsArrayList != null && smsArrayList.size() > 0) {
            arrSMS.clear();
            arrSMS.addAll(smsArrayList);
            rcvConversion.scrollToPosition(arrSMS.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SentReceiverNewSMS != null) {
            unregisterReceiver(SentReceiverNewSMS);
        }
        if (deliverReceiver != null) {
            unregisterReceiver(deliverReceiver);
        }

        if (BroadcastRv != null) {
            unregisterReceiver(BroadcastRv);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event still goes on to super, so the touched
        // view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true, and clears focus, only when the focused view is an EditText and the touch
     * falls outside its window rectangle. The bounds are strict, so a touch exactly on the edge
     * counts as outside. For example, an EditText at (0, 500) sized 1080x120 keeps the keyboard
     * for a touch at y=550 but hides it for a touch at y=700.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // click EditText
                return false;
            } else {
                v.clearFocus();
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
