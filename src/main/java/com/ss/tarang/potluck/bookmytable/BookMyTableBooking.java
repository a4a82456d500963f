/*
 * Shows the user's table bookings in a RecyclerView, refetching them from the booking-list service
 * every time the activity starts. Each response entry becomes a BtBooking that carries its own
 * list of BtRestaurant merchants. Tapping a card's menu icon builds a popup whose entries are
 * "label::tag" strings, and the tag chooses between details, edit and cancel. Edit and cancel
 * first ask for confirmation in a dialog. A confirmed cancel posts to the update service and
 * reloads the whole list when it succeeds. The card click stores pos and selectedItem, and the
 * popup listener and the dialog read them later, so the card click has to come first.
 */
package com.ss.tarang.potluck.bookmytable;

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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.adapters.BtBookingAdapter;
import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.qrscanner.QrScanner;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMyTableBooking extends AppCompatActivity {
	private RecyclerView rv_request;
	BtBookingAdapter rv_adapter;
	private WebServiceCall service;
	/**
	 * Computed once per instance and sent as OsVersion in the BaseData of every request this
	 * activity builds.
	 */
	private String osVersion = "Android " + Build.VERSION.RELEASE;
	/**
	 * Holds the dialog shown most recently; onPause cancels it if it is still showing.
	 */
	private AlertDialog dialog;
	private SharedPreferences mPref;
	/**
	 * The adapter is given this exact list object, and the parser clears and refills it in place,
	 * so it must not be reassigned after the adapter is created.
	 */
	private List<BtBooking> btBookingList;
	/**
	 * Gathers the merchants of the booking being parsed; a fresh list replaces it after each
	 * booking, so every BtBooking keeps its own list.
	 */
	private ArrayList<BtRestaurant> restaurantList;
	/**
	 * Entries use the form "label::tag", where tag 0 is details, 1 is edit and 2 is cancel; the
	 * popup listener reads the tag back.
	 */
	List<String> cardMenuList;
	private PopupWindow popupWindowMenu;
	/**
	 * Array copy of cardMenuList; popupWindowMenu reads it, so it must be filled before that call.
	 */
	private String[] popUpContents;
	/**
	 * Index of the card whose menu was opened last; the popup listener and the confirmation dialog
	 * both use it.
	 */
	int pos = 0;
	BtBooking selectedItem;
	RelativeLayout callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_booking);
		mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
		// Turns on the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home
		// and is routed to onBackPressed.
		action();
		cardMenuList = new ArrayList<>();
		rv_request = (RecyclerView) findViewById(R.id.rv_customDealsBooking);
		callButton = (RelativeLayout) findViewById(R.id.callButton);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ACTION_CALL dials without asking and needs the CALL_PHONE permission;
					// without it startActivity throws SecurityException, which is only logged, so
					// the tap does nothing.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.support_call_number)));
					startActivity(intent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		rv_request.setLayoutManager(linearLayoutManager);
		// Must run before the adapter is built, because the adapter receives the btBookingList
		// reference and would otherwise get null.
		initializeData();
		rv_adapter = new BtBookingAdapter(btBookingList, this, new RvItemComponentClickInterface() {
			@Override
			public void onRvItemClick(int position, View v) {
				// The adapter reports which child view inside the card was tapped, and its id
				// picks the action.
				switch (v.getId()) {
					case R.id.bookingMenu:
						if (v != null) {
							pos = position;
							selectedItem = btBookingList.get(position);
							cardMenuList.clear();
							// Bookings that can be checked into may be cancelled but not edited,
							// cancelled ones only show details, and all others get all three
							// entries; for example "open" with ResponseCount "0" falls to the last
							// branch.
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
							popUpContents = new String[cardMenuList.size()];
							cardMenuList.toArray(popUpContents);
							popupWindowMenu = popupWindowMenu();
							// A new popup is built on every tap and anchored below the menu icon,
							// shifted 5 px left.
							popupWindowMenu.showAsDropDown(v, -5, 0);
						}
						break;
					case R.id.checkin:
						Intent launchQrScanner = new Intent(BookMyTableBooking.this, QrScanner.class);
						// The QR scanner receives the booking's cId together with the type "BT".
						launchQrScanner.putExtra("BookingId", btBookingList.get(position).cId);
						launchQrScanner.putExtra("BookingType", "BT");
						startActivity(launchQrScanner);
						break;
				}
			}
		});
		rv_request.setAdapter(rv_adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service is created once and reused across restarts; both request methods depend on
		// it being set here first.
		if (service == null) {
			service = new WebServiceCall(BookMyTableBooking.this);
		}
		// Reloading on every start means that returning from edit, check-in or detail screens
		// shows current booking states.
		requestForBooking(inputForBooking());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any dialog still showing once the activity leaves the foreground.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * Builds RequestData{BaseData{IMEI, OsVersion, AppVersion},
	 * AdditionalData{BookingData{BookingType:"BT"}}}; if any step throws, null is returned.
	 */
	public String inputForBooking() {
		JSONObject requestpacket;
		JSONObject requestData;
		JSONObject baseData;
		JSONObject additionalData;
		JSONObject bookingData;
		String input = null;
		try {
			requestpacket = new JSONObject();
			requestData = new JSONObject();
			baseData = new JSONObject();
			additionalData = new JSONObject();
			bookingData = new JSONObject();
			baseData.put("IMEI", Utils.getIMEI(BookMyTableBooking.this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));
			bookingData.put("BookingType", "BT");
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

	public void requestForBooking(String input) {
		service.triggerWebServiceCall(WebServiceUrl.BOOKING_LIST, input, new ServiceCallback() {
			@Override
			public void SuccessCallbak(String resp) {
				JSONObject responsePacket;
				JSONObject responseData;
				JSONObject bookingData;
				if (resp != null) {
					try {
						responsePacket = new JSONObject(resp);
						// "11111" counts as success; any other code shows the server's
						// ResponseText in a dialog and leaves the list unchanged.
						if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
							responseData = responsePacket.getJSONObject("ResponseData");
							bookingData = responseData.getJSONObject("BookingData");
							boolean isCheckIn = false;
							boolean isWaiting = false;
							boolean isCancelled = false;
							JSONArray Js_bookingList = bookingData.getJSONArray("BookingDetails");
							if (Js_bookingList != null) {
								// Both lists are cleared and the adapter is notified before
								// parsing, so old cards disappear even if the new data fails to
								// parse.
								btBookingList.clear();
								restaurantList.clear();
								rv_adapter.notifyDataSetChanged();
								JSONObject perBooking;
								String state;
								String responseCount;
								String statelabel = "";
								String btnlabel = "";
								JSONArray merchantList;
								JSONObject merchant;

								boolean isVeg = false;
								boolean isNonVeg = false;
								boolean isBar = false;
								// With an empty BookingDetails array the lists stay cleared, and
								// the adapter has been told so above.
								if (Js_bookingList.length() > 0) {
									for (int i = 0; i < Js_bookingList.length(); i++) {
										perBooking = Js_bookingList.getJSONObject(i);
										// getString throws when a key is missing, and the outer
										// catch then ends the whole parse.
										state = perBooking.getString("State");
										responseCount = perBooking.getString("ResponseCount");
										if (responseCount != null && !responseCount.equalsIgnoreCase("")) {
											// A non-numeric ResponseCount throws here and aborts
											// the whole parse, leaving the lists partly filled.
											int respCount = Integer.parseInt(responseCount);
											// State is matched ignoring case. For example, "open"
											// with ResponseCount "2" becomes "Reservation
											// Confirmed" with check-in enabled, "open" with "0"
											// becomes "Awaiting Merchant Response", and
											// "Confirmed" enables check-in whatever the count. The
											// labels are set only when ResponseCount is non-empty.
											if (state.equalsIgnoreCase("open")) {
												if (respCount > 0) {
													statelabel = "Reservation Confirmed";
													btnlabel = "Proceed To Check In";
													isCheckIn = true;
												} else {
													statelabel = "Awaiting Merchant Response";
													btnlabel = "No Response";
												}
											} else if (state.equalsIgnoreCase("Confirmed")) {
												statelabel = "Reservation Confirmed";
												btnlabel = "Proceed To Check In";
												isCheckIn = true;
											} else if(state.equalsIgnoreCase("Cancelled")){
												statelabel = "You Have Cancelled";
												btnlabel = "Cancelled";
												isCancelled = true;
											} else if(state.equalsIgnoreCase("Merchant Cancelled")){
												statelabel = "Merchant has Rejected";
												btnlabel = "Rejected";
												isCancelled = true;
											}
										}
										// Each merchant of the booking becomes one BtRestaurant,
										// with food and bar flags taken from its own arrays.
										merchantList = perBooking.getJSONArray("MerchantsDetails");
										for (int j = 0; j < merchantList.length(); j++) {
											merchant = merchantList.getJSONObject(j);
											JSONArray foodDetails = merchant.getJSONArray("FoodDetails");
											JSONArray facilityDetails = merchant.getJSONArray("FacilityDetails");
											// Entries are trimmed and compared ignoring case, so
											// ["Veg ", "non veg"] sets both isVeg and isNonVeg.
											for (int foodIndex = 0; foodIndex < foodDetails.length(); foodIndex++) {
												if (foodDetails.getString(foodIndex).trim().equalsIgnoreCase("Veg")) {
													isVeg = true;
												}
												if (foodDetails.getString(foodIndex).trim().equalsIgnoreCase("Non Veg")) {
													isNonVeg = true;
												}
											}

											// Only the first facility entry is looked at; any
											// non-empty value marks the merchant as having a bar.
											// An empty FacilityDetails array means no bar.
											if (!facilityDetails.optString(0).equalsIgnoreCase("")) {
												isBar = true;
											}


											JSONArray specialtyDetails = merchant.getJSONArray("SpecialtyDetails");
											StringBuilder stringBuilder = new StringBuilder();
											// Specialties are joined with " | " and no trailing
											// separator; ["Chinese", "Thai"] gives "Chinese |
											// Thai", and an empty array gives "".
											for (int count = 0; count < specialtyDetails.length(); count++) {
												if (count != specialtyDetails.length() - 1) {
													stringBuilder.append(specialtyDetails.getString(count)).append(" | ");
												} else {
													stringBuilder.append(specialtyDetails.getString(count));
												}
											}
											String splInfo = stringBuilder.toString();
											// The number prefix is the booking's 1-based index
											// i+1, not the merchant's, so every merchant of the
											// third booking is titled "3 - ...".
											restaurantList.add(new BtRestaurant(merchant.getString("MerchantId"), (i + 1) + " - " + merchant.getString("CompanyName"), merchant.getString("AreaName"), merchant.getString("Address"), merchant.getString("LogoPath"), merchant.getString("OffersCount"), splInfo, isVeg, isNonVeg, isBar));
											// The flags are reset so the next merchant starts with
											// none of them set.
											isVeg = false;
											isNonVeg = false;
											isBar = false;
										}
										// The card title is "N - Book your table", and the booking
										// takes the restaurant list filled for it above.
										btBookingList.add(new BtBooking(perBooking.getString("Id"), perBooking.getString("Name"), perBooking.getString("CompanyName"), perBooking.getString("EmailId"), perBooking.getString("Mobile"), (i + 1) + " - Book your table", perBooking.getString("TeamSize"), perBooking.getString("BookedDateTime"), perBooking.getString("Description"), isCheckIn, isCancelled, isWaiting, perBooking.getJSONArray("Merchants"), perBooking.getString("ResponseOffer"), state, statelabel, btnlabel, restaurantList, perBooking.getString("Description")));
										// The per-booking flags are reset and a new restaurant
										// list is started, so the next booking neither inherits
										// check-in or cancel state nor shares a list.
										isCheckIn = false;
										isWaiting = false;
										isCancelled = false;
										restaurantList = new ArrayList<>();
									}
									// The adapter is notified once, after every booking has been
									// added.
									rv_adapter.notifyDataSetChanged();
								}
							}
						} else {

							try {
								// Reached when the response code is anything other than "11111".
								dialog = Utils.getAlertDialog(BookMyTableBooking.this, "BookMyTable BookingList error", responsePacket.getString("ResponseText"));
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e1) {
						// Parse failures such as a missing key or a wrong type are only logged; no
						// dialog is shown.
						e1.printStackTrace();
					}
				} else {

					try {
						// A null response is treated as a server timeout.
						dialog = Utils.getAlertDialog(BookMyTableBooking.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void ErrorCallbak(String resp) {
			}

			@Override
			public void loginInToContinue() {
				// When the session needs a new login, Splash is restarted in a cleared task with
				// isAppExit set, and this activity finishes.
				Intent doLogout = new Intent(BookMyTableBooking.this, Splash.class);
				doLogout.putExtra("isAppExit", true);
				doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(doLogout);
				finish();
			}
		}, "", true);
	}

	/**
	 * Stores navigation mode "booking" both as an extra and in preferences; commit writes
	 * synchronously, so the value is saved before the next screen starts.
	 */
	public void addNewRequest(View v) {
		Intent goToRestaurants = new Intent(this, BookMyTableRestaurants.class);
		goToRestaurants.putExtra("navigationMode","booking");
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString("navigationMode","booking");
		editor.commit();
		goToRestaurants.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToRestaurants);
	}

	@Override
	public void onBackPressed() {
		// Back always goes to Dashboard with CLEAR_TOP rather than to the previous screen, and
		// this activity finishes.
		Intent goToDashBoard = new Intent(this, Dashboard.class);
		goToDashBoard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToDashBoard);
		finish();
	}

	private void initializeData() {
		btBookingList = new ArrayList<>();
		restaurantList = new ArrayList<>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == R.id.notification) {
			Intent launchNotification = new Intent(this, LocalNotification.class);
			startActivity(launchNotification);
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the tag set by menuAdapter: "2" asks to confirm a cancel, "1" asks to confirm an edit,
	 * and any other tag (the "0" details entry) opens the detail screen directly. The view's
	 * context is this activity, because menuAdapter creates each row with BookMyTableBooking.this,
	 * and that makes the cast valid.
	 */
	public class MenuDropdownOnItemClickListener implements ListView.OnItemClickListener {
		String TAG = "MenuDropdownOnItemClickListener.java";

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Context mContext = v.getContext();
			BookMyTableBooking mBookMyTableBooking = (BookMyTableBooking) mContext;
			android.view.animation.Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in);
			// A 10 ms fade gives brief feedback on the tapped row before the popup closes.
			fadeInAnimation.setDuration(10);
			v.startAnimation(fadeInAnimation);
			// The popup is dismissed before any dialog or new screen appears.
			mBookMyTableBooking.popupWindowMenu.dismiss();
			String selectedItemText = ((TextView) v).getText().toString();
			String selectedItemTag = ((TextView) v).getTag().toString();
			if (selectedItemTag.equalsIgnoreCase("2")) {
				try {
					dialog = getAlertDialog(pos, getString(R.string.req_cancel_title), getString(R.string.booking_cancel_msg));
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (selectedItemTag.equalsIgnoreCase("1")) {
				try {
					dialog = getAlertDialog(pos, "Edit Booking", getString(R.string.booking_edit_msg));
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent goToDetailView = new Intent(BookMyTableBooking.this, BtBookingDetail.class);
				// Passes the booking at pos, the card whose menu was opened, as the "bookingItem"
				// extra.
				goToDetailView.putExtra("bookingItem", btBookingList.get(pos));
				startActivity(goToDetailView);
			}
		}
	}

	/**
	 * Builds a fresh popup from popUpContents, which must already be filled; focusable lets the
	 * popup take key and touch focus. Its width comes from an integer resource, and its height
	 * wraps the rows.
	 */
	public PopupWindow popupWindowMenu() {
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);
		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setOnItemClickListener(new MenuDropdownOnItemClickListener());
		popupWindow.setFocusable(true);
		popupWindow.setWidth(getResources().getInteger(R.integer.booking_menu_height));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);
		return popupWindow;
	}

	private android.widget.ArrayAdapter<String> menuAdapter(String[] menuArray) {
		android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each entry must contain "::"; "Edit::1" gives the text "Edit" and the tag "1",
				// and an entry without it would throw here.
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				TextView listItem = new TextView(BookMyTableBooking.this);
				listItem.setBackgroundColor(Color.WHITE);
				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(14);
				listItem.setPadding(5, 8, 5, 8);
				listItem.setTextColor(Color.GRAY);
				listItem.setSingleLine();
				return listItem;
			}
		};
		return adapter;
	}

	/**
	 * OK chooses its action by comparing the title with "Edit Booking"; any other title, such as
	 * the cancel title, sends a cancel request for position.
	 */
	public AlertDialog getAlertDialog(final int position, final String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (title.equalsIgnoreCase("Edit Booking")) {
					Intent goToEditRequest = new Intent(BookMyTableBooking.this, BtRequest.class);
					goToEditRequest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					goToEditRequest.putExtra("navigationMode", "booking");
					SharedPreferences.Editor editor = mPref.edit();
					editor.putString("navigationMode","booking");
					editor.commit();
					// Uses the pos field; the listener passes that same value as position, so both
					// point at the same booking.
					goToEditRequest.putExtra("bookingItem", btBookingList.get(pos));
					startActivity(goToEditRequest);
				} else {
					// The cancel request is built for the given position and sent; the list is
					// reloaded once it succeeds.
					requestForCancelBooking(inputForCancel(position), position);
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Same envelope as inputForBooking, but BookingData carries the booking's cId with Status "4"
	 * and Action "Request"; if any step throws, null is returned.
	 */
	public String inputForCancel(int position) {
		JSONObject requestpacket;
		JSONObject requestData;
		JSONObject baseData;
		JSONObject additionalData;
		JSONObject bookingData;
		String input = null;
		try {
			requestpacket = new JSONObject();
			requestData = new JSONObject();
			baseData = new JSONObject();
			additionalData = new JSONObject();
			bookingData = new JSONObject();
			baseData.put("IMEI", Utils.getIMEI(BookMyTableBooking.this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));
			bookingData.put("Id", btBookingList.get(position).cId);
			bookingData.put("Status", "4");
			bookingData.put("Action", "Request");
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

	public void requestForCancelBooking(String input, final int position) {
		try {
			// Posts to the update endpoint; the callbacks handle success, server errors and
			// timeouts.
			service.triggerWebServiceCall(WebServiceUrl.BOOKING_UPDATE, input, new ServiceCallback() {
				@Override
				public void ErrorCallbak(String resp) {
					try {
						// On an error callback a timeout dialog is shown through the helper that
						// is given the extra true flag.
						dialog = Utils.getAlertDialogWithFinish(BookMyTableBooking.this, getString(R.string.server_timeout_header),getString(R.string.server_timeout_msg),true);
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void SuccessCallbak(String resp) {
					JSONObject responsePacket;
					if (resp != null) {
						try {
							responsePacket = new JSONObject(resp);
							if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
								// After a successful cancel the full list is fetched again instead
								// of being changed locally, so the cards show the server's state.
								requestForBooking(inputForBooking());
							} else {
								// Any non-success code shows the server's ResponseText.
								dialog = Utils.getAlertDialog(BookMyTableBooking.this, "CustomDeals BookingList error", responsePacket.getString("ResponseText"));
								dialog.show();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						// A null response is treated as a server timeout, the same as in
						// requestForBooking.
						dialog = Utils.getAlertDialog(BookMyTableBooking.this,getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
						dialog.show();
					}
				}

				@Override
				public void loginInToContinue() {
				}
			}, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action() {
		// Shows the up arrow in the support action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
