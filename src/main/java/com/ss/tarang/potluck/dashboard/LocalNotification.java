/*
 * Shows a list of notifications fetched from the server each time the screen starts. onCreate
 * binds an empty list to the adapter, and onStart creates the web service helper once and sends
 * the request built by inputForNotifications. The success callback then refills that same list and
 * notifies the adapter. The response code picks the outcome: "11111" fills the list, "10001" shows
 * the empty-data text, and other codes, a null response or a parse failure show a dialog. A
 * re-login signal restarts the app at Splash with a cleared task.
 */
package com.ss.tarang.potluck.dashboard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.NotificationRvAdapter;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.Notification;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotification extends AppCompatActivity {

    /**
     * The adapter and the success callback share notificationList by reference, so it must be
     * changed in place rather than reassigned for the adapter to see new rows.
     */
    RecyclerView rv_notifications;
    List<Notification> notificationList;
    NotificationRvAdapter rv_adapter;
    private AlertDialog dialog;
    private WebServiceCall service;
    /**
     * Sent as OsVersion, e.g. "Android 8.1" when the release string is "8.1".
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action();
        setContentView(R.layout.activity_local_notification);
        rv_notifications = (RecyclerView) findViewById(R.id.rv_notifications);
        noData = (TextView) findViewById(R.id.noData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_notifications.setLayoutManager(linearLayoutManager);
        // Must run before the adapter is built, since the adapter receives this list instance and
        // later responses fill it.
        initializeData();
        rv_adapter = new NotificationRvAdapter(notificationList, this, new RvItemComponentClickInterface() {
            @Override
            public void onRvItemClick(int id, View v) {

            }
        });
        rv_notifications.setAdapter(rv_adapter);
    }

    private void initializeData() {
        notificationList = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is created once and reused, while the request below is sent on every start,
        // so returning to the screen fetches the list again.
        if (service == null) {
            service = new WebServiceCall(this);
        }
        requestForNotifications(inputForNotifications());
    }


    /**
     * Builds {"RequestData":{"BaseData":{"IMEI","OsVersion","AppVersion"}}} as a string; if any
     * step throws, the trace is printed and the empty string is returned and still sent.
     */
    public String inputForNotifications() {
        JSONObject requestpacket;
        String input = "";
        JSONObject requestData;
        JSONObject baseData;//BaseData JSONObject Parent Node
        try {

            requestpacket = new JSONObject();
            requestData = new JSONObject();
            baseData = new JSONObject();
            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            requestData.put("BaseData", baseData);
            requestpacket.put("RequestData", requestData);
            input = requestpacket.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    //Performing Notification Request

    public void requestForNotifications(String input) {


        service.triggerWebServiceCall(WebServiceUrl.NOTIFICATION_LIST, input, new ServiceCallback() {
            @Override
            public void ErrorCallbak(String resp) {
                // Network errors use Utils.getAlertDialogWithFinish with true, unlike the other
                // failure paths here, which use getAlertDialog.
                dialog = Utils.getAlertDialogWithFinish(LocalNotification.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg),true);
                dialog.show();
            }

            @Override
            public void SuccessCallbak(String resp) {

                if (resp != null) {
                    try {
                        JSONObject responsePacket = new JSONObject(resp);
                        if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
                            JSONArray messageList = responsePacket.getJSONObject("ResponseData").getJSONObject("MessageData").getJSONArray("MessageDetails");
                            // An empty array leaves the earlier items in the list but hides the
                            // list and shows the empty-data text.
                            if (messageList.length() > 0) {
                                // Cleared only once items are known to exist, so a non-empty
                                // response replaces the earlier rows instead of appending to them.
                                notificationList.clear();
                                rv_notifications.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                for (int i = 0; i < messageList.length(); i++) {
                                    // Every notification gets the fixed third value "CD". A
                                    // missing Title or Message throws and ends the loop early;
                                    // the adapter is refreshed with what was read.
                                    notificationList.add(new Notification(messageList.getJSONObject(i).getString("Title"), messageList.getJSONObject(i).getString("Message"), "CD"));
                                }
                                rv_adapter.notifyDataSetChanged();
                            } else {
                                rv_notifications.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }

                        } else if (responsePacket.getString("ResponseCode").equalsIgnoreCase("10001")) {
                            rv_notifications.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        } else {
                            // Any other code shows the server's ResponseText; if that key is
                            // missing, getString throws and the catch below shows the timeout
                            // dialog instead.
                            dialog = Utils.getAlertDialog(LocalNotification.this, "Notifications error", responsePacket.getString("ResponseText"));
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Refreshes the adapter so rows added before a failure part way through
                        // the loop are still shown.
                        rv_adapter.notifyDataSetChanged();
                        dialog = Utils.getAlertDialog(LocalNotification.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                        dialog.show();
                    }

                } else {
                    dialog = Utils.getAlertDialog(LocalNotification.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                    dialog.show();
                }
            }

            @Override
            public void loginInToContinue() {
                // Splash receives isAppExit set to true, and the flags start it in a new task
                // while clearing the existing one; this activity then finishes.
                Intent doLogout=new Intent(LocalNotification.this,Splash.class);
                doLogout.putExtra("isAppExit",true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                finish();
            }
        }, "", true);

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a visible dialog so it does not stay attached after the activity leaves the
        // foreground.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in action() arrives as android.R.id.home and is handled like the
        // back key; the method still returns the superclass result.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        // Shows the up arrow in the support action bar; onCreate calls this before setContentView.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
