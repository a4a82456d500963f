/*
 * Shows one merchant's header and the offers the server returns for it, and lets the user check in
 * to an offer through the QR scanner. onCreate reads the merchant from the launching intent, fills
 * the header and binds an empty offer list to the adapter. onStart sends a request keyed by the
 * merchant's id, and the success callback clears and refills that list. Response code "11111"
 * fills the list, "11101" shows the empty-data text, and other codes show the server's text in a
 * dialog. The action bar opens notifications or closes the screen.
 */
package com.ss.tarang.potluck.exclusiveoffers;

import android.annotation.TargetApi;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.EoOffersAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.ExclusiveRestuarant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.qrscanner.QrScanner;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExclusiveOffers extends AppCompatActivity {
    private RecyclerView rv_offersView;
    private AlertDialog dialog;
    /**
     * Shared by reference with the adapter and the check-in click handler, which reads rId at the
     * clicked position, so refills must change this instance in place.
     */
    private List<RestaurantOffer> restaurantOfferList;
    EoOffersAdapter rv_adapter;
    /**
     * Read from the "merchantItem" intent extra; it must be present, since onCreate and
     * inputForOffersList use it without a null check.
     */
    ExclusiveRestuarant merchantItem;
    private WebServiceCall service;
    private String merchantName = "";
    private String merchantArea = "";
    private String merchantSpeciality = "";
    private TextView offerHeader;
    private String osVersion = "Android " + Build.VERSION.RELEASE;
    private TextView noData;
    private ImageView rIcon;
    private TextView rName;
    private TextView rInfo;
    private TextView rAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action();
        setContentView(R.layout.activity_exclusive_offers);

        rv_offersView = (RecyclerView) findViewById(R.id.rv_exclusive_offers);
        noData = (TextView) findViewById(R.id.noData);
        merchantItem = getIntent().getParcelableExtra("merchantItem");
        rName = (TextView) findViewById(R.id.rName);
        rInfo = (TextView) findViewById(R.id.rInfo);
        rAddress = (TextView) findViewById(R.id.rAddress);
        offerHeader = (TextView) findViewById(R.id.offerHeader);
        rIcon = (ImageView) findViewById(R.id.rIcon);
        // Joins name and area with a dash, e.g. name "Cafe" and area "North" give "Cafe - North";
        // the offer header below reuses the same pair.
        rName.setText(merchantItem.getrName() + " - " + merchantItem.getrArea());
        rInfo.setText(merchantItem.getrOffer());
        rAddress.setText(merchantItem.getrAddress());
        offerHeader.setText("Currently Available Offers at " + merchantItem.getrName() + " - " + merchantItem.getrArea());
        try {
            // Loads the icon scaled to 100 by 100 pixels with a placeholder; an
            // IllegalArgumentException from the load is caught so onCreate still finishes, just
            // without the icon.
            PicassoCache.getInstance(this).load(merchantItem.getrIcon()).resize(100, 100).placeholder(R.drawable.error_image).into(rIcon);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_offersView.setLayoutManager(linearLayoutManager);
        initializeData();
        rv_adapter = new EoOffersAdapter(restaurantOfferList, this, new RvItemComponentClickInterface() {
            @Override
            public void onRvItemClick(int position, View v) {
                // Only a tap on the row's checkIn view reacts; it passes that offer's rId, which
                // holds its CampaignId, to the scanner as "offerId".
                switch (v.getId()) {
                    case R.id.checkIn:
                        Intent launchScanner = new Intent(ExclusiveOffers.this, QrScanner.class);
                        launchScanner.putExtra("offerId", restaurantOfferList.get(position).rId);
                        startActivity(launchScanner);
                        break;
                }
            }
        });
        rv_offersView.setAdapter(rv_adapter);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created once and reused, while the offer list is requested again on every start.
        if (service == null)
            service = new WebServiceCall(this);
        requestForOffersList(inputForOffersList());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a visible dialog when the activity leaves the foreground.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Builds
     * {"RequestData":{"BaseData":{"IMEI","OsVersion","AppVersion"},"AdditionalData":{"OfferData":{"MerchantId"}}}};
     * on any exception the trace is printed and null is returned.
     */
    private String inputForOffersList() {
        String input = null;
        try {
            JSONObject requestPacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject offerData = new JSONObject();
            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            offerData.put("MerchantId", merchantItem.getrId());
            additionalData.put("OfferData", offerData);
            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestPacket.put("RequestData", requestData);
            input = requestPacket.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    private void requestForOffersList(String input) {
        service.triggerWebServiceCall(WebServiceUrl.OFFER_LIST, input, new ServiceCallback() {
            @Override
            public void SuccessCallbak(String resp) {
                if (resp != null) {
                    try {
                        JSONObject responsePacket = new JSONObject(resp);
                        if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
                            // Clearing and notifying before parsing means the old offers disappear
                            // even if parsing below fails part way.
                            restaurantOfferList.clear();
                            rv_adapter.notifyDataSetChanged();
                            rv_offersView.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                            JSONArray offerList = responsePacket.getJSONObject("ResponseData").getJSONObject("OfferData").getJSONArray("OfferList");

                            if (offerList != null) {
                                for (int count = 0; count < offerList.length(); count++) {
                                    JSONObject perOffer = offerList.getJSONObject(count);
                                    // Fields fill by position: CampaignId goes to rId,
                                    // CampaignName to rName, a validity line to rArea, an empty
                                    // string to rIcon and CampaignOffer to rOffer. Both dates are
                                    // converted from yyyy-MM-dd to dd/MM/yyyy, so the line reads
                                    // "Valid between dd/MM/yyyy to dd/MM/yyyy".
                                    restaurantOfferList.add(
                                            new RestaurantOffer(perOffer.getString("CampaignId"),perOffer.getString("CampaignName"), "Valid between " +
                                                    Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", perOffer.getString("FromDate")) + " to " +
                                                    Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", perOffer.getString("ToDate")),
                                                    "", perOffer.getString("CampaignOffer"))
                                    );
                                }

                            }

                            // Runs only if every offer parsed. Any exception skips it; the clear
                            // above has already been notified.
                            rv_adapter.notifyDataSetChanged();

                        } else if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11101")) {
                            rv_offersView.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);

                        } else {
                            // Other codes show ResponseText under a fixed title; a missing
                            // ResponseText throws into the catch below.
                            dialog = Utils.getAlertDialog(ExclusiveOffers.this, "Dine-In Offers Error", responsePacket.getString("ResponseText"));
                            dialog.show();
                        }

                    } catch (Exception e) {
                        // Parse failures only print the trace; no dialog is shown, and the views
                        // keep whatever state was set before the throw.
                        e.printStackTrace();
                    }

                } else {
                    // A null response shows the timeout dialog through getAlertDialog, the variant
                    // used for every non-network failure in this activity.
                    dialog = Utils.getAlertDialog(ExclusiveOffers.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                    dialog.show();
                }
            }

            @Override
            public void ErrorCallbak(String resp) {
                // Network errors use Utils.getAlertDialogWithFinish with true, unlike the
                // null-response case above.
                dialog = Utils.getAlertDialogWithFinish(ExclusiveOffers.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg),true);
                dialog.show();
            }

            @Override
            public void loginInToContinue() {
                // Restarts at Splash with isAppExit set and the current task cleared, then
                // finishes this activity.
                Intent doLogout=new Intent(ExclusiveOffers.this,Splash.class);
                doLogout.putExtra("isAppExit",true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                finish();
            }
        }, "", true);
    }

    private void initializeData() {
        restaurantOfferList = new ArrayList<>();
    }
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The notification item opens LocalNotification; the up arrow closes this screen with
        // finish rather than going through onBackPressed.
        if (id == R.id.notification) {
            Intent launchNotification = new Intent(this, LocalNotification.class);
            startActivity(launchNotification);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Public with a single View parameter, the form an XML onClick attribute needs; it opens the
     * scanner with no offerId extra, unlike the row check-in.
     */
    public void clickToCheckIn(View v) {
        Intent launchScanner = new Intent(this, QrScanner.class);
        startActivity(launchScanner);
    }
    // Exclusive offers list item

    public class RestaurantOffer {
        /**
         * As filled by the offer parser, rArea holds the validity text and rIcon is empty; rId is
         * the campaign id passed on check-in.
         */
        public String rId;
        public String rName;
        public String rArea;
        public String rIcon;
        public String rOffer;

        RestaurantOffer(String rId,String rName, String rArea, String rIcon, String rOffer) {
            this.rId = rId;
            this.rName = rName;
            this.rArea = rArea;
            this.rIcon = rIcon;
            this.rOffer = rOffer;
        }
    }
    /**
     * Shows the up arrow in the support action bar, whose taps arrive as android.R.id.home;
     * onCreate calls this before setContentView.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
