// Stand-in for Play services' com.google.android.gms.common.ConnectionResult.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final PendingIntent mResolution;

    public ConnectionResult(PendingIntent resolution) {
        mResolution = resolution;
    }

    public boolean hasResolution() {
        // The SDK also requires a non-success status.
        return mResolution != null;
    }

    public PendingIntent getResolution() {
        return mResolution;
    }
}
