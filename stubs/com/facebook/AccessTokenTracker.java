// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker; token changes are not reported.
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
