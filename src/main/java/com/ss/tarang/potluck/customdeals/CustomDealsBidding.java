/*
 * Lists the merchant responses (bids) to one custom booking and lets the user confirm one.
 * onCreate reads the "responseId" extra and binds an empty biddingList to CustomBiddingRvAdapter.
 * onStart runs every time the screen becomes visible; it posts a JSON request through
 * WebServiceCall, and the success callback refills that same list and notifies the adapter.
 * Tapping a row's confirm view opens a dialog whose OK button posts a booking update for that
 * row's id with REQUEST_CONFIRM_CODE. On success that call opens CustomDealsBooking and finishes.
 * The shared dialog field holds the latest error dialog, and an expired session in either call
 * sends the user to Splash with the task cleared.
 */
package com.ss.tarang.potluck.customdeals;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.CustomBiddingRvAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.listeners.RecyclerItemClickListener;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDealsBidding extends AppCompatActivity {


    // recyclerview
    private RecyclerView rv_bidding;

    // adapter
    CustomBiddingRvAdapter rv_adapter;

    // arraylist
    private List<CustomBid> biddingList;

    //webServiceCall
    private WebServiceCall service;
    /**
     * Holds the most recent error dialog shown by a web-service callback, so onPause can cancel
     * it. The confirm dialog lives in a local variable and is not tracked here.
     */
    private AlertDialog dialog;

    // Interfaces
    private RvItemComponentClickInterface mCallBack;

    /**
     * Booking id sent as BookingId in the list request. It starts empty and is overwritten in
     * onCreate by the intent extra, which becomes null if the extra is missing.
     */
    String responseId = "";

    /**
     * Built once when the activity object is created, as "Android " followed by the device's
     * release string. It is sent as OsVersion in both request payloads.
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;

    // Request code
    private final int REQUEST_CANCEL_CODE = 6;
    /**
     * Sent as the Status value in the booking-update payload when the user confirms a bid.
     */
    private final int REQUEST_CONFIRM_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            action();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_custom_deals_bidding);

        responseId = getIntent().getStringExtra("responseId");

        rv_bidding = (RecyclerView) findViewById(R.id.rv_bidding);
        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_bidding.setLayoutManager(linearLayoutManager);

        // Must run before the adapter is built, because the adapter receives this list reference.
        // Later refreshes clear and refill this same list rather than replacing it, so the adapter
        // always sees the current rows.
        initializeData();

        // Initializing the rvAdapter
        rv_adapter = new CustomBiddingRvAdapter(biddingList, this, new RvItemComponentClickInterface() {
            @Override
            public void onRvItemClick(int position, View v) {
                // Only clicks on the row's confirm view react. The position indexes biddingList
                // and is carried through the dialog into the update request.
                switch (v.getId()) {
                    case R.id.confirm:
                        AlertDialog dialog = getAlertDialog(position);
                        dialog.show();
                        break;
                }
            }
        });

        rv_bidding.setAdapter(rv_adapter);

        rv_bidding.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                })
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is created once and reused. Because the fetch is in onStart rather than
        // onCreate, coming back from another screen reloads the bids.
        if (service == null)
            service = new WebServiceCall(CustomDealsBidding.this);
        requestForBidding(inputForBidding());
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Builds {"RequestData":{"BaseData":{IMEI, OsVersion,
     * AppVersion},"AdditionalData":{"BookingData":{"BookingId":responseId}}}}. If any step throws,
     * the exception is printed and null is returned.
     */
    public String inputForBidding() {
        String input = null;
        try {
            JSONObject requestpacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject bookingData = new JSONObject();

            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));

            bookingData.put("BookingId", responseId);
            additionalData.put("BookingData", bookingData);

            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestpacket.put("RequestData", requestData);

            input = requestpacket.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    public void requestForBidding(String input) {
        service.triggerWebServiceCall(WebServiceUrl.BIDDING_LIST,
                input, new ServiceCallback() {
            @Override
            public void SuccessCallbak(String resp) {
                if (resp != null) {
                    try {
                        JSONObject responsePacket = new JSONObject(resp);
                        // The list is rebuilt only when ResponseCode equals "11111", compared
                        // without regard to case. Any other code shows the server's ResponseText
                        // in a dialog and leaves the list untouched.
                        if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
                            // Clearing first keeps repeated onStart fetches from appending
                            // duplicate rows; the adapter is told at once, so a failed refill
                            // leaves no old rows on screen.
                            biddingList.clear();
                            rv_adapter.notifyDataSetChanged();
                            JSONArray Js_bookingList = responsePacket.getJSONObject("ResponseData").getJSONObject("BookingData").getJSONArray("BookingDetails");
                            for (int i = 0; i < Js_bookingList.length(); i++) {
                                JSONObject perBidd = Js_bookingList.getJSONObject(i);

                                JSONArray specialtyDetails = perBidd.getJSONArray("SpecialtyDetails");
                                StringBuilder stringBuilder = new StringBuilder();
                                // Joins the specialties with " | " between them but not after the
                                // last one. For example, ["A","B","C"] becomes "A | B | C", and an
                                // empty array gives "".
                                for (int count = 0; count < specialtyDetails.length(); count++) {
                                    if (count != specialtyDetails.length() - 1)
                                        stringBuilder.append(specialtyDetails.getString(count)).append(" | ");
                                    else
                                        stringBuilder.append(specialtyDetails.getString(count));
                                }
                                String splInfo = stringBuilder.toString();
                                // The icon slot is always "", and the server's Description is
                                // stored in the rOffer field.
                                biddingList.add(new CustomBid(perBidd.getString("Id"), perBidd.getString("MerchantId"), "",
                                        perBidd.getString("MerchantName"), splInfo, perBidd.getString("Description"), perBidd.getString("RespondStatus")));
                            }
                            rv_adapter.notifyDataSetChanged();
                        } else {
                            dialog = Utils.getAlertDialog(CustomDealsBidding.this, "Custom Deals Bidding List error",
                                    responsePacket.getString("ResponseText"));
                            dialog.show();
                        }
                    } catch (Exception e) {
                        // JSON parsing errors, such as a missing key, show the timeout dialog.
                        e.printStackTrace();
                        dialog = Utils.getAlertDialog(CustomDealsBidding.this, getString(R.string.server_timeout_header),
                                getString(R.string.server_timeout_msg));
                        dialog.show();
                    }
                } else {
                    // A null response is treated as a timeout: a dialog is shown and the activity
                    // stays open.
                    dialog = Utils.getAlertDialog(CustomDealsBidding.this, getString(R.string.server_timeout_header),
                            getString(R.string.server_timeout_msg));
                    dialog.show();
                }
            }

            @Override
            public void ErrorCallbak(String resp) {
                // A transport error shows the timeout message through getAlertDialogWithFinish
                // with the flag true. The booking-update error path passes false.
                dialog = Utils.getAlertDialogWithFinish(CustomDealsBidding.this, getString(R.string.server_timeout_header),
                        getString(R.string.server_timeout_msg), true);
                dialog.show();
            }

            @Override
            public void loginInToContinue() {
                // When the session requires a new login, Splash starts with isAppExit set and
                // flags that clear the existing task, and this activity finishes.
                Intent doLogout = new Intent(CustomDealsBidding.this, Splash.class);
                doLogout.putExtra("isAppExit", true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                finish();
            }
        }, "", true);
    }


    /**
     * Called once from onCreate. Everything after that mutates this instance in place.
     */
    private void initializeData() {
        biddingList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // The notification item opens LocalNotification, and the up arrow finishes this screen.
        // Anything else goes to the superclass.
        if (item.getItemId() == R.id.notification) {
            // View all notification
            Intent launchNotification = new Intent(CustomDealsBidding.this, LocalNotification.class);
            startActivity(launchNotification);
        } else if (item.getItemId() == android.R.id.home) {
            finish(); //replacing with up icon by finishing current activity
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

    /**
     * position is final so the OK listener can use it later. OK builds and sends the confirm
     * update for that row, and Cancel only dismisses the dialog.
     */
    public AlertDialog getAlertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(R.string.req_confirm_message).setTitle(R.string.req_confirm_title);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User confirmed the bid
                requestForBookingUpdate(inputForBookingUpdate(REQUEST_CONFIRM_CODE, position), REQUEST_CONFIRM_CODE);
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Same envelope as inputForBidding, but BookingData carries the bid's Id, Status = reqCode and
     * Action "Response". For example, confirming row 0 sends biddingList.get(0).id with Status 3.
     * An out-of-range position throws inside the try, so the method returns null.
     */
    public String inputForBookingUpdate(int reqCode, int position) {
        String input = null;
        try {
            JSONObject requestpacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject bookingData = new JSONObject();

            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));

            bookingData.put("Id", biddingList.get(position).id);
            bookingData.put("Status", reqCode);
            bookingData.put("Action", "Response");
            additionalData.put("BookingData", bookingData);

            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestpacket.put("RequestData", requestData);

            input = requestpacket.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    public void requestForBookingUpdate(String input, final int reqCode) {
        service.triggerWebServiceCall(WebServiceUrl.BOOKING_UPDATE,
                input, new ServiceCallback() {
                    @Override
                    public void SuccessCallbak(String resp) {
                        if (resp != null) {
                            try {
                                JSONObject responsePacket = new JSONObject(resp);
                                // On the "11111" code the user moves to CustomDealsBooking.
                                // finish() removes this bid list from the back stack.
                                if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
                                    Intent launchBooking = new Intent(CustomDealsBidding.this, CustomDealsBooking.class);
                                    startActivity(launchBooking);
                                    finish();
                                } else {
                                    dialog = Utils.getAlertDialog(CustomDealsBidding.this, "Booking Confirm Error",
                                            responsePacket.getString("ResponseText"));
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorCallbak(resp);
                            }
                        } else {
                            dialog = Utils.getAlertDialog(CustomDealsBidding.this, getString(R.string.server_timeout_header),
                                    getString(R.string.server_timeout_msg));
                            dialog.show();
                        }
                    }

                    @Override
                    public void ErrorCallbak(String resp) {
                        dialog = Utils.getAlertDialogWithFinish(CustomDealsBidding.this, getString(R.string.server_timeout_header),
                                getString(R.string.server_timeout_msg), false);
                        dialog.show();
                    }

                    @Override
                    public void loginInToContinue() {
                        Intent doLogout = new Intent(CustomDealsBidding.this, Splash.class);
                        doLogout.putExtra("isAppExit", true);
                        doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(doLogout);
                        finish();
                    }
                }, "", true);
    }

    /**
     * Row model for one bid, filled from the list response: id from Id, rId from MerchantId, rName
     * from MerchantName, rInfo from the joined specialties, rOffer from Description and
     * RespondStatus as sent. As a non-static inner class, each instance keeps a reference to the
     * activity.
     */
    public class CustomBid {
        public String id;
        public String rId;
        public String rIcon;
        public String rName;
        public String rInfo;
        public String rOffer;
        public String RespondStatus;

        CustomBid(String id, String rId, String rIcon, String rName, String rInfo, String rOffer, String RespondStatus) {
            this.id = id;
            this.rId = rId;
            this.rIcon = rIcon;
            this.rName = rName;
            this.rInfo = rInfo;
            this.rOffer = rOffer;
            this.RespondStatus = RespondStatus;
        }
    }

    private void actionAPI14() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Enables the up arrow on the support action bar. Called from onCreate inside a try block.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


}
