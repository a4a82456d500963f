/*
 * Turns each incoming GCM downstream message into a system notification. onMessageReceived pulls
 * the title, message and type strings from the data bundle and passes them to sendNotification.
 * sendNotification reads the login_status flag from the app's private shared preferences to choose
 * the screen that a tap opens. Logged-in users are routed by type code to custom deals, table
 * bookings or the dashboard, and anyone else goes to Login. Every notification is posted with id
 * 0, so a new message replaces the one still showing.
 */
package com.ss.tarang.potluck;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ss.tarang.potluck.bookmytable.BookMyTableBooking;
import com.ss.tarang.potluck.customdeals.CustomDealsBooking;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.user.Login;

public class PotluckGcmListenerService extends GcmListenerService {
    public String TAG = "PotluckGcmListenerService";

    private SharedPreferences mPref;

    public PotluckGcmListenerService(){
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from,data);
        // Missing keys come back as null, and a null type later falls through to the dashboard
        // branch.
        String message = data.getString("message");
        String title = data.getString("title");
        String type = data.getString("type");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        sendNotification(title,message,type);
    }
    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String title,String message,String type) {
        // The preferences are read fresh for each message, so a login or logout since the last
        // message is honoured; login_status 1 means logged in, and an absent value reads as 0.
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        Intent intent;
        if(mPref.getInt(getString(R.string.login_status), 0)==1) {
            // The match ignores case, so "cd" or "Cd" also opens custom deals, while any other or
            // null type opens the dashboard.
            if("CD".equalsIgnoreCase(type)) {
                intent = new Intent(this, CustomDealsBooking.class);
            }else if("BT".equalsIgnoreCase(type)){
                intent = new Intent(this, BookMyTableBooking.class);
            }else
                intent = new Intent(this, Dashboard.class);
        }else{
            intent = new Intent(this, Login.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Together with NEW_TASK, CLEAR_TASK makes the chosen screen the root of a fresh task and
        // drops whatever activities the app had open.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent at most once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern {1000, 1000} waits one second and then vibrates for one second, the
        // LED blinks red three seconds on and three off, and auto-cancel removes the notification
        // once tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification3)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000})
                .setLights(Color.RED,3000,3000)
                .setColor(getResources().getColor(R.color.action_bar_color))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
