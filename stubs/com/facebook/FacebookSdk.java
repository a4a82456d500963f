// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: initialising only records the context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext;
    }
}
