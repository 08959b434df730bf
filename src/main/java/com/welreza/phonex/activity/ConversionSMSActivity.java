/*
 * Shows one message thread and sends replies into it. onCreate builds the list, the two status
 * PendingIntents and three receivers, then calls loadData. onStart and onStop register and remove
 * the receivers, so they act only while the screen is visible. A reply goes out through
 * NewSMSActivity.sendSms. SentReceiver then stores it and sets statusId, DeliverReceiver moves
 * statusId on to delivered, and a RELOAD_DATA broadcast just reloads. Each of these paths ends in
 * loadData, which refills arrSMS in place and notifies the adapter.
 */
package com.welreza.phonex.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.SMSAdapter;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.dataloader.SMSLoader;
import com.welreza.phonex.method.UtilLog;
import com.welreza.phonex.object.ObjectSMS;
import com.welreza.phonex.util.CommonVL;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One thread, oldest message first, opened from the list (ActionConversion.Key) or from a
 * notification (ActionNotification.Key), both with the thread id under "ThreadId". Replies go
 * through SmsManager; status rows follow the newest message.
 */
public class ConversionSMSActivity extends AppCompatActivity implements View.OnClickListener, SMSAdapter.OnItemLongClickListener {

    private static final String TAG = ConversionSMSActivity.class.getSimpleName();

    private TextView tvTitle;
    private Button btnInfo, btnSend;
    private EditText edtContent;
    private RecyclerView rcvSMS;

    private SMSAdapter adapter;
    private ArrayList<ObjectSMS> arrSMS;

    /**
     * Thread id from the launching intent, or -1 when the extra is absent; every load and every
     * markAsRead uses it.
     */
    private int threadId;
    /**
     * Number of the newest message, set by loadData. Replies and the info screen use it, so it
     * stays null until a thread with messages has loaded.
     */
    private String address;
    /**
     * Text of the last reply sent. SentReceiver stores this value when the send result arrives, so
     * it must outlive the cleared input box.
     */
    private String msg;
    /**
     * CommonVL.sentId after a reply is sent, CommonVL.deliverId once it is delivered, 0 before.
     */
    private long statusId;

