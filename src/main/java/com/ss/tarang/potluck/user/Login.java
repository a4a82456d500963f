/*
 * Drives sign-in by email and password, Facebook or Google+, and turns each into one server login
 * call. Every path fills a Bundle with the same keys (type, emailId, password, name, osVersion,
 * appVersion, imei, deviceOs) and hands it to initGcm, which starts GcmIntentService with those
 * extras. When a local registrationComplete broadcast comes back, the receiver rebuilds the
 * request JSON with inputForLogin and posts it through requestForLogin. That receiver is
 * registered only between onResume and onPause. A success response saves the user profile into
 * mPref and replaces the task with Dashboard. The shared flag loggedInWithSocialMedia, set by
 * whichever path ran last, decides whether the password-change option is stored as enabled.
 */
package com.ss.tarang.potluck.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ss.tarang.potluck.GcmIntentService;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also its own Google API connection listener and the click listener for every
 * sign-in control, so all these callbacks read and write the shared fields below.
 */
public class Login extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private Button mFbSignIn;

    private Button mGooglePlusSignIn;

    private RelativeLayout mSubmit;

    private EditText mEmailId;

    private EditText mPassword;

    private TextView mNewUser;

    /**
     * Created lazily in onStart or by the broadcast receiver; requestForLogin calls it directly
     * and so needs it to be non-null by then.
     */
    private WebServiceCall service;

    private static final String TAG = "Login_fb";

    /**
     * Null until initFacebook runs; onActivityResult forwards results to it only when set, and the
     * Up action clears it again.
     */
    private CallbackManager callbackManager;

    private AccessToken fbAccessToken;

    private AccessTokenTracker accessTokenTracker;

    private ProfileTracker profileTracker;

    /**
     * Holds the one alert currently tracked; each place that shows a new alert dismisses the
     * showing one first, and onStart, onResume and onDestroy close any that is left open.
     */
    private AlertDialog dialog = null;

    /**
     * Private preferences file named by R.string.pref_key; loaded in onCreate, reloaded in
     * onStart, and written only by the login success handler.
     */
    public SharedPreferences mPref;

    private String id;

    /**
     * True while a Google resolution activity started by onConnectionFailed is open, so a second
     * failure does not launch another; cleared when a result with RC_SIGN_IN arrives or when
     * sending the resolution fails.
     */
    private boolean mIntentInProgress;

    private EditText mConfirmPassword;

    private TextView forgotPassword;

    private RelativeLayout socialNetworklayout;

    /** Variable for Google Plus login **/
    private static final int RC_SIGN_IN = 0;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set true by the Google and Facebook paths and false by email login; the success handler
     * stores ActivateChangePassword as its inverse, so only an email login enables password
     * change.
     */
    private boolean loggedInWithSocialMedia = false;

    /**
     * Sent as OsVersion in every request; for example a device whose release is 6.0 yields
     * "Android 6.0".
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;

    /**
     * Request code handed to the Play services error dialog in checkPlayServices; onActivityResult
     * has no branch of its own for it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** Broadcast receiver Object **/
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    public Context ctx;

    /**
     * Builds the screen and all sign-in machinery but connects nothing; network work starts only
     * from clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first opens, even though the email field
        // is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A caller that launches this screen with isAppExit true wipes every key in the pref_key
        // file before anything else reads it, so the session data saved by a previous login is
        // gone.
        boolean isAppExit = getIntent().getBooleanExtra("isAppExit", false);
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        if (isAppExit) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.clear();
            editor.commit();
        }
        ctx = getApplicationContext();
        // The Facebook SDK is initialised before the trackers and the AccessToken lookup below,
        // which rely on it.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // Logs the Base64 SHA hash of this package's signing certificate; the output only goes to
        // the log and changes nothing else.
        printKeyHash("com.ss.tarang.potluck");
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };
        // Copies each token change into the SDK's current token; both trackers are stopped in
        // onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                AccessToken.setCurrentAccessToken(newToken);
            }
        };
        fbAccessToken = AccessToken.getCurrentAccessToken();

        setContentView(R.layout.activity_login);
        mFbSignIn = (Button) findViewById(R.id.fbLogin);
        mConfirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
        // The confirm-password field shares this layout but is hidden because login asks for the
        // password once.
        mConfirmPassword.setVisibility(View.GONE);
        mEmailId = (EditText) findViewById(R.id.et_emailId);
        mPassword = (EditText) findViewById(R.id.et_password);
        // Resets the font to the default before the password masking is applied.
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Tints the field backgrounds white with SRC_ATOP, which keeps their shape and replaces
        // only their colour.
        mEmailId.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        mSubmit = (RelativeLayout) findViewById(R.id.submit);
        mNewUser = (TextView) findViewById(R.id.newUser);
        socialNetworklayout = (RelativeLayout) findViewById(R.id.socialNetworklayout);

        mGooglePlusSignIn = (Button) findViewById(R.id.googlePlusLogin);
        mNewUser.setVisibility(View.VISIBLE);
        socialNetworklayout.setVisibility(View.VISIBLE);
        forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(this);
        mGooglePlusSignIn.setOnClickListener(this);
        mFbSignIn.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mNewUser.setOnClickListener(this);
        mEmailId.addTextChangedListener(new addListenerOnTextChange(this, mEmailId));
        mPassword.addTextChangedListener(new addListenerOnTextChange(this, mPassword));

        // The client is only built here; connect() is called from the Google button, a
        // failed-resolution retry, a non-cancelled RC_SIGN_IN result or a suspension, and each
        // successful connect runs onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        // Fires on a local registrationComplete broadcast; its extras are passed straight to
        // inputForLogin, so they must carry the details keys plus a gcmId.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The sent flag is read from the default preferences, not from mPref.
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                Bundle extras = intent.getExtras();

                // Login proceeds only when extras exist and the sent flag is true; every other
                // outcome shows the toast and the user stays on this screen.
                if (extras != null && sentToken) {
                    // Guard so requestForLogin never meets a null service.
                    if (service == null) {
                        service = new WebServiceCall(context);

                    }
                    String inputData = inputForLogin(extras);
                    requestForLogin(inputData, mPref);
                } else {
                    // GCM registration did not succeed
                    Toast.makeText(Login.this, "Unable to contact google server.Please try again.",
                            Toast.LENGTH_SHORT).show();

                }
            }
        };
    }

    /** Call back method for clicking Up Button **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean consumed = false;

        // Up only drops the Google connection and the Facebook callback manager and reports the
        // item as consumed; it does not finish the activity.
        if (item.getItemId() == android.R.id.home) {
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.disconnect();
            }
            callbackManager = null;
            consumed = true;

        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;

    }

    /**
     * For each signature of the named package, hashes its bytes with SHA (SHA-1), Base64-encodes
     * the digest and logs it at error level; a missing package or algorithm is swallowed so
     * startup continues.
     */
    public void printKeyHash(String packagename) {
        PackageInfo info;

        try {
            info = getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {

                // A fresh digest per signature, so hashes of several signers never mix.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Log.e("Hash Key", keyHash);

            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    /**
     * Runs before onResume, so service and mPref are ready before the receiver can be registered;
     * any dialog left over from before the stop is closed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (service == null) {
            service = new WebServiceCall(this);
        }

        // Re-read on each start; it is the same file the isAppExit branch clears and the success
        // handler writes.
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Registered here and unregistered in onPause: a registrationComplete broadcast sent while
        // the screen is paused reaches no receiver and is not acted on.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

    }

    /**
     * Checks connectivity, then Play services, and only then starts GcmIntentService with the
     * details as extras; the login itself continues in the broadcast receiver. With no network it
     * replaces any open dialog with the no-connection alert, and when Play services are
     * unavailable checkPlayServices has already shown its own dialog or finished the activity.
     */
    public void initGcm(Bundle details) {
        if (Utils.hasInternetConnectivity(this)) {
            if (checkPlayServices()) {
                Intent intent = new Intent(this, GcmIntentService.class);
                // Copies every details key onto the service intent.
                intent.putExtras(details);

                startService(intent);
            }
        } else {
            // Show no internet connection dialog

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = Utils.getAlertDialog(this, "No internet connection",
                    getString(R.string.network_msg));
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.i("Login behaviour", "onActivityResult requestCode " + requestCode + "  resultCode"
                + resultCode);

        // RC_SIGN_IN results come from the Google resolution started in onConnectionFailed;
        // clearing mIntentInProgress lets a later failure start another one, and reconnecting
        // retries sign-in unless the user backed out.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;

            if (resultCode != RESULT_CANCELED && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        // Every non-cancelled result, RC_SIGN_IN ones included, also goes to the Facebook callback
        // manager while one exists; cancelled results are never forwarded to it.
        if (resultCode != RESULT_CANCELED && callbackManager != null) {

            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the typed credentials whenever the screen leaves view, so they are empty on
        // return.
        mEmailId.setText("");
        mPassword.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the Google connection, both Facebook trackers and any open dialog; the receiver
        // is unregistered here as well as in onPause.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

    }

    /**
     * Runs each time the Google client connects; reads the signed-in person and account email and,
     * when the email is known, starts the same GCM-then-login sequence as the other paths with
     * type G and an empty password.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Log.i("Login behaviour", "onConnected - google");
            // Without a current person nothing further happens and no message is shown.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                String personPhoto = currentPerson.getImage().getUrl();
                String personLocation = currentPerson.getCurrentLocation();

                String dob = "";
                if (currentPerson.hasBirthday()) {
                    dob = currentPerson.getBirthday();

                }
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                Bundle userData = new Bundle();
                userData.putString("name", personName);
                userData.putString("email", email);
                userData.putString("photoUrl", personPhoto);
                userData.putString("dateOfBirth",
                        Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", dob));

                /** Sending details to log in **/

                Bundle details = new Bundle();
                // Type G marks Google sign-in; inputForLogin then sends Name and omits Password.
                details.putString("type", "G");
                details.putString("emailId", email);
                details.putString("password", "");
                details.putString("name", personName);
                details.putString("osVersion", osVersion);
                details.putString("appVersion", getString(R.string.app_version));
                details.putString("imei", Utils.getIMEI(this));
                details.putString("deviceOs", getString(R.string.device_os));

                // The email comes from the account API, not the profile; a null email stops the
                // login with a toast.
                if (email != null) {
                    loggedInWithSocialMedia = true; // set the flag to true as
                                                    // user is logged in using
                                                    // social media
                    /** Spawning a initGcm service **/
                    initGcm(details);

                } else {
                    Toast.makeText(this, "Unable to retrieve your Email Id", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (Exception ex) {
            // Any exception from the people or account calls is only printed, leaving the user on
            // this screen with no message.
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Login behaviour", "onConnectionSuspended - google");
        // Reconnects at once; each new connection runs onConnected again and so repeats the whole
        // login sequence.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("Login behaviour", "onConnectionFailed - google");

        // Starts at most one resolution activity at a time; a failure with no resolution is
        // ignored and the user sees no message.
        if (!mIntentInProgress) {
            if (result.hasResolution()) {
                try {
                    // Set before launching so a further failure callback arriving meanwhile does
                    // not start a second resolution.
                    mIntentInProgress = true;
                    startIntentSenderForResult(result.getResolution().getIntentSender(),
                            RC_SIGN_IN, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {

                    // The intent was canceled before it was sent. Return to the
                    // default
                    // state and attempt to connect to get an updated
                    // ConnectionResult.
                    mIntentInProgress = false;

                    mGoogleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // One listener routes every control by view id; the Facebook and Google cases check
        // connectivity first and otherwise show the no-connection alert in place of any open
        // dialog.
        switch (v.getId()) {
            case R.id.submit:
                doFormvalidation();
                break;
            case R.id.newUser:
                intent = new Intent(this, Registration.class);
                startActivity(intent);
                break;

            case R.id.forgotPassword:
                intent = new Intent(this, ForgotPassword.class);
                startActivity(intent);
                break;

            case R.id.fbLogin:
                if (Utils.hasInternetConnectivity(this)) {
                    AppEventsLogger.activateApp(this);
                    initFacebook();
                } else {
                    // Show no internet connection dialog

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    dialog = Utils.getAlertDialog(this, "No internet connection",
                            getString(R.string.network_msg));
                    dialog.show();
                }
                break;

            case R.id.googlePlusLogin:
                Log.i("Login behaviour", "onClick - google");
                if (Utils.hasInternetConnectivity(this)) {
                    // Only starts the connection: success continues in onConnected, failure in
                    // onConnectionFailed.
                    mGoogleApiClient.connect();
                } else {
                    // Show no internet connection dialog

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    dialog = Utils.getAlertDialog(this, "No internet connection",
                            getString(R.string.network_msg));
                    dialog.show();
                }
            default:
                break;
        }

    }

    /** Validation Method **/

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
        }

        else if (!Utils.isValidpassword(mPassword.getText().toString().trim())) {
            mPassword.setError(getString(R.string.password_format_msg));
            mPassword.requestFocus();
        }

        else {
            // Connectivity is checked here too, so an offline user sees the alert without entering
            // initGcm.
            if (Utils.hasInternetConnectivity(this)) {

                loggedInWithSocialMedia = false; // set the flag to false as
                                                 // normal email and password
                                                 // login

                /** Sending details to log in **/
                Bundle details = new Bundle();
                // Type N is the email login; inputForLogin sends the password only for this type
                // and sends no Name.
                details.putString("type", "N");
                details.putString("emailId", mEmailId.getText().toString().trim());
                details.putString("password", mPassword.getText().toString().trim());
                details.putString("name", "");
                details.putString("osVersion", osVersion);
                details.putString("appVersion", getString(R.string.app_version));
                details.putString("imei", Utils.getIMEI(this));
                details.putString("deviceOs", getString(R.string.device_os));

                /** Spawning a initGcm service **/
                initGcm(details);
            }

            else {
                // Show no internet connection dialog

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A failure while building or showing the alert is only printed.
                try {
                    dialog = Utils.getAlertDialog(this, "No internet connection",
                            getString(R.string.network_msg));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Function for handling FB login **/

    private void initFacebook() {
        // Each call makes a new callback manager, starts the read-permission login and registers
        // the callback on it; onActivityResult later feeds the login result into this manager,
        // which then calls onSuccess, onCancel or onError. The login result arrives only after
        // this method returns, so registering after starting still catches it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile, email, user_birthday"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Asks the Graph API for the user's own profile with the fields set below;
                        // onCompleted runs when the asynchronous request finishes.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult
                                .getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());

                                        // optString yields an empty string when email is absent,
                                        // which routes to the toast. A null object throws outside
                                        // JSONException and reaches the generic catch with its
                                        // toast, while a missing name throws JSONException and is
                                        // only printed.
                                        try {
                                            // if email id exists
                                            if (!object.optString("email").equalsIgnoreCase("")) {
                                                // user is logged in using social media
                                                loggedInWithSocialMedia = true;

                                                /** Sending details to log in **/
                                                Bundle details = new Bundle();
                                                // Type FB: inputForLogin includes Name and omits
                                                // Password.
                                                details.putString("type", "FB");
                                                details.putString("emailId", object
                                                        .getString("email"));
                                                details.putString("password", "");
                                                details.putString("name", object.getString("name"));
                                                details.putString("osVersion", osVersion);
                                                details.putString("appVersion",
                                                        getString(R.string.app_version));
                                                details.putString("imei", Utils.getIMEI(Login.this));
                                                details.putString("deviceOs",
                                                        getString(R.string.device_os));

                                                /** Spawning a initGcm service **/
                                                initGcm(details);

                                                // The Facebook session is logged out once the
                                                // details are handed off, so the next tap starts a
                                                // fresh Facebook login while the app login carries
                                                // on through GCM.
                                                LoginManager.getInstance().logOut();
                                            } else {
                                                Toast.makeText(Login.this,
                                                        "Unable to retrieve your Email Id",
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast
                                                    .makeText(Login.this,
                                                            "Unable to Contact Google Server.Please Try Again Later",
                                                            Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to these fields.
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.v("LoginActivity", "onCancel");
                        // Cancelling logs out and immediately calls initFacebook again, which
                        // reopens the Facebook login.
                        LoginManager.getInstance().logOut();
                        initFacebook();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.v("LoginActivity", "onError");
                        exception.printStackTrace();

                        // Authorization errors while a token is current are retried after logging
                        // out; without a current token nothing is shown. Every other error shows a
                        // toast.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                initFacebook();
                            }
                        } else {
                            Toast
                                    .makeText(Login.this,
                                            "Unable to conatct facebook server.Please try again later.",
                                            Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /*** Function to build request packet **/

    public String inputForRegistration(String type, String emailId) {
        // Builds the same RequestData envelope as the login request, but UserData holds only
        // Email, RegType, RegTypeId and DeviceOs, with RegTypeId filled from the app version; any
        // exception leaves the result null.
        String registrationInput = null;

        try {

            JSONObject jsonPacket = new JSONObject();
            JSONObject jsonRequestData = new JSONObject();
            JSONObject jsonBaseData = new JSONObject();
            JSONObject jsonAdditionalData = new JSONObject();
            JSONObject jsonUserData = new JSONObject();

            jsonBaseData.put("IMEI", Utils.getIMEI(this));
            jsonBaseData.put("OsVersion", osVersion);
            jsonBaseData.put("AppVersion", getString(R.string.app_version));

            jsonUserData.put("Email", emailId);
            jsonUserData.put("RegType", type);
            jsonUserData.put("RegTypeId", getString(R.string.app_version));
            jsonUserData.put("DeviceOs", getString(R.string.device_os));

            jsonAdditionalData.put("UserData", jsonUserData);

            jsonRequestData.put("BaseData", jsonBaseData);
            jsonRequestData.put("AdditionalData", jsonAdditionalData);

            jsonPacket.put("RequestData", jsonRequestData);

            registrationInput = jsonPacket.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return registrationInput;
    }

    public String inputForLogin(Bundle details) {
        // Turns a details Bundle into the USER_LOGIN JSON, nesting device data under
        // RequestData.BaseData and account data under RequestData.AdditionalData.UserData; returns
        // null if building fails, for instance when the bundle has no type.
        String loginInput = null;

        try {

            JSONObject jsonPacket = new JSONObject();
            JSONObject jsonRequestData = new JSONObject();
            JSONObject jsonBaseData = new JSONObject();
            JSONObject jsonAdditionalData = new JSONObject();
            JSONObject jsonUserData = new JSONObject();

            jsonBaseData.put("IMEI", details.getString("imei"));
            // OsVersion comes from this activity's field, not from the bundle; the login paths put
            // that same value into details.
            jsonBaseData.put("OsVersion", osVersion);
            jsonBaseData.put("AppVersion", details.getString("appVersion"));

            jsonUserData.put("Email", details.getString("emailId"));
            // gcmId is not among the keys the login paths put into details, so it has to arrive in
            // the broadcast extras; if it is absent, getString gives null and JSONObject.put
            // removes the key instead of storing it.
            jsonUserData.put("DeviceGCMId", details.getString("gcmId"));

            // Type checks ignore case. Type N gives Password without Name, FB or G give Name
            // without Password, and any other type gives neither.
            if (details.getString("type").equalsIgnoreCase("N")) {
                jsonUserData.put("Password", details.getString("password"));
            }

            if (details.getString("type").equalsIgnoreCase("FB")
                    || details.getString("type").equalsIgnoreCase("G")) {
                jsonUserData.put("Name", details.getString("name")); // name exists
            }
            jsonUserData.put("RegType", details.getString("type"));
            // RegTypeId is filled with the app version, the same as in inputForRegistration.
            jsonUserData.put("RegTypeId", details.getString("appVersion"));
            jsonUserData.put("DeviceOs", details.getString("deviceOs"));

            jsonAdditionalData.put("UserData", jsonUserData);

            jsonRequestData.put("BaseData", jsonBaseData);
            jsonRequestData.put("AdditionalData", jsonAdditionalData);

            jsonPacket.put("RequestData", jsonRequestData);

            loginInput = jsonPacket.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginInput;
    }

    public void requestForLogin(String inputData, final SharedPreferences pref) {

        // Posts the login JSON to USER_LOGIN and handles the reply in the callback; pref is the
        // store written on success.
        service.triggerWebServiceCall(
                WebServiceUrl.USER_LOGIN, inputData,
                new ServiceCallback() {

                    @Override
                    public void loginInToContinue() {

                    }

                    @Override
                    public void SuccessCallbak(String data) {

                        // A null body is treated as a timeout and shows the plain timeout dialog,
                        // keeping the user on this screen.
                        if (data != null) {
                            try {
                                JSONObject response = new JSONObject(data);

                                // Only ResponseCode 11111 counts as success; any other code shows
                                // the server's ResponseText in a Login Error dialog.
                                if (response.getString("ResponseCode").equalsIgnoreCase("11111")) { // success
                                    JSONObject responseData = response.getJSONObject("ResponseData");
                                    JSONObject userData = responseData.getJSONObject("UserData");
                                    // Every UserData field is read with getString, so a single
                                    // missing field throws before commit, nothing from this reply
                                    // is saved, and the catch passes the raw data to ErrorCallbak.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putInt("isactiveLoginExists", 1);
                                    editor.putString("Name", userData.getString("Name").trim());
                                    editor.putString("Email", userData.getString("Email")
                                            .trim());
                                    // DateOfBirth is converted between the two patterns given,
                                    // yyyy-MM-dd in and dd/MM/yyyy out, before it is trimmed and
                                    // stored.
                                    editor.putString("DateOfBirth", Utils.convertDateFormat(
                                            "yyyy-MM-dd", "dd/MM/yyyy",
                                            userData.getString("DateOfBirth")).trim());
                                    editor.putString("MobileNumber", userData
                                            .getString("MSISDN").trim());
                                    editor
                                            .putString("Gender",
                                                    userData.getString("Gender").trim());
                                    editor.putString("City", userData.getString("City").trim());

                                    if (loggedInWithSocialMedia) {
                                        editor.putBoolean("ActivateChangePassword", false);
                                    } else {
                                        editor.putBoolean("ActivateChangePassword", true);
                                    }

                                    // commit writes synchronously, so the values are in place
                                    // before Dashboard starts.
                                    editor.commit();

                                    /*** Launching dashboard *** */
                                    Intent intent = new Intent(Login.this, Dashboard.class);
                                    // NEW_TASK with CLEAR_TASK starts Dashboard as the only
                                    // activity in a fresh task, and finish() also ends this one,
                                    // so Back does not return to the login screen.
                                    intent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }

                                else { // failure
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    dialog = Utils.getAlertDialog(Login.this, "Login Error",
                                            response.getString("ResponseText"));
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorCallbak(data);
                            }

                        } else {
                            // Timeout
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            dialog = Utils.getAlertDialog(Login.this,
                                    getString(R.string.server_timeout_header),
                                    getString(R.string.server_timeout_msg));
                            dialog.show();
                        }

                    }

                    @Override
                    public void ErrorCallbak(String data) {
                        // Timeout
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Used for errors from the web service layer and for replies that fail to
                        // parse; this dialog comes from getAlertDialogWithFinish with false as its
                        // last argument, unlike the null-body case.
                        dialog = Utils.getAlertDialogWithFinish(Login.this,
                                getString(R.string.server_timeout_header),
                                getString(R.string.server_timeout_msg), false);
                        dialog.show();

                    }

                }, "", true);

    }

    /** Function to set text of Google Plus button **/
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its
        // text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            // Changes only the first TextView child and returns; a button with no TextView child
            // is left unchanged.
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /** Function to check Google Play Services on your device **/
    private boolean checkPlayServices() {
        // Returns true only when Play services report SUCCESS. Otherwise it shows the platform's
        // fix-up dialog for user-resolvable codes, or finishes this activity when the problem
        // cannot be resolved, and returns false either way so initGcm does not start the service.
        int resultCode;
        GoogleApiAvailability googleAPI;

        googleAPI = GoogleApiAvailability.getInstance();
        resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
