/*
 * Takes an incoming text message handed in by a RELOAD_DATA command and stores it in the system
 * SMS provider as an unread inbox row. When the row is saved, it rebroadcasts RELOAD_DATA with the
 * same extras and posts a notification. Tapping that notification sends the notification action
 * back to this service, which looks up the thread id for the sender and opens the conversation
 * screen. The address and msg fields carry the latest message from onStartCommand into
 * buildNotification, so they must be set before the notification is built.
 */
package com.welreza.phonex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welreza.phonex.R;
import com.welreza.phonex.activity.ConversionSMSActivity;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.util.CommonVL;
import com.welreza.phonex.util.CommonVL.ActionNotification;

public class SMSService extends Service {

    //===========================================================================================================================Variable
    private static final String TAG = SMSService.class.getSimpleName();
    /**
     * onDestroy unregisters this receiver only when it is non-null.
     */
    private BroadcastReceiver receiver;
    private LayoutInflater inflater;
    private View mView;
    private LinearLayout llServiceView;
    /**
     * Holds the sender of the latest command. It is overwritten on each command and becomes null
     * if the intent lacks the extra.
     */
    private String address = "";
    private String msg = "";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams params;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only driven by start
        // commands.
        return null;
    }

    //===========================================================================================================================Service Method
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action!=null) {
            switch (action) {
                // Handles a new message: it saves the message first, then tells listeners and the
                // user.
                case CommonVL.RELOAD_DATA:
                    address = intent.getStringExtra("address");
                    msg = intent.getStringExtra("msg");


                    Intent mIntent = new Intent();
                    mIntent.setAction(CommonVL.RELOAD_DATA);
                    mIntent.putExtra("address", address);
                    mIntent.putExtra("msg", msg);
                    // Arguments: read state "0" marks the row unread, the time is the current
                    // epoch milliseconds as a decimal string, the folder is "inbox" and type "1"
                    // is the provider's inbox message type.
                    boolean isSave = saveSms(address, msg,"0", System.currentTimeMillis() + "","inbox","1");
                    // The broadcast and notification happen only when the insert succeeded, so
                    // listeners never reload for a message that was not stored.
                    if (isSave) {
                        sendBroadcast(mIntent);
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(CommonVL.NotificationId, buildNotification());
                    }
                    break;
                // Reached when the user taps the notification built below, whose intent carries
                // the sender address.
                case ActionNotification.Key:
                    address = intent.getStringExtra(ActionNotification.Address);

                    int threadId = ConversionSMSLoader.getThreadIdByNumber(this, address);
                    Intent mIntentNotification = new Intent(this, ConversionSMSActivity.class);
                    mIntentNotification.setAction(ActionNotification.Key);
                    // A service has no task of its own to start the screen in.
                    mIntentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The conversation screen receives only the thread id, not the address.
                    mIntentNotification.putExtra(ActionNotification.ThreadId, threadId);
                    startActivity(mIntentNotification);
                    break;
            }
        }
        // Each action is done by now, so the service stops once no later command is pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    //===========================================================================================================================Method
    private Notification buildNotification() {
        // Reads the address and msg fields, so it reflects whichever message was handled most
        // recently.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_small);
        RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.notification_big);

        notificationLayout.setTextViewText(R.id.tvAddressNoti, address);
        notificationLayout.setTextViewText(R.id.tvContentNoti, msg);
        notificationLayoutExpanded.setTextViewText(R.id.tvAddressNoti, address);
        notificationLayoutExpanded.setTextViewText(R.id.tvContentNoti, msg);

        // The tap targets this service rather than an activity, so the thread lookup happens in
        // onStartCommand before the screen opens.
        Intent notificationIntent = new Intent(this, SMSService.class);
        notificationIntent.setAction(ActionNotification.Key);
        notificationIntent.putExtra(ActionNotification.Address, address);
        // Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT puts the current
        // sender's address into the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification on tap. The custom collapsed and expanded layouts
        // show the same address and text as the plain title and content.
        builder.setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setContentTitle(address)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayoutExpanded)
                .setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Returns true only when the device reports a telephony feature and the insert throws nothing.
     * Otherwise it returns false, and a device without telephony also gets a short toast. The same
     * time string fills both DATE and DATE_SENT, and SEEN is always 1 whatever readState says.
     */
    public boolean saveSms(String phoneNumber, String message,String readState, String time, String folderName,String type) {
        boolean ret = false;
        PackageManager packageManager = this.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
            try {
                ContentValues values = new ContentValues();
                values.put(Telephony.TextBasedSmsColumns.ADDRESS, phoneNumber);
                values.put(Telephony.TextBasedSmsColumns.BODY, message);
                values.put(Telephony.TextBasedSmsColumns.READ, readState);
                values.put(Telephony.TextBasedSmsColumns.DATE, time);
                values.put(Telephony.TextBasedSmsColumns.DATE_SENT, time);
                values.put(Telephony.Sms.SEEN, 1);
                values.put(Telephony.TextBasedSmsColumns.TYPE, type);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Uri uri = Telephony.Sms.Sent.CONTENT_URI;
                    if (folderName.equals("inbox")) {
                        uri = Telephony.Sms.Inbox.CONTENT_URI;
                    }

                    this.getContentResolver().insert(
                            uri, values);
                }
                else {
                    this.getContentResolver().insert(
                            Uri.parse("content://sms/" + folderName), values);
                }

                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                ret = false;
            }
        }
        else {
            Toast.makeText(
                    this,
                    "Sorry, your device probably can't send SMS...",
                    Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * Broadcasts a bare action with no extras.
     */
    private void sendFromService(String action) {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        sendBroadcast(mIntent);
    }
}
