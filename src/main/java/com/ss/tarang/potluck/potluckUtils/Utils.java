/*
 * Gathers stateless static helpers used across the app: a network reachability check, regex checks
 * on user input, a blocking JSON POST, device ID lookup, dialog builders and date checks. The POST
 * and the device ID lookup send the user to the app's system settings screen when a
 * SecurityException occurs. The date helpers build a new SimpleDateFormat on each call and report
 * parse failures as false or as an empty string rather than throwing. The POST blocks until the
 * server answers or its timeouts expire, so on Android it has to run off the main thread.
 */
package com.ss.tarang.potluck.potluckUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.webservice.ServiceCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Check for internet connectvity status
     *
     * @param ctx
     * @return
     */
    public static boolean hasInternetConnectivity(Context ctx) {
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected; a network that exists but is still connecting counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Checks valid email id
     *
     * @param target
     * @return boolean
     */
    public final static boolean isValidEmail(String target) {
        //  A - Z, a - z, 0 - 9
        String emailPattern = "[a-zA-Z0-9-_]+(\\.[_A-Za-z0-9-_.]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+";
        // Rejecting empty input here also keeps the substring(0, 1) call below from throwing on a
        // zero-length string; a null target throws NullPointerException.
        if (target.isEmpty())
            return false;
        // A leading '-' or '_' would satisfy the pattern's first character class, so it is
        // rejected before the regex runs.
        if (target.substring(0, 1).equalsIgnoreCase("-") || target.substring(0, 1).equalsIgnoreCase("_"))
            return false;
        else
            return (target.matches(emailPattern));
    }


    /**
     * Validate the password
     *
     * @param target
     * @return
     */
    public final static boolean isValidpassword(String target) {
        Pattern password_pattern = Pattern.compile("^[a-zA-Z0-9`~!@#$%^&*()_+=\\{}\\[\\]\\|:;\"'<>,.?/\\\\]+$");
        // String.matches needs the whole string to match, so a single space or any character
        // outside the listed letters, digits and symbols gives false; an empty string also fails
        // because of the + quantifier.
        return target.matches(password_pattern.toString());
    }


    /**
     * Verify name
     *
     * @param target
     * @return
     */
    public final static boolean isValidName(String target) {
        // Only ASCII letters and spaces pass, so accented letters, digits or hyphens fail, while a
        // string made only of spaces passes.
        Pattern name_pattern = Pattern.compile("^[a-zA-Z ]+$");
        return target.matches(name_pattern.toString());
    }

    /**
     * Verify company name
     *
     * @param target
     * @return
     */
    public final static boolean isValidCompanyName(String target) {
        // Works like the name check but also allows digits, so punctuation such as '&' or '.'
        // still fails.
        Pattern company_name_pattern = Pattern.compile("^[a-zA-Z0-9 ]+$");
        return target.matches(company_name_pattern.toString());
    }

    /**
     * Verify Mobile number validation
     * @param target
     * @return
     */
    public final static boolean isValidMobileNumber(String target) {
        // Only checks for one or more ASCII digits with no length bound, so both "1" and a
        // twenty-digit string pass, and '+' or spaces fail.
        Pattern mobile_number_pattern = Pattern.compile("^[0-9]+$");
        return target.matches(mobile_number_pattern.toString());
    }


    /**
     * Creates a POST request with the Json string as body
     *
     * @param WEB_SERVER_URL
     * @param jsonString
     * @param svccallback
     */
    public static String createHttpJsonRequest(String WEB_SERVER_URL, String jsonString, ServiceCallback svccallback, Context context) {
        HttpURLConnection urlConnection = null;

        byte[] data = null;
        StringBuilder sb = new StringBuilder();
        // Stays null when any exception is caught below, so callers get null for failures before a
        // reply and the status text for non-200 replies.
        String response = null;
        try {
            URL url = new URL(WEB_SERVER_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // Connect and read can each wait 120000 ms (two minutes), so an unresponsive server
            // can hold the calling thread for several minutes.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setReadTimeout(120000);
            urlConnection.setRequestProperty("Content-Type",
                    "application/json");
            // Asks the server to close the connection after this reply instead of keeping it alive
            // for reuse.
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.connect();
            DataOutputStream printout;
            printout = new DataOutputStream(urlConnection.getOutputStream());
            // The JSON is sent as UTF-8 bytes, the same charset used to decode the reply.
            data = jsonString.getBytes("UTF-8");
            printout.write(data);
            printout.flush();
            printout.close();
            // Only 200 counts as success; any other code, including other 2xx codes, returns the
            // status message text, e.g. "Not Found" for 404, in place of a body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(),
                                "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so each line gets '\n' added back, and a
                    // non-empty body therefore always ends with a newline.
                    sb.append(line + "\n");
                }
                br.close();


                System.out.println("" + sb.toString());
                response = sb.toString();

            } else {
                System.out.println(urlConnection.getResponseMessage());
                response = urlConnection.getResponseMessage();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("IO excep: ", "" + e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
           // A SecurityException, such as a missing INTERNET permission, opens the app's settings
           // screen; the method still returns null.
           openAppSettings(context);
        } catch (Exception e) {
            Log.d(" excep: ", "" + e.getMessage());
        } finally {
            if (urlConnection != null) {
                // Runs on every path, so the connection is released even after an exception.
                urlConnection.disconnect();

            }
        }

        return response;
    }


    public static String getIMEI(Context context) {
        // This empty default is returned when the permission check throws; otherwise whatever
        // getDeviceId gives is returned as is.
        String imei = "";
        try {

            TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = mngr.getDeviceId();
        } catch (SecurityException e) {

            e.printStackTrace();
           openAppSettings(context);
        }

        return imei;
    }


    /**
     * Opens the app settings screen and asks the user to grant permissions
     *
     * @param context
     */
    public static void openAppSettings(Context context) {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-Activity context start the settings screen, and CLEAR_TASK clears
        // any existing task that screen would join.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(settingsIntent);
        // The toast is shown after the settings screen has been launched, so the user sees it over
        // that screen.
        Toast.makeText(context, "Please give application permission to proceed", Toast.LENGTH_SHORT).show();

    }


    public static AlertDialog getAlertDialog(final Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so Back and taps outside do not close it; only the OK button dismisses
        // it.
        builder.setMessage(msg)
                .setCancelable(false);
        builder.setNegativeButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public static AlertDialog getAlertDialogWithFinish(final Context context, String title, String msg, final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(false);
        builder.setNegativeButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // When finishActivity is true, the context must be an Activity, or the cast throws
                // ClassCastException when OK is tapped.
                if (finishActivity)
                    ((Activity) context).finish();

            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }


    /**
     * Validate date of birth
     *
     * @param dob
     * @return
     */
    public static boolean validateDob(String dob) {
        boolean isValid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            // Today is formatted and then reparsed with the same pattern so its time part is
            // dropped; both dates then sit at midnight and compare by day alone.
            String strDate = sdf.format(cal.getTime());
            Date date1 = sdf.parse(dob);
            Date date2 = sdf.parse(strDate);
            // Future dates and today both fail, so only a date strictly before today is a valid
            // birth date; unparseable text lands in the catch and also gives false.
            if (date1.compareTo(date2) > 0) {
                System.out.println("Date1 is after Date2");
                isValid = false;
            } else if (date1.compareTo(date2) < 0) {
                System.out.println("Date1 is before Date2");
                isValid = true;
            } else if (date1.compareTo(date2) == 0) {
                System.out.println("Date1 is equal to Date2");
                isValid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    public static boolean validateRequestDate(String requestDate) {
        boolean isValid = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String strDate = sdf.format(cal.getTime());
            Date date1 = sdf.parse(requestDate);
            Date date2 = sdf.parse(strDate);

            // Unlike validateDob, today counts as valid here: a request date passes if it is today
            // or earlier and fails only if it is in the future.
            if (date1.compareTo(date2) > 0) {
                System.out.println("Date1 is after Date2");
                isValid = false;
            } else if (date1.compareTo(date2) < 0) {
                System.out.println("Date1 is before Date2");
                isValid = true;
            } else if (date1.compareTo(date2) == 0) {
                System.out.println("Date1 is equal to Date2");
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }


    /**
     * To calculate the duration in hours between selected and current dates
     *
     * @param dateTime
     * @param minLimit
     * @param maxLimit
     * @return
     */
    public static boolean durationbetweenDatesinHoursMinLimit(String dateTime, int minLimit, int maxLimit) {
        boolean result;
        try {
            String format = "dd/MM/yyyy HH:mm:ss";
            DateFormat dateFormat = new SimpleDateFormat(format);

            Date currentDate = new Date();
            System.out.println("Current date : " + dateFormat.format(currentDate));

            //Selected date
            DateFormat srcDf = new SimpleDateFormat(format);
            // The input must match dd/MM/yyyy HH:mm:ss on a 24-hour clock; otherwise parse throws
            // and the result is false.
            Date selecteddate = srcDf.parse(dateTime);


            // Positive when the selected time is ahead of now, negative when it has already
            // passed.
            long diffInMillies = selecteddate.getTime() - currentDate.getTime();


            // toHours truncates toward zero: 5 h 59 min ahead gives 5, so a minLimit of 6 fails,
            // and 30 min in the past gives 0, which still passes a minLimit of 0.
            long totalHours = TimeUnit.MILLISECONDS.toHours(diffInMillies);

            if (totalHours >= minLimit)
                result = true;
            else
                result = false;

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean durationbetweenDatesinHoursMaxLimit(String dateTime, int minLimit, int maxLimit) {
        boolean result;
        try {
            String format = "dd/MM/yyyy HH:mm:ss";
            DateFormat dateFormat = new SimpleDateFormat(format);

            Date currentDate = new Date();
            System.out.println("Current date : " + dateFormat.format(currentDate));

            //Selected date
            DateFormat srcDf = new SimpleDateFormat(format);
            Date selecteddate = srcDf.parse(dateTime);


            long diffInMillies = selecteddate.getTime() - currentDate.getTime();


            // Truncation favours the upper bound: with maxLimit 48, a time 48 h 50 min ahead gives
            // 48 and passes, and any past time gives zero or less and passes.
            long totalHours = TimeUnit.MILLISECONDS.toHours(diffInMillies);

            if (totalHours <= maxLimit)
                result = true;
            else
                result = false;

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * To convert the date format based on inputformat and output format
     *
     * @param inputFormat
     * @param outputFormat
     * @param input
     * @return
     */
    public static String convertDateFormat(String inputFormat, String outputFormat, String input) {
        String dateStr = input;
        try {
            //Selected date
            DateFormat srcDf = new SimpleDateFormat(inputFormat);
            // Only ParseException is caught, so an invalid pattern string makes the
            // SimpleDateFormat constructor throw IllegalArgumentException to the caller.
            Date date = srcDf.parse(dateStr);

            DateFormat destDf = new SimpleDateFormat(outputFormat);
            // For example, inputFormat dd/MM/yyyy with outputFormat yyyy-MM-dd rewrites the same
            // day as year-month-day text; a parse failure returns an empty string instead.
            dateStr = destDf.format(date);
            System.out.println("Converted date is : " + dateStr);

        } catch (ParseException e) {
            dateStr = "";
            e.printStackTrace();
        }

        return dateStr;
    }

    public static ProgressDialog getProgressDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // " Please wait...!" is appended to the given text, so callers pass only the leading
        // sentence; the dialog is indeterminate and ignores Back, so the caller must dismiss it.
        dialog.setMessage(text + " Please wait...!");

        return dialog;
    }
}
