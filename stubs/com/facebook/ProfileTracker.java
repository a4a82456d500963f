// Stand-in for the Facebook SDK's com.facebook.ProfileTracker; profile changes are not reported.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
