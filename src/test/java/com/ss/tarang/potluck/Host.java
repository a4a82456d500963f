package com.ss.tarang.potluck;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for tests and the start: the device (its ID, the app's signing
 * certificate) and the backend stand-in on this machine. Nothing of the app's own.
 */
public final class Host {

    public static final String DEVICE_ID = "356938035643809";

    private Host() {
    }

    /** The device the app runs on: granted permissions, a device ID and the signing certificate. */
    public static Application device(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.GET_ACCOUNTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082016a30820113a003020102020101")};
        try {
            // A fresh app process: no local receivers left by another test's screens.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    private static backend.PotluckBackend server;
    /** The path under which the app's endpoints sit. */
    private static final String API = "/public/plapi/";
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * Starts the backend stand-in once and points the app at it, through a front that passes each
     * request on unless a test has set the next answer for that endpoint.
     */
    public static synchronized backend.PotluckBackend backend() {
        if (server == null) {
            try {
                server = backend.PotluckBackend.start(0);
                HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                front.createContext(API, exchange -> {
                    String path = exchange.getRequestURI().getRawPath();
                    byte[] request = exchange.getRequestBody().readAllBytes();
                    String answer = answers.remove(URLDecoder.decode(path, "UTF-8").substring(API.length()).trim());
                    byte[] body = answer != null ? answer.getBytes(StandardCharsets.UTF_8) : pass(path, request);
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                });
                front.start();
                System.setProperty("potluck.server", "http://127.0.0.1:" + front.getAddress().getPort() + API);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** The app's next request to this endpoint gets this answer, as a server might give it. */
    public static void answerNext(String endpoint, String body) {
        answers.put(endpoint, body);
    }

    private static byte[] pass(String path, byte[] request) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path)
                .openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Plays a request to the backend stand-in from the given device; returns its answer. */
    public static JSONObject post(String endpoint, String deviceId, JSONObject additionalData) {
        try {
            JSONObject request = new JSONObject().put("RequestData", new JSONObject()
                    .put("BaseData", new JSONObject().put("IMEI", deviceId))
                    .put("AdditionalData", additionalData));
            backend();
            return new JSONObject(new String(pass(API + endpoint, request.toString().getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A user registered from this device on the backend, stored as logged in on the app. */
    public static void signIn(Context app, String email) {
        try {
            post("PLuserregistration", DEVICE_ID, new JSONObject().put("UserData",
                    new JSONObject().put("Email", email).put("Password", "secret1").put("RegType", "N")));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.login_status), 1)
                .putString(app.getString(R.string.persistant_email), email).commit();
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under the given one that shows exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the dialog showing last, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    /** The texts shown on a screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
