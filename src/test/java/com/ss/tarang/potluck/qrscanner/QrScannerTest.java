/*
 * Drives the QrScanner screen under Robolectric with its real ZXing scanner view, from the camera
 * frame through the server's check-in answer. Each test opens the screen with an Intent carrying
 * either an offer id or booking extras, and waits until the view holds an opened camera and has
 * been laid out. show() then builds a camera preview frame with a QR code drawn in its middle and
 * hands it to the view, as the camera would. On success the scanner finishes and the test follows
 * it into ProceedToPay to read the shown offer and store. On a refusal, refusal() reads the
 * AlertDialog's message and presses its button.
 */
package com.ss.tarang.potluck.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** QrScanner's real ZXing scanner decodes a camera frame and checks in; then the check-in rules. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    /**
     * Store code for store id 301; the id is the text between the first '=' and the first '&', and
     * the trailing "x=1" only supplies that '&'.
     */
    private static final String STORE_301 = "https://potluck.example/checkin?s=301&x=1";

    private Context app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
        // The nanoTime suffix gives each test its own signed-in account, so check-ins made by one
        // test are not seen by another.
        Host.signIn(app, "checkin-" + System.nanoTime() + "@mail.com");
    }

    /** Opens the scanner as Android would and waits until its camera has been opened and laid out. */
    private QrScanner open(Intent intent) {
        // setup() runs the activity through create, start and resume, but the camera opens later,
        // so the scanner is not usable until the wait below passes.
        QrScanner scanner = Robolectric.buildActivity(QrScanner.class, intent).setup().get();
        // A second child with a nonzero width shows the view has been measured and laid out;
        // frames fed in before then are not relied on to decode.
        Host.waitFor(() -> camera(scanner) != null && view(scanner).getChildAt(1) != null
                && view(scanner).getChildAt(1).getWidth() > 0);
        return scanner;
    }

    private static ZXingScannerView view(Activity scanner) {
        // The scanner view is the first child of the content root, that is, the view the activity
        // set as its content.
        return (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Camera camera(Activity scanner) {
        // Reads the view's mCamera field by reflection; it stays null until the camera has opened,
        // which open() waits for.
        return ReflectionHelpers.getField(view(scanner), "mCamera");
    }

    /** The device's camera shows the scanner a preview frame (NV21) with the QR code in its middle. */
    private static void show(Activity scanner, String text) throws Exception {
        Camera camera = camera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square half the shorter side: for a 640x480 preview, side is 240.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, hence the 3/2;
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the chroma half reads as grey. The loop then overwrites every
        // luma byte.
        Arrays.fill(frame, (byte) 128);
        // Centres the square: for 640x480 and side 240, left is 200 and top is 120.
        int left = (w - side) / 2, top = (h - side) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A pixel is dark only inside the square and where the QR matrix bit is set.
                // Everything else, including the code's own quiet zone, stays light.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                // 16 and 235 are the black and white ends of video-range luma, which gives the
                // decoder full contrast.
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Feeds the frame straight into the scanner's preview callback, so decoding and the
        // check-in run as they would for a live camera frame.
        view(scanner).onPreviewFrame(frame, camera);
    }

    private Intent offer(String offerId) {
        // The offer id travels as the "offerId" extra; the booking tests send "BookingId" and
        // "BookingType" instead.
        return new Intent(app, QrScanner.class).putExtra("offerId", offerId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scans the code, waits for the server's refusal and returns its text; OK closes the scanner. */
    private String refusal(Intent intent, String code) throws Exception {
        QrScanner scanner = open(intent);
        show(scanner, code);
        // The refusal comes back from the server asynchronously, so this waits until an
        // AlertDialog is actually showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog must hold the scanner open until it is dismissed. Pressing its button is what
        // finishes the screen, and no other screen is started.
        assertFalse(scanner.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so the finish posted by the button click has run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        return message;
    }

    @Test
    public void scannedStoreCodeChecksInAndOpensProceedToPay() throws Exception {
        QrScanner scanner = open(offer("601"));
        show(scanner, STORE_301);
        // The check-in round trip is asynchronous, and the scanner finishes only once the server
        // has accepted it.
        Host.waitFor(scanner::isFinishing);
        Activity pay = Host.follow(scanner);
        assertEquals(ProceedToPay.class, pay.getClass());
        // The check-in code is "PL" followed by exactly six digits.
        assertTrue(text(pay, R.id.checkinCode).matches("PL\\d{6}"));
        assertEquals("Happy Hours", text(pay, R.id.offerName));
        assertEquals("Buy 1 Get 1 on all beverages", text(pay, R.id.offerDesc));
        assertEquals("Cafe Mocha-Koramangala", text(pay, R.id.rName));
        assertEquals("Coffee|Desserts", text(pay, R.id.rInfo));
        assertEquals("7, 1st Block, Koramangala", text(pay, R.id.rAddress));
    }

    @Test
    public void storeIdIsBetweenTheFirstEqualsAndTheFirstAmpersand() throws Exception {
        // Neither code yields a store id. The first has an '=' but no '&' after it. In the second
        // the '&' comes before any '='.
        for (String foreign : new String[]{"https://example.com/menu?table=4", "pl://checkin&s=301"}) {
            QrScanner scanner = open(offer("601"));
            show(scanner, foreign);
            // Foreign codes are turned away on the device with a toast and no server dialog, so
            // draining the looper is enough and no wait is needed.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please scan only Potluck QR-CODE", ShadowToast.getTextOfLatestToast());
            assertTrue(scanner.isFinishing());
            assertNull(shadowOf(scanner).getNextStartedActivity());
        }
        // "s=302" names Urban Tandoor, whose QR code does not take Cafe Mocha's offer.
        assertEquals("This offer is not from Urban Tandoor; it is an offer of Cafe Mocha.",
                refusal(offer("601"), "https://potluck.example/checkin?s=302&x=1&s=301"));
    }

    @Test
    public void offerCheckInIsRefusedForAnotherStoreAndForEndedOrUnknownOffers() throws Exception {
        // Store id 999 names no store, which the server reports before looking at the offer.
        assertEquals("This QR code is not of a Potluck restaurant.",
                refusal(offer("601"), "https://potluck.example/checkin?s=999&x=1"));
        // Offer 602 exists but has ended. Offer 699 is not known at all, and gets the generic
        // text.
        assertEquals("The offer New Year Bash has ended.", refusal(offer("602"), STORE_301));
        assertEquals("This offer is not available.", refusal(offer("699"), STORE_301));
    }

    @Test
    public void bookingCheckInNeedsTheUsersConfirmedBookingAtThatStore() throws Exception {
        // Creates a booking of type "BT" at merchant 101 through the server, so the scanner can be
        // opened for a booking rather than an offer.
        JSONObject answer = Host.post("PLbookingrequest", Host.DEVICE_ID, new JSONObject().put("BookingData",
                new JSONObject().put("BookingType", "BT").put("BookingId", "0").put("Merchants", new JSONArray().put("101"))
                        .put("Name", "Jane").put("TeamSize", "4").put("DateTime", "2099-01-01 20:00")));
        // The server assigns the booking id. The request sent "0" for it, and the test reads the
        // real id back from ResponseData.
        String bookingId = answer.getJSONObject("ResponseData").getJSONObject("BookingData").getString("BookingId");
        Intent booking = new Intent(app, QrScanner.class).putExtra("BookingId", bookingId).putExtra("BookingType", "BT");
        String spiceRoute = "https://potluck.example/checkin?s=101&x=1";

        // A fresh booking is unconfirmed, and the scan is refused even at the booked store 101.
        assertEquals("This booking is not confirmed.", refusal(booking, spiceRoute));
        // The merchant's confirmation note becomes the offer description shown on ProceedToPay
        // after a successful booking check-in.
        Host.backend().merchantRespond(bookingId, "101", "confirm", "Welcome drink on the house");
        // Once confirmed, a code from store 102 is still refused, because the booking names store
        // 101.
        assertEquals("This booking is with Spice Route, not Green Leaf.",
                refusal(booking, "https://potluck.example/checkin?s=102&x=1"));
        // Without an offer or a booking (as ExclusiveOffers' clickToCheckIn opens it) there is nothing to check in to.
        assertEquals("Booking not found.", refusal(new Intent(app, QrScanner.class), spiceRoute));

        // Only the confirmed booking scanned at its own store reaches ProceedToPay, titled "Book
        // your table".
        QrScanner scanner = open(booking);
        show(scanner, spiceRoute);
        Host.waitFor(scanner::isFinishing);
        Activity pay = Host.follow(scanner);
        assertEquals("Book your table", text(pay, R.id.offerName));
        assertEquals("Welcome drink on the house", text(pay, R.id.offerDesc));
        assertEquals("Spice Route-Koramangala", text(pay, R.id.rName));
    }
}
