/*
 * Runs the screen for requesting a group table booking, or editing one, and sending it to the
 * booking web service. onCreate fills the form from three sources in turn: restored state, an
 * incoming booking, or the user's saved profile. The date and time fields take input only from
 * pickers that write into one shared Calendar. Submit runs doFormValidation, which stops at the
 * first failing field. When every check passes and the device is online, inputForBookingRequest
 * builds a JSON packet and requestForBooking posts it through the WebServiceCall created in
 * onStart. Server replies are shown in dialogs held in one field so onDestroy can cancel them.
 */
package com.ss.tarang.potluck.bookmytable;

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
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.pojo.BtRestaurant;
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

public class BtRequest extends AppCompatActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText et_name;
	private EditText et_company_name;
	private EditText et_team_size;
	private EditText et_date;
	private EditText et_time;
	private EditText et_mobile_number;
	private EditText et_email_id;
	private EditText et_specifications;
	private Button submit;
	private Button cancel;

	/**
	 * Holds the most recently shown alert so onDestroy can cancel it if it is still on screen.
	 */
	private AlertDialog dialog;

	/**
	 * Shared by both pickers: the date listener sets its day fields and the time listener its
	 * clock fields, and each new picker is seeded from it, so a reopened picker starts at the last
	 * chosen value.
	 */
	private Calendar cal = Calendar.getInstance();

	/**
	 * Sent as BookingId; stays "0" for a new request and becomes the booking's id when one is
	 * passed in for editing.
	 */
	private String bookingId = "0";
	/**
	 * Created in onStart; requestForBooking needs it to be non-null.
	 */
	private WebServiceCall service;
	private String osVersion = "Android " + Build.VERSION.RELEASE;

	public SharedPreferences mPref;
	private BtBooking btBookingItem;
	/**
	 * Chooses where Cancel returns to; any value other than "dashboard" (case ignored) leads to
	 * BookMyTableBooking.
	 */
	String navigationMode = "dashboard";
	String subNavigationMode = "restaurants";

	BtRestaurant merchantItem;
	private ArrayList<String> merchantIdList;

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's month is zero-based, as Calendar.MONTH is, so it is stored unchanged;
			// Locale.US keeps the formatted digits ASCII for the later reformatting and parsing.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String myFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			et_date.setText(sdf.format(cal.getTime()));

		}

	};

	private DatePickerDialog datePickerDialog = null;
	private TimePickerDialog timePickerDialog = null;

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// HOUR_OF_DAY takes 0 to 23 even though the picker shows a 12-hour clock, so an
			// evening time such as hour 21, minute 30 is written as "21:30" in 24-hour form.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			String myFormat = "HH:mm:ss"; 
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			et_time.setText(sdf.format(cal.getTime()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, since the first field would otherwise
		// take focus and raise it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_bt_request);
		// A non-null booking item puts the screen in edit mode: its values fill the form and a
		// success shows the update message.
		btBookingItem = getIntent().getParcelableExtra("bookingItem");
		mPref = getApplicationContext().getSharedPreferences(
				getString(R.string.pref_key), Context.MODE_PRIVATE);

		// If getSupportActionBar returns null, the exception skips the navigationMode lookup and
		// the mode stays "dashboard".
		try {
			action();
			// The intent extra wins; without it the stored preference is used, and "dashboard" is
			// the last fallback.
			navigationMode = getIntent().getStringExtra("navigationMode");
			if (navigationMode == null) {
				navigationMode = mPref.getString("navigationMode", "dashboard");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		subNavigationMode = getIntent().getStringExtra("subNavigationMode");
		merchantItem = getIntent().getParcelableExtra("merchantItem");
		// The merchant comes from the intent, or else from the first merchant of the booking being
		// edited, so one of the two must be supplied.
		if (merchantItem == null) {
			merchantItem = btBookingItem.getMerchantList().get(0);
		}

		if (btBookingItem != null) {
			bookingId = btBookingItem.getcId();
		}

		et_name = (EditText) findViewById(R.id.name);
		et_company_name = (EditText) findViewById(R.id.companyName);
		et_team_size = (EditText) findViewById(R.id.teamSize);
		et_date = (EditText) findViewById(R.id.date);
		// TYPE_NULL stops typing into date and time, so their text comes only from the pickers or
		// from restored or prefilled values.
		et_date.setInputType(InputType.TYPE_NULL);
		et_time = (EditText) findViewById(R.id.time);
		et_time.setInputType(InputType.TYPE_NULL);
		et_mobile_number = (EditText) findViewById(R.id.mobileNumber);
		et_email_id = (EditText) findViewById(R.id.emailId);
		et_email_id.setTypeface(Typeface.DEFAULT);
		et_specifications = (EditText) findViewById(R.id.specifications);

		// Restores typed values here before the booking prefill below, which overwrites them in
		// edit mode; onRestoreInstanceState runs after onStart and puts them back.
		if (savedInstanceState != null) {
			et_name.setText(savedInstanceState.getString("name"));
			et_company_name.setText(savedInstanceState.getString("companyName"));
			et_team_size.setText(savedInstanceState.getString("teamSize"));
			et_date.setText(savedInstanceState.getString("date"));
			et_time.setText(savedInstanceState.getString("time"));
			et_mobile_number
					.setText(savedInstanceState.getString("mobileNumber"));
			et_email_id.setText(savedInstanceState.getString("emailId"));
			et_specifications.setText(savedInstanceState
					.getString("specifications"));
		}

		// Every field shares onFocusChange, which clears that field's validation error when it
		// gains focus.
		et_name.setOnFocusChangeListener(this);
		et_company_name.setOnFocusChangeListener(this);
		et_team_size.setOnFocusChangeListener(this);
		et_date.setOnFocusChangeListener(this);
		et_time.setOnFocusChangeListener(this);
		et_mobile_number.setOnFocusChangeListener(this);
		et_email_id.setOnFocusChangeListener(this);
		et_specifications.setOnFocusChangeListener(this);

		et_name.addTextChangedListener(new addListenerOnTextChange(this, et_name));
		et_company_name
				.addTextChangedListener(new addListenerOnTextChange(this, et_company_name));
		et_team_size
				.addTextChangedListener(new addListenerOnTextChange(this, et_team_size));
		et_date.addTextChangedListener(new addListenerOnTextChange(this, et_date));
		et_time.addTextChangedListener(new addListenerOnTextChange(this, et_time));
		et_mobile_number
				.addTextChangedListener(new addListenerOnTextChange(this, et_mobile_number));
		et_email_id
				.addTextChangedListener(new addListenerOnTextChange(this, et_email_id));
		et_specifications
				.addTextChangedListener(new addListenerOnTextChange(this, et_specifications));

		try {
			if (btBookingItem != null) {
				bookingId = btBookingItem.getcId();
				et_name.setText(btBookingItem.cName);
				et_company_name.setText(btBookingItem.cCompanyName);
				et_team_size.setText(btBookingItem.cTeamSize);
				// cDateTime is expected as "yyyy-MM-dd HH:mm:ss"-style text with one space; the
				// date part is turned into the form's dd/MM/yyyy and the time part is copied as
				// is. A null value is caught below.
				String[] dateTime = btBookingItem.cDateTime.split(" ");
				et_date.setText(Utils.convertDateFormat("yyyy-MM-dd",
						"dd/MM/yyyy", dateTime[0]));
				et_time.setText(dateTime[1]);
				et_mobile_number.setText(btBookingItem.cMobile);
				et_email_id.setText(btBookingItem.cEmailId);
				et_specifications.setText(btBookingItem.cStatus);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);

		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);

		mPref = getApplicationContext().getSharedPreferences(
				getString(R.string.pref_key), Context.MODE_PRIVATE);

		// A new request starts from the profile values kept in preferences; the company name is
		// stored again after each successful request.
		if (btBookingItem == null) {
			et_name.setText(mPref.getString(
					getString(R.string.persistant_name), ""));
			et_mobile_number.setText(mPref.getString(
					getString(R.string.persistant_mobile), ""));
			et_email_id.setText(mPref.getString(
					getString(R.string.persistant_email), ""));
			et_company_name.setText(mPref.getString(
					getString(R.string.persistant_company_name), ""));
		}

		et_date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_UP opens one picker per tap rather than one for each touch
				// event of the gesture.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
					// A new dialog is built on each tap, seeded with the shared Calendar, so it
					// opens at the last picked date or at today.
					datePickerDialog = new DatePickerDialog(BtRequest.this,
							dateSetListener, cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH));
					// Past dates cannot be picked
					   datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
					if (!datePickerDialog.isShowing()) {

						datePickerDialog.show();

					}
					// Both errors are cleared because a failed time-window check marks both the
					// date and time fields.
					et_time.setError(null);
					et_date.setError(null);

				}
				// Returning false lets the EditText still handle the touch, so it gains focus and
				// onFocusChange runs.
				return false;
			}
		});

		et_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(et_time.getWindowToken(), 0);
					// The false argument shows a 12-hour clock; the listener still receives hours
					// from 0 to 23.
					timePickerDialog = new TimePickerDialog(BtRequest.this,
							timeSetListener, cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE), false);

					if (!timePickerDialog.isShowing()) {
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
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.name:
			if (hasFocus) {
				et_name.setError(null);
			}
			break;
		case R.id.companyName:
			if (hasFocus) {
				et_company_name.setError(null);
			}
			break;
		case R.id.emailId:
			if (hasFocus) {
				et_email_id.setError(null);
			}
			break;
		case R.id.teamSize:
			if (hasFocus) {
				et_team_size.setError(null);
			}
			break;
		case R.id.date:
			if (hasFocus) {
				// The date field may gain focus without a touch, for example from requestFocus in
				// validation, so the keyboard is hidden here as well.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
				et_date.setError(null);
			}
			break;
		case R.id.time:
			if (hasFocus) {
				et_time.setError(null);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(et_date.getWindowToken(), 0);
			}
			break;
		case R.id.mobileNumber:
			if (hasFocus) {
				et_mobile_number.setError(null);
			}
			break;
		case R.id.specifications:
			if (hasFocus) {
				et_specifications.setError(null);

			}
			break;

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created once and reused after the activity is stopped and started again.
		if (service == null) {
			service = new WebServiceCall(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Values are saved trimmed, so restored fields lose leading and trailing spaces.
		outState.putString("name", et_name.getText().toString().trim());
		outState.putString("companyName", et_company_name.getText().toString()
				.trim());
		outState.putString("teamSize", et_team_size.getText().toString().trim());
		outState.putString("date", et_date.getText().toString().trim());
		outState.putString("time", et_time.getText().toString().trim());
		outState.putString("mobileNumber", et_mobile_number.getText()
				.toString().trim());
		outState.putString("emailId", et_email_id.getText().toString().trim());
		outState.putString("specifications",
				et_specifications.getText().toString().trim());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		et_name.setText(savedInstanceState.getString("name"));
		et_company_name.setText(savedInstanceState.getString("companyName"));
		et_team_size.setText(savedInstanceState.getString("teamSize"));
		et_date.setText(savedInstanceState.getString("date"));
		et_time.setText(savedInstanceState.getString("time"));
		et_mobile_number.setText(savedInstanceState.getString("mobileNumber"));
		et_email_id.setText(savedInstanceState.getString("emailId"));
		et_specifications.setText(savedInstanceState
				.getString("specifications"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		int id = item.getItemId();

		// Up in the action bar just closes this screen, while Cancel navigates explicitly.
		if (item.getItemId() == android.R.id.home) {
			finish();

		} else if (id == R.id.notification) {
			Intent launchNotification = new Intent(this,
					LocalNotification.class);
			startActivity(launchNotification);
		}

		else {
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a showing dialog keeps it from staying attached to a destroyed activity's
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target;
			// this screen then finishes so Back does not return to it.
			if (navigationMode.equalsIgnoreCase("dashboard")) {
				Intent goToDashboard = new Intent(this, Dashboard.class);
				goToDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToDashboard);
				finish();
			} else {
				Intent goToMyBookings = new Intent(this,
						BookMyTableBooking.class);
				goToMyBookings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToMyBookings);
				finish();
			}

			break;
		case R.id.submit:
			doFormValidation();
			break;

		}
	}

	/**
	 * The checks run top to bottom and stop at the first failure, which gets focus and an error,
	 * so only one error is set per submit; the booking is sent only from the final branch.
	 */
	public void doFormValidation() {
		// A name is rejected if empty, if Utils.isValidName refuses it, or if it is shorter than
		// two characters; the first two cases share one message.
		if (et_name.getText().toString().trim().equalsIgnoreCase("")) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_empty_error_msg));
		} else if (!Utils.isValidName(et_name.getText().toString().trim())) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_empty_error_msg));
		} else if (et_name.getText().toString().trim().length() < 2) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_min_length_error_msg));
		} else if (et_company_name.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_company_name.requestFocus();
			et_company_name
					.setError(getString(R.string.req_company_name_empty_error_msg));
		} else if (!Utils.isValidCompanyName(et_company_name.getText()
				.toString().trim())) {
			et_company_name.requestFocus();
			et_company_name
					.setError(getString(R.string.req_company_name_valid_error_msg));
		} else if (et_company_name.getText().toString().trim().length() < 2) {
			et_company_name.requestFocus();
			et_company_name
					.setError(getString(R.string.req_company_name_min_length_error_msg));
		} else if (et_team_size.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_team_size.requestFocus();
			et_team_size
					.setError(getString(R.string.bt_req_team_size_empty_error_msg));
		// The field takes digits only; ten or more of them are no team size and may not fit an int.
		} else if (et_team_size.getText().toString().trim().length() > 9
				|| Integer.parseInt(et_team_size.getText().toString().trim()) < 5) {
			et_team_size.requestFocus();
			et_team_size
					.setError(getString(R.string.bt_req_team_size_valid_error_msg));
		}

		else if (Integer.parseInt(et_team_size.getText().toString().trim()) > 19) {
			et_team_size.requestFocus();
			et_team_size
					.setError(getString(R.string.bt_req_team_size_valid_error_msg));
		}

		else if ((et_date.getText().toString().trim()).equalsIgnoreCase("")) {
			et_date.requestFocus();
			et_date.setError(getString(R.string.select_date));
		} else if (et_time.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_time.requestFocus();
			et_time.setError(getString(R.string.select_time));
		} 
		else if (!Utils.durationbetweenDatesinHoursMinLimit
				(et_date.getText().toString().trim()+" "+et_time.getText().toString().trim(), 
				mPref.getInt("BTMINHOURS", 1),mPref.getInt("BTMAXHOURS", 744))) {
			et_date.requestFocus();
			et_date.setError("Choose a Booking time atleast "+mPref.getInt("BTMINHOURS", 1)+" hrs prior to the event");
			et_time.setError("Choose a Booking time atleast "+mPref.getInt("BTMINHOURS", 1)+" hrs prior to the event");
		} 
		else if (!Utils.durationbetweenDatesinHoursMaxLimit
				(et_date.getText().toString().trim()+" "+et_time.getText().toString().trim(),
				mPref.getInt("BTMINHOURS", 1),mPref.getInt("BTMAXHOURS", 744))) {
			et_date.requestFocus();
			// The day count is integer division of the hour limit: the default 744 hours gives 744
			// / 24 = 31 days.
			et_date.setError("Choose a Booking date within "+mPref.getInt("BTMAXHOURS", 744)/24+" days.");
		} 
		
		else if (et_mobile_number.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_empty_error_msg));
		} else if (!Utils.isValidMobileNumber(et_mobile_number.getText()
				.toString().trim())) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_Validation_msg));
		} else if (et_mobile_number.getText().toString().trim().length() < 10) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_min_length_error_msg));
		} else if (et_email_id.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_empty_error_msg));
		} else if (!Utils.isValidEmail(et_email_id.getText().toString().trim())) {
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_format_validation_msg));
		} else if (et_email_id.getText().toString().trim().length() < 6) {
			et_email_id.requestFocus();
			et_email_id.setError(getString(R.string.email_min_length_msg));
		}

		else {
			// Without connectivity nothing is sent and the form keeps its values for another try.
			if (Utils.hasInternetConnectivity(this)) {
				requestForBooking(inputForBookingRequest());

			} else {

				dialog = Utils.getAlertDialog(this,
						getString(R.string.title_internet_connection),
						getString(R.string.network_msg));
				dialog.show();
			}
		}
	}

	/**
	 * Builds RequestData with BaseData (device id, OS and app version) and
	 * AdditionalData.BookingData (the form values). It returns null if any step throws.
	 */
	public String inputForBookingRequest() {
		String input = null;

		try {
			JSONObject requestpacket = new JSONObject();
			JSONObject requestData = new JSONObject();
			JSONObject baseData = new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject bookingData = new JSONObject();
			JSONArray merchantsIdList = new JSONArray();

			baseData.put("IMEI", Utils.getIMEI(this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));

			bookingData.put("BookingId", bookingId);
			bookingData.put("BookingType", "BT");
			bookingData.put("Name", et_name.getText().toString().trim());
			bookingData.put("Email", et_email_id.getText().toString().trim());
			bookingData.put("Mobile", et_mobile_number.getText().toString()
					.trim());
			bookingData.put("CompanyName", et_company_name.getText().toString()
					.trim());
			bookingData.put("TeamSize", et_team_size.getText().toString()
					.trim());
			// The form's dd/MM/yyyy date is turned back into yyyy-MM-dd, the same layout read from
			// cDateTime in onCreate, and joined to the time with one space.
			bookingData.put("DateTime", Utils.convertDateFormat("dd/MM/yyyy",
					"yyyy-MM-dd", et_date.getText().toString().trim())
					+ " " + et_time.getText().toString().trim());
			bookingData.put("Description", et_specifications.getText()
					.toString().trim());

			// The Merchants array holds at most one id and is sent empty when the merchant has no
			// id.
			if (merchantItem.getrId() != null) {
				merchantsIdList.put(merchantItem.getrId());
			}

			bookingData.put("Merchants", merchantsIdList);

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
	 * The call is made through WebServiceCall with callbacks; exactly one of the callbacks below
	 * handles each outcome.
	 */
	public void requestForBooking(String input) {
		service.triggerWebServiceCall(WebServiceUrl.BOOKING_REQUEST, input,
				new ServiceCallback() {

					@Override
					public void SuccessCallbak(String resp) {

						JSONObject responsePacket;
						if (resp != null) {
							try {
								responsePacket = new JSONObject(resp);

								// Only ResponseCode "11111" counts as success; any other code
								// shows the server's ResponseText in an error dialog.
								if (responsePacket.getString("ResponseCode")
										.equalsIgnoreCase("11111")) {

									// Only the company name is saved on success; commit writes it
									// synchronously before the dialog is shown.
									SharedPreferences.Editor editor = mPref
											.edit();
									editor.putString(
											getString(R.string.persistant_company_name),
											et_company_name.getText()
													.toString().trim());
									editor.commit();
									// The message differs for an edit and for a new request;
									// either dialog's OK button opens the bookings list.
									if (btBookingItem != null) {
										dialog = getAlertDialog(getString(R.string.req_updation_success_msg));
									} else {
										dialog = getAlertDialog(getString(R.string.bt_req_success_msg));
									}

									dialog.show();
								} else {
									dialog = Utils.getAlertDialog(
											BtRequest.this,
											"Book your table  Request Error",
											responsePacket
													.getString("ResponseText"));
									dialog.show();

								}
							} catch (Exception e) {
								// A response that does not parse, or lacks ResponseCode, shows
								// the timeout dialog.
								e.printStackTrace();
								ErrorCallbak(resp);
							}

						} else {
							// A null response gets the timeout dialog from the non-finishing
							// helper, unlike ErrorCallbak.
							dialog = Utils.getAlertDialog(
									BtRequest.this,
									getString(R.string.server_timeout_header),
									getString(R.string.server_timeout_msg));
							dialog.show();
						}

					}

					@Override
					public void ErrorCallbak(String resp) {

						dialog = Utils.getAlertDialogWithFinish(
								BtRequest.this,
								getString(R.string.server_timeout_header),
								getString(R.string.server_timeout_msg), false);
						dialog.show();

					}

					@Override
					public void loginInToContinue() {
						// The flags clear the whole task, so the splash screen, started with
						// isAppExit set, becomes the only activity and this one finishes.
						Intent doLogout = new Intent(BtRequest.this,
								Splash.class);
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
	 * getSupportActionBar can return null; onCreate catches the resulting NullPointerException.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public AlertDialog getAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// OK opens the bookings list with no flags and does not finish this
						// screen, so Back can return to the form.
						Intent launchBooking = new Intent(BtRequest.this,
								BookMyTableBooking.class);
						startActivity(launchBooking);
					}

				});
		AlertDialog dialog = builder.create();
		return dialog;
	}

}
