/*
 * Lets the user pick restaurants for a custom deal request and passes their ids to the next
 * screen. On start it posts a JSON request for the merchant list, builds CdRestaurant rows and an
 * area list from the reply, and pre-checks rows whose MerchantId is among the booking item's
 * merchant ids. Two lists are shared throughout: all_restaurantList is the master copy with every
 * loaded row and its checked state, while restaurantList is the subset the RecyclerView adapter
 * shows, refilled in place by the All/Selected buttons and the area spinner. Proceed reads checked
 * rows from the master list and starts CustomDealsRequest.
 */
package com.ss.tarang.potluck.customdeals;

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
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.CustomRestaurantsRvAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.listeners.RecyclerItemClickListener;
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDealsRestaurants extends AppCompatActivity implements View.OnClickListener{
	private WebServiceCall service;
	private RecyclerView rv_restaurantsView;
	/**
	 * restaurantList is the very instance handed to the adapter, so every filter clears and
	 * refills it rather than assigning a new list.
	 */
	private List<CdRestaurant> restaurantList,all_restaurantList;
	private AlertDialog dialog;
	private boolean isCheckedRestaurant = false;
	private String osVersion = "Android "+ Build.VERSION.RELEASE;
	private String bookingId = "0";
	private Button proceed,allRestaurants,selectedRestaurants;
	String navigationMode = "dashboard";
	CustomBooking cBookingItem;
	/**
	 * True while only checked rows are shown, so the spinner's position-0 callback, fired when the
	 * spinner is reset, skips switching back to all rows.
	 */
	private boolean viewSelected = false;
	public SharedPreferences mPref;
	Spinner spinner;
	ArrayAdapter<String> adapter;
	private List<String> areaList;
	/**
	 * Merchant ids of the booking passed in; stays null when no booking item arrives, and then
	 * nothing starts checked.
	 */
	JSONArray preSelectedmerchants;
	CustomRestaurantsRvAdapter rv_adapter;
	/**
	 * Filled from checked rows on each Proceed click and emptied at the end of that click.
	 */
	private ArrayList<String> checkedRestaurantList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		try{
			// An intent extra takes priority; otherwise the stored preference is used, and
			// "dashboard" if that is absent too.
			navigationMode = getIntent().getStringExtra("navigationMode");
			if(navigationMode==null){
				navigationMode =mPref.getString("navigationMode", "dashboard");
			}
		}catch(NullPointerException ne){
			ne.printStackTrace();
		}
		try{
			action();
		}catch(Exception ce){
			ce.printStackTrace();
		}
		setContentView(R.layout.activity_restaurants);
		cBookingItem = getIntent().getParcelableExtra("bookingItem");
		if(cBookingItem != null){
			preSelectedmerchants = cBookingItem.getMerchantsIDList();
		}
		proceed = (Button)findViewById(R.id.proceed);
		selectedRestaurants = (Button)findViewById(R.id.selectedRestaurants);
		allRestaurants = (Button)findViewById(R.id.allRestaurants);
		// This listener for proceed is replaced by the anonymous one set further down, so
		// onClick's switch only ever sees the two list buttons.
		proceed.setOnClickListener(this);
		selectedRestaurants.setOnClickListener(this);
		allRestaurants.setOnClickListener(this);
		areaList = new ArrayList<String>();
		checkedRestaurantList = new ArrayList<String>();
		spinner = (Spinner)findViewById(R.id.areaSpinner);
		spinner.getBackground().setColorFilter(getResources().getColor(R.color.font_dark_color), PorterDuff.Mode.SRC_ATOP);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, areaList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(areaItemSelectListener);
		rv_restaurantsView = (RecyclerView)findViewById(R.id.rv_customDealsRestaurants);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		rv_restaurantsView.setLayoutManager(linearLayoutManager);
		
		// Must run before the adapter is built, because the adapter is given restaurantList and
		// both lists are otherwise null.
		initializeData();
		rv_adapter = new CustomRestaurantsRvAdapter(restaurantList, this);
		rv_restaurantsView.setAdapter(rv_adapter);
		
		rv_restaurantsView.addOnItemTouchListener(
				new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Flips the checked flag on the tapped visible row, then removes the
						// visible rows from the master list and appends them again so the master
						// list holds them too.
						if(restaurantList.get(position).isChecked()==true){
							restaurantList.get(position).setIsChecked(false);
						}
						else{
							restaurantList.get(position).setIsChecked(true);
						}
						all_restaurantList.removeAll(restaurantList);
						all_restaurantList.addAll(restaurantList);
						rv_adapter.notifyDataSetChanged();
					}
				})
		);
		proceed.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	try{
		    	// Scans the master list, not the visible subset, so a row checked in one area is
		    	// still sent after filtering to another area.
		    	for(int i=0; i<all_restaurantList.size();i++)
		    		if (all_restaurantList.get(i).isChecked()) checkedRestaurantList.add(all_restaurantList.get(i).rId);
		    	if(checkedRestaurantList.size()>0){
		    		Intent launchCustomDealsRequest = new Intent(CustomDealsRestaurants.this,CustomDealsRequest.class);
		    		launchCustomDealsRequest.putExtra("navigationMode", navigationMode);
		    		launchCustomDealsRequest.putExtra("bookingItem", cBookingItem);
		    		launchCustomDealsRequest.putStringArrayListExtra("merchantIdList", checkedRestaurantList);
		    		startActivity(launchCustomDealsRequest);
		    	}
		    	else{
		    		dialog = Utils.getAlertDialog(CustomDealsRestaurants.this, "Error", "Please choose your Restaurants");
					dialog.show();
		    	}
		    	}catch(Exception ce){
		    		ce.printStackTrace();
		    	}
		    	// Runs after both branches and after any exception, so the next click starts from
		    	// an empty list instead of adding ids twice.
		    	checkedRestaurantList.clear();
		    }
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(service==null)
			service = new WebServiceCall(this);
		// Fetches only when nothing is shown yet; otherwise resetting the spinner to position 0
		// triggers its listener, which shows every row unless viewSelected is set.
		if(restaurantList.size()<1){
			requestForRestaurantsList(inputForRestaurantsList());
		}else{
			if(spinner!=null)
				spinner.setSelection(0);
		}
		action();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any showing alert before the activity is paused.
		if(dialog!=null && dialog.isShowing()) dialog.cancel();
	}
	private void initializeData(){
        restaurantList = new ArrayList<CdRestaurant>();
        all_restaurantList = new ArrayList<CdRestaurant>();
    }
	/**
	 * Builds {"RequestData":{"BaseData":{IMEI, OsVersion,
	 * AppVersion},"AdditionalData":{"MerchantData":{"MerchantType":"CD"}}}}; returns null if
	 * building the JSON throws.
	 */
	private String inputForRestaurantsList(){
		String input = null;
		try{
			JSONObject requestPacket = new JSONObject();
			JSONObject requestData = new JSONObject();
			JSONObject baseData = new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject merchantData = new JSONObject();
			
			baseData.put("IMEI", Utils.getIMEI(this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));
			
			merchantData.put("MerchantType", "CD");
			
			additionalData.put("MerchantData", merchantData);
			
			requestData.put("BaseData", baseData);
			requestData.put("AdditionalData", additionalData);
			
			requestPacket.put("RequestData", requestData);
			
			input = requestPacket.toString();
			
		}catch(Exception e){e.printStackTrace();}
		return input;
	}
	private void requestForRestaurantsList(String input){
		service.triggerWebServiceCall(WebServiceUrl.RESTAURANT_LIST, input, new ServiceCallback() {
			@Override
			public void loginInToContinue() {
                // The service asks for a new login: Splash is started with isAppExit in a cleared
                // task and this screen finishes.
                Intent doLogout = new Intent(CustomDealsRestaurants.this, Splash.class);
                doLogout.putExtra("isAppExit", true);
                doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(doLogout);
                finish();
			}
			@Override
			public void SuccessCallbak(String resp) {
				if(resp!=null){
					try{
						JSONObject responsePacket = new JSONObject(resp);
						// Only ResponseCode "11111" counts as success; any other code shows the
						// server's ResponseText in a dialog.
						if(responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")){
							JSONArray Js_restuarantList = responsePacket.getJSONObject("ResponseData")
									.getJSONObject("MerchantData")
									.getJSONArray("MerchantList");
							JSONArray Js_areaList = responsePacket.getJSONObject("ResponseData")
									.getJSONObject("MerchantData")
									.getJSONArray("AreaList");
							// These flags are reset after every merchant so a value set for one
							// row does not carry into the next.
							boolean isVeg=false,isNonVeg=false,isBar=false,isChecked = false;
							JSONArray foodDetails,facilityDetails;
							JSONObject merchant;
							if(Js_restuarantList.length()>0){
								viewSelected = false; // Restaurants Loaded as All- so display All
								restaurantList.clear();
								areaList.clear();
								for(int i=0; i<Js_restuarantList.length(); i++){
									merchant = Js_restuarantList.getJSONObject(i);
									foodDetails = merchant.getJSONArray("FoodDetails");
									facilityDetails = merchant.getJSONArray("FacilityDetails");
									// Entries are trimmed and compared ignoring case, so " veg "
									// sets isVeg and "NON VEG" sets isNonVeg.
									for(int j=0; j<foodDetails.length(); j++){
										if(foodDetails.getString(j).trim().equalsIgnoreCase("Veg")){isVeg=true;}
										if(foodDetails.getString(j).trim().equalsIgnoreCase("Non Veg")){
											isNonVeg = true;
										}
									}
									// Only the first FacilityDetails entry is read; a non-empty
									// first entry marks the merchant as having a bar, and an empty
									// array means no bar.
									if(!facilityDetails.optString(0).equalsIgnoreCase("")){isBar=true;}
									JSONArray specialtyDetails = merchant.getJSONArray("SpecialtyDetails");
									StringBuilder stringBuilder = new StringBuilder();
								    // Joins specialties with " | " and no trailing separator:
								    // ["Thai","Grill","Cafe"] gives "Thai | Grill | Cafe"; an
								    // empty array gives "".
								    for(int count = 0 ;count < specialtyDetails.length() ;count++){
								        if(count != specialtyDetails.length()-1){
								        	stringBuilder.append(specialtyDetails.getString(count)).append(" | ");
								        }
								        else{
								        	stringBuilder.append(specialtyDetails.getString(count));
								        }
								    }
									String splInfo = stringBuilder.toString();
									if(preSelectedmerchants!=null){
										for(int checkCount=0; checkCount<preSelectedmerchants.length(); checkCount++){
											// Ids are compared ignoring case; the loop stops at
											// the first match.
											if(preSelectedmerchants.getString(checkCount).equalsIgnoreCase(merchant.getString("MerchantId"))){
												isChecked = true;
												break;
											}
										}
									}
									restaurantList.add(new CdRestaurant(
											merchant.getString("MerchantId"), merchant.getString("CompanyName"),
											merchant.getString("AreaName"), merchant.getString("Address"),merchant.getString("LogoPath"),
											splInfo,isChecked,isVeg,isNonVeg,isBar,""));
									isVeg=false;isNonVeg=false;isBar=false;isChecked=false;
								}
								// Rebuilt only after the response loop; before the first
								// successful response all_restaurantList is empty.
								all_restaurantList = new ArrayList<CdRestaurant>(restaurantList);
								rv_adapter.notifyDataSetChanged();
							}
							// "Select Area" fills position 0, which the spinner listener treats as
							// showing all restaurants; real areas start at position 1.
							if(Js_areaList.length()>0){
								areaList.add("Select Area");
								for(int i=0; i<Js_areaList.length(); i++){
									areaList.add(Js_areaList.getJSONObject(i).getString("AreaName"));
								}
								adapter.notifyDataSetChanged();
								// Selecting position 0 with viewSelected just set to false makes
								// the listener copy the master list into the visible list.
								spinner.setSelection(0);
							}
						}
						else{
							runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									dialog = Utils.getAlertDialog(CustomDealsRestaurants.this, "Restaurants List error",
											responsePacket.getString("ResponseText"));
									dialog.show();
								}catch(Exception ce){ce.printStackTrace();}
							}
							});
						}
					}
					catch(Exception ce){
						ce.printStackTrace();
						// Any parsing failure, such as a missing MerchantList or FoodDetails key,
						// falls here and shows the server timeout dialog.
						dialog = Utils.getAlertDialog(CustomDealsRestaurants.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
						dialog.show();
					}
				}else{
					dialog = Utils.getAlertDialog(CustomDealsRestaurants.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
					dialog.show();
				}
			}

			@Override
			public void ErrorCallbak(String resp) {
				// Network or service errors use the getAlertDialogWithFinish variant with true,
				// unlike the timeout dialogs in the success callback.
				dialog = Utils.getAlertDialogWithFinish(CustomDealsRestaurants.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), true);
				dialog.show();
			}

		},"",true);
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
	    // The notification item opens LocalNotification, the home arrow finishes this screen, and
	    // anything else goes to the superclass.
	    if(item.getItemId() == R.id.notification){
	    	Intent launchNotification = new Intent(this,LocalNotification.class);
	    	startActivity(launchNotification);
	    }else if(item.getItemId() == android.R.id.home){
	    	finish();
	    }else{
	    	returnValue = super.onOptionsItemSelected(item);
	    }
	    return returnValue;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.selectedRestaurants :
			updateSelectedRestaurants();
			break;
		case R.id.allRestaurants :
			showAllRestaurants();
			break;
		}
		// Resetting the spinner after either button fires its listener; after the Selected button,
		// viewSelected is true, so that callback keeps the checked-only view and clears the flag.
		if(spinner!=null)
			spinner.setSelection(0);
	}
	private AdapterView.OnItemSelectedListener areaItemSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_dark_color));
				// Position 0 is the "Select Area" placeholder: it shows all rows unless the
				// checked-only view was just chosen, and in both cases clears viewSelected.
				if(pos==0){
					if(!viewSelected) showAllRestaurants();
					viewSelected = false;
				}else{
					viewSelected = false;
					// Filters by exact area name ignoring case; with areas "Select
					// Area","North","South", position 2 shows only rows whose rArea equals
					// "South".
					String area = areaList.get(pos);
					restaurantList.clear();
					for(int i=0; i<all_restaurantList.size(); i++){
						if(all_restaurantList.get(i).rArea.equalsIgnoreCase(area)){
							restaurantList.add(all_restaurantList.get(i));
						}
					}
					rv_adapter.notifyDataSetChanged();
					// Move the filtered restaurants to the end of the full list
					all_restaurantList.removeAll(restaurantList);
					all_restaurantList.addAll(restaurantList);
				}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Shows only checked rows from the master list; if none is checked it shows a toast and leaves
	 * the visible list as it was, though viewSelected stays set.
	 */
	public void updateSelectedRestaurants(){
		viewSelected = true;
		for(int i=0;i<all_restaurantList.size(); i++){
			if(all_restaurantList.get(i).isChecked()){
				isCheckedRestaurant = true;
				break;
			}
		}
		if(isCheckedRestaurant){
			restaurantList.clear();
			for(int i=0; i<all_restaurantList.size(); i++){
				if(all_restaurantList.get(i).isChecked == true){
					restaurantList.add(all_restaurantList.get(i));
				}
			}
			rv_adapter.notifyDataSetChanged();
		}
		else
			Toast.makeText(CustomDealsRestaurants.this, "No Selected Restaurant.", Toast.LENGTH_SHORT).show();
		// Reset here so each call starts its check from false.
		isCheckedRestaurant = false;
	}
	/**
	 * Copies every master row into the visible list, in master-list order, which earlier filters
	 * and taps may have reordered.
	 */
	public void showAllRestaurants(){
		viewSelected=false;
		restaurantList.clear();
		for(int i=0;i<all_restaurantList.size();i++)
			restaurantList.add(all_restaurantList.get(i));
		rv_adapter.notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	private void actionAPI14(){
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action(){
		// Shows the up arrow, whose home item id is handled by finish() in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}	
}
