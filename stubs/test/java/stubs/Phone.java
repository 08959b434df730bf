/*
 * The phone's part under Robolectric: installs the SMS and contacts provider stand-ins and the
 * radio's SMS service, reports the telephony feature, and fills the providers as the phone's own
 * apps would.
 */
package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {

    private Phone() {
    }

    public static void install() {
        // A single SmsProvider instance answers both the sms and mms-sms authorities, whereas the
        // phone has a separate provider for each.
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms-sms", sms);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The radio's SMS service, which SmsManager.divideMessage asks for the SIM to use: SIM 0.
        Binder binder = new Binder();
        // Every ISms call except asBinder answers with the default of its return type (null, zero
        // or false), unlike the phone's own SMS service, which does the requested work.
        ISms radio = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
        ShadowServiceManager.addBinderService("isms", ISms.class, radio);
        setTelephony(true);
    }

    public static void setTelephony(boolean present) {
        Shadows.shadowOf(context().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, present);
    }

    public static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Stores a message as the phone would; type 1 is inbox, 2 sent and 5 failed. Returns its id. */
    public static long addMessage(String address, int type, boolean read, long date, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("type", type);
        values.put("read", read ? 1 : 0);
        values.put("date", date);
        Uri uri = context().getContentResolver().insert(Uri.parse("content://sms"), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * The radio's SMS_DELIVER broadcast for a message from a numeric address: 3GPP SMS-DELIVER
     * PDUs with the body in UCS-2, split into concatenated parts when it is longer than one.
     */
    public static Intent smsDeliver(String address, String body) {
        int parts = body.length() <= 70 ? 1 : (body.length() + 66) / 67;
        Object[] pdus = new Object[parts];
        for (int i = 0; i < parts; i++) {
            String text = parts == 1 ? body : body.substring(i * 67, Math.min(body.length(), (i + 1) * 67));
            pdus[i] = deliverPdu(address, text, parts == 1 ? null : new byte[]{5, 0, 3, 1, (byte) parts, (byte) (i + 1)});
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        return intent;
    }

    private static byte[] deliverPdu(String address, String text, byte[] header) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                                   // no service centre address
        pdu.write(header == null ? 0x04 : 0x44);        // SMS-DELIVER, with a user data header for parts
        String digits = address.startsWith("+") ? address.substring(1) : address;
        pdu.write(digits.length());
        pdu.write(address.startsWith("+") ? 0x91 : 0x81);
        writeSemiOctets(pdu, digits);
        pdu.write(0);                                   // protocol identifier
        pdu.write(0x08);                                // UCS-2
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        writeSemiOctets(pdu, String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d00",
                now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        int headerLength = header == null ? 0 : header.length;
        pdu.write(headerLength + userData.length);
        if (header != null) {
            pdu.write(header, 0, header.length);
        }
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
