/*
 * Robolectric tests that drive the dashboard, its notifications screen and the contact-us screen
 * against the test backend reached through Host. setUp points Host at the fixed device and
 * backend. Each test then signs in a fresh user, seeds bookings with book() and merchant
 * responses, and only after that builds the activity, so the screen's first dashboard request
 * already sees that data. The helpers text, click and drawer read a label, press a view or press a
 * drawer row. click and drawer return the activity the press started, which is null when the press
 * stays on the same screen or is refused.
 */
package com.ss.tarang.potluck.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.bookmytable.BookMyTableBooking;
import com.ss.tarang.potluck.bookmytable.BookMyTableRestaurants;
import com.ss.tarang.potluck.customdeals.CustomDealsBooking;
import com.ss.tarang.potluck.customdeals.CustomDealsRestaurants;
import com.ss.tarang.potluck.exclusiveoffers.ExclusiveRestaurants;
import com.ss.tarang.potluck.user.Login;
import com.ss.tarang.potluck.user.Profile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The dashboard, notifications and contact us, and the counter and tile rules. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Context returned by Host.device for the fixed test device; the screens under test read its
     * shared preferences and system services.
     */
    private Context app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
    }

    /**
     * The nanoTime-based address gives each call a new user with no bookings, which is why a
     * second signIn inside one test yields an empty notification list.
     */
    private void signIn() {
        Host.signIn(app, "dashboard-" + System.nanoTime() + "@mail.com");
    }

    /** Books for the signed-in user as its request screens would; returns the booking id. */
    private static String book(String type, String... merchants) throws Exception {
        // Posts the BookingData shape the request screens send: BookingId "0" for a new booking,
        // the merchant ids as a JSON array, and a team size of 6 for "BT" and 25 for any other
        // type. For example, book("CD", "201", "202") asks two merchants for a party of 25.
        JSONObject data = new JSONObject().put("BookingType", type).put("BookingId", "0")
                .put("Merchants", new JSONArray(Arrays.asList(merchants))).put("Name", "Jane")
                .put("TeamSize", "BT".equals(type) ? "6" : "25").put("DateTime", "2099-01-01 20:00");
        // The new id is read from ResponseData.BookingData.BookingId of the reply so callers can
        // pass it straight to merchantRespond.
        return Host.post("PLbookingrequest", Host.DEVICE_ID, new JSONObject().put("BookingData", data))
                .getJSONObject("ResponseData").getJSONObject("BookingData").getString("BookingId");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Robolectric records started intents; this pops the next one, or null when the click
        // started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent drawer(Activity a, int position) {
        ListView list = a.findViewById(R.id.navigation_drawer);
        // performItemClick needs a row view, so the adapter builds one for the position and the
        // drawer's item listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(a).getNextStartedActivity();
    }


    @Test
    public void homeShowsCountersStoresConfigAndOpensTilesDrawerAndBell() throws Exception {
        signIn();
        // Seeds the counters. One CD booking answered by both merchants gives "(2)New Responses"
        // on the CD tile. Of the two BT bookings, only the one confirmed by merchant 101 counts,
        // giving "(1)".
        String cd = book("CD", "201", "202");
        Host.backend().merchantRespond(cd, "201", "respond", "10% off");
        Host.backend().merchantRespond(cd, "202", "respond", "Free drinks");
        Host.backend().merchantRespond(book("BT", "101"), "101", "confirm", "Table 4");
        book("BT", "102");
        AppCompatActivity dash = Robolectric.buildActivity(Dashboard.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // The counters and the stored hour limits arrive from the backend asynchronously, so the
        // test waits for both the CD label and the BTMAXHOURS key before asserting.
        Host.waitFor(() -> text(dash, R.id.cdNewResponses).equals("(2)New Responses")
                && prefs.contains("BTMAXHOURS"));
        assertEquals("(1)New Responses", text(dash, R.id.btNewResponses));
        assertEquals(Arrays.asList(1, 10, 744, 744), Arrays.asList(prefs.getInt("BTMINHOURS", 0),
                prefs.getInt("CDMINHOURS", 0), prefs.getInt("CDMAXHOURS", 0), prefs.getInt("BTMAXHOURS", 0)));

        // With requests on file, the CD and BT tiles open their booking screens, and the CD intent
        // carries navigationMode "dashboard".
        Intent next = click(dash, R.id.cdlayout);
        assertEquals(CustomDealsBooking.class.getName(), next.getComponent().getClassName());
        assertEquals("dashboard", next.getStringExtra("navigationMode"));
        assertEquals(BookMyTableBooking.class.getName(), click(dash, R.id.btLayout).getComponent().getClassName());
        assertEquals(ExclusiveRestaurants.class.getName(), click(dash, R.id.eoLayout).getComponent().getClassName());

        shadowOf(dash).clickMenuItem(R.id.notification);
        assertEquals(LocalNotification.class.getName(),
                shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        Fragment home = dash.getSupportFragmentManager().findFragmentById(R.id.container);
        // Drawer row 0 swaps in a fresh home fragment instead of starting an activity, so no
        // intent is expected. The wait checks that the container holds a new fragment and that its
        // counters reload to the same values.
        assertNull(drawer(dash, 0));
        Host.waitFor(() -> dash.getSupportFragmentManager().findFragmentById(R.id.container) != home
                && text(dash, R.id.cdNewResponses).equals("(2)New Responses"));
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Dashboard.HomeFragment);

        Intent profile = drawer(dash, 1);
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isCancel", false));
        assertEquals(ContactUs.class.getName(), drawer(dash, 2).getComponent().getClassName());
        // Drawer row 3 logs out: it starts Login and finishes the dashboard, and building Login
        // from that intent leaves login_status at 0 in preferences.
        Intent logout = drawer(dash, 3);
        assertEquals(Login.class.getName(), logout.getComponent().getClassName());
        assertTrue(dash.isFinishing());
        Robolectric.buildActivity(Login.class, logout).setup();
        assertEquals(0, prefs.getInt(app.getString(R.string.login_status), 0));
    }

    @Test
    public void tilesOpenRestaurantsWithoutRequestsCountersRefreshOnReturnAndNeedNetwork() throws Exception {
        signIn();
        // Only a BT booking exists, so the CD counter stays at zero and here both tiles open their
        // restaurant lists.
        Host.backend().merchantRespond(book("BT", "101"), "101", "confirm", "");
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dash = controller.get();
        Host.waitFor(() -> text(dash, R.id.btNewResponses).equals("(1)New Responses"));
        assertEquals("(0)New Responses", text(dash, R.id.cdNewResponses));
        Intent next = click(dash, R.id.cdlayout);
        assertEquals(CustomDealsRestaurants.class.getName(), next.getComponent().getClassName());
        assertEquals("dashboard", next.getStringExtra("navigationMode"));
        next = click(dash, R.id.btLayout);
        assertEquals(BookMyTableRestaurants.class.getName(), next.getComponent().getClassName());
        assertEquals("dashboard", next.getStringExtra("navigationMode"));

        Host.backend().merchantRespond(book("CD", "203"), "203", "respond", "Buffet for 25");
        // Cycling the controller through stop and restart makes the dashboard reload its counters,
        // picking up the CD response added after it was first shown. With that response, the CD
        // tile then opens the booking screen.
        controller.pause().stop().restart().start().resume();
        Host.waitFor(() -> text(dash, R.id.cdNewResponses).equals("(1)New Responses"));
        assertEquals(CustomDealsBooking.class.getName(), click(dash, R.id.cdlayout).getComponent().getClassName());

        // With no active network, the BT tile starts nothing and shows the network_msg dialog
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(click(dash, R.id.btLayout));
        assertEquals(app.getString(R.string.network_msg), Host.dialogMessage());
    }

    @Test
    public void anEmptyRequestCountLeavesTheOtherCountsAndTiles() {
        signIn();
        // Canned reply in which CD has an empty Request count but Response "2". The test checks
        // that the CD label still shows 2, the BT label shows 1, BT opens its bookings and CD
        // opens its restaurants.
        Host.answerNext("PLdashboard", "{\"ResponseCode\":\"11111\",\"ResponseData\":{\"DashboardData\":"
                + "{\"DashboardDetails\":{\"CD\":{\"Request\":\"\",\"Response\":\"2\"},"
                + "\"BT\":{\"Request\":\"1\",\"Confirm\":\"1\"}}}}}");
        Dashboard dash = Robolectric.buildActivity(Dashboard.class).setup().get();
        Host.waitFor(() -> text(dash, R.id.cdNewResponses).equals("(2)New Responses"));
        assertEquals("(1)New Responses", text(dash, R.id.btNewResponses));
        assertEquals(BookMyTableBooking.class.getName(), click(dash, R.id.btLayout).getComponent().getClassName());
        assertEquals(CustomDealsRestaurants.class.getName(), click(dash, R.id.cdlayout).getComponent().getClassName());
    }

    @Test
    public void notificationsListNewestFirstOrTheNoDataText() throws Exception {
        signIn();
        Host.backend().merchantRespond(book("CD", "201"), "201", "respond", "10% off");
        LocalNotification list = Robolectric.buildActivity(LocalNotification.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_notifications);
        // One CD booking with one merchant response yields two notifications. Host.texts flattens
        // the list's text views, so index 0 and 1 are the newest row's title and body, and index 2
        // is the older row's title.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        List<String> texts = Host.texts(rv);
        assertEquals("New Response", texts.get(0));
        assertTrue(texts.get(1).startsWith("The Banquet Hall has responded"));
        assertEquals("Booking Received", texts.get(2));
        assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());

        // A second signIn switches to a new user with no bookings, so the screen hides the list
        // and shows the noData text.
        signIn();
        LocalNotification empty = Robolectric.buildActivity(LocalNotification.class).setup().get();
        Host.waitFor(() -> empty.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rv_notifications).getVisibility());
        assertEquals("No notifications", text(empty, R.id.noData));
    }

    @Test
    public void notificationsOfflineShowTheNoNetworkMessage() {
        signIn();
        // Clearing the active network before the screen starts makes its load stop at once with
        // the no-network dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LocalNotification.class).setup();
        assertEquals("No Network! Please check and Retry.", Host.dialogMessage());
    }

    @Test
    public void contactUsCallsSupportOpensNotificationsAndGoesBack() {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The call button fires ACTION_CALL with a tel: URI built from support_call_number.
        Intent call = click(contact, R.id.callButton);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.support_call_number), call.getDataString());
        View root = contact.findViewById(android.R.id.content);
        Host.withText(root, "Notifications").performClick();
        assertEquals(LocalNotification.class.getName(),
                shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        // Back returns to the dashboard with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
        Host.withText(root, "Back").performClick();
        Intent back = shadowOf(contact).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(contact.isFinishing());
    }
}
