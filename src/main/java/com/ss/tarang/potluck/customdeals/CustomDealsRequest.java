/*
 * Runs a form that creates or edits a custom deal booking request and sends it to the booking web
 * service. onCreate fills the fields from several sources: a booking item passed in the intent
 * when an existing request is edited, saved instance state, and stored preferences. Date and time
 * are picked in dialogs that write into one shared Calendar. Submit runs doFormValidation, which
 * stops at the first failing field; when every field passes, inputForBookingRequest builds the
 * JSON packet and requestForBooking posts it. That call uses the WebServiceCall created in
 * onStart, and its callbacks show result dialogs that lead on to the CustomDealsBooking list.
 */
package com.ss.tarang.potluck.customdeals;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own button clicks and field focus changes, so one onClick and one onFocusChange
 * switch on view ids for every field and button.
 */
public class CustomDealsRequest extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	// attributes
	private Calendar cal = Calendar.getInstance();
	/**
	 * Created once in onStart and reused for each submit; requestForBooking depends on onStart
	 * having run first.
	 */
	private WebServiceCall service;
	/**
	 * Non-null only when an existing booking is being edited; it decides the booking id sent,
	 * whether fields are prefilled from it instead of preferences, and which success message is
	 * shown.
	 */
	private CustomBooking cBookingItem;
	
	private EditText et_name, et_company_name, et_team_size, et_date, et_time, et_mobile_number, et_email_id, et_specifications;
	private Button submit, cancel;
	
	private AlertDialog dialog;
	
	/**
	 * "0" is sent for a new request; when editing, it is replaced by the id of the passed booking
	 * item.
	 */
	private String bookingId = "0";
	private String osVersion = "Android " + Build.VERSION.RELEASE;
	/**
	 * Chooses where Cancel returns: "dashboard" (any case) goes to Dashboard, any other value goes
	 * to the custom deals bookings list.
	 */
	private String navigationMode = "dashboard";
	/**
	 * Merchant ids as plain strings, taken from the intent or from saved state; they are copied
	 * into merchantsIdList when the request is built.
	 */
	private ArrayList<String> merchantIdList;
	
	/**
	 * JSON form of the merchant ids, rebuilt on every valid submit and placed under "Merchants" in
	 * the request.
	 */
	JSONArray merchantsIdList = null;
	
	public SharedPreferences mPref;
	
	// date picker dialog
	private DatePickerDialog datePickerDialog = null;
	private TimePickerDialog timePickerDialog = null;
	TextWatcher textWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_custom_deals_request);
		
		mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		
		try{
			// getStringExtra gives null when the caller passed no mode, so the value stored in
			// preferences, or "dashboard", is used instead.
			navigationMode = getIntent().getStringExtra("navigationMode");
			if(navigationMode == null){
				navigationMode = mPref.getString("navigationMode", "dashboard"); // to fetch navigation mode if we need pass trough another activity
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		try{
			// getSupportActionBar can return null when the theme has no action bar; the catch
			// keeps that from stopping the rest of onCreate.
			action();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		cBookingItem = getIntent().getParcelableExtra("bookingItem");
		if(cBookingItem != null){
			bookingId = cBookingItem.getcId();
		}
		// The intent list is preferred; saved state is used only when the intent carries none, for
		// example after the activity is recreated.
		merchantIdList = getIntent().getStringArrayListExtra("merchantIdList");
		if(merchantIdList == null){
			if(savedInstanceState != null){
				merchantIdList = savedInstanceState.getStringArrayList("merchantIdList");
			}
		}
		
		et_name = (EditText)findViewById(R.id.name);
		et_company_name = (EditText)findViewById(R.id.companyName);
		et_team_size = (EditText)findViewById(R.id.teamSize);
		et_date = (EditText)findViewById(R.id.date);
		// With TYPE_NULL no keyboard input reaches the date field, so its text comes only from the
		// date picker, in dd/MM/yyyy form.
		et_date.setInputType(InputType.TYPE_NULL);
		et_time = (EditText)findViewById(R.id.time);
		et_time.setInputType(InputType.TYPE_NULL);
		et_mobile_number = (EditText)findViewById(R.id.mobileNumber);
		et_email_id = (EditText)findViewById(R.id.emailId);
		et_email_id.setTypeface(Typeface.DEFAULT);
		et_specifications = (EditText) findViewById(R.id.specifications);
		
		// Restores typed values after recreation. For a new request, name, mobile, email and
		// company are then overwritten from preferences below, but onRestoreInstanceState runs
		// after onStart and puts the saved values back.
		if(savedInstanceState != null) {
			et_name.setText(savedInstanceState.getString("name"));
			et_company_name.setText(savedInstanceState.getString("companyName"));
			et_team_size.setText(savedInstanceState.getString("teamSize"));
			et_date.setText(savedInstanceState.getString("date"));
			et_time.setText(savedInstanceState.getString("time"));
			et_mobile_number.setText(savedInstanceState.getString("mobileNumber"));
			et_email_id.setText(savedInstanceState.getString("emailId"));
			et_specifications.setText(savedInstanceState.getString("specifications"));
		}
		
		et_name.setOnFocusChangeListener(this);
		et_company_name.setOnFocusChangeListener(this);
		et_team_size.setOnFocusChangeListener(this);
		et_date.setOnFocusChangeListener(this);
		et_time.setOnFocusChangeListener(this);
		et_mobile_number.setOnFocusChangeListener(this);
		et_email_id.setOnFocusChangeListener(this);
		et_specifications.setOnFocusChangeListener(this);
		
		et_name.addTextChangedListener(new addListenerOnTextChange(this, et_name));
		et_company_name.addTextChangedListener(new addListenerOnTextChange(this, et_company_name));
		et_team_size.addTextChangedListener(new addListenerOnTextChange(this, et_team_size));
		et_date.addTextChangedListener(new addListenerOnTextChange(this, et_date));
		et_time.addTextChangedListener(new addListenerOnTextChange(this, et_time));
		et_mobile_number.addTextChangedListener(new addListenerOnTextChange(this, et_mobile_number));
		et_email_id.addTextChangedListener(new addListenerOnTextChange(this, et_email_id));
		et_specifications.addTextChangedListener(new addListenerOnTextChange(this, et_specifications));
		try{
			if(cBookingItem != null){
				bookingId = cBookingItem.getcId();
				et_name.setText(cBookingItem.cName);
				et_company_name.setText(cBookingItem.cCompanyName);
				et_team_size.setText(cBookingItem.cTeamSize);
				// The stored booking time is "date time" split on the space; the date half is
				// turned from yyyy-MM-dd into the form's dd/MM/yyyy, and the time half is shown
				// unchanged.
				String[] dateTime = cBookingItem.cDateTime.split(" ");
				et_date.setText(Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", dateTime[0]));
				et_time.setText(dateTime[1]);								
				et_mobile_number.setText(cBookingItem.cMobile);
				et_email_id.setText(cBookingItem.cEmailId);
				et_specifications.setText(cBookingItem.cDescription);
			}				
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		submit = (Button)findViewById(R.id.submit);
		cancel = (Button)findViewById(R.id.cancel);
		
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		
		// Only a new request is prefilled with the contact details kept in preferences; an edited
		// booking keeps its own values.
		if(cBookingItem == null){
			et_name.setText(mPref.getString(getString(R.string.persistant_name), ""));
			et_mobile_number.setText(mPref.getString(getString(R.string.persistant_mobile), ""));
			et_email_id.setText(mPref.getString(getString(R.string.persistant_email), ""));
			et_company_name.setText(mPref.getString(getString(R.string.persistant_company_name), ""));
		}
		
		// Opens the date picker on finger-up only, so one tap shows one dialog. Returning false
		// lets the field still handle the touch and take focus.
		et_date.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
					// A new dialog is built on each tap and seeded from cal, so it opens on the
					// last chosen date, or today at first.
					datePickerDialog= new DatePickerDialog(CustomDealsRequest.this, dateSetListener,
							cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					// Days before today cannot be chosen; subtracting one second keeps today
					// itself selectable.
					datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);					
					if(!datePickerDialog.isShowing()) {
						datePickerDialog.show();
					}
					et_date.setError(null);
					et_time.setError(null);
				}
				return false;
			}
		});
		
		et_time.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_time.getWindowToken(), 0);
					// Seeded from cal's hour and minute. The last argument false shows a 12-hour
					// clock, while timeSetListener still writes 24-hour text.
					timePickerDialog= new TimePickerDialog(CustomDealsRequest.this, timeSetListener,
							cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
					if(!timePickerDialog.isShowing()) {
						timePickerDialog.show();
					}
					et_time.setError(null);
					et_date.setError(null);
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The null check keeps one WebServiceCall across stop and start cycles instead of creating
		// a new one each time.
		if(service == null){
			service = new WebServiceCall(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        // The notification item opens LocalNotification, and the home arrow just closes this
        // screen; any other item goes to the superclass.
        if(item.getItemId() == R.id.notification) {
        	Intent launchNotification = new Intent(this, LocalNotification.class);
        	startActivity(launchNotification);
        }
        else if(item.getItemId() == android.R.id.home) {
        	finish();
        }
        else {
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.submit:
			// Clears merchant ids left from an earlier submit; doFormValidation creates a fresh
			// array only when every field is valid.
			if(merchantsIdList != null){
				merchantsIdList = null;
			}				
			doFormValidation();
			break;
		case R.id.cancel:
			if(navigationMode.equalsIgnoreCase("dashboard")) {
				Intent goToDashboard = new Intent(this, Dashboard.class);
				// CLEAR_TOP with finish() returns to an existing instance of the target screen
				// instead of stacking a new one on top of this form.
				goToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToDashboard);
				finish();
			}else{
				Intent goToMyBookings = new Intent(this, CustomDealsBooking.class);
				goToMyBookings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToMyBookings);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Checks fields in screen order and stops at the first failure, which gets focus and an error;
	 * nothing is sent then. Name and company each need text that is not blank, that passes their
	 * Utils check, and that is at least 2 characters long. Team size must be 20 or more. The date
	 * and time must fall within the hour limits kept in preferences. Mobile needs at least 10
	 * characters and email at least 6. Only when every check passes is the request built and sent,
	 * or a no-network dialog shown.
	 */
	public void doFormValidation(){
		if(et_name.getText().toString().trim().equalsIgnoreCase("")){
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_empty_error_msg));
		}
		else if(!Utils.isValidName(et_name.getText().toString().trim())) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_empty_error_msg));
		}
		else if(et_name.getText().toString().trim().length() < 2) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_min_length_error_msg));
		}
		else if(et_company_name.getText().toString().trim().equalsIgnoreCase("")){
			et_company_name.requestFocus();
			et_company_name.setError(getString(R.string.req_company_name_empty_error_msg));
		}
		else if(!Utils.isValidCompanyName(et_company_name.getText().toString().trim())) {
			et_company_name.requestFocus();
			et_company_name.setError(getString(R.string.req_company_name_valid_error_msg));
		}
		else if(et_company_name.getText().toString().trim().length() < 2) {
			et_company_name.requestFocus();
			et_company_name.setError(getString(R.string.req_company_name_min_length_error_msg));
		}
		else if(et_team_size.getText().toString().trim().equalsIgnoreCase("")){
			et_team_size.requestFocus();
			et_team_size.setError(getString(R.string.cd_req_team_size_empty_error_msg));
		}
		// The field takes digits only; ten or more of them are no team size and may not fit an int.
		else if(et_team_size.getText().toString().trim().length() > 9 || Integer.parseInt(et_team_size.getText().toString().trim()) < 20) {
			et_team_size.requestFocus();
			et_team_size.setError(getString(R.string.req_team_size_valid_error_msg));
		}
		else if(et_date.getText().toString().trim().equalsIgnoreCase("")) {
			et_date.requestFocus();
			et_date.setError(getString(R.string.select_date));
		}
		else if(et_time.getText().toString().trim().equalsIgnoreCase("")) {
			et_time.requestFocus();
			et_time.setError(getString(R.string.select_time));
		}else if(!Utils.durationbetweenDatesinHoursMinLimit(et_date.getText().toString().trim()+" "+et_time.getText().toString().trim(),
					mPref.getInt("CDMINHOURS", 10), mPref.getInt("CDMAXHOURS", 744))){
			et_date.requestFocus();
			et_date.setError("Choose a Booking time atleast "+mPref.getInt("CDMINHOURS", 10)+" hrs prior to the event");
			et_time.setError("Choose a Booking time atleast "+mPref.getInt("CDMINHOURS", 10)+" hrs prior to the event");
		}else if(!Utils.durationbetweenDatesinHoursMaxLimit(et_date.getText().toString().trim()+" "+et_time.getText().toString().trim(),
				mPref.getInt("CDMINHOURS", 10) , mPref.getInt("CDMAXHOURS", 744))){				
			et_date.requestFocus();
			et_date.setError("Choose a Booking date within "+mPref.getInt("CDMAXHOURS", 744)/24+" days.");
		}
		else if(et_mobile_number.getText().toString().trim().equalsIgnoreCase("")){
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_empty_error_msg));
		}
		else if(!Utils.isValidMobileNumber(et_mobile_number.getText().toString().trim())) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_Validation_msg));
		}
		else if(et_mobile_number.getText().toString().trim().length() < 10) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_min_length_error_msg));
		}
		else if(et_email_id.getText().toString().trim().equalsIgnoreCase("")){
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_empty_error_msg));
		}
		else if(!Utils.isValidEmail(et_email_id.getText().toString().trim())) {
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_format_validation_msg));
		}
		else if(et_email_id.getText().toString().trim().length() < 6) {
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_min_length_msg));
		}
		else if(et_specifications.getText().toString().trim().equalsIgnoreCase("")) {
			et_specifications.requestFocus();
			et_specifications.setError(getString(R.string.enter_your_specifications));
		}
		else {
			// A fresh array is needed because inputForBookingRequest appends each merchant id to
			// it; reusing an old one would repeat ids from earlier submits.
			merchantsIdList = new JSONArray();
			if(Utils.hasInternetConnectivity(this)){
				requestForBooking(inputForBookingRequest());
			}else{
				dialog = Utils.getAlertDialog(this,getString(R.string.title_internet_connection),
						getString(R.string.network_msg));
				dialog.show();
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cBookingItem = null;
		// Cancels a dialog still on screen so it is not left attached to the window of a destroyed
		// activity.
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Values are saved trimmed, so leading and trailing spaces are lost when the screen is
		// recreated.
		outState.putStringArrayList("merchantIdList", merchantIdList);		
		outState.putString("name", et_name.getText().toString().trim());
		outState.putString("companyName", et_company_name.getText().toString().trim());
		outState.putString("teamSize", et_team_size.getText().toString().trim());
		outState.putString("date", et_date.getText().toString().trim());
		outState.putString("time", et_time.getText().toString().trim());
		outState.putString("mobileNumber", et_mobile_number.getText().toString().trim());
		outState.putString("emailId", et_email_id.getText().toString().trim());
		outState.putString("specifications", et_specifications.getText().toString().trim());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart, so these values replace the preference prefill done in onCreate.
		merchantIdList = savedInstanceState.getStringArrayList("merchantIdList");
		et_name.setText(savedInstanceState.getString("name"));
		et_company_name.setText(savedInstanceState.getString("companyName"));
		et_team_size.setText(savedInstanceState.getString("teamSize"));
		et_date.setText(savedInstanceState.getString("date"));
		et_time.setText(savedInstanceState.getString("time"));
		et_mobile_number.setText(savedInstanceState.getString("mobileNumber"));
		et_email_id.setText(savedInstanceState.getString("emailId"));
		et_specifications.setText(savedInstanceState.getString("specifications"));
	}
	
	/**
	 * Builds {"RequestData":{"BaseData":{device and app
	 * data},"AdditionalData":{"BookingData":{form fields}}}} as a string. Any exception is printed
	 * and null is returned. It expects merchantsIdList to have been created by doFormValidation
	 * before it is called.
	 */
	public String inputForBookingRequest(){
		String input = null;
		try {
			JSONObject requestpacket = new JSONObject();
			JSONObject requestData = new JSONObject();
			JSONObject baseData = new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject bookingData = new JSONObject();
			
			// device & app related data
			baseData.put("IMEI", Utils.getIMEI(CustomDealsRequest.this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));
			
			// booking/alerts data
			bookingData.put("BookingId", bookingId);
			bookingData.put("BookingType", "CD");
			bookingData.put("Name", et_name.getText().toString().trim());
			bookingData.put("Email", et_email_id.getText().toString().trim());
			bookingData.put("Mobile", et_mobile_number.getText().toString().trim());
			bookingData.put("CompanyName", et_company_name.getText().toString().trim());
			bookingData.put("TeamSize", et_team_size.getText().toString().trim());
			//date format
			bookingData.put("DateTime", Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", et_date.getText().toString().trim()) 
					+ " " + et_time.getText().toString().trim());
			bookingData.put("Description", et_specifications.getText().toString().trim());
			
			// With no merchant ids from the intent or saved state, "Merchants" is sent as an empty
			// array.
			if(merchantIdList != null) {
				for(int i=0;i<merchantIdList.size();i++) {
					merchantsIdList.put(merchantIdList.get(i));
				}
			}
			bookingData.put("Merchants", merchantsIdList);

			// main data
			additionalData.put("BookingData", bookingData);
			requestData.put("BaseData", baseData);
			requestData.put("AdditionalData", additionalData);
			requestpacket.put("RequestData", requestData);
			input = requestpacket.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return input;
	}
	
	/**
	 * Posts the packet to the booking URL. The callback treats ResponseCode "11111" as success: it
	 * stores only the company name for later prefill and shows a dialog whose OK opens the
	 * bookings list. Any other code shows the server's ResponseText. A null response shows a
	 * timeout dialog. A response that cannot be parsed goes to ErrorCallbak.
	 */
	public void requestForBooking(String input){
		service.triggerWebServiceCall(WebServiceUrl.BOOKING_REQUEST, input, new ServiceCallback() {

			@Override
			public void SuccessCallbak(String resp) {
				if(resp != null){
					try {
						JSONObject responsePacket = new JSONObject(resp);
						if(responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")){
							SharedPreferences.Editor editor = mPref.edit();
							editor.putString(getString(R.string.persistant_company_name), et_company_name.getText().toString().trim());
							editor.commit();
							
							// Editing and creating share this path and differ only in the success
							// message.
							if(cBookingItem != null){
								dialog = getAlertDialog(getString(R.string.req_updation_success_msg));
							}else{
								dialog = getAlertDialog(getString(R.string.req_success_msg));
							}
							dialog.show();
							
						}else{// in case of Success response fail 
							dialog = Utils.getAlertDialog(CustomDealsRequest.this, "Custom Deals Request error", responsePacket.getString("ResponseText"));
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An unparsable response or a missing key gets the same dialog as a failed
						// call.
						ErrorCallbak(resp);
					}
				}else{// in case of null response from server
					dialog = Utils.getAlertDialog(CustomDealsRequest.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
					dialog.show();
				}
			}

			@Override
			public void ErrorCallbak(String resp) {
				// in case of failure response from server
				dialog = Utils.getAlertDialogWithFinish(CustomDealsRequest.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), false);
				dialog.show();
			}

			@Override
			public void loginInToContinue() {
				// in case of session timeout
				Intent doLogout = new Intent(CustomDealsRequest.this, Splash.class);
				doLogout.putExtra("isAppExit", true);
				doLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(doLogout);
				CustomDealsRequest.this.finish();
			}

		}, "", true);
	}
	
	private void actionAPI14(){	
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		 if(hasFocus) {
	        	switch(v.getId()) {
	        	case R.id.name:
	        		et_name.setError(null);
	        		break;
	        	case R.id.companyName:
	        		et_company_name.setError(null);
	        		break;
	        	case R.id.emailId:
	        		et_email_id.setError(null);
	        		break;
	        	case R.id.teamSize:
	        		et_team_size.setError(null);
	        		break;
	        	case R.id.date:
	        		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        		im.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
	        		et_date.setError(null);
	        		break;
	        	case R.id.time:
	        		et_time.setError(null);
		    		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		inputManager.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
		    		break;
	        	case R.id.mobileNumber:
	        		et_mobile_number.setError(null);
	        		break;
	        	case R.id.specifications:
	        		et_specifications.setError(null);
	        		break;
	        	}
	        }		
	}
	
	/**********************************************************************
	 *                 Custom AlertDailog Box
	 **********************************************************************/
	public AlertDialog getAlertDialog(String message){
		
		// The only button is OK, and its handler closes this form after opening the bookings list,
		// so a successful submit cannot leave the form open.
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomDealsRequest.this);
	    builder.setMessage(message);
	    
	    // OK opens the custom deals bookings list and closes this form
	    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent launchBooking = new Intent(CustomDealsRequest.this, CustomDealsBooking.class);
		        startActivity(launchBooking);
		        finish();
			}
		});
	    
	    AlertDialog dialog = builder.create();
	    return dialog;
	}
	
	/**
	 * Stores the picked day in cal so the next picker opens on it. The picker's month is
	 * zero-based, like Calendar.MONTH, so it is set directly.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	    
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// updating selected date to calendar
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);			
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			// dd/MM/yyyy is the form doFormValidation joins with the time and
			// inputForBookingRequest converts back.
			String myFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			et_date.setText(sdf.format(cal.getTime()));
			et_date.setError(null);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
			// updating selected time to calendar
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			
			// HH gives 24-hour text, for example 6:30 PM becomes "18:30:..", matching the time
			// half of a stored booking's date and time.
			String myFormat = "HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			et_time.setText(sdf.format(cal.getTime()));
			et_time.setError(null);
		}
	};
}
