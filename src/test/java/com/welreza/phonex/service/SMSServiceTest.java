/*
 * Drives SMSService end to end. deliver sends the SMS_DELIVER broadcast built by Phone.smsDeliver,
 * idles the main looper so the app's receiver handles it, then starts SMSService with the intent
 * that the receiver started. The tests check four things: that an incoming message is stored
 * unread in the inbox; that it appears in an open MainActivity's list and in a notification; that
 * replaying the notification's intent opens ConversionSMSActivity on the latest sender's thread;
 * and that without the telephony feature nothing is stored or shown, only a toast.
 */
package com.welreza.phonex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.activity.ConversionSMSActivity;
import com.welreza.phonex.activity.MainActivity;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.dataloader.SMSLoader;
import com.welreza.phonex.object.ObjectSMS;
import com.welreza.phonex.util.CommonVL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SMSServiceTest {

    private Application app;

    @Before
    public void setUp() {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** The radio's broadcast reaches the app's receiver, and the service it starts runs. */
    private SMSService deliver(String address, String body) {
        app.sendBroadcast(Phone.smsDeliver(address, body));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service the receiver asked for but does not run it, so run
        // builds the service from that intent.
        return run(shadowOf(app).getNextStartedService());
    }

    private SMSService run(Intent intent) {
        // startCommand passes flags 0 and start id 1; get returns the service instance so that its
        // shadow can be inspected.
        return Robolectric.buildService(SMSService.class, intent).create().startCommand(0, 1).get();
    }

    /** The message notification that the status bar holds, or null. */
    private Notification shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(CommonVL.NotificationId);
    }

    private String shown(android.widget.RemoteViews views, int id) {
        // Inflating the RemoteViews with no parent gives a real view tree whose TextView text can
        // be read.
        View view = views.apply(app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void incomingMessageStoredReloadedAndNotified() {
        // The activity is created before delivery so that its conversation list exists to be
        // reloaded.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        SMSService service = deliver("+15550101", "hello there");
        // A second idle lets anything the service posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<ObjectSMS> all = SMSLoader.getAllSMS(app);
        assertEquals(1, all.size());
        assertEquals("+15550101", all.get(0).getAddress());
        assertEquals("hello there", all.get(0).getMsg());
        assertEquals("inbox", all.get(0).getFolderName());
        assertEquals("0", all.get(0).getReadState());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcvConversion)).getAdapter().getItemCount());

        // The service did not stay in the foreground and stopped itself. The notification checked
        // below is the one held under CommonVL.NotificationId.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification notification = shown();
        assertEquals("+15550101", shown(notification.contentView, R.id.tvAddressNoti));
        assertEquals("hello there", shown(notification.contentView, R.id.tvContentNoti));
        // The expanded view must show the body as well as the collapsed one.
        assertEquals("hello there", shown(notification.bigContentView, R.id.tvContentNoti));
    }

    @Test
    public void notificationTapOpensLatestSendersThread() {
        // Ten pieces "part 0 " to "part 9 " of 7 characters plus ten of 8 make 150 characters.
        // That is over 70, so smsDeliver splits it into (150 + 66) / 67 = 3 PDUs, which the app
        // must join back together.
        StringBuilder longBody = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            longBody.append("part ").append(i).append(' ');
        }
        deliver("5550101", "first");
        deliver("5550202", longBody.toString());
        int second = ConversionSMSLoader.getThreadIdByNumber(app, "5550202");
        assertEquals(longBody.toString(), SMSLoader.getLastSMSByThreadId(app, second).getMsg());

        // Replays the notification's content intent into SMSService, as a tap would deliver it.
        // The intent must carry the latest sender's thread.
        run(shadowOf(shown().contentIntent).getSavedIntent());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversionSMSActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CommonVL.ActionNotification.Key, opened.getAction());
        // The activity is started from a service, not from an activity, so the new-task flag is
        // required.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A positive id ensures the -1 default of getIntExtra cannot match by chance.
        assertTrue(second > 0);
        assertEquals(second, opened.getIntExtra(CommonVL.ActionNotification.ThreadId, -1));
    }

    @Test
    public void withoutTelephonyNothingIsStored() {
        // The feature is switched off after setUp has turned it on, and before the message
        // arrives.
        Phone.setTelephony(false);

        deliver("5550101", "hello");

        assertEquals(0, SMSLoader.getAllSMS(app).size());
        assertNull(shown());
        assertEquals("Sorry, your device probably can't send SMS...", ShadowToast.getTextOfLatestToast());
    }
}
