// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger; no events are sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
