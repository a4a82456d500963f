/*
 * Shows the user's custom deal bookings in a RecyclerView and lets them check in, open merchant
 * responses, or view, edit or cancel a booking. Each onStart posts a JSON booking-list request.
 * Its success callback parses every booking and its merchants into CustomBooking and CdRestaurant
 * objects, refills customBookingList in place and notifies rv_adapter. Tapping a row's menu icon
 * records the row in pos, builds "label::id" entries in popUpContents and shows them in a
 * PopupWindow whose click listener routes by id to the detail screen or a confirm dialog.
 * Confirming a cancel posts an update request and, on success, fetches the whole list again.
 */
package com.ss.tarang.potluck.customdeals;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.CustomBookingRvAdapter;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.listeners.RecyclerItemClickListener;
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.qrscanner.QrScanner;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for listing all the custom deal bookings of a user
 */
public class CustomDealsBooking extends AppCompatActivity {

    /**
     * Rows shown by rv_adapter. The adapter is built with this list object, which is created once
     * in initializeData and never reassigned afterwards. Refreshes therefore clear and refill it
     * in place and then call notifyDataSetChanged.
     */
    private List<CustomBooking> customBookingList;
    /**
     * Holds only the most recently created alert, so onPause can cancel it. Every new alert
     * overwrites the reference, so an earlier dialog that is still showing is no longer tracked.
     */
    private AlertDialog dialog;
    private SharedPreferences mPref;
    private RecyclerView rv_request;
    private WebServiceCall service;
    RelativeLayout callButton;
    CustomBookingRvAdapter rv_adapter;
    /**
     * Sent as OsVersion in every request body; on a device whose release string is "9" this reads
     * "Android 9".
     */
    private String osVersion = "Android " + Build.VERSION.RELEASE;
    private PopupWindow popupWindowMenu;
    /**
     * Menu entries in "label::id" form, rebuilt on each menu-icon tap before popupWindowMenu reads
     * them through menuAdapter.
     */
    private String[] popUpContents;
    /**
     * Collects the merchants of the booking currently being parsed. It is replaced by a new list
     * after each booking, so it is usually empty between parses.
     */
    private ArrayList<CdRestaurant> restaurantList;
    /**
     * Set on each menu-icon tap together with pos. The popup listener and the confirm dialogs read
     * pos, not the list row tapped later, so they act on the last booking whose menu was opened.
     */
    CustomBooking selectedItem;
    List<String> cardMenuList;
    int pos = 0;
    /**
     * Merchant ids copied from the chosen booking just before the edit screen is launched; cleared
     * on each use.
     */
    private ArrayList<String> editRequestMerchantList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. Any exception from enabling the up button is caught and
        // printed, so the activity still builds its views.
        try{
            action();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_custom_deals_booking);
        // Shared private preferences under the app's pref_key; used here only to store
        // navigationMode before leaving for the restaurant or edit screens.
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        cardMenuList = new ArrayList<>();
        rv_request = (RecyclerView) findViewById(R.id.rv_customDealsBooking);
        callButton = (RelativeLayout)findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // ACTION_CALL dials at once and needs the call-phone permission; without it
                    // startActivity throws SecurityException, which is caught so the tap just does
                    // nothing.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getString(R.string.support_call_number)));
                    startActivity(intent);
                }catch (SecurityException security){
                    security.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Create a Linear Layout Manager to render the list on the UI
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_request.setLayoutManager(linearLayoutManager);

        //initialize the data objects to hold the bookings and restaurants
        initializeData();
        // One callback serves every tappable child of a row; the switch picks the action by the
        // tapped view's id, and position indexes customBookingList.
        rv_adapter = new CustomBookingRvAdapter(customBookingList, this, new RvItemComponentClickInterface() {
            @Override
            public void onRvItemClick(int position,View v) {
                switch (v.getId()) {

                    case R.id.bookingMenu:
                        if (v != null) {
                            // Remembered for the popup and dialog handlers, which run later and
                            // have no other way to know the row.
                            pos = position;
                            selectedItem = customBookingList.get(position);
                            if (cardMenuList != null)
                                cardMenuList.clear();

                            // Menu entries follow booking state, checked in this order: a
                            // confirmed booking (isCheckIn) offers view and cancel, a cancelled
                            // one offers only view, and any other booking offers view, edit and
                            // cancel. The number after "::" becomes the item tag the popup
                            // listener dispatches on.
                            if (selectedItem.isCheckIn) {
                                cardMenuList.add("View details::0");
                                cardMenuList.add("Cancel Request::2");
                            } else if (selectedItem.isCancelled) {
                                cardMenuList.add("View details::0");
                            } else {
                                cardMenuList.add("View details::0");
                                cardMenuList.add("Edit::1");
                                cardMenuList.add("Cancel Request::2");
                            }


                            // The list is copied into a fresh array of exactly its size, so the
                            // popup shows one row per entry.
                            popUpContents = new String[cardMenuList.size()];
                            cardMenuList.toArray(popUpContents);

                            // popupWindowMenu reads popUpContents, so the array must be filled
                            // before this call.
                            popupWindowMenu = popupWindowMenu();

                            // Anchors the menu below the tapped icon, shifted 5 pixels left.
                            popupWindowMenu.showAsDropDown(v, -5, 0);
                        }
                        break;

                    case R.id.checkin:
                        // Check-in needs the network; the scanner gets the booking id and the "CD"
                        // type, the same type sent in list requests. Without connectivity only an
                        // alert is shown.
                        if (Utils.hasInternetConnectivity(CustomDealsBooking.this)) {
                            Intent launchQrScanner=new Intent(CustomDealsBooking.this, QrScanner.class);
                            launchQrScanner.putExtra("BookingId",customBookingList.get(position).cId);
                            launchQrScanner.putExtra("BookingType", "CD");
                            startActivity(launchQrScanner);
                        }
                        else{
                            dialog=Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.title_internet_connection), getString(R.string.network_msg));
                            dialog.show();
                        }
                        break;

                    case R.id.newResponse:
                        if (Utils.hasInternetConnectivity(CustomDealsBooking.this)) {
                            // Opens the bidding screen for this booking's responses, passing its
                            // id under the key responseId.
                            Intent launchBidding = new Intent(CustomDealsBooking.this, CustomDealsBidding.class);
                            launchBidding.putExtra("responseId", customBookingList.get(position).cId);
                            startActivity(launchBidding);
                        }
                        else{
                            dialog=Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.title_internet_connection), getString(R.string.network_msg));
                            dialog.show();
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        rv_request.setAdapter(rv_adapter);


        rv_request.addOnItemTouchListener(
                new RecyclerItemClickListener(CustomDealsBooking.this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }
                })
        );
        // Created last in onCreate; it is only used from the edit confirmation, which cannot run
        // before the screen is built.
        editRequestMerchantList = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The service object is created once and reused for the list and cancel calls; both calls
        // need it non-null, so they cannot run before the first onStart.
        if (service == null)
            service = new WebServiceCall(this);

        // The list is fetched every time the activity becomes visible, so returning from bidding,
        // check-in or edit shows fresh data.
        requestForBooking(inputForBooking());
    }

    @Override
    public void onBackPressed() {

        // Back always returns to the dashboard, clearing activities above it, and finishes this
        // one; the toolbar home button routes through here too.
        Intent goToDashBoard = new Intent(CustomDealsBooking.this, Dashboard.class);
        goToDashBoard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToDashBoard);
        finish();

    }

    @Override
     protected void onPause() {
        super.onPause();
        // Cancelling the tracked alert when paused keeps it from outliving the visible window.
        if ((dialog != null) && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Builds
     * {"RequestData":{"BaseData":{IMEI,OsVersion,AppVersion},"AdditionalData":{"BookingData":{"BookingType":"CD"}}}}
     * as a string. Any exception is printed and null is returned instead.
     */
    public String inputForBooking() {
        String input = null;
        try {
            /*
             **  Preparing request input for booking list service call
              */
            JSONObject requestpacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject bookingData = new JSONObject();

            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion",osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));
            bookingData.put("BookingType","CD");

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

    /**
     * Posts the list request and handles the reply. On success it parses the reply and refills the
     * list. A non-success code shows the server's ResponseText; a null or unparsable reply shows
     * the timeout alert. A transport error shows the timeout alert built by
     * getAlertDialogWithFinish. A sign-in requirement sends the user to Splash.
     */
    public void requestForBooking(String input) {

        service.triggerWebServiceCall(WebServiceUrl.BOOKING_LIST, input,
                new ServiceCallback() {
                    @Override
                    public void SuccessCallbak(String resp) {
                        if (resp != null) {
                            try {
                                JSONObject responsePacket = new JSONObject(resp);
                                String responseCode = responsePacket.getString("ResponseCode");
                                // A ResponseCode of 11111, compared ignoring case, is the only
                                // success path; any other code shows the server's ResponseText in
                                // an alert.
                                if ( responseCode.equalsIgnoreCase("11111")) {
                                    /*
                                     **  SUCCESS
                                     **  Parse the booking list received from server and populate into CustomBooking objects
                                     */
                                    boolean isWaiting = false;
                                    boolean isNewResponse = false;
                                    boolean isCheckIn = false;
                                    boolean isCancelled = false;
                                    JSONObject responseData = responsePacket.getJSONObject("ResponseData");
                                    JSONObject bookingData = responseData.getJSONObject("BookingData");
                                    // A missing ResponseData, BookingData or BookingDetails key
                                    // makes getJSONObject or getJSONArray throw, which lands in
                                    // the catch below and shows the timeout alert.
                                    JSONArray Js_bookingList = bookingData.getJSONArray("BookingDetails");

                                    if (Js_bookingList != null) {
                                        // Both lists are cleared only after the response parses as
                                        // a success, so a failed refresh keeps the old entries on
                                        // screen. The adapter is told at once, so an empty or failed
                                        // refill never leaves old rows on screen.
                                        customBookingList.clear();
                                        restaurantList.clear();
                                        rv_adapter.notifyDataSetChanged();
                                        // Declared outside the loop and reset at its end, so each
                                        // booking starts with empty labels and false flags.
                                        String statelabel = "";
                                        String btnlabel = "";
                                        String responseCount;
                                        String state;
                                        String confirmedMerchant;
                                        boolean isVeg = false;
                                        boolean isNonVeg = false;
                                        boolean isBar = false;
                                        boolean isChecked = false;
                                        // An empty BookingDetails array adds nothing; the earlier
                                        // notify has already emptied the visible list.
                                        if (Js_bookingList.length() > 0) {

                                            for (int i = 0; i < Js_bookingList.length(); i++) {

                                                JSONObject perBooking = Js_bookingList.getJSONObject(i);

                                                // State, ResponseCount and ConfirmedMerchant are
                                                // required; getString throws on a missing key and
                                                // stops the parse in the outer catch.
                                                state = perBooking.getString("State");
                                                responseCount = perBooking.getString("ResponseCount");
                                                confirmedMerchant = perBooking.getString("ConfirmedMerchant");

                                                // State labels and flags are only set when
                                                // ResponseCount is non-empty; an empty count leaves
                                                // statelabel and btnlabel empty, as they are reset
                                                // after each booking.
                                                if (responseCount != null && !(responseCount.equalsIgnoreCase(""))) {
                                                    // A non-numeric count throws NumberFormatException,
                                                    // which aborts the whole parse in the outer catch
                                                    // and leaves the list partly filled.
                                                    int respCount = Integer.parseInt(responseCount);

                                                    // Only "open", "Cancelled" and "Confirmed" set
                                                    // labels; any other state leaves them empty.
                                                    if (state.equalsIgnoreCase("open")) {
                                                        // For an open booking, a count of "0" gives
                                                        // "Awaiting Merchant Response" with "(0) Response".
                                                        // "1" gives "(1) Response" and "3" gives "(3)
                                                        // Responses", both with "Merchant has Responded" and
                                                        // isNewResponse set.
                                                        if (respCount > 0) {

                                                            statelabel = "Merchant has Responded";
                                                            if (respCount <= 1)
                                                                btnlabel = "(" + respCount + ") Response";
                                                            else
                                                                btnlabel = "(" + respCount + ") Responses";

                                                            isNewResponse = true;
                                                        } else {

                                                            statelabel = "Awaiting Merchant Response";
                                                            btnlabel = "(0) Response";
                                                        }
                                                    } else if (state.equalsIgnoreCase("Cancelled")) {
                                                        statelabel = "You Have Cancelled";
                                                        btnlabel = "Cancelled";
                                                        isCancelled = true;
                                                    } else if (state.equalsIgnoreCase("Confirmed")) {
                                                        statelabel = "You Have Confirmed";
                                                        btnlabel = "Proceed To Check In";
                                                        isCheckIn = true;
                                                    }
                                                }

                                                // Every merchant of this booking becomes one
                                                // CdRestaurant in restaurantList, which is handed to
                                                // the booking below.
                                                JSONArray merchantList = perBooking.getJSONArray("MerchantsDetails");


                                                for (int j = 0; j < merchantList.length(); j++) {
                                                    JSONObject merchant = merchantList.getJSONObject(j);
                                                    JSONArray foodDetails = merchant.getJSONArray("FoodDetails");
                                                    JSONArray facilityDetails = merchant.getJSONArray("FacilityDetails");

                                                    // Entries are trimmed and compared ignoring case, so
                                                    // " veg " counts as Veg. A merchant listing both
                                                    // "Veg" and "Non Veg" gets both flags. The flags
                                                    // start false for each merchant because they are
                                                    // reset after it is added.
                                                    for (int k = 0; k < foodDetails.length(); k++) {
                                                        if (foodDetails.getString(k).trim().equalsIgnoreCase("Veg")) {
                                                            isVeg = true;
                                                        }
                                                        if (foodDetails.getString(k).trim().equalsIgnoreCase("Non Veg")) {
                                                            isNonVeg = true;
                                                        }

                                                    }
                                                    // An empty FacilityDetails means no bar; any
                                                    // non-empty first entry counts as having a bar.
                                                    if (!facilityDetails.optString(0).equalsIgnoreCase(""))
                                                        isBar = true;

                                                    JSONArray specialtyDetails = merchant.getJSONArray("SpecialtyDetails");

                                                    // Specialties are joined with " | " between entries
                                                    // and nothing after the last; ["Pizza","Pasta"]
                                                    // gives "Pizza | Pasta", and an empty array gives an
                                                    // empty string.
                                                    StringBuilder stringBuilder = new StringBuilder();

                                                    for (int l = 0; l < specialtyDetails.length(); l++) {

                                                        if (l != specialtyDetails.length() - 1)
                                                            stringBuilder.append(specialtyDetails.getString(l)).append(" | ");
                                                        else
                                                            stringBuilder.append(specialtyDetails.getString(l));

                                                    }
                                                    String splInfo = stringBuilder.toString();

                                                    // i + 1 is added as an int before the string joins.
                                                    // The first booking (i = 0) yields "1 - " followed
                                                    // by CompanyName, and the second yields "2 - ".
                                                    // Every merchant of a booking carries that booking's
                                                    // number.
                                                    restaurantList.add(new CdRestaurant(merchant.getString("MerchantId"), i + 1 + " - " +
                                                            merchant.getString("CompanyName"), merchant.getString("AreaName"),
                                                            merchant.getString("Address"), merchant.getString("LogoPath"),splInfo,isChecked,isVeg,isNonVeg,isBar,confirmedMerchant));

                                                    isVeg = false;
                                                    isNonVeg = false;
                                                    isBar = false;
                                                }

                                                // The booking gets the flags and labels computed
                                                // above for this index, the raw Merchants array
                                                // (later read for edit ids) and this booking's
                                                // restaurant list; its title uses the same "1 - "
                                                // numbering as its merchants.
                                                customBookingList.add(new CustomBooking(perBooking.getString("Id"),
                                                        perBooking.getString("Name"), perBooking.getString("CompanyName"),
                                                        perBooking.getString("EmailId"), perBooking.getString("Mobile"),
                                                        i + 1 + " - Custom Deal", perBooking.getString("TeamSize"), perBooking.getString("BookedDateTime"),
                                                        state, isWaiting, isNewResponse, isCheckIn, isCancelled, perBooking.getJSONArray("Merchants"),
                                                        perBooking.getString("ResponseOffer"), responseCount, perBooking.getString("Description"),
                                                        btnlabel, statelabel, restaurantList,confirmedMerchant));

                                                // A new list is started so the next booking's
                                                // merchants are not added to the list just passed
                                                // into this booking.
                                                restaurantList = new ArrayList<>();
                                                // Status flags and labels are per booking and must be
                                                // reset so one booking's state does not carry into the
                                                // next.
                                                isWaiting = isNewResponse = isCheckIn = isCancelled = false;
                                                statelabel = btnlabel = "";

                                            }
                                            // Rows appear only after the whole array parses; an
                                            // exception mid-loop skips this call.
                                            rv_adapter.notifyDataSetChanged();
                                        }


                                    }
                                } else {
                                    /*
                                     **  ERROR Found while getting booking list
                                     **  Show the error message to the user
                                     */
                                    dialog = Utils.getAlertDialog(CustomDealsBooking.this, "Custom Deals Booking List error", responsePacket.getString("ResponseText"));
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or key failure, including a non-numeric ResponseCount,
                                // ends here with the generic timeout alert.
                                dialog = Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                                dialog.show();
                            }

                        } else {
                            /*
                            ** UNEXPECTED ERROR while booking list services
                            */
                            dialog = Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                            // A null reply body is treated like a timeout rather than a server
                            // error message.
                            dialog.show();
                        }
                    }

                    // Transport failure uses getAlertDialogWithFinish with true here, whereas the
                    // cancel call passes false.
                    @Override
                    public void ErrorCallbak(String resp) {
                    /*
                    ** UNEXPECTED ERROR while booking list services
                    */
                        dialog = Utils.getAlertDialogWithFinish(CustomDealsBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), true);
                        dialog.show();
                    }

                    @Override
                    public void loginInToContinue() {
                        // Sends the user to Splash with isAppExit set, and the flags clear the
                        // whole task so back cannot return to this list.
                        Intent doLogout = new Intent(CustomDealsBooking.this, Splash.class);
                        doLogout.putExtra("isAppExit", true);
                        doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(doLogout);
                        finish();
                    }

                }, "", true);
    }

    /**
     * Its single View parameter matches the form Android requires for a layout onClick handler. It
     * records navigationMode "booking" both in preferences and as an extra before opening the
     * restaurant screen.
     */
    public void addNewRequest(View v){
        Intent goToRestaurants = new Intent(CustomDealsBooking.this, CustomDealsRestaurants.class);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("navigationMode","booking");
        // commit writes synchronously, so the value is stored before the next activity starts and
        // can read it.
        editor.commit();
        goToRestaurants.putExtra("navigationMode","booking");
        // If CustomDealsRestaurants is already in the back stack, activities above it are cleared
        // instead of a second copy being stacked.
        goToRestaurants.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToRestaurants);
    }

    /**
     * Must run before the adapter is built in onCreate, since the adapter receives
     * customBookingList and the parser writes into both lists.
     */
    private void initializeData() {
        customBookingList = new ArrayList<>();
        restaurantList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the dashboard menu, so this screen shows the same notification action.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; anything else defers to the superclass result.
        boolean status = true;

        if (item.getItemId() == R.id.notification) {
            Intent launchNotification = new Intent(this, LocalNotification.class);
            startActivity(launchNotification);
        } else if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            status = super.onOptionsItemSelected(item);

        return status;

    }

    /********************************
     ***   PopUp Menu Related Logic
     ********************************/

    /*
    ** grouping items in popup window.
    */
    public PopupWindow popupWindowMenu() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewMenu = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewMenu.setAdapter(menuAdapter(popUpContents));

        // set the item click listener
        listViewMenu.setOnItemClickListener(new MenuDropdownOnItemClickListener());

        // some other visual settings
        popupWindow.setFocusable(true);
        // The width comes from the integer resource booking_menu_height; the height wraps the list
        // rows.
        popupWindow.setWidth(getResources().getInteger(R.integer.booking_menu_height));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);

        // The caller shows the returned window and keeps it in popupWindowMenu so the item
        // listener can dismiss it.
        return popupWindow;
    }

    /*
    ** Adapter for the menu items in popup window.
    */
    private ArrayAdapter<String> menuAdapter(String[] menuArray) {

        // initialize a pop up window menu item adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {

            // Each entry must contain "::"; the text before it is shown and the part after becomes
            // the view's tag. An entry without it makes itemArr[1] throw.
            public View getView(int position, View convertView, ViewGroup parent) {

                String[] itemArr = getItem(position).split("::");
                String text = itemArr[0];
                String id = itemArr[1];

                // A new TextView is made on every call and convertView is not reused. Its context
                // is this activity, which the click listener relies on when it casts the view's
                // context.
                TextView listItem = new TextView(CustomDealsBooking.this);

                listItem.setBackgroundColor(Color.WHITE);
                listItem.setText(text);
                // The tag, not the row position, tells the listener which action was picked, so
                // menus of different lengths still map correctly.
                listItem.setTag(id);
                listItem.setTextSize(14f);
                listItem.setPadding(5, 8, 5, 8);
                listItem.setTextColor(Color.GRAY);
                // Keeps each menu label on one line within the fixed popup width.
                listItem.setSingleLine();


                return listItem;
            }
        };

        return adapter;
    }

    /*
    **   OnItemClickListener for the menu items in popup window.
     */
    public class MenuDropdownOnItemClickListener implements AdapterView.OnItemClickListener {
        String TAG = "MenuDropdownOnItemClickListener.java";

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            final Context mContext = v.getContext();
            // This cast works because menuAdapter builds each item view with this activity as its
            // context.
            CustomDealsBooking mCustomDealsBooking = (CustomDealsBooking) mContext;

            // fade in animation for the selected item
            Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
            // A 10 ms fade is barely visible; the popup is dismissed right after it starts.
            fadeInAnimation.setDuration(10);
            v.startAnimation(fadeInAnimation);

            // dismiss the pop up
            mCustomDealsBooking.popupWindowMenu.dismiss();
            String itemText = ((TextView) v).getText().toString();

            // Tag "2" cancels and "1" edits; every other tag, in practice "0", opens the detail
            // view. All of them act on pos, the row whose menu was opened.
            String selectedItemTag = ((TextView) v).getTag().toString();
            // Only cancel checks connectivity first, since confirming it calls the server
            // directly.
            if(selectedItemTag.equalsIgnoreCase("2")){
                if (Utils.hasInternetConnectivity(CustomDealsBooking.this)) {
                    dialog = getAlertDialog(pos,getString(R.string.req_cancel_title), getString(R.string.booking_cancel_msg));
                    dialog.show();
                }
                else{
                    dialog=Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.title_internet_connection), getString(R.string.network_msg));
                    dialog.show();
                }
            }

            else if(selectedItemTag.equalsIgnoreCase("1")){
                // The title "Edit Booking" must match the check in getAlertDialog, or OK would
                // send a cancel request instead.
                dialog = getAlertDialog(pos,"Edit Booking",getString(R.string.booking_edit_msg));
                dialog.show();
            }
            else{
                // The booking object is passed as an extra, which requires CustomBooking to be
                // Parcelable or Serializable.
                Intent goToDetailView = new Intent(CustomDealsBooking.this,CustomBookingDetail.class);
                goToDetailView.putExtra("bookingItem",customBookingList.get(pos));
                startActivity(goToDetailView);
            }
        }
    }

    /*
     **  Prompts an alert dialog to confirm user decision
     *   for Edit Booking and Cancel Request
     */
    public AlertDialog getAlertDialog(final int position, final String title,String message) {

        // The title argument is never set on the builder. It only selects what OK does: "Edit
        // Booking", compared ignoring case, opens the edit screen, and any other title sends a
        // cancel for position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(title.equalsIgnoreCase("Edit Booking")){
                    Intent goToEditRequest = new Intent(CustomDealsBooking.this, CustomDealsRequest.class);
                    // NEW_TASK is added to the edit intent even though it starts from an activity
                    // context.
                    goToEditRequest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString("navigationMode", "booking");
                    editor.commit();
                    goToEditRequest.putExtra("navigationMode", "booking");

                    // Cleared first so repeated edits do not pile up ids from earlier bookings.
                    editRequestMerchantList.clear();
                    try {
                        // Copies each id from the booking's Merchants JSON array as a string; a
                        // JSONException partway through keeps the ids copied so far and still
                        // launches the edit screen.
                        for (int i = 0; i < customBookingList.get(pos).getMerchantsIDList().length(); i++) {
                            editRequestMerchantList.add(customBookingList.get(pos).getMerchantsIDList().getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The edit screen receives both the merchant id list and the full booking
                    // object.
                    goToEditRequest.putStringArrayListExtra("merchantIdList", editRequestMerchantList);
                    goToEditRequest.putExtra("bookingItem", customBookingList.get(pos));
                    startActivity(goToEditRequest);
                }
                else {
                    // Cancel uses the position argument, which callers pass as pos, so it targets
                    // the same row as the edit branch.
                    requestForCancelBooking(inputForCancel(position),position);
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Cancel just closes the dialog; no state is changed.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        return dialog;
    }

    /*
     **  To submit Cancel Request
     *   based on user option
     */
    public void requestForCancelBooking(String cancelInput, final int position) {
        // Posts the cancel update. On success it refetches the whole list rather than removing the
        // row locally, so the shown state comes from the server. Exceptions thrown while starting
        // the call are caught and printed.
        try {
            service.triggerWebServiceCall(WebServiceUrl.BOOKING_UPDATE,
                    cancelInput, new ServiceCallback() {
                        @Override
                        public void ErrorCallbak(String resp) {
                    /*
                    ** UNEXPECTED ERROR
                    */
                            dialog = Utils.getAlertDialogWithFinish(CustomDealsBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), false);
                            dialog.show();
                        }

                        @Override
                        public void SuccessCallbak(String resp) {
                            if (resp != null) {
                                try {
                                    JSONObject responsePacket = new JSONObject(resp);
                                    String responseCode = responsePacket.getString("ResponseCode");

                                    // The same 11111 success code as the list call; the refresh
                                    // reuses requestForBooking with a freshly built request.
                                    if (responseCode.equalsIgnoreCase("11111")) {
                            /*
                             **  SUCCESS While Cancel services
                             **  Refresh the booking list
                             */
                                       requestForBooking(inputForBooking());

                                    } else {
                            /*
                             **  ERROR FOUND While Cancel services
                             **  show an alert to the user
                             */
                                        dialog = Utils.getAlertDialog(CustomDealsBooking.this, "Custom Deals Booking List error", responsePacket.getString("ResponseText"));
                                        dialog.show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An unparsable reply is handed to ErrorCallbak, so it shows
                                    // the same alert as a transport failure.
                                    ErrorCallbak(resp);
                                }
                            } else {
                        /*
                        **   UNEXPECTED ERROR while sending Cancel Request
                        */
                                dialog = Utils.getAlertDialog(CustomDealsBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
                                // A null reply body gets the plain timeout alert without the
                                // finish variant.
                                dialog.show();
                            }
                        }


                        @Override
                        public void loginInToContinue() {

                        }
                    }, "", true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*
     **  Service input for Cancel Request
     */
    public String inputForCancel(int position) {
        // Builds the same RequestData envelope as inputForBooking, with BookingData holding the
        // booking's Id, a fixed Status "4" and Action "Request".
        String input = null;
        try {
            /*
             **  Preparing request input for cancel service call
             */
            JSONObject requestpacket = new JSONObject();
            JSONObject requestData = new JSONObject();
            JSONObject baseData = new JSONObject();
            JSONObject additionalData = new JSONObject();
            JSONObject bookingData = new JSONObject();

            baseData.put("IMEI", Utils.getIMEI(this));
            baseData.put("OsVersion",osVersion);
            baseData.put("AppVersion", getString(R.string.app_version));

            // A position outside customBookingList throws here; the catch prints it and the method
            // returns null.
            bookingData.put("Id",customBookingList.get(position).cId);
            bookingData.put("Status","4");
            bookingData.put("Action","Request");

            additionalData.put("BookingData",bookingData);
            requestData.put("BaseData",baseData);
            requestData.put("AdditionalData",additionalData);
            requestpacket.put("RequestData", requestData);
            input = requestpacket.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    private void actionAPI14() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        // Uses the support action bar, the one an AppCompatActivity provides; a null bar throws,
        // which onCreate catches.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Clears both lists after the superclass call; any exception is caught and printed.
        super.onDestroy();
        try{
            customBookingList.clear();
            restaurantList.clear();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
