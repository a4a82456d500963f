/*
 * Shows a list of exclusive-offer merchants fetched from the server and lets the user narrow it by
 * area through a spinner. onStart sends a JSON request when the visible list is empty, and the
 * success callback rebuilds the merchant and area lists, then resets the spinner to its
 * placeholder. The spinner listener refills the visible list from the master copy kept in
 * all_restaurantList. Tapping a row opens ExclusiveOffers with that merchant, but only when there
 * is connectivity. onStop empties the visible list, so each return to the screen fetches again.
 */
package com.ss.tarang.potluck.exclusiveoffers;

import android.annotation.TargetApi;
import android.content.Intent;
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
import com.ss.tarang.potluck.adapters.EoRestaurantsAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.listeners.RecyclerItemClickListener;
import com.ss.tarang.potluck.pojo.ExclusiveRestuarant;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExclusiveRestaurants extends AppCompatActivity
{
    /**
     * Sent as the OsVersion field of every request built by inputForRestaurantsList.
     */
    private String osVersion ="Android "+Build.VERSION.RELEASE;
    /**
     * Created lazily in onStart and reused for later fetches.
     */
    private WebServiceCall service;
    private RecyclerView rv_restaurantsView;
    EoRestaurantsAdapter rv_adapter;
    /**
     * Rows currently shown. The code never assigns this field a new list after initializeData; it
     * changes it in place with clear and add and then calls notifyDataSetChanged.
     */
    private List<ExclusiveRestuarant> restaurantList;
    private AlertDialog dialog;
    /**
     * Master copy of every merchant from the last non-empty response, which the area filter reads
     * from.
     */
    private List<ExclusiveRestuarant> all_restaurantList;
    ArrayAdapter<String> adapter;
    /**
     * Spinner entries; once loaded, index 0 is the "Select Area" placeholder and the rest are area
     * names in server order.
     */
    private List<String> areaList;
    private ArrayList<String> merchantIdList;
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Turns on the action bar up arrow, which onOptionsItemSelected handles through
        // android.R.id.home.
        action();
        setContentView(R.layout.activity_exclusive_restaurants);
        areaList = new ArrayList<String>();
        merchantIdList = new ArrayList<>();
        spinner = (Spinner) findViewById(R.id.areaSpinner);

        // Tints the spinner background with the dark font colour, so it matches the text colour
        // set in the selection listener.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.font_dark_color), PorterDuff.Mode.SRC_ATOP);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, this.areaList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                areaItemSelectListener
        );
        rv_restaurantsView = (RecyclerView)findViewById(R.id.rv_ExclusiveRestaurants);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_restaurantsView.setLayoutManager(linearLayoutManager);
        // Must run before the adapter is built, because restaurantList is null until
        // initializeData assigns it.
        initializeData();
        // The item callback passed here is empty; row taps are handled by the touch listener added
        // below.
        rv_adapter = new EoRestaurantsAdapter(restaurantList, this,
                new RvItemComponentClickInterface() {
                    @Override
                    public void onRvItemClick(int id , View v) {

                    }
                }
        );
        rv_restaurantsView.setAdapter(rv_adapter);
        // position indexes restaurantList, which is the filtered list when an area is selected.
        rv_restaurantsView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position)
                    {
                        System.out.println(position);
                        // Without connectivity no screen is launched and a network dialog is shown
                        // instead.
                        if (Utils.hasInternetConnectivity(ExclusiveRestaurants.this))
                        {
                            Intent launchEoOffers = new Intent(ExclusiveRestaurants.this, ExclusiveOffers.class);
                            merchantIdList.add(restaurantList.get(position).getrId());
                            // The ExclusiveOffers screen receives the whole tapped merchant under
                            // the "merchantItem" key.
                            launchEoOffers.putExtra("merchantItem", restaurantList.get(position));

                            startActivity(launchEoOffers);
                        } else
                        {
                            // Stored in the field so that onPause can cancel it.
                            dialog = Utils.getAlertDialog(
                                    ExclusiveRestaurants.this,
                                    getString(R.string.title_internet_connection),
                                    getString(R.string.network_msg)
                            );
                            dialog.show();
                        }
                    }
                })
        );
    }

    private AdapterView.OnItemSelectedListener areaItemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_dark_color));
            // Position 0 is the "Select Area" placeholder, so it shows every merchant; any other
            // position filters by that area.
            if (pos != 0)
            {
                // Example: with areaList ["Select Area", "North", "South"] and pos 2, only
                // merchants whose rArea equals "South", ignoring case, are kept.
                String area=areaList.get(pos);
                restaurantList.clear();
                for (int i = 0; i < all_restaurantList.size(); i++)
                {
                    if (all_restaurantList.get(i).rArea.equalsIgnoreCase(area))
                    {
                        restaurantList.add(all_restaurantList.get(i));
                    }
                }
                rv_adapter.notifyDataSetChanged();
                // Removing and re-adding the matches moves them to the end of the master list
                // without changing its contents.
                all_restaurantList.removeAll(restaurantList);
                all_restaurantList.addAll(restaurantList);
            } else {
                // Copies every master entry back, which undoes any earlier area filter.
                restaurantList.clear();
                for (int i = 0; i < all_restaurantList.size(); i++)
                {
                    restaurantList.add(all_restaurantList.get(i));
                }
                rv_adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override protected void onStart()
    {
        super.onStart();
        if (service == null) {
            service = new WebServiceCall(this);
        }
        // An empty list, as on first start or after onStop cleared it, triggers a fresh fetch;
        // otherwise only the spinner is reset to its placeholder.
        if (restaurantList.size() < 1)
        {
            requestForRestaurantsList(inputForRestaurantsList());
        } else {
            if (spinner != null) {

                spinner.setSelection(0);
            }
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
        // Cancels the dialog this activity last showed, if it is still on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Clearing here makes the next onStart see an empty list and request the data again;
        // all_restaurantList is left as it is.
        restaurantList.clear();
        rv_adapter.notifyDataSetChanged();
    }

    private void initializeData()
    {
        restaurantList = new ArrayList<ExclusiveRestuarant>();
        all_restaurantList = new ArrayList<ExclusiveRestuarant>();
    }
    private String inputForRestaurantsList()
    {
        // Stays null if building the JSON throws, and requestForRestaurantsList then sends null as
        // the input.
        String input = null;
        try
        {
            // Builds
            // {"RequestData":{"BaseData":{"IMEI","OsVersion","AppVersion"},"AdditionalData":{"MerchantData":{"MerchantType":"EO"}}}}.
            JSONObject requestPacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject merchantData = new JSONObject();

            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion", osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            merchantData.put("MerchantType", "EO");
            additionalData.put("MerchantData", merchantData);
            requestData.put("BaseData", baseData);
            requestData.put("AdditionalData", additionalData);
            requestPacket.put("RequestData", requestData);

            input = requestPacket.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return input;
    }

    private void requestForRestaurantsList(String input)
    {
        // The callback runs on the same activity and updates its lists, adapters and dialog field.
        service.triggerWebServiceCall(WebServiceUrl.RESTAURANT_LIST, input, new ServiceCallback()
        {
            @Override public void SuccessCallbak(String resp)
            {
                // A null response body is handled like a timeout.
                if (resp != null)
                {
                    try
                    {
                        JSONObject responsePacket = new JSONObject(resp);
                        // Only a ResponseCode equal to this value, ignoring case, leads to
                        // parsing; any other code shows the server's ResponseText in a dialog.
                        if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111"))
                        {
                            // Both arrays sit under ResponseData.MerchantData. A missing key
                            // throws, and the catch below shows the timeout dialog.
                            JSONArray Js_restuarantList = responsePacket.getJSONObject("ResponseData").getJSONObject("MerchantData").getJSONArray("MerchantList");
                            JSONArray Js_areaList = responsePacket.getJSONObject("ResponseData").getJSONObject("MerchantData").getJSONArray("AreaList");
                            // Declared outside the merchant loop, so they are reset at the end of
                            // each pass.
                            boolean isVeg=false, isNonVeg=false, isBar=false;
                            // An empty MerchantList keeps the earlier merchants as they were.
                            // Otherwise all three lists are cleared before they are rebuilt.
                            if (Js_restuarantList.length() > 0)
                            {
                                restaurantList.clear();
                                areaList.clear();
                                if (all_restaurantList != null) {
                                    all_restaurantList.clear();
                                }

                                for (int i = 0; i < Js_restuarantList.length(); i++)
                                {
                                    JSONObject merchant = Js_restuarantList.getJSONObject(i);
                                    // A merchant can be both Veg and Non Veg; entries are trimmed
                                    // and compared ignoring case.
                                    JSONArray foodDetails = merchant.getJSONArray("FoodDetails");
                                    JSONArray facilityDetails = merchant.getJSONArray("FacilityDetails");

                                    for(int j=0; j<foodDetails.length(); j++)
                                    {
                                        if(foodDetails.getString(j).trim().equalsIgnoreCase("Veg"))
                                        {
                                            isVeg = true;
                                        }
                                        if(foodDetails.getString(j).trim().equalsIgnoreCase("Non Veg"))
                                        {
                                            isNonVeg = true;
                                        }
                                    }

                                    // The bar flag depends only on whether the first
                                    // FacilityDetails entry is non-empty. An empty FacilityDetails
                                    // array means no bar.
                                    if(!facilityDetails.optString(0).equalsIgnoreCase(""))
                                    {
                                        isBar = true;
                                    }

                                    JSONArray specialtyDetails = merchant.getJSONArray("SpecialtyDetails");
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // Joins specialties with " | ", so ["A", "B", "C"] gives "A |
                                    // B | C", one entry gives just that entry, and an empty array
                                    // gives "".
                                    for(int count=0; count<specialtyDetails.length(); count++)
                                    {
                                        if(count!=specialtyDetails.length()-1)
                                        {
                                            stringBuilder.append(specialtyDetails.getString(count)).append(" | ");
                                        }
                                        else
                                        {
                                            stringBuilder.append(specialtyDetails.getString(count));

                                        }
                                    }
                                    String splInfo = stringBuilder.toString();

                                    // Each of these fields is read with getString, so a merchant
                                    // missing any of them throws and ends the parse at the catch
                                    // below.
                                    restaurantList.add(new ExclusiveRestuarant(
                                            merchant.getString("MerchantId"),
                                            merchant.getString("CompanyName"), merchant.getString("AreaName"),
                                            merchant.getString("Address"),  merchant.getString("CityName"),
                                            merchant.getString("LogoPath"), splInfo, isVeg, isNonVeg, isBar,
                                            merchant.getString("OffersCount")
                                    ));

                                    // Without this reset, a flag set for one merchant would carry
                                    // over to every merchant after it.
                                    isVeg=false; isNonVeg=false; isBar=false;
                                }
                                // A separate copy, so that the filter clearing restaurantList does
                                // not also empty the master list.
                                all_restaurantList=new ArrayList<>(restaurantList);
                                rv_adapter.notifyDataSetChanged();
                            }
                            // An empty AreaList leaves the spinner entries as they were.
                            if(Js_areaList.length()>0)
                            {
                                // areaList is cleared here too, so areas sent with no merchants
                                // replace the earlier entries instead of following them.
                                areaList.clear();
                                // Keeps the placeholder at index 0, which the selection listener
                                // treats as "show all".
                                areaList.add("Select Area");
                                for (int i=0; i<Js_areaList.length(); i++)
                                {
                                    areaList.add(Js_areaList.getJSONObject(i).getString("AreaName"));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Runs after every successful response code, even one with empty
                            // lists, putting the spinner back on the placeholder.
                            spinner.setSelection(0);
                        } else
                        {
                            dialog = Utils.getAlertDialog(
                                    ExclusiveRestaurants.this,
                                    "Restaurants List error",
                                    responsePacket.getString("ResponseText")
                            );
                            dialog.show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        dialog = Utils.getAlertDialog(
                                ExclusiveRestaurants.this,
                                getString(R.string.server_timeout_header),
                                getString(R.string.server_timeout_msg));
                        dialog.show();
                    }
                } else
                {
                    dialog = Utils.getAlertDialog(
                            ExclusiveRestaurants.this,
                            getString(R.string.server_timeout_header),
                            getString(R.string.server_timeout_msg)
                    );
                    dialog.show();
                }
            }

            // Uses the dialog helper's with-finish variant with true, unlike the plain dialogs
            // used for the other failures.
            @Override public void ErrorCallbak(String resp)
            {
                dialog = Utils.getAlertDialogWithFinish(
                        ExclusiveRestaurants.this,
                        getString(R.string.server_timeout_header),
                        getString(R.string.server_timeout_msg),
                        true
                );
                dialog.show();
            }

            // Opens Splash with isAppExit set, clearing the task and its back stack, and then
            // finishes this activity.
            @Override public void loginInToContinue()
            {
                Intent doLogout = new Intent(ExclusiveRestaurants.this, Splash.class);
                doLogout.putExtra("isAppExit", true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                finish();
            }

        },"", true );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True for the two items handled here; any other item takes the superclass result.
        boolean isConsumed = true;

        // The notification item opens LocalNotification; the up arrow just finishes this screen.
        if (item.getItemId() == R.id.notification)
        {
            Intent launchNotification = new Intent(this,LocalNotification.class);
            startActivity(launchNotification);
        }
        else if(item.getItemId() == android.R.id.home){
            finish();
        }
        else
        {isConsumed = super.onOptionsItemSelected(item);}

        return isConsumed;
    }
    /**
     * Called from onCreate before setContentView; it assumes getSupportActionBar returns a bar,
     * because it calls a method on it without checking.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
