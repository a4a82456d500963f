/*
 * Runs the sign-up screen, reusing the login layout by showing the confirm-password field and
 * hiding the login-only controls. A tap on submit validates the form in a fixed order and packs
 * the device and user values into a Bundle. initGcm then checks connectivity and Google Play
 * services before starting GcmIntentService with that Bundle. A local "registrationComplete"
 * broadcast, heard only while the activity is resumed, turns the broadcast's extras into a nested
 * JSON request, and requestForRegistration posts it. A success code stores the returned profile in
 * preferences and opens Profile; other outcomes show dialogs through the shared dialog field.
 */
package com.ss.tarang.potluck.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ss.tarang.potluck.GcmIntentService;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import org.json.JSONObject;

/**
 * Activity that drives the whole registration round trip and also acts as the click listener for
 * the submit button.
 */
public class Registration extends Activity implements View.OnClickListener {

    private EditText mEmailId, mPassword, mConfirmPassword;
    private TextView mForgotPassword, mNewUser, login_button;
    private WebServiceCall service;
    private RelativeLayout mSubmit, socialNetworklayout;
    /**
     * Fixed at construction as "Android " followed by the platform release string; sent as the
     * osVersion value of every request.
     */
    private String osVersion;
    /**
     * Holds only the most recently created dialog, because each new dialog overwrites it; onPause
     * cancels it if it is still showing.
     */
    private AlertDialog dialog = null;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Receives the "registrationComplete" broadcast; it is registered in onResume and unregistered
     * in onPause, so broadcasts sent while paused are not delivered here.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Assigned in onStart from the pref_key file and written by the success callback; the receiver
     * instead reads the default shared preferences.
     */
    private SharedPreferences mPref;

    public Registration() {
        osVersion = "Android " + Build.VERSION.RELEASE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);
        mEmailId = (EditText) findViewById(R.id.et_emailId);
        mPassword = (EditText) findViewById(R.id.et_password);
        // Setting the default typeface before masking makes the password fields use the same font
        // as the email field.
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        mSubmit = (RelativeLayout) findViewById(R.id.submit);
        mNewUser = (TextView) findViewById(R.id.newUser);
        socialNetworklayout = (RelativeLayout) findViewById(R.id.socialNetworklayout);
        mConfirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
        // The layout is shared with login, so the confirm field is shown here while the
        // forgot-password, new-user and social controls are hidden below.
        mConfirmPassword.setVisibility(View.VISIBLE);
        mConfirmPassword.setTypeface(Typeface.DEFAULT);
        mConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        mForgotPassword = (TextView) findViewById(R.id.forgotPassword);
        login_button = (TextView) findViewById(R.id.login_button);
        login_button.setText("Register");
        mForgotPassword.setVisibility(View.GONE);
        mNewUser.setVisibility(View.GONE);
        socialNetworklayout.setVisibility(View.GONE);
        // Only the submit view is wired to onClick; the other views get no click handling here.
        mSubmit.setOnClickListener(this);
        // The white colour filter tints each field's background drawable.
        mEmailId.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        mConfirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        mEmailId.addTextChangedListener(new addListenerOnTextChange(this, mEmailId));
        mPassword.addTextChangedListener(new addListenerOnTextChange(this, mPassword));
        mConfirmPassword.addTextChangedListener(new addListenerOnTextChange(this,
                mConfirmPassword));
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // The receiver acts only when the extras are present and "sentTokenToServer" is
                // true; otherwise it only logs, and no request is sent.
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                Bundle extras = intent.getExtras();
                if (extras != null && sentToken) {
                    // onStart normally creates the service, but the receiver still guards against
                    // a null service before posting.
                    if (service == null) {
                        service = new WebServiceCall(context);
                    }
                    // The broadcast's extras serve as the request Bundle, so they must carry the
                    // keys inputForRegistration reads.
                    requestForRegistration(inputForRegistration(extras));
                } else {
                    Log.e("GCM Error", "Login");
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is created once and kept across stop/start cycles.
        if (service == null) {
            service = new WebServiceCall(this);
        }
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key),
                Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.submit:
            doFormvalidation();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels whichever dialog was last shown, whether it came from validation, the network
        // check or a server response.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error on that field and
     * focuses it. All values are trimmed first. An email that passes Utils.isValidEmail but has
     * five characters still fails the minimum-length check. A password shorter than five
     * characters fails before the format check. The confirmation must equal the password exactly,
     * case included, so "abcde " and "abcde" match and "abcde" is sent.
     */
    private void doFormvalidation() {
        if (mEmailId.getText().toString().trim().equalsIgnoreCase("")) {
            mEmailId.setError(getString(R.string.email_empty_error_msg));
            mEmailId.requestFocus();
        } else if (!Utils.isValidEmail(mEmailId.getText().toString().trim())) {
            mEmailId.setError(getString(R.string.email_format_validation_msg));
            mEmailId.requestFocus();
        } else if (mEmailId.getText().toString().trim().length() < 6) {
            mEmailId.setError(getString(R.string.email_min_length_msg));
            mEmailId.requestFocus();
        } else if (mPassword.getText().toString().trim().equalsIgnoreCase("")) {
            mPassword.setError(getString(R.string.password_empty_error_msg));
            mPassword.requestFocus();
        } else if (mPassword.getText().toString().trim().length() < 5) {
            mPassword.setError(getString(R.string.password_min_length_msg));
            mPassword.requestFocus();
        } else if (!Utils.isValidpassword(mPassword.getText().toString().trim())) {
            mPassword.setError(getString(R.string.password_format_msg));
            mPassword.requestFocus();
        } else if (mConfirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
            mConfirmPassword.setError(getString(R.string.confirm_pass_empty_error_msg));
            mConfirmPassword.requestFocus();
        } else if (!mConfirmPassword.getText().toString().trim()
                .equals(mPassword.getText().toString().trim())) {
            mConfirmPassword.setError(getString(R.string.pass_not_match_error_msg));
            mConfirmPassword.requestFocus();
        } else {
            // Connectivity is tested here and again inside initGcm, so either check can produce
            // the no-connection dialog.
            if (Utils.hasInternetConnectivity(this)) {
                // These keys, plus "gcmId", are the ones inputForRegistration later reads from the
                // broadcast's extras; renaming one here requires the same change there.
                Bundle requestInput = new Bundle();
                requestInput.putString("imei", Utils.getIMEI(this));
                requestInput.putString("osVersion", osVersion);
                requestInput.putString("appVersion", getString(R.string.app_version));
                requestInput.putString("emailId", mEmailId.getText().toString().trim());
                requestInput.putString("password", mPassword.getText().toString().trim());
                requestInput.putString("regType", "N");
                requestInput.putString("regTypeId", getString(R.string.app_version));
                requestInput.putString("deviceOs", getString(R.string.device_os));
                initGcm(requestInput);
            } else {
                dialog = Utils.getAlertDialog(this,
                        getString(R.string.title_internet_connection),
                        getString(R.string.network_msg));
                dialog.show();
            }
        }
    }

