/*
 * Robolectric tests that drive the custom-deal screens: the restaurant picker, the request form,
 * the bookings list, bidding and booking detail, followed by tests of the edge rules those screens
 * keep. Each test signs in under a new email and registers a monitor that stores a parcelled copy
 * of each started intent in sent. last() reads the newest copy, and follow() opens the next screen
 * from it, so extras must survive parcelling as they would on a device. Server state is seeded
 * with book, respond and confirm through Host before a screen opens, and Host.answerNext replaces
 * one endpoint's next answer. Lists fill after a screen opens, so tests wait with Host.waitFor.
 * The h1200dp height lets these short lists lay out all their rows as children, which the helpers
 * count and read.
 */
package com.ss.tarang.potluck.customdeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.qrscanner.QrScanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Custom Deals restaurants, request, bookings, bidding and detail; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CustomDealsTest {

    /**
     * Comes from Host.device for the test device id and serves for resources, shared preferences
     * and shadowOf(app) popups.
     */
    private Application app;
    /**
     * Made unique with nanoTime so each test signs in under its own address; the request form
     * later shows it pre-filled.
     */
    private String email;
    /** Activities started, each copied through a Parcel as Android does when it starts them. */
    private final List<Intent> sent = new ArrayList<>();
    /**
     * Kept so tearDown removes the same instance it added.
     */
    private Instrumentation.ActivityMonitor monitor;

    /**
     * Runs in the order device, backend, sign-in, monitor, so each screen a test opens sees the
     * signed-in email and each of its starts is recorded.
     */
    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
        email = "cd-" + System.nanoTime() + "@mail.com";
        Host.signIn(app, email);
        // The monitor only records: returning null does not intercept, so each start still goes
        // ahead.
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // The intent is written out and read back from position 0, so an extra that cannot
                // be parcelled fails here instead of passing as the same object.
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                // Without this loader, reading a CustomBooking extra from the copy could not
                // rebuild the class.
                copy.setExtrasClassLoader(CustomBooking.class.getClassLoader());
                parcel.recycle();
                // Appended in start order, so the newest start is the last element.
                sent.add(copy);
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the monitor so its recording stops when the test ends.
        ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
    }

    /* ---------------- helpers ---------------- */

    private Intent last() {
        // Throws IndexOutOfBoundsException when nothing has been started yet.
        return sent.get(sent.size() - 1);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so views are laid out before the
     * method returns.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity started last, from its copy, as Android would. */
    private <T extends Activity> T follow(Class<T> type) {
        // Checks the class first, so a wrong screen fails here and names the class, instead of
        // failing later on a missing view.
        assertEquals(type.getName(), last().getComponent().getClassName());
        return open(type, last());
    }

    /**
     * Collects the first text of each laid-out child, in screen order; the row finders below rely
     * on it.
     */
    private static List<String> rows(RecyclerView rv) {
        List<String> first = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            first.add(Host.texts(rv.getChildAt(i)).get(0));
        }
        return first;
    }

    /**
     * When no row has that first text, indexOf gives -1, getChildAt(-1) gives null, and the caller
     * fails with a NullPointerException.
     */
    private static View row(RecyclerView rv, String first) {
        return rv.getChildAt(rows(rv).indexOf(first));
    }

    /** Taps a row as a finger would: down then up on its centre. */
    private static void tap(RecyclerView rv, String first) {
        View row = row(rv, first);
        // The centre is taken in the RecyclerView's own coordinates, because the events go to rv;
        // a row at y 200 with height 100 gives y = 250.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, and the up comes 50 ms later, well under the long-press
        // timeout, so the pair counts as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that was posted to the main looper before the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Different Drawable instances loaded from one resource share a ConstantState, so comparing
     * states shows whether the box shows checkbox_sel.
     */
    private boolean checked(RecyclerView rv, String name) {
        return row(rv, name).findViewById(R.id.checkBox).getBackground().getConstantState()
                == app.getResources().getDrawable(R.drawable.checkbox_sel).getConstantState();
    }

    /**
     * which is a DialogInterface button constant. Only the newest dialog is pressed, so callers
     * first wait until the right dialog is showing.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a card's menu; picks the entry if one is named, and returns the entries shown. */
    private List<String> menu(View card, String pick) {
        // The menu shows as a popup window whose content is a ListView; the entry views are built
        // straight from its adapter.
        card.findViewById(R.id.bookingMenu).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> entries = new ArrayList<>();
        // The loop keeps going after a click, so all entries are returned. A null pick never
        // equals any text, so the menu only opens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView entry = (TextView) list.getAdapter().getView(i, null, list);
            entries.add(entry.getText().toString());
            if (entry.getText().toString().equals(pick)) {
                list.performItemClick(entry, i, i);
            }
        }
        return entries;
    }

    /** Types into a field as the user would, after tapping into it. */
    private static EditText type(Activity form, int id, String text) {
        // Focus goes to the field before the text changes, so focus-change handling runs as it
        // would when typing.
        EditText field = form.findViewById(id);
        field.requestFocus();
        field.setText(text);
        return field;
    }

    /** Sets the date and time fields to the given number of hours from now. */
    private static void when(Activity form, int hours) {
        // The long literal keeps the product in long arithmetic; 30 hours gives 108,000,000 ms
        // after now.
        Date at = new Date(System.currentTimeMillis() + hours * 3600000L);
        // Locale.US keeps ASCII digits whatever the device locale, so the form parses the text the
        // same way each time.
        type(form, R.id.time, new SimpleDateFormat("HH:mm:ss", Locale.US).format(at));
        type(form, R.id.date, new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(at));
    }

    /** Submits the form and returns the error the given field shows. */
    private static String error(Activity form, int id) {
        // String.valueOf turns a field with no error into "null", so a missing error fails the
        // equality as a mismatch.
        form.findViewById(R.id.submit).performClick();
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    /** A custom-deal request sent from this device, as the request screen would send it. */
    private static String book(String... merchants) throws Exception {
        // These fixed values appear later on the cards and in the detail view, for example "Team
        // Size - 25" and "Date : 01/05/2030".
        JSONObject data = new JSONObject().put("BookingId", "0").put("BookingType", "CD").put("Name", "Jane Doe")
                .put("Email", "jane@example.com").put("Mobile", "9876543210").put("CompanyName", "Acme")
                .put("TeamSize", "25").put("DateTime", "2030-05-01 19:30:00").put("Description", "Buffet for 25")
                .put("Merchants", new JSONArray(Arrays.asList(merchants)));
        // Returns the booking id that the server assigned, which respond and confirm take.
        return Host.post("PLbookingrequest", Host.DEVICE_ID, new JSONObject().put("BookingData", data))
                .getJSONObject("ResponseData").getJSONObject("BookingData").getString("BookingId");
    }

    private static String respond(String bookingId, String merchant, String offer) throws Exception {
        // The ResponseId returned here is what confirm sends back to accept the offer.
        return Host.backend().merchantRespond(bookingId, merchant, "respond", offer)
                .getJSONObject("ResponseData").getString("ResponseId");
    }

    /** The restaurant answers with "Free dessert" and the user confirms that answer. */
    private static void confirm(String bookingId, String merchant) throws Exception {
        // Status "3" with Action "Response" on a response id is the update after which the tests
        // expect "You Have Confirmed".
        Host.post("PLbookingupdate", Host.DEVICE_ID, new JSONObject().put("BookingData", new JSONObject()
                .put("Id", respond(bookingId, merchant, "Free dessert")).put("Status", "3").put("Action", "Response")));
    }

    private static JSONArray bookings() throws Exception {
        JSONObject answer = Host.post("PLbookinglist", Host.DEVICE_ID,
                new JSONObject().put("BookingData", new JSONObject().put("BookingType", "CD")));
        // An answer without ResponseData gives an empty array, so a user with no bookings counts
        // as zero.
        return answer.has("ResponseData")
                ? answer.getJSONObject("ResponseData").getJSONObject("BookingData").getJSONArray("BookingDetails")
                : new JSONArray();
    }

    /**
     * Opens the bookings screen and waits until exactly count cards have been laid out.
     */
    private CustomDealsBooking openBookings(int count) {
        CustomDealsBooking screen = open(CustomDealsBooking.class, new Intent(app, CustomDealsBooking.class));
        RecyclerView rv = screen.findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getChildCount() == count);
        return screen;
    }

    /* ---------------- the screens ---------------- */

    @Test
    public void restaurantsPickAndProceed() {
        Activity screen = open(CustomDealsRestaurants.class, null);
        RecyclerView rv = screen.findViewById(R.id.rv_customDealsRestaurants);
        // The seeded backend lists three restaurants in this order.
        Host.waitFor(() -> rv.getChildCount() == 3);
        assertEquals(Arrays.asList("The Banquet Hall", "Royal Feast", "Lakeside Bistro"), rows(rv));

        // With nothing checked, Proceed shows a dialog and the selected view shows only a toast.
        screen.findViewById(R.id.proceed).performClick();
        assertEquals("Please choose your Restaurants", Host.dialogMessage());
        screen.findViewById(R.id.selectedRestaurants).performClick();
        assertEquals("No Selected Restaurant.", ShadowToast.getTextOfLatestToast());

        tap(rv, "The Banquet Hall");
        tap(rv, "Royal Feast");
        // A second tap unchecks, so Royal Feast ends unchecked and The Banquet Hall stays checked.
        tap(rv, "Royal Feast");
        assertTrue(checked(rv, "The Banquet Hall"));
        assertFalse(checked(rv, "Royal Feast"));

        Spinner area = screen.findViewById(R.id.areaSpinner);
        // Area position 1 hides Royal Feast, and the check on The Banquet Hall survives the
        // filter.
        area.setSelection(1);
        Host.waitFor(() -> rv.getChildCount() == 2);
        assertEquals(Arrays.asList("The Banquet Hall", "Lakeside Bistro"), rows(rv));
        tap(rv, "Lakeside Bistro");
        screen.findViewById(R.id.allRestaurants).performClick();
        Host.waitFor(() -> rv.getChildCount() == 3);
        screen.findViewById(R.id.selectedRestaurants).performClick();
        Host.waitFor(() -> rv.getChildCount() == 2);
        assertEquals(Arrays.asList("The Banquet Hall", "Lakeside Bistro"), rows(rv));

        screen.findViewById(R.id.proceed).performClick();
        assertEquals(CustomDealsRequest.class.getName(), last().getComponent().getClassName());
        // In the seeded data 201 is The Banquet Hall, 202 Royal Feast and 203 Lakeside Bistro, so
        // these are the two checked restaurants.
        assertEquals(Arrays.asList("201", "203"), last().getStringArrayListExtra("merchantIdList"));
    }

    @Test
    public void requestValidatesSendsAndEdits() throws Exception {
        Intent intent = new Intent(app, CustomDealsRequest.class)
                .putStringArrayListExtra("merchantIdList", new ArrayList<>(Arrays.asList("201", "202")));
        Activity form = open(CustomDealsRequest.class, intent);
        assertEquals(email, ((EditText) form.findViewById(R.id.emailId)).getText().toString());
        type(form, R.id.name, "Jane Doe");
        type(form, R.id.companyName, "Acme");
        type(form, R.id.mobileNumber, "9876543210");
        type(form, R.id.specifications, "Buffet for the team");
        // 19 is one below the minimum of 20, so submitting flags this field.
        EditText team = type(form, R.id.teamSize, "19");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Team size must be 20 or more", team.getError().toString());
        team.setText("20");

        // Date and time come from their pickers, three days ahead at 19:30.
        Calendar day = Calendar.getInstance();
        // Three days ahead falls inside the form's default booking window.
        day.add(Calendar.DAY_OF_MONTH, 3);
        for (int id : new int[]{R.id.date, R.id.time}) {
            long t = SystemClock.uptimeMillis();
            // Only ACTION_UP is sent. The instanceof check picks the right picker whichever one
            // the field opened.
            form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
            android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            if (picker instanceof DatePickerDialog) {
                ((DatePickerDialog) picker).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            } else {
                ((TimePickerDialog) picker).updateTime(19, 30);
            }
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Seconds depend on when the time was picked, so the server value is checked only up to
        // the minutes.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        form.findViewById(R.id.submit).performClick();
        // Waits for the support AlertDialog, so a picker still counted as the latest dialog is not
        // mistaken for the confirmation.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your request has been sent.", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the confirmation starts the bookings screen.
        CustomDealsBooking list = follow(CustomDealsBooking.class);

        // Index 0 holds the request just sent; the later length check confirms there is only one.
        JSONObject booked = bookings().getJSONObject(0);
        assertEquals("20", booked.getString("TeamSize"));
        assertTrue(booked.getString("BookedDateTime").startsWith(date + " 19:30:"));
        // The merchant ids reach the server in the order they were given.
        assertEquals("[\"201\",\"202\"]", booked.getJSONArray("Merchants").toString());

        // Edit from the bookings card: the same request is sent again under its id.
        RecyclerView rv = list.findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getChildCount() == 1);
        // The booking's card menu offers Edit, which asks for confirmation before the form opens.
        menu(rv.getChildAt(0), "Edit");
        assertEquals("Do you want to edit this booking?", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The form reopens pre-filled from the booking, with its team size of 20.
        Activity edit = follow(CustomDealsRequest.class);
        assertEquals("20", ((EditText) edit.findViewById(R.id.teamSize)).getText().toString());
        ((EditText) edit.findViewById(R.id.teamSize)).setText("30");
        edit.findViewById(R.id.submit).performClick();
        // Waits for the answer text, because the update is posted and the dialog is replaced only
        // after the reply.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && Host.dialogMessage().contains("updated"));
        assertEquals("Your request has been updated.", Host.dialogMessage());
        JSONArray all = bookings();
        // One booking with the same Id shows that editing rewrote the request instead of adding a
        // second one.
        assertEquals(1, all.length());
        assertEquals(booked.getString("Id"), all.getJSONObject(0).getString("Id"));
        assertEquals("30", all.getJSONObject(0).getString("TeamSize"));
    }

    @Test
    public void bookingsShowStatesAndActions() throws Exception {
        // Four bookings: one with two responses, one confirmed at 203, and two left waiting. Cards
        // are numbered newest first, so book("202") becomes card 1.
        String responded = book("201", "202");
        respond(responded, "201", "Buffet at 900 a head");
        respond(responded, "202", "Biryani feast at 750 a head");
        String confirmed = book("201", "203");
        confirm(confirmed, "203");
        book("203");
        book("202");
        CustomDealsBooking screen = openBookings(4);
        RecyclerView rv = screen.findViewById(R.id.rv_customDealsBooking);
        // A confirmed card shows the restaurant's name where other cards show "Custom Deal". The
        // counter reads "(0) Response" and "(2) Responses".
        assertEquals(Arrays.asList("1 - Custom Deal", "Team Size - 25", "Date : 01/05/2030", "Time : 19:30:00",
                "Status : Awaiting Merchant Response", "(0) Response"), Host.texts(rv.getChildAt(0)));
        // Texts 4 and 5 of a card are its status line and its action label.
        assertEquals(Arrays.asList("Status : You Have Confirmed", "Proceed To Check In"),
                Host.texts(row(rv, "3 - Lakeside Bistro")).subList(4, 6));
        assertEquals(Arrays.asList("Status : Merchant has Responded", "(2) Responses"),
                Host.texts(row(rv, "4 - Custom Deal")).subList(4, 6));

        // A waiting card offers three entries; cancelling turns its status to cancelled and its
        // action label to "Cancelled".
        assertEquals(Arrays.asList("View details", "Edit", "Cancel Request"), menu(rv.getChildAt(0), "Cancel Request"));
        assertEquals("Do you want to cancel this booking?", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> Host.texts(rv.getChildAt(0)).contains("Status : You Have Cancelled"));
        assertEquals("Cancelled", Host.texts(rv.getChildAt(0)).get(5));

        // The response counter opens bidding and passes the booking id under the key "responseId".
        row(rv, "4 - Custom Deal").findViewById(R.id.newResponse).performClick();
        assertEquals(CustomDealsBidding.class.getName(), last().getComponent().getClassName());
        assertEquals(responded, last().getStringExtra("responseId"));
        // Check-in opens the QR scanner with the booking id and the booking type "CD".
        row(rv, "3 - Lakeside Bistro").findViewById(R.id.checkin).performClick();
        assertEquals(QrScanner.class.getName(), last().getComponent().getClassName());
        assertEquals(confirmed, last().getStringExtra("BookingId"));
        assertEquals("CD", last().getStringExtra("BookingType"));

        screen.findViewById(R.id.callButton).performClick();
        // The call button starts ACTION_CALL with a tel: URI, and the monitor records it like any
        // other start.
        assertEquals(Intent.ACTION_CALL, last().getAction());
        assertEquals("tel:1800123456", last().getDataString());
        ((ViewGroup) rv.getParent()).getChildAt(0).performClick();
        assertEquals(CustomDealsRestaurants.class.getName(), last().getComponent().getClassName());
        // The restaurants screen opened from here carries navigationMode "booking".
        assertEquals("booking", last().getStringExtra("navigationMode"));
    }

    @Test
    public void biddingConfirmsAnAnswer() throws Exception {
        // Two restaurants answer, so bidding lists two offers.
        String id = book("201", "202");
        respond(id, "201", "Buffet at 900 a head");
        respond(id, "202", "Biryani feast at 750 a head");
        RecyclerView cards = openBookings(1).findViewById(R.id.rv_customDealsBooking);
        cards.getChildAt(0).findViewById(R.id.newResponse).performClick();
        CustomDealsBidding bidding = follow(CustomDealsBidding.class);
        RecyclerView rv = bidding.findViewById(R.id.rv_bidding);
        Host.waitFor(() -> rv.getChildCount() == 2);
        // An offer row shows the restaurant, its cuisine, the offer text and a Confirm button.
        assertEquals(Arrays.asList("Royal Feast", "Mughlai | Biryani", "Biryani feast at 750 a head", "Confirm"),
                Host.texts(row(rv, "Royal Feast")));

        row(rv, "Royal Feast").findViewById(R.id.confirm).performClick();
        assertEquals("Do you want to confirm this offer?", Host.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming closes bidding and starts the bookings screen, where the card now carries the
        // confirmed restaurant's name.
        Host.waitFor(bidding::isFinishing);
        RecyclerView after = follow(CustomDealsBooking.class).findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> after.getChildCount() == 1 && Host.texts(after.getChildAt(0)).contains("Status : You Have Confirmed"));
        assertEquals("1 - Royal Feast", Host.texts(after.getChildAt(0)).get(0));
    }

    @Test
    public void detailShowsTheRequestAndItsRestaurants() throws Exception {
        // Two bookings: the older one confirmed at 203 becomes card 2, and the newer unconfirmed
        // one is card 1.
        confirm(book("201", "203"), "203");
        book("201", "202");
        RecyclerView cards = openBookings(2).findViewById(R.id.rv_customDealsBooking);

        menu(row(cards, "2 - Lakeside Bistro"), "View details");
        Activity detail = follow(CustomBookingDetail.class);
        // A confirmed booking's detail adds the confirmed offer and its one restaurant, with the
        // cuisine, food and facility lines that restaurant lists.
        assertEquals(Arrays.asList("2 - Lakeside Bistro", "Name :  Jane Doe", "Company Name :  Acme",
                "Mobile :  9876543210", "Email Id :  jane@example.com", "Team Size :  25", "Date :  01/05/2030",
                "Time :  19:30:00", "Status :  You Have Confirmed", "Description :  Buffet for 25",
                "Confirmed Offer :  Free dessert", "Lakeside Bistro - Whitefield", "Italian | Pizza", "Veg", "Bar"),
                Host.texts(detail.getWindow().getDecorView().findViewById(R.id.detailScroll)));

        // An unconfirmed booking lists each requested restaurant as "name - area" and hides the
        // offer view.
        menu(row(cards, "1 - Custom Deal"), "View details");
        RecyclerView restaurants = follow(CustomBookingDetail.class).findViewById(R.id.rv_Restaurants);
        Host.waitFor(() -> restaurants.getChildCount() == 2);
        assertEquals(Arrays.asList("The Banquet Hall - Whitefield", "Royal Feast - Indiranagar"), rows(restaurants));
        assertEquals(View.GONE, ((View) restaurants.getParent()).findViewById(R.id.merchantOffer).getVisibility());
    }

    /* ---------------- the rules these rest on ---------------- */

    @Test
    public void selectionFollowsAreaSelectedAndAllViews() {
        Activity screen = open(CustomDealsRestaurants.class, null);
        RecyclerView rv = screen.findViewById(R.id.rv_customDealsRestaurants);
        Spinner area = screen.findViewById(R.id.areaSpinner);
        Host.waitFor(() -> rv.getChildCount() == 3);
        // Royal Feast is checked in the full list. Area 1 hides it, and The Banquet Hall is
        // checked there.
        tap(rv, "Royal Feast");
        area.setSelection(1);
        Host.waitFor(() -> rv.getChildCount() == 2);
        tap(rv, "The Banquet Hall");

        // Selected while an area is chosen: the checked ones of every area; the area resets, the view stays.
        screen.findViewById(R.id.selectedRestaurants).performClick();
        Host.waitFor(() -> area.getSelectedItemPosition() == 0);
        // Royal Feast, checked first, comes before The Banquet Hall, though the full list puts The
        // Banquet Hall first.
        assertEquals(Arrays.asList("Royal Feast", "The Banquet Hall"), rows(rv));
        tap(rv, "Royal Feast");
        // Unchecking in the selected view clears the box, and the row stays on screen.
        assertFalse(checked(rv, "Royal Feast"));

        // Proceed sends what is checked, also when the area hides it, and never repeats an earlier press.
        area.setSelection(2);
        Host.waitFor(() -> rv.getChildCount() == 1);
        assertEquals(Collections.singletonList("Royal Feast"), rows(rv));
        screen.findViewById(R.id.proceed).performClick();
        screen.findViewById(R.id.proceed).performClick();
        // After both presses the monitor holds two starts, and the newest sends only 201, the
        // hidden but checked restaurant.
        assertEquals(2, sent.size());
        assertEquals(Collections.singletonList("201"), last().getStringArrayListExtra("merchantIdList"));
        area.setSelection(0);
        Host.waitFor(() -> rv.getChildCount() == 3);
    }

    @Test
    public void requestFormKeepsItsLimits() throws Exception {
        // Written with commit before the form opens, these give a 24 to 72 hour window; 72 hours
        // is the "3 days" in the message.
        app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putInt("CDMINHOURS", 24).putInt("CDMAXHOURS", 72).commit();
        Intent intent = new Intent(app, CustomDealsRequest.class)
                .putStringArrayListExtra("merchantIdList", new ArrayList<>(Collections.singletonList("201")));
        Activity form = open(CustomDealsRequest.class, intent);
        type(form, R.id.name, "Jane Doe");
        type(form, R.id.companyName, "Acme");
        // 99999999999 is beyond int range (2147483647), yet it still gets the same minimum-size
        // error, not a crash.
        type(form, R.id.teamSize, "99999999999");
        assertEquals("Team size must be 20 or more", error(form, R.id.teamSize));
        type(form, R.id.teamSize, "20");
        type(form, R.id.mobileNumber, "9876543210");
        type(form, R.id.emailId, "jane@mail.com");
        // 20 hours is under the 24-hour minimum, so both date and time show the error.
        when(form, 20);
        assertEquals("Choose a Booking time atleast 24 hrs prior to the event", error(form, R.id.date));
        assertEquals("Choose a Booking time atleast 24 hrs prior to the event", error(form, R.id.time));
        // 80 hours is past the 72-hour maximum; 30 hours falls inside.
        when(form, 80);
        assertEquals("Choose a Booking date within 3 days.", error(form, R.id.date));
        when(form, 30);
        type(form, R.id.mobileNumber, "98765");
        assertEquals("Mobile number must have at least 10 digits", error(form, R.id.mobileNumber));
        type(form, R.id.mobileNumber, "9876543210");
        type(form, R.id.emailId, "jane@mail");
        assertEquals("Please enter a valid Email Id", error(form, R.id.emailId));
        type(form, R.id.emailId, "jane@mail.com");
        // A single space counts as empty specifications.
        type(form, R.id.specifications, " ");
        assertEquals("Please enter your specifications", error(form, R.id.specifications));
        // Each submit failed a check, so the server holds no booking.
        assertEquals(0, bookings().length());
    }

    @Test
    public void cardsLabelResponsesAndOfferMenusByState() throws Exception {
        // Three bookings: answered by 202, confirmed at 203, and one cancelled with Status "4" and
        // Action "Request". The newest, the cancelled one, is card 1.
        respond(book("201", "202"), "202", "Biryani feast at 750 a head");
        confirm(book("203"), "203");
        Host.post("PLbookingupdate", Host.DEVICE_ID, new JSONObject().put("BookingData", new JSONObject()
                .put("Id", book("202")).put("Status", "4").put("Action", "Request")));
        RecyclerView rv = openBookings(3).findViewById(R.id.rv_customDealsBooking);

        assertEquals(Arrays.asList("Status : Merchant has Responded", "(1) Response"),
                Host.texts(row(rv, "3 - Custom Deal")).subList(4, 6));
        assertEquals(Arrays.asList("Status : You Have Cancelled", "Cancelled"),
                Host.texts(row(rv, "1 - Custom Deal")).subList(4, 6));
        // A cancelled card offers only View details; a confirmed card has Cancel Request but no
        // Edit.
        assertEquals(Collections.singletonList("View details"), menu(row(rv, "1 - Custom Deal"), null));
        assertEquals(Arrays.asList("View details", "Cancel Request"), menu(row(rv, "2 - Lakeside Bistro"), null));
    }

    @Test
    public void customBookingSurvivesAParcel() throws Exception {
        // The four booleans after "Italian" come back below as isChecked, isVegAvailable,
        // isNonVegAvailable and isBarAvailable.
        ArrayList<CdRestaurant> merchants = new ArrayList<>(Collections.singletonList(new CdRestaurant("203",
                "1 - Lakeside Bistro", "Whitefield", "8, Varthur Road", "logo.png", "Italian", true, false, true, false, "203")));
        CustomBooking full = new CustomBooking("7", "Jane Doe", "Acme", "jane@example.com", "9876543210",
                "1 - Custom Deal", "25", "2030-05-01 19:30:00", "Cancelled", true, false, false, true,
                new JSONArray("[\"201\",\"203\"]"), "", "2", "Buffet", "Cancelled", "You Have Cancelled", merchants, "");
        CustomBooking back = roundTrip(full);
        // Empty strings come back empty, not null, and the id list keeps its JSON text.
        assertEquals(Arrays.asList("7", "2", "", "Buffet", "Cancelled", "You Have Cancelled", "", "[\"201\",\"203\"]"),
                Arrays.asList(back.cId, back.cResponseCount, back.cResponseOffer, back.cDescription, back.buttonLable,
                        back.stateLable, back.confirmedMerchant, back.merchantsIDList.toString()));
        CdRestaurant r = back.merchantList.get(0);
        assertEquals(Arrays.asList(true, false, false, true, true, false, true, false, "203", "Italian"),
                Arrays.asList(back.isWaiting, back.isResponded, back.isCheckIn, back.isCancelled,
                        r.isChecked, r.isVegAvailable, r.isNonVegAvailable, r.isBarAvailable, r.confirmedMerchant, r.rInfo));

        // A missing id list or restaurant list stays missing; an empty restaurant list stays empty.
        full.merchantsIDList = null;
        // Both lists set to null, to check that null comes back as null and not as an empty list.
        full.merchantList = null;
        back = roundTrip(full);
        assertEquals(Arrays.asList(null, null, "You Have Cancelled"),
                Arrays.asList(back.merchantsIDList, back.merchantList, back.stateLable));
        full.merchantList = new ArrayList<>();
        // An empty restaurant list comes back as an empty list, not as null.
        assertTrue(roundTrip(full).merchantList.isEmpty());
    }

    /** A restaurant that lists no food or facilities, as the server may send it. */
    private static final String PLAIN = "{'MerchantId':'204','CompanyName':'Corner Cafe - Koramangala','AreaName':'Whitefield',"
            + "'Address':'1, Main Road','LogoPath':'','FoodDetails':[],'FacilityDetails':[],'SpecialtyDetails':['Coffee']}";

    private static void answer(String endpoint, String body) {
        // Single quotes keep the JSON readable in Java strings; each one becomes a double quote,
        // so bodies must not contain apostrophes as text.
        Host.answerNext(endpoint, body.replace('\'', '"'));
    }

    @Test
    public void restaurantsListWithoutFacilitiesOrALoad() {
        // A ResponseCode other than 11111 shows ResponseText in a dialog, and the view buttons
        // still work with no list loaded.
        answer("PLmerchantlist", "{'ResponseCode':'10001','ResponseText':'No restaurants yet.'}");
        Activity failed = open(CustomDealsRestaurants.class, null);
        Host.waitFor(() -> "No restaurants yet.".equals(Host.dialogMessage()));
        failed.findViewById(R.id.selectedRestaurants).performClick();
        assertEquals("No Selected Restaurant.", ShadowToast.getTextOfLatestToast());
        failed.findViewById(R.id.allRestaurants).performClick();

        // Code 11111 with one plain restaurant lists that one row.
        answer("PLmerchantlist", "{'ResponseCode':'11111','ResponseData':{'MerchantData':{'MerchantList':[" + PLAIN
                + "],'AreaList':[{'AreaName':'Whitefield'}]}}}");
        RecyclerView rv = open(CustomDealsRestaurants.class, null).findViewById(R.id.rv_customDealsRestaurants);
        Host.waitFor(() -> rv.getChildCount() == 1);
        assertEquals(Collections.singletonList("Corner Cafe - Koramangala"), rows(rv));
    }

    @Test
    public void bookingsFollowTheServerAndShowPlainRestaurants() throws Exception {
        book("201");
        // The controller is kept so the test can take the screen through leaving and returning.
        ActivityController<CustomDealsBooking> bookings = Robolectric.buildActivity(CustomDealsBooking.class,
                new Intent(app, CustomDealsBooking.class)).setup();
        RecyclerView rv = bookings.get().findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getChildCount() == 1);

        // Back on the screen, the server lists a request to a restaurant with no food or facilities.
        answer("PLbookinglist", "{'ResponseCode':'11111','ResponseData':{'BookingData':{'BookingDetails':[{'Id':'9',"
                + "'Name':'Jane Doe','CompanyName':'Acme','EmailId':'jane@example.com','Mobile':'9876543210',"
                + "'TeamSize':'40','BookedDateTime':'2030-05-01 19:30:00','Description':'Tea','Merchants':['204'],"
                + "'MerchantsDetails':[" + PLAIN + "],'ResponseOffer':'','State':'open','ResponseCount':'0',"
                + "'ConfirmedMerchant':''}]}}}");
        // Returning to the screen loads the list again, so the replaced answer with team size 40
        // replaces the card.
        bookings.pause().stop().restart().resume();
        Host.waitFor(() -> rv.getChildCount() == 1 && Host.texts(rv.getChildAt(0)).contains("Team Size - 40"));
        menu(rv.getChildAt(0), "View details");
        RecyclerView restaurants = follow(CustomBookingDetail.class).findViewById(R.id.rv_Restaurants);
        Host.waitFor(() -> restaurants.getChildCount() == 1);
        assertEquals(Collections.singletonList("Corner Cafe - Koramangala - Whitefield"), rows(restaurants));

        // Then the server has none left.
        answer("PLbookinglist", "{'ResponseCode':'11111','ResponseData':{'BookingData':{'BookingDetails':[]}}}");
        // An empty BookingDetails array leaves no cards.
        bookings.pause().stop().restart().resume();
        Host.waitFor(() -> rv.getChildCount() == 0);
    }

    /**
     * Writes, rewinds to position 0 and reads through CREATOR, as the monitor does for intents,
     * then recycles the parcel.
     */
    private static CustomBooking roundTrip(CustomBooking booking) {
        Parcel parcel = Parcel.obtain();
        booking.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CustomBooking back = CustomBooking.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }
}
