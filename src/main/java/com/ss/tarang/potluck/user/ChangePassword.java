/*
 * Lets a user change their password by filling in old, new and confirmation fields, checking them,
 * and sending the old and new values to the USER_CHANGE_PASSWORD service as a nested JSON request.
 * A tap on submit runs doFormValidation, which calls inputForChangePassword and then
 * requestForChangePassword only when every check passes and the device is online. The service
 * client is created in onStart, so it exists before any click can reach requestForChangePassword.
 * The single dialog field is shared by all outcomes, and onPause cancels whichever dialog it last
 * held.
 */
package com.ss.tarang.potluck.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import org.json.JSONObject;

public class ChangePassword extends Activity implements View.OnClickListener {
    private EditText oldPassword, newPassword, confirmPassword;
    private WebServiceCall service;
    /**
     * Each new dialog overwrites this reference, so onPause can only cancel the most recently
     * created one.
     */
    private AlertDialog dialog = null;
    private TextView submit;
    private TextView skip;
    /**
     * Sent as OsVersion in every request, for example "Android " followed by the device's release
     * string; built once per instance.
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_change_password);
        submit = (TextView) findViewById(R.id.submit_btn);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(this);
        submit.setOnClickListener(this);
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        // The default typeface is set explicitly before the password transformation masks the
        // typed characters; the same setup is repeated for all three fields.
        oldPassword.setTypeface(Typeface.DEFAULT);
        oldPassword.setTransformationMethod(new PasswordTransformationMethod());
        // SRC_ATOP tints only the drawn pixels of the field background white, keeping its shape.
        oldPassword.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        newPassword = (EditText) findViewById(R.id.newPassword);
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        newPassword.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        confirmPassword.setTypeface(Typeface.DEFAULT);
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Each field gets its own watcher instance bound to that field.
        oldPassword.addTextChangedListener(new addListenerOnTextChange(ChangePassword.this, oldPassword));
        newPassword.addTextChangedListener(new addListenerOnTextChange(ChangePassword.this, newPassword));
        confirmPassword.addTextChangedListener(new addListenerOnTextChange(ChangePassword.this, confirmPassword));

    }


    /**
     * Reached from the skip view; it closes the screen without sending anything.
     */
    public void onCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Override onStart() to initialize webService
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Created only on the first onStart; later returns to the foreground reuse the same
        // client.
        if (service == null) {
            service = new WebServiceCall(ChangePassword.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a visible dialog when the screen leaves the foreground so it is not left
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Validates the password fields and submits the change request when they are valid
     */
    public void doFormValidation() {
        // Checks run top to bottom and stop at the first failure, which gets the error text and
        // focus; an empty old password is reported alone even if the other fields are also wrong.
        // Every check uses trimmed text, so "   " counts as empty.
        if (oldPassword.getText().toString().trim().equalsIgnoreCase("")) {
            oldPassword.setError(getString(R.string.old_password_empty_error_msg));
            oldPassword.requestFocus();
        } else if (oldPassword.getText().toString().trim().length() < 5) {
            oldPassword.setError(getString(R.string.old_password_min_length_msg));
            oldPassword.requestFocus();
        } else if (!Utils.isValidpassword(oldPassword.getText().toString().trim())) {
            oldPassword.setError(getString(R.string.old_password_format_msg));
            oldPassword.requestFocus();
        } else if (newPassword.getText().toString().trim().equalsIgnoreCase("")) {
            newPassword.setError(getString(R.string.new_password_empty_error_msg));
            newPassword.requestFocus();
        } else if (newPassword.getText().toString().trim().length() < 5) {
            newPassword.setError(getString(R.string.new_password_min_length_msg));
            newPassword.requestFocus();
        }

        else if (!Utils.isValidpassword(newPassword.getText().toString().trim())) {
            newPassword.setError(getString(R.string.new_password_format_msg));
            newPassword.requestFocus();
        }
        else if (confirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
            confirmPassword.setError(getString(R.string.confirm_pass_empty_error_msg));
            confirmPassword.requestFocus();
        }
        else if (!confirmPassword.getText().toString().trim().equals(newPassword.getText().toString().trim())) {
            confirmPassword.setError(getString(R.string.pass_not_match_error_msg));
            confirmPassword.requestFocus();
        }
        else if (Utils.hasInternetConnectivity(ChangePassword.this)) {
            requestForChangePassword(inputForChangePassword());
        } else {
            dialog = Utils.getAlertDialog(ChangePassword.this, getString(R.string.title_internet_connection), getString(R.string.network_msg));
            dialog.show();
        }
    }


    /**
     * This function will prepare the input request for changing the password
     *
     * @return returns input /request string
     */
    public String inputForChangePassword() {
        // Stays null if building the JSON throws, and that null is then passed on to the service
        // call.
        String input = null;
        try {
            JSONObject requestPacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject userData = new JSONObject();
            // The resulting shape is
            // {"RequestData":{"BaseData":{IMEI,OsVersion,AppVersion},"AdditionalData":{"UserData":{OldPassword,NewPassword}}}}.
            baseData.put("IMEI", Utils.getIMEI(ChangePassword.this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            userData.put("OldPassword", oldPassword.getText().toString().trim());
            // The confirmation text is sent as the new password; validation already required it to
            // equal the trimmed new password.
            userData.put("NewPassword", confirmPassword.getText().toString().trim());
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
     * Handles the action bar home button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; any other item goes to the default handling.
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * This function will trigger the WebService call for changing the password
     *
     * @param input : request string
     */
    public void requestForChangePassword(String input) {

        // Each callback outcome below assigns the shared dialog field before showing it, so
        // onPause can cancel it.
        service.triggerWebServiceCall(WebServiceUrl.USER_CHANGE_PASSWORD, input, new ServiceCallback() {
            @Override
            public void SuccessCallbak(String resp) {

                if (resp != null) {
                    try {

                        // A body that is not JSON, or lacks ResponseCode or ResponseText, throws
                        // here or below and is routed to ErrorCallbak by the catch.
                        JSONObject response = new JSONObject(resp);
                        // The 11111 branch uses this class's getAlertDialog, whose OK closes the
                        // screen; any other code shows the server's ResponseText through
                        // Utils.getAlertDialog.
                        if (response.getString("ResponseCode").equalsIgnoreCase("11111")) {
                            dialog = getAlertDialog(ChangePassword.this, "Change Password", "Password change Successful.");
                            dialog.show();


                        } else {
                            dialog = Utils.getAlertDialog(ChangePassword.this, "Change Password Error", response.getString("ResponseText"));
                            dialog.show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorCallbak(resp);
                    }
                } else {
                    // A null response is reported with the server timeout texts.
                    dialog = Utils.getAlertDialog(ChangePassword.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                    dialog.show();

                }

            }

            @Override
            public void ErrorCallbak(String resp) {
                dialog = Utils.getAlertDialogWithFinish(ChangePassword.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), false);
                dialog.show();
            }

            @Override
            public void loginInToContinue() {
                // Sends the user to Splash with isAppExit set to true; the clear-task flags remove
                // the existing task so this screen cannot be returned to, and finish closes it as
                // well.
                Intent doLogout = new Intent(ChangePassword.this, Splash.class);
                doLogout.putExtra("isAppExit", true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                ChangePassword.this.finish();
            }
        }, "", true);


    }

    /**
     * Builds a dialog that closes this screen when dismissed
     */
    public AlertDialog getAlertDialog(Context context, String title, String msg) {
        // The dialog is not cancelable, so only its OK button dismisses it, and that button also
        // finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(title).setCancelable(
                false);
        builder.setNegativeButton(context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }


    @Override
    public void onClick(View v) {

        // Views with other ids fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.submit_btn:
                doFormValidation();

                break;
            case R.id.skip:
                onCancel();
                break;

        }

    }

}
