/*
 * Posts a request string to a URL on a background thread and reports the outcome to a
 * ServiceCallback on the UI thread. Each trigger method first checks connectivity through Utils;
 * when offline it shows an alert, starts no task and never calls the callback. The inner task can
 * show a blocking progress dialog, runs Utils.createHttpJsonRequest off the main thread, then
 * dismisses the dialog and routes the result. A ResponseCode of 10007 opens a dialog whose button
 * calls loginInToContinue, any other parsed response goes to SuccessCallbak, and null or failing
 * responses go to ErrorCallbak.
 */
package com.ss.tarang.potluck.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.potluckUtils.Utils;

import org.json.JSONObject;

public class WebServiceCall {

    /**
     * Context given to the constructor, used for connectivity checks and alerts and handed to
     * every task this object starts.
     */
    Context ctx;

    /**
     * The task built here keeps progressDialogString null, so onPreExecute shows no dialog.
     */
    public void triggerWebServiceCall(final String url, String inputParam, ServiceCallback serviceCallBack) {

        boolean hasInternet = Utils.hasInternetConnectivity(ctx);
        if (hasInternet) {
            CallPostWebServices callPostWebServices = new CallPostWebServices(url, serviceCallBack);
            // The thread pool executor lets several calls run at once instead of queuing serially;
            // inputParam arrives in doInBackground as params[0].
            callPostWebServices.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParam);
        } else {
            Utils.getAlertDialog(ctx, "No Internet Connection", "Please turn on internet connection.").show();
        }

    }

    /**
     * The dialog shows only when check is true and progressDialogText is non-null; for example
     * ("Loading.", true) shows "Loading. Please wait...!".
     */
    public void triggerWebServiceCall(final String url, String inputParam, ServiceCallback serviceCallBack, String progressDialogText, boolean check) {

        boolean hasInternet = Utils.hasInternetConnectivity(ctx);
        if (hasInternet) {
            CallPostWebServices callPostWebServices = new CallPostWebServices(url, serviceCallBack, progressDialogText,check,ctx);
            callPostWebServices.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParam);
        } else {
            Utils.getAlertDialog(ctx, "No Internet Connection", "No Network! Please check and Retry.").show();
        }

    }

    public WebServiceCall(Context ctx) {
        this.ctx = ctx;
    }

    private class CallPostWebServices extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private ServiceCallback svccallback;
        private JSONObject responsePacket;
        private AnimationDrawable animationDrawable;
        private String url;
        /**
         * Starts true and is cleared only when the request throws in doInBackground.
         */
        private Boolean isCallSuccess = true;
        private String progressDialogString = null;
        private String TAG = "PotLuck";
        private boolean check = true;
        Context ctx;
        public CallPostWebServices(String url, ServiceCallback serviceCallBack) {
            this.url = url;
            svccallback = serviceCallBack;
            this.ctx = WebServiceCall.this.ctx;
        }
        public CallPostWebServices(String url, ServiceCallback serviceCallBack, String progressDialogText, boolean check, Context ctx) {
            this.url = url;
            svccallback = serviceCallBack;
            this.progressDialogString = progressDialogText;
            this.check = check;
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (check) {
                if (progressDialogString != null) {
                    dialog = new ProgressDialog(ctx);
                    dialog.setIndeterminate(true);
                    // Not cancelable, so the user cannot dismiss it before onPostExecute does.
                    dialog.setCancelable(false);
                    dialog.setMessage(progressDialogString + " " + "Please wait...!");
                    dialog.show();
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {

            String serviceResponse = null;
            try {

                Log.i(TAG + " server url", url);
                // Logs only the request length; a null input throws here inside the try, so the
                // task ends with a null response and ErrorCallbak.
                Log.i(TAG + " req", params[0].length() + " chars");

                serviceResponse = Utils.createHttpJsonRequest(url, params[0],svccallback,ctx);
            } catch (Exception e) {
                isCallSuccess = false;
                e.printStackTrace();

            }

            return serviceResponse;
        }

        @Override
        protected void onPostExecute(String serviceResponse) {

            try {
                // Uses the same conditions as onPreExecute, and dialog stays null when no dialog
                // was shown.
                if (check) {
                    if (progressDialogString != null) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        }
                    }
                }

                if (serviceResponse != null) {
                    Log.i("response from server", serviceResponse);
                    if (isCallSuccess) {
                        // Text that is not JSON, or JSON without a ResponseCode string, throws
                        // into the catch below and goes to ErrorCallbak with the raw response.
                        responsePacket = new JSONObject(serviceResponse);
                        // 10007: the account is logged in on another device, ask the user to log in again
                        if(responsePacket.getString("ResponseCode").equalsIgnoreCase("10007")){
                            // In this case SuccessCallbak is not called; the caller only hears
                            // back through loginInToContinue once the dialog's button is pressed.
                            getAlertDialog(ctx , "You Account logged in multiple devices!","Please Login again for confirmation",svccallback ).show();
                        }else{
                            svccallback.SuccessCallbak(serviceResponse);
                        }

                    } else {
                        svccallback.ErrorCallbak(serviceResponse);
                    }
                } else {
                    svccallback.ErrorCallbak(serviceResponse);

                }

            } catch (Exception e) {
                // This also catches exceptions thrown from inside SuccessCallbak, so a failing
                // success handler is followed by an ErrorCallbak with the same response.
                e.printStackTrace();
                svccallback.ErrorCallbak(serviceResponse);
            }

        }
    }


    /**
     * Builds a dialog that cannot be cancelled, so its single button, labelled from
     * R.string.dialog_ok, is the only way out; pressing it dismisses the dialog and then calls
     * loginInToContinue.
     */
    public static AlertDialog getAlertDialog(Context context, String msg, String title , final ServiceCallback svccallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(title).setCancelable(false);

        builder.setNegativeButton(
                context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        svccallback.loginInToContinue();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

}
