/*
 * The start: boots the app under Robolectric as a phone would and runs it on the user's input.
 * It registers the provider stand-ins, reports telephony, loads the input's contacts and stored
 * messages, opens MainActivity (the launcher), delivers each arriving message to the app's own
 * SMSReceiver as an SMS_DELIVER broadcast, runs the services the app starts, and prints what the
 * list and the notification show. It writes a PNG of the screen to target/screen.png.
 *
 * Run (see README): mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dinput=FILE
 */
package stubs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.activity.MainActivity;
import com.welreza.phonex.service.SMSService;
import com.welreza.phonex.util.CommonVL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        String input = System.getProperty("input");
        if (input == null) {
            throw new IllegalArgumentException("name the input file with -Dinput=FILE");
        }
        Phone.install();
        List<String[]> arriving = new ArrayList<>();
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 2);
            String[] f = words[1].split("\\s*\\|\\s*", words[0].equals("message") ? 5 : 2);
            switch (words[0]) {
                case "contact":
                    Phone.addContact(f[0], f[1]);
                    break;
                case "message":
                    int type = f[1].equals("in") ? 1 : f[1].equals("sent") ? 2 : 5;
                    Phone.addMessage(f[0], type, f[2].equals("read"), dates.parse(f[3]).getTime(), f[4]);
                    break;
                case "arrive":
                    arriving.add(f);
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        printList(main);

        for (String[] message : arriving) {
            System.out.println("Arrives from " + message[0] + ": " + message[1]);
            app.sendBroadcast(Phone.smsDeliver(message[0], message[1]));
            idle();
            Intent started;
            while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
                // Each started service gets a new instance, with start id 1 every time, and it is
                // never destroyed. The platform instead reuses a service that is already running,
                // counts start ids upward and calls onDestroy once the service stops.
                Robolectric.buildService(SMSService.class, started).create().startCommand(0, 1);
                idle();
            }
        }
        if (!arriving.isEmpty()) {
            printList(main);
        }
        Notification notification = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CommonVL.NotificationId);
        if (notification != null) {
            View shown = notification.contentView.apply(app, null);
            System.out.println("Notification: " + text(shown, R.id.tvAddressNoti) + ": " + text(shown, R.id.tvContentNoti));
        }
        writeScreen(main, new File("target/screen.png"));
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as the app's adapter draws it: name, date, snippet and label. */
    private static void printList(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rcvConversion);
        RecyclerView.Adapter adapter = list.getAdapter();
        System.out.println("Conversations (" + adapter.getItemCount() + "):");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            String label = text(row, R.id.tvMessageType);
            System.out.println("  " + text(row, R.id.tvMessageSender) + " | " + text(row, R.id.tvMessageTimeSent)
                    + " | " + text(row, R.id.tvMessageContent) + (label.isEmpty() ? "" : " | " + label));
        }
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void writeScreen(MainActivity main, File file) throws Exception {
        View decor = main.getWindow().getDecorView();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
