/*
 * Runs the account screens end to end under Robolectric against the Host backend: Login,
 * Registration, ForgotPassword, Profile and ChangePassword. The static helpers open activities,
 * type into fields, and click and then drain the main looper. They also run the GcmIntentService
 * push registration a screen starts, and wait for the app's AlertDialog or next started screen.
 * AccountRulesTest imports these helpers. account() and loginCode() post straight to the server as
 * OTHER_DEVICE, so accounts can be made and logins checked without touching this device's state.
 * Sign-in results are read from the shared preferences file named by R.string.pref_key, where
 * login_status 1 means logged in.
 */
package com.ss.tarang.potluck.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ss.tarang.potluck.GcmIntentService;
import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Requests sent with this id act for a device other than Host.DEVICE_ID.
     * sessionMovedEndsAtLogin relies on this to take the session away from the device under test.
     */
    static final String OTHER_DEVICE = "490154203237518";

    private Context app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
    }

    @After
    public void tearDown() {
        // Logging the Facebook LoginManager out after each test keeps one test's social sign-in
        // from carrying into the next.
        LoginManager.getInstance().logOut();
    }

    static String email(String prefix) {
        // The nanoTime suffix makes every address unique, so a registration never collides with an
        // account left by an earlier test.
        return prefix + "-" + System.nanoTime() + "@mail.com";
    }

    static SharedPreferences prefs(Context app) {
        // The app keeps its login state, profile fields and the ActivateChangePassword flag in
        // this private preferences file.
        return app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    /** An account made on another device, with password "secret1"; this device stays logged out. */
    static void account(String email) throws Exception {
        Host.post("PLuserregistration", OTHER_DEVICE, new JSONObject().put("UserData", new JSONObject()
                .put("Email", email).put("Password", "secret1").put("RegType", "N")));
    }

    static String loginCode(String email, String password) throws Exception {
        // Only the response code is returned. In these tests "11111" is an accepted login and
        // "10006" a refused one.
        return Host.post("PLuserlogin", OTHER_DEVICE, new JSONObject().put("UserData", new JSONObject()
                .put("Email", email).put("Password", password).put("RegType", "N")))
                .getString("ResponseCode");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. A null intent opens it as a
        // launcher would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Drains the main looper so handlers and dialogs posted by the click have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        // Null when the field shows no error, so callers can assert that an error has cleared.
        return error == null ? null : error.toString();
    }

    /** Runs the push registration the screen started, as Android runs a started IntentService. */
    static void pushRegistration(Context app) {
        // getNextStartedService removes the intent from the queue. So each submit that starts
        // registration needs exactly one call here, and a second call without a new submit finds
        // nothing.
        Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would for a started IntentService.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts. The ProgressDialog shown while a request runs, and
        // dialogs already dismissed, are passed over.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for the app's answer dialog and returns its message. */
    static String dialogText() {
        Host.waitFor(() -> shownDialog() != null);
        // The server's answer arrives asynchronously, so this waits for the dialog before reading
        // its message view.
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void ok() {
        // The app puts its OK action on the negative button. Draining the looper lets whatever OK
        // triggers, such as finishing or starting a screen, happen before returning.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to open one of its own screens (the host's sign-in screens open by action). */
    static Intent nextStarted(Activity a) {
        // Peeking leaves the intent queued for Host.follow or a later check. Intents without a
        // component are skipped over by the wait.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && shadowOf(a).peekNextStartedActivity().getComponent() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    static Profile profileForm(Intent intent, String name, String mobile, String dob, String city) {
        // Fills the four text fields without submitting, so callers can set the gender spinner or
        // pick which field to break first.
        Profile p = open(Profile.class, intent);
        type(p, R.id.et_name, name);
        type(p, R.id.et_mobile_number, mobile);
        type(p, R.id.et_dob, dob);
        type(p, R.id.et_city, city);
        return p;
    }

    @Test
    public void registerOpensProfile() {
        String email = email("register");
        // Registration starts from the Login screen's new-user link, not by opening Registration
        // directly.
        Login login = open(Login.class, null);
        click(login, R.id.newUser);
        Activity reg = Host.follow(login);
        assertTrue(reg instanceof Registration);
        type(reg, R.id.et_emailId, email);
        type(reg, R.id.et_password, "secret1");
        type(reg, R.id.et_confirmPassword, "secret1");
        click(reg, R.id.submit);
        // The submit starts push registration, and it is run here before the screen's result is
        // followed.
        pushRegistration(app);
        Activity profile = Host.follow(reg);
        assertTrue(profile instanceof Profile);
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
        // login_status is 1 once registration succeeds. The default 0 is what a logged-out device
        // reads.
        assertEquals(1, prefs(app).getInt(app.getString(R.string.login_status), 0));
        // Profile shows the address just registered.
        assertEquals(email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void logInOpensDashboardAndWrongPasswordShowsServerText() throws Exception {
        // A mixed-case domain with a digit, a hyphen and a two-part suffix must pass the screen's
        // email check.
        String email = "login-" + System.nanoTime() + "@Mail-2.co.in";
        account(email);
        // Pausing and resuming twice before submitting must not lead to more than one progress
        // dialog, which is checked below.
        Login login = Robolectric.buildActivity(Login.class).setup().pause().resume().pause().resume().get();
        type(login, R.id.et_emailId, email);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.submit);
        pushRegistration(app);
        // Exactly one ProgressDialog was shown across the whole wrong-password attempt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        // The server's refusal text is shown as it comes, in the answer dialog.
        assertEquals("Invalid Email Id or Password.", dialogText());
        ok();
        type(login, R.id.et_password, "secret1");
        click(login, R.id.submit);
        pushRegistration(app);
        assertEquals(Dashboard.class.getName(), started(login));
        assertEquals(1, prefs(app).getInt(app.getString(R.string.login_status), 0));
        assertEquals(email, prefs(app).getString("Email", null));
        // An email and password login turns ActivateChangePassword on; the social logins below
        // leave it false.
        assertTrue(prefs(app).getBoolean("ActivateChangePassword", false));
        // Neither the right nor the wrong password may appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret1") || l.msg.contains("wrong1")));
    }

    @Test
    public void facebookLogIn() {
        String email = email("facebook");
        Login login = open(Login.class, null);
        click(login, R.id.fbLogin);
        // The Facebook button starts a sign-in activity for a result, identified here only by its
        // action.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", signIn.getAction());
        // Delivers the sign-in result as that activity would return it, with name and email extras
        // and the request code the Login screen handles.
        shadowOf(login).callOnActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("name", "Jane Doe").putExtra("email", email));
        shadowOf(Looper.getMainLooper()).idle();
        pushRegistration(app);
        assertEquals(Dashboard.class.getName(), started(login));
        assertEquals("Jane Doe", prefs(app).getString("Name", null));
        assertEquals(email, prefs(app).getString("Email", null));
        assertFalse(prefs(app).getBoolean("ActivateChangePassword", true));
    }

    @Test
    public void googleLogIn() {
        String email = "google" + System.nanoTime() + "@example.com";
        // The Google login takes the account registered with the AccountManager under type
        // "com.google".
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        Login login = open(Login.class, null);
        click(login, R.id.googlePlusLogin);
        pushRegistration(app);
        assertEquals(Dashboard.class.getName(), started(login));
        assertEquals(email, prefs(app).getString("Email", null));
        assertEquals(email.substring(0, email.indexOf('@')), prefs(app).getString("Name", null));
        assertFalse(prefs(app).getBoolean("ActivateChangePassword", true));
    }

    @Test
    public void forgotPassword() throws Exception {
        String email = email("forgot");
        account(email);
        Login login = open(Login.class, null);
        click(login, R.id.forgotPassword);
        Activity forgot = Host.follow(login);
        assertTrue(forgot instanceof ForgotPassword);
        // An address with no account gets the server's refusal, and the screen stays open for
        // another try.
        type(forgot, R.id.et_emailId, email("forgot-unknown"));
        click(forgot, R.id.submit);
        assertEquals("Invalid Credential", dialogText());
        ok();
        type(forgot, R.id.et_emailId, email);
        click(forgot, R.id.submit);
        assertEquals("Password Reset Successful! Check your Email.", dialogText());
        ok();
        // Pressing OK after a successful reset closes the ForgotPassword screen.
        assertTrue(forgot.isFinishing());
        // The reset replaces the password: the old one is now refused, and the server-issued one
        // read from the backend is accepted.
        assertEquals("10006", loginCode(email, "secret1"));
        assertEquals("11111", loginCode(email, Host.backend().password(email)));
    }

    @Test
    public void profileUpdateStoresTheValues() throws Exception {
        String email = email("profile");
        Host.signIn(app, email);
        Profile p = profileForm(null, "Jane Doe", "9876543210", "15/08/1990", "Pune");
        ((Spinner) p.findViewById(R.id.gender)).setSelection(1);
        click(p, R.id.submit_btn);
        assertEquals("Profile Update Successful.", dialogText());
        SharedPreferences prefs = prefs(app);
        assertEquals("Jane Doe", prefs.getString("Name", null));
        assertEquals("9876543210", prefs.getString("MobileNumber", null));
        assertEquals("15/08/1990", prefs.getString("DateOfBirth", null));
        assertEquals("F", prefs.getString("Gender", null));
        assertEquals("Pune", prefs.getString("City", null));
        JSONObject user = Host.post("PLuserlogin", OTHER_DEVICE, new JSONObject().put("UserData",
                new JSONObject().put("Email", email).put("Password", "secret1").put("RegType", "N")))
                .getJSONObject("ResponseData").getJSONObject("UserData");
        // The server keeps the mobile number as MSISDN and the birth date as yyyy-MM-dd:
        // "15/08/1990" becomes "1990-08-15".
        assertEquals("Jane Doe|9876543210|1990-08-15|F|Pune", user.getString("Name") + "|"
                + user.getString("MSISDN") + "|" + user.getString("DateOfBirth") + "|"
                + user.getString("Gender") + "|" + user.getString("City"));
        ok();
        // Only after OK does the profile update go on to the Dashboard.
        assertEquals(Dashboard.class.getName(), started(p));

        // The screen rebuilt from its saved state, as after a rotation, opens again.
        Bundle saved = new Bundle();
        // State saved from one Profile instance is handed to a new instance, which must open
        // without finishing itself.
        Robolectric.buildActivity(Profile.class).setup().saveInstanceState(saved);
        assertFalse(Robolectric.buildActivity(Profile.class).setup(saved).get().isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        String email = email("change");
        Host.signIn(app, email);
        // commit() writes synchronously, so Profile reads the flag when it is created right after.
        prefs(app).edit().putBoolean("ActivateChangePassword", true).commit();
        Profile profile = open(Profile.class, new Intent().putExtra("isCancel", true));
        // The change-password entry is clickable here because ActivateChangePassword is true.
        click(profile, R.id.et_change_password);
        Activity change = Host.follow(profile);
        assertTrue(change instanceof ChangePassword);
        type(change, R.id.oldPassword, "secret1");
        type(change, R.id.newPassword, "secret2");
        type(change, R.id.confirmPassword, "secret2");
        click(change, R.id.submit_btn);
        assertEquals("Password change Successful.", dialogText());
        ok();
        assertTrue(change.isFinishing());
        // The new password is accepted and the old one refused from the other device.
        assertEquals("11111", loginCode(email, "secret2"));
        assertEquals("10006", loginCode(email, "secret1"));
    }

    @Test
    public void sessionMovedEndsAtLogin() throws Exception {
        String email = email("moved");
        Host.signIn(app, email);
        // Logging in from OTHER_DEVICE moves the session there. This device's next request is then
        // refused with the "multiple devices" message.
        assertEquals("11111", loginCode(email, "secret1"));
        Profile p = profileForm(new Intent().putExtra("isCancel", true), "Jane", "9876543210",
                "15/08/1990", "Pune");
        click(p, R.id.submit_btn);
        assertTrue(dialogText().contains("multiple devices"));
        ok();
        // OK sends the app to Splash with isAppExit set rather than straight to Login.
        Intent exit = nextStarted(p);
        assertEquals(Splash.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("isAppExit", false));
        Activity splash = Host.follow(p);
        // Splash moves on to Login after a delay, which two seconds of looper time cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = Host.follow(splash);
        assertTrue(login instanceof Login);
        // Ending at Login also resets login_status to 0.
        assertEquals(0, prefs(app).getInt(app.getString(R.string.login_status), 0));

        // The three-argument call asks for the new login the same way.
        new WebServiceCall(login).triggerWebServiceCall(WebServiceUrl.DASHBOARD_DETAILS,
                "{\"RequestData\":{\"BaseData\":{\"IMEI\":\"" + Host.DEVICE_ID + "\"}}}", new ServiceCallback() {
                    // The callbacks do nothing, so the dialog checked below can only come from
                    // WebServiceCall itself.
                    public void SuccessCallbak(String resp) {
                    }

                    public void ErrorCallbak(String resp) {
                    }

                    public void loginInToContinue() {
                    }
                });
        assertTrue(dialogText().contains("multiple devices"));
    }
}
