package com.welreza.phonex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.welreza.phonex.service.SMSService;
import com.welreza.phonex.util.CommonVL;

/**
 * Receives the phone's incoming messages (SMS_DELIVER) and hands sender and body to SMSService,
 * which stores them and notifies. The parts of a multi-part message are joined into one body.
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }

        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }

        Intent service = new Intent(context, SMSService.class);
        service.setAction(CommonVL.RELOAD_DATA);
        service.putExtra("address", messages[0].getOriginatingAddress());
        service.putExtra("msg", body.toString());
        context.startService(service);
    }
}
