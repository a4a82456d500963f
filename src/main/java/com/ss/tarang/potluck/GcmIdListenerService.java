package com.ss.tarang.potluck;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIdListenerService extends InstanceIDListenerService {

    private static final String TAG = "GcmIdListenerService";

    /**
     * Called when the InstanceID token is updated; hands the refresh over to GcmIntentService.
     */
    @Override
    public void onTokenRefresh() {
        // No extras are attached, so GcmIntentService cannot tell a token refresh from any other
        // start of the service.
        Intent intent = new Intent(this, GcmIntentService.class);
        startService(intent);
    }
}
