/*
 * Fetches a push token for the sender id held in string resources and reports the outcome through
 * one local REGISTRATION_COMPLETE broadcast. The broadcast carries every extra the service was
 * started with, plus "gcmId" when the fetch succeeded. SENT_TOKEN_TO_SERVER in the default shared
 * preferences is set true or false to match the outcome.
 */
package com.ss.tarang.potluck;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the push token and broadcasts REGISTRATION_COMPLETE with the extras the service was
 * started with plus "gcmId"; Login and Registration then send their request.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        // IntentService uses this name for its worker thread, so onHandleIntent runs off the main
        // thread and may block on the token fetch.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent registrationComplete = new Intent(GcmPreferences.REGISTRATION_COMPLETE);
        // If the intent is null or has no extras, the broadcast is still sent, just without copied
        // extras.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            registrationComplete.putExtras(extras);
        }
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            registrationComplete.putExtra("gcmId", token);
            // The flag only records that a token was obtained; nothing in this method contacts the
            // app's own server.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // On any exception no "gcmId" extra is added, so a receiver reading it gets null.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // This line is outside the try, so the broadcast goes out whether or not the fetch
        // succeeded, and a waiting listener is answered once per handled intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
