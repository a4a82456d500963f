package com.ss.tarang.potluck;

/**
 * Keys describing the state of the GCM registration process.
 */
public class GcmPreferences  {

    /**
     * Key names for flags in shared preferences; renaming one loses any value stored under the old
     * name.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
