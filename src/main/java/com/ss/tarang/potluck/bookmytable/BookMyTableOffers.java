/*
 * Shows one restaurant's details and its current offers, fetched from the offer-list web service,
 * and lets the user move on to a reservation screen. onCreate reads the merchant and booking
 * objects from the launching intent, fills the header views, and attaches an adapter to an empty
 * offer list. onStart requests offers only while that list is empty, and the success callback
 * refills the same list in place and notifies the adapter. The dialog field holds whichever alert
 * a callback last showed, so onPause can cancel it. proceedToReserve passes the merchant, the
 * booking and the navigation mode on to BtRequest.
 */
package com.ss.tarang.potluck.bookmytable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ss.tarang.potluck.adapters.BtOffersAdapter;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMyTableOffers extends AppCompatActivity {

	private RecyclerView rv_offersView;
	private TextView noData, rName, rInfo, rAddress, caption;
	private ImageView rIcon;

	BtOffersAdapter rv_adapter;
	BtRestaurant merchantItem;
	private List<RestaurantOffer> restaurantOfferList;
	private AlertDialog dialog;

	private BtBooking btBookingItem;
	private String merchantId = "", merchantName = "", merchantArea = "", merchantSpeciality = "";

	private SharedPreferences mPref;
	String navigationMode = "dashboard", subNavigationMode ="";
	private WebServiceCall service;

	private String osVersion = "Android " + Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_my_table_offers);

		// The booking item is optional here; any exception from reading it or from action(), such
		// as a missing action bar, is only logged.
		try {
			btBookingItem 	= getIntent().getParcelableExtra("bookingItem");
			action();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Unlike the booking item, the merchant item is required: its fields are dereferenced
		// without a null check, and its id is what the offer request sends.
		merchantItem 	= getIntent().getParcelableExtra("merchantItem");
		merchantId		= merchantItem.getrId();
		merchantName	= merchantItem.getrName();
		merchantArea	= merchantItem.getrArea();
		merchantSpeciality = merchantItem.getrOffer();

		mPref			= getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

		try {
			action();
			// The navigation mode comes from the intent first, then from the stored preference,
			// and falls back to "dashboard"; proceedToReserve passes it on.
			navigationMode = getIntent().getStringExtra("navigationMode");

			if (navigationMode == null) {
				navigationMode = mPref.getString("navigationMode", "dashboard");
			}

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		rv_offersView 				= (RecyclerView)  findViewById(R.id.rv_book_table_offers);
		noData 							= (TextView) findViewById(R.id.noData);
		rName 							= (TextView) findViewById(R.id.rName);
		rInfo 							= (TextView) findViewById(R.id.rInfo);
		rAddress 						= (TextView) findViewById(R.id.rAddress);
		rIcon 							= (ImageView) findViewById(R.id.rIcon);
		caption = (TextView) findViewById(R.id.textView13);

		// Picasso rejects an empty icon path with IllegalArgumentException; catching it leaves the
		// icon as laid out instead of stopping the screen.
		try {
			PicassoCache.getInstance(BookMyTableOffers.this)
					.load(merchantItem.getrIcon())
					.resize(100, 100)
					.placeholder(R.drawable.error_image)
					.into(rIcon);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// The name and area are joined with a bare hyphen, so name "Grill" and area "North" show
		// as "Grill-North".
		rName.setText(merchantName + "-" + merchantArea);
		rInfo.setText(merchantItem.rInfo);
		rAddress.setText(merchantItem.getrAddress());
		caption.setText("Currently Available Offers at " + merchantItem.getrName() + " - " + merchantItem.getrArea());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		rv_offersView.setLayoutManager(linearLayoutManager);
		// The list must exist before the adapter is built, because the adapter keeps this same
		// list and the service callback later fills it in place.
		initializeData();
		// Item clicks are ignored; reserving goes through proceedToReserve.
		rv_adapter = new BtOffersAdapter(restaurantOfferList, BookMyTableOffers.this,new RvItemComponentClickInterface() {
			@Override
			public void onRvItemClick(int position, View view) {
			}
		});

		rv_offersView.setAdapter(rv_adapter);

	}

	@Override
	protected void onStart() {

		super.onStart();

		// onStart runs on every return to the screen, so this check stops a non-empty result from
		// being fetched again, while an empty result or a failed call is retried on the next
		// start. The service is created once and reused.
		if(restaurantOfferList.size() < 1) {
			if (service == null) {
				service = new WebServiceCall(this);
			}

			requestForOffersList(inputForOffersList());
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Cancelling on pause keeps an open alert from staying attached to a screen that is no
		// longer in front.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}

	}

	/**
	 * Builds {"RequestData":{"BaseData":{IMEI, OsVersion,
	 * AppVersion},"AdditionalData":{"OfferData":{"MerchantId"}}}} and returns it as a string, or
	 * null if any step throws.
	 */
	private String inputForOffersList() {

		String input = null;

		try { 

			JSONObject requestPacket = new JSONObject();
			JSONObject requestData   = new JSONObject(); 

			JSONObject baseData	= new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject offerData		= new JSONObject();

			baseData.put("IMEI", Utils.getIMEI(BookMyTableOffers.this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));

			offerData.put("MerchantId", merchantId);
			additionalData.put("OfferData", offerData);

			requestData.put("BaseData", baseData);
			requestData.put("AdditionalData", additionalData);

			requestPacket.put("RequestData", requestData);

			input = requestPacket.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return input;

	}

	private void requestForOffersList(String input) {

		service.triggerWebServiceCall(WebServiceUrl.OFFER_LIST, input, new ServiceCallback() {

			@Override
			public void SuccessCallbak(String response) {
				if (response != null) {
					try {
						JSONObject responsePacket = new JSONObject(response);

						// "11111" means offers were returned, "11101" means the merchant has none,
						// and any other code shows the server's ResponseText.
						if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11111")) {
							JSONArray offerList = responsePacket.getJSONObject("ResponseData")
									.getJSONObject("OfferData")
									.getJSONArray("OfferList");

							if (offerList != null) {
								// Clearing first means a repeated response replaces the offers
								// rather than adding duplicates.
								restaurantOfferList.clear();
								rv_offersView.setVisibility(View.VISIBLE);
								noData.setVisibility(View.GONE);

								for (int count = 0; count < offerList.length(); count++) {
									JSONObject perOffer = offerList.getJSONObject(count);

									// The area slot carries the validity text, with both dates
									// converted from yyyy-MM-dd to dd/MM/yyyy, and the icon slot
									// is left empty.
									restaurantOfferList.add(new RestaurantOffer(perOffer.getString("CampaignId"),
															perOffer.getString("CampaignName"),
															"Valid between " + Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", perOffer.getString("FromDate")) + " to " + Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", perOffer.getString("ToDate")),
															"",
															perOffer.getString("CampaignOffer")));
								}
							}
							rv_adapter.notifyDataSetChanged();
						}else if (responsePacket.getString("ResponseCode").equalsIgnoreCase("11101")) {
							rv_offersView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						} else {
							dialog = Utils.getAlertDialog(BookMyTableOffers.this, "BookMyTable Offers Error", responsePacket.getString("ResponseText"));
							dialog.show();
						}
					} catch (Exception ex) {
						// A missing key or a bad date stops parsing partway; the list keeps what
						// was added so far, and the error is only logged.
						ex.printStackTrace();
					}
				}else{
					// A null response is shown as a server timeout with a plain dialog;
					// ErrorCallbak instead uses getAlertDialogWithFinish.
					dialog = Utils.getAlertDialog(BookMyTableOffers.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg));
					dialog.show();
				}
			}
			@Override
			public void ErrorCallbak(String resp) {
				dialog = Utils.getAlertDialogWithFinish(BookMyTableOffers.this, getString(R.string.server_timeout_header), getString(R.string.server_timeout_msg), true);
				dialog.show();
			}

			@Override
			public void loginInToContinue() {
				// When the session has to be renewed, Splash is started with isAppExit, and the
				// clear-task flags drop every earlier screen from the back stack before this one
				// finishes.
				Intent doLogout = new Intent(BookMyTableOffers.this, Splash.class);
				doLogout.putExtra("isAppExit", true);
				doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(doLogout);
				finish();
			}
		}, "", true);
	}


	/**
	 * Takes a View so it can serve as a click handler. It marks the request as coming from
	 * "offers", and btBookingItem is passed even when the intent had none.
	 */
	public void proceedToReserve(View v) {
		Intent launchCustomerRequest = new Intent(BookMyTableOffers.this, BtRequest.class);
		launchCustomerRequest.putExtra("subNavigationMode", "offers");
		launchCustomerRequest.putExtra("navigationMode", navigationMode);
		launchCustomerRequest.putExtra("bookingItem", btBookingItem);
		launchCustomerRequest.putExtra("merchantItem", merchantItem); 
		startActivity(launchCustomerRequest);
	}

	private void initializeData() {

		restaurantOfferList = new ArrayList<RestaurantOffer>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		if (item.getItemId() == R.id.notification) {
			Intent launchNotification = new Intent(this, LocalNotification.class);
			startActivity(launchNotification);
			returnVal = true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			returnVal = true;
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}

		return returnVal;
	}

	/**
	 * Shows the up arrow in the support action bar; this throws if no action bar is set, which
	 * both callers catch.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	/**
	 * Holds one offer row for BtOffersAdapter. The field names are reused: rId is the campaign id,
	 * rName the campaign name, rArea the validity text, rIcon an empty string and rOffer the offer
	 * text.
	 */
	public class RestaurantOffer {

		public String rId, rName, rArea, rIcon, rOffer;

		RestaurantOffer(String offerId, String offerName, String offerArea, String offerImage, String offer) {
			this.rId = offerId;
			this.rName = offerName;
			this.rArea = offerArea;
			this.rIcon = offerImage;
			this.rOffer = offer;
		}
	}

}
