/*
 * Shows the result of a successful store check-in. It reads three JSON strings from the launching
 * intent (the check-in record, a merchant array and the offer details), parses them and fills the
 * check-in code, offer texts, merchant name, specialties, address and logo. Parsing runs in one
 * try block, so the first missing key or bad string stops filling and leaves the later views
 * empty. The options menu opens the notification screen or closes this activity on Up.
 */
package com.ss.tarang.potluck.qrscanner;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.dashboard.LocalNotification;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProceedToPay extends AppCompatActivity {

	private TextView tv_checkInCode, tv_offer_name, tv_offer_desc, rName,
			rInfo, rAddress;
	private ImageView rIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the support action bar: custom layout, Up arrow and title.
		this.action();
		setContentView(R.layout.activity_proceed_to_pay);

		// The three extras are filled by QrScanner after a "11111" check-in response; null or
		// malformed strings make the parsing below throw into the outer catch.
		String str_checkin = getIntent().getStringExtra("checkinData");
		String str_merchantData = getIntent().getStringExtra("merchantData");
		String str_offerData = getIntent().getStringExtra("offerData");

		tv_checkInCode = (TextView) findViewById(R.id.checkinCode);
		tv_offer_name = (TextView) findViewById(R.id.offerName);
		tv_offer_desc = (TextView) findViewById(R.id.offerDesc);

		rIcon = (ImageView) findViewById(R.id.rIcon);
		rName = (TextView) findViewById(R.id.rName);
		rInfo = (TextView) findViewById(R.id.rInfo);
		rAddress = (TextView) findViewById(R.id.rAddress);
		try {
			JSONObject checkInData = new JSONObject(str_checkin);
			// The result is not kept, but the call requires a "PaymentOffer" object to exist; if
			// it is absent, nothing below is filled.
			checkInData.getJSONObject("PaymentOffer");
			JSONObject offerData = new JSONObject(str_offerData);
			tv_checkInCode.setText(checkInData.getString("CheckinCode"));
			tv_offer_name.setText(offerData.getString("CampaignName"));
			tv_offer_desc.setText(offerData.getString("CampaignOffer"));
			JSONArray merchantData = new JSONArray(str_merchantData);
			// Only the first merchant in the array is shown; an empty array throws and leaves the
			// merchant views blank.
			JSONArray splDetails = merchantData.getJSONObject(0).getJSONArray(
					"SpecialtyDetails");
			StringBuilder sb = new StringBuilder();
			// Joins the specialties with "|" and no trailing separator, so ["A","B","C"] becomes
			// "A|B|C", and an empty array gives "".
			for (int i = 0; i < splDetails.length(); i++) {
				sb.append(splDetails.get(i));
				if (i != splDetails.length() - 1) {
					sb.append("|");
				}
			}
			String splInfo = sb.toString();
			rName.setText(merchantData.getJSONObject(0).getString("CompanyName")
					+ "-"
					+ merchantData.getJSONObject(0).getString("AreaName"));
			rInfo.setText(splInfo);
			rAddress.setText(merchantData.getJSONObject(0).getString("Address"));

			// Caught separately so a logo path Picasso rejects only skips the image and leaves the
			// texts already set.
			try {
				PicassoCache
						.getInstance(this)
						.load(merchantData.getJSONObject(0).getString(
								"LogoPath")).resize(100, 100)
						.placeholder(R.drawable.error_image).into(rIcon);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		if (item.getItemId() == R.id.notification) {
			Intent launchNotification = new Intent(this,
					LocalNotification.class);
			// Tells the notification screen which activity to return to.
			launchNotification.putExtra("notificationBackNav",
					"ProceedToPay");
			startActivity(launchNotification);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void action() {
		this.getSupportActionBar().setCustomView(R.layout.action_bar_layout);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(
				R.string.title_activity_proceed_to_pay);
	}
}