    /**
     * Starts GcmIntentService only when there is a connection and checkPlayServices returns true;
     * on a Play services failure nothing starts, and that check itself shows a dialog or finishes
     * the activity.
     */
    public void initGcm(Bundle requestInput) {
        if (Utils.hasInternetConnectivity(this)) {
            if (checkPlayServices()) {
                Intent intent = new Intent(this, GcmIntentService.class);
                intent.putExtras(requestInput);
                startService(intent);
            }
        } else {
            // This path uses a literal title instead of the title_internet_connection string used
            // in doFormvalidation.
            dialog = Utils.getAlertDialog(this, "No internet connection",
                    getString(R.string.network_msg));
            dialog.show();
        }
    }

    /**
     * Builds {"RequestData":{"BaseData":{IMEI, OsVersion, AppVersion},
     * "AdditionalData":{"UserData":{Email, Password, RegType, RegTypeId, DeviceOs,
     * DeviceGCMId}}}}. A key missing from the Bundle reads as null. If any put throws, the stack
     * trace is printed and null is returned, and the receiver passes that null straight to
     * requestForRegistration.
     */
    public String inputForRegistration(Bundle requestInput) {
        String input = null;
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject BaseData = new JSONObject();
            JSONObject AdditionalData = new JSONObject();
            JSONObject UserData = new JSONObject();
            BaseData.put("IMEI", requestInput.getString("imei"));
            BaseData.put("OsVersion", requestInput.getString("osVersion"));
            BaseData.put("AppVersion", requestInput.getString("appVersion"));
            UserData.put("Email", requestInput.getString("emailId"));
            UserData.put("Password", requestInput.getString("password"));
            UserData.put("RegType", requestInput.getString("regType"));
            UserData.put("RegTypeId", requestInput.getString("appVersion"));
            UserData.put("DeviceOs", requestInput.getString("deviceOs"));
            UserData.put("DeviceGCMId", requestInput.getString("gcmId"));
            AdditionalData.put("UserData", UserData);
            requestData.put("BaseData", BaseData);
            requestData.put("AdditionalData", AdditionalData);
            jsonObj.put("RequestData", requestData);
            input = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return input;

    }