    /**
     * Action strings of the sent and delivered broadcasts; the PendingIntents and the receivers'
     * filters must use the same values.
     */
    private String SENT = "SMS_SENT";
    private String DELIVERED = "SMS_DELIVERED";
    private static final String EXTRA_SENT_TOKEN = "sent_token";
    /**
     * Random for each instance and carried in the sent intent, so SentReceiver can ignore sent
     * results for another screen's message.
     */
    private final String sentToken = UUID.randomUUID().toString();
    private PendingIntent sentPi;
    private PendingIntent deliverPi;
    private BroadcastReceiver sentReceiver, deliverReceiver, BroadcastRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_sms);

        tvTitle = findViewById(R.id.tvTitle);
        btnInfo = findViewById(R.id.btnInfo);
        btnSend = findViewById(R.id.btnSend);
        edtContent = findViewById(R.id.edtContent);
        rcvSMS = findViewById(R.id.rcvSMS);

        btnInfo.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        arrSMS = new ArrayList<>();
        adapter = new SMSAdapter(this, arrSMS, this);
        rcvSMS.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvSMS.setAdapter(adapter);

        // ActionConversion.ThreadId and ActionNotification.ThreadId are the same key.
        threadId = getIntent().getIntExtra(CommonVL.ActionConversion.ThreadId, -1);

        Intent sentIntent = new Intent(SENT);
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra(EXTRA_SENT_TOKEN, sentToken);
        // The token's hash as request code keeps this PendingIntent apart from any other
        // screen's, so none overwrites another's token.
        sentPi = PendingIntent.getBroadcast(this, sentToken.hashCode(), sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Delivery reports carry no token; DeliverReceiver acts on one only while statusId shows a
        // sent reply.
        deliverPi = PendingIntent.getBroadcast(this, 1, new Intent(DELIVERED), 0);

        sentReceiver = new SentReceiver();
        deliverReceiver = new DeliverReceiver();
        BroadcastRv = new BroadcastRv();

        // Loads once here; each later load comes from a receiver.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so sent, delivered and reload broadcasts
        // that arrive while the screen is stopped are not handled here.
        registerReceiver(sentReceiver, new IntentFilter(SENT));
        registerReceiver(deliverReceiver, new IntentFilter(DELIVERED));
        registerReceiver(BroadcastRv, new IntentFilter(CommonVL.RELOAD_DATA));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliverReceiver);
        unregisterReceiver(BroadcastRv);
    }

    /**
     * Loads the thread, marking it read, and adds the status row that follows the newest message.
     */
    private void loadData() {
        ArrayList<ObjectSMS> smsArrayList = SMSLoader.getSMSByThreadId(this, threadId, true);
        // Runs on each load, including reloads caused by a broadcast, so the thread is marked read
        // again every time.
        ConversionSMSLoader.markAsRead(this, threadId);

        // A thread without messages keeps the current list on screen.
        if (smsArrayList != null && smsArrayList.size() > 0) {
            arrSMS.clear();
            arrSMS.addAll(smsArrayList);

            // The list is oldest first, so the newest message is the last one; its number and name
            // head the screen.
            ObjectSMS last = arrSMS.get(arrSMS.size() - 1);
            address = last.getAddress();
            tvTitle.setText(last.getName());

            // Example: if the newest message was received, a Seen row follows it. If it is a reply
            // and statusId is sentId, a Sent row follows. A failed reply resets statusId to 0 and
            // gets no row.
            if ("inbox".equals(last.getFolderName())) {
                addStatusRow(CommonVL.seenId);
            } else if (statusId != 0 && "sent".equals(last.getFolderName())) {
                addStatusRow(statusId);
            }
            adapter.notifyDataSetChanged();
            // Scrolls to the last row, which is the status row when one was added.
            rcvSMS.scrollToPosition(arrSMS.size() - 1);
        }
    }

    /**
     * The row holds only the status id; every other field stays null.
     */
    private void addStatusRow(long id) {
        ObjectSMS status = new ObjectSMS();
        status.setId(id);
        arrSMS.add(status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInfo:
                Intent info = new Intent(this, InfoConversionActivity.class);
                info.putExtra(CommonVL.NUMBER, address);
                startActivity(info);
                break;
            case R.id.btnSend:
                // Trimmed, so text made only of spaces is refused as empty.
                msg = edtContent.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    edtContent.setError("Message can not be null");
                    Toast.makeText(this, "Message can not be null", Toast.LENGTH_SHORT).show();
                } else {
                    // The box is cleared at once, but msg keeps the text until the sent result
                    // stores it.
                    NewSMSActivity.sendSms(SmsManager.getDefault(), address, msg, sentPi, deliverPi);
                    edtContent.setText("");
                }
                break;
        }
    }

    @Override
    public void OnLongClick(int position) {
        // A long press marks the row through the adapter, then every row is redrawn.
        adapter.setOnclickRow(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the reply as sent (type "2") or, for any failure code, failed (type "5"), as
     * NewSMSActivity does, then loads the thread again.
     */
    private class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results without this instance's token are dropped before anything is stored.
            if (!sentToken.equals(intent.getStringExtra(EXTRA_SENT_TOKEN))) {
                return;
            }
            // Any result other than RESULT_OK counts as a failure, for example
            // RESULT_ERROR_NO_SERVICE.
            boolean sent = getResultCode() == Activity.RESULT_OK;
            UtilLog.log_d(TAG, "sent result " + getResultCode());
            statusId = sent ? CommonVL.sentId : 0;
            // The reply is stored under the send-result time, then reloaded, so it becomes the
            // thread's last message.
            NewSMSActivity.saveSms(context, address, msg, "1", "" + System.currentTimeMillis(), "sent", sent ? "2" : "5");
            loadData();
        }
    }

    private class DeliverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves from sent to delivered only once. A report without an earlier successful send,
            // or a second report, changes nothing.
            if (getResultCode() == Activity.RESULT_OK && statusId == CommonVL.sentId) {
                statusId = CommonVL.deliverId;
                loadData();
            }
        }
    }

    private class BroadcastRv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any RELOAD_DATA broadcast reloads the thread and marks it read again.
            loadData();
        }
    }
}
