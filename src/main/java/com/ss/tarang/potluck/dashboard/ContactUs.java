/*
 * A contact screen whose support row places a phone call to the configured support number, with
 * handlers that open local notifications or return to the dashboard.
 */
package com.ss.tarang.potluck.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.tarang.potluck.R;

public class ContactUs extends Activity {

	RelativeLayout callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		callButton = (RelativeLayout) findViewById(R.id.callButton);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number at once instead of opening the dialer; the number
				// comes from a string resource prefixed with the tel: scheme.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ getString(R.string.support_call_number)));
				startActivity(intent);
			}
		});
	}

	public void launchNotifications(View v) {
		Intent launchNotification = new Intent(this, LocalNotification.class);
		startActivity(launchNotification);
	}

	public void onBack(View v) {
		Intent goBack = new Intent(this, Dashboard.class);
		// CLEAR_TOP reuses a Dashboard already in the stack and drops the activities above it, and
		// finish() removes this screen too.
		goBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goBack);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action, so it is not passed on to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.notification) {
			Intent launchNotification = new Intent(this, LocalNotification.class);
			startActivity(launchNotification);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