    /**
     * Posts the JSON to USER_REGISTRATION. The callback handles four outcomes: a null response, a
     * success code, any other code, and a parse failure.
     */
    public void requestForRegistration(String input) {
        String url = WebServiceUrl.USER_REGISTRATION;
        service.triggerWebServiceCall(url, input, new ServiceCallback() {
            @Override
            public void SuccessCallbak(String res) {
                // A null response is treated as a server timeout and shows the timeout dialog
                // without calling ErrorCallbak.
                if (res != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        String resCode = jsonObj.getString("ResponseCode");
                        // "11111" is the only code treated as success. Every other code logs the
                        // code and shows the server's ResponseText.
                        if (resCode.equalsIgnoreCase("11111")) {
                            final JSONObject responseData = jsonObj.getJSONObject("ResponseData");
                            JSONObject userData = responseData.getJSONObject("UserData");
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.putInt(getString(R.string.login_status), 1);
                            editor.putString(getString(R.string.persistant_name), userData
                                    .getString("Name").trim());
                            editor.putString(getString(R.string.persistant_email), userData
                                    .getString("Email").trim());
                            // The birth date arrives as yyyy-MM-dd and is stored as dd/MM/yyyy.
                            editor.putString(getString(R.string.persistant_dob), Utils
                                    .convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy",
                                            userData.getString("DateOfBirth")).trim());
                            editor.putString(getString(R.string.persistant_mobile), userData
                                    .getString("MSISDN").trim());
                            editor.putString(getString(R.string.persistant_gender), userData
                                    .getString("Gender").trim());
                            editor.putString(getString(R.string.persistant_city), userData
                                    .getString("City").trim());
                            editor.putBoolean("ActivateChangePassword", true);
                            // commit writes synchronously, so the stored login status and profile
                            // values are saved before Profile is started.
                            editor.commit();
                            Intent profileIntent = new Intent(Registration.this, Profile.class);
                            // Profile receives the email and password from the form fields as they
                            // are now, not from the server response.
                            profileIntent.putExtra(getString(R.string.profile_email_index),
                                    mEmailId.getText().toString().trim());
                            profileIntent.putExtra(getString(R.string.profile_password_index),
                                    mPassword.getText().toString().trim());
                            startActivity(profileIntent);
                            // Finishing removes the registration screen from the back stack once
                            // Profile opens.
                            finish();
                        } else {
                            Log.e("Manual Registration", "Error code-" + resCode);
                            dialog = Utils.getAlertDialog(Registration.this, "Registration Error",
                                    jsonObj.getString("ResponseText"));
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorCallbak(res);
                    }
                } else {
                    dialog = Utils.getAlertDialog(Registration.this,
                            getString(R.string.server_timeout_header),
                            getString(R.string.server_timeout_msg));
                    dialog.show();
                }
            }

            @Override
            public void ErrorCallbak(String resp) {
                // Shows the same timeout title and message as the null-response case, but builds
                // the dialog with Utils.getAlertDialogWithFinish.
                dialog = Utils.getAlertDialogWithFinish(Registration.this,
                        getString(R.string.server_timeout_header),
                        getString(R.string.server_timeout_msg), false);
                dialog.show();
            }

            @Override
            public void loginInToContinue() {
                // Restarts at Splash with "isAppExit" set. The clear-task and new-task flags empty
                // the existing task before Splash opens, and this activity also finishes.
                Intent exitIntent = new Intent(Registration.this, Splash.class);
                exitIntent.putExtra("isAppExit", true);
                exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(exitIntent);
                finish();
            }
        }, "", true);
    }

    /**
     * Builds a two-button dialog. The OK handler returns without acting, relying on AlertDialog's
     * default dismissal, while Cancel dismisses explicitly. The caller must call show().
     */
    public AlertDialog getAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setTitle(title);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports SUCCESS. A user-resolvable
     * error shows Google's error dialog with PLAY_SERVICES_RESOLUTION_REQUEST. Any other error
     * logs and finishes the activity. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("Reg check play services", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
