/*
 * The phone's part under Robolectric: installs the SMS and contacts provider stand-ins, reports
 * the telephony feature, and fills the providers as the phone's own apps would.
 */
package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public final class Phone {

    private Phone() {
    }

    public static void install() {
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms-sms", sms);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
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

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
