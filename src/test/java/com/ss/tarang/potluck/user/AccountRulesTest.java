/*
 * Checks the rules beneath the account screens: field validation on Login, ForgotPassword,
 * Registration, Profile and ChangePassword, and the server refusals they display. submit() fills
 * fields through AccountJobsTest's helpers, clicks, and reads the error on one chosen field.
 * Fields keep their text between calls, so every call sets all of them and only the field under
 * test holds a bad value. Validation failures must stop before any request. The tests confirm this
 * by finding no started push-registration service and no dialog afterwards.
 */
package com.ss.tarang.potluck.user;

import static com.ss.tarang.potluck.user.AccountJobsTest.account;
import static com.ss.tarang.potluck.user.AccountJobsTest.click;
import static com.ss.tarang.potluck.user.AccountJobsTest.dialogText;
import static com.ss.tarang.potluck.user.AccountJobsTest.email;
import static com.ss.tarang.potluck.user.AccountJobsTest.error;
import static com.ss.tarang.potluck.user.AccountJobsTest.open;
import static com.ss.tarang.potluck.user.AccountJobsTest.prefs;
import static com.ss.tarang.potluck.user.AccountJobsTest.profileForm;
import static com.ss.tarang.potluck.user.AccountJobsTest.pushRegistration;
import static com.ss.tarang.potluck.user.AccountJobsTest.started;
import static com.ss.tarang.potluck.user.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ss.tarang.potluck.Host;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.dashboard.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules and error paths the account jobs rest on: form checks and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Kept as Application so shadowOf(app) can reach the queue of started services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.device(Host.DEVICE_ID);
        Host.backend();
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
    }

    /** Types the values into the fields, submits, and returns the error shown on the expected field. */
    private String submit(Activity a, int submitId, int[] fields, String[] values, int errorField) {
        // fields and values are paired by index, so values must have at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) {
            type(a, fields[i], values[i]);
        }
        click(a, submitId);
        // Only the named field's error is returned, so a case passes as long as that field shows
        // the expected message.
        return error(a, errorField);
    }

    @Test
    public void loginAndForgotPasswordCheckTheirFieldsBeforeAnyRequest() {
        Login login = open(Login.class, null);
        int[] f = {R.id.et_emailId, R.id.et_password};
        int e = R.id.et_emailId, p = R.id.et_password;
        // A lone space counts as empty, so the email is trimmed or checked for blankness before
        // anything else.
        assertEquals(app.getString(R.string.email_empty_error_msg), submit(login, R.id.submit, f, new String[]{" ", "secret1"}, e));
        assertEquals(app.getString(R.string.email_format_validation_msg), submit(login, R.id.submit, f, new String[]{"jane@mail", "secret1"}, e));
        assertEquals(app.getString(R.string.email_format_validation_msg), submit(login, R.id.submit, f, new String[]{"_jane@mail.com", "secret1"}, e));
        assertEquals(app.getString(R.string.email_min_length_msg), submit(login, R.id.submit, f, new String[]{"a@b.c", "secret1"}, e));
        assertEquals(app.getString(R.string.password_empty_error_msg), submit(login, R.id.submit, f, new String[]{"jane@mail.com", ""}, p));
        // Four characters are too few while the seven of "secret1" pass, and a space makes a
        // password invalid.
        assertEquals(app.getString(R.string.password_min_length_msg), submit(login, R.id.submit, f, new String[]{"jane@mail.com", "abcd"}, p));
        assertEquals(app.getString(R.string.password_format_msg), submit(login, R.id.submit, f, new String[]{"jane@mail.com", "abc def"}, p));
        // Typing into the field clears the error it was showing.
        type(login, R.id.et_password, "x");
        assertNull(error(login, R.id.et_password));

        Activity forgot = open(ForgotPassword.class, null);
        assertEquals(app.getString(R.string.email_format_validation_msg), submit(forgot, R.id.submit,
                new int[]{R.id.et_emailId}, new String[]{"jane.mail.com"}, R.id.et_emailId));
        // None of these failed submits started push registration or showed a dialog, so nothing
        // was sent to the server.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationChecksTheConfirmationAndShowsTheServersRefusal() throws Exception {
        String email = email("reg-taken");
        account(email);
        Activity reg = open(Registration.class, null);
        int[] f = {R.id.et_emailId, R.id.et_password, R.id.et_confirmPassword};
        int c = R.id.et_confirmPassword;
        // The confirmation must be present and must match the password before anything is sent.
        assertEquals(app.getString(R.string.confirm_pass_empty_error_msg), submit(reg, R.id.submit, f, new String[]{email, "secret1", ""}, c));
        assertEquals(app.getString(R.string.pass_not_match_error_msg), submit(reg, R.id.submit, f, new String[]{email, "secret1", "secret2"}, c));
        // The two failed checks above started no push registration.
        assertNull(shadowOf(app).getNextStartedService());
        // The confirmation field's error is ignored here; this submit is expected to pass
        // validation and reach the server.
        submit(reg, R.id.submit, f, new String[]{email, "secret1", "secret1"}, c);
        pushRegistration(app);
        // The server's refusal names the address already registered by account().
        assertEquals("The Email Id " + email + " is already registered. Please log in.", dialogText());
        assertNull(shadowOf(reg).getNextStartedActivity());
        // After the refusal no screen opens and login_status stays at its logged-out 0.
        assertEquals(0, prefs(app).getInt(app.getString(R.string.login_status), 0));
    }

    @Test
    public void profileChecksEachFieldBeforeTheUpdate() {
        Host.signIn(app, email("profile-form"));
        Profile p = profileForm(null, "", "", "", "");
        int[] f = {R.id.et_name, R.id.et_mobile_number, R.id.et_dob, R.id.et_city};
        // Both dates are computed when the test runs. Tomorrow and today are both rejected, so a
        // birth date must fall strictly before today.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis() + 86400000L));
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // Each row holds the four field values, the field expected to show the error, and the
        // string resource of that error.
        Object[][] cases = {
                {"", "9876543210", "15/08/1990", "Pune", R.id.et_name, R.string.name_empty_error_msg},
                {"Jane2", "9876543210", "15/08/1990", "Pune", R.id.et_name, R.string.name_valid_error_msg},
                {"J", "9876543210", "15/08/1990", "Pune", R.id.et_name, R.string.name_min_length_error_msg},
                {"Jane", "", "15/08/1990", "Pune", R.id.et_mobile_number, R.string.mobile_empty_error_msg},
                {"Jane", "987654321", "15/08/1990", "Pune", R.id.et_mobile_number, R.string.mobile_min_length_error_msg},
                {"Jane", "9876543210", "", "Pune", R.id.et_dob, R.string.dob_empty_error_msg},
                {"Jane", "9876543210", tomorrow, "Pune", R.id.et_dob, R.string.dob_valid_error_msg},
                {"Jane", "9876543210", today, "Pune", R.id.et_dob, R.string.dob_valid_error_msg},
                {"Jane", "9876543210", "15/08/1990", " ", R.id.et_city, R.string.city_empty_error_msg},
        };
        for (Object[] c : cases) {
            String[] values = {(String) c[0], (String) c[1], (String) c[2], (String) c[3]};
            // The row's id and resource are boxed Integers and are cast back before use.
            assertEquals(app.getString((Integer) c[5]), submit(p, R.id.submit_btn, f, values, (Integer) c[4]));
        }
        // No case got past validation: no dialog appeared and no name was stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", prefs(app).getString("Name", ""));
    }

    @Test
    public void profileSkipAndCancelReturnToTheDashboard() {
        Host.signIn(app, email("profile-skip"));
        prefs(app).edit().putBoolean("ActivateChangePassword", true).commit();
        // Opened without extras, as after registration: the button reads "Skip" and password
        // change is offered.
        Profile afterRegistration = open(Profile.class, null);
        assertEquals("Skip", ((TextView) afterRegistration.findViewById(R.id.skip)).getText().toString());
        assertTrue(afterRegistration.findViewById(R.id.et_change_password).isClickable());
        click(afterRegistration, R.id.skip);
        Intent skip = shadowOf(afterRegistration).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), skip.getComponent().getClassName());
        // Skip opens the Dashboard with FLAG_ACTIVITY_CLEAR_TASK and finishes the profile screen.
        assertTrue((skip.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(afterRegistration.isFinishing());

        // The toast history is cleared so the check below sees only toasts from the second screen.
        ShadowToast.reset();
        prefs(app).edit().putBoolean("ActivateChangePassword", false).commit(); // a social login
        // Opened with isCancel after a social login, the button reads "Cancel" and password change
        // is not clickable.
        Profile fromDrawer = open(Profile.class, new Intent().putExtra("isCancel", true));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(fromDrawer.findViewById(R.id.et_change_password).isClickable());
        assertEquals("Cancel", ((TextView) fromDrawer.findViewById(R.id.skip)).getText().toString());
        click(fromDrawer, R.id.skip);
        Intent cancel = shadowOf(fromDrawer).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), cancel.getComponent().getClassName());
        // Cancel returns to the Dashboard with FLAG_ACTIVITY_CLEAR_TOP instead of clearing the
        // task.
        assertTrue((cancel.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(fromDrawer.isFinishing());
    }

    @Test
    public void changePasswordChecksItsFieldsAndShowsTheServersRefusal() {
        Host.signIn(app, email("change-form"));
        Activity change = open(ChangePassword.class, null);
        int[] f = {R.id.oldPassword, R.id.newPassword, R.id.confirmPassword};
        int o = R.id.oldPassword, n = R.id.newPassword, c = R.id.confirmPassword;
        // The checks run old password, then new password, then confirmation, so each case keeps
        // the fields after the tested one valid.
        assertEquals(app.getString(R.string.old_password_empty_error_msg), submit(change, R.id.submit_btn, f, new String[]{"", "secret2", "secret2"}, o));
        assertEquals(app.getString(R.string.old_password_min_length_msg), submit(change, R.id.submit_btn, f, new String[]{"abcd", "secret2", "secret2"}, o));
        assertEquals(app.getString(R.string.old_password_format_msg), submit(change, R.id.submit_btn, f, new String[]{"sec ret1", "secret2", "secret2"}, o));
        assertEquals(app.getString(R.string.new_password_empty_error_msg), submit(change, R.id.submit_btn, f, new String[]{"secret1", "", ""}, n));
        assertEquals(app.getString(R.string.new_password_min_length_msg), submit(change, R.id.submit_btn, f, new String[]{"secret1", "abcd", "abcd"}, n));
        assertEquals(app.getString(R.string.new_password_format_msg), submit(change, R.id.submit_btn, f, new String[]{"secret1", "sec ret2", "sec ret2"}, n));
        assertEquals(app.getString(R.string.confirm_pass_empty_error_msg), submit(change, R.id.submit_btn, f, new String[]{"secret1", "secret2", ""}, c));
        assertEquals(app.getString(R.string.pass_not_match_error_msg), submit(change, R.id.submit_btn, f, new String[]{"secret1", "secret2", "secret3"}, c));
        assertNull(ShadowDialog.getLatestDialog());
        // A well-formed but wrong old password reaches the server, and its refusal keeps the
        // screen open.
        submit(change, R.id.submit_btn, f, new String[]{"wrong1", "secret2", "secret2"}, c);
        assertEquals("The old password is not correct.", dialogText());
        assertFalse(change.isFinishing());
        // The skip button closes the change-password screen without changing anything.
        click(change, R.id.skip);
        assertTrue(change.isFinishing());
    }

    @Test
    public void socialSignInAsksForAnAccountAndNeedsAnEmail() {
        Login login = open(Login.class, null);
        click(login, R.id.fbLogin);
        // A Facebook result carrying a name but no email stops at a toast, and push registration
        // never starts.
        shadowOf(login).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("name", "Jane Doe"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to retrieve your Email Id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        click(login, R.id.googlePlusLogin);
        // Without a Google account the screen asks through an IntentSender request with code 0.
        assertEquals(0, shadowOf(login).getLastIntentSenderRequest().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        String email = "rules" + System.nanoTime() + "@example.com";
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        // Once an account exists, answering that request code lets the sign-in go on to push
        // registration and the Dashboard.
        shadowOf(login).callOnActivityResult(0, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        pushRegistration(app);
        assertEquals(Dashboard.class.getName(), started(login));
        assertEquals(email, prefs(app).getString("Email", null));
    }
}
