/*
 * Robolectric tests for push notifications and push token refresh. push starts
 * PotluckGcmListenerService with the extras of a delivered message and reads the notification
 * posted under id 0. target unwraps the activity intent held inside that notification's
 * PendingIntent. loggedIn writes the login status the service consults when choosing the target
 * screen. refresh chains GcmIdListenerService to GcmIntentService by hand, collects the
 * REGISTRATION_COMPLETE broadcasts, and checks that exactly one arrives per refresh.
 */
package com.ss.tarang.potluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.ss.tarang.potluck.bookmytable.BookMyTableBooking;
import com.ss.tarang.potluck.customdeals.CustomDealsBooking;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.user.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Push message notifications and push token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        // Host.device resets the shared LocalBroadcastManager, so receivers registered by earlier
        // tests do not add to the received list.
        app = Host.device(Host.DEVICE_ID);
    }

    private void loggedIn(int status) {
        app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.login_status), status).commit();
    }

    /** Delivers a push message as the push service would; returns the notification posted. */
    private Notification push(String title, String message, String type) {
        // "type" is left off when null, which tests the service's fallback target.
        Intent delivery = new Intent(app, PotluckGcmListenerService.class).putExtra("from", "sender")
                .putExtra("title", title).putExtra("message", message);
        if (type != null) {
            delivery.putExtra("type", type);
        }
        Robolectric.buildService(PotluckGcmListenerService.class, delivery).create().startCommand(0, 1);
        // The service must post under id 0. Each push replaces the previous notification, so every
        // call returns the one it just caused.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static Intent target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageNotificationOpensTheCustomDealBookings() {
        loggedIn(1);
        Notification n = push("New Response", "Royal Feast has responded", "CD");
        assertNotNull(n);
        assertEquals("New Response", shadowOf(n).getContentTitle().toString());
        assertEquals("Royal Feast has responded", shadowOf(n).getContentText().toString());
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(CustomDealsBooking.class.getName(), target(n).getComponent().getClassName());
        int flags = target(n).getFlags();
        // Both flags must be present so that tapping the notification opens the screen in a fresh
        // task.
        assertTrue((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void notificationTargetFollowsTypeAndLoginState() {
        loggedIn(1);
        // Lower-case "cd" must route like "CD", so the type comparison has to ignore case.
        assertEquals(CustomDealsBooking.class.getName(), target(push("t", "m", "cd")).getComponent().getClassName());
        assertEquals(BookMyTableBooking.class.getName(), target(push("t", "m", "BT")).getComponent().getClassName());
        // "EO" and a missing type both fall back to Dashboard.
        assertEquals(Dashboard.class.getName(), target(push("t", "m", "EO")).getComponent().getClassName());
        assertEquals(Dashboard.class.getName(), target(push("t", "m", null)).getComponent().getClassName());
        // With status 0, every type opens Login instead of a bookings screen.
        loggedIn(0);
        assertEquals(Login.class.getName(), target(push("t", "m", "CD")).getComponent().getClassName());
        assertEquals(Login.class.getName(), target(push("t", "m", "BT")).getComponent().getClassName());
    }

    @Test
    public void tokenRefreshFetchesAFreshTokenAndBroadcastsIt() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(GcmPreferences.REGISTRATION_COMPLETE));

        String first = refresh(received);
        assertNotNull(first);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false));
        // Deleting the instance ID makes the next getToken return a new token, which the
        // assertNotEquals below relies on.
        InstanceID.getInstance(app).deleteInstanceID();
        String second = refresh(received);
        assertNotNull(second);
        assertNotEquals(first, second);
    }

    /** The token changes: the listener is started as Android would, then the service it starts. */
    private String refresh(List<Intent> received) {
        received.clear();
        // Starting the listener is how a token change reaches the app. The listener must start
        // GcmIntentService, whose intent is captured here rather than run.
        Robolectric.buildService(GcmIdListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the token fetch completes
        // before the looper is idled.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // LocalBroadcastManager delivers on the main looper, so the receiver only runs once the
        // looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // received was cleared at the start of this method, so a size of 1 means one broadcast per
        // handled intent.
        assertEquals(1, received.size());
        return received.get(0).getStringExtra("gcmId");
    }
}
