/*
 * Robolectric tests for the Dine-In (EO) flow: the restaurant list with its area spinner, the
 * offers screen for one merchant, and the check-in hand-off to QrScanner. setUp binds Host to the
 * test device and backend and signs in a new user for each test. The list tests wait on the
 * RecyclerView's child count, read rows as laid out, and tap a row with real touch events. The
 * offers tests build ExclusiveOffers with an ExclusiveRestuarant in the "merchantItem" extra.
 * Host.answerNext replaces the backend's next reply for an endpoint, which lets tests cover edited
 * or empty data.
 */
package com.ss.tarang.potluck.exclusiveoffers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.pojo.ExclusiveRestuarant;
import com.ss.tarang.potluck.qrscanner.QrScanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The Dine-In (EO) restaurants, filtered by area, open their offers; an offer's check-in opens the scanner. */
@RunWith(RobolectricTestRunner.class)
public class ExclusiveOffersTest {

    private Context app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
        Host.signIn(app, "dineIn-" + System.nanoTime() + "@mail.com");
    }

    /** A finger taps the middle of the row. */
    private static void tap(View row) {
        // Coordinates are computed in the parent's space: getX and getY are the row's offsets
        // inside the RecyclerView, so adding half the width and half the height gives its centre
        // there.
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events share a point and are 50 ms apart, forming a short tap that goes
        // through the list's own touch dispatch, so listeners attached to the RecyclerView see it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eoRestaurantsFilteredByAreaOpenTheirOffers() {
        Activity screen = Robolectric.buildActivity(ExclusiveRestaurants.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_ExclusiveRestaurants);
        Host.waitFor(() -> list.getChildCount() == 2);
        // Each row lists its texts in order: name, area, offer count, then one label per facility,
        // so the second merchant shows both "Non-Veg" and "Bar".
        assertEquals(Arrays.asList("Cafe Mocha", "Koramangala", "1 Offer Available", "Veg"), Host.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Urban Tandoor", "Indiranagar", "1 Offer Available", "Non-Veg", "Bar"),
                Host.texts(list.getChildAt(1)));

        Spinner areas = screen.findViewById(R.id.areaSpinner);
        // The spinner holds the "Select Area" prompt plus one entry per area. Choosing position 2
        // and idling the main looper lets the filtered list lay out, leaving only Urban Tandoor.
        assertEquals(3, areas.getCount());
        assertEquals("Select Area", areas.getItemAtPosition(0));
        areas.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Urban Tandoor", ((TextView) list.getChildAt(0).findViewById(R.id.restaurantName)).getText());

        tap(list.getChildAt(0));
        // Host.follow yields the activity the tap started, so the offers screen can be checked for
        // the chosen merchant's name, area and cuisine line.
        Activity offers = Host.follow(screen);
        assertEquals(ExclusiveOffers.class, offers.getClass());
        assertEquals("Urban Tandoor - Indiranagar", ((TextView) offers.findViewById(R.id.rName)).getText());
        assertEquals("Kebabs | Biryani", ((TextView) offers.findViewById(R.id.rInfo)).getText());
    }

    @Test
    public void checkingInToAnOfferOpensTheScannerWithItsId() {
        // The merchant is built directly with id "301" and passed to ExclusiveOffers as the
        // merchantItem extra; the header joins its name and area.
        ExclusiveRestuarant mocha = new ExclusiveRestuarant("301", "Cafe Mocha", "Koramangala",
                "7, 1st Block, Koramangala", "Bengaluru", "", "Coffee | Desserts", true, false, false, "1");
        Activity screen = Robolectric.buildActivity(ExclusiveOffers.class,
                new Intent(app, ExclusiveOffers.class).putExtra("merchantItem", mocha)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_exclusive_offers);
        Host.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Currently Available Offers at Cafe Mocha - Koramangala",
                ((TextView) screen.findViewById(R.id.offerHeader)).getText());
        assertEquals(Arrays.asList("Happy Hours", "Valid between 01/01/2024 to 31/12/2099",
                "Buy 1 Get 1 on all beverages", "Check In"), Host.texts(list.getChildAt(0)));

        // Check In starts QrScanner with the offer's id "601" in the offerId extra.
        list.getChildAt(0).findViewById(R.id.checkIn).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrScanner.class.getName(), scan.getComponent().getClassName());
        assertEquals("601", scan.getStringExtra("offerId"));
    }

    @Test
    public void merchantWithoutFacilitiesIsListedAndAreasWithoutMerchantsShow() throws Exception {
        // Fetches the EO merchant list, empties the first merchant's FacilityDetails and queues
        // the edited JSON as the next reply. The screen must then still list both merchants even
        // though one has no facilities.
        JSONObject list = Host.post("PLmerchantlist", Host.DEVICE_ID, new JSONObject().put("MerchantData",
                new JSONObject().put("MerchantType", "EO")));
        JSONObject data = list.getJSONObject("ResponseData").getJSONObject("MerchantData");
        data.getJSONArray("MerchantList").getJSONObject(0).put("FacilityDetails", new JSONArray());
        Host.answerNext("PLmerchantlist", list.toString());
        RecyclerView rv = Robolectric.buildActivity(ExclusiveRestaurants.class).setup().get()
                .findViewById(R.id.rv_ExclusiveRestaurants);
        Host.waitFor(() -> rv.getChildCount() == 2);
        assertEquals("Cafe Mocha", ((TextView) rv.getChildAt(0).findViewById(R.id.restaurantName)).getText());

        // With no merchants at all, the spinner still fills to three entries and keeps the prompt
        // selected, so the areas do not come from the merchant list.
        data.put("MerchantList", new JSONArray());
        Host.answerNext("PLmerchantlist", list.toString());
        Spinner areas = Robolectric.buildActivity(ExclusiveRestaurants.class).setup().get().findViewById(R.id.areaSpinner);
        Host.waitFor(() -> areas.getCount() == 3 && areas.getSelectedView() != null);
        assertEquals("Select Area", areas.getSelectedItem());
    }

    @Test
    public void offersAnsweredWithoutTheirListLeaveNoStaleRow() {
        ExclusiveRestuarant mocha = new ExclusiveRestuarant("301", "Cafe Mocha", "Koramangala",
                "7, 1st Block, Koramangala", "Bengaluru", "", "Coffee | Desserts", true, false, false, "1");
        ActivityController<ExclusiveOffers> controller = Robolectric.buildActivity(ExclusiveOffers.class,
                new Intent(app, ExclusiveOffers.class).putExtra("merchantItem", mocha)).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_exclusive_offers);
        Host.waitFor(() -> list.getChildCount() == 1);
        // A reply whose OfferData lacks its offer list. After the restart reloads offers, the
        // adapter must drop the row shown earlier rather than keep it.
        Host.answerNext("PLofferlist", "{\"ResponseCode\":\"11111\",\"ResponseData\":{\"OfferData\":{}}}");
        controller.pause().stop().restart().resume(); // restart starts it again
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
    }
}
