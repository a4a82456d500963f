/*
 * Scans a QR code with the camera, takes a store id from the scanned text and posts a check-in
 * request built from that id plus either the offer id or the booking id and type passed in by the
 * caller. On a "11111" response it passes the check-in, merchant and offer JSON to ProceedToPay
 * and closes; other codes, empty replies and failures show dialogs, and a login-required callback
 * returns to Splash. The camera runs between onResume and onPause, and the web service object is
 * created in onStart, before any scan can arrive.
 */
package com.ss.tarang.potluck.qrscanner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.Splash;
import com.ss.tarang.potluck.potluckUtils.Utils;
import com.ss.tarang.potluck.webservice.ServiceCallback;
import com.ss.tarang.potluck.webservice.WebServiceCall;
import com.ss.tarang.potluck.webservice.WebServiceUrl;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrScanner extends Activity implements ZXingScannerView.ResultHandler {

	private final String TAG = "QrScanner";
	private ZXingScannerView mScannerView;
	private WebServiceCall service;
	private AlertDialog dialog;
	/**
	 * The intent extras overwrite these defaults and may be null; a null offerId makes the request
	 * use the booking fields instead.
	 */
	private String offerId = "", bookingId = "", bookingType = "";
	/**
	 * For example, a release of "8.1" gives "Android 8.1".
	 */
	private String osVersion = "Android " + Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offerId = getIntent().getStringExtra("offerId");
		bookingId = getIntent().getStringExtra("BookingId");
		bookingType = getIntent().getStringExtra("BookingType");
		mScannerView = new ZXingScannerView(this);
		mScannerView.setAutoFocus(true);
		setContentView(mScannerView); // Set the scanner view as the content
		// Saved state wins over the intent extras when the activity is recreated.
		if (savedInstanceState != null) {
			offerId = savedInstanceState.getString("offerId");
			bookingId = savedInstanceState.getString("bookingId");
			bookingType = savedInstanceState.getString("bookingType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("offerId", offerId);
		outState.putString("bookingId", bookingId);
		outState.putString("bookingType", bookingType);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created once and reused across restarts; requestForQrCheckIn depends on it being set.
		if (service == null) {
			service = new WebServiceCall(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this); // Register ourselves as a handler
												// for scan results.
		mScannerView.startCamera(); // Start camera on resume
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any open result dialog before the camera stops.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		mScannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		String result = rawResult.getText();
		if (result != null) {
			try {
				if (!result.equalsIgnoreCase("")) {
					if (!result.equalsIgnoreCase("")) {
						// store id sits between the first '=' and the first '&'
						String storeId = result.substring(
								(result.indexOf('=') + 1),
								(result.indexOf('&')));
						String input = inputForQrCheckin(storeId, offerId);
						requestForQrCheckIn(input);
					} else {
						Log.e(TAG, "QRCODE result IS null");
					}
				} else {
					Log.e(TAG, "QRCODE result IS EMPTY");
				}
			} catch (StringIndexOutOfBoundsException e) {
				Log.e(TAG, "QRCODE leads to StringIndexOutOfBoundsException");
				Toast.makeText(this, "Please scan only Potluck QR-CODE",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.notification) {
			// Consumes the notification item without opening anything.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds
	 * {"RequestData":{"BaseData":{IMEI,OsVersion,AppVersion},"AdditionalData":{"CheckinData":{StoreId,
	 * then CampaignId or BookingId and BookingType}}}} as a string; any exception is printed and
	 * null is returned.
	 */
	public String inputForQrCheckin(String storeId, String offerId) {
		String input = null;
		try {
			JSONObject requestpacket = new JSONObject();
			JSONObject requestData = new JSONObject();
			JSONObject baseData = new JSONObject();
			JSONObject additionalData = new JSONObject();
			JSONObject checkInData = new JSONObject();

			baseData.put("IMEI", Utils.getIMEI(this));
			baseData.put("OsVersion", osVersion);
			baseData.put("AppVersion", getString(R.string.app_version));

			checkInData.put("StoreId", storeId);
			if (offerId != null) {
				checkInData.put("CampaignId", offerId);
			} else {
				checkInData.put("BookingId", bookingId);
				checkInData.put("BookingType", bookingType);
			}
			additionalData.put("CheckinData", checkInData);

			requestData.put("BaseData", baseData);
			requestData.put("AdditionalData", additionalData);

			requestpacket.put("RequestData", requestData);
			input = requestpacket.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return input;
	}

	public void requestForQrCheckIn(String input) {
		String url = WebServiceUrl.STORE_CHECKIN;
		service.triggerWebServiceCall(url, input, new ServiceCallback() {
			@Override
			public void SuccessCallbak(String resp) {
				if (resp != null) {
					try {
						JSONObject responsePacket = new JSONObject(resp);

						// "11111" marks a successful check-in; the three parts are read from
						// ResponseData.CheckinData and sent as strings, since intent extras carry
						// them as text.
						if (responsePacket.getString("ResponseCode")
								.equalsIgnoreCase("11111")) {
							/* check in successful */
							JSONObject checkinData = responsePacket
									.getJSONObject("ResponseData")
									.getJSONObject("CheckinData");
							JSONArray merchantData = responsePacket
									.getJSONObject("ResponseData")
									.getJSONObject("CheckinData")
									.getJSONArray("MerchantDetails");
							JSONObject offerData = responsePacket
									.getJSONObject("ResponseData")
									.getJSONObject("CheckinData")
									.getJSONObject("OfferDetails");

							Intent launchProceedToPay = new Intent(
									QrScanner.this, ProceedToPay.class);
							launchProceedToPay.putExtra("checkinData",
									checkinData.toString());
							launchProceedToPay.putExtra("merchantData",
									merchantData.toString());
							launchProceedToPay.putExtra("offerData",
									offerData.toString());
							startActivity(launchProceedToPay);
							// Closes the scanner so Back from ProceedToPay skips it.
							finish();
						} else {
							// These three codes use the local dialog, whose OK button also
							// finishes this activity; other codes use the Utils dialog.
							if (responsePacket.getString("ResponseCode")
									.equalsIgnoreCase("10013")
									|| responsePacket.getString("ResponseCode")
											.equalsIgnoreCase("10014")
									|| responsePacket.getString("ResponseCode")
											.equalsIgnoreCase("10022")) {

								dialog = QrScanner.getAlertDialog(
										QrScanner.this,
										"CustomDeals Booking List Error",
										responsePacket
												.getString("ResponseText"));
								dialog.show();
							} else {
								dialog = Utils.getAlertDialog(QrScanner.this,
										"CustomDeals Booking List Error",
										responsePacket
												.getString("ResponseText"));
								dialog.show();
							}
						}
					} catch (Exception e) {
						// A response that is not valid JSON or lacks an expected key is reported
						// as a server timeout.
						e.printStackTrace();
						dialog = Utils.getAlertDialog(QrScanner.this,
								getString(R.string.server_timeout_header),
								getString(R.string.server_timeout_msg));
						dialog.show();
					}
				} else {
					dialog = Utils.getAlertDialog(QrScanner.this,
							getString(R.string.server_timeout_header),
							getString(R.string.server_timeout_msg));
					dialog.show();
				}
			}

			@Override
			public void ErrorCallbak(String resp) {
				dialog = Utils
						.getAlertDialogWithFinish(QrScanner.this,
								getString(R.string.server_timeout_header),
								getString(R.string.server_timeout_msg), true);
				dialog.show();
			}

			@Override
			public void loginInToContinue() {
				// Returns to Splash with the exit flag, clearing the activities above it, and
				// closes the scanner.
				Intent doLogout = new Intent(QrScanner.this, Splash.class);
				doLogout.putExtra("isAppExit", true);
				doLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(doLogout);
				finish();
			}
		}, "", true);

	}

	/**
	 * Builds a dialog that the user cannot cancel, so its only button must be pressed; that button
	 * dismisses it and finishes the context, which must therefore be an Activity or the cast
	 * fails.
	 */
	public static AlertDialog getAlertDialog(final Context context,
			String title, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(title).setCancelable(false);

		builder.setNegativeButton(context.getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						((Activity) context).finish();
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;
	}

}
