/*
 * Lists restaurants fetched from a web service, lets the user narrow them by area with a spinner,
 * and opens an offers screen or a booking-request screen for a tapped restaurant. onCreate wires
 * the spinner to areaList and the RecyclerView to restaurantList. onStart creates the
 * WebServiceCall and fetches the list only while restaurantList is empty. The success callback
 * fills restaurantList, copies it into all_restaurantList, and fills areaList behind a "Select
 * Area" entry. It then selects position 0, and the area listener rebuilds the shown list from that
 * copy. The booking item and navigation mode taken from the intent are passed on to every screen
 * launched from here.
 */
package com.ss.tarang.potluck.bookmytable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.BtRestaurantsAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMyTableRestaurants extends AppCompatActivity{

    private RecyclerView rv_restaurantsView;
    private BtRestaurantsAdapter rv_adapter;
    /**
     * restaurantList is the very list handed to the adapter, so it is only ever changed in place.
     * all_restaurantList keeps every restaurant from the last successful response and is the
     * source each area filter reads from.
     */
    private List<BtRestaurant> restaurantList,all_restaurantList;
    private WebServiceCall service;
    private String osVersion = "Android " + Build.VERSION.RELEASE;
    private BtBooking btBookingItem;
    private AlertDialog dialog;
    /**
     * Starts as "dashboard". onCreate overwrites it from the intent or from preferences, and
     * onRestoreInstanceState may replace it again.
     */
    private String navigationMode = "dashboard";
    public SharedPreferences mPref;
    Spinner spinner;
    private List<String> areaList;
    private ArrayAdapter<String> adapter;
    /**
     * Gets the restaurant's merchant ID each time Reserve is tapped. Repeated taps add the same ID
     * again.
     */
    private ArrayList<String> merchantIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_my_table_restaurants);
        // The exception handler covers a missing booking extra and also action(), so a failure in
        // either leaves the activity running, just without the up button.
        try {
            btBookingItem = getIntent().getParcelableExtra("bookingItem");
            action();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Must be set before the block below, which falls back to the stored "navigationMode" when
        // the intent carries none.
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

        try
        {
            navigationMode = getIntent().getStringExtra("navigationMode");
            if (navigationMode == null) {
                navigationMode =  mPref.getString("navigationMode", "dashboard");
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        areaList = new ArrayList<>();
        merchantIdList = new ArrayList<>();

        spinner = (Spinner) findViewById(R.id.areaSpinner);
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.font_dark_color), PorterDuff.Mode.SRC_ATOP);
        // The adapter wraps areaList itself, so areas added later by the response show up once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, areaList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is attached while areaList is still empty. It matters only after the
        // response fills the list and calls setSelection(0).
        spinner.setOnItemSelectedListener(areaItemSelectListener);

        rv_restaurantsView = (RecyclerView) findViewById(R.id.rv_bookMyTableRestaurants);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_restaurantsView.setLayoutManager(linearLayoutManager);
        // Must run before the adapter is built, because BtRestaurantsAdapter receives the
        // restaurantList reference. onStart also reads restaurantList.size().
        initializeData();
        // Handles taps by view id. position indexes the currently filtered restaurantList, not
        // all_restaurantList. The two layout ids check connectivity before opening offers, while
        // reserve opens BtRequest without any check.
        rv_adapter = new BtRestaurantsAdapter(restaurantList, this, new RvItemComponentClickInterface() {
            @Override
            public void onRvItemClick(int position, View v) {
                Intent launchCustomerRequest;
                switch (v.getId()) {
                    case R.id.restOflayout:
                        if (Utils.hasInternetConnectivity(BookMyTableRestaurants.this)){
                            launchCustomerRequest = new Intent(BookMyTableRestaurants.this, BookMyTableOffers.class);
                            // Only this branch sets subNavigationMode to "offers". The
                            // restOflayout1 branch leaves it unset.
                            launchCustomerRequest.putExtra("subNavigationMode","offers");
                            launchCustomerRequest.putExtra("navigationMode",navigationMode);
                            launchCustomerRequest.putExtra("bookingItem", btBookingItem);
                            launchCustomerRequest.putExtra("merchantItem", restaurantList.get(position));
                            startActivity(launchCustomerRequest);
                        }else {
                            dialog = Utils.getAlertDialog(BookMyTableRestaurants.this,
                                    getString(R.string.no_internet_action),
                                    getString(R.string.network_msg));
                            dialog.show();
                        }
                        break;
                    case R.id.reserve:
                        launchCustomerRequest = new Intent(BookMyTableRestaurants.this, BtRequest.class);
                        merchantIdList.add(restaurantList.get(position).getrId());
                        launchCustomerRequest.putExtra("merchantItem", restaurantList.get(position));
                        launchCustomerRequest.putExtra("navigationMode",navigationMode);
                        launchCustomerRequest.putExtra("subNavigationMode","restaurants");
                        launchCustomerRequest.putExtra("bookingItem", btBookingItem);
                        startActivity(launchCustomerRequest);
                        break;
                    case R.id.restOflayout1:
                        if (Utils.hasInternetConnectivity(BookMyTableRestaurants.this)){
                            launchCustomerRequest = new Intent(BookMyTableRestaurants.this, BookMyTableOffers.class);
                            launchCustomerRequest.putExtra("navigationMode",navigationMode);
                            launchCustomerRequest.putExtra("bookingItem", btBookingItem);
                            launchCustomerRequest.putExtra("merchantItem", restaurantList.get(position));
                            // The "merchantId" extra carries the same BtRestaurant object as
                            // "merchantItem", not an ID string.
                            launchCustomerRequest.putExtra("merchantId", restaurantList.get(position));
                            startActivity(launchCustomerRequest);
                        }else {
                            dialog = Utils.getAlertDialog(BookMyTableRestaurants.this,
                                    getString(R.string.no_internet_action),
                                    getString(R.string.network_msg));
                            dialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        rv_restaurantsView.setAdapter(rv_adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so that a recreated activity keeps the mode. On restore, it overrides whatever
        // onCreate read from the intent or preferences.
        savedInstanceState.putString("navigationMode", navigationMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        navigationMode =savedInstanceState.getString("navigationMode");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created once and then reused on later onStart calls.
        if (service == null)
            service = new WebServiceCall(this);
        // Fetches only when nothing is loaded yet. On a later return, for example from BtRequest
        // after filtering to one area, the list is non-empty, so the spinner goes back to its
        // first entry instead of making a new request.
        if (restaurantList.size() < 1)
            requestForRestaurantsList(inputForRestaurantsList());
        else if (spinner != null)
            spinner.setSelection(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any showing alert so that no dialog stays attached while the activity is paused.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void initializeData() {
        restaurantList = new ArrayList<>();
        all_restaurantList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here. Other items return whatever the superclass
        // reports.
        boolean returnValue = true;
        if (item.getItemId() == R.id.notification) {
            Intent launchNotification = new Intent(this, LocalNotification.class);
            startActivity(launchNotification);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private AdapterView.OnItemSelectedListener areaItemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_dark_color));
            // Both branches rebuild restaurantList from all_restaurantList, which stays empty until
            // the first successful merchant-list response.
            restaurantList.clear();
            // Position 0 is the "Select Area" entry and restores the full list. Any other position
            // keeps only the restaurants whose rArea matches that entry, ignoring case. Example:
            // with areas ["Select Area","Andheri","Bandra"], pos 2 keeps restaurants whose area is
            // "bandra" or "BANDRA".
            if(pos!=0) {
                String area = areaList.get(pos);
                for (int i = 0; i < all_restaurantList.size(); i++) {
                    if (all_restaurantList.get(i).rArea.equalsIgnoreCase(area))
                        restaurantList.add(all_restaurantList.get(i));
                }
                rv_adapter.notifyDataSetChanged();

                // Moves the matched restaurants to the end of all_restaurantList, matching by
                // equals. Example: all=[A(x),B(y),C(x)] filtered by x gives [A,C], and all becomes
                // [B,A,C]. Choosing "Select Area" afterwards therefore shows that new order.
                all_restaurantList.removeAll(restaurantList);
                all_restaurantList.addAll(restaurantList);
            }
            else
            {
                restaurantList.clear();
                for (int i=0;i<all_restaurantList.size(); i++)
                    restaurantList.add(all_restaurantList.get(i));
                rv_adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /*==================Requesting Restaurants List ================*/
    private String inputForRestaurantsList() {
        // Builds
        // {"RequestData":{"BaseData":{IMEI,OsVersion,AppVersion},"AdditionalData":{"MerchantData":{"MerchantType":"BT"}}}}.
        // If any put fails, it returns null, and that null is sent as the request body.
        String data = null;
        try {
            JSONObject requestPacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject merchantData = new JSONObject();
            baseData.put("IMEI", Utils.getIMEI(BookMyTableRestaurants.this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            merchantData.put("MerchantType", "BT");
            additionalData.put("MerchantData", merchantData);
            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestPacket.put("RequestData", requestData);
            data = requestPacket.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void requestForRestaurantsList(String data) {
        // The success callback shows a dialog for a null response, for an unexpected ResponseCode,
        // and for any parse failure. Only a full parse changes the lists.
        service.triggerWebServiceCall(WebServiceUrl.RESTAURANT_LIST, data, new ServiceCallback() {
            @Override
            public void SuccessCallbak(String response) {
                JSONObject responsePacket;
                if (response != null) {
                    try {
                        responsePacket = new JSONObject(response);
                        // Any other code shows the server's ResponseText in an error dialog and
                        // leaves the current lists as they are.
                        if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
                            // Both arrays are read before either is used. If either key is
                            // missing, a JSONException goes to the catch below and a timeout
                            // dialog is shown.
                            JSONArray Js_restuarantList = responsePacket.getJSONObject("ResponseData")
                                    .getJSONObject("MerchantData").getJSONArray("MerchantList");
                            JSONArray Js_areaList = responsePacket.getJSONObject("ResponseData")
                                    .getJSONObject("MerchantData").getJSONArray("AreaList");
                            JSONObject merchant = null;
                            // These flags live outside the loop and are reset after each merchant.
                            // Without that reset, a "Veg" on one merchant would carry over to
                            // every merchant after it.
                            boolean veg = false, non_veg = false, isBar = false;
                            String specialities = "";
                            // An empty MerchantList leaves the lists from an earlier load
                            // untouched.
                            if (Js_restuarantList.length() > 0) {
                                if (all_restaurantList != null)
                                    all_restaurantList.clear();
                                restaurantList.clear();
                                areaList.clear();
                                for (int i = 0; i < Js_restuarantList.length(); i++) {
                                    merchant = Js_restuarantList.getJSONObject(i);
                                    JSONArray typeDetails = merchant.getJSONArray("FoodDetails");
                                    JSONArray facilityDetails = merchant.getJSONArray("FacilityDetails");
                                    for (int j = 0; j < typeDetails.length(); j++) {
                                        // Matches after trimming and ignoring case, so " veg "
                                        // sets veg and "NON VEG" sets non_veg. A merchant can have
                                        // both.
                                        if (typeDetails.getString(j).trim().equalsIgnoreCase("Veg"))
                                            veg = true;
                                        if (typeDetails.getString(j).trim().equalsIgnoreCase("Non Veg"))
                                            non_veg = true;
                                    }
                                    // A merchant counts as having a bar whenever the first
                                    // FacilityDetails entry is non-empty. An empty FacilityDetails
                                    // array means no bar.
                                    if (!facilityDetails.optString(0).equalsIgnoreCase(""))
                                        isBar = true;

                                    JSONArray splDetails = merchant.getJSONArray("SpecialtyDetails");
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // Joins the specialities with " | " and no trailing separator.
                                    // Example: ["Chinese","Thai","Italian"] gives "Chinese | Thai
                                    // | Italian", one entry gives just that entry, and an empty
                                    // array gives "".
                                    for (int k = 0; k < splDetails.length(); k++) {
                                        if (k != (splDetails.length() - 1))
                                            stringBuilder.append(splDetails.getString(k)).append(" | ");
                                        else
                                            stringBuilder.append(splDetails.getString(k));
                                    }
                                    specialities = stringBuilder.toString();

                                    restaurantList.add(new BtRestaurant(
                                            merchant.getString("MerchantId"),/*rid*/
                                            merchant.getString("CompanyName"),/*rName*/
                                            merchant.getString("AreaName"),/*rArea*/
                                            merchant.getString("Address"),/*rAddress*/
                                            merchant.getString("LogoPath"),/*rImage*/
                                            merchant.getString("OffersCount"),/*offerCount*/
                                            specialities,/*speciality*/
                                            veg,/*veg*/
                                            non_veg,/*nonVeg*/
                                            isBar));/*barAvailable*/

                                    veg = false;
                                    non_veg = false;
                                    isBar = false;
                                    specialities = "";
                                }
                                // Takes a fresh copy, so later in-place filtering of
                                // restaurantList does not change the full set. The adapter still
                                // points at restaurantList.
                                all_restaurantList = new ArrayList<>(restaurantList);
                                rv_adapter.notifyDataSetChanged();
                            }

                            // The header makes spinner positions run one ahead of AreaList, so
                            // spinner position i+1 is AreaList[i]. The later setSelection(0) leads
                            // the listener to rebuild restaurantList from all_restaurantList.
                            if (Js_areaList.length() > 0) {
                                areaList.clear();
                                areaList.add("Select Area");
                                for (int i = 0; i < Js_areaList.length(); i++)
                                    areaList.add(Js_areaList.getJSONObject(i).getString("AreaName"));
                                adapter.notifyDataSetChanged();
                                spinner.setSelection(0);
                            }
                        } else {
                            dialog = Utils.getAlertDialog(BookMyTableRestaurants.this,
                                    "Restaurants List error",
                                    responsePacket.getString("ResponseText"));
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog = Utils.getAlertDialog(BookMyTableRestaurants.this,
                                getString(R.string.server_timeout_header),
                                getString(R.string.server_timeout_msg));
                        dialog.show();
                    }
                } else {
                    // A null response body gets the same timeout dialog as a parse failure.
                    dialog = Utils.getAlertDialog(BookMyTableRestaurants.this,
                            getString(R.string.server_timeout_header),
                            getString(R.string.server_timeout_msg));
                    dialog.show();
                }
            }

            @Override
            public void ErrorCallbak(String response) {
                // Uses getAlertDialogWithFinish with true, unlike the dialogs in the success path,
                // which use getAlertDialog.
                dialog = Utils.getAlertDialogWithFinish(BookMyTableRestaurants.this,
                        getString(R.string.server_timeout_header),
                        getString(R.string.server_timeout_msg),true);
                dialog.show();
            }

            @Override
            public void loginInToContinue()
            {
                // Restarts Splash with isAppExit set. NEW_TASK together with CLEAR_TASK starts it
                // in a task cleared of other activities, and this activity then finishes.
                Intent doLogout = new Intent(BookMyTableRestaurants.this, Splash.class);
                doLogout.putExtra("isAppExit", true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BookMyTableRestaurants.this.startActivity(doLogout);
                BookMyTableRestaurants.this.finish();
            }
        }, "", true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
