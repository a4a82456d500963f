/*
 * Robolectric tests for how Splash routes the user. runSplash first advances the main looper 1900
 * ms and checks that nothing has started yet. It then advances 100 ms more, checks that Splash is
 * finishing, and opens the started screen with Host.follow. Each test seeds the login status in
 * the app's named preferences before Splash runs.
 */
package com.ss.tarang.potluck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.user.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Splash routes to Login or Dashboard after 2 s; isAppExit clears the stored login. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Context app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        // Starts the local backend and points the app at it, because the screens Splash opens may
        // request data.
        Host.backend();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    private Activity runSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // Stopping 100 ms short proves the route is not taken early; together the two steps total
        // exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        // follow throws an AssertionError if Splash started no activity.
        return Host.follow(splash);
    }

    @Test
    public void loggedOutOpensLogin() {
        assertEquals(Login.class, runSplash(null).getClass());
    }

    @Test
    public void loggedInOpensDashboardWithItsTiles() {
        prefs().edit().putInt(app.getString(R.string.login_status), 1).commit();
        Activity dashboard = runSplash(null);
        assertEquals(Dashboard.class, dashboard.getClass());
        assertNotNull(dashboard.findViewById(R.id.cdlayout));
        assertNotNull(dashboard.findViewById(R.id.btLayout));
        assertNotNull(dashboard.findViewById(R.id.eoLayout));
    }

    @Test
    public void appExitClearsTheStoredLogin() {
        prefs().edit().putInt(app.getString(R.string.login_status), 1).commit();
        Intent exit = new Intent(app, Splash.class).putExtra("isAppExit", true);
        assertEquals(Login.class, runSplash(exit).getClass());
        // 0 is also the default, so this passes whether the key was reset to 0 or removed.
        assertEquals(0, prefs().getInt(app.getString(R.string.login_status), 0));
    }
}
