/*
 * Robolectric tests for the table-booking screens, run against the local backend. The tests also
 * call the backend directly through Host.post to create bookings and change them. Each test signs
 * in a fresh e-mail on the same device. The helpers work as follows: cell and column bind a new
 * view holder to read any row, click scrolls to a row before clicking in it, and menu and pick
 * open a row's popup and choose an entry by its label. answer, combined with Host.answerNext,
 * replaces one backend reply with an edited copy. Merchant ids 101 to 103 name the restaurants the
 * backend serves.
 */
package com.ss.tarang.potluck.bookmytable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.qrscanner.QrScanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Book Your Table restaurants, offers, request form, bookings and booking detail. */
@RunWith(RobolectricTestRunner.class)
public class BookMyTableTest {

    private Context app;
    private String email;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
        // nanoTime gives each test its own user e-mail, which Host.signIn registers on the backend
        // and stores as logged in.
        email = "bt" + System.nanoTime() + "@mail.com";
        Host.signIn(app, email);
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // Robolectric's setup drives create, start, resume and visible before returning, so the
        // screen is fully on show.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
    }

    private static BtRestaurant restaurant(String id, String name) {
        return new BtRestaurant(id, name, "Koramangala", "", "", "1", "", true, false, false);
    }

    /** The text of view id in row pos, bound as the list binds it. */
    private static String cell(RecyclerView rv, int pos, int id) {
        // A new holder is created and bound on each call, so any row can be read, even one off
        // screen; view type 0 is passed for every row.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, pos);
        View view = holder.itemView.findViewById(id);
        // A view that is not VISIBLE reads as null, which lets tests assert that a label is hidden
        // for a row.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static List<String> column(RecyclerView rv, int id) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            list.add(cell(rv, i, id));
        }
        return list;
    }

    /** Clicks view id in the on-screen row pos. */
    private static void click(RecyclerView rv, int pos, int id) {
        // findViewHolderForAdapterPosition only sees attached rows, so the row is scrolled into
        // view and the test waits for layout.
        rv.scrollToPosition(pos);
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressOk() {
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the card menu of row pos and returns its entries, "label::tag". */
    private static List<String> menu(RecyclerView rv, int pos) {
        click(rv, pos, R.id.bookingMenu);
        // The popup is taken as the last one the app opened, which is the one click has just
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // Each item is cast to String, so the menu's adapter must hold strings.
            entries.add((String) items.getItemAtPosition(i));
        }
        return entries;
    }

    private static void pick(RecyclerView rv, int pos, String label) {
        List<String> entries = menu(rv, pos);
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        int at = entries.indexOf(label);
        // performItemClick needs a row view, so one is built from the adapter. indexOf gives -1 if
        // the label is absent.
        items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String in(int hours, String format) {
        // The offset uses long arithmetic: 5 hours adds 5 * 3600000 = 18,000,000 ms to now.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    /**
     * The date and time fields both come from the same instant, now plus hoursAhead, in dd/MM/yyyy
     * and HH:mm:ss.
     */
    private static void fill(BtRequest form, String team, int hoursAhead, String mobile, String mail) {
        ((TextView) form.findViewById(R.id.name)).setText("Jane Doe");
        ((TextView) form.findViewById(R.id.companyName)).setText("Acme");
        ((TextView) form.findViewById(R.id.teamSize)).setText(team);
        ((TextView) form.findViewById(R.id.date)).setText(in(hoursAhead, "dd/MM/yyyy"));
        ((TextView) form.findViewById(R.id.time)).setText(in(hoursAhead, "HH:mm:ss"));
        ((TextView) form.findViewById(R.id.mobileNumber)).setText(mobile);
        ((TextView) form.findViewById(R.id.emailId)).setText(mail);
    }

    /** A booking at Spice Route made from this device, as the form sends it; returns its id. */
    private String book(String dateTime) throws Exception {
        // This builds the same booking JSON the form sends for merchant 101. The BookingId in the
        // reply is returned so that tests can later update or respond to that booking.
        JSONObject data = new JSONObject().put("BookingId", "0").put("BookingType", "BT").put("Name", "Jane Doe")
                .put("Email", email).put("Mobile", "9876543210").put("CompanyName", "Acme").put("TeamSize", "8")
                .put("DateTime", dateTime).put("Description", "Birthday").put("Merchants", new JSONArray().put("101"));
        return Host.post("PLbookingrequest", Host.DEVICE_ID, new JSONObject().put("BookingData", data))
                .getJSONObject("ResponseData").getJSONObject("BookingData").getString("BookingId");
    }

    /** The bookings list holding, newest first: rejected, cancelled, confirmed, awaiting. */
    private RecyclerView bookingsInEveryState(String[] ids) throws Exception {
        // ids[0] to ids[3] get the dates 2099-01-01 to 2099-01-04. Rows show newest first, so row
        // 0 is ids[3] and row 3 is ids[0].
        for (int i = 0; i < 4; i++) {
            ids[i] = book("2099-01-0" + (i + 1) + " 20:00:00");
        }
        // Merchant 101 confirms ids[1], so that booking shows as confirmed in row 2.
        Host.backend().merchantRespond(ids[1], "101", "confirm", "Window table");
        // The user's side cancels ids[2] through the update endpoint with Status "4", so row 1
        // shows as cancelled.
        Host.post("PLbookingupdate", Host.DEVICE_ID, new JSONObject().put("BookingData",
                new JSONObject().put("Id", ids[2]).put("Status", "4").put("Action", "Request")));
        Host.backend().merchantRespond(ids[3], "101", "reject", "");
        RecyclerView rv = open(BookMyTableBooking.class, new Intent()).findViewById(R.id.rv_customDealsBooking);
        // The rows arrive from a request on another thread, so the test waits until all four are
        // present.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        return rv;
    }

    @Test
    public void restaurantsFilterByAreaAndOpenOffersOrTheRequest() {
        BookMyTableRestaurants list = open(BookMyTableRestaurants.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.rv_bookMyTableRestaurants);
        // The backend serves three restaurants.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Spice Route - Koramangala", "Green Leaf - Indiranagar",
                "Harbour Grill - Koramangala"), column(rv, R.id.rName));
        Spinner areas = list.findViewById(R.id.areaSpinner);
        assertEquals("Select Area", areas.getItemAtPosition(0));
        // Index 2 is Indiranagar, with one restaurant; index 0, "Select Area", lists all three
        // again.
        areas.setSelection(2);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Green Leaf - Indiranagar", cell(rv, 0, R.id.rName));
        areas.setSelection(0);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);

        click(rv, 0, R.id.restOflayout);
        Activity offers = Host.follow(list);
        assertEquals(BookMyTableOffers.class, offers.getClass());
        // The restaurant handed to the offers screen is kept, so the request form can be shown to
        // receive the same row.
        String first = ((BtRestaurant) offers.getIntent().getParcelableExtra("merchantItem")).rName;
        click(rv, 0, R.id.reserve);
        Activity form = Host.follow(list);
        assertEquals(BtRequest.class, form.getClass());
        assertEquals(first, ((BtRestaurant) form.getIntent().getParcelableExtra("merchantItem")).rName);
    }

    @Test
    public void offersListWithValidityOrNoDataAndProceedOpensTheRequest() {
        BookMyTableOffers offers = open(BookMyTableOffers.class,
                new Intent().putExtra("merchantItem", restaurant("103", "Harbour Grill")));
        RecyclerView rv = offers.findViewById(R.id.rv_book_table_offers);
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Grill Night"), column(rv, R.id.rName)); // the ended offer is not listed
        // Validity reads as start and end dates in dd/MM/yyyy.
        assertEquals("Valid between 01/01/2024 to 31/12/2099", cell(rv, 0, R.id.rInfo));
        assertEquals("Complimentary starter on every grill", cell(rv, 0, R.id.rOffer));
        // The proceed action is found by its shown text, "Reserve".
        Host.withText(offers.getWindow().getDecorView(), "Reserve").performClick();
        Intent next = shadowOf(offers).getNextStartedActivity();
        assertEquals(BtRequest.class.getName(), next.getComponent().getClassName());
        assertEquals("103", ((BtRestaurant) next.getParcelableExtra("merchantItem")).rId);

        BookMyTableOffers none = open(BookMyTableOffers.class,
                new Intent().putExtra("merchantItem", restaurant("102", "Green Leaf")));
        // Restaurant 102 has no offers, so the noData view shows and the list is hidden.
        Host.waitFor(() -> none.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rv_book_table_offers).getVisibility());
    }

    @Test
    public void requestIsSentAndAnEditSendsItsId() throws Exception {
        BtRequest form = open(BtRequest.class, new Intent().putExtra("merchantItem", restaurant("101", "Spice Route")));
        // The form pre-fills the e-mail that signIn stored.
        assertEquals(email, ((TextView) form.findViewById(R.id.emailId)).getText().toString());
        // Team size 8, booked 5 hours ahead, passes the form's checks here.
        fill(form, "8", 5, "9876543210", email);
        String date = ((TextView) form.findViewById(R.id.date)).getText().toString();
        form.findViewById(R.id.submit).performClick();
        // Submission finishes on another thread, so the test waits for the success dialog's
        // message.
        Host.waitFor(() -> app.getString(R.string.bt_req_success_msg).equals(Host.dialogMessage()));
        pressOk();
        RecyclerView rv = Host.follow(form).findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Status : Awaiting Merchant Response", cell(rv, 0, R.id.bookingStatus));

        // Edit asks for confirmation before it opens the form, hence the OK that follows.
        pick(rv, 0, "Edit::1");
        pressOk();
        // The list's context is the bookings screen, which is the activity that starts the edit
        // form.
        BtRequest edit = (BtRequest) Host.follow((Activity) rv.getContext());
        TextView team = edit.findViewById(R.id.teamSize);
        assertEquals("8", team.getText().toString());
        // The edit form is filled from the booking with its original team size and date.
        assertEquals(date, ((TextView) edit.findViewById(R.id.date)).getText().toString());
        team.setText("12");
        edit.findViewById(R.id.submit).performClick();
        Host.waitFor(() -> app.getString(R.string.req_updation_success_msg).equals(Host.dialogMessage()));
        // Reading the backend's list directly shows that the edit changed the same booking: there
        // is still one entry, and its TeamSize is now 12.
        JSONArray list = Host.post("PLbookinglist", Host.DEVICE_ID, new JSONObject().put("BookingData",
                new JSONObject().put("BookingType", "BT"))).getJSONObject("ResponseData")
                .getJSONObject("BookingData").getJSONArray("BookingDetails");
        assertEquals(1, list.length());
        assertEquals("12", list.getJSONObject(0).getString("TeamSize"));
    }

    @Test
    public void bookingsShowStatesCancelCheckInNewRequestAndCall() throws Exception {
        String[] ids = new String[4];
        RecyclerView rv = bookingsInEveryState(ids);
        Activity bookings = (Activity) rv.getContext();
        assertEquals(Arrays.asList("Status : Merchant has Rejected", "Status : You Have Cancelled",
                "Status : Reservation Confirmed", "Status : Awaiting Merchant Response"),
                column(rv, R.id.bookingStatus));

        // Row 2 is the confirmed booking ids[1], which is the row that shows a check-in button.
        click(rv, 2, R.id.checkin);
        Intent scan = shadowOf(bookings).getNextStartedActivity();
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        // The scanner receives the booking's id and its type, "BT".
        assertEquals(ids[1], scan.getStringExtra("BookingId"));
        assertEquals("BT", scan.getStringExtra("BookingType"));

        // Row 3 is the awaiting booking ids[0]. Its cancel asks for confirmation first, and the
        // row turns cancelled only after OK and a reload.
        pick(rv, 3, "Cancel Request::2");
        assertEquals(app.getString(R.string.booking_cancel_msg), Host.dialogMessage());
        pressOk();
        Host.waitFor(() -> "Status : You Have Cancelled".equals(cell(rv, 3, R.id.bookingStatus)));

        Host.withText(bookings.getWindow().getDecorView(), "New Request").performClick();
        Intent add = shadowOf(bookings).getNextStartedActivity();
        assertEquals(BookMyTableRestaurants.class.getName(), add.getComponent().getClassName());
        // The restaurant list opened from here carries navigationMode "booking";
        // navigationModeOutlivesRecreation checks that the list passes this on to the request
        // form.
        assertEquals("booking", add.getStringExtra("navigationMode"));
        bookings.findViewById(R.id.callButton).performClick();
        Intent call = shadowOf(bookings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call targets the support number from resources as a tel: URI.
        assertEquals("tel:" + app.getString(R.string.support_call_number), call.getDataString());
    }

    @Test
    public void detailShowsTheBookingAndItsRestaurant() throws Exception {
        String id = book("2099-03-15 19:30:00");
        // The merchant's note given here appears as "Merchant Description" on the detail screen.
        Host.backend().merchantRespond(id, "101", "confirm", "Window table for 8");
        RecyclerView rv = open(BookMyTableBooking.class, new Intent()).findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        pick(rv, 0, "View details::0");
        Activity detail = Host.follow((Activity) rv.getContext());
        assertEquals(BtBookingDetail.class, detail.getClass());
        List<String> texts = Host.texts(detail.findViewById(R.id.detailScroll));
        // The booking time 2099-03-15 19:30:00 shows split as "15/03/2099" and "19:30:00", and
        // each label is followed by a colon and two spaces.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 - Spice Route", "Name :  Jane Doe",
                "Company Name :  Acme", "Mobile :  9876543210", "Email Id :  " + email, "Team Size :  8",
                "Date :  15/03/2099", "Time :  19:30:00", "Status :  Reservation Confirmed",
                "Description :  Birthday", "Merchant Description :  Window table for 8")));
        assertEquals("Spice Route - Koramangala", cell(detail.findViewById(R.id.rv_Restaurants), 0, R.id.rName));
    }

    @Test
    public void areaFilterShowsOnlyThePickedAreaEachTimeAndAllAgainOnReturn() {
        ActivityController<BookMyTableRestaurants> controller = Robolectric.buildActivity(BookMyTableRestaurants.class).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_bookMyTableRestaurants);
        Spinner areas = controller.get().findViewById(R.id.areaSpinner);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The spinner lists "Select Area" first, then each area in this order.
        assertEquals(Arrays.asList("Select Area", "Koramangala", "Indiranagar"),
                Arrays.asList(areas.getItemAtPosition(0), areas.getItemAtPosition(1), areas.getItemAtPosition(2)));
        areas.setSelection(1);
        // Koramangala has two of the three restaurants.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Spice Route - Koramangala", "Harbour Grill - Koramangala"), column(rv, R.id.rName));
        areas.setSelection(2);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        areas.setSelection(1);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Going from Indiranagar back to Koramangala must not keep Green Leaf, so each pick
        // filters the full list again rather than the last result.
        assertFalse(column(rv, R.id.rName).contains("Green Leaf - Indiranagar"));
        // Restarting the screen lists all three restaurants again and resets the spinner to
        // "Select Area".
        controller.pause().stop().restart().start().resume();
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(0, areas.getSelectedItemPosition());
    }

    /** The stand-in's answer to this request, for a test to change and give next. */
    private static JSONObject answer(String endpoint, String key, String field, String type) throws Exception {
        // Sends the same request the app makes for a list, with one selector field such as
        // MerchantType "BT", and returns the backend's live reply.
        return Host.post(endpoint, Host.DEVICE_ID, new JSONObject().put(key, new JSONObject().put(field, type)));
    }

    @Test
    public void restaurantWithoutFacilitiesIsListedAndAreasWithoutRestaurantsShow() throws Exception {
        JSONObject list = answer("PLmerchantlist", "MerchantData", "MerchantType", "BT");
        JSONObject data = list.getJSONObject("ResponseData").getJSONObject("MerchantData");
        // The first merchant loses its facilities, and it must still be listed.
        data.getJSONArray("MerchantList").getJSONObject(0).put("FacilityDetails", new JSONArray());
        // answerNext is consumed by the next request to this endpoint only; later requests reach
        // the backend.
        Host.answerNext("PLmerchantlist", list.toString());
        RecyclerView rv = open(BookMyTableRestaurants.class, new Intent()).findViewById(R.id.rv_bookMyTableRestaurants);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Spice Route - Koramangala", cell(rv, 0, R.id.rName));

        // With an empty merchant list, the spinner still offers its three entries with "Select
        // Area" selected.
        data.put("MerchantList", new JSONArray());
        Host.answerNext("PLmerchantlist", list.toString());
        Spinner areas = open(BookMyTableRestaurants.class, new Intent()).findViewById(R.id.areaSpinner);
        Host.waitFor(() -> areas.getCount() == 3 && areas.getSelectedView() != null);
        assertEquals("Select Area", areas.getSelectedItem());
    }

    @Test
    public void navigationModeOutlivesRecreation() {
        // recreate destroys and rebuilds the activity, so the mode must survive that rebuild to
        // reach the request form.
        ActivityController<BookMyTableRestaurants> controller = Robolectric.buildActivity(BookMyTableRestaurants.class,
                new Intent(app, BookMyTableRestaurants.class).putExtra("navigationMode", "booking")).setup().recreate();
        RecyclerView rv = controller.get().findViewById(R.id.rv_bookMyTableRestaurants);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        click(rv, 0, R.id.reserve);
        assertEquals("booking", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("navigationMode"));
    }

    @Test
    public void bookingsWithoutRestaurantOrFacilitiesShowAndAnEmptyListLeavesNoRows() throws Exception {
        book("2099-03-15 19:30:00");
        book("2099-03-16 19:30:00");
        JSONObject list = answer("PLbookinglist", "BookingData", "BookingType", "BT");
        JSONArray details = list.getJSONObject("ResponseData").getJSONObject("BookingData").getJSONArray("BookingDetails");
        // Row 0 loses its restaurants and row 1 loses its first restaurant's facilities; both
        // bookings must still be listed.
        details.getJSONObject(0).put("MerchantsDetails", new JSONArray());
        details.getJSONObject(1).getJSONArray("MerchantsDetails").getJSONObject(0).put("FacilityDetails", new JSONArray());
        Host.answerNext("PLbookinglist", list.toString());
        ActivityController<BookMyTableBooking> controller = Robolectric.buildActivity(BookMyTableBooking.class).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_customDealsBooking);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        pick(rv, 0, "View details::0");
        Activity detail = Host.follow(controller.get());
        // The detail screen still shows the booking's own fields when it has no restaurants.
        assertTrue(Host.texts(detail.findViewById(R.id.detailScroll)).contains("Team Size :  8"));

        // Removing index 1 before index 0 keeps the indices valid; the list ends up empty.
        details.remove(1);
        details.remove(0);
        Host.answerNext("PLbookinglist", list.toString());
        controller.pause().stop().restart().resume(); // restart starts it again
        // Both the adapter count and the laid-out children must reach zero, so no stale rows stay
        // on screen.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 0 && rv.getChildCount() == 0);
    }

    @Test
    public void formKeepsTeamSizeDateTimeMobileAndEmailWithinLimits() throws Exception {
        app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putInt("BTMINHOURS", 3).putInt("BTMAXHOURS", 48).commit();
        BtRequest form = open(BtRequest.class, new Intent().putExtra("merchantItem", restaurant("101", "Spice Route")));
        String team = app.getString(R.string.bt_req_team_size_valid_error_msg);
        // Team sizes 4 and 20 fail, while 5 and 19 get past this check in later cases. An 11-digit
        // value, beyond int range, must also give the error.
        assertEquals(team, errorOf(form, "4", 5, "9876543210", email, R.id.teamSize));
        assertEquals(team, errorOf(form, "20", 5, "9876543210", email, R.id.teamSize));
        assertEquals(team, errorOf(form, "99999999999", 5, "9876543210", email, R.id.teamSize));
        // 2 hours ahead is below the 3-hour minimum.
        assertEquals("Choose a Booking time atleast 3 hrs prior to the event",
                errorOf(form, "5", 2, "9876543210", email, R.id.date));
        // 50 hours is past the 48-hour maximum, which the message gives as 48 / 24 = 2 days.
        assertEquals("Choose a Booking date within 2 days.", errorOf(form, "19", 50, "9876543210", email, R.id.date));
        // 47 hours is inside the window, so the mobile check is reached, and the letters in the
        // number fail it.
        assertEquals(app.getString(R.string.mobile_Validation_msg), errorOf(form, "19", 47, "98765abc90", email, R.id.mobileNumber));
        // A 5-digit number fails on length.
        assertEquals(app.getString(R.string.mobile_min_length_error_msg), errorOf(form, "5", 4, "98765", email, R.id.mobileNumber));
        // "jane@" has nothing after the @, so it fails the e-mail format check.
        assertEquals(app.getString(R.string.email_format_validation_msg), errorOf(form, "5", 4, "9876543210", "jane@", R.id.emailId));
        // nothing was sent
        assertEquals("10001", Host.post("PLbookinglist", Host.DEVICE_ID, new JSONObject().put("BookingData",
                new JSONObject().put("BookingType", "BT"))).getString("ResponseCode"));
    }

    private static String errorOf(BtRequest form, String team, int hoursAhead, String mobile, String mail, int field) {
        fill(form, team, hoursAhead, mobile, mail);
        TextView view = form.findViewById(field);
        // The error is cleared first so that any message read afterwards comes from this submit.
        view.setError(null);
        form.findViewById(R.id.name).requestFocus(); // the user is on another field
        form.findViewById(R.id.submit).performClick();
        return view.getError() == null ? null : view.getError().toString();
    }

    @Test
    public void stateLabelsGiveTheirButtonAndMenu() throws Exception {
        RecyclerView rv = bookingsInEveryState(new String[4]);
        // Only the confirmed row shows the check-in button.
        assertEquals(Arrays.asList(null, null, "Proceed To Check In", null), column(rv, R.id.checkin));
        // The waiting label names the state for each row and is hidden on the confirmed one.
        assertEquals(Arrays.asList("Rejected", "Cancelled", null, "No Response"), column(rv, R.id.waiting));
        assertEquals(Arrays.asList("View details::0"), menu(rv, 0));
        assertEquals(Arrays.asList("View details::0"), menu(rv, 1));
        assertEquals(Arrays.asList("View details::0", "Cancel Request::2"), menu(rv, 2));
        // Only the awaiting booking offers Edit. The confirmed one can still be cancelled, while
        // rejected and cancelled bookings only offer details.
        assertEquals(Arrays.asList("View details::0", "Edit::1", "Cancel Request::2"), menu(rv, 3));
    }

    @Test
    public void bookingSurvivesTheParcelBetweenScreens() throws Exception {
        // The two restaurants have different facility flags, so each boolean is checked after the
        // round trip.
        ArrayList<BtRestaurant> merchants = new ArrayList<>(Arrays.asList(
                new BtRestaurant("101", "1 - Spice Route", "Koramangala", "12, 80 Feet Road", "logo", "2", "Tandoor", true, true, true),
                new BtRestaurant("103", "1 - Harbour Grill", "Koramangala", "44, 5th Block", "logo", "1", "Seafood", false, true, false)));
        BtBooking booking = new BtBooking("7", "Jane Doe", "Acme", "jane@mail.com", "9876543210", "1 - Book your table", "8",
                "2099-03-15 19:30:00", "Birthday", true, false, false, new JSONArray().put("101").put("103"),
                "Window table", "Confirmed", "Reservation Confirmed", "Proceed To Check In", merchants);
        BtBooking back = roundTrip(booking);
        assertEquals(Arrays.asList("7", "Jane Doe", "Acme", "jane@mail.com", "9876543210", "1 - Book your table", "8",
                "2099-03-15 19:30:00", "Birthday", "Window table", "Confirmed", "Reservation Confirmed", "Proceed To Check In"),
                Arrays.asList(back.cId, back.cName, back.cCompanyName, back.cEmailId, back.cMobile, back.cHeader, back.cTeamSize,
                        back.cDateTime, back.cStatus, back.cResponseOffer, back.cState, back.stateLabel, back.buttonlabel));
        assertTrue(back.isCheckIn && !back.isCancelled && !back.isWaiting);
        // The JSONArray of merchant ids comes back with the same ids in the same order.
        assertEquals("[\"101\",\"103\"]", back.merchantsIDList.toString());
        assertEquals(2, back.merchantList.size());
        BtRestaurant second = back.merchantList.get(1);
        assertEquals(Arrays.asList("103", "1 - Harbour Grill", "Koramangala", "44, 5th Block", "logo", "1", "Seafood"),
                Arrays.asList(second.rId, second.rName, second.rArea, second.rAddress, second.rIcon, second.rOffer, second.rInfo));
        assertTrue(!second.isVegAvailable && second.isNonVegAvailable && !second.isBarAvailable);

        // Null lists must come back null, and the fields written after them must still read
        // correctly.
        booking.merchantsIDList = null;
        booking.merchantList = null;
        back = roundTrip(booking);
        assertNull(back.merchantsIDList);
        assertNull(back.merchantList);
        assertEquals("Proceed To Check In", back.buttonlabel);
    }

    private static BtBooking roundTrip(BtBooking booking) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(booking, 0);
        // The read position is rewound to 0 so that reading starts at what was just written.
        parcel.setDataPosition(0);
        // The class loader lets the Parcel find the booking's creator when it reads it back.
        BtBooking back = parcel.readParcelable(BtBooking.class.getClassLoader());
        parcel.recycle();
        return back;
    }
}
