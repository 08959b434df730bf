/*
 * Holds the shared strings used as intent actions and extra keys, plus fixed numeric ids, so
 * senders and receivers refer to the same values.
 */
package com.welreza.phonex.util;

public class CommonVL {
    public static final class ActionChoiceContact{
        /**
         * ActionChoiceContact.Key and ActionSMS.Key share the value "Key", so they cannot be told
         * apart.
         */
        public static final String Key = "Key";
        public static final String Contact = "Contact";
    }
    public static final class ActionConversion{
        public static final String Key = "KeyConversion";
        public static final String ThreadId = "ThreadId";
    }

    public static final class ActionSMS{
        public static final String Key = "Key";
    }

    public static final class ActionNotification{
        public static final String Key = "KeyNotification";
        /**
         * This has the same text as ActionConversion.ThreadId, so either constant reads the same
         * extra.
         */
        public static final String ThreadId = "ThreadId";
        public static final String Address = "Address";
    }

    public static final String RELOAD_DATA = "RELOAD_DATA";
    public static final String NUMBER = "NUMBER";

    /**
     * Reused for every message notification, so only one is shown at a time.
     */
    public static final int NotificationId = 999;


    public static final long sentId = -1;
    public static final long deliverId = -2;
    public static final long seenId = -3;
}
