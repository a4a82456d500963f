/*
 * Shows the signed-in user's profile as an editable form, checks it and sends the changes to the
 * profile web service. onCreate fills the fields from the saved instance bundle after a rotation,
 * or otherwise from shared preferences. onSaveInstanceState writes the same bundle keys that
 * onCreate reads. On submit, doFormValidation reports the first failing field; if every field
 * passes and the device is online, inputForProfileUpdate builds a nested JSON request and
 * requestForProfileUpdate sends it. The response callbacks write the new values back to
 * preferences, show a dialog or send the user to the splash screen. The dialog field holds the
 * latest dialog so that onPause can cancel it.
 */
package com.ss.tarang.potluck.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.potluckUtils.addListenerOnTextChange;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class Profile extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private final String LOG_TAG = Profile.class.getSimpleName();
	private TextView skip,submit,et_change_password, tv_email;
	private EditText et_name, et_mobile_number, et_city;
	private EditText et_dob;
	private String email;
	private Spinner gender;
	/**
	 * Shared by the date picker and its listener: the picker opens on this date, and the listener
	 * stores the chosen date here, so reopening the picker starts from the last pick, or from
	 * today before any pick.
	 */
	private Calendar cal = Calendar.getInstance();
	private SharedPreferences mPref;
	/**
	 * Built once per instance from the platform release string and sent as OsVersion in each
	 * request's BaseData.
	 */
	private String osVersion = "Android " + Build.VERSION.RELEASE;
	private WebServiceCall service;
	/**
	 * The most recently shown dialog, kept so onPause can cancel it if it is still on screen.
	 */
	private AlertDialog dialog = null;
	/**
	 * True when the screen was opened from elsewhere in the app rather than straight after
	 * registration; it changes the skip button's label and the task flags used to reach the
	 * dashboard.
	 */
	private boolean isCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The saved bundle overrides the intent extra, so the mode chosen at first launch survives
		// recreation.
		isCancel = getIntent().getBooleanExtra("isCancel", false);
		if(savedInstanceState != null) {
			isCancel = savedInstanceState.getBoolean("isCancel");
		}
		tv_email = (TextView) findViewById(R.id.tv_email);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
		et_mobile_number.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		et_dob = (EditText) findViewById(R.id.et_dob);
		et_dob.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		// With no input type, focusing the field does not bring up a keyboard; the date is entered
		// only through the picker set up below.
		et_dob.setInputType(InputType.TYPE_NULL);
		et_city = (EditText) findViewById(R.id.et_city);
		et_city.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		et_name.setOnFocusChangeListener(this);
		et_mobile_number.setOnFocusChangeListener(this);
		et_dob.setOnFocusChangeListener(this);
		et_city.setOnFocusChangeListener(this);
		
		et_name.addTextChangedListener(new addListenerOnTextChange(this, et_name));
		et_dob.addTextChangedListener(new addListenerOnTextChange(this, et_dob));
		et_city.addTextChangedListener(new addListenerOnTextChange(this, et_city));
		et_mobile_number.addTextChangedListener(new addListenerOnTextChange(this, et_mobile_number));
		
		
		et_change_password = (TextView) findViewById(R.id.et_change_password);
		submit = (TextView) findViewById(R.id.submit_btn);
		skip = (TextView) findViewById(R.id.skip);
		// In cancel mode the skip button becomes Cancel; otherwise this screen follows
		// registration, so a success toast is shown once per creation.
		if(isCancel) {
			skip.setText("Cancel");
		} else {
			Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT).show();
		}
		
		submit.setOnClickListener(this);
		skip.setOnClickListener(this);
		et_change_password.setOnClickListener(this);

		gender = (Spinner) findViewById(R.id.gender);
		gender.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender_array, 
		        android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		gender.setAdapter(adapter);
		gender.setOnItemSelectedListener(genderSelectedListener);
		
		et_dob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the picker clears any validation error on the field, because the value
				// is about to be replaced.
				new DatePickerDialog(Profile.this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				et_dob.setError(null);
			}
		});
		
		// After recreation the user's unsaved edits are restored; only a fresh launch reads the
		// stored profile.
		if(savedInstanceState != null) {
			tv_email.setText(savedInstanceState.getString("email"));
			et_name.setText(savedInstanceState.getString("name"));
			et_dob.setText(savedInstanceState.getString("dob"));
			et_city.setText(savedInstanceState.getString("city"));
			et_mobile_number.setText(savedInstanceState.getString("mobileNumber"));
			gender.setSelection(savedInstanceState.getInt("gender"));
		}
		else {
			mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
			et_name.setText(mPref.getString(getString(R.string.persistant_name), "").trim());
			et_mobile_number.setText(mPref.getString(getString(R.string.persistant_mobile), "").trim());
			et_dob.setText(mPref.getString(getString(R.string.persistant_dob), "").trim());
			et_city.setText(mPref.getString(getString(R.string.persistant_city), "").trim());
			tv_email.setText(mPref.getString(getString(R.string.persistant_email), "").trim());

			// Maps the stored one-letter code to a spinner position, M to 0, F to 1 and O to 2; an
			// empty or unknown code falls back to 0.
			String mGender = mPref.getString(getString(R.string.persistant_gender), "").trim();
			if (mGender.equalsIgnoreCase("M")) {
				gender.setSelection(0);

			} else if (mGender.equalsIgnoreCase("F")) {
				gender.setSelection(1);
			} else if (mGender.equalsIgnoreCase("O")) {
				gender.setSelection(2);
			} else {
				gender.setSelection(0);
			}

		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		tv_email.setText(savedInstanceState.getString("email"));
		et_name.setText(savedInstanceState.getString("name"));
		et_dob.setText(savedInstanceState.getString("dob"));
		et_city.setText(savedInstanceState.getString("city"));
		et_mobile_number.setText(savedInstanceState.getString("mobileNumber"));
		gender.setSelection(savedInstanceState.getInt("gender"));
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(service == null) {
			service = new WebServiceCall(this);
		}
		
		// Preferences are loaded here as well as in onCreate, because onCreate skips them when
		// restoring from a bundle, and the request code reads mPref.
		mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		boolean activateChangePassword = mPref.getBoolean("ActivateChangePassword", false);
		
		// This runs after onCreate has attached the click listener, which marks the view
		// clickable, so setting it unclickable here takes effect; it is checked on every start, so
		// returning from another screen applies the current flag.
		if(!activateChangePassword) {
			et_change_password.setBackgroundResource(R.drawable.change_password_disabled);
			et_change_password.setTextColor(getResources().getColor(R.color.grey));
			et_change_password.setClickable(false);
		}
		else {
			et_change_password.setBackgroundResource(R.drawable.border_tv_round_corners);
			et_change_password.setTextColor(getResources().getColor(R.color.white));
			et_change_password.setClickable(true);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("isCancel", isCancel);
		// Values are trimmed before saving, and gender is stored as a spinner position rather than
		// as its label.
		outState.putString("email", tv_email.getText().toString().trim());
		outState.putString("name", et_name.getText().toString().trim());
		outState.putString("dob", et_dob.getText().toString().trim());
		outState.putString("city", et_city.getText().toString().trim());
		outState.putString("mobileNumber", et_mobile_number.getText().toString().trim());
		outState.putInt("gender", gender.getSelectedItemPosition());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isCancel = savedInstanceState.getBoolean("isCancel");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Cancelling here keeps no dialog open once the screen leaves the foreground.
		if(dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.skip:
			Intent launchDashboard = new Intent(this, Dashboard.class);
			// Cancel mode clears activities above an existing dashboard; after registration the
			// whole task is cleared so that back cannot return to the profile or registration.
			if(isCancel) {
				launchDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);	
			} else {
				launchDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
			}
			startActivity(launchDashboard);
			finish();
			break;
		case R.id.submit_btn:
			doFormValidation();
			break;
		case R.id.et_change_password:
			Intent launchChangePassword = new Intent(this, ChangePassword.class);
			startActivity(launchChangePassword);
			break;
		}
	}

	public void doFormValidation() {

		// Get References of Views
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);

		et_dob = (EditText) findViewById(R.id.et_dob);
		et_dob.setInputType(InputType.TYPE_NULL);

		et_city = (EditText) findViewById(R.id.et_city);
		et_change_password = (TextView) findViewById(R.id.et_change_password);

		// Validate Form
		if (et_name.getText().toString().trim().equalsIgnoreCase("")) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_empty_error_msg));
		} else if (!Utils.isValidName(et_name.getText().toString().trim())) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_valid_error_msg));
		} else if (et_name.getText().toString().trim().length() < 2) {
			et_name.requestFocus();
			et_name.setError(getString(R.string.name_min_length_error_msg));
		} else if (et_mobile_number.getText().toString().trim()
				.equalsIgnoreCase("")) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_empty_error_msg));
		}
		else if (et_mobile_number.getText().toString().trim().length() < 10) {
			et_mobile_number.requestFocus();
			et_mobile_number.setError(getString(R.string.mobile_min_length_error_msg));
		} else if (et_dob.getText().toString().trim().equalsIgnoreCase("")) {
			et_dob.requestFocus();
			et_dob.setError(getString(R.string.dob_empty_error_msg));
		}else if (!Utils.validateDob(et_dob.getText().toString().trim())) {
			et_dob.requestFocus();
			et_dob.setError(getString(R.string.dob_valid_error_msg));
		}else if (et_city.getText().toString().trim().equalsIgnoreCase("")) {
			et_city.requestFocus();
			et_city.setError(getString(R.string.city_empty_error_msg));
		}
		else if (Utils.hasInternetConnectivity(this)) {
			requestForProfileUpdate(inputForProfileUpdate());

		} else {
			dialog = Utils.getAlertDialog(this, getString(R.string.title_internet_connection),
							getString(R.string.network_msg));
			dialog.show();
		}
	}

	/**
	 * Produces {"RequestData":{"BaseData":{IMEI, OsVersion,
	 * AppVersion},"AdditionalData":{"UserData":{...}}}} as a string; any exception while building
	 * it is printed and null is returned.
	 */
	public String inputForProfileUpdate() {

		String input = null;

		try {
			JSONObject requestpacket = new JSONObject();
			JSONObject requestData = new JSONObject();
			JSONObject baseData = new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject userData = new JSONObject();

			baseData.put("IMEI", Utils.getIMEI(this));
			baseData.put("OsVersion",osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));

			userData.put("Name", et_name.getText().toString().trim());
			// The email comes from preferences rather than the on-screen label; mPref has been set
			// by onStart before any click can reach this code.
			userData.put("Email",mPref.getString(getString(R.string.persistant_email), "").trim());
			userData.put("DeviceOs", getString(R.string.device_os));
			userData.put("MSISDN", et_mobile_number.getText().toString()
					.trim());
			// Only the first character of the selected spinner label is sent as the gender code.
			userData.put("Gender", gender.getSelectedItem().toString().trim()
					.substring(0, 1));
			userData.put("City", et_city.getText().toString().trim());
			// The field holds dd/MM/yyyy text written by the date listener, and the request needs
			// yyyy-MM-dd, so both patterns are passed to the converter.
			userData.put("DateOfBirth", Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", et_dob.getText().toString().trim()));

			additionalData.put("UserData", userData);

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
	 * Sends the JSON to the profile endpoint and handles three outcomes through the callback: a
	 * response body, an error, or a demand to log in again.
	 */
	public void requestForProfileUpdate(String input) {

		service.triggerWebServiceCall(WebServiceUrl.USER_PROFILE, input,
				new ServiceCallback() {

					@Override
					public void SuccessCallbak(String resp) {

						// A null body is treated like a timeout and gets the server-timeout
						// dialog.
						if (resp != null) {

							try {

								JSONObject res = new JSONObject(resp);

								// Only a response code equal to this literal saves the form values
								// and shows the success dialog, whose OK button goes to the
								// dashboard; any other code shows the server's ResponseText in an
								// error dialog.
								if (res.getString("ResponseCode")
										.equalsIgnoreCase("11111")) {
									SharedPreferences.Editor editor = mPref.edit();
									editor.putString("Name",et_name.getText().toString().trim());
									editor.putString("Email",
											mPref.getString(
													getString(R.string.persistant_email),
													"").trim());
									editor.putString("DateOfBirth", et_dob.getText().toString().trim());
									editor.putString("MobileNumber", et_mobile_number.getText().toString().trim());
									editor.putString("Gender",gender.getSelectedItem().toString().trim().substring(0, 1));
									editor.putString("City", et_city.getText().toString().trim());
									// commit writes synchronously, so the values are stored before
									// the success dialog appears.
									editor.commit();
									dialog = getAlertDialog(Profile.this, "Profile Updation",
											"Profile Update Successful.");
									dialog.show();
								} else {
									dialog = Utils.getAlertDialog(Profile.this, "Profile Updation Error",
											res.getString("ResponseText"));
									dialog.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							dialog = Utils.getAlertDialog(Profile.this,
									getString(R.string.server_timeout_header),
									getString(R.string.server_timeout_msg));
							dialog.show();
						}
					}

					@Override
					public void ErrorCallbak(String resp) {
						dialog = Utils.getAlertDialogWithFinish(Profile.this,
								getString(R.string.server_timeout_header),
								getString(R.string.server_timeout_msg),false);
						dialog.show();
					}

					@Override
					public void loginInToContinue() {

						// Clears the whole task and opens the splash screen with the isAppExit
						// flag, so none of the signed-in screens stays reachable through back.
						Intent doLogout = new Intent(Profile.this,Splash.class);
						doLogout.putExtra("isAppExit", true);
						doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(doLogout);
						finish();
					}

				}, "", true);
	}

	private AdapterView.OnItemSelectedListener genderSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(final AdapterView<?> parent, View view, int pos,
				long id) {
			// A restored screen reports the selection before its row is laid out, so the row is
			// coloured after the layout.
			parent.post(new Runnable() {
				@Override
				public void run() {
					((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				}
			});
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Calendar months start at zero, so picking the third month gives monthOfYear 2, which the MM
	 * pattern prints as 03.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String myFormat = "dd/MM/yyyy";
			// A fixed US locale keeps the digits and separators in the dd/MM/yyyy shape that
			// validation and conversion expect, whatever the device language.
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			et_dob.setText(sdf.format(cal.getTime()));
		}

	};

	/**
	 * Unlike the shared Utils dialog, this one cannot be dismissed by back or by an outside tap,
	 * and its only button closes this screen and returns to the dashboard.
	 */
	public AlertDialog getAlertDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(title).setCancelable(false);

		builder.setNegativeButton(context.getString(R.string.dialog_ok),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent launchDashboard = new Intent(Profile.this, Dashboard.class);
				launchDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchDashboard);
				finish();
			}
		});

		AlertDialog dialog = builder.create();

		return dialog;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		boolean returnValue = true;
		// The home button in the action bar takes the same route as the back key.
		if (id == android.R.id.home) {
			onBackPressed();

		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Back always leads to the dashboard, reusing an existing one through CLEAR_TOP, rather than
	 * to whichever screen opened this one.
	 */
	@Override
	public void onBackPressed() {
		Intent launchDashboard = new Intent(this, Dashboard.class);
		launchDashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);	
		startActivity(launchDashboard);
		finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing a field clears the error that validation put on it; losing focus leaves errors
		// unchanged.
		if(hasFocus) {
			switch(v.getId()) {
			case R.id.et_name:
				et_name.setError(null);
				break;
			case R.id.et_mobile_number:
				et_mobile_number.setError(null);
				break;
			case R.id.et_dob:
				et_dob.setError(null);
				break;
			case R.id.et_city:
				et_city.setError(null);
				break;
			}
		}
	}
}
