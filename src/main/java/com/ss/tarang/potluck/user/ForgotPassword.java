/*
 * Lets a user request a password reset by entering an email address, checking it, and sending it
 * to the USER_FORGOT_PASSWORD service as a nested JSON request. A tap on the submit layout runs
 * forgotPassword, then doFormvalidation, which builds the request with inputForForgotPassword and
 * sends it through requestForForgotPassword only when the address passes and the device is online.
 * The service client is created in onStart, and the single dialog field holds whichever result
 * dialog was shown last so onPause can cancel it. The static getAlertDialog closes the screen
 * after a successful reset.
 */
package com.ss.tarang.potluck.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import org.json.JSONObject;

/**
 * This class defines the forgot password screen
 */
public class ForgotPassword extends Activity {

    /**
     * Sent as OsVersion in every request, built once per instance from the device's release
     * string.
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;
    EditText mEmailId;
    /**
     * A RelativeLayout acts as the submit button; its click listener is set in onCreate.
     */
    RelativeLayout submit;
    private WebServiceCall service;
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_forgot_password);
        mEmailId = (EditText) findViewById(R.id.et_emailId);
        submit = (RelativeLayout) findViewById(R.id.submit);

        // SRC_ATOP tints the field background white while keeping its shape.
        mEmailId.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgotPassword();

            }
        });
        // The watcher is bound to the email field itself.
        mEmailId.addTextChangedListener(new addListenerOnTextChange(ForgotPassword.this, mEmailId));

    }


    @Override
    protected void onStart() {
        super.onStart();
        /** initialize webservice calls */
        if (service == null) {
            // Created only on the first onStart and reused on later ones; requestForForgotPassword
            // depends on it being set.
            service = new WebServiceCall(ForgotPassword.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a visible dialog when the screen leaves the foreground.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Only delegates to doFormvalidation.
     */
    public void forgotPassword() {
        doFormvalidation();

    }


    /**
     * Function will perform the validation on Email Id of the user
     */

    public void doFormvalidation() {
        // Checks run in order empty, format, then length, stopping at the first failure, which
        // gets the error and focus; all use the trimmed address.
        if (mEmailId.getText().toString().trim().equalsIgnoreCase("")) {
            mEmailId.setError(getString(R.string.email_empty_error_msg));
            mEmailId.requestFocus();

        } else if (!Utils.isValidEmail(mEmailId.getText().toString().trim())) {
            mEmailId.setError(getString(R.string.email_format_validation_msg));
            mEmailId.requestFocus();
        } else if (mEmailId.getText().toString().trim().length() < 6) {
            mEmailId.setError(getString(R.string.email_min_length_msg));
            mEmailId.requestFocus();
        } else if (Utils.hasInternetConnectivity(ForgotPassword.this)) {
            // The trimmed address is what gets sent.
            requestForForgotPassword(inputForForgotPassword(mEmailId.getText().toString().trim()));
        } else {
            dialog = Utils.getAlertDialog(this, getString(R.string.title_internet_connection),
                    getString(R.string.network_msg));
            dialog.show();
        }

    }

    /**
     * This function will prepare the input request for Forgot password
     *
     * @param email : String
     * @return returns input /request string
     */
    public String inputForForgotPassword(String email) {
        // Stays null if building the JSON throws.
        String input = null;
        try {
            JSONObject requestPacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject userData = new JSONObject();
            // Same envelope as the change-password request, but UserData holds only Email.
            baseData.put("IMEI", Utils.getIMEI(ForgotPassword.this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            userData.put("Email", email);
            additionalData.put("UserData", userData);
            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestPacket.put("RequestData", requestData);
            input = requestPacket.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * This function will trigger the WebService call for forgot password
     *
     * @param input : request string
     */
    public void requestForForgotPassword(String input) {
        service.triggerWebServiceCall(WebServiceUrl.USER_FORGOT_PASSWORD, input,
                new ServiceCallback() {
                    @Override
                    public void SuccessCallbak(String resp) {

                        if (resp != null) {
                            try {
                                JSONObject response = new JSONObject(resp);
                                // Code 11111 uses this class's static dialog, which finishes the
                                // screen on OK; 10006 shows the fixed "Invalid Credential" text;
                                // any other code shows the server's ResponseText.
                                if (response.getString("ResponseCode").equalsIgnoreCase("11111")) {
                                    dialog = getAlertDialog(ForgotPassword.this, "Your password has been reset", "Password Reset Successful! Check your Email.");
                                    dialog.show();
                                } else if (response.getString("ResponseCode").equalsIgnoreCase("10006")) {
                                    dialog = Utils.getAlertDialog(ForgotPassword.this, "Registration Error",
                                            "Invalid Credential");

                                    dialog.show();

                                } else {
                                    dialog = Utils.getAlertDialog(ForgotPassword.this, "Registration Error", response.getString("ResponseText"));
                                    dialog.show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Invalid JSON or a missing ResponseCode or ResponseText ends here
                                // and is shown as the server-timeout error dialog.
                                ErrorCallbak(resp);
                            }
                        } else {
                            // A null response is reported with the server timeout texts.
                            dialog = Utils.getAlertDialog(ForgotPassword.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                            dialog.show();

                        }

                    }

                    @Override
                    public void ErrorCallbak(String resp) {
                        dialog = Utils.getAlertDialogWithFinish(ForgotPassword.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), false);
                        dialog.show();
                    }

                    @Override
                    public void loginInToContinue() {
                        // Sends the user to Splash with isAppExit set to true, clearing the task
                        // so this screen cannot be returned to, then finishes it.
                        Intent doLogout = new Intent(ForgotPassword.this, Splash.class);
                        doLogout.putExtra("isAppExit", true);
                        doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(doLogout);
                        ForgotPassword.this.finish();
                    }
                }, "", true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home button closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds a dialog that closes the given activity when dismissed
     */
    public static AlertDialog getAlertDialog(final Context context, String title, String msg) {
        // Being static, it reaches the screen only through context, which must be an Activity or
        // the cast on OK throws ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(title)
                .setCancelable(false);
        builder.setNegativeButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses first, then finishes the activity passed as context.
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }


}
